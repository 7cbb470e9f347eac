/*
 * Builds a vertical screen of subclass top bar, a frame holding the campaign list and a notice
 * text, and subclass bottom bar, then loads the list. refreshListView starts a background HTTP GET
 * on the list url from the intent; the body goes to the shared APListJsonParser, and the rows it
 * returns replace `campaigns`, which the adapter reads on each call. Every load ends in
 * doAfterRequestList or doAfterRequestListError, after the list or an error notice is shown.
 * Tapping an open campaign builds an ApBridgeActivity intent and hands it to openBridge, which the
 * subclass starts.
 */
package com.IGAWorks.AdPOPcorn.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.IGAWorks.AdPOPcorn.cores.common.APCampaignSequence;
import com.IGAWorks.AdPOPcorn.cores.common.APConfigHelper;
import com.IGAWorks.AdPOPcorn.cores.common.APLog;
import com.IGAWorks.AdPOPcorn.cores.listView.APListImageDownloader;
import com.IGAWorks.AdPOPcorn.cores.listView.APListJsonParser;
import com.IGAWorks.AdPOPcorn.cores.listView.ApListJsonArrayModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 오퍼월 리스트 화면의 틀
 * 
 * Fetches the campaign list from the list url, shows one row per campaign (icon, title, reward,
 * badge) and opens the campaign page of a row. Subclasses make the top and bottom bars.
 */
public abstract class ApAbstractOfferwallActivity extends Activity {
	/**
	 * Set to the newest instance in each onCreate, together with `container`.
	 */
	public static Activity showAdListActivity;
	public static View container;
	public static String pointUserInfoString, ptUserId, ssoid;

	/**
	 * One shared parser: it parses the list and also supplies every notice, badge and reward text
	 * shown here.
	 */
	protected APListJsonParser jsonParser;
	protected ViewGroup parentLayout;
	/**
	 * Pixels of the default display, with the status bar height taken off the height; set only
	 * after initOfferwallAttr has run.
	 */
	protected int width, height;
	protected Context context;
	protected int topbar_h;

	/**
	 * These three intent extras are passed on unchanged in every campaign intent.
	 */
	private String adListJsonUrl;
	private String trackingId;
	private int statusBarHeight;
	private ListView listView;
	private TextView noticeView;
	/**
	 * Reads the `campaigns` field on every call, so replacing that field and notifying is enough
	 * to change the rows.
	 */
	private CampaignAdapter adapter = new CampaignAdapter();
	/**
	 * Starts empty, so the list has no rows before the first load finishes.
	 */
	private List<ApListJsonArrayModel> campaigns = new ArrayList<ApListJsonArrayModel>();
	/**
	 * STATUS_VERSION as it stood when the last load started; onResume reloads only when the two
	 * differ.
	 */
	private int listStatusVersion;
	private APLog apLog = new APLog();

	/**
	 * Called first in onCreate, before the screen size is measured and before parentLayout exists.
	 */
	protected abstract void initOfferwallAttr();

	/**
	 * Called once parentLayout exists and before the list frame is added, so its views sit above
	 * the list.
	 */
	protected abstract void initOfferwallTopLayout();

	/**
	 * Called after a non-empty or empty list has been put on screen.
	 */
	protected abstract void doAfterRequestList();

	/**
	 * Called after an error notice is shown: no network, a failed request or an unreadable answer.
	 */
	protected abstract void doAfterRequestListError();

	/**
	 * Called after the list frame is added, so its views sit below the list.
	 */
	protected abstract void initOfferwallBottomLayout();

	protected abstract void openBridge(Intent intent);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		showAdListActivity = this;
		jsonParser = APListJsonParser.getAPListJsonParser();
		adListJsonUrl = getIntent().getStringExtra("adpopcorn_json_list_url");
		statusBarHeight = getIntent().getIntExtra("adpopcorn_statusbar_h", 0);
		trackingId = getIntent().getStringExtra("adpopcorn_bridge_trackingId");

		initOfferwallAttr();
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		// Example: a display 800 high with a status bar extra of 25 gives height 775; a missing
		// extra counts as 0.
		height = display.getHeight() - statusBarHeight;
		// Needed before the adapter's first getView asks the downloader for icons.
		APListImageDownloader.setContext(this);

		LinearLayout parent = new LinearLayout(this);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setBackgroundColor(Color.WHITE);
		// Must be set before initOfferwallTopLayout, which adds its views to it.
		parentLayout = parent;
		initOfferwallTopLayout();

		FrameLayout listContainer = new FrameLayout(this);
		listView = new ListView(this);
		listView.setCacheColorHint(Color.WHITE);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes `campaigns` directly, as no header rows are added to the
				// list.
				openCampaign(campaigns.get(position));
			}
		});
		noticeView = new TextView(this);
		noticeView.setGravity(Gravity.CENTER);
		noticeView.setTextColor(Color.DKGRAY);
		noticeView.setTextSize(16);
		listContainer.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Both views fill the frame; showNotice and showList switch their visibility so only one
		// is seen.
		listContainer.addView(noticeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1 gives the frame all height the two bars leave.
		parentLayout.addView(listContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		container = listContainer;

		initOfferwallBottomLayout();
		setContentView(parentLayout);
		// Records the status version, so the onResume that follows onCreate finds it equal and
		// starts no second request.
		refreshListView();
	}

	/**
	 * A campaign page that completed an event since the last load makes the list load again.
	 */
	protected void onResume() {
		super.onResume();
		// Also true when another screen bumped the version while this one was paused.
		if (listStatusVersion != APCampaignSequence.STATUS_VERSION) {
			refreshListView();
		}
	}

	/**
	 * Asks the ad server for the list again. Without a network it shows the network error at once.
	 */
	public void refreshListView() {
		// Recorded before the request, so a failed load is not repeated on resume unless the
		// version changes again.
		listStatusVersion = APCampaignSequence.STATUS_VERSION;
		if (!APConfigHelper.getNetworkState(context)) {
			showNotice(jsonParser.error_network_connection);
			doAfterRequestListError();
			return;
		}
		showNotice(jsonParser.noti_list_loading);
		// Each call starts its own task.
		new ListRequestTask().execute(adListJsonUrl);
	}

	private void showNotice(String text) {
		noticeView.setText(text);
		noticeView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void showList(List<ApListJsonArrayModel> list) {
		// The adapter is notified before the empty check, so an empty answer also clears the old
		// rows.
		campaigns = list;
		adapter.notifyDataSetChanged();
		if (list.isEmpty()) {
			showNotice(jsonParser.error_cannotJoinInfo);
		} else {
			noticeView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A joined campaign only says so. Any other opens its page, which asks the user to join first.
	 */
	private void openCampaign(ApListJsonArrayModel campaign) {
		// A completed campaign only shows a short toast; no intent is built.
		if (campaign.getIsComplete()) {
			Toast.makeText(context, jsonParser.error_campaign_complete_msg, Toast.LENGTH_SHORT).show();
			return;
		}
		String message = campaign.getPopupDescription();
		if (message == null || message.equals("")) {
			// Example: info "Install the app" and reward "100" give "Install the app<br>" +
			// reward_des1 + "100" + reward_des2.
			message = campaign.getCampaignInfo() + "<br>" + jsonParser.reward_des1 + campaign.getCampaignRewardInfo() + jsonParser.reward_des2;
		}
		Intent intent = new Intent(context, ApBridgeActivity.class)
				.putExtra("adpopcorn_link_url", campaign.getLinkedUrl())
				.putExtra("adpopcorn_json_list_url", adListJsonUrl)
				.putExtra("title", campaign.getCampaignName())
				.putExtra("message", message)
				.putExtra("adpopcorn_bridge_trackingId", trackingId)
				.putExtra("adpopcorn_statusbar_h", statusBarHeight);
		// Level 2 writes an info log line.
		apLog.logging("[ADPOPCORN]", "open campaign : " + campaign.getLinkedUrl(), 2);
		openBridge(intent);
	}

	private class ListRequestTask extends AsyncTask<String, Void, String> {
		/**
		 * GET of params[0] with 5-second connect and read timeouts; returns the body, or null on
		 * any failure.
		 */
		protected String doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(params[0]).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				// Any status but 200 counts as failure, redirects included.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					apLog.logging("[ADPOPCORN]", "campaign list : HTTP " + conn.getResponseCode(), 0);
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Copies 4096-byte chunks until read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				in.close();
				// The bytes are decoded as UTF-8.
				return body.toString("UTF-8");
			} catch (IOException e) {
				apLog.logging("[ADPOPCORN]", "campaign list : " + e, 0);
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		protected void onPostExecute(String body) {
			// A finishing activity drops the result; neither callback runs.
			if (isFinishing()) {
				return;
			}
			if (body == null) {
				// A failed request shows the same notice as having no network.
				showNotice(jsonParser.error_network_connection);
				doAfterRequestListError();
				return;
			}
			try {
				jsonParser.setJsonString(body);
				List<ApListJsonArrayModel> list = jsonParser.adListJsonParser();
				// A null list from the parser counts as an unreadable answer.
				if (list == null) {
					showNotice(jsonParser.error_default);
					doAfterRequestListError();
					return;
				}
				showList(list);
				doAfterRequestList();
			} catch (JSONException e) {
				showNotice(jsonParser.error_default);
				doAfterRequestListError();
			}
		}
	}

	private class CampaignAdapter extends BaseAdapter {
		public int getCount() {
			return campaigns.size();
		}

		public Object getItem(int position) {
			return campaigns.get(position);
		}

		/**
		 * The row position doubles as its id.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are made anew: a late icon download may only paint the row it was started for.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ApListJsonArrayModel campaign = campaigns.get(position);
			// Sizes are scaled by this factor: with 1.5, padding is 15, the icon 90 square and the
			// badge corner 12.
			double inverse = ApDisplaySetter.getInverseOfScale(ApAbstractOfferwallActivity.this);
			int padding = (int) (10 * inverse);

			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(padding, padding, padding, padding);

			ImageView icon = new ImageView(context);
			int iconSize = (int) (60 * inverse);
			row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
			// The icon may stay empty until its download ends, or for good if it fails.
			APListImageDownloader.download(campaign.getImageUrl(), icon);

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(padding, 0, padding, 0);
			texts.addView(makeText(campaign.getCampaignName(), 16, Color.BLACK, Typeface.BOLD));
			texts.addView(makeText(campaign.getCampaignInfo(), 13, Color.DKGRAY, Typeface.NORMAL));
			// The server's reward text wins; when it is null the text is built from the parser's
			// two pieces around the reward.
			String reward = campaign.getEarnRewardString() != null ? campaign.getEarnRewardString()
					: jsonParser.rewardInfo1 + campaign.getCampaignRewardInfo() + jsonParser.rewardInfo2;
			texts.addView(makeText(reward, 13, 0xFFB35900, Typeface.BOLD));
			row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			// The badge tells the campaign's kind, or that the user has joined it.
			TextView badge = makeText(campaign.getIsComplete() ? jsonParser.completeInfo : campaign.getCampaignType(), 13, Color.WHITE, Typeface.BOLD);
			GradientDrawable badgeBg = new GradientDrawable();
			// Gray for a completed campaign, orange otherwise.
			badgeBg.setColor(campaign.getIsComplete() ? Color.GRAY : 0xFFFF7F00);
			badgeBg.setCornerRadius((float) (8 * inverse));
			badge.setBackgroundDrawable(badgeBg);
			// Half the padding above and below: padding 15 gives 7, by integer division.
			badge.setPadding(padding, padding / 2, padding, padding / 2);
			row.addView(badge);
			return row;
		}

		/**
		 * The size is in scaled pixels; a null typeface with a style gives the default family in
		 * that style.
		 */
		private TextView makeText(String text, int size, int color, int style) {
			TextView tv = new TextView(context);
			tv.setText(text);
			tv.setTextSize(size);
			tv.setTextColor(color);
			tv.setTypeface(null, style);
			return tv;
		}
	}
}
