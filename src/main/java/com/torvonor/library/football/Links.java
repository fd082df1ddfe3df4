/*
 * Shows a list of links read from the local database, refreshes it from the server when
 * UpdateChecker says the stored copy is due or when the user picks Refresh, and opens a tapped
 * link in an external viewer. onCreate needs the DatabaseHelper held by UpdateService; without it
 * the screen shows a toast and closes. Each of the five HttpHelper callbacks stores its outcome in
 * responseString and posts one Runnable, which stores the body with addLinks and rebuilds the
 * list. A ScoreBoard strip shows progress messages, and an analytics session records the page view
 * until Back is pressed.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonor.adapters.LinksAdapter;
import com.torvonor.helpers.AdvertisingHelper;
import com.torvonor.helpers.DatabaseHelper;
import com.torvonor.helpers.HttpHelper;
import com.torvonor.helpers.ImageDownloadHelper;
import com.torvonor.helpers.UpdateChecker;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class Links extends Activity implements HttpHelper.RequestListener, AdapterView.OnItemClickListener
{
	/**
	 * One session is started in onCreate and stopped by the Back key in onKeyDown.
	 */
	private GoogleAnalyticsTracker tracker;
	
	private TextView emptyListText;
	private ImageView scoreboardImage;
	
	private SharedPreferences prefs;
	private Context context;
	
	private CustomToast toast;
	private HttpHelper httpHelper;
	private int httpID;
	private String responseString;
	
	private DatabaseHelper databaseHelper;
	private AdvertisingHelper advertisingHelper;
	
	/**
	 * Rebuilt from the database on each displayLinks call; linksListItem is only the row being
	 * built at the time.
	 */
	private ArrayList<ListItem> linksItems = new ArrayList<ListItem>();
	private ListItem linksListItem;
	private LinksAdapter linksAdapter;
	private ListView linksListView;
	private Cursor onItemClickCursor;
	private ScoreBoard scoreBoard;
	private ImageDownloadHelper imageDownloadHelper;
	
	private LinearLayout adContainer;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.links_layout);
		
		adContainer = (LinearLayout)findViewById(R.id.adContainer);
		advertisingHelper = new AdvertisingHelper();	
		advertisingHelper.setAdvertOptions(this, adContainer);
		
		context = this;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		httpHelper = new HttpHelper(this);
		tracker = GoogleAnalyticsTracker.getInstance();
		
		// The tracking id is the one InitApp stored under this key; if it was never stored the
		// call gets null.
		tracker.startNewSession(prefs.getString("app_anaytics_id", null), this);
		tracker.trackPageView("/Links");
		
		requestlistener = this;
		
		emptyListText = (TextView)findViewById(R.id.nodata_text);
		 
		scoreboardImage = (ImageView)findViewById(R.id.scoreboard_image);
		imageDownloadHelper = new ImageDownloadHelper();
		
		toast = new CustomToast(this);
		
		// Without the shared DatabaseHelper no list can be read, so the screen closes instead of
		// showing an empty list.
		if(UpdateService.getDatabaseHelper() != null)
		{
			databaseHelper = UpdateService.getDatabaseHelper();
			
			initAdapter();
			initScoreboard();
			
			// Cached rows are shown first so the list is filled before any network reply;
			// getLinks(0) may then refresh them.
			displayLinks();
			getLinks(0);
		}
		else
		{
			toast.displayToast( getString(R.string.mainmenu_activity_failure) , 0);
			finish();
		}
	}
	
	/*
	 * Initialise the list adapter
	 */
	private void initAdapter()
	{
 		linksAdapter = new LinksAdapter(this);

        linksListView = (ListView)findViewById(R.id.links_list_view);
        linksListView.setClickable(true);
        linksListView.setLongClickable(false);
        linksListView.setOnItemClickListener(this);
        LinearLayout emptyView = (LinearLayout)findViewById(R.id.empty_view);
        // The empty view appears whenever the adapter has no rows.
        linksListView.setEmptyView(emptyView);
        linksListView.setAdapter(linksAdapter);
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		
		if( advertisingHelper != null )
		{
			advertisingHelper.stop();
		}
		
		if( scoreBoard != null )
		{
			scoreBoard.stopScoreBoard();
		}
		
		//close the cursor if we can
		if( onItemClickCursor != null )
		{
			onItemClickCursor.close();
		}
	}	
	
	
	private void initScoreboard()
	{
		//initialise the scoreboard text view
		TextView scoreboardTextLayout = (TextView)findViewById(R.id.scoreboardTextLayout);
		
		//check that the view exists, then initialise the scoreboard
		if( scoreboardTextLayout != null )
		{
			scoreBoard = new ScoreBoard(this, scoreboardTextLayout, databaseHelper);
			// The scoreboard is keyed to the team id InitApp stored in preferences.
			scoreBoard.runScoreBoard( prefs.getString("app_team_id", null) );
		}
	}
	
	
	private void displayLinks()
	{			
		// Emptied first so a rebuild never keeps rows from the previous one.
		linksItems.clear();
		
		Cursor linksCursor = databaseHelper.getLinks();
		// With no rows the adapter is left untouched, so the list keeps showing whatever it
		// already had.
		if( linksCursor != null && linksCursor.getCount() > 0 )
		{
			linksCursor.moveToPosition(0);
			
			for( int i=0; i<linksCursor.getCount(); i++)
			{
				linksListItem = new ListItem();
				
				linksListItem.setTitle(linksCursor.getString(linksCursor.getColumnIndex("links_title")));
				linksListItem.setDescription(linksCursor.getString(linksCursor.getColumnIndex("links_desc")));
				linksListItem.setUrl(linksCursor.getString(linksCursor.getColumnIndexOrThrow("links_url")));
				// A thumbnail is looked up only when this column is not the literal text "false",
				// using the linkThumbs folder, the row's id and its thumbnail URL; otherwise the
				// item has no thumbnail.
				if( !linksCursor.getString( linksCursor.getColumnIndexOrThrow("links_thumburl")).equals("false") )
				{
					linksListItem.setThumbnail( imageDownloadHelper.compareFile("linkThumbs", linksCursor.getString(linksCursor.getColumnIndexOrThrow("links_id")), linksCursor.getString( linksCursor.getColumnIndexOrThrow("links_thumburl") ) ) );
				}
				
				linksItems.add(linksListItem);
				
				linksCursor.moveToNext();
			}
			
			linksAdapter.clear();
			linksAdapter.addPosts( linksItems );
		}
		// The cursor is closed whether or not it had rows.
		if( linksCursor != null )
		{
			linksCursor.close();
		}
	}
	
	private void getLinks( int type )
	{	
		// Type 0 is the start-up check and asks UpdateChecker first; any other value, used by the
		// Refresh item, requests at once.
		if( type == 0 )
		{
			// When no update is due nothing is requested and the cached list stays as shown.
			if (UpdateChecker.checkIfUpdateNeeded("links", this.getApplicationContext(), 10080))
			{
				//show the loading layout
				emptyListText.setText( getString(R.string.emptylist_gettingdata) );
				scoreBoard.startAnimateScoreboard(scoreboardImage);
				// The message includes when links were last fetched, as UpdateChecker formats it.
				scoreBoard.updateScoreBoard(2, 10, "UPDATING.. PREVIOUS: "+ UpdateChecker.getDisplayUpdateTime("links", this) );
		
				httpID = 21;
				
				httpHelper.requestData( 
										null,
										httpID, 
										requestlistener, 
										getResources().getString(R.string.app_id), 
										null, 
										null,
										null,
										null,
										null,
										null
										);
			}
		}
		else
		{
			//show the loading layout
			emptyListText.setText( getString(R.string.emptylist_gettingdata) );
			scoreBoard.startAnimateScoreboard(scoreboardImage);
			scoreBoard.updateScoreBoard(2, 10, "UPDATING.. PREVIOUS: "+ UpdateChecker.getDisplayUpdateTime("links", this) );
		
			httpID = 21;
			
			httpHelper.requestData( 
									null,
									httpID, 
									requestlistener, 
									getResources().getString(R.string.app_id), 
									null, 
									null,
									null,
									null,
									null,
									null
									);
		}
	}

	
	private HttpHelper.RequestListener requestlistener = null;
	@Override
	public void onComplete(String responseRef, int responseHttpCode,
			String response) 
	{
		// trim removes surrounding whitespace so a body such as " [] " still matches the
		// empty-array test in handleResponse.
		responseString = response.trim();
		responseHandler.post(handleResponse);
	}

	@Override
	public void onIOException(IOException e) 
	{
		// Each failure stores null so handleResponse takes its no-data branch.
		responseString = null;
		responseHandler.post(handleResponse);

	}

	@Override
	public void onException(Exception e) 
	{
		responseString = null;
		responseHandler.post(handleResponse);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) 
	{
		responseString = null;
		responseHandler.post(handleResponse);
	}

	private Handler responseHandler = new Handler();
	private Runnable handleResponse = new Runnable()
	{
	public void run()
		{
			//update the scoreboard and stop the animation
			scoreBoard.stopAnimateScoreboard(scoreboardImage);
			
			if( responseString != null && responseString.length() != 0 && !responseString.equals("[]") )
			{
				scoreBoard.updateScoreBoard(3, 5, getApplicationContext().getString(R.string.scoreboard_updated_results));
				
				// addLinks replaces the stored links, and keeps them when the body cannot be stored
				if( databaseHelper.addLinks(responseString) )
				{
					displayLinks();
					// The update time is set only after addLinks succeeds, so after a failure the
					// next start-up check is not held back by this attempt.
					UpdateChecker.setUpdateTime( "links", context );
				}
				else
				{
					// Redisplayed from the database even though storing failed, so the rows still
					// stored are shown.
					displayLinks();
					emptyListText.setText( getApplicationContext().getString( R.string.nodata ) );
					scoreBoard.updateScoreBoard(1, 5, getApplicationContext().getString(R.string.scoreboard_no_data));
				}
			}
			else
			{
				emptyListText.setText( getApplicationContext().getString( R.string.nodata ) );
				scoreBoard.updateScoreBoard(1, 5, getApplicationContext().getString(R.string.scoreboard_no_data));
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) 
	{
		//work out the id and then get the correct row from the cursor
		Cursor linksCursor = databaseHelper.getLinks();
		linksCursor.moveToPosition(position);
		
		//get the index for the link coulmn, and then retrieve the url
		final int url_index = linksCursor.getColumnIndexOrThrow("links_url");
		final String url = linksCursor.getString(url_index);
		
		//close the cursor
		linksCursor.close();
		
	    // Decoded twice, so a doubly encoded value comes out plain: "%2520" becomes "%20" and then
	    // a space.
	    String decoded_result = URLDecoder.decode( URLDecoder.decode( url ) );
		
	    // ACTION_VIEW hands the decoded address to whichever installed activity handles it.
	    final Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(decoded_result));
		startActivity(myIntent);
	}
	
	

	//Menu methods////////////////////////////
	 private void CreateMenu(Menu menu)
	    {  	
	            menu.setQwertyMode(true);
	                                 	    		
	            // Item id 0 is the value onOptionsItemSelected tests for.
	            MenuItem mnu1 = menu.add(0, 0, 0, getApplicationContext().getString( R.string.refresh ) );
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
			switch(item.getItemId()) 
			{
		    case 0:
				//refresh the data
				getLinks(1);
				return true;
			}
			return false;
		}
	    //end menu
	    
	    public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
	        if (keyCode == KeyEvent.KEYCODE_BACK) 
	        {
	        	// dispatch sends queued tracking data before the session is stopped.
	        	tracker.dispatch();
				tracker.stopSession();
	            finish();
	        }
	        // false is returned for every key, including Back after finish has been called.
	        return false;
	    }
	    
		@Override
		public void onFail(String response) 
		{
			responseString = null;
			responseHandler.post(handleResponse);
		}
}
