/*
 * Stand-in for the MobFox SDK banner (com.mobfox.sdk.MobFoxView). A plain grey view that loads
 * and shows no advert and makes no network call.
 */
package com.mobfox.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class MobFoxView extends View {

	public MobFoxView(Context context, String publisherId) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
		Log.i("MobFoxView", "banner for publisher " + publisherId + " (no advert loaded)");
	}
}
