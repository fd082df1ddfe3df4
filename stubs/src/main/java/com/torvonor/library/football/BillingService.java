/*
 * Stand-in for the store's in-app billing transport (Android Market billing v2: the bound
 * MarketBillingService, its RESPONSE_CODE and PURCHASE_STATE_CHANGED broadcasts and their
 * signature checks). That store is gone, so this answers locally through ResponseHandler, on
 * the main thread, as the store's broadcasts would arrive: nothing is ever paid. Restoring
 * transactions answers RESULT_OK with no purchases; a purchase request answers
 * RESULT_USER_CANCELED (the checkout is never completed). Only a test's own call to
 * deliverTestPurchase delivers a purchase state change.
 */
package com.torvonor.library.football;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BillingService {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private Context mContext;

	public class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean restoreTransactions() {
		final RestoreTransactions request = new RestoreTransactions();
		MAIN.post(new Runnable() {
			public void run() {
				ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
			}
		});
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		Log.i("BillingService", "purchase requested: " + productId + " (not paid: no store here)");
		final RequestPurchase request = new RequestPurchase(productId, developerPayload);
		MAIN.post(new Runnable() {
			public void run() {
				ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_USER_CANCELED);
			}
		});
		return true;
	}

	public void unbind() {
	}

	/**
	 * TEST ONLY: delivers one purchase state change for productId, as a store notification with one
	 * verified purchase would. The order id is fixed per product, so a later refund replaces the
	 * stored purchase. The payload is what the app sends with a request: the item's type,
	 * "internal" or "external". Posts to the main looper; idle it to deliver.
	 */
	public static void deliverTestPurchase(final Context context, final String productId,
			final String developerPayload, final Consts.PurchaseState state) {
		MAIN.post(new Runnable() {
			public void run() {
				ResponseHandler.purchaseResponse(context, state, productId, "test-order-" + productId,
						System.currentTimeMillis(), developerPayload, 1);
			}
		});
	}
}
