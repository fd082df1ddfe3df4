package com.torvonor.library.football;

/**
 * Billing constants shared by the shop code and the billing glue.
 */
public class Consts {

	// The ordinal is stored in tbl_purchases and compared by ShopHelper (0 bought, 1 or 2
	// cancelled or refunded), so the order must not change.
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}

	// The store's response codes, 0 to 6 in this order.
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}
}
