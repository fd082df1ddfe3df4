package com.torvonor.helpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.admob.android.ads.AdView;
import com.mobfox.sdk.MobFoxView;

/**
 * Puts a 50 dp advert banner in a screen's ad container while the "showadverts" preference is
 * true (it turns false once adverts are bought) and hides the container otherwise. The
 * "app_ad_choice" preference picks the network: "true" means MobFox with "app_mobfox_id", any
 * other value AdMob with "app_admob_id".
 */
public class AdvertisingHelper {

	private LinearLayout adContainer;
	private View banner;

	public AdvertisingHelper() {
	}

	public void setAdvertOptions(Activity activity, LinearLayout adContainer) {
		if (adContainer == null) {
			return;
		}
		this.adContainer = adContainer;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (!prefs.getBoolean("showadverts", true)) {
			adContainer.setVisibility(View.GONE);
			return;
		}
		if ("true".equals(prefs.getString("app_ad_choice", "false"))) {
			banner = new MobFoxView(activity, prefs.getString("app_mobfox_id", null));
		} else {
			banner = new AdView(activity, prefs.getString("app_admob_id", null));
		}
		int height = (int) ((50 * activity.getResources().getDisplayMetrics().density) + 0.5f);
		adContainer.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
		adContainer.setVisibility(View.VISIBLE);
	}

	// Safe when no banner was shown; the container may already be detached from its screen.
	public void stop() {
		if (adContainer != null && banner != null) {
			adContainer.removeView(banner);
		}
		banner = null;
		adContainer = null;
	}
}
