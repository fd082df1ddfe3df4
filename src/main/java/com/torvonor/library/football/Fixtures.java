/*
 * Shows football fixtures in three tabs: the configured team's fixtures, a browse path from
 * countries to categories to fixtures, and a favourites grid leading to fixtures.
 * tabSwitcherHelper holds the current tab and each tab's depth ("session"), and the
 * display*SessionView methods either fill the matching grid or list from databaseHelper or call
 * refreshData when UpdateChecker says the key is due. HttpHelper replies reach the RequestListener
 * methods, which post to responseHandler so handleResponse or handleFailedResponse run on the UI
 * thread, store rows and then redraw or show a message. Tab state survives configuration changes
 * through a retained Bundle.
 */
package com.torvonor.library.football;

import android.app.Activity;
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

import com.torvonor.adapters.CategoriesGridAdapter;
import com.torvonor.adapters.FixturesAdapter;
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
 * Implements HttpHelper.RequestListener so that the activity itself is the listener handed to
 * every request made in refreshData.
 */
public class Fixtures extends Activity implements HttpHelper.RequestListener{
	
	
    /**
     * Request code set in refreshData just before each request; 4, 30 and 31 are the values it
     * takes, and the same values are the ones handleResponse branches on.
     */
    private int httpID;
    /**
     * Trimmed reply body, or a failure code as text; only written inside runnables posted to
     * responseHandler, just before the handler that reads it.
     */
    private String responseString;
    private int responseHttpCode;
    /**
     * Reference that comes with a reply; code 30 passes it to addFixturesCategories and code 31 to
     * clearFixturesCatData.
     */
    private String responseRef;
    private HttpHelper httpHelper;
    /**
     * Tab that was current when the last request began; replies compare it with the current tab to
     * decide whether to redraw or show a message.
     */
    private int requestingTab;
    private ImageDownloadHelper imageDownloadHelper;
    /**
     * Favourite flag of the category on screen: null means not a favourite and anything else means
     * it is, which is how favstateButtonHandler and displayFixtures read it. It starts as a
     * non-null string, and displayCategories also overwrites it with each row's fav_state.
     */
    private String favState = "false";
    
    private GridListItem gridListItem;
    private FixtureGameListItem fixtureGameListItem;
	
    private SharedPreferences prefs;
    /**
     * Category name remembered by displayFixtures so favstateButtonHandler can store it with a new
     * favourite.
     */
    private String categoryNameForFavourite;
    
    private DatabaseHelper databaseHelper;
    
    private Button tab1;
    private Button tab2;
    private Button tab3;
    private Button noDataButton;
    private TextView noDataTextView;
    private ImageView favButton;
    
    private TextView gridTitle;
    
    private TextView categoryNameTextView;
    private TextView favStateTextView;
    
    private ListView fixturesListView;
    private GridView categoriesGrid;
    
    private LinearLayout salesBar;
    private LinearLayout noDataContainer;
    private LinearLayout liveLayoutContainer;
    private LinearLayout buynowLayoutContainer;
    
    private LinearLayout gridViewLayout;
    private LinearLayout listViewLayout;
    
    /**
     * Built while the activity is constructed on the UI thread, so runnables posted to it run on
     * that thread.
     */
    private Handler responseHandler = new Handler();
    /**
     * Set to this in onCreate; refreshData passes it to every request.
     */
    private HttpHelper.RequestListener requestlistener = null;
    private GoogleAnalyticsTracker tracker;
    private FixturesAdapter fixturesAdapter;
    private CategoriesGridAdapter categoriesGridAdapter;
    private TabSwitcherHelper tabSwitcherHelper;
    
    /**
     * Header view placed above the fixtures list holding the category title and the favourite star
     * and text.
     */
    private View listHeaderView;
    private AdvertisingHelper advertisingHelper;
    private LinearLayout adContainer;
    
    private CustomToast toast;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//****** Only set up the screen if the database is available
		if(UpdateService.getDatabaseHelper()!=null)
		{
			// Window features must be requested before setContentView, or Android throws.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.fixtures_layout);
			
			tabSwitcherHelper = new TabSwitcherHelper(Fixtures.this);
			
	        // The advert helper fills adContainer from the inflated layout, so this comes after
	        // setContentView.
	        adContainer = (LinearLayout)findViewById(R.id.adContainer);
	        advertisingHelper = new AdvertisingHelper();
	        advertisingHelper.setAdvertOptions(Fixtures.this, adContainer);
	        
			prefs=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			httpHelper = new HttpHelper(getApplicationContext());
			
			tracker = GoogleAnalyticsTracker.getInstance();
			// Session uses the analytics id saved in preferences, or null when none has been
			// stored.
			tracker.startNewSession(prefs.getString("app_anaytics_id", null), getApplicationContext());
			tracker.trackPageView("/Fixtures");
			
			requestlistener = this;
			toast = new CustomToast(this);
			imageDownloadHelper = new ImageDownloadHelper();
			
			// Same helper instance that was checked for null above.
			databaseHelper = UpdateService.getDatabaseHelper();
	        // initWidgets must run first: initAdapter uses fixturesListView and categoriesGrid,
	        // which initWidgets looks up, and initWidgets needs prefs already set.
	        initWidgets();
	        initAdapter();
			
		    // Bundle kept from onRetainNonConfigurationInstance across a rotation; the session
		    // counts, categories and countries are restored before the tab so the view shown reads
		    // the right values. Example: rotating while the All tab shows a category's fixtures
		    // gives tabSelection 1 and allSession 2, so displayAllSessionView(2) lists that
		    // category again.
		    Object data = getLastNonConfigurationInstance();
		    if(data != null)
		    {
		    	Bundle currentViewData = (Bundle) data;
		    	
		    	tabSwitcherHelper.addAllSession(currentViewData.getInt("allSession"));
		    	tabSwitcherHelper.addFavSession(currentViewData.getInt("favSession"));
		    	tabSwitcherHelper.addAllCat(currentViewData.getString("allcat"));
		    	tabSwitcherHelper.addFavCat(currentViewData.getString("favcat"));
		    	tabSwitcherHelper.addAllCountry(currentViewData.getString("allcountry"));
		    	tabSwitcherHelper.addFavCountry(currentViewData.getString("favcountry"));
		    	
		    	// A tabSelection other than 0, 1 or 2 restores the helper fields but shows no
		    	// view.
		    	if(currentViewData.getInt("tabSelection")==0)
		    	{
		    		tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
		    		displayTeamSessionView(0);
		    	}
		    	else if(currentViewData.getInt("tabSelection")==1)
		    	{
		    		tabSwitcherHelper.changeTab(1, tab1, tab2, tab3);
		    		displayAllSessionView(tabSwitcherHelper.getAllSession());
		    	}
		    	else if(currentViewData.getInt("tabSelection")==2)
		    	{
		    		tabSwitcherHelper.changeTab(2, tab1, tab2, tab3);
		    		displayFavSessionView(tabSwitcherHelper.getFavSession());
		    	}
		    }else
		    {
		    	// A fresh start opens on the team tab.
		    	tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
		    	displayTeamSessionView(0);
		    }
		}else
		{
			// The setup block above was skipped, so the toast is created here before the failure
			// message and finish.
			toast = new CustomToast(this);
			toast.displayToast(getString(R.string.mainmenu_activity_failure), 0);
	        finish();
		}
    }
	
	
	/**
	 * Looks up the views of fixtures_layout; it has to run after setContentView and after prefs is
	 * set, since the team tab's label comes from "app_team_name" with "Team" as default.
	 */
	private void initWidgets() {
		liveLayoutContainer = (LinearLayout)findViewById(R.id.fixtures);
		buynowLayoutContainer = (LinearLayout)findViewById(R.id.live_buynow);
	    
	    noDataContainer = (LinearLayout)findViewById(R.id.no_data_container);
	    
	    gridViewLayout = (LinearLayout)findViewById(R.id.gridview_layout);
	    listViewLayout = (LinearLayout)findViewById(R.id.listview_layout);
	    
	    fixturesListView = (ListView)findViewById(R.id.fixtures_list_view);
	    
	    gridTitle = (TextView)findViewById(R.id.grid_title);
	    
	    categoriesGrid = (GridView)findViewById(R.id.grid);
	    
	    tab1 = (Button)findViewById(R.id.team_btn);
	    tab2 = (Button)findViewById(R.id.all_btn);
	    tab3 = (Button)findViewById(R.id.fav_btn);
	    
	    tab1.setText(prefs.getString("app_team_name", "Team"));
	    
	    noDataButton = (Button)findViewById(R.id.nodata_button);
	    noDataTextView = (TextView)findViewById(R.id.nodata_text);
	    
	    salesBar = (LinearLayout)findViewById(R.id.sales_bar);
	    
	    // When the "liveupdates" preference is true the sales bar is hidden; findViewById returns
	    // null if the layout has no sales_bar, hence the check.
	    if(prefs.getBoolean("liveupdates", false)==true)
	    {
	    	 if(salesBar!=null)
	  	    {
	    		 salesBar.setVisibility(View.GONE);
	  	    }
	    }
	}
	
    @Override
    public void onResume()
    {
    	super.onResume();
    	// While this screen is in front, blockNotification is set on a running UpdateService;
    	// onPause clears it again, so the two must stay paired.
    	if(UpdateService.isAlive())
		{
			UpdateService.blockNotification = true;
		}
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
		if(UpdateService.isAlive())
		{
			UpdateService.blockNotification = false;
		}
    }
	
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Both helpers stay null when onCreate took the failure branch and finished early, so each
    	// is checked before use.
    	if(advertisingHelper!=null)
		{
			advertisingHelper.stop();
		}
		if(imageDownloadHelper!=null)
		{
			imageDownloadHelper.clearCache();
		}
    	System.gc();
    }
    
	@Override
	public Object onRetainNonConfigurationInstance()
	{
	    // The activity is destroyed, save the instance variables
		
	    Bundle currentViewData = new Bundle();
	    // Keys written here must match the ones onCreate reads back.
	    currentViewData.putInt("tabSelection", tabSwitcherHelper.getCurrentTab());
	    
	    currentViewData.putInt("allSession", tabSwitcherHelper.getAllSession());
	    currentViewData.putInt("favSession", tabSwitcherHelper.getFavSession());
	    
	    currentViewData.putString("allcat", tabSwitcherHelper.getAllCat());
	    currentViewData.putString("favcat", tabSwitcherHelper.getFavCat());
	    
	    currentViewData.putString("allcountry", tabSwitcherHelper.getAllCountry());
	    currentViewData.putString("favcountry", tabSwitcherHelper.getFavCountry());
		
	    return currentViewData;
	}
	
	private void initAdapter()
	{
		// The list only displays fixture rows, so item clicks and long clicks are switched off.
		fixturesAdapter = new FixturesAdapter(this);
		
		fixturesListView.setClickable(false);
		fixturesListView.setLongClickable(false);
		
		// Header is inflated without a parent, and its star, text and title are found inside the
		// header rather than in the activity layout.
		listHeaderView = LayoutInflater.from(this).inflate(R.layout.category_listheader, null);
		favButton = (ImageView)listHeaderView.findViewById(R.id.favstate_button);
		favStateTextView = (TextView)listHeaderView.findViewById(R.id.favstate_text); 
		categoryNameTextView = (TextView)listHeaderView.findViewById(R.id.category_title);
		
		
		// On older Android versions ListView refuses addHeaderView after setAdapter, so the header
		// is added first.
		fixturesListView.addHeaderView(listHeaderView);
		fixturesListView.setAdapter(fixturesAdapter);
		
		
		categoriesGridAdapter = new CategoriesGridAdapter(this);
		// Grid taps drive navigation through gridListener below.
		categoriesGrid.setOnItemClickListener(gridListener);
		categoriesGrid.setAdapter(categoriesGridAdapter);
		
		// Header stays hidden until a fixtures view makes it visible.
		listHeaderView.setVisibility(View.GONE);
	}
	
	/**
	 * Swaps the fixtures container for the buy-now panel; salesbackBtnHandler swaps them back.
	 */
	public void moreinfoBtnHandler(View target)
	{
		liveLayoutContainer.setVisibility(View.GONE);
		buynowLayoutContainer.setVisibility(View.VISIBLE);
	}
	
	public void salesbackBtnHandler(View target)
	{
		liveLayoutContainer.setVisibility(View.VISIBLE);
		buynowLayoutContainer.setVisibility(View.GONE);
	}
	
	public void buyLiveUpdatesBtnHandler(View target)
	{
		// Ends the activity with RESULT_OK, openshop true and chosenproduct 0; buyBundleBtnHandler
		// is identical except for product 1.
		Intent result = new Intent();
		result.putExtra("openshop", true);
		result.putExtra("chosenproduct", 0);
		setResult(Activity.RESULT_OK, result);
		finish();
	}
	
	public void buyBundleBtnHandler(View target)
	{
		Intent result = new Intent();
		result.putExtra("openshop", true);
		result.putExtra("chosenproduct", 1);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	public void teamButtonHandler(View target)
	{
		// Scrolls the list to the top before the tab changes, so the new tab's list does not open
		// at the old position.
		fixturesListView.setSelection(0);
    	tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
        displayTeamSessionView(0);
	}
	
	public void allButtonHandler(View target)
	{
		fixturesListView.setSelection(0);
    	tabSwitcherHelper.changeTab(1, tab1, tab2, tab3);
        // The All tab reopens at the depth it was left at, using the stored session.
        displayAllSessionView(tabSwitcherHelper.getAllSession());
	}
	
	public void favButtonHandler(View target)
	{
		fixturesListView.setSelection(0);
    	tabSwitcherHelper.changeTab(2, tab1, tab2, tab3);
        displayFavSessionView(tabSwitcherHelper.getFavSession());
	}
	
	/**
	 * Toggles the favourite for the category on screen: a non-null favState removes it and sets
	 * favState to null, otherwise it adds it and sets favState to the category id. The All tab (1)
	 * uses allCat and allCountry, the Fav tab (2) favCat and favCountry. Example: on the All tab
	 * with favState null, a press calls addFavourite(allCat, categoryNameForFavourite, allCountry,
	 * "false") and shows the filled star; a second press calls removeFavourite(allCat).
	 */
	public void favstateButtonHandler(View target)
	{
		if(favState!=null)
		{
			favButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_u));
			favStateTextView.setText("Add Favourite");
			if(tabSwitcherHelper.getCurrentTab()==1)
			{
				databaseHelper.removeFavourite(tabSwitcherHelper.getAllCat());
			}else if(tabSwitcherHelper.getCurrentTab()==2)
			{
				databaseHelper.removeFavourite(tabSwitcherHelper.getFavCat());
			}
			favState = null;
		}else
		{
			favButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star));
			favStateTextView.setText("Remove Favourite");
			if(tabSwitcherHelper.getCurrentTab()==1)
			{
				databaseHelper.addFavourite(tabSwitcherHelper.getAllCat(), categoryNameForFavourite, tabSwitcherHelper.getAllCountry(), "false");
				favState = tabSwitcherHelper.getAllCat();
			}else if(tabSwitcherHelper.getCurrentTab()==2)
			{
				databaseHelper.addFavourite(tabSwitcherHelper.getFavCat(), categoryNameForFavourite, tabSwitcherHelper.getFavCountry(), "false");
				favState = tabSwitcherHelper.getFavCat();
			}
		}
	}
	
	/**
	 * A grid tap first calls addAllSession or addFavSession with -1, then reads the session back
	 * to decide the step; the tapped item is identified by the tag of its menu_btn_text view.
	 */
	AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {		
			
			if(tabSwitcherHelper.getCurrentTab()==1)
			{
				tabSwitcherHelper.addAllSession(-1);
				
				// Session 1 on the All tab means a country was tapped, so its categories are
				// shown; session 2 means a category was tapped, so its fixtures are shown.
				if(tabSwitcherHelper.getAllSession()==1)
				{
					tabSwitcherHelper.addAllCountry(view.findViewById(R.id.menu_btn_text).getTag().toString());
					displayAllSessionView(tabSwitcherHelper.getAllSession());
				}
				else if(tabSwitcherHelper.getAllSession()==2)
				{
					tabSwitcherHelper.addAllCat(view.findViewById(R.id.menu_btn_text).getTag().toString());
					displayAllSessionView(tabSwitcherHelper.getAllSession());
				}
			}
			
			// On the Fav tab the tapped tag is a favourite category; its country is looked up with
			// getFavCountryId so refreshData can build the schedule path for it.
			if(tabSwitcherHelper.getCurrentTab()==2)
			{
				tabSwitcherHelper.addFavSession(-1);
				if(tabSwitcherHelper.getFavSession()==1)
				{
					tabSwitcherHelper.addFavCountry(databaseHelper.getFavCountryId(view.findViewById(R.id.menu_btn_text).getTag().toString()));
					tabSwitcherHelper.addFavCat(view.findViewById(R.id.menu_btn_text).getTag().toString());
					displayFavSessionView(tabSwitcherHelper.getFavSession());
				}
			}
		}
	};
	
	/**
	 * Builds one tile per country row, with display name as title and the countries_fg_name value
	 * as id. A flag is fetched from the countryFlags store under "flag_" plus that value, unless
	 * countries_image is "false". No rows shows message 5 and leaves the adapter's old tiles in
	 * place; the cursor is closed in both cases.
	 */
	public void displayCountriesGrid()
    {	
		gridTitle.setText("Countries");
		
		Cursor countriesCursor = databaseHelper.getCountries();
		
		countriesCursor.moveToPosition(0);
		
		ArrayList<GridListItem> gridArrayList = new ArrayList<GridListItem>();
		
		if(countriesCursor.getCount()>0)
		{
			for(int i=0;i<countriesCursor.getCount();i++)
			{
				gridListItem = new GridListItem();
				
				gridListItem.setTitle(countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_display_name")));
				gridListItem.setId(countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_fg_name")));
				
				if(!countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_image")).equals("false"))
				{
					gridListItem.setImage(imageDownloadHelper.compareFile("countryFlags", "flag_"+countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_fg_name")),countriesCursor.getString(countriesCursor.getColumnIndexOrThrow("countries_image"))));
				}
				gridArrayList.add(gridListItem);
				countriesCursor.moveToNext();
			}
			categoriesGridAdapter.updateGridData(gridArrayList);
			
		}else
		{
			onNoData(5);
		}
		countriesCursor.close();
    }
	
	/**
	 * Fills the grid with the fixture categories of one country, each using that country's flag
	 * when the row's hash is not "false". As it loops it sets favState to each row's fav_state, so
	 * the last row's value remains. No rows shows message 5. It returns true whatever the result.
	 */
	public boolean displayCategories(String country)
    {
		gridTitle.setText(databaseHelper.getCountryTitleByRef(country));
		
		Cursor categoriesCursor = databaseHelper.getFixturesCategories(country);
		
		if(categoriesCursor.getCount()>0)
		{
			categoriesCursor.moveToPosition(0);
			ArrayList<GridListItem> gridArrayList = new ArrayList<GridListItem>();
			for(int i=0;i<categoriesCursor.getCount();i++)
			{
				gridListItem = new GridListItem();
				
				favState = categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("fav_state"));
				
				gridListItem.setTitle(categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("fixtures_cat_name")));
				gridListItem.setId(categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("fixtures_cat_id")));
				
				if(!categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("hash")).equals("false"))
				{
					gridListItem.setImage(imageDownloadHelper.compareFile("countryFlags", "flag_"+country,categoriesCursor.getString(categoriesCursor.getColumnIndexOrThrow("hash"))));
				}
				gridArrayList.add(gridListItem);
				categoriesCursor.moveToNext();
			}
			categoriesGridAdapter.updateGridData(gridArrayList);
		}else
		{
			onNoData(5);
		}
		categoriesCursor.close();
		return true;
    }
	
	/**
	 * Lists fixtures for the team id stored under "app_team_id"; the header title comes from the
	 * first row's category name.
	 */
	private void displayTeamFixtures()
	{
		Cursor fixturesCursor = databaseHelper.getTeamFixtures(prefs.getString("app_team_id", null));
		
		if(fixturesCursor.getCount()>0)
		{
			fixturesCursor.moveToPosition(0);
			
			categoryNameTextView.setText(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_category_name")));
			
			String favstateTeam;
			// A null fav_state_team counts as "false"; only "true" hides the favourite controls
			// while keeping the header visible.
			if(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fav_state_team"))==null)
			{
				favstateTeam="false";
			}else
			{
				favstateTeam=fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fav_state_team"));
			}
			
			if(favstateTeam.equals("true"))
			{
				listHeaderView.setVisibility(View.VISIBLE);
			
				LinearLayout favLayout = (LinearLayout)listHeaderView.findViewById(R.id.favstate_layout);
				favLayout.setVisibility(View.GONE);
			}
			
			ArrayList<FixtureGameListItem> fixturesArrayList = new ArrayList<FixtureGameListItem>();
			// One item per row; unlike displayFixtures, this also copies the local and visitor
			// form columns.
			for(int i=0;i<fixturesCursor.getCount();i++)
			{
				fixtureGameListItem = new FixtureGameListItem();
				
				fixtureGameListItem.setCategory(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_category_name")));
				fixtureGameListItem.setMatchDate(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_formatted_matchdate")));
				fixtureGameListItem.setMatchTime(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_matchtime")));
				fixtureGameListItem.setLocalTeamId(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_localteam_id")));
				fixtureGameListItem.setLocalTeam(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_localteam")));
				fixtureGameListItem.setVisitorTeamId(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_visitorteam_id")));
				fixtureGameListItem.setVisitorTeam(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_visitorteam")));
				fixtureGameListItem.setLocalTeamForm(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("local_team_form")));
				fixtureGameListItem.setVisitorTeamForm(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("visitor_team_form")));
				
				// Emblems come from the teamEmblems store keyed by team id and are skipped when
				// the emblem column holds "false".
				if(!fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_local_emblem")).equals("false"))
				{
					fixtureGameListItem.setLocalEmblem(imageDownloadHelper.compareFile("teamEmblems", fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_localteam_id")), fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_local_emblem"))));
				}
				
				if(!fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_visitor_emblem")).equals("false"))
				{
					fixtureGameListItem.setVisitorEmblem(imageDownloadHelper.compareFile("teamEmblems", fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_visitorteam_id")), fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_visitor_emblem"))));
				}
				fixturesArrayList.add(fixtureGameListItem);
				fixturesCursor.moveToNext();
			}
			fixturesAdapter.setFixturesData(fixturesArrayList);
		}else
		{
			// No team fixtures shows message 4.
			onNoData(4);
		}
		fixturesCursor.close();
	}
	
	/**
	 * Lists the fixtures of one category id; it is called from both the All tab and the Fav tab.
	 */
	private void displayFixtures(String categoryId)
    {
		Cursor fixturesCursor = databaseHelper.getFixtures(categoryId);
		
		if(fixturesCursor.getCount()>0)
		{
			fixturesCursor.moveToPosition(0);
			
			categoryNameTextView.setText(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_category_name")));
			
			String favstateTeam;
			if(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fav_state_team"))==null)
			{
				favstateTeam="false";
			}else
			{
				favstateTeam=fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fav_state_team"));
			}
			
			// When fav_state_team is "true" the favourite controls are hidden; otherwise the
			// category name and fav_state are stored for favstateButtonHandler and the star is
			// drawn to match.
			if(favstateTeam.equals("true"))
			{
				listHeaderView.setVisibility(View.VISIBLE);
			
				LinearLayout favLayout = (LinearLayout)listHeaderView.findViewById(R.id.favstate_layout);
				favLayout.setVisibility(View.GONE);
				
			}else
			{
				categoryNameForFavourite = fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_category_name"));
				
				favState = fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fav_state"));
				
				if(favState!=null)
				{
					favButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star));
					favStateTextView.setText("Remove Favourite");
				}else
				{
					favButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_u));
					favStateTextView.setText("Add Favourite");
				}
			}
			
			ArrayList<FixtureGameListItem> fixturesArrayList = new ArrayList<FixtureGameListItem>();
			for(int i=0;i<fixturesCursor.getCount();i++)
			{
				fixtureGameListItem = new FixtureGameListItem();
				
				fixtureGameListItem.setCategory(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_category_name")));
				fixtureGameListItem.setMatchDate(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_formatted_matchdate")));
				fixtureGameListItem.setMatchTime(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_matchtime")));
				fixtureGameListItem.setLocalTeamId(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_localteam_id")));
				fixtureGameListItem.setLocalTeam(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_localteam")));
				fixtureGameListItem.setVisitorTeamId(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_visitorteam_id")));
				fixtureGameListItem.setVisitorTeam(fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_visitorteam")));
				
				if(!fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_local_emblem")).equals("false"))
				{
					fixtureGameListItem.setLocalEmblem(imageDownloadHelper.compareFile("teamEmblems", fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_localteam_id")), fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_local_emblem"))));
				}
				
				if(!fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_visitor_emblem")).equals("false"))
				{
					fixtureGameListItem.setVisitorEmblem(imageDownloadHelper.compareFile("teamEmblems", fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_visitorteam_id")), fixturesCursor.getString(fixturesCursor.getColumnIndexOrThrow("fixtures_visitor_emblem"))));
				}
				fixturesArrayList.add(fixtureGameListItem);
				fixturesCursor.moveToNext();
			}
			fixturesAdapter.setFixturesData(fixturesArrayList);
		}else
		{
			// No fixtures shows message 5.
			onNoData(5);
		}
		fixturesCursor.close();
	}
	
	/**
	 * Fills the grid with stored favourites, titled by name, keyed by category id, with the flag
	 * taken from the "flag_" plus favourites_fg entry and its hash. There is no "false" check
	 * here, so every tile asks for an image.
	 */
	public void displayFavGrid()
    {
		gridTitle.setText("Your Favourites");
		
		Cursor favCursor = databaseHelper.getFavourites();
		
		favCursor.moveToPosition(0);
		
		ArrayList<GridListItem> gridArrayList = new ArrayList<GridListItem>();
		
		if(favCursor.getCount()>0)
		{
			for(int i=0;i<favCursor.getCount();i++)
			{
				gridListItem = new GridListItem();
				
				gridListItem.setTitle(favCursor.getString(favCursor.getColumnIndexOrThrow("favourites_name")));
				gridListItem.setId(favCursor.getString(favCursor.getColumnIndexOrThrow("favourites_cat_id")));
				gridListItem.setImage(imageDownloadHelper.compareFile("countryFlags", "flag_"+favCursor.getString(favCursor.getColumnIndexOrThrow("favourites_fg")), favCursor.getString(favCursor.getColumnIndexOrThrow("hash"))));
				gridArrayList.add(gridListItem);
				favCursor.moveToNext();
			}
			categoriesGridAdapter.updateGridData(gridArrayList);
		}else
		{
			//************ "No favourites found. To add one, view a league and look for the star
			onNoData(1);
		}
		favCursor.close();
    }
	
	private Runnable handleFailedResponse = new Runnable()
	{
		@Override
		public void run() {
			// The failure code arrives as text and must be a whole number; any other text makes
			// parseInt throw NumberFormatException.
			int failedCase = Integer.parseInt(responseString);
			
			switch (failedCase)
			{
				//************ Internal or connection error
				case 0:
					onTabDataRequestFailure(0);
					break;
				//************ HTTP error of some kind.
				case 1: 
					// Every tab gets message 0 for an HTTP error.
					if(tabSwitcherHelper.getCurrentTab()==0)
					{
						onTabDataRequestFailure(0);
					}else if(tabSwitcherHelper.getCurrentTab()==1)
					{
						onTabDataRequestFailure(0);
					}else if(tabSwitcherHelper.getCurrentTab()==2)
					{
						onTabDataRequestFailure(0);
					}
					break;
				//************ Read Timeout exception.
				case 2:
					onTabDataRequestFailure(2);
					break;
				// Other codes do nothing, so the "Updating Data.." message stays on screen.
				default:
					break;
			}
		}
	};
	
	private Runnable handleResponse =  new Runnable()
	{
		@Override
		public void run() {
			
			// Three separate ifs, but only one can match because the code is a single value; any
			// other code leaves the loading message showing. Code 4 stores team fixtures with flag
			// true, 30 stores a country's categories, and 31 clears the category's stored fixtures
			// before adding the new ones with flag false. A database call returning false shows
			// message 0.
			if(responseHttpCode==4)
			{
				if(databaseHelper.addFixturesGames(responseString, true)==true)
	        	{
	        		onTabDataRequestSuccess();
	        	}else
	        	{
	        		onTabDataRequestFailure(0);
	        	}
			}if(responseHttpCode==30)
			{
				if(databaseHelper.addFixturesCategories(responseRef, responseString)==true)
	        	{
	        		onTabDataRequestSuccess();
	        	}else
	        	{
	        		onTabDataRequestFailure(0);
	        	}
			}if(responseHttpCode==31)
			{
        		databaseHelper.clearFixturesCatData(responseRef);
        		
        		if(databaseHelper.addFixturesGames(responseString, false)==true)
	        	{
	        		onTabDataRequestSuccess();
	        	}else
	        	{
	        		onTabDataRequestFailure(0);
	        	}
			}
		}
	};

	@Override
	public void onComplete(final String responseRef, final int responseHttpCode,
			final String response) {
		// The Handler was built with the activity, so the response is handled on the UI thread
		// whatever thread calls back. responseString, responseRef and responseHttpCode are set
		// there, just before handleResponse reads them, so they hold this response even when
		// another arrives in between.
		responseHandler.post(new Runnable() {
			public void run() {
				// Surrounding whitespace is trimmed before the body is stored in the database.
				responseString = response.trim();
				Fixtures.this.responseRef = responseRef;
				Fixtures.this.responseHttpCode = responseHttpCode;
				handleResponse.run();
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
		// Every transport error maps to failure code "0", which shows the "No data available"
		// message.
		postFailure("0");
	}
	
	@Override
	public void onException(Exception e) {
		postFailure("0");
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		postFailure("0");
	}

	@Override
	public void onFail(String response) {
		// The server's failure text is trimmed here and parsed as a number in
		// handleFailedResponse.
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
	 * Adds one Refresh item with id 0, which onOptionsItemSelected sends to refreshData, and gives
	 * it the shortcut 'a'.
	 */
	private void CreateMenu(Menu menu)
    {
        menu.setQwertyMode(true);

        MenuItem mnu1 = menu.add(0, 0, 0, getApplicationContext().getString(R.string.refresh));
        {
            mnu1.setAlphabeticShortcut('a');
            mnu1.setIcon(R.drawable.menu_refresh);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
		super.onCreateOptionsMenu(menu);

        CreateMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean bReturn = false;
        // Returns true only for item 0; other ids return false and are left unhandled.
        switch (item.getItemId())
        {
            case 0:
            {
            	refreshData();
                bReturn = true;
                break;
            }
        }
        return bReturn;
    }
	
	@Override
	//***** Backward functionality for custom tab.
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// On the team tab, back flushes and stops analytics and ends with openshop false. On the
		// All or Fav tab it steps back one level while the session is above 0, and from level 0 it
		// returns to the team tab. The method returns false for every key, so no key is reported
		// as consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			if(tabSwitcherHelper.getCurrentTab()==0)
	        {
				tracker.dispatch();
	        	tracker.stopSession();
	        	Intent result = new Intent();
	        	result.putExtra("openshop", false);
	    		setResult(Activity.RESULT_OK, result);
	    		finish();
	        }else if(tabSwitcherHelper.getCurrentTab()==1)
	        {
	        	if(tabSwitcherHelper.getAllSession()>0)
	        	{
	        		tabSwitcherHelper.removeAllSession();
	        		displayAllSessionView(tabSwitcherHelper.getAllSession());
	        	}
	        	else if(tabSwitcherHelper.getAllSession()<=0)
	        	{
	        		tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
	    	        displayTeamSessionView(0);
	        	}
	        }else if(tabSwitcherHelper.getCurrentTab()==2)
	        {
	        	if(tabSwitcherHelper.getFavSession()>0)
	        	{
	        		tabSwitcherHelper.removeFavSession();
	        		displayFavSessionView(tabSwitcherHelper.getFavSession());
	        	}else if(tabSwitcherHelper.getFavSession()<=0)
	        	{
	        		tabSwitcherHelper.changeTab(0, tab1, tab2, tab3);
	    	        displayTeamSessionView(0);
	        	}
	        }
		}
		return false;
    }
	
	//**** Display current tab view using last session
	private void displayTeamSessionView(int teamSession)
	{
		// Only session 0 exists for the team tab; other values show nothing.
		switch (teamSession)
			{
				case 0:
					noDataContainer.setVisibility(View.GONE);
					noDataButton.setVisibility(View.GONE);
					gridViewLayout.setVisibility(View.GONE);
					listViewLayout.setVisibility(View.VISIBLE);
					listHeaderView.setVisibility(View.VISIBLE);
					//*** see if we need to update
					if(UpdateChecker.checkIfUpdateNeeded("Fixtures", getApplicationContext(), 60))
					{
						refreshData();
					}else
					{
						displayTeamFixtures();
					}
					break;
			}
	}
		
	private void displayAllSessionView(int allSession)
	{
		switch (allSession)
		{
			// Level 0 is the country grid, read from the database with no update check.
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
				//*** see if we need to update
				if(UpdateChecker.checkIfUpdateNeeded("Fixtures"+tabSwitcherHelper.getAllCountry(), getApplicationContext(), 60))
				{
					refreshData();
				}else
				{
					displayCategories(tabSwitcherHelper.getAllCountry());
				}
				break;
			case 2:
				noDataContainer.setVisibility(View.GONE);
				noDataButton.setVisibility(View.GONE);
				gridViewLayout.setVisibility(View.GONE);
				listViewLayout.setVisibility(View.VISIBLE);
				listHeaderView.setVisibility(View.VISIBLE);
				// Favourite controls are shown again because a fixtures view may have hidden them.
				LinearLayout favLayout = (LinearLayout)listHeaderView.findViewById(R.id.favstate_layout);
				favLayout.setVisibility(View.VISIBLE);
				//*** see if we need to update
				if(UpdateChecker.checkIfUpdateNeeded("Fixtures"+tabSwitcherHelper.getAllCat(), getApplicationContext(), 60))
				{
					refreshData();
				}else
				{
					displayFixtures(tabSwitcherHelper.getAllCat());
				}
				break;
		}
	}
		
	private void displayFavSessionView(int favSession)
	{
		switch (favSession)
		{
			// Level 0 is the favourites grid; unlike the All tab, this view does not change
			// noDataButton or the header.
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
				LinearLayout favLayout = (LinearLayout)listHeaderView.findViewById(R.id.favstate_layout);
				favLayout.setVisibility(View.VISIBLE);
				//*** see if we need to update
				if(UpdateChecker.checkIfUpdateNeeded("Fixtures"+tabSwitcherHelper.getFavCat(), getApplicationContext(), 60))
				{
					refreshData();
				}else
				{
					displayFixtures(tabSwitcherHelper.getFavCat());
				}
				break;
			}
	}
	
	//************ UI Helper
	
	public void onTabDataRequesting()
	{
		// Records the tab before the request is sent, so the reply can tell whether the user has
		// moved to another tab; the button is made INVISIBLE, which keeps its space.
		requestingTab = tabSwitcherHelper.getCurrentTab();
		noDataContainer.setVisibility(View.VISIBLE);
		noDataButton.setVisibility(View.INVISIBLE);
		gridViewLayout.setVisibility(View.GONE);
		listViewLayout.setVisibility(View.GONE);
		noDataTextView.setText("Updating Data..");
	}
	
	/**
	 * Stamps the update time for the key that was fetched, so the next visit reads the database
	 * until UpdateChecker says it is due again, and redraws only if the user is still on the tab
	 * that asked. Example: a refresh started on the All tab at session 2, after which the user
	 * switches to the team tab: requestingTab 1 differs from current 0, so the "Fixtures" plus
	 * allCat time is stamped but nothing is redrawn.
	 */
	public void onTabDataRequestSuccess()
	{
		//***** Hide load view, unless the user has switched to a tab that shows its own message
		if(requestingTab==tabSwitcherHelper.getCurrentTab())
		{
			noDataContainer.setVisibility(View.GONE);
			noDataButton.setVisibility(View.GONE);
		}
		//***** If request from tab user still sitting on tab then display
		switch (requestingTab)
		{
			case 0:
				UpdateChecker.setUpdateTime("Fixtures", getApplicationContext());
				if(requestingTab==tabSwitcherHelper.getCurrentTab())
				{
					displayTeamSessionView(0);
				}
				break;
			case 1:
				// The session read now picks the key: 1 stamps the country key and 2 the category
				// key.
				if(tabSwitcherHelper.getAllSession() == 1)
				{
					UpdateChecker.setUpdateTime("Fixtures"+tabSwitcherHelper.getAllCountry(), getApplicationContext());
				}if(tabSwitcherHelper.getAllSession() == 2)
				{
					UpdateChecker.setUpdateTime("Fixtures"+tabSwitcherHelper.getAllCat(), getApplicationContext());
				}
				if(requestingTab==tabSwitcherHelper.getCurrentTab())
				{
					displayAllSessionView(tabSwitcherHelper.getAllSession());
				}
				break;
			case 2:
				if(tabSwitcherHelper.getFavSession() == 1)
				{
					UpdateChecker.setUpdateTime("Fixtures"+tabSwitcherHelper.getFavCat(), getApplicationContext());
				}
				if(requestingTab==tabSwitcherHelper.getCurrentTab())
				{
					displayFavSessionView(tabSwitcherHelper.getFavSession());
				}
				break;
		}
	}
	
	/**
	 * Shows the message for the code in place of both layouts; every code in showFailureCode
	 * leaves the button INVISIBLE.
	 */
	public void onNoData(int failureCode)
	{
		//**** No data add from db
		noDataContainer.setVisibility(View.VISIBLE);
		listViewLayout.setVisibility(View.GONE);
		gridViewLayout.setVisibility(View.GONE);
		showFailureCode(failureCode);
	}
	
	public void onTabDataRequestFailure(int failureCode)
	{
		// Also stamps the update time, so a failed fetch is not repeated on every visit until the
		// key is due again. On the All tab only the category key at session 2 is stamped, so a
		// failed category-grid fetch leaves its country key due.
		switch (requestingTab)
		{
			case 0:
				UpdateChecker.setUpdateTime("Fixtures", getApplicationContext());
				break;
			case 1:
				if(tabSwitcherHelper.getAllSession() == 2)
				{
					UpdateChecker.setUpdateTime("Fixtures"+tabSwitcherHelper.getAllCat(), getApplicationContext());
				}
				break;
			case 2:
				if(tabSwitcherHelper.getFavSession() == 1)
				{
					UpdateChecker.setUpdateTime("Fixtures"+tabSwitcherHelper.getFavCat(), getApplicationContext());
				}
				break;
		}
		
		//***** If user sitting on tab that generated request show failure message
		if(requestingTab==tabSwitcherHelper.getCurrentTab())
		{
			//**** No data add from db
			noDataContainer.setVisibility(View.VISIBLE);
			listViewLayout.setVisibility(View.GONE);
			gridViewLayout.setVisibility(View.GONE);
			showFailureCode(failureCode);
		}
	}
	
	public void showFailureCode(int failureCode)
	{
		// Message codes: 0 for fetch failure, 1 for no favourites, 2 for timeout, 3 for server
		// error, 4 for no team fixtures, and 5 and 6 for no fixtures, which share the same text.
		// Any other code leaves the text and button unchanged.
		switch (failureCode)
		{
			//***** Any failure from httphelper
			case 0:
				noDataTextView.setText("No data available for this option.");
				noDataButton.setVisibility(View.INVISIBLE);
				break;
			//****** User has no favourites stored in db
			case 1:
				noDataTextView.setText("No Favourites found. To add a Favourite, view a league and look for the star.");
				noDataButton.setVisibility(View.INVISIBLE);
				break;
			//***** Network timeout
			case 2:
				noDataTextView.setText("Network Connection timeout. Please try later.");
				noDataButton.setVisibility(View.INVISIBLE);
				break;
			//***** We got a server error
			case 3:
				noDataTextView.setText("Server Error. Please try later.");
				noDataButton.setVisibility(View.INVISIBLE);
				break;
			//************ Fixtures team tab finds no data
			case 4:
				noDataTextView.setText("No Fixtures found for your team.");
				noDataButton.setVisibility(View.INVISIBLE);
				break;
			//************ Fixtures all tab finds no data
			case 5:
				noDataTextView.setText("No Fixtures found for this option.");
				noDataButton.setVisibility(View.INVISIBLE);
				break;
			//************ Fixtures fav tab finds no data
			case 6:
				noDataTextView.setText("No Fixtures found for this option.");
				noDataButton.setVisibility(View.INVISIBLE);
				break;
		}
	}
		
	//*** Requests fresh data for the current tab and session
	public void refreshData()
	{
		// Each branch calls onTabDataRequesting before the request, so requestingTab and the
		// loading view are set before any reply arrives; states with no branch, such as level 0 of
		// the All or Fav tab, send nothing.
		switch (tabSwitcherHelper.getCurrentTab())
		{
			case 0:
				onTabDataRequesting();
				httpID = 4;
				// Team fixtures use the stored team id as both reference and argument, with the
				// address taken from the "app_fixtures_url" preference.
				httpHelper.requestData(prefs.getString("app_team_id", null), httpID, requestlistener, "fixtures_matches", prefs.getString("app_fixtures_url", null), prefs.getString("app_team_id", null), null, null, null, null);
				break;
			case 1:
				switch (tabSwitcherHelper.getAllSession())
				{
					//***** All -> Cat Grid -> Fixtures
					case 1:
						onTabDataRequesting();
						httpID = 30;
						// Categories of a country are fetched from "/soccernew/" plus the country
						// id, with the country id as reference.
						httpHelper.requestData(tabSwitcherHelper.getAllCountry(), httpID, requestlistener, "fixtures_categories", "/soccernew/"+tabSwitcherHelper.getAllCountry(), null, null, null, null, null);
						break;
					case 2:
						onTabDataRequesting();
						httpID = 31;
						// Fixtures of a category come from the country's "_shedule" path, and the
						// category id is sent as both reference and argument.
						httpHelper.requestData(tabSwitcherHelper.getAllCat(), httpID, requestlistener, "fixtures_matches", "/soccernew/"+tabSwitcherHelper.getAllCountry()+"_shedule", tabSwitcherHelper.getAllCat(), null, null, null, null);
						break;
				}
				break;
			case 2:
				switch (tabSwitcherHelper.getFavSession())
				{
					//***** Fav Grid -> Fixtures
					case 1:
						onTabDataRequesting();
						httpID = 31;
						// Same request as the All tab's fixtures, built from the favourite's
						// category and country.
						httpHelper.requestData(tabSwitcherHelper.getFavCat(), httpID, requestlistener, "fixtures_matches", "/soccernew/"+tabSwitcherHelper.getFavCountry()+"_shedule", tabSwitcherHelper.getFavCat(), null, null, null, null);
						break;
				}
				break;
		}
	}
}
