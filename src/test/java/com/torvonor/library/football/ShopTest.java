/*
 * Tests the main menu's shop drawer against the club server. It covers the listing of the five
 * items, a click on an unbought item, purchases delivered through
 * BillingService.deliverTestPurchase, and the ShopItemActivation screen that reports each purchase
 * back to the server. It also covers downloading and setting a wallpaper, the Live sales screen's
 * return to the drawer, and activation with the menu closed. Setup mounts external storage and
 * waits for exactly five shop rows. The helpers read a row's text, search BillingService's log for
 * a store request, skip started activities until the activation screen, and run that screen until
 * the server has recorded the purchase.
 */
package com.torvonor.library.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.galrovel.football.MainMenu;
import com.torvonor.stubserver.ClubServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The main menu's shop drawer, purchases through the store stand-in, activation and wallpapers. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * The server's counters are read at the start of a test and compared as differences, so they
	 * do not have to start at zero.
	 */
	private final ClubServer server = AppHost.server();
	private ActivityController<MainMenu> controller;
	private MainMenu menu;
	private ListView shop;
	private SharedPreferences prefs;

	@Before
	public void openMenu() {
		AppHost.reset();
		// External storage is mounted because bought wallpapers are saved under it, in
		// torvonorfcfans/<checkout id>.jpg.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(MainMenu.class, AppHost.firstRun()).setup();
		menu = controller.get();
		prefs = PreferenceManager.getDefaultSharedPreferences(menu);
		shop = menu.findViewById(R.id.shop_list_view);
		// Exactly five rows are required, so that rows 0 and 4 below are the adverts item and the
		// wallpaper item.
		assertTrue(AppHost.idleUntil(() -> shop.getAdapter() != null && shop.getAdapter().getCount() == 5, 20000));
	}

	@After
	public void closeMenu() {
		// The controller may be null, because one test destroys the menu itself and clears the
		// field.
		if (controller != null) controller.pause().stop().destroy();
	}

	private String row(int position, int id) {
		// This builds a fresh view for the position each time and reads one TextView's text from
		// it.
		return ((TextView) shop.getAdapter().getView(position, null, shop).findViewById(id)).getText().toString();
	}

	private boolean requested(String product) {
		// The trailing space keeps a product from matching a longer name that starts with it; for
		// example, "1_1" does not match "requested: 1_10 ".
		return ShadowLog.getLogsForTag("BillingService").stream().anyMatch(l -> l.msg.contains("requested: " + product + " "));
	}

	private Intent activationStarted(Context from) {
		Intent i = shadowOf((ContextWrapper) from).getNextStartedActivity();
		// Activities of other classes are dropped from the queue; the helper returns null once the
		// queue runs out without a ShopItemActivation.
		while (i != null && !ShopItemActivation.class.getName().equals(i.getComponent().getClassName())) {
			i = shadowOf((ContextWrapper) from).getNextStartedActivity();
		}
		return i;
	}

	private void activate(Intent activation, String itemId) {
		Robolectric.buildActivity(ShopItemActivation.class, activation).setup();
		// A recorded purchase has the form "orderId|itemId|purchaseState|purchaseTime|type";
		// delivered test purchases use the order id "test-order-<item id>".
		assertTrue(AppHost.idleUntil(() -> server.purchases().stream()
				.anyMatch(p -> p.startsWith("test-order-" + itemId + "|" + itemId + "|PURCHASED|")), 10000));
	}

	@Test
	public void drawerListsTheItemsAndAnUnboughtItemOnlyAsksTheStore() {
		SlidingDrawer drawer = menu.findViewById(R.id.SlidingDrawer);
		drawer.animateOpen();
		// Advance one second so that the drawer's open animation finishes before it is checked.
		AppHost.advance(Duration.ofSeconds(1));
		assertTrue(drawer.isOpened());
		// Titles carry the price because the server appends " (price)" to each item title.
		assertEquals("Remove adverts (0.99)", row(0, R.id.product_title));
		assertEquals("Wallpaper: the stadium at night (0.69)", row(4, R.id.product_title));
		assertEquals("Add to Cart", row(0, R.id.product_status));

		shadowOf(shop).performItemClick(0);
		// A condition that is never true makes idleUntil simply let the host run for 300 ms.
		AppHost.idleUntil(() -> false, 300);
		assertTrue(requested("adverts"));
		// An unbought item only asks the store: the adverts stay, the status is unchanged, and no
		// activation is started.
		assertTrue(prefs.getBoolean("showadverts", true));
		assertNotNull(menu.findViewById(R.id.adContainer));
		assertEquals("Add to Cart", row(0, R.id.product_status));
		assertNull(activationStarted(menu));
	}

	@Test
	public void boughtWallpaperIsDownloadedOnceAndSetsBothWallpapers() {
		int downloads = server.wallpaperDownloads();
		BillingService.deliverTestPurchase(menu, "1_2", "external", Consts.PurchaseState.PURCHASED);
		// The wallpaper row offers configuration once the external "1_2" purchase arrives; the
		// wallpaper is fetched only through activation.
		assertTrue(AppHost.idleUntil(() -> row(4, R.id.product_activation).equals("Press here to configure"), 10000));
		assertEquals("Purchased", row(4, R.id.product_status));
		activate(activationStarted(menu), "1_2");
		AppHost.idleUntil(() -> false, 300);
		// Activation downloads the wallpaper exactly once, so the count rises by one.
		assertEquals(downloads + 1, server.wallpaperDownloads());

		shadowOf(shop).performItemClick(4);
		ShadowDialog.getLatestDialog().findViewById(R.id.two_btn).performClick();
		BitmapDrawable background = (BitmapDrawable) menu.findViewById(R.id.backgroundmainmenu).getBackground();
		// The width of 480 is the width of the server's 480 by 800 wallpaper image.
		assertEquals(480, background.getBitmap().getWidth());
		assertEquals("1_2", prefs.getString("chosenWallpaper", null));

		shadowOf(shop).performItemClick(4);
		ShadowDialog.getLatestDialog().findViewById(R.id.one_btn).performClick();
		// The other dialog button starts the crop screen for a result, passing the downloaded
		// file's path.
		Intent crop = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertTrue(crop.getStringExtra("image-path").endsWith("/1_2.jpg"));
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropper.findViewById(R.id.save).performClick();
		// Saving the crop must return RESULT_OK with "wallpaperCreated" set and leave a system
		// wallpaper bitmap behind.
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		assertTrue(shadowOf(cropper).getResultIntent().getBooleanExtra("wallpaperCreated", false));
		assertNotNull(shadowOf(WallpaperManager.getInstance(menu)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void boughtAdvertsAreRemovedAndTheActivationReportsToTheServer() {
		BillingService.deliverTestPurchase(menu, "adverts", "internal", Consts.PurchaseState.PURCHASED);
		// The bought adverts item removes the ad container, clears "showadverts" and marks its row
		// as Activated.
		assertTrue(AppHost.idleUntil(() -> menu.findViewById(R.id.adContainer) == null, 5000));
		assertFalse(prefs.getBoolean("showadverts", true));
		assertEquals("Activated", row(0, R.id.product_activation));
		activate(activationStarted(menu), "adverts");
	}

	@Test
	public void salesBarReturnOpensTheDrawerOnItsItem() {
		menu.findViewById(R.id.live_btn).performClick();
		Intent live = shadowOf(menu).getNextStartedActivityForResult().intent;
		Live sales = Robolectric.buildActivity(Live.class, live).setup().get();
		sales.findViewById(R.id.buylive_btn).performClick();
		// The result from the Live screen is fed back to the menu, which opens the drawer and asks
		// the store for liveupdates. No purchase is delivered, so the flag stays false.
		shadowOf(menu).receiveResult(live, shadowOf(sales).getResultCode(), shadowOf(sales).getResultIntent());
		AppHost.advance(Duration.ofSeconds(1));
		assertTrue(((SlidingDrawer) menu.findViewById(R.id.SlidingDrawer)).isOpened());
		assertTrue(requested("liveupdates"));
		assertFalse(prefs.getBoolean("liveupdates", false));
	}

	@Test
	public void withoutTheMenuTheActivationAloneActivatesAndDownloads() {
		controller.pause().stop().destroy();
		// The field is cleared so that closeMenu does not destroy the menu a second time.
		controller = null;
		Context app = AppHost.context();
		// With no menu, the purchase is delivered to the application context, and activation alone
		// has to set the flag.
		BillingService.deliverTestPurchase(app, "liveupdates", "internal", Consts.PurchaseState.PURCHASED);
		AppHost.idleUntil(() -> false, 200);
		activate(activationStarted(app), "liveupdates");
		assertTrue(AppHost.idleUntil(() -> prefs.getBoolean("liveupdates", false), 3000));

		int downloads = server.wallpaperDownloads();
		BillingService.deliverTestPurchase(app, "1_1", "external", Consts.PurchaseState.PURCHASED);
		AppHost.idleUntil(() -> false, 200);
		activate(activationStarted(app), "1_1");
		File wallpaper = new File(Environment.getExternalStorageDirectory(), "torvonorfcfans/1_1.jpg");
		// The file must be non-empty and the server must count exactly one more download.
		assertTrue(AppHost.idleUntil(() -> wallpaper.length() > 0 && server.wallpaperDownloads() == downloads + 1, 5000));
	}
}
