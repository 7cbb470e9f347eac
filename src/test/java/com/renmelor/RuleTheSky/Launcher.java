package com.renmelor.RuleTheSky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts the program under Robolectric; not a test (Surefire's default includes leave it out):
 *
 *   mvn -B -q test -Dtest=Launcher [-Dstart=game] [-Dobb=present] [-Dscreenshot=FILE.png]
 *
 * It prints the logs of the game, the social layer, the engine stand-in and the other stand-ins as
 * the program runs, then what the program shows, and writes a PNG of the window
 * (target/screenshot.png unless -Dscreenshot names another file).
 *
 * -Dstart chooses what starts (each choice is one method below; add yours to Start):
 *   game  Main, as the launcher icon starts it (default). -Dobb=present first writes the
 *         expansion file, so the game starts (and the launcher draws its first frame as the GL
 *         thread would); without it the download screen shows the states the downloader reports,
 *         ending in the licence refusal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class Launcher {
	/** Log tags printed while the program runs. */
	static final Set<String> TAGS = new HashSet<String>(Arrays.asList(
			"Debug", "Nest", "Game", "Downloader", "Billing", "Analytics", "Facebook"));

	@Test
	public void Launch() throws Exception {
		ShadowLog.stream = new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				int slash = line.indexOf('/'), colon = line.indexOf(": ");
				if (slash > 0 && colon > slash && TAGS.contains(line.substring(slash + 1, colon))) {
					super.println(line);
				}
			}
		};
		Activity shown = Start(System.getProperty("start", "game"));
		Screenshot(shown);
	}

	private Activity Start(String start) throws Exception {
		switch (start) {
		case "game":
			return StartGame();
		default:
			throw new IllegalArgumentException("-Dstart=" + start + ": unknown (game)");
		}
	}

	static void Print(String line) {
		System.out.println("LAUNCHER " + line);
	}

	/** Runs the main looper for the given time, as the device would. */
	static void Run(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private Activity StartGame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if ("present".equals(System.getProperty("obb"))) {
			File obb = ExpansionFile.Write(app, true);
			Print("expansion file " + obb + " (" + obb.length() + " bytes)");
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Main.class);
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		Run(Duration.ofMillis(3 * DownloaderService.STEP_MS));

		Print("started " + main.getClass().getName());
		if (main._glView != null) {
			// the host runs no GL thread: do its part for the first frame
			View window = main.getWindow().getDecorView();
			main._glView._renderer.onSurfaceCreated(GameRun.GL, null);
			main._glView._renderer.onSurfaceChanged(GameRun.GL, window.getWidth(), window.getHeight());
			main._glView._renderer.onDrawFrame(GameRun.GL);
			Run(Duration.ofMillis(100));
			Print("game view " + main._glView.getClass().getSimpleName() + ", document folder " + main._sdcardPath
					+ ", market " + main._storeType);
		} else {
			TextView status = main.findViewById(R.id.statusText);
			Button pause = main.findViewById(R.id.pauseButton);
			View dashboard = main.findViewById(R.id.downloaderDashboard);
			Print("download screen: \"" + status.getText() + "\", button \"" + pause.getText() + "\" "
					+ (dashboard.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			Print("service started: " + (service.getComponent() != null ? service.getComponent().getClassName()
					: service.getPackage() + " " + service.getAction()));
		}
		return main;
	}

	/** Draws the window, and a dialog over it when one shows, into a PNG. */
	private void Screenshot(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			canvas.translate((bmp.getWidth() - d.getWidth()) / 2f, (bmp.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		File out = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		Print("screenshot " + out + " " + bmp.getWidth() + "x" + bmp.getHeight());
	}
}
