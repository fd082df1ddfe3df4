/*
 * Stand-in for the legacy AdMob SDK banner (com.admob.android.ads.AdView). A plain grey view that
 * loads and shows no advert and makes no network call.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, String publisherId) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
		Log.i("AdView", "banner for publisher " + publisherId + " (no advert loaded)");
	}
}
