/*
 * Stand-in for the Facebook Android SDK sample's com.facebook.android.SessionStore: keeps the
 * access token and its expiry in a private preferences file.
 */
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * restore overwrites the session's token and expiry with the stored values, or null and 0 when
 * none are saved, then returns whether that session is valid.
 */
public class SessionStore {

	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-session";

	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putLong(EXPIRES, session.getAccessExpires());
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		session.setAccessToken(savedSession.getString(TOKEN, null));
		session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
