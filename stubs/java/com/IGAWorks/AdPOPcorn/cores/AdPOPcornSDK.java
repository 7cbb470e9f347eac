// Stand-in for the ad SDK core: keeps what the app gives it, reports to the ad server stand-in (APAdServer) and opens the offer wall and event pages
package com.IGAWorks.AdPOPcorn.cores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.IGAWorks.AdPOPcorn.Activity.ApBridgeActivity;
import com.IGAWorks.AdPOPcorn.Activity.ApOfferwallActivity;
import com.IGAWorks.AdPOPcorn.cores.common.APConfigHelper;
import com.IGAWorks.AdPOPcorn.cores.common.APLog;
import com.IGAWorks.AdPOPcorn.cores.listView.APListImageDownloader;
import com.IGAWorks.AdPOPcorn.interfaces.IAdPOPcornEventListener;
import com.IGAWorks.AdPOPcorn.interfaces.IAdPOPcornParameter;
import com.IGAWorks.AdPOPcorn.interfaces.IAdPOPcornRewardItemCallbackListener;
import com.IGAWorks.AdPOPcorn.interfaces.IAdPOPcornSDK;
import com.IGAWorks.AdPOPcorn.interfaces.IRequestGetPopiconResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPOPcornSDK implements IAdPOPcornSDK {
	/** The ad service's host; stubs/adpopcorn.hosts points it at the ad server stand-in. */
	public static final String SERVER_URL = "http://adpopcorn.example/adpopcorn";

	private static IAdPOPcornEventListener eventListener;
	// One request after the other, in the order the app asked for them.
	private static final ExecutorService requests = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "adpopcorn-requests");
			t.setDaemon(true);
			return t;
		}
	});

	protected Context context;
	protected AdPOPcornParameter parameter;
	private String usn;
	private boolean isClientReward;
	private IAdPOPcornRewardItemCallbackListener rewardListener;
	private ImageView popiconImageView;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private APLog apLog = new APLog();

	private interface Answer {
		void onAnswer(JSONObject json) throws JSONException;
	}

	public AdPOPcornSDK(Context context, IAdPOPcornParameter parameter) {
		this.context = context;
		this.parameter = (AdPOPcornParameter) parameter;
		APAdServer.start();
	}

	public static void onCompletedEvent(String itemKey) {
		if (eventListener != null) {
			eventListener.OnCompletedEvent(itemKey);
		}
	}

	public static void onClosedAdPage() {
		if (eventListener != null) {
			eventListener.OnClosedAdPage();
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setEventListener(IAdPOPcornEventListener listener) {
		eventListener = listener;
	}

	public boolean isSetRewardItemCallbackListner() {
		return rewardListener != null;
	}

	public void activeClientReward(boolean isActive) {
		isClientReward = isActive;
	}

	public void setRewardItemCallbackListener(IAdPOPcornRewardItemCallbackListener listener) {
		rewardListener = listener;
	}

	/**
	 * Client reward mode: hands each reward the ad server holds for this device to the listener.
	 * Otherwise the ad server pays the app's server and nothing is asked here.
	 */
	public void tryToGetRewardItem() {
		if (!isClientReward || rewardListener == null) {
			return;
		}
		final IAdPOPcornRewardItemCallbackListener listener = rewardListener;
		request("reward/items", "", new Answer() {
			public void onAnswer(JSONObject json) throws JSONException {
				JSONArray items = json.getJSONArray("Items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					listener.OnGetRewardItem(item.getString("CampaignKey"), item.getString("ItemKey"), item.getString("Name"), item.getInt("Quantity"));
				}
			}
		});
	}

	public void tracking(String type, String trackId) {
		request("tracking", "&type=" + encode(type) + "&trackId=" + encode(trackId), null);
	}

	public void showNotificationMessage() {
		request("notification", "", new Answer() {
			public void onAnswer(JSONObject json) throws JSONException {
				String message = json.optString("Message", "");
				if (!message.equals("")) {
					Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void popiconImpression() {
		request("popicon/impression", "", null);
	}

	public void adpopcornConnect() {
		request("connect", "&market=" + encode(parameter.getMarketPlace()), null);
	}

	public void onResume() {
		tracking("launch", "resume");
	}

	public void setUsn(String usn) {
		this.usn = usn;
	}

	public String getAdpopcornIdentifier() {
		return APConfigHelper.getAESPuid(context);
	}

	public String getCampaignListJsonUrl() {
		return SERVER_URL + "/campaigns?" + query();
	}

	/** The same list, indented for a reader. */
	public String getCampaignListFormattedJsonUrl() {
		return getCampaignListJsonUrl() + "&isFormatted=true";
	}

	/**
	 * offerId may carry more query parameters (the launcher appends "&customView=N").
	 */
	public void showADPage(String offerId, String cpyKey, String trackId, boolean isPopiconMode) {
		openPage(SERVER_URL + "/view/Event/?offerid=" + offerId + "&cpykey=" + encode(cpyKey) + "&" + query(), trackId, isPopiconMode);
	}

	public void openBanner(Context context, String bannerName) {
		this.context = context;
		request("banner", "&name=" + encode(bannerName), new Answer() {
			public void onAnswer(JSONObject json) throws JSONException {
				if (json.getBoolean("Result")) {
					openPage(json.getString("LinkUrl"), "banner", true);
				} else {
					apLog.logging("[ADPOPCORN]", "banner : " + json.getString("ResultMsg"), 0);
				}
			}
		});
	}

	public void showAdList(boolean isFromPopicon, String trackId) {
		if (isFromPopicon) {
			tracking("open_offerwall_from_popicon", trackId);
		}
		Intent intent = new Intent(context, ApOfferwallActivity.class)
				.putExtra("adpopcorn_json_list_url", getCampaignListJsonUrl())
				.putExtra("adpopcorn_statusbar_h", statusBarHeight())
				.putExtra("adpopcorn_bridge_trackingId", trackId);
		start(intent);
	}

	public void setPopiconImageView(ImageView popiconImageView, String trackId) {
		this.popiconImageView = popiconImageView;
	}

	/**
	 * Asks the ad server for a pop icon. When it has one, the view shows it and a click opens the
	 * offer wall; either way the app hears the answer.
	 */
	public void beginAdpopcorn(final String trackId) {
		final ImageView view = popiconImageView;
		request("popicon", "", new Answer() {
			public void onAnswer(JSONObject json) throws JSONException {
				final boolean result = json.getBoolean("Result");
				if (view != null) {
					if (result) {
						APListImageDownloader.download(json.getString("IconUrl"), view);
						view.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (eventListener != null) {
									eventListener.OnClickedPopicon();
								}
								showAdList(true, trackId);
							}
						});
					}
					view.setVisibility(result ? View.VISIBLE : View.GONE);
				}
				if (eventListener != null) {
					eventListener.OnRequestedGetPopicon(new IRequestGetPopiconResult() {
					});
				}
			}
		});
	}

	public void hidePopicon() {
		if (popiconImageView != null) {
			popiconImageView.setVisibility(View.GONE);
		}
	}

	private void openPage(String linkUrl, String trackId, boolean isPopiconMode) {
		Intent intent = new Intent(context, ApBridgeActivity.class)
				.putExtra("adpopcorn_link_url", linkUrl)
				.putExtra("adpopcorn_json_list_url", getCampaignListJsonUrl())
				.putExtra("isListButtonEnable", !parameter.getDisableListButton())
				.putExtra("adpopcorn_bridge_trackingId", trackId)
				.putExtra("isPopiconMode", isPopiconMode)
				.putExtra("adpopcorn_statusbar_h", statusBarHeight());
		start(intent);
	}

	private void start(Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 0 (full screen) unless the app's activity shows the status bar. */
	private int statusBarHeight() {
		if (context instanceof Activity) {
			Window window = ((Activity) context).getWindow();
			if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
				Rect frame = new Rect();
				window.getDecorView().getWindowVisibleDisplayFrame(frame);
				return frame.top;
			}
		}
		return 0;
	}

	private String query() {
		return "mc=" + encode(parameter.getMc()) + "&puid=" + encode(APConfigHelper.getAESPuid(context)) + "&usn=" + encode(usn);
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * GETs the url on the request thread and hands the JSON answer to the main thread.
	 */
	private void request(String path, String params, final Answer answer) {
		final String url = SERVER_URL + "/" + path + "?" + query() + params;
		requests.execute(new Runnable() {
			public void run() {
				final String body = get(url);
				mainHandler.post(new Runnable() {
					public void run() {
						if (body == null || answer == null) {
							return;
						}
						try {
							answer.onAnswer(new JSONObject(body));
						} catch (JSONException e) {
							apLog.logging("[ADPOPCORN]", url + " : " + e, 0);
						}
					}
				});
			}
		});
	}

	private String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			apLog.logging("[ADPOPCORN]", url + " -> " + conn.getResponseCode(), 2);
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? body.toString("UTF-8") : null;
		} catch (IOException e) {
			apLog.logging("[ADPOPCORN]", url + " : " + e, 0);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
