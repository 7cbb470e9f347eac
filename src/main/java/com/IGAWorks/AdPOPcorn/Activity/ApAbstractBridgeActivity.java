/*
 * Hosts a campaign page in a WebView and lets that page drive native behaviour through a
 * JavaScript object registered under the name "inApp". onCreate reads the link and options from
 * the launching Intent, restores saved styling, and builds a vertical layout around the WebView,
 * with subclass hooks supplying the bars and starting participation. The page calls bridge methods
 * to store per-campaign attributes in the "apEventPref" preferences, open ad pages, close the
 * screen, or check whether a target app is installed. Those checks run HTTP requests on
 * HttpThread, whose results come back through the Handler to JSON parsers that are given this
 * activity; the public callbacks answer the page with javascript: URLs. The bridge object, the
 * package cache and several flags are static, so every instance shares them and rebinds them to
 * itself.
 */
package com.IGAWorks.AdPOPcorn.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.IGAWorks.AdPOPcorn.Style.AdPOPcornStyler;
import com.IGAWorks.AdPOPcorn.cores.AdPOPcornSDK;
import com.IGAWorks.AdPOPcorn.cores.common.APCampaignSequence;
import com.IGAWorks.AdPOPcorn.cores.common.APConfigHelper;
import com.IGAWorks.AdPOPcorn.cores.common.APLog;
import com.IGAWorks.AdPOPcorn.cores.listView.APListJsonParser;
import com.IGAWorks.AdPOPcorn.cores.listView.APListSchemeJsonParser;
import com.IGAWorks.AdPOPcorn.cores.listView.APWebViewDialog;
import com.IGAWorks.AdPOPcorn.cores.popicon.APBase64;
import com.IGAWorks.AdPOPcorn.interfaces.AdPOPcornLauncher;
import com.IGAWorks.AdPOPcorn.interfaces.IAdPOPcornEventListener;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Subclasses supply layout, closing and participation behaviour through the abstract hooks.
 * mContext must refer to the concrete activity itself, because the bridge casts it to this class.
 */
public abstract class ApAbstractBridgeActivity extends Activity{

	/**
	 * Message codes for the Handler. HttpThread uses the request codes as Message.what on success,
	 * and GET_ERROR_DES with the request code in arg1 on failure.
	 */
	private static final int GET_ERROR_DES = 0;
	private static final int GET_SCHEME_DES = 1;
	private static final int REQ_REWARD_DES = 2;
	private static final int PROGRESS_RATE_DES = 3;
	private static final int GET_RE_SCHEME_DES = 4;

	/**
	 * These statics outlive any one instance. isListButtonEnable is reset to true in each onCreate
	 * and can then be changed by the Intent extra or by the page.
	 */
	protected static boolean isOpenBrowser, isListButtonEnable;
	protected static String adListJsonUrl;

	/**
	 * Never assigned in this class, yet views, dialogs and the bridge are built from it. It must
	 * therefore be set before makeMainContentView runs.
	 */
	protected Context mContext;
	protected String message, title;
	protected ApAbstractOfferwallActivity showListActivity;
	protected Intent receivedIntent;
	protected LinearLayout parentView;
	protected WebView webView;
	protected int statusBarHeight;

	final private String ADPOPCORNHTTP_TAG = "ADPOPCORNHTTP_TAG";
	final private String LOG_TAG = "[ADPOPCORN]";
	private String mHttpUrl = null;
	private APLog apLog = new APLog();
	/**
	 * Set once the first page load finishes. The join dialog reads it so that it does not show a
	 * progress bar after loading is already done.
	 */
	private boolean pageFinished = false;
	private WeakReference<WebView> webViewReference;
	/**
	 * Holds the last non-blank URL whose load started; GetDynamicWebUrl returns it.
	 */
	private static String dynamicWebUrl = null;
	private IAdPOPcornEventListener mCallback;
	private String logMessage;
	private SharedPreferences apEventPrefer = null;
	/**
	 * Static editor shared by the bridge's setEventAttr and by removePreferAttr. It is replaced on
	 * every onCreate, so it always writes to the file opened by the newest instance.
	 */
	private static SharedPreferences.Editor prefEditor;
	private static final String apDelimeter = "!@ap@!";
	/**
	 * One bridge object serves all instances. onDestroy clears it, and each lifecycle entry point
	 * recreates it or points it at the current context.
	 */
	private static AndroidBridgeEventHandler bridgeEventHandler;
	private static String campaignType;
	/**
	 * Selects which message code the scheme lookup uses. True means GET_RE_SCHEME_DES, the
	 * download check; false means GET_SCHEME_DES, the pre-join check.
	 */
	private boolean isCheckDownload = false;
	private String eventStatus = "false";
	protected boolean isBridgeResume = false;

	private boolean isEnable = true;
	/**
	 * Saved by check_ap_download when the package name must first be fetched. getReSchemeCallback
	 * reads both values later to continue the install check.
	 */
	private static String pTid;
	private static boolean isLive;
	/**
	 * Cache of campaign key to package name, filled by the scheme callbacks. A hit lets
	 * check_ap_download skip the network fetch.
	 */
	private static HashMap<String,String> schemeMap = new HashMap<String,String>();
	final private String GET_CPI_SCHEME_STAGE_URL	= "http://test-api.example/adpopcorn/2/api/Mobile/mobileservice.svc/GetAppSchemeEncode?q=";
	final private String GET_CPI_SCHEME_LIVE_URL	= "http://prod-api.example/adpopcorn/2/api/Mobile/mobileservice.svc/GetAppSchemeEncode?q=";
	final private String REQ_APP_SCHEME_REWARD_STAGE_URL	= "http://test-api.example/adpopcorn/2/api/Mobile/mobileservice.svc/RequestAppSchemeRewardEncode?q=";
	final private String REQ_APP_SCHEME_REWARD_LIVE_URL		= "http://prod-api.example/adpopcorn/2/api/Mobile/mobileservice.svc/RequestAppSchemeRewardEncode?q=";
	private String campaignkey;
	private ProgressDialog webViewProgressDialog;
	/**
	 * Defaults to true, which opens ad pages in an external browser; the page can switch it to use
	 * the in-app dialog.
	 */
	private Boolean landingByBrowser = true;
	private APListJsonParser jsonParser;
	protected String adpopcorn_bridge_trackingId = "";


	/**
	 * Sends the "com.IGAWorks.AdPOPcorn" broadcast before closing, so listeners learn about the
	 * close while the activity is still alive.
	 */
	View.OnClickListener onClickListener =new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent("com.IGAWorks.AdPOPcorn");
			mContext.sendBroadcast(intent);

			logMessage = "adPOPCornHttpDialog callback is called by button";
			apLog.logging(ADPOPCORNHTTP_TAG, logMessage, 3);
			finishActivity();
		}
	};

	/**
	 * First hook in onCreate. It runs before styling and view construction, so anything those
	 * steps read from the subclass must be ready once it returns.
	 */
	protected abstract void initBridgeAttr();

	protected abstract boolean isPointAppWv();

	protected abstract void finishActivity();

	protected abstract void returnToList();

	/**
	 * Called before the WebView is added to the vertical parentView, so its views sit above the
	 * page; the bottom hook runs after the WebView is added.
	 */
	protected abstract void initBridgeTopLayout();

	protected abstract void initBridgeBottomLayout();

	/**
	 * Runs only after the views have been built and only if makeMainContentView did not finish the
	 * activity.
	 */
	protected abstract void startParticipationProcess();

	protected abstract ViewGroup.LayoutParams getParentLayoutParam();

	protected abstract ViewGroup.LayoutParams getWebviewLayoutParam();

	/**
	 * Created as a field of the activity, so it binds to the main looper. Work posted from
	 * HttpThread or from bridge calls therefore runs on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A failed pre-join lookup (arg1 GET_SCHEME_DES) is reported to the page's scheme
			// callback. Failed reward or re-scheme requests are reported to the download callback.
			case GET_ERROR_DES:
				apLog.logging(LOG_TAG ,"[BRIDGE] Thread Handler error catch! " + msg.obj, 0);
				if(msg.arg1 == GET_SCHEME_DES)
					schemeCampaignJavaScriptCaller(false, 0, "unKnown Error!");
				else
					checkAppDownloadJavaScriptCaller(false, 0, "unKnown Error!");
				break;
			case GET_SCHEME_DES:
				getJsonParserResult((String) msg.obj);
				break;
			case REQ_REWARD_DES:
				getRewardComplteJsonParseResult((String) msg.obj);
				break;
			case GET_RE_SCHEME_DES:
				getReJsonParserResult((String)msg.obj);
				break;
			// The value arrives from onProgressChanged, usually 0 to 100. It is applied only while
			// the dialog is showing, so updates after dismissal are dropped.
			case PROGRESS_RATE_DES:
				try {
					if(webViewProgressDialog != null) {
						if(webViewProgressDialog.isShowing()) {
							webViewProgressDialog.setProgress(msg.getData().getInt("progress"));
						}
					}
				} catch (Exception e) {
					apLog.logging(LOG_TAG ,e.getStackTrace(), String.valueOf(webViewProgressDialog)  + ":: webView progress dialog setProgress error : " + e, 0);
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Order matters: the Intent extras, the preferences, initBridgeAttr, styling, saved state, the
	 * view build, and only then participation.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		apLog.logging(LOG_TAG, "WebView Activity Create!!!!!", 3);

		isListButtonEnable = true;

		// Static reference to the offerwall screen. It may be null, and the bridge checks it
		// before finishing or returning to it.
		showListActivity = (ApAbstractOfferwallActivity)ApAbstractOfferwallActivity.showAdListActivity;
		jsonParser = APListJsonParser.getAPListJsonParser();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		receivedIntent = getIntent();
		// The link URL decides whether the screen can open at all; makeMainContentView finishes
		// the activity when it is null, empty or about:blank.
		mHttpUrl = receivedIntent.getStringExtra("adpopcorn_link_url");
		adListJsonUrl = receivedIntent.getStringExtra("adpopcorn_json_list_url");
		title = receivedIntent.getStringExtra("title");
		message = receivedIntent.getStringExtra("message");
		isListButtonEnable = receivedIntent.getBooleanExtra("isListButtonEnable", true);

		adpopcorn_bridge_trackingId = receivedIntent.getStringExtra("adpopcorn_bridge_trackingId");
		// The shared static editor is replaced here, so bridge writes go to this instance's
		// preference file.
		apEventPrefer = getSharedPreferences("apEventPref", Context.MODE_PRIVATE);
		prefEditor = apEventPrefer.edit();

		// The subclass hook runs before initCustomDesign, so any styler values it sets are saved
		// rather than replaced by the stored ones.
		initBridgeAttr();
		initCustomDesign();

		// Only the flags can be read at this point, because webView is still null. The platform
		// calls onRestoreInstanceState again after onStart, and that second call restores the
		// page.
		if( savedInstanceState != null ){
			onRestoreInstanceState(savedInstanceState);

			isOpenBrowser = savedInstanceState.getBoolean("isOpenBrowser");
			isBridgeResume = savedInstanceState.getBoolean("isBridgeResume");
		}

		makeMainContentView();
		// makeMainContentView may already have called finish() for a bad URL; stopping here keeps
		// participation from starting.
		if(isFinishing())
			return;
		startParticipationProcess();
	}

	/**
	 * reload custom design values from Shared Preference,
	 * then store the current custom design values in Shared Preference
	 */
	private void initCustomDesign(){
		// Round trip: any styler field still 0 or "" is first filled from the stored values, and
		// then the stored set is replaced by the current fields. Values set once stay in effect on
		// later launches.
		getCustomDesign();
		SharedPreferences stylerSP = getSharedPreferences("apStyler", Context.MODE_PRIVATE);
		SharedPreferences.Editor styleEditor = stylerSP.edit();

		// Clearing first drops every key this method does not write back, so the file holds
		// exactly these eleven entries.
		styleEditor.clear();
		styleEditor.commit();

		styleEditor.putInt("styler_ow_topbarBgColor", AdPOPcornStyler.offerwall.BackgroundColor);
		styleEditor.putInt("styler_ow_topBarBgImg", AdPOPcornStyler.offerwall.BackgroundImage);
		styleEditor.putString("styler_ow_topBarText", AdPOPcornStyler.offerwall.Title);
		styleEditor.putInt("styler_ow_topBarTextColor", AdPOPcornStyler.offerwall.TitleColor);
		styleEditor.putInt("styler_ow_reflesh_btn_img", AdPOPcornStyler.offerwall.RefleshButtonImage);
		styleEditor.putInt("styler_ow_close_btn_img", AdPOPcornStyler.offerwall.CloseButtonImage);

		styleEditor.putInt("styler_ev_topbarBgColor", AdPOPcornStyler.eventView.BackgroundColor);
		styleEditor.putInt("styler_ev_topbarBgImg", AdPOPcornStyler.eventView.BackgroundImage);
		styleEditor.putInt("styler_ev_topbarLogoImg", AdPOPcornStyler.eventView.LogoImage);
		styleEditor.putInt("styler_ev_listButtonImg", AdPOPcornStyler.eventView.ListButtonImage);
		styleEditor.putInt("styler_ev_closeButtonImg", AdPOPcornStyler.eventView.CloseButtonImage);

		styleEditor.commit();
	}

	/**
	 * get custom design setting value from shared preference 
	 */
	private void getCustomDesign(){
		// A field holding 0 (or an empty Title) counts as unset and takes the stored value, or 0
		// when nothing is stored. onResume calls this again to refill the fields.
		SharedPreferences stylerSP = getSharedPreferences("apStyler", Context.MODE_PRIVATE);

		if(AdPOPcornStyler.offerwall.BackgroundColor == 0)
			AdPOPcornStyler.offerwall.BackgroundColor 		= stylerSP.getInt("styler_ow_topbarBgColor", 0);

		if(AdPOPcornStyler.offerwall.BackgroundImage == 0)
			AdPOPcornStyler.offerwall.BackgroundImage 		= stylerSP.getInt("styler_ow_topBarBgImg", 0);
		
		if(AdPOPcornStyler.offerwall.TitleColor == 0)
			AdPOPcornStyler.offerwall.TitleColor 			= stylerSP.getInt("styler_ow_topBarTextColor", 0);
		
		// Title must not be null here, because equals is called on it.
		if( AdPOPcornStyler.offerwall.Title.equals("") )
			AdPOPcornStyler.offerwall.Title 				= stylerSP.getString("styler_ow_topBarText","");
		
		if(AdPOPcornStyler.offerwall.RefleshButtonImage == 0)
			AdPOPcornStyler.offerwall.RefleshButtonImage 	= stylerSP.getInt("styler_ow_reflesh_btn_img",0);
		
		if(AdPOPcornStyler.offerwall.CloseButtonImage == 0)
			AdPOPcornStyler.offerwall.CloseButtonImage 		= stylerSP.getInt("styler_ow_close_btn_img", 0);

		if(AdPOPcornStyler.eventView.BackgroundColor == 0)
			AdPOPcornStyler.eventView.BackgroundColor 		= stylerSP.getInt("styler_ev_topbarBgColor", 0);

		if(AdPOPcornStyler.eventView.BackgroundImage == 0)
			AdPOPcornStyler.eventView.BackgroundImage 		= stylerSP.getInt("styler_ev_topbarBgImg", 0 );

		if(AdPOPcornStyler.eventView.LogoImage == 0)
			AdPOPcornStyler.eventView.LogoImage 			= stylerSP.getInt("styler_ev_topbarLogoImg", 0);

		if(AdPOPcornStyler.eventView.ListButtonImage == 0)
			AdPOPcornStyler.eventView.ListButtonImage 		= stylerSP.getInt("styler_ev_listButtonImg", 0);

		if(AdPOPcornStyler.eventView.CloseButtonImage == 0)
			AdPOPcornStyler.eventView.CloseButtonImage  	= stylerSP.getInt("styler_ev_closeButtonImg", 0);
	}

	/**
	 * Shows the join prompt. Confirming swaps the content to the prepared WebView layout and
	 * slides it in over the offerwall; declining closes the screen.
	 */
	public void makeAlertCanYouJoin(String title, String message){
		apLog.logging(LOG_TAG ,"popup opened!!", 3);

		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setTitle(title);
			alert.setMessage(Html.fromHtml(message));
			alert.setCancelable(false);
			alert.setPositiveButton(jsonParser.openEventConfirm, new DialogInterface.OnClickListener() {
				// Per-dialog guard: a second tap that arrives before the dialog goes away is
				// logged and ignored, so the content is not swapped twice.
				boolean isClicked = false;
				
				public void onClick(DialogInterface dialog, int which) {
					if( isClicked ){
						apLog.logging(LOG_TAG ,"join dialog btn click skipped", 3);
					}
					else{
						isClicked = true;
					dialog.dismiss();

					// The dialog is created fresh, but it is shown only when the page has not
					// finished loading, because onPageFinished would otherwise never dismiss it.
					makeProgressDialog();
					
					try {
						if(webViewProgressDialog != null){
							if(!webViewProgressDialog.isShowing()) {

								if(!pageFinished) {
									webViewProgressDialog.show();
								}
							}
						}
					} catch (Exception e) {
						apLog.logging(LOG_TAG ,e.getStackTrace(), "webView progress dialog onClick error : " + e, 0);
						e.printStackTrace();
					}
					
					// parentView is attached only now; until the user confirms, the WebView loads
					// in the background without being shown.
					setContentView(parentView);

					webView.requestFocus();
					webView.setFocusable(true);
					webView.setFocusableInTouchMode(true);
					// Touch events request focus without consuming them, so text fields inside the
					// page can receive keyboard input.
					webView.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_UP:
								if (!v.hasFocus()) {
									v.requestFocus();
								}
								break;
							}
							return false;
						}
					});

					try {
						// Posted so the views have been measured first. The page slides in from
						// the right edge (its full width to 0) while the offerwall container
						// slides out to the left by the same width, both over 500 ms.
						handler.post(new Runnable() {
							public void run() {
								TranslateAnimation animIn = new TranslateAnimation(((View) webView.getParent()).getMeasuredWidth(),0, 0, 0);
								animIn.setDuration(500);
								animIn.setFillAfter(false);
								((View)webView.getParent()).startAnimation(animIn) ;


								TranslateAnimation animOut = new TranslateAnimation(0,((View) webView.getParent()).getMeasuredWidth() * -1, 0, 0);
								animOut.setDuration(500);
								animOut.setFillAfter(false);
								ApAbstractOfferwallActivity.container.startAnimation(animOut);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The 500 ms wait matches the slide duration. The page's screenOrient function
					// is then called on the UI thread, and any script error is logged to the
					// console.
					Thread r = new Thread(){
						public void run(){
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							handler.post(new Runnable() {
								public void run() {
									webView.loadUrl("javascript: try{screenOrient();}catch(e){console.log(e);}");
								}
							});
						}
					};

					r.start();

					apLog.logging(LOG_TAG ,"popup clicked!!", 3);
					}
				}
			});
			// Declining goes through finishActivity, the subclass's closing path.
			alert.setNegativeButton(jsonParser.error_alert_close_btn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finishActivity();
				}
			});

			AlertDialog dialog = alert.create();
			dialog.show();
		} catch (Exception e) {
			apLog.logging(LOG_TAG ,e.getStackTrace(), "Make [Can you Join] Alert Exception : " + e, 0);
			e.printStackTrace();
		}
	}

	/**
	 * Used for fatal bridge errors. When link is non-null, a tappable "Setting Guide Page" link is
	 * added under the message.
	 */
	protected void makeBridgeAlertDialog(String message, String link, String btnText) {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext)
					.setTitle("AdPOPcorn Alert!!!")
					.setMessage(message)
					.setCancelable(false);

			apLog.logging(LOG_TAG ,"[BRIDGE] Error : "+ message, 0);

			if (link != null) {
				LinearLayout msgLayout = new LinearLayout(mContext);

				TextView msg1 = new TextView(mContext);
				msg1.setText("Setting Guide Page");
				msg1.setTextSize(14);
				msg1.setTextColor(Color.WHITE);
				TextView msg2 = new TextView(mContext);
				SpannableString s = new SpannableString(link);
				Linkify.addLinks(s, Linkify.WEB_URLS);
				msg2.setText(s);
				msg2.setTextSize(12);
				msg2.setMovementMethod(LinkMovementMethod.getInstance());

				msgLayout.setOrientation(LinearLayout.VERTICAL);
				msgLayout.setPadding(15, 0, 0, 0);
				msgLayout.setBackgroundColor(Color.TRANSPARENT);
				msgLayout.addView(msg1);
				msgLayout.addView(msg2);

				alert.setView(msgLayout);
			}

			alert.setNegativeButton(btnText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// This path calls finish() directly rather than finishActivity, so subclass
					// close handling does not run.
					finish();
				}
			});

			alert.show();
		} catch (Exception e) {
			apLog.logging(LOG_TAG ,e.getStackTrace(), "Error - makeBridgeAlertDialog Exception : " + e, 0);
			e.printStackTrace();
		}
	}

	/**
	 * Either finishes at once for an unusable link, or builds parentView with the configured
	 * WebView and starts loading. When the network is down, an alert is shown instead of loading.
	 */
	private void makeMainContentView(){
		// Substring match, so any URL that merely contains "about:blank" is also rejected.
		if(mHttpUrl == null || mHttpUrl.equals("") || mHttpUrl.contains("about:blank")){
			apLog.logging(LOG_TAG ,"[BRIDGE] error - Webview.loadurl's parameter is set to null or empty string : " + mHttpUrl, 0);

			finish();
		}
		else{		
			// The static bridge may survive from an earlier instance; rebinding it keeps its
			// activity field pointing at this screen.
			if(bridgeEventHandler == null){
				bridgeEventHandler = new AndroidBridgeEventHandler(mContext);
			}
			else{
				bridgeEventHandler.setContext(mContext);
			}

			parentView = new LinearLayout( mContext );
			parentView.setOrientation( LinearLayout.VERTICAL );
			parentView.setLayoutParams(getParentLayoutParam());

			// webView keeps the strong reference; the weak one is never read again in this class.
			webViewReference = new WeakReference<WebView>(new WebView(mContext));
			webView = webViewReference.get();
			webView.setLayoutParams(getWebviewLayoutParam());

			// JavaScript must stay enabled, because the page reaches native code through the
			// "inApp" object and is called back through javascript: URLs.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			webView.getSettings().setPluginsEnabled(true);
			webView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );
			webView.setVerticalScrollbarOverlay(true);
			webView.setHorizontalScrollbarOverlay(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setBackgroundColor(Color.WHITE);

			webView.setWebViewClient( new AdPOPcornWebViewClient() );
			webView.setWebChromeClient( new AdPOPcornWebChromeClient() );
			// The page reaches these methods as window.inApp; renaming the interface breaks every
			// call from the page.
			webView.addJavascriptInterface(bridgeEventHandler, "inApp");			
			
			if(APLog.GetLogStatus()) {
				// The marker is appended with "&", so the link is expected to carry a query string
				// already. onPageStarted also uses the marker to tell event pages that still need
				// it.
				mHttpUrl += "&androidWebView=true";

				if(APConfigHelper.getNetworkState(mContext)) {
					webView.loadUrl(mHttpUrl);
				}
				else{
					makeBridgeAlertDialog(jsonParser.error_network_connection, null, "Close");
				}
			}
			else{
				mHttpUrl += "&androidWebView=true";

				if(APConfigHelper.getNetworkState(mContext)) {
					webView.loadUrl(mHttpUrl);
				}
				else{
					makeBridgeAlertDialog(jsonParser.error_network_connection, null, "Close");
				}
			}

			apLog.logging(LOG_TAG , "open webView by link url : " +  mHttpUrl, 2);

			if(mHttpUrl == null || mHttpUrl.length() == 0){
				try {
					handler.postDelayed(new Runnable() {
						public void run() {
							makeAlertDialog();
						}
					}, 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				// Header, WebView and footer are stacked in this order inside the vertical
				// parentView.
				initBridgeTopLayout();
				parentView.addView(webView);
				initBridgeBottomLayout();
			}
		}
	}

	/**
	 * Asks the server for the package name of campaignKey. The query
	 * "puid=<puid>&campaignkey=<key>" is Base64-encoded and appended to the live or stage URL.
	 */
	public void getAdpopcornAppScheme(String campaignKey, boolean isLive){
		campaignkey = campaignKey;

		apLog.logging(LOG_TAG , "open webView by link url : " + mHttpUrl , 2);
		try{
			String urlHost;
			if ( isLive ){
				urlHost = GET_CPI_SCHEME_LIVE_URL;
			}
			else{
				urlHost = GET_CPI_SCHEME_STAGE_URL;
			}

			String parameterFormat = "puid=%s&campaignkey=%s";
			String parameter = String.format(parameterFormat, APConfigHelper.getAESPuid(mContext), campaignKey);
			String requestUrl = urlHost + APBase64.encodeString(parameter);
			apLog.logging(LOG_TAG , "GET Scheme Request Url : " + requestUrl, 2);
			HttpThread thread;
			// check_ap_download sets the flag to true and check_ap_scheme sets it to false, so the
			// response goes to the re-check parser or the pre-join parser.
			if(isCheckDownload){
				thread = new HttpThread(requestUrl, GET_RE_SCHEME_DES);
			}
			else{
				thread = new HttpThread(requestUrl, GET_SCHEME_DES);				
			}

			// run() is called directly, so the request executes on the calling thread, usually the
			// bridge thread. The response still reaches the UI thread through the Handler.
			thread.run();
		}
		catch (Exception e) {
			apLog.logging(LOG_TAG ,e.getStackTrace(), "Error in Get Scheme : " + e, 0);
			// Errors while building the request are reported to the page's scheme callback with
			// result false and code 0.
			schemeCampaignJavaScriptCaller(false,0,"unKonwn Error!");
			e.printStackTrace();
		}
	}

	/**
	 * Asks the page's ap_cores object to wake up. webView must already have been built.
	 */
	public void awake(){
		logMessage = "adPOPCornHttpDialog awake";
		apLog.logging(ADPOPCORNHTTP_TAG, logMessage, 3);
		webView.loadUrl("javascript:window.ap_cores.awake();");
	}

	public void setCallBack(IAdPOPcornEventListener callbackClass) {
		mCallback = callbackClass;
	}

	public IAdPOPcornEventListener getCallBack() {
		return mCallback;
	}

	/**
	 * Replaces any earlier dialog reference without dismissing it. On failure the field may be
	 * null or only partly set up, and callers check for null.
	 */
	public void makeProgressDialog(){

		apLog.logging(LOG_TAG ,"webView Progress Maked", 3);

		try {
			webViewProgressDialog = new ProgressDialog(mContext);
			
			webViewProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			webViewProgressDialog.setMessage(jsonParser.noti_webview_loading);
			webViewProgressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			webViewProgressDialog.setCancelable(true);			
		} catch (Exception e) {
			apLog.logging(LOG_TAG ,e.getStackTrace(), "webView Progress Dialog Making Error : " + e, 0);

			e.printStackTrace();
		}
	}

	/**
	 * Back key only. On one of this SDK's own hosts (the three host substrings tested below), back
	 * leaves the bridge unless the URL contains "allowControlBackKey=false". On any other host,
	 * back navigates within the page history, or reloads the start link when there is none.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true; 

		try {
			apLog.logging(LOG_TAG ,"[BRIDGE] onback with status : " + apEventPrefer.getString("status_"+campaignkey, "" )+ ", campaign key : " + campaignkey , 3);
			// A null or malformed current URL throws here; the catch then passes the key to the
			// default handling.
			URL webUrl	 = new URL(webView.getUrl());
			String domain = webUrl.getHost();
			if (keyCode == KeyEvent.KEYCODE_BACK){
				if(webView.canGoBack()){
					// With history: go back inside the page when back control is allowed or the
					// host is external; otherwise leave through finishBridge.
					if(webView.getUrl().contains("allowControlBackKey=false") || (!domain.contains("adbrix") && !domain.contains("igaworks") && !domain.contains("adpopcorn"))){
						webView.goBack();
					}
					else{
						finishBridge();
					}
				}
				else{
					// No history: an external landing page without the flag returns to the start
					// link instead of closing the screen.
					if(!webView.getUrl().contains("allowControlBackKey=false") && !domain.contains("adbrix") && !domain.contains("igaworks") && !domain.contains("adpopcorn")){
						webView.loadUrl(mHttpUrl);
					}
					else{
						finishBridge();
					}
				}
				return consumed;
			}
		} catch (Exception e) {
			apLog.logging(LOG_TAG ,e.getStackTrace(),"OnKeyDownException" , 0);
			e.printStackTrace();
		}
		// Reached for every key other than back, and for back when anything above threw.
		consumed = super.onKeyDown(keyCode, event);
		return consumed;        
	}

	/**
	 * Reads the status the page stored through setEventAttr("status", ...). While it is
	 * PARTICIPATE or REWARD_CHECK, the user must confirm before leaving.
	 */
	private void finishBridge(){
		if(apEventPrefer == null){
			apEventPrefer = getSharedPreferences("apEventPref", Context.MODE_PRIVATE);
			prefEditor = apEventPrefer.edit();	
		}

		// An empty or unknown status closes the screen without asking.
		if(apEventPrefer.getString("status_"+campaignkey, "").equals("PARTICIPATE") || apEventPrefer.getString("status_"+campaignkey, "").equals("REWARD_CHECK")){
			AlertDialog.Builder alert = new AlertDialog.Builder(this)
			.setTitle("[ADPOPCORN]")
			.setMessage("참여 결과가 아직 확인되지 않았습니다. 그래도 나가시겠어요?")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finishWithAnimation();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			alert.show();
		}
		else{
			finishWithAnimation();
		}			
	}

	/**
	 * Slides the page out to the right while the offerwall container slides back in. The activity
	 * closes only when the outgoing slide ends, which also clears isOpenBrowser.
	 */
	public void finishWithAnimation() {
		try {
			handler.post(new Runnable() {
				public void run() {
					TranslateAnimation animOut = new TranslateAnimation(0,((View) webView.getParent()).getMeasuredWidth(), 0, 0);
					animOut.setDuration(350);
					animOut.setFillAfter(false);
					animOut.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}
						public void onAnimationRepeat(Animation animation) {
						}
						public void onAnimationEnd(Animation animation) {
							isOpenBrowser = false;
							finishActivity();
						}
					});

					// The offerwall starts 90% of the width to the left; for a width of 1080 it
					// slides from -972 to 0 over the same 350 ms.
					TranslateAnimation animIn = new TranslateAnimation((int) (((View) webView.getParent()).getMeasuredWidth() * -0.9),0, 0, 0);
					animIn.setDuration(350);
					animIn.setFillAfter(false);

					((View) webView.getParent()).startAnimation(animOut) ;
					if(ApAbstractOfferwallActivity.container != null)
						ApAbstractOfferwallActivity.container.startAnimation(animIn);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Generic failure dialog. Its button closes the screen through finishActivity.
	 */
	public void makeAlertDialog(){
		apLog.logging(LOG_TAG ,"[BRIDGE] HttpUrlError : " + mHttpUrl, 0);

		AlertDialog.Builder alert = new AlertDialog.Builder(this)
		.setTitle("[ADPOPCORN]")
		.setMessage("문제가 발생 했습니다. 다시 시도해 주세요.")
		.setCancelable(false)
		.setNegativeButton(jsonParser.error_alert_close_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finishActivity();
			}
		});
		alert.show();
	}

	/**
	 * Each response gets its own parser built around this activity, so results come back through
	 * the public callbacks below.
	 */
	public void getJsonParserResult(String responseString) {
		APListSchemeJsonParser sJsonParser = new APListSchemeJsonParser(responseString, this, mContext);
		sJsonParser.schemeJsonParser();
	}

	public void getRewardComplteJsonParseResult(String responseString) {
		APListSchemeJsonParser rJsonParser = new APListSchemeJsonParser(responseString, this, mContext);
		rJsonParser.GetRewardCompleteResultJsonParser();
	}

	public void getReJsonParserResult(String resString){
		APListSchemeJsonParser sJsonParser = new APListSchemeJsonParser(resString, this, mContext);
		sJsonParser.re_schemeJsonParser();
	}

	/**
	 * Called with a package name for the campaign. It caches the name, then scans the installed
	 * applications with a case-insensitive name match. Not installed answers the page (true, 100),
	 * meaning the user may join; installed answers (false, 200). When isResult is false or the
	 * scheme is empty, the page gets no answer.
	 */
	public void getSchemeCallback(boolean isTest, boolean isResult, int resultCode, String scheme){
		if(isResult){
			if(scheme != null && !scheme.equalsIgnoreCase("")){
				schemeMap.put(campaignkey,scheme);
				isEnable = true;

				PackageManager pm = mContext.getPackageManager();
				List<ApplicationInfo> appList = pm.getInstalledApplications(0);
				Iterator<ApplicationInfo> i = appList.iterator();

				// Every installed application is scanned; a match only sets the flag, so the
				// result does not depend on list order.
				while(i.hasNext()){
					ApplicationInfo app = i.next();
					if ( app.packageName.equalsIgnoreCase(scheme) ){
						isEnable = false;
					}
				}

				if( isEnable ){
					schemeCampaignJavaScriptCaller(true, 100 , "not yet installed application");
					apLog.logging(LOG_TAG ,scheme + " application is not installed! can join to campaign!" , 2);
				}
				else{
					schemeCampaignJavaScriptCaller(false, 200, "already installed application");
					apLog.logging(LOG_TAG ,scheme + " application is installed! cannot join to campaign!" , 2);
				}
			}
		}
	}
	/**
	 * A successful reward request clears the campaign's stored attributes. In every case the
	 * result is passed on to the page's download callback.
	 */
	public void getResultRewardCompleteRequest(boolean isTest,boolean isResult,int resultCode, String resultMsg){
		//RequestReward Result Callback

		if(isResult){
			removePreferAttr();
		}

		checkAppDownloadJavaScriptCaller(isResult, resultCode, resultMsg);
	}
	/**
	 * Example: (true, 100, "not yet installed application") loads
	 * "javascript:window.ap_cores.check_ap_scheme_callback(true,100,'not yet installed
	 * application');". The message is inserted without escaping.
	 */
	public void schemeCampaignJavaScriptCaller( boolean isResult, int resultCode, String resultMsg  ){
		String format = "javascript:window.ap_cores.check_ap_scheme_callback(%b,%d,'%s');";
		String url = String.format( format, isResult, resultCode, resultMsg);
		webView.loadUrl(url);
		apLog.logging(LOG_TAG, url, 3 );
	}

	public void checkAppDownloadJavaScriptCaller( boolean isResult, int resultCode, String resultMsg){
		// Backslashes are doubled before quotes are escaped, so the added escapes are not
		// themselves doubled. For example, it's becomes it\'s inside the quoted argument.
		String format = "javascript:window.ap_cores.check_ap_download_callback(%b,%d,'%s');";
		// the server's message stays one quoted string in the script
		final String url = String.format( format, isResult, resultCode, resultMsg.replace("\\", "\\\\").replace("'", "\\'") );
		apLog.logging(LOG_TAG, url, 3 );
		// the page's bridge thread also calls here: the WebView is driven on the UI thread
		handler.post(new Runnable() {
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	/**
	 * Second step of check_ap_download when the package name was not cached: store it, then run
	 * the install check with the ptid and live flag saved earlier.
	 */
	public void getReSchemeCallback(boolean isTest, boolean isResult, int resultCode, String scheme){
		schemeMap.put(campaignkey,scheme);
		check_install_application( campaignkey, pTid, isLive ); 
	}

	/**
	 * 
	 * @param campaignKey		the campaign key matching with scheme
	 * @param ptid				ptid query string
	 * @param isLive			whether the live server is used
	 */
	private void check_install_application( String campaignKey, String ptid, Boolean isLive ){
		// Checks whether the cached package for campaignKey is installed. If it is, a signed
		// reward request is sent on a new HttpThread; if not, the page's download callback gets
		// (false, 200). Every failure reports (false, 0, "unKnown Error!").
		try {
			String pTid			= "";
			boolean isInstalled = false;

			// Everything after the first "ptid=" is kept. "a=1&ptid=XYZ" gives "XYZ", while
			// "ptid=XYZ&b=2" gives "XYZ&b=2". Text that contains "ptid" but not "ptid=" throws,
			// and the outer catch reports it.
			if(ptid != null && ptid.contains("ptid")){
				pTid	= ptid.split("ptid=")[1];
			}
			else{
				apLog.logging(LOG_TAG ,"[BRIDGE] ptid Error", 0);
				checkAppDownloadJavaScriptCaller(false, 0, "unKnown Error!");
				return;
			}

			// When nothing is cached, scheme is null; no package name equals null, so the app
			// counts as not installed.
			String scheme	= schemeMap.get(campaignKey);

			PackageManager pm = mContext.getPackageManager();
			List<ApplicationInfo> appList = pm.getInstalledApplications(0);
			Iterator<ApplicationInfo> i = appList.iterator();

			while(i.hasNext()){
				ApplicationInfo app = i.next();
				if ( app.packageName.equalsIgnoreCase(scheme) ){

					// 지정한 패키지명의 앱이 설치되어 있음
					isInstalled = true;
				}
			}

			if( isInstalled ){
				String urlHost;
				if ( isLive ){
					urlHost = REQ_APP_SCHEME_REWARD_LIVE_URL;
				}
				else{
					urlHost = REQ_APP_SCHEME_REWARD_STAGE_URL;
				} 

				// The signature is getHmacParam over puid followed by pTid, keyed with the
				// campaign key. The plain query "puid=..&ptid=..&sign=.." is Base64-encoded as a
				// whole.
				String parameterFormat = "puid=%s&ptid=%s&sign=%s";
				String puid				= APConfigHelper.getAESPuid(mContext);
				String plainText		= puid + pTid;
				String secretKey		= campaignKey;

				try {
					String signedValue		= APConfigHelper.getHmacParam( secretKey, plainText );

					String parameterUrl		= APBase64.encodeString(String.format(parameterFormat, puid, pTid, signedValue));
					String requestUrl		= urlHost + parameterUrl;

					apLog.logging(LOG_TAG ,"[BRIDGE] Reward Request Url : " + requestUrl, 2);
					HttpThread ht		= new HttpThread(requestUrl, REQ_REWARD_DES);
					// start() runs this request on its own thread, unlike the scheme lookup; the
					// reply returns as REQ_REWARD_DES.
					ht.start();
				} catch (Exception e) {
					apLog.logging(LOG_TAG ,e.getStackTrace(), "Error in Scheme Campaign : " + e, 0);
					checkAppDownloadJavaScriptCaller( false, 0, "unKnown Error!"  );
					e.printStackTrace();
				}
			}
			else{
				checkAppDownloadJavaScriptCaller( false, 200, "The Application is not installed");
			}
		} catch (Exception e) {
			apLog.logging(LOG_TAG ,e.getStackTrace(), "Error in Scheme Campaign : " + e, 0);
			checkAppDownloadJavaScriptCaller( false, 0, "unKnown Error!"  );
			e.printStackTrace();
		}		
	}

	/**
	 * One GET per instance. The body or the exception is handed to the activity's Handler, tagged
	 * with the request code.
	 */
	class HttpThread extends Thread {
		private String url = "";
		private int requestType = 0;
		private String httpResponseString = "";
		private Message message;

		public HttpThread(String url, int requestType) { 
			this.url = url;
			this.requestType = requestType;
		}

		public void run() {
			try {			
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);

				HttpParams params = httpClient.getParams();
				// 3000 ms for connecting and 3000 ms for each socket read; a slow server ends up
				// on the error path.
				HttpConnectionParams.setConnectionTimeout(params, 3000);
				HttpConnectionParams.setSoTimeout(params, 3000);

				HttpResponse httpResponse = httpClient.execute(httpGet);

				HttpEntity httpEntity = httpResponse.getEntity();

				httpResponseString = EntityUtils.toString(httpEntity);

				String logMessage = "HTTP JSON Response = " + httpResponseString;
				StackTraceElement[] Trace = (new Throwable()).getStackTrace();
				apLog.logging(ADPOPCORNHTTP_TAG, Trace, logMessage, 3 );

				// The whole response body is sent as a String; the Handler passes it to the parser
				// chosen by requestType.
				message = new Message(); 
				message.what = requestType;
				message.obj = httpResponseString;

				handler.sendMessage(message);
			} catch (Exception e) {
				StackTraceElement[] Trace = (new Throwable()).getStackTrace();
				apLog.logging(ADPOPCORNHTTP_TAG, Trace, e.toString(), 0 );

				// The exception travels in obj and the request code in arg1, so the Handler can
				// pick which page callback reports the failure.
				message = new Message(); 
				message.what = GET_ERROR_DES;
				message.arg1 = requestType;
				message.obj = e;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Removes every "<key>_<campaignkey>" entry named in the index string. The index stored under
	 * campaignkey itself is left in place.
	 */
	private void removePreferAttr(){
		apLog.logging("[BRIDGE]", "[GET KEYS] by campaignkey:" + campaignkey, 3);
		try {

			// A missing or empty index means nothing was stored for this campaign, so nothing is
			// removed.
			String keys = apEventPrefer.getString(campaignkey, null);

			if(keys != null && keys.length() > 0){
				String rootString[] = keys.split(apDelimeter);
				for(int i=0 ; i<rootString.length ; i++){
					String key = rootString[i];

					// Removals are only staged in the shared editor; the single commit below
					// writes them together.
					prefEditor.remove(key + "_" + campaignkey);
					apLog.logging("[BRIDGE]", "Found SP key by campaignkey:" + campaignkey + " key: "+ key, 3);
				}

				prefEditor.commit();
			}
		} catch (Exception e) {
			apLog.logging(LOG_TAG ,e.getStackTrace(), "[BRIDGE] remove Prefer Attr by campaignkey:" + campaignkey + "error - " + e, 0);
			e.printStackTrace();
		}
	}

	private class AndroidBridgeEventHandler{
		private WeakReference<APWebViewDialog> webViewDialogReference;
		private Context context = null;
		private ApAbstractBridgeActivity activity;

		public AndroidBridgeEventHandler(Context context){
			this.context = context;
			// The context must be the activity itself; any other Context fails this cast.
			activity = (ApAbstractBridgeActivity) context;
			apLog.logging(LOG_TAG, "[BRIDGE] hibrid method setup complete.", 3);
		}

		public void setContext(Context context){
			this.context = context;
			activity = (ApAbstractBridgeActivity) context;
		}	

		/**
		 * Called by the page when an event finishes. It notifies the SDK listener side with the
		 * item key.
		 */
		@JavascriptInterface
		public void eventComplete(String itemKey){
			AdPOPcornSDK.onCompletedEvent(itemKey);

			// Static counter shared by the whole process; it is incremented once for each
			// completed event.
			APCampaignSequence.STATUS_VERSION++;

			apLog.logging(LOG_TAG ,"[BEIDGE] close event page. ", 3);
			apLog.logging(LOG_TAG ,"[BRIDGE] Complete event. Get reward item key : " + itemKey, 3);
		}	

		/**
		 * Closes this screen, reports the close, and also finishes the offerwall screen when one
		 * is still referenced.
		 */
		@JavascriptInterface
		public void eventPageClose(){
			activity.webViewProgressDialog = null;
			
			activity.finishActivity();
			AdPOPcornSDK.onClosedAdPage();
			if(activity.showListActivity != null)
				activity.showListActivity.finish();
		}

		/**
		 * The "more campaigns" button. A live offerwall screen is revealed with the reverse slide.
		 * Without one, or while it is finishing, a new list is opened (when allowed) and this
		 * screen closes.
		 */
		@JavascriptInterface
		public void clickMoreItemInWebView(){
			activity.webViewProgressDialog = null;

			logMessage = "Click Get More Campaign Button in Reward Popup";
			apLog.logging(ADPOPCORNHTTP_TAG , logMessage , 3);
			//tracking
			AdPOPcornLauncher.getAdPOPcornSDKVer2(activity.mContext).tracking("open_offerwall_from_reward_popup",activity.adpopcorn_bridge_trackingId);

			// isFinishing marks an offerwall that is already closing, so the slide would reveal
			// nothing and a new list is opened instead.
			if( activity.showListActivity != null) { 
				if(activity.showListActivity.isFinishing())                      
				{
					if(isListButtonEnable){
						activity.returnToList();
					}
					activity.finishActivity();
				}
				else{
					activity.finishWithAnimation();
				}
			} 
			else {
				if(isListButtonEnable){
					activity.returnToList();
				}
				activity.finishActivity();
			}
		}

		/**
		 * Native replacement for a page alert, built on the bridge's context. Its only button just
		 * dismisses it.
		 */
		@JavascriptInterface
		public void alert( String msg ){
			try {
				final AlertDialog.Builder showJoinAlert = new AlertDialog.Builder(context);
				showJoinAlert.setTitle("adpopcorn");
				showJoinAlert.setMessage(msg);
				showJoinAlert.setCancelable(false);
				showJoinAlert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				showJoinAlert.show();                 		              			 
			} catch (Exception e) {
				apLog.logging(LOG_TAG ,e.getStackTrace(), "[BRIDGE] error - open hibrid alert dialog : " + e, 0);
				e.printStackTrace();
			}
		}

		/**
		 * Opens an ad page. An empty or null URL is only logged.
		 */
		@JavascriptInterface 
		public void showAdPage( String url ){
			apLog.logging(LOG_TAG ,"[BRIDGE] onback with status : " + activity.apEventPrefer.getString("status_"+activity.campaignkey, "" )+ ", campaign key : " + activity.campaignkey , 3);
			apLog.logging(LOG_TAG ,"[BRIDGE] this campaign Type is :: " + campaignType , 3);
			apLog.logging(LOG_TAG ,"[BRIDGE] this campaign Type has landingByBrowser value :: " + String.valueOf(activity.landingByBrowser), 3);

			// landingByBrowser is false: the URL opens in an in-app dialog, shown 500 ms later on
			// the UI thread through the activity's Handler.
			if(!activity.landingByBrowser){
				try {
					if(url == null || url.equals("")){					
						apLog.logging(LOG_TAG ,"[WebViewDialog] error - Webview.loadurl's parameter is set to null or empty string : " + url, 0);
					}
					else{
						final APWebViewDialog dialog = new APWebViewDialog(context);
						webViewDialogReference = new WeakReference<APWebViewDialog>(dialog);
						dialog.SetHttpUrl(url);
						activity.handler.postDelayed(new Runnable() {        
							public void run() {      
								dialog.show();
							}        
						}, 500);
						
					}
				} catch (Exception e) {
					apLog.logging(LOG_TAG ,e.getStackTrace(), "[BRIDGE] error - show webview dialog : " + e, 0);
					e.printStackTrace();
				}
			}
			else{
				try {
					if(url == null || url.equals("")){					
						apLog.logging(LOG_TAG ,"[BRIDGE] error - Web browser intent is set to null or empty string : " + url, 0);
					}
					else{
						// landingByBrowser is true: the URL goes to whatever app handles
						// ACTION_VIEW. isOpenBrowser is set first, and onSaveInstanceState records
						// it.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						isOpenBrowser = true;
						browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);                		
						context.startActivity(browserIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Writes the static flag, so it also affects later instances until the next onCreate
		 * resets it.
		 */
		@JavascriptInterface 
		public void setIsListButtonEnable( boolean isEnable ){
			isListButtonEnable = isEnable;
			apLog.logging(LOG_TAG ,"[BRIDGE] setIsListButtonEnable() : " + isEnable  , 3);

			apLog.logging(LOG_TAG ,"[BRIDGE] **** setPreferInfo Start ****"  , 3);
			apLog.logging(LOG_TAG ,"   "  , 3);
		}

		/**
		 * Sets the key that names every preference entry and scheme cache lookup. The page must
		 * call it before any attribute or status call.
		 */
		@JavascriptInterface
		public void setCampaignKey( String cKey ){
			activity.campaignkey = cKey;
			apLog.logging(LOG_TAG ,"[BRIDGE] **** setPreferInfo Start ****"  , 3);
			apLog.logging(LOG_TAG ,"[BRIDGE] setCampaignKey : " + cKey  , 3);
		}

		@JavascriptInterface
		public void setLandingByBrowser(boolean flag){
			apLog.logging(LOG_TAG ,"[BRIDGE] landingByBrowser : "+flag , 3);
			activity.landingByBrowser = flag;
		}

		@JavascriptInterface
		public void setEventAttr(String key, String value){
			if(value == null || value.equals("")){
				apLog.logging(LOG_TAG ,"[BRIDGE] [Error] Value is " + value, 0);
			}
			else{
				prefEditor.putString(key + "_" + activity.campaignkey, value);

				String keys = activity.apEventPrefer.getString(activity.campaignkey, "");

				// A key already in the index is not added again; its value is simply overwritten.
				if(!java.util.Arrays.asList(keys.split(apDelimeter)).contains(key)){
					String val = key;

					if(keys.length() > 0){
						val = keys + apDelimeter + val;
					} 
					prefEditor.putString(activity.campaignkey, val);
				}

				prefEditor.commit();

				apLog.logging(LOG_TAG ,"[BRIDGE] [SP Key, Value] " + key + " & " + value , 3);
				apLog.logging(LOG_TAG ,"[BRIDGE] [SP Keys] " + keys , 3);
			}
		}

		@JavascriptInterface
		public void removeEventAttr(){
			activity.removePreferAttr();
		}

		@JavascriptInterface
		public void setCampaignType( String type ){
			campaignType = type;
		}

		@JavascriptInterface
		public void setEventStatus( String status ){
			activity.eventStatus = status;
			apLog.logging(LOG_TAG ,"[BRIDGE] eventStatus : "+activity.eventStatus, 3);
		}

		/**
		 * Builds a JSON string from the campaign's stored attributes. For the example above it
		 * returns {"result":true,"status":"PARTICIPATE","step":"2"}. When there is no index, or
		 * every stored value is empty, it returns {"result":false}.
		 */
		@JavascriptInterface
		public String getEventStatus(){
			String returnString = "";

			String startFormat 		= "{\"result\":true";
			String middleFormat 	= ",\"%s\":\"%s\"";
			String endFormat 		= "}";

			String keys = activity.apEventPrefer.getString(activity.campaignkey, null);

			if(keys != null && keys.length() > 0){
				String keyRootString[] = keys.split(apDelimeter);
				if(keyRootString != null && keyRootString.length > 0){
					for(int i=0 ; i< keyRootString.length ; i++){
						String  key = keyRootString[i];
						String val = activity.apEventPrefer.getString(key+"_"+activity.campaignkey, "");

						if(!val.equals("")){
							// Double quotes inside values are backslash-escaped so the JSON stays
							// valid; keys are inserted as they are.
							returnString += String.format(middleFormat, key, val.replaceAll("\"", "\\\\\"") );
						}
					}

					if(returnString.equals("")){
						returnString = "{\"result\":false}";
					}
					else{
						returnString = startFormat + returnString + endFormat;
					}

					apLog.logging(LOG_TAG, "[BRIDGE] returnString : " + returnString, 3);

					return returnString;
				}
			}
			else{
				returnString = "{\"result\":false}";
				return returnString;
			}

			return returnString;
		}

		/**
		 * Returns the same puid value that the scheme and reward requests send.
		 */
		@JavascriptInterface
		public String getDUID(){
			return APConfigHelper.getAESPuid(context);
		}

		/**
		 * Answered by the subclass through mContext, so the page learns which kind of screen hosts
		 * it.
		 */
		@JavascriptInterface
		public boolean isPointApp(){
			return ((ApAbstractBridgeActivity) activity.mContext).isPointAppWv();
		}

		/**
		 * Stored in static fields of the offerwall class, so the values outlive this screen and
		 * getPointInfo returns them later.
		 */
		@JavascriptInterface 
		public void setPointInfo( String jsonString , String userId, String sessionId ){
			apLog.logging(LOG_TAG, "[BRIDGE] setPointInfo - " + jsonString  , 3);
			ApAbstractOfferwallActivity.pointUserInfoString = jsonString;
			ApAbstractOfferwallActivity.ptUserId = userId;
			ApAbstractOfferwallActivity.ssoid = sessionId;
		}

		/**
		 * Returns an empty string rather than null when nothing has been set.
		 */
		@JavascriptInterface 
		public String getPointInfo(){
			String returnString = "";
			if (ApAbstractOfferwallActivity.pointUserInfoString != null){ 
				apLog.logging(LOG_TAG, "[BRIDGE] getPointInfo - " + ApAbstractOfferwallActivity.pointUserInfoString + returnString  , 3);
				returnString = ApAbstractOfferwallActivity.pointUserInfoString;
			}
			return returnString;
		}

		@JavascriptInterface
		public void throwError( String msg ){
			apLog.logging(LOG_TAG  ,"[BRIDGE] try-catch error : "+ msg, 0 );
		}

		/**
		 * Arguments arrive as "campaignKey=<key>" and "isLive=<flag>"; the text after each marker
		 * is used. Only "true", in any case, counts as live. Parse errors are logged and the page
		 * gets no answer.
		 */
		@JavascriptInterface
		public void check_ap_scheme(String ckey, String islive){
			String queryDictionaryString	= ckey;
			/**
			 * ckey, islive 에서 campaignKey, isLive 값을 분리
			 */
			try {
				String campaignKey 		= queryDictionaryString.split("campaignKey=")[1];
				boolean isLive 			= Boolean.valueOf(islive.split("isLive=")[1]);
				apLog.logging(LOG_TAG ,"[BRIDGE] check_ap_scheme : " + campaignKey + " : " + isLive, 2); 
				activity.isCheckDownload = false;

				activity.getAdpopcornAppScheme(campaignKey, isLive);
			} catch (Exception e) {
				apLog.logging(LOG_TAG ,"[BRIDGE] error : " + e ,0);
			}	
		}

		/**
		 * Checks whether the campaign app has been installed so the reward can be claimed. Unlike
		 * check_ap_scheme, malformed arguments are not caught here.
		 */
		@JavascriptInterface
		public void check_ap_download(String ckey, String ptid, String islive){
			apLog.logging(LOG_TAG ,"[BRIDGE] check_ap_download queryDictionary : " + ckey + " : "  + ptid + " : "  + islive , 2); 
			apLog.logging(LOG_TAG ,"is SchemeMap : " + String.valueOf(schemeMap), 2); 

			activity.isCheckDownload = true;
			/**
			 * ckey, islive 에서 campaignKey, isLive 값을 분리
			 */
			String campaignKey;
			String[] isLiveRootString;

			// Input without "campaignKey=" or "isLive=" has no element at index 1 and throws.
			String[] ckeyRootString = ckey.split("campaignKey=");
			campaignKey = ckeyRootString[1];

			isLiveRootString			= islive.split("isLive=");
			isLive	= Boolean.valueOf(isLiveRootString[1]);

			// Without a cached package name, the ptid and live flag are saved to statics, because
			// the install check resumes in getReSchemeCallback once the lookup returns.
			if(!schemeMap.containsKey(campaignKey)){
				pTid = ptid;
				activity.getAdpopcornAppScheme(campaignKey, isLive);
			}
			else{
				activity.check_install_application( campaignKey, ptid, isLive );
			}
		}
	}

	/**
	 * Manages the progress dialog around page loads and keeps event pages tagged with the WebView
	 * marker.
	 */
	private class AdPOPcornWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			apLog.logging(LOG_TAG , "onLoadResource int WebViewClient", 3);        	       	

		}

		/**
		 * A URL with a fragment is reloaded without it. An event page ("/view/Event/") that lacks
		 * the marker is reloaded with "&androidWebView=true" appended, and only the tagged load
		 * goes on to the progress handling.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) { 
			if(url.contains("#")){
				webView.loadUrl(url.substring(0, url.indexOf("#")));
			}

			if(!url.contains("androidWebView=true") && url.contains("/view/Event/")){
				view.loadUrl(url + "&androidWebView=true");
			}
			else{
				super.onPageStarted(view, url, favicon);

				if(url == null || url.equals("") || url.contains("about:blank")){
					apLog.logging(LOG_TAG ,"PageOnStarted - Webview.loadurl's parameter is set to null or empty string error : " + url, 0);				
				}
				else{
					// Only non-blank URLs are recorded and shown with progress.
					dynamicWebUrl = url;

					apLog.logging(LOG_TAG ,"webView started!!", 3);

					try {
						// onPageFinished clears the dialog after each load, so a new one is
						// created here for the next load.
						if(webViewProgressDialog == null){
							makeProgressDialog();
						}

						if(webViewProgressDialog != null && webView.isShown()) {
								URL webUrl	 = new URL(url);
								String domain = webUrl.getHost();
								// The SDK's own hosts show the standard loading text; any other
								// host shows its domain name in the loading message.
								if(domain.contains("adbrix") || domain.contains("igaworks") || domain.contains("adpopcorn")) {
									webViewProgressDialog.setMessage(jsonParser.noti_webview_loading);
								}
								else{
									webViewProgressDialog.setMessage(domain + " 으로 이동 중입니다.");
								}

								webViewProgressDialog.show();

								apLog.logging(LOG_TAG, "webView started. IsWebViewProgressDialongShowing?  " + webViewProgressDialog.isShowing(), 3); 
						}
						else {
							apLog.logging(LOG_TAG ,"webView started!!  webViewProgressDialog is null", 3);
						}
					} catch (Exception e) {
						apLog.logging(LOG_TAG ,e.getStackTrace(), "webView progress dialog showing error : " + e, 0);
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Dismisses and drops the progress dialog, marks the page finished for the join dialog,
		 * and flushes cookies to storage.
		 */
		public void onPageFinished(WebView view, String url) {
			apLog.logging(LOG_TAG ,"[BRIDGE] onPageFinished Url : " + url , 3);
			super.onPageFinished(view, url);

			apLog.logging(LOG_TAG ,"webView finished ", 3);

			try {
				if(webViewProgressDialog != null && webViewProgressDialog.isShowing()){
						webViewProgressDialog.dismiss();

						apLog.logging(LOG_TAG, "webView finished. IsWebViewProgressDialogShowing? " + webViewProgressDialog.isShowing(), 3); 
						webViewProgressDialog  = null;
				}
				else{
					apLog.logging(LOG_TAG ,"webView finished!!  webViewProgressDialog = null or not showing", 3);
				}
			} catch (Exception e) {
				apLog.logging(LOG_TAG ,e.getStackTrace(), "webView progress dialog dismiss error : " + e, 0);

				e.printStackTrace();
			}

			// Set even when no dialog was showing, so a later join confirmation does not show a
			// progress bar that would never be dismissed.
			pageFinished = true;
			CookieSyncManager.getInstance().sync();


		}

		/**
		 * Returns the static URL recorded in onPageStarted, which may come from another instance's
		 * WebView.
		 */
		public String GetDynamicWebUrl(){
			return dynamicWebUrl;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			// 로딩중 에러가 나면 여기로 들어옵니다.
			super.onReceivedError(view, errorCode, description, failingUrl);
			apLog.logging(LOG_TAG ,"WebPage Loading Error", 0);
		}
	}

	/**
	 * Forwards load progress to the Handler as PROGRESS_RATE_DES; the Handler updates the dialog
	 * only while it is showing.
	 */
	private class AdPOPcornWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();

			b.putInt("progress", newProgress);
			msg.what = PROGRESS_RATE_DES;
			msg.setData(b);

			handler.sendMessage(msg);
		}     
	}

	/**
	 * CookieSyncManager must exist before onResume and onPause use getInstance. The bridge is
	 * rebound here in case another instance moved it or onDestroy cleared it.
	 */
	protected void onStart(){
		super.onStart();
		CookieSyncManager.createInstance(this);

	 	if(bridgeEventHandler == null){
        	bridgeEventHandler = new AndroidBridgeEventHandler(mContext);
        }
        else{
        	bridgeEventHandler.setContext(mContext);
        }
        
        webView.addJavascriptInterface(bridgeEventHandler, "inApp");
		
		apLog.logging(LOG_TAG, "[BRIDGE] WEBVIEW ONSTART", 3);
	}

	/**
	 * Styler fields are refilled first, so screens reached from here see the stored values. The
	 * bridge is then registered again with this screen.
	 */
	protected void onResume(){
		getCustomDesign();

		super.onResume();
		CookieSyncManager.getInstance().startSync(); 

		apLog.logging(LOG_TAG, "[BRIDGE] WEBVIEW ONRESUME", 3);
		
        if(bridgeEventHandler == null){
        	bridgeEventHandler = new AndroidBridgeEventHandler(mContext);
        }
        else{
        	bridgeEventHandler.setContext(mContext);
        }
        
        webView.addJavascriptInterface(bridgeEventHandler, "inApp");

		apLog.logging(LOG_TAG, "isopenBrowser = " + isOpenBrowser, 3);
	}

	protected void onPause(){
		CookieSyncManager.getInstance().stopSync();

		apLog.logging(LOG_TAG, "[BRIDGE] WEBVIEW ONPAUSE", 3);

		super.onPause();
	}

	/**
	 * A showing progress dialog is dismissed and dropped when the screen leaves view.
	 */
	protected void onStop(){
		super.onStop();
		try {
			if(webViewProgressDialog != null){

				if(webViewProgressDialog.isShowing()) {
					webViewProgressDialog.dismiss();
					webViewProgressDialog = null;
				}
			}
		} catch (Exception e) {
			apLog.logging(LOG_TAG ,e.getStackTrace(), "webView progress dialog dismiss error : " + e, 0);
			e.printStackTrace();
		}

		apLog.logging(LOG_TAG, "[BRIDGE] WEBVIEW ONSTOP", 3);
	}
	
	/**
	 * Clears the static bridge. The next instance to start creates a fresh one bound to itself.
	 */
	protected void onDestroy(){
		super.onDestroy();
		bridgeEventHandler = null;

		apLog.logging("[BRIDGE]", "WEBVIEW ONDESTROY", 3);
	}
	
	/**
	 * isBridgeResume is set to true before saving, so a recreated screen can tell that it was
	 * restored. The WebView's history is stored in the same bundle.
	 */
	protected void onSaveInstanceState(Bundle outState){
		outState.putBoolean("isOpenBrowser",isOpenBrowser);
		isBridgeResume = true;
		outState.putBoolean("isBridgeResume", isBridgeResume);

		webView.saveState(outState);

		apLog.logging(LOG_TAG, "WebView onSaveInstanceState " + isOpenBrowser, 3);

		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Restores the flags, and restores the page only once webView exists; the first call, from
	 * onCreate, skips that part.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		isOpenBrowser = savedInstanceState.getBoolean("isOpenBrowser");
		isBridgeResume = savedInstanceState.getBoolean("isBridgeResume");

		// After the page state is restored, the bridge is registered again so the restored page
		// can reach native code.
		if(webView !=null){
			webView.restoreState(savedInstanceState);
			
			if(bridgeEventHandler == null){
            	bridgeEventHandler = new AndroidBridgeEventHandler(mContext);
            }
            else{
            	bridgeEventHandler.setContext(mContext);	
            }
            webView.addJavascriptInterface(bridgeEventHandler, "inApp");
		}

		apLog.logging(LOG_TAG, "WebView onRestoreInstanceState " + isOpenBrowser + " // " + isBridgeResume, 3);
		super.onRestoreInstanceState(savedInstanceState);
	}
}
