/*
 * Builds the screen that hosts an offer's web view under a custom top bar. initBridgeAttr locks
 * the current orientation and measures the window less the status bar into width, height and w_h.
 * getWebviewLayoutParam and getParentLayoutParam read those fields, so that measuring has to
 * happen first. makeTopNaviBar adds a bar to parentView with a logo, a close button and an
 * optional list button. startParticipationProcess either shows the page at once with touches
 * enabled, or blocks touches and asks the user to join first.
 */
package com.IGAWorks.AdPOPcorn.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.IGAWorks.AdPOPcorn.Style.AdPOPcornStyler;
import com.IGAWorks.AdPOPcorn.cores.common.APLog;
import com.IGAWorks.AdPOPcorn.cores.listView.APListImageDownloader;
import com.IGAWorks.AdPOPcorn.interfaces.AdPOPcornLauncher;

/**
 * AdPOPcorn Bridge Activity
 * ApAbstractBridgeActivity상속 
 * 브릿지 액티비티 화면 구성
 */
public class ApBridgeActivity extends ApAbstractBridgeActivity {
	private APLog apLog = new APLog();
	private boolean landscapeMode;

	private ImageView listImageButton;

	private LinearLayout topNaviBar;

	private int width;
	private int height;
	private int w_h;
	
	private boolean isInlineMode;
	private String logoUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// Assigned before super.onCreate so mContext is already set for anything the base onCreate
		// does with it.
		mContext = this;

		super.onCreate(savedInstanceState);
	}

	/**
	 * <pre>
	 * 화면 방향 설정 및 윈도우 크기 확인 overriding
	 * </pre>
	 */
	protected void initBridgeAttr() {
		// setConfiguration sets landscapeMode, which getWebviewLayoutParam later reads to pick the
		// web view height.
		setConfiguration();
		getWindowRect();
	}
	
	/**
	 * <pre>
	 * 참여 프로세스 시작 overriding
	 * </pre>
	 */
	protected void startParticipationProcess() {
		boolean isPopiconMode = receivedIntent.getBooleanExtra("isPopiconMode", false);
		// Returning true consumes every touch, so the page cannot be scrolled or tapped while the
		// join prompt is pending.
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Any one of the popicon extra, an opened browser or a resumed bridge skips the prompt.
		if(isPopiconMode || isOpenBrowser || isBridgeResume) {
			apLog.logging("[ADPOPCORN]", " PopiconMode !, isPopiconMode: " + isPopiconMode + "   isOpenBrowser: " + isOpenBrowser , 3);
			// Returning false hands touches back to the web view, undoing the blocking listener
			// set just above.
			webView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			makeProgressDialog();
			setContentView(parentView);
		} else {
			apLog.logging("[ADPOPCORN]", " ListMode !, isPopiconMode: " + isPopiconMode + "   isOpenBrowser: " + isOpenBrowser , 3);
			// In list mode the content view is not set here; the join dialog built from title and
			// message comes first.
			makeAlertCanYouJoin(title , message);
		}
	}

	/**
	 * <pre>
	 * 웹뷰 레이아웃 파라미터 설정 메서드
	 * AbstractBridge 클래스의 메서드를 오버라이딩 
	 * </pre>
	 * @return webview Layout paramiters
	 */
	protected ViewGroup.LayoutParams getWebviewLayoutParam() {
		// The WRAP_CONTENT value is always replaced by one of the two branches below. Landscape
		// fills the parent height; portrait uses w_h. For example, an 800 px display with a 25 px
		// status bar gives height 775 and w_h 720.
		ViewGroup.LayoutParams webViewLayout = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (landscapeMode) {
			webViewLayout = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.FILL_PARENT);
		} else {
			webViewLayout = new ViewGroup.LayoutParams(width, w_h);
		}
		return webViewLayout;
	}

	/**
	 * <pre>
	 * ContentView 레이아웃 파라미터 설정 메서드
	 * AbstractBridge 클래스의 메서드를 오버라이딩 
	 * </pre>
	 * @return layout
	 */
	protected ViewGroup.LayoutParams getParentLayoutParam() {
		// The full display width by the display height less the status bar height, as measured in
		// getWindowRect.
		return new ViewGroup.LayoutParams(width, height);
	}

	/**
	 * <pre>
	 * 상단 네비게이션바 추가 overriding
	 * </pre>
	 */
	protected void initBridgeTopLayout() {
		makeTopNaviBar();
	}

	/**
	 * <pre>
	 * 하단 네비게이션바 추가 overriding
	 * </pre>
	 */
	protected void initBridgeBottomLayout() {}

	/**
	 * <pre>
	 * 액티비티 종료
	 * </pre>
	 */
	protected void finishActivity() {
		if (webView != null) {
			// Loading a blank page stops the current page's content before the activity finishes.
			webView.loadUrl("about:blank");
		}
		isOpenBrowser = false;
		finish();
	}

	/**
	 * <pre>
	 * 오퍼월 리스트 복귀시 관련 인텐트 처리 메서드 overriding
	 * </pre>
	 */
	protected void returnToList() {
		// Passes on the list JSON URL and status bar height so the reopened list loads the same
		// source and measures the window the same way.
		Intent listIntent = new Intent(mContext, ApOfferwallActivity.class).putExtra("adpopcorn_json_list_url", adListJsonUrl).putExtra("adpopcorn_statusbar_h", statusBarHeight);
		mContext.startActivity(listIntent);
	}

	/**
	 * <pre>
	 * 포인트 활용 관련 앱내 Webview 확인 메서드 overriding
	 * </pre>
	 * @return false 항상 false
	 */
	protected boolean isPointAppWv() {
		return false;
	}

	/**
	 * <pre>
	 * 방향정보 확인 메서드
	 * </pre>
	 */
	public void setConfiguration() {
		// Locks the requested orientation to the one in effect now, so the sizes measured
		// afterwards stay valid. Any other orientation value leaves landscapeMode unchanged and
		// the orientation unlocked.
		Configuration config = getResources().getConfiguration();
		switch (config.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			landscapeMode = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			landscapeMode = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
	}

	/**
	 * <pre>
	 * 상단 네비게이션 바 구성 
	 * </pre>
	 */
	private void makeTopNaviBar() {
		isInlineMode = receivedIntent.getBooleanExtra("isInlineMode", false);
		logoUrl = receivedIntent.getStringExtra("logo");
		
		// f_h takes the longer screen side, so the bar height is the same in portrait and
		// landscape.
		int f_w = width;
		int f_h = height;
		if (width > height) {
			f_h = width;
		} else {
			f_h = height;
		}

		topNaviBar = new LinearLayout(mContext);
		// Height is 8% of the longer side times the density factor, capped below at 60 times that
		// factor. At 160 dpi the factor is 160/240 ≈ 0.667. An 800 px side gives 64 × 0.667 ≈ 42,
		// which is over the cap of 40, so the height becomes 40.
		ViewGroup.LayoutParams naviParams = new ViewGroup.LayoutParams(f_w, (int) ((f_h * 0.08) * ApDisplaySetter.getInverseOfScale(this)));

		// Maximum allowed size
		if (naviParams.height > 60.0 * ApDisplaySetter.getInverseOfScale(this)) {
			naviParams.height = (int) (60.0 * ApDisplaySetter.getInverseOfScale(this));
		}
		topNaviBar.setLayoutParams(naviParams);

		RelativeLayout topNaviLayout = new RelativeLayout(mContext);

		// A non-zero styler resource id wins; otherwise the bundled background PNG is read from
		// the class path.
		if (AdPOPcornStyler.eventView.BackgroundImage != 0) {
			topNaviLayout.setBackgroundResource(AdPOPcornStyler.eventView.BackgroundImage);
		} else {
			Bitmap topBgBitmap = BitmapFactory.decodeStream(mContext.getClassLoader().getResourceAsStream("com/IGAWorks/AdPOPcorn/res/adpopcorn_topbar_bg.png"));
			Drawable topBgDrawable = new BitmapDrawable(topBgBitmap);
			topNaviLayout.setBackgroundDrawable(topBgDrawable);
		}

		// The inner layout is always 60 times the density factor tall, whatever cap was applied to
		// the outer bar above.
		topNaviLayout.setLayoutParams(new ViewGroup.LayoutParams(f_w, (int) (60 * ApDisplaySetter.getInverseOfScale(this))));
		topNaviLayout.setGravity(Gravity.CENTER_VERTICAL);

		listImageButton = new ImageView(mContext);

		// In inline mode the list button gets no image or click handler and is made invisible.
		if (!isInlineMode) {
			if (AdPOPcornStyler.eventView.ListButtonImage != 0) {
				listImageButton.setBackgroundResource(AdPOPcornStyler.eventView.ListButtonImage);
			} else {
				Bitmap listImage = BitmapFactory.decodeStream(mContext.getClassLoader().getResourceAsStream("com/IGAWorks/AdPOPcorn/res/adpopcorn_topbar_adlist_bt_45.png"));
				// Marking the bitmap as high density (240 dpi) makes Android scale it relative to
				// that density on other screens.
				listImage.setDensity(DisplayMetrics.DENSITY_HIGH);
				listImageButton.setImageBitmap(listImage);
			}
			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			listParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			listParams.addRule(RelativeLayout.CENTER_VERTICAL);
			listParams.leftMargin = 5;
			listImageButton.setLayoutParams(listParams);
			listImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			listImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The tracking event is sent before any navigation happens.
					AdPOPcornLauncher.getAdPOPcornSDKVer2(mContext).tracking("open_offerwall_from_listBtn",adpopcorn_bridge_trackingId);
					isOpenBrowser = false;
					Intent listIntent;
					// If a list activity is still alive, closing this one returns to it. If it is
					// finishing or absent, a new offer wall is started. The button is disabled
					// first so a second tap cannot launch another list.
					if(showListActivity != null) {
						if(showListActivity.isFinishing()) {
							listIntent = new Intent(mContext, ApOfferwallActivity.class).putExtra("adpopcorn_json_list_url", adListJsonUrl).putExtra("adpopcorn_statusbar_h", statusBarHeight);
							listImageButton.setClickable(false);
							mContext.startActivity(listIntent);
							finish();
						} else {
							finishWithAnimation();
						}
					} else {
						listIntent = new Intent(mContext, ApOfferwallActivity.class).putExtra("adpopcorn_json_list_url", adListJsonUrl).putExtra("adpopcorn_statusbar_h", statusBarHeight);
						listImageButton.setClickable(false);
						mContext.startActivity(listIntent);
						finish();
					}
				}
			});
		} else {
			listImageButton.setVisibility(View.INVISIBLE);
		}
				

		ImageView adpopcornLogo = new ImageView(mContext);

		// Without a logo URL, the styler image or the bundled logo is used; with one, the image is
		// downloaded into the view.
		if (logoUrl == null) {
			if (AdPOPcornStyler.eventView.LogoImage != 0) {
				adpopcornLogo.setBackgroundResource(AdPOPcornStyler.eventView.LogoImage);
			} else {
				Bitmap logoImage = BitmapFactory.decodeStream(mContext.getClassLoader().getResourceAsStream("com/IGAWorks/AdPOPcorn/res/adpopcorn_logo_g35.png"));
				adpopcornLogo.setImageBitmap(logoImage);
			}
		}else {
			APListImageDownloader.download(logoUrl, adpopcornLogo);
		}

		adpopcornLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoParams.addRule(RelativeLayout.CENTER_VERTICAL);

		adpopcornLogo.setLayoutParams(logoParams);

		ImageView closeImageButton = new ImageView(mContext);

		if (AdPOPcornStyler.eventView.CloseButtonImage != 0) {
			closeImageButton.setBackgroundResource(AdPOPcornStyler.eventView.CloseButtonImage);
		} else {
			Bitmap closeImage = BitmapFactory.decodeStream(mContext.getClassLoader().getResourceAsStream("com/IGAWorks/AdPOPcorn/res/adpopcorn_topbar_close_bt_45.png"));
			closeImage.setDensity(DisplayMetrics.DENSITY_HIGH);
			closeImageButton.setImageBitmap(closeImage);
		}
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParams.rightMargin = 5;
		closeImageButton.setLayoutParams(closeParams);
		closeImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

		closeImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing the bridge also finishes the list activity behind it, when there is one.
				finishActivity();
				if (showListActivity != null) {
					showListActivity.finish();
				}
			}
		});

		// When isListButtonEnable is false, the list button is built but never added to the bar.
		if(isListButtonEnable) {
			topNaviLayout.addView(listImageButton);
		}
		
		topNaviLayout.addView(adpopcornLogo);
		topNaviLayout.addView(closeImageButton);
		topNaviBar.addView(topNaviLayout);

		parentView.addView(topNaviBar);
	}

	/**
	 * <pre>
	 * 윈도우 Rect 값 및 스테이터스바 높이 확인
	 * </pre>
	 */
	private void getWindowRect() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Makes the window background transparent.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		statusBarHeight = receivedIntent.getIntExtra("adpopcorn_statusbar_h", 0);

		// A status bar height of 0, which is also the default when the extra is missing, switches
		// to fullscreen. Nothing is then subtracted from the display height.
		if (statusBarHeight == 0) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		height = display.getHeight();
		width = display.getWidth();
		height -= statusBarHeight;
		// w_h is the usable height minus 55 px, the portrait web view height that leaves room for
		// the top bar.
		w_h = height;
		w_h -= 55;
	}
}// end Class
