package com.torvonor.library.football;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torvonor.helpers.DatabaseHelper;

/**
 * Passes the store's answers on to the one registered PurchaseObserver. A purchase state change
 * is first stored in tbl_purchases, which ShopHelper reads when it handles it, then posted to the
 * observer, and then reported to the club server through ShopItemActivation.
 */
public class ResponseHandler {

	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	// Call on the main thread.
	public static void purchaseResponse(Context context, Consts.PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String developerPayload, int verifiedPurchases) {
		// Reuses the service's open database when there is one; otherwise opens and closes its own.
		DatabaseHelper shared = UpdateService.getDatabaseHelper();
		DatabaseHelper databaseHelper = shared != null ? shared : new DatabaseHelper(context.getApplicationContext()).open();
		databaseHelper.insertOrder(orderId, productId, purchaseState, purchaseTime, developerPayload);
		if (shared == null) {
			databaseHelper.close();
		}

		synchronized (ResponseHandler.class) {
			if (sPurchaseObserver != null) {
				sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, orderId, purchaseTime,
						developerPayload, verifiedPurchases);
			} else {
				Log.i("ResponseHandler", "No purchase observer registered; order " + orderId + " stored only");
			}
		}

		// The payload is the shop item's type, "internal" or "external".
		Intent intent = new Intent(context, ShopItemActivation.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("itemId", productId);
		intent.putExtra("purchaseState", purchaseState.name());
		intent.putExtra("purchaseDate", String.valueOf(purchaseTime));
		intent.putExtra("type", developerPayload);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// Call on the main thread.
	public static void responseCodeReceived(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		PurchaseObserver observer = currentObserver();
		if (observer != null) {
			observer.onRequestPurchaseResponse(request, responseCode);
		}
	}

	// Call on the main thread.
	public static void responseCodeReceived(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		PurchaseObserver observer = currentObserver();
		if (observer != null) {
			observer.onRestoreTransactionsResponse(request, responseCode);
		}
	}

	private static synchronized PurchaseObserver currentObserver() {
		return sPurchaseObserver;
	}
}
