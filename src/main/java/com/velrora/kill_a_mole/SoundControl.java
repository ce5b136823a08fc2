package com.velrora.kill_a_mole;

import android.content.Context;
import android.media.SoundPool;

/**
 * Holds the game's four sounds in one SoundPool: 0 grenade hit, 1 miss, 2 game over, 3 shotgun
 * hit.
 */
public class SoundControl {

	private static final int[] SOUNDS = {R.raw.grenade, R.raw.miss, R.raw.gameover, R.raw.shotgun};

	private static SoundPool soundPool;
	/**
	 * Same positions as SOUNDS; playSound's index must be 0 to 3.
	 */
	private static int[] soundIds = new int[SOUNDS.length];
	/**
	 * Only the latest stream is kept, so stopSound stops just the last sound played.
	 */
	private static int lastStream;

	public static boolean isSoundLoaded(){
		return soundPool != null;
	}

	public static void init(Context context){
		// load() is asynchronous, so a sound played before its loading finishes may stay silent.
		soundPool = new SoundPool.Builder().setMaxStreams(4).build();
		for(int i=0; i<SOUNDS.length; i++)
			soundIds[i] = soundPool.load(context, SOUNDS[i], 1);
	}

	public static void playSound(int i){
		if(soundPool != null)
			lastStream = soundPool.play(soundIds[i], 1, 1, 1, 0, 1);
	}

	// Called after destroySound too, so it does nothing once the pool is released.
	public static void stopSound(){
		if(soundPool != null)
			soundPool.stop(lastStream);
	}

	public static void destroySound(){
		if(soundPool != null)
			soundPool.release();
		soundPool = null;
	}
}
