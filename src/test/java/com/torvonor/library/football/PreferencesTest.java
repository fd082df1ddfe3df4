/*
 * Tests the options screen opened from the main menu against the app's default shared preferences.
 * Each test builds a fresh main menu, waits for its shop list to fill, and then opens the options
 * screen from the exact intent the menu started. The helpers find rows in the screen's list
 * adapter by preference key. One test checks that the live-score switch stays disabled until a
 * "liveupdates" purchase is delivered. The other checks that changed choices are stored and then
 * shape what UpdateService does on its next round.
 */
package com.torvonor.library.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrovel.football.MainMenu;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Preferences from the main menu's options: the choices, the bought live choice, and what UpdateService reads. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private ActivityController<MainMenu> controller;
	private MainMenu menu;
	private SharedPreferences prefs;

	@Before
	public void openMenu() {
		// Reset the host before building the menu so that each test starts from the host's reset
		// state rather than from whatever the previous test left behind.
		AppHost.reset();
		controller = Robolectric.buildActivity(MainMenu.class, AppHost.firstRun()).setup();
		menu = controller.get();
		prefs = PreferenceManager.getDefaultSharedPreferences(menu);
		ListView shop = menu.findViewById(R.id.shop_list_view);
		// The setup counts the menu as started only once the shop list has at least one row; a
		// false result after 20000 ms fails the setup before any test runs.
		assertTrue(AppHost.idleUntil(() -> shop.getAdapter() != null && shop.getAdapter().getCount() > 0, 20000));
	}

	@After
	public void closeMenu() {
		// Take the menu through its whole lifecycle so that its activity does not stay alive into
		// the next test.
		controller.pause().stop().destroy();
	}

	private Preferences openPreferences() {
		// Menu item 0 must start Preferences; the class-name assertion below fails if the menu's
		// item order changes.
		shadowOf(menu).clickMenuItem(0);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
		Preferences screen = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		// The result of this wait is not asserted, so a screen whose adapter never arrives shows
		// up only when shownKeys or click reads the adapter.
		AppHost.idleUntil(() -> screen.getListView().getAdapter() != null, 2000);
		return screen;
	}

	private Set<String> shownKeys(Preferences screen) {
		Set<String> keys = new HashSet<>();
		ListAdapter rows = screen.getListView().getAdapter();
		// Every adapter row is cast to Preference, so any row of another type would throw
		// ClassCastException here.
		for (int i = 0; i < rows.getCount(); i++) keys.add(((Preference) rows.getItem(i)).getKey());
		return keys;
	}

	private void click(Preferences screen, String key) {
		ListAdapter rows = screen.getListView().getAdapter();
		// This clicks every row whose key matches, by its position. A key that is not in the list
		// clicks nothing, which leaves the assertions that follow to catch a missing row.
		for (int i = 0; i < rows.getCount(); i++)
			if (key.equals(((Preference) rows.getItem(i)).getKey())) shadowOf(screen.getListView()).performItemClick(i);
	}

	@Test
	public void everyChoiceShowsAndLiveWaitsForThePurchase() {
		Preferences screen = openPreferences();
		assertTrue(shownKeys(screen).containsAll(Set.of("enableLiveScoreNotification", "notifyGoal", "notifyYellowCard",
				"notifyRedCard", "enableNewsNotification", "newsCheckFrequency", "useVibration", "chooseSound",
				"enableFanTalkNotification")));
		// Before the purchase, both the live switch and its goal option are disabled, and clicking
		// the live switch leaves its stored value false.
		assertFalse(screen.findPreference("enableLiveScoreNotification").isEnabled());
		assertFalse(screen.findPreference("notifyGoal").isEnabled());
		click(screen, "enableLiveScoreNotification");
		assertFalse(prefs.getBoolean("enableLiveScoreNotification", false));

		// Deliver a purchased "internal" liveupdates item to the menu, then wait until the
		// purchase has set the "liveupdates" flag.
		BillingService.deliverTestPurchase(menu, "liveupdates", "internal", Consts.PurchaseState.PURCHASED);
		assertTrue(AppHost.idleUntil(() -> prefs.getBoolean("liveupdates", false), 5000));
		// Reopen the screen, because the first one was built before the purchase and still shows
		// the switch as disabled.
		screen = openPreferences();
		assertTrue(screen.findPreference("enableLiveScoreNotification").isEnabled());
		// Clear the flag first so that the final assertion shows that this click set it.
		UpdateService.RESET_SERVICE = false;
		click(screen, "enableLiveScoreNotification");
		assertTrue(prefs.getBoolean("enableLiveScoreNotification", false));
		// Turning live scores on is what enables the per-event options such as notifyGoal.
		assertTrue(screen.findPreference("notifyGoal").isEnabled());
		assertTrue(UpdateService.RESET_SERVICE);
	}

	@Test
	public void changedChoicesAreWhatTheUpdateServiceReads() {
		Preferences screen = openPreferences();
		// The frequency choice stays disabled until news notifications are switched on.
		assertFalse(screen.findPreference("newsCheckFrequency").isEnabled());
		click(screen, "enableNewsNotification");
		assertTrue(screen.findPreference("newsCheckFrequency").isEnabled());
		click(screen, "newsCheckFrequency");
		android.app.AlertDialog frequencies = ShadowAlertDialog.getLatestAlertDialog();
		// List item 0 is expected to store "15", which the assertion below checks against the
		// default of "60".
		shadowOf(frequencies).clickOnItem(0);
		// The list closes itself through a post to its window that this host leaves undone: close it.
		frequencies.dismiss();
		// Advance the host clock one second so that the work posted by the dialog and the
		// preference changes runs before anything is read.
		AppHost.advance(Duration.ofSeconds(1));
		click(screen, "useVibration");
		assertEquals("15", prefs.getString("newsCheckFrequency", "60"));
		assertFalse(prefs.getBoolean("useVibration", true));
		assertTrue(UpdateService.RESET_SERVICE);

		// The service restarts its round and now asks for news instead of skipping it.
		ShadowLog.clear();
		// Start the service directly, then run it, so that its round is logged under the
		// "UpdateService" tag from a cleared log.
		AppHost.context().startService(new Intent(AppHost.context(), UpdateService.class));
		AppHost.runStartedServices();
		Set<String> said = new HashSet<>();
		ShadowLog.getLogsForTag("UpdateService").forEach(l -> said.add(l.msg));
		// Live updates are skipped because this test bought nothing. News is checked because
		// enableNewsNotification was switched on above.
		assertTrue(said.contains("SKIPPING LIVE UPDATES"));
		assertFalse(said.contains("SKIPPING NEWS UPDATES"));
		assertTrue(said.contains("checkForUpdates() : 0"));
	}
}
