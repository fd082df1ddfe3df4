/*
 * Records and checks, under a caller-chosen key in the default SharedPreferences, the millisecond
 * time something was last refreshed. The setters store the current time and commit synchronously.
 * The checkers compare it against an interval in minutes, and the display method formats it as
 * weekday and time in GMT. A key holding a non-long value makes getLong throw; the catch blocks
 * then overwrite it with the current time so later reads succeed.
 */
package com.torvonor.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UpdateChecker {

	public static void setUpdateTime(String fromActivity, Context context){
		Log.i("UpdateChecker","Setting update time for: " + fromActivity);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Date date = new Date();
		// The same millisecond clock value that setCleanRecordsTime takes from
		// System.currentTimeMillis.
		long nowTimeMilli = date.getTime();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(fromActivity, nowTimeMilli);
		editor.commit();
	}
	
	public static void setCleanRecordsTime(String fromActivity, Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long time = System.currentTimeMillis();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(fromActivity, time);
		editor.commit();
	}
	
	public static void removeUpdateTime(String fromActivity, Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(fromActivity);
		editor.commit();
	}
	
	public static String getUpdateTime(String fromActivity, Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The time is stored as a long: it is given as text, or null when it was never set.
		return prefs.contains(fromActivity) ? String.valueOf(prefs.getLong(fromActivity, 0)) : null;
	}
	
	/**
	 * Formats with the pattern E HH:mm in GMT whatever the device's zone, giving a weekday
	 * abbreviation followed by 24-hour time. A missing key reads as 0, the start of the epoch. If
	 * reading fails, the key name itself is returned as the text.
	 */
	public static String getDisplayUpdateTime(String fromActivity, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String nowTimeFormatted;
		try{
			long timestamp = prefs.getLong(fromActivity, 0);
			SimpleDateFormat dateNowFormatter = new SimpleDateFormat("E HH:mm");
			dateNowFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			nowTimeFormatted = dateNowFormatter.format(timestamp);
		}catch(Exception e){
			if(prefs.contains(fromActivity)){
				setUpdateTime(fromActivity, context);
			}
			nowTimeFormatted = fromActivity;
		}
		return nowTimeFormatted;
	}
	
	/**
	 * time is in minutes. With time 10 and a stored time T, now = T + 600001 ms needs an update
	 * and T + 300000 does not. Any now earlier than T, as after a clock change, also needs one. A
	 * failed read returns false after resetting the key.
	 */
	public static boolean checkIfUpdateNeeded(String fromActivity, Context context, int time){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean updateNeeded;
		try{
			long timestamp = prefs.getLong(fromActivity, 0);
			long nowTimeMilli = System.currentTimeMillis();
			if (timestamp != 0) {
				if (nowTimeMilli > (timestamp + (60 * 1000 * time))
						|| nowTimeMilli < timestamp) { //update
					updateNeeded = true;
				} else {
					updateNeeded = false; //update not needed							
				}			
			}else{ //timestamp has not been set, always update
				updateNeeded = true;
			}
		}catch(Exception e){
			if(prefs.contains(fromActivity)){
				setUpdateTime(fromActivity, context);
			}
			updateNeeded = false;
		}
		return updateNeeded;
	}
	
	/**
	 * Applies exactly the same rule as checkIfUpdateNeeded to its key.
	 */
	public static boolean fantalkPostsRefreshNeeded(String fromActivity, Context context, int time){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean updateNeeded;
		try{
			long timestamp = prefs.getLong(fromActivity, 0);
			long nowTimeMilli = System.currentTimeMillis();
			if (timestamp != 0) {
				if (nowTimeMilli > (timestamp + (60 * 1000 * time))
						|| nowTimeMilli < timestamp) { //update
					updateNeeded = true;
				} else {
					updateNeeded = false; //update not needed							
				}			
			}else{ //timestamp has not been set, always update
				updateNeeded = true;
			}
		}catch(Exception e){
			if(prefs.contains(fromActivity)){
				setUpdateTime(fromActivity, context);
			}
			updateNeeded = false;
		}
		return updateNeeded;
	}

}
