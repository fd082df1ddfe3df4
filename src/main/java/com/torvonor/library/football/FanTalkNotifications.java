/*
 * Shows the fan talk notifications stored in the local database as a list, and opens the linked
 * post's comments screen when one is tapped. onCreate gets the database helper from UpdateService
 * and closes the screen if there is none; otherwise it sets up the adapter, the scoreboard and the
 * list, in that order. A tapped notification whose post is stored locally opens FanTalkComments at
 * once. Otherwise the post is requested over HTTP, and the callbacks store the reply in a field
 * and post a Runnable to the UI handler, which saves and opens the post or deletes the
 * notification.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonor.adapters.NotificationsAdapter;
import com.torvonor.helpers.AdvertisingHelper;
import com.torvonor.helpers.DatabaseHelper;
import com.torvonor.helpers.HttpHelper;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as its own HttpHelper listener and list click listener, so taps and network replies share
 * this instance's fields.
 */
public class FanTalkNotifications extends Activity implements HttpHelper.RequestListener, OnItemClickListener {

	private SharedPreferences prefs;
	private HttpHelper httpHelper; 
	/**
	 * USER_ID comes from the "userId" preference and may be null; APP_REF comes from a string
	 * resource. Both are sent with every post request.
	 */
	private String USER_ID, APP_REF;
	/**
	 * Replaced by onCreateDialog when showDialog(0) first runs, so the isShowing checks then refer
	 * to the dialog Android manages for id 0.
	 */
	private CustomDialog dialog;
	private ScoreBoard scoreBoard;	
    private LinearLayout adContainer;
    private AdvertisingHelper advertisingHelper;
    private CustomToast toast;
    private HttpHelper.RequestListener requestlistener = null;
    private int httpID;
    /**
     * Written by the HTTP callbacks and read by the posted Runnables, so only one request's reply
     * can be held at a time.
     */
    private String responseString;
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it run
     * on the UI thread.
     */
    private Handler responseHandler = new Handler();
    private DatabaseHelper databaseHelper;
    private ListView notificationsListView;
    private NotificationsAdapter notificationsAdapter;
    /**
     * Holds the rows in the adapter's order; list position minus one (for the header) indexes into
     * it.
     */
    private ArrayList<NotificationsListItem> notificationsListItems = new ArrayList<NotificationsListItem>();
    private NotificationsListItem notificationsListItem;
    /**
     * Id of the notification whose post is being fetched; while it is non-null, an empty reply
     * deletes that notification.
     */
    private String notificationIdForResponse = null;
    private GoogleAnalyticsTracker tracker;
	
	@Override
	protected CustomDialog onCreateDialog(int id) {
		dialog = new CustomDialog(this);
		return dialog;
	}
	
	public void onShowDialog()
	{
		// Both helpers check the dialog's state first, so showDialog and dismissDialog are only
		// called when they change it.
		if (!dialog.isShowing()) 
		{
			showDialog(0);	
		}
	}
	
	public void onHideDialog()
	{
		if (dialog.isShowing()) 
		{
			dismissDialog(0);	
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fantalknotifications_layout);
        
        // Initialise the advertising helper
		adContainer = (LinearLayout)this.findViewById(R.id.adContainer);
		advertisingHelper = new AdvertisingHelper();
		advertisingHelper.setAdvertOptions(this, adContainer);
        
		dialog = new CustomDialog(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
		httpHelper = new HttpHelper(this);
		tracker = GoogleAnalyticsTracker.getInstance();
		// The analytics id preference may be null. The session started here is stopped in
		// onKeyDown when back is pressed.
		tracker.startNewSession(prefs.getString("app_anaytics_id", null), this);
		tracker.trackPageView("/FantalkUpdates");
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //hides keyboard on load
	    requestlistener = this;
	    USER_ID = prefs.getString("userId", null);
		APP_REF = getString(R.string.app_id);
		toast = new CustomToast(this);
		
		// Without the service's helper, none of the set-up below runs: databaseHelper, the adapter
		// and scoreBoard stay null, and the screen shows a failure toast and finishes.
		if (UpdateService.getDatabaseHelper() != null)
		{
			databaseHelper = UpdateService.getDatabaseHelper();
			UpdateService.cancelNotification();
			
			// initAdapter must come before displayNotifications, which fills the adapter it
			// creates.
			initAdapter(); 
	        initScoreboard(); 
		    displayNotifications();
		}
		else
		{
			toast.displayToast(getString(R.string.mainmenu_activity_failure), Toast.LENGTH_SHORT);
			finish();
		}
    }
    
    @Override
   	public void onResume()
    {
	    super.onResume();
	    // Block update notifications while this screen is visible
	    if (UpdateService.isAlive()) 
	    {
	    	// Sets the static flag only while the service is alive; onPause resets it under the
	    	// same check.
	    	UpdateService.blockNotification = true;
	    }
    }
    
    @Override
	public void onPause()
	{
	    super.onPause();
	    // Allows notifications again
	    if (UpdateService.isAlive()) 
	    {
		    UpdateService.blockNotification = false;
	    }
	}
    
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Stop the advertising helper
		if (advertisingHelper!=null) advertisingHelper.stop();
		
	    // scoreBoard is null when the layout has no scoreboard view or onCreate finished early.
	    if (scoreBoard != null) 
	    {
	    	scoreBoard.stopScoreBoard();
	    }
	}

    /**
    * FS notifications listview adapter and onclicklistener initializer
    */
    public void initAdapter()
    {
    	/**
    	 * Create new notifications adapter
    	 */
    	notificationsAdapter = new NotificationsAdapter(this);
    	
    	/** 
    	 * List widget for displaying notifications
    	 */
    	notificationsListView = (ListView) findViewById(R.id.notifications_list_view);
    	
    	// Taps go to this activity's onItemClick; long clicks are turned off.
    	notificationsListView.setClickable(true);
    	notificationsListView.setOnItemClickListener(this);
    	notificationsListView.setLongClickable(false);
    	
    	/**
    	 * Header layout for the list
    	 */
    	LinearLayout headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.notifications_listheader, null).findViewById(R.id.header);

    	/**
    	 * Adding the header to the top 
    	 */
    	notificationsListView.addHeaderView(headerView);
    	
    	/**
    	 * Add an empty view to the listview
    	 */ 
    	LinearLayout emptyView = (LinearLayout) findViewById(R.id.notifications_empty_view); 
    	
    	notificationsListView.setEmptyView(emptyView); 
    	
    	/** 
    	 * Assign adapter to ListView 
    	 */
    	notificationsListView.setAdapter(notificationsAdapter);
    }
    
	/**
	 * Clear notifications
	 */
	public void clearBtnHandler(View target)
	{
		// Clears the database first, so the following displayNotifications reads no rows. Because
		// displayNotifications leaves the adapter untouched on an empty cursor, the adapter is
		// cleared here by hand.
		databaseHelper.clearFanTalkNotificationsData();
		notificationsListItems.clear();
		notificationsAdapter.clear();
		displayNotifications();
	}
    
    /**
     * ScoreBoard initializer 
     */
    public void initScoreboard()
    {
    	TextView scoreboardTextLayout = (TextView)findViewById(R.id.scoreboardTextLayout);
		
		if (scoreboardTextLayout != null)
		{
			scoreBoard = new ScoreBoard(this, scoreboardTextLayout, databaseHelper);
			// The team id preference may be null and is passed as it stands.
			scoreBoard.runScoreBoard(prefs.getString("app_team_id", null));
		}
    }
    
    /**
     * fill notifications adapter with data from the local database
     */
    public void displayNotifications()
    {
    	// Cleared so a rebuild does not append to the rows already held.
    	notificationsListItems.clear();
    	
    	Cursor notificationsCursor = databaseHelper.getFanTalkNotifications();
    	
    	// On an empty cursor only the cursor is closed and the adapter keeps its rows; callers
    	// that remove rows clear the adapter themselves.
    	if (notificationsCursor != null && notificationsCursor.getCount() >0)
		{
			notificationsCursor.moveToPosition(0);
			
			// Walks exactly getCount rows with moveToNext. For example, three rows at cursor
			// positions 0, 1 and 2 become list items 0, 1 and 2 in cursor order.
			for (int i = 0; i < notificationsCursor.getCount(); i++)
			{
				// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
				// from the query.
				String id = notificationsCursor.getString(notificationsCursor.getColumnIndexOrThrow("_id"));
				String type = notificationsCursor.getString(notificationsCursor.getColumnIndexOrThrow("fantalk_notification_type"));
				String lnk_id = notificationsCursor.getString(notificationsCursor.getColumnIndexOrThrow("fantalk_notification_lnk_id"));
				String text = notificationsCursor.getString(notificationsCursor.getColumnIndexOrThrow("fantalk_notification_text"));
				String datetime = notificationsCursor.getString(notificationsCursor.getColumnIndexOrThrow("fantalk_notification_datetime"));
				
				notificationsListItem = new NotificationsListItem();
				notificationsListItem.setId(id);
				notificationsListItem.setType(type);
				notificationsListItem.setLnkId(lnk_id);
				notificationsListItem.setTitle(text);
				notificationsListItem.setPubDate(datetime);
				
				notificationsListItems.add(notificationsListItem);
				
				notificationsCursor.moveToNext();
			}
			
			notificationsAdapter.clear();
			// The adapter gets the whole rebuilt list in one call after the loop.
			notificationsAdapter.addNotifications(notificationsListItems);
			notificationsCursor.close();
		}
		else if (notificationsCursor != null)
		{
			notificationsCursor.close();
		}
    }
    
    // Open the selected post's comments, fetching the post from the server if it is not stored locally
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
    	Log.e("Notifications", "onItemClick: " + view);
		
		// Position 0 is the list header
		if (position < 1)
		{
			return;
		}
		
		// Skips the header row. For example, tapping the first notification gives position 1,
		// which reads item 0.
		NotificationsListItem notificationsListItem = notificationsListItems.get(position - 1);
		
		String lnk_id = notificationsListItem.getLnkId();
		
		// Looks the post up locally by the notification's link id before falling back to the
		// network.
		Cursor wallDetailCursor = databaseHelper.getSingleFanTalkPost(lnk_id);
		
		if (wallDetailCursor != null && wallDetailCursor.getCount() > 0)
		{
			wallDetailCursor.moveToPosition(0);
			
			Intent intent = new Intent(this, FanTalkComments.class);
			// Uses the same extra keys that handleResponse sets, so FanTalkComments gets the same
			// data on either path.
			intent.putExtra("userLnkId", wallDetailCursor.getString(wallDetailCursor.getColumnIndexOrThrow("fantalk_lnk_user_id")));
			intent.putExtra("displayName", wallDetailCursor.getString(wallDetailCursor.getColumnIndexOrThrow("fantalk_displayname")));
			intent.putExtra("postText", wallDetailCursor.getString(wallDetailCursor.getColumnIndexOrThrow("fantalk_text")));
			intent.putExtra("postId", lnk_id);
			intent.putExtra("commentsAllowed", wallDetailCursor.getString(wallDetailCursor.getColumnIndexOrThrow("fantalk_comments_allowed")));
			intent.putExtra("waves", wallDetailCursor.getString(wallDetailCursor.getColumnIndexOrThrow("fantalk_waves")));
			intent.putExtra("waved", wallDetailCursor.getString(wallDetailCursor.getColumnIndexOrThrow("fantalk_waved")));
			startActivity(intent);
		}
		else
		{
			onShowDialog();
			// Keeps the notification id so that an empty reply or a failed save can delete this
			// notification.
			notificationIdForResponse = notificationsListItem.getId();
			httpID = 14;
			Log.e("FanTalkNotifications", "Getting post: " + lnk_id + " : App Ref: " + APP_REF + " : user_id: " + USER_ID);
			// The request id and arguments are passed as they stand; the reply arrives through
			// onComplete or one of the failure callbacks below.
			httpHelper.requestData(null, httpID, requestlistener, APP_REF, USER_ID, lnk_id, null, null, null, null);
		}
		// The cursor is closed on both paths, after its values have been copied into the intent.
		if (wallDetailCursor != null)
		{
			wallDetailCursor.close();
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Every key, back included, returns false. For back, queued analytics are dispatched and
        // the session stopped before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	tracker.dispatch();
    		tracker.stopSession();
        	finish();
        }
        return false;
    }
	
    ////////// HTTP ///////////////////////
	@Override
	public void onComplete(String responseRef, int responseHttpCode, String response) 
	{
		// The reply is trimmed here, so surrounding whitespace cannot stop handleResponse from
		// matching "[]".
		responseString = response.trim();
        responseHandler.post(handleResponse);
	}

	@Override
	public void onException(Exception e) 
	{
		// Null marks that there is no body; handleError shows the same message whatever
		// responseString holds.
		responseString = null;
        responseHandler.post(handleError);
	}

	@Override
	public void onIOException(IOException e) 
	{
		responseString = null;
        responseHandler.post(handleError);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) 
	{
		responseString = null;
        responseHandler.post(handleError);
	}

	@Override
	public void onFail(String response) 
	{
		// The trimmed failure body is kept, but handleError only hides the dialog and shows a
		// generic toast.
		responseString = response.trim();
        responseHandler.post(handleError);
	}
	
    //handles UI back from non-UI Http call
	private Runnable handleResponse = new Runnable()
    {
		@Override
		public void run() 
		{
        	onHideDialog();
        	
    		// An empty string, null or an empty JSON array all mean the post is gone. For example,
    		// " [] " trims to "[]" and takes this branch.
    		if (responseString == null || responseString.length() == 0 || responseString.equals("[]"))
    		{
    			if (scoreBoard != null) scoreBoard.updateScoreBoard(1, 5, getApplicationContext().getString(R.string.scoreboard_no_data));
    			if (notificationIdForResponse != null)
    			{
    				toast.displayToast("This post no longer exists!", Toast.LENGTH_SHORT);
    				// The notification is deleted, then the list and adapter are cleared and
    				// rebuilt from the database without it.
    				databaseHelper.deleteNotification(notificationIdForResponse);
    				notificationIdForResponse = null;
    				notificationsListItems.clear();
    				notificationsAdapter.clear();
    				displayNotifications();
    				
    			}
    		}
    		else
    		{
    			// If the database is closed, the reply is dropped; the dialog has already been
    			// hidden and no toast is shown.
    			if (databaseHelper.isOpen())
    			{
    				String postid = null, userid = null, displayname = null, post= null,
	    				datetime = null, commentsAllowed = null, waved = null, waves = "0";
	    			int mood = 0;
		    		try 
					{
						// Only the first element of the array is read, and any missing key throws
						// JSONException.
						JSONArray postData = new JSONArray(responseString);
						postid = postData.getJSONObject(0).getString("wall_id");
						userid = postData.getJSONObject(0).getString("wall_lnk_ac_id");
						displayname = postData.getJSONObject(0).getString("user_display_name");
						post = postData.getJSONObject(0).getString("wall_text");
						datetime = postData.getJSONObject(0).getString("wall_date");
						mood = postData.getJSONObject(0).getInt("wall_mood");
						commentsAllowed = postData.getJSONObject(0).getString("wall_comments_allowed");
						waved = postData.getJSONObject(0).getString("waved");
						waves = postData.getJSONObject(0).getString("wall_waves");
					} catch (JSONException e) 
					{
						// A reply that is not a whole post says nothing of the post: it is handled
						// as a failed request, and the notification stays.
						e.printStackTrace();
						handleError.run();
						return;
					}
					
		    		// A failed save is handled like an empty reply: the notification is deleted
		    		// and the list rebuilt.
		    		if(databaseHelper.addPost(postid, userid, displayname, post, datetime, mood, commentsAllowed, waves, waved))
		    		{
		    			Intent intent = new Intent(FanTalkNotifications.this, FanTalkComments.class);
						intent.putExtra("userLnkId", userid);
						intent.putExtra("displayName", displayname);
						intent.putExtra("postText", post);
						intent.putExtra("postId", postid);
						intent.putExtra("commentsAllowed", commentsAllowed);
						intent.putExtra("waves", waves);
						intent.putExtra("waved", waved);
						
						// Queued analytics are sent before this screen is left for the comments
						// screen.
						tracker.dispatch();
						startActivity(intent);
		    		}
		    		else
		    		{
		    			if (scoreBoard != null) scoreBoard.updateScoreBoard(1, 5, getApplicationContext().getString(R.string.scoreboard_no_data));
		    			if (notificationIdForResponse != null)
		    			{
		    				toast.displayToast("This post no longer exists!", Toast.LENGTH_SHORT);
		    				databaseHelper.deleteNotification(notificationIdForResponse);
		    				notificationIdForResponse = null;
		    				notificationsListItems.clear();
		    				notificationsAdapter.clear();
		    				displayNotifications();
		    			}
		    		}
    			}
    		}
        }
    };
    
    //handles error responses from http
    private Runnable handleError = new Runnable()
    {
		@Override
		public void run() 
		{
			Log.e("LoginOrRegister", "HANDLE ERROR");
			// Hide the loading dialog
			onHideDialog();
			// Every failure callback ends here, so they all show this same message.
			toast.displayToast("There was a problem. Please try again.", Toast.LENGTH_SHORT);
		}
    };
    ////////// HTTP ///////////////////////
    
}
