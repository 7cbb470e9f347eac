package com.renmelor.RuleTheSky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renmelor.library.GoogleMarketInAppBilling.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** J1, J2, J6: the start, with and without the expansion file. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
	@Before
	public void Reset() {
		IabHelper.SetPaid(false);
	}

	static String Log(String tag) {
		StringBuilder b = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			b.append(item.msg).append('\n');
		}
		return b.toString();
	}

	@Test
	public void StartWithTheExpansionFileStartsTheGame() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("SaveState", Context.MODE_PRIVATE).edit()
				.putBoolean("isAlram", false).putInt("soundVolume", Main.SOUND_LOW).commit();
		String obb = ExpansionFile.Write(app, true).getPath();

		Main main = Robolectric.buildActivity(Main.class).setup().get();

		assertTrue(main._glView != null);
		assertTrue(main._sdcardPath.endsWith("/"));
		String game = Log("Game");
		assertTrue(game, game.contains("GameGLSurfaceView.nativeDefaultInit(" ) && game.contains(", " + obb + ", )"));
		assertTrue(game, game.contains("Main.nativeSetLanguageCode(1)"));
		assertTrue(game, game.contains("Main.nativeGetMarketCode() = 1"));
		assertEquals(Main.STORE_ANDROID, main._storeType);
		// the saved settings: sound low, push off
		String debug = Log("Debug");
		assertTrue(debug, debug.contains("Sound : SetMasterVolume 0.1") && debug.contains("C2dm : OffPush"));
	}

	@Test
	public void StartWithoutTheExpansionFileEndsUnlicensed() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		View dashboard = main.findViewById(R.id.downloaderDashboard);
		TextView status = main.findViewById(R.id.statusText);
		Button pause = main.findViewById(R.id.pauseButton);
		assertEquals(View.VISIBLE, dashboard.getVisibility());
		assertEquals(main.getString(com.google.android.vending.expansion.downloader.R.string.state_connecting), status.getText().toString());
		assertFalse(pause.isEnabled());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals(main.getString(R.string.state_failed_unlicensed), status.getText().toString());
		assertEquals(main.getString(R.string.text_button_resume), pause.getText().toString());
		assertEquals(View.GONE, dashboard.getVisibility());
		assertTrue(main._glView == null);
	}
}
