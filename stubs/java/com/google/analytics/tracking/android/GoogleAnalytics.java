// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android): the analytics instance; it keeps the hits not yet dispatched.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class GoogleAnalytics {
	static final String TAG = "Analytics";
	private static GoogleAnalytics sInstance;

	private final Tracker mDefaultTracker = new Tracker(this);
	final ArrayList<String> mPending = new ArrayList<String>();
	private boolean mDebug;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	static synchronized GoogleAnalytics peekInstance() {
		return sInstance;
	}

	public Tracker getDefaultTracker() {
		return mDefaultTracker;
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
		Log.i(TAG, "debug " + debug);
	}

	/**
	 * Here a hit only waits in mPending; Google Analytics would dispatch queued hits to its
	 * servers.
	 */
	synchronized void send(String hit) {
		mPending.add(hit);
		if (mDebug) {
			Log.d(TAG, "queued " + hit);
		}
	}
}
