// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android): a tracker; it records views as hits.
package com.google.analytics.tracking.android;

public class Tracker {
	private final GoogleAnalytics mAnalytics;

	Tracker(GoogleAnalytics analytics) {
		mAnalytics = analytics;
	}

	public void sendView(String appScreen) {
		mAnalytics.send("view " + appScreen);
	}
}
