/*
 * Covers three Android entry points of the game under Robolectric. The first is the banner that
 * ADManager places through its TAdManager. The second is the push broadcast that becomes a
 * status-bar notification. The third is UriActivity's two-pass launch, which uses a flag file in
 * the app's data folder. Private fields are read by name with Field, and Idle runs before any
 * check that depends on queued work.
 */
package com.renmelor.RuleTheSky;

import static com.renmelor.RuleTheSky.GameRun.Count;
import static com.renmelor.RuleTheSky.GameRun.Field;
import static com.renmelor.RuleTheSky.GameRun.Idle;
import static com.renmelor.RuleTheSky.GameRun.Start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.sktelecom.tad.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The T-ad banner through ADManager, push notifications, and UriActivity. */
@RunWith(RobolectricTestRunner.class)
public class AdPushUriTest {
	@Before
	public void Reset() {
		// The wake lock lives in static state, so one left from an earlier test is released first.
		AlarmAlertWakeLock.releaseCpuLock();
	}

	@Test
	public void KoreanBannerIsShownHiddenAndBackAfterAPause() throws Exception {
		// Korean locale qualifiers are the setting this banner test is written for; the receive
		// log is counted once per banner creation.
		RuntimeEnvironment.setQualifiers("ko-rKR");
		ActivityController<Main> c = Start();
		Main main = c.get();
		Idle();
		assertEquals(1, Count("Debug", "ADManager : ReceiveAD"));
		ADManager ad = Field(main, "_adManager");
		TAdManager banner = Field(ad, "_tAdManager");

		// The arguments give the banner's centre, not its corner; the margins below subtract half
		// the banner's size from them.
		ad.SetPosition(240, 100);
		ad.ViewAd();
		AdView view = banner._tAdView;
		assertEquals(View.VISIBLE, view.getVisibility());
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(80, at.leftMargin); // centred: 240 - 320 / 2
		assertEquals(76, at.topMargin); // 100 - 48 / 2
		// HideAd makes the view INVISIBLE rather than GONE and clears Main's drawing flag.
		ad.HideAd();
		assertEquals(View.INVISIBLE, view.getVisibility());
		assertFalse(main._isADDrawing);

		ad.ViewAd();
		// A pause and resume rebuild the banner, so a second receive is logged and a new AdView is
		// attached.
		c.pause().resume();
		Idle();
		AdView again = banner._tAdView;
		assertNotSame(view, again);
		assertNull(view.getParent()); // replaced, not kept beside the new one
		assertSame(banner._layoutView, again.getParent());
		assertEquals(View.VISIBLE, again.getVisibility());
		assertEquals(2, Count("Debug", "ADManager : ReceiveAD"));
	}

	@Test
	public void PushMessageBecomesANotificationWhilePushIsOn() throws Exception {
		Main main = Start().get();
		Application app = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		NotificationManager bar = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("msg", "Your castle is ready");

		// In vibrate mode the notification only vibrates: the vibrate default is set and no sound
		// Uri is given.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		app.sendBroadcast(push);
		Idle();
		Notification n = shadowOf(bar).getNotification(NotiManager.NAPNOTI);
		assertEquals("Rule The Sky - Your castle is ready", n.tickerText.toString());
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertNull(n.sound);
		assertEquals(Main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		app.sendBroadcast(push);
		Idle();
		// In normal mode the sound Uri's last segment is a resource id number, which is resolved
		// back to its resource name here.
		String sound = shadowOf(bar).getNotification(NotiManager.NAPNOTI).sound.getLastPathSegment();
		assertEquals("com.renmelor.RuleTheSky:raw/push_sound", app.getResources().getResourceName(Integer.parseInt(sound)));

		// cancelAll empties the manager, so the size check counts only notifications posted after
		// Push Off.
		shadowOf(main).clickMenuItem(R.id.PushOff);
		bar.cancelAll();
		app.sendBroadcast(push);
		Idle();
		assertEquals(0, shadowOf(bar).size());
		C2dm_BroadcastReceiver.OnPush(); // as a fresh process starts the receiver; Push Off stays saved
		app.sendBroadcast(push);
		Idle();
		assertEquals(0, shadowOf(bar).size());
	}

	@Test
	public void UriStartsMainAndTheSecondPassCloses() {
		File dir = new File("/data/data/com.renmelor.RuleTheSky"), flag = new File(dir, "uricheck.dat");
		List<File> made = new ArrayList<File>(); // the device's data folder, made for the test
		// Walks up from the data folder and collects each missing folder, deepest first. The
		// finally block then deletes children before their parents and leaves any folder that
		// already existed.
		for (File d = dir; d != null && !d.exists(); d = d.getParentFile()) {
			made.add(d);
		}
		dir.mkdirs();
		try {
			UriActivity first = Robolectric.buildActivity(UriActivity.class).setup().get();
			// The first pass starts Main for a result, writes the flag file and stays open to wait
			// for that result.
			Intent started = shadowOf(first).getNextStartedActivityForResult().intent;
			assertEquals(Main.class.getName(), started.getComponent().getClassName());
			assertTrue(flag.isFile());
			assertFalse(first.isFinishing());
			// Drains the remaining started intent, so the null check on the second pass sees only
			// what that pass starts.
			shadowOf(first).getNextStartedActivity();

			UriActivity second = Robolectric.buildActivity(UriActivity.class).setup().get();
			// When it finds the flag, the second pass deletes it, finishes and starts nothing.
			assertTrue(second.isFinishing());
			assertFalse(flag.exists());
			assertNull(shadowOf(second).getNextStartedActivity());
		} finally {
			flag.delete();
			for (File d : made) {
				d.delete();
			}
		}
	}
}
