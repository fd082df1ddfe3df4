package com.torvonor.library.football;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.torvonor.helpers.DatabaseHelper;
import com.torvonor.helpers.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class ShopItemActivation extends Activity implements HttpHelper.RequestListener {
	
	//	Purchase details
	private String orderId;
	private String itemId;
	private	String purchaseState;
	private String purchaseTime;
	private String type;
	
	//	Private variables
	private HttpHelper httpHelper;
	private SharedPreferences prefs;
	
    //	Request variables
    private int httpID;
    private String responseString;
    
	//	Listener variable for the http request
    private HttpHelper.RequestListener requestlistener = null;
    
    //	Handler to recieve the onComplete successfull response 
    //	from server and attach the call in main UI Thread
    private Handler responseHandler = new Handler();
    private Runnable handleSuccesfulResponse = 
    	new Runnable() {
    		@Override
			public void run() {
				//	If the response from the server did not fail and is not an empty array
    			if(responseString != null && responseString.length() != 0 && !responseString.equals("[]")) {
    	            //	If the item was purchased
    	            if(purchaseState.equals("PURCHASED")) {
    	            	if(type.equals("internal")) {
    	            		activateInternalItem();
    	            	} else if(type.equals("external")) {
    	            		activateExternalItem();
    	            	}
    	            }
    			}
			}
    	};
    	
    //	Handler used to access the main UI Thread from the onException call
    private Runnable handleFailedResponse = 
    	new Runnable() {
    		@Override
			public void run() {
    			
    		}
    	};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	//	Remove title bar 
    	getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shopitemactivation_layout);
      
		//	Get app settings preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		//	Initialise http confirm request objects
		httpHelper = new HttpHelper(this);
    	requestlistener = this;
    	
    	discoverPurchaseType();
    }
    /** Button handlers **/
    public void backtomenuBtnHandler(View target){
 	   //	Close this activity
 	   finish();
    }
    
    /** Activation methods **/
    //	Method used to read the purchase details and send them to the remote database
    private void discoverPurchaseType() {
    	Bundle data = this.getIntent().getExtras();
    	if(data != null) {
    		orderId = data.getString("orderId");
    		itemId = data.getString("itemId");
    		purchaseState = data.getString("purchaseState");
    		purchaseTime = data.getString("purchaseDate");
    		type = data.getString("type");
        	updateRemoteDatabase();
    	} else {
    		Log.e("ShopItemActivation", "Fatal Shop Error: Data Bundle is null");
    		finish();
    	}
    }

    //	Method used to update the remote online database
    private void updateRemoteDatabase() {
		//	ID of the receive confirmation request
		httpID = 24;
		httpHelper.requestData(null, httpID, requestlistener, orderId, itemId, purchaseState, purchaseTime, type, null, null);
    }
    
	//	Use this method to activate this item purchased
    private void activateInternalItem() {
    	if(itemId.equals("adverts")) {
    		//	Update preferences for app
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean("showadverts", false);
    		editor.commit();
    	} else if(itemId.equals("liveupdates")) {
    		//	Update preferences for app
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean("liveupdates", true);
    		editor.commit();
    	}
    }
    //	Wallpapers: save the picture where MainMenu and WallpaperWrapper look for it, unless
    //	ShopHelper has already saved it, and mark the item activated in the shop
    private void activateExternalItem() {
    	final File wallpaper = new File(Environment.getExternalStorageDirectory() + "/" + prefs.getString("app_apk_name", "sportsapp.example"), itemId + ".jpg");
    	if(!wallpaper.exists() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		new Thread() {
    			@Override
    			public void run() {
    				DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext()).open();
    				try {
    					InputStream is = new URL(databaseHelper.getProductUrl(itemId)).openStream();
    					wallpaper.getParentFile().mkdirs();
    					FileOutputStream fos = new FileOutputStream(wallpaper);
    					IOUtils.copy(is, fos);
    					fos.close();
    					is.close();
    					databaseHelper.updateShopProduct(itemId, Consts.PurchaseState.PURCHASED.ordinal(), "activated");
    				} catch (IOException e) {
    					Log.e("ShopItemActivation", "Wallpaper download failed: " + e);
    				}
    				databaseHelper.close();
    			}
    		}.start();
    	}
    }
    private void refundInternalItem() {
    	if(itemId.equals("adverts")) {
    		//	Update preferences for app
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean("showadverts", true);
    		editor.commit();
    	} else if(itemId.equals("liveupdates")) {
    		//	Update preferences for app
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putBoolean("liveupdates", false);
    		editor.commit();
    	}
    }
    private void refundExternalItem() {
    }
    private void confirmPurchase() {
    	
    }
    private void activationCompleted() {
    	
    }
	//	Method used to recieve the HTTP response confirmation from remote database
	@Override
	public void onComplete(String ref, int httpStatusCode, String response) {
		responseString = response;
		responseHandler.post(handleSuccesfulResponse);
	}
	
	//	HTTP response if item was not successfully posted
	@Override
	public void onException(Exception e) {
		responseHandler.post(handleFailedResponse);
	}
	//	HTTP recieved if there is an io exception
	@Override
	public void onIOException(IOException e) {
		responseHandler.post(handleFailedResponse);
	}
	//	HTTP received if there is a malformed url exception
	@Override
	public void onMalformedURLException(MalformedURLException e) {
		responseHandler.post(handleFailedResponse);
	}
	//	HTTP received if there is an unknown error
	@Override
	public void onFail(String response) {
		responseHandler.post(handleFailedResponse);
	}
}
