/*
 * Stand-in for Google Analytics for Android v1 (GoogleAnalyticsTracker). It logs each call and
 * sends nothing.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
		Log.i(TAG, "startNewSession " + accountId);
	}

	public void trackPageView(String page) {
		Log.i(TAG, "trackPageView " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "trackEvent " + category + "/" + action + "/" + label + "/" + value);
	}

	/**
	 * Always returns true and sends nothing; the real tracker's dispatch sends its queued hits.
	 */
	public boolean dispatch() {
		Log.i(TAG, "dispatch (nothing sent)");
		return true;
	}

	public void stopSession() {
		Log.i(TAG, "stopSession");
	}
}
