/*
 * Callbacks an implementer receives to refresh the shop and to show or hide a dialog.
 */
package com.torvonor.library.football;

public interface ShopHelperResponseHandler {

	void onShopRefreshRequested();
	void onShowDialog();
	void onHideDialog();
}
