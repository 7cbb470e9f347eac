/*
 * Loads list-row images into ImageViews, either from an in-memory bitmap cache keyed by URL or by
 * starting an APListImageDownloaderTask while the view shows a rounded loading image. setContext
 * must run before download, because it decodes that loading image from the class loader's
 * resources; until then loadingImage is null. A DownloadedDrawable links a view to its task. A new
 * request for the same view can then cancel a download of a different URL, while a repeat request
 * for the same URL is skipped.
 */
package com.IGAWorks.AdPOPcorn.cores.listView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class APListImageDownloader {
	public static final int IMGAE_CACHE_LIMIT_SIZE = 50;
	/**
	 * Shared by every caller. Once it holds more than IMGAE_CACHE_LIMIT_SIZE entries (51 or more)
	 * when a new download starts, the whole cache is cleared rather than trimmed.
	 */
	public static HashMap<String, Bitmap> mImageCache = new HashMap<String, Bitmap>();
	public static Context context = null;
	private static Bitmap loadingImage = null;

	public static void setContext(Context ctx){
		context = ctx;
		loadingImage = APListImageDownloaderTask.getRoundedCornerBitmap(BitmapFactory.decodeStream( ctx.getClassLoader().getResourceAsStream("com/IGAWorks/AdPOPcorn/res/adpopcorn_loading.png") ));
	}
	public static void download(String url, ImageView imageView) {
		Bitmap cachedImage = mImageCache.get(url);
		if (cachedImage != null) {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Rounding is applied on every cache hit, so the cached bitmap goes through
			// getRoundedCornerBitmap again each time it is shown.
			imageView.setImageBitmap(APListImageDownloaderTask.getRoundedCornerBitmap(cachedImage));
			
		} else if (cancelPotentialDownload(url, imageView)) {
			if(mImageCache.size() > IMGAE_CACHE_LIMIT_SIZE){
				mImageCache.clear();
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			APListImageDownloaderTask task = new APListImageDownloaderTask(url,
					imageView);
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			imageView.setImageBitmap(loadingImage);
			task.setDonwloadedDrawable(downloadedDrawable);
			task.execute(url);
		}
	}

	/**
	 * Returns false only when the view's drawable links to a live task for the same URL. A task
	 * for another URL, or with a null URL, is cancelled, and a view without such a drawable gives
	 * true.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		APListImageDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	private static APListImageDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	static class DownloadedDrawable extends ColorDrawable {
		/**
		 * The reference is weak, so the drawable does not keep a task alive; once the task is
		 * collected, get returns null and cancelPotentialDownload treats the view as idle.
		 */
		private final WeakReference<APListImageDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(APListImageDownloaderTask bitmapDownloaderTask) {
			super(Color.TRANSPARENT);
			bitmapDownloaderTaskReference = new WeakReference<APListImageDownloaderTask>(bitmapDownloaderTask);
		}

		public APListImageDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

}
