/*
 * Robolectric tests of the game screen, in landscape unless a test says otherwise, plus static
 * helpers that the other test classes reuse. A level starts either from the menu's Play button or
 * from a hand-built saved-state bundle, so a test can begin from a chosen board, score, hint count
 * and time left. Taps land on the pixels where OnetView draws a cell, pairs are found with the
 * same breadth-first search the view uses, and time moves only when idle advances the main
 * looper's clock.
 */
package com.cydazo.onet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game screen, started from the main menu's Play button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlayTest {

	/**
	 * Casts to whatever type the caller assigns. getDeclaredField looks only at the owner's own
	 * runtime class, so a field declared in a superclass throws NoSuchFieldException.
	 */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	static PlayActivity.Game game(PlayActivity play) throws Exception {
		return field(play, "mGame");
	}

	/**
	 * Advances the main looper's clock by millis and runs each task that falls due, so timers,
	 * delayed score updates and dialogs happen without real waiting.
	 */
	static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps model cell (x,y) of the board where OnetView draws it. */
	static void tap(OnetView view, OnetModel model, int x, int y) {
		// Same sums as OnetView.layoutGrid: a one-cell ring on each side, the smaller fit as side,
		// leftover space split evenly. For a 300x200 view and a 4x3 model: side = min(300/6,
		// 200/5) = 40, left = 30, top = 0.
		int side = Math.min(view.getWidth() / (model.getWidth() + 2), view.getHeight() / (model.getHeight() + 2));
		int left = (view.getWidth() - side * (model.getWidth() + 2)) / 2;
		int top = (view.getHeight() - side * (model.getHeight() + 2)) / 2;
		// The +1 skips the ring and the extra 0.5 hits the middle of the cell, so cell (0,0) above
		// is touched at (90, 60); x or y of -1 lands in the ring.
		MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
				left + (x + 1.5f) * side, top + (y + 1.5f) * side, 0);
		// onTouchEvent acts only on ACTION_DOWN, so this one event is a whole tap.
		view.dispatchTouchEvent(down);
	}

	/** A pair of equal tiles that a path joins, or null. */
	static Point[] joinable(OnetModel model) {
		// Scans every pair i < k in row-major order, the order OnetView.showHint uses, so the pair
		// returned is the one a hint would mark.
		int w = model.getWidth();
		for (int i = 0; i < w * model.getHeight(); i++) {
			for (int k = i + 1; k < w * model.getHeight(); k++) {
				Point a = new Point(i % w, i / w), b = new Point(k % w, k / w);
				if (model.getData(a.x, a.y) != OnetModel.EMPTY && model.getData(a.x, a.y) == model.getData(b.x, b.y)
						&& new BFSAlgorithm().getNodeBFS(model, a, b) != null) {
					return new Point[] {a, b};
				}
			}
		}
		return null;
	}

	/**
	 * Needs a joinable pair: with none, pair is null and indexing it throws NullPointerException.
	 */
	static void match(PlayActivity play) throws Exception {
		OnetModel model = game(play).model;
		Point[] pair = joinable(model);
		OnetView view = play.findViewById(R.id.onet);
		tap(view, model, pair[0].x, pair[0].y);
		tap(view, model, pair[1].x, pair[1].y);
	}

	static ActivityController<PlayActivity> startFromMenu() {
		OnetActivity menu = Robolectric.setupActivity(OnetActivity.class);
		menu.findViewById(R.id.play).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(PlayActivity.class, intent).setup();
	}

	static String text(PlayActivity play, int id) {
		return ((TextView) play.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void levelStartsAndMatchScores() throws Exception {
		// Level 1 from the menu in landscape: an 8x5 board, score 0, five hints and a full timer.
		PlayActivity play = startFromMenu().get();
		PlayActivity.Game game = game(play);
		assertEquals(8, game.model.getWidth());
		assertEquals(5, game.model.getHeight());
		assertEquals("0", text(play, R.id.score));
		assertEquals("5", text(play, R.id.hintText));
		ProgressBar timer = play.findViewById(R.id.timer);
		assertEquals(timer.getMax(), timer.getProgress());

		idle(10000);
		assertEquals(timer.getMax() - 151, timer.getProgress());
		Point[] pair = joinable(game.model);
		match(play);
		assertEquals(OnetModel.EMPTY, game.model.getData(pair[0].x, pair[0].y));
		assertEquals(OnetModel.EMPTY, game.model.getData(pair[1].x, pair[1].y));
		assertTrue(shadowOf((android.media.SoundPool) field(play, "mSoundPool")).wasResourcePlayed(R.raw.match));
		// Points show first as a bonus; one second later they join the score and the bonus text
		// clears.
		assertEquals("+25", text(play, R.id.bonus));
		assertEquals("0", text(play, R.id.score));
		idle(1000);
		assertEquals("25", text(play, R.id.score));
		assertEquals("", text(play, R.id.bonus));
	}

	/** A landscape board of the level's size, EMPTY but for the given index, value pairs. */
	static int[] board(int cells, int... tiles) {
		// board(40, 0, 3, 39, 3) gives 40 EMPTY cells but cells 0 and 39, which hold 3. An odd
		// number of tiles values reads past the end and throws.
		int[] data = new int[cells];
		java.util.Arrays.fill(data, OnetModel.EMPTY);
		for (int i = 0; i < tiles.length; i += 2) {
			data[tiles[i]] = tiles[i + 1];
		}
		return data;
	}

	static ActivityController<PlayActivity> restore(int level, int score, int hint, int timeleft, int[] model) {
		// lastmatch gets the same value as timeleft; setup(state) hands the bundle to onCreate and
		// onRestoreInstanceState.
		Bundle state = new Bundle();
		state.putInt("level", level);
		state.putInt("score", score);
		state.putInt("hint", hint);
		state.putInt("timeleft", timeleft);
		state.putInt("lastmatch", timeleft);
		state.putIntArray("model", model);
		return Robolectric.buildActivity(PlayActivity.class).setup(state);
	}

	static void click(AlertDialog dialog, int button) {
		// The short idle lets whatever the click posts run before the test checks the result.
		dialog.getButton(button).performClick();
		idle(10);
	}

	@Test
	public void missAndSoundsFollowTheSetting() throws Exception {
		// The 8-wide top row reads 0, 1, 0, 1, so tapping (0,0) then (1,0) picks unequal tiles: a
		// miss, and both stay.
		PlayActivity play = restore(1, 0, 5, 6300, board(40, 0, 0, 1, 1, 2, 0, 3, 1)).get();
		OnetView view = play.findViewById(R.id.onet);
		OnetModel model = game(play).model;
		android.media.SoundPool sounds = field(play, "mSoundPool");
		tap(view, model, 0, 0);
		tap(view, model, 1, 0);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.miss));
		assertEquals(1, model.getData(1, 0));

		// Sound goes off in the preferences and is reloaded into the shared config; clearPlayed
		// drops earlier plays so only the next match is checked.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("sound_enabled", false).commit();
		App.get().getConfig().load(play);
		shadowOf(sounds).clearPlayed();
		tap(view, model, 0, 0);
		tap(view, model, 2, 0);
		assertEquals(OnetModel.EMPTY, model.getData(2, 0));
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.select));
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.match));
	}

	@Test
	public void boardIsReshuffledOrTurnedAfterAMatch() throws Exception {
		// level 1: the two 1s are walled in by single tiles once the 0s are gone
		PlayActivity play = restore(1, 0, 5, 6300, board(40, 0, 0, 1, 0, 19, 1, 21, 1,
				18, 2, 20, 3, 11, 4, 27, 5, 22, 6, 13, 7, 29, 8)).get();
		// joinable scans from cell 0, so the adjacent 0s go first, leaving only the walled-in 1s
		// and forcing a reshuffle with the random sound.
		match(play);
		assertTrue(shadowOf((android.media.SoundPool) field(play, "mSoundPool")).wasResourcePlayed(R.raw.random));
		assertNotNull(joinable(game(play).model));

		// level 4: the rings turn clockwise after each match
		play = restore(4, 0, 5, 6300, board(144, 0, 0, 1, 0, 5, 1, 10, 1)).get();
		match(play);
		OnetModel model = game(play).model;
		assertEquals(1, model.getData(6, 0));
		assertEquals(1, model.getData(11, 0));
		assertEquals(new Point(5, 0), model.getPrevious(6, 0));
		assertNotNull(joinable(model));
	}

	@Test
	public void hintsMarkAPairCostAndRunOut() throws Exception {
		// Score 40, two hints, pairs side by side on rows 0 to 2. A second click while a pair is
		// marked leaves the count at 1.
		PlayActivity play = restore(1, 40, 2, 6300, board(40, 0, 0, 1, 0, 8, 1, 9, 1, 16, 2, 17, 2)).get();
		OnetView view = play.findViewById(R.id.onet);
		View hint = play.findViewById(R.id.hintButton);
		hint.performClick();
		assertTrue(view.isHinted());
		assertEquals("1", text(play, R.id.hintText));
		hint.performClick();
		assertEquals("1", text(play, R.id.hintText));
		// match takes the hinted pair, since joinable and showHint scan alike; the hinted match
		// scores -30, so 40 becomes 10.
		match(play);
		assertFalse(view.isHinted());
		assertEquals("-30", text(play, R.id.bonus));
		idle(1000);
		assertEquals("10", text(play, R.id.score));

		hint.performClick();
		match(play);
		idle(1000);
		assertEquals("0", text(play, R.id.score));
		// With no hints left the button marks nothing and only shows a toast.
		hint.performClick();
		assertFalse(view.isHinted());
		assertEquals("No more hint", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "port")
	public void clearedLevelLeadsToTheNextAndLevelFiveToGameOver() throws Exception {
		// The 3s sit in opposite corners of the 8x5 board, so one match clears level 1.
		PlayActivity play = restore(1, 100, 3, 1500, board(40, 0, 3, 39, 3)).get();
		match(play);
		AlertDialog done = dialog();
		assertEquals("Good, you've finished level 1", shadowOf(done).getMessage().toString());
		click(done, AlertDialog.BUTTON_NEUTRAL);
		idle(1000);
		PlayActivity.Game game = game(play);
		assertEquals(2, game.level);
		assertEquals(6, game.model.getWidth());	// level 2 laid out for the portrait screen
		assertEquals(10, game.model.getHeight());
		assertEquals("230", text(play, R.id.score));	// 100 + 20 + 10 + 1500/15
		assertEquals("3", text(play, R.id.hintText));

		// On the last level the neutral button reads Finish and leads to the name dialog instead
		// of another level.
		play = restore(5, 100, 3, 1500, board(144, 0, 3, 143, 3)).get();
		match(play);
		assertEquals("Finish", dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertNotNull(dialog().findViewById(R.id.name));
	}

	@Test
	public void timeOutWithNoScoreEndsTheGame() throws Exception {
		// With score 0 when time runs out, the neutral button reads Game Over and closes the
		// screen.
		PlayActivity play = startFromMenu().get();
		idle(420 * 1000);	// the level's 7 minutes
		AlertDialog over = dialog();
		assertEquals("Game Over", over.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		click(over, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(play.isFinishing());
	}

	@Test
	public void topTenScoreAsksForANameAndShowsTheTable() throws Exception {
		// The saved last_user fills the name field; time left 1 ends the game during idle(100),
		// and 50 enters the empty table. A blank name does not end the game: a name field is still
		// shown.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("last_user", "Ann").commit();
		PlayActivity play = restore(2, 50, 5, 1, board(60, 0, 3, 59, 3)).get();
		idle(100);
		EditText name = dialog().findViewById(R.id.name);
		assertEquals("Ann", name.getText().toString());
		name.setText(" ");
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		name = dialog().findViewById(R.id.name);
		name.setText("Bob");
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(play.isFinishing());
		// The high-score screen opens highlighting the new score; the stored row holds name, level
		// and score in columns 0 to 2.
		Intent scores = shadowOf(play).getNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), scores.getComponent().getClassName());
		assertEquals(50, scores.getIntExtra(ScoreActivity.HIGHLIGHT, -1));
		DBAdapter db = new DBAdapter(play).open();
		android.database.Cursor rows = db.getAllData();
		assertTrue(rows.moveToFirst());
		assertEquals("Bob", rows.getString(0));
		assertEquals(2, rows.getInt(1));
		assertEquals(50, rows.getInt(2));
		db.close();
		assertEquals("Bob", App.get().getConfig().mLastUser);
	}

	@Test
	public void fullTableKeepsTheTopTen() throws Exception {
		// Ten rows scoring 10 to 100. A final score of 10 only ties the lowest, so no name is
		// asked; 15 beats it, and afterwards the lowest is 15 with still ten rows.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		for (int i = 1; i <= 10; i++) {
			db.insertData("P" + i, 1, i * 10);
		}
		restore(1, 10, 5, 1, board(40, 0, 3, 39, 3)).get();
		idle(100);
		assertEquals("Game Over", dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		restore(1, 15, 5, 1, board(40, 0, 3, 39, 3)).get();
		idle(100);
		((EditText) dialog().findViewById(R.id.name)).setText("Cy");
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		// getMinData's cursor holds the score in column 3, not column 2 as getAllData's does.
		android.database.Cursor min = db.getMinData();
		assertTrue(min.moveToFirst());
		assertEquals(15, min.getInt(3));
		assertEquals(10, db.getAllData().getCount());
		db.close();
	}

	@Test
	public void rotationTurnsTheBoardAndRecreationRestoresTheGame() throws Exception {
		// After one match, turning to portrait makes the 8x5 board 5 wide and moves the ad to the
		// bottom container; a stop and restart keep that width.
		ActivityController<PlayActivity> controller = startFromMenu();
		PlayActivity play = controller.get();
		match(play);
		idle(2000);
		RuntimeEnvironment.setQualifiers("port");
		controller.configurationChange();
		OnetModel model = game(play).model;
		assertEquals(5, model.getWidth());
		assertEquals(play.findViewById(R.id.ad_container_bottom), play.findViewById(R.id.ad_view).getParent());
		controller.pause().stop().saveInstanceState(new Bundle()).restart().resume();
		assertEquals(5, model.getWidth());

		// A recreated activity must bring back the same score, level, time, hints and exact board.
		PlayActivity.Game before = game(play);
		int[] board = before.model.getData().clone();
		play = controller.recreate().get();
		PlayActivity.Game after = game(play);
		assertEquals(before.score, after.score);
		assertEquals(1, after.level);
		assertEquals(before.timeleft, after.timeleft);
		assertEquals(before.hint, after.hint);
		assertEquals(5, after.model.getWidth());
		assertTrue(java.util.Arrays.equals(board, after.model.getData()));

		RuntimeEnvironment.setQualifiers("land");
		controller.configurationChange();
		assertEquals(8, after.model.getWidth());
		assertEquals(play.findViewById(R.id.ad_container_top), play.findViewById(R.id.ad_view).getParent());
	}

	@Test
	public void recreatedScreenComesBackToAFinishedLevelOrGame() throws Exception {
		// Pausing and resuming under the game-over dialog adds none; a recreated screen shows
		// exactly one more.
		ActivityController<PlayActivity> controller = restore(1, 0, 5, 1, board(40, 0, 3, 39, 3));
		idle(100);
		controller.pause().resume();	// screen turned off and on under the dialog
		idle(1000);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		controller.recreate();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals("Game Over", dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		idle(1000);
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		// An all-EMPTY level 3 board is already cleared, so the finished dialog shows at once and
		// the time stays at 100 while it is up.
		PlayActivity play = restore(3, 10, 5, 100, board(96)).get();
		assertEquals("Good, you've finished level 3", shadowOf(dialog()).getMessage().toString());
		idle(1000);
		assertEquals(100, game(play).timeleft);
	}
}
