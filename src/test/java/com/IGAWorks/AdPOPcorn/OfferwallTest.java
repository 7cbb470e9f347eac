/*
 * Drives the offer-wall library end to end under Robolectric. It calls the launcher's static
 * methods and checks the results through the screen's texts, the intents started and the request
 * log that served() returns; it also covers the list parser and the image downloader. Heard
 * records listener callbacks as ordered strings, so a test can wait on one with has() and then
 * compare the whole sequence. openWall and topBar are shared steps: the first opens the wall and
 * waits for its first list, the second reaches the bar whose children 1 and 2 are refresh and
 * close. Static state such as the SDK instance, the image cache and manifest meta-data is reset or
 * restored by the tests that touch it.
 */
package com.IGAWorks.AdPOPcorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.IGAWorks.AdPOPcorn.Activity.ApBridgeActivity;
import com.IGAWorks.AdPOPcorn.Activity.ApDisplaySetter;
import com.IGAWorks.AdPOPcorn.Activity.ApOfferwallActivity;
import com.IGAWorks.AdPOPcorn.cores.listView.APListImageDownloader;
import com.IGAWorks.AdPOPcorn.cores.listView.APListJsonParser;
import com.IGAWorks.AdPOPcorn.interfaces.AdPOPcornLauncher;
import com.IGAWorks.AdPOPcorn.interfaces.IAdPOPcornEventListener;
import com.IGAWorks.AdPOPcorn.interfaces.IAdPOPcornRewardItemCallbackListener;
import com.IGAWorks.AdPOPcorn.interfaces.IRequestGetPopiconResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest extends AdTestBase {
	/** What the app heard from the SDK, one line a callback. */
	static class Heard implements IAdPOPcornEventListener, IAdPOPcornRewardItemCallbackListener {
		/**
		 * Callbacks append here in arrival order; the popicon test compares the whole list's
		 * toString, so an extra or reordered callback fails it.
		 */
		final List<String> calls = new ArrayList<String>();

		public void OnRequestedGetPopicon(IRequestGetPopiconResult r) {
			calls.add("popicon");
		}

		public void OnClickedPopicon() {
			calls.add("clicked");
		}

		public void OnCompletedEvent(String itemKey) {
			calls.add("completed " + itemKey);
		}

		public void OnClosedAdPage() {
			calls.add("closed");
		}

		public void OnGetRewardItem(String campaignKey, String itemKey, String itemName, int quantity) {
			calls.add("reward " + campaignKey + " " + itemName + " " + quantity);
		}

		/**
		 * Returns a poll for await rather than a boolean, because the callbacks arrive after the
		 * SDK's own asynchronous work.
		 */
		Callable<Boolean> has(final String call) {
			return new Callable<Boolean>() {
				public Boolean call() {
					return calls.contains(call);
				}
			};
		}
	}

	/** The manifest's meta-data as the package manager holds it. */
	static Bundle metaData(Context c) {
		// This is the package manager's own mutable bundle, so a putString here changes what the
		// SDK reads from the manifest; the popicon test removes its key in a finally block.
		return shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).applicationInfo.metaData;
	}

	/** The offer wall as openOfferWall starts it, its first list loaded. */
	ApOfferwallActivity openWall() throws Exception {
		// "shop" is the track id, which the list test later expects to see sent as trackId=shop.
		AdPOPcornLauncher.openOfferWall(app, "shop");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ApOfferwallActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so loading begins here; the await below returns
		// only once the campaign title "Sky Farm" is on screen, so callers start from a loaded
		// list.
		ApOfferwallActivity wall = Robolectric.buildActivity(ApOfferwallActivity.class, intent).setup().get();
		await(shows(wall, "Sky Farm"));
		return wall;
	}

	static ViewGroup topBar(ApOfferwallActivity wall) {
		// Walks from the content view to its first child, then to that child's first child; this
		// depends on the wall's layout nesting, and callers index into the result, so a layout
		// change moves those indexes.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void launcherKeepsTheUserAcrossRestartsUntilDestroy() throws Exception {
		AdPOPcornLauncher.initAdPOPcorn(app);
		AdPOPcornLauncher.setUsn(app, "pilot7");
		set(AdPOPcornLauncher.class, "global_sdkInstance", null); // the process restarts
		// The user id survives the cleared instance, so it must be read back from storage kept
		// outside that instance.
		assertTrue(AdPOPcornLauncher.getCampaignListAPIUrl(app).endsWith("&usn=pilot7"));
		AdPOPcornLauncher.onDestroy(app);
		set(AdPOPcornLauncher.class, "global_sdkInstance", null);
		// After onDestroy and another reset the parameter is still present but empty, so onDestroy
		// clears the stored user as well.
		assertTrue(AdPOPcornLauncher.getCampaignListAPIUrl(app).endsWith("&usn="));
	}

	@Test
	public void offerWallListsTheServersCampaignsRefreshesAndCloses() throws Exception {
		// An earlier list broken after its stamp event
		APListJsonParser parser = APListJsonParser.getAPListJsonParser();
		// This prefix ends inside the Campaigns array; each test string appends its campaigns and
		// closes with "]}".
		String list = "{\"IsTest\":false,\"Result\":true,\"ResultCode\":1,\"ResultMsg\":\"\",\"IsPointEnable\":false,\"MediaKey\":\"m\",\"Campaigns\":[";
		String campaign = "\"Items\":[{\"Name\":\"1 Gold\"}],\"Icon\":{\"CampaignIcon\":\"\"},\"Title\":\"t\",\"Description\":\"d\",\"LinkUrl\":\"\",\"IsComplete\":false}";
		// The first campaign is complete and the second is an empty object, so the exception shows
		// that one bad entry rejects the whole list instead of being skipped.
		parser.setJsonString(list + "{\"IsStampEvent\":true,\"BadgeType\":\"1\"," + campaign + ",{}]}");
		try {
			parser.adListJsonParser();
			fail("a broken list is taken");
		} catch (JSONException expected) {
		}
		// A campaign without a Badge object is labelled by its BadgeType (3: video)
		parser.setJsonString(list + "{\"Badge\":{\"Type\":6}," + campaign + ",{\"BadgeType\":\"3\"," + campaign + "]}");
		// get(1) is the second campaign, which has only BadgeType "3" and no Badge object.
		assertEquals(parser.cpv_type, parser.adListJsonParser().get(1).getCampaignType());
		ApOfferwallActivity wall = openWall();
		List<String> shown = texts(wall.getWindow().getDecorView());
		// The stamp event comes first; each row has its title, reward and badge.
		assertEquals(shown.indexOf("Daily Visit") + 4, shown.indexOf("Sky Farm"));
		assertTrue(shown.containsAll(List.of("EVENT", "Day 3 of 3: 50 Gold", "Max 30 Gems Reward!", "Install", "Pilot Club", "Max 100 Gold Reward!", "Sign")));
		assertTrue(asked("/adpopcorn/tracking", "type=open_offerwall", "trackId=shop").call());

		View refresh = topBar(wall).getChildAt(1);
		assertTrue(refresh.isClickable());
		// Counts the requests made before the click, so only those caused by the refresh are
		// searched below.
		int lists = served().size();
		refresh.performClick();
		// The button is disabled while a reload runs, so a second tap cannot start a second
		// request; it becomes clickable again when the load ends.
		assertFalse(refresh.isClickable());
		await(() -> refresh.isClickable());
		assertTrue(served().subList(lists, served().size()).toString().contains("/adpopcorn/campaigns {"));
		assertTrue(shows(wall, "Pilot Club").call());

		topBar(wall).getChildAt(2).performClick();
		assertTrue(wall.isFinishing());
	}

	@Test
	public void offerWallWithoutNetworkShowsTheError() throws Exception {
		// With no active network the wall shows its error instead of a list, and the refresh stays
		// clickable so the user can retry.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AdPOPcornLauncher.openOfferWall(app);
		ApOfferwallActivity wall = Robolectric.buildActivity(ApOfferwallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		List<String> shown = texts(wall.getWindow().getDecorView());
		assertTrue(shown.contains("Network Error Occurred.  Please check your mobile network state."));
		assertFalse(shown.contains("Sky Farm"));
		assertTrue(topBar(wall).getChildAt(1).isClickable());
	}

	@Test
	public void popiconBannerAndClientRewardListener() throws Exception {
		Heard heard = new Heard();
		AdPOPcornLauncher.setAdEventListener(app, heard);
		ImageView popicon = new ImageView(app);
		// The request is asynchronous; the "popicon" callback marks its end, after which the view
		// is visible.
		AdPOPcornLauncher.showPopicon(app, popicon);
		await(heard.has("popicon"));
		assertEquals(View.VISIBLE, popicon.getVisibility());
		popicon.performClick();
		// The click adds exactly one callback and opens the offer wall.
		assertEquals("[popicon, clicked]", heard.calls.toString());
		assertEquals(ApOfferwallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		AdPOPcornLauncher.hidePopicon(app);
		assertEquals(View.GONE, popicon.getVisibility());

		AdPOPcornLauncher.openBanner(app, "main");
		// The banner activity starts only after its data arrives, so the test waits for an intent
		// instead of reading one at once.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent banner = shadowOf(app).getNextStartedActivity();
		assertEquals(ApBridgeActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("http://adpopcorn.example/adpopcorn/view/Event/?ckey=rts_cpa_02", banner.getStringExtra("adpopcorn_link_url"));

		// Client reward mode wants a reward listener before the offer wall opens.
		metaData(app).putString("adPOPcorn_reward_server_type", "client");
		// The finally block removes the client-mode key even when an assertion fails, so later
		// tests see the default reward mode.
		try {
			try {
				// In client mode a null listener is refused with a RuntimeException.
				AdPOPcornLauncher.setClientRewardListener(app, null);
				fail("a null reward listener is taken");
			} catch (RuntimeException expected) {
			}
			AdPOPcornLauncher.setClientRewardListener(app, heard);
			AdPOPcornLauncher.openOfferWall(app);
			assertNotNull(shadowOf(app).getNextStartedActivity());
		} finally {
			metaData(app).remove("adPOPcorn_reward_server_type");
		}
	}

	@Test
	public void imageDownloaderCachesAndTheBarScalesToTheScreen() throws Exception {
		// xxhdpi means density 3.0; getScale reports 0.5 for it further down.
		RuntimeEnvironment.setQualifiers("xxhdpi");
		// The cache is a static map shared across tests, so it is emptied to force a real
		// download.
		APListImageDownloader.mImageCache.clear();
		APListImageDownloader.setContext(app);
		final String url = "http://adpopcorn.example/adpopcorn/icon/icon_cpa.png";
		ImageView first = new ImageView(app), second = new ImageView(app);
		APListImageDownloader.download(url, first);
		// download sets a placeholder bitmap at once and swaps in the real image when it arrives.
		final BitmapDrawable placeholder = (BitmapDrawable) first.getDrawable();
		assertNotNull(placeholder.getBitmap());
		await(() -> first.getDrawable() != placeholder);
		assertTrue(APListImageDownloader.mImageCache.containsKey(url));
		int asked = served().size();
		// A cached URL is served from memory: the drawable is set immediately and the request
		// count stays the same.
		APListImageDownloader.download(url, second);
		assertNotNull(second.getDrawable());
		assertEquals(asked, served().size());

		assertEquals(0.5, ApDisplaySetter.getScale(app), 0.001);
		// 8% of the long side at 2x, capped at 60 x 2 pixels
		assertEquals(120, topBar(openWall()).getLayoutParams().height);
	}
}
