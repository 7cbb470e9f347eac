/*
 * Robolectric checks of how the Main activity starts, which depends on whether an expansion file
 * is present. When one is written beforehand, start creates the GL view and the native init
 * appears in the "Game" log. Without one, start shows the downloader dashboard, whose status text
 * and pause button follow the states fed to it. The downloader callbacks onDownloadStateChanged
 * and onDownloadProgress are called directly, standing in for the service. GameRun.Idle is called
 * after every step whose result is posted, before the assertions that depend on it.
 */
package com.renmelor.RuleTheSky;

import static com.renmelor.RuleTheSky.GameRun.Count;
import static com.renmelor.RuleTheSky.GameRun.Idle;
import static com.renmelor.RuleTheSky.GameRun.Log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.renmelor.library.ExpansionDownloaderService;
import com.renmelor.library.TextProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start, with the expansion file and without it (the download screen). */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
	@Test
	public void StartWithTheExpansionFileStartsTheGame() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The preferences are written before the activity is built so that its start reads them.
		// commit writes synchronously, so they are on disk before the build. These two values are
		// what produce the "SetMasterVolume 0.1" and "OffPush" debug lines checked below.
		app.getSharedPreferences("SaveState", Context.MODE_PRIVATE).edit()
				.putBoolean("isAlram", false).putInt("soundVolume", Main.SOUND_LOW).commit();
		// With true, ExpansionFile.Write produces a file the validation accepts; the CRC case
		// further down passes false. Its path has to appear among the native init arguments.
		String obb = ExpansionFile.Write(app, true).getPath();

		Main main = Robolectric.buildActivity(Main.class).setup().get();

		assertTrue(main._glView != null);
		assertTrue(main._sdcardPath.endsWith("/"));
		String game = Log("Game");
		// The obb path is expected just before a trailing empty argument, as the literal ", " +
		// obb + ", )" shows.
		assertTrue(game, game.contains("GameGLSurfaceView.nativeDefaultInit(") && game.contains(", " + obb + ", )"));
		assertTrue(game, game.contains("Main.nativeSetLanguageCode(1)"));
		assertTrue(game, game.contains("Main.nativeGetMarketCode() = 1"));
		assertEquals(Main.STORE_ANDROID, main._storeType);
		// the saved settings: sound low, push off
		String debug = Log("Debug");
		assertTrue(debug, debug.contains("Sound : SetMasterVolume 0.1") && debug.contains("C2dm : OffPush"));
	}

	@Test
	public void StartWithoutTheExpansionFileEndsUnlicensed() {
		// No ExpansionFile.Write comes before this build, so start takes the download path: the
		// dashboard is shown as connecting, with the pause button disabled.
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		View dashboard = main.findViewById(R.id.downloaderDashboard);
		TextView status = main.findViewById(R.id.statusText);
		Button pause = main.findViewById(R.id.pauseButton);
		assertEquals(View.VISIBLE, dashboard.getVisibility());
		assertEquals(main.getString(R.string.state_connecting), status.getText().toString());
		assertFalse(pause.isEnabled());

		// Three seconds of simulated main-looper time are enough for the connection attempt to
		// end. Afterwards the status reads unlicensed, the button offers Resume, the dashboard is
		// gone and no GL view was made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals(main.getString(R.string.state_failed_unlicensed), status.getText().toString());
		assertEquals(main.getString(R.string.text_button_resume), pause.getText().toString());
		assertEquals(View.GONE, dashboard.getVisibility());
		assertTrue(main._glView == null);
	}

	@Test
	public void DownloadProgressPauseAndResume() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		TextView status = main.findViewById(R.id.statusText);
		Button pause = main.findViewById(R.id.pauseButton);
		TextProgressBar bar = main.findViewById(R.id.textProgressBar);

		main.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		// The bar holds the byte counts divided by 256: 64670791 / 256 = 252620 and 32335395 / 256
		// = 126310, with the remainders dropped. The DOWNLOADING state enables the pause button.
		main.onDownloadProgress(new DownloadProgressInfo(64670791L, 32335395L, 1000, 1f));
		assertEquals(252620, bar.getMax());
		assertEquals(126310, bar.getProgress());
		assertTrue(pause.isEnabled());

		// The button stays disabled until the service answers. Idle lets the paused state arrive,
		// and that state relabels the button as Resume.
		pause.performClick(); // the service pauses
		assertFalse(pause.isEnabled());
		Idle();
		assertEquals(main.getString(R.string.state_paused_by_request), status.getText().toString());
		assertEquals("Resume", pause.getText().toString());

		// Resuming sends the state back to connecting, and in that state the button is disabled
		// again until progress comes.
		pause.performClick(); // the service starts over
		Idle();
		assertEquals(main.getString(R.string.state_connecting), status.getText().toString());
		assertEquals("Pause", pause.getText().toString());
		assertFalse(pause.isEnabled());
	}

	@Test
	public void CellularDialog() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		main.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The width is read in pixels, so at the default density of 1 a width of 400 px equals 400
		// dp.
		assertEquals(400, dialog.getWindow().getAttributes().width); // 400 dp at density 1
		// The positive button sets the cellular flag on the running ExpansionDownloaderService,
		// which lets the download continue.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle();
		DownloaderService service = DownloaderService.getRunningService(ExpansionDownloaderService.class);
		assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, service.mFlags);
		assertFalse(dialog.isShowing()); // the download went on: CONNECTING cancels it

		main.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION);
		// The negative button of the dialog held from before is expected to open the Wi-Fi
		// settings screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Idle();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void CompletedDownloadIsCheckedOnceBeforeTheGameStarts() throws Exception {
		List<Runnable> checks = new ArrayList<Runnable>();
		// Each AsyncTask is put into this list instead of running. A validation therefore runs
		// only when the test removes and runs it, which makes the gap between COMPLETED and the
		// end of the check visible.
		ShadowPausedAsyncTask.overrideExecutor(checks::add);
		Context app = RuntimeEnvironment.getApplication();

		// a good file: the old version goes, the game starts, and only once
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// An obb named for an older version ("main.300.<package>.obb") is made in the save folder.
		// COMPLETED must delete it at once, before any queued check has run.
		File old = new File(Helpers.getSaveFilePath(app), "main.300." + app.getPackageName() + ".obb");
		old.getParentFile().mkdirs();
		old.createNewFile();
		File obb = ExpansionFile.Write(app, true);
		main.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertFalse(old.exists());
		checks.remove(0).run();
		Idle();
		assertTrue(main._glView != null);
		// A second COMPLETED queues and runs a second check, but nativeDefaultInit is still
		// counted once, so the game is not started again.
		main.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		checks.remove(0).run();
		Idle();
		assertEquals(1, Count("Game", "GameGLSurfaceView.nativeDefaultInit"));

		// a bad CRC: the failure shows, and its button closes the screen
		obb.delete();
		main = Robolectric.buildActivity(Main.class).setup().get();
		ExpansionFile.Write(app, false);
		main.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		checks.remove(0).run();
		Idle();
		TextView status = main.findViewById(R.id.statusText);
		assertEquals(main.getString(R.string.text_validation_failed), status.getText().toString());
		// After the failure the pause button finishes the activity rather than pausing.
		main.findViewById(R.id.pauseButton).performClick();
		assertTrue(main.isFinishing());

		// cancelling the check counts as success
		obb.delete();
		main = Robolectric.buildActivity(Main.class).setup().get();
		ExpansionFile.Write(app, false);
		main.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		Button cancel = main.findViewById(R.id.pauseButton);
		// While the check is queued and not yet run, the button reads as cancel-verify. Clicking
		// it before the queued check runs still ends with the GL view created.
		assertEquals(main.getString(R.string.text_button_cancel_verify), cancel.getText().toString());
		cancel.performClick();
		checks.remove(0).run();
		Idle();
		assertTrue(main._glView != null);
	}
}
