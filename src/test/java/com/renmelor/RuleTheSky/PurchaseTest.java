/*
 * Tests of Main's purchase flow through IabHelper, of the block list of packages that the engine
 * passes in, and of the market-page intents. Each starts from a game created by GameRun.Start. The
 * DefaultManager is read from Main's private "_default" field so the tests can call it the way the
 * engine does. Running services and processes are faked through the shadow ActivityManager.
 * IabHelper's paid flag is static, so it is cleared after each test to keep a paid purchase from
 * reaching the next test.
 */
package com.renmelor.RuleTheSky;

import static com.renmelor.RuleTheSky.GameRun.ExitStatus;
import static com.renmelor.RuleTheSky.GameRun.Field;
import static com.renmelor.RuleTheSky.GameRun.Idle;
import static com.renmelor.RuleTheSky.GameRun.Log;
import static com.renmelor.RuleTheSky.GameRun.Start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renmelor.library.GoogleMarketInAppBilling.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Arrays;
import java.util.Collections;

/** Purchase, market pages, and the block-app list. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	Main main;
	DefaultManager engine;
	ShadowActivityManager running;

	@Before
	public void StartGame() throws Exception {
		main = Start().get();
		engine = Field(main, "_default");
		running = shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE));
	}

	@After
	public void Unpaid() {
		IabHelper.setPaid(false);
	}

	/**
	 * Builds a running-service entry for the given package. Block matches report the package with
	 * dots turned into underscores (com.b.svc becomes com_b_svc), not the ".Service" class name.
	 */
	static ActivityManager.RunningServiceInfo Service(String packageName) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(packageName, packageName + ".Service");
		return info;
	}

	@Test
	public void UnpaidPurchaseFails() {
		// Without setPaid(true) the engine gets the failure callback, even though the purchase
		// setup itself logs OK.
		main.InitGooglePurchase();
		main.BuyProduct("gem.100", "order-7");
		Idle();
		assertTrue(Log("Game").contains("Main.nativePurchaseCallbackFailure()"));
		assertTrue(Log("Debug").contains("GMActivity : InitPurchase OK"));
	}

	@Test
	public void PaidPurchaseReachesTheEngineWithTheBlockedApp() {
		IabHelper.setPaid(true);
		// The success callback carries the product and the engine's order id, followed by the
		// billing order id and token, "order.1" and "token.1". The product is then consumed.
		main.BuyProduct("gem.100", "order-7"); // no block list from the engine yet
		Idle();
		String game = Log("Game");
		assertTrue(game, game.contains("Main.nativePurchaseCallbackSuccess[result 0](gem.100, order-7, order.1, token.1)"));
		assertTrue(Log("Billing").contains("consume gem.100: IabResult: Successful"));

		// When a listed package is running, its name is appended to the billing order id with
		// underscores: order.2 becomes order.2_com_cheat_speed.
		engine.BlockAppList("com.cheat|");
		running.setServices(Collections.singletonList(Service("com.cheat.speed")));
		main.BuyProduct("gem.5", "order-8");
		Idle();
		game = Log("Game");
		assertTrue(game, game.contains("(gem.5, order-8, order.2_com_cheat_speed, token.2)"));
	}

	@Test
	public void BlockAppListMatchesServicesThenProcesses() {
		// Only entries that end in '|' are kept, so "com.a|com.b|com.c" keeps com.a and com.b.
		// With nothing running, the result is the empty string.
		engine.BlockAppList("com.a|com.b|com.c");
		assertEquals(Arrays.asList("com.a", "com.b"), main._blockAppList);
		assertEquals("", engine.getIsBlockApp());

		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.b.proc", 7, null);
		running.setProcesses(Collections.singletonList(process));
		assertEquals("com_b_proc", engine.getIsBlockApp());
		// Services are checked before processes: the service com.b.svc wins over the process
		// com.b.proc. When the only running service is com.c.svc, which is not on the list, the
		// process match is returned again.
		running.setServices(Collections.singletonList(Service("com.b.svc")));
		assertEquals("com_b_svc", engine.getIsBlockApp());
		running.setServices(Collections.singletonList(Service("com.c.svc"))); // dropped: no '|' after it
		assertEquals("com_b_proc", engine.getIsBlockApp());
	}

	@Test
	public void MarketPages() {
		engine.ShowMarketProductView(Main.STORE_ANDROID, "com.partner", false);
		assertEquals("market://details?id=com.partner", shadowOf(main).getNextStartedActivity().getDataString());

		// The T-store page opens only when its package is installed. It then goes out as
		// COLLAB_ACTION with the byte-array extra "PRODUCT_VIEW/<id>/0", and the OZ store gets
		// "PID=<id>" as its payload.
		engine.ShowMarketProductView(Main.STORE_TSTORE, "0000123", false); // T-store not installed
		assertNull(shadowOf(main).getNextStartedActivity());
		GameRun.Install(main, "com.skt.skaf.A000Z00040");
		engine.ShowMarketProductView(Main.STORE_TSTORE, "0000123", false);
		Intent t = shadowOf(main).getNextStartedActivity();
		assertEquals("COLLAB_ACTION", t.getAction());
		assertArrayEquals("PRODUCT_VIEW/0000123/0".getBytes(), t.getByteArrayExtra("com.skt.skaf.COL.URI"));

		engine.ShowMarketProductView(Main.STORE_OZSTORE, "Q0001", false);
		Intent lg = shadowOf(main).getNextStartedActivity();
		assertEquals("android.lgt.appstore.Store", lg.getComponent().getClassName());
		assertEquals("PID=Q0001", lg.getStringExtra("payload"));

		// With true as the last argument, the call starts the market intent and then ends the
		// process with status 0, which ExitStatus captures.
		assertEquals(0, ExitStatus(() -> engine.ShowMarketProductView(Main.STORE_ANDROID, "com.partner", true)));
		assertEquals("market://details?id=com.partner", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
