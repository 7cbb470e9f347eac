/*
 * Downloads and decodes one image off the UI thread, then puts the bitmap in
 * APListImageDownloader's shared cache under `url` and shows a rounded copy stretched over the
 * view. The caller builds it with the url and the view, sets the drawable and must execute it with
 * that same url, as the download reads params[0] while the cache key comes from the field. A
 * failed download leaves the cache and the view as they were.
 */
package com.IGAWorks.AdPOPcorn.cores.listView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.IGAWorks.AdPOPcorn.cores.common.APLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image for APListImageDownloader, keeps it in its cache and shows it rounded in
 * the view, unless the view has gone or the task was cancelled.
 */
public class APListImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	String url;
	/**
	 * Weak, so a pending download does not keep the view, and through it the screen, alive.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private APListImageDownloader.DownloadedDrawable downloadedDrawable;
	private APLog aplog = new APLog();

	public APListImageDownloaderTask(String url, ImageView imageView) {
		this.url = url;
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	public void setDonwloadedDrawable(APListImageDownloader.DownloadedDrawable downloadedDrawable) {
		this.downloadedDrawable = downloadedDrawable;
	}

	protected Bitmap doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				aplog.logging("[ADPOPCORN]", "image " + params[0] + " : HTTP " + conn.getResponseCode(), 0);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream gives null for data it cannot decode, which onPostExecute then
				// drops.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			aplog.logging("[ADPOPCORN]", "image " + params[0] + " : " + e, 0);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		// The cache keeps the original bitmap, not the rounded one.
		APListImageDownloader.mImageCache.put(url, bitmap);
		ImageView imageView = imageViewReference.get();
		if (imageView != null) {
			// FIT_XY stretches the image over the view's whole size.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageBitmap(getRoundedCornerBitmap(bitmap));
		}
	}

	/**
	 * A copy of the bitmap with corners rounded by a tenth of its shorter side; null gives null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 so the cut-off corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Example: a 200×100 bitmap gets a corner radius of 10.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rectangle was painted, clearing the
		// corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
