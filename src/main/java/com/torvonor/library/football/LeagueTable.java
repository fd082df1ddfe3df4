/*
 * Shows football league tables in three tabs: Team (0), All (1) and Favourites (2).
 * TabSwitcherHelper tracks each tab's level: All goes from a countries grid to a country's
 * categories grid to a league table, and Favourites goes from a favourites grid to a league table.
 * The display*SessionView methods draw a level from the database through DatabaseHelper, or call
 * refreshData when UpdateChecker finds the stored data stale. refreshData sends an HTTP request
 * tagged with a numeric id, and HttpHelper reports back to this activity. The reply is moved onto
 * the UI thread and stored by handleResponse, then onTabDataRequestSuccess records the update time
 * and redraws the tab that asked if it is still showing. The fields responseString, responseRef,
 * httpID, requestingTab and favState carry state between these steps, and the tab and levels
 * survive a configuration change through onRetainNonConfigurationInstance.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonor.adapters.CategoriesGridAdapter;
import com.torvonor.adapters.LeagueTableAdapter;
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
 * Acts as its own HttpHelper.RequestListener, so each request's outcome comes back through
 * onComplete or one of the failure callbacks further down.
 */
public class LeagueTable extends Activity implements HttpHelper.RequestListener {
	/*----------------Dependencies----------------*/
	private TabSwitcherHelper tabSwitcherHelper;
	private HttpHelper httpHelper;
	private ImageDownloadHelper imageDownloadHelper;
	private DatabaseHelper databaseHelper;
	private SharedPreferences prefs;
	private CustomToast toast;
	private AdvertisingHelper advertisingHelper;
	private GoogleAnalyticsTracker tracker;
	private CategoriesGridAdapter categoriesGridAdapter;
	private LeagueTableAdapter leagueTableAdapter;
	/**
	 * Scratch holders reused by the display loops; each loop assigns a fresh item before filling
	 * it and adding it to the list.
	 */
	private LeagueTableListItem leagueTableListItem;
	private GridListItem gridListItem;
	/*----------------Dependencies----------------*/

	/*----------------Widgets----------------*/
	private LinearLayout liveLayoutContainer;
	private LinearLayout listViewLayout;
	private LinearLayout gridViewLayout;
	private LinearLayout buynowLayoutContainer;
	private LinearLayout noDataContainer;
	private LinearLayout adContainer;
	private LinearLayout salesBar;
	private TextView gridTitle;
	private ImageView favButton;
	private GridView categoriesGrid;
	private ListView leagueTableListView;
	private Button tab1;
	private Button tab2;
	private Button tab3;
	private TextView noDataTextView;
	private Button noDataButton;
	/*----------------Widgets----------------*/

	/*----------------Data----------------*/
	private int requestingTab;
	/**
	 * Latest reply body, or failure code as text, plus the reply's ref; both are written on the UI
	 * thread just before handleResponse or handleFailedResponse reads them.
	 */
	private String responseString, responseRef;
	private HttpHelper.RequestListener requestlistener = null;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there, which lets the HTTP callbacks touch views safely through it.
	 */
	private Handler responseHandler = new Handler();
	/**
	 * Set by refreshData to the id of the request being sent, then overwritten by onComplete with
	 * the id echoed in the reply; handleResponse picks its parser from this value.
	 */
	private int httpID;
	private TextView favStateTextView;
	private TextView categoryNameTextView;
	/**
	 * Display name stored with a new favourite, taken from the league table last shown when that
	 * table is not the user's team league.
	 */
	private String categoryNameForFavourite;
	/**
	 * A non-null value means the league on screen is a favourite and null means it is not;
	 * displayLeagueTable loads it from the fav_state column and favstateButtonHandler toggles it.
	 */
	private String favState = new String("false");
	private ScoreBoard scoreBoard;
	private View listHeaderView;
	/**
	 * Display rotation read once in onCreate; ROTATION_0 selects the portrait column header, and
	 * the value is also handed to LeagueTableAdapter.
	 */
	private int SCREEN_ORIENTATION;
	/*----------------Data----------------*/

	/****************************************League Table****************************************/
	/*----------------Widget Listeners----------------*/
	AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
		// Tapping a grid item moves one level deeper on the current tab. On All, the tag of the
		// tapped item's text is kept as the country at level 1 and as the category at level 2. On
		// Favourites, the tag is kept as the category and its country is looked up in the
		// database. The level is read only after addAllSession(-1) or addFavSession(-1), and any
		// other level does nothing.
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if (tabSwitcherHelper.getCurrentTab() == 1) {
				tabSwitcherHelper.addAllSession(-1);
				if (tabSwitcherHelper.getAllSession() == 1) {
					tabSwitcherHelper.addAllCountry(v
							.findViewById(R.id.menu_btn_text).getTag()
							.toString());
					displayAllSessionView(tabSwitcherHelper.getAllSession());
				} else if (tabSwitcherHelper.getAllSession() == 2) {
					tabSwitcherHelper.addAllCat(v
							.findViewById(R.id.menu_btn_text).getTag()
							.toString());
					displayAllSessionView(tabSwitcherHelper.getAllSession());
				}
			}

			if (tabSwitcherHelper.getCurrentTab() == 2) {
				// A favourite already names its league, so the Favourites tab goes straight from
				// its grid to the league table at level 1.
				tabSwitcherHelper.addFavSession(-1);
				if (tabSwitcherHelper.getFavSession() == 1) {
					tabSwitcherHelper
							.addFavCountry(databaseHelper
									.getFavCountryId(v
											.findViewById(R.id.menu_btn_text)
											.getTag().toString()));
					tabSwitcherHelper
							.addFavCat(v
									.findViewById(R.id.menu_btn_text).getTag()
									.toString());
					displayFavSessionView(tabSwitcherHelper.getFavSession());
				}
			}
		}
	};

	/**
	 * Swaps the league table for the purchase panel; salesbackBtnHandler swaps them back.
	 */
	public void moreinfoBtnHandler(View v) {
		liveLayoutContainer.setVisibility(View.GONE);
		buynowLayoutContainer.setVisibility(View.VISIBLE);
	}

	public void salesbackBtnHandler(View v) {
		liveLayoutContainer.setVisibility(View.VISIBLE);
		buynowLayoutContainer.setVisibility(View.GONE);
	}

	/**
	 * Scrolls the list back to its first row before changing tab so new content starts at the top;
	 * the All and Favourites handlers keep the same order.
	 */
	public void teamButtonHandler(View v) {
		leagueTableListView.setSelection(0);
		tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
		displayTeamSessionView(0);
	}

	public void allButtonHandler(View v) {
		leagueTableListView.setSelection(0);
		tabSwitcherHelper.changeTab(1, tab1, tab2, tab3);
		displayAllSessionView(tabSwitcherHelper.getAllSession());
	}

	public void favButtonHandler(View v) {
		leagueTableListView.setSelection(0);
		tabSwitcherHelper.changeTab(2, tab1, tab2, tab3);
		displayFavSessionView(tabSwitcherHelper.getFavSession());
	}

	/**
	 * Closes the screen and hands the caller a result with openshop true and chosenproduct 0;
	 * buyBundleBtnHandler does the same with product 1.
	 */
	public void buyLiveUpdatesBtnHandler(View v) {
		Intent data = new Intent();
		data.putExtra("openshop", true);
		data.putExtra("chosenproduct", 0);
		setResult(RESULT_OK, data);
		finish();
	}

	public void buyBundleBtnHandler(View v) {
		Intent data = new Intent();
		data.putExtra("openshop", true);
		data.putExtra("chosenproduct", 1);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 
	 * Favourite button handler.
	 * 
	 */

	public void favstateButtonHandler(View v) {
		// A non-null favState means the league is a favourite, so this branch removes it using the
		// category of the tab on screen. On the Team tab neither branch touches the database, but
		// the star and its text still change.
		if (favState != null) {
			favButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.star_u));
			favStateTextView.setText("Add Favourite");

			if (tabSwitcherHelper.getCurrentTab() == 1) {
				databaseHelper.removeFavourite(tabSwitcherHelper.getAllCat());
			} else if (tabSwitcherHelper.getCurrentTab() == 2) {
				databaseHelper.removeFavourite(tabSwitcherHelper.getFavCat());
			}
			favState = null;
		} else {
			favButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.star));
			favStateTextView.setText("Remove Favourite");

			if (tabSwitcherHelper.getCurrentTab() == 1) {
				// Stored with the name of the table on screen, the current tab's country and a
				// fixed "false" as the fourth value; favState then holds the category id so the
				// next tap removes it.
				databaseHelper.addFavourite(tabSwitcherHelper.getAllCat(),
						categoryNameForFavourite,
						tabSwitcherHelper.getAllCountry(), "false");
				favState = tabSwitcherHelper.getAllCat();
			} else if (tabSwitcherHelper.getCurrentTab() == 2) {
				databaseHelper.addFavourite(tabSwitcherHelper.getFavCat(),
						categoryNameForFavourite,
						tabSwitcherHelper.getFavCountry(), "false");
				favState = tabSwitcherHelper.getFavCat();
			}
		}
	}

	/*----------------Widget Listeners----------------*/

	/*----------------Handlers----------------*/
	private Runnable handleFailedResponse = new Runnable() {
		public void run() {
			// The code arrives as text: "0" from the transport error callbacks, or the trimmed
			// body passed to onFail. Codes 0, 1 and 2 all show failure code 0x00 whatever tab is
			// current; any other number changes nothing on screen.
			int failedCase = Integer.parseInt(responseString);
			switch (failedCase) {
			case 0:
				onTabDataRequestFailure(0x00);
				break;

			case 1:
				if (tabSwitcherHelper.getCurrentTab() == 0) {
					onTabDataRequestFailure(0x00);
				} else if (tabSwitcherHelper.getCurrentTab() == 1) {
					onTabDataRequestFailure(0x00);
				} else if (tabSwitcherHelper.getCurrentTab() == 2) {
					onTabDataRequestFailure(0x00);
				}
				break;

			case 2:
				onTabDataRequestFailure(0x00);
				break;
			}
		}
	};

	/**
	 * Chooses the parser by the request id that the reply echoes. 34 (team) and 2 (league chosen
	 * from All or Favourites) are stored as a league table, and 30 as the category list of the
	 * All country it asked for, which the reply echoes as its ref.
	 */
	private Runnable handleResponse = new Runnable() {
		public void run() {
			/* League Table */
			if (httpID == 34 || httpID == 2) {
				// A league table reply is shown only if storing it succeeds; a false result shows
				// the generic no-data message instead. Ids other than 34, 2 and 30 are neither
				// stored nor shown, so the "Updating Data.." message stays.
				if (databaseHelper.addLeagueTable(responseString) == true) {
					onTabDataRequestSuccess();
				} else {
					onTabDataRequestFailure(0x00);
				}
			}

			/* Categories */
			if (httpID == 30) {
				// Category replies are stored under the echoed ref, which is the country that
				// refreshData sent with the request.
				if (databaseHelper.addLeagueTableCategories(
						responseRef, responseString) == true) {
					onTabDataRequestSuccess();
				} else {
					onTabDataRequestFailure(0x00);
				}
			}
		}
	};
	/*----------------Handlers----------------*/

	/*--------------------------------On Screen change--------------------------------*/
	/**
	 * onRetainNonConfigurationInstance The application lifecycle method that is
	 * called when the OS calls for the activity to destroy. Retains current
	 * screen state in the form of a Bundle.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Saves the tab, both level counters and the chosen category and country of both tabs;
		// onCreate reads the same keys back from getLastNonConfigurationInstance.
		final Bundle out = new Bundle();
		out.putInt("tabSelection", tabSwitcherHelper.getCurrentTab());
		out.putInt("allSession", tabSwitcherHelper.getAllSession());
		out.putInt("favSession", tabSwitcherHelper.getFavSession());
		out.putString("allcat", tabSwitcherHelper.getAllCat());
		out.putString("favcat", tabSwitcherHelper.getFavCat());
		out.putString("allcountry", tabSwitcherHelper.getAllCountry());
		out.putString("favcountry", tabSwitcherHelper.getFavCountry());
		return out;
	}

	/*--------------------------------On Screen change--------------------------------*/

	/*----------------Lifecycle----------------*/
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Turn the title off
		// Comes after requestWindowFeature, which the platform accepts only before content is set.
		setContentView(R.layout.leaguetable_layout);
		
		tabSwitcherHelper = new TabSwitcherHelper(this);
		adContainer = (LinearLayout) findViewById(R.id.adContainer);
		advertisingHelper = new AdvertisingHelper();
		advertisingHelper.setAdvertOptions(this, adContainer);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		httpHelper = new HttpHelper(this);
		
		tracker = GoogleAnalyticsTracker.getInstance();
		// Starts an analytics session with the id from preferences and records a page view for
		// this screen; Back from the Team tab dispatches and stops the session.
		tracker.startNewSession(prefs.getString("app_anaytics_id", null),
				this);
		tracker.trackPageView("/LeagueTable");
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		SCREEN_ORIENTATION = display.getOrientation();
		requestlistener = this;
		imageDownloadHelper = new ImageDownloadHelper();
		toast = new CustomToast(this);
		categoriesGridAdapter = new CategoriesGridAdapter(this);
		// The database comes from UpdateService; without it nothing can be shown, so the screen
		// shows a failure toast and closes.
		if (UpdateService.getDatabaseHelper() != null) {
			databaseHelper = UpdateService.getDatabaseHelper();
			// Widgets must be found before initAdapter, which attaches the listener and adapter to
			// categoriesGrid and adds headers to the list.
			initWidgets();
			initAdapter();
			// After a rotation the retained Bundle restores both tabs' levels and choices before
			// the tab is redrawn, so the view opens at the same level; with no Bundle the Team tab
			// is shown.
			Object retainedState = getLastNonConfigurationInstance();
			if (retainedState != null) {
				// Restore state
				Bundle in = (Bundle) retainedState;
				tabSwitcherHelper.addAllSession(in.getInt("allSession"));
				tabSwitcherHelper.addFavSession(in.getInt("favSession"));
				tabSwitcherHelper.addAllCat(in.getString("allcat"));
				tabSwitcherHelper.addFavCat(in.getString("favcat"));
				tabSwitcherHelper.addAllCountry(in.getString("allcountry"));
				tabSwitcherHelper.addFavCountry(in.getString("favcountry"));
				// Set correct view
				if (in.getInt("tabSelection") == 0) {
					tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
					displayTeamSessionView(0);
				} else if (in.getInt("tabSelection") == 1) {
					tabSwitcherHelper.changeTab(1, tab1, tab2, tab3);
					displayAllSessionView(tabSwitcherHelper.getAllSession());
				} else if (in.getInt("tabSelection") == 2) {
					tabSwitcherHelper.changeTab(2, tab1, tab2, tab3);
					displayFavSessionView(tabSwitcherHelper.getFavSession());
				}
			} else {
				// Start fresh
				tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
				displayTeamSessionView(0);
			}
		} else {
			toast.displayToast(
					getString(R.string.mainmenu_activity_failure), 0);
			this.finish();
		}
	}

	public void onResume() {
		super.onResume();
		
		/*----------------Block Notification----------------*/
        if (UpdateService.isAlive())
        {
        	// While this screen is in front, UpdateService is told to hold back its notifications;
        	// onPause lifts that again.
        	UpdateService.blockNotification = true;
        }
        /*----------------Block Notification----------------*/
	}

	public void onPause() {
		super.onPause();
		
		/*----------------Unblock Notification----------------*/
        if (UpdateService.isAlive())
        {
        	UpdateService.blockNotification = false;
        }
        /*----------------Unblock Notification----------------*/
	}

	protected void onDestroy() {
		super.onDestroy();
		// The advertising helper and score board are stopped only if they exist.
		if (advertisingHelper != null) {
			advertisingHelper.stop();
		}
		if(scoreBoard != null)
		{
			scoreBoard.stopScoreBoard();
		}
	}

	/*----------------Lifecycle----------------*/

	/**
	 * 
	 * Initializes Widgets.
	 * 
	 */
	private void initWidgets() {
		/*----------------Presentation----------------*/
		liveLayoutContainer = (LinearLayout) findViewById(R.id.leaguetable);
		buynowLayoutContainer = (LinearLayout) findViewById(R.id.live_buynow);
		noDataContainer = (LinearLayout) findViewById(R.id.no_data_container);
		gridViewLayout = (LinearLayout) findViewById(R.id.gridview_layout);
		listViewLayout = (LinearLayout) findViewById(R.id.listview_layout);
		leagueTableListView = (ListView) findViewById(R.id.leaguetable_list_view);
		gridTitle = (TextView) findViewById(R.id.grid_title);
		categoriesGrid = (GridView) findViewById(R.id.grid);
		tab1 = (Button) findViewById(R.id.team_btn);
		tab2 = (Button) findViewById(R.id.all_btn);
		tab3 = (Button) findViewById(R.id.fav_btn);
		// The first tab is labelled with the team name from preferences, or "Team" if none is
		// stored.
		tab1.setText(prefs.getString("app_team_name", "Team"));
		
		noDataButton = (Button) findViewById(R.id.nodata_button);
		noDataTextView = (TextView) findViewById(R.id.nodata_text);

		salesBar = (LinearLayout) findViewById(R.id.sales_bar);

		// When the liveupdates preference is true the sales bar is hidden; the null check covers a
		// layout without one.
		if (prefs.getBoolean("liveupdates", false) == true) {
			if (salesBar != null) {
				salesBar.setVisibility(View.GONE);
			}
		}
		/*----------------Presentation----------------*/
	}

	/**
	 * 
	 * Initializes the Adapters.
	 * 
	 */
	private void initAdapter() {
		leagueTableAdapter = new LeagueTableAdapter(requestlistener, this,
				SCREEN_ORIENTATION);
		leagueTableListView = (ListView) findViewById(R.id.leaguetable_list_view);
		leagueTableListView.setClickable(false);
		leagueTableListView.setLongClickable(false);
		
		// Create a list header view
		LayoutInflater inflater  = LayoutInflater.from(this);
		// The first list header holds the league name and the favourite star and text; its views
		// are kept in fields so displayLeagueTable and favstateButtonHandler can update them.
		listHeaderView  = inflater.inflate(R.layout.category_listheader, null);
		
	    favButton = (ImageView)listHeaderView.findViewById(R.id.favstate_button);
	    favStateTextView  = (TextView)listHeaderView.findViewById(R.id.favstate_text);
	    categoryNameTextView = (TextView)listHeaderView.findViewById(R.id.category_title);
	    
		// Both headers are added before setAdapter below, an order older platform versions
		// require.
		leagueTableListView.addHeaderView(listHeaderView);
		
		categoriesGrid.setOnItemClickListener(gridListener);
		categoriesGrid.setAdapter(categoriesGridAdapter);
		
		View listViewHeader;
		// Only ROTATION_0 counts as portrait; every other rotation gets the landscape column
		// header.
		if(SCREEN_ORIENTATION == Surface.ROTATION_0){
			listViewHeader = inflater.inflate(R.layout.leaguetable_portraitlistheader, null);
		}else{
			listViewHeader = inflater.inflate(R.layout.leaguetable_landscapelistheader, null);
		}

		LinearLayout headerView = (LinearLayout)listViewHeader.findViewById(R.id.header);
		leagueTableListView.addHeaderView(headerView);
		leagueTableListView.setAdapter(leagueTableAdapter);
	}

	/**
	 * 
	 * Displays the countries grid.
	 * 
	 */
	public void displayCountriesGrid() {
		// Builds one grid item per country row: the title comes from the display name and the id
		// from the fg name. A flag image is looked up under flag_<fg name> unless the image column
		// is "false". No rows shows no-data code 0x04.
		gridTitle.setText("Countries");
		Cursor dbCursor = databaseHelper.getCountries();
		// On an empty cursor this move just fails, and the count check below sends the screen to
		// the no-data message.
		dbCursor.moveToPosition(0);
		ArrayList<GridListItem> gridArrayList = new ArrayList<GridListItem>();

		if (dbCursor.getCount() > 0) {
			for (int i = 0; i < dbCursor.getCount(); i++) {
				gridListItem = new GridListItem();
				
				gridListItem.setTitle(dbCursor.getString(dbCursor
						.getColumnIndexOrThrow("countries_display_name")));
				gridListItem.setId(dbCursor.getString(dbCursor
						.getColumnIndexOrThrow("countries_fg_name")));
				
				if (!dbCursor.getString(
						dbCursor.getColumnIndexOrThrow("countries_image"))
						.equals("false")) {
					gridListItem.setImage(imageDownloadHelper.compareFile(
							"countryFlags",
							"flag_"
									+ dbCursor.getString(dbCursor
											.getColumnIndexOrThrow("countries_fg_name")),
							dbCursor.getString(dbCursor
									.getColumnIndexOrThrow("countries_image"))));
				}
				
				gridArrayList.add(gridListItem);
				dbCursor.moveToNext();
			}
			categoriesGridAdapter.updateGridData(gridArrayList);
		} else {
			onNoData(0x04);
		}
		
		dbCursor.close();
	}

	/**
	 * 
	 * Displays the leaguetable category grid.
	 * 
	 */
	public boolean displayCategories(String countryRef) {
		// Lists a country's league categories, each using the country's flag file
		// flag_<countryRef> with the row's hash. favState is overwritten by every row, so after
		// the loop it holds the last row's fav_state. Returns true in every case.
		gridTitle.setText(databaseHelper.getCountryTitleByRef(countryRef));
		Cursor dbCursor = databaseHelper.getLeagueTableCategories(countryRef);
		if (dbCursor.getCount() > 0) {
			dbCursor.moveToPosition(0);
			ArrayList<GridListItem> gridArrayList = new ArrayList<GridListItem>();
			
			for (int i = 0; i < dbCursor.getCount(); i++) {
				gridListItem = new GridListItem();

				favState = dbCursor.getString(dbCursor
						.getColumnIndexOrThrow("fav_state"));
				gridListItem.setTitle(dbCursor.getString(dbCursor
						.getColumnIndexOrThrow("table_cat_name")));
				gridListItem
						.setId(dbCursor.getString(dbCursor
								.getColumnIndexOrThrow("table_cat_id")));

				if (!dbCursor.getString(
						dbCursor.getColumnIndexOrThrow("hash")).equals("false")) {
					gridListItem.setImage(imageDownloadHelper.compareFile(
							"countryFlags", "flag_" + countryRef,
							dbCursor.getString(dbCursor
									.getColumnIndexOrThrow("hash"))));
				}
				
				gridArrayList.add(gridListItem);
				dbCursor.moveToNext();
			}
			categoriesGridAdapter.updateGridData(gridArrayList);
		} else {
			onNoData(0x04);
		}
		
		dbCursor.close();
		return true;
	}

	/**
	 * 
	 * Displays the leaguetable data.
	 * 
	 */
	private void displayLeagueTable(String leagueRef) {
		// Fills the list from the stored table for leagueRef; a null or empty cursor shows code
		// 0x04. The first row supplies the league name and favourite state for the header, and
		// every row becomes one LeagueTableListItem.
		Cursor dbCursor = databaseHelper.getLeagueTable(leagueRef);
		if (dbCursor != null && dbCursor.getCount() > 0) {
			ArrayList<LeagueTableListItem> tableArrayList = new ArrayList<LeagueTableListItem>();
			dbCursor.moveToFirst();
			
			categoryNameTextView.setText(dbCursor.getString(dbCursor
					.getColumnIndexOrThrow("leaguetable_cat_name")));
			
			String favStateTeam;
			// A missing fav_state_team counts as "false". When it is "true" the favourite row is
			// hidden; otherwise the star follows fav_state, where null means not a favourite.
			if (dbCursor.getString(dbCursor
					.getColumnIndexOrThrow("fav_state_team")) == null) {
				favStateTeam = "false";
			} else {
				favStateTeam = dbCursor.getString(dbCursor
						.getColumnIndexOrThrow("fav_state_team"));
			}

			if (favStateTeam.equals("true")) {
				// Hide favourite tab
				listHeaderView.setVisibility(View.VISIBLE);
				LinearLayout favLayout = ((LinearLayout)listHeaderView.findViewById(R.id.favstate_layout));
				favLayout.setVisibility(View.GONE);
			} else {
				categoryNameForFavourite = dbCursor.getString(dbCursor
						.getColumnIndexOrThrow("leaguetable_cat_name"));
				favState = dbCursor.getString(dbCursor
						.getColumnIndexOrThrow("fav_state"));
				if (favState != null) {
					favButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.star));
					favStateTextView.setText("Remove Favourite");
				} else {
					favButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.star_u));
					favStateTextView.setText("Add Favourite");
				}
			}

			for (int i = 0; i < dbCursor.getCount(); i++) {
				leagueTableListItem = new LeagueTableListItem();
				leagueTableListItem
						.setPosition(dbCursor.getString(dbCursor
								.getColumnIndexOrThrow("leaguetable_position")));
				leagueTableListItem
						.setTeamName(dbCursor.getString(dbCursor
								.getColumnIndexOrThrow("leaguetable_teamname")));
				leagueTableListItem.setForm(dbCursor.getString(dbCursor
						.getColumnIndexOrThrow("leaguetable_form")));
				leagueTableListItem
						.setOverallGp(dbCursor.getString(dbCursor
								.getColumnIndexOrThrow("leaguetable_overall_gp")));
				leagueTableListItem
						.setOverallWon(dbCursor.getString(dbCursor
								.getColumnIndexOrThrow("leaguetable_overall_w")));
				leagueTableListItem
						.setOverallDrawn(dbCursor.getString(dbCursor
								.getColumnIndexOrThrow("leaguetable_overall_d")));
				leagueTableListItem
						.setOverallLost(dbCursor.getString(dbCursor
								.getColumnIndexOrThrow("leaguetable_overall_l")));
				leagueTableListItem
						.setOverallGs(dbCursor.getString(dbCursor
								.getColumnIndexOrThrow("leaguetable_overall_gs")));
				leagueTableListItem
						.setOverallGa(dbCursor.getString(dbCursor
								.getColumnIndexOrThrow("leaguetable_overall_ga")));
				leagueTableListItem
						.setTotalGd(dbCursor.getString(dbCursor
								.getColumnIndexOrThrow("leaguetable_total_gd")));
				leagueTableListItem.setTotalPlayed(dbCursor.getString(dbCursor
						.getColumnIndexOrThrow("leaguetable_total_p")));
				leagueTableListItem.setTeamId(dbCursor.getString(dbCursor
						.getColumnIndexOrThrow("leaguetable_team_id")));

				// An emblem value of "false" skips compareFile, leaving the item without an
				// emblem; otherwise the file is keyed by team id together with the emblem value.
				if (!dbCursor.getString(
						dbCursor.getColumnIndexOrThrow("leaguetable_emblem"))
						.equals("false")) {
					leagueTableListItem.setEmblem(
							imageDownloadHelper.compareFile("teamEmblems",
									dbCursor.getString(dbCursor
											.getColumnIndexOrThrow("leaguetable_team_id")),
									dbCursor.getString(dbCursor
											.getColumnIndexOrThrow("leaguetable_emblem"))));
				}

				tableArrayList.add(leagueTableListItem);
				dbCursor.moveToNext();
			}
			// The team id from preferences goes to the adapter along with the rows.
			leagueTableAdapter.setLeagueTableData(tableArrayList, prefs.getString("app_team_id", null));
		} else {
			onNoData(0x04);
		}
		if (dbCursor != null) {
			dbCursor.close();
		}
	}

	/**
	 * 
	 * Displays the favorites grid.
	 * 
	 */
	public void displayFavGrid() {
		// Unlike the other grids, every favourite gets a flag lookup with no "false" check, and an
		// empty list shows code 0x01, the hint on how to add a favourite.
		gridTitle.setText("Your Favourites");
		Cursor dbCursor = databaseHelper.getFavourites();
		dbCursor.moveToPosition(0);
		ArrayList<GridListItem> gridArrayList = new ArrayList<GridListItem>();

		if (dbCursor.getCount() > 0) {
			for (int i = 0; i < dbCursor.getCount(); i++) {
				gridListItem = new GridListItem();
				gridListItem.setTitle(dbCursor.getString(dbCursor
						.getColumnIndexOrThrow("favourites_name")));
				gridListItem.setId(dbCursor.getString(dbCursor
						.getColumnIndexOrThrow("favourites_cat_id")));
				gridListItem.setImage(imageDownloadHelper.compareFile(
						"countryFlags",
						"flag_"
								+ dbCursor.getString(dbCursor
										.getColumnIndexOrThrow("favourites_fg")),
						dbCursor.getString(dbCursor
								.getColumnIndexOrThrow("hash"))));
				gridArrayList.add(gridListItem);
				dbCursor.moveToNext();
			}
			categoriesGridAdapter.updateGridData(gridArrayList);
		} else {
			onNoData(0x01);
		}
		dbCursor.close();
	}

	/*----------------HTTP Request Callbacks----------------*/

	public void onComplete(final String ref, final int responseHttpCode, final String response) {
		// Hands the reply, its ref and its request id to the UI thread, which stores them in the
		// shared fields just before handleResponse reads them, so a second reply that arrives in
		// between does not overwrite the first.
		responseHandler.post(new Runnable() {
			public void run() {
				// The body is trimmed before it is stored, so whitespace around the reply never
				// reaches the database helper.
				responseString = response.trim();
				responseRef = ref;
				httpID = responseHttpCode;
				handleResponse.run();
			}
		});
	}

	/**
	 * Every transport error becomes failure code 0, which handleFailedResponse turns into the
	 * generic no-data message.
	 */
	public void onIOException(IOException e) {
		postFailure("0");
	}

	public void onException(Exception e) {
		postFailure("0");
	}

	public void onMalformedURLException(MalformedURLException e) {
		postFailure("0");
	}

	public void onFail(String response) {
		// The server's failure body is passed on trimmed, and handleFailedResponse parses it as an
		// integer.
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

	/*----------------HTTP Request Callbacks----------------*/

	/*----------------No data handlers----------------*/

	/**
	 * 
	 * On Http Data request success. (Called when there is new Data available
	 * for the selected tab.)
	 * 
	 */
	public void onTabDataRequestSuccess() {
		// The no-data view belongs to the tab now showing, so it is left alone after a tab switch.
		if (requestingTab == tabSwitcherHelper.getCurrentTab()) {
			noDataContainer.setVisibility(View.GONE);
			noDataButton.setVisibility(View.GONE);
		}
		
		// The update time is recorded under the key the matching display method checks. That key
		// is LeagueTable for Team, LeagueTable plus the country at All level 1, and LeagueTable
		// plus the category at All level 2 and Favourites level 1. The redraw happens only if the
		// user is still on the requesting tab, and the levels are read as they are now, not as
		// they were when the request was sent.
		switch (requestingTab) {

		case 0:
			UpdateChecker.setUpdateTime(
					"LeagueTable", getApplicationContext());
			if (requestingTab == tabSwitcherHelper.getCurrentTab()) {
				displayTeamSessionView(0);
			}
			break;

		case 1: {
			if (tabSwitcherHelper.getAllSession() == 1) {
				UpdateChecker.setUpdateTime(
						"LeagueTable" + tabSwitcherHelper.getAllCountry(),
						getApplicationContext());
			}
			if (tabSwitcherHelper.getAllSession() == 2) {
				UpdateChecker.setUpdateTime(
						"LeagueTable" + tabSwitcherHelper.getAllCat(),
						getApplicationContext());
			}
			if (requestingTab == tabSwitcherHelper.getCurrentTab()) {
				displayAllSessionView(tabSwitcherHelper.getAllSession());
			}
			break;
		}

		case 2:
			if (tabSwitcherHelper.getFavSession() == 1) {
				UpdateChecker.setUpdateTime(
						"LeagueTable" + tabSwitcherHelper.getFavCat(),
						getApplicationContext());
			}
			if (requestingTab == tabSwitcherHelper.getCurrentTab()) {
				displayFavSessionView(tabSwitcherHelper.getFavSession());
			}
			break;
		}
	}

	/*----------------No data handlers----------------*/

	/*----------------Menu----------------*/

	private void CreateMenu(Menu menu) {
		// Adds a single Refresh item with id 0, which onOptionsItemSelected maps to refreshData;
		// qwerty mode lets the a key pick it.
		menu.setQwertyMode(true);
		MenuItem mnu1 = menu.add(0, 0, 0,
				getApplicationContext().getString(R.string.refresh));
		mnu1.setAlphabeticShortcut('a');
		mnu1.setIcon(R.drawable.menu_refresh);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		CreateMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case (0):
			refreshData();
			return true;
		}
		return false;
	}

	/*----------------Menu----------------*/

	/*----------------Key listener----------------*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/* Back button */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back from the Team tab ends the analytics session and closes the screen with
			// openshop false. On the other tabs it climbs one level, and from the top level it
			// returns to the Team tab.
			if (tabSwitcherHelper.getCurrentTab() == 0) {
				tracker.dispatch();
				tracker.stopSession();
				Intent data = new Intent();
				data.putExtra("openshop", false);
				setResult(RESULT_OK, data);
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
				} else {
					tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
					displayTeamSessionView(0);
				}
			}
		}
		return false;
	}

	/*----------------Key listener----------------*/

	/****************************************League Table****************************************/

	/****************************************Update UI****************************************/

	/**
	 * 
	 * Team Session View.
	 * 
	 */
	private void displayTeamSessionView(int session) {
		// The Team tab has only level 0. The table is fetched again when UpdateChecker finds the
		// LeagueTable key stale (checked with 60); otherwise the database supplies the category
		// linked to the team id from preferences.
		switch (session) {
		case 0:
			noDataContainer.setVisibility(View.GONE);
			noDataButton.setVisibility(View.GONE);
			gridViewLayout.setVisibility(View.GONE);
			listViewLayout.setVisibility(View.VISIBLE);
			listHeaderView.setVisibility(View.VISIBLE);
			if (UpdateChecker.checkIfUpdateNeeded("LeagueTable",
					getApplicationContext(), 60) == true) {
				refreshData();
			} else {
				displayLeagueTable(databaseHelper.getLeagueTableTeamCat(prefs.getString("app_team_id", null)));
			}
			break;
		}
	}

	/**
	 * 
	 * All Session View.
	 * 
	 */
	private void displayAllSessionView(int session) {
		// Level 0 draws the countries grid straight from the database with no freshness check.
		// Levels 1 and 2 check the key LeagueTable plus the country or category and refresh when
		// it is stale. Level 2 also makes the favourite star row visible.
		switch (session) {
		case 0:
			noDataContainer.setVisibility(View.GONE);
			noDataButton.setVisibility(View.GONE);
			gridViewLayout.setVisibility(View.VISIBLE);
			listViewLayout.setVisibility(View.GONE);
			listHeaderView.setVisibility(View.GONE);
			displayCountriesGrid();
			break;

		case 1:
			noDataContainer.setVisibility(View.GONE);
			noDataButton.setVisibility(View.GONE);
			gridViewLayout.setVisibility(View.VISIBLE);
			listViewLayout.setVisibility(View.GONE);
			listHeaderView.setVisibility(View.GONE);
			if (UpdateChecker.checkIfUpdateNeeded(
					"LeagueTable" + tabSwitcherHelper.getAllCountry(),
					getApplicationContext(), 60) == true) {
				refreshData();
			} else {
				displayCategories(tabSwitcherHelper.getAllCountry());
			}
			break;

		case 2:
			noDataContainer.setVisibility(View.GONE);
			noDataButton.setVisibility(View.GONE);
			gridViewLayout.setVisibility(View.GONE);
			listViewLayout.setVisibility(View.VISIBLE);
			listHeaderView.setVisibility(View.VISIBLE);
			LinearLayout favLayout = ((LinearLayout)listHeaderView.findViewById(R.id.favstate_layout));
			favLayout.setVisibility(View.VISIBLE);
			if (UpdateChecker.checkIfUpdateNeeded(
					"LeagueTable" + tabSwitcherHelper.getAllCat(),
					getApplicationContext(), 60) == true) {
				refreshData();
			} else {
				displayLeagueTable(tabSwitcherHelper.getAllCat());
			}
			break;
		}
	}

	/**
	 * 
	 * Favorites Session View.
	 * 
	 */
	private void displayFavSessionView(int session) {
		// Level 0 lists favourites from the database. Level 1 shows the chosen favourite's table
		// and refreshes it when LeagueTable plus its category is stale. Unlike the other views,
		// these cases leave noDataButton as it is.
		switch (session) {
		case 0:
			noDataContainer.setVisibility(View.GONE);
			gridViewLayout.setVisibility(View.VISIBLE);
			listViewLayout.setVisibility(View.GONE);
			displayFavGrid();
			break;

		case 1:
			noDataContainer.setVisibility(View.GONE);
			gridViewLayout.setVisibility(View.GONE);
			listViewLayout.setVisibility(View.VISIBLE);
			listHeaderView.setVisibility(View.VISIBLE);
			LinearLayout favLayout = ((LinearLayout)listHeaderView.findViewById(R.id.favstate_layout));
			favLayout.setVisibility(View.VISIBLE);
			if (UpdateChecker.checkIfUpdateNeeded(
					"LeagueTable" + tabSwitcherHelper.getFavCat(),
					getApplicationContext(), 60) == true) {
				refreshData();
			} else {
				displayLeagueTable(tabSwitcherHelper.getFavCat());
			}
			break;
		}
	}

	/**
	 * 
	 * On tab data request process start. (Set's the requesting tab data and
	 * display's the "Requesting data" message view.)
	 * 
	 */
	public void onTabDataRequesting() {
		// Remembers which tab asked, so the reply or failure is drawn only if the user is still on
		// that tab.
		requestingTab = tabSwitcherHelper.getCurrentTab();
		noDataContainer.setVisibility(View.VISIBLE);
		noDataButton.setVisibility(View.INVISIBLE);
		gridViewLayout.setVisibility(View.GONE);
		listViewLayout.setVisibility(View.GONE);
		noDataTextView.setText("Updating Data..");
	}

	/**
	 * 
	 * Shows the no data message when there is nothing stored to display.
	 * 
	 */
	public void onNoData(int failureCause) {
		noDataContainer.setVisibility(View.VISIBLE);
		listViewLayout.setVisibility(View.GONE);
		gridViewLayout.setVisibility(View.GONE);
		showFailureCode(failureCause);
	}

	/**
	 * 
	 * On fail of http Data request.
	 * 
	 */
	public void onTabDataRequestFailure(int failureCause) {
		// Records the update time for Team, All level 2 and Favourites level 1 under the same keys
		// the success path uses; All level 1 records nothing here.
		switch (requestingTab) {
		case 0:
			UpdateChecker.setUpdateTime(
					"LeagueTable", getApplicationContext());
			break;

		case 1: {
			if (tabSwitcherHelper.getAllSession() == 2) {
				UpdateChecker.setUpdateTime(
						"LeagueTable" + tabSwitcherHelper.getAllCat(),
						getApplicationContext());
			}
			break;
		}

		case 2:
			if (tabSwitcherHelper.getFavSession() == 1) {
				UpdateChecker.setUpdateTime(
						"LeagueTable" + tabSwitcherHelper.getFavCat(),
						getApplicationContext());
			}
			break;
		}

		// The failure message is shown only while the requesting tab is still on screen.
		if (requestingTab == tabSwitcherHelper.getCurrentTab()) {
			noDataContainer.setVisibility(View.VISIBLE);
			listViewLayout.setVisibility(View.GONE);
			gridViewLayout.setVisibility(View.GONE);
			showFailureCode(failureCause);
		}
	}

	/**
	 * 
	 * Shows the message that belongs to the given failure code.
	 * 
	 */
	public void showFailureCode(int failureCause) {
		// Every listed code hides the retry button; a code outside 0x00 to 0x06 leaves the current
		// text and button unchanged.
		switch (failureCause) {
		case 0x00:
			noDataTextView.setText("No data available for this option.");
			noDataButton.setVisibility(View.INVISIBLE);
			break;

		case 0x01:
			noDataTextView
					.setText("No Favourites found. To add a Favourite, view a league and look for the star.");
			noDataButton.setVisibility(View.INVISIBLE);
			break;

		case 0x02:
			noDataTextView
					.setText("Network Connection timeout. Please try later.");
			noDataButton.setVisibility(View.INVISIBLE);
			break;

		case 0x03:
			noDataTextView.setText("Server Error. Please try later.");
			noDataButton.setVisibility(View.INVISIBLE);
			break;

		case 0x04:
			noDataTextView.setText("No league table exists.");
			noDataButton.setVisibility(View.INVISIBLE);
			break;

		case 0x05:
			noDataTextView.setText("No games for this League.");
			noDataButton.setVisibility(View.INVISIBLE);
			break;

		case 0x06:
			noDataTextView.setText("No Live games for this Country.");
			noDataButton.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * 
	 * Issues the Http request for the selected tab.
	 * 
	 */
	public void refreshData() {
		// Each branch first shows the updating message, then sets httpID and sends the request.
		// Example: on All at level 1 with country ref spain, the request carries ref spain, id 30
		// and path standings/spain.xml, and the echoed ref lets handleResponse store the
		// categories under spain. All level 0 and Favourites level 0 send nothing.
		switch (tabSwitcherHelper.getCurrentTab()) {

		case 0:
			onTabDataRequesting();
			httpID = 34;
			// The team request takes both the team id and the league table URL from preferences
			// and uses id 34.
			httpHelper.requestData(null, httpID, requestlistener,
					"leaguetable_matches", prefs.getString("app_team_id", null),
					prefs.getString("app_leaguetable_url", null), null, null,
					null, null);
			break;

		case 1:
			switch (tabSwitcherHelper.getAllSession()) {
			case 1:
				onTabDataRequesting();
				httpID = 30;
				httpHelper.requestData(tabSwitcherHelper.getAllCountry(), httpID, requestlistener,
						"leaguetable_categories", "standings/"
								+ tabSwitcherHelper.getAllCountry() + ".xml",
						null, null, null, null, null);
				break;

			case 2:
				onTabDataRequesting();
				// Asks for the chosen category from its country's standings file with id 2, so the
				// reply is stored as a league table; Favourites level 1 below does the same with
				// its own country and category.
				httpID = 2;
				httpHelper.requestData(null, httpID, requestlistener,
						"leaguetable_matches", tabSwitcherHelper.getAllCat(),
						"standings/" + tabSwitcherHelper.getAllCountry()
								+ ".xml", null, null, null, null);
				break;
			}
			break;

		case 2:
			switch (tabSwitcherHelper.getFavSession()) {
			case 1:
				onTabDataRequesting();
				httpID = 2;
				httpHelper.requestData(null, httpID, requestlistener,
						"leaguetable_matches", tabSwitcherHelper.getFavCat(),
						"standings/" + tabSwitcherHelper.getFavCountry()
								+ ".xml", null, null, null, null);
				break;
			}
			break;
		}
	}
	/****************************************Update UI****************************************/
}
