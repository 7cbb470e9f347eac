// Stand-in for the Google APK expansion downloader library (com.google.android.vending.expansion.downloader): the client's messages, its stub, and the start of the service.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;

	/**
	 * The stub hands the service's messages to the client while it is connected. connect() links it
	 * to the running service of serviceClass (the host binds no services: the service runs in this
	 * process) and tells the client through onServiceConnected.
	 */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		return new IStub() {
			private boolean mConnected;
			private final Handler mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (!mConnected) {
						return;
					}
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
						client.onDownloadStateChanged(msg.arg1);
					}
				}
			};
			private final Messenger mMessenger = new Messenger(mHandler);

			public Messenger getMessenger() {
				return mMessenger;
			}

			public void connect(Context c) {
				final DownloaderService service = DownloaderService.getRunningService(serviceClass);
				mConnected = true;
				if (service != null) {
					mHandler.post(new Runnable() {
						public void run() {
							if (mConnected) {
								client.onServiceConnected(service.getMessenger());
							}
						}
					});
				}
			}

			public void disconnect(Context c) {
				mConnected = false;
			}
		};
	}

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		return DownloaderService.startDownloadServiceIfRequired(context, notificationClient, serviceClass);
	}
}
