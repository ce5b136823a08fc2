package com.velrora.kill_a_mole;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Random;

/**
 * Runs the mole game: a handler loop spawns moles, each spawned mole gets a timeout, and three
 * missed moles end the game.
 */
public class GameActivity extends Activity {

	private final static int NSLOT = 12;
	private final static int INTERVALVISIBLEMOLE = 1000;

	private int miss = 0; // indicatore del numero di Miss
	private boolean Over= false;

	private int score = 0;

	private Random random = new Random();

	private int weapon=0;

	private int dead =0;

	/**
	 * Each slot holds 0 (empty), 1 (mole up, hittable), 2 (timed out, waiting to be freed) or 3
	 * (hit, dying); only 1 accepts a hit.
	 */
	private int[] arrayHoleStatus = new int[NSLOT]; // array che contiene lo stato di ogni buco

	private final ImageView[] arrayMoles = new ImageView[NSLOT]; // array che contiene le 12 immagini

	/**
	 * Three miss markers, filled in order, so the miss count must never pass 3 without ending the
	 * game.
	 */
	private ImageView[] arrayMiss = new ImageView[3];

	/**
	 * Six digit images, index 0 being the ones digit; scores above 999999 show only their low six
	 * digits.
	 */
	private ImageView[] arrayScore= new ImageView[6];
	private  Handler m_handler;
	private  Runnable repeatVar;
	private int interval;
	private int firstInterval;

	private int DEAD_ANIMATION;
	private int SOUND;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_game);

		if(!SoundControl.isSoundLoaded())
			SoundControl.init(getApplicationContext());

		arrayMoles[0] = findViewById(R.id.imageView1);
		arrayMoles[1] = findViewById(R.id.imageView2);
		arrayMoles[2] = findViewById(R.id.imageView3);
		arrayMoles[3] = findViewById(R.id.imageView4);
		arrayMoles[4] = findViewById(R.id.imageView5);
		arrayMoles[5] = findViewById(R.id.imageView6);
		arrayMoles[6] = findViewById(R.id.imageView7);
		arrayMoles[7] = findViewById(R.id.imageView8);
		arrayMoles[8] = findViewById(R.id.imageView9);
		arrayMoles[9] = findViewById(R.id.imageView10);
		arrayMoles[10] = findViewById(R.id.imageView11);
		arrayMoles[11] = findViewById(R.id.imageView12);
		/*Il vettore arrayHoleStatus contiene 12 elementi che corrispondono ai buchi.
	 		Di seguito si riportano i possibili valori:
			0	->	Vuoto
			1	->	Buco con talpa, mazzuolo su
			2	->	Buco colpito (intervallo di tempo in cui il mazzuolo è giù ma la
				talpa continua ad essere visibile perché non ancora colpita)
			3	->	Talpa colpita, animazione di morte in corso (il giocatore non deve
			poterla colpire nuovamente).
		 */

		arrayMiss[0] = findViewById(R.id.miss1);
		arrayMiss[1] = findViewById(R.id.miss2);
		arrayMiss[2] = findViewById(R.id.miss3);

		arrayScore[0]=findViewById(R.id.score0);
		arrayScore[1]=findViewById(R.id.score1);
		arrayScore[2]=findViewById(R.id.score2);
		arrayScore[3]=findViewById(R.id.score3);
		arrayScore[4]=findViewById(R.id.score4);
		arrayScore[5]=findViewById(R.id.score5);

		for(int i=0; i<NSLOT; i++)
			setListener(arrayMoles[i], i);

		this.miss=0;
		this.Over=false;
		// Weapon 0 and 1 choose the sound and death animation; any other value leaves SOUND at 0
		// and DEAD_ANIMATION at 0.
		this.weapon=getIntent().getIntExtra("weapon",0);
		Log.d("", "WEAPON" + weapon);
		if(weapon==0){
			SOUND= 0;
			DEAD_ANIMATION=R.drawable.animazione_morte;
		}
		if (weapon==1){
			SOUND=3;
			DEAD_ANIMATION=R.drawable.animazione_morte2;
		}
	}

	private void setListener( final View v, final int i){
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only status 1 counts as a hit, so a dying or timed-out mole cannot score twice.
				if(arrayHoleStatus[i]==1){ 
					arrayHoleStatus[i]=3; 	// 3 ->	Talpa colpita, animazione di morte in corso,
					// il giocatore non può colpirla nuovamente					
					// BACKGROUND
					v.setBackgroundResource(DEAD_ANIMATION);

					AnimationDrawable animation = (AnimationDrawable) v.getBackground();
					animation.start();
					if(SoundControl.isSoundLoaded())
						SoundControl.playSound(SOUND);
					score=score + 50;
					dead=dead+1;
					setScore();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		m_handler = new Handler();
		// The delay drops by 5 ms per spawn down to a floor of 200 ms: from 800 it reaches the
		// floor after 120 spawns.
		interval=800; 			//in millisecondi, determina la velocità
		// con cui una talpa appare
		firstInterval=4000;

		// Richiamo regolare di wildMoleAppears() ogni "interval" millisecondi
		repeatVar = new Runnable(){
			@Override
			public void run() {				
				wildMoleAppears();	
				if(interval>200)
					interval-=5;
				// Once Over is set the loop stops rescheduling itself.
				if(!Over)	
					m_handler.postDelayed(repeatVar, interval);
			}
		};
		
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// paused is cleared here and set by the back key, so mole timeouts firing while the pause
		// screen is up are ignored.
		paused=false;
		super.onResume();
		// The first resume waits 4000 ms before the first mole; later resumes wait only 1000 ms.
		m_handler.postDelayed(repeatVar, firstInterval);
		firstInterval=INTERVALVISIBLEMOLE;

	}

	private boolean paused=false;

	@Override
	public void onPause(){
		super.onPause();
		// Stopping the spawn loop and emptying every slot means a resume starts from a clear
		// board.
		m_handler.removeCallbacks(repeatVar);
		for(int i=0; i<NSLOT; i++){// Ripulisco tutto
			arrayMoles[i].clearAnimation();
			arrayMoles[i].setBackgroundResource(R.drawable.trasparent);// BACKGROUND
			arrayHoleStatus[i]=0;		
		}

	}

	private void wildMoleAppears(){  // fa apparire una talpa selvatica
		int rmd = random.nextInt(NSLOT); // estraggo un buco a caso
		// cerco un buco libero partendo dal pos. rmd
		while(arrayHoleStatus[rmd]!=0)
			rmd = (rmd+1)%NSLOT;
		Log.d("", "RANDOM= " + rmd);
		arrayHoleStatus[rmd]=1;

		// avviamo le animazioni
		arrayMoles[rmd].setBackgroundResource(R.drawable.animazione_up);// BACKGROUND
		AnimationDrawable animation = (AnimationDrawable) arrayMoles[rmd].getBackground();
		animation.start();

		// avvio un timeout per la talpa appena apparsa
		startTimeoutMole(rmd);

	}

	private final static long TIME_PAUSE=500;
	private final static long MISS_ANIMATION_TIME=240;
	private void gameOver(){	

		// Set first so pending timeouts and the spawn loop stop acting on this game.
		Over=true;

		Intent myIntent = new Intent(GameActivity.this, GameOverActivity.class);
		myIntent.putExtra("score", score); //Optional parameters
		myIntent.putExtra("weapon", weapon);
		myIntent.putExtra("dead", dead);
		GameActivity.this.startActivityForResult(myIntent,1);
		// Clears every pending spawn and slot reset on m_handler; the per-mole timeout handlers
		// are separate and are held back only by Over.
		m_handler.removeCallbacksAndMessages(null);
	}






	private void startTimeoutMole(final int i){



		// A fresh Handler per mole, so removing callbacks from m_handler does not cancel these
		// timeouts.
		new Handler().postDelayed( new Thread(){

			@Override
			public void run() {
				if(!Over && !paused){
					// A mole still up when its visible interval ends counts as a miss; a hit mole or a
					// hole that onPause emptied does not.
					if(arrayHoleStatus[i]==1){
						arrayHoleStatus[i]=2;
						miss++; 
						arrayMiss[miss-1].setImageResource(R.drawable.x); 
						if(SoundControl.isSoundLoaded())
							SoundControl.playSound(1);
						// The third miss ends the game; the miss animation still runs on that slot
						// afterwards.
						if(miss>2 && !Over)
							gameOver();
						arrayMoles[i].setBackgroundResource(R.drawable.animazione_miss);// BACKGROUND 						
						AnimationDrawable animation = (AnimationDrawable) arrayMoles[i].getBackground();
						animation.start();
					}
					// The slot is freed 500 ms after the timeout, whether hit or missed, so the
					// death or miss animation can finish first.
					m_handler.postDelayed(new Runnable() {					
						@Override
						public void run() {

							arrayHoleStatus[i]=0;						
						}
					}, TIME_PAUSE);						
				}
			}
		}, INTERVALVISIBLEMOLE);
	}
	/**
	 * Writes the score one decimal digit per image, lowest first: 1250 gives 0,5,2,1,0,0.
	 */
	private void setScore(){
		int locScore=score;
		for(int i=0; i<6; i++){
			setScoreSrc(locScore%10, i);
			locScore=locScore/10;
		}
	}


	private void setScoreSrc(int n, int i){
		switch(n){
		case 0: arrayScore[i].setImageResource(R.drawable.num0); break;
		case 1: arrayScore[i].setImageResource(R.drawable.num1);	break;
		case 2: arrayScore[i].setImageResource(R.drawable.num2);	break;	
		case 3: arrayScore[i].setImageResource(R.drawable.num3);	break;
		case 4: arrayScore[i].setImageResource(R.drawable.num4);	break;
		case 5: arrayScore[i].setImageResource(R.drawable.num5);	break;
		case 6: arrayScore[i].setImageResource(R.drawable.num6);	break;
		case 7: arrayScore[i].setImageResource(R.drawable.num7);	break;
		case 8: arrayScore[i].setImageResource(R.drawable.num8);	break;
		case 9: arrayScore[i].setImageResource(R.drawable.num9);	break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED from the game over or pause screen closes this activity too.
		if ((requestCode == 1) && (resultCode == RESULT_CANCELED))
			finish();

	}

	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Marks the game paused before the pause screen opens so pending timeouts do nothing.
			paused=true;

			Intent pauseIntent = new Intent(this, PauseActivity.class);
			startActivityForResult(pauseIntent,1);
			// Handled here, so the default back handling does not finish the game as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
