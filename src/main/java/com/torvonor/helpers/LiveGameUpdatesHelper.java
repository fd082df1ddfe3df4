package com.torvonor.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torvonor.library.football.R;
import com.torvonor.library.football.UpdateService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks the next refresh interval from the live game status and raises notifications for new match
 * events.
 */
public class LiveGameUpdatesHelper {
	private DatabaseHelper databaseHelper;
	private Context context;
	private SharedPreferences prefs;
	
	private int liveEventCount;
		
	private int GAME_TODAY_CASE = 0;
	
	public LiveGameUpdatesHelper(Context context, DatabaseHelper databaseHelper) {
		this.databaseHelper = databaseHelper;
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}
	
	public void checkForLiveGame(HttpHelper httpHelper, HttpHelper.RequestListener listener){
		Log.d("LiveGameUpdatesHelper", "Checking Live Results...");
		httpHelper.requestData(null, 3, listener, "live_matches","/soccernew/home", prefs.getString("app_team_id", null), "true", null, null, null);
	}
	
	public boolean checkGameStatus(String status, String regex){
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(status);
		m.find();
		// matches() tests the whole string, so "2h 15m" passes "(\\d+h )(\\d+m)" but "Kick off 2h
		// 15m" does not.
		return m.matches();
	}
	
	public void checkForNewGameEvents(String gameId) {
		Cursor latestEventsCursor = databaseHelper.getLiveEventsAsc(gameId);
		
		if (latestEventsCursor != null && latestEventsCursor.getCount() > 0)
		{
			latestEventsCursor.moveToPosition(0);
			
			int latestEventCount = latestEventsCursor.getCount();
			// liveEventCount starts at 0 and is set in processRecdLiveGameData before the new data
			// is stored.
			if(latestEventCount > liveEventCount){
				// With more than one new row, the event type of each cannot be told apart, so only
				// a generic prompt is raised.
				if(latestEventCount - liveEventCount > 1){
					Log.d("UpdateService", "More than one event!: " + gameId+" : "+latestEventCount);
					
					/*
					 * we cannot show the event type because there is more than one event
					 * and we don't know whether we missed an earlier event
					 */
					((UpdateService)context).addNotificationItem(3, null, gameId,0, null);//prompt user to view live scores
				}else{
					Log.d("UpdateService", "Just one event!");
					latestEventsCursor.moveToLast();

					String eventType = latestEventsCursor.getString(latestEventsCursor.getColumnIndexOrThrow("live_event_type"));

					if (prefs.getBoolean("enableLiveScoreNotification", true))
					{
						if(prefs.getBoolean("notifyGoal", true) && eventType.equals("goal"))
							((UpdateService)context).addNotificationItem(2, "goal", gameId,0, null);
						if(prefs.getBoolean("notifyYellowCard", true) && eventType.equals("yellowcard"))
							((UpdateService)context).addNotificationItem(2, "yellowcard", gameId,0, null);
						if(prefs.getBoolean("notifyRedCard", true) && eventType.equals("redcard"))
							((UpdateService)context).addNotificationItem(2, "redcard", gameId,0, null);
					}
				}
			}else{
				Log.d("UpdateService", "NO New Game Events!");
			}
		}
		else
		{
			Log.d("UpdateService", "NO New Game Events! (Cursor was empty)");
		}
		latestEventsCursor.close();
	}

	public void processRecdLiveGameData(String responseString)
	{
		if(responseString.equals("none"))
		{

			GAME_TODAY_CASE = 0;
			setAlarmTime(GAME_TODAY_CASE);
		}else{
			String gameId = databaseHelper.getLiveGameId(prefs.getString("app_team_id", null));

			// "0" means the server has no game id yet.
			if (!gameId.equals("0"))
			{
				// The count must be read before addResultsGamesAndEvents, so checkForNewGameEvents
				// can compare old rows with new.
				liveEventCount = databaseHelper.getLiveEventsCount(gameId);
				
				databaseHelper.addResultsGamesAndEvents(responseString, "live", false);
				
				// Date/Time stuff
				UpdateChecker.setUpdateTime("Live", context);
				
				String status = databaseHelper.getLatestLiveResultStatus(prefs.getString("app_team_id", null));

				// Examples: "0h 9m" gives case 3 (1 minute), "0h 25m" gives case 2 (7 minutes),
				// and "3h 5m" gives case 1 (57 minutes).
				if(checkGameStatus(status,"(\\d+h )(\\d+m)")){//check if status is in t-20h 20m
					
					// The first find() takes the hours digits and the second takes the minutes.
					Pattern intsOnly = Pattern.compile("(\\d+)");//pulls out the digits
					Matcher makeMatch = intsOnly.matcher(status);
					makeMatch.find();
					String hours = makeMatch.group();
					makeMatch.find();
					String minutes = makeMatch.group();
					if(Integer.parseInt(hours) < 1){
						if(Integer.parseInt(minutes) < 10){
							GAME_TODAY_CASE = 3;//CASE THREE
							setAlarmTime(GAME_TODAY_CASE);
						}else{
							GAME_TODAY_CASE = 2;//CASE TWO
							setAlarmTime(GAME_TODAY_CASE);
						}
					}else{
						GAME_TODAY_CASE = 1;//CASE ONE
						setAlarmTime(GAME_TODAY_CASE);
					}
					
					new StringBuilder(context.getString(R.string.kick_off_in)).append(" ").append(hours).append(context.getString(R.string.hours)).append(" ").append(minutes).append(context.getString(R.string.minutes)).toString();

				}else if(checkGameStatus(status,"(\\d+).*")){//game has started and no longer t-time
					GAME_TODAY_CASE = 4;
					setAlarmTime(GAME_TODAY_CASE);
				}
				else if(status.equals("AET"))//game over, change timer to slow down 
				{
					GAME_TODAY_CASE = 0;
					setAlarmTime(GAME_TODAY_CASE);
				}else if(status.equals("Pen.")){//game over, change timer
					GAME_TODAY_CASE = 0;
					setAlarmTime(GAME_TODAY_CASE);
				}else if(status.equals("Full Time")){//game over, change timer
					GAME_TODAY_CASE = 0;
					setAlarmTime(GAME_TODAY_CASE);
				}else if(status.equals("Postponed")){//game postponed, change timer
					GAME_TODAY_CASE = 0;
					setAlarmTime(GAME_TODAY_CASE);
				}else if(status.equals("Half Time")){
					GAME_TODAY_CASE = 5; 
					setAlarmTime(GAME_TODAY_CASE);
				}

				checkForNewGameEvents(gameId);
			}else{
				/*
				 * If the server hasn't had a chance to put a new gameId into the DB.	
				 * We just want to try again...
				 */
				((UpdateService)context).setAlarmTime(0, 3, "There was no gameId, we should try again in 3 minutes");
				
				databaseHelper.addResultsGamesAndEvents(responseString, "live", false);
				
				// Date/Time stuff
				UpdateChecker.setUpdateTime("Live", context);
			}
				
		}
	}
	
	/*
	 * set the alarm depending on what stage of the game we think we are at
	 */
	private void setAlarmTime(int GAME_TODAY_CASE){
		switch (GAME_TODAY_CASE)
		{
			case 0:
				((UpdateService)context).setAlarmTime(1, 1, "No Play");
				break;
			case 1:
				((UpdateService)context).setAlarmTime(0, 57, "Game > 1 hr");//refresh game info in 57 minutes
				break;
			case 2:
				((UpdateService)context).setAlarmTime(0, 7, "Game > 10 min < 1 hr");//refresh game info in 7 minutes
				break;
			case 3:
				((UpdateService)context).setAlarmTime(0, 1, "< 10 min");//refresh game info in 1 minute
				break;
			case 4:
				((UpdateService)context).setAlarmTime(0, 1, "Game = Now");
				break;
			case 5:
				((UpdateService)context).setAlarmTime(0, 5, "Game at HT");//refresh game info in 5 minutes
				break;
		}
	}
}
