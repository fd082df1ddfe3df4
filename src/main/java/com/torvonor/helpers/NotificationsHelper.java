/*
 * Reads the stored notifications through the DatabaseHelper and counts them by type, or clears one
 * type. setDatabaseHelper must be called before either method, because both use that field.
 */
package com.torvonor.helpers;

import android.database.Cursor;

import java.util.ArrayList;

public class NotificationsHelper {

	private DatabaseHelper databaseHelper;
	
	public void setDatabaseHelper(DatabaseHelper databaseHelper) {
		this.databaseHelper = databaseHelper;
	}
	
	/**
	 * Returns three counts in a fixed order: live, fantalk, news. Rows of any other type are
	 * skipped. For example, rows of live, news and live give [2, 0, 1]. When there are no rows, it
	 * returns null rather than zeros.
	 */
	public ArrayList<Integer> getNotificationNumbers() {
		int liveNotifications = 0;
		int fantalkNotifications = 0;
		int newsNotifications = 0;
		
		ArrayList<Integer> notificationNumbers = new ArrayList<Integer>();
		
        // If there are no Notifications, the Cursor will be either null or have no items in it
        Cursor notificationsCursor = databaseHelper.getNotifications();
        
        if (notificationsCursor != null &&  notificationsCursor.getCount() > 0)
        {
        	notificationsCursor.moveToPosition(0);
    	
        	// Each pass reads the current row and then moves to the next, so each row is counted
        	// once.
        	for (int i = 0; i < notificationsCursor.getCount(); i++)
        	{       		
        		// Count the Notifications by type
        		String type = notificationsCursor.getString(notificationsCursor.getColumnIndexOrThrow("notification_type"));
        		if (type.equals("live"))
        		{
        			liveNotifications += 1;
        		}
        		else if (type.equals("fantalk"))
        		{
        			fantalkNotifications += 1;
        		}
        		else if (type.equals("news"))
        		{
        			newsNotifications += 1;
        		}
        		notificationsCursor.moveToNext();
        	}
        	
        	notificationNumbers.add(liveNotifications);
        	notificationNumbers.add(fantalkNotifications);
        	notificationNumbers.add(newsNotifications);
        	notificationsCursor.close();
        	
        	return notificationNumbers;
        }
        else
        {
        	// An empty cursor that is not null still has to be closed.
        	if (notificationsCursor != null)
        		notificationsCursor.close();
        	return null;
        }
		
	}
	
	public void clearNotification(String type) {
		databaseHelper.clearNotificationsData(type);
	}
	
}
