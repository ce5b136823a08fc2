/*
 * Stand-in for the Play Games samples' BaseGameActivity sign-in helper, which the registries here
 * do not serve. It signs a local player in: onSignInSucceeded() is posted to the main looper from
 * onStart, so it runs after onStart returns, as the real helper's callback does.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseGameActivity extends Activity {

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();

	@Override
	protected void onStart() {
		super.onStart();
		// Sign-in always succeeds here; onSignInFailed is never called.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onSignInSucceeded();
			}
		});
	}
}
