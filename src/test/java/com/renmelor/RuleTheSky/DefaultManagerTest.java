/*
 * Checks DefaultManager, the object the game's engine calls into, by calling its methods on a
 * started Main and watching the Android state that follows. That state covers camera and gallery
 * results, storage checks, pixel conversion, wake locks, started intents and the text fields it
 * adds to the content view. Each test gets a fresh Main; engine is Main's private "_default" field
 * read by reflection, so both refer to the same running game. Calls to the native side are checked
 * through the "Game" log that Log returns.
 */
package com.renmelor.RuleTheSky;

import static com.renmelor.RuleTheSky.GameRun.Field;
import static com.renmelor.RuleTheSky.GameRun.Idle;
import static com.renmelor.RuleTheSky.GameRun.Log;
import static com.renmelor.RuleTheSky.GameRun.Start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.renmelor.RuleTheSky.GameRun.Gallery;
import com.valdalin.nest.core.JCustomFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/** Pictures, storage and paths, and what DefaultManager does for the engine. */
@RunWith(RobolectricTestRunner.class)
public class DefaultManagerTest {
	Main main;
	DefaultManager engine;

	@Before
	public void StartGame() throws Exception {
		// The wake lock lives in static state, so one left from an earlier test is released before
		// Main starts.
		AlarmAlertWakeLock.releaseCpuLock();
		main = Start().get();
		engine = Field(main, "_default");
	}

	@Test
	public void PicturesReachTheSocialLayer() throws Exception {
		Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Request code 1337 is the camera path; the result's "data" extra reaches the social layer
		// as the very same Bitmap instance.
		main.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1337);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
		assertSame(photo, JCustomFunction.getUserImage());

		File picture = new File(main.getCacheDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Gallery._path points the provider at this file, and registering it under the "gallery"
		// authority makes the content Uri below resolve to it.
		Gallery._path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		main.startActivityForResult(new Intent(Intent.ACTION_PICK), 1338);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/1")));
		assertNotNull(JCustomFunction.getUserImage());
		// A picked picture is decoded from the provider's file, so unlike the camera case it is a
		// new Bitmap.
		assertTrue(JCustomFunction.getUserImage() != photo);
		Idle();
		// There is one user-image event per picture delivered: one for the camera and one for the
		// gallery.
		assertEquals(2, GameRun.Count("Nest", "Event CET_OnUserImage"));
	}

	@Test
	public void StorageAndPaths() throws Exception {
		assertTrue(new File(main._sdcardPath + ".nomedia").isDirectory());
		// ReturnSDCardPath returns an array that new String turns back into the same path Main
		// keeps.
		assertEquals(main._sdcardPath, new String(engine.ReturnSDCardPath()));
		engine.MemoryCheck();
		assertTrue(Log("Debug").contains("ALPO - nativeHeapSize : "));
		assertTrue(engine.GetNativeHeapAllocatedSize() >= 0);

		// The arguments are the path and the total, free and available block counts; the warning
		// threshold lies between the two byte counts registered here.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 1221, 1221); // 1221 * 4096 = 5,001,216 bytes
		main.InternalSDCardCheckAndWarning();
		assertNull(ShadowDialog.getLatestDialog());
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 1220, 1220); // 4,997,120 bytes
		main.InternalSDCardCheckAndWarning();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// the old folder on the SD card: names with a dot are files, the others folders
		File old = new File(Environment.getExternalStorageDirectory(), "RuleTheSky");
		new File(old, "data/maps").mkdirs();
		new File(old, "data/maps/1.map").createNewFile();
		new File(old, "save.dat").createNewFile();
		// DeleteDirectory is private, so it is reached by reflection; the assertion shows that
		// nested folders and files are all removed.
		java.lang.reflect.Method delete = Main.class.getDeclaredMethod("DeleteDirectory", String.class);
		delete.setAccessible(true);
		delete.invoke(main, old.getPath() + "/");
		assertFalse(old.exists());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void PixelsPowerPagesAndIndicator() {
		assertEquals(30, engine.GetPixel(20)); // 20 dp at 1.5 is 30.5
		// At hdpi density 1.5, 50 dp is exactly 75 pixels.
		assertEquals(75, engine.GetPixel(50));

		engine.CatchScreenPower();
		// The same wake lock object is held after CatchScreenPower and released after
		// ReleaseScreenPower.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		engine.ReleaseScreenPower();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		engine.ToFacebookURL();
		// Each URL helper starts a view intent whose data string is the page address.
		assertEquals("http://m.facebook.com/examplepage?v=feed&__user=0", shadowOf(main).getNextStartedActivity().getDataString());
		engine.ToNoticeURL("http://notice.example/1");
		assertEquals("http://notice.example/1", shadowOf(main).getNextStartedActivity().getDataString());

		engine.IndicatorStartAnimation(100, 100, true);
		// The indicator is added with view id 1 and is 75 pixels wide, the same width GetPixel(50)
		// gives at this density.
		ProgressBar indicator = main.findViewById(1);
		assertEquals(View.VISIBLE, indicator.getVisibility());
		assertEquals(75, indicator.getLayoutParams().width);
		engine.IndicatorStopAnimation();
		assertEquals(View.GONE, indicator.getVisibility());
	}

	static <T extends View> T Added(Main main, Class<T> type) {
		// Searches children from last to first, so the most recently added view of the type wins;
		// returns null when none matches.
		ViewGroup content = main.findViewById(android.R.id.content);
		for (int i = content.getChildCount() - 1; i >= 0; i--) {
			if (type.isInstance(content.getChildAt(i))) {
				return type.cast(content.getChildAt(i));
			}
		}
		return null;
	}

	@Test
	public void TextInputStreamsEveryEditAndClosesOnATouchOutside() {
		engine.EditTextShow("Hi");
		EditText text = Added(main, EditText.class);
		// The view just below the EditText in the content view is the cover added with it, which
		// catches touches outside the field.
		View outside = main.<ViewGroup>findViewById(android.R.id.content).getChildAt(
				main.<ViewGroup>findViewById(android.R.id.content).indexOfChild(text) - 1);
		text.append("!");
		// Every edit is sent to the native side at once, so appending "!" produces a call with the
		// whole text "Hi!".
		assertTrue(Log("Game").contains("DefaultManager.nativeDefaultSetStringFromEditText(Hi!)"));
		text.append("abcdefghij".repeat(8));
		// Appending 80 characters to "Hi!" would give 83, but the field stops at 75, so its length
		// is capped.
		assertEquals(75, text.length()); // 75 bytes of ASCII

		outside.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.GONE, text.getVisibility());
		assertEquals(View.GONE, outside.getVisibility());
		String last = Log("Game").trim();
		// The call made on the outside touch carries exactly the 75 kept characters: "Hi!" plus
		// the first 72 appended ones.
		assertEquals("DefaultManager.nativeDefaultSetStringFromEditText(Hi!" + "abcdefghij".repeat(8).substring(0, 72) + ")",
				last.substring(last.lastIndexOf('\n') + 1));
	}

	@Test
	public void GiftTextClosesOnTheEditorAction() {
		engine.EditTextShowForGift("To");
		EditText text = Added(main, EditText.class);
		text.append(" Mia");
		// The Done action closes the field, just as the outside touch does in the test above.
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.GONE, text.getVisibility());
		String game = Log("Game");
		// The last two log lines both end with the final text, and the last comes from the gift
		// variant of the native call.
		assertTrue(game, game.endsWith("ForGift(To Mia)\nDefaultManager.nativeDefaultSetStringFromEditTextForGift(To Mia)\n"));
	}

	@Test
	public void PartnerAppIsStartedOrItsMarketPageShown() {
		// The app is not installed, so the market details page for the package opens instead.
		assertFalse(engine.CheckInstallRipesApp("com.ripes.golf"));
		engine.PlayOrInstallRipesApp("com.ripes.golf", "com.ripes.golf", Main.STORE_ANDROID);
		assertEquals("market://details?id=com.ripes.golf", shadowOf(main).getNextStartedActivity().getDataString());
		PackageInfo noLauncher = new PackageInfo();
		noLauncher.packageName = "com.ripes.golf";
		// A package with no launcher activity still cannot be started, so the market page opens
		// again.
		shadowOf(main.getPackageManager()).installPackage(noLauncher);
		engine.PlayOrInstallRipesApp("com.ripes.golf", "com.ripes.golf", Main.STORE_ANDROID);
		assertEquals("market://details?id=com.ripes.golf", shadowOf(main).getNextStartedActivity().getDataString());

		// Once GameRun.Install has registered the package, the check passes and the app itself is
		// started.
		GameRun.Install(main, "com.ripes.golf");
		assertTrue(engine.CheckInstallRipesApp("com.ripes.golf"));
		engine.PlayOrInstallRipesApp("com.ripes.golf", "com.ripes.golf", Main.STORE_ANDROID);
		assertEquals("com.ripes.golf", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
	}
}
