// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android): the dispatcher; dispatch sends (logs) the hits kept so far.
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {
	private static final GAServiceManager sInstance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return sInstance;
	}

	public void dispatch() {
		GoogleAnalytics analytics = GoogleAnalytics.peekInstance();
		if (analytics == null) {
			return;
		}
		synchronized (analytics) {
			for (String hit : analytics.mPending) {
				Log.i(GoogleAnalytics.TAG, "dispatched " + hit);
			}
			analytics.mPending.clear();
		}
	}
}
