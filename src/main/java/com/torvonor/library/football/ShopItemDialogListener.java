package com.torvonor.library.football;

/**
 * Callbacks that ShopItemDialog's host context must implement; each receives the chosen item's
 * productId.
 */
public interface ShopItemDialogListener {
	public void setAppWallpaper(String productId);

	public void setDeviceWallpaper(String productId);
}
