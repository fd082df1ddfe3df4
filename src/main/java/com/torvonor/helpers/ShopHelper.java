/*
 * Links an in-app billing service to a local purchases table and to shared preferences, and
 * changes app features or downloaded images when purchase states arrive. startBillingService must
 * run first, because the other methods use the billing service and observer it creates. A purchase
 * request that the market accepts shows a progress dialog and starts polling every five seconds
 * for a purchase-state notification, falling back to restoring transactions when none arrives.
 * Each notification whose item is in the purchases table updates preferences and the table, or
 * downloads an image to external storage. When the number handled reaches the verified count, the
 * caller is asked to refresh the shop and the dialog is dismissed.
 */
package com.torvonor.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvonor.library.football.BillingService;
import com.torvonor.library.football.Consts;
import com.torvonor.library.football.CustomDialog;
import com.torvonor.library.football.PurchaseObserver;
import com.torvonor.library.football.R;
import com.torvonor.library.football.ResponseHandler;
import com.torvonor.library.football.ShopHelperResponseHandler;
import com.torvonor.library.football.UpdateService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ShopHelper {
	
    /**
     * Runs the checkForInAppNotify polling loop; it posts to the looper of the thread that
     * constructs ShopHelper.
     */
    private Handler notificationsDataHandler = new Handler();
    /**
     * Set true when a purchase-state change arrives so polling stops, and cleared again after
     * handleProductPurchase finishes.
     */
    private boolean IN_APP_NOTIFY_RECD = false;
    /**
     * Counts polling retries; only requestPurchaseDetails resets it, so it is not reset when a
     * notification arrives.
     */
    private int IN_APP_NOTIFY_TIMER = 0;
	private Context context;
	private CustomDialog dialog;
	private BillingService mBillingService;
	private SharedPreferences prefs;
	private DatabaseHelper databaseHelper;
    private Handler mHandler;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    ShopHelperResponseHandler shopHelperResponseHandler;
    private Galrovel247PurchaseObserver mGalrovel247PurchaseObserver;
    /**
     * Counts configurePurchase calls since the last refresh and is compared with verifiedPurchases
     * to decide when to refresh.
     */
    private int RECD_PURCHASES = 0;
	
	public ShopHelper(Context context, ShopHelperResponseHandler shopHelperResponseHandler, CustomDialog dialog) {
		this.context = context;
		this.shopHelperResponseHandler = shopHelperResponseHandler;
		this.dialog = dialog;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void setDatabaseHelper(DatabaseHelper databaseHelper) {
	  this.databaseHelper = databaseHelper;
	}
	
	public void startBillingService() {
	    // Replaces the dialog given to the constructor, so the isShowing check in
	    // onRequestPurchaseResponse looks at this new instance.
	    dialog = new CustomDialog(context);

		mBillingService = new BillingService();
        mBillingService.setContext(context);
        
        mHandler = new Handler();
        // The observer casts context to Activity, so ShopHelper must be built with an Activity or
        // this line throws ClassCastException.
        mGalrovel247PurchaseObserver = new Galrovel247PurchaseObserver(mHandler);
        
        ResponseHandler.register(mGalrovel247PurchaseObserver);

        // Transactions are restored on every start until a RESULT_OK restore response stores
        // restoredPurchases as true.
        if (!prefs.getBoolean("restoredPurchases", false)) {
            Log.i("ShopHelper", "No record of purchases....querying market");
            mBillingService.restoreTransactions();
        }
	}
	
	/**
	 * Re-registers the same observer after unRegisterPurchaseObserver; it needs
	 * startBillingService to have run, since both the observer and mBillingService are null before
	 * that.
	 */
	public void registerPurchaseObserver() {
        ResponseHandler.register(mGalrovel247PurchaseObserver);
        if (!prefs.getBoolean("restoredPurchases", false)) {
            Log.i("ShopHelper", "No record of purchases....querying market");
            mBillingService.restoreTransactions();
        }
	}
	
	public void unRegisterPurchaseObserver() {
        ResponseHandler.unregister(mGalrovel247PurchaseObserver);
	}
	
	public void unbindBillingService() {
		if(mBillingService != null) {
			mBillingService.unbind();
		}
	}
	
	/**
	 * The payload travels with the purchase and comes back as developerPayload, where the value
	 * "internal" selects the feature-unlock branch in configurePurchase.
	 */
	public void requestPurchase(final String productId, String mPayloadContents) {
	  mBillingService.requestPurchase(productId, mPayloadContents);
	}
	
	
    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application so that we can update the UI.
     */
    private class Galrovel247PurchaseObserver extends PurchaseObserver {

        public Galrovel247PurchaseObserver(Handler handler) {
            super((Activity) context, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, String orderId, long purchaseTime , String developerPayload, int verifiedPurchases) {
        	// Marking receipt first and cancelling any pending post keeps the polling runnable
        	// from falling back to restoreTransactions.
        	IN_APP_NOTIFY_RECD = true;
        	notificationsDataHandler.removeCallbacks(checkForInAppNotify);
        	// configurePurchase reads ordinal 0 as purchased and 1 or 2 as refunded or cancelled,
        	// so it depends on the constant order in Consts.PurchaseState.
        	handleProductPurchase(purchaseState.ordinal(), itemId, orderId, purchaseTime, developerPayload, verifiedPurchases);
        }
        
        /**
         * Walks every row of the purchases table and calls configurePurchase once for each row
         * whose purchases_product_id equals itemId. An item missing from the table changes nothing
         * and does not advance RECD_PURCHASES, while duplicate rows cause repeated calls.
         */
        public void handleProductPurchase(final int purchasedStatus, final String itemId, final String orderId, final Long purchaseTime, final String developerPayload, final int verifiedPurchases) {
        	Cursor purchasedProductsCursor = databaseHelper.getAllPurchasedItems();
        	purchasedProductsCursor.moveToFirst();
        	
        	for(int i = 0; i < purchasedProductsCursor.getCount(); i++) {
    	    	// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks this
    	    	// column.
    	    	int product_index = purchasedProductsCursor.getColumnIndexOrThrow("purchases_product_id");
    	    	String productId = purchasedProductsCursor.getString(product_index);
    	    	
    	    	if(itemId.equals(productId)) {
    	    		configurePurchase(purchasedStatus, itemId, orderId, purchaseTime, developerPayload, verifiedPurchases);
    	    	}
        		purchasedProductsCursor.moveToNext();
        	}
        	
        	IN_APP_NOTIFY_RECD = false;
        
        }
        
        private void configurePurchase(final int purchasedStatus, final String itemId, final String orderId, final Long purchaseTime, final String developerPayload, final int verifiedPurchases) {
        	
        	// Counted on every call, whatever the status, including ordinals this method does not
        	// handle.
        	RECD_PURCHASES++;
        	
        	if(purchasedStatus == 0) {
        		// Payload "internal" marks feature unlocks kept in preferences; any other payload
        		// is treated as an image to download.
        		if(developerPayload.equals("internal")) {
    	    		if(itemId.equals("adverts")) {
    	    			SharedPreferences.Editor editor = prefs.edit();
	    				editor.putBoolean("showadverts", false);
	    				editor.commit();
	    				databaseHelper.updateShopProduct(itemId, purchasedStatus, "activated");
	    				// Removes the ad container from the current layout at once; findViewById
	    				// returns null when the layout has no such view, hence the check.
	    				LinearLayout adViewContainer = (LinearLayout) ((Activity) context).findViewById(R.id.adContainer);
	    				if(adViewContainer != null) {
    	            		ViewGroup parentView = (ViewGroup) adViewContainer.getParent();
            	            parentView.removeView(adViewContainer);
	            		}
	    			} else if (itemId.equals("liveupdates")) {
    	    			SharedPreferences.Editor editor = prefs.edit();
	    				editor.putBoolean("liveupdates", true);
	    				editor.commit();
	    				databaseHelper.updateShopProduct(itemId, purchasedStatus, "activated");
	    			} else if (itemId.equals("bundle1")) {
    	    			SharedPreferences.Editor editor = prefs.edit();
	    				editor.putBoolean("showadverts", false);
	    				editor.putBoolean("liveupdates", true);
	    				editor.commit();
	    				databaseHelper.updateShopProduct(itemId, purchasedStatus, "activated");
	    			}
    	    		// If the service is already running it is flagged to reset before startService
    	    		// delivers another start request.
    	    		if(UpdateService.isAlive()) {
    	    			UpdateService.RESET_SERVICE = true;
    	    		}
    	    		context.startService(new Intent(context, UpdateService.class));
        		} else {
        			// The row is marked pending now; the download thread sets it to activated only
        			// after a successful write.
        			downloadWallpaper(itemId, purchasedStatus);
        			databaseHelper.updateShopProduct(itemId, purchasedStatus, "pending");
        		}
        	} else if (purchasedStatus == 1 || purchasedStatus == 2) {
	    		 // refunded OR cancelled
   				 Log.i("ShopHelper", "Product was refunded or cancelled.");
        		// Refunds reverse the same preference flags; for downloaded images only the table
        		// row is set to "false", and the file stays on storage.
        		if(developerPayload.equals("internal")) {
        			if(itemId.equals("adverts")) {
    	    			SharedPreferences.Editor editor = prefs.edit();
	    				editor.putBoolean("showadverts", true);
	    				editor.commit();
	    				databaseHelper.updateShopProduct(itemId, purchasedStatus, "false");
	    			} else if (itemId.equals("liveupdates")) {
    	    			SharedPreferences.Editor editor = prefs.edit();
	    				editor.putBoolean("liveupdates", false);
	    				editor.commit();
	    				databaseHelper.updateShopProduct(itemId, purchasedStatus, "false");
	    			} else if (itemId.equals("bundle1")) {
    	    			SharedPreferences.Editor editor = prefs.edit();
	    				editor.putBoolean("showadverts", true);
	    				editor.putBoolean("liveupdates", false);
	    				editor.commit();
	    				databaseHelper.updateShopProduct(itemId, purchasedStatus, "false");
	    			}
        		} else {
        			databaseHelper.updateShopProduct(itemId, purchasedStatus, "false");
        		}
  			}
        	
        	// With verifiedPurchases 3, the third call refreshes the shop and resets the counter;
        	// if fewer calls arrive, the count carries over to later notifications.
        	if(RECD_PURCHASES == verifiedPurchases) {
        		shopHelperResponseHandler.onShopRefreshRequested();
        		RECD_PURCHASES = 0;
        		// dismissDialog throws if the dialog was never shown through showDialog, so the
        		// exception is caught and only logged.
        		try {
   	    		 ((Activity) context).dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
   	    	    } catch (Exception e) {
   	    		 Log.e("ShopHelper", "Exception with dismissing dialog");
   	    	    }
        	}
        }
        
        // Polls for the in-app notify; after several retries falls back to restoring transactions.
        private Runnable checkForInAppNotify = new Runnable() {
        	
        	@Override
        	public void run() {
        		// The first post comes from onRequestPurchaseResponse at 5 s. Runs at 5, 10, 15
        		// and 20 s repost while the timer climbs from 0 to 4, and the run at 25 s falls
        		// back to requestPurchaseDetails.
        		if(!IN_APP_NOTIFY_RECD) {
        			Log.i("MainMenu", "NO IN_APP NOTIFY RECD");
        			if(IN_APP_NOTIFY_TIMER < 4) {
        				notificationsDataHandler.postDelayed(checkForInAppNotify, 5000);
        				IN_APP_NOTIFY_TIMER++;
        			} else {
	        			requestPurchaseDetails();
        			}
        		} else {
        			// A notification already arrived, so any further pending post is cancelled.
        			notificationsDataHandler.removeCallbacks(checkForInAppNotify);
        		}
	        }
    	};
        
        /**
         * Reads the whole URL content into memory in 8 KB chunks and returns the bytes, or null on
         * a malformed URL or an I/O error.
         */
        public byte[] imageByter(Context context, String strurl) {
            InputStream is;
            
            try {
                URL url = new URL(strurl);
                is = (InputStream) url.getContent();
                byte[] buffer = new byte[8192];
                int bytesRead;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                while ((bytesRead = is.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
                }
                return output.toByteArray();
                } catch (MalformedURLException e) {
                e.printStackTrace();
                } catch (IOException e) {
                e.printStackTrace();
                }
                return null;
                }
        
        /**
         * Only MEDIA_MOUNTED counts as usable, because the caller writes a file; read-only media
         * returns false.
         */
        private boolean checkExternalMedia(){
            boolean mExternalStorageAvailable = false;

            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // Can read and write the media
                mExternalStorageAvailable = true;

            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // Can only read the media
                mExternalStorageAvailable = false;
            } else {
                // Can't read or write
                mExternalStorageAvailable = false;
            }
            return mExternalStorageAvailable;
        }

        
        /**
         * When storage is unavailable the method only logs, so the row stays pending and no
         * refresh is requested.
         */
        public void downloadWallpaper(final String itemId, final int purchasedStatus) {
        	
   		 boolean stat = checkExternalMedia();

   		 if(stat) {
	        	Thread thread = new Thread() {
	        	    @Override
	        	    public void run() {
	        	        synchronized (this) { 
	        	          FileOutputStream fos = null;
	        	         
	        	          // The file goes to <external storage>/<app_apk_name>/<itemId>.jpg, so
	        	          // itemId "w1" is saved as w1.jpg in that folder.
	        	          String productUrl = databaseHelper.getProductUrl(itemId);
	        	          String fileName = itemId + ".jpg";
	        	     		String appName = prefs.getString("app_apk_name", "sportsapp.example");
	        	          File fl = new File(Environment.getExternalStorageDirectory() + "/" + appName + "/" + fileName);
	        	          // An existing file is not downloaded again; that branch only asks for a
	        	          // shop refresh and leaves the table row unchanged.
	        	          if(!fl.exists()) {
	        	        	  File filedir = new File(Environment.getExternalStorageDirectory() + "/" + prefs.getString("app_apk_name", "sportsapp.example") + "/");
	        	        	  filedir.mkdirs();
	        	        	  File file = new File(filedir, fileName);
	        	        	  
	        	        	  try {
	        	        		  fos = new FileOutputStream(file);
							} catch (FileNotFoundException e1) {
								 Log.e("ShopHelper", "fos fatal exception");
							} 
		        	          
		        	          try {
		        	        	  // A null byte array from imageByter, or a null stream after a
		        	        	  // failed open, makes this line throw, so the row is not set to
		        	        	  // activated and no refresh is requested.
		        	        	  fos.write(imageByter(context, productUrl));
		        	        	  databaseHelper.updateShopProduct(itemId, purchasedStatus, "activated");
		        	        	  shopHelperResponseHandler.onShopRefreshRequested();
		        	        	  
		        	          } catch(Exception ex) {
		        	        	  Log.e("ShopHelper", "fos write fatal exception");
		        	          }

			            	  // The stream is closed whether or not the write succeeded.
			            	  try {
			            		  if(fos != null) {
			            			  fos.close();
			            		  }
			            	  } catch (IOException e1) {
									 Log.e("ShopHelper", "fos close fatal exception");
								  }
		  	        	  
	        	          } else {
	        	        	  shopHelperResponseHandler.onShopRefreshRequested();
	        	          }
	        	        }
	        	    }
	        	  };
	
	        	  thread.start();
   		 } else {
     		 Log.e("ShopHelper", "Issue with sd card - checkExternalMedia() returned false");
     		 
     	 }
        }
        
        /**
         * Called when Android Market responds to a {@link BillingService#requestPurchase} request.
         * On success we start polling for the purchase notification and show the progress dialog;
         * Android Market still has to notify us that the purchase has gone through.
         */
        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        	
            // Only an accepted request starts polling; the purchase itself is confirmed later
            // through onPurchaseStateChange.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
            	notificationsDataHandler.postDelayed(checkForInAppNotify, 5000);
            	// Skips showDialog when the CustomDialog created in startBillingService is already
            	// visible.
            	if(!dialog.isShowing()) {
            		((Activity) context).showDialog(DIALOG_DOWNLOAD_PROGRESS);
   	    	    }
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
            	 Log.i("ShopHelper", "user canceled purchase");
            } else {
                Log.e("ShopHelper", "onRequestPurchaseResponse(): Something went wrong, purchase process has failed.");
            }
        }
        
        /**
         * Stops polling and resets the retry counter so the next purchase polls from zero, then
         * asks the billing service to restore transactions.
         */
        public void requestPurchaseDetails() {
        	Log.e("MainMenu", "Market has failed....trying to get purchase details");
            notificationsDataHandler.removeCallbacks(checkForInAppNotify);
        	IN_APP_NOTIFY_TIMER = 0;
        	mBillingService.restoreTransactions();
        }
        
        /**
         * Called when Android Market responds to a {@link BillingService#restoreTransactions}
         * request.
         */
        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
            // Success stops the automatic restore in startBillingService and
            // registerPurchaseObserver; requestPurchaseDetails still restores whenever polling
            // gives up.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.i("ShopHelper", "completed RestoreTransactions request");
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("restoredPurchases", true);
                edit.commit();
            } else {
                Log.e("ShopHelper", "RestoreTransactions error: " + responseCode);
            }
        }
    }
	
	
}
