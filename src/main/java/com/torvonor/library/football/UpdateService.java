/*
 * Runs a repeating background polling cycle as a sticky Android service. Each start runs one
 * numbered step: live game, news, fan wall, data-version check or app-data download. The step
 * number lives in updateRef. checkForUpdates skips steps that are disabled or not yet due, then
 * sends one HTTP request through HttpHelper. The HttpHelper callbacks store the trimmed body in
 * responseString and call handleResponse, which parses it, writes preferences and database rows,
 * raises notifications and calls setAlarmTime to choose and schedule the next step. Static flags
 * (alarmPending, RESET_SERVICE, blockNotification) and the static database helper are shared with
 * other app code.
 */
package com.torvonor.library.football;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;

import com.galrovel.football.MainMenu;
import com.torvonor.helpers.DatabaseHelper;
import com.torvonor.helpers.HttpHelper;
import com.torvonor.helpers.LiveGameUpdatesHelper;
import com.torvonor.helpers.UpdateChecker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends Service implements HttpHelper.RequestListener
	{

	/**
	 * Set true in onCreate; getTheContext returns the service context only while it is true.
	 */
	static boolean SERVICE_RUNNING = false;
	/**
	 * True from the end of onCreate until onDestroy, and read by other code through isAlive.
	 */
	static boolean SERVICE_ALIVE = false;
	
	/**
	 * When another part of the app sets this, the next handleCommand restarts the cycle at step 0,
	 * clears alarmPending, and then clears this flag.
	 */
	public static boolean RESET_SERVICE = false;
	
	/**
	 * Static so that other code can reach it through getDatabaseHelper; it is opened in onCreate
	 * and also handed to LiveGameUpdatesHelper.
	 */
	static DatabaseHelper databaseHelper;
	private Context SERVICE_CONTEXT;		
	/**
	 * Refers to this service and is passed to every requestData call, so each reply returns to
	 * onComplete or to one of the failure callbacks.
	 */
	private HttpHelper.RequestListener requestlistener = null;
	
	private HttpHelper httpHelper;
	private SharedPreferences prefs;
		
	//Notification Objects
	private Intent notifyIntent;
	private PendingIntent intent;
	private Notification notifyDetails;
	/**
	 * Static so that cancelNotification can clear notifications; it is assigned only inside
	 * notifyUser, so cancelNotification does nothing before the first notification.
	 */
	static NotificationManager mNotificationManager;
	
	private LiveGameUpdatesHelper liveGameUpdatesHelper;
	
	/**
	 * Request id handed to requestData; checkForUpdates overwrites it for each step just before
	 * sending.
	 */
	private int httpID = 3;
	/**
	 * Current step of the cycle: 0 live game, 1 news, 2 fan wall, 3 data-version check, 4 app-data
	 * download, 5 wait 60 minutes and restart at 0. It is changed by the skip checks in
	 * checkForUpdates and by setAlarmTime.
	 */
	private int updateRef = 0;
	/**
	 * Set by setAlarmTime once the next step is scheduled; while it is true, handleCommand sends
	 * no request. The shown code clears it on reset and in onDestroy.
	 */
	public static boolean alarmPending = false;
	/**
	 * True while an app screen is showing (set in onResume, cleared in onPause): notifications are
	 * then recorded in the database but not shown.
	 */
	public static boolean blockNotification = false;
	
	/**
	 * Set when the news timestamp grows, so the next step-1 request asks for the news content
	 * instead of the timestamp.
	 */
	private boolean NEW_NEWS_AVAILABLE = false;
	
	/**
	 * Trimmed body of the latest reply, or null after a failure; each callback writes it
	 * immediately before calling handleResponse.
	 */
	private String responseString;
	
	//Server Data Check
	private AlarmManager alarmManager;
	/**
	 * Step-4 values parsed from the server JSON and then copied into preferences under keys of the
	 * same names.
	 */
	private String app_data_version, app_server_version, app_team_name, app_apk_name, app_team_id, app_league_name, app_leaguetable_url, app_newspipe_url, app_newsnow_url,
		app_anaytics_id, app_youtube_terms, app_admob_id, app_mobfox_id, app_ad_choice, app_facebook_id, app_facebook_caption, app_facebook_title, app_facebook_description,
			app_sportsbook_url, app_results_url, app_fixtures_url;


	public UpdateService()
		{
		}

	@Override
	public IBinder onBind(Intent arg0)
		{
		return null;
		}
	
	public static boolean isAlive()
		{
			return SERVICE_ALIVE;
		}
	
	@Override
	public void onCreate()
		{
		Log.d("UpdateService", "AppService onCreate()");
			
		//Database
		databaseHelper = new DatabaseHelper(this);
		databaseHelper.open();
		
		//HTTP Listener
		requestlistener = this;
		
		//Shared Prefs
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		//Http Helper
		httpHelper = new HttpHelper(this);
		
		//Context for broadcasts
		SERVICE_CONTEXT = this;
		SERVICE_RUNNING = true;
		alarmManager = (AlarmManager) SERVICE_CONTEXT.getSystemService(Context.ALARM_SERVICE);
		
		liveGameUpdatesHelper = new LiveGameUpdatesHelper(this, databaseHelper);
		
		SERVICE_ALIVE = true;
		}
	
	/**
	 * A single start runs handleCommand only once, because onStartCommand is overridden without
	 * calling super and so does not pass through here.
	 */
	@Override
	public void onStart(Intent intent, int startId)
		{
		super.onStart(intent, startId);
		//USED TO ALLOW UI TO UPDATE WITH STATUS DETAILS
		Intent ui_broadcast_intent=new Intent("com.galrovel.football.UPDATE_UI");
		ui_broadcast_intent.putExtra("broadcastCode", 0);
		SERVICE_CONTEXT.sendBroadcast(ui_broadcast_intent);
		handleCommand(intent);
	    }
	
	@Override
	public int onStartCommand(Intent intent,int flags,int startId)
		{
		Log.d("UpdateService", "onStartCommand()");
		
		//USED TO ALLOW UI TO UPDATE WITH STATUS DETAILS
		Intent ui_broadcast_intent=new Intent("com.galrovel.football.UPDATE_UI");
		ui_broadcast_intent.putExtra("broadcastCode", 0);
		SERVICE_CONTEXT.sendBroadcast(ui_broadcast_intent);
			
		this.handleCommand(intent);
		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent; handleCommand never reads its intent argument.
		return START_STICKY;
		}
	
	private void handleCommand(Intent commandIntent)
		{
		Log.d("UpdateService", "handleCommand()");
		
		if (RESET_SERVICE)
			{
			this.updateRef=0;
			alarmPending = false;
			RESET_SERVICE = false;
			}
		
		Log.i("UpdateService", "handleCommand() : alarmPending: " + alarmPending);
		
		// Starts that arrive while a wake-up is already scheduled only send the UI broadcast, so
		// they do not launch a second request for the same step.
		if (!alarmPending)
			{
			checkForUpdates();
			}
		}

	/**
	 * Moves updateRef past steps that are disabled or not due, then sends the request for the step
	 * it lands on.
	 */
	private void checkForUpdates()
		{
		Log.d("UpdateService", "checkForUpdates() : " + updateRef);
		
		//CHECK USERS PREFERENCES TO SEE WHAT UPDATES THEY WANT
		if (prefs.getBoolean("liveupdates", false)==false && updateRef ==0)
			{
			Log.d("UpdateService", "SKIPPING LIVE UPDATES");
			updateRef=1;
			}
		
		if ((prefs.getBoolean("enableNewsNotification", false) == false)  && updateRef ==1)
			{
			Log.d("UpdateService", "SKIPPING NEWS UPDATES");
			updateRef=2;
			}
			
	
		
		// The wall step needs a stored userId, and it also honours enableFanTalkNotification,
		// which defaults to true when unset.
		if (prefs.getString("userId", null)==null && updateRef ==2)
				{
				Log.d("UpdateService", "SKIPPING WALL UPDATES");
				updateRef=3;
				} else if (prefs.getString("userId", null)!=null && updateRef ==2 && !prefs.getBoolean("enableFanTalkNotification", true))
					{
					updateRef=3;
					}
		
		// Step 3 runs only when UpdateChecker reports that the "serverupdate" check is due;
		// otherwise step 5 waits 60 minutes and restarts at 0. Step 4 has no skip check, so it
		// always runs when set.
		if (updateRef == 3 && UpdateChecker.checkIfUpdateNeeded("serverupdate", UpdateService.this, 1440)==false)
			{
			Log.d("UpdateService", "SKIPPING SERVER CHECK");
			updateRef=5;
			}
			

			
		switch (updateRef)
			{
			case 0: liveGameUpdatesHelper.checkForLiveGame(httpHelper, UpdateService.this); break;
			case 1:
				// With no pending news, the fifth argument is "true" and handleResponse expects an
				// all-digit timestamp back. With pending news, the argument is null and any
				// non-numeric reply is stored as news content.
				if (!NEW_NEWS_AVAILABLE)
					{
					httpID=15;httpHelper.requestData(null,httpID,requestlistener, prefs.getString("app_newspipe_url", null), "true", null, null, null, null, null);
					} else
						{
						httpID=15;httpHelper.requestData(null,httpID,requestlistener, prefs.getString("app_newspipe_url", null), null, null, null, null, null, null);	
						}
				 break;
			case 2:
					httpID=12;httpHelper.requestData(null,httpID,requestlistener,prefs.getString("userId", null), prefs.getString("maxWallUpdateNumber", "0"), SERVICE_CONTEXT.getString(R.string.app_id), prefs.getString("maxWallAdminNumber", "0"), null, null,  null);
					break;
			case 3:
				httpID=16;httpHelper.requestData(null,httpID,requestlistener,SERVICE_CONTEXT.getResources().getString(R.string.app_id),null,null,null,null,null, null);break;
			case 4: Log.d("UpdateService", "GETTING DATA UPDATE");httpID=7;httpHelper.requestData(null,httpID,requestlistener,SERVICE_CONTEXT.getResources().getString(R.string.app_id),"false",null,null,null,null, null);break;
			// A value of 60 minutes becomes 3,600,000 ms in setAlarmTime, after which the cycle
			// restarts at step 0.
			case 5: setAlarmTime(0,60,"No need for server check"); break;
			}
		
		
		}
	
	/**
	 * Every branch ends in setAlarmTime, so each response, usable or not, schedules exactly one
	 * next step.
	 */
	public void handleResponse(boolean success)
		{
		// Snapshot of the step this reply answers, taken before any branch calls setAlarmTime and
		// changes updateRef.
		int currentUpdateRef = updateRef;
		
		if (success)
			{
			
			// An empty, "null" or "[]" reply counts as no data. The live step then moves on to
			// news after 1 minute, and every other step restarts at 0 after 5 minutes.
			if (responseString==null || responseString.equals("null") || responseString.length()==0 || responseString.equals("[]"))
				{
				
				if ((updateRef == 0)) setAlarmTime(1,1,"No live games"); else setAlarmTime(0,5,"responseString TOTAL failure: There was no data, so back to 0 in 5 minutes");
				
				}
			else
				{
				
				switch (currentUpdateRef)
					{
					case 0:liveGameUpdatesHelper.processRecdLiveGameData(responseString); break;
					case 1:
							// Worked example: with stored newsTS 100 and a reply of "105", the
							// flag is set, 105 is saved, and step 1 repeats after one second to
							// fetch the news. A reply of "100" moves on to the wall step instead.
							if (checkForNumber(responseString)==true)
								{
								int latest_ts = Integer.parseInt(responseString);
								int last_ts = prefs.getInt("newsTS", 0);
								
								// The first timestamp ever seen (stored value 0) is only recorded,
								// so the first run raises no news notification.
								if (last_ts!=0)
									{
									if (latest_ts>last_ts)
										{
										NEW_NEWS_AVAILABLE = true;
										SharedPreferences.Editor editor = prefs.edit();
										editor.putInt("newsTS", latest_ts);
										editor.commit();
										// A minutes value of 0 schedules the alarm one second
										// ahead, so the news content is fetched almost
										// immediately.
										setAlarmTime(1,0,"Found news, next update will get the news");
										} else
											{
											NEW_NEWS_AVAILABLE = false;
											setAlarmTime(2,1,"No Updated News, next check wall updates");
											}
									} else
										{
										SharedPreferences.Editor editor = prefs.edit();
										editor.putInt("newsTS", latest_ts);
										editor.commit();
										NEW_NEWS_AVAILABLE = false;
										setAlarmTime(2,1,"No Updated News, next check wall updates");
										}
								} else
									{
									// A non-numeric reply is the news content requested while
									// NEW_NEWS_AVAILABLE was true.
									if (databaseHelper.updateNewsTable(responseString, "unread"))
										{
										setAlarmTime(2,1,"Just finished getting news, moving onto wall updates");
										addNotificationItem(1,"news",null,0,null);
										NEW_NEWS_AVAILABLE = false;
										UpdateChecker.setUpdateTime("news",SERVICE_CONTEXT);
										} else
											{
											Log.e("UpdateService","Failure to add news to database!");
											setAlarmTime(2,1,"Failure to add news, moving onto wall updates");
											}	
									}
							break;
					// The wall reply is one JSON object whose keys "ow", "otw", "aw", "msi" and
					// "mai" each hold either "[]" or a value; every post id seen is gathered in
					// finalPostIdArray.
					case 2:	int maxWallId=0; int maxAdminId=0;
							try
								{
									JSONObject wallDataResponse = new JSONObject(responseString);
									JSONArray finalPostIdArray = new JSONArray(); 

										// Each own-wall post id maps to a list of commenter names.
										// For example, ["name1","name2"] gives the title "name1,
										// name2 has commented on your post."
										if (!wallDataResponse.getString("ow").equals("[]"))
										{
										JSONObject ownWallObject = new JSONObject(wallDataResponse.getString("ow"));
										JSONArray postIdArray = ownWallObject.names();
										for (int i=0;i<postIdArray.length();i++)
											{
											finalPostIdArray.put(postIdArray.getString(i));
											JSONArray wallIdObject = ownWallObject.getJSONArray(postIdArray.getString(i));
											
											StringBuilder notificationTitleBuilder = new StringBuilder();
											
											for (int j=0;j<wallIdObject.length();j++)
												{
												notificationTitleBuilder.append(wallIdObject.getString(j));
												if (j<wallIdObject.length()-1) notificationTitleBuilder.append(", ");
												}
											
											notificationTitleBuilder.append(" has commented on your post.");
				
											// Notifications stay off while the stored
											// maxWallUpdateNumber is still "0", so the first sync
											// only records ids without alerting the user.
											if (!prefs.getString("maxWallUpdateNumber", "0").equals("0")) addNotificationItem(0,null,postIdArray.getString(i),0,notificationTitleBuilder.toString());
											}
											

										}

										// In the other-walls list, element 0 is the post text and
										// the rest are commenter names. A 40-character post
										// becomes its first 30 characters followed by "...".
										if (!wallDataResponse.getString("otw").equals("[]"))
											{
											JSONObject otherWallsObject = new JSONObject(wallDataResponse.getString("otw"));
											JSONArray postIdArray = otherWallsObject.names(); 
											for (int i=0;i<postIdArray.length();i++)
												{
												finalPostIdArray.put(postIdArray.getString(i));
												JSONArray wallIdObject = otherWallsObject.getJSONArray(postIdArray.getString(i));
												
													
												StringBuilder notificationTitleBuilder = new StringBuilder();
												
												String postText = null;
												
												for (int j=0;j<wallIdObject.length();j++)
													{
													
													// The post text is taken out here and skipped, so it
													// never becomes part of the name list.
													if (j==0)
														{
														if (wallIdObject.getString(j).length()>30)
															{
															postText = wallIdObject.getString(j).substring(0, 30) + "...";
															} else postText = wallIdObject.getString(j);
														
														continue;
														}
													
													notificationTitleBuilder.append(wallIdObject.getString(j));
													if (j<wallIdObject.length()-1) notificationTitleBuilder.append(", ");
													}
												
												
												notificationTitleBuilder.append(" has commented on ");
												notificationTitleBuilder.append(postText);
											
													if (!prefs.getString("maxWallUpdateNumber", "0").equals("0")) addNotificationItem(0,null,postIdArray.getString(i),0,notificationTitleBuilder.toString());
												}
											
	
											}

										// Admin posts all get a fixed title, and they are gated by
										// maxWallAdminNumber in the same way the other lists are
										// gated.
										if (!wallDataResponse.getString("aw").equals("[]"))
											{
											JSONObject adminWallObject = new JSONObject(wallDataResponse.getString("aw"));
											JSONArray postIdArray = adminWallObject.names();
											for (int i=0;i<postIdArray.length();i++)
												{
												finalPostIdArray.put(postIdArray.getString(i));
												String adminTitle = "A message from Admin";
													if (!prefs.getString("maxWallAdminNumber", "0").equals("0")) addNotificationItem(0,null,postIdArray.getString(i),0,adminTitle);
												}
											
											}


										// "msi" and "mai" carry the highest post and admin ids,
										// and a value of "[]" leaves them at 0.
										if (!wallDataResponse.getString("msi").equals("[]"))
											{
											maxWallId = Integer.parseInt(wallDataResponse.getString("msi"));

											}

										if (!wallDataResponse.getString("mai").equals("[]"))
											{
											maxAdminId = Integer.parseInt(wallDataResponse.getString("mai"));
											}





										// The maximum ids are saved only when some post id was
										// seen, and only if they are larger than what is stored.
										// For example, a stored "120" with msi 118 stays at "120".
										if (finalPostIdArray.length()>0)
											{
											SharedPreferences.Editor editor = prefs.edit();

											if (Integer.parseInt(prefs.getString("maxWallUpdateNumber", "0"))<maxWallId) editor.putString("maxWallUpdateNumber", ""+maxWallId);
											if (Integer.parseInt(prefs.getString("maxWallAdminNumber", "0"))<maxAdminId) editor.putString("maxWallAdminNumber", ""+maxAdminId);

											editor.commit();

											setAlarmTime(3,1,"Found new wall updates and notified, check data version");

											} else setAlarmTime(3,1,"No new wall updates, next check dataversion");

									
								} catch (JSONException e)
									{
									// A missing key also lands here, because getString throws
									// JSONException for absent names; the cycle still moves on to
									// step 3.
									Log.e("UpdateService", "Wall JSONException: " + e);
									setAlarmTime(3,1,"JSONException on results, next check data version");
									}
							break;
					case 3:
							if (checkForNumber(responseString)==true)
								{
								
								// The version is compared as integers, and the stored version
								// defaults to "1". For example, server "3" against stored "2"
								// schedules step 4 in 1 minute, while an equal version waits 60
								// minutes at step 0.
								int latestDataVersion = Integer.parseInt(responseString.trim());
								int currentDataVersion = Integer.parseInt(prefs.getString("app_data_version", "1"));
								
								Log.e("UpdateService", "latestDataVersion: " + latestDataVersion + " : currentDataVersion: " + currentDataVersion);
								
								if (latestDataVersion>currentDataVersion) setAlarmTime(4,1,"FOUND NEW DATA VERSION - GET IN 1 MIN"); else setAlarmTime(0,60,"No New Data Version Known");
								
								} else
									{
									Log.e("UpdateService", "Error with data version check response");
									setAlarmTime(0,60,"No New Data Version Known");
									}
								
							// The time is recorded whether or not the reply was usable, so the
							// next due-check in checkForUpdates counts from this attempt.
							UpdateChecker.setUpdateTime("serverupdate", SERVICE_CONTEXT); 
							
							break;
					case 4:
						
							try
								{
								// Only the first array element is read. Any missing key throws
								// before the editor is opened, so either every field is saved or
								// none is.
								JSONArray appData = new JSONArray(responseString);

								//DATA VERSION, SERVERS VERSION, TEAM NAME, APK NAME
								app_data_version = appData.getJSONObject(0).getString("dv");
								app_server_version = appData.getJSONObject(0).getString("sv");
								app_team_name = appData.getJSONObject(0).getString("tname");
								app_apk_name = appData.getJSONObject(0).getString("an");
								app_team_id = appData.getJSONObject(0).getString("tid");

								//LEAGUE NAME, FIXTURES URL, RESULTS URL, LEAGUE TABLE URL, NEWSPIPE URL, NEWSNOW (LEAGUE)
								app_league_name = appData.getJSONObject(0).getString("ln");
								app_fixtures_url = appData.getJSONObject(0).getString("fu");
								app_results_url = appData.getJSONObject(0).getString("ru");
								app_leaguetable_url = appData.getJSONObject(0).getString("lu");
								app_newspipe_url = appData.getJSONObject(0).getString("nu");
								app_newsnow_url = appData.getJSONObject(0).getString("nnl");

								//ANALYTICS ID, YOUTUBE SEARCH TERMS, ADDMOB ID,  MOBFOX ID, ACTIVATE ADCHOICE TRUE OR FALSE 
								app_anaytics_id =appData.getJSONObject(0).getString("anid");
								app_youtube_terms =appData.getJSONObject(0).getString("yt");
								app_admob_id =appData.getJSONObject(0).getString("aid");
								app_mobfox_id =appData.getJSONObject(0).getString("mid");
								app_ad_choice =appData.getJSONObject(0).getString("adc");

								//FACEBOOK ID, FACEBOOK TITLE, FACEBOOK CAPTION, FACEBOOK DESCRIPTION
								app_facebook_id =appData.getJSONObject(0).getString("fid");
								app_facebook_title =appData.getJSONObject(0).getString("ft");
								app_facebook_caption =appData.getJSONObject(0).getString("fc");
								app_facebook_description =appData.getJSONObject(0).getString("fd");

								//BOOKMAKER INFORMATION
								app_sportsbook_url = appData.getJSONObject(0).getString("sbu");
								
							


									SharedPreferences.Editor editor = prefs.edit();

									editor.putString("app_data_version", app_data_version); 
									editor.putString("app_server_version", app_server_version);	
									editor.putString("app_team_name", app_team_name);
									editor.putString("app_apk_name", app_apk_name);
									editor.putString("app_team_id", app_team_id);

									editor.putString("app_league_name", app_league_name);
									editor.putString("app_fixtures_url", app_fixtures_url);
									editor.putString("app_results_url", app_results_url);
									editor.putString("app_leaguetable_url", app_leaguetable_url);
									editor.putString("app_newspipe_url", app_newspipe_url);
									editor.putString("app_newsnow_url", app_newsnow_url);

									editor.putString("app_anaytics_id", app_anaytics_id);
									editor.putString("app_youtube_terms", app_youtube_terms);
									editor.putString("app_admob_id",app_admob_id);
									editor.putString("app_mobfox_id",app_mobfox_id);
									editor.putString("app_ad_choice",app_ad_choice);

									editor.putString("app_facebook_id",app_facebook_id);
									editor.putString("app_facebook_title",app_facebook_title);
									editor.putString("app_facebook_caption",app_facebook_caption);
									editor.putString("app_facebook_description",app_facebook_description);


									editor.putString("app_sportsbook_url",app_sportsbook_url);

									editor.putBoolean("initapp_v3", false);

									editor.commit();

									// newsCheckFrequency is stored as a string of minutes,
									// defaulting to "60", and sets how long the cycle waits before
									// restarting at step 0.
									setAlarmTime(0,Integer.parseInt(prefs.getString("newsCheckFrequency", "60")),"UPDATED DATA VERSION - RESUME NORMAL ACTIVITY");

								} catch (JSONException e)
								{
									Log.e("UpdateService", "Error with json update data: " + e);
									setAlarmTime(0,Integer.parseInt(prefs.getString("newsCheckFrequency", "60")),"ERROR UPDATING DATA - RESUME NORMAL ACTIVITY");
								}
								
							break;
						
					}
				}
			
			
			} else setAlarmTime(0,5,"There was a failure getting the server to respond. OnComplete failed. We will wait 5 minutes before trying again");
				
		}

	/**
	 * Returns null until onCreate has set SERVICE_RUNNING; notifyUser builds its intents from this
	 * value.
	 */
	public Context getTheContext()
		{
		if (SERVICE_RUNNING)
			{
			return SERVICE_CONTEXT;
			} else return null;	
		}
	
	public static DatabaseHelper getDatabaseHelper()
		{
		return databaseHelper;
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SERVICE_ALIVE=false;
		alarmPending=false;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Records the next step and arms a single wake-up broadcast to OnAlarmReceiver; printDebug
	 * only affects logging.
	 */
	public void setAlarmTime(int updateRef, int minutes, String printDebug)
		{
		this.updateRef=updateRef;
		
		if (printDebug!=null) Log.d("UpdateService","Status: "+printDebug+" - Setting alarm for "+minutes + " minute(s) for update ref: "+updateRef);
		
		Intent intent = new Intent(this, OnAlarmReceiver.class);
		// The target, request code 0 and flags are identical on every call, so the PendingIntent
		// matches. AlarmManager.set therefore replaces any earlier alarm, leaving at most one
		// pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		
		// A value of 0 means one second (1000 ms); any other value is minutes × 60000, so 5 gives
		// 300000 ms. ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device when it
		// fires.
		if (minutes==0)
			{
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+1000, pendingIntent);
			} else
				{;
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+(60000*minutes), pendingIntent);
				}
		
		alarmPending=true;
		}
	
	/**
	 * Writes the database rows for the event first, then hands notifyUser a display type: 0 wall,
	 * 1 news, 2 to 4 live events, 5 the multiple-events title.
	 */
	public void addNotificationItem(int notificationType, String gameEvent, String wallId, int currentEventCount, String notificationTitle)
		{
		int notificationTypePrefs = 0;
	
		Date date = new Date();
	    // The pattern gives the day, the full month name and the time with k (hours 1 to 24); the
	    // trailing ", " is kept in the stored string.
	    SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM, k:mm, ");
		String dateFormatted = formatter.format(date);
	    
	    switch (notificationType)
	    	{
	    	case 0: databaseHelper.addNotification("fantalk");
	    			databaseHelper.addFanTalkNotification("fantalk", wallId, notificationTitle, dateFormatted);
	    			notificationTypePrefs = 0;
	    			break;
	    	case 1: databaseHelper.addNotification("news");
	    			notificationTypePrefs = 1;
	    			break;
	    	// Goal, yellow card and red card map to display types 2, 3 and 4; all three are
	    	// counted under "live".
	    	case 2: if (gameEvent.equals("goal")) notificationTypePrefs = 2; else if (gameEvent.equals("yellowcard")) notificationTypePrefs = 3; else if (gameEvent.equals("redcard")) notificationTypePrefs = 4;
	    			databaseHelper.addNotification("live");
	    			break;
	    	case 3: notificationTypePrefs = 5;
    				databaseHelper.addNotification("live");
    				break;
	    	}
	    	
	    notifyUser(notificationTypePrefs);
		}
	
	private void notifyUser(int notificationType)
		{
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
	 	CharSequence contentTitle = "";;
		
		switch (notificationType)
			{
			case 0: contentTitle = SERVICE_CONTEXT.getResources().getString(R.string.notification_wallupdate); break;
			// The news title is the latest stored headline, with its HTML markup converted to
			// plain text.
			case 1: contentTitle = Html.fromHtml(databaseHelper.getLatestNewsTitle()).toString(); break;
			case 2: contentTitle = SERVICE_CONTEXT.getResources().getString(R.string.notification_goal); break;
			case 3: contentTitle = SERVICE_CONTEXT.getResources().getString(R.string.notification_yellow); break;
			case 4: contentTitle =  SERVICE_CONTEXT.getResources().getString(R.string.notification_red); break;
			case 5: contentTitle =  SERVICE_CONTEXT.getResources().getString(R.string.notification_mulitiply); break;
			}
	
		
		CharSequence contentText = "Press here to view.";

		notifyDetails = new Notification();
		notifyDetails.icon=R.drawable.icon;
		notifyDetails.tickerText=contentTitle;
		notifyDetails.when = System.currentTimeMillis();;
		// The notification is removed when tapped and does not alert again when it is reissued.
		notifyDetails.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
		
		getNotificationPhoneOptions(notificationType);
		
		notifyIntent = new Intent(getTheContext(), MainMenu.class);
		// NEW_TASK is required when starting an activity from a service context; CLEAR_TOP brings
		// an existing MainMenu to the front instead of stacking another copy.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP) ;	
		intent = PendingIntent.getActivity(getTheContext(),0,notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		notifyDetails.setLatestEventInfo(getTheContext(), contentTitle, contentText, intent);
		
		// The fixed id 0 means each new notification replaces the shown one. Blocked notifications
		// still have their database rows, because addNotificationItem has already written them.
		if (!blockNotification) mNotificationManager.notify(0, notifyDetails);	
		}
	
	public static void cancelNotification()
		{
		if (mNotificationManager!=null) mNotificationManager.cancelAll();
		}
	
	/**
	 * Lights are always on and vibration defaults to on. Only display type 2 (goal) plays its own
	 * clip; every other type uses the chosen ringtone URI or the default sound.
	 */
	public void getNotificationPhoneOptions(int type)
		{
		//Set notification to default light
		
		notifyDetails.defaults |= Notification.DEFAULT_LIGHTS;
				
		if (prefs.getBoolean("useVibration", true)) notifyDetails.defaults |= Notification.DEFAULT_VIBRATE;
		
			//Play Sound
			if (type==2)
				{
				// The goal clip plays immediately through MediaPlayer, separately from the
				// notification, and is released in its completion listener.
				MediaPlayer mMediaPlayer = MediaPlayer.create(this, R.raw.goal);
				// The player is released once the sound has played
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { public void onCompletion(MediaPlayer mp) { mp.release(); } });
				mMediaPlayer.start(); 
				} else
					{
					String ringTone = prefs.getString("chooseSound", null);
					if (ringTone!=null)
						{
						notifyDetails.sound=Uri.parse(ringTone);
						} else
							{
							notifyDetails.defaults |= Notification.DEFAULT_SOUND;
							}
					
					}
		}

	/**
	 * Returns true only if every character is a digit, so "12" is true while "-3" and " 7" are
	 * false. An empty string also returns true, but handleResponse filters empty replies before
	 * calling this.
	 */
	public boolean checkForNumber(String number)
		{
		for (int i=0; i<number.length();i++)
			{
			if (!Character.isDigit(number.charAt(i))) return false;
			}
		
		return true;
		}
	
	@Override
	public void onComplete(String callback, int httpID, String response)
		{
		// Trimming here lets surrounding whitespace still match the "[]" check and the digit-only
		// check in handleResponse.
		responseString =  response.trim();
		handleResponse(true);
		}

	@Override
	public void onException(Exception e)
		{
		// All four failure callbacks clear the reply and report failure, so handleResponse
		// restarts the cycle at step 0 after 5 minutes.
		responseString = null;
		handleResponse(false);
		}

	@Override
	public void onIOException(IOException e)
		{
		responseString = null;
		handleResponse(false);
		}

	@Override
	public void onMalformedURLException(MalformedURLException e)
		{
		responseString = null;
		handleResponse(false);
		}
	
	@Override
	public void onFail(String callback)
		{
		responseString = null;
		handleResponse(false);
		}
	
	}
