// Stand-in for the SK T-ad SDK (com.sktelecom.tad): a plain banner that reports an ad once it is attached to a window.
package com.sktelecom.tad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.sktelecom.tad.sdk.AdListener;

public class AdView extends View {
	private AdListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(255, 200, 0));
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(20 * context.getResources().getDisplayMetrics().density);
	}

	public static AdView createAdView(Activity activity) {
		return new AdView(activity);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/**
	 * Reports a received ad after every attach to a window without requesting one, and never calls
	 * onFailedToReceiveAd, unlike the T-ad SDK, whose banner fetches ads over the network.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onReceiveAd();
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText("AD", getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
	}
}
