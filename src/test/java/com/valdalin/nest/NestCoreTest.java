package com.valdalin.nest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.valdalin.nest.core.JCustomFunction;
import com.valdalin.nest.core.JData;
import com.valdalin.nest.core.JRequestProcedure;
import com.valdalin.nest.core.JTypes;
import com.valdalin.nest.core.JTypes.EventType;
import com.valdalin.nest.server.NestServer;
import com.valdalin.nest.ui.AndroidUIController.UIType;
import com.valdalin.nest.ui.EventObserver;
import com.valdalin.nest.ui.EventSubject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** The core as the game activity and the engine use it. */
@RunWith(RobolectricTestRunner.class)
public class NestCoreTest {
	private Activity _activity;
	private final List<Object[]> _events = new ArrayList<Object[]>();
	private final EventObserver _observer = new EventObserver() {
		public void Update(EventType eventType, String[] paramContainer, long requestID) {
			_events.add(new Object[] { eventType, paramContainer, requestID });
		}
	};

	@Before
	public void SetUp() {
		System.loadLibrary("Game");
		NestServer.Reset();
		JData.Clear();
		_activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(_activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		NestManager.SharedInstance().Initialize(_activity);
		EventSubject.SharedInstance().registerObserver(UIType.UT_Main, _observer);
	}

	@After
	public void TearDown() {
		EventSubject.SharedInstance().removeObserver(UIType.UT_Main, _observer);
	}

	private void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ClientEventReachesTheObserversAfterTheCall() {
		JNestManager.OnEvent(EventType.CET_OnUserImage.ordinal());
		JNestManager.OnEventS(EventType.CET_OnGetContact.ordinal(), "01012345678 ", 0L);
		assertTrue(_events.isEmpty());
		Idle();
		assertEquals(2, _events.size());
		assertEquals(EventType.CET_OnUserImage, _events.get(0)[0]);
		assertEquals(0, ((String[])_events.get(0)[1]).length);
		assertArrayEquals(new String[] { "01012345678 " }, (String[])_events.get(1)[1]);
	}

	/** Event handlers show messages from any thread: the dialog comes on the UI thread, without the buttons given as null. */
	@Test
	public void MessageBoxFromAnotherThreadShowsOnTheUiThread() throws Exception {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				JCustomFunction.ShowMessageBox(JTypes.NEST_NAME, JCustomFunction.JGetString("msg_quituserid"), null, JTypes.OK_STRING, null);
			}
		});
		thread.start();
		thread.join();
		Idle();
		AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("This user has left Nest.", shadowOf(dialog).getMessage().toString());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void AvatarIsLoadedFromTheServerIntoTheView() throws Exception {
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		JRequestProcedure.Join("pic1", "secret1", "1990", "01", "01", "0", "F", "L", "pic1@mail.example", "", png.toByteArray(), png.size());
		Idle();
		ImageView view = new ImageView(_activity);
		JCustomFunction.SetImageAsync(view, JData.GetCurrentUserInfo().avatarPicture);
		for(int i = 0; i < 100 && view.getDrawable() == null; i++) {
			Thread.sleep(50);
			Idle();
		}
		assertEquals(8, ((BitmapDrawable)view.getDrawable()).getBitmap().getWidth());
	}

	/** The game checks the agreement on the GL thread; a fix then goes through the engine to the server. */
	@Test
	public void LocationIsTracedOnlyAfterTheAgreementAndReportedToTheServer() {
		LocationManager lm = (LocationManager)_activity.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadowLm = shadowOf(lm);
		shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Join("near1");
		JRequestProcedure.Login("near1", "secret1");
		Idle();

		NestManager.SharedInstance().CheckLocationAgreement();
		Idle();
		assertEquals(JCustomFunction.LocationAgreementValue.NotYet, JCustomFunction.CheckLocationAgreement());
		assertTrue(shadowLm.getRequestLocationUpdateListeners().isEmpty());

		JCustomFunction.SetLocationAgreement(true);
		NestManager.SharedInstance().CheckLocationAgreement();
		NestManager.SharedInstance().CheckLocationAgreement();
		Idle();
		assertEquals(1, shadowLm.getRequestLocationUpdateListeners().size());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5665);
		fix.setLongitude(126.9780);
		shadowLm.simulateLocation(fix);
		Idle();
		assertTrue(shadowLm.getRequestLocationUpdateListeners().isEmpty());

		Join("near2");
		NestServer.SharedInstance().Locate("near2", 37.57, 126.98);
		long id = JRequestProcedure.GetNearFriendList("near2");
		Idle();
		Object[] answer = _events.get(_events.size() - 1);
		assertEquals(id, answer[2]);
		assertArrayEquals(new String[] { "near1" }, (String[])answer[1]);
	}

	private void Join(String id) {
		JRequestProcedure.Join(id, "secret1", "1990", "01", "01", "0", "F", "L", id + "@mail.example", "", null, 0);
		Idle();
	}
}
