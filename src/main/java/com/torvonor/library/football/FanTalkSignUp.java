/*
 * Runs a single screen that moves among four panels (register, sign in, recover password and
 * terms), whose visibility and button labels are set by switchLayout and tracked in currentLayout.
 * The left and right buttons read currentLayout to choose either a panel change or an action.
 * Actions check the input, show a progress dialog and send a request through HttpHelper, recording
 * which request was sent in httpID. HttpHelper answers through onComplete or one of the failure
 * callbacks, which post a Runnable to responseHandler. Successful sign-in or registration writes
 * the user's details to the default SharedPreferences and finishes the activity.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvonor.helpers.HttpHelper;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class FanTalkSignUp extends Activity implements HttpHelper.RequestListener, RadioGroup.OnCheckedChangeListener {
  private HttpHelper.RequestListener requestlistener = null;
  /**
   * Code of the last request sent: 0 for recover password, 5 for sign in, 6 for register.
   * handleResponse reads this field to decide how to read the reply, so it must be set before each
   * requestData call.
   */
  private int httpID;
  /**
   * Created while the activity is constructed, so the Runnables posted from the HTTP callbacks run
   * on that thread and may touch views.
   */
  private Handler responseHandler = new Handler();
  /**
   * Trimmed reply body, written by onComplete and read by handleResponse.
   */
  private String responseString;
  private LinearLayout signUpLayout, signInLayout, recoverPasswordLayout, termsLayout;
  /**
   * Index of the visible panel, using the same codes as switchLayout: 0 register, 1 sign in, 2
   * recover password, 3 terms.
   */
  private int currentLayout;
  private SharedPreferences prefs;
  private EditText usernameEditText, passwordEditText, regUsernameEditText, regPasswordEditText, recoverPasswordEditText, regDisplaynameEditText;
  /**
   * username, password and displayName hold URL-encoded values for the requests, while
   * username_noturlencoded keeps the raw registration email for saving to preferences.
   */
  private String username, password, username_noturlencoded, displayName;
  private TextView errorSigninText, errorRegText, errorSendPasswordText, termsText;
  private Button leftButton, rightButton;
  private CustomDialog dialog;
  private CustomToast toast;
  private HttpHelper httpHelper;
  private GoogleAnalyticsTracker tracker;
  private RadioGroup mRadioGroup;  
  private RadioButton maleRadioButton;
  /**
   * Starts at 0, so registration sends 0 if the user never touches the radio group.
   */
  private int genderChoice = 0; //0 = male, 1 = female
	
  public FanTalkSignUp() {
    currentLayout=0;
  }

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    // requestFeature has to run before setContentView, or the framework throws.
    getWindow().requestFeature( Window.FEATURE_NO_TITLE );
    setContentView(R.layout.loginorregister_layout);
		
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    httpHelper = new HttpHelper(this);
    tracker = GoogleAnalyticsTracker.getInstance();
    // The analytics session uses the id stored under the key app_anaytics_id, read exactly as
    // written.
    tracker.startNewSession(prefs.getString("app_anaytics_id", null), this);
    tracker.trackPageView("/LoginOrRegister");
    // Every request passes this listener, so replies come back to onComplete or to the failure
    // callbacks.
    requestlistener = this;
    dialog = new CustomDialog(this);
	  signUpLayout = (LinearLayout) findViewById(R.id.register_layout);
	  signInLayout = (LinearLayout) findViewById(R.id.signin_layout);
    recoverPasswordLayout = (LinearLayout) findViewById(R.id.recoverpassword_layout);
    termsLayout = (LinearLayout) findViewById(R.id.terms_layout);
    termsText = (TextView) findViewById(R.id.txt_terms);
    errorSigninText = (TextView) findViewById(R.id.txt_error_1);
	// The register and recover error texts are looked up inside their own panels.
	errorRegText = (TextView) signUpLayout.findViewById(R.id.txt_error_2);
    errorSendPasswordText = (TextView) recoverPasswordLayout.findViewById(R.id.txt_error_3);
    usernameEditText = (EditText) findViewById(R.id.txt_username);
    passwordEditText = (EditText) findViewById(R.id.txt_password);
    regUsernameEditText = (EditText) findViewById(R.id.txt_reg_username);
    regPasswordEditText = (EditText) findViewById(R.id.txt_reg_password);
    regDisplaynameEditText = (EditText) findViewById(R.id.txt_reg_displayname);
    recoverPasswordEditText = (EditText) findViewById(R.id.txt_recover_password);
    leftButton = (Button) findViewById(R.id.left_btn);
    rightButton = (Button) findViewById(R.id.right_btn);
    mRadioGroup = (RadioGroup)signUpLayout.findViewById(R.id.gender_group);
    maleRadioButton = (RadioButton) findViewById(R.id.radio_male);
    // Gender changes go to onCheckedChanged, which updates genderChoice.
    mRadioGroup.setOnCheckedChangeListener(this);
    toast = new CustomToast(this);
  }
  
 //switchLayout Method
  
  public boolean switchLayout(int layoutRequestCode){
    // Each case shows one panel, hides the other three and relabels both buttons. A code outside 0
    // to 3 changes nothing on screen but is still stored in currentLayout, and the method returns
    // true in every case.
    switch(layoutRequestCode) {
      //To Registration
      case 0:
        signUpLayout.setVisibility(View.VISIBLE);
        signInLayout.setVisibility(View.GONE);
        recoverPasswordLayout.setVisibility(View.GONE);
        termsLayout.setVisibility(View.GONE);
        leftButton.setText(getApplicationContext().getString(R.string.welcome_button_already_registered));
        rightButton.setText(getApplicationContext().getString(R.string.welcome_button_next));
        break;
      //To Sign In
      case 1:
        signUpLayout.setVisibility(View.GONE);
        signInLayout.setVisibility(View.VISIBLE);
        recoverPasswordLayout.setVisibility(View.GONE);
        termsLayout.setVisibility(View.GONE);
        leftButton.setText(getApplicationContext().getString(R.string.welcome_button_goback));
        rightButton.setText(getApplicationContext().getString(R.string.welcome_button_signin));
        break;
    //'Forgotten Password'
      case 2:
        signUpLayout.setVisibility(View.GONE);
        signInLayout.setVisibility(View.GONE);
        recoverPasswordLayout.setVisibility(View.VISIBLE);
        termsLayout.setVisibility(View.GONE);
        leftButton.setText(getApplicationContext().getString(R.string.welcome_button_goback));
        rightButton.setText(getApplicationContext().getString(R.string.welcome_button_resend_password));
        break;
    //Terms & Conditions
      case 3:
        signUpLayout.setVisibility(View.GONE);
        signInLayout.setVisibility(View.GONE);
        recoverPasswordLayout.setVisibility(View.GONE);
        termsLayout.setVisibility(View.VISIBLE);
        leftButton.setText(getApplicationContext().getString(R.string.welcome_button_goback));
        rightButton.setText(getApplicationContext().getString(R.string.welcome_button_agree));
        Locale myPhoneLocale = Locale.getDefault();
        // The terms text is reloaded from the asset each time this panel opens.
        termsText.setText(readEula(myPhoneLocale.toString()));     
    }
    currentLayout = layoutRequestCode;
    return true;
  }
 
  //left & right button Methods
  
  public void leftButtonHandler(View target){
    // Clears all three error texts so no old message remains. Register goes to sign in, sign in
    // and terms go to register, and recover password goes back to sign in.
    errorSigninText.setText("");
    errorRegText.setText("");
    errorSendPasswordText.setText("");
    if (currentLayout == 0) {
      switchLayout(1);
    }
    else if (currentLayout == 1) {
      switchLayout(0);
    } 
    else if (currentLayout == 2){
      switchLayout(1);
    }
    else if (currentLayout == 3){
      switchLayout(0);
    }
  }
  
  public void rightButtonHandler(View target){
    // Runs the current panel's action: register checks the details, sign in sends the credentials,
    // recover sends the email, and terms records agreement and then registers.
    errorSigninText.setText("");
    errorRegText.setText("");
    errorSendPasswordText.setText("");
    if (currentLayout == 0) {
      checkRegisterDetails();
    }
    else if (currentLayout == 1) {
      trySignIn();
      }
    else if (currentLayout == 2){
      sendrecoverPassword();
    }
    else if (currentLayout == 3){
      saveTermsAgreement();
    }
  }
  
  public void recoverpasswordButtonHandler(View target){
    // Opens the recover panel; the left button leads from there back to sign in.
    switchLayout(2);
  }
  
  //check register details
  
  public void checkRegisterDetails() {
    errorRegText.setText("");
    // URL-encoding turns an empty field into an empty string, so the length checks below still
    // catch missing input.
    username = URLEncoder.encode(regUsernameEditText.getText().toString());
    username_noturlencoded = regUsernameEditText.getText().toString();
    password = URLEncoder.encode(regPasswordEditText.getText().toString());
    displayName = URLEncoder.encode(regDisplaynameEditText.getText().toString());
    // Checks run in the order email, password, display name, gender, so only the first missing
    // item is reported. Example: with email and password both empty, only the email message shows.
    if (!(username.length()>0)) {
	   errorRegText.setText(getApplicationContext().getString(R.string.welcome_please_enter_email));
    } else {
      if (!(password.length()>0)) {
		   errorRegText.setText(getApplicationContext().getString(R.string.welcome_please_enter_password));
      } else {
        if (!(displayName.length()>0)) {
			errorRegText.setText(getApplicationContext().getString(R.string.welcome_please_enter_displayname));
        } else {
          if (genderChoice == -1) {
 				errorRegText.setText(getApplicationContext().getString(R.string.welcome_please_enter_gender));
          }
          else {
            // A first registration without agreement goes to the terms panel. saveTermsAgreement
            // then continues with tryRegisterUser, which uses the fields stored above.
            if (!prefs.getBoolean("termsagreed", false)) {
              switchLayout(3);
            } else {
              tryRegisterUser();
            }
          }
         }
        }
      }
  }
  
  //Check signIn Details
  
  public void trySignIn(){
    errorSigninText.setText("");
    username = URLEncoder.encode(usernameEditText.getText().toString());
    password = URLEncoder.encode(passwordEditText.getText().toString());
    if (!username.equals("")) {
      if (!password.equals("")) {
        // showDialog(0) builds the progress dialog through onCreateDialog, and it stays up until
        // handleResponse or handleError dismisses it.
        showDialog(0); 
        httpID=5;
		    httpHelper.requestData(null, httpID, this.requestlistener, username, password, null, null, null, null, null);
	  	} else {
		    errorSigninText.setText(getApplicationContext().getString(R.string.welcome_please_enter_password));
	  	}
    } else {
    	errorSigninText.setText(getApplicationContext().getString(R.string.welcome_please_enter_email));
    }
  }
  
  public void sendrecoverPassword(){
    errorSendPasswordText.setText("");
    // Only the email is sent, under request code 0; handleResponse treats a reply of exactly "1"
    // as success.
    String emailToSend = URLEncoder.encode(recoverPasswordEditText.getText().toString());
    if (!emailToSend.equals("")){
      showDialog(0);
      httpID=0;
      httpHelper.requestData(null, httpID, this.requestlistener, emailToSend, null, null, null, null, null, null);
    } else {
      errorSendPasswordText.setText(getApplicationContext().getString(R.string.welcome_please_enter_email));
    }
  }
  
  //T&C AGREED
  public void saveTermsAgreement() {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("termsagreed", true);
    // commit writes at once, so the flag is stored before registration starts and later
    // registrations skip the terms panel.
    editor.commit();
    tryRegisterUser();
  }
  
  //Try register Details
  
  public void tryRegisterUser() {
    errorRegText.setText("");
    showDialog(0);
    httpID=6;
    // Sends the encoded username, password and display name, the gender as a decimal string ("0"
    // or "1") and the app id, all taken from the last checkRegisterDetails call.
    httpHelper.requestData(null, httpID, this.requestlistener,username,password,displayName,"" + genderChoice, this.getString(R.string.app_id), null, null);
  }
  
  public boolean checkForNumber(String str) {
    // Returns true when every character is a digit. An empty string also returns true because the
    // loop never runs. Example: "4521" gives true, "taken" gives false.
    for (int i = 0; i < str.length(); i++) {
      if (Character.isDigit(str.charAt(i)) == false) {
        return false;
      }
    }
    return true;
  }
  
  
  //EULA TERMS AND READ EULA
  
  private CharSequence readEula(String locale) {
		// Reads the FANTALK_TERMS asset as UTF-8, adding a newline after each line. On an
		// IOException it logs and returns empty text, and the finally block closes the reader in
		// either case.
		BufferedReader in = null;
		try {
      in = new BufferedReader(new InputStreamReader(getResources().getAssets().open("FANTALK_TERMS"), "UTF-8"));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null) buffer.append(line).append('\n');
			return buffer;
		} catch (IOException e) {
      Log.e("TEST","EXCEPTON IN TERMS: " + e);
			return "";
		} finally {
			closeStream(in);
		}
	}

	/**
	 * Closes the stream when it is present and ignores any failure to close, so the finally block
	 * in readEula never replaces its result with an exception.
	 */
	private void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
  }
  
  /**
   * Back from the sign-in panel returns to the register panel and consumes the key. Back from any
   * other panel closes the activity, and other keys get the default handling.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (signInLayout.getVisibility() == View.VISIBLE) {
		  signUpLayout.setVisibility(View.VISIBLE);
		  signInLayout.setVisibility(View.GONE);
		  recoverPasswordLayout.setVisibility(View.GONE);
		  termsLayout.setVisibility(View.GONE);
		  leftButton.setText(getApplicationContext().getString(R.string.welcome_button_already_registered));
		  rightButton.setText(getApplicationContext().getString(R.string.welcome_button_next));
		  currentLayout = 0;
      } else {
        finish();
      }
      return true;
    } else {
		  return super.onKeyDown(keyCode, event);
    }
  }
  
  @Override
  protected CustomDialog onCreateDialog(int id) {
  // Each call makes a new CustomDialog and replaces the field, so the isShowing checks look at the
  // latest dialog.
  dialog = new CustomDialog(this);
    return dialog;
  }
  
  public void onCheckedChanged(RadioGroup group, int checkedId) {
	  // Any other checked id, including -1 when the group is cleared, sets female (1).
	  if (checkedId == maleRadioButton.getId()) {
	    genderChoice = 0;
	  } else {
	    genderChoice = 1;
	  }
  }
  
  public void onPause(){
	  super.onPause();
	  // Lets notifications through again when this screen leaves the front, but only while
	  // UpdateService is alive.
	  if (UpdateService.isAlive())
		  UpdateService.blockNotification = false;
  }
  
  public void onResume(){
	  super.onResume();
	  // Blocks notifications while this screen is in front; onPause undoes this.
	  if (UpdateService.isAlive())
		  UpdateService.blockNotification = true;
  }
  
  //THREADING FUNC
  
  private Runnable handleResponse = new Runnable() {
    public void run() {
      // Dismisses the dialog, then branches on httpID, the code of the last request. An empty
      // reply or "[]" does nothing more.
      responseString = responseString.trim();
      if (dialog.isShowing()) dismissDialog(0);
      if (responseString != null)
        if (responseString.length() != 0) {
          if (!responseString.equals("[]")){
            if (httpID == 0){
              // Recovery counts as sent only when the reply is exactly "1". It then shows a toast
              // and moves to sign in; any other reply shows a failure toast.
              if (responseString.equals("1")) {
				toast.displayToast(getApplicationContext().getString(R.string.toast_sent_recover_password), 1);
				errorSigninText.setText("");
				switchLayout(1);
              } else {
				toast.displayToast(getApplicationContext().getString(R.string.toast_failed_sent_recover_password), 0);
              }
            }
            if (httpID == 5){ //SignIn Attempt
              if (!responseString.equals("unauthorised")) {
				try {
				  // Any reply other than "unauthorised" is parsed as a JSON array whose first
				  // object holds the user fields. A parse failure or a missing key shows the same
				  // unauthorised message.
				  JSONArray jsonArray = new JSONArray(responseString);
				  String userId = jsonArray.getJSONObject(0).getString("user_id");
				  String displayName = jsonArray.getJSONObject(0).getString("user_display_name");
				  String genderChoice = jsonArray.getJSONObject(0).getString("user_gender");
				  String username = jsonArray.getJSONObject(0).getString("user_username");
				  String userConfirmed = jsonArray.getJSONObject(0).getString("user_confirmed");
				  SharedPreferences.Editor editor = prefs.edit();
				  editor.putString("userId", userId);
				  editor.putString("emailaddress", username);
				  editor.putBoolean("registered", true);
				  editor.putString("displayName", displayName);
				  // Gender is stored as a long: "unknown" becomes 0, and otherwise the text is
				  // parsed as an integer, so "1" gives 1.
				  if (!genderChoice.equals("unknown")) {
          			editor.putLong("gender", Integer.parseInt(genderChoice));
				  } else {
          			editor.putLong("gender", 0);
				  }
				  // confirmedProfile is written only for "0" or "1"; any other value leaves the
				  // stored flag as it was.
				  if (userConfirmed.equals("0")) {
          			editor.putBoolean("confirmedProfile", false);
				  } else if (userConfirmed.equals("1")) {
          			editor.putBoolean("confirmedProfile", true);
				  }
				  editor.commit();
				  toast.displayToast(getApplicationContext().getString(R.string.toast_signed_in), 1);
				  finish();
				} catch (JSONException e) {
				  errorSigninText.setText(getApplicationContext().getString(R.string.welcome_unauthorised));
				}
      		} else {
    			  errorSigninText.setText(getApplicationContext().getString(R.string.welcome_unauthorised));
      		}
          }
          if (httpID == 6){ //Reg Attempt
            // "error", "taken" and "displaynametaken" each return to the register panel with their
            // own message.
            if (responseString.equals("error")) {
              switchLayout(0);
              errorRegText.setText(getApplicationContext().getString(R.string.welcome_error_registering));
            }
            if (responseString.equals("taken")) {
              switchLayout(0);
			  errorRegText.setText(getApplicationContext().getString(R.string.welcome_error_already_registered));
            }
            if (responseString.equals("displaynametaken")) {
              switchLayout(0);
			  errorRegText.setText(getApplicationContext().getString(R.string.welcome_error_displayname_already_registered));
            }
            // A reply made only of digits is the new user's id and marks registration as done.
            if (checkForNumber(responseString.trim())) {
              SharedPreferences.Editor editor = prefs.edit();
              editor.putString("userId", responseString.trim());
              editor.putBoolean("registered", true);
              // The display name and the email are stored as typed, not URL-encoded.
              editor.putString("displayName", regDisplaynameEditText.getText().toString());
              editor.putString("emailaddress", username_noturlencoded);
              // Stores the 0 or 1 gender as a long, matching the sign-in path.
              editor.putLong("gender", genderChoice);
              editor.commit();
			  toast.displayToast(getApplicationContext().getString(R.string.toast_register_success), 1);
              finish();
            }
          }
        }
      }
    }
  };
  
  //Handle Error 
  
  private Runnable handleError = new Runnable() {
    public void run() {
	  Log.e("LoginOrRegister","HANDLE ERROR");
      // Dismisses the dialog first so the progress dialog never stays up after a failure.
      if (dialog.isShowing()) dismissDialog(0);
	  // Network errors appear in the visible panel's error text. A registration sent from the
	  // terms panel returns to the register panel, as a refused registration does.
	  if (currentLayout == 1) {
		errorSigninText.setText(getApplicationContext().getString(R.string.welcome_network_error));
	  } else if (currentLayout == 2) {
		errorSendPasswordText.setText(getApplicationContext().getString(R.string.welcome_network_error));
	  } else {
		if (currentLayout == 3) switchLayout(0);
		errorRegText.setText(getApplicationContext().getString(R.string.welcome_network_error));
	  }
    }
  };

  //On Complete
  
  public void onComplete(String url, int httpID, String response) {
    // Stores the trimmed reply and posts handleResponse to responseHandler, so views are updated
    // on the handler's thread and not in the caller.
    responseString = response.trim();
    responseHandler.post(handleResponse);
  }

  //On Error
  
  public void onException(Exception e) {
    // All four failure callbacks post the same handleError, whatever the cause.
    responseHandler.post(handleError);
  }
  
  public void onMalformedURLException(MalformedURLException e) {
    responseHandler.post(handleError);
  }
  
  public void onIOException(IOException e) {
    responseHandler.post(handleError);
  }
  
  public void onFail(String response) {
    responseHandler.post(handleError);
  }	
}
