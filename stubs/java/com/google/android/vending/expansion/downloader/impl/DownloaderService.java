// Stand-in for the Google APK expansion downloader library (com.google.android.vending.expansion.downloader): the download service. It asks the licence server first, and the licence stand-in always refuses.
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * A started download reports CONNECTING, then FETCHING_URL (each step takes STEP_MS), then the
 * answer of the licence server stand-in, which refuses every app: FAILED_UNLICENSED. Pause stops
 * it (PAUSED_BY_REQUEST), continue starts it over, the flags are kept. The host starts no
 * services, so the service runs in this process: one at a time, made when a download is asked for.
 */
public abstract class DownloaderService extends Service {
	public static final String EXTRA_PENDING_INTENT = "EPI";
	public static final long STEP_MS = 1000;
	private static final String TAG = "Downloader";

	private static DownloaderService sService;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				removeCallbacksAndMessages(STEPS);
				setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				download();
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				mFlags = msg.arg1;
				Log.i(TAG, "flags " + mFlags);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				mClient = msg.replyTo;
				setState(mState);
				break;
			}
		}
	};
	private static final Object STEPS = new Object();
	private final Messenger mMessenger = new Messenger(mHandler);
	private Messenger mClient;
	private int mState = IDownloaderClient.STATE_IDLE;
	public int mFlags;

	/** The Play licensing key of the app. */
	public abstract String getPublicKey();

	public static DownloaderService getRunningService(Class<?> serviceClass) {
		return serviceClass.isInstance(sService) ? sService : null;
	}

	public Messenger getMessenger() {
		return mMessenger;
	}

	public static int startDownloadServiceIfRequired(Context context, PendingIntent pendingIntent,
			Class<?> serviceClass) throws NameNotFoundException {
		context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
		context.startService(intent);
		try {
			sService = (DownloaderService) serviceClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(serviceClass.getName(), e);
		}
		sService.attachBaseContext(context.getApplicationContext());
		sService.download();
		return DownloaderClientMarshaller.LVL_CHECK_REQUIRED;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	private void download() {
		mHandler.removeCallbacksAndMessages(STEPS);
		setState(IDownloaderClient.STATE_CONNECTING);
		mHandler.postAtTime(new Runnable() {
			public void run() {
				setState(IDownloaderClient.STATE_FETCHING_URL);
			}
		}, STEPS, SystemClock.uptimeMillis() + STEP_MS);
		mHandler.postAtTime(new Runnable() {
			public void run() {
				Log.i(TAG, "licence check of " + getPackageName() + " with key \"" + getPublicKey() + "\": refused");
				setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
			}
		}, STEPS, SystemClock.uptimeMillis() + 2 * STEP_MS);
	}

	private void setState(int state) {
		mState = state;
		Log.i(TAG, "state " + state);
		if (mClient != null) {
			try {
				mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
