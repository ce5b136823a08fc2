/*
 * Robolectric tests that drive GameActivity by advancing the main looper's clock with idle. Each
 * test reads the board through the drawable resource ids that the views imageView1 to imageView12
 * and score0 to score5 were created from. The tests check when moles appear, scoring and sound for
 * each weapon, misses, the hand-off to GameOverActivity and the round trip through PauseActivity.
 */
package com.velrora.kill_a_mole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private ActivityController<GameActivity> controller;
	private GameActivity game;

	@Before
	public void freshSounds() {
		// SoundControl keeps its pool in static fields that outlive an activity, so releasing it
		// before each test keeps one test's played sounds from showing up in the next.
		SoundControl.destroySound();
	}

	/** Starts the game as the app does; setup() would also draw a frame, which moves the clock 30 ms. */
	private void start(int weapon) {
		controller = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("weapon", weapon)).create().start().resume();
		game = controller.get();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	private static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * Reads SoundControl's private static pool by reflection and asks its shadow whether the raw
	 * resource was played since that pool was built.
	 */
	static boolean played(int rawId) {
		SoundPool pool = ReflectionHelpers.getStaticField(SoundControl.class, "soundPool");
		return shadowOf(pool).wasResourcePlayed(rawId);
	}

	/** Presses and releases back as a device does, so the activity's default key-up handling also runs. */
	static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private int identifier(String name, String type) {
		return game.getResources().getIdentifier(name, type, game.getPackageName());
	}

	private ImageView view(String name) {
		return game.findViewById(identifier(name, "id"));
	}

	/**
	 * Keeps the holes whose background was created from the given drawable;
	 * holesShowing(R.drawable.animazione_up) lists the holes with a mole up.
	 */
	private List<ImageView> holesShowing(int drawable) {
		List<ImageView> holes = new ArrayList<>();
		for (int i = 1; i <= 12; i++)
			if (resId(view("imageView" + i).getBackground()) == drawable)
				holes.add(view("imageView" + i));
		return holes;
	}

	/**
	 * Digit i is the drawable named num plus the digit on view score i; for example, (0, 5, 0, 0,
	 * 0, 0) is the board after one grenade hit, which the game over intent reports as 50.
	 */
	private void assertScore(int... digits) {
		for (int i = 0; i < 6; i++)
			assertEquals(identifier("num" + digits[i], "drawable"), resId(view("score" + i).getDrawable()));
	}

	@Test
	public void gameRunsFromFirstMoleToGameOver() {
		start(0);
		// There is no mole at 3999 ms and at least one a millisecond later, which pins the first
		// appearance to 4000 ms after start.
		idle(3999);
		assertTrue(holesShowing(R.drawable.animazione_up).isEmpty());
		idle(1);
		ImageView mole = holesShowing(R.drawable.animazione_up).get(0);
		mole.performClick();
		assertScore(0, 5, 0, 0, 0, 0);
		assertEquals(R.drawable.animazione_morte, resId(mole.getBackground()));
		assertTrue(played(R.raw.grenade));

		// The dying mole and the empty holes score nothing.
		for (int i = 1; i <= 12; i++)
			view("imageView" + i).performClick();
		assertScore(0, 5, 0, 0, 0, 0);

		// After 5000 more ms the game ends by itself and starts GameOverActivity with the score,
		// the weapon and the kill count dead.
		idle(5000);
		Intent over = shadowOf(game).getNextStartedActivity();
		assertEquals(GameOverActivity.class.getName(), over.getComponent().getClassName());
		assertEquals(50, over.getIntExtra("score", -1));
		assertEquals(0, over.getIntExtra("weapon", -1));
		assertEquals(1, over.getIntExtra("dead", -1));
		// The board is sampled at the end and again 5000 ms later; an equal count shows that no
		// new moles come up after game over.
		int molesAtEnd = holesShowing(R.drawable.animazione_up).size();
		idle(5000);
		assertEquals(molesAtEnd, holesShowing(R.drawable.animazione_up).size());
	}

	@Test
	public void shotgunHitUsesItsAnimationAndSound() {
		start(1);
		idle(4000);
		ImageView mole = holesShowing(R.drawable.animazione_up).get(0);
		mole.performClick();
		assertEquals(R.drawable.animazione_morte2, resId(mole.getBackground()));
		assertTrue(played(R.raw.shotgun));
		assertFalse(played(R.raw.grenade));
	}

	@Test
	public void moleLeftAloneIsAMiss() {
		start(0);
		idle(4000);
		ImageView mole = holesShowing(R.drawable.animazione_up).get(0);
		// After a second with no tap the mole counts as a miss: miss1 gets the x drawable, miss2
		// stays empty and the miss sound plays.
		idle(1000);
		assertEquals(R.drawable.x, resId(view("miss1").getDrawable()));
		assertNull(view("miss2").getDrawable());
		assertEquals(R.drawable.animazione_miss, resId(mole.getBackground()));
		assertTrue(played(R.raw.miss));
	}

	@Test
	public void backPausesAndResumeGoesOnFromAClearBoard() {
		start(0);
		controller.visible();
		idle(4000);
		pressBack(game);
		IntentForResult pause = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(PauseActivity.class.getName(), pause.intent.getComponent().getClassName());
		// The pause screen is started for a result with request code 1, and the game does not
		// finish itself while that screen is shown.
		assertEquals(1, pause.requestCode);
		assertFalse(game.isFinishing());
		controller.pause();
		// Two paused seconds would otherwise turn the raised mole into a miss, so miss1 staying
		// empty shows that the board is frozen.
		idle(2000);
		assertNull(view("miss1").getDrawable());

		Activity screen = Robolectric.buildActivity(PauseActivity.class, pause.intent).setup().get();
		screen.findViewById(R.id.resume).performClick();
		// The pause screen's result code and intent are handed to the game with receiveResult
		// before it resumes.
		shadowOf(game).receiveResult(pause.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		controller.resume();
		assertFalse(game.isFinishing());
		// After resume the board is clear and the next mole comes exactly 1000 ms later, rather
		// than the 4000 ms of a fresh start.
		assertTrue(holesShowing(R.drawable.animazione_up).isEmpty());
		idle(999);
		assertTrue(holesShowing(R.drawable.animazione_up).isEmpty());
		idle(1);
		assertEquals(1, holesShowing(R.drawable.animazione_up).size());
	}

	@Test
	public void leavingWithoutBackCountsNoMiss() {
		start(0);
		idle(4000);
		// Pausing without back, as when the app is left, also keeps the raised mole from counting
		// as a miss.
		controller.pause();
		idle(2000);
		assertNull(view("miss1").getDrawable());
	}

	@Test
	public void pauseHomeLeavesTheGame() {
		start(0);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		IntentForResult pause = shadowOf(game).getNextStartedActivityForResult();
		controller.pause();
		Activity screen = Robolectric.buildActivity(PauseActivity.class, pause.intent).setup().get();
		screen.findViewById(R.id.home).performClick();
		assertEquals(StartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		shadowOf(game).receiveResult(pause.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertTrue(game.isFinishing());
	}
}
