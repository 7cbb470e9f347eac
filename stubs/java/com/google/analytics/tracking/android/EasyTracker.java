// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android): the activity-level tracker; it logs.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
	private static final EasyTracker sInstance = new EasyTracker();

	public static EasyTracker getInstance() {
		return sInstance;
	}

	/**
	 * Only logs, where the real EasyTracker loads analytics.xml settings.
	 */
	public void setContext(Context context) {
		Log.i(GoogleAnalytics.TAG, "setContext " + context.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i(GoogleAnalytics.TAG, "activityStop " + activity.getClass().getSimpleName());
	}
}
