/*
 * Shows one fan talk post at the top of a list and its comments below it, and lets the user wave
 * at, report or delete the post or add a comment. The post's details come from intent extras, and
 * the activity finishes with RESULT_CANCELED if the extras or the shared database helper are
 * missing. The list is always rebuilt from the local database. A server fetch (request code 8)
 * replaces the stored comments and then redraws the list. Wave, delete and report requests go
 * through HttpHelper, whose callbacks store the reply in shared fields and post a runnable to the
 * main thread, which branches on the echoed request code. Pressing back returns RESULT_OK when a
 * comment or wave was posted, so the caller knows to refresh.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonor.adapters.FanTalkCommentsAdapter;
import com.torvonor.helpers.AdvertisingHelper;
import com.torvonor.helpers.DatabaseHelper;
import com.torvonor.helpers.HttpHelper;
import com.torvonor.helpers.ImageDownloadHelper;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpHelper reports each request's outcome through the RequestListener callbacks. The report
 * confirmation dialog calls onButtonOneClick or onButtonTwoClick through
 * CustomAlertDialogListener.
 */
public class FanTalkComments extends Activity implements HttpHelper.RequestListener, CustomAlertDialogListener {
	
	// UI Components
    private ListView commentsListView;
    private CustomToast toast;
    private TextView displayNameOrig;
    private TextView postTextOrig;
    private Button waveButton;
	private Button reportButton;
	private Button deleteMainPostButton;
	private Button postCommentButton;
	private ImageView posterAvatar;
	private ImageView moodAvatar;
	private LinearLayout adContainer;
	private AdvertisingHelper advertisingHelper;
	
	// Dialogs
	private CustomDialog dialog;
	private CustomAlertDialog choiceDialog;
	
	// Data components
	private ArrayList<FanTalkListItem> fanTalkComments = new ArrayList<FanTalkListItem>();
	private FanTalkCommentsAdapter commentsPostAdapter;
	private ScoreBoard scoreBoard;
	private DatabaseHelper databaseHelper;
	private ImageDownloadHelper imageDownloadHelper;
	/**
	 * A scratch reference that each new row item overwrites. The list holds the items, so nothing
	 * reads this field after a row is added.
	 */
	private FanTalkListItem fanTalkCommentListItem;
	private String postId;
	private String displayName;
	private String postText;
	private long moodId;
	/**
	 * "0" lets comments be fetched and posted. Any other value hides the post button and shows a
	 * comments-disabled row.
	 */
	private String commentsAllowed;
	/**
	 * Holds the string "true" or "false" and is compared with equals, so a null value here throws.
	 */
	private String waved;
	private int waves;
	/**
	 * Null when no user is logged in. The button setup below treats that as a guest view.
	 */
	private String USER_ID;
	private String userLnkId;
	
	// HttpHelper
	private HttpHelper httpHelper;
	/**
	 * Set to this in onCreate and passed with every request, so every reply comes back to this
	 * activity's callbacks.
	 */
	private HttpHelper.RequestListener requestlistener = null;
	/**
	 * Holds the code of the most recent request (8 comments, 9 delete, 11 report, 28 wave).
	 * onComplete sets it to the code the reply echoes, so each reply is handled by the branch of
	 * its own request.
	 */
	private int httpID;
	/**
	 * Written by the network callbacks and read by the response runnable on the main thread.
	 * Failures set it to null.
	 */
	private String responseString;
	
	/**
	 * Created when the activity is constructed on the main thread, so runnables posted from
	 * network callbacks run on the main thread and can touch views.
	 */
	private Handler responseHandler = new Handler();
	
	// Google analytics
	private GoogleAnalyticsTracker tracker;
	
	// SharedPreferences
	private SharedPreferences prefs;
	
	// Booleans
	private boolean INIT_DISPLAY = false;
	/**
	 * These two flags decide the result sent back on the back key.
	 */
	private boolean POSTED_COMMENT = false;
	private boolean POSTED_WAVE = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Window features must be requested before setContentView, or the platform throws.
	    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    this.setContentView(R.layout.fantalkcomments_layout);
	    
	    // Load up advertising
        adContainer = (LinearLayout) findViewById(R.id.adContainer);
        advertisingHelper = new AdvertisingHelper();
        advertisingHelper.setAdvertOptions(this, adContainer);
        
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);

		httpHelper = new HttpHelper(this);
		
		toast = new CustomToast(this);
		
		// Analytics tracking
        tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(prefs.getString("app_anaytics_id", null), this);
        tracker.trackPageView("/FanTalkComments");
		
		// HttpHelper vars
	    requestlistener = this;
	    
	    imageDownloadHelper = new ImageDownloadHelper();
	    
	    // Custom dialog
	    dialog = new CustomDialog(this);
        
	    // Custom alert dialog
	    choiceDialog = new CustomAlertDialog(this, this, "Are you sure?", "Yes", "No");
	    
	    // Get user id
	    USER_ID = prefs.getString("userId", null);
	    
	    Bundle b = this.getIntent().getExtras();
	    
	    if (b != null) {
	       userLnkId = b.getString("userLnkId");
	       postId = b.getString("postId");
	       displayName = b.getString("displayName");
	       postText = b.getString("postText");
	       moodId = b.getLong("moodId");
	       commentsAllowed = b.getString("commentsAllowed");
	       waved = b.getString("waved");
	       // The wave count arrives as a string, so a missing or non-numeric extra throws
	       // NumberFormatException here.
	       waves = Integer.parseInt(b.getString("waves"));
	    } else {
	    	Intent returnIntent = new Intent();
        	setResult(RESULT_CANCELED, returnIntent);
        	finish();
        	return;
	    }
	    
	    // See if there is any retained data stored when orientation changes
	    final Object previousViewObject = getLastNonConfigurationInstance();
	    
	    // Set the variables
	    if (previousViewObject != null) {
	    	// A bundle retained across rotation overrides the intent's waved value and wave count.
	    	// Otherwise a wave toggled before rotating would show its old state again.
	    	final Bundle previousSavedView = (Bundle) previousViewObject;
	    	waved = previousSavedView.getString("waved");
	    	waves = previousSavedView.getInt("waves");
	    	POSTED_WAVE = previousSavedView.getBoolean("POSTED_WAVE");
	    	POSTED_COMMENT = previousSavedView.getBoolean("POSTED_COMMENT");
	    }
	    
	    // initAdapter reads displayName, postText, userLnkId and moodId, so it must run after the
	    // extras are read.
	    initAdapter();
	    
	    waveButton = (Button) findViewById(R.id.wave_btn);
	    deleteMainPostButton = (Button) findViewById(R.id.delete_btn);
	    reportButton = (Button) findViewById(R.id.report_btn);
	    if (userLnkId.equals("1")) {
	    	reportButton.setVisibility(View.INVISIBLE);
	    }
	    postCommentButton = (Button) findViewById(R.id.postcomment_btn);
	    
	    if (commentsAllowed.equals("1")) {
	    	postCommentButton.setVisibility(View.GONE);
	    }
	    
	    // The post's owner sees only the delete button. Other logged-in users see a wave button
	    // labelled with the current wave state.
	    if (USER_ID != null) {
	    	if (USER_ID.equals(userLnkId)) {
	    		deleteMainPostButton.setVisibility(View.VISIBLE);
	    		reportButton.setVisibility(View.GONE);
	    		waveButton.setVisibility(View.GONE);
	    	} else {
	    		deleteMainPostButton.setVisibility(View.GONE);
		    	Log.e("FanTalkComments", "Waved: " + waved);
		    	if (waved.equals("true")) {
		    		waveButton.setText("-1 Wave");
		    	} else {
		    		waveButton.setText("+1 Wave");
		    	}
	    	}
	    } else {
	    	// Not logged in
	    	waveButton.setVisibility(View.GONE);
    		deleteMainPostButton.setVisibility(View.GONE);
    		reportButton.setVisibility(View.GONE);
	    }
	    
	    // Check if database is running
        if (UpdateService.getDatabaseHelper() != null) {
        	databaseHelper = UpdateService.getDatabaseHelper();
        } else {
        	Intent returnIntent = new Intent();
        	setResult(RESULT_CANCELED, returnIntent);
        	finish();
        	return;
        }
        
        // The order matters: the scoreboard needs databaseHelper, INIT_DISPLAY must be true before
        // the first display pass, and the cached comments are shown before the network refresh
        // starts.
        initScoreboard();
        INIT_DISPLAY = true;
        displayFanTalkComments();
        getAllComments();
		
	}

	/**
	 * Only the wave state and count and the two result flags survive rotation. Everything else is
	 * read again from the intent extras.
	 */
	public Object onRetainNonConfigurationInstance() {
		// Get important information (before orientation change)
		final Bundle retainedData = new Bundle();
		retainedData.putString("waved", waved);
		retainedData.putInt("waves", waves);
		retainedData.putBoolean("POSTED_WAVE", POSTED_WAVE);
		retainedData.putBoolean("POSTED_COMMENT", POSTED_COMMENT);
		
        return retainedData; 
	}

	public void onResume() {
		super.onResume();
		
		// Notifications from the update service are blocked while this screen is in front. onPause
		// unblocks them.
		if (UpdateService.isAlive()) {
			UpdateService.blockNotification = true;
		}
		
		if (scoreBoard != null) {
			scoreBoard.runScoreBoard(prefs.getString("app_team_id", null));
		}
	}

	public void onPause() {
		super.onPause();
		
		if (UpdateService.isAlive()) {
			UpdateService.blockNotification = false;
		}

		if (scoreBoard != null) {
			scoreBoard.stopScoreBoard();
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		// Stop advertising
		if (advertisingHelper != null) {
			advertisingHelper.stop();
		}
		
		if (scoreBoard != null) {
			scoreBoard.stopScoreBoard();
		}
		
		if (imageDownloadHelper != null) {
			imageDownloadHelper.clearCache();
		}
		
		System.gc();
	}
    
    /**
     * Sets up the comment list with a header that shows the original post, its poster's avatar and
     * its mood icon. The list starts empty until displayFanTalkComments fills it.
     */
    public void initAdapter() {
    	
    	commentsPostAdapter = new FanTalkCommentsAdapter(this);
        fanTalkComments = new ArrayList<FanTalkListItem>();
    	
	    commentsListView = (ListView) findViewById(R.id.comments_list_view);
		commentsListView.setClickable(false);
		commentsListView.setLongClickable(false);
	    
	    LayoutInflater inflater = LayoutInflater.from(this);
	    View convertView = inflater.inflate(R.layout.fantalkcomments_listheader, null);
	    LinearLayout headerView = (LinearLayout) convertView.findViewById(R.id.header);
	    
	    displayNameOrig = (TextView) headerView.findViewById(R.id.display_name_orig);
	    displayNameOrig.setText(displayName);
	    
        postTextOrig = (TextView) headerView.findViewById(R.id.post_text_orig);
        postTextOrig.setText(postText);
        
        posterAvatar = (ImageView) convertView.findViewById(R.id.icon_pic);

        // Uses the poster's cached profile picture if the download helper has one, otherwise the
        // default avatar.
        if (imageDownloadHelper.getImage("userProfilePictures", userLnkId) != null) {
			posterAvatar.setImageBitmap(imageDownloadHelper.getImage("userProfilePictures", userLnkId));
        } else {
        	posterAvatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.no_avatar));
        }
        
        moodAvatar = (ImageView) convertView.findViewById(R.id.poster_mood_pic);
        // Mood ids map to icons in pairs: 0 and 3 are happy, 1 and 4 normal, 2 and 5 sad. Any
        // other id keeps the image from the layout.
        if (moodId == 0) {
        	moodAvatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.small_happy));
        } else if (moodId == 1) {
        	moodAvatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.small_normal));
        } else if (moodId == 2) {
        	moodAvatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.small_sad));
        } else if (moodId == 3) {
        	moodAvatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.small_happy));
        } else if (moodId == 4) {
        	moodAvatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.small_normal));
        } else if (moodId == 5) {
        	moodAvatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.small_sad));
        }
	    
	    LinearLayout emptyView = (LinearLayout) findViewById(R.id.fantalkcomments_empty_view);
	    commentsListView.setEmptyView(emptyView);
	    
	    // The header is added before setAdapter because older ListView versions reject header
	    // views added after an adapter is set.
	    commentsListView.addHeaderView(headerView);
	    commentsListView.setAdapter(commentsPostAdapter);
    	
    }
    
    public void initScoreboard() {
        TextView scoreboardTextLayout = (TextView) findViewById(R.id.scoreboardTextLayout);
		
		// If the layout has no scoreboard view, scoreBoard stays null and the lifecycle methods
		// skip it.
		if (scoreboardTextLayout != null) {
       		scoreBoard = new ScoreBoard(this, scoreboardTextLayout, databaseHelper);
		}
    }
    
    /**
     * Only runs when comments are allowed ("0"). Otherwise nothing is requested, so the refresh
     * button does nothing.
     */
    public void getAllComments() {
    	if (commentsAllowed.equals("0")) {
	    	httpID = 8;
	    	httpHelper.requestData(null, httpID, requestlistener, postId, prefs.getString("userId", null), null, null, null, null, null);
    	}
    }
    
    /**
     * Rebuilds the whole row list from the locally stored comments for this post and replaces the
     * adapter's contents. An empty table yields a single placeholder row.
     */
    public void displayFanTalkComments() {
    	
    	Cursor fanTalkCommentsCursor = databaseHelper.getFanTalkComments(postId);
	    fanTalkComments.clear();
	    
	    if (fanTalkCommentsCursor.getCount() == 0 || fanTalkCommentsCursor == null) {
	    	// On the first pass the placeholder is blank when comments are allowed, because the
	    	// fetch started in onCreate may still fill the table.
	    	if (INIT_DISPLAY) {
	    		fanTalkCommentListItem = new FanTalkListItem();
				if (commentsAllowed.equals("0")) {
					fanTalkCommentListItem.setDisplayName("");
	    			fanTalkCommentListItem.setPostText("");
				} else {
					fanTalkCommentListItem.setDisplayName(this.getString(R.string.app_name));
		    		fanTalkCommentListItem.setPostText("Comments have been disabled for this post. Questions? Please email us at contact@sportsapp.example");
		    		fanTalkCommentListItem.setAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_logo));
				}
	    		fanTalkCommentListItem.setPostId("");
	    		fanTalkCommentListItem.setDateTimeText("");
	    		fanTalkCommentListItem.setMoodAvatarHidden(false);
	    		fanTalkComments.add(fanTalkCommentListItem);
	    		commentsPostAdapter.clear();
	    	    commentsPostAdapter.addPosts(fanTalkComments);
	    		
	    		INIT_DISPLAY = false;
	    	} else {
	    		// On later passes an empty table is final, so the row shows the no-comments text
	    		// or the disabled notice.
	    		fanTalkCommentListItem = new FanTalkListItem();
				if (commentsAllowed.equals("0")) {
		    		fanTalkCommentListItem.setPostText(this.getString(R.string.no_comments_post_text));
				} else {
					fanTalkCommentListItem.setPostText("Comments have been disabled for this post.");
				}
	    		fanTalkCommentListItem.setDisplayName(this.getString(R.string.app_name));
	    		fanTalkCommentListItem.setPostId("");
	    		fanTalkCommentListItem.setDateTimeText("");
	    		fanTalkCommentListItem.setAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_logo));
	    		fanTalkCommentListItem.setMoodAvatarHidden(false);
	    		fanTalkComments.add(fanTalkCommentListItem);
	    		commentsPostAdapter.clear();
	    	    commentsPostAdapter.addPosts(fanTalkComments);
	    	}
	    	
	    	fanTalkCommentsCursor.close();
	    	
	    } else {
	    	
	    	// The loop walks the cursor one row at a time and advances with moveToNext at the
	    	// bottom of each pass.
	    	fanTalkCommentsCursor.moveToPosition(0);
	    
		    for (int i = 0; i < fanTalkCommentsCursor.getCount(); i++) {
		    	String commentTextString = fanTalkCommentsCursor.getString(fanTalkCommentsCursor.getColumnIndexOrThrow("comments_text"));
		        String commentsId = fanTalkCommentsCursor.getString(fanTalkCommentsCursor.getColumnIndexOrThrow("comments_id"));
		        String displayName = fanTalkCommentsCursor.getString(fanTalkCommentsCursor.getColumnIndex("comments_displayname"));
		        String dateTime = fanTalkCommentsCursor.getString(fanTalkCommentsCursor.getColumnIndexOrThrow("comments_datetime"));
		        String commentUserLnkId = fanTalkCommentsCursor.getString(fanTalkCommentsCursor.getColumnIndexOrThrow("comments_lnk_user_id"));
		        long mood = fanTalkCommentsCursor.getLong(fanTalkCommentsCursor.getColumnIndexOrThrow("comments_mood"));
		        String avatarExists = fanTalkCommentsCursor.getString(fanTalkCommentsCursor.getColumnIndexOrThrow("comments_avatar_exists"));
		 
		        fanTalkCommentListItem = new FanTalkListItem();
		        
		        fanTalkCommentListItem.setPostText(commentTextString);
		        fanTalkCommentListItem.setDisplayName(displayName);
		        fanTalkCommentListItem.setPostId(commentsId);
		        fanTalkCommentListItem.setDateTimeText(dateTime);
		
		        // Any value other than "false" is passed as the third argument of compareFile to
		        // get the commenter's avatar.
		        if (! avatarExists.equals("false")) {
		        	fanTalkCommentListItem.setAvatar(imageDownloadHelper.compareFile("userProfilePictures", commentUserLnkId, avatarExists));
		        } else {
		        	fanTalkCommentListItem.setAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.no_avatar));
		        }
		        
		        // The same pairing as the header: 0 and 3 happy, 1 and 4 normal, 2 and 5 sad. Only
		        // these six ids set a mood id.
		        if (mood == 0) {
		        	fanTalkCommentListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_happy));
		        	fanTalkCommentListItem.setMoodId(mood);
		        } else if (mood == 1) {
		        	fanTalkCommentListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_normal));
		        	fanTalkCommentListItem.setMoodId(mood);
		        } else if (mood == 2) {
		        	fanTalkCommentListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_sad));
		        	fanTalkCommentListItem.setMoodId(mood);
		        } else if (mood == 3) {
		        	fanTalkCommentListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_happy));
		        	fanTalkCommentListItem.setMoodId(mood);
		        } else if (mood == 4) {
		        	fanTalkCommentListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_normal));
		        	fanTalkCommentListItem.setMoodId(mood);
		        } else if (mood == 5) {
		        	fanTalkCommentListItem.setMoodAvatar(BitmapFactory.decodeResource(getResources(), R.drawable.small_sad));
		        	fanTalkCommentListItem.setMoodId(mood);
		        }
		        
		        // The mood icon is stored and shown for every comment.
		        fanTalkCommentListItem.setMoodAvatarHidden(false);
		
		        fanTalkComments.add(fanTalkCommentListItem);
		            
		        fanTalkCommentsCursor.moveToNext();
		        
		     }
		    
		    commentsPostAdapter.clear();
		    commentsPostAdapter.addPosts(fanTalkComments);
		    
		    fanTalkCommentsCursor.close();
	    }
	}
    
    /**
     * Sends "0" to remove a wave when the post is already waved, otherwise "1" to add one. The
     * reply echoes the new state, and the code-28 branch of handleResponse applies it.
     */
    public void waveBtnHandler(View targets) {
    	showDialog();
    	httpID = 28;
    	if (waved.equals("true")) {
    		httpHelper.requestData(null, httpID, requestlistener, prefs.getString("userId", null), postId, "0", null, null, null, null);
    	} else {
    		httpHelper.requestData(null, httpID, requestlistener, prefs.getString("userId", null), postId, "1", null, null, null, null);
    	}
    }
    
    /**
     * Reporting goes through the yes/no dialog first. The request itself is sent from
     * onButtonOneClick.
     */
    public void reportBtnHandler(View target) {
    	choiceDialog.show();
    }
    
    public void gotoBottomBtnHandler(View target) {
    	commentsListView.setSelection(commentsListView.getBottom());
    }
    
    public void deleteBtnHandler(View target) {
    	showDialog();
	    httpID = 9;
        httpHelper.requestData(null, httpID, requestlistener, postId, null, null, null, null, null, null);
    }
    
    /**
     * Unregistered users go to sign-up and unconfirmed users go to their profile, and both paths
     * finish this screen. Confirmed users open the new-comment screen for a result, which comes
     * back to onActivityResult.
     */
    public void postNewCommentBtnHandler(View target) {
    	if (! prefs.getBoolean("registered", false)) {
    		Intent intent = new Intent(this, FanTalkSignUp.class);
    		intent.putExtra("type", "register");
    		startActivity(intent);
    		finish();
    	} else if (! prefs.getBoolean("confirmedProfile", false)) {
    		Intent intent = new Intent(this, FanTalkProfile.class);
    		intent.putExtra("type", "register");
    		startActivity(intent);
    		toast.displayToast("Please confirm your FanTalk Membership before posting is allowed.", 0);
        	finish();
    	} else {
	    	Intent intent = new Intent(this, FanTalkNewComment.class);
	    	intent.putExtra("postId", postId);
	    	intent.putExtra("displayName", displayName);
	    	startActivityForResult(intent, 0);
    	}
    }
    
    public void refreshBtnHandler(View target) {
        getAllComments();
    }
    
    public void showDialog() {
    	dialog.show();
    }
	
	//-----------------------
	// SETUP HANDLERS	
	//-----------------------
    
    public void onComplete(final String responseRef, final int responseHttpCode, final String response) {
        
    	responseString = response.trim();
    	httpID = responseHttpCode;
    	responseHandler.post(handleResponse);
    	
    }
    
    /**
     * Every failure callback clears the reply and posts the same error runnable.
     */
    public void onException(final Exception exp) {
    	responseString = null;
    	responseHandler.post(handleError);
    }
    
    public void onIOException(final IOException e1) {
    	responseString = null;
    	responseHandler.post(handleError);
    }
    
    public void onMalformedURLException(final MalformedURLException e) {
    	responseString = null;
    	responseHandler.post(handleError);
    }
    
    public void onFail(final String response) {
    	responseString = null;
    	responseHandler.post(handleError);
    }
    
    /**
     * Branches on httpID with separate if blocks. Each request code matches exactly one block.
     */
    private Runnable handleResponse = new Runnable() {

        public void run() {
        	
        	// Report post
        	if (httpID == 11) {
        		
        		dialog.dismiss();
        		
        		// Only a "success" reply removes the local copy of the post and returns RESULT_OK.
        		// If deletePost returns false, the screen stays open with the dialog closed.
        		if (responseString.equals("success")) {
        			
        			if (databaseHelper.deletePost(postId)) {
        				toast.displayToast(getApplicationContext().getString(R.string.toast_message_reported), 1);
        		    	Intent returnIntent = new Intent();
        		    	setResult(RESULT_OK, returnIntent);
        		    	finish();
        			}
        			
        		}
        		
        	}
        	
        	// Get Comments
        	if (httpID == 8) {
        		
        		// The stored comments are cleared first, so the reply replaces the local table
        		// rather than adding to it.
        		databaseHelper.clearFanTalkCommentsData();
        		
        		try {
        			JSONObject jObject = new JSONObject(responseString);
        			
        			// The reply also carries the viewer's wave state. If parsing fails, the
        			// exception is logged and the comments are still stored and shown.
        			if (jObject.getBoolean("waved")) {
        				waveButton.setText("-1 Wave");
        				waved = "true";
        			} else {
        				waveButton.setText("+1 Wave");
        				waved = "false";
        			}
                    
                } catch (JSONException ex) {
                	Log.e("FanTalkComments", "JSON EXCEPTION: HTTP 8 : " + ex);
                }
        		
        		databaseHelper.addFanTalkComments(responseString);
    	        displayFanTalkComments();
        	}
        	
        	// Delete main post
        	if (httpID == 9) {
        		
        		dialog.dismiss();
        			
        		// Unlike the report branch, this branch does not check the reply text. Success
        		// depends only on the local deletePost result.
        		if (databaseHelper.deletePost(postId)) {
        			toast.displayToast(getApplicationContext().getString(R.string.toast_message_deleted), 0);
        			Intent returnIntent = new Intent();
	        		setResult(RESULT_OK, returnIntent);
	        		finish();
        		}
        	}
        	
        	// Wave / unwave
        	if (httpID == 28) {
        		
        		dialog.dismiss();

        		// Example: with waves at 5, a reply of "1" sets waved to "true" and the count to
        		// 6, and a later "0" brings it back to 5. Any other reply leaves the state
        		// unchanged but still sets POSTED_WAVE.
        		if (responseString.equals("0")) {
        			waveButton.setText("+1 Wave");
            		waved = "false";
            		databaseHelper.updateWaved(postId, "false");
            		waves = waves - 1;
            		databaseHelper.updateNumWaves(waves, postId);
        		} else if (responseString.equals("1")) {
        			waveButton.setText("-1 Wave");
            		waved = "true";
            		databaseHelper.updateWaved(postId, "true");
            		waves = waves + 1;
            		databaseHelper.updateNumWaves(waves, postId);
        		}
        		
        		POSTED_WAVE = true;
        	}

        }
        
    };
    
    private Runnable handleError = new Runnable() {
    	
    	public void run() {
    		// Every kind of failure closes the wait dialog and shows the same toast, whichever
    		// request was pending.
    		Log.e("LoginOrRegister", "HANDLE ERROR");
    		dialog.dismiss();
        	toast.displayToast("There was a problem. Please try again.", 0);

    	}
    };
	
	//-----------------------
	// END HANDLERS	
	//-----------------------
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		    
		    // Sends pending analytics and ends the session before leaving. The flags are reset
		    // after use so a repeated back press reports RESULT_CANCELED.
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	
		    	tracker.dispatch();
				tracker.stopSession();
				
				Intent returnIntent = new Intent();
				if (POSTED_COMMENT || POSTED_WAVE) {
		    		setResult(RESULT_OK, returnIntent);
		    		POSTED_COMMENT = false;
		    		POSTED_WAVE = false;
				} else {
		    		setResult(RESULT_CANCELED, returnIntent);
				}
		    	finish();
		    	
		    }
		    
		    return false;
   
	    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	  // Only the result code is checked. The request code 0 used by postNewCommentBtnHandler
    	  // is not read.
    	  switch (resultCode) {
		  case RESULT_OK:
			 displayFanTalkComments();
			 // The header is list row 0, so the last comment is row getCount().
			 commentsListView.setSelection(commentsPostAdapter.getCount());
			 POSTED_COMMENT = true;
			 break;
		  default:
			 break;
    	 }
    }

	/**
	 * "Yes" on the report dialog sends request 11 with the post id, the user id and the string
	 * "0". The reply is handled in handleResponse.
	 */
	public void onButtonOneClick() {
		showDialog();
	    httpID = 11;
        httpHelper.requestData(null, httpID, requestlistener, postId, prefs.getString("userId", null), Integer.toString(0), null, null, null, null);
	}

	/**
	 * "No" sends nothing.
	 */
	public void onButtonTwoClick() {
	}
    
}
