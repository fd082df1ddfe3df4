/*
 * Shows live football data on three tabs: tab 0 draws the user's team's current game and its
 * events, tab 1 goes from a country grid to a category grid to a results list, and tab 2 goes from
 * a favourites grid to a results list. Every view is drawn from the database held by
 * UpdateService; when UpdateChecker reports the shown key as stale, refreshData sends an HTTP
 * request through HttpHelper instead of drawing. The listener callbacks post to responseHandler,
 * which stores the reply in the database and then calls onTabDataRequestSuccess or
 * onTabDataRequestFailure to redraw. TabSwitcherHelper is the shared state: the current tab, how
 * deep each tab's session is, and the chosen country and category, while requestingTab remembers
 * which tab sent the pending request. onTabDataRequesting has to run before each request so that
 * requestingTab is set.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonor.adapters.CategoriesGridAdapter;
import com.torvonor.adapters.LiveResultsGameDetailsAdapter;
import com.torvonor.adapters.ResultsAdapter;
import com.torvonor.helpers.AdvertisingHelper;
import com.torvonor.helpers.DatabaseHelper;
import com.torvonor.helpers.HttpHelper;
import com.torvonor.helpers.ImageDownloadHelper;
import com.torvonor.helpers.TabSwitcherHelper;
import com.torvonor.helpers.UpdateChecker;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own HttpHelper.RequestListener and results list click listener; the grid uses the
 * separate gridListener field, and onClick from View.OnClickListener has an empty body.
 */
public class Live extends Activity implements HttpHelper.RequestListener, AdapterView.OnItemClickListener, View.OnClickListener{

	// Main Handler
	private Handler responseHandler = new Handler();	
	
	// Database
	private DatabaseHelper databaseHelper;
	
	// HttpHelper
	private HttpHelper.RequestListener requestlistener = null;
	/**
	 * Sends the requests built in refreshData; each request also passes requestlistener, which is
	 * this Activity.
	 */
	private HttpHelper httpHelper;
	/**
	 * responseString, responseRef and responseHttpCode are written on the UI thread by the posted
	 * Runnables right before handleSuccessfulResponse or handleFailedResponse reads them; on
	 * failure only responseString is written, and it then holds a numeric code.
	 */
	private String responseString;
	private String responseRef;
	private int responseHttpCode;
	/**
	 * Set to 3, 33 or 31 by refreshData and handed to requestData; handleSuccessfulResponse
	 * branches on the same three numbers.
	 */
	private int httpID;
	
	// Views
	private TextView noDataTextView;
	private Button noDataButton;
	private Button tab1;
	private Button tab2;
	private Button tab3;	
	
	private TextView categoryNameTextView;
	private TextView favStateTextView;
	private ImageView favButton;
	private View listHeaderView;
	/**
	 * Category name of the shown results, kept by displayLiveResults so favstateButtonHandler can
	 * store it with a new favourite.
	 */
	private String categoryNameForFavourite;
	/**
	 * Non-null means the shown category is a favourite and null that it is not;
	 * favstateButtonHandler flips it and displayLiveResults reloads it from the fav_state column.
	 */
	private String favState = "false";
	
	/**
	 * Tab that was current when onTabDataRequesting ran; the success and failure handlers compare
	 * it with the current tab so a reply for a tab the user has left does not redraw the screen.
	 */
	private int requestingTab;
	
	private LinearLayout buynowLayoutContainer;
	private LinearLayout liveLayoutContainer;
	private LinearLayout noDataContainer;
	private LinearLayout teamContainer;
	private LinearLayout gridViewLayout;
	private LinearLayout listViewLayout;
	private LinearLayout salesBar;
	
	private GridView categoriesGrid;
	private TextView gridTitle;
	private ListView resultsListView;	
	private ListView liveTeamEventsListView;	
	
	// Adapters
	private TabSwitcherHelper tabSwitcherHelper;
	private CategoriesGridAdapter categoriesGridAdapter;
	private ResultsAdapter resultsAdapter;
	private LiveResultsGameDetailsAdapter eventsAdapter;
	
	// List Items
	private GridListItem gridListItem;
	/**
	 * gridListItem and resultsGameListItem are scratch fields for the display loops; each loop
	 * pass assigns a new instance before filling it.
	 */
	private ResultsGameListItem resultsGameListItem;	
	
	// Download Helper
	private ImageDownloadHelper imageDownloadHelper;	
	
	// Preferences
	private SharedPreferences prefs;
	
	// Toast
	private CustomToast toast;
	
	// LinearLayouts
	private LinearLayout adContainer;
	
	// Google Analytics
	private GoogleAnalyticsTracker tracker;
	
	// Advertising
	private AdvertisingHelper advertisingHelper;
		
	/**
	 * Builds the helpers, starts analytics with the id stored in preferences and finds the views,
	 * then either restores the tab and session saved by onRetainNonConfigurationInstance or opens
	 * the team tab. Without a DatabaseHelper from UpdateService it shows a toast and finishes,
	 * because every display method reads from that database.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.live_layout);
        
        toast = new CustomToast(this);
        
        tabSwitcherHelper = new TabSwitcherHelper(this);
        
        // Set RequestListener
        requestlistener = this;
        
        // HttpHelper
    	httpHelper = new HttpHelper(this);  
    	
    	// Preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	// Google analytics        
        tracker = GoogleAnalyticsTracker.getInstance();
	    tracker.startNewSession(prefs.getString("app_anaytics_id", null), getApplicationContext());
        // Records a page view for /Live on every onCreate, which includes recreation after a
        // rotation.
        tracker.trackPageView("/Live");	    
	    
        // Get Advertising Container View 
 		 adContainer = (LinearLayout) findViewById(R.id.adContainer);	 		 
 		
 		 // Create Instance of AdvertisingHelper
 		 advertisingHelper = new AdvertisingHelper();		 
		 // Set Advertising Options
		 advertisingHelper.setAdvertOptions(this, adContainer);   
    	
        // Results ListAdapter
        resultsAdapter = new ResultsAdapter(requestlistener, this);
        // Results ListView        
        resultsListView = (ListView) findViewById(R.id.live_list_view);
        // Image Downloader
        imageDownloadHelper = new ImageDownloadHelper();
        // Categories GridView
        categoriesGrid = (GridView) findViewById(R.id.grid);
        // Layout Container Views
        liveLayoutContainer = (LinearLayout) findViewById(R.id.live);
        buynowLayoutContainer = (LinearLayout) findViewById(R.id.live_buynow);
        noDataContainer = (LinearLayout) findViewById(R.id.no_data_container);        
        teamContainer = (LinearLayout) findViewById(R.id.team_container);
        gridViewLayout = (LinearLayout) findViewById(R.id.gridview_layout);
        listViewLayout = (LinearLayout) findViewById(R.id.listview_layout);
        gridTitle = (TextView) findViewById(R.id.grid_title);
        
        // Button Directives        
        tab1 = (Button) findViewById(R.id.team_btn);
    	tab2 = (Button) findViewById(R.id.all_btn);
    	tab3 = (Button) findViewById(R.id.fav_btn); 
    	// The first tab is labelled with the team name from preferences, falling back to Team.
    	tab1.setText(prefs.getString("app_team_name", "Team"));
    	
    	// No Data Views
	    noDataButton = (Button) findViewById(R.id.nodata_button);
	    noDataTextView = (TextView) findViewById(R.id.nodata_text);
	    
	    // Hide sales bar if they've got the live updates option enabled
	    salesBar = (LinearLayout) findViewById(R.id.sales_bar);
	    // With the liveupdates preference true the sales bar is hidden; the null check covers a
	    // layout without that view.
	    if ( prefs.getBoolean("liveupdates", false) && salesBar != null){    	
	    	salesBar.setVisibility(View.GONE);    	
	    }	    
	    
	    // Get Database Instance
        if ( UpdateService.getDatabaseHelper() != null){
        	
        	databaseHelper = UpdateService.getDatabaseHelper();
        	
        	// Initialize Adapters
            initAdapter();
        	
        	// Get Last InstanceStates Data
    	    Object data = getLastNonConfigurationInstance();        
    	    // Check if there was a screen rotate or back stop
    	    if ( data != null){
    	    	// Initialize a temp Bundle to store view data
    	    	Bundle currentViewData = (Bundle) data;
    	    	// Get session and category data
    	    	tabSwitcherHelper.addAllSession(currentViewData.getInt("allSession"));
    	    	tabSwitcherHelper.addFavSession(currentViewData.getInt("favSession"));
    	    	tabSwitcherHelper.addAllCat(currentViewData.getString("allcat"));
    	    	tabSwitcherHelper.addFavCat(currentViewData.getString("favcat"));    	    	
    	    	tabSwitcherHelper.addAllCountry(currentViewData.getString("allcountry"));
    	    	tabSwitcherHelper.addFavCountry(currentViewData.getString("favcountry"));    	    	
    	    	
    	    	// Change Tabs and load previous seesion view
    	    	if ( currentViewData.getInt("tabSelection") == 0 ){
    				// tabSelection 0, 1 and 2 match the three tabs; a restored All or Favourites
    				// tab reopens at its saved session depth, so after a rotation the user stays
    				// on the same grid or results list.
    				tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
    				displayTeamSessionView(0);
    			}else if ( currentViewData.getInt("tabSelection") == 1 ) {
    				tabSwitcherHelper.changeTab(1, tab1, tab2, tab3);
    				displayAllSessionView(tabSwitcherHelper.getAllSession());
    			}else if (currentViewData.getInt("tabSelection") == 2){
    				tabSwitcherHelper.changeTab(2, tab1, tab2, tab3);
    				displayFavSessionView(tabSwitcherHelper.getFavSession());		
    			}    			
    	    }else {
    	    	// Generate team view
    	    	tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
				displayTeamSessionView(0);
    	    } 
        }else {
        	toast.displayToast(getString(R.string.mainmenu_activity_failure), Toast.LENGTH_SHORT);
        	finish();
        }
	}
	
	/**
	 * Wires the results list, the category grid and the live events list to their adapters; it
	 * needs the list and grid views already found, so onCreate calls it only after findViewById.
	 */
	private void initAdapter(){
		
		resultsAdapter = new ResultsAdapter(this, this);
        // Results ListView        
        resultsListView.setClickable(false);
        resultsListView.setLongClickable(false);
        
        // Results ListView header view
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header holds the category title and the favourite star with its text, which
        // displayLiveResults and favstateButtonHandler update later. It is added to the list
        // before setAdapter, which older ListView releases require for headers.
        listHeaderView = inflater.inflate(R.layout.category_listheader, null);
        favButton = (ImageView) listHeaderView.findViewById(R.id.favstate_button);
        favStateTextView = (TextView) listHeaderView.findViewById(R.id.favstate_text);   
        categoryNameTextView = (TextView) listHeaderView.findViewById(R.id.category_title);
        
        // Results ListView Listeners
        resultsListView.addHeaderView(listHeaderView);
        // Because of the header, list positions are one ahead of the adapter's item indexes.
        resultsListView.setOnItemClickListener(this);
        // Results ListView Adapter
        resultsListView.setAdapter(resultsAdapter);
        
        // Grid Adapter
        categoriesGridAdapter = new CategoriesGridAdapter(this);
        // Grid Listener
        categoriesGrid.setOnItemClickListener(gridListener);
        // Grid Adapter
        categoriesGrid.setAdapter(categoriesGridAdapter);
        
        // Events list shown under the team's live game; displayTeamLiveGame fills its adapter.
        eventsAdapter = new LiveResultsGameDetailsAdapter(this);
        liveTeamEventsListView = (ListView) findViewById(R.id.liveteamevents_list_view);
        liveTeamEventsListView.setClickable(false);
        liveTeamEventsListView.setLongClickable(false);
        // Events ListView Adapter
        liveTeamEventsListView.setAdapter(eventsAdapter);        
	}
	
	/**
	 * Paired with onPause, so blockNotification is true only while this screen is between resume
	 * and pause and the service is alive.
	 */
	@Override
	public void onResume(){
		super.onResume();
		
		// Prevent notification if activity is running
		if ( UpdateService.isAlive()){
			UpdateService.blockNotification = true;
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		// Disable notification prevention
		if ( UpdateService.isAlive()){
			UpdateService.blockNotification = false;
		}
	}
	
	/**
	 * Stops the adverts, drops cached bitmaps and removes any pending refreshTimer post so the 10
	 * second loop does not call into a destroyed Activity.
	 */
	protected void onDestroy(){
		super.onDestroy();
		
		if(advertisingHelper != null ){
			 advertisingHelper.stop();
		 }		
		
		// Clear cached bitmaps from ImageDownloadHelper
	    if ( imageDownloadHelper != null ){
	    	imageDownloadHelper.clearCache();
	    }
	    
	    refreshLiveHandler.removeCallbacks(refreshTimer);
		
		// Only a request to the runtime; it may be ignored.
		System.gc();
	}
	
	/**
	 * The Bundle holds the current tab, both session depths and the chosen category and country
	 * for the All and Favourites tabs; onCreate reads the same keys back after a configuration
	 * change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance(){
		// Bundle to store view data
		Bundle currentViewData = new Bundle();
		
		currentViewData.putInt("tabSelection", tabSwitcherHelper.getCurrentTab());
		
		currentViewData.putInt("allSession", tabSwitcherHelper.getAllSession());
		currentViewData.putInt("favSession", tabSwitcherHelper.getFavSession());
		currentViewData.putString("allcat", tabSwitcherHelper.getAllCat());
		currentViewData.putString("favcat", tabSwitcherHelper.getFavCat());
		currentViewData.putString("allcountry", tabSwitcherHelper.getAllCountry());
		currentViewData.putString("favcountry", tabSwitcherHelper.getFavCountry());
		
		return currentViewData;
	}
	
	// On Categories Grid Item Click
	AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
		// A grid tap moves the current tab one level deeper. After addAllSession(-1), a session of
		// 1 means a country tile was tapped and 2 a category tile; the tapped tile's id is read
		// from the tag on its menu_btn_text view.
		public void onItemClick(AdapterView<?> parent, View v, int position, long id){
			
			if ( tabSwitcherHelper.getCurrentTab() == 1){
				
				tabSwitcherHelper.addAllSession(-1);
				
				if ( tabSwitcherHelper.getAllSession() == 1){
					
					// Set Selected Country
					 tabSwitcherHelper.addAllCountry(v.findViewById(R.id.menu_btn_text).getTag().toString());
					
					// User is click on a country return category grid
					displayAllSessionView(tabSwitcherHelper.getAllSession());				
					
				}else if ( tabSwitcherHelper.getAllSession() == 2){
					
					// Set Selected Category
					 tabSwitcherHelper.addAllCat(v.findViewById(R.id.menu_btn_text).getTag().toString());
					
					// User is click on a category, return Results
					displayAllSessionView(tabSwitcherHelper.getAllSession());
				}
				
			}
			
			if ( tabSwitcherHelper.getCurrentTab() == 2){
				
				// On the Favourites tab the only deeper level is 1, the results list; the country
				// is looked up in the database from the favourite's category id, since the
				// favourites grid holds category ids.
				tabSwitcherHelper.addFavSession(-1);
				
				if ( tabSwitcherHelper.getFavSession() == 1){
					
					// Set Selected Category (Gain country ref from database)
					tabSwitcherHelper.addFavCountry(databaseHelper.getFavCountryId(v.findViewById(R.id.menu_btn_text).getTag().toString()));				
					tabSwitcherHelper.addFavCat(v.findViewById(R.id.menu_btn_text).getTag().toString());
					
					// User is click on a category, return Results
					displayFavSessionView(tabSwitcherHelper.getFavSession());					
				}
				
			}
		}
	};
	
	/**
	 * Tabs 1 and 2 both call removeAllSession here, and this handler does not redraw the screen.
	 */
	public void nodataBtnHandler(View v){
		if ( tabSwitcherHelper.getCurrentTab() == 1){			
			tabSwitcherHelper.removeAllSession();
		}
		if ( tabSwitcherHelper.getCurrentTab() == 2){			
			tabSwitcherHelper.removeAllSession();
		}
	}
	
	// More Info
	public void moreinfoBtnHandler(View v){		
		// Swaps the live screen for the purchase screen; salesbackBtnHandler swaps them back.
		liveLayoutContainer.setVisibility(View.GONE);
		buynowLayoutContainer.setVisibility(View.VISIBLE);
	}
	
	// Live Layout Back Button
	public void salesbackBtnHandler(View v){
		liveLayoutContainer.setVisibility(View.VISIBLE);
		buynowLayoutContainer.setVisibility(View.GONE);
	}
	
	// Buy Live Updates Button 
	public void buyLiveUpdatesBtnHandler(View v){		
		// Returns to the caller with openshop true and chosenproduct 0; buyBundleBtnHandler sends
		// 1 instead, and the back key on the team tab sends openshop false.
		Intent result = new Intent();
		result.putExtra("openshop", true);
		result.putExtra("chosenproduct", 0);
		setResult(RESULT_OK, result);
		finish();
	}
	
	// Buy Bundle Button 
	public void buyBundleBtnHandler(View v){		
		Intent result = new Intent();
		result.putExtra("openshop", true);
		result.putExtra("chosenproduct", 1);
		setResult(RESULT_OK, result);
		finish();
	}
	
	// Tab buttons
	public void teamButtonHandler(View v){	
		tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
		displayTeamSessionView(0);
	}
	
	public void allButtonHandler(View v){
		// Scrolls the results list to its top before the switch, since the All and Favourites tabs
		// share this one list.
		resultsListView.setSelection(0);
		tabSwitcherHelper.changeTab(1, tab1, tab2, tab3);
		// Redraws from the saved session, so coming back to this tab reopens the level last shown
		// there.
		displayAllSessionView(tabSwitcherHelper.getAllSession());	
	}
	
	public void favButtonHandler(View v){
		resultsListView.setSelection(0);
		tabSwitcherHelper.changeTab(2, tab1, tab2, tab3);
		displayFavSessionView(tabSwitcherHelper.getFavSession());
	}
	
	/**
	 * Toggles the shown category's favourite state. Removal deletes the current tab's category;
	 * adding also stores categoryNameForFavourite and the tab's country with false as the last
	 * argument, and keeps the category id in favState so a second tap removes it. On tab 0 neither
	 * branch writes to the database.
	 */
	public void favstateButtonHandler(View v){
		if ( favState != null){			
			// Change favState button states
		    favButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_u));
		    favStateTextView.setText("Add Favourite");
		    
		    // Remove Favourite
		    if ( tabSwitcherHelper.getCurrentTab() == 1 ){
		    	databaseHelper.removeFavourite(tabSwitcherHelper.getAllCat());
			    
			}else if ( tabSwitcherHelper.getCurrentTab() == 2 ){			
				databaseHelper.removeFavourite(tabSwitcherHelper.getFavCat());		
				
			}		    
		    favState = null;
		}else {
			// Change favState button states
		    favButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star));
		    favStateTextView.setText("Remove Favourite");
		    
		    // Add Favourite
		    if ( tabSwitcherHelper.getCurrentTab() == 1 ){
		    	databaseHelper.addFavourite(tabSwitcherHelper.getAllCat(), categoryNameForFavourite, tabSwitcherHelper.getAllCountry(), "false");
		    	favState = tabSwitcherHelper.getAllCat();			    
			}else if ( tabSwitcherHelper.getCurrentTab() == 2 ){
				databaseHelper.addFavourite(tabSwitcherHelper.getFavCat(), categoryNameForFavourite, tabSwitcherHelper.getFavCountry(), "false");
				favState = tabSwitcherHelper.getFavCat();
			}		    
		}
	}
	
	// Teams Live Game Layout
	private Runnable refreshTimer = new Runnable(){
		public void run(){
			// Only the team tab shows the live game; on another tab the refresh stops until the
			// team tab draws the game again.
			if ( tabSwitcherHelper.getCurrentTab() == 0){
				displayTeamLiveGame();
			}
		}
	};
	/**
	 * Runs refreshTimer on the UI thread; displayTeamLiveGame reposts it and onDestroy removes it.
	 */
	private Handler refreshLiveHandler = new Handler();	
	/**
	 * Draws the first live game stored for the team id in preferences, with its event list, from
	 * the database only; no network request is made here. While a game exists it reschedules
	 * itself through refreshTimer every 10 seconds, and with no game it shows failure text 4,
	 * which ends the loop until the team tab draws again.
	 */
	private void displayTeamLiveGame(){
		
		// Text View
		TextView matchdate = (TextView) findViewById(R.id.livegame_matchdate);
		TextView matchtime = (TextView) findViewById(R.id.livegame_matchtime);		
		ImageView localteamLogo = (ImageView) findViewById(R.id.livegame_localteam_logo );
		TextView localteam = (TextView) findViewById(R.id.livegame_localteam);
		TextView localteamgoals = (TextView) findViewById(R.id.livegame_localteamgoals);
		ImageView visitorteamLogo = (ImageView) findViewById(R.id.livegame_visitorteam_logo );
		TextView visitorteam = (TextView) findViewById(R.id.livegame_visitorteam);
		TextView visitorteamgoals = (TextView) findViewById(R.id.livegame_visitorteamgoals);
		TextView status = (TextView) findViewById(R.id.livegame_status);
			
		Cursor liveGameCursor = databaseHelper.getLiveResult(prefs.getString("app_team_id", null));		
		if ( liveGameCursor != null && liveGameCursor.getCount() > 0){
			
			// Refresh the live game details every 10 seconds
			refreshLiveHandler.removeCallbacks(refreshTimer);
			// removeCallbacks first keeps at most one post pending, however often this method
			// runs.
			refreshLiveHandler.postDelayed(refreshTimer, 10000);	
			
			// Only the first row is shown when the query returns several.
			liveGameCursor.moveToFirst();
			
			matchdate.setText(liveGameCursor.getString(liveGameCursor.getColumnIndexOrThrow("live_results_matchdate")));
			matchtime.setText(liveGameCursor.getString(liveGameCursor.getColumnIndexOrThrow("live_results_matchtime")));
			localteamLogo.setImageBitmap(imageDownloadHelper.getImage("teamEmblems", liveGameCursor.getString(liveGameCursor.getColumnIndexOrThrow("live_results_localteam_id"))));
			localteam.setText(liveGameCursor.getString(liveGameCursor.getColumnIndexOrThrow("live_results_localteam")));
			localteamgoals.setText(liveGameCursor.getString(liveGameCursor.getColumnIndexOrThrow("live_results_localteam_goals")));
			visitorteamLogo.setImageBitmap(imageDownloadHelper.getImage("teamEmblems", liveGameCursor.getString(liveGameCursor.getColumnIndexOrThrow("live_results_visitorteam_id"))));
			visitorteam.setText(liveGameCursor.getString(liveGameCursor.getColumnIndexOrThrow("live_results_visitorteam")));
			visitorteamgoals.setText(liveGameCursor.getString(liveGameCursor.getColumnIndexOrThrow("live_results_visitorteam_goals")));
			
			// Switch through match status
			String statusString = liveGameCursor.getString(liveGameCursor.getColumnIndexOrThrow("live_results_status"));
			// The status is tested in order: the countdown form first, then any text starting with
			// digits, then fixed words; an unmatched status is shown unchanged. For example 2h 15m
			// becomes the kick_off_in text, a space, 2, the hours text, a space, 15 and the
			// minutes text, while 67 becomes 67, a space and the minutes_played text. The
			// countdown test must come first, since 2h 15m also starts with digits.
			if ( checkGameStatus(statusString, "(\\d+h )(\\d+m)") ){
				
				// Match the status data after stripping out text / characters
				String hours;
				String minutes;					
				// The first two digit runs are hours and minutes; the pattern test above
				// guarantees both exist, so each find succeeds.
				Pattern intsOnly = Pattern.compile("(\\d+)");
				Matcher makeMatch = intsOnly.matcher(statusString);
				makeMatch.find();
				hours = makeMatch.group();							
				makeMatch.find();
				minutes = makeMatch.group();
				
				statusString = getString(R.string.kick_off_in) + " " + hours + getString(R.string.hours) + " " + minutes + getString(R.string.minutes);
				
			}else if ( checkGameStatus(statusString, "(\\d+).*") ) {
				
				// Append minutes played
				statusString = statusString + " " + getString(R.string.minutes_played);
				
			}else if ( statusString.equals("AET") ){
				
				statusString = getString(R.string.after_extra_time);
				
			}else if ( statusString.equals("Pen.") ){
					
				// The shoot-out score comes from its own columns, shown as local-visitor in
				// brackets after the penalties text, for example (4-3).
				statusString = getString(R.string.penalties) + " (" + liveGameCursor.getString(liveGameCursor.getColumnIndexOrThrow("live_results_penalties_localteam_goals")) + "-" + liveGameCursor.getString(liveGameCursor.getColumnIndexOrThrow("live_results_penalties_visitorteam_goals")) + ")";
				
			}else if ( statusString.equals("Full Time") ){
				
				statusString = getString(R.string.full_time);
				
			}else if ( statusString.equals("Postponed") ){
				
				statusString = getString(R.string.postponed);
				
			}else if ( statusString.equals("Half Time") ){
			
				statusString = getString(R.string.half_time);
			}
			
			
			
			status.setText(statusString);
			
			// Get results Game details
			Cursor resultsGameDetailsCursor = databaseHelper.getLiveEventsDesc(liveGameCursor.getString(liveGameCursor.getColumnIndexOrThrow("live_results_id")));
			// The events adapter is cleared and refilled only when events exist; with none, the
			// list keeps whatever it showed before.
			if ( resultsGameDetailsCursor != null && resultsGameDetailsCursor.getCount() > 0){
				// Reset & Update adapter data
		        eventsAdapter.clear();
		        eventsAdapter.setResultsData(resultsGameDetailsCursor, liveGameCursor.getString(liveGameCursor.getColumnIndexOrThrow("live_results_localteam")), liveGameCursor.getString(liveGameCursor.getColumnIndexOrThrow("live_results_visitorteam")));			        
			}
        }else{
			// Show no match layout
        	onNoData(4);
		}		
		
		// Release cursor resource
		if ( liveGameCursor != null){
			// Closed after every read from it; the events cursor has been handed to eventsAdapter
			// and is not closed here.
			liveGameCursor.close();
		}
	}

	// Display Results
	public void displayLiveResults(String categoryId){
		
		// Query Database for data records using category refId
        Cursor resultsCursor = databaseHelper.getLiveResults(categoryId);	
        
        // Builds one ResultsGameListItem per row of the category and hands the list to
        // resultsAdapter; an empty result shows failure text 5. The cursor must be non-null, as
        // getCount is called on it directly.
        if ( resultsCursor.getCount() > 0 ){
        	
        	resultsCursor.moveToPosition(0);
        	
        	// The header title is read from the first row only.
        	categoryNameTextView.setText(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_category_name")));
        	
        	// Initialize ArrayList to populate with data from Database
    		ArrayList<ResultsGameListItem> resultsArrayList = new ArrayList<ResultsGameListItem>();
    		
    		String favStateTeam;
    		// A null fav_state_team counts as false. When it is true these are team results, and
    		// the favourite controls are hidden instead of being set.
    		if ( resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("fav_state_team")) == null ){;
            	favStateTeam = "false";
            }else {
            	favStateTeam = resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("fav_state_team"));
            }       		
    		// Hide the favourite option for team results
    		if ( favStateTeam.equals("true") ){
    			
    			listHeaderView.setVisibility(View.VISIBLE);
    			
    			LinearLayout favLayout = (LinearLayout) listHeaderView.findViewById(R.id.favstate_layout);
    			favLayout.setVisibility(View.GONE);    			
    			
    		}else{
    			// Set category data
    			categoryNameForFavourite = resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_category_name"));
    		    // A null fav_state means not a favourite; any other value sets the filled star.
    		    favState = resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("fav_state"));
    		    if ( favState != null ){
    		    	// Set favState button to display to user category is a favourite already
    		    	favButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star));
    		    	favStateTextView.setText("Remove Favourite");
    		    }else {
    		    	// Set button to display to user category is not a favourite
    		    	favButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_u));
				    favStateTextView.setText("Add Favourite");
    		    }
    		}  
    		
        	// Each row is read once, the cursor moving forward at the end of each pass.
        	for ( int i=0 ; i< resultsCursor.getCount() ; i++){
				
				// New ListItem instance
				resultsGameListItem = new ResultsGameListItem();
				
				// Set data
				resultsGameListItem.setMatchId(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_id")));
				resultsGameListItem.setMatchDate(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_matchdate")));
				resultsGameListItem.setMatchTime(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_matchtime")));
				resultsGameListItem.setLocalTeam(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_localteam")));
				resultsGameListItem.setVisitorTeam(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_visitorteam")));	
				resultsGameListItem.setLocalTeamGoals(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_localteam_goals")));
				resultsGameListItem.setVisitorTeamGoals(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_visitorteam_goals")));	
				resultsGameListItem.setLocalPenalties(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_penalties_localteam_goals")));
				resultsGameListItem.setVisitorPenalties(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_penalties_visitorteam_goals")));	
				resultsGameListItem.setStatus(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_status")));	
				
				// Check for Local Emblem
				if ( !resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_local_emblem")).equals("false")){					
					
					// A stored value of false in the emblem column means no emblem; otherwise
					// compareFile gets the teamEmblems folder, the team id and the stored emblem
					// value, and its result becomes the item's image.
					resultsGameListItem.setLocalEmblem(imageDownloadHelper.compareFile("teamEmblems", 
							resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_localteam_id")), 
							resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_local_emblem"))));
				}				

				// Check for visitor Emblem
				if ( !resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_visitor_emblem")).equals("false")){					
					
					resultsGameListItem.setVisitorEmblem(imageDownloadHelper.compareFile("teamEmblems", 
						resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_visitorteam_id")), 
						resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("live_results_visitor_emblem"))));
				}
				
				// Add each New Item to our ArrayList
				resultsArrayList.add(resultsGameListItem);
	
				resultsCursor.moveToNext();
			}
        	
      // Reset & Update adapter data
        resultsAdapter.setResultsData(resultsArrayList);
    		
        }else{       	
        	onNoData(5);
        }
        
        // Release cursor resource
        resultsCursor.close();
	}
		
	// Display All Countries
	public void displayCountriesGrid(){		
		
		// Grid Title
    	gridTitle.setText("Countries");
        
		// Query Database for countries
		Cursor countriesCursor = databaseHelper.getCountries();
    	// moveToPosition runs before the count check; on an empty cursor it returns false and the
    	// else branch shows failure text 6.
    	countriesCursor.moveToPosition(0);
    	
    	// Initialize ArrayList to populate with data from Database
    	ArrayList<GridListItem> gridArrayList = new ArrayList<GridListItem>();
    	
    	if ( countriesCursor.getCount() > 0 ){    		
    		
    		for ( int i=0 ; i < countriesCursor.getCount() ; i++){
    			
    			// New ListItem instance
    			gridListItem = new GridListItem();
    			
    			// Set Data
    			gridListItem.setTitle(countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_display_name")));
    			// Flag files are named flag_ plus this id, so a country with id X uses the file
    			// flag_X.
    			gridListItem.setId(countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_fg_name")));
    			
    			// Check if there is an Country Image
    			if ( !countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_image")).equals("false")){	
    				
    				// Compare file name with database, download and store if need
    				gridListItem.setImage(imageDownloadHelper.compareFile(
    						"countryFlags", 
    						"flag_" + countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_fg_name")), 
    						countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_image"))));
    			}
    			
    			// Add each New Item to our ArrayList
    			gridArrayList.add(gridListItem);
    			
    			countriesCursor.moveToNext();
    		}
    		
    		// The grid data is replaced only when rows exist; with none, onNoData hides the grid
    		// layout behind the no-data view.
    		categoriesGridAdapter.updateGridData(gridArrayList);
        	
        }else{      	
        	onNoData(6);        	
        }
        
        // Release cursor resource
        countriesCursor.close();
	}	
	
	// Display All Categories
	public boolean displayCategories(String country){
		
		// Grid Title
    	gridTitle.setText(databaseHelper.getCountryTitleByRef(country));
		
		// Query Database for records which contains Category refIds
        Cursor categoriesCursor = databaseHelper.getLiveCategories(country);
        
        // Lists the live categories of one country, titling the grid with the country name from
        // the database. Each category tile uses the country's flag, flag_ plus the country id,
        // checked against the row's hash. The method returns true in every case.
        if ( categoriesCursor.getCount() > 0 ){
    		
    		categoriesCursor.moveToPosition(0);
        	
        	// Initialize ArrayList to populate with data from Database
    		ArrayList<GridListItem> gridArrayList = new ArrayList<GridListItem>();
        	
        	for ( int i=0 ; i < categoriesCursor.getCount() ; i++){
        		
        		// New ListItem instance
    			gridListItem = new GridListItem();
    			
    			// Store category favstate
    			favState = categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("fav_state"));
    			
    			// Set Data
    			gridListItem.setTitle(categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("live_cat_name")));
    			gridListItem.setId(categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("live_cat_id")));
    			
    			// Check if there is an Country Image
    			if ( !categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("hash")).equals("false")){	
    				
    				// Compare file name with database, download and store if need
    				gridListItem.setImage(imageDownloadHelper.compareFile(
    						"countryFlags", 
    						"flag_" + country, 
    						categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("hash"))));
    			}
    			
    			// Add each New Item to our ArrayList
    			gridArrayList.add(gridListItem);
        		
    			categoriesCursor.moveToNext();
        	}
    		
    		categoriesGridAdapter.updateGridData(gridArrayList);
    		
        }else{       	
        	onNoData(6);      	
        }
        
        // Release cursor resource
        categoriesCursor.close();
        
        return true;
	}	
	
	// Display Favourites
	public void displayFavGrid(){		
		
		// Grid Title
    	gridTitle.setText("Your Favourites");
		
		// Query Database for favourites
		Cursor favCursor = databaseHelper.getFavourites();
    	// Unlike the other grids, every favourite gets an image lookup with no check for false;
    	// the flag name comes from favourites_fg. No rows show failure text 1, the hint on how to
    	// add a favourite.
    	favCursor.moveToPosition(0);
    	
    	// Initialize ArrayList to populate with data from Database
    	ArrayList<GridListItem> gridArrayList = new ArrayList<GridListItem>();	
    	
    	if ( favCursor.getCount() > 0 ){    		
    		
    		for ( int i=0 ; i < favCursor.getCount() ; i++){
    			
    			// New ListItem instance
    			gridListItem = new GridListItem();
    			
    			// Set Data
    			gridListItem.setTitle(favCursor.getString(favCursor.getColumnIndexOrThrow("favourites_name")));
    			// The tile id is the category id, which gridListener uses both as the category and
    			// to look up its country.
    			gridListItem.setId(favCursor.getString(favCursor.getColumnIndexOrThrow("favourites_cat_id")));    			    			
    			
    			// Compare file name with database, download and store if need
				gridListItem.setImage(imageDownloadHelper.compareFile(
						"countryFlags", 
						"flag_" + favCursor.getString(favCursor.getColumnIndexOrThrow("favourites_fg")), 
						favCursor.getString(favCursor.getColumnIndexOrThrow("hash"))));
    			
    			// Add each New Item to our ArrayList
    			gridArrayList.add(gridListItem);    			
    			
    			favCursor.moveToNext();
    		}
    		
    		categoriesGridAdapter.updateGridData(gridArrayList);        	
        	
        }else {      	        	
        	onNoData(1);  	
        }
        
        // Release cursor resource
        favCursor.close();
	}
	
	// Request listener Responses
	public void onComplete(final String responseRef, final int responseHttpCode, final String response) {
		// The callback only posts a Runnable, which stores the result in fields just before the
		// handler reads them. responseHandler was created when the Activity was constructed, so
		// database and view work runs on the UI thread, and a second callback arriving before the
		// post runs does not overwrite the first.
		responseHandler.post(new Runnable() {
			public void run() {
				// Surrounding whitespace is removed before the database parses the reply.
				responseString = response.trim();
				Live.this.responseRef = responseRef;
				Live.this.responseHttpCode = responseHttpCode;
				handleSuccessfulResponse.run();
			}
		});
	}

	/**
	 * The failure text is trimmed and posted the same way as a success; handleFailedResponse reads
	 * it as a number.
	 */
	public void onFail(String response) {
		postFailure(response.trim());
	}

	// Stores the failure code on the UI thread just before handleFailedResponse parses it, so a
	// reply that arrives in between does not replace it.
	private void postFailure(final String failedCase) {
		responseHandler.post(new Runnable() {
			public void run() {
				responseString = failedCase;
				handleFailedResponse.run();
			}
		});
	}
		
	/**
	 * The three exception callbacks all map to failure code 0, the generic no-data text.
	 */
	public void onIOException(IOException e){
		postFailure("0");
	}

	public void onException(Exception e){
		postFailure("0");
	}
	
	public void onMalformedURLException(MalformedURLException e){
		postFailure("0");
	}
	
	// Handle Successful Response
	private Runnable handleSuccessfulResponse = new Runnable(){
		// Branches on the code passed to onComplete, matched against the ids refreshData gives to
		// requestData: 3 team results, 33 a country's categories, 31 a category's results. A
		// database write returning false is handled as failure code 0, and any other code does
		// nothing, leaving the Requesting Data text on screen.
		public void run(){
			
			// Process Team Results
			if ( responseHttpCode == 3 ){
				// The last argument is true only here, for the team request; category results pass
				// false.
				if ( databaseHelper.addResultsGamesAndEvents(responseString, "live", true)){
					onTabDataRequestSuccess();					
				}else {          	
					onTabDataRequestFailure(0);
				}
			}	
			
			// Process Categories
			if ( responseHttpCode == 33 ){
				// Categories are stored under responseRef; refreshData passes the country id as
				// requestData's first argument.
				if ( databaseHelper.addLiveCategories(responseRef, responseString)){
					onTabDataRequestSuccess();					
				}else {          	
					onTabDataRequestFailure(0);
				}
			}
			
			// Process Category Results
			if ( responseHttpCode == 31 ){
				// Clear the category's results			
				databaseHelper.clearLiveResultsCatData(responseRef);
				
				// Old results of the category named by responseRef are cleared before the reply is
				// stored; team data is instead cleared in refreshData before the request goes out.
				if ( databaseHelper.addResultsGamesAndEvents(responseString, "live", false)){
					onTabDataRequestSuccess();					
				}else {          	
					onTabDataRequestFailure(0);					
				}
			}
		}
	};
	
	// Handle Failed Response
	private Runnable handleFailedResponse = new Runnable(){
		public void run(){
			
			// responseString holds the failure code here, and parseInt requires a whole number. 0
			// gives the generic text, 1 means no data and shows text 4 on the team tab or 5 on the
			// others, 2 shows the timeout text; any other number changes nothing.
			switch ( Integer.parseInt(responseString)){
			
			case 0:
				onTabDataRequestFailure(0);
				break;
				
			case 1:
				if ( tabSwitcherHelper.getCurrentTab() == 0){
					onTabDataRequestFailure(4);
				}else if ( tabSwitcherHelper.getCurrentTab() == 1){
					onTabDataRequestFailure(5);
				}else if ( tabSwitcherHelper.getCurrentTab() == 2){
					onTabDataRequestFailure(5);
				}
				
				break;
				
			case 2:
				
				onTabDataRequestFailure(2);
				
				break;				
			}			
		}
	};	
	
	/**
	 * Opens ResultsGameDetails for the tapped match in live mode. Position 0 is the header and is
	 * ignored; a tap on position 3, for example, reads item 2 of the adapter's list.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// Intent to view game details
		if ( position > 0 ){
			
			// Skip the list header
			--position;
			// Gain access to the results array list
			ArrayList<ResultsGameListItem> resultsArrayList = resultsAdapter.getResultsArrayList();
			// Set intent
			Intent intent = new Intent(this, ResultsGameDetails.class);
			intent.putExtra("resultsId", resultsArrayList.get(position).getMatchId());
			intent.putExtra("localteam", resultsArrayList.get(position).getLocalTeam());
			intent.putExtra("localteamgoals", resultsArrayList.get(position).getLocalTeamGoals());
			intent.putExtra("visitorteam", resultsArrayList.get(position).getVisitorTeam());
			intent.putExtra("visitorteamgoals", resultsArrayList.get(position).getVisitorTeamGoals());
			intent.putExtra("live", true);
			// Open Activity
			startActivity(intent);			
		}
		
	}
	
	/**
	 * ---------Menu Section---------
	 */
	// Create Menu
	private void CreateMenu(Menu menu){		
		
		// One Refresh item with id 0, which onOptionsItemSelected sends to refreshData; qwerty
		// mode lets the a key trigger it.
		menu.setQwertyMode(true);
		
		MenuItem mnu1 = menu.add(0, 0, 0, getApplicationContext().getString(R.string.refresh));
		mnu1.setAlphabeticShortcut('a');
		mnu1.setIcon(R.drawable.menu_refresh);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){	
		super.onCreateOptionsMenu(menu);
		// Create Options Menu
	    CreateMenu(menu);
	    return true;
	}
	
	// Handle Menu choice
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  // Handle item selection
	  switch (item.getItemId()) {
	     case 0:
	    	 refreshData();
	    	 return true;	   
	  }
	  
	  // Any other item id is left unhandled.
	  return false;
	}	
	
	// Key Down Events
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back steps out one level: on the team tab it sends the analytics data, ends the session,
		// returns openshop false and finishes; on the All or Favourites tab it drops one session
		// level and redraws, or switches to the team tab from the top level. Every key, back
		// included, returns false.
		if ( keyCode == KeyEvent.KEYCODE_BACK ){
			if ( tabSwitcherHelper.getCurrentTab() == 0){
				tracker.dispatch();
		        tracker.stopSession();
		        Intent result = new Intent();
				result.putExtra("openshop", false);
				setResult(RESULT_OK, result);
		        finish();
			}else if ( tabSwitcherHelper.getCurrentTab() == 1){
				if ( tabSwitcherHelper.getAllSession() > 0 ){
					tabSwitcherHelper.removeAllSession();
					displayAllSessionView(tabSwitcherHelper.getAllSession());
				}else {
					tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
					displayTeamSessionView(0);
				}
			}else if ( tabSwitcherHelper.getCurrentTab() == 2){
				if ( tabSwitcherHelper.getFavSession() > 0 ){
					tabSwitcherHelper.removeFavSession();
					displayFavSessionView(tabSwitcherHelper.getFavSession());
				}else {
					tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
					displayTeamSessionView(0);
				}
			}
		}

		return false;
	}
	
	/**
	 * True only when the whole status matches the pattern, since matches tests the entire string;
	 * for example 45 matches (\d+).* but not (\d+h )(\d+m).
	 */
	private boolean checkGameStatus(String status, String pattern){
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(status);
		m.find();
		return m.matches();
	}
	
	/**
	 * The team tab has only session 0. It shows the team container, then refreshes when
	 * UpdateChecker reports the Live key stale for the limit 60, or else draws the stored game.
	 */
	private void displayTeamSessionView(int teamSession){
    	
    	switch ( teamSession ){
    	    	
    	case 0:
    		// Visibility
    		teamContainer.setVisibility(View.VISIBLE);
    		noDataContainer.setVisibility(View.GONE);
        	noDataButton.setVisibility(View.GONE);
    		gridViewLayout.setVisibility(View.GONE);
    		listViewLayout.setVisibility(View.GONE);
    		listHeaderView.setVisibility(View.GONE);
    		
    		// Check if update needed
            if ( UpdateChecker.checkIfUpdateNeeded("Live", getApplicationContext(), 60)){
            	
            	refreshData();
            	
            }else {        		
            	// Team Live Game
        		displayTeamLiveGame();
            } 
        	  
    		break;
    	}
    }
    
    /**
     * Session 0 shows the countries grid with no staleness check, 1 the categories of the chosen
     * country under key Live plus country id with limit 60, and 2 the results of the chosen
     * category under key Live plus category id with limit 1. For a stale key refreshData runs and
     * the grid or list is drawn once the reply is handled.
     */
    private void displayAllSessionView(int allSession){
    	
    	switch ( allSession ){
    	
    	case 0:
    		// Visibility
    		teamContainer.setVisibility(View.GONE);
    		noDataContainer.setVisibility(View.GONE);
        	noDataButton.setVisibility(View.GONE);
    		gridViewLayout.setVisibility(View.VISIBLE);
    		listViewLayout.setVisibility(View.GONE);
    		listHeaderView.setVisibility(View.GONE);  		
    		
    		// Load all countries
    		displayCountriesGrid();
    		
    		break;
    		
    	case 1:
    		// Visibility
    		teamContainer.setVisibility(View.GONE);
    		noDataContainer.setVisibility(View.GONE);
        	noDataButton.setVisibility(View.GONE);
    		gridViewLayout.setVisibility(View.VISIBLE);
    		listViewLayout.setVisibility(View.GONE);
    		listHeaderView.setVisibility(View.GONE);
    		
    		// Check if update needed
            if ( UpdateChecker.checkIfUpdateNeeded("Live" + tabSwitcherHelper.getAllCountry(), getApplicationContext(), 60)){
            	refreshData();        		
            }else {
            	// Load all the categories of the country the user clicked on
            	displayCategories(tabSwitcherHelper.getAllCountry());
            }
    		
        	    		
    		break;
    		
    	case 2:
    		// Visibility
    		teamContainer.setVisibility(View.GONE);
    		noDataContainer.setVisibility(View.GONE);
        	noDataButton.setVisibility(View.GONE);
    		gridViewLayout.setVisibility(View.GONE);
    		listViewLayout.setVisibility(View.VISIBLE);
    		listHeaderView.setVisibility(View.VISIBLE);
    		// The favourite controls are shown again here because displayLiveResults hides them
    		// for team results.
    		LinearLayout favLayout = (LinearLayout) listHeaderView.findViewById(R.id.favstate_layout);
			favLayout.setVisibility(View.VISIBLE);
    		
    		// Check if update needed
            if ( UpdateChecker.checkIfUpdateNeeded("Live" + tabSwitcherHelper.getAllCat(), getApplicationContext(), 1)){
            	refreshData();        		
            }else {
            	// Load all the results the user clicked on
            	displayLiveResults(tabSwitcherHelper.getAllCat());
            }       	    		
    		
        	    		
    		break;
    		
    	}
    }
    
    /**
     * Session 0 shows the favourites grid straight from the database; session 1 shows the results
     * of the chosen favourite, refreshing under key Live plus category id with limit 1.
     */
    private void displayFavSessionView(int favSession){
    	
    	switch ( favSession ){    	    
    	
    	case 0:
    		// Visibility
    		teamContainer.setVisibility(View.GONE);
    		noDataContainer.setVisibility(View.GONE);
    		gridViewLayout.setVisibility(View.VISIBLE);
    		listViewLayout.setVisibility(View.GONE);
    		
    		// Load all the Favourites
    		displayFavGrid();
    		
    		break;
    		
    	case 1:
    		// Visibility
    		teamContainer.setVisibility(View.GONE);
    		noDataContainer.setVisibility(View.GONE);
    		gridViewLayout.setVisibility(View.GONE);
    		listViewLayout.setVisibility(View.VISIBLE);
    		listHeaderView.setVisibility(View.VISIBLE);    		
    		
    		LinearLayout favLayout = (LinearLayout) listHeaderView.findViewById(R.id.favstate_layout);
			favLayout.setVisibility(View.VISIBLE);
    		
    		// Check if update needed
            if ( UpdateChecker.checkIfUpdateNeeded("Live" + tabSwitcherHelper.getFavCat(), getApplicationContext(), 1)){
            	refreshData();
            }else {
            	// Load all the results that are favourites
            	displayLiveResults(tabSwitcherHelper.getFavCat());
            }
    		
        	    		
    		break;
    	}
    }  

	public void onClick(View v) {}  
	
	/**
	 * Runs just before each request: records the tab in requestingTab and replaces the content
	 * with the no-data view showing Requesting Data..; INVISIBLE keeps the button's space in the
	 * layout.
	 */
	public void onTabDataRequesting(){
		
		// Get active tab
		requestingTab = tabSwitcherHelper.getCurrentTab();
		
		// Reset views
		noDataContainer.setVisibility(View.VISIBLE);
		noDataButton.setVisibility(View.INVISIBLE);
		teamContainer.setVisibility(View.GONE);
		gridViewLayout.setVisibility(View.GONE);
		listViewLayout.setVisibility(View.GONE);
		
		// Information
		noDataTextView.setText("Requesting Data..");
		
	}
	
	/**
	 * After a stored reply, stamps the update time for the key the display step checked and
	 * redraws if the user is still on the requesting tab. The session and selection are read when
	 * the reply is handled, not when the request was sent.
	 */
	public void onTabDataRequestSuccess() {
		
		// The no-data view belongs to the tab now showing, so it is left alone after a tab switch
		if ( requestingTab == tabSwitcherHelper.getCurrentTab()){
			noDataContainer.setVisibility(View.GONE);
			noDataButton.setVisibility(View.GONE);
		}
				
		switch ( requestingTab ){
		
		case 0:
			// Update time
			UpdateChecker.setUpdateTime("Live", getApplicationContext());
			// Check if current tab is the tab
			if ( requestingTab == tabSwitcherHelper.getCurrentTab()){
				displayTeamSessionView(0);
			}
			break;
			
		case 1:
			// Session 1 is a category grid, keyed by country; session 2 a results list, keyed by
			// category.
			if ( tabSwitcherHelper.getAllSession() == 1){
				 // Update time
				UpdateChecker.setUpdateTime("Live" + tabSwitcherHelper.getAllCountry(), getApplicationContext());
			}
			
			if ( tabSwitcherHelper.getAllSession() == 2 ){
				 // Update time
				 UpdateChecker.setUpdateTime("Live" + tabSwitcherHelper.getAllCat(), getApplicationContext());
			}
			
			// Check if current tab is the tab
			if ( requestingTab == tabSwitcherHelper.getCurrentTab()){
				displayAllSessionView(tabSwitcherHelper.getAllSession());
			}
			
			break;
			
		case 2:
			if ( tabSwitcherHelper.getFavSession() == 1 ){;
				 // Update time
				 UpdateChecker.setUpdateTime("Live" + tabSwitcherHelper.getFavCat(), getApplicationContext());
			}
			// Check if current tab is the tab
			if ( requestingTab == tabSwitcherHelper.getCurrentTab()){
				displayFavSessionView(tabSwitcherHelper.getFavSession());
			}
			
			break;
		}		
	}
	
	/**
	 * The update time is stamped even on failure, so the next staleness check for that key
	 * measures from this attempt; a failed category grid request on tab 1 session 1 stamps
	 * nothing. The failure text appears only if the requesting tab is still shown.
	 */
	public void onTabDataRequestFailure(int failureCode) {
		
		Log.e("TabHelper", "onTabDataRequestFailure");		
		
		switch ( requestingTab ){
		
			case 0:
				// Set last update time
				UpdateChecker.setUpdateTime("Live", getApplicationContext());						
				break;
				
			case 1:
				if (tabSwitcherHelper.getAllSession() == 2) {
					// Set last update time
					UpdateChecker.setUpdateTime("Live" + tabSwitcherHelper.getAllCat(), getApplicationContext());					
				}
				
				
				break;
				
			case 2:
				if (tabSwitcherHelper.getFavSession() == 1) {
					// Set last update time
					UpdateChecker.setUpdateTime("Live" + tabSwitcherHelper.getFavCat(), getApplicationContext());					
				}				
				break;
		}
		
		// Check if current tab is the tab
		if ( requestingTab == tabSwitcherHelper.getCurrentTab()){
			noDataContainer.setVisibility(View.VISIBLE);
			listViewLayout.setVisibility(View.GONE);
			gridViewLayout.setVisibility(View.GONE);
			showFailureCode(failureCode);
		}
	}
	
	
    /**
     * Replaces every content area with the no-data view and its text, without checking which tab
     * asked.
     */
    public void onNoData(int failureCode){
    	noDataContainer.setVisibility(View.VISIBLE);
		listViewLayout.setVisibility(View.GONE);
		gridViewLayout.setVisibility(View.GONE);
		teamContainer.setVisibility(View.GONE);
		showFailureCode(failureCode);
    }
	
	/**
	 * Maps a code to the no-data text: 0 no data, 1 no favourites, 2 timeout, 3 server error, 4 no
	 * live game for the team, 5 and 6 no live games. Each case makes the button invisible; an
	 * unknown code leaves the old text.
	 */
	public void showFailureCode(int failureCode){
		
		switch ( failureCode ){
		
		case 0:
			noDataTextView.setText("No data available for this option.");
			noDataButton.setVisibility(View.INVISIBLE);
			break;
			
		case 1:
			noDataTextView.setText("No Favourites found. To add a Favourite, view a league and look for the star.");
			noDataButton.setVisibility(View.INVISIBLE);
			break;
		
		case 2:
			noDataTextView.setText("Network Connection timeout. Please try later.");
			noDataButton.setVisibility(View.INVISIBLE);
			break;
			
		case 3:
			noDataTextView.setText("Server Error. Please try later.");
			noDataButton.setVisibility(View.INVISIBLE);
			break;
			
		case 4:
			noDataTextView.setText("No live games for your team. View fixtures for your next game");
			noDataButton.setVisibility(View.INVISIBLE);
			break;
			
		case 5:
			noDataTextView.setText("No Live Games.");
			noDataButton.setVisibility(View.INVISIBLE);
			break;
			
		case 6:
			noDataTextView.setText("No Live Games.");
			noDataButton.setVisibility(View.INVISIBLE);
			break;			
			
		}
	}
	
	/**
	 * Starts a network request for what the current tab shows: tab 0 the team's matches with id 3,
	 * tab 1 a country's categories at session 1 with id 33 or a category's matches at session 2
	 * with id 31, tab 2 a favourite category's matches at session 1 with id 31. Other sessions
	 * send nothing and leave the screen as it is.
	 */
	public void refreshData(){
		
		switch ( tabSwitcherHelper.getCurrentTab()){
    	
    	// Team results are cleared before the request, so the database holds none for the team
    	// until a reply is stored.
    	case 0:
    		// Clear all team results	    			    		
    		databaseHelper.clearLiveResultsTeamData(prefs.getString("app_team_id", null));
    		onTabDataRequesting();
    		httpID = 3;
    		httpHelper.requestData(prefs.getString("app_team_id", null), httpID, requestlistener, "live_matches", "/soccernew/home", prefs.getString("app_team_id", null), null, null, null, null);    	    						
    															
			break;	
			
    	case 1:
    		
    		switch (tabSwitcherHelper.getAllSession()){
    		
    		case 1:	
    			onTabDataRequesting();
    			httpID = 33;
    			httpHelper.requestData(tabSwitcherHelper.getAllCountry(), httpID, requestlistener, "live_categories", "/soccernew/home", tabSwitcherHelper.getAllCountry(), null, null, null, null);
    			break;
    			
    		case 2:
    			onTabDataRequesting();
        		httpID = 31;
        		httpHelper.requestData(tabSwitcherHelper.getAllCat(), httpID, requestlistener, "live_matches", "/soccernew/home", tabSwitcherHelper.getAllCat(), null, null, null, null);
			    break;
    		}
    		
	    	break;
	    	
    	case 2:
    		
    		switch (tabSwitcherHelper.getFavSession()){
	    		case 1:
	    			// Common Methods	    			
	        		onTabDataRequesting();
	        		httpID = 31;
	        		httpHelper.requestData(tabSwitcherHelper.getFavCat(), httpID, requestlistener, "live_matches", "/soccernew/home", tabSwitcherHelper.getFavCat(), null, null, null, null);
	        		break;
    		}		    
	    	
		break;
		}
	}
	
}
