/*
 * Starts CropImage for a result (request code 1) to crop a stored product image to the wallpaper
 * manager's desired minimum size; the given context must be an Activity, or the cast fails.
 */
package com.torvonor.library.football;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WallpaperWrapper{
	private SharedPreferences prefs;
	
	/** Opens CropImage to crop the product image to the wallpaper size. */
	public void cropToWallpaper(Context aContext, String aProductName){
		prefs = PreferenceManager.getDefaultSharedPreferences(aContext);
		
		WallpaperManager wpm = WallpaperManager.getInstance(aContext);
	    
		// Get wallpaper dimensions.
		int wallWidth = wpm.getDesiredMinimumWidth ();
		int wallHeight = wpm.getDesiredMinimumHeight ();
		
		final Intent intent = new Intent(aContext, CropImage.class);
		// For product Home, reads /sdcard/<app_apk_name>/Home.jpg (folder defaults to
		// clubapp.example) and saves beside it as Home-wallpaper.jpg.
		intent.putExtra("image-path", "/sdcard/" + prefs.getString("app_apk_name", "clubapp.example") + "/" + aProductName + ".jpg");
		intent.putExtra("save-image-path", "/sdcard/" + prefs.getString("app_apk_name", "clubapp.example") + "/" + aProductName + "-wallpaper.jpg");
		intent.putExtra("scale", true);
		intent.putExtra("outputX", wallWidth);
		intent.putExtra("outputY", wallHeight);
		// Passing the wallpaper size as aspect values locks the crop box to the wallpaper's ratio.
		intent.putExtra("aspectX", wallWidth);
		intent.putExtra("aspectY", wallHeight);
		intent.putExtra("scale", true);
		((Activity) aContext).startActivityForResult(intent, 1);
	}
}
