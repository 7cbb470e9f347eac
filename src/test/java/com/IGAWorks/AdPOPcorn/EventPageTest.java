/*
 * Robolectric tests for the event page bridge. They cover opening it from openEventView or from an
 * offer wall row, the JavaScript methods the page calls on its inApp object, install checks,
 * rewards, alerts and landing pages, and the back and close paths. Helpers find the page's
 * WebView, call an inApp method by reflection and then idle the looper, open an event view as an
 * app would, and reach the top bar's buttons by child position. Expected texts, URLs and request
 * paths are the ones the SDK and its server log produce in this test setup.
 */
package com.IGAWorks.AdPOPcorn;

import static com.renmelor.RuleTheSky.GameRun.Find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.IGAWorks.AdPOPcorn.Activity.ApAbstractBridgeActivity;
import com.IGAWorks.AdPOPcorn.Activity.ApBridgeActivity;
import com.IGAWorks.AdPOPcorn.Activity.ApOfferwallActivity;
import com.IGAWorks.AdPOPcorn.cores.listView.APWebViewDialog;
import com.IGAWorks.AdPOPcorn.interfaces.AdPOPcornLauncher;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventPageTest extends AdTestBase {
	static WebView web(ApBridgeActivity bridge) {
		// Returns the first WebView in the window, or null while the page has not been created
		// yet, as before the join prompt is answered.
		List<WebView> shown = Find(bridge.getWindow().getDecorView(), WebView.class);
		return shown.isEmpty() ? null : shown.get(0);
	}

	/** The page's call of window.inApp.method(args). */
	static Object js(ApBridgeActivity bridge, String method, Object... args) throws Exception {
		Object inApp = shadowOf(web(bridge)).getJavascriptInterface("inApp");
		// Calls the first method from getMethods with the given name and argument count.
		for (Method m : inApp.getClass().getMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				Object result = m.invoke(inApp, args);
				// The looper is idled so that UI work posted by the call runs before the caller
				// asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return result;
			}
		// No matching method makes the test fail here.
		throw new NoSuchMethodException(method);
	}

	/** openEventView as an app calls it, the page loaded. */
	ApBridgeActivity openEventView(String campaign, String trackId) {
		AdPOPcornLauncher.openEventView(app, campaign, "cpy1", trackId);
		Intent page = shadowOf(app).getNextStartedActivity();
		// The intent the app started is built into a live bridge activity.
		ApBridgeActivity bridge = Robolectric.buildActivity(ApBridgeActivity.class, page).setup().get();
		// Records the link, with androidWebView=true appended, in the WebView's history as if the
		// page had loaded it.
		shadowOf(web(bridge)).pushEntryToHistory(page.getStringExtra("adpopcorn_link_url") + "&androidWebView=true");
		return bridge;
	}

	static ViewGroup bar(ApBridgeActivity bridge) {
		// The bar is the first child of the first child of the WebView's parent. The tests use
		// index 0 for the list button and index 2 for the close button.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) web(bridge).getParent()).getChildAt(0)).getChildAt(0);
	}

	/** The campaign's app, as the user installs it. */
	void installSkyFarm() {
		PackageInfo farm = new PackageInfo();
		farm.packageName = "com.example.skyfarm";
		farm.applicationInfo = new ApplicationInfo();
		farm.applicationInfo.packageName = farm.packageName;
		// The install checks later see this package as installed.
		shadowOf(app.getPackageManager()).installPackage(farm);
	}

	static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void rowOpensThePageAfterTheJoinPrompt() throws Exception {
		// An earlier page that landed in the browser, closed with the bar's close button.
		ApBridgeActivity landing = openEventView("rts_cpa_02", "landing");
		js(landing, "showAdPage", "http://adpopcorn.example/adpopcorn/view/Landing/");
		// Index 2 of the bar is the close button.
		bar(landing).getChildAt(2).performClick();

		AdPOPcornLauncher.openOfferWall(app);
		ApOfferwallActivity wall = Robolectric.buildActivity(ApOfferwallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Waits until the offer list shows the campaign title before clicking a row.
		await(shows(wall, "Sky Farm"));
		ListView list = Find(wall.getWindow().getDecorView(), ListView.class).get(0);
		// Clicking row 1 starts a new bridge activity for that campaign.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ApBridgeActivity bridge = Robolectric.buildActivity(ApBridgeActivity.class, shadowOf(wall).getNextStartedActivity()).setup().get();

		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sky Farm", shadowOf(prompt).getTitle().toString());
		assertEquals("Install Sky Farm, open it once and come back for 30 Gems.", shadowOf(prompt).getMessage().toString());
		assertNull(web(bridge)); // the page waits for the answer
		assertEquals("Open It!", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final WebView page = web(bridge);
		// The page counts as ready once the orientation script has been loaded into it.
		await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript: try{screenOrient();}"));

		// The bar: list button, logo, close. The list button goes back to the open list.
		ViewGroup bar = bar(bridge);
		assertEquals(3, bar.getChildCount());
		ImageView listButton = (ImageView) bar.getChildAt(0);
		assertEquals(View.VISIBLE, listButton.getVisibility());
		listButton.performClick();
		idleFor(500);
		// After 500 ms the bridge is finishing while the offer wall is not.
		assertTrue(bridge.isFinishing());
		assertFalse(wall.isFinishing());
		// The list button also logs a tracking request of type open_offerwall_from_listBtn.
		assertTrue(asked("/adpopcorn/tracking", "type=open_offerwall_from_listBtn").call());
	}

	@Test
	public void eventViewOpensThePageAtOnceBackAsksWhileJoiningCloseEnds() throws Exception {
		ApBridgeActivity bridge = openEventView("rts_cpa_02", "news");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The event URL carries the offer id, the company key, the media and the device id set in
		// setUpApp.
		assertTrue(shadowOf(web(bridge)).getLastLoadedUrl().startsWith("http://adpopcorn.example/adpopcorn/view/Event/?offerid=rts_cpa_02&cpykey=cpy1&mc=RuleTheSkyMedia&puid=device-ad-1"));

		js(bridge, "setCampaignKey", "rts_cpa_02");
		// Marking the event PARTICIPATE is what makes back ask before leaving.
		js(bridge, "setEventAttr", "status", "PARTICIPATE");
		bridge.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation message asserted here is the one shown when back is pressed while
		// joining.
		assertEquals("참여 결과가 아직 확인되지 않았습니다. 그래도 나가시겠어요?", shadowOf(ask).getMessage().toString());
		// The negative button keeps the page open.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(500);
		assertFalse(bridge.isFinishing());

		// Close finishes the activity at once and blanks the WebView.
		bar(bridge).getChildAt(2).performClick();
		assertTrue(bridge.isFinishing());
		assertEquals("about:blank", shadowOf(web(bridge)).getLastLoadedUrl());
	}

	@Test
	public void pageChecksTheInstallGetsTheRewardAndCompletes() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-cpi");
		OfferwallTest.Heard heard = new OfferwallTest.Heard();
		AdPOPcornLauncher.setAdEventListener(app, heard);
		// The client reward listener is registered while the meta-data marks the reward server
		// type as client, and the flag is then removed.
		OfferwallTest.metaData(app).putString("adPOPcorn_reward_server_type", "client");
		AdPOPcornLauncher.setClientRewardListener(app, heard);
		OfferwallTest.metaData(app).remove("adPOPcorn_reward_server_type");
		ApBridgeActivity bridge = openEventView("rts_cpi_01", "default");

		js(bridge, "setCampaignKey", "rts_cpi_01");
		js(bridge, "setEventAttr", "status", "PARTICIPATE");
		// getEventStatus returns result true followed by each attribute that was set, as JSON.
		assertEquals("{\"result\":true,\"status\":\"PARTICIPATE\"}", js(bridge, "getEventStatus"));
		assertEquals("device-cpi", js(bridge, "getDUID"));

		js(bridge, "check_ap_scheme", "?campaignKey=rts_cpi_01", "&isLive=false");
		// Before the install, the scheme check answers true and 100 and asks the server for the
		// scheme with the device id and campaign key.
		assertEquals("javascript:window.ap_cores.check_ap_scheme_callback(true,100,'not yet installed application');", shadowOf(web(bridge)).getLastLoadedUrl());
		assertTrue(asked("/adpopcorn/2/api/Mobile/mobileservice.svc/GetAppSchemeEncode", "puid=device-cpi", "campaignkey=rts_cpi_01").call());

		installSkyFarm();
		js(bridge, "check_ap_download", "?campaignKey=rts_cpi_01", "&ptid=pt-77", "&isLive=false");
		// After the install, the download check reports reward complete.
		await(() -> "javascript:window.ap_cores.check_ap_download_callback(true,1,'reward complete');".equals(shadowOf(web(bridge)).getLastLoadedUrl()));
		// Once the reward is complete, the event attributes are cleared, so the status is only
		// result false.
		assertEquals("{\"result\":false}", js(bridge, "getEventStatus"));

		js(bridge, "eventComplete", "gem");
		// eventComplete reaches the ad listener at once, while the reward callback with campaign,
		// item name and quantity arrives later.
		assertTrue(heard.calls.contains("completed gem"));
		await(heard.has("reward rts_cpi_01 30 Gems 30"));
	}

	@Test
	public void installChecksOfASecondCampaignAnswerOnceThroughTheirOwnCallback() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-cpi-2");
		installSkyFarm();
		set(ApAbstractBridgeActivity.class, "schemeMap", new HashMap<String, String>(Map.of("rts_cpi_09", "com.example.other"))); // an earlier campaign's
		ApBridgeActivity bridge = openEventView("rts_cpi_01", "default");

		// The first download check for rts_cpi_01 completes even though the map holds another
		// campaign.
		js(bridge, "check_ap_download", "?campaignKey=rts_cpi_01", "&ptid=pt-88", "&isLive=false");
		await(() -> "javascript:window.ap_cores.check_ap_download_callback(true,1,'reward complete');".equals(shadowOf(web(bridge)).getLastLoadedUrl()));
		// The second call passes "&pt-88" instead of "&ptid=pt-88" and gets the failure callback
		// with 0.
		js(bridge, "check_ap_download", "?campaignKey=rts_cpi_01", "&pt-88", "&isLive=false");
		assertEquals("javascript:window.ap_cores.check_ap_download_callback(false,0,'unKnown Error!');", shadowOf(web(bridge)).getLastLoadedUrl());
		js(bridge, "check_ap_scheme", "?campaignKey=rts_cpi_01", "&isLive=false");
		// With the app installed, the scheme check now answers false and 200.
		assertEquals("javascript:window.ap_cores.check_ap_scheme_callback(false,200,'already installed application');", shadowOf(web(bridge)).getLastLoadedUrl());
		shadowOf(app.getPackageManager()).deletePackage("com.example.skyfarm"); // uninstalled: a later check may join again
		js(bridge, "check_ap_scheme", "?campaignKey=rts_cpi_01", "&isLive=false");
		// After removal, the scheme check answers true and 100 again.
		assertEquals("javascript:window.ap_cores.check_ap_scheme_callback(true,100,'not yet installed application');", shadowOf(web(bridge)).getLastLoadedUrl());
	}

	@Test
	public void aPageWithoutLinkFinishes() {
		// A link of about:blank makes create finish the activity.
		Intent blank = new Intent(app, ApBridgeActivity.class).putExtra("adpopcorn_link_url", "about:blank");
		assertTrue(Robolectric.buildActivity(ApBridgeActivity.class, blank).create().get().isFinishing());
	}

	@Test
	public void pageShowsAlertsLandingsAndLeaves() throws Exception {
		OfferwallTest.Heard heard = new OfferwallTest.Heard();
		AdPOPcornLauncher.setAdEventListener(app, heard);
		ApBridgeActivity landing = openEventView("rts_cpa_02", "landing");
		js(landing, "alert", "Thanks for joining");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// alert shows a dialog titled adpopcorn with the page's text.
		assertEquals("adpopcorn", shadowOf(alert).getTitle().toString());
		assertEquals("Thanks for joining", shadowOf(alert).getMessage().toString());

		js(landing, "showAdPage", "http://adpopcorn.example/adpopcorn/view/Landing/");
		// By default showAdPage opens the link through an external VIEW intent.
		Intent browser = shadowOf(landing).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://adpopcorn.example/adpopcorn/view/Landing/", browser.getDataString());
		// With browser landing turned off, showAdPage opens an in-app web dialog instead.
		js(landing, "setLandingByBrowser", false);
		js(landing, "showAdPage", "http://adpopcorn.example/adpopcorn/view/Inside/");
		System.gc(); // while the dialog waits to show
		// After 600 ms the dialog is showing and has loaded the link.
		idleFor(600);
		APWebViewDialog inside = (APWebViewDialog) ShadowDialog.getLatestDialog();
		assertTrue(inside.isShowing());
		assertEquals("http://adpopcorn.example/adpopcorn/view/Inside/", shadowOf(Find(inside.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl());
		js(landing, "eventPageClose");
		// eventPageClose finishes the page, and the ad listener hears only the close.
		assertTrue(landing.isFinishing());
		assertEquals("[closed]", heard.calls.toString());

		// A later page's "more items" goes to the offer wall under its own tracking id.
		ApBridgeActivity more = openEventView("rts_cpa_02", "more");
		js(more, "clickMoreItemInWebView");
		// The tracking request carries type open_offerwall_from_reward_popup and this page's
		// trackId.
		await(asked("/adpopcorn/tracking", "type=open_offerwall_from_reward_popup", "trackId=more"));
		// The offer wall is started and the page finishes.
		assertEquals(ApOfferwallActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		assertTrue(more.isFinishing());
	}

	@Test
	public void everyAttributeThePageSetsIsReportedBack() throws Exception {
		ApBridgeActivity bridge = openEventView("rts_cpa_02", "default");
		js(bridge, "setCampaignKey", "rts_cpa_02");
		js(bridge, "setEventAttr", "a", "1");
		js(bridge, "setEventAttr", "ab", "2");
		js(bridge, "setEventAttr", "b", "3");
		// Each attribute comes back after result true, in the order shown.
		assertEquals("{\"result\":true,\"a\":\"1\",\"ab\":\"2\",\"b\":\"3\"}", js(bridge, "getEventStatus"));
		js(bridge, "removeEventAttr");
		// With no attributes left, only result false remains.
		assertEquals("{\"result\":false}", js(bridge, "getEventStatus"));
	}
}
