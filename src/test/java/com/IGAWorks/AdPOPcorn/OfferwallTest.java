package com.IGAWorks.AdPOPcorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.IGAWorks.AdPOPcorn.Activity.ApOfferwallActivity;
import com.IGAWorks.AdPOPcorn.cores.APAdServer;
import com.IGAWorks.AdPOPcorn.interfaces.AdPOPcornLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {
	Activity app;

	@Before
	public void setUp() {
		app = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-ad-1");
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

	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView && v.isShown())
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	@Test
	public void offerWallListsTheServersCampaigns() throws Exception {
		AdPOPcornLauncher.initAdPOPcorn(app);
		AdPOPcornLauncher.openOfferWall(app, "shop");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ApOfferwallActivity.class.getName(), intent.getComponent().getClassName());
		final ApOfferwallActivity wall = Robolectric.buildActivity(ApOfferwallActivity.class, intent).setup().get();
		final View root = wall.getWindow().getDecorView();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return texts(root).contains("Sky Farm");
			}
		});
		System.out.println(texts(root));
		System.out.println(APAdServer.Requests());
	}
}
