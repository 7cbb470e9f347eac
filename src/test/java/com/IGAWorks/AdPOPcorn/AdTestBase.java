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
import com.IGAWorks.AdPOPcorn.cores.APAdServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;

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

	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The ad server stand-in was asked for path with all these parameters. */
	static Callable<Boolean> asked(final String path, final String... params) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (String r : APAdServer.Requests()) {
					boolean all = r.startsWith(path + "?");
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
				return texts(a.getWindow().getDecorView()).contains(text);
			}
		};
	}
}
