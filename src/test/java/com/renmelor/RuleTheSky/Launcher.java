package com.renmelor.RuleTheSky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.IGAWorks.AdPOPcorn.Activity.ApOfferwallActivity;
import com.IGAWorks.AdPOPcorn.cores.listView.ApListJsonArrayModel;
import com.IGAWorks.AdPOPcorn.interfaces.AdPOPcornLauncher;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.valdalin.nest.JNestManager;
import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.server.NestServer;
import com.valdalin.nest.ui.main.MainActivity;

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
 *   mvn -B -q test -Dtest=Launcher [-Dstart=game|social|offerwall] [-Dobb=present] [-Dscreenshot=FILE.png]
 *
 * It prints the logs of the game, the social layer, the engine stand-in and the other stand-ins as
 * the program runs, then what the program shows, and writes a PNG of the window
 * (target/screenshot.png unless -Dscreenshot names another file).
 *
 * -Dstart chooses what starts (each choice is one method below):
 *   game  Main, as the launcher icon starts it (default). -Dobb=present first writes the
 *         expansion file, so the game starts (and the launcher draws its first frame as the GL
 *         thread would); without it the download screen shows the states the downloader reports,
 *         ending in the licence refusal.
 *   offerwall  an app's activity starts the offer-wall SDK through AdPOPcornLauncher (init, user
 *         id) and opens the offer wall; it shows the campaigns of the ad server stand-in.
 *   social  the game as with -Dobb=present; a user made at the social server stand-in logs in and
 *         the engine's call JNestManager.ShowMainDlg(true) opens the social main window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class Launcher {
	/** Log tags printed while the program runs. */
	static final Set<String> TAGS = new HashSet<String>(Arrays.asList(
			"Debug", "Nest", "Game", "Downloader", "Billing", "Analytics", "Facebook", "[ADPOPCORN]", "[ADPOPCORN-SERVER]"));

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
		case "offerwall":
			return StartOfferwall();
		case "social":
			return StartSocial();
		default:
			throw new IllegalArgumentException("-Dstart=" + start + ": unknown (game, offerwall, social)");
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

	private Activity StartOfferwall() throws Exception {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "launcher-device");
		AdPOPcornLauncher.initAdPOPcorn(app);
		AdPOPcornLauncher.setUsn(app, "player1");
		Print("offer-wall SDK identifier " + AdPOPcornLauncher.getAdPOPcornIdentifier(app) + ", list "
				+ AdPOPcornLauncher.getCampaignListAPIUrl(app));
		AdPOPcornLauncher.openOfferWall(app);
		Intent intent = shadowOf(app).getNextStartedActivity();
		Activity wall = Robolectric.buildActivity(ApOfferwallActivity.class, intent).setup().get();
		ListView list = GameRun.Find(wall.getWindow().getDecorView(), ListView.class).get(0);
		for (int i = 0; i < 500 && list.getCount() == 0; i++) {
			Thread.sleep(10);
			Run(Duration.ofMillis(10));
		}
		Thread.sleep(300); // the icons
		Run(Duration.ofMillis(100));
		Print("started " + wall.getClass().getName() + " with " + list.getCount() + " campaigns");
		for (int i = 0; i < list.getCount(); i++) {
			ApListJsonArrayModel row = (ApListJsonArrayModel) list.getItemAtPosition(i);
			Print("  " + row.getCampaignName() + " | " + row.getCampaignRewardInfo() + " | "
					+ (row.getIsComplete() ? "complete" : row.getCampaignType()));
		}
		return wall;
	}

	/** The game runs; a user made at the server stand-in logs in; the engine opens the social main window. */
	private Activity StartSocial() throws Exception {
		System.setProperty("obb", "present");
		Activity game = StartGame();
		String code = game.getPackageName();
		NestServer server = NestServer.SharedInstance();
		server.Join("player1", "secret1", "1990", "01", "01", "0", "Sky", "Player", "player1@mail.example", "Hi", null, 0, code);
		server.CertifyEmail("player1");
		server.Join("friend1", "secret1", "1991", "02", "02", "1", "Blue", "Wing", "friend1@mail.example", "Hey", null, 0, code);
		server.Follow("player1", "friend1", code);
		server.Follow("friend1", "player1", code);
		server.SetSocialScore("player1", code, 80);
		server.SetSocialScore("friend1", code, 120);
		server.StoryWrite("player1", "player1", 2, "First flight over the clouds");
		server.SendMessage("friend1", "player1", "Race you tomorrow");
		JRequestProcedure.Login("player1", "secret1");
		Run(Duration.ofMillis(100));
		Print("logged in as " + JData.GetUserID());

		JNestManager.ShowMainDlg(true);
		Intent open = shadowOf(game).getNextStartedActivity();
		MainActivity social = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		Run(Duration.ofMillis(500));
		TextView title = social.findViewById(JCustomFunction.GetResourceID("nest_main_home_tv_navtitle", "id"));
		ListView stories = social.findViewById(JCustomFunction.GetResourceID("nest_main_mystorylist_lv_mystory", "id"));
		Print("social main window " + social.getClass().getName() + ": home tab \"" + title.getText() + "\", "
				+ (stories.getAdapter().getCount() - 3) + " story row(s)");
		return social;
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
