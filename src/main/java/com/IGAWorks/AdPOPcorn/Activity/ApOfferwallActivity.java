/*
 * Shows the offer wall list under a top bar. The bar holds a title, a refresh button and a close
 * button, each styled from AdPOPcornStyler when a value is set and from bundled images otherwise.
 * The refresh button starts disabled and is enabled once a list request succeeds or fails. A tap
 * disables it again while a refresh runs with the network available. Bitmaps decoded for the bar
 * are collected in bitmaps and recycled in onDestroy, together with the window's view tree.
 */
package com.IGAWorks.AdPOPcorn.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.IGAWorks.AdPOPcorn.Style.AdPOPcornStyler;
import com.IGAWorks.AdPOPcorn.cores.common.APConfigHelper;
import com.IGAWorks.AdPOPcorn.cores.common.RecycleUtils;
import com.IGAWorks.AdPOPcorn.cores.listView.APListJsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 오퍼월 리스트 형태 Activity
 * 
 * ApAbstractOfferwallActivity 상속.
 */
public class ApOfferwallActivity extends ApAbstractOfferwallActivity {

	private ImageView refreshButton;
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Falls back to the shared parser instance when the base class has not set jsonParser.
		if (jsonParser == null) {
			jsonParser = APListJsonParser.getAPListJsonParser();
		}
	}

	/**
	 * <pre>
	 * 액티비티 속성 및 화면 방향 설정
	 * </pre>
	 */
	protected void initOfferwallAttr() {
		setConfiguration();
		// Android requires requestWindowFeature to be called before content is added, or it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * <pre>
	 * 상단 레이아웃 설정
	 * </pre>
	 */
	protected void initOfferwallTopLayout() {
		parentLayout.addView(makeTopBarView());
	}

	/**
	 * <pre>
	 * Json 요청 및 파싱 후 처리되는부분
	 * </pre>
	 */
	protected void doAfterRequestList() {
		// Re-enables refresh after a successful load, since it starts disabled and is disabled
		// again on each tap.
		if (!refreshButton.isClickable()) {
			refreshButton.setClickable(true);
		}
	}

	/**
	 * <pre>
	 * Json 요청 및 파싱 중 에러가 났을때 처리되는부분
	 * </pre>
	 */
	protected void doAfterRequestListError() {
		// Re-enabled on error too, so the user can retry.
		refreshButton.setClickable(true);
	}

	/**
	 * <pre>
	 * 화면의 회전값(방향값) 설정
	 * </pre>
	 */
	private void setConfiguration() {
		Configuration config = getResources().getConfiguration();
		// Locks the requested orientation to the one currently in effect; other orientation values
		// leave it unlocked.
		switch (config.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
	}

	/**
	 * <pre>
	 * 상단바 설치 메서드
	 * </pre>
	 * 
	 * @return RelativeLayout topBarView
	 */
	private RelativeLayout makeTopBarView() {
		int f_w = width;
		int f_h = height;

		// f_h takes the longer of the base class's width and height, as in the bridge bar.
		if (width > height) {
			f_h = width;
		} else {
			f_h = height;
		}

		RelativeLayout topBarLayout = new RelativeLayout(context);
		Bitmap closeImage;

		// Sized with the same formula as the bridge bar: 8% of the longer side times the density
		// factor, capped at 60 times that factor.
		RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(f_w, (int) ((f_h * 0.08) * ApDisplaySetter.getInverseOfScale(this)));
		// Maximum allowed size
		if (rowParams.height > 60.0 * ApDisplaySetter.getInverseOfScale(this)) {
			rowParams.height = (int) (60.0 * ApDisplaySetter.getInverseOfScale(this));
		}

		topBarLayout.setLayoutParams(rowParams);

		// Precedence is background colour, then background image resource, then the bundled PNG.
		if (AdPOPcornStyler.offerwall.BackgroundColor != 0) {
			topBarLayout.setBackgroundColor(AdPOPcornStyler.offerwall.BackgroundColor);
		} else if (AdPOPcornStyler.offerwall.BackgroundImage != 0) {
			topBarLayout.setBackgroundResource(AdPOPcornStyler.offerwall.BackgroundImage);
			bitmaps.add(BitmapFactory.decodeResource(getResources(), AdPOPcornStyler.offerwall.BackgroundImage));
		} else {
			Bitmap topBgBitmap = BitmapFactory.decodeStream(this.getClassLoader().getResourceAsStream("com/IGAWorks/AdPOPcorn/res/adpopcorn_topbar_bg.png"));
			Drawable topBgDrawable = new BitmapDrawable(topBgBitmap);
			topBarLayout.setBackgroundDrawable(topBgDrawable);
			bitmaps.add(topBgBitmap);
		}

		refreshButton = new ImageView(this);
		if (AdPOPcornStyler.offerwall.RefleshButtonImage != 0) {
			refreshButton.setImageResource(AdPOPcornStyler.offerwall.RefleshButtonImage);
			bitmaps.add(BitmapFactory.decodeResource(getResources(), AdPOPcornStyler.offerwall.RefleshButtonImage));
		} else {
			Bitmap refreshImage = BitmapFactory.decodeStream(this.getClassLoader().getResourceAsStream("com/IGAWorks/AdPOPcorn/res/adpopcorn_topbar_refresh_bt_45.png"));
			refreshImage.setDensity(DisplayMetrics.DENSITY_HIGH);
			refreshButton.setImageBitmap(refreshImage);
			bitmaps.add(refreshImage);
		}
		RelativeLayout.LayoutParams refreshParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		refreshParam.addRule(RelativeLayout.CENTER_VERTICAL);
		refreshParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		refreshParam.leftMargin = 5;
		refreshButton.setLayoutParams(refreshParam);
		refreshButton.setScaleType(ImageView.ScaleType.FIT_XY);
		// The button is disabled only when the network is up; without a network it stays tappable
		// so the user can try again.
		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshListView();
				if (APConfigHelper.getNetworkState(context)) {
					refreshButton.setClickable(false);
				}
			}
		});

		// Starts disabled until doAfterRequestList or doAfterRequestListError enables it.
		refreshButton.setClickable(false);

		RelativeLayout.LayoutParams logoParams;

		ImageView adpopcornLogo = new ImageView(context);
		logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
		adpopcornLogo.setLayoutParams(logoParams);
		adpopcornLogo.setMaxHeight((int) (f_h * 0.08));
		adpopcornLogo.setBackgroundColor(Color.TRANSPARENT);
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap logoBitmap = BitmapFactory.decodeStream(context.getClassLoader().getResourceAsStream("com/IGAWorks/AdPOPcorn/res/adpopcorn_logo_g35.png"), null, options);
		logoBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);

		adpopcornLogo.setImageBitmap(logoBitmap);
		adpopcornLogo.setScaleType(ImageView.ScaleType.FIT_XY);
		bitmaps.add(logoBitmap);

		TextView listTitleTv = new TextView(context);

		// A colour of 0 counts as unset, so the title background is transparent unless a colour is
		// configured.
		if (AdPOPcornStyler.offerwall.BackgroundColor == 0) {
			listTitleTv.setBackgroundColor(Color.TRANSPARENT);
		} else {
			listTitleTv.setBackgroundColor(AdPOPcornStyler.offerwall.BackgroundColor);
		}

		// A null or empty styler title falls back to the title parsed from the list JSON.
		if (AdPOPcornStyler.offerwall.Title == null || AdPOPcornStyler.offerwall.Title.equals("")) {
			listTitleTv.setText(jsonParser.offerWallTitle);
		} else {
			listTitleTv.setText(AdPOPcornStyler.offerwall.Title);
		}

		if (AdPOPcornStyler.offerwall.TitleColor == 0) {
			listTitleTv.setTextColor(Color.WHITE);
		} else {
			listTitleTv.setTextColor(AdPOPcornStyler.offerwall.TitleColor);
		}

		listTitleTv.setTextSize(22);
		listTitleTv.setTypeface(null, Typeface.BOLD);
		// Reuses logoParams, which centres the title both horizontally and vertically in the bar.
		listTitleTv.setLayoutParams(logoParams);

		ImageView closeImageButton = new ImageView(this);
		if (AdPOPcornStyler.offerwall.CloseButtonImage != 0) {
			closeImageButton.setImageResource(AdPOPcornStyler.offerwall.CloseButtonImage);
			bitmaps.add(BitmapFactory.decodeResource(getResources(), AdPOPcornStyler.offerwall.CloseButtonImage));

		} else {
			closeImage = BitmapFactory.decodeStream(this.getClassLoader().getResourceAsStream("com/IGAWorks/AdPOPcorn/res/adpopcorn_topbar_close_bt_45.png"));
			closeImage.setDensity(DisplayMetrics.DENSITY_HIGH);

			closeImageButton.setImageBitmap(closeImage);
			bitmaps.add(closeImage);

		}
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParams.rightMargin = 5;
		closeImageButton.setLayoutParams(closeParams);
		closeImageButton.setScaleType(ImageView.ScaleType.FIT_XY);

		closeImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only this list activity is finished.
				finish();
			}
		});
		// Records the capped bar height in topbar_h for the base class to read.
		topbar_h = rowParams.height;

		// The title is added first, so the refresh and close buttons are drawn on top of it where
		// they overlap.
		topBarLayout.addView(listTitleTv);
		topBarLayout.addView(refreshButton);
		topBarLayout.addView(closeImageButton);
		return topBarLayout;
	}

	/**
	 * <pre>
	 * 하단 레이아웃 설정
	 * </pre>
	 */
	protected void initOfferwallBottomLayout() {
	}

	protected void openBridge(Intent intent) {
		context.startActivity(intent);
	}

	/**
	 * Recycles every collected bitmap, then the window's views recursively, then requests garbage
	 * collection. Any exception is caught so that super.onDestroy always runs.
	 */
	protected void onDestroy() {
		try {

			for (int i = 0; i < bitmaps.size(); i++) {
				bitmaps.get(i).recycle();
			}

			Window w = getWindow();
			if (w != null) {
				RecycleUtils.recursiveRecycle(w.getDecorView());
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * <pre>
	 * 채우기와 테두리를 함께 그리는 ShapeDrawable 클래스
	 * </pre>
	 */
	class CustomShapeDrawable extends ShapeDrawable {
		/**
		 * fillpaint copies the drawable's own paint with the fill colour. strokepaint copies
		 * fillpaint in stroke style with the given width and colour.
		 */
		private final Paint fillpaint, strokepaint;

		public CustomShapeDrawable(Shape s, int fill, int stroke, int strokeWidth) {
			super(s);
			fillpaint = new Paint(this.getPaint());
			fillpaint.setColor(fill);

			strokepaint = new Paint(fillpaint);
			strokepaint.setStyle(Paint.Style.STROKE);
			strokepaint.setStrokeWidth(strokeWidth);
			strokepaint.setColor(stroke);
		}

		/**
		 * The paint passed in is ignored. The fill is drawn first, then the stroke, so the border
		 * sits on top of the fill.
		 */
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
			shape.draw(canvas, fillpaint);
			shape.draw(canvas, strokepaint);

		}
	}

}// end Class
