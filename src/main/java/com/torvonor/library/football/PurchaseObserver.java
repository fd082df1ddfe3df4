package com.torvonor.library.football;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the store's answers for one screen. Register it with ResponseHandler.register. The
 * response-code callbacks arrive on the main thread; purchase state changes are posted to the
 * Handler given here, so they run on that Handler's thread.
 */
public abstract class PurchaseObserver {

	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, String orderId,
			long purchaseTime, String developerPayload, int verifiedPurchases);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final String orderId,
			final long purchaseTime, final String developerPayload, final int verifiedPurchases) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, orderId, purchaseTime, developerPayload, verifiedPurchases);
			}
		});
	}
}
