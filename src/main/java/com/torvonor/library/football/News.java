/*
 * Shows football news in two tabs: a list built from stored rows and a web view of a configured
 * page, with a scoreboard and an ad strip. onCreate goes on only when UpdateService hands over a
 * database helper. It then wires the list, web view and scoreboard, and picks the tab from the
 * Bundle kept across a configuration change. getNews asks HttpHelper for the feed with this
 * activity as listener. Each callback leaves the reply, or null on failure, in responseString and
 * posts handleResponse, which parses the reply, stores it, redraws the list from a fresh cursor
 * and stamps the update time.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonor.adapters.NewsAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends Activity implements HttpHelper.RequestListener, AdapterView.OnItemClickListener {

	/**
	 * Same object as this; kept so the anonymous runnable can pass it to UpdateChecker.
	 */
	private Context context;
	private AdvertisingHelper advertisingHelper;
	private DatabaseHelper databaseHelper;
	private ImageDownloadHelper imageDownloadHelper;
	private GoogleAnalyticsTracker tracker;
	private SharedPreferences prefs;
	private int SCREEN_ORIENTATION;
	private HttpHelper httpHelper;
	/**
	 * Reused scratch list: displayNews clears it and refills it with one ListItem per cursor row
	 * before handing it to the adapter.
	 */
	private ArrayList<ListItem> newsItems = new ArrayList<ListItem>();;
	private NewsAdapter newsAdapter;
	private CustomToast toast;
	private ScoreBoard scoreBoard;
	/**
	 * Built while the activity is constructed, so runnables posted to it run on the thread that
	 * created the activity, where its views may be touched.
	 */
	private Handler responseHandler = new Handler();
	/**
	 * Written by every HttpHelper callback and read by handleResponse; null marks a failed
	 * request.
	 */
	private String responseString;
	/**
	 * Request id handed to HttpHelper; getNews always sets it to 15.
	 */
	private int httpID;
	/**
	 * Either "news" or "othernews"; onRetainNonConfigurationInstance saves it and onCreate reads
	 * it back.
	 */
	private String tabSelection;
	private WebView mWebView;
	private Button tab1, tab2;
	private ImageView scoreboardImage;
	private ListView newsListView;
	private TextView tab1Text;
	/**
	 * Set to this in onCreate and passed to each requestData call as the receiver of the
	 * callbacks.
	 */
	private HttpHelper.RequestListener requestlistener = null;
	private ListItem newsListItem;
	private LinearLayout ourNewsLayout, otherNewsLayout, adContainer;
	private TextView emptyListText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_layout);
		adContainer = (LinearLayout) findViewById(R.id.adContainer);
		// Initialize advertising helper
		advertisingHelper = new AdvertisingHelper();

		// Set advertising options
		advertisingHelper.setAdvertOptions(this, adContainer);
		// Preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		httpHelper = new HttpHelper(this);

		// Google Analytics
		tracker = GoogleAnalyticsTracker.getInstance();
		// The tracking id comes from preferences; with no stored value, null is passed.
		tracker.startNewSession(prefs.getString("app_anaytics_id", null), this);
		tracker.trackPageView("/News");

		requestlistener = this;
		scoreboardImage = (ImageView) findViewById(R.id.scoreboard_image);
		emptyListText = (TextView) findViewById(R.id.nodata_text);

		mWebView = (WebView) findViewById(R.id.webview);
		ourNewsLayout = (LinearLayout) findViewById(R.id.ournews_layout);
		otherNewsLayout = (LinearLayout) findViewById(R.id.othernews_layout);
		// Tab buttons
		tab1 = (Button) findViewById(R.id.ournews_btn);
		tab2 = (Button) findViewById(R.id.othernews_btn);

		tab1.setBackgroundResource(R.drawable.tab_but_focused);
		tab2.setBackgroundResource(R.drawable.tab_but_unfocused);
		// Same view as tab1, looked up again as a TextView to set its label.
		tab1Text = (TextView) findViewById(R.id.ournews_btn);
		tab1Text.setText("News");
		tab1.setTextColor(Color.BLACK);
		tab2.setTextColor(Color.WHITE);

		toast = new CustomToast(this);
		imageDownloadHelper = new ImageDownloadHelper();

		// Everything below needs the helper. Without it the activity shows a failure toast and
		// finishes, leaving scoreBoard and the list unset.
		if (UpdateService.getDatabaseHelper() != null) {
			databaseHelper = UpdateService.getDatabaseHelper();
			initAdapter();
			initWebview();
			initScoreboard();
			// If the app is being revived restore data and set variables
			Object data = getLastNonConfigurationInstance();
			// Non-null only after a configuration change, when it holds the Bundle built by
			// onRetainNonConfigurationInstance.
			if (data != null) {
				Bundle currentViewData = (Bundle) data;
				if (currentViewData.getString("tabSelection").equals("news")) {
					tabSelection = "news";
					ourNewsLayout.setVisibility(View.VISIBLE);
					otherNewsLayout.setVisibility(View.GONE);
					changeTabButtonState(tabSelection);
					// Passing 0 fetches only when UpdateChecker says the data is stale; the stored
					// rows are drawn at once either way.
					getNews(0);
					displayNews();
				} else if (currentViewData.getString("tabSelection").equals(
						"othernews")) {
					tabSelection = "othernews";
					ourNewsLayout.setVisibility(View.GONE);
					otherNewsLayout.setVisibility(View.VISIBLE);
					changeTabButtonState(tabSelection);
				}
				// if we have no data stored or opening for the first time
			} else {
				tabSelection = "news";
				getNews(0);
				displayNews();
			}
		} else {
			toast.displayToast(getString(R.string.mainmenu_activity_failure),
					Toast.LENGTH_SHORT);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// Stop advertising helper
		if (advertisingHelper != null)
			advertisingHelper.stop();
		// scoreBoard stays null when onCreate finished early, hence the null checks.
		if (scoreBoard != null)
			scoreBoard.stopScoreBoard();
		if (imageDownloadHelper != null)
			imageDownloadHelper.clearCache();
		System.gc();
	}

	// Override this method on orientation change
	// to retain data between view screens
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only the tab is kept; list rows are read again from the database when onCreate runs
		// again.
		Bundle currentViewData = new Bundle();
		currentViewData.putString("tabSelection", tabSelection);
		return (currentViewData);
	}

	public void initWebview() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			// Prevents redirecting to external browser
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});
		// The page address comes from the "app_newsnow_url" preference, falling back to the
		// built-in default.
		mWebView.loadUrl(prefs.getString("app_newsnow_url",
				"http://www.newsnow.co.uk/h/Sport/Football"));
	}

	public void initAdapter() {
		newsAdapter = new NewsAdapter(this);
		newsListView = (ListView) findViewById(R.id.news_list_view);
		newsListView.setClickable(true);
		newsListView.setLongClickable(false);
		// Taps are handled by this activity's onItemClick.
		newsListView.setOnItemClickListener(this);
		LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_view);
		// The list shows this layout whenever the adapter has no items; it holds the message text
		// set by getNews and handleResponse.
		newsListView.setEmptyView(emptyView);
		newsListView.setAdapter(newsAdapter);
	}

	public void initScoreboard() {
		// Initialize scoreboard
		TextView scoreboardTextLayout = (TextView) this
				.findViewById(R.id.scoreboardTextLayout);
		scoreBoard = new ScoreBoard(this, scoreboardTextLayout, databaseHelper);
		// Starts the scoreboard for the team id stored in preferences, or null if none is stored.
		scoreBoard.runScoreBoard(prefs.getString("app_team_id", null));
		// Get the device screen orientation
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		// used to modify the scoreboard on some screen orientations: getOrientation gives the
		// display rotation, and a quarter turn either way (landscape) hides the scoreboard
		SCREEN_ORIENTATION = display.getOrientation();
		if (SCREEN_ORIENTATION == Surface.ROTATION_90
				|| SCREEN_ORIENTATION == Surface.ROTATION_270) {
			// Hide scoreboard
			LinearLayout scoreboard = (LinearLayout) findViewById(R.id.scoreboard);
			scoreboard.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes the clicked view as its argument but does not use it; it only swaps which tab pane is
	 * visible and restyles the buttons.
	 */
	public void ournewsButtonHandler(View target) {
		tabSelection = "news";
		ourNewsLayout.setVisibility(View.VISIBLE);
		otherNewsLayout.setVisibility(View.GONE);
		changeTabButtonState(tabSelection);
	}

	public void othernewsButtonHandler(View target) {
		tabSelection = "othernews";
		ourNewsLayout.setVisibility(View.GONE);
		otherNewsLayout.setVisibility(View.VISIBLE);
		changeTabButtonState(tabSelection);
	}

	/**
	 * Any value other than "news" styles the second tab as selected.
	 */
	public void changeTabButtonState(String button) {
		if (button.equals("news")) {
			tab1.setBackgroundResource(R.drawable.tab_but_focused);
			tab2.setBackgroundResource(R.drawable.tab_but_unfocused);
			tab1.setTextColor(Color.BLACK);
			tab2.setTextColor(Color.WHITE);
		} else {
			tab1.setBackgroundResource(R.drawable.tab_but_unfocused);
			tab2.setBackgroundResource(R.drawable.tab_but_focused);
			tab1.setTextColor(Color.WHITE);
			tab2.setTextColor(Color.BLACK);
		}
	}

	// Draw the news list from the database
	public void displayNews() {
		// Cleared first so that rows from an earlier draw are not shown twice.
		newsItems.clear();
		Cursor newsCursor = databaseHelper.getNews();
		String thumbnail;
		String title;
		String desc;
		String pubdate;
		String source;

		// if there is no data the list's empty view shows the message
		if (newsCursor != null && newsCursor.getCount() > 0) {
			// Display news in ListView
			newsCursor.moveToPosition(0);
			for (int i = 0; i < newsCursor.getCount(); i++) {
				thumbnail = newsCursor.getString(newsCursor
						.getColumnIndex("news_thumbnail"));
				title = newsCursor.getString(newsCursor
						.getColumnIndex("news_title"));
				desc = newsCursor.getString(newsCursor
						.getColumnIndexOrThrow("news_desc"));
				pubdate = newsCursor.getString(newsCursor
						.getColumnIndexOrThrow("news_pubdate"));
				source = newsCursor.getString(newsCursor
						.getColumnIndexOrThrow("news_source"));
				newsListItem = new ListItem();
				// compare hash and check for thumbnails
				if (!newsCursor.getString(
						newsCursor.getColumnIndexOrThrow("news_hash")).equals(
						"false")) {
					newsListItem.setThumbnail(imageDownloadHelper.compareFile(
							"newsThumbs", thumbnail, newsCursor
									.getString(newsCursor
											.getColumnIndexOrThrow("news_hash"))));
				}
				newsListItem.setTitle(title);
				newsListItem.setDescription(desc);
				newsListItem.setPubDate(pubdate);
				newsListItem.setNewsSource(source);
				newsItems.add(newsListItem);
				newsCursor.moveToNext();
			}
			// The adapter is refilled only when rows exist; with an empty cursor it keeps what it
			// already held.
			newsAdapter.clear();
			newsAdapter.addPosts(newsItems);
		}
		if (newsCursor != null) {
			// Closed whenever a cursor was returned, including an empty one.
			newsCursor.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Google Analytics Tracker
		tracker.trackEvent("Clicks", // Category
				"News Item", // Action
				"Clicked on News Item", // Label
				0); // Value
		// Fetches a fresh cursor rather than reading the adapter, so the link comes from the row
		// at the same position in getNews order; tapping the third item reads row 2.
		Cursor newsCursor = databaseHelper.getNews();
		int news_link;
		String news_link_string;
		if (newsCursor != null && newsCursor.getCount() > 0) {
			newsCursor.moveToPosition(position);
			news_link = newsCursor.getColumnIndexOrThrow("news_link");
			news_link_string = newsCursor.getString(news_link);
			// The stored link is URL-decoded twice, so a value such as a%253A becomes a%3A and
			// then a:.
			String decoded_result = (URLDecoder.decode(URLDecoder
					.decode(news_link_string)));
			// ACTION_VIEW lets the system choose an app for the decoded address.
			Intent myIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(decoded_result));
			startActivity(myIntent);
		} else {
			toast.displayToast("This news article is no longer available.",
					Toast.LENGTH_SHORT);
		}
		if (newsCursor != null) {
			newsCursor.close();
		}
	}

	// Handler for the Refresh Button, to allow a user initiated
	// update. The type parameter defines whether to do an update
	// check only.
	public void getNews(int type) {
		// 0 = checkIfUpdateNeeded only
		if (type == 0) {
			// check if we need to update the update the table
			if (UpdateChecker.checkIfUpdateNeeded("news",
					getApplicationContext(), 360)) {
				// When UpdateChecker says the table is current, nothing here runs, and the
				// empty-list text and scoreboard stay as they are.
				emptyListText.setText(getString(R.string.emptylist_gettingdata));
				// The animation started here is stopped at the start of handleResponse, which
				// every callback posts.
				scoreBoard.startAnimateScoreboard(scoreboardImage);
				// The banner shows the previous update time as UpdateChecker formats it.
				scoreBoard.updateScoreBoard(2, 10, "UPDATING.. PREVIOUS: "
						+ UpdateChecker.getDisplayUpdateTime("news", this));
				httpID = 15;
				// All optional request arguments are null, and the feed address is read from
				// preferences on each call.
				httpHelper.requestData(null, httpID, requestlistener,
						prefs.getString("app_newspipe_url", null), null,
						null, null, null, null, null);
			}
		}
		// any other value = a forced reload of data regardless
		else {
			// Same request as above but with no staleness check; the Refresh menu item uses this
			// path.
			emptyListText.setText(getString(R.string.emptylist_gettingdata));
			scoreBoard.startAnimateScoreboard(scoreboardImage);
			scoreBoard.updateScoreBoard(2, 10, "UPDATING.. PREVIOUS: "
					+ UpdateChecker.getDisplayUpdateTime("news", this));
			httpID = 15;
			httpHelper.requestData(null, httpID, requestlistener,
					prefs.getString("app_newspipe_url", null), null, null,
					null, null, null, null);
		}
	}

	// THIS IS DONE WHEN THE DATA IS FOUND ON THE SERVER
	@Override
	public void onComplete(String string, int id, String response) {
		// Only the reply is kept; the string and id arguments are ignored.
		responseString = response;
		// Trimmed so that a reply of [] surrounded by whitespace still counts as empty below.
		responseString = responseString.trim();
		// Posted rather than run here, so parsing and view updates happen on the activity's
		// thread.
		responseHandler.post(handleResponse);
	}

	// Handle the server response and process the data
	private Runnable handleResponse = new Runnable() {
		@Override
		public void run() {
			// Stops the refresh animation whatever the outcome.
			scoreBoard.stopAnimateScoreboard(scoreboardImage);
			JSONArray newsArray = null;
			JSONObject newsData = null;
			// valid response
			if (responseString != null && responseString.length() != 0
					&& !responseString.equals("[]")
					&& !responseString.equals("null")) {
				// separate the data into a JSONArray
				try {
					// The reply must be a JSON object whose value.items holds the entries; a
					// top-level array fails here and is only logged.
					newsData = new JSONObject(responseString);
				} catch (JSONException e) {
					Log.e("News", "News JSONObject exception: " + e);
				}
				try {
					// if the object isnt null process it
					if (newsData != null) {
						// A missing value or items key throws and leaves newsArray null, which
						// falls through to the no-data branch.
						newsArray = newsData.getJSONObject("value")
								.getJSONArray("items");
					} else {
						Log.e("News", "News data is null");
					}
				} catch (JSONException e) {
					Log.e("News", "News exception: " + e);
				}

				// atleast one entry exists
				if (newsArray != null && newsArray.length() > 0) {
					scoreBoard.updateScoreBoard(3, 5, getApplicationContext()
							.getString(R.string.scoreboard_updated_news));
					// update our news table
					if (databaseHelper.isOpen()) {
						// The whole reply string is stored, not the parsed array, with rows marked
						// unread.
						databaseHelper.updateNewsTable(responseString, "unread");
						// draw our news
						displayNews();
						// update the database with this time stamp
						UpdateChecker.setUpdateTime("news", context);
					}
					// no data to update
				} else {
					scoreBoard.updateScoreBoard(1, 5, getApplicationContext()
							.getString(R.string.scoreboard_no_data));
					emptyListText.setText(getApplicationContext().getString(
							R.string.nonews));
					// Redraws from stored rows, so a refresh with no items still shows previously
					// saved news.
					displayNews();
				}
				// not valid data
			} else {
				scoreBoard.updateScoreBoard(1, 5, getApplicationContext()
						.getString(R.string.scoreboard_no_data));
				emptyListText.setText(getApplicationContext().getString(
						R.string.nonews));
				displayNews();
			}
		}
	};

	// THIS IS DONE WHEN CONNECTION PROBLEMS OCCUR
	@Override
	public void onException(Exception ex) {
		// Each failure callback clears responseString, so handleResponse takes its not-valid
		// branch, shows the no-news text and redraws stored rows.
		responseString = null;
		responseHandler.post(handleResponse);
	}

	// THIS IS DONE IF THERE IS A FAILED IO CONNECTION
	@Override
	public void onIOException(IOException iOEx) {
		responseString = null;
		responseHandler.post(handleResponse);
	}

	// THIS IS DONE IF THE FORMATTING ISNT CORRECT
	@Override
	public void onMalformedURLException(MalformedURLException mURLEx) {
		responseString = null;
		responseHandler.post(handleResponse);
	}

	@Override
	public void onFail(String reason) {
		// Failures reported with a reason take the same path; the reason itself is not shown.
		responseString = null;
		responseHandler.post(handleResponse);
	}

	/**
	 * Adds one item with id 0, the id that onOptionsItemSelected treats as Refresh.
	 */
	private void CreateMenu(Menu menu) {
		menu.setQwertyMode(true);
		MenuItem mnu1 = menu.add(0, 0, 0, getApplicationContext().getString(
				R.string.refresh));
		{
			// With qwerty mode on, the alphabetic shortcut a triggers Refresh.
			mnu1.setAlphabeticShortcut('a');
			mnu1.setIcon(R.drawable.menu_refresh);
		}

	}

	// To create the options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		CreateMenu(menu);
		return true;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn = false;
		// Only id 0 is handled; any other item returns false.
		switch (item.getItemId()) {
		case 0:
			// Passing 1 forces a reload however recent the data is.
			getNews(1);
			rtn = true;
			break;
		}
		return rtn;
	}

	// To perform actions on buttons being pressed and released
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first steps through the web view's history, even while the list tab is showing.
			// Only when no history is left is the analytics session sent and closed and the
			// activity finished.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				// Google Analytics Tracker
				tracker.dispatch();
				tracker.stopSession();
				finish();
			}
		}
		return false;
	}
}
