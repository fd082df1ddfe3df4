package com.torvonor.library.football;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The wake lock is taken before startService so the device can't sleep before the service
		// starts.
		WakefulIntentService.acquireStaticLock(context);
		Log.i("FanClubs247OnAlarmReciever", "CALLED");
		
		// Clear the pending alarm flag if it has been set
		if(UpdateService.alarmPending) {
			UpdateService.alarmPending = false;
			context.startService(new Intent(context, UpdateService.class));
		}
		// First part of start service to get things running
		else {
			context.startService(new Intent(context, UpdateService.class));
		}
	}
}
