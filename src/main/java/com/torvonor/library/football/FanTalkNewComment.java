/*
 * Lets the user write a comment on one post, pick one of three moods and send both to the server,
 * then closes with a result for the calling screen. onCreate gathers the post id from the intent,
 * the user id and display name from preferences, and the database helper from UpdateService. It
 * finishes with RESULT_CANCELED if the extras or the helper are missing. postNewCommentBtnHandler
 * starts the request, and the HttpHelper callbacks store the reply in responseString and post
 * handleResponse to the UI thread. handleResponse reads httpID and that string to decide the
 * outcome, and a numeric reply is saved locally as the new comment's id before finishing with
 * RESULT_OK.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

public class FanTalkNewComment extends Activity implements
		HttpHelper.RequestListener {

	private String USER_ID;
	private String POST_ID;
	private String displayName;

	// DATABASE
	private DatabaseHelper databaseHelper;

	private SharedPreferences prefs;
	private HttpHelper httpHelper;
	private GoogleAnalyticsTracker tracker;
	// SCOREBOARD REFERENCE
	private ScoreBoard scoreBoard;

	private CustomDialog dialog;
	private CustomToast toast;

	// HTTP VARIABLES
	private HttpHelper.RequestListener requestlistener = null;
	/**
	 * Created when the activity object is built, so it is bound to that thread. Runnables posted
	 * from the listener callbacks therefore run there, not on the thread that calls the listener.
	 */
	private Handler responseHandler = new Handler();
	/**
	 * Shared between the callbacks and handleResponse. Each callback writes it just before posting
	 * the runnable: onComplete stores the trimmed body, and every failure callback stores null.
	 */
	private String responseString;
	/**
	 * Request id passed to requestData and checked again in handleResponse. A non-empty reply is
	 * acted on only while this still holds 17, the value postNewCommentBtnHandler sets.
	 */
	private int httpID;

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
		setContentView(R.layout.fantalknewcomment_layout);

		// Prepare Advertising
		adContainer = (LinearLayout) findViewById(R.id.adContainer);
		advertisingHelper = new AdvertisingHelper();
		advertisingHelper.setAdvertOptions(this, adContainer);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		httpHelper = new HttpHelper(this);
		tracker = GoogleAnalyticsTracker.getInstance();

		// Starts an analytics session with the id stored under the "app_anaytics_id" key, which is
		// null when unset, and records this screen as a page view.
		tracker.startNewSession(prefs.getString("app_anaytics_id", null), this);
		tracker.trackPageView("/FanTalkNewComment");
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Without the shared database helper the comment cannot be stored, so the screen returns
		// RESULT_CANCELED. finish() only schedules closing, so the rest of onCreate still runs.
		if (UpdateService.getDatabaseHelper() != null) {
			databaseHelper = UpdateService.getDatabaseHelper();
		} else {
			Intent commentIntent = new Intent();
			setResult(Activity.RESULT_CANCELED, commentIntent);
			finish();
		}

		toast = new CustomToast(this);
		dialog = new CustomDialog(this);

		USER_ID = prefs.getString("userId", null);

		Bundle extras = getIntent().getExtras();

		// The post id from the extras is what the request and the local save attach the comment
		// to.
		if (extras != null) {
			this.POST_ID = extras.getString("postId");
			this.displayName = extras.getString("displayName");
		} else {
			Intent commentIntent = new Intent();
			setResult(Activity.RESULT_CANCELED, commentIntent);
			finish();
		}

		requestlistener = this;

		newPostLayout = (LinearLayout) findViewById(R.id.newPostLayout);

		newCommentEditText = (EditText) findViewById(R.id.newCommentEditText);

		// The name stored in preferences replaces any display name read from the extras, and it is
		// the name saved with the new comment.
		this.displayName = prefs.getString("displayName", null);

		// MOODPIC SYSTEM PREPARATION
		happyFace = (ImageView) findViewById(R.id.happy_btn);
		normalFace = (ImageView) findViewById(R.id.normal_btn);
		sadFace = (ImageView) findViewById(R.id.sad_btn);
		// Highlights the happy face and sets mood 0 as the default before any tap.
		switchMoodPic(0);

		// SCOREBOARD OPERATIONS
		this.initScoreboard();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Notifications from the update service are blocked while this screen is in the
		// foreground, but only if the service is running; onPause lifts the block.
		if (UpdateService.isAlive())
			UpdateService.blockNotification = true;
		if (this.scoreBoard != null) {
			// The scoreboard runs only while the screen is visible, using the team id from
			// preferences; onPause stops it.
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

		if (this.advertisingHelper != null)
			this.advertisingHelper.stop();
	}

	// INIT SCOREBOARD
	public void initScoreboard() {
		TextView scoreboardTextLayout = (TextView) findViewById(R.id.scoreboardTextLayout);

		// The scoreboard view is optional in the layout. When it is absent, scoreBoard stays null
		// and the lifecycle methods skip it.
		if (scoreboardTextLayout != null)
			scoreBoard = new ScoreBoard(this, scoreboardTextLayout,
					this.databaseHelper);

	}
	
	public Context getContext() {
		return this;
	}

	public void postNewCommentBtnHandler(View v) {
		// The text is URL-encoded with the platform default charset before it goes into the
		// request. For example, "Great goal!" becomes "Great+goal%21". An empty box encodes to an
		// empty string, so nothing is sent.
		String postText = URLEncoder.encode(newCommentEditText.getText()
				.toString());

		if (!postText.equals("")) {

			this.showDialog();

			// handleResponse compares against this same value, so the two must stay equal.
			this.httpID = 17;

			// Arguments are the post id, the user id, the encoded text and the mood as text, such
			// as "2" for the sad face. The reply arrives through the listener methods below.
			this.httpHelper.requestData(null, this.httpID, this.requestlistener,
						this.POST_ID, this.USER_ID, postText, moodPicChoice+"", null, null, null);

			// Hides the keyboard once the request is on its way, using the window token of the
			// layout.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(newPostLayout.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	// MOODPIC SYSTEM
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
	 * Each case highlights one face, dims the other two and stores the index in moodPicChoice. Any
	 * value other than 0, 1 or 2 changes nothing.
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
		// Back flushes pending analytics and closes with RESULT_CANCELED and no extras. The method
		// returns false for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tracker.dispatch();
			Intent commentIntent = new Intent();
			setResult(Activity.RESULT_CANCELED, commentIntent);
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
		// Trimming lets a body such as " 42\n" parse as 42 and match keywords such as "blocked".
		this.responseString = response.trim();
		// Run the handleResponse object on the UI thread

		this.responseHandler.post(handleResponse);

	}

	public void onException(Exception e) {
		// Clearing the reply sends handleResponse down its failure branch.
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

			// A null, empty or "[]" reply counts as failure: the dialog is dismissed, the failure
			// toast is shown and the screen closes with RESULT_CANCELED.
			if (responseString == null
					|| responseString.length() == 0
					|| responseString.equals("[]")) {
				if (dialog.isShowing())
					dismissDialog(0);
				toast.displayToast(
						getString(R.string.toast_failed_new_comment), 0);

				Intent commentIntent = new Intent();
				setResult(Activity.RESULT_CANCELED, commentIntent);
				finish();

			} else {

				if (httpID == 17) {

					if (dialog.isShowing())
						dismissDialog(0);

					// A reply that parses as an int is taken as the new comment's id. It is stored
					// together with the post, user, name, typed text, time and mood.
					if (isIntNumber(responseString)) {

						Date now = new Date();
						// The pattern gives the day, the full month name and the hour from 1 to
						// 24, followed by a comma and space. For example, 5 March at 09:07 formats
						// as "05 March, 9:07, ", with the month name in the default locale.
						SimpleDateFormat timeFormat = new SimpleDateFormat(
								"dd MMMM, k:mm, ");
						String formattedTime = timeFormat.format(now);

						// Store the new comment locally
						databaseHelper.addComment(responseString, POST_ID, USER_ID, displayName, newCommentEditText.getText().toString(), formattedTime, moodPicChoice);
						toast.displayToast(
								getString(R.string.toast_success_new_comment), 1);

						Intent commentIntent = new Intent();
						setResult(Activity.RESULT_OK, commentIntent);
						finish();
					} else {
						// Among non-numeric replies, "blocked" and "unconfirmed" close the screen
						// with RESULT_CANCELED. "error" only shows a toast and leaves the typed
						// text for another try, and any other string only dismisses the dialog.
						if (responseString.equals("blocked")) {
							if (dialog.isShowing())
								dismissDialog(0);

							toast.displayToast(
									"Your account is blocked. Please email help@mail.example for more info.",
									0);
							Intent commentIntent = new Intent();
							setResult(Activity.RESULT_CANCELED, commentIntent);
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

							Intent commentIntent = new Intent();
							setResult(Activity.RESULT_CANCELED, commentIntent);
							finish();
						}
					}
				}
			}
		}

	};

	public void showDialog() {
		// Id 0 is the same id that dismissDialog(0) uses in handleResponse.
		this.showDialog(0);
	}

	// Here we override the onCreateDialog to display our custom Dialog.
	@Override
	protected CustomDialog onCreateDialog(int id) {
		// The created dialog is kept in the dialog field, so the isShowing checks in
		// handleResponse test the dialog shown for id 0.
		dialog = new CustomDialog(this);
		return dialog;
	}

	/**
	 * QUICK CHECK TO SEE IF NUMBER IS INTEGER
	 */
	public boolean isIntNumber(String num) {
		// For example, "42" and "-7" give true, while "blocked", "4.5" and "3000000000", which is
		// beyond int range, give false.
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
		// Follows the same failure path as the exception callbacks.
		this.responseString = null;
		this.responseHandler.post(handleResponse);
	}

}
