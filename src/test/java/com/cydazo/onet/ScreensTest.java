/*
 * Robolectric tests of the pause screen, settings, high-score table and credits. The pause screen
 * is started for a result, so tests take its intent from the shadow's for-result queue, build it
 * on its own and feed its result code back with receiveResult. Settings are checked both ways:
 * preferences written beforehand show in the pause screen, and changes made there are saved and
 * picked up when the game resumes.
 */
package com.cydazo.onet;

import static com.cydazo.onet.PlayTest.click;
import static com.cydazo.onet.PlayTest.dialog;
import static com.cydazo.onet.PlayTest.game;
import static com.cydazo.onet.PlayTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Pause and settings, high scores and credits. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Takes the latest start-for-result record and checks it targets PauseActivity.
	 */
	static Intent pauseOf(PlayActivity play) {
		Intent intent = shadowOf(play).getNextStartedActivityForResult().intent;
		assertEquals(PauseActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static PauseActivity pause(Intent intent) {
		return Robolectric.buildActivity(PauseActivity.class, intent).setup().get();
	}

	@Test
	public void pauseResumesRestartsOrLeavesTheGame() throws Exception {
		ActivityController<PlayActivity> controller = PlayTest.startFromMenu();
		PlayActivity play = controller.get();
		PlayTest.match(play);
		idle(1000);
		// The score reaches the pause screen as an extra, and the time left stands still while
		// paused.
		int score = game(play).score;
		play.findViewById(R.id.pause).performClick();
		Intent intent = pauseOf(play);
		assertEquals(score, intent.getIntExtra(PauseActivity.SCORE, -1));
		int time = game(play).timeleft;
		idle(1000);
		assertEquals(time, game(play).timeleft);

		PauseActivity pause = pause(intent);
		pause.findViewById(R.id.resume).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pause).getResultCode());
		// Resume answers OK; the game's own pause and resume then play its return, and time runs
		// again.
		controller.pause().resume();
		idle(1000);
		assertTrue(game(play).timeleft < time);

		// The back key opens the pause screen too. Restart asks first: cancel keeps it open,
		// confirm returns RESULT_RESTART.
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		pause = pause(pauseOf(play));
		pause.findViewById(R.id.restart).performClick();
		assertEquals(pause.getString(R.string.restart_confirm), shadowOf(dialog()).getMessage().toString());
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(pause.isFinishing());
		pause.findViewById(R.id.restart).performClick();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(PauseActivity.RESULT_RESTART, shadowOf(pause).getResultCode());
		// That result makes the game start over: score 0, time left back to 6300 and an unfinished
		// board.
		shadowOf(play).receiveResult(intent, PauseActivity.RESULT_RESTART, null);
		assertEquals(0, game(play).score);
		assertEquals(6300, game(play).timeleft);
		assertFalse(game(play).model.isFinished());

		// With score 0 the main menu button leaves at once; with 40 points it asks before
		// returning RESULT_MAIN_MENU, and that result finishes the game.
		pause = pause(new Intent(play, PauseActivity.class).putExtra(PauseActivity.SCORE, 0));
		pause.findViewById(R.id.main_menu).performClick();
		assertEquals(PauseActivity.RESULT_MAIN_MENU, shadowOf(pause).getResultCode());
		pause = pause(new Intent(play, PauseActivity.class).putExtra(PauseActivity.SCORE, 40));
		pause.findViewById(R.id.main_menu).performClick();
		assertFalse(pause.isFinishing());
		assertEquals(pause.getString(R.string.main_menu_confirm), shadowOf(dialog()).getMessage().toString());
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(PauseActivity.RESULT_MAIN_MENU, shadowOf(pause).getResultCode());
		shadowOf(play).receiveResult(intent, PauseActivity.RESULT_MAIN_MENU, null);
		assertTrue(play.isFinishing());
	}

	@Test
	public void settingsShowTheSavedValuesAndTheGameSeesChanges() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
		// Written before the game starts: the game asks for portrait, and the pause screen shows
		// portrait, music off, and sound and hints on by default.
		prefs.edit().putInt("orientation", Config.ORIENTATION_PORTRAIT).putBoolean("music_enabled", false).commit();
		ActivityController<PlayActivity> controller = PlayTest.startFromMenu();
		PlayActivity play = controller.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
		play.findViewById(R.id.pause).performClick();
		ActivityController<PauseActivity> pauseController = Robolectric.buildActivity(PauseActivity.class, pauseOf(play)).setup();
		PauseActivity pause = pauseController.get();
		Spinner orientation = pause.findViewById(R.id.orientation);
		CompoundButton music = pause.findViewById(R.id.music);
		CompoundButton sound = pause.findViewById(R.id.sound);
		CompoundButton hint = pause.findViewById(R.id.hint);
		assertEquals(Config.ORIENTATION_PORTRAIT, orientation.getSelectedItemPosition());
		assertFalse(music.isChecked());
		assertTrue(sound.isChecked());
		assertTrue(hint.isChecked());

		// The idle lets the spinner's new selection reach its listener.
		orientation.setSelection(Config.ORIENTATION_AUTO);
		idle(10);
		sound.performClick();
		hint.performClick();
		// Music switched on must play at once, so the shadow player gets media info first.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		music.performClick();
		assertTrue(((MediaPlayer) PlayTest.field(App.get(), "mMusicPlayer")).isPlaying());
		// Pausing the pause screen saves all four settings.
		pauseController.pause();
		assertFalse(prefs.getBoolean("hint_enabled", true));
		assertTrue(prefs.getBoolean("music_enabled", false));
		assertFalse(prefs.getBoolean("sound_enabled", true));
		assertEquals(Config.ORIENTATION_AUTO, prefs.getInt("orientation", -1));

		// On resume the game applies the new settings: hint controls hidden, orientation left to
		// the sensor.
		controller.pause().resume();
		assertEquals(View.GONE, play.findViewById(R.id.hintButton).getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.hintText).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, play.getRequestedOrientation());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void highScoresListHighestFirstAndHighlightTheGivenScore() {
		// With an empty table the name column is blank.
		ScoreActivity empty = Robolectric.setupActivity(ScoreActivity.class);
		assertEquals("", text(empty, R.id.name));

		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// Rows go in unsorted; each column lists one line per row, highest score first, and only
		// the row scoring 60 gets its name colored.
		db.insertData("Ann", 1, 30);
		db.insertData("Bob", 3, 90);
		db.insertData("Cy", 2, 60);
		db.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class).putExtra(ScoreActivity.HIGHLIGHT, 60);
		ScoreActivity scores = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
		assertEquals("1\n2\n3\n", text(scores, R.id.no));
		assertEquals("Bob\nCy\nAnn\n", text(scores, R.id.name));
		assertEquals("3\n2\n1\n", text(scores, R.id.level));
		assertEquals("90\n60\n30\n", text(scores, R.id.score));
		Spanned name = (Spanned) ((TextView) scores.findViewById(R.id.name)).getText();
		ForegroundColorSpan span = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
		assertEquals("Cy", name.subSequence(name.getSpanStart(span), name.getSpanEnd(span)).toString());
		scores.findViewById(R.id.backScore).performClick();
		assertTrue(scores.isFinishing());
	}

	@Test
	public void creditsShowTheVersionAndOpenTheStore() {
		// Rate opens a market details URI for the app's own package, the other button a market
		// search by publisher, and back finishes.
		OnetActivity menu = Robolectric.setupActivity(OnetActivity.class);
		menu.findViewById(R.id.credits).performClick();
		CreditActivity credits = Robolectric.buildActivity(CreditActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals("Version 1.0", text(credits, R.id.versi));
		credits.findViewById(R.id.rateApp).performClick();
		Intent rate = shadowOf(credits).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.cydazo.onet", rate.getDataString());
		credits.findViewById(R.id.findApp).performClick();
		assertTrue(shadowOf(credits).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
		credits.findViewById(R.id.backCredit).performClick();
		assertTrue(credits.isFinishing());
	}
}
