package com.torvonor.library.football;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;

public class Preferences extends PreferenceActivity {

	private SharedPreferences prefs;
	private Preference enableLiveScoreNotification, enableNewsNotification,
			notifyGoal, notifyYellowCard, notifyRedCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature has to come before any content is added, and addPreferencesFromResource
		// adds content.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferences_layout);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		enableLiveScoreNotification = findPreference("enableLiveScoreNotification");
		enableNewsNotification = findPreference("enableNewsNotification");
		notifyGoal = findPreference("notifyGoal");
		notifyYellowCard = findPreference("notifyYellowCard");
		notifyRedCard = findPreference("notifyRedCard");

		// Returning true marks the click as handled. The toggle then reads the stored value again.
		enableNewsNotification
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						toggleNewsFrequency();
						return true;
					}
				});
		// check if live score feature is enabled, if not disable this
		// preference
		if (!prefs.getBoolean("liveupdates", false)) {
			enableLiveScoreNotification.setDefaultValue(false);
			enableLiveScoreNotification.setEnabled(false);
			// Reset the value of the preference in the xml file to false
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("enableLiveScoreNotification", false);
			editor.commit();
			checkLiveEvents();
		} else {
			enableLiveScoreNotification
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						public boolean onPreferenceClick(Preference preference) {
							checkLiveEvents();
							return true;
						}
					});
		}
	}

	/**
	 * This reads the stored value, not the widget state. While the option is on, every call sets
	 * RESET_SERVICE on a running service, including calls from onResume and onPause.
	 */
	public void checkLiveEvents() {
		// get status of live notifications
		boolean enableLiveScoreNotification = prefs.getBoolean(
				"enableLiveScoreNotification", false);
		// if live scores is turned off disable sub-options
		if (!enableLiveScoreNotification) {
			notifyGoal.setEnabled(false);
			notifyYellowCard.setEnabled(false);
			notifyRedCard.setEnabled(false);
			// else enable the sub-options
		} else {
			// If the update service is running force a reset
			if (UpdateService.isAlive()) {
				UpdateService.RESET_SERVICE = true;
			}
			notifyGoal.setEnabled(true);
			notifyYellowCard.setEnabled(true);
			notifyRedCard.setEnabled(true);
		}
	}

	/**
	 * Uses the same enabled-state rule as checkLiveEvents, applied to the news check frequency.
	 */
	public void toggleNewsFrequency() {
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean newsCheckFrequencyEnabled = prefs.getBoolean(
				"enableNewsNotification", false);
		Preference newsFrequency = findPreference("newsCheckFrequency");

		// if the preference is not enabled: disable our dependencies
		if (!newsCheckFrequencyEnabled) {
			newsFrequency.setEnabled(false);
			// else enable our checkbox items
		} else {
			// If the update service is running force a reset
			if (UpdateService.isAlive()) {
				UpdateService.RESET_SERVICE = true;
			}
			newsFrequency.setEnabled(true);
		}
	}

	/**
	 * Re-syncs the dependent options, which also sets RESET_SERVICE again when they are enabled.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		checkLiveEvents();
		toggleNewsFrequency();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkLiveEvents();
		toggleNewsFrequency();
	}

	// To perform actions on buttons being pressed and released
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back always closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return false;
	}

}
