/*
 * Robolectric tests that open StartActivity from the package's launcher intent and check which
 * game each weapon button starts. The shotgun's state comes from the StoreScore preferences, so
 * one test writes shotgunEnable and launches again to see the unlocked image and weapon 1.
 */
package com.velrora.kill_a_mole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs create through resume, so onResume has already set the shotgun image by the
	 * time the test reads it.
	 */
	private Activity launch() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
	}

	/**
	 * Returns the drawable resource id that the shotgun view's image was created from, which tells
	 * the locked image from the open one.
	 */
	private static int shownImage(Activity activity) {
		return shadowOf(((android.widget.ImageView) activity.findViewById(R.id.shotgun)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void launcherStartsGameWithGrenade() {
		Activity start = launch();
		start.findViewById(R.id.grenade).performClick();
		Intent game = shadowOf(start).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(0, game.getIntExtra("weapon", -1));
		assertEquals(true, start.isFinishing());
	}

	@Test
	public void shotgunOpensOnlyOnceEnabled() {
		Activity locked = launch();
		assertEquals(R.drawable.shotgun_locked, shownImage(locked));
		locked.findViewById(R.id.shotgun).performClick();
		// With no flag stored the preference defaults to false, so the click starts nothing.
		assertNull(shadowOf(locked).getNextStartedActivity());

		context.getSharedPreferences("StoreScore", Context.MODE_PRIVATE).edit().putBoolean("shotgunEnable", true).commit();
		Activity open = launch();
		assertEquals(R.drawable.shotgun, shownImage(open));
		open.findViewById(R.id.shotgun).performClick();
		assertEquals(1, shadowOf(open).getNextStartedActivity().getIntExtra("weapon", -1));
	}
}
