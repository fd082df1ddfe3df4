package com.torvonor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionStore;
import com.torvonor.library.football.FbcResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook flows for an Activity that implements FbcResponseHandler. Answers go to
 * onFacebookHelperCompleted with 0 (signed in, only while the auth listener is on), 1 (link
 * posted, or user details read: the Bundle holds "email") or 2 (e-mail permission removed), and
 * to onFacebookHelperFailed with the same code on any failure. Sign-in answers arrive on the main
 * thread, request answers on a worker thread.
 */
public class FacebookHelper {

	// Activity result codes the two screens forward back here.
	private static final int AUTHORIZE_RECOMMEND = 0;
	private static final int AUTHORIZE_USER_DETAILS = 2;

	private final Activity activity;
	private final FbcResponseHandler responseHandler;
	private final SharedPreferences prefs;
	private final Facebook facebook;
	private final AsyncFacebookRunner runner;
	// true: sign in through the Facebook app when it is installed; false: always the login dialog.
	private final boolean singleSignOn;
	private volatile boolean authListenerOn = false;

	public FacebookHelper(boolean singleSignOn, Activity activity) {
		this.singleSignOn = singleSignOn;
		this.activity = activity;
		this.responseHandler = (FbcResponseHandler) activity;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		facebook = new Facebook(prefs.getString("app_facebook_id", null));
		SessionStore.restore(facebook, activity);
		runner = new AsyncFacebookRunner(facebook);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	public void initAuthListener() {
		authListenerOn = true;
	}

	public void removeAuthListener() {
		authListenerOn = false;
	}

	// Posts a link to the app on the user's wall, signing in first if needed.
	public void startFacebookRecommend() {
		if (!facebook.isSessionValid()) {
			authorize(new String[] {"publish_stream"}, AUTHORIZE_RECOMMEND);
			return;
		}
		Bundle params = new Bundle();
		params.putString("link", "market://details?id=" + activity.getPackageName());
		params.putString("name", prefs.getString("app_facebook_title", ""));
		params.putString("caption", prefs.getString("app_facebook_caption", ""));
		params.putString("description", prefs.getString("app_facebook_description", ""));
		runner.request("me/feed", params, "POST", new RequestListener(1, null), null);
	}

	// Reads the user's e-mail address, signing in with the email permission first if needed.
	public void startRequestUserDetails() {
		if (!facebook.isSessionValid()) {
			authorize(new String[] {"email"}, AUTHORIZE_USER_DETAILS);
			return;
		}
		runner.request("me", new Bundle(), "GET", new RequestListener(1, "email"), null);
	}

	public void startRemoveEmailPermission() {
		runner.request("me/permissions/email", new Bundle(), "DELETE", new RequestListener(2, null), null);
	}

	public void logout() {
		SessionStore.clear(activity);
		runner.logout(activity, new AsyncFacebookRunner.RequestListener() {
			public void onComplete(String response, Object state) {
				Log.i("FacebookHelper", "logged out");
			}

			public void onFacebookError(FacebookError e, Object state) {
				Log.e("FacebookHelper", "logout failed: " + e.getMessage());
			}
		});
	}

	private void authorize(String[] permissions, final int requestCode) {
		facebook.authorize(activity, permissions, singleSignOn ? requestCode : -1, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				SessionStore.save(facebook, activity);
				if (authListenerOn) {
					responseHandler.onFacebookHelperCompleted(0, null);
				}
			}

			public void onFacebookError(FacebookError e) {
				authFailed(requestCode, e.getMessage());
			}

			public void onError(DialogError e) {
				authFailed(requestCode, e.getMessage());
			}

			public void onCancel() {
				authFailed(requestCode, "cancelled");
			}
		});
	}

	private void authFailed(int requestCode, String reason) {
		Log.e("FacebookHelper", "sign-in failed: " + reason);
		if (authListenerOn) {
			responseHandler.onFacebookHelperFailed(requestCode);
		}
	}

	// Turns a Graph API answer into completed(code, values); with a key, the answer must hold it.
	private class RequestListener implements AsyncFacebookRunner.RequestListener {
		private final int code;
		private final String key;

		RequestListener(int code, String key) {
			this.code = code;
			this.key = key;
		}

		public void onComplete(String response, Object state) {
			Bundle values = new Bundle();
			if (key != null) {
				try {
					JSONObject json = new JSONObject(response);
					if (!json.has(key)) {
						Log.e("FacebookHelper", "answer lacks " + key);
						responseHandler.onFacebookHelperFailed(code);
						return;
					}
					values.putString(key, json.getString(key));
				} catch (JSONException e) {
					Log.e("FacebookHelper", "unreadable answer: " + e.getMessage());
					responseHandler.onFacebookHelperFailed(code);
					return;
				}
			}
			responseHandler.onFacebookHelperCompleted(code, values);
		}

		public void onFacebookError(FacebookError e, Object state) {
			Log.e("FacebookHelper", "request failed: " + e.getMessage());
			responseHandler.onFacebookHelperFailed(code);
		}
	}
}
