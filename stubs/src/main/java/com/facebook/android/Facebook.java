/*
 * Stand-in for the Facebook Android SDK (v1) class com.facebook.android.Facebook. It answers
 * locally and sends nothing: authorize completes at once (posted to the main looper) with a local
 * session; request answers "me" with an e-mail from the system property fanapp.facebook.email
 * (default fan@example.com), a feed post with a new post id, and a DELETE with "true". A test can
 * make every call fail with setFailForTest(true).
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	private static volatile boolean failForTest = false;
	private static final AtomicInteger counter = new AtomicInteger();

	private final String appId;
	private volatile String accessToken = null;
	private volatile long accessExpires = 0;

	/** TEST ONLY: while true, authorize, request and logout fail. */
	public static void setFailForTest(boolean fail) {
		failForTest = fail;
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		Log.i("Facebook", "authorize app " + appId + " code " + activityCode);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (failForTest) {
					listener.onFacebookError(new FacebookError("authorisation failed (test)"));
					return;
				}
				accessToken = "local-token-" + counter.incrementAndGet();
				accessExpires = System.currentTimeMillis() + 3600 * 1000L;
				Bundle values = new Bundle();
				values.putString("access_token", accessToken);
				values.putString("expires_in", "3600");
				listener.onComplete(values);
			}
		});
	}

	// No login activity is ever started here, so there is nothing to finish.
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) {
		if (failForTest) {
			throw new FacebookError("request failed (test)");
		}
		if (!isSessionValid()) {
			throw new FacebookError("An active access token must be used");
		}
		if ("DELETE".equals(httpMethod)) {
			return "true";
		}
		if ("POST".equals(httpMethod)) {
			return "{\"id\":\"100001_" + counter.incrementAndGet() + "\"}";
		}
		if ("me".equals(graphPath)) {
			return "{\"id\":\"100001\",\"name\":\"Local Fan\",\"email\":\""
					+ System.getProperty("fanapp.facebook.email", "fan@example.com") + "\"}";
		}
		throw new FacebookError("Unknown path " + graphPath);
	}

	public String logout(Context context) {
		if (failForTest) {
			throw new FacebookError("logout failed (test)");
		}
		accessToken = null;
		accessExpires = 0;
		return "true";
	}
}
