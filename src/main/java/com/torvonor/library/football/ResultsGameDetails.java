/*
 * Shows the list of events for one match, under a header of both team names and goals taken from
 * the launching intent's extras. onCreate sets up the layout, adverts and an analytics session,
 * and borrows the database helper held statically by UpdateService. It then calls initAdapter
 * before getAndDisplayEvents, because the second uses the list view and adapter the first sets up.
 * The event cursor is kept in a field until onDestroy closes it, while onResume and onPause toggle
 * UpdateService's notification block flag.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonor.adapters.LiveResultsGameDetailsAdapter;
import com.torvonor.adapters.ResultsGameDetailsAdapter;
import com.torvonor.helpers.AdvertisingHelper;
import com.torvonor.helpers.DatabaseHelper;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class ResultsGameDetails extends Activity {
	
	private DatabaseHelper databaseHelper;
	private ResultsGameDetailsAdapter resultsGameDetailsAdapter;
	private Cursor resultsGameDetailsCursor;
	private ListView resultsGameDetailsListView;
	private SharedPreferences prefs;
	private AdvertisingHelper advertisingHelper;
	private LinearLayout adContainer;

	private GoogleAnalyticsTracker tracker;
	private TextView teamsTitles;
	private String  resultId;
	private String  localteam;
	private String  localteamgoals;
	private String  visitorteam;
	private String  visitorteamgoals;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //	Remove title bar Activity
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resultsgamedetails_layout);
        
        //	Get app settings preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		//	Set advertising within the app based on users choice
		adContainer = (LinearLayout)findViewById(R.id.adContainer);
		advertisingHelper = new AdvertisingHelper();
		advertisingHelper.setAdvertOptions(this, adContainer);
		
    	//	Google Analytics user metrics tracking
    	tracker = GoogleAnalyticsTracker.getInstance();
		// Starts the analytics session with the id stored under the preference key
		// "app_anaytics_id", or null if unset; onKeyDown dispatches and stops this session when
		// back is pressed.
		tracker.startNewSession(prefs.getString("app_anaytics_id", null), this);
		tracker.trackPageView("/ResultsGameDetails");
    	
    	teamsTitles = (TextView) findViewById(R.id.leaguedetails_text);
    	//	Get access to internal database through static link in UpdateService
    	if(UpdateService.getDatabaseHelper() != null) {
    		databaseHelper = UpdateService.getDatabaseHelper();
    	
    		//	Read the match details passed in the intent extras
    		Bundle data = this.getIntent().getExtras();
    		if(data != null) {
	    		resultId = data.getString("resultsId");
	    		localteam = data.getString("localteam");
	    		// A missing goal extra shows as "?", so teams Home and Away with no scores give
	    		// the header "Home ? - Away ?".
	    		if(data.getString("localteamgoals") != null) {
	    			localteamgoals = data.getString("localteamgoals");
	    		} else {
	    			localteamgoals = "?";
	    		}
	    		visitorteam = data.getString("visitorteam");
	    		if(data.getString("visitorteamgoals") != null) {
	    			visitorteamgoals = data.getString("visitorteamgoals");
	    		} else {
					visitorteamgoals = "?";
	    		}
	    		// For example, extras Home, 2, Away and 1 give the header "Home 2 - Away 1".
	    		teamsTitles.setText(localteam + " " + localteamgoals + " - " + visitorteam + " " + visitorteamgoals);
    		} else {
    			finish();
    		}
	        //	Initialise the list view
			initAdapter();
			getAndDisplayEvents();  
    	}else{
    		//	If database is null app could not successfully initialise the main activity
			LayoutInflater inflater = getLayoutInflater();
			// Inflates the custom toast layout so the failure message appears beside the cross
			// icon rather than as a plain text toast.
			View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout_root));

			ImageView image = (ImageView) layout.findViewById(R.id.image);
			image.setImageResource(R.drawable.x_icon);
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText(getApplicationContext().getString(R.string.mainmenu_activity_failure));

			Context context = getApplicationContext();
			Toast toast = new Toast(context);
			toast.setView(layout);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			finish();
		}
    }
    
    @Override
    public void onResume() {
        super.onResume();
        //	Stop the updateservice from showing notifications
        if(UpdateService.isAlive()) {
        	// The flag is set only while the service is alive, and onPause clears it, so
        	// notifications are held back just while this screen is in the foreground.
        	UpdateService.blockNotification = true;
        }
    }
    
	@Override
	public void onPause(){
		super.onPause();
        //	Allow the updateservice to show notifications
        if(UpdateService.isAlive()) {
        	UpdateService.blockNotification = false;
        }
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
    	if(advertisingHelper != null) {
    		advertisingHelper.stop();
    	}
		
		// The cursor stays open while the adapter reads it, so it is closed only here; it is still
		// null when the database was unavailable.
		if(resultsGameDetailsCursor != null) {
			resultsGameDetailsCursor.close();
		}
	}

    /**
     * Creates the default non-live adapter and attaches it to a list that ignores clicks and long
     * clicks. The empty view is shown whenever the adapter has no rows, for example when no events
     * are found.
     */
    public void initAdapter() {
    	resultsGameDetailsAdapter = new ResultsGameDetailsAdapter(this);
    	resultsGameDetailsListView = (ListView) findViewById(R.id.resultsgamedetails_list_view);
    	resultsGameDetailsListView.setClickable(false);
    	resultsGameDetailsListView.setLongClickable(false);
		
		LinearLayout emptyView = (LinearLayout) findViewById(R.id.resultsgamedetails_empty_view);
		resultsGameDetailsListView.setEmptyView(emptyView);
		resultsGameDetailsListView.setAdapter(resultsGameDetailsAdapter);
    }

    public void getAndDisplayEvents() {
    	//Call the method getEventsDesc from databasehelper class and get the cursor from the query
    	//	Live opens this screen with "live" set: a live game's events are in the live events table
    	boolean live = getIntent().getBooleanExtra("live", false);
    	// The "live" extra, false when absent, selects the live events query; both queries are
    	// keyed by the resultId extra.
    	resultsGameDetailsCursor = live ? databaseHelper.getLiveEventsDesc(resultId) : databaseHelper.getEventsDesc(resultId);
    	//Validate that there were results
    	if(resultsGameDetailsCursor == null || resultsGameDetailsCursor.getCount() == 0) {
    		Log.e("ResultsGameDetails", "getAndDisplayEvents: cursor null");
    	} else if(live) {
    		// Live events use their own adapter type, so this one replaces the default adapter set
    		// in initAdapter rather than filling it.
    		LiveResultsGameDetailsAdapter liveAdapter = new LiveResultsGameDetailsAdapter(this);
    		liveAdapter.setResultsData(resultsGameDetailsCursor, localteam, visitorteam);
    		resultsGameDetailsListView.setAdapter(liveAdapter);
    	} else {
    		// Clearing first stops rows from an earlier call from staying in the list.
    		resultsGameDetailsAdapter.clear();
    		resultsGameDetailsAdapter.setResultsData(resultsGameDetailsCursor, localteam, visitorteam);
    	}	
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// keyCode == 4 [back button]
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			//	Google Analytics user metrics tracking
			tracker.dispatch();
			tracker.stopSession();
			finish();
		}
		// Returns false for every key, back included after finish(), so this method never reports
		// a key as handled.
		return false;
	}
}
