/*
 * Start screen where the player picks a weapon: grenade always starts GameActivity with weapon 0,
 * while shotgun starts it with weapon 1 only once the StoreScore preferences hold shotgunEnable
 * true. Both paths go through startGame, which finishes this screen after launching the game.
 */
package com.velrora.kill_a_mole;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Start screen: the player picks a weapon and a game starts. The shotgun stays locked until the
 * game over screen stores shotgunEnable.
 */
public class StartActivity extends Activity {

	private ImageView shotgun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		findViewById(R.id.grenade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				startGame(0);
			}
		});
		shotgun = findViewById(R.id.shotgun);
		shotgun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				if(isShotgunEnabled())
					startGame(1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked in onResume rather than in onCreate, so an unlock saved while this screen was in
		// the background shows when it comes back.
		shotgun.setImageResource(isShotgunEnabled() ? R.drawable.shotgun : R.drawable.shotgun_locked);
	}

	private boolean isShotgunEnabled(){
		return getSharedPreferences("StoreScore", Context.MODE_PRIVATE).getBoolean("shotgunEnable", false);
	}

	private void startGame(int weapon){
		Intent myIntent = new Intent(this, GameActivity.class);
		myIntent.putExtra("weapon", weapon);
		startActivity(myIntent);
		finish();
	}
}
