package com.IGAWorks.AdPOPcorn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.IGAWorks.AdPOPcorn.Activity.ApOfferwallActivity;
import com.IGAWorks.AdPOPcorn.interfaces.AdPOPcornLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * mvn -B -q test -Dtest=OfferwallLauncher [-Dscreenshot=file.png]: an app starts the SDK and opens
 * the offer wall; prints what the SDK did and writes a PNG of the wall.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfferwallLauncher {
	@Test
	public void launch() throws Exception {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "launcher-device");
		AdPOPcornLauncher.initAdPOPcorn(app);
		AdPOPcornLauncher.setUsn(app, "player1");
		AdPOPcornLauncher.openOfferWall(app);
		Intent intent = shadowOf(app).getNextStartedActivity();
		Activity wall = Robolectric.buildActivity(ApOfferwallActivity.class, intent).setup().get();
		for (int i = 0; i < 200; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.startsWith("[ADPOPCORN"))
				System.out.println(item.tag + " " + item.msg);
		}
		View root = wall.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File(System.getProperty("screenshot", "target/offerwall.png")).getAbsoluteFile();
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("SCREENSHOT " + out + " " + bmp.getWidth() + "x" + bmp.getHeight());
	}
}
