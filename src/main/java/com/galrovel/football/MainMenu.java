/*
 * Acts as the app's home screen: when the "initapp_v3" preference holds false it builds the menu,
 * analytics, adverts and helper objects and starts UpdateService; otherwise it launches InitApp
 * and finishes. Setup happens in two steps: onCreate registers a broadcast receiver, and only when
 * the service broadcasts code 0 does onServiceStarted pick a database helper, start billing, fill
 * the notification badges and load the shop. HTTP and Facebook callbacks store their result in
 * fields and post Runnables to Handlers owned by the activity, so widget updates run on the
 * activity's thread. The View handlers either swap between the main and FanTalk menu panels or
 * launch other screens, using request code 2 for screens whose result can ask for the shop to
 * open.
 */
package com.galrovel.football;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonor.helpers.AdvertisingHelper;
import com.torvonor.helpers.DatabaseHelper;
import com.torvonor.helpers.FacebookHelper;
import com.torvonor.helpers.HttpHelper;
import com.torvonor.helpers.NotificationsHelper;
import com.torvonor.helpers.ShopHelper;
import com.torvonor.helpers.ShopStoreHelper;
import com.torvonor.helpers.UpdateChecker;
import com.torvonor.library.football.CustomDialog;
import com.torvonor.library.football.CustomToast;
import com.torvonor.library.football.FanTalk;
import com.torvonor.library.football.FanTalkNotifications;
import com.torvonor.library.football.FanTalkProfile;
import com.torvonor.library.football.FanTalkSignUp;
import com.torvonor.library.football.FbcResponseHandler;
import com.torvonor.library.football.Fixtures;
import com.torvonor.library.football.InitApp;
import com.torvonor.library.football.LeagueTable;
import com.torvonor.library.football.Links;
import com.torvonor.library.football.Live;
import com.torvonor.library.football.News;
import com.torvonor.library.football.Preferences;
import com.torvonor.library.football.R;
import com.torvonor.library.football.Results;
import com.torvonor.library.football.ScoreBoard;
import com.torvonor.library.football.ShopHelperResponseHandler;
import com.torvonor.library.football.ShopItemDialogListener;
import com.torvonor.library.football.UpdateService;
import com.torvonor.library.football.WallpaperWrapper;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * The activity passes itself as the callback for HTTP requests, shop list clicks, shop helper
 * events and Facebook helper events, so all those results arrive in the methods below.
 */
public class MainMenu extends Activity implements HttpHelper.RequestListener, AdapterView.OnItemClickListener, ShopHelperResponseHandler, ShopItemDialogListener, FbcResponseHandler {

    /**
     * Item ids shared by onCreateOptionsMenu, which adds the items, and onOptionsItemSelected,
     * which switches on them.
     */
    private static final int MENU_SETTINGS = 0;
    private static final int MENU_QUIT = 1;

    /**
     * Action matched by the receiver registered in onCreate; the intent's "broadcastCode" extra
     * then chooses what to do.
     */
    public final static String UPDATE_UI_ACTION = "com.galrovel.football.UPDATE_UI";

    private TextView mainMenuTitle;

    /**
     * Id of the last HTTP request sent; handleResponse applies a successful response to the shop
     * only when it is 23.
     */
    private int httpID;
    private ImageButton fantalkButton;
    private TextView liveNotificationNumber;
    private TextView fanTalkNotificationNumber;
    private TextView fanTalkMenuNotificationNumber;
    private TextView newsNotificationNumber;
    private TextView fanTalkButtonTitle;
    private RelativeLayout mainContainer;

    private LinearLayout mainmenuTablelayout;
    private LinearLayout fantalkTablelayout;

    /**
     * Written by the HTTP callbacks and read later by handleResponse; null marks a failed request.
     */
    private String responseString;

    private GoogleAnalyticsTracker tracker;

    private SharedPreferences prefs;

    private StringBuilder wallpaperFileLocation;
    private File wallpaperImageFile;

    private LinearLayout adContainer;

    // object helpers
    private NotificationsHelper notificationsHelper;
    /**
     * Drives the shop sliding drawer and its list: it is initialised in onServiceStarted and also
     * used by the back key and by list clicks.
     */
    private ShopStoreHelper shopStoreHelper;
    private AdvertisingHelper advertisingHelper;
    private ShopHelper shopHelper;
    private HttpHelper httpHelper;
    private FacebookHelper facebookHelper;
    private DatabaseHelper databaseHelper;
    private ScoreBoard scoreBoard;
    /**
     * Set to this activity in onCreate before ShopHelper is built.
     */
    private ShopHelperResponseHandler shopHelperResponseHandler;
    /**
     * Stays null until onCreate sets it to this activity; getShopItems hands it to httpHelper as
     * the request callback.
     */
    private HttpHelper.RequestListener requestlistener = null;
    private CustomToast toast;

    // dialogs
    private CustomDialog dialog;

    /**
     * Handlers created with the activity are bound to the thread that constructs it, so Runnables
     * posted here run there rather than on the caller's thread.
     */
    private Handler responseHandler = new Handler();
    private Handler facebookResponseHandler = new Handler();
    /**
     * Tracks whether mUpdateUIReceiver is registered, because it can be unregistered in
     * onServiceStarted or onDestroy and unregistering twice throws IllegalArgumentException.
     */
    private boolean mUpdateUIReceiverIsRegistered = false;
    /**
     * True while the FanTalk panel is shown instead of the main buttons; fantalkBtnHandler flips
     * it and the back key resets it to false.
     */
    private boolean FANTALK_BUTTON_STATE = false;

    // on activity created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get current saved preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference defaults to true, so when the key is absent the else branch runs and
        // InitApp is shown instead; the menu is only built once the preference holds false.
        if (!prefs.getBoolean("initapp_v3", true)) {
            // no title bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // set content view
            setContentView(R.layout.mainmenu_layout);
            // trackers
            tracker = GoogleAnalyticsTracker.getInstance();
            // The analytics id comes from preferences; null is passed if the key was never stored.
            tracker.startNewSession(prefs.getString("app_anaytics_id", null), this.getApplicationContext());
            tracker.trackPageView("/MainMenu");
            // advertising
            adContainer = (LinearLayout) findViewById(R.id.adContainer);
            advertisingHelper = new AdvertisingHelper();
            advertisingHelper.setAdvertOptions(this, adContainer);
            // facebook helper
            facebookHelper = new FacebookHelper(true, this);
            // shop class
            shopHelperResponseHandler = this;
            shopHelper = new ShopHelper(this, shopHelperResponseHandler, dialog);
            // http helper
            httpHelper = new HttpHelper(getApplicationContext());
            // Must be set before getShopItems runs from onServiceStarted, since that method passes
            // this field to the request.
            requestlistener = this;
            // dialog helper class
            dialog = new CustomDialog(getApplicationContext());
            // shop store helper
            shopStoreHelper = new ShopStoreHelper(this);
            // initialise all widget layouts and objects
            initWidgets();
            // initWidgets has already located mainContainer and the stored wallpaper choice
            // decides the background.
            setWallPaper(prefs.getString("chosenWallpaper", null));
            // textview for scoreboard
            TextView scoreboardTextLayout = (TextView) findViewById(R.id.scoreboardTextLayout);
            // init scoreboard
            scoreBoard = new ScoreBoard(this, scoreboardTextLayout, databaseHelper);
            // toast object
            toast = new CustomToast(this);
            // register a reciever for broadcasts
            if (!mUpdateUIReceiverIsRegistered) {
                // Registering before startService means a broadcast sent as soon as the service
                // starts already has a receiver.
                registerReceiver(mUpdateUIReceiver, new IntentFilter(UPDATE_UI_ACTION));
                mUpdateUIReceiverIsRegistered = true;
            }
            // restart the services
            Log.i("MainMenu", "Starting.......");
            // Starting an already running service does not create a second one; its onStartCommand
            // is called again.
            startService(new Intent(getApplicationContext(), UpdateService.class));
        } else {
            // start app initialisation
            Intent initAppIntent = new Intent(this, InitApp.class);
            startActivity(initAppIntent);
            // finish removes this screen so the back key from InitApp does not return to an
            // unbuilt menu.
            finish();
        }
    }

    // initialise layouts
    private void initWidgets() {
        // All views are looked up once here and kept in fields that the badge, panel and back key
        // code reuse.
        fantalkButton = (ImageButton) findViewById(R.id.fantalk_btn);
        liveNotificationNumber = (TextView) findViewById(R.id.live_notifications_number);
        fanTalkNotificationNumber = (TextView) findViewById(R.id.fantalk_notifications_number);
        fanTalkMenuNotificationNumber = (TextView) findViewById(R.id.fantalkmenu_notifications_number);
        newsNotificationNumber = (TextView) findViewById(R.id.news_notifications_number);
        fanTalkButtonTitle = (TextView) findViewById(R.id.fantalk_button_title);

        mainContainer = (RelativeLayout) findViewById(R.id.backgroundmainmenu);

        // set the layout resources
        mainmenuTablelayout = (LinearLayout) findViewById(R.id.menubuttons_tablelayout);
        fantalkTablelayout = (LinearLayout) findViewById(R.id.fantalkmenuoptions);

        //set the default visible layout
        mainmenuTablelayout.setVisibility(View.VISIBLE);
        // Main buttons start visible and the FanTalk options hidden, matching FANTALK_BUTTON_STATE
        // false.
        fantalkTablelayout.setVisibility(View.GONE);

        mainMenuTitle = (TextView) findViewById(R.id.appTitle);
        // Falls back to "Football Team" when no team name is stored.
        mainMenuTitle.setText(prefs.getString("app_team_name", "Football Team"));

        // set up the sportsbook layout
        if (!prefs.getString("app_phone_locale", "en_US").equals("en_US")) {
            // if more than 24 hours have passed since the install date
            if (prefs.getLong("app_install_time", 0) + 86400000 < System.currentTimeMillis()) {
                // show sportsbook button
                RelativeLayout sportsb = (RelativeLayout) findViewById(R.id.sportsbook);
                // Reached only when the stored locale is not "en_US" and more than 86400000 ms (24
                // hours) have passed since the stored install time; an absent install time reads
                // as 0, so the button shows. With locale "en_US" the layout's own visibility is
                // left unchanged.
                sportsb.setVisibility(View.VISIBLE);
            } else {
                // hide sportsbook button
                RelativeLayout sportsb = (RelativeLayout) findViewById(R.id.sportsbook);
                sportsb.setVisibility(View.INVISIBLE);
            }
        }
        // set the bottom margin for the shop list view
        if (prefs.getBoolean("showadverts", true)) {
            // Turns 50 dp into pixels: with density 1.5, 50 * 1.5 + 0.5 = 75.5, cast to 75 px;
            // adding 0.5 before the cast rounds to the nearest pixel.
            float scale = this.getResources().getDisplayMetrics().density;
            int bottomMargin = (int) (50 * scale + 0.5f);
            ListView shopListLayout = (ListView) findViewById(R.id.shop_list_view);
            // Replaces the list's layout params wholesale with full width and wrapped height;
            // LinearLayout.LayoutParams fit only because the list sits in a LinearLayout.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, bottomMargin);
            shopListLayout.setLayoutParams(lp);
        }
    }

    // on resume activity
    @Override
    public void onResume() {
        super.onResume();

        // scoreBoard is null when onCreate took the InitApp branch, so the score board only runs
        // on a built menu.
        if (scoreBoard != null) {
            // Passes the stored team id, which is null if none was saved.
            scoreBoard.runScoreBoard(prefs.getString("app_team_id", null));
        }

        // look for any notification updates
        if (notificationsHelper != null) {
            // notificationsHelper exists only after onServiceStarted, so badges refresh on resume
            // only from then on.
            getNotificationsNumbers();
        }
        // notifications must be blocked whilst this class is on the screen
        if (UpdateService.isAlive()) {
            // blockNotification is a static flag on the service; it is set while this screen is in
            // the foreground and cleared again in onPause.
            UpdateService.blockNotification = true;
        }
    }

    // on activity paused
    @Override
    public void onPause() {
        super.onPause();

        if (scoreBoard != null) {
            // Stopped on pause and restarted in onResume, so the score board only runs while the
            // screen is visible.
            scoreBoard.stopScoreBoard();
        }

        if (UpdateService.isAlive()) {
            UpdateService.blockNotification = false;
        }
    }

    // when the activity is destroyed
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Repeats onCreate's check so cleanup is skipped when the activity went straight to
        // InitApp and built none of these objects.
        if (!prefs.getBoolean("initapp_v3", true)) {
            // destroy shop object
            if (shopHelper != null) {
                // The purchase observer is removed before the billing service is unbound.
                shopHelper.unRegisterPurchaseObserver();
                shopHelper.unbindBillingService();
            }
            // unregister intents
            if (mUpdateUIReceiverIsRegistered) {
                // The flag is false here if onServiceStarted already unregistered the receiver.
                unregisterReceiver(mUpdateUIReceiver);
                mUpdateUIReceiverIsRegistered = false;
            }
            if (advertisingHelper != null) {
                advertisingHelper.stop();
            }
            // close the database this screen opened itself when the service had none
            if (databaseHelper != null && databaseHelper != UpdateService.getDatabaseHelper() && databaseHelper.isOpen()) {
                databaseHelper.close();
            }

            System.gc();
        }
    }

    // on activity created dialog
    @Override
    protected CustomDialog onCreateDialog(int id) {
        // Each dialog the framework creates for id 0 replaces the field, so onShowDialog and
        // onHideDialog test the dialog actually on screen.
        dialog = new CustomDialog(MainMenu.this);
        return dialog;
    }

    // if a result is returned from any launched subactivity
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Code 0 is forwarded to the Facebook helper's authorization callback; code 2 comes from
        // the Live, Results, LeagueTable and Fixtures screens.
        if (requestCode == 0) {
            facebookHelper.authorizeCallback(requestCode, resultCode, data);
        }
        if (requestCode == 1) {
            boolean wallpaperCreated = data.getBooleanExtra("wallpaperCreated", false);
        }
        if (requestCode == 2) {
            if (data != null) {
                // The returned intent can ask for the shop: "chosenproduct" 0, which is also the
                // value when the extra is missing, opens "liveupdates"; any other value opens
                // "bundle1".
                boolean openShopStore = data.getBooleanExtra("openshop", false);
                if (openShopStore) {
                    shopStoreHelper.openSlidingDrawer();
                    // open the correct product details
                    int productChosen = data.getIntExtra("chosenproduct", 0);
                    if (productChosen == 0) {
                        shopStoreHelper.shopItemClickFromLive("liveupdates", databaseHelper, shopHelper);
                    } else {
                        shopStoreHelper.shopItemClickFromLive("bundle1", databaseHelper, shopHelper);
                    }
                }
            }
        }
    }

    // UI broadcast intent receiver
    private final BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            // A missing extra reads as 0, so such a broadcast is also treated as a service start.
            int broadcastCode = intent.getIntExtra("broadcastCode", 0);

            switch (broadcastCode) {
                // service started
                case 0:
                    Log.i("MainMenu", "Service Broadcast");
                    onServiceStarted();
                    break;
            }
        }
    };

    // on service started broadcast
    private void onServiceStarted() {

        // get the global database helper
        if (UpdateService.getDatabaseHelper() != null) {
            // Reuses the service's open database when there is one; otherwise this screen opens
            // its own, and closes it in onDestroy.
            databaseHelper = UpdateService.getDatabaseHelper();
        } else {
            // open the database
            databaseHelper = new DatabaseHelper(getApplicationContext());
            // Opened here when UpdateService has no database helper; onDestroy closes it only in
            // that case.
            databaseHelper.open();
        }

        // set the database object
        scoreBoard.setDatabaseHelper(databaseHelper);
        // The shop helper receives the database before startBillingService is called.
        shopHelper.setDatabaseHelper(databaseHelper);
        // start the billing service
        shopHelper.startBillingService();

        // set up the notifications helper
        notificationsHelper = new NotificationsHelper();
        // The helper must hold the database before getNotificationsNumbers, which reads counts
        // through it.
        notificationsHelper.setDatabaseHelper(databaseHelper);

        // check for notifications
        getNotificationsNumbers();

        // init and update shop slidingdrawer
        shopStoreHelper.initShopSlidingDrawer();
        // The drawer is set up before its adapter, then getShopItems may send a request while
        // displayShop shows the stored items at once; handleResponse refreshes the shop later if
        // new data arrives.
        shopStoreHelper.initShopAdapter();
        getShopItems();
        shopStoreHelper.displayShop(databaseHelper);
        // unregister intents
        if (mUpdateUIReceiverIsRegistered) {
            // Unregistering after the first service-start broadcast makes this setup run once per
            // activity.
            unregisterReceiver(mUpdateUIReceiver);
            mUpdateUIReceiverIsRegistered = false;
        }
    }

    public void setWallPaper(String productId) {
        mainContainer = (RelativeLayout) findViewById(R.id.backgroundmainmenu);
        // Path built as external storage (/sdcard) + "/" + app_apk_name + "/" + chosenWallpaper +
        // ".jpg", e.g. "/sdcard/sportsapp.example/3.jpg". The default background is set when no
        // wallpaper is chosen or its file is absent; otherwise the file is shown.
        if (prefs.getString("chosenWallpaper", null) != null) {
            wallpaperFileLocation = new StringBuilder(Environment.getExternalStorageDirectory() + "/");
            wallpaperFileLocation.append(prefs.getString("app_apk_name", "sportsapp.example"));
            wallpaperFileLocation.append("/");
            wallpaperFileLocation.append(prefs.getString("chosenWallpaper", null));
            wallpaperFileLocation.append(".jpg");
            wallpaperImageFile = new File(wallpaperFileLocation.toString());
            if (!wallpaperImageFile.exists()) {
                // A chosen wallpaper whose file is missing falls back to the bundled background.
                mainContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_background_1));
            } else {
                mainContainer.setBackgroundDrawable(Drawable.createFromPath(wallpaperImageFile.getPath()));
            }
        } else {
            mainContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_background_1));
        }
    }

    public void getNotificationsNumbers() {
        // The list is read by position: 0 is live updates, 1 FanTalk posts, 2 news, so it needs at
        // least three entries. A count above 0 shows the number; 0 or less hides that badge.
        ArrayList<Integer> notificationNumbers = notificationsHelper.getNotificationNumbers();
        if (notificationNumbers != null) {
            // live updates
            if (notificationNumbers.get(0) > 0) {
                liveNotificationNumber.setText(String.valueOf(notificationNumbers.get(0)));
                liveNotificationNumber.setVisibility(View.VISIBLE);
            } else {
                liveNotificationNumber.setVisibility(View.INVISIBLE);
            }
            // fantalk posts
            if (notificationNumbers.get(1) > 0) {
                fanTalkNotificationNumber.setText(String.valueOf(notificationNumbers.get(1)));
                fanTalkNotificationNumber.setVisibility(View.VISIBLE);

                // The FanTalk count fills both the badge on the FanTalk button and the one inside
                // the FanTalk options panel.
                fanTalkMenuNotificationNumber.setText(String.valueOf(notificationNumbers.get(1)));
                fanTalkMenuNotificationNumber.setVisibility(View.VISIBLE);
            } else {
                fanTalkNotificationNumber.setVisibility(View.INVISIBLE);
                fanTalkMenuNotificationNumber.setVisibility(View.INVISIBLE);
            }
            // news
            if (notificationNumbers.get(2) > 0) {
                newsNotificationNumber.setText(String.valueOf(notificationNumbers.get(2)));
                newsNotificationNumber.setVisibility(View.VISIBLE);
            } else {
                newsNotificationNumber.setVisibility(View.INVISIBLE);
            }
        } else {
            // A null list hides all four badges.
            liveNotificationNumber.setVisibility(View.INVISIBLE);
            fanTalkNotificationNumber.setVisibility(View.INVISIBLE);
            fanTalkMenuNotificationNumber.setVisibility(View.INVISIBLE);
            newsNotificationNumber.setVisibility(View.INVISIBLE);
        }
    }

    public void fantalkBtnHandler(View target) {
        if (tracker != null) {
            tracker.trackEvent("Clicks", "Button", "FanTalk Button", 0);
        }
        // When false, the FanTalk panel opens: the button badge is hidden, the button switches to
        // a "MAIN MENU" look and the options panel fades in; when true the main buttons return.
        if (FANTALK_BUTTON_STATE == false) {
            // fade out old view
            fanTalkNotificationNumber.setVisibility(View.INVISIBLE);
            // manipulate selection
            fantalkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_menu_mainmenu_but));
            fanTalkButtonTitle.setText("MAIN MENU");
            // fade in the new view
            mainmenuTablelayout.setVisibility(View.GONE);
            fantalkTablelayout.setVisibility(View.VISIBLE);
            Animation mAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            fantalkTablelayout.startAnimation(mAnim);
            // set state
            FANTALK_BUTTON_STATE = true;
        } else {
            // fade out old view
            fanTalkNotificationNumber.setVisibility(View.VISIBLE);
            // Badges are recalculated only after onServiceStarted; before that the button badge is
            // made visible with whatever text it already holds.
            if (notificationsHelper != null) {
                getNotificationsNumbers();
            }
            // manipulate selection
            fantalkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_menu_fantalk_but));
            fanTalkButtonTitle.setText("FANTALK");
            // fade in the new view
            mainmenuTablelayout.setVisibility(View.VISIBLE);
            fantalkTablelayout.setVisibility(View.GONE);
            Animation mAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            mainmenuTablelayout.startAnimation(mAnim);
            // set state
            FANTALK_BUTTON_STATE = false;
        }
    }

    public void latestnewsBtnHandler(View target) {
        if (tracker != null) {
            tracker.trackEvent("Clicks", "Button", "Latest News Button", 0);
        }
        if (notificationsHelper != null) {
            // The news count is cleared before News opens, so the badge is reset when the user
            // returns.
            notificationsHelper.clearNotification("news");
        }
        Intent i = new Intent(this, News.class);
        startActivity(i);
    }

    public void liveBtnHandler(View target) {
        if (tracker != null) {
            tracker.trackEvent("Clicks", "Button", "Live Button", 0);
        }
        if (notificationsHelper != null) {
            // Clears the live count, then uses request code 2 so the Live screen's result can open
            // the shop in onActivityResult.
            notificationsHelper.clearNotification("live");
        }
        Intent i = new Intent(this, Live.class);
        startActivityForResult(i, 2);
    }

    public void resultsBtnHandler(View target) {
        if (tracker != null) {
            tracker.trackEvent("Clicks", "Button", "Results Button", 0);
        }
        Intent i = new Intent(this, Results.class);
        // Request code 2 lets this screen's result open a shop product in onActivityResult.
        startActivityForResult(i, 2);
    }

    public void leaguetableBtnHandler(View target) {
        if (tracker != null) {
            tracker.trackEvent("Clicks", "Button", "LeagueTable Button", 0);
        }
        Intent i = new Intent(this, LeagueTable.class);
        startActivityForResult(i, 2);
    }

    public void fixturesBtnHandler(View target) {
        if (tracker != null) {
            tracker.trackEvent("Clicks", "Button", "Fixtures Button", 0);
        }
        Intent i = new Intent(this, Fixtures.class);
        startActivityForResult(i, 2);
    }

    public void linksBtnHandler(View target) {
        if (tracker != null) {
            tracker.trackEvent("Clicks", "Button", "Links Button", 0);
        }
        Intent i = new Intent(this, Links.class);
        startActivity(i);
    }

    public void sportsbookBtnHandler(View target) {
        if (tracker != null) {
            tracker.trackEvent("Clicks", "Button", "Sportsbook Button", 0);
        }
        // The URL comes from the "app_sportsbook_url" preference with a built-in default;
        // ACTION_VIEW lets the system choose an app able to show it.
        Intent i = new Intent("android.intent.action.VIEW",
                Uri.parse(prefs.getString("app_sportsbook_url", "http://content.paddypower.mobi/ppc-pages/football-betting/PremierLeague-B10G20?AFF_ID=YOUR_AFFILIATE_ID")));
        startActivity(i);
    }

    public void preferencesBtnHandler(View target) {
        if (tracker != null) {
            tracker.trackEvent("Clicks", "Button", "Preferences Button", 0);
        }
        Intent i = new Intent(this, Preferences.class);
        startActivity(i);
    }

    public void facebookBtnHandler(View target) {
        if (tracker != null) {
            tracker.trackEvent("Clicks", "Button", "Facebook Button", 0);
        }
        if (facebookHelper != null) {
            // The auth listener is added before the recommend request; facebookOutcome and
            // facebookFailedOutcome remove it, so every click registers it anew.
            facebookHelper.initAuthListener();
            facebookHelper.startFacebookRecommend();
        }
    }

    public void fanTalkButtonHandler(View target) {
        Intent i = new Intent(this, FanTalk.class);
        startActivity(i);
    }

    public void profileButtonHandler(View target) {
        // The "registered" preference, default false, decides between the profile and the sign-up
        // screen started with type "register".
        if (prefs.getBoolean("registered", false)) {
            Intent i = new Intent(this, FanTalkProfile.class);
            startActivity(i);
        } else {
            // go to the registration screen
            Intent loginIntent = new Intent(this, FanTalkSignUp.class);
            loginIntent.putExtra("type", "register");
            startActivity(loginIntent);
        }
    }

    public void myFanTalkButtonHandler(View target) {
        Intent i = new Intent(this, FanTalkProfile.class);
        startActivity(i);
    }

    public void updatesButtonHandler(View target) {
        if (prefs.getBoolean("registered", false)) {
            if (notificationsHelper != null) {
                // The FanTalk count is cleared only for registered users, who actually reach the
                // notifications screen.
                notificationsHelper.clearNotification("fantalk");
            }
            Intent i = new Intent(this, FanTalkNotifications.class);
            startActivity(i);
        } else {
            // go to the registration screen
            Intent loginIntent = new Intent(this, FanTalkSignUp.class);
            loginIntent.putExtra("type", "register");
            startActivity(loginIntent);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the shop drawer when it is open; otherwise the analytics session is
            // dispatched and stopped, then back either returns from the FanTalk panel to the main
            // buttons or finishes the activity. If no drawer exists, back always finishes.
            if (shopStoreHelper.getSlidingDrawer() != null) {
                if (shopStoreHelper.isStoreOpened()) {
                    shopStoreHelper.closeSlidingDrawer();
                } else {
                    // stop google analytics
                    if (tracker != null) {
                        tracker.dispatch();
                        tracker.stopSession();
                    }
                    if (fantalkTablelayout.isShown()) {
                        // set the default visible layout
                        mainmenuTablelayout.setVisibility(View.VISIBLE);
                        fantalkTablelayout.setVisibility(View.GONE);
                        // change the button back to default
                        fantalkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_menu_fantalk_but));
                        fanTalkButtonTitle.setText("FANTALK");
                        // fade in the new view
                        Animation mAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                        mainmenuTablelayout.startAnimation(mAnim);
                        // set state
                        FANTALK_BUTTON_STATE = false;
                    } else {
                        finish();
                    }
                }
            } else {
                // stop google analytics and end the app
                if (tracker != null) {
                    tracker.dispatch();
                    tracker.stopSession();
                }
                finish();
            }
        }
        return false;
    }

    // create the menu
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        boolean result = false;

        if (menu != null) {
            // Qwerty mode makes the alphabetic shortcuts 'a' and 'b' set below apply to the items.
            menu.setQwertyMode(true);
            MenuItem mnu1 = menu.add(0, MENU_SETTINGS, 0, getString(R.string.context_menu_settings));
            {
                mnu1.setAlphabeticShortcut('a');
                mnu1.setIcon(R.drawable.menu_options);
            }
            MenuItem mnu2 = menu.add(0, MENU_QUIT, 1, getString(R.string.context_menu_quit));
            {
                mnu2.setAlphabeticShortcut('b');
                mnu2.setIcon(R.drawable.menu_close);
            }
            // Returning true only when a menu was given lets the menu be shown.
            result = true;
        }
        return result;
    }

    // menu
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Settings opens Preferences; Quit flushes and stops analytics before finishing, as
            // the back key does.
            case MENU_SETTINGS: {
                // change the preferences
                Intent i = new Intent(this, Preferences.class);
                startActivity(i);
                return true;
            }
            case MENU_QUIT: {
                // stop google analytics and end the app
                if (tracker != null) {
                    tracker.dispatch();
                    tracker.stopSession();
                }
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * A request is only sent when UpdateChecker reports the "shop2" data as due; handleResponse
     * records a new update time only after a usable response, so a failed fetch leaves the shop
     * due and it is tried again on the next check.
     */
    public void getShopItems() {
        // check if an update is needed
        if (UpdateChecker.checkIfUpdateNeeded("shop2", this, 10080)) {
            // an update is needed; 23 identifies the shop items request
            httpID = 23;
            // do the request
            httpHelper.requestData(null, httpID, requestlistener, getResources().getString(R.string.app_id), null, null, null, null, null, null);
        }
    }

    // on data complete
    public void onComplete(String responseRef, int responseHttpCode, String response) {
        // store the response string
        responseString = response.trim();
        // handle the response
        responseHandler.post(handleResponse);
    }

    /**
     * Every failure callback clears the stored response and posts the same Runnable, so
     * handleResponse falls back to showing the shop from stored data.
     */
    public void onException(Exception e) {
        responseString = null;
        responseHandler.post(handleResponse);
    }

    public void onIOException(IOException e) {
        responseString = null;
        responseHandler.post(handleResponse);
    }

    public void onMalformedURLException(MalformedURLException e) {
        responseString = null;
        responseHandler.post(handleResponse);
    }

    public void onFail(String response) {
        responseString = null;
        responseHandler.post(handleResponse);
    }

    // handle the response
    private Runnable handleResponse = new Runnable() {

        // Null, empty and "[]" responses are treated alike: no update, just displayShop. For
        // example, "[]" shows the stored items, while a non-empty body with httpID 23 updates the
        // shop and then stamps the "shop2" time.
        public void run() {
            // check for empty or null result
            if (responseString != null && responseString.length() != 0 && !responseString.equals("[]")) {
                if (httpID == 23) {
                    // update the shop
                    shopStoreHelper.updateShop(responseString, databaseHelper);
                    // set the update time
                    UpdateChecker.setUpdateTime("shop2", getApplicationContext());
                }
            } else {
                // call the display shop method in the shop store helper
                shopStoreHelper.displayShop(databaseHelper);
            }
        }
    };

    // on item click
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List clicks go to the shop store helper together with the current database and shop
        // helpers.
        shopStoreHelper.shopItemClick(parent, view, position, id, databaseHelper, shopHelper);
    }

    // refresh shop requested from shop helper
    public void onShopRefreshRequested() {
        // Posting to responseHandler makes displayShop run on the activity's thread whatever
        // thread calls this.
        responseHandler.post(refreshShopOnUIThread);
    }

    private Runnable refreshShopOnUIThread = new Runnable() {
        public void run() {
            shopStoreHelper.displayShop(databaseHelper);
        }
    };

    // show the dialog frame
    public void onShowDialog() {
        // The checks avoid showing dialog 0 twice or dismissing it when it is not shown; the field
        // is assigned in onCreate and replaced in onCreateDialog.
        if (!dialog.isShowing())
            showDialog(0);
    }

    // hide the dialog frame
    public void onHideDialog() {
        if (dialog.isShowing())
            dismissDialog(0);
    }

    // set device wallpaper
    public void setDeviceWallpaper(String productId) {
        // Build.VERSION.SDK is a string, so it is parsed before comparing with ECLAIR (API level
        // 5); older devices only log an error.
        final int currentapiVersion = Integer.parseInt(Build.VERSION.SDK);
        if (currentapiVersion >= Build.VERSION_CODES.ECLAIR) {
            WallpaperWrapper wallpaper = new WallpaperWrapper();
            wallpaper.cropToWallpaper(this, productId);
        } else {
            Log.e("MainMenu", "WallpaperManager not supported");
        }
    }

    // set app wallpaper
    public void setAppWallpaper(String productId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("chosenWallpaper", productId);
        // commit writes the choice before setWallPaper runs, because setWallPaper reads
        // "chosenWallpaper" back from preferences rather than using its argument.
        editor.commit();
        setWallPaper(productId);
    }

    /**
     * Completion code 0 retries the recommend request after authorization and code 1 posts the
     * success toast; other codes are ignored.
     */
    @Override
    public void onFacebookHelperCompleted(int completedCode, Bundle data) {
        // auth completed
        if (completedCode == 0) {
            // try request again
            facebookHelper.startFacebookRecommend();
        } else if (completedCode == 1) {
            facebookResponseHandler.post(facebookOutcome);
        }
    }

    @Override
    public void onFacebookHelperFailed(int failCode) {
        // The fail code is not inspected: every failure shows the same toast on the activity's
        // thread.
        facebookResponseHandler.post(facebookFailedOutcome);
    }

    private Runnable facebookOutcome = new Runnable() {
        public void run() {
            // Runs on the activity's thread, where showing a toast is allowed.
            toast.displayToast("Posted link to Facebook. Thank you for your support", Toast.LENGTH_LONG);
            if (facebookHelper != null) {
                facebookHelper.removeAuthListener();
            }
        }
    };

    private Runnable facebookFailedOutcome = new Runnable() {
        public void run() {
            // Like the success case, the auth listener is removed so the next button press starts
            // from a fresh listener.
            toast.displayToast("There was a problem posting to Facebook. Please try later.", Toast.LENGTH_SHORT);
            if (facebookHelper != null) {
                facebookHelper.removeAuthListener();
            }
        }
    };

}
