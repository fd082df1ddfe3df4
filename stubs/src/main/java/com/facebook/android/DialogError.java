/*
 * Stand-in for the Facebook Android SDK (v1) class com.facebook.android.DialogError: a failure of
 * the login dialog itself (no network, page failed to load).
 */
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
