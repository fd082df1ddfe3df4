/*
 * Runs a profile screen where a user confirms their membership by email or through Facebook, and
 * changes their profile picture. Button handlers send numbered requests through HttpHelper and
 * record the number in the shared httpID field. The HttpHelper callbacks store the reply and post
 * handleResponse to the Handler made in onCreate. handleResponse branches on httpID to update
 * SharedPreferences flags and the layout. FacebookHelper callbacks post handleFacebookResponse,
 * which starts the Facebook confirmation request. The flags confirmedProfile and
 * awaitingconfirmation decide which buttons show, both at start-up and after each reply.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.SessionStore;
import com.torvonor.helpers.FacebookHelper;
import com.torvonor.helpers.HttpHelper;
import com.torvonor.helpers.ImageDownloadHelper;

import java.io.IOException;
import java.net.MalformedURLException;

public class FanTalkProfile extends Activity implements HttpHelper.RequestListener,
		FbcResponseHandler {

	private HttpHelper httpHelper;
	private HttpHelper.RequestListener requestlistener = null;
	/**
	 * Code of the latest request: 0 picture upload, 22 send confirmation email, 25 status check,
	 * 27 fetch stored address, 29 Facebook confirmation. handleResponse reads it to tell replies
	 * apart, so a second request overwrites the first one's code.
	 */
	private int httpID;
	private SharedPreferences prefs;
	private TextView confirmedStatusTextview, displayName;
	private Button confirmProfileButton, resendEmailButton, facebookButton;
	private Handler responseHandler;
	/**
	 * Written by onComplete and read by handleResponse once it is posted.
	 */
	private String responseString;
	private CustomDialog dialog;
	private ImageView profilepicture;
	private ImageDownloadHelper imageDownloadHelper;
	private LinearLayout settingsLayout, confirmationLayout;

	/* Facebook */
	private FacebookHelper facebookHelper;
	private Handler facebookHandler;
	/**
	 * A null value here tells handleFacebookResponse that the email permission was removed rather
	 * than an address received.
	 */
	private String facebookResponseEmail;

	/* Confirmation */

	private EditText emailAddressEditText, emailConfirmAddressEditText;

	/* Toast */

	private CustomToast toast;

	/**
	 * showDialog(0) calls this the first time, and the framework's instance replaces the dialog
	 * field, so the isShowing checks test the dialog actually on screen.
	 */
	@Override
	protected CustomDialog onCreateDialog(int id) {
		dialog = new CustomDialog(this);
		return dialog;
	}

	/**
	 * The check keeps a second request from showing the dialog again while one is already shown.
	 */
	public void onShowDialog() {
		if (!dialog.isShowing()) {
			showDialog(0);
		}
	}

	public void onHideDialog() {
		if (dialog.isShowing()) {
			dismissDialog(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fantalkprofile_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Each request passes this activity as its listener, so every reply arrives in onComplete
		// or one of the failure callbacks.
		requestlistener = this;
		httpHelper = new HttpHelper(this);
		responseHandler = new Handler();
		imageDownloadHelper = new ImageDownloadHelper();
		facebookHandler = new Handler();
		facebookHelper = new FacebookHelper(true, this);
		initWidgets();
	}

	public void onResume() {
		super.onResume();

		/*
		 * Block notification from UpdateService while this activity is visible
		 */

		if (UpdateService.isAlive()) {
			// blockNotification is a static flag on the service, set only while the service is
			// running and cleared again in onPause.
			UpdateService.blockNotification = true;
		}

	}

	public void onPause() {
		super.onPause();

		/*
		 * Allow notification from UpdateService while this activity is paused
		 */

		if (UpdateService.isAlive()) {
			UpdateService.blockNotification = false;
		}
	}

	private void initWidgets() {

		/* Toast */

		toast = new CustomToast(this);

		displayName = (TextView) findViewById(R.id.displayName);
		displayName.setText(prefs.getString("displayName", ""));
		emailAddressEditText = (EditText) findViewById(R.id.email_edittext);
		emailConfirmAddressEditText = (EditText) findViewById(R.id.confirmemail_edittext);
		confirmProfileButton = (Button) findViewById(R.id.confirmprofile_btn);
		resendEmailButton = (Button) findViewById(R.id.resendemail_btn);
		facebookButton = (Button) findViewById(R.id.facebook_btn);

		confirmedStatusTextview = (TextView) findViewById(R.id.confirmedstatus_textview);

		profilepicture = (ImageView) findViewById(R.id.profilepicture);
		// The picture is looked up by userId, which falls back to the string "null" when no user
		// is stored.
		profilepicture.setImageBitmap(imageDownloadHelper.checkImageStatus(
				"userProfilePictures", prefs.getString("userId", "null")));

		// Gives onShowDialog a non-null dialog to test before onCreateDialog has ever run.
		dialog = new CustomDialog(this);

		// Three states: confirmed hides all confirmation buttons; not yet asked offers email
		// confirmation; awaiting turns the main button into a status check and offers a resend.
		if (prefs.getBoolean("confirmedProfile", false)) {
			confirmedStatusTextview.setText("Confirmed");
			confirmProfileButton.setVisibility(Button.GONE);
			resendEmailButton.setVisibility(Button.GONE);
			facebookButton.setVisibility(Button.GONE);
		} else if (!prefs.getBoolean("awaitingconfirmation", false)) {
			confirmProfileButton.setText("Confirm by Email");
			resendEmailButton.setVisibility(Button.GONE);
		} else {
			confirmProfileButton.setText("Check Status");
			resendEmailButton.setVisibility(Button.VISIBLE);
		}

		settingsLayout = (LinearLayout) findViewById(R.id.settings_layout);
		confirmationLayout = (LinearLayout) findViewById(R.id.confirmation_layout);
		settingsLayout.setVisibility(LinearLayout.VISIBLE);
		confirmationLayout.setVisibility(LinearLayout.GONE);

	}

	public void sendconfirmationBtnHandler(View target) {

		if (emailAddressEditText.getText().toString()
				.equals(emailConfirmAddressEditText.getText().toString())) {

			onShowDialog();
			// Sends the trimmed address with the userId; a "success" reply sets
			// awaitingconfirmation.
			httpID = 22;
			httpHelper.requestData(null, httpID, requestlistener,
					prefs.getString("userId", "null"), emailAddressEditText.getText().toString().trim(),
					null, null, null, null, null);
			
		} else {

			toast.displayToast("Email Address's do not match. Please correct.", Toast.LENGTH_SHORT);

		}

	}

	public void confirmByFacebook(String email) {

		onShowDialog();
		// Called from handleFacebookResponse with the address Facebook returned; the reply can
		// also be "anonemail".
		httpID = 29;
		httpHelper.requestData(null, httpID, requestlistener,
				prefs.getString("userId", "null"), email.trim(),
				null, null, null, null, null);

	}

	public void facebookConfirmationBtnHandler(View target) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"We only use Facebook to confirm your email. In the Facebook permissions, you can select to provide us with an anonymous email address. "+
						"DO NOT choose this option, otherwise confirmation will fail. If you prefer, you can choose 'Confirm by Email' instead, by tapping cancel.")
				.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							// The positive button is labelled Cancel and only closes the prompt.
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						})

				.setNegativeButton("I Understand",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {

								// The negative button, labelled "I Understand", starts the
								// Facebook flow; its results come back through
								// onFacebookHelperCompleted.
								if (facebookHelper != null) {
									facebookHelper.initAuthListener();
									facebookHelper.startRequestUserDetails();
								}

							}
						});
		final AlertDialog alert = builder.create();
		alert.show();

	}

	public void resendEmailBtnHandler(View target) {

		// With no stored address, request 27 fetches it and its reply opens the form. Otherwise
		// the form opens at once with the stored address. Request 25 is never sent from here.
		if (prefs.getString("emailaddress", "").equals("")) {

			onShowDialog();
			httpID = 27;
			httpHelper.requestData(null, httpID, requestlistener,
					prefs.getString("userId", "null"), null, null, null, null,
					null, null);

		} else {

			emailAddressEditText.setText(prefs.getString("emailaddress", ""));
			settingsLayout.setVisibility(LinearLayout.GONE);
			confirmationLayout.setVisibility(LinearLayout.VISIBLE);

		}

	}

	private void startEmailConfirmation() {

		// Not yet awaiting: get an address and show the form. Awaiting: ask the server whether the
		// emailed link was used.
		if (!prefs.getBoolean("awaitingconfirmation", false)) {

			if (prefs.getString("emailaddress", "").equals("")) {

				onShowDialog();
				httpID = 27;
				httpHelper.requestData(null, httpID, requestlistener,
						prefs.getString("userId", "null"), null, null, null,
						null, null, null);

			} else {

				emailAddressEditText
						.setText(prefs.getString("emailaddress", ""));
				settingsLayout.setVisibility(LinearLayout.GONE);
				confirmationLayout.setVisibility(LinearLayout.VISIBLE);

			}

		} else {

			onShowDialog();
			// The status check sends only the userId; a reply of "1" marks the profile confirmed.
			httpID = 25;
			httpHelper.requestData(null, httpID, requestlistener,
					prefs.getString("userId", "null"), null, null, null, null,
					null, null);

		}

	}

	public void confirmProfileBtnHandler(View target) {

		startEmailConfirmation();

	}

	public void changeProfilePictureBtnHandler(View target) {

		// Picture changes are allowed only once confirmedProfile is set.
		if (prefs.getBoolean("confirmedProfile", false)) {

			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 0 brings the chosen image back to onActivityResult case 0.
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), 0);
			
		}  else {
			
			toast.displayToast("Please confirm your membership first.", Toast.LENGTH_SHORT);
			
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 0:
			if (resultCode == RESULT_OK) {

				Uri selectedImage = data.getData();
				String selectedImagePath = getPath(selectedImage);

				// Hands the picked file to the crop screen. The result is saved in the cache
				// folder as the userId plus ".png" and returns as request 1.
				Intent intent = new Intent(this, CropImage.class);
				intent.putExtra("image-path", selectedImagePath);
				intent.putExtra("scale", true);
				intent.putExtra("save-image-path",
						"/sdcard/FanClubs247/.cache/"
								+ prefs.getString("userId", "null") + ".png");

				// A 75 by 75 output with equal aspect values gives a square crop.
				intent.putExtra("outputX", 75);
				intent.putExtra("outputY", 75);
				intent.putExtra("aspectX", 75);
				intent.putExtra("aspectY", 75);
				intent.putExtra("scale", true);
				startActivityForResult(intent, 1);

			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {

				// The cached bitmap is dropped first, so getImage loads the newly saved crop
				// instead of the old picture.
				imageDownloadHelper.removeFromCache(prefs.getString("userId",
						"null"));
				profilepicture.setImageBitmap(imageDownloadHelper.getImage(
						"userProfilePictures",
						prefs.getString("userId", "null")));

				showDialog(0);
				httpID = 0;
				// Uploads under code 0, using the "imageurl" extra returned by the crop screen.
				httpHelper.sendData(httpID, requestlistener,
						prefs.getString("userId", "null"),
						data.getStringExtra("imageurl"));

			}

			break;
		case 2:
			// Request code 2 is passed to FacebookHelper to finish its authorization.
			facebookHelper.authorizeCallback(requestCode, resultCode, data);
			break;

		default:
			break;

		}

	}

	public String getPath(Uri uri) {

		int column_index = 0;
		Cursor cursor = null;

		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			// Asks the media provider for the DATA column, which holds the file path of the picked
			// image.
			cursor = managedQuery(uri, projection, null, null, null);
			column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {

			// No cursor, or no row for the address: there is no path, and the crop screen
			// closes without a picture.
			Log.d("Error", "Exception Occured", e);
			return null;

		}

	}

	@Override
	public void onComplete(String responseRef, int responseHttpCode,
			String response) {

		// The reply is trimmed here and again in handleResponse, so surrounding whitespace never
		// affects the string tests.
		responseString = response.trim();

		responseHandler.post(handleResponse);

	}

	private Runnable handleResponse = new Runnable() {
		public void run() {

			responseString = responseString.trim();

			onHideDialog();

			
			// An empty reply or "[]" shows only the generic error toast. A reply that matches none
			// of the expected strings for the current code only hides the dialog.
			if (responseString != null
					&& responseString.length() != 0 && !responseString.equals("[]")) {
				
			if (httpID == 0) {

				toast.displayToast("Your Profile Picture has been uploaded.", Toast.LENGTH_LONG);

			}

			if (httpID == 22) {

				// "success" keeps the form closed and switches the screen to the awaiting state.
				// "failure" clears the flag and reopens the form for another try.
				if (responseString.equals("success")) {

					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("awaitingconfirmation", true);
					editor.commit();

					confirmProfileButton.setText("Check Status");
					resendEmailButton.setVisibility(Button.VISIBLE);
					settingsLayout.setVisibility(LinearLayout.VISIBLE);
					confirmationLayout.setVisibility(LinearLayout.GONE);
					toast.displayToast("Email Sent. Please check your email.", Toast.LENGTH_LONG);

				} else if (responseString.equals("failure")) {

					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("awaitingconfirmation", false);
					editor.commit();

					settingsLayout.setVisibility(LinearLayout.GONE);
					confirmationLayout.setVisibility(LinearLayout.VISIBLE);
					toast.displayToast("There was a problem. Please try again.", Toast.LENGTH_SHORT);

				}

			}
				
				if (httpID == 25) {

					// "0" means the link has not been used yet, so the state stays as it was.
					if (responseString.equals("1")) {

						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("confirmedProfile", true);
						editor.commit();

						confirmedStatusTextview.setText("Confirmed");
						confirmProfileButton.setVisibility(Button.GONE);
						resendEmailButton.setVisibility(Button.GONE);
						facebookButton.setVisibility(Button.GONE);
						toast.displayToast("Your profile is now active.", Toast.LENGTH_LONG);

					} else if (responseString.equals("0")) {

						toast.displayToast("Email not confirmed. Check your email", Toast.LENGTH_SHORT);

					}

				}
				
			
			if (httpID == 27) {

				SharedPreferences.Editor editor = prefs.edit();
				// Whatever the server returns is stored as the address, so later confirm and
				// resend taps skip this fetch.
				editor.putString("emailaddress", responseString);
				editor.commit();

				emailAddressEditText.setText(responseString);

				// The fetched address fills the form, whether confirming or resending.
				settingsLayout.setVisibility(LinearLayout.GONE);
				confirmationLayout.setVisibility(LinearLayout.VISIBLE);

			}

			if (httpID == 29) {

				// "success" confirms the profile directly, with no emailed link.
				if (responseString.equals("success")) {

					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("confirmedProfile", true);
					editor.commit();

					confirmedStatusTextview.setText("Confirmed");
					confirmProfileButton.setVisibility(Button.GONE);
					resendEmailButton.setVisibility(Button.GONE);
					facebookButton.setVisibility(Button.GONE);
					toast.displayToast("Your profile is now active.", Toast.LENGTH_LONG);

				} else if (responseString.equals("failure")) {

					toast.displayToast("There was a problem. Please try again.", Toast.LENGTH_SHORT);

				} else if (responseString.equals("anonemail")) {

					// Removing the permission leads to onFacebookHelperCompleted with code 2,
					// which logs out so the user can grant a real address next time.
					toast.displayToast("Anonymous detected, revoking Facebook email permission. Please try again", Toast.LENGTH_SHORT);
					facebookHelper.startRemoveEmailPermission();

				}

			}
			

			} else {
				
				toast.displayToast("There was a problem. Please try again.", Toast.LENGTH_SHORT);
				
			}

		}
	};

	public void onException(Exception e) {

		// The exception itself is not used; every failure callback posts the same handleError.
		responseHandler.post(handleError);

	}

	public void onIOException(IOException e) {

		responseHandler.post(handleError);

	}

	public void onMalformedURLException(MalformedURLException e) {

		responseHandler.post(handleError);

	}

	private Runnable handleError = new Runnable() {
		public void run() {
			// Every network failure ends here: the dialog is hidden and a generic toast is shown.
			Log.e("LoginOrRegister", "HANDLE ERROR");

			onHideDialog();

			toast.displayToast("There was a problem. Please try again.", Toast.LENGTH_SHORT);

		}
	};

	@Override
	public void onFacebookHelperCompleted(int completedCode, Bundle data) {

		// 0: authorization done, 1: user details received, 2: email permission removed
		if (completedCode == 0) {

			// After authorization, the user details are requested, and they return as code 1.
			facebookHelper.startRequestUserDetails();

		} else if (completedCode == 1) {

			facebookResponseEmail = data.getString("email");

			// Posting moves the follow-up onto the Handler made in onCreate, so the UI and the
			// next request run on that thread.
			facebookHandler.post(handleFacebookResponse);

		} else if (completedCode == 2) {

			facebookResponseEmail = null;

			facebookHandler.post(handleFacebookResponse);

		}

	}

	private Runnable handleFacebookResponse = new Runnable() {
		public void run() {

			if (facebookResponseEmail != null) {

				// The stored Facebook session is cleared in both branches, so the next attempt
				// authorizes again.
				SessionStore.clear(getApplicationContext());
				confirmByFacebook(facebookResponseEmail);

			} else {

				SessionStore.clear(getApplicationContext());
				facebookHelper.logout();
				toast.displayToast("Email Permission revoked. You can try again.", Toast.LENGTH_LONG);

			}

			// The auth listener is removed after each handled result, and initAuthListener sets it
			// up again on the next tap.
			if (facebookHelper != null) {
				facebookHelper.removeAuthListener();
			}

		}
	};

	@Override
	public void onFacebookHelperFailed(int failCode) {

		// A failure only removes the listener and gives the user no message.
		if (facebookHelper != null) {
			facebookHelper.removeAuthListener();
		}

	}

	@Override
	public void onFail(String response) {

		// A failed request is handled in the same way as an exception.
		responseHandler.post(handleError);

	}

}
