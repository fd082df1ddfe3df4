/*
 * On any broadcast it receives, logs a start line and starts a service through an intent that
 * carries only an action string, with no class or package set.
 */
package com.torvonor.library.football;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Starts the service if the phone is powered on
		Log.i("TorvoNor",
				"----------STARTING TORVONOR APP-----------");
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.torvonor.library.football.UpdateService");
		context.startService(serviceIntent);
	}
}
