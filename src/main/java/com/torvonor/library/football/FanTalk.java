/*
 * Shows a wall of fan posts held in the local database and keeps it filled from the server in two
 * steps. When nothing is stored, request 13 fetches a page of post ids and a total count. Request
 * 14 then fetches the full posts for the ids returned by getFanTalkNullPosts, after which the
 * offset is moved on and the list is rebuilt. All HTTP callbacks store their outcome in
 * responseString and post handleResponse to a Handler, which reads httpID to tell the two requests
 * apart. REQUESTING_DATA gates the refresh menu item, and LOAD_MORE_POSTS chooses how the
 * follow-up id request is built.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvonor.adapters.FanTalkAdapter;
import com.torvonor.helpers.AdvertisingHelper;
import com.torvonor.helpers.DatabaseHelper;
import com.torvonor.helpers.HttpHelper;
import com.torvonor.helpers.ImageDownloadHelper;
import com.torvonor.helpers.UpdateChecker;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own request listener for every HTTP call and as the click listener for the post
 * list.
 */
public class FanTalk extends Activity implements HttpHelper.RequestListener, AdapterView.OnItemClickListener {
    private GoogleAnalyticsTracker tracker;
    private SharedPreferences prefs;
    /**
     * Read from the "userId" preference in onCreate, so it is null when that preference was never
     * set; it is sent with every request.
     */
    private String USER_ID = "";
    private ListView fanTalkListView;
    private FanTalkListItem fanTalkListItem;
    private FanTalkAdapter fanTalkAdapter;
    private ArrayList<FanTalkListItem> wallPosts = new ArrayList<FanTalkListItem>();
    private MenuItem mnu1;
    private DatabaseHelper databaseHelper;
    private HttpHelper httpHelper;
    /**
     * Set to this in onCreate and passed to each requestData call, so every reply comes back to
     * this activity's callbacks.
     */
    private HttpHelper.RequestListener requestlistener = null;
    /**
     * Holds the trimmed reply text, null for a failure, or the marker "ioexception";
     * handleResponse reads it after the callback has set it.
     */
    private String responseString;
    private Handler responseHandler = new Handler();
    /**
     * Set to 13 or 14 just before a request is sent; handleResponse interprets whatever reply
     * arrives according to the value it finds here.
     */
    private int httpID;
    private TextView emptyListText;
    private boolean REQUESTING_DATA = false;
    private Button moreBtn;
    /**
     * Set by the Load more button and cleared once the id reply is handled, so that reply is
     * followed by getMorePostsFromIds instead of getPostsFromIds.
     */
    private boolean LOAD_MORE_POSTS = false;
    private RelativeLayout footerView;
    private ImageDownloadHelper imageDownloadHelper;
    /**
     * Saved before loading more and restored after the list is rebuilt, so the view stays near the
     * rows the user was reading.
     */
    private int listViewPosition = 0;
    /**
     * These two views and updatedTotalListItem belong to the row last tapped, so onActivityResult
     * can update it in place.
     */
    private TextView updatedTotalCommentsTextView;
    private TextView updatedTotalWavesTextView;
    private FanTalkListItem updatedTotalListItem;
    private AdvertisingHelper advertisingHelper;
    private CustomToast toast;
    private LinearLayout adContainer;
    private ScoreBoard scoreBoard;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fantalk_layout);
        adContainer = (LinearLayout) findViewById(R.id.adContainer);
        advertisingHelper = new AdvertisingHelper();
        advertisingHelper.setAdvertOptions(this, adContainer);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        httpHelper = new HttpHelper(this);
        tracker = GoogleAnalyticsTracker.getInstance();
        // The analytics session uses the id kept in the "app_anaytics_id" preference.
        tracker.startNewSession((prefs.getString("app_anaytics_id", null)), this);
        tracker.trackPageView("/FanTalk");
        emptyListText = (TextView)findViewById(R.id.nodata_text);
        USER_ID = prefs.getString("userId", null);
        requestlistener = this;
        toast = new CustomToast(this);
        imageDownloadHelper = new ImageDownloadHelper();
        // The database comes from the running UpdateService; without it there is nothing to show,
        // so the activity shows a toast and closes.
        if(UpdateService.getDatabaseHelper() != null){
        	databaseHelper = UpdateService.getDatabaseHelper();
        	// When UpdateChecker reports that a refresh is due (checked with 60), stored posts are
        	// dropped and the offset goes back to 0, so the display below fetches again from the
        	// first page.
        	if(UpdateChecker.fantalkPostsRefreshNeeded("FanTalk", getApplicationContext(), 60)){
    			databaseHelper.clearFanTalkData();
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.putInt("fantalkCurrentOffset", 0);
    			editor.commit();
    			UpdateChecker.setCleanRecordsTime("FanTalk", FanTalk.this);
    		}
            // The adapter has to exist before displayFanTalkPosts, which clears it first thing.
            initAdapter();
            displayFanTalkPosts(null);
            initScoreboard();
        }else{
			toast.displayToast(getString(R.string.mainmenu_activity_failure), 0);
			finish();
		}
    }
   
    @Override
    public void onResume(){
    	super.onResume();
    	// Notifications from UpdateService are blocked only while this screen is in the
    	// foreground; onPause lifts the block.
    	if(UpdateService.isAlive()){
    		UpdateService.blockNotification = true;
    	}
    	// scoreBoard stays null when the layout has no scoreboard view, so both lifecycle methods
    	// check it first.
    	if(scoreBoard != null){
    		scoreBoard.runScoreBoard(prefs.getString("app_team_id", null));
    	}
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	if(UpdateService.isAlive()){
    		UpdateService.blockNotification = false;
    	}
    	if(scoreBoard != null){
    		scoreBoard.stopScoreBoard();
    	}
    }
    
    @Override
    protected void onDestroy(){
		super.onDestroy();
		if(advertisingHelper != null){
			advertisingHelper.stop();
		}
		if(imageDownloadHelper != null){
    		imageDownloadHelper.clearCache();
    	}
		// Ads are stopped and cached avatar images cleared before the activity goes away.
		System.gc();
	}
    
    public void initAdapter(){
    	fanTalkAdapter = new FanTalkAdapter(this);
        // A fresh list, so that no rows from an earlier adapter are kept.
        wallPosts = new ArrayList<FanTalkListItem>();
        fanTalkListView = (ListView)findViewById(R.id.fantalk_list_view);
        fanTalkListView.setClickable(true);
        fanTalkListView.setOnItemClickListener(this);
        fanTalkListView.setLongClickable(false);
        // The footer holding the Load more button comes from its own layout and is found again
        // through its R.id.footer view.
        footerView = (RelativeLayout)((LayoutInflater.from(this)).inflate(R.layout.fantalk_listfooter, null)).findViewById(R.id.footer);
        moreBtn =  (Button)footerView.findViewById(R.id.more_btn);
        // The footer is added before setAdapter, because older ListView versions accept footers
        // only before an adapter is set.
        fanTalkListView.addFooterView(footerView);
        LinearLayout emptyView = (LinearLayout)findViewById(R.id.fantalk_empty_view);
        fanTalkListView.setEmptyView(emptyView);
        fanTalkListView.setAdapter(fanTalkAdapter);
    }
    
    public void initScoreboard(){
    	TextView scoreboardTextLayout = (TextView)findViewById(R.id.scoreboardTextLayout);
    	if(scoreboardTextLayout != null){
  	  		scoreBoard = new ScoreBoard(this, scoreboardTextLayout, databaseHelper);
  	  	}
    }
    
    public void getFanTalkIds(){
    	// Marks a fetch as running, so the refresh menu item shows as unavailable until
    	// handleResponse or a redisplay clears the flag.
    	REQUESTING_DATA = true;
    	emptyListText.setText(getString(R.string.emptylist_gettingdata));
    	int totalPosts = prefs.getInt("fantalkTotalPosts", 0);
    	int currentOffset = prefs.getInt("fantalkCurrentOffset", 0);
    	// The stored offset is used only when it lies strictly between 0 and the total. For
    	// example, with a total of 25, an offset of 10 sends "10", but an offset of 0 or 30 sends
    	// "0".
    	if(currentOffset > 0 && currentOffset < totalPosts){
    		httpID = 13;
    		httpHelper.requestData(null, httpID, requestlistener, getString(R.string.app_id), USER_ID, currentOffset+"", null, null, null, null);
    	}else{
    		httpID = 13;
    		httpHelper.requestData(null, httpID, requestlistener, getString(R.string.app_id), USER_ID, "0", null, null, null, null);
    	}
    }
    
    public void getPostsFromIds(){

    	// The ids come from getFanTalkNullPosts, and latestPostId is the newest post already
    	// stored.
    	Cursor postsCursor = databaseHelper.getFanTalkNullPosts();
    	long latestPostId = databaseHelper.getLatestFanTalkPostId();
    	if(postsCursor.getCount() != 0){
			postsCursor.moveToPosition(0);
			StringBuilder arrayStringBuilder = new StringBuilder();
			for(int i=0; i<postsCursor.getCount(); i++){
				int idInt = postsCursor.getColumnIndexOrThrow("fantalk_check_id");
				long postId = postsCursor.getLong(idInt);
				// Only ids newer than the newest stored post are requested. When none qualify,
				// nothing is sent and refresh stays available.
				if(postId > latestPostId){
					arrayStringBuilder.append(postId + "");
					arrayStringBuilder.append(",");
				}
				postsCursor.moveToNext();
			}
			if(arrayStringBuilder.length() > 0){
				// Drops the trailing comma, so ids 41 and 42 become "41,42".
				String postsArrayString = arrayStringBuilder.substring(0, arrayStringBuilder.length()-1);
				httpID = 14;
				REQUESTING_DATA = true;
				// Request 14 asks for the full posts for these ids, with "all".
				httpHelper.requestData(null, httpID, requestlistener, getString(R.string.app_id), USER_ID, postsArrayString, "all", null, null, null);
			}else{
				Log.e("Fantalk", "arrayStringBuilder is null");
			}
		}else{
			// When there are no ids at all, the footer is hidden so that Load more disappears.
			Log.e("Fantalk", "missingPostsCursor is null");
			footerView.setVisibility(View.GONE);
		}
		postsCursor.close();
    }
    
    /**
     * Unlike getPostsFromIds, this does not compare ids with the newest stored post, so every id
     * from the cursor is requested, older ones included.
     */
    public void getMorePostsFromIds(){
    	Cursor morePostsCursor = databaseHelper.getFanTalkNullPosts();
    	if(morePostsCursor.getCount() != 0){
    		morePostsCursor.moveToPosition(0);
    		StringBuilder arrayStringBuilder = new StringBuilder();
    		for(int i=0; i<morePostsCursor.getCount(); i++){
				int idInt = morePostsCursor.getColumnIndexOrThrow("fantalk_check_id");
				final long postId = morePostsCursor.getLong(idInt);
				arrayStringBuilder.append(postId + "");
				arrayStringBuilder.append(",");
				morePostsCursor.moveToNext();
			}
    		if(arrayStringBuilder.length() > 0){
				String postsArrayString = arrayStringBuilder.substring(0, arrayStringBuilder.length()-1);
				httpID = 14;
				REQUESTING_DATA = true;
				httpHelper.requestData(null, httpID, requestlistener, getString(R.string.app_id), USER_ID, postsArrayString, "all", null, null, null);
    		}
    	}else{
    		// No ids means there is nothing more to load, so the footer is hidden.
    		footerView.setVisibility(View.GONE);
    	}
    	morePostsCursor.close();
    }
    
    /**
     * Rebuilds the list from the database on every call. A freshly posted item, if one is given,
     * goes first, followed by the other stored posts. If no posts are stored, it starts a network fetch
     * instead.
     */
    public void displayFanTalkPosts(String newPostId){
    	// Both the backing list and the adapter are emptied first, so a rebuild never leaves rows
    	// twice.
    	wallPosts.clear();
    	fanTalkAdapter.clear();
    	
    	if(newPostId != null){
    		// The new post is read on its own by id, so it can be placed first.
    		Cursor newPostCursor = databaseHelper.getSingleFanTalkPost(newPostId);
    		if(newPostCursor.getCount() != 0 && newPostCursor != null){
    			newPostCursor.moveToPosition(0);
    			String userLnkId = newPostCursor.getString(newPostCursor.getColumnIndex("fantalk_lnk_user_id"));
    			String displayName = newPostCursor.getString(newPostCursor.getColumnIndex("fantalk_displayname"));
    			String wallTextString = newPostCursor.getString(newPostCursor.getColumnIndexOrThrow("fantalk_text"));
    			String postId = newPostCursor.getString(newPostCursor.getColumnIndexOrThrow("fantalk_id"));
    			String datetime = newPostCursor.getString(newPostCursor.getColumnIndexOrThrow("fantalk_datetime"));
    			String numberOfComments = newPostCursor.getString(newPostCursor.getColumnIndexOrThrow("fantalk_totalcomments"));
    			long mood = newPostCursor.getLong(newPostCursor.getColumnIndexOrThrow("fantalk_mood"));
    			long adminLink = newPostCursor.getLong(newPostCursor.getColumnIndexOrThrow("fantalk_admin_link"));
    			String adminLinkUrl = newPostCursor.getString(newPostCursor.getColumnIndexOrThrow("fantalk_admin_link_url"));
    			String commentsAllowed = newPostCursor.getString(newPostCursor.getColumnIndexOrThrow("fantalk_comments_allowed"));
    			String avatarExists = newPostCursor.getString(newPostCursor.getColumnIndexOrThrow("fantalk_avatar_exists"));
    			String waves = newPostCursor.getString(newPostCursor.getColumnIndexOrThrow("fantalk_waves"));
    			String waved = newPostCursor.getString(newPostCursor.getColumnIndexOrThrow("fantalk_waved"));
    			fanTalkListItem = new FanTalkListItem();
    			fanTalkListItem.setUserLnkId(userLnkId);
    			fanTalkListItem.setPostText(wallTextString);
    			fanTalkListItem.setDisplayName(displayName);
    			fanTalkListItem.setPostId(postId);
    			fanTalkListItem.setNumberOfComments(numberOfComments);
    			fanTalkListItem.setDateTimeText(datetime);
    			fanTalkListItem.setAdminLink(adminLink);
    			fanTalkListItem.setAdminLinkUrl(adminLinkUrl);
    			fanTalkListItem.setCommentsAllowed(commentsAllowed);
    			fanTalkListItem.setWaves(waves);
    			fanTalkListItem.setWaved(waved);
    			// Any value other than "false" loads the user's picture; every other post below
    			// goes through compareFile instead, which is also given this value.
    			if(!avatarExists.equals("false")){
        			fanTalkListItem.setAvatar(imageDownloadHelper.getImage("userProfilePictures", userLnkId));
    			}else{
    				fanTalkListItem.setAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.no_avatar));
    			}
    			// The six mood values map to three images: 0 and 3 happy, 1 and 4 normal, 2 and 5
    			// sad. Any other value leaves both the mood image and the mood id unset.
    			if(mood == 0){
    				fanTalkListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_happy));
    				fanTalkListItem.setMoodId(mood);
    			}else if(mood == 1){
    				fanTalkListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_normal));
    				fanTalkListItem.setMoodId(mood);
    			}else if(mood == 2){
    				fanTalkListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_sad));
    				fanTalkListItem.setMoodId(mood);
    			}else if(mood == 3){
    				fanTalkListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_happy));
    				fanTalkListItem.setMoodId(mood);
    			}else if(mood == 4){
    				fanTalkListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_normal));
    				fanTalkListItem.setMoodId(mood);
    			}else if(mood == 5){
    				fanTalkListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_sad));
    				fanTalkListItem.setMoodId(mood);
    			}
    			wallPosts.add(fanTalkListItem);
    		}else{
    			Log.e("FanTalk","Error");
    		}
    		newPostCursor.close();
    	}
    	
    	// Every stored post is added after the optional new one.
    	Cursor fanTalkPostsCursor = databaseHelper.getFanTalkPosts();
    	if(fanTalkPostsCursor.getCount() != 0 && fanTalkPostsCursor != null){
    		fanTalkPostsCursor.moveToPosition(0);
    		for(int i=0; i<fanTalkPostsCursor.getCount(); i++){
    			String userLnkId = fanTalkPostsCursor.getString(fanTalkPostsCursor.getColumnIndex("fantalk_lnk_user_id"));
    			String displayName = fanTalkPostsCursor.getString(fanTalkPostsCursor.getColumnIndex("fantalk_displayname"));
    			String wallTextString = fanTalkPostsCursor.getString(fanTalkPostsCursor.getColumnIndexOrThrow("fantalk_text"));
    			String postId = fanTalkPostsCursor.getString(fanTalkPostsCursor.getColumnIndexOrThrow("fantalk_id"));
    			String datetime = fanTalkPostsCursor.getString(fanTalkPostsCursor.getColumnIndexOrThrow("fantalk_datetime"));
    			String numberOfComments = fanTalkPostsCursor.getString(fanTalkPostsCursor.getColumnIndexOrThrow("fantalk_totalcomments"));
    			long mood = fanTalkPostsCursor.getLong(fanTalkPostsCursor.getColumnIndexOrThrow("fantalk_mood"));
    			long adminLink = fanTalkPostsCursor.getLong(fanTalkPostsCursor.getColumnIndexOrThrow("fantalk_admin_link"));
    			String adminLinkUrl = fanTalkPostsCursor.getString(fanTalkPostsCursor.getColumnIndexOrThrow("fantalk_admin_link_url"));
    			String commentsAllowed = fanTalkPostsCursor.getString(fanTalkPostsCursor.getColumnIndexOrThrow("fantalk_comments_allowed"));
    			String avatarExists = fanTalkPostsCursor.getString(fanTalkPostsCursor.getColumnIndexOrThrow("fantalk_avatar_exists"));
    			String waves = fanTalkPostsCursor.getString(fanTalkPostsCursor.getColumnIndexOrThrow("fantalk_waves"));
    			String waved = fanTalkPostsCursor.getString(fanTalkPostsCursor.getColumnIndexOrThrow("fantalk_waved"));
    			fanTalkListItem = new FanTalkListItem();
    			fanTalkListItem.setUserLnkId(userLnkId);
    			fanTalkListItem.setPostText(wallTextString);
    			fanTalkListItem.setDisplayName(displayName);
    			fanTalkListItem.setPostId(postId);
    			fanTalkListItem.setNumberOfComments(numberOfComments);
    			fanTalkListItem.setDateTimeText(datetime);
    			fanTalkListItem.setAdminLink(adminLink);
    			fanTalkListItem.setAdminLinkUrl(adminLinkUrl);
    			fanTalkListItem.setCommentsAllowed(commentsAllowed);
    			fanTalkListItem.setWaves(waves);
    			fanTalkListItem.setWaved(waved);
    			if(!avatarExists.equals("false")){
    				fanTalkListItem.setAvatar(imageDownloadHelper.compareFile("userProfilePictures", userLnkId, avatarExists));
    			}else{
    				fanTalkListItem.setAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.no_avatar));
    			}
    			if(mood == 0){
    				fanTalkListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_happy));
    				fanTalkListItem.setMoodId(mood);
    			}else if(mood == 1){
    				fanTalkListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_normal));
    				fanTalkListItem.setMoodId(mood);
    			}else if(mood == 2){
    				fanTalkListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_sad));
    				fanTalkListItem.setMoodId(mood);
    			}else if(mood == 3){
    				fanTalkListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_happy));
    				fanTalkListItem.setMoodId(mood);
    			}else if(mood == 4){
    				fanTalkListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_normal));
    				fanTalkListItem.setMoodId(mood);
    			}else if(mood == 5){
    				fanTalkListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_sad));
    				fanTalkListItem.setMoodId(mood);
    			}
    			// The new post, already listed first, is not listed again.
    			if(!postId.equals(newPostId)){
    				wallPosts.add(fanTalkListItem);
    			}
    			fanTalkPostsCursor.moveToNext();
        	}
    		fanTalkPostsCursor.close();
    		// The adapter receives the whole list in one call, after the loop.
    		fanTalkAdapter.addPosts(wallPosts);

    		// Returns to the row saved by moreBtnHandler, which is 0 until Load more has been
    		// used.
    		fanTalkListView.setSelection(listViewPosition);
    		footerView.setVisibility(View.VISIBLE);
    		// The refresh menu item becomes available again here, after stored posts have been
    		// displayed, or in handleResponse when a fetch ends without them.
    		REQUESTING_DATA = false;
    	}else{
    		// An empty store starts the id fetch. Once the posts are saved, handleResponse calls
    		// this method again and the rows appear.
    		getFanTalkIds();
    		fanTalkPostsCursor.close();
    	}
    }
    
    private void CreateMenu(Menu menu) {
        menu.setQwertyMode(true);
        // The one item has id 0, which onOptionsItemSelected matches.
        mnu1 = menu.add(0, 0, 0, getApplicationContext().getString(R.string.fantalk_refresh_all));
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
	public boolean onPrepareOptionsMenu(Menu menu){
    	// Runs each time before the menu is shown, so the item's title and enabled state follow
    	// the current fetch state.
    	if(REQUESTING_DATA){
    		 mnu1.setTitle(R.string.fantalk_refresh_unavailable);
    		 mnu1.setEnabled(false);
    	}else{
    		 mnu1.setTitle(R.string.fantalk_refresh_all);
    		 mnu1.setEnabled(true);
    	}
    	return true;
    }
        
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;
        switch (item.getItemId()) {
            case 0:
            	// A full refresh resets the offset and empties the posts table. If the delete
            	// succeeds, the rebuild finds nothing stored and fetches again from the first
            	// page.
            	SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt("fantalkCurrentOffset", 0);
        		editor.commit();
            	boolean deleteSuccess = databaseHelper.clearFanTalkData();
            	if(deleteSuccess){
            		REQUESTING_DATA = true;
            		displayFanTalkPosts(null);
            	}
                result = true;
                break;
        }
        // True only for item 0.
        return result;
    }
    
    public void moreBtnHandler(View target){
    	moreBtn.setText(R.string.fantalk_updating);
    	LOAD_MORE_POSTS = true;
    	// Remembers the first visible row so the rebuilt list can return to it.
    	listViewPosition = fanTalkListView.getFirstVisiblePosition();
    	// Uses the stored offset; the flag set above makes the id reply go to getMorePostsFromIds.
    	getFanTalkIds();
    }
    
    public void postmessageBtnHandler(View target){
    	// Posting takes a registered user with a confirmed profile. Otherwise the sign-up or
    	// profile screen opens in place of this one. Only the last case returns here through
    	// onActivityResult.
    	if(!prefs.getBoolean("registered", false)){
		    Intent loginIntent = new Intent(this, FanTalkSignUp.class);
		    loginIntent.putExtra("type", "register");
		    startActivity(loginIntent);
		    finish();
		}else{
			if(!prefs.getBoolean("confirmedProfile", false)){
				Intent loginIntent = new Intent(this, FanTalkProfile.class);
			    loginIntent.putExtra("type", "register");
			    startActivity(loginIntent);
			    toast.displayToast("Please confirm your FanTalk Membership before posting is allowed.", 0);
			    finish();
			}else{
				Intent intent = new Intent(this, FanTalkNewMessage.class);
				startActivityForResult(intent, 0);
			}
		}
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    	// The comments screen receives every field of the tapped post, so it can draw the post
    	// without reading it again.
    	Intent intent = new Intent(this, FanTalkComments.class);
    	FanTalkListItem item = fanTalkAdapter.getItem(position);
    	intent.putExtra("userLnkId", String.valueOf(item.getUserLnkId()));
    	intent.putExtra("displayName", String.valueOf(item.getDisplayName()));
    	intent.putExtra("postText", item.getPostText());
    	intent.putExtra("moodId", item.getMoodId());
    	intent.putExtra("postId", item.getPostId());
    	intent.putExtra("datetime", item.getDateTimeText());
    	intent.putExtra("commentsAllowed", item.getCommentsAllowed());
    	intent.putExtra("waved", item.getWaved());
    	intent.putExtra("waves", item.getWaves());
    	// Keeps the tapped row's count views and item so the totals can be changed in place when
    	// the comments screen returns.
    	updatedTotalCommentsTextView = (TextView)view.findViewById(R.id.comments_number);
    	updatedTotalWavesTextView = (TextView)view.findViewById(R.id.waves_number);
    	updatedTotalListItem = fanTalkAdapter.getItem(position);
    	startActivityForResult(intent, 0);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
			// Back sends any pending analytics hits and ends the session before closing.
			case KeyEvent.KEYCODE_BACK:
				tracker.dispatch();
			    tracker.stopSession(); 
			    finish();
			    break;
		}
		return false;
	}

	@Override
	public void onComplete(String responseRef, int responseHttpCode, 
			String response) {
		// The reply is trimmed and handed to handleResponse through the Handler, so the list is
		// updated on the thread that created the Handler.
		responseString = response.trim();
		responseHandler.post(handleResponse);
	}

	@Override
	public void onException(Exception e) {
		responseString = null;
		responseHandler.post(handleResponse);
	}

	@Override
	public void onIOException(IOException e) {
		// The "ioexception" marker tells handleResponse to skip the reply without showing the
		// no-data text; the other failures set null, which does show it.
		responseString = "ioexception";
		responseHandler.post(handleResponse);
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		responseString = null;
		responseHandler.post(handleResponse);
	}
	
	@Override
	public void onFail(String response) {
		responseString = null;
		responseHandler.post(handleResponse);
	}
	
	private Runnable handleResponse = new Runnable(){
		public void run(){
			// Every reply, failed or empty ones too, ends the fetch; a follow-up request 14 sets
			// REQUESTING_DATA again.
			REQUESTING_DATA = false;
			moreBtn.setText(R.string.fantalk_loadmore);
			// A null, empty or "[]" reply only shows the no-data text.
			if(responseString == null || responseString.length() == 0 || responseString.equals("[]")){
    			emptyListText.setText(FanTalk.this.getApplicationContext().getString(R.string.nodata));
			}else{
				// For the "ioexception" marker, nothing is done beyond the flag and button reset
				// above.
				if(!responseString.equals("ioexception")){
					if(httpID == 14){
						// Once the posts are saved, the offset moves on by 10 per page, for
						// example from 10 to 20, and the list is rebuilt. If saving fails, the
						// activity shows a toast and closes.
						if(databaseHelper.addFanTalkPosts(responseString, 0)){
			    			
			                int currentOffset = 10 + prefs.getInt("fantalkCurrentOffset", 0);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("fantalkCurrentOffset", currentOffset);
							editor.commit();
							
			    			displayFanTalkPosts(null);
			    		}else{
			    			toast.displayToast("There was a serious error, so have quit FanTalk. Please email support@fanclub.example with error code 111", 0);
			    			finish();
			    		}
					}
					// The id reply is a JSON object. Its "getfantalkcheck" list of ids must not be
					// "[]", and its "gettotalwallposts" total is stored only when made of digits
					// alone; otherwise no ids are saved and nothing more is fetched.
					if(httpID == 13){
						try {
			    			final JSONObject wallJsonResponse = new JSONObject(responseString);
			    			if(wallJsonResponse != null && !wallJsonResponse.getString("getfantalkcheck").equals("[]")){
				    			String totalPosts = wallJsonResponse.getString("gettotalwallposts");
				    			if(checkForNumber(totalPosts)){
					    			SharedPreferences.Editor editor = prefs.edit();
						    		editor.putInt("fantalkTotalPosts", Integer.parseInt(totalPosts));
						    		editor.commit();
							    	// Saves the id rows that the follow-up methods read back
							    	// through getFanTalkNullPosts.
							    	if(databaseHelper.addFanTalkCheck(responseString)){
							    		if(LOAD_MORE_POSTS){
							    			LOAD_MORE_POSTS = false;
							    			getMorePostsFromIds();
							    		}else{
							    			getPostsFromIds();
							    		}
							    	}else{
							    		Log.e("FanTalk", "Failed to save fantalkcheck for http13");
							    	}
				    			}
			    			}else{
			    				emptyListText.setText(FanTalk.this.getApplicationContext().getString(R.string.nodata));
			    			}
						} catch (JSONException e) {
							// A reply that is not valid JSON is only logged, so the list stays as
							// it was.
							Log.e("FanTalk", "Exception on response 13: " + e);
						}
					}
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only the result code is checked, so results from both the comments screen and the
		// new-message screen come through here.
		switch(resultCode){
			case RESULT_OK:
				if(updatedTotalListItem != null){
					// The tapped row's comment count is read again from the database, and its
					// waves are set to "0" in the item and on screen.
					String comments = databaseHelper.getNumComments(updatedTotalListItem.getPostId());
					updatedTotalListItem.setNumberOfComments(comments);
					updatedTotalCommentsTextView.setText(comments);
					updatedTotalListItem.setWaves("0");
					updatedTotalWavesTextView.setText("0");
				}
				// The offset returns to 0, and the list is rebuilt with the returned "postID"
				// first; with no such extra, the rebuild is a plain one.
				SharedPreferences.Editor editor = prefs.edit();
	    		editor.putInt("fantalkCurrentOffset", 0);
	    		editor.commit();
				displayFanTalkPosts(data.getStringExtra("postID"));
				fanTalkListView.setSelection(0);
        		break;
        }
	}
	
	/**
	 * True when every character is a digit, so "25" passes while "-3" and "2.5" do not. An empty
	 * string returns true, since the loop never runs.
	 */
	public boolean checkForNumber(final String inputString){
	    boolean isInt = true;
	    for(int i=0; i<inputString.length(); i++){
	    	if(!Character.isDigit(inputString.charAt(i))) {
	    		isInt=false;
	    		break;
	    	}
	    }
	    return isInt;
	}
	
	/**
	 * The clicked view's id is used as an index into wallPosts, and that post's admin link opens
	 * through ACTION_VIEW.
	 */
	public void adminClickHandler(View v){
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wallPosts.get(v.getId()).getAdminLinkUrl()));
		startActivity(viewIntent);
	}
}
