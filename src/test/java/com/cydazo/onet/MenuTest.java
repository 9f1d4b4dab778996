/*
 * Robolectric tests that drive the main menu and the instructions screen through clicks, back-key
 * events and configuration changes. The helpers come from PlayTest: field reads private state by
 * reflection, dialog fetches the latest dialog, and click presses one of its buttons. Started
 * screens are checked through the shadow activity's queue of started intents, and backgrounds
 * through the resource id the shadow recorded.
 */
package com.cydazo.onet;

import static com.cydazo.onet.PlayTest.click;
import static com.cydazo.onet.PlayTest.dialog;
import static com.cydazo.onet.PlayTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The main menu and the instructions screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Tells which drawable resource a view's background was created from, so portrait, landscape
	 * or on/off variants can be told apart.
	 */
	static int resource(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void startShowsTheMenuWithMusicAndTheOrientationsBackground() throws Exception {
		// Gives every media source a 1000 ms duration so the shadow player can prepare and start
		// the music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<OnetActivity> controller = Robolectric.buildActivity(OnetActivity.class).setup();
		OnetActivity menu = controller.get();
		MediaPlayer music = field(App.get(), "mMusicPlayer");
		assertTrue(music.isPlaying());
		assertEquals(R.drawable.bg_main_p, resource(menu.findViewById(R.id.main_root)));
		// New qualifiers followed by configurationChange hand the landscape configuration to the
		// same activity, which must swap its root background.
		RuntimeEnvironment.setQualifiers("land");
		controller.configurationChange();
		assertEquals(R.drawable.bg_main_l, resource(menu.findViewById(R.id.main_root)));

		controller.pause();
		Thread.sleep(3000);	// no screen of the app came back in front
		assertFalse(music.isPlaying());
	}

	@Test
	public void musicButtonFlipsItsIconAndTheSavedSetting() {
		ActivityController<OnetActivity> controller = Robolectric.buildActivity(OnetActivity.class).setup();
		View button = controller.get().findViewById(R.id.sound);
		// sound1 shows before any click and sound0 after one; the saved music_enabled flag must
		// already be false once the menu is paused.
		assertEquals(R.drawable.sound1, resource(button));
		button.performClick();
		assertEquals(R.drawable.sound0, resource(button));
		controller.pause();
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getBoolean("music_enabled", true));
	}

	@Test
	public void buttonsOpenTheScreensAndExitAsksFirst() {
		OnetActivity menu = Robolectric.setupActivity(OnetActivity.class);
		// Parallel arrays: button i must start screens[i]; getNextStartedActivity removes the
		// intent it returns, so each pass sees only its own click's intent.
		int[] buttons = {R.id.play, R.id.score, R.id.instruction, R.id.credits};
		Class<?>[] screens = {PlayActivity.class, ScoreActivity.class, InstructionActivity.class, CreditActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}

		menu.findViewById(R.id.exit).performClick();
		assertEquals(menu.getString(R.string.exit_confirm), shadowOf(dialog()).getMessage().toString());
		// Cancelling leaves the menu open; the back key, sent as a down and up pair, raises the
		// exit dialog again, and confirming it finishes the menu.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void instructionsShowHowToPlayAndBackCloses() {
		OnetActivity menu = Robolectric.setupActivity(OnetActivity.class);
		menu.findViewById(R.id.instruction).performClick();
		InstructionActivity screen = Robolectric.buildActivity(InstructionActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found,
				screen.getString(R.string.valueInstruction), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		screen.findViewById(R.id.backInstruction).performClick();
		assertTrue(screen.isFinishing());
	}
}
