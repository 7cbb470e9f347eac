/*
 * Static front end that lazily builds one AdPOPcornSDKVer2 and routes every app action to it. Each
 * public entry point goes through createAdPOPcornInstance, which builds the instance from manifest
 * meta-data on first use and afterwards only swaps in the latest Context. A user serial number is
 * kept in the "adpopcorn_parameter" shared preferences, restored into the instance on creation and
 * on each onResume, and overwritten with a sentinel by onDestroy. When the manifest sets reward
 * server type "client", the offer wall and popicon calls need a reward listener registered first.
 */
package com.IGAWorks.AdPOPcorn.interfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.ImageView;

import com.IGAWorks.AdPOPcorn.cores.AdPOPcornParameter;
import com.IGAWorks.AdPOPcorn.cores.AdPOPcornSDKVer2;
import com.IGAWorks.AdPOPcorn.cores.common.APLog;

public class AdPOPcornLauncher {
	/**
	 * Null until the first successful creation, then reused by every later call; no method here
	 * resets it.
	 */
	private static AdPOPcornSDKVer2 global_sdkInstance = null;
	private static APLog logger = new APLog();
	
	/**
	 * On reuse only the Context is updated, so meta-data is not reread. On creation it reads media
	 * key, hash key, market info and the list-button flag, installs a wrapper with no app listener
	 * and restores any saved usn. Any failure is rethrown as RuntimeException; a failure before
	 * the constructor returns leaves the field null, so the next call tries again.
	 */
	private static AdPOPcornSDKVer2 createAdPOPcornInstance(Context context) {	
		if(global_sdkInstance != null) {
			global_sdkInstance.setContext(context);
		}
		else {
			try {
				AdPOPcornParameter param = new AdPOPcornParameter();
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);	
				param.setMc((String) ai.metaData.get("adPOPcorn_media_key"));
				param.setHashKey((String) ai.metaData.get("adPOPcorn_hash_key"));
				param.setMarketPlace((String) ai.metaData.get("adPOPcorn_market_info"));
				// Bundle.getBoolean yields false for a missing key, so the list button stays
				// enabled by default.
				param.setDisableListButton(ai.metaData.getBoolean("adPOPcorn_disable_list_button"));
				// Read as an object so a missing key gives null and detailed logging stays off.
				Boolean isUseTestLog = (Boolean) ai.metaData.get("adPOPcorn_enable_detail_log");
				if(isUseTestLog != null && isUseTestLog) {
					APLog.EnableDetailLog();
				}			
				global_sdkInstance = new AdPOPcornSDKVer2(context, param);	
				// This default wrapper already triggers the reward fetch on completed events;
				// setAdEventListener later replaces it with one that also forwards to the app.
				global_sdkInstance.setEventListener(new ADPOPcornEventListenerWrapper(global_sdkInstance));
				restoreUsn(context, global_sdkInstance);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}		
		}		
		return global_sdkInstance;
	}
	
	/**
	 * Throws if the manifest selects client rewards but no reward item callback listener is set on
	 * the shared instance, and otherwise returns quietly. So in client mode
	 * setClientRewardListener must come before openOfferWall or showPopicon.
	 */
	private static void isClientRewardValidate(Context context) throws PackageManager.NameNotFoundException {
		ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);			
		Boolean isUseClientReward = false;
		String reward_server_type = ai.metaData.getString("adPOPcorn_reward_server_type");
		// Only the exact, case-sensitive value "client" turns client rewards on; any other value
		// or a missing key means server mode.
		if(reward_server_type != null && reward_server_type.equals("client")) {
			isUseClientReward = true;
		}
		
		if(isUseClientReward != null && isUseClientReward){
			AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
			
			if(!sdkInstance.isSetRewardItemCallbackListner()) {		
				StackTraceElement[] Trace = new Throwable().getStackTrace();
				String message = "you should set IAdPOPcornRewardItemCallbackListener.Because 'adPOPcorn_use_client_reward' property is set 'true' in your 'AndroidManifest.xml'";
				logger.logging("Environment setting fail", Trace, message, 0);
				APLog.ToastLog(message, context);
				throw new RuntimeException(message);
			}			
		}	
	}
	
	/**
	 * In client mode a null listener is logged, shown as a toast and rejected with an exception,
	 * which the outer catch wraps again. Otherwise client reward is activated, the listener stored
	 * and a reward fetch started. Outside client mode the listener argument is ignored.
	 */
	public static void setClientRewardListener(Context context, IAdPOPcornRewardItemCallbackListener clientRewardListener) {
		try {
			AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);			
			Boolean isUseClientReward = false;
			String reward_server_type = ai.metaData.getString("adPOPcorn_reward_server_type");
			if(reward_server_type != null && reward_server_type.equals("client")) {
				isUseClientReward = true;
			}	
			
			if(isUseClientReward) {
				if(clientRewardListener == null) {
					StackTraceElement[] Trace = new Throwable().getStackTrace();
					String message = "you should set IAdPOPcornRewardItemCallbackListener.Because 'adPOPcorn_use_client_reward' property is set 'true' in your 'AndroidManifest.xml'";
					logger.logging("Environment setting fail", Trace, message, 0);
					APLog.ToastLog(message, context);
					throw new RuntimeException(message);
				}					        
				sdkInstance.activeClientReward(true);
				sdkInstance.setRewardItemCallbackListener(clientRewardListener);
				// Runs after the listener is stored, so any reward result has a listener to reach.
				sdkInstance.tryToGetRewardItem();
			}
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Replaces whatever wrapper is installed while keeping the reward fetch on completed events;
	 * passing null gives the same behavior as the default wrapper.
	 */
	public static void setAdEventListener(Context context, IAdPOPcornEventListener adPOPcornListener) {	
		try {
			AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
			sdkInstance.setEventListener(new ADPOPcornEventListenerWrapper(sdkInstance, adPOPcornListener));
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * Records a launch/init tracking event and shows the notification message. In client mode it
	 * then activates client rewards and refreshes the popicon impression and the notification.
	 * When the meta-data "adPOPcorn_use_app_marketing" is true it also connects.
	 */
	public static void initAdPOPcorn(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);			
			Boolean isUseTracer = (Boolean) ai.metaData.get("adPOPcorn_use_app_marketing");
			
			Boolean isUseClientReward = false;
			String reward_server_type = ai.metaData.getString("adPOPcorn_reward_server_type");
			if(reward_server_type != null && reward_server_type.equals("client")) {
				isUseClientReward = true;
			}

			AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
			sdkInstance.tracking("launch", "init");
			sdkInstance.showNotificationMessage();
			
			if(isUseClientReward) {
				sdkInstance.activeClientReward(true);
				sdkInstance.popiconImpression();
				sdkInstance.showNotificationMessage();
			}
			if(isUseTracer) {
				sdkInstance.adpopcornConnect();	
			}			
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reapplies the persisted usn on every resume, so a value saved by setUsn carries into a new
	 * process. If the stored value is the sentinel, the instance keeps its in-memory usn.
	 */
	public static void onResume(Context context) {
		//사용자가 진입 할때 : Activity가 onResume 될 때	
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		restoreUsn(context, sdkInstance);
		sdkInstance.onResume();
	}


	/**
	 * Writes the sentinel instead of removing the key, and restoreUsn treats both the same; the
	 * in-memory shared instance is not touched.
	 */
	public static void onDestroy(Context context) {
		//애플리케이션이 종료될 때
		SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("adpopcorn_sdk_usn", "__UNDEFINED__USN__");
		editor.commit();
	}
	
	private static void restoreUsn(Context context, AdPOPcornSDKVer2 sdkInstance) {
		SharedPreferences prefs = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		// A missing key falls back to the same sentinel, so both cases skip setUsn.
		String usn = prefs.getString("adpopcorn_sdk_usn",  "__UNDEFINED__USN__");
		if(!usn.equals("__UNDEFINED__USN__")) {
			sdkInstance.setUsn(usn);
		}
	}
	
	/**
	 * Persists the usn with a synchronous commit before applying it. Then it refreshes the popicon
	 * impression and the notification and records a launch/login event.
	 */
	public static void setUsn(Context context, String usn) {
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("adpopcorn_sdk_usn", usn);
		editor.commit();
		
		sdkInstance.setUsn(usn);
		sdkInstance.popiconImpression();
		sdkInstance.showNotificationMessage();
		sdkInstance.tracking("launch", "login");
	}
	
	public static String getAdPOPcornIdentifier(Context context) {
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		return sdkInstance.getAdpopcornIdentifier();
	}
	
	public static String getCampaignListAPIUrl(Context context) 
	{
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		return sdkInstance.getCampaignListJsonUrl();
	}
	
	public static String getFormattedCampaignListAPIUrl(Context context) 
	{
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		return sdkInstance.getCampaignListFormattedJsonUrl();
	}

	/**
	 * Uses track id "default" and no custom view.
	 */
	public static void openEventView(Context context, String offer_id, String cpy_key){	
		openEventView(context, offer_id, cpy_key, "default");
	}
	
	/**
	 * Sums the custom view flags into one number appended to offer_id as "&customView=N". For
	 * example, {1} turns "abc" into "abc&customView=1". A sum of zero or less adds nothing. Flags
	 * are added, not OR-ed, so a repeated flag counts twice. A null or empty track_id becomes
	 * "default".
	 */
	public static void openEventView(Context context, String offer_id, String cpy_key, String track_id, int[] custom_view){
		String parameter = offer_id;
		if(custom_view != null && custom_view.length > 0) {
			int compress_value = 0;
			for(int i=0;i<custom_view.length;i++) {
				compress_value += custom_view[i];
			}
			if(compress_value > 0) {
				parameter += "&customView=" + String.valueOf(compress_value);
			}	
		}		
		openEventView(context, parameter, cpy_key, (track_id == null || track_id.equals("")) ? "default" : track_id);
	}
	
	public static void openEventView(Context context, String offer_id, String cpy_key, String track_id){	
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		sdkInstance.showADPage(offer_id, cpy_key, track_id, true);
	}
	
	public static void openBanner(Context context, String bannerName) {
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		sdkInstance.openBanner(context, bannerName);
	}

	/**
	 * Returns the same shared instance typed as the public interface; getAdPOPcornSDKVer2 returns
	 * it with the concrete type.
	 */
	public static IAdPOPcornSDK getAdPOPcorn(Context context) {
		return createAdPOPcornInstance(context);
	}
	
	public static AdPOPcornSDKVer2 getAdPOPcornSDKVer2(Context context) {
		return createAdPOPcornInstance(context);
	}
	

//--------------------------------------------Reward Work------------------------------------//
	
	public static void openOfferWall(Context context) {
		openOfferWall(context, "default");
	}
	
	
	/**
	 * The instance is created outside the try, so its own RuntimeException is not wrapped a second
	 * time. Validation runs first, so a client-mode setup without a reward listener throws before
	 * anything is tracked or shown.
	 */
	public static void openOfferWall(Context context, String track_id) {
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		try {
			isClientRewardValidate(context);
			sdkInstance.tracking("open_offerwall", track_id);
			sdkInstance.showAdList(false, track_id);
			logger.logging("[ADPOPCORN]", "openOfferwall", 2);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	public static void showPopicon(Context context, ImageView popiconImageView) {
		showPopicon(context, popiconImageView, "default");
	}
	
	/**
	 * Checks the client-reward setup, binds the ImageView under the track id, records a
	 * show_popicon event, then starts the SDK for that track id. The Log.e lines only write to
	 * logcat.
	 */
	public static void showPopicon(Context context, ImageView popiconImageView, String track_id) {
		
		Log.e("IGAWORKS", "**** Check for debug ****");
		Log.e("IGAWORKS", "**** Check for debug ****");
		Log.e("IGAWORKS", "ShowPopicon Method Start");
		Log.e("IGAWORKS", "ShowPopicon Context : "+context);
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		try {
			isClientRewardValidate(context);
			Log.e("IGAWORKS", "setPopiconImageView : "+popiconImageView);
			sdkInstance.setPopiconImageView(popiconImageView, track_id);
			Log.e("IGAWORKS", "traking popicon : "+track_id);
			sdkInstance.tracking("show_popicon", track_id);
			Log.e("IGAWORKS", "beginAdpopconr : "+track_id);
			sdkInstance.beginAdpopcorn(track_id);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Goes through createAdPOPcornInstance like every entry point, so calling it first still
	 * builds the SDK from meta-data.
	 */
	public static void hidePopicon(Context context) {
		AdPOPcornSDKVer2 sdkInstance = createAdPOPcornInstance(context);
		sdkInstance.hidePopicon();
	}

}
