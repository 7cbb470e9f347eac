/*
 * Shared setup and polling helpers for the ad SDK's Robolectric tests. setUpApp runs before each
 * test: it starts a plain activity, gives it a device id and resets the SDK's static fields by
 * reflection, so state from one test does not carry into the next. await checks a condition
 * repeatedly while running the main looper. served, asked and shows build such conditions from the
 * server request log and from the visible view tree.
 */
package com.IGAWorks.AdPOPcorn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.IGAWorks.AdPOPcorn.Activity.ApAbstractBridgeActivity;
import com.IGAWorks.AdPOPcorn.Activity.ApDisplaySetter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** An app's activity with a device id, and the SDK's statics as a new process has them. */
abstract class AdTestBase {
	Activity app;

	@Before
	public void setUpApp() throws Exception {
		app = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-ad-1");
		ApDisplaySetter.isInit = false;
		set(ApAbstractBridgeActivity.class, "bridgeEventHandler", null);
		set(ApAbstractBridgeActivity.class, "schemeMap", new HashMap<String, String>());
		set(ApAbstractBridgeActivity.class, "isOpenBrowser", false);
	}

	/**
	 * Writes a static field whatever its visibility; a null value clears it.
	 */
	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static void await(Callable<Boolean> done) throws Exception {
		// Gives up after 5000 ms. Each round sleeps 10 ms and then runs the pending main-looper
		// tasks so that posted work can go on.
		long end = System.currentTimeMillis() + 5000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** What the ad server stand-in logged: "host/path {parameters}" for each request, a q= query decoded. */
	static List<String> served() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[ADPOPCORN-SERVER]"))
			out.add(item.msg);
		return out;
	}

	/** The ad server stand-in was asked for path with all these parameters. */
	static Callable<Boolean> asked(final String path, final String... params) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (String r : served()) {
					// A logged request matches when it contains the path followed by " {" and
					// every given parameter as a substring. With no parameters only the path is
					// checked.
					boolean all = r.contains(path + " {");
					for (String p : params)
						all &= r.contains(p);
					if (all)
						return true;
				}
				return false;
			}
		};
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// Only shown TextViews count, and the walk is depth-first, so texts come out in view-tree
		// order.
		if (v instanceof TextView && v.isShown())
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	static Callable<Boolean> shows(final Activity a, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Matches whole texts only, so a text that merely contains the given string does
				// not count.
				return texts(a.getWindow().getDecorView()).contains(text);
			}
		};
	}
}
