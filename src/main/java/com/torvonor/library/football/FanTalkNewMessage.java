/*
 * Lets the user write a new wall post with one of three moods and send it to the server, then
 * closes with a result for the calling screen. onCreate takes the user id and display name from
 * preferences, the app id from string resources, and the database helper from UpdateService. It
 * finishes with RESULT_CANCELED if the helper is missing. postToWall sends the request, and the
 * HttpHelper callbacks keep the reply in responseString and post handleResponse to the UI thread.
 * A numeric reply is the new post id: it is stored locally and handed back to the caller in the
 * "postID" extra with RESULT_OK.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonor.helpers.AdvertisingHelper;
import com.torvonor.helpers.DatabaseHelper;
import com.torvonor.helpers.HttpHelper;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FanTalkNewMessage extends Activity implements
		HttpHelper.RequestListener {

	private String APP_REF;
	private String USER_ID;
	private String displayName;
	// DATABASE
	private DatabaseHelper databaseHelper;

	private SharedPreferences prefs;
	private HttpHelper httpHelper;
	private GoogleAnalyticsTracker tracker;
	// SCOREBOARD REFERENCE
	private ScoreBoard scoreBoard;

	// HTTP VARIABLES
	private HttpHelper.RequestListener requestlistener = null;
	/**
	 * Bound to the thread that creates the activity, so handleResponse runs there rather than on
	 * the thread that calls the listener methods.
	 */
	private Handler responseHandler = new Handler();
	/**
	 * Each callback sets this just before posting handleResponse: the trimmed body on success, or
	 * null on any failure.
	 */
	private String responseString;
	/**
	 * Set to 1 by postToWall. handleResponse acts on a non-empty reply only while this still holds
	 * 1.
	 */
	private int httpID;

	private CustomToast toast;
	private CustomDialog dialog;

	private LinearLayout newPostLayout;

	private EditText newCommentEditText;

	// MOOD PIC SYSTEM VARIABLE
	private int moodPicChoice = 0;
	private ImageView happyFace;
	private ImageView normalFace;
	private ImageView sadFace;

	// AD VARIABLES
	private LinearLayout adContainer;
	private AdvertisingHelper advertisingHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fantalknewmessage_layout);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Prepare Advertising
		adContainer = (LinearLayout) findViewById(R.id.adContainer);
		advertisingHelper = new AdvertisingHelper();
		advertisingHelper.setAdvertOptions(this, adContainer);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		httpHelper = new HttpHelper(this);
		tracker = GoogleAnalyticsTracker.getInstance();

		// Opens an analytics session with the id stored under "app_anaytics_id" and logs this
		// screen as a page view.
		tracker.startNewSession(prefs.getString("app_anaytics_id", null), this);
		tracker.trackPageView("/FanTalkNewMessage");

		toast = new CustomToast(this);

		// If the shared database helper is missing, the screen returns RESULT_CANCELED. finish()
		// only schedules closing, so the setup below still runs.
		if (UpdateService.getDatabaseHelper() != null) {
			databaseHelper = UpdateService.getDatabaseHelper();
		} else { 
			// Problem with database
			Intent messageIntent = new Intent();
			setResult(Activity.RESULT_CANCELED, messageIntent);
			finish();
		}

		dialog = new CustomDialog(this);

		USER_ID = prefs.getString("userId", null);
		// The app id from resources is sent as the first request argument, in the place where the
		// comment screen sends a post id.
		APP_REF = this.getString(R.string.app_id);

		this.requestlistener = this;

		newPostLayout = (LinearLayout) findViewById(R.id.newPostLayout);

		newCommentEditText = (EditText) findViewById(R.id.newCommentEditText);

		// This preference name is the one saved locally with the new post.
		this.displayName = prefs.getString("displayName", null);

		// MOODPIC SYSTEM PREPARATION
		happyFace = (ImageView) findViewById(R.id.happy_btn);
		normalFace = (ImageView) findViewById(R.id.normal_btn);
		sadFace = (ImageView) findViewById(R.id.sad_btn);
		// Starts with the happy face highlighted and mood 0 selected.
		switchMoodPic(0);

		// SCOREBOARD OPERATIONS
		this.initScoreboard();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Notifications from a running update service are blocked while this screen is visible;
		// onPause lifts the block again.
		if (UpdateService.isAlive())
			UpdateService.blockNotification = true;
		if (this.scoreBoard != null) {
			// The scoreboard runs for the team id in preferences only while the screen is in the
			// foreground.
			this.scoreBoard.runScoreBoard(prefs.getString(
					"app_team_id", null));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (UpdateService.isAlive())
			UpdateService.blockNotification = false;
		if (this.scoreBoard != null) {
			this.scoreBoard.stopScoreBoard();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending analytics are flushed and the session stopped here, whichever way the activity
		// closes.
		this.tracker.dispatch();
		this.tracker.stopSession();

		// SCOREBOARD OPERATIONS
		if (this.scoreBoard != null) {
			this.scoreBoard.stopScoreBoard();
		}

		// Stops the advertising helper created in onCreate.
		if (this.advertisingHelper != null)
			this.advertisingHelper.stop();
	}

	// INIT SCOREBOARD
	public void initScoreboard() {

		TextView scoreboardTextLayout = (TextView) findViewById(R.id.scoreboardTextLayout);

		// Without the optional scoreboard view, scoreBoard stays null and every lifecycle method
		// checks for that.
		if (scoreboardTextLayout != null)
			scoreBoard = new ScoreBoard(this, scoreboardTextLayout,
					this.databaseHelper);

	}

	/**
	 * Where message is posted to wall
	 */
	public void postToWall() {
		// Encoded with the platform default charset, so "Hi there!" becomes "Hi+there%21". The
		// empty check below tests the raw text, so a box holding only spaces is still sent.
		String postText = URLEncoder.encode(newCommentEditText.getText()
				.toString());

		if (newCommentEditText.getText().toString().equals("")) {
			// Do nothing
		} else {

			this.showDialog();

			// Must match the value handleResponse checks, or a successful reply is ignored.
			this.httpID = 1;

			// Arguments are the app id, the user id, the encoded text and the mood index as text,
			// such as "1" for the normal face.
			this.httpHelper.requestData(null, this.httpID, this.requestlistener,
						this.APP_REF, this.USER_ID, postText, moodPicChoice+"", null, null, null);

			// The keyboard is hidden once the request has been sent.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(newPostLayout.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
	
	public Context getContext() {
		return this;
	}

	public void postNewMessageBtnHandler(View v) {
		this.postToWall();
	}

	// MOOD SYSTEM SELECTOR
	public void happyBtnHandler(View v) {
		switchMoodPic(0);
	}

	public void normalBtnHandler(View v) {
		switchMoodPic(1);
	}

	public void sadBtnHandler(View v) {
		switchMoodPic(2);
	}

	/**
	 * Highlights the chosen face, dims the others and records the index that goes with the post.
	 * Values outside 0 to 2 leave both the images and moodPicChoice as they were.
	 */
	public void switchMoodPic(int mood) {
		switch (mood) {
		case 0:
			happyFace.setImageDrawable(getResources().getDrawable(
					R.drawable.happy_focused));
			normalFace.setImageDrawable(getResources().getDrawable(
					R.drawable.normal_unfocused));
			sadFace.setImageDrawable(getResources().getDrawable(
					R.drawable.sad_unfocused));
			moodPicChoice = 0;
			break;

		case 1:
			happyFace.setImageDrawable(getResources().getDrawable(
					R.drawable.happy_unfocused));
			normalFace.setImageDrawable(getResources().getDrawable(
					R.drawable.normal_focused));
			sadFace.setImageDrawable(getResources().getDrawable(
					R.drawable.sad_unfocused));
			moodPicChoice = 1;
			break;

		case 2:
			happyFace.setImageDrawable(getResources().getDrawable(
					R.drawable.happy_unfocused));
			normalFace.setImageDrawable(getResources().getDrawable(
					R.drawable.normal_unfocused));
			sadFace.setImageDrawable(getResources().getDrawable(
					R.drawable.sad_focused));
			moodPicChoice = 2;
			break;
		}
	}

	// BACK BUTTON PRESSED / HARDWARE
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Back closes with RESULT_CANCELED and a "refreshneeded" extra set to false. The method
		// returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent messageIntent = new Intent();
			messageIntent.putExtra("refreshneeded", false);
			setResult(Activity.RESULT_CANCELED, messageIntent);
			finish();
	    }
	    return false;
	}

	/**
	 * REQUESTING/HTTP METHODS
	 * 
	 * FOR REQUESTING DATA FROM SERVER
	 */
	public void onComplete(String responseRef, int responseHttpCode,
			String response) {
		// The body is trimmed so a numeric id or keyword surrounded by whitespace still parses or
		// matches.
		this.responseString = response.trim();
		// Run the handleResponse object on the UI thread

		this.responseHandler.post(handleResponse);

	}

	public void onException(Exception e) {
		// A null reply makes handleResponse show the failure toast and close the screen.
		this.responseString = null;
		this.responseHandler.post(handleResponse);
	}

	public void onIOException(IOException e) {
		this.responseString = null;
		this.responseHandler.post(handleResponse);
	}

	public void onMalformedURLException(MalformedURLException e) {
		this.responseString = null;
		this.responseHandler.post(handleResponse);
	}

	

	/**
	 * Sets handleResponse as a function that handles the responses from server
	 */
	private Runnable handleResponse = new Runnable() {
		public void run() {

			// Null, empty and "[]" replies all take the failure path: the dialog is dismissed, a
			// toast is shown and the screen closes with RESULT_CANCELED.
			if (responseString == null
					|| responseString.length() == 0
					|| responseString.equals("[]")) {
				if (dialog.isShowing())
					dismissDialog(0);
				toast.displayToast(
						getString(R.string.toast_failed_new_message), 0);

				Intent messageIntent = new Intent();
				setResult(Activity.RESULT_CANCELED, messageIntent);
				finish();

			} else {

				if (httpID == 1) {

					if (dialog.isShowing())
						dismissDialog(0);

					// An int reply is the new post's id. The user, name, typed text, time and mood
					// are stored locally with it.
					if (isIntNumber(responseString)) {

						Date now = new Date();
						// Because k counts hours from 1 to 24, 23 November at 00:15 formats as "23
						// November, 24:15, ". The month name follows the default locale.
						SimpleDateFormat timeFormat = new SimpleDateFormat(
								"dd MMMM, k:mm, ");
						String formattedTime = timeFormat.format(now);

						// Enter new post into the database
						if (databaseHelper.addPost(responseString, USER_ID, displayName, newCommentEditText.getText().toString(), formattedTime, moodPicChoice, "0", "0", "false"))
							Log.i("FanTalkNewMessage", "Saved new message into database");
						else
							Log.e("FanTalkNewMessage", "error saving new message into database");
						
						// The success toast and RESULT_OK follow whether or not addPost reported a
						// saved row; that outcome only reaches the log.
						toast.displayToast(
								getString(R.string.toast_success_new_message), 1);

						Intent messageIntent = new Intent();
						// Gives the caller the server's new post id as text under "postID".
						messageIntent.putExtra("postID", responseString);
						setResult(Activity.RESULT_OK, messageIntent);
						finish();
					} else {
						// "blocked" and "unconfirmed" close the screen with RESULT_CANCELED.
						// "error" only shows a toast so the user can resend, and any other
						// non-numeric string just dismisses the dialog.
						if (responseString.equals("blocked")) {
							if (dialog.isShowing())
								dismissDialog(0);

							toast.displayToast(
									"Your account is blocked. Please email help@mail.example for more info.",
									0);

							Intent messageIntent = new Intent();
							setResult(Activity.RESULT_CANCELED, messageIntent);
							finish();

						} else if (responseString.equals("error")) {
							if (dialog.isShowing())
								dismissDialog(0);
							toast.displayToast(
									"There was a problem. Please try again.", 0);

						} else if (responseString.equals("unconfirmed")) {
							if (dialog.isShowing())
								dismissDialog(0);
							toast.displayToast(
									"Please confirm your FanTalk Membership in Profile before posting is allowed.",
									0);

							Intent messageIntent = new Intent();
							setResult(Activity.RESULT_CANCELED, messageIntent);
							finish();
						}
					}
				}
			}
		}

	};

	public void showDialog() {
		// Uses id 0, the same id that handleResponse passes to dismissDialog.
		this.showDialog(0);
	}

	// Here we override the onCreateDialog to display our custom Dialog.
	@Override
	protected CustomDialog onCreateDialog(int id) {
		// The new dialog replaces the one built in onCreate, so the isShowing checks refer to the
		// dialog actually shown.
		dialog = new CustomDialog(this);
		return dialog;
	}

	/**
	 * QUICK CHECK TO SEE IF NUMBER IS INTEGER
	 */
	public boolean isIntNumber(String num) {
		// For example, "128" gives true, while "error", "" and "9999999999", which overflows int,
		// give false.
		boolean isNumber;
		try {
			Integer.parseInt(num);
			isNumber = true;
		} catch (NumberFormatException nfe) {
			isNumber = false;
		}
		return isNumber;
	}

	@Override
	public void onFail(String httpRef) {
		// Treated like an exception: the reply is cleared and handleResponse takes the failure
		// branch.
		this.responseString = null;
		this.responseHandler.post(handleResponse);
	}
}
