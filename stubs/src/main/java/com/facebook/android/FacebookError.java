/*
 * Stand-in for the Facebook Android SDK (v1) class com.facebook.android.FacebookError: an error
 * answered by the Facebook API.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
