package com.renmelor.RuleTheSky;

import static com.renmelor.RuleTheSky.GameRun.Count;
import static com.renmelor.RuleTheSky.GameRun.ExitStatus;
import static com.renmelor.RuleTheSky.GameRun.Field;
import static com.renmelor.RuleTheSky.GameRun.Idle;
import static com.renmelor.RuleTheSky.GameRun.Log;
import static com.renmelor.RuleTheSky.GameRun.Start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The options menu, the lifecycle, the back key, and the engine's alerts. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * Only the down event is kept; tests derive the up event with changeAction.
	 */
	static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	static SharedPreferences Saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SaveState", Context.MODE_PRIVATE);
	}

	/** The volume Sound was last given. */
	static String Volume() {
		// Log ends every line with '\n', so the substring stops at the end of the last
		// SetMasterVolume line; at least one such line must exist.
		String log = Log("Debug");
		int at = log.lastIndexOf("Sound : SetMasterVolume ") + "Sound : SetMasterVolume ".length();
		return log.substring(at, log.indexOf('\n', at));
	}

	@Test
	public void MenuSetsPushAndSoundAndTheNextStartKeepsThem() throws Exception {
		Main main = Start().get();
		// The choices end on Medium, so the value saved and restored by the next start is 0.5,
		// paired by index with volumes; String.valueOf(0.5f) gives "0.5".
		int[] items = { R.id.SoundHigh, R.id.SoundLow, R.id.SoundOff, R.id.SoundMedium };
		float[] volumes = { 1.0f, 0.1f, 0.0f, 0.5f };
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(main).clickMenuItem(items[i]));
			assertEquals(String.valueOf(volumes[i]), Volume());
		}
		// The second PushOff changes nothing, so C2dm is told only once.
		assertTrue(shadowOf(main).clickMenuItem(R.id.PushOff));
		assertTrue(shadowOf(main).clickMenuItem(R.id.PushOff));
		assertEquals(1, Count("Debug", "C2dm : OffPush")); // told once, on the change
		assertEquals(Main.SOUND_MEDIUM, Saved().getInt("soundVolume", -1));
		assertFalse(Saved().getBoolean("isAlram", true));

		// A second Main in the same application reads the same SaveState preferences.
		Main next = Robolectric.buildActivity(Main.class).setup().get();
		// onPrepareOptionsMenu sets the checked items from the saved state.
		Menu menu = new PopupMenu(next, null).getMenu(); // the framework's menu, with its groups
		next.onCreateOptionsMenu(menu);
		next.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.SoundMedium).isChecked());
		assertTrue(menu.findItem(R.id.PushOff).isChecked());
		assertEquals(2, Count("Debug", "Sound : SetMasterVolume 0.5")); // the choice, then the next start
	}

	@Test
	public void SoundChoiceBeforeTheGameStartsIsSaved() {
		// No expansion file was written, yet the sound choice is still saved.
		Main main = Robolectric.buildActivity(Main.class).setup().get(); // download screen

		assertTrue(shadowOf(main).clickMenuItem(R.id.SoundOff));
		assertEquals(Main.SOUND_OFF, Saved().getInt("soundVolume", -1));
	}

	@Test
	public void LifecycleReachesTheEngine() throws Exception {
		ActivityController<Main> c = Start();
		c.get()._glView.initAccelator();
		SensorManager sensors = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
		c.pause().resume();
		// Pause then resume must leave exactly one accelerometer listener, not two.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		c.pause().stop().restart();
		// restart does not resume, so after stop no listener remains.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		String game = Log("Game");
		assertEquals(game, 2, Count("Game", "Main.nativeDefaultPause()"));
		assertTrue(game, game.contains("Main.nativeDefaultStop()") && game.contains("Main.nativeDefaultRestart()"));
		assertEquals(2, Count("Debug", "Sound : Pause"));

		shadowOf(c.get()).clickMenuItem(R.id.PushOff);
		// Writes true behind Main's back; the false read after destroy shows that destroy saves
		// Main's own push state.
		Saved().edit().putBoolean("isAlram", true).commit();
		// Destroy ends in System.exit(0), which ExitStatus catches.
		assertEquals(0, ExitStatus(() -> c.destroy()));
		assertTrue(Log("Game").contains("GameGLSurfaceView.nativeDefaultDone()"));
		assertTrue(Log("Debug").contains("Sound : release"));
		assertFalse(Saved().getBoolean("isAlram", true));
	}

	@Test
	public void BackAsksBeforeExitInKorean() throws Exception {
		// The qualifier is set before Start, so the dialog uses the Korean strings.
		RuntimeEnvironment.setQualifiers("ko-rKR");
		Main main = Start().get();

		main.dispatchKeyEvent(BACK);
		main.dispatchKeyEvent(KeyEvent.changeAction(BACK, KeyEvent.ACTION_UP));
		// Back asks first instead of finishing; showing the dialog pauses the engine once.
		assertFalse(main.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("정말로 종료하시겠습니까?", shadowOf(dialog).getMessage().toString());
		assertEquals(1, Count("Game", "Main.nativeDefaultPause()"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 아니오
		Idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, Count("Game", "Main.nativeDefaultResume()"));

		main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button says yes, so that is the one that exits.
		assertEquals("예", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals(0, ExitStatus(() -> {
			again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Idle();
		}));
		assertTrue(Log("Analytics").contains("activityStop Main"));
	}

	@Test
	public void BackDuringTheDownloadMovesTheTaskBack() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		// During the download, back is consumed and moves the task back without asking.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertTrue(shadowOf(main).isTaskMovedToBack());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void EngineAlerts() throws Exception {
		Main main = Start().get();
		// Reads the private engine bridge, as the engine would.
		DefaultManager engine = Field(main, "_default");

		engine.GoAlert("Notice", "Server check");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(1, Count("Game", "Main.nativeDefaultPause()"));
		assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle();
		assertEquals(1, Count("Game", "Main.nativeDefaultResume()"));
		assertFalse(main.isFinishing());

		main.goAlertWithFinish("Error", "Update the game");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle();
		assertTrue(main.isFinishing());
		// Closing the finishing alert does not resume the engine, so the count stays at 1.
		assertEquals(1, Count("Game", "Main.nativeDefaultResume()"));
	}
}
