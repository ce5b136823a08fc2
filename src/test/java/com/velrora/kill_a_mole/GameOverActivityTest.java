/*
 * Robolectric tests for GameOverActivity, opened with the score, weapon and dead extras that the
 * game sends. AsyncTask work goes to a paused executor, and settle drains that executor together
 * with the main looper, so the stored values, toasts and dialogs all exist before a test checks
 * them. Calls to the Games classes are read back from the log tag "Games". The StoreScore
 * preferences hold record, totalDead and shotgunEnable.
 */
package com.velrora.kill_a_mole;

import static com.velrora.kill_a_mole.GameActivityTest.played;
import static com.velrora.kill_a_mole.GameActivityTest.pressBack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameOverActivityTest {

	private final PausedExecutorService background = new PausedExecutorService();
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("StoreScore", Context.MODE_PRIVATE);

	@Before
	public void setUp() {
		// With AsyncTask routed to a paused executor, the test decides when background work runs
		// instead of leaving it to a real thread.
		ShadowPausedAsyncTask.overrideExecutor(background);
		SoundControl.destroySound();
		// The screen plays its sound through SoundControl's static pool, so each test builds a
		// fresh pool for played() to inspect.
		SoundControl.init(RuntimeEnvironment.getApplication());
	}

	/** Opens the game over screen as the game does and lets its background tasks finish. */
	private GameOverActivity gameOver(int score, int weapon, int dead) {
		Intent intent = new Intent().putExtra("score", score).putExtra("weapon", weapon).putExtra("dead", dead);
		GameOverActivity screen = Robolectric.buildActivity(GameOverActivity.class, intent).setup().get();
		settle();
		return screen;
	}

	/**
	 * Idles the main looper and runs the queued background tasks in turn until a pass runs none,
	 * because each side can queue work for the other; the final idle runs whatever the last tasks
	 * posted back.
	 */
	private void settle() {
		do
			shadowOf(Looper.getMainLooper()).idle();
		while (background.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertDialog(String title, String message) {
		assertEquals(title, shadowOf(dialog()).getTitle().toString());
		assertEquals(message, shadowOf(dialog()).getMessage().toString());
	}

	/**
	 * Joins the messages logged under the tag Games, one per line, so that tests can search for
	 * calls such as submitScore or increment.
	 */
	private static String gamesLog() {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games"))
			log.append(item.msg).append('\n');
		return log.toString();
	}

	@Test
	public void gameOverKeepsRecordAndKillTotal() {
		// A score of 150 beats the stored record of 0, so the first dialog announces a new best;
		// the second, equal score does not, yet totalDead adds both games: 3 + 2 = 5.
		gameOver(150, 0, 3);
		assertTrue(played(R.raw.gameover));
		assertDialog("Best Killing Streak!", "OLD: 0\nNEW: 150");
		gameOver(150, 0, 2);
		assertDialog("Go out there and kill more!", "BEST (local): 150\nYOUR: 150");
		assertEquals(150, prefs.getInt("record", 0));
		assertEquals(5, prefs.getInt("totalDead", 0));
	}

	@Test
	public void shotgunUnlocksOnceAt1500Kills() {
		// From 1498 kills, one kill gives 1499 and no unlock; the next reaches 1500 and shows the
		// toast; a later game past 1500 shows none.
		prefs.edit().putInt("totalDead", 1498).commit();
		gameOver(50, 0, 1);
		assertNull(ShadowToast.getLatestToast());
		assertFalse(prefs.getBoolean("shotgunEnable", false));
		gameOver(50, 0, 1);
		assertEquals("SHOTGUN ENABLE!", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("shotgunEnable", false));
		ShadowToast.reset();
		gameOver(50, 0, 1);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void retryAndHomeLeaveTheScreen() {
		// Retry starts GameActivity with the same weapon and leaves RESULT_CANCELED as the result;
		// home starts StartActivity; both buttons finish the screen.
		GameOverActivity screen = gameOver(50, 1, 1);
		screen.findViewById(R.id.retry).performClick();
		Intent retry = shadowOf(screen).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), retry.getComponent().getClassName());
		assertEquals(1, retry.getIntExtra("weapon", -1));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());

		screen = gameOver(50, 1, 1);
		screen.findViewById(R.id.home).performClick();
		assertEquals(StartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backAsksBeforeExit() {
		GameOverActivity screen = gameOver(50, 0, 1);
		// Back opens a confirm dialog instead of finishing. The negative button keeps the screen;
		// the positive button finishes it, releases the sound pool and disconnects the Games
		// client.
		pressBack(screen);
		assertDialog(screen.getString(R.string.dialog_title), screen.getString(R.string.dialog_message));
		assertFalse(screen.isFinishing());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(screen.isFinishing());

		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		assertFalse(SoundControl.isSoundLoaded());
		assertFalse(GameOverActivity.getClient().isConnected());
	}

	@Test
	public void signInSendsScoreAndAchievements() {
		// Three grenade kills give first blood plus increments of 3 on the 500-kill and grenade
		// counts, and no shotgun or animal lover entries.
		gameOver(150, 0, 3);
		String log = gamesLog();
		assertTrue(log.contains("submitScore YOUR_LEADERBOARD_ID 150"));
		assertTrue(log.contains("unlock ACHIEVEMENT_FIRST_BLOOD"));
		assertTrue(log.contains("increment ACHIEVEMENT_KILL_500 3"));
		assertTrue(log.contains("increment ACHIEVEMENT_GRENADE_KILLS 3"));
		assertFalse(log.contains("ACHIEVEMENT_SHOTGUN_KILLS") || log.contains("ACHIEVEMENT_ANIMAL_LOVER"));
	}

	@Test
	public void achievementsFollowKillsAndWeapon() {
		// Zero kills unlock animal lover and increment nothing; two shotgun kills increment only
		// the shotgun count.
		gameOver(0, 0, 0);
		assertTrue(gamesLog().contains("unlock ACHIEVEMENT_ANIMAL_LOVER"));
		assertFalse(gamesLog().contains("increment"));
		ShadowLog.reset();
		gameOver(100, 1, 2);
		assertTrue(gamesLog().contains("increment ACHIEVEMENT_SHOTGUN_KILLS 2"));
		assertFalse(gamesLog().contains("GRENADE") || gamesLog().contains("ANIMAL"));
	}

	@Test
	public void comingBackCountsTheGameOnceAndStopDisconnects() {
		Intent intent = new Intent().putExtra("score", 150).putExtra("weapon", 0).putExtra("dead", 3);
		ActivityController<GameOverActivity> screen = Robolectric.buildActivity(GameOverActivity.class, intent).setup();
		settle();
		screen.pause().stop();
		assertFalse(GameOverActivity.getClient().isConnected());
		screen.restart().start().resume();
		settle();
		assertTrue(GameOverActivity.getClient().isConnected());
		// Recreating the screen must not count the game twice: totalDead stays 3, only one dialog
		// has been shown and the 500-kill increment appears once in the log.
		screen.recreate();
		settle();
		assertEquals(3, prefs.getInt("totalDead", 0));
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		assertEquals(1, gamesLog().split("increment ACHIEVEMENT_KILL_500").length - 1);
	}

	@Test
	public void dialogOpensGamesScreensOnlyWhenConnected() {
		GameOverActivity screen = gameOver(150, 0, 3);
		// While the client is connected, positive opens the leaderboard for a result with request
		// code 0 and neutral opens the achievements with code 1; after a disconnect, neutral only
		// shows a toast and starts nothing.
		click(DialogInterface.BUTTON_POSITIVE);
		IntentForResult board = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(0, board.requestCode);
		assertEquals("YOUR_LEADERBOARD_ID", board.intent.getStringExtra("leaderboardId"));
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, shadowOf(screen).getNextStartedActivityForResult().requestCode);

		GameOverActivity.getClient().disconnect();
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("No connected to Google Game Service", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
	}
}
