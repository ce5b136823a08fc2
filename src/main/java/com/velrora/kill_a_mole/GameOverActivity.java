/*
 * Ends a game: stores the result locally, compares it with the saved record and shows a dialog,
 * and sends the score and achievement progress to Google Play Games once sign-in succeeds. Both
 * kinds of work run in AsyncTasks. ScoreManager starts from onStart, and ClientManager starts from
 * onSignInSucceeded; both read the static intent saved in onStart. The flags scoreSaved and
 * scoreSent, kept across recreation, stop a game from being counted or sent twice. Retry and home
 * both return RESULT_CANCELED, so the GameActivity that started this screen with request code 1
 * finishes itself.
 */
package com.velrora.kill_a_mole;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

public class GameOverActivity extends BaseGameActivity {

	// Google API Client

	private ImageView retry,home;

	/**
	 * Holds the most recently created instance; ScoreManager uses it to post its Toast onto the UI
	 * thread.
	 */
	static Activity activity;
	AdView adView; 
	/**
	 * Static and rebuilt in every onCreate, so getClient and the background tasks always see the
	 * client of the latest instance.
	 */
	static GoogleApiClient mGoogleApiClient;

	final int REQ_LEADERBOARD = 0;
	final int REQUEST_ACHIEVEMENTS=1;
	boolean activityRunning=false;
	/** Set once this game is stored and once it is sent, so a restarted screen counts it only once. */
	boolean scoreSaved, scoreSent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity=this;
		// A screen recreated from saved state has already stored this game.
		scoreSaved=savedInstanceState!=null;
		// The short-circuit reads the bundle only when it exists, so a fresh start has both flags
		// false.
		scoreSent=scoreSaved && savedInstanceState.getBoolean("scoreSent");

		// Must come before setContentView, or the window refuses the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_game_over);

		// Client
		retry = findViewById(R.id.retry);
		home = findViewById(R.id.home);
		adView = findViewById(R.id.adView);

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
		builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
		// Play Games popups such as achievement banners are attached to the ad view.
		builder.setViewForPopups(adView);
		mGoogleApiClient = builder.build();

		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent returnIntent = new Intent();
				// RESULT_CANCELED makes the old game close through its onActivityResult, so only
				// the new GameActivity remains on the stack.
				setResult(Activity.RESULT_CANCELED,returnIntent);
				Intent myIntent = new Intent(GameOverActivity.this, GameActivity.class);
				// Keeps the weapon the player chose; it is 0 if the extra is absent.
				myIntent.putExtra("weapon", getIntent().getIntExtra("weapon",0)); //Optional parameters				
				GameOverActivity.this.startActivity(myIntent);
				finish();				

			}
		});

		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_CANCELED,returnIntent);
				Intent myIntent = new Intent(GameOverActivity.this, StartActivity.class);
				GameOverActivity.this.startActivity(myIntent);
				finish();
			}
		});


	}
	
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			showExitAlert();
			// The exit dialog decides; the default back handling would finish the screen at once.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	  
	private void showExitAlert(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	 builder.setTitle(R.string.dialog_title);
    	 builder.setMessage(R.string.dialog_message);
    	 builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Yes releases sounds and returns RESULT_CANCELED so the game screen
					// underneath also finishes, and it drops the Games connection before closing.
					SoundControl.destroySound();
					Intent returnIntent = new Intent();
					setResult(Activity.RESULT_CANCELED,returnIntent);
					//REMEMBER TO DISCONNECT!!!!!!!
					GameOverActivity.mGoogleApiClient.disconnect();
					finish();					
				}
			});
		    	    	 
    	 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
    	 builder.show();

	}

	@Override
	protected void onStart() {				
		super.onStart();
		mGoogleApiClient.connect();
		// Saved in a static field because onSignInSucceeded and ClientManager's background thread
		// read the score, kills and weapon from it later.
		intent= getIntent();
		// The local save runs once per game, even if onStart repeats after the screen returns from
		// the leaderboard or achievements view.
		if(!scoreSaved){
			scoreSaved=true;
			new ScoreManager(this).execute(intent.getIntExtra("score",0));	
		}
		SoundControl.playSound(2);	
		// ScoreManager's onPostExecute checks this flag, so its dialog is shown only while the
		// screen is in the foreground.
		activityRunning=true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStart connects again.
		mGoogleApiClient.disconnect();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("scoreSent", scoreSent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SoundControl.stopSound();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SoundControl.stopSound();
		activityRunning=false;
		
	}

	@Override
	public void onSignInFailed() {
		Log.d("","No Logged");

	}

	@Override
	public void onSignInSucceeded() {
		Log.d("","LOGGED!!!!");
		// Sign-in can succeed again after each reconnect; the flag limits submission to one per
		// game.
		if(scoreSent)
			return;
		scoreSent=true;
		new ClientManager(this).execute(intent.getIntExtra("score",0));
	}

	public static GoogleApiClient getClient(){
		return mGoogleApiClient;
	}
	static Intent intent;

	private class ClientManager extends AsyncTask<Integer, Void, String>{
		private Context mContext;

		public ClientManager (Context context)
		{
			mContext = context;
		}

		protected String doInBackground(Integer... params){
			int newscore=params[0];
			// Spins on the background thread until the connection attempt ends, logging on every
			// pass; the submission below happens only if the connection was made.
			while(mGoogleApiClient.isConnecting())
				Log.d("","CONNECTION......");
			
			// Achievement submission
			if (mGoogleApiClient.isConnected()){
				String FIRST_BLOOD=getResources().getString(R.string.achievement_first_blood);
				String KILL_500=getResources().getString(R.string.achievement_google_search_ratsinholes);
				String GRANADE_KILL=getResources().getString(R.string.achievement_its_raining_frags);
				String SHOTGUN_KILL=getResources().getString(R.string.achievement_say_swisscheese);
				String ANIMAL_LOVER=getResources().getString(R.string.achievement_the_animal_lover);
				int dead=intent.getIntExtra("dead", 0);
				Games.Leaderboards.submitScore(mGoogleApiClient, "YOUR_LEADERBOARD_ID", newscore);

				// First Blood is unlocked on every connected submission. Zero kills unlocks Animal
				// Lover instead of adding progress. Otherwise the kill count is added to the
				// general counter and to the weapon's counter: with 12 kills using weapon 1, the
				// general counter and Shotgun Kill each rise by 12.
				Games.Achievements.unlock(mGoogleApiClient,FIRST_BLOOD);
				if (dead==0){	
					Games.Achievements.unlock(mGoogleApiClient, ANIMAL_LOVER);
				}
				else{
					Games.Achievements.increment(mGoogleApiClient, KILL_500, dead);
					if(intent.getIntExtra("weapon",0)==0)
						Games.Achievements.increment(mGoogleApiClient, GRANADE_KILL, dead);
					if(intent.getIntExtra("weapon",0)==1)
						Games.Achievements.increment(mGoogleApiClient, SHOTGUN_KILL, dead);
				} Log.d("","ALL SEND");
			}else Log.d("","NO CONNECTED");
			return "OK";
		}
	}

	private class ScoreManager extends AsyncTask<Integer, Void, String>{

		private Context mContext;
		AlertDialog.Builder builder;
		public ScoreManager (Context context)
		{
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Integer... params) {
			int newscore=params[0];
			// The "StoreScore" preferences hold the best score ("record"), the running kill total
			// ("totalDead") and whether the shotgun is unlocked ("shotgunEnable").
			SharedPreferences sp = getSharedPreferences("StoreScore", Context.MODE_PRIVATE);
			int oldscore=sp.getInt("record", 0);
			SharedPreferences.Editor editor = sp.edit();

			// Adds this game's kills to the lifetime total. For example, a stored 1490 plus 15
			// gives 1505, which reaches 1500 and unlocks the shotgun.
			int tot = sp.getInt("totalDead", 0)+getIntent().getIntExtra("dead", 0);

			editor.putInt("totalDead",tot);

			boolean shotgunEnabled=sp.getBoolean("shotgunEnable", false);

			// After the flag is written, the unlock Toast is not shown in later games.
			if(!shotgunEnabled && tot>=1500){
				editor.putBoolean("shotgunEnable", true);
				// eseguo il Toast sul thread UI
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "SHOTGUN ENABLE!", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Only a strictly higher score replaces the record; a tie shows the fail dialog with
			// equal numbers.
			if(newscore>oldscore){				
				editor.putInt("record", newscore);
				// The dialog builders only prepare the dialog here on the worker thread;
				// onPostExecute shows it on the UI thread.
				showRecordDialog(oldscore,newscore);
			}else
				showFailDialog(oldscore,newscore);
			// commit writes synchronously, which is acceptable because this runs off the UI
			// thread.
			editor.commit();
			return "OK";

		}

		@Override
		protected void onPostExecute(String result) {
			// If the screen paused before the task finished, the dialog is dropped and not shown
			// later.
			if(activityRunning)
				builder.show();
		}

		protected void onProgressUpdate(Void... values) {
		}

		private void showRecordDialog(int oldscore, int newscore){
			builder= new AlertDialog.Builder(mContext); 
			builder.setTitle("Best Killing Streak!");	    			    		    	
			builder.setMessage("OLD: "+ oldscore +"\nNEW: "+ newscore);

			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.setPositiveButton("Show LeaderBoard",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// Each button opens the Play Games view only when the client is connected;
					// otherwise it shows a Toast.
					if(mGoogleApiClient.isConnected())		
						startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
								"YOUR_LEADERBOARD_ID"), REQ_LEADERBOARD);
					else 
						Toast.makeText(ScoreManager.this.mContext, "No connected to Google Game Service", Toast.LENGTH_SHORT).show();

				}	
			});
			builder.setNeutralButton("Show Achievement",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					if(mGoogleApiClient.isConnected())
						startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
					else 
						Toast.makeText(ScoreManager.this.mContext, "No connected to Google Game Service", Toast.LENGTH_SHORT).show();
				}
			});			
		}


		/**
		 * This dialog has the same three buttons as the record dialog; only the title and message
		 * differ, labelling the stored score as the local best.
		 */
		private void showFailDialog(int oldscore, int newscore){
			builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Go out there and kill more!");	    			    		    	
			builder.setMessage("BEST (local): "+ oldscore +"\nYOUR: "+ newscore);
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.setPositiveButton("Show LeaderBoard",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(mGoogleApiClient.isConnected())		
						startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient,
								"YOUR_LEADERBOARD_ID"), REQ_LEADERBOARD);
					else 
						Toast.makeText(ScoreManager.this.mContext, "No connected to Google Game Service", Toast.LENGTH_SHORT).show();					

				}
			});
			builder.setNeutralButton("Show Achievement",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					if(mGoogleApiClient.isConnected())
						startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
					else 
						Toast.makeText(ScoreManager.this.mContext, "No connected to Google Game Service", Toast.LENGTH_SHORT).show();
				}
			});		
		}
	}
}
