/*
 * Drives a shop panel inside a SlidingDrawer of the host activity: it adds a vertical label, finds
 * the navigation buttons the drawer toggles, and binds a ListView to a ShopAdapter. Shop rows flow
 * from DatabaseHelper.getShop into ShopListItem objects and then into the adapter. updateShop
 * first rewrites the table from a server response and merges purchase records and preference flags
 * into it, then redisplays. List taps map back to a row and either open a ShopItemDialog or call
 * ShopHelper.requestPurchase. initShopSlidingDrawer must run before the drawer callbacks, clicks
 * or drawer methods, and initShopAdapter before displayShop or updateShop.
 */
package com.torvonor.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.torvonor.adapters.ShopAdapter;
import com.torvonor.library.football.R;
import com.torvonor.library.football.ShopItemDialog;
import com.torvonor.library.football.ShopListItem;
import com.torvonor.library.football.VerticalLabelView;

import java.util.ArrayList;

/**
 * Registered as the drawer's open and close listener in initShopSlidingDrawer; the two callbacks
 * toggle the navigation buttons and the arrow images.
 */
public class ShopStoreHelper implements SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener {
	
	private SlidingDrawer slidingDrawer;
	private ImageButton liveButton;
	private ImageButton fantalkButton;
	private ImageButton newsButton;
	private ImageButton resultsButton;
	private ImageButton tableButton;
	private ImageButton fixturesButton;
	private ImageButton facebookButton;
	private ImageButton linksButton;
	private ImageButton sportsbookButton;
	private ImageView topArrow;
	private ImageView bottomArrow;
	private VerticalLabelView verticalLabelView;
	private LinearLayout.LayoutParams labelParams;
	private float verticalLabelScale;
	private Context context;
	private Activity activity;
	/**
	 * Rebuilt from the shop query on each displayShop call and then handed to the adapter.
	 */
	private ArrayList<ShopListItem> shopItems = new ArrayList<ShopListItem>();
	private ShopAdapter shopAdapter;
	private ListView shopListView;
	/**
	 * Default preferences, read by updateShop for the liveupdates and showadverts flags.
	 */
	private SharedPreferences prefs;
	private int labelTextSize;
	private ShopListItem shopListItem;
	private ShopItemDialog shopItemDialog;
	private LinearLayout verticalLabelContainer;

	/**
	 * The context is cast to Activity for every view lookup, so only an Activity can be passed;
	 * any other Context fails the cast here.
	 */
	public ShopStoreHelper(Context c) {
		context = c;
		activity = (Activity) context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void initShopSlidingDrawer(){
		verticalLabelContainer = (LinearLayout) activity.findViewById(R.id.verticallabelcontainer);
		verticalLabelView = new VerticalLabelView(context);
		verticalLabelView.setText(activity.getString(R.string.mainmenu_shop));
		verticalLabelScale = activity.getResources().getDisplayMetrics().density;
		// Converts 25 density-independent units to pixels, rounding to nearest: density 1.5 gives
		// 25*1.5+0.5 = 38, and density 2.0 gives 50.5, truncated to 50.
		labelTextSize = (int) ((25 * verticalLabelScale) + 0.5f);
		verticalLabelView.setTextSize(labelTextSize);	
		verticalLabelView.setTextColor(Color.WHITE);
		labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Index 0 places the label before any children the container already has; both dimensions
		// fill the container.
		verticalLabelContainer.addView(verticalLabelView,0,labelParams);
		slidingDrawer = (SlidingDrawer) activity.findViewById(R.id.SlidingDrawer);
		// Registering this helper makes onDrawerOpened and onDrawerClosed run as the drawer
		// changes state; those callbacks use the buttons and arrows looked up below, so all of
		// them must be found here first.
		slidingDrawer.setOnDrawerOpenListener(this);
		slidingDrawer.setOnDrawerCloseListener(this);
		liveButton = (ImageButton) activity.findViewById(R.id.live_btn);
		fantalkButton = (ImageButton) activity.findViewById(R.id.fantalk_btn);
		newsButton = (ImageButton) activity.findViewById(R.id.latestnews_btn);
		resultsButton = (ImageButton) activity.findViewById(R.id.results_btn);
		tableButton = (ImageButton) activity.findViewById(R.id.leaguetable_btn);
		fixturesButton = (ImageButton) activity.findViewById(R.id.fixtures_btn);
		linksButton = (ImageButton) activity.findViewById(R.id.links_btn);
		sportsbookButton = (ImageButton) activity.findViewById(R.id.sportsbook_btn);
		facebookButton = (ImageButton) activity.findViewById(R.id.facebook_btn);
		topArrow = (ImageView) activity.findViewById(R.id.top_arrow);
		bottomArrow = (ImageView) activity.findViewById(R.id.bottom_arrow);
		// Created once and reused by both click handlers, so they need this method to have run.
		shopItemDialog = new ShopItemDialog(context);
	}
	
	public void initShopAdapter(){
		shopAdapter = new ShopAdapter(context);
		shopListView = (ListView) activity.findViewById(R.id.shop_list_view); 
		shopListView.setClickable(true);
		shopListView.setLongClickable(false);
		// The context must also implement AdapterView.OnItemClickListener, or this cast fails; the
		// host activity receives list taps and can pass them on to shopItemClick.
		shopListView.setOnItemClickListener((AdapterView.OnItemClickListener) context);
	    LinearLayout emptyView = (LinearLayout) activity.findViewById(R.id.empty_view);
	    // Shown in place of the list while the adapter holds no items.
	    shopListView.setEmptyView(emptyView);
	    shopListView.setAdapter(shopAdapter);
	}
	
	/**
	 * Reads every shop row from getShop into ShopListItem objects and replaces the adapter's
	 * contents with them. When the query returns no rows, shopItems is emptied but the adapter
	 * keeps what it showed before.
	 */
	public void displayShop(DatabaseHelper databaseHelper) {
		shopItems.clear();
		Cursor shopCursor = databaseHelper.getShop();
		if (shopCursor != null && shopCursor.getCount() > 0) {
			shopAdapter.clear();
			// Moves to the first row; the loop then reads one row and advances once per pass,
			// getCount times in all.
			shopCursor.moveToPosition(0);
			for (int i = 0; i < shopCursor.getCount(); i++) {
				String type = shopCursor.getString(shopCursor.getColumnIndexOrThrow("shop_type"));
				String title = shopCursor.getString(shopCursor.getColumnIndex("shop_title"));
				String shop_activated = shopCursor.getString(shopCursor.getColumnIndex("shop_activated"));
				String product_id = shopCursor.getString(shopCursor.getColumnIndexOrThrow("shop_product_id"));
				String url = shopCursor.getString(shopCursor.getColumnIndexOrThrow("shop_url"));
				// Stored per item as an int; shopItemClick uses 0 to choose the dialog over a
				// purchase request.
				int purchased_state = shopCursor.getInt(shopCursor.getColumnIndexOrThrow("shop_product_status"));
				
				shopListItem = new ShopListItem();
				shopListItem.setType(type);
				shopListItem.setTitle(title);
				shopListItem.setShopActivated(shop_activated);
				shopListItem.setProductId(product_id);
				shopListItem.setUrl(url);
				shopListItem.setPurchasedState(purchased_state);
				shopItems.add(shopListItem);

				shopCursor.moveToNext();
			}
			shopCursor.close();
			shopAdapter.clear();
			// The adapter is filled in cursor order, which shopItemClick depends on when it maps a
			// list position back to a row.
			shopAdapter.addPosts(shopItems);
		} else {
			shopCursor.close();
		}
	}
	
	/**
	 * Replaces the shop table with the server response, then for every shop row scans all
	 * purchased items. For each item whose product id matches, it writes back the purchase state
	 * and an activation value that preferences may raise to activated. Whether addShop succeeds or
	 * not, the list is reloaded through displayShop.
	 */
	public void updateShop(String responseString, DatabaseHelper databaseHelper) {
		databaseHelper.clearShop();
		if(databaseHelper.addShop(responseString)){
			Cursor shopCursor = databaseHelper.getShop();
			Cursor purchasedProducts = null;
			if (shopCursor != null && shopCursor.getCount() > 0) {
				shopCursor.moveToPosition(0);
				for (int i = 0; i < shopCursor.getCount(); i++) {
					String product_id = shopCursor.getString(shopCursor.getColumnIndexOrThrow("shop_product_id"));
					// Starts from the stored value; the checks below can only change it to
					// activated, never clear it.
					String shop_activated = shopCursor.getString(shopCursor.getColumnIndex("shop_activated"));
					
			        // Queried afresh for every shop row because this cursor is closed at the end
			        // of each outer pass.
			        purchasedProducts = databaseHelper.getAllPurchasedItems();
			        purchasedProducts.moveToPosition(0);
			        for(int j=0; j<purchasedProducts.getCount(); j++) {
			            String productId = purchasedProducts.getString(purchasedProducts.getColumnIndexOrThrow("purchases_product_id"));
			            int purchased_state = purchasedProducts.getInt(purchasedProducts.getColumnIndexOrThrow("purchases_state"));
			            if(product_id.equals(productId)){
			            	if (product_id.equals("liveupdates")) {
			        			if (prefs.getBoolean("liveupdates", false)) {
			        				shop_activated = "activated";
			        			}
			        		}
			        		if (product_id.equals("adverts")) {
			        			if (!prefs.getBoolean("showadverts", true)) {
			        				shop_activated = "activated";
			        			}
			        		}
			        		// The bundle counts as activated only when both conditions hold, for
			        		// example liveupdates true and showadverts false; either one alone
			        		// leaves the stored value.
			        		if (product_id.equals("bundle1")) {
			        			if (prefs.getBoolean("liveupdates", false) && !prefs.getBoolean("showadverts", true)) {
			        				shop_activated = "activated";
			        			}
			        		}
			            	// productId equals product_id here, so this updates the shop row being
			            	// examined.
			            	databaseHelper.updateShopProduct(productId,purchased_state,shop_activated);
			            }
			            purchasedProducts.moveToNext();
			        }
			        purchasedProducts.close();
			        shopCursor.moveToNext();
				}
		    }
			shopCursor.close();
			displayShop(databaseHelper);
		}else{
			displayShop(databaseHelper);
		}
	}
	
	/**
	 * The list position is used directly as a row index into a new getShop query, so it only picks
	 * the right product while the list shows rows in that query's order. A state of 0 opens the
	 * dialog with the row's details; any other state goes to requestPurchase.
	 */
	public void shopItemClick(AdapterView<?> parent, View v, int position, long id, DatabaseHelper databaseHelper, ShopHelper shopHelper){
		Cursor shopCursor = databaseHelper.getShop();
		if (shopCursor != null && shopCursor.getCount() > 0) {
			shopCursor.moveToPosition(position);
			String title = shopCursor.getString(shopCursor.getColumnIndexOrThrow("shop_title"));
			String type = shopCursor.getString(shopCursor.getColumnIndexOrThrow("shop_type"));
			String productId = shopCursor.getString(shopCursor.getColumnIndexOrThrow("shop_product_id"));
			int purchased_state = shopCursor.getInt(shopCursor.getColumnIndexOrThrow("shop_product_status"));
			if(purchased_state==0){
				shopItemDialog.show();
				shopItemDialog.configureDialog(title, type, productId);
			}else{
				shopHelper.requestPurchase(productId,type);
			}
		}
		shopCursor.close();
	}

	/**
	 * Makes the same choice as shopItemClick, but the row is found by product id; the dialog or
	 * purchase request only happens when exactly one row matches, and nothing happens for zero or
	 * several.
	 */
	public void shopItemClickFromLive(String product, DatabaseHelper databaseHelper, ShopHelper shopHelper){
		Cursor shopCursor = databaseHelper.getShopProduct(product);
		if (shopCursor != null && shopCursor.getCount() == 1) {
			shopCursor.moveToFirst();
			String title = shopCursor.getString(shopCursor.getColumnIndexOrThrow("shop_title"));
			String type = shopCursor.getString(shopCursor.getColumnIndexOrThrow("shop_type"));
			String productId = shopCursor.getString(shopCursor.getColumnIndexOrThrow("shop_product_id"));
			int purchased_state = shopCursor.getInt(shopCursor.getColumnIndexOrThrow("shop_product_status"));
			if(purchased_state==0){
				shopItemDialog.show();
				shopItemDialog.configureDialog(title, type, productId);
			}else{
				shopHelper.requestPurchase(productId,type);
			}
		}
		shopCursor.close();
	}
	
	/**
	 * Called by the drawer once it is open: all nine navigation buttons are disabled so they
	 * ignore taps until onDrawerClosed turns them back on, and both arrows point right.
	 */
	@Override
	public void onDrawerOpened() {
		liveButton.setEnabled(false);
		fantalkButton.setEnabled(false);
		newsButton.setEnabled(false);
		resultsButton.setEnabled(false);
		tableButton.setEnabled(false);
		fixturesButton.setEnabled(false);
		linksButton.setEnabled(false);
		sportsbookButton.setEnabled(false);
		facebookButton.setEnabled(false);
		topArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.right_arrow));
		bottomArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.right_arrow));
		
	}

	/**
	 * Reverses onDrawerOpened: re-enables the same nine buttons and points both arrows left.
	 */
	@Override
	public void onDrawerClosed() {
		liveButton.setEnabled(true);
		fantalkButton.setEnabled(true);
		newsButton.setEnabled(true);
		resultsButton.setEnabled(true);
		tableButton.setEnabled(true);
		fixturesButton.setEnabled(true);
		linksButton.setEnabled(true);
		sportsbookButton.setEnabled(true);
		facebookButton.setEnabled(true);
		topArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.left_arrow));
		bottomArrow.setImageDrawable(activity.getResources().getDrawable(R.drawable.left_arrow));
	}
	
	/**
	 * Animates the drawer open; the open listener then runs onDrawerOpened.
	 */
	public void openSlidingDrawer(){
		slidingDrawer.animateOpen();
	}
	
	public void closeSlidingDrawer(){
		slidingDrawer.animateClose();
	}
	
	/**
	 * Reads the drawer's state directly, so initShopSlidingDrawer must have run first.
	 */
	public boolean isStoreOpened(){
		return slidingDrawer.isOpened();
	}

	/**
	 * Returns null until initShopSlidingDrawer has found the drawer.
	 */
	public SlidingDrawer getSlidingDrawer(){
		if(slidingDrawer!=null){
			return slidingDrawer;
		}
		return null;
		
	}
}
