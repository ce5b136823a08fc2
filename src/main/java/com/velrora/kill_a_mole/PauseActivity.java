package com.velrora.kill_a_mole;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Pause screen over the game: resume returns RESULT_OK, home starts the start screen and returns
 * RESULT_CANCELED so the game finishes itself.
 */
public class PauseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pause);

		findViewById(R.id.resume).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// A result only reaches the game if it is set before finish().
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		});
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				startActivity(new Intent(PauseActivity.this, StartActivity.class));
				// Set before finish() so the game receives it and finishes too, leaving the start
				// screen just launched.
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
			}
		});
	}
}
