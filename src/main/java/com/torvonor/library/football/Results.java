/*
 * Shows football results in three tabs: the user's team, a browse path from countries to leagues
 * to match results, and saved favourites. Everything is read from the DatabaseHelper held by
 * UpdateService, and fresh data is fetched over HTTP when UpdateChecker reports that a view is
 * stale. TabSwitcherHelper holds the current tab, each tab's depth and its chosen country or
 * category, and the display*SessionView methods turn that state into a visible grid or list. A
 * refresh records the requesting tab and sends a request tagged with a numeric code; the reply
 * returns through HttpHelper callbacks posted to the main thread, is stored in the database, and
 * is redrawn only if the user is still on that tab. Grid taps and the back key move a tab one
 * level deeper or shallower, and that state survives screen rotation in a Bundle.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

/**
 * Acts as its own HttpHelper listener and as the item listener of the results list, while grid
 * cells go to the separate gridListener field.
 */
public class Results extends Activity implements HttpHelper.RequestListener, AdapterView.OnItemClickListener {
	
	private Context context;
	private DatabaseHelper databaseHelper;
	private HttpHelper httpHelper;
	/**
	 * Set to this in onCreate and passed to every requestData call, so replies reach the on*
	 * callbacks further down.
	 */
	private HttpHelper.RequestListener requestlistener = null;
	private CategoriesGridAdapter categoriesGridAdapter;
	private GoogleAnalyticsTracker tracker;
	private ImageDownloadHelper imageDownloadHelper;

	private View listHeaderView;
	private ListView resultsListView;
	private GridView categoriesGrid;
	private ResultsAdapter resultsAdapter;
	private GridListItem gridListItem;
	private ResultsGameListItem resultsGameListItem;
	/**
	 * Non-null means the category in the list header counts as a favourite. The favourite toggle
	 * flips it between null and the category id, and displayResults reloads it from the fav_state
	 * column.
	 */
	private String favState = "false";
	/**
	 * Display name that favstateButtonHandler stores with a new favourite; displayResults fills it
	 * whenever the header offers the toggle.
	 */
	private String categoryNameForFavourite;

	private SharedPreferences prefs;

	private LinearLayout adContainer, salesBar, buynowLayoutContainer, liveLayoutContainer, gridViewLayout, listViewLayout, noDataContainer;
	private Button tab1, tab2, tab3;
	private ImageView favButton;
	private TextView favStateTextView, categoryNameTextView,noDataTextView, gridTitle;
	private Button noDataButton;

	/**
	 * Created while the activity object is built, so it posts to the thread that constructs
	 * activities, which is the main thread.
	 */
	private Handler responseHandler = new Handler();
	/**
	 * responseHttpCode is the request code of the reply being handled (3, 30 or 31 as sent by
	 * refreshData). requestingTab is the tab that started the latest refresh, and httpID is the
	 * code of the latest request.
	 */
	private int responseHttpCode, requestingTab, httpID;
	/**
	 * Both are written only inside Runnables run by responseHandler. responseRef carries the
	 * country or category id given as the first argument of requestData.
	 */
	private String responseString, responseRef;
	private AdvertisingHelper advertisingHelper;
	private TabSwitcherHelper tabSwitcherHelper;
	private CustomToast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestFeature has to come before setContentView, otherwise the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.results_layout);

		tabSwitcherHelper = new TabSwitcherHelper(this);
		toast = new CustomToast(this);
		
		// Advertising
		adContainer = (LinearLayout)findViewById(R.id.adContainer);
		advertisingHelper = new AdvertisingHelper();
		advertisingHelper.setAdvertOptions(this, adContainer);
		
		context = this;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this); // Prefs
		httpHelper = new HttpHelper(this); // HTTP Helper

		// Analytics
		tracker = GoogleAnalyticsTracker.getInstance();
		// Start the tracker in manual dispatch mode...
		tracker.startNewSession(prefs.getString("app_anaytics_id", null),this);
		tracker.trackPageView("/Results");

		// Kept in a field rather than passing this directly, and used as the callback in each
		// request below.
		requestlistener = this; // HTTP Callback

		imageDownloadHelper = new ImageDownloadHelper(); //images

		// Initialise Tabs Widgets
		tab1 = (Button) findViewById(R.id.team_btn);
		tab2 = (Button) findViewById(R.id.all_btn);
		tab3 = (Button) findViewById(R.id.fav_btn);

		// Tab 0 is labelled with the saved team name and falls back to "Team" when none is stored.
		tab1.setText(prefs.getString("app_team_name", "Team"));

		// Initialise Warning Widgets
		noDataButton = (Button) findViewById(R.id.nodata_button);
		noDataTextView = (TextView) findViewById(R.id.nodata_text);

		// Everything after this needs the database. Without it, the activity shows a failure toast
		// and finishes before any other widget is looked up or any view is drawn.
		if (UpdateService.getDatabaseHelper() != null) { // If the database has been created
			// Reuse the database helper held by the update service
			databaseHelper = UpdateService.getDatabaseHelper();
			// initWidgets must run before initAdapter, because initAdapter attaches adapters to
			// the list and grid that initWidgets finds.
			initWidgets(); // Initialise the Widgets for this activity
			initAdapter(); // Initialise the adapters for the results list and the grid
			
			// Check if a previous session was running (eg screen rotation)
			Object data = getLastNonConfigurationInstance();

			// If we are returning from a configuration change:
			if (data != null) {

				// cast the data back to a Bundle
				Bundle currentViewData = (Bundle)data;
	
				// Each tab's depth and selection are restored before a tab is chosen, because the
				// display methods read these values back from the helper. The keys match those
				// written by onRetainNonConfigurationInstance.
				tabSwitcherHelper.addAllSession(currentViewData.getInt("allSession"));
				tabSwitcherHelper.addFavSession(currentViewData.getInt("favSession"));
				tabSwitcherHelper.addAllCat(currentViewData.getString("allcat"));
				tabSwitcherHelper.addFavCat(currentViewData.getString("favcat"));
				tabSwitcherHelper.addAllCountry(currentViewData.getString("allcountry"));
				tabSwitcherHelper.addFavCountry(currentViewData.getString("favcountry"));

				// set the current tab
				if(currentViewData.getInt("tabSelection") == 0) {
					tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
					displayTeamSessionView(0);
				}else if(currentViewData.getInt("tabSelection") == 1) {
					tabSwitcherHelper.changeTab(1, tab1, tab2, tab3);
					displayAllSessionView(tabSwitcherHelper.getAllSession());
				}else if(currentViewData.getInt("tabSelection") == 2) {
					tabSwitcherHelper.changeTab(2, tab1, tab2, tab3);
					displayFavSessionView(tabSwitcherHelper.getFavSession());
				}

				
			} else { // No session was found (fresh creating of activity)
				// A fresh start always opens the team tab.
				tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
				displayTeamSessionView(0);
			}

		} else { // If the database has been closed/not opened, close the activity
			toast.displayToast(getString(R.string.mainmenu_activity_failure), Toast.LENGTH_SHORT);
			finish(); // end activity
		}
	}
	
	/**
	 * Saves the current tab, both session depths and the chosen categories and countries under the
	 * keys onCreate reads back. The team tab has only level 0, so it needs no depth. No views are
	 * kept, since they belong to the old configuration.
	 */
	public Object onRetainNonConfigurationInstance() {
	    
	    // Here is where we save any critical data for the current session so we can pass it back to ourself if the configuration changes when rotating the screen.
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
	
	private void initWidgets() {
		
		// Layout Data
		liveLayoutContainer = (LinearLayout) findViewById(R.id.results);
		buynowLayoutContainer = (LinearLayout) findViewById(R.id.live_buynow);
		noDataContainer = (LinearLayout) findViewById(R.id.no_data_container);
		gridViewLayout = (LinearLayout) findViewById(R.id.gridview_layout);
		listViewLayout = (LinearLayout) findViewById(R.id.listview_layout);
		resultsListView = (ListView) findViewById(R.id.results_list_view);
		gridTitle = (TextView) findViewById(R.id.grid_title);
		categoriesGrid = (GridView) findViewById(R.id.grid);
		salesBar = (LinearLayout) findViewById(R.id.sales_bar);	
		
		// Users with the liveupdates preference set never see the sales bar. The null check covers
		// a layout without that view.
		if (prefs.getBoolean("liveupdates", false) == true) {
			if (salesBar != null) {
				salesBar.setVisibility(View.GONE);
			}
		}
	}
	
	private void initAdapter() {
		resultsAdapter = new ResultsAdapter(this,context);
		resultsListView.setClickable(false);
		resultsListView.setLongClickable(false);
		
		listHeaderView = LayoutInflater.from(this).inflate(R.layout.category_listheader, null);
		
		favButton = (ImageView) listHeaderView.findViewById(R.id.favstate_button);
		favStateTextView = (TextView) listHeaderView.findViewById(R.id.favstate_text);
		categoryNameTextView  = (TextView) listHeaderView.findViewById(R.id.category_title);
		
		// The header holds the category title and the favourite toggle. It is added before
		// setAdapter, which older Android versions require, and it shifts every list position by
		// one, which onItemClick allows for.
		resultsListView.addHeaderView(listHeaderView);
		resultsListView.setOnItemClickListener(this);
		resultsListView.setAdapter(resultsAdapter);
	
		// One grid adapter serves the countries, categories and favourites grids; each display
		// method replaces its whole data set.
		categoriesGridAdapter = new CategoriesGridAdapter(this);
		
		categoriesGrid.setOnItemClickListener(gridListener);
		categoriesGrid.setAdapter(categoriesGridAdapter);

		// Hidden until a view that uses it sets it visible.
		listHeaderView.setVisibility(View.GONE);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		// While this screen is in front, the update service is told to hold back notifications,
		// and onPause lifts that again. Both calls only act while the service is running.
		if (UpdateService.isAlive()) {
			UpdateService.blockNotification = true;
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (UpdateService.isAlive()) {
			UpdateService.blockNotification = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (advertisingHelper != null) {
			// Stops the advert helper set up in onCreate. The null checks cover an activity that
			// finished early because the database was missing.
			advertisingHelper.stop();
		}
		
		if (imageDownloadHelper != null) {
			// Drops the images kept by the download helper so they are not held once the activity
			// is gone.
			imageDownloadHelper.clearCache();
		}
		System.gc();
	}
		
	// MORE INFO BUTTON
	public void moreinfoBtnHandler(View target) {
		// Swaps the results area for the purchase panel; salesbackBtnHandler swaps them back.
		liveLayoutContainer.setVisibility(View.GONE);
		buynowLayoutContainer.setVisibility(View.VISIBLE);
	}
	
	// BACK BUTTON ON SALES BAR
	public void salesbackBtnHandler(View target) {
		liveLayoutContainer.setVisibility(View.VISIBLE);
		buynowLayoutContainer.setVisibility(View.GONE);
	}
	
	public void buyLiveUpdatesBtnHandler(View target) {
		// Both purchase buttons close this screen with RESULT_OK and ask the caller to open its
		// shop. This one asks for product 0 and buyBundleBtnHandler asks for product 1.
		Intent result = new Intent();
		result.putExtra("openshop", true);
		result.putExtra("chosenproduct", 0);
		// The result must be set before finish for the caller to receive it.
		setResult(RESULT_OK, result);
        finish();
	}
	
	public void buyBundleBtnHandler(View target) {
		Intent result = new Intent();
		result.putExtra("openshop", true);
		result.putExtra("chosenproduct", 1);
		setResult(RESULT_OK, result);
        finish();
	}
	
	// TEAM BUTTON
	public void teamButtonHandler(View target) {
		// Scrolls the list back to the top, then switches tab and redraws it. The other two tab
		// buttons follow the same order.
		resultsListView.setSelection(0);
		tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
		displayTeamSessionView(0);
	}
	
	// ALL BUTTON
	public void allButtonHandler(View target) {
		resultsListView.setSelection(0);
		tabSwitcherHelper.changeTab(1, tab1, tab2, tab3);
		// Reopens the All tab at whatever depth it was last left, not necessarily at the countries
		// grid.
		displayAllSessionView(tabSwitcherHelper.getAllSession());
	}

	// FAV BUTTON
	public void favButtonHandler(View target) {
		resultsListView.setSelection(0);
		// Like the All tab, the Favourites tab reopens at its saved depth.
		tabSwitcherHelper.changeTab(2, tab1, tab2, tab3);
		displayFavSessionView(tabSwitcherHelper.getFavSession());
	}
	
	// FAV STATE HANDLER
	public void favstateButtonHandler(View target) {
		// favState decides the direction. When it is non-null, the category is removed and
		// favState becomes null; otherwise the category is added and favState is set to its id.
		// The category comes from the All tab's or the Favourites tab's selection, depending on
		// the current tab. On the team tab only the icon and text change, and no database call is
		// made.
		if (favState != null) { // Needs removing
			favButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_u));
			favStateTextView.setText("Add Favourite");
			if (tabSwitcherHelper.getCurrentTab() == 1) {
				databaseHelper.removeFavourite(tabSwitcherHelper.getAllCat());
			} else if (tabSwitcherHelper.getCurrentTab() == 2) {
				databaseHelper.removeFavourite(tabSwitcherHelper.getFavCat());
			}
			favState = null;
		} else { // Needs to be added to favourites
			favButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star));
			favStateTextView.setText("Remove Favourite");
			if (tabSwitcherHelper.getCurrentTab() == 1) {
				// categoryNameForFavourite must already hold this category's name. displayResults
				// sets it whenever the header shows the toggle.
				databaseHelper.addFavourite(tabSwitcherHelper.getAllCat(), categoryNameForFavourite, tabSwitcherHelper.getAllCountry(), "false");
				favState = tabSwitcherHelper.getAllCat();
			} else if (tabSwitcherHelper.getCurrentTab() == 2) {
				databaseHelper.addFavourite(tabSwitcherHelper.getFavCat(), categoryNameForFavourite, tabSwitcherHelper.getFavCountry(), "false");
				favState = tabSwitcherHelper.getFavCat();
			}
		}
	}

	// Grid view click listener
	AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
		// The cell's text view carries a tag with the tapped item's id. On the All tab, after
		// addAllSession(-1), the resulting level decides how that id is kept: at level 1 it
		// becomes the country and the category grid is shown, and at level 2 it becomes the
		// category and its results list is shown. On the Favourites tab, level 1 keeps the tapped
		// category and looks up its country in the database. Any other level leaves the screen as
		// it is.
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				if (tabSwitcherHelper.getCurrentTab() == 1) {
					tabSwitcherHelper.addAllSession(-1);
					if (tabSwitcherHelper.getAllSession() == 1) {
						tabSwitcherHelper.addAllCountry(v.findViewById(R.id.menu_btn_text).getTag().toString());
						displayAllSessionView(tabSwitcherHelper.getAllSession());
					} else if (tabSwitcherHelper.getAllSession() == 2) {
						tabSwitcherHelper.addAllCat(v.findViewById(R.id.menu_btn_text).getTag().toString());
						displayAllSessionView(tabSwitcherHelper.getAllSession());
					}
				}
				if (tabSwitcherHelper.getCurrentTab() == 2) {
					tabSwitcherHelper.addFavSession(-1);
					if (tabSwitcherHelper.getFavSession() == 1) {
						tabSwitcherHelper.addFavCountry(databaseHelper.getFavCountryId(v.findViewById(R.id.menu_btn_text).getTag().toString()));
						tabSwitcherHelper.addFavCat(v.findViewById(R.id.menu_btn_text).getTag().toString());
						displayFavSessionView(tabSwitcherHelper.getFavSession());
					}
				}
		}
	};

	// Display All Countries
	public void displayCountriesGrid() {

		// Builds one grid cell per country row in cursor order, then hands the whole list to the
		// grid adapter. An empty table shows no-data message 7 instead.
		gridTitle.setText("Countries");

		Cursor countriesCursor = databaseHelper.getCountries();
		// moveToPosition on an empty cursor only returns false, so calling it before the count
		// check does no harm.
		countriesCursor.moveToPosition(0);
		ArrayList<GridListItem> gridArrayList = new ArrayList<GridListItem>();

		if (countriesCursor.getCount() > 0) {
			for (int i = 0; i < countriesCursor.getCount(); i++) {

				gridListItem = new GridListItem();
				gridListItem.setTitle(countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_display_name")));
				// The id is the countries_fg_name value. The All tab later keeps it as its country
				// and uses it in request paths and freshness keys.
				gridListItem.setId(countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_fg_name")));
				// A countries_image value of "false" means no flag. Otherwise compareFile gets the
				// folder, a file name of flag_ plus the country id, and the stored value; for
				// example, an id of spain gives flag_spain.
				if (!countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_image")).equals("false")) {
					gridListItem.setImage(imageDownloadHelper.compareFile("countryFlags", "flag_" + countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_fg_name")), countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_image"))));
				}

				gridArrayList.add(gridListItem);
				countriesCursor.moveToNext();
			}
			categoriesGridAdapter.updateGridData(gridArrayList);
		} else {
			onNoData(7);
		}
		countriesCursor.close();
	}

	// DISPLAY ALL RESULTS CATS OF CHOSEN COUNTRY
	public boolean displayCategories(String country) {
		// The title is looked up by country id, and the grid rows come from the results categories
		// stored for that country.
		gridTitle.setText(databaseHelper.getCountryTitleByRef(country));

		Cursor categoriesCursor = databaseHelper.getResultsCategories(country);

		if (categoriesCursor.getCount() > 0) {

			categoriesCursor.moveToPosition(0);
			ArrayList<GridListItem> gridArrayList = new ArrayList<GridListItem>();

			for (int i = 0; i < categoriesCursor.getCount(); i++) {
				gridListItem = new GridListItem();
	
				favState = categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("fav_state"));
				gridListItem.setTitle(categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("results_cat_name")));
				gridListItem.setId(categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("results_cat_id")));				
				if (!categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("hash")).equals("false")) {
					// Every category cell of one country shares the same flag, because the file
					// name is built from the country argument rather than from the row.
					gridListItem.setImage(imageDownloadHelper.compareFile("countryFlags", "flag_" + country, categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("hash"))));
				}
				
				gridArrayList.add(gridListItem);
				categoriesCursor.moveToNext();
			}
			categoriesGridAdapter.updateGridData(gridArrayList);
		} else {
			onNoData(5);
		}
		categoriesCursor.close();
		// Returns true on both paths; the caller in this class ignores the value.
		return true;
	}

	// DISPLAY TEAM RESULTS
	public void displayTeamResults() {

		// Reads results for the team id saved in preferences, which is the same id refreshData
		// sends for tab 0.
		Cursor resultsCursor = databaseHelper.getTeamResults(prefs.getString("app_team_id", null));

		if (resultsCursor.getCount() > 0) {
			
			resultsCursor.moveToPosition(0);
			ArrayList<ResultsGameListItem> resultsArrayList = new ArrayList<ResultsGameListItem>();

			// The header title is taken from the first row only.
			categoryNameTextView.setText(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_category_name")));
			String favStateTeam;
			// A null fav_state_team counts as "false". Only "true" keeps the header shown with the
			// favourite toggle row hidden.
			if (resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("fav_state_team")) == null) {
				favStateTeam = "false";
			} else {
				favStateTeam = resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("fav_state_team"));
			}
			
			// Set the header to favourites
			
				if (favStateTeam.equals("true")) {
					listHeaderView.setVisibility(View.VISIBLE);
					// SET GONE
					LinearLayout favLayout = (LinearLayout) listHeaderView.findViewById(R.id.favstate_layout);
					favLayout.setVisibility(View.GONE);
				}

			// Rows are read in cursor order, and each one builds a list item holding the scores,
			// penalties and status as strings.
			for (int i = 0; i < resultsCursor.getCount(); i++) {
			
				resultsGameListItem = new ResultsGameListItem();
		
				resultsGameListItem.setCategory(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_category_name")));
				resultsGameListItem.setMatchId(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_id")));
				resultsGameListItem.setMatchDate(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_matchdate")));
				resultsGameListItem.setMatchTime(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_matchtime")));
				resultsGameListItem.setLocalTeam(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_localteam")));
				resultsGameListItem.setVisitorTeam(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_visitorteam")));
				resultsGameListItem.setLocalTeamGoals(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_localteam_goals")));
				resultsGameListItem.setVisitorTeamGoals(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_visitorteam_goals")));
				resultsGameListItem.setLocalPenalties(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_penalties_localteam_goals")));
				resultsGameListItem.setVisitorPenalties(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_penalties_visitorteam_goals")));
				resultsGameListItem.setStatus(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_status")));
				
				// An emblem column of "false" means no emblem. Otherwise compareFile gets the
				// emblem folder, the team id as the file name and the stored emblem value.
				if (!resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_local_emblem")).equals("false")) {
					resultsGameListItem.setLocalEmblem(imageDownloadHelper.compareFile("teamEmblems",resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_localteam_id")),resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_local_emblem"))));
				}
				if (!resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_visitor_emblem")).equals("false")) {
					resultsGameListItem.setVisitorEmblem(imageDownloadHelper.compareFile("teamEmblems",resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_visitorteam_id")),resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_visitor_emblem"))));
				}

				resultsArrayList.add(resultsGameListItem);
				resultsCursor.moveToNext();
			}

			resultsAdapter.setResultsData(resultsArrayList);
		} else {
			// No team rows shows message 4, which replaces the list with the no-data container.
			onNoData(4);
		}
		resultsCursor.close();
	}

		// DISPLAY RESULTS FOR A CATEGORY
		public void displayResults(String categoryId, String countryId) {

			// Shared by the All tab at level 2 and the Favourites tab at level 1; rows are chosen
			// by category id.
			Cursor resultsCursor = databaseHelper.getResults(categoryId);

			if (resultsCursor.getCount() > 0) {
							
				resultsCursor.moveToPosition(0);
				categoryNameTextView.setText(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_category_name")));
				String favStateTeam;
				if (resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("fav_state_team")) == null) {
					favStateTeam = "false";
				} else {
					favStateTeam = resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("fav_state_team"));
				}
				// Set the title correctly
				if (favStateTeam.equals("true")) {
					
					listHeaderView.setVisibility(View.VISIBLE);
					// SET GONE
					LinearLayout favLayout = (LinearLayout) listHeaderView.findViewById(R.id.favstate_layout);
					favLayout.setVisibility(View.GONE);
				} else {
					categoryNameForFavourite = resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_category_name"));
					favState = resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("fav_state"));
					if (favState != null) {
						favButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star));
						favStateTextView.setText("Remove Favourite");
					} else {
						favButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_u));
						favStateTextView.setText("Add Favourite");
					}

				}
	
				ArrayList<ResultsGameListItem> resultsArrayList = new ArrayList<ResultsGameListItem>();

				for (int i = 0; i < resultsCursor.getCount(); i++) {
				
					resultsGameListItem = new ResultsGameListItem();
			
					resultsGameListItem.setCategory(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_category_name")));
					resultsGameListItem.setMatchId(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_id")));
					resultsGameListItem.setMatchDate(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_matchdate")));
					resultsGameListItem.setMatchTime(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_matchtime")));
					resultsGameListItem.setLocalTeam(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_localteam")));
					resultsGameListItem.setVisitorTeam(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_visitorteam")));
					resultsGameListItem.setLocalTeamGoals(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_localteam_goals")));
					resultsGameListItem.setVisitorTeamGoals(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_visitorteam_goals")));
					resultsGameListItem.setLocalPenalties(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_penalties_localteam_goals")));
					resultsGameListItem.setVisitorPenalties(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_penalties_visitorteam_goals")));
					resultsGameListItem.setStatus(resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_status")));
					
					if (!resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_local_emblem")).equals("false")) {
						resultsGameListItem.setLocalEmblem(imageDownloadHelper.compareFile("teamEmblems",resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_localteam_id")),resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_local_emblem"))));
					}
					if (!resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_visitor_emblem")).equals("false")) {
						resultsGameListItem.setVisitorEmblem(imageDownloadHelper.compareFile("teamEmblems",resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_visitorteam_id")),resultsCursor.getString(resultsCursor.getColumnIndexOrThrow("results_visitor_emblem"))));
					}

					resultsArrayList.add(resultsGameListItem);
					resultsCursor.moveToNext();
				}
	
				// Old rows are removed before the new list is set.
				resultsAdapter.clear();
				resultsAdapter.setResultsData(resultsArrayList);
			} else {
				// No rows for the category shows message 6.
				onNoData(6);
			}
			resultsCursor.close();
		}

	// DISPLAY FAVOURITES GRID
	public void displayFavGrid() {
		gridTitle.setText("Your Favourites");
		
		// Each favourite becomes a cell whose id is the category id, which gridListener keeps for
		// the Favourites tab. Unlike the other grids, a flag image is requested for every row,
		// using the favourites_fg value.
		Cursor favCursor = databaseHelper.getFavourites();
		favCursor.moveToPosition(0);
		ArrayList<GridListItem> gridArrayList = new ArrayList<GridListItem>();

		if (favCursor.getCount() > 0) {
			for (int i = 0; i < favCursor.getCount(); i++) {
				gridListItem = new GridListItem();
				gridListItem.setTitle(favCursor.getString(favCursor.getColumnIndexOrThrow("favourites_name")));
				gridListItem.setId(favCursor.getString(favCursor.getColumnIndexOrThrow("favourites_cat_id")));
				gridListItem.setImage(imageDownloadHelper.compareFile("countryFlags", "flag_" + favCursor.getString(favCursor.getColumnIndexOrThrow("favourites_fg")), favCursor.getString(favCursor.getColumnIndexOrThrow("hash"))));

				gridArrayList.add(gridListItem);
				favCursor.moveToNext();
			}
			categoriesGridAdapter.updateGridData(gridArrayList);
		} else {
			// An empty favourites table shows message 1, which tells the user how to add one.
			onNoData(1);
		}
		favCursor.close();
	}
	
	// HTTP HANDLER
	// Failed Response
	private Runnable handleFailedResponse = new Runnable() {
        public void run() {
                // responseString holds a numeric fail code. Code 0, which is also posted for every
                // exception, shows the generic no-data message. Code 1 shows message 5 on every
                // tab, and code 2 shows the timeout message. Any other number does nothing.
                switch (Integer.parseInt(responseString)) {
                case 0:
                	onTabDataRequestFailure(0);
                	break;
                case 1:
					if (tabSwitcherHelper.getCurrentTab() == 0) {
						onTabDataRequestFailure(5);
					} else if (tabSwitcherHelper.getCurrentTab() == 1) {
						onTabDataRequestFailure(5);
					} else if (tabSwitcherHelper.getCurrentTab() == 2) {
						onTabDataRequestFailure(5);
					}
                	break;
                case 2:
                	onTabDataRequestFailure(2);
                	break;
                }
        }
    };
    // Completed Reponse
    private Runnable handleResponse = new Runnable() {
        // Dispatches on the request code sent by refreshData. Code 3 stores team results, code 30
        // stores the category list for the country in responseRef, and code 31 stores the results
        // for category responseRef. The boolean returned by the database call picks success or the
        // generic failure. Any other code does nothing, so the "Updating Data.." message stays on
        // screen.
        public void run() {
        	// Team Data
        	if (responseHttpCode == 3) {
        		if (databaseHelper.addResultsGamesAndEvents(responseString, "results", true)) {
        			onTabDataRequestSuccess();
        		} else {
        			onTabDataRequestFailure(0);
        		}
        	}
        	// All Data - Categories for Country
        	if (responseHttpCode == 30) {
				if (databaseHelper.addResultsCategories(responseRef, responseString)) {
					onTabDataRequestSuccess();
				} else {
        			onTabDataRequestFailure(0);
				}
			}
			// All Data - List for Single Cat
			if (responseHttpCode == 31) {
				// The category's old rows are cleared before storing, so they are gone even if the
				// new data then fails to store.
				databaseHelper.clearResultsCatData(responseRef);
				if (databaseHelper.addResultsGamesAndEvents(responseString, "results", false)) {
					onTabDataRequestSuccess();
				} else {
        			onTabDataRequestFailure(0);
				}
			}
        }
    };	
	
	// HTTP LISTENER
	// Completed Response
	public void onComplete(final String responseRef, final int responseHttpCode, final String response) {
		// HTTP callbacks post their data to responseHandler, and it is copied into the fields
		// there, just before the handler reads them, so a second reply that arrives in between
		// does not overwrite the first. The handler is built on the main thread when the activity
		// is created, so the Runnables that touch views always run there.
		responseHandler.post(new Runnable() {
			public void run() {
				// The reply is trimmed so the handlers get the body without surrounding
				// whitespace.
				responseString = response.trim();
				Results.this.responseRef = responseRef;
				Results.this.responseHttpCode = responseHttpCode;
				handleResponse.run();
			}
		});
	}
	// IO Exception
	public void onIOException(IOException e) {
		// Every exception type reports fail code 0, which shows the generic no-data message.
		postFailure("0");
	}
	// General Exception
	public void onException(Exception e) {
		postFailure("0");
	}
	// Malformed Exception
	public void onMalformedURLException(MalformedURLException e) {
		postFailure("0");
	}
	// Failed response (generated to pass custom fail codes through to activity)
	public void onFail(String response) {
		// Custom codes from HttpHelper are trimmed so that Integer.parseInt in
		// handleFailedResponse can read them.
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

    // Item click
	// Start the game details activity when a result is clicked (position 0 is the header)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Position 0 is the header, so list positions above it map to adapter index position - 1.
    	// For example, tapping position 3 opens the item at index 2.
    	if (position > 0) {
     
    		int adjustedPos = position -1;
    		ArrayList<ResultsGameListItem> resultsArrayList = resultsAdapter.getResultsArrayList();
    		
	    	// Passes the match id, both team names and both goal counts to the details screen.
	    	Intent mInt = new Intent(this, ResultsGameDetails.class);
	    	mInt.putExtra("resultsId", resultsArrayList.get(adjustedPos).getMatchId());
	    	mInt.putExtra("localteam", resultsArrayList.get(adjustedPos).getLocalTeam());
	    	mInt.putExtra("localteamgoals", resultsArrayList.get(adjustedPos).getLocalTeamGoals());
	    	mInt.putExtra("visitorteam", resultsArrayList.get(adjustedPos).getVisitorTeam());
	    	mInt.putExtra("visitorteamgoals", resultsArrayList.get(adjustedPos).getVisitorTeamGoals());

	    	startActivity(mInt);
    	}
    }
	
    // Menu
    
    // Create
	private void CreateMenu(Menu menu) {
		// Adds a single Refresh item with id 0, which onOptionsItemSelected maps to refreshData.
		// Qwerty mode makes its 'a' shortcut apply on hardware keyboards.
		menu.setQwertyMode(true);

		MenuItem mnu1 = menu.add(0, 0, 0, getApplicationContext().getString(R.string.refresh));
		mnu1.setAlphabeticShortcut('a');
		mnu1.setIcon(R.drawable.menu_refresh);
	}

	// Create Options Menu
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			CreateMenu(menu);
			return true;
		}

	// Menu Handler
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			switch (item.getItemId()) {
			// Menu item Select based on ID - number assigned to each item when they are created
			case 0:
				refreshData();
				return true;
			}
			return false;
			
		}
		
	/**
	 * Back moves each tab up one level. On the team tab it sends pending analytics, ends the
	 * tracker session and closes with openshop false. On the other tabs it drops one level, or
	 * returns to the team tab from level 0. The method returns false for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (tabSwitcherHelper.getCurrentTab() == 0) {
					tracker.dispatch();
					tracker.stopSession();
					
					Intent result = new Intent();
					result.putExtra("openshop", false);
					setResult(RESULT_OK, result);
		            finish();
				} else if (tabSwitcherHelper.getCurrentTab() == 1) {
					if (tabSwitcherHelper.getAllSession() > 0) {
						tabSwitcherHelper.removeAllSession();
						displayAllSessionView(tabSwitcherHelper.getAllSession());
					} else {
						tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
						displayTeamSessionView(0);
					}
				} else if (tabSwitcherHelper.getCurrentTab() == 2) {
					if (tabSwitcherHelper.getFavSession() > 0) {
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
		
		// Display according to Team Selection
		private void displayTeamSessionView(int teamSession) {
			
			// Only level 0 exists. It shows the list with its header, then refreshes if
			// UpdateChecker, given the "Results" key and 60, reports an update is needed, or
			// otherwise reads the stored team results.
			switch (teamSession) {
			case 0: // Show team view data
				noDataContainer.setVisibility(View.GONE);
				noDataButton.setVisibility(View.GONE);
				gridViewLayout.setVisibility(View.GONE);
				listViewLayout.setVisibility(View.VISIBLE);
				listHeaderView.setVisibility(View.VISIBLE);			
				if (UpdateChecker.checkIfUpdateNeeded("Results", getApplicationContext(), 60) == true) {
					refreshData();
				} else {
					displayTeamResults();
				}
			break;
			}
		}
		
		// Display according to All Selection
		private void displayAllSessionView(int allSession) {
			
			//methods go in here to change depending on session
			switch (allSession) {
			// Level 0 always reads countries from the database, with no freshness check and no
			// request.
			case 0: // Show Countries Grid
				noDataContainer.setVisibility(View.GONE);
				noDataButton.setVisibility(View.GONE);
				gridViewLayout.setVisibility(View.VISIBLE);
				listViewLayout.setVisibility(View.GONE);
				listHeaderView.setVisibility(View.GONE);			

				displayCountriesGrid();
			break;
			case 1: // Show Category Grid
				noDataContainer.setVisibility(View.GONE);
				noDataButton.setVisibility(View.GONE);
				gridViewLayout.setVisibility(View.VISIBLE);
				listViewLayout.setVisibility(View.GONE);
				listHeaderView.setVisibility(View.GONE);			
				// Freshness is tracked per country under "Results" plus its id, for example
				// "Resultsspain". onTabDataRequestSuccess stamps the same key when level 1 is
				// still current.
				if (UpdateChecker.checkIfUpdateNeeded("Results"+tabSwitcherHelper.getAllCountry(), getApplicationContext(), 60) == true) {
					refreshData();	
				} else {
					displayCategories(tabSwitcherHelper.getAllCountry());
				}
			break;
			case 2: // Show Category Results
				noDataContainer.setVisibility(View.GONE);
				noDataButton.setVisibility(View.GONE);
				gridViewLayout.setVisibility(View.GONE);
				listViewLayout.setVisibility(View.VISIBLE);
				listHeaderView.setVisibility(View.VISIBLE);			
				// The toggle row is made visible again because displayResults and
				// displayTeamResults hide it for categories whose fav_state_team is "true".
				LinearLayout favLayout = (LinearLayout) listHeaderView.findViewById(R.id.favstate_layout);
				favLayout.setVisibility(View.VISIBLE);
				
				// Keyed on "Results" plus the category id. The Favourites tab builds the same key
				// for the same category, so a fetch in one tab counts for the other.
				if (UpdateChecker.checkIfUpdateNeeded("Results"+tabSwitcherHelper.getAllCat(), getApplicationContext(), 60) == true) {
					refreshData();
				} else {
					displayResults(tabSwitcherHelper.getAllCat(),tabSwitcherHelper.getAllCountry());
				}
			break;
			}
		}
		
		
		// Display according to Favourites Selection
		private void displayFavSessionView(int favSession) {
			
			//methods go in here to change depending on session
			switch (favSession) {
			case 0: // Show Favourites Grid
				noDataContainer.setVisibility(View.GONE);
				gridViewLayout.setVisibility(View.VISIBLE);
				listViewLayout.setVisibility(View.GONE);

				// The favourites grid is always read from the database and never requested over
				// HTTP.
				displayFavGrid();
			break;
			case 1: // Show Favourite Category Results
				noDataContainer.setVisibility(View.GONE);
				gridViewLayout.setVisibility(View.GONE);
				listViewLayout.setVisibility(View.VISIBLE);				
				listHeaderView.setVisibility(View.VISIBLE);
				LinearLayout favLayout = (LinearLayout) listHeaderView.findViewById(R.id.favstate_layout);
				favLayout.setVisibility(View.VISIBLE);
				
				if (UpdateChecker.checkIfUpdateNeeded("Results" + tabSwitcherHelper.getFavCat(), getApplicationContext(), 60) == true) {
					refreshData();
				} else {
					// The country for this category is looked up in the database rather than taken
					// from the tab's saved country.
					displayResults(tabSwitcherHelper.getFavCat(),databaseHelper.getFavCountryId(tabSwitcherHelper.getFavCat())); 
				}
				
			break;
			}
		}
		
		// on tab data requesting
		public void onTabDataRequesting() {
	
		//get tab which called data requesting
			requestingTab = tabSwitcherHelper.getCurrentTab();
		//Show no data container
			noDataContainer.setVisibility(View.VISIBLE);
			// requestingTab lets the reply be matched to its tab even after the user switches. The
			// button is made INVISIBLE rather than GONE, so it keeps its space while "Updating
			// Data.." shows.
			noDataButton.setVisibility(View.INVISIBLE);
			gridViewLayout.setVisibility(View.GONE);
			listViewLayout.setVisibility(View.GONE);
			
			noDataTextView.setText("Updating Data..");
		}
		
		
		/**
		 * Records the fetch time under the key the display method checked, then redraws only if
		 * the user is still on the requesting tab. For example, a refresh at All level 2 for
		 * category 1204 stamps "Results1204" and, if tab 1 is still shown, calls
		 * displayAllSessionView(2). The session depth is read when the reply arrives, so a level
		 * change during the request decides which key is stamped.
		 */
		public void onTabDataRequestSuccess() {
		
		// if the tab here is different to the tab in the request tab variable then the tab has been switched, so cannot manipulate no data view
			if (requestingTab == tabSwitcherHelper.getCurrentTab()) {
				noDataContainer.setVisibility(View.GONE);
				noDataButton.setVisibility(View.GONE);
			}
		
		//set update time for the requesting tab
			switch (requestingTab) {
			case 0:
				UpdateChecker.setUpdateTime("Results", getApplicationContext());
				//if requesting tab is current tab them display
				if (requestingTab == tabSwitcherHelper.getCurrentTab()) {
					displayTeamSessionView(0);
				}
				break;			
			case 1:
				if (tabSwitcherHelper.getAllSession() == 1) {
					UpdateChecker.setUpdateTime("Results"+tabSwitcherHelper.getAllCountry(), getApplicationContext());
				} 
				if (tabSwitcherHelper.getAllSession() == 2) {
					UpdateChecker.setUpdateTime("Results"+tabSwitcherHelper.getAllCat(), getApplicationContext());
				}
				
				//if requesting tab is current tab them display
				if (requestingTab == tabSwitcherHelper.getCurrentTab()) {
					displayAllSessionView(tabSwitcherHelper.getAllSession());
				}
			
				break;			
			case 2:
				if (tabSwitcherHelper.getFavSession() == 1) {
					UpdateChecker.setUpdateTime("Results"+tabSwitcherHelper.getFavCat(), getApplicationContext());
				}
				
				//if requesting tab is current tab them display
				if (requestingTab == tabSwitcherHelper.getCurrentTab()) {
					displayFavSessionView(tabSwitcherHelper.getFavSession());
				}
				break;			
			}
		}
		
		
		/**
		 * Stamps a fetch time for the team tab, All level 2 and Favourites level 1. The failure
		 * message only replaces the views when the user is still on the requesting tab.
		 */
		public void onTabDataRequestFailure(int failureCode) {
			//set update time
			switch (requestingTab) {
			case 0:
				UpdateChecker.setUpdateTime("Results", getApplicationContext());
				break;			
			case 1:
				if (tabSwitcherHelper.getAllSession() == 2) {
					UpdateChecker.setUpdateTime("Results"+tabSwitcherHelper.getAllCat(), getApplicationContext());
				}
				break;			
			case 2:
				if (tabSwitcherHelper.getFavSession() == 1) {
					UpdateChecker.setUpdateTime("Results"+tabSwitcherHelper.getFavCat(), getApplicationContext());
				}
				break;			
			}
		
			if (requestingTab == tabSwitcherHelper.getCurrentTab()) {
				noDataContainer.setVisibility(View.VISIBLE);
				listViewLayout.setVisibility(View.GONE);
				gridViewLayout.setVisibility(View.GONE);
			
		//output failure code error message using switch
				showFailureCode(failureCode);				
			}
		}
		
		
		/**
		 * Sends the request for the current tab and level. Team results use code 3 and the saved
		 * results URL. A country's categories use code 30, and a category's results use code 31,
		 * both under "/soccernew/" plus the country. Levels without a case do nothing, so the
		 * current view stays as it is.
		 */
		public void refreshData() {

			switch (tabSwitcherHelper.getCurrentTab()) {
				case 0:
					onTabDataRequesting();
					httpID = 3;
					httpHelper.requestData(prefs.getString("app_team_id", null), httpID, requestlistener, "results_matches", prefs.getString("app_results_url", null),prefs.getString("app_team_id", null),null,null,null,null);
					break;
				case 1:
					switch (tabSwitcherHelper.getAllSession()) {
					case 1:
						onTabDataRequesting();
						httpID = 30;
						httpHelper.requestData(tabSwitcherHelper.getAllCountry(), httpID, requestlistener, "results_categories", "/soccernew/"+tabSwitcherHelper.getAllCountry(),null,null,null,null,null);
						break;
					case 2:
						onTabDataRequesting();
						httpID = 31;
						httpHelper.requestData(tabSwitcherHelper.getAllCat(), httpID, requestlistener, "results_matches", "/soccernew/"+tabSwitcherHelper.getAllCountry(), tabSwitcherHelper.getAllCat(),null,null,null,null);
						break;	
					}
					break;
				case 2:
					switch (tabSwitcherHelper.getFavSession()) {
					case 1:
						onTabDataRequesting();
						httpID = 31;
						// The Favourites tab also uses code 31, so handleResponse stores its reply
						// by the same category path as the All tab.
						httpHelper.requestData(tabSwitcherHelper.getFavCat(), httpID, requestlistener, "results_matches", "/soccernew/"+tabSwitcherHelper.getFavCountry(), tabSwitcherHelper.getFavCat(),null,null,null,null);
						break;	
					}
					break;
			}			
		}
		
		// NO DATA - SET SPECIFIC CONTAINER
		public void onNoData(int failureCode) {
			noDataContainer.setVisibility(View.VISIBLE);
			listViewLayout.setVisibility(View.GONE);
			gridViewLayout.setVisibility(View.GONE);
			showFailureCode(failureCode);
		}
		
		/**
		 * Maps codes 0 to 7 to fixed messages and hides the no-data button for each. Codes 5, 6
		 * and 7 share one message, and any other code leaves the text unchanged.
		 */
		public void showFailureCode(int failureCode) {
			switch (failureCode) {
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
            	noDataTextView.setText("No Results for your team. Try Later");
            	noDataButton.setVisibility(View.INVISIBLE);
            	break;
            case 5:
            	noDataTextView.setText("No Results found for this option.");
            	noDataButton.setVisibility(View.INVISIBLE);
	        	break;
	        case 6:
	        	noDataTextView.setText("No Results found for this option.");
				noDataButton.setVisibility(View.INVISIBLE);
				break;
	        case 7:
    	        noDataTextView.setText("No Results found for this option.");
				noDataButton.setVisibility(View.INVISIBLE);
		        break;
			}
		}
	
}
