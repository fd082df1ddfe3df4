/*
 * Caches football data, news, fan talk posts and comments, notifications, shop items and purchases
 * in one local SQLite database, turning JSON replies into rows and handing rows back as Cursors. A
 * caller builds DatabaseHelper with a Context, calls open or openReadOnly before any other method,
 * and calls close when done. The nested DatabaseManagement creates the tables on first use and
 * drops and rebuilds them all when the version changes. Most add methods compile one statement,
 * bind each JSON element to it inside a transaction, and use REPLACE on a unique id column, so a
 * row sent again overwrites the old one. Category, fixture, result and league table reads
 * left-join favourites, and category reads also join countries, so each row carries fav_state and
 * a country image hash.
 */
package com.torvonor.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torvonor.library.football.Consts;
import com.torvonor.library.football.GetCountryCode;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method works through the single connection held in mDb. The clear methods other than
 * clearTableData are synchronized; the add, get and update methods are not, so a caller sharing
 * one instance across threads must order its own calls.
 */
public class DatabaseHelper {
    /**
     * Cached fan talk posts. fantalk_id holds the server post id as an integer, but the schema
     * does not make it unique, so the lookups that expect one post read the first matching row.
     */
    public static final String NAME_TABLE_FANTALK = "tbl_fantalk";
    public static final String KEY_FANTALK_ID = "fantalk_id";
    public static final String KEY_FANTALK_LNK_USER_ID = "fantalk_lnk_user_id";
    public static final String KEY_FANTALK_DISPLAY_NAME = "fantalk_displayname";
    public static final String KEY_FANTALK_TEXT = "fantalk_text";
    /**
     * Declared as text. updateNumComments writes an int, which the text column keeps as text (5 is
     * stored as "5"), and addComment reads it back with getInt to add one.
     */
    public static final String KEY_FANTALK_TOTAL_COMMENTS = "fantalk_totalcomments";
    public static final String KEY_FANTALK_DATETIME = "fantalk_datetime";
    public static final String KEY_FANTALK_MOOD = "fantalk_mood";
    /**
     * Bound with Long.valueOf from the reply's wall_link in addFanTalkPosts, so that value must be
     * a whole number; addPost always stores 0.
     */
    public static final String KEY_FANTALK_ADMIN_LINK = "fantalk_admin_link";
    /**
     * addPost stores the literal text "null" here, so readers compare against that string rather
     * than testing for SQL NULL.
     */
    public static final String KEY_FANTALK_ADMIN_LINK_URL = "fantalk_admin_link_url";
    public static final String KEY_FANTALK_COMMENTS_ALLOWED = "fantalk_comments_allowed";
    /**
     * addPost and addComment store an image hash or the text "false"; addFanTalkPosts stores the
     * reply's avatar value as it came.
     */
    public static final String KEY_FANTALK_AVATAR_EXISTS = "fantalk_avatar_exists";
    /**
     * Stored as text. updateNumWaves writes the new count for a post matched by its fantalk_id.
     */
    public static final String KEY_FANTALK_WAVES = "fantalk_waves";
    /**
     * Changed per post by updateWaved with whatever status text the caller passes.
     */
    public static final String KEY_FANTALK_WAVED = "fantalk_waved";
    /**
     * Values written here are the reply's wall_tab_type, "me" from addPost, and "my" set by
     * getFanTalkConNullPosts. getFanTalkConPosts lists only the rows marked "my".
     */
    public static final String KEY_FANTALK_TAB_TYPE = "fantalk_tab_type";

    /**
     * scoreboard_ref is unique and addScoreBoardText fills it with array indexes 0, 1, 2 and so
     * on, so the table must be emptied with clearScoreBoardText before it is written again.
     */
    public static final String NAME_TABLE_SCOREBOARD = "tbl_scoreboard";
    public static final String KEY_SCOREBOARD_TEXT = "scoreboard_text";
    public static final String KEY_SCOREBOARD_REF = "scoreboard_ref";

    /**
     * Comments on fan talk posts. comments_lnk_id holds the fantalk_id of the post, and
     * getFanTalkComments selects and orders by these text columns.
     */
    public static final String NAME_TABLE_FANTALKCOMMENTS = "tbl_fantalkcomments";
    public static final String KEY_COMMENTS_ID = "comments_id";
    public static final String KEY_COMMENTS_LNK_ID = "comments_lnk_id";
    public static final String KEY_COMMENTS_LNK_USER_ID = "comments_lnk_user_id";
    public static final String KEY_COMMENTS_DISPLAY_NAME = "comments_displayname";
    public static final String KEY_COMMENTS_TEXT = "comments_text";
    public static final String KEY_COMMENTS_DATETIME = "comments_datetime";
    public static final String KEY_COMMENTS_MOOD = "comments_mood";
    public static final String KEY_COMMENTS_AVATAR_EXISTS = "comments_avatar_exists";

    /**
     * One row per goal, yellow card or red card of a finished match. event_lnk_id holds the
     * match's fix_id and event_event_id is unique, so the REPLACE in addResultsGamesAndEvents
     * overwrites an event that is sent again.
     */
    public static final String NAME_TABLE_EVENTS = "tbl_events";
    public static final String KEY_EVENT_LNK_ID = "event_lnk_id";
    public static final String KEY_EVENT_TYPE = "event_type";
    public static final String KEY_EVENT_MINUTE = "event_minute";
    public static final String KEY_EVENT_TEAM = "event_team";
    public static final String KEY_EVENT_PLAYER = "event_player";
    public static final String KEY_EVENT_RESULT = "event_result";
    /**
     * The unique key of the events table; REPLACE on a repeated event id deletes the old row and
     * writes the new one.
     */
    public static final String KEY_EVENT_EVENT_ID = "event_event_id";
    public static final String KEY_EVENT_PLAYER_ID = "event_player_id";

    /**
     * Purchases are keyed by order id as the primary key, so insertOrder, which uses replace,
     * overwrites an order when it is stored again with a later state.
     */
    public static final String NAME_TABLE_PURCHASES = "tbl_purchases";
    public static final String KEY_PURCHASES_ORDER_ID = "purchases_order_id";
    public static final String KEY_PURCHASES_PRODUCT_ID = "purchases_product_id";
    /**
     * Holds the ordinal of Consts.PurchaseState written by insertOrder, not the constant's name.
     */
    public static final String KEY_PURCHASES_STATE = "purchases_state";
    public static final String KEY_PURCHASES_TIME = "purchases_time";
    public static final String KEY_PURCHASES_PAYLOAD = "purchases_payload";

    /**
     * Same layout as the events table, but for matches in progress; filled when
     * addResultsGamesAndEvents runs with "live".
     */
    public static final String NAME_TABLE_LIVE_EVENTS = "tbl_live_events";
    public static final String KEY_LIVE_EVENT_LNK_ID = "live_event_lnk_id";
    public static final String KEY_LIVE_EVENT_TYPE = "live_event_type";
    public static final String KEY_LIVE_EVENT_MINUTE = "live_event_minute";
    public static final String KEY_LIVE_EVENT_TEAM = "live_event_team";
    public static final String KEY_LIVE_EVENT_PLAYER = "live_event_player";
    public static final String KEY_LIVE_EVENT_RESULT = "live_event_result";
    public static final String KEY_LIVE_EVENT_EVENT_ID = "live_event_event_id";
    public static final String KEY_LIVE_EVENT_PLAYER_ID = "live_event_player_id";

    /**
     * favourites_cat_id is unique, so each category can be a favourite only once; addFavourite
     * overwrites an existing row for the same category.
     */
    public static final String NAME_TABLE_FAVOURITES = "tbl_favourites";
    public static final String KEY_FAVOURITES_CAT_ID = "favourites_cat_id";
    public static final String KEY_FAVOURITES_NAME = "favourites_name";
    public static final String KEY_FAVOURITES_FG = "favourites_fg";
    /**
     * Returned as fav_state_team by the league table, fixture and result queries; the team-only
     * imports in addResultsGamesAndEvents and addFixturesGames store "true" here.
     */
    public static final String KEY_FAVOURITES_TEAM = "favourites_team";

    /**
     * Category ids saved by the team-only imports alongside favourites; team_cat_id is unique and
     * getTeamCat uses the table as a presence test.
     */
    public static final String NAME_TABLE_TEAM_CATS = "tbl_team_cats";
    public static final String KEY_TEAM_CAT_ID = "team_cat_id";
    public static final String KEY_TEAM_NAME = "team_name";
    public static final String KEY_TEAM_FG = "team_fg";

    /**
     * One row per team. leaguetable_team_id is unique, so a team that appears in a second
     * category's table replaces its first row and moves to the new category.
     */
    public static final String NAME_TABLE_LEAGUETABLE = "tbl_leaguetable";
    public static final String KEY_LEAGUETABLE_CAT_ID = "leaguetable_cat_id";
    public static final String KEY_LEAGUETABLE_CAT_NAME = "leaguetable_cat_name";
    /**
     * The unique column that the REPLACE in addLeagueTable keys on, and the column getTeamFixtures
     * joins twice to fetch both sides' form.
     */
    public static final String KEY_LEAGUETABLE_TEAM_ID = "leaguetable_team_id";
    public static final String KEY_LEAGUETABLE_POSITION = "leaguetable_position";
    public static final String KEY_LEAGUETABLE_TEAMNAME = "leaguetable_teamname";
    /**
     * Read by getTeamFixtures through the aliases local_team_form and visitor_team_form.
     */
    public static final String KEY_LEAGUETABLE_FORM = "leaguetable_form";
    public static final String KEY_LEAGUETABLE_OVERALL_GP = "leaguetable_overall_gp";
    public static final String KEY_LEAGUETABLE_OVERALL_WON = "leaguetable_overall_w";
    public static final String KEY_LEAGUETABLE_OVERALL_DRAWN = "leaguetable_overall_d";
    public static final String KEY_LEAGUETABLE_OVERALL_LOST = "leaguetable_overall_l";
    public static final String KEY_LEAGUETABLE_OVERALL_GS = "leaguetable_overall_gs";
    public static final String KEY_LEAGUETABLE_OVERALL_GA = "leaguetable_overall_ga";
    public static final String KEY_LEAGUETABLE_TOTAL_GD = "leaguetable_total_gd";
    public static final String KEY_LEAGUETABLE_TOTAL_PLAYED = "leaguetable_total_p";
    public static final String KEY_LEAGUETABLE_EMBLEM = "leaguetable_emblem";

    /**
     * Upcoming matches. fixtures_id is unique and filled from fix_id, so a fixture sent again
     * replaces its row.
     */
    public static final String NAME_TABLE_FIXTURES = "tbl_fixtures";
    public static final String KEY_FIXTURES_ID = "fixtures_id";
    public static final String KEY_FIXTURES_CATEGORY = "fixtures_category_lnk_id";
    public static final String KEY_FIXTURES_CATEGORY_NAME = "fixtures_category_name";
    public static final String KEY_FIXTURES_FG = "fixtures_fg";
    public static final String KEY_FIXTURES_MATCHDATE = "fixtures_matchdate";
    /**
     * Holds mfd reformatted as "EEE, d MMM yyyy", or the raw mfd text when it failed to parse.
     */
    public static final String KEY_FIXTURES_FORMATTED_MATCHDATE = "fixtures_formatted_matchdate";
    public static final String KEY_FIXTURES_MATCHTIME = "fixtures_matchtime";
    public static final String KEY_FIXTURES_VISITORTEAM_ID = "fixtures_visitorteam_id";
    public static final String KEY_FIXTURES_VISITORTEAM = "fixtures_visitorteam";
    public static final String KEY_FIXTURES_LOCALTEAM_ID = "fixtures_localteam_id";
    public static final String KEY_FIXTURES_LOCALTEAM = "fixtures_localteam";
    public static final String KEY_FIXTURES_LOCALTEAM_EMBLEM = "fixtures_local_emblem";
    public static final String KEY_FIXTURES_VISITORTEAM_EMBLEM = "fixtures_visitor_emblem";

    /**
     * Finished matches. results_id is unique and filled from fix_id; results_category_lnk_id links
     * each row to a category and to the favourites join.
     */
    public static final String NAME_TABLE_RESULTS = "tbl_results";
    public static final String KEY_RESULTS_ID = "results_id";
    public static final String KEY_RESULTS_CATEGORY = "results_category_lnk_id";
    public static final String KEY_RESULTS_CATEGORY_NAME = "results_category_name";
    public static final String KEY_RESULTS_FG = "results_fg";
    public static final String KEY_RESULTS_MATCHDATE = "results_matchdate";
    public static final String KEY_RESULTS_FORMATTED_MATCHDATE = "results_formatted_matchdate";
    public static final String KEY_RESULTS_MATCHTIME = "results_matchtime";
    /**
     * Filled from the reply's ms value. The finished-match queries return only rows whose status
     * is 'Full Time', 'Pen.', 'Postponed' and, in some of them, 'Cancl.'.
     */
    public static final String KEY_RESULTS_STATUS = "results_status";
    public static final String KEY_RESULTS_HALFTIME_SCORE = "results_halftime_score";
    public static final String KEY_RESULTS_VISITORTEAM_ID = "results_visitorteam_id";
    public static final String KEY_RESULTS_VISITORTEAM = "results_visitorteam";
    public static final String KEY_RESULTS_VISITORTEAM_GOALS = "results_visitorteam_goals";
    public static final String KEY_RESULTS_LOCALTEAM_ID = "results_localteam_id";
    public static final String KEY_RESULTS_LOCALTEAM = "results_localteam";
    public static final String KEY_RESULTS_LOCALTEAM_GOALS = "results_localteam_goals";
    public static final String KEY_RESULTS_PENALTIES_LOCALTEAM_GOALS = "results_penalties_localteam_goals";
    public static final String KEY_RESULTS_PENALTIES_VISITORTEAM_GOALS = "results_penalties_visitorteam_goals";
    public static final String KEY_RESULTS_LOCALTEAM_EMBLEM = "results_local_emblem";
    public static final String KEY_RESULTS_VISITORTEAM_EMBLEM = "results_visitor_emblem";

    /**
     * Same columns as the results table for matches in progress, filled by the "live" path of
     * addResultsGamesAndEvents and pruned per category or per team by the clear methods.
     */
    public static final String NAME_TABLE_LIVE_RESULTS = "tbl_live_results";
    public static final String KEY_LIVE_RESULTS_ID = "live_results_id";
    public static final String KEY_LIVE_RESULTS_CATEGORY = "live_results_category_lnk_id";
    public static final String KEY_LIVE_RESULTS_FORMATTED_MATCHDATE = "live_results_formatted_matchdate";
    public static final String KEY_LIVE_RESULTS_LOCALTEAM = "live_results_localteam";
    public static final String KEY_LIVE_RESULTS_LOCALTEAM_ID = "live_results_localteam_id";
    public static final String KEY_LIVE_RESULTS_LOCALTEAM_GOALS = "live_results_localteam_goals";
    public static final String KEY_LIVE_RESULTS_PENALTIES_LOCALTEAM_GOALS = "live_results_penalties_localteam_goals";
    public static final String KEY_LIVE_RESULTS_PENALTIES_VISITORTEAM_GOALS = "live_results_penalties_visitorteam_goals";
    public static final String KEY_LIVE_RESULTS_LOCALTEAM_EMBLEM = "live_results_local_emblem";
    public static final String KEY_LIVE_RESULTS_VISITORTEAM = "live_results_visitorteam";
    public static final String KEY_LIVE_RESULTS_VISITORTEAM_ID = "live_results_visitorteam_id";
    public static final String KEY_LIVE_RESULTS_VISITORTEAM_GOALS = "live_results_visitorteam_goals";
    public static final String KEY_LIVE_RESULTS_VISITORTEAM_EMBLEM = "live_results_visitor_emblem";
    public static final String KEY_LIVE_RESULTS_STATUS = "live_results_status";
    public static final String KEY_LIVE_RESULTS_HALFTIME_SCORE = "live_results_halftime_score";
    public static final String KEY_LIVE_RESULTS_MATCHDATE = "live_results_matchdate";
    public static final String KEY_LIVE_CATEGORY_NAME = "live_results_category_name";
    public static final String KEY_LIVE_FG = "live_results_fg";
    public static final String KEY_LIVE_RESULTS_MATCHTIME = "live_results_matchtime";

    /**
     * Category ids per country for results. The id is unique, so REPLACE in addResultsCategories
     * moves a category sent again under another country to that country.
     */
    public static final String NAME_TABLE_RESULTS_CATEGORIES = "tbl_results_cat";
    public static final String KEY_RESULTS_CAT_COUNTRY = "results_cat_country";
    public static final String KEY_RESULTS_CAT_ID = "results_cat_id";
    public static final String KEY_RESULTS_CAT_NAME = "results_cat_name";

    /**
     * Category ids per country for fixtures, written by addFixturesCategories and read by
     * getFixturesCategories and getCategoryName.
     */
    public static final String NAME_TABLE_FIXTURES_CATEGORIES = "tbl_fixtures_cat";
    public static final String KEY_FIXTURES_CAT_COUNTRY = "fixtures_cat_country";
    public static final String KEY_FIXTURES_CAT_ID = "fixtures_cat_id";
    public static final String KEY_FIXTURES_CAT_NAME = "fixtures_cat_name";

    /**
     * Category ids per country for league tables, written by addLeagueTableCategories.
     */
    public static final String NAME_TABLE_TABLE_CATEGORIES = "tbl_table_cat";
    public static final String KEY_TABLE_CAT_COUNTRY = "table_cat_country";
    public static final String KEY_TABLE_CAT_ID = "table_cat_id";
    public static final String KEY_TABLE_CAT_NAME = "table_cat_name";

    /**
     * Category ids per country for live matches, written by addLiveCategories.
     */
    public static final String NAME_TABLE_LIVE_CATEGORIES = "tbl_live_cat";
    public static final String KEY_LIVE_CAT_COUNTRY = "live_cat_country";
    public static final String KEY_LIVE_CAT_ID = "live_cat_id";
    public static final String KEY_LIVE_CAT_NAME = "live_cat_name";

    /**
     * Has no unique column, and addCountries uses INSERT, so nothing here prevents the same
     * country being stored twice. The image column is returned as hash by the category and
     * favourite reads.
     */
    public static final String NAME_TABLE_COUNTRIES = "tbl_countries";
    public static final String KEY_COUNTRIES_FG_NAME = "countries_fg_name";
    public static final String KEY_COUNTRIES_DISPLAY_NAME = "countries_display_name";
    public static final String KEY_COUNTRIES_IMAGE = "countries_image";

    /**
     * news_title is unique: updateNewsTable replaces an item with the same title, while addNews
     * inserts and expects titles not yet stored.
     */
    public static final String NAME_TABLE_NEWS = "tbl_news";
    public static final String KEY_NEWS_TITLE = "news_title";
    public static final String KEY_NEWS_DESC = "news_desc";
    public static final String KEY_NEWS_LINK = "news_link";
    public static final String KEY_NEWS_PUB_DATE = "news_pubdate";
    /**
     * A sortable "yyyy-MM-dd HH:mm:ss" form built from the pubDate text, or "" when the pubDate
     * did not match the expected pattern.
     */
    public static final String KEY_NEWS_PUB_DATE_FORMATTED = "news_pubdate_formatted";
    public static final String KEY_NEWS_SOURCE = "news_source";
    public static final String KEY_NEWS_THUMBNAIL = "news_thumbnail";
    /**
     * addNews stores "unread"; updateNewsTable stores whatever status the caller passes, for every
     * item in the reply.
     */
    public static final String KEY_NEWS_STATUS = "news_status";
    /**
     * Copied from each item's hash value with no processing.
     */
    public static final String KEY_NEWS_HASH = "news_hash";

    /**
     * External links. Rows carry no unique column; addLinks empties the table first in the same
     * transaction it writes in.
     */
    public static final String NAME_TABLE_LINKS = "tbl_links";
    public static final String KEY_LINKS_ID = "links_id";
    public static final String KEY_LINKS_TITLE = "links_title";
    public static final String KEY_LINKS_DESC = "links_desc";
    public static final String KEY_LINKS_URL = "links_url";
    public static final String KEY_LINKS_THUMBURL = "links_thumburl";

    /**
     * Shop items. shop_product_id is the key that getShopProduct, getProductUrl and
     * updateShopProduct match on.
     */
    public static final String NAME_TABLE_SHOP = "tbl_shop";
    public static final String KEY_SHOP_ID = "shop_id";
    public static final String KEY_SHOP_TITLE = "shop_title";
    public static final String KEY_SHOP_TYPE = "shop_type";
    /**
     * Text flag; addShop writes "false" for every new item and updateShopProduct overwrites it
     * with the caller's value.
     */
    public static final String KEY_SHOP_ACTIVATED = "shop_activated";
    public static final String KEY_SHOP_PRODUCT_ID = "shop_product_id";
    public static final String KEY_SHOP_PRICE = "shop_price";
    public static final String KEY_SHOP_URL = "shop_url";
    public static final String KEY_SHOP_THUMBURL = "shop_thumburl";
    /**
     * Integer state; addShop starts every item at 3 and updateShopProduct stores the caller's
     * purchased status.
     */
    public static final String KEY_SHOP_PRODUCT_STATE = "shop_product_status";

    public static final String NAME_TABLE_YOUTUBE = "tbl_youtube";
    public static final String KEY_YOUTUBE_TITLE = "youtube_title";
    public static final String KEY_YOUTUBE_DESC = "youtube_desc";
    public static final String KEY_YOUTUBE_URL = "youtube_url";
    public static final String KEY_YOUTUBE_PUBDATE = "youtube_pubdate";
    public static final String KEY_YOUTUBE_THUMBNAIL = "youtube_thumbnail";

    /**
     * One row per notification event; getNotificationsCount counts distinct types rather than
     * rows.
     */
    public static final String NAME_TABLE_NOTIFICATION = "tbl_notification";
    /**
     * Matched exactly by clearNotificationsData and grouped by getNotificationsCount.
     */
    public static final String KEY_NOTIFICATION_TYPE = "notification_type";

    /**
     * The post ids the server reports. getFanTalkNullPosts compares this list with tbl_fantalk to
     * find ids not yet cached.
     */
    public static final String NAME_TABLE_FANTALK_CHECK = "tbl_fantalk_check";
    public static final String KEY_FANTALK_CHECK_ID = "fantalk_check_id";

    /**
     * The post ids of conversations; getFanTalkConNullPosts marks the cached ones as "my" and
     * returns the rest.
     */
    public static final String NAME_TABLE_FANTALK_CONVERSATIONS_CHECK = "tbl_fantalk_con_check";
    public static final String KEY_FANTALK_CONVERSATIONS_CHECK_ID = "fantalk_con_check_id";

    /**
     * Fan talk notifications, removed one at a time by deleteNotification using their _id.
     */
    public static final String NAME_TABLE_FANTALK_NOTIFICATION = "tbl_fantalk_notification";
    public static final String KEY_FANTALK_NOTIFICATION_TYPE = "fantalk_notification_type";
    public static final String KEY_FANTALK_NOTIFICATION_LNK_ID = "fantalk_notification_lnk_id";
    public static final String KEY_FANTALK_NOTIFICATION_TEXT = "fantalk_notification_text";
    public static final String KEY_FANTALK_NOTIFICATION_DATETIME = "fantalk_notification_datetime";
    /**
     * Named _id, the column Android's CursorAdapter expects; deleteNotification matches by it and
     * the notification queries order by it.
     */
    public static final String KEY_ROWID = "_id";
    /**
     * The file name passed to SQLiteOpenHelper; changing it makes the app start with a new empty
     * database and leaves the old file in place.
     */
    private static final String DATABASE_NAME = "FanClubs247Database";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates every table, so all cached rows, favourites and purchases are lost.
     */
    private static final int DATABASE_VERSION = 11;
    private static final String TABLE_FANTALK_CHECK = "create table "
            + NAME_TABLE_FANTALK_CHECK + " (" + KEY_ROWID
            + " integer primary key autoincrement, " + KEY_FANTALK_CHECK_ID + " text not null)";
    private static final String TABLE_FANTALK_CONVERSATIONS_CHECK = "create table "
            + NAME_TABLE_FANTALK_CONVERSATIONS_CHECK + " (" + KEY_ROWID
            + " integer primary key autoincrement, " + KEY_FANTALK_CONVERSATIONS_CHECK_ID + " text not null)";
    private static final String TABLE_FANTALK = "create table "
            + NAME_TABLE_FANTALK + " (" + KEY_ROWID
            + " integer primary key autoincrement, " + KEY_FANTALK_ID + " integer not null, "
            + KEY_FANTALK_TAB_TYPE + " text not null, "
            + KEY_FANTALK_LNK_USER_ID + " text not null, "
            + KEY_FANTALK_DISPLAY_NAME + " text not null, "
            + KEY_FANTALK_TEXT + " text not null,"
            + KEY_FANTALK_TOTAL_COMMENTS + " text not null, "
            + KEY_FANTALK_DATETIME + " text not null, "
            + KEY_FANTALK_MOOD + " integer not null, "
            + KEY_FANTALK_ADMIN_LINK + " integer not null,"
            + KEY_FANTALK_ADMIN_LINK_URL + " string,"
            + KEY_FANTALK_COMMENTS_ALLOWED + " text not null,"
            + KEY_FANTALK_AVATAR_EXISTS + " text not null,"
            + KEY_FANTALK_WAVES + " text not null,"
            + KEY_FANTALK_WAVED + " text not null)";
    private static final String TABLE_FANTALKCOMMENTS = "create table "
            + NAME_TABLE_FANTALKCOMMENTS + " (" + KEY_ROWID
            + " integer primary key autoincrement, " + KEY_COMMENTS_ID + " text not null, "
            + KEY_COMMENTS_LNK_ID + " text not null, "
            + KEY_COMMENTS_LNK_USER_ID + " text not null, "
            + KEY_COMMENTS_DISPLAY_NAME + " text not null, "
            + KEY_COMMENTS_TEXT + " text not null,"
            + KEY_COMMENTS_DATETIME + " text not null, "
            + KEY_COMMENTS_MOOD + " integer not null,"
            + KEY_COMMENTS_AVATAR_EXISTS + " text not null)";
    private static final String TABLE_COUNTRIES = "create table "
            + NAME_TABLE_COUNTRIES + " (" + KEY_ROWID
            + " integer primary key autoincrement, "
            + KEY_COUNTRIES_FG_NAME + " text not null, "
            + KEY_COUNTRIES_DISPLAY_NAME + " text not null, "
            + KEY_COUNTRIES_IMAGE + " text not null)";
    private static final String TABLE_LEAGUETABLE = "create table "
            + NAME_TABLE_LEAGUETABLE + " (" + KEY_ROWID + " integer primary key , "
            + KEY_LEAGUETABLE_CAT_ID + " text not null,"
            + KEY_LEAGUETABLE_CAT_NAME + " text not null, "
            + KEY_LEAGUETABLE_TEAM_ID + " text unique not null, "
            + KEY_LEAGUETABLE_POSITION + " text not null, "
            + KEY_LEAGUETABLE_TEAMNAME + " text not null, "
            + KEY_LEAGUETABLE_FORM + " text not null, "
            + KEY_LEAGUETABLE_OVERALL_GP + " text not null,"
            + KEY_LEAGUETABLE_OVERALL_WON + " text not null, "
            + KEY_LEAGUETABLE_OVERALL_DRAWN + " integer not null,"
            + KEY_LEAGUETABLE_OVERALL_LOST + " text not null, "
            + KEY_LEAGUETABLE_OVERALL_GS + " text not null, "
            + KEY_LEAGUETABLE_OVERALL_GA + " text not null, "
            + KEY_LEAGUETABLE_TOTAL_GD + " text not null,"
            + KEY_LEAGUETABLE_TOTAL_PLAYED + " text not null, "
            + KEY_LEAGUETABLE_EMBLEM + " text not null" + " );";
    private static final String TABLE_FIXTURES = "create table "
            + NAME_TABLE_FIXTURES + " (" + KEY_ROWID + " integer primary key, "
            + KEY_FIXTURES_ID + " text unique not null, "
            + KEY_FIXTURES_CATEGORY + " text not null, "
            + KEY_FIXTURES_CATEGORY_NAME + " text not null,"
            + KEY_FIXTURES_FG + " text not null,"
            + KEY_FIXTURES_FORMATTED_MATCHDATE + " text not null, "
            + KEY_FIXTURES_MATCHDATE + " text not null, "
            + KEY_FIXTURES_MATCHTIME + " text not null, "
            + KEY_FIXTURES_LOCALTEAM_ID + " text not null, "
            + KEY_FIXTURES_LOCALTEAM + " text not null,"
            + KEY_FIXTURES_VISITORTEAM_ID + " text not null, "
            + KEY_FIXTURES_VISITORTEAM + " text not null, "
            + KEY_FIXTURES_LOCALTEAM_EMBLEM + " text not null, "
            + KEY_FIXTURES_VISITORTEAM_EMBLEM + " text not null)";
    private static final String TABLE_RESULTS = "create table "
            + NAME_TABLE_RESULTS + " (" + KEY_ROWID + " integer primary key, "
            + KEY_RESULTS_ID + " text unique not null, "
            + KEY_RESULTS_CATEGORY + " text not null, "
            + KEY_RESULTS_CATEGORY_NAME + " text not null,"
            + KEY_RESULTS_FG + " text not null,"
            + KEY_RESULTS_STATUS + " text not null, "
            + KEY_RESULTS_FORMATTED_MATCHDATE + " DateField not null,"
            + KEY_RESULTS_MATCHDATE + " text not null, "
            + KEY_RESULTS_MATCHTIME + " text not null,"
            + KEY_RESULTS_LOCALTEAM_ID + " text not null, "
            + KEY_RESULTS_LOCALTEAM + " text not null, "
            + KEY_RESULTS_LOCALTEAM_GOALS + " text not null, "
            + KEY_RESULTS_VISITORTEAM_ID + " text not null, "
            + KEY_RESULTS_VISITORTEAM + " text not null,"
            + KEY_RESULTS_VISITORTEAM_GOALS + " text not null,"
            + KEY_RESULTS_HALFTIME_SCORE + " text not null,"
            + KEY_RESULTS_PENALTIES_LOCALTEAM_GOALS + " text not null,"
            + KEY_RESULTS_PENALTIES_VISITORTEAM_GOALS + " text not null,"
            + KEY_RESULTS_LOCALTEAM_EMBLEM + " text not null, "
            + KEY_RESULTS_VISITORTEAM_EMBLEM + " text not null)";
    private static final String TABLE_LIVE_RESULTS = "create table "
            + NAME_TABLE_LIVE_RESULTS + " (" + KEY_ROWID + " integer primary key, "
            + KEY_LIVE_RESULTS_ID + " text unique not null, "
            + KEY_LIVE_RESULTS_CATEGORY + " text not null,"
            + KEY_LIVE_CATEGORY_NAME + " text not null,"
            + KEY_LIVE_FG + " text not null,"
            + KEY_LIVE_RESULTS_STATUS + " text not null, "
            + KEY_LIVE_RESULTS_FORMATTED_MATCHDATE + " DateField not null,"
            + KEY_LIVE_RESULTS_MATCHDATE + " text not null, "
            + KEY_LIVE_RESULTS_MATCHTIME + " text not null,"
            + KEY_LIVE_RESULTS_LOCALTEAM_ID + " text not null, "
            + KEY_LIVE_RESULTS_LOCALTEAM + " text not null, "
            + KEY_LIVE_RESULTS_LOCALTEAM_GOALS + " text not null, "
            + KEY_LIVE_RESULTS_VISITORTEAM_ID + " text not null, "
            + KEY_LIVE_RESULTS_VISITORTEAM + " text not null,"
            + KEY_LIVE_RESULTS_VISITORTEAM_GOALS + " text not null,"
            + KEY_LIVE_RESULTS_HALFTIME_SCORE + " text not null,"
            + KEY_LIVE_RESULTS_PENALTIES_LOCALTEAM_GOALS + " text not null,"
            + KEY_LIVE_RESULTS_PENALTIES_VISITORTEAM_GOALS + " text not null,"
            + KEY_LIVE_RESULTS_LOCALTEAM_EMBLEM + " text not null, "
            + KEY_LIVE_RESULTS_VISITORTEAM_EMBLEM + " text not null)";
    private static final String TABLE_NEWS = "create table "
            + NAME_TABLE_NEWS + " (" + KEY_ROWID + " integer primary key, "
            + KEY_NEWS_THUMBNAIL + " text not null,"
            + KEY_NEWS_TITLE + " text unique not null, "
            + KEY_NEWS_DESC + " text not null, "
            + KEY_NEWS_LINK + " text not null,"
            + KEY_NEWS_PUB_DATE + " text not null, "
            + KEY_NEWS_PUB_DATE_FORMATTED + " DateField not null, "
            + KEY_NEWS_SOURCE + " text not null, "
            + KEY_NEWS_STATUS + " text not null, "
            + KEY_NEWS_HASH + " text not null)";
    private static final String TABLE_FANTALK_NOTIFICATION = "create table "
            + NAME_TABLE_FANTALK_NOTIFICATION + " (" + KEY_ROWID
            + " integer primary key autoincrement, " + KEY_FANTALK_NOTIFICATION_TYPE + " text not null, "
            + KEY_FANTALK_NOTIFICATION_LNK_ID + " text not null, "
            + KEY_FANTALK_NOTIFICATION_TEXT + " text not null,"
            + KEY_FANTALK_NOTIFICATION_DATETIME + " text not null)";
    private static final String TABLE_NOTIFICATION = "create table "
            + NAME_TABLE_NOTIFICATION + " (" + KEY_ROWID
            + " integer primary key autoincrement, " + KEY_NOTIFICATION_TYPE + " text not null)";


    private static final String TABLE_SCOREBOARD = "create table "
            + NAME_TABLE_SCOREBOARD + " (" + KEY_ROWID + " integer primary key, "
            + KEY_SCOREBOARD_TEXT + " text not null," + KEY_SCOREBOARD_REF + " text unique not null)";

    private static final String TABLE_EVENTS = "create table "
            + NAME_TABLE_EVENTS + " (" + KEY_ROWID + " integer primary key, "
            + KEY_EVENT_LNK_ID + " text not null, "
            + KEY_EVENT_TYPE + " text not null, "
            + KEY_EVENT_MINUTE + " integer not null,"
            + KEY_EVENT_TEAM + " text not null, "
            + KEY_EVENT_PLAYER + " text not null, "
            + KEY_EVENT_RESULT + " text not null,"
            + KEY_EVENT_PLAYER_ID + " text not null, "
            + KEY_EVENT_EVENT_ID + " text unique not null)";

    private static final String TABLE_PURCHASES = "create table "
            + NAME_TABLE_PURCHASES + " ("
            + KEY_PURCHASES_ORDER_ID + " text primary key,"
            + KEY_PURCHASES_PRODUCT_ID + " text,"
            + KEY_PURCHASES_STATE + " integer,"
            + KEY_PURCHASES_TIME + " integer,"
            + KEY_PURCHASES_PAYLOAD + " text)";

    private static final String TABLE_LIVE_EVENTS = "create table "
            + NAME_TABLE_LIVE_EVENTS + " (" + KEY_ROWID + " integer primary key, "
            + KEY_LIVE_EVENT_LNK_ID + " text not null, "
            + KEY_LIVE_EVENT_TYPE + " text not null, "
            + KEY_LIVE_EVENT_MINUTE + " integer not null,"
            + KEY_LIVE_EVENT_TEAM + " text not null, "
            + KEY_LIVE_EVENT_PLAYER + " text not null, "
            + KEY_LIVE_EVENT_RESULT + " text not null,"
            + KEY_LIVE_EVENT_PLAYER_ID + " text not null, "
            + KEY_LIVE_EVENT_EVENT_ID + " text unique not null)";

    private static final String TABLE_LINKS = "create table "
            + NAME_TABLE_LINKS + " (" + KEY_ROWID + " integer primary key autoincrement, "
            + KEY_LINKS_ID + " text not null,"
            + KEY_LINKS_TITLE + " text not null,"
            + KEY_LINKS_DESC + " text not null,"
            + KEY_LINKS_URL + " text not null,"
            + KEY_LINKS_THUMBURL + " text not null)";
    private static final String TABLE_SHOP = "create table "
            + NAME_TABLE_SHOP + " (" + KEY_ROWID + " integer primary key autoincrement, "
            + KEY_SHOP_ID + " text not null,"
            + KEY_SHOP_TYPE + " text not null,"
            + KEY_SHOP_TITLE + " text not null,"
            + KEY_SHOP_ACTIVATED + " text not null,"
            + KEY_SHOP_PRODUCT_ID + " text not null,"
            + KEY_SHOP_PRICE + " text not null,"
            + KEY_SHOP_URL + " text not null,"
            + KEY_SHOP_THUMBURL + " text not null,"
            + KEY_SHOP_PRODUCT_STATE + " integer)";

    private static final String TABLE_RESULTS_CATEGORIES = "create table "
            + NAME_TABLE_RESULTS_CATEGORIES + " (" + KEY_ROWID + " integer primary key, "
            + KEY_RESULTS_CAT_COUNTRY + " text not null, "
            + KEY_RESULTS_CAT_ID + " text unique not null, "
            + KEY_RESULTS_CAT_NAME + " text not null)";

    private static final String TABLE_FIXTURES_CATEGORIES = "create table "
            + NAME_TABLE_FIXTURES_CATEGORIES + " (" + KEY_ROWID + " integer primary key, "
            + KEY_FIXTURES_CAT_COUNTRY + " text not null, "
            + KEY_FIXTURES_CAT_ID + " text unique not null, "
            + KEY_FIXTURES_CAT_NAME + " text not null)";

    private static final String TABLE_LIVE_CATEGORIES = "create table "
            + NAME_TABLE_LIVE_CATEGORIES + " (" + KEY_ROWID + " integer primary key, "
            + KEY_LIVE_CAT_COUNTRY + " text not null, "
            + KEY_LIVE_CAT_ID + " text unique not null, "
            + KEY_LIVE_CAT_NAME + " text not null)";

    private static final String TABLE_TABLE_CATEGORIES = "create table "
            + NAME_TABLE_TABLE_CATEGORIES + " (" + KEY_ROWID + " integer primary key, "
            + KEY_TABLE_CAT_COUNTRY + " text not null, "
            + KEY_TABLE_CAT_ID + " text unique not null, "
            + KEY_TABLE_CAT_NAME + " text not null)";


    private static final String TABLE_TEAM_CATS = "create table "
            + NAME_TABLE_TEAM_CATS + " (" + KEY_ROWID + " integer primary key, "
            + KEY_TEAM_CAT_ID + " text unique not null, "
            + KEY_TEAM_NAME + " text not null,"
            + KEY_TEAM_FG + " text not null)";

    private static final String TABLE_FAVOURITES = "create table "
            + NAME_TABLE_FAVOURITES + " (" + KEY_ROWID + " integer primary key, "
            + KEY_FAVOURITES_CAT_ID + " text unique not null, "
            + KEY_FAVOURITES_NAME + " text not null,"
            + KEY_FAVOURITES_FG + " text not null,"
            + KEY_FAVOURITES_TEAM + " text not null)";

    /**
     * Kept to build a DatabaseManagement on each open and to reach the default SharedPreferences
     * in getLatestNewsPubDate.
     */
    private final Context mCtx;
    final String[] months = new String[12];
    /**
     * Three-letter English month names in calendar order. The news date code takes a month's
     * number as its index plus one, so the order here must not change.
     */
    final String[] shortmonths = new String[12];
    String outputMonth;
    /**
     * Non-null from open until close; isOpen tests only this field.
     */
    private DatabaseManagement mDbHelper;
    /**
     * Set by open and openReadOnly. close clears mDbHelper but not this field, so the field still
     * refers to the closed database afterwards.
     */
    private SQLiteDatabase mDb;

    /**
     * Does not touch the database; open or openReadOnly must be called before any method that uses
     * mDb.
     */
    public DatabaseHelper(Context ctx) {
        this.mCtx = ctx;

        months[0] = "January";
        months[1] = "Febuary";
        months[2] = "March";
        months[3] = "April";
        months[4] = "May";
        months[5] = "June";
        months[6] = "July";
        months[7] = "August";
        months[8] = "Septemeber";
        months[9] = "October";
        months[10] = "November";
        months[11] = "December";

        shortmonths[0] = "Jan";
        shortmonths[1] = "Feb";
        shortmonths[2] = "Mar";
        shortmonths[3] = "Apr";
        shortmonths[4] = "May";
        shortmonths[5] = "Jun";
        shortmonths[6] = "Jul";
        shortmonths[7] = "Aug";
        shortmonths[8] = "Sep";
        shortmonths[9] = "Oct";
        shortmonths[10] = "Nov";
        shortmonths[11] = "Dec";

    }

    // Open the database. If it cannot be opened, try to create a new instance of the database. If it cannot be created throw an exception to signal the failure
    public DatabaseHelper open() throws SQLException {
        // Each call builds a new SQLiteOpenHelper. On first use getWritableDatabase runs onCreate
        // when the file does not yet exist, or onUpgrade when its stored version is lower.
        mDbHelper = new DatabaseManagement(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * getReadableDatabase still tries a writable open first and falls back to read-only only when
     * that fails, so writes usually still work after this call.
     */
    public DatabaseHelper openReadOnly() throws SQLException {
        mDbHelper = new DatabaseManagement(mCtx);
        mDb = mDbHelper.getReadableDatabase();
        return this;
    }

    public boolean isOpen() {
        // this one can return false but is only closed when explicitly closing rather than just when the database is unlocked
        return (mDbHelper != null);
    }

    /**
     * mDbHelper is dereferenced without a null check, so close must follow a matching open or
     * openReadOnly and must not be called twice.
     */
    public void close() {
        mDbHelper.close();
        mDbHelper = null;
    }

    /**
     * Drops and recreates every table, losing all cached rows, favourites, team categories and
     * purchases. No transaction wraps it, so each statement commits on its own and a failure part
     * way leaves the tables before it rebuilt and the rest untouched. Its table list must stay in
     * step with onCreate and onUpgrade: a table missing here would keep its rows.
     */
    public void clearTableData() {
        // Clear all tables
        Log.e("DatabaseHelper", "CLEARED DATABASE");
        // All drops run before any create, so none of the creates below can meet a table that
        // still exists.
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FANTALK_CHECK);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FANTALK_CONVERSATIONS_CHECK);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FANTALK);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FANTALKCOMMENTS);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_COUNTRIES);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_LEAGUETABLE);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FAVOURITES);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_TEAM_CATS);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FIXTURES);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FIXTURES_CATEGORIES);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_RESULTS);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_LIVE_RESULTS);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_RESULTS_CATEGORIES);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_LIVE_CATEGORIES);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_TABLE_CATEGORIES);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_NEWS);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FANTALK_NOTIFICATION);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_NOTIFICATION);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_SCOREBOARD);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_EVENTS);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_LIVE_EVENTS);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_LINKS);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_SHOP);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_PURCHASES);
        mDb.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_YOUTUBE);

        //Recreate the Tables
        // Create the FanTalkCheck Table
        mDb.execSQL("create table "
                + NAME_TABLE_FANTALK_CHECK + " (" + KEY_ROWID
                + " integer primary key autoincrement, " + KEY_FANTALK_CHECK_ID + " text not null)");
        // Create the FanTalk Conversations Check Table
        mDb.execSQL("create table "
                + NAME_TABLE_FANTALK_CONVERSATIONS_CHECK + " (" + KEY_ROWID
                + " integer primary key autoincrement, " + KEY_FANTALK_CONVERSATIONS_CHECK_ID + " text not null)");
        // Create the FanTalk Table
        mDb.execSQL("create table "
                + NAME_TABLE_FANTALK + " (" + KEY_ROWID
                + " integer primary key autoincrement, " + KEY_FANTALK_ID + " integer not null, "
                + KEY_FANTALK_TAB_TYPE + " text not null, "
                + KEY_FANTALK_LNK_USER_ID + " text not null, "
                + KEY_FANTALK_DISPLAY_NAME + " text not null, "
                + KEY_FANTALK_TEXT + " text not null,"
                + KEY_FANTALK_TOTAL_COMMENTS + " text not null, "
                + KEY_FANTALK_DATETIME + " text not null, "
                + KEY_FANTALK_MOOD + " integer not null, "
                + KEY_FANTALK_ADMIN_LINK + " integer not null,"
                + KEY_FANTALK_ADMIN_LINK_URL + " string,"
                + KEY_FANTALK_COMMENTS_ALLOWED + " text not null,"
                + KEY_FANTALK_AVATAR_EXISTS + " text not null,"
                + KEY_FANTALK_WAVES + " text not null,"
                + KEY_FANTALK_WAVED + " text not null)");

        // Create the FanTalkComments Table
        mDb.execSQL("create table "
                + NAME_TABLE_FANTALKCOMMENTS + " (" + KEY_ROWID
                + " integer primary key autoincrement, " + KEY_COMMENTS_ID + " text not null, "
                + KEY_COMMENTS_LNK_ID + " text not null, "
                + KEY_COMMENTS_LNK_USER_ID + " text not null, "
                + KEY_COMMENTS_DISPLAY_NAME + " text not null, "
                + KEY_COMMENTS_TEXT + " text not null,"
                + KEY_COMMENTS_DATETIME + " text not null, "
                + KEY_COMMENTS_MOOD + " integer not null,"
                + KEY_COMMENTS_AVATAR_EXISTS + " text not null)");
        // Create the LeagueTable Table
        mDb.execSQL("create table "
                + NAME_TABLE_LEAGUETABLE + " (" + KEY_ROWID + " integer primary key , "
                + KEY_LEAGUETABLE_CAT_ID + " text not null,"
                + KEY_LEAGUETABLE_CAT_NAME + " text not null, "
                + KEY_LEAGUETABLE_TEAM_ID + " text unique not null, "
                + KEY_LEAGUETABLE_POSITION + " text not null, "
                + KEY_LEAGUETABLE_TEAMNAME + " text not null, "
                + KEY_LEAGUETABLE_FORM + " text not null, "
                + KEY_LEAGUETABLE_OVERALL_GP + " text not null,"
                + KEY_LEAGUETABLE_OVERALL_WON + " text not null, "
                + KEY_LEAGUETABLE_OVERALL_DRAWN + " integer not null,"
                + KEY_LEAGUETABLE_OVERALL_LOST + " text not null, "
                + KEY_LEAGUETABLE_OVERALL_GS + " text not null, "
                + KEY_LEAGUETABLE_OVERALL_GA + " text not null, "
                + KEY_LEAGUETABLE_TOTAL_GD + " text not null,"
                + KEY_LEAGUETABLE_TOTAL_PLAYED + " text not null, "
                + KEY_LEAGUETABLE_EMBLEM + " text not null" + " );");

        // Create the Fixtures Table
        mDb.execSQL("create table "
                + NAME_TABLE_FIXTURES + " (" + KEY_ROWID + " integer primary key, "
                + KEY_FIXTURES_ID + " text unique not null, "
                + KEY_FIXTURES_CATEGORY + " text not null, "
                + KEY_FIXTURES_CATEGORY_NAME + " text not null,"
                + KEY_FIXTURES_FG + " text not null,"
                + KEY_FIXTURES_FORMATTED_MATCHDATE + " text not null, "
                + KEY_FIXTURES_MATCHDATE + " text not null, "
                + KEY_FIXTURES_MATCHTIME + " text not null, "
                + KEY_FIXTURES_LOCALTEAM_ID + " text not null, "
                + KEY_FIXTURES_LOCALTEAM + " text not null,"
                + KEY_FIXTURES_VISITORTEAM_ID + " text not null, "
                + KEY_FIXTURES_VISITORTEAM + " text not null, "
                + KEY_FIXTURES_LOCALTEAM_EMBLEM + " text not null, "
                + KEY_FIXTURES_VISITORTEAM_EMBLEM + " text not null)");

        // Create the Results Table
        mDb.execSQL("create table "
                + NAME_TABLE_RESULTS + " (" + KEY_ROWID + " integer primary key, "
                + KEY_RESULTS_ID + " text unique not null, "
                + KEY_RESULTS_CATEGORY + " text not null, "
                + KEY_RESULTS_CATEGORY_NAME + " text not null,"
                + KEY_RESULTS_FG + " text not null,"
                + KEY_RESULTS_STATUS + " text not null, "
                + KEY_RESULTS_FORMATTED_MATCHDATE + " DateField not null,"
                + KEY_RESULTS_MATCHDATE + " text not null, "
                + KEY_RESULTS_MATCHTIME + " text not null,"
                + KEY_RESULTS_LOCALTEAM_ID + " text not null, "
                + KEY_RESULTS_LOCALTEAM + " text not null, "
                + KEY_RESULTS_LOCALTEAM_GOALS + " text not null, "
                + KEY_RESULTS_VISITORTEAM_ID + " text not null, "
                + KEY_RESULTS_VISITORTEAM + " text not null,"
                + KEY_RESULTS_VISITORTEAM_GOALS + " text not null,"
                + KEY_RESULTS_HALFTIME_SCORE + " text not null,"
                + KEY_RESULTS_PENALTIES_LOCALTEAM_GOALS + " text not null,"
                + KEY_RESULTS_PENALTIES_VISITORTEAM_GOALS + " text not null,"
                + KEY_RESULTS_LOCALTEAM_EMBLEM + " text not null, "
                + KEY_RESULTS_VISITORTEAM_EMBLEM + " text not null)");

        // Create the Live Results Table
        mDb.execSQL("create table "
                + NAME_TABLE_LIVE_RESULTS + " (" + KEY_ROWID + " integer primary key, "
                + KEY_LIVE_RESULTS_ID + " text unique not null, "
                + KEY_LIVE_RESULTS_CATEGORY + " text not null,"
                + KEY_LIVE_CATEGORY_NAME + " text not null,"
                + KEY_LIVE_FG + " text not null,"
                + KEY_LIVE_RESULTS_STATUS + " text not null, "
                + KEY_LIVE_RESULTS_FORMATTED_MATCHDATE + " DateField not null,"
                + KEY_LIVE_RESULTS_MATCHDATE + " text not null, "
                + KEY_LIVE_RESULTS_MATCHTIME + " text not null,"
                + KEY_LIVE_RESULTS_LOCALTEAM_ID + " text not null, "
                + KEY_LIVE_RESULTS_LOCALTEAM + " text not null, "
                + KEY_LIVE_RESULTS_LOCALTEAM_GOALS + " text not null, "
                + KEY_LIVE_RESULTS_VISITORTEAM_ID + " text not null, "
                + KEY_LIVE_RESULTS_VISITORTEAM + " text not null,"
                + KEY_LIVE_RESULTS_VISITORTEAM_GOALS + " text not null,"
                + KEY_LIVE_RESULTS_HALFTIME_SCORE + " text not null,"
                + KEY_LIVE_RESULTS_PENALTIES_LOCALTEAM_GOALS + " text not null,"
                + KEY_LIVE_RESULTS_PENALTIES_VISITORTEAM_GOALS + " text not null,"
                + KEY_LIVE_RESULTS_LOCALTEAM_EMBLEM + " text not null, "
                + KEY_LIVE_RESULTS_VISITORTEAM_EMBLEM + " text not null)");
        // Create the News Table
        mDb.execSQL("create table "
                + NAME_TABLE_NEWS + " (" + KEY_ROWID + " integer primary key, "
                + KEY_NEWS_THUMBNAIL + " text not null,"
                + KEY_NEWS_TITLE + " text unique not null, "
                + KEY_NEWS_DESC + " text not null, "
                + KEY_NEWS_LINK + " text not null,"
                + KEY_NEWS_PUB_DATE + " text not null, "
                + KEY_NEWS_PUB_DATE_FORMATTED + " DateField not null, "
                + KEY_NEWS_SOURCE + " text not null, "
                + KEY_NEWS_STATUS + " text not null, "
                + KEY_NEWS_HASH + " text not null)");
        // Create the FanTalkNotifications Table
        mDb.execSQL("create table "
                + NAME_TABLE_FANTALK_NOTIFICATION + " (" + KEY_ROWID
                + " integer primary key autoincrement, " + KEY_FANTALK_NOTIFICATION_TYPE + " text not null, "
                + KEY_FANTALK_NOTIFICATION_LNK_ID + " text not null, "
                + KEY_FANTALK_NOTIFICATION_TEXT + " text not null,"
                + KEY_FANTALK_NOTIFICATION_DATETIME + " text not null)");

        // Create the Notifications Table
        mDb.execSQL("create table "
                + NAME_TABLE_NOTIFICATION + " (" + KEY_ROWID
                + " integer primary key autoincrement, " + KEY_NOTIFICATION_TYPE + " text not null)");

        // Create the Scoreboard Table
        mDb.execSQL("create table "
                + NAME_TABLE_SCOREBOARD + " (" + KEY_ROWID + " integer primary key, "
                + KEY_SCOREBOARD_TEXT + " text not null," + KEY_SCOREBOARD_REF + " text unique not null)");

        // Create the Events Table
        mDb.execSQL("create table "
                + NAME_TABLE_EVENTS + " (" + KEY_ROWID + " integer primary key, "
                + KEY_EVENT_LNK_ID + " text not null, "
                + KEY_EVENT_TYPE + " text not null, "
                + KEY_EVENT_MINUTE + " integer not null,"
                + KEY_EVENT_TEAM + " text not null, "
                + KEY_EVENT_PLAYER + " text not null, "
                + KEY_EVENT_RESULT + " text not null,"
                + KEY_EVENT_PLAYER_ID + " text not null, "
                + KEY_EVENT_EVENT_ID + " text unique not null)");

        // Create the Live Events Table
        mDb.execSQL("create table "
                + NAME_TABLE_LIVE_EVENTS + " (" + KEY_ROWID + " integer primary key, "
                + KEY_LIVE_EVENT_LNK_ID + " text not null, "
                + KEY_LIVE_EVENT_TYPE + " text not null, "
                + KEY_LIVE_EVENT_MINUTE + " integer not null,"
                + KEY_LIVE_EVENT_TEAM + " text not null, "
                + KEY_LIVE_EVENT_PLAYER + " text not null, "
                + KEY_LIVE_EVENT_RESULT + " text not null,"
                + KEY_LIVE_EVENT_PLAYER_ID + " text not null, "
                + KEY_LIVE_EVENT_EVENT_ID + " text unique not null)");

        // The links table is recreated empty like the rest, so addLinks must run again before
        // getLinks returns anything.
        mDb.execSQL("create table "
                + NAME_TABLE_LINKS + " (" + KEY_ROWID + " integer primary key autoincrement, "
                + KEY_LINKS_ID + " text not null,"
                + KEY_LINKS_TITLE + " text not null,"
                + KEY_LINKS_DESC + " text not null,"
                + KEY_LINKS_URL + " text not null,"
                + KEY_LINKS_THUMBURL + " text not null)");
        //shop
        mDb.execSQL("create table "
                + NAME_TABLE_SHOP + " (" + KEY_ROWID + " integer primary key autoincrement, "
                + KEY_SHOP_ID + " text not null,"
                + KEY_SHOP_TYPE + " text not null,"
                + KEY_SHOP_TITLE + " text not null,"
                + KEY_SHOP_ACTIVATED + " text not null,"
                + KEY_SHOP_PRODUCT_ID + " text not null,"
                + KEY_SHOP_PRICE + " text not null,"
                + KEY_SHOP_URL + " text not null,"
                + KEY_SHOP_THUMBURL + " text not null,"
                + KEY_SHOP_PRODUCT_STATE + " integer)");
        // YouTube videos
        mDb.execSQL("create table "
                + NAME_TABLE_YOUTUBE + " (" + KEY_ROWID + " integer primary key autoincrement, "
                + KEY_YOUTUBE_TITLE + " text not null,"
                + KEY_YOUTUBE_DESC + " text not null,"
                + KEY_YOUTUBE_URL + " text not null,"
                + KEY_YOUTUBE_PUBDATE + " text not null,"
                + KEY_YOUTUBE_THUMBNAIL + " text not null)");
        // PURCHASES
        mDb.execSQL("create table "
                + NAME_TABLE_PURCHASES + " ("
                + KEY_PURCHASES_ORDER_ID + " text primary key,"
                + KEY_PURCHASES_PRODUCT_ID + " text,"
                + KEY_PURCHASES_STATE + " integer,"
                + KEY_PURCHASES_TIME + " integer,"
                + KEY_PURCHASES_PAYLOAD + " text)");
        // Create the Results Categories Table
        mDb.execSQL("create table "
                + NAME_TABLE_RESULTS_CATEGORIES + " (" + KEY_ROWID + " integer primary key, "
                + KEY_RESULTS_CAT_COUNTRY + " text not null, "
                + KEY_RESULTS_CAT_ID + " text unique not null, "
                + KEY_RESULTS_CAT_NAME + " text not null)");
        // Create the Fixtures Categories Table
        mDb.execSQL("create table "
                + NAME_TABLE_FIXTURES_CATEGORIES + " (" + KEY_ROWID + " integer primary key, "
                + KEY_FIXTURES_CAT_COUNTRY + " text not null, "
                + KEY_FIXTURES_CAT_ID + " text unique not null, "
                + KEY_FIXTURES_CAT_NAME + " text not null)");
        // Create the Live Categories Table
        mDb.execSQL("create table "
                + NAME_TABLE_LIVE_CATEGORIES + " (" + KEY_ROWID + " integer primary key, "
                + KEY_LIVE_CAT_COUNTRY + " text not null, "
                + KEY_LIVE_CAT_ID + " text unique not null, "
                + KEY_LIVE_CAT_NAME + " text not null)");

        // Create the table Categories Table
        mDb.execSQL("create table "
                + NAME_TABLE_TABLE_CATEGORIES + " (" + KEY_ROWID + " integer primary key, "
                + KEY_TABLE_CAT_COUNTRY + " text not null, "
                + KEY_TABLE_CAT_ID + " text unique not null, "
                + KEY_TABLE_CAT_NAME + " text not null)");
        // Create the Countries Table
        mDb.execSQL("create table "
                + NAME_TABLE_COUNTRIES + " (" + KEY_ROWID
                + " integer primary key autoincrement, "
                + KEY_COUNTRIES_FG_NAME + " text not null, "
                + KEY_COUNTRIES_DISPLAY_NAME + " text not null, "
                + KEY_COUNTRIES_IMAGE + " text not null)");
        // Create the Team Categories Table
        mDb.execSQL("create table "
                + NAME_TABLE_TEAM_CATS + " (" + KEY_ROWID + " integer primary key, "
                + KEY_TEAM_CAT_ID + " text unique not null, "
                + KEY_TEAM_NAME + " text not null,"
                + KEY_TEAM_FG + " text not null)");
        // Create the Favourites Table
        mDb.execSQL("create table "
                + NAME_TABLE_FAVOURITES + " (" + KEY_ROWID + " integer primary key, "
                + KEY_FAVOURITES_CAT_ID + " text unique not null, "
                + KEY_FAVOURITES_NAME + " text not null,"
                + KEY_FAVOURITES_FG + " text not null,"
                + KEY_FAVOURITES_TEAM + " text not null)");
    }

    /**
     * Returns true even when the helper is closed and nothing was deleted, so the result does not
     * show whether rows were removed.
     */
    public synchronized boolean clearFanTalkData() {
        boolean isCreated = true;
        if (isOpen()) {
                mDb.execSQL("DELETE from " + NAME_TABLE_FANTALK);
        }
        return isCreated;
    }

    /**
     * Empties both id lists that getFanTalkNullPosts and getFanTalkConNullPosts compare against
     * tbl_fantalk, leaving the cached posts in place.
     */
    public synchronized void clearFanTalkCheckDatas() {
        if (isOpen()) {
            mDb.execSQL("DELETE from " + NAME_TABLE_FANTALK_CHECK);
            mDb.execSQL("DELETE from " + NAME_TABLE_FANTALK_CONVERSATIONS_CHECK);
        }
    }

    public synchronized void clearFanTalkCommentsData() {
        if (isOpen()) {
                mDb.execSQL("DELETE from " + NAME_TABLE_FANTALKCOMMENTS);

        }
    }

    /**
     * Removes all fan talk notifications; deleteNotification removes a single one.
     */
    public synchronized void clearFanTalkNotificationsData() {
        if (isOpen()) {
                mDb.execSQL("DELETE from " + NAME_TABLE_FANTALK_NOTIFICATION);

        }
    }

    /**
     * Deletes every notification of the given type, bound as a parameter; getNotificationsCount
     * falls by one once the last row of that type is gone.
     */
    public synchronized void clearNotificationsData(String type) {
        if (isOpen()) {
            mDb.execSQL("DELETE from " + NAME_TABLE_NOTIFICATION + " where " + KEY_NOTIFICATION_TYPE + " =?", new Object[]{type});
        }
    }

    /**
     * Empties the whole fixtures table; clearFixturesCatData removes one category only.
     */
    public synchronized void clearFixturesData() {
        if (isOpen()) {
                mDb.execSQL("DELETE from " + NAME_TABLE_FIXTURES);

        }
    }

    public synchronized void clearFixturesCategories() {
        if (isOpen()) {
            mDb.execSQL("DELETE from " + NAME_TABLE_FIXTURES_CATEGORIES);
        }
    }

    /**
     * Empties the whole results table; clearResultsCatData removes one category only.
     */
    public synchronized void clearResultsData() {
        if (isOpen()) {
                mDb.execSQL("DELETE from " + NAME_TABLE_RESULTS);

        }
    }

    /**
     * Removes only results in the given category, so one category can be refreshed without
     * touching the others.
     */
    public synchronized void clearResultsCatData(String catId) {
        if (isOpen()) {
            mDb.execSQL("DELETE from " + NAME_TABLE_RESULTS + " WHERE " + KEY_RESULTS_CATEGORY + "=?", new Object[]{catId});
        }
    }

    /**
     * Removes only fixtures in the given category, matched on fixtures_category_lnk_id.
     */
    public synchronized void clearFixturesCatData(String catId) {
        if (isOpen()) {
            mDb.execSQL("DELETE from " + NAME_TABLE_FIXTURES + " WHERE " + KEY_FIXTURES_CATEGORY + "=?", new Object[]{catId});
        }
    }

    /**
     * Removes live matches of one category, matched on live_results_category_lnk_id.
     */
    public synchronized void clearLiveResultsCatData(String catId) {
        if (isOpen()) {
            mDb.execSQL("DELETE from " + NAME_TABLE_LIVE_RESULTS + " WHERE " + KEY_LIVE_RESULTS_CATEGORY + "=?", new Object[]{catId});
        }
    }

    /**
     * teamId is bound twice so a team's live matches go whether it plays at home or away.
     */
    public synchronized void clearLiveResultsTeamData(String teamId) {
        if (isOpen()) {
            mDb.execSQL("DELETE from " + NAME_TABLE_LIVE_RESULTS + " WHERE " + KEY_LIVE_RESULTS_LOCALTEAM_ID + "=? OR " + KEY_LIVE_RESULTS_VISITORTEAM_ID + " = ?", new Object[]{teamId, teamId});
        }
    }

    /**
     * Empties the events of finished matches; live events are kept in their own table and cleared
     * by clearLiveEventsData.
     */
    public synchronized void clearEventsData() {
        if (isOpen()) {
                mDb.execSQL("DELETE from " + NAME_TABLE_EVENTS);

        }
    }

    public synchronized void clearLiveEventsData() {
        if (isOpen()) {
                mDb.execSQL("DELETE from " + NAME_TABLE_LIVE_EVENTS);

        }
    }

    /**
     * Removes all news, including the status values stored for each item.
     */
    public synchronized void clearNewsData() {
        if (isOpen()) {
                mDb.execSQL("DELETE from " + NAME_TABLE_NEWS);

        }
    }

    /**
     * Empties the league table for every category at once.
     */
    public synchronized void clearLeagueTableData() {
        if (isOpen()) {
            mDb.execSQL("DELETE from " + NAME_TABLE_LEAGUETABLE);
        }
    }

    public synchronized void clearLogosData() {
        if (isOpen()) {
                mDb.execSQL("DELETE from tbl_logo");

        }
    }

    /**
     * Needed before addScoreBoardText, whose index-based refs would otherwise collide with the
     * unique refs already stored.
     */
    public synchronized void clearScoreBoardText() {
        if (isOpen()) {
                mDb.execSQL("DELETE from " + NAME_TABLE_SCOREBOARD);

        }
    }

    public synchronized void clearYouTubeVideos() {
        if (isOpen()) {
                mDb.execSQL("DELETE from tbl_youtube");

        }
    }

    /**
     * Also called by addLinks inside its own transaction, so there its delete commits or rolls
     * back together with the new links.
     */
    public synchronized void clearLinks() {
        if (isOpen()) {
                mDb.execSQL("DELETE from " + NAME_TABLE_LINKS);

        }
    }

    /**
     * addShop only inserts, so this runs first when the whole shop list is loaded again.
     */
    public synchronized void clearShop() {
        if (isOpen()) {
                mDb.execSQL("DELETE from " + NAME_TABLE_SHOP);

        }
    }

    /**
     * Writes one row per array element with REPLACE keyed by the unique team id, inside one
     * transaction. Every element must carry all fifteen keys, from c and cn to te; a missing key
     * throws JSONException. The catch still marks the transaction successful, so teams written
     * before the failing element are kept and the method returns false.
     */
    public boolean addLeagueTable(String responseString) {
        SQLiteStatement stment = mDb
                .compileStatement("REPLACE into "
                        + NAME_TABLE_LEAGUETABLE
                        + " ("
                        + KEY_LEAGUETABLE_CAT_ID
                        + ","
                        + KEY_LEAGUETABLE_CAT_NAME
                        + ", "
                        + KEY_LEAGUETABLE_TEAM_ID
                        + ","
                        + KEY_LEAGUETABLE_POSITION
                        + ","
                        + KEY_LEAGUETABLE_TEAMNAME + ","
                        + KEY_LEAGUETABLE_FORM + ","
                        + KEY_LEAGUETABLE_OVERALL_GP + ","
                        + KEY_LEAGUETABLE_OVERALL_WON
                        + ","
                        + KEY_LEAGUETABLE_OVERALL_DRAWN
                        + ","
                        + KEY_LEAGUETABLE_OVERALL_LOST + ","
                        + KEY_LEAGUETABLE_OVERALL_GS + ","
                        + KEY_LEAGUETABLE_OVERALL_GA + ","
                        + KEY_LEAGUETABLE_TOTAL_GD + ","
                        + KEY_LEAGUETABLE_TOTAL_PLAYED + ","
                        + KEY_LEAGUETABLE_EMBLEM
                        + ")" + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                );
        // Begun after the statement is compiled, so one compiled statement serves every row and
        // all rows commit together.
        mDb.beginTransaction();
        try {
            JSONArray leagueTableData = new JSONArray(responseString);
            // Runs from 0 to length minus 1, once per team; an empty array writes nothing and
            // returns true.
            for (int i = 0; i <= (leagueTableData.length() - 1); i++) {
                stment.bindString(1, leagueTableData.getJSONObject(i).getString("c"));
                stment.bindString(2, leagueTableData.getJSONObject(i).getString("cn"));
                // ti is the team id bound into the unique column, so a team already stored under
                // another category is replaced by this row.
                stment.bindString(3, leagueTableData.getJSONObject(i).getString("ti"));
                stment.bindString(4, leagueTableData.getJSONObject(i).getString("p"));
                stment.bindString(5, leagueTableData.getJSONObject(i).getString("n"));
                stment.bindString(6, leagueTableData.getJSONObject(i).getString("f"));
                stment.bindString(7, leagueTableData.getJSONObject(i).getString("gp"));
                stment.bindString(8, leagueTableData.getJSONObject(i).getString("w"));
                // Bound as text into the integer-declared drawn column; SQLite's integer affinity
                // turns numeric text such as "3" into 3 there, while the other counts stay text.
                stment.bindString(9, leagueTableData.getJSONObject(i).getString("d"));
                stment.bindString(10, leagueTableData.getJSONObject(i).getString("l"));
                stment.bindString(11, leagueTableData.getJSONObject(i).getString("gs"));
                stment.bindString(12, leagueTableData.getJSONObject(i).getString("ga"));
                stment.bindString(13, leagueTableData.getJSONObject(i).getString("t_gd"));
                stment.bindString(14, leagueTableData.getJSONObject(i).getString("t_p"));
                stment.bindString(15, leagueTableData.getJSONObject(i).getString("te"));
                stment.execute();
            }
            stment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return true;
        } catch (JSONException e2) {
            // On a JSON error the statement is closed and the transaction ended as successful,
            // keeping any rows already executed.
            stment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();

            return false;
        }
    }

    /**
     * Writes one row per array element inside a single transaction. Each row's unique ref is the
     * element's index, so clearScoreBoardText comes first. Returns false without writing anything
     * when the helper is not open.
     */
    public boolean addScoreBoardText(String[] responseString) {
        boolean isSet = true;

        if (isOpen()) {
            SQLiteStatement stment = mDb
                    .compileStatement("INSERT into " + NAME_TABLE_SCOREBOARD + " (" + KEY_SCOREBOARD_TEXT + "," + KEY_SCOREBOARD_REF + ")"
                            + "VALUES (?, ?)");
            mDb.beginTransaction();
            for (int i = 0; i < responseString.length; i++) {
                String scoreboard_text = responseString[i];
                stment.bindString(1, scoreboard_text);
                // The ref is the array position: for {"a", "b"} the rows written are ("a", "0")
                // and ("b", "1").
                stment.bindString(2, String.valueOf(i));
                stment.execute();

            }
            stment.close();
            mDb.setTransactionSuccessful();
            mDb
                    .endTransaction();
        } else {
            isSet = false;
        }
        return isSet;

    }

    /**
     * resultsType "results" writes finished matches to tbl_results and their events to tbl_events;
     * "live" writes to the live tables instead. Each element is REPLACEd by fix_id, its events are
     * queued, and after the loop the events are written with a second statement inside the same
     * transaction. With teamOnly true, each element's category is also stored as a favourite with
     * team "true" and as a team category. Returns false on any JSONException.
     */
    public boolean addResultsGamesAndEvents(String responseString, String resultsType, boolean teamOnly) {
        boolean isAdded;
        responseString = responseString.replace("'", "'");

        // Both statements are chosen by resultsType; the events statement is compiled only after
        // the match loop has finished.
        SQLiteStatement resultsStatement = null;
        SQLiteStatement eventsStatement = null;
        if (resultsType.equals("results")) {
            //RESULTS

            // Compile the statements
            resultsStatement = mDb
                    .compileStatement("REPLACE into "
                            + NAME_TABLE_RESULTS + " (" + KEY_RESULTS_ID + ", "
                            + KEY_RESULTS_CATEGORY + "," + KEY_RESULTS_CATEGORY_NAME
                            + "," + KEY_RESULTS_FG + "," + KEY_RESULTS_STATUS + "," + KEY_RESULTS_FORMATTED_MATCHDATE + ", "
                            + KEY_RESULTS_MATCHDATE + ","
                            + KEY_RESULTS_MATCHTIME + ","
                            + KEY_RESULTS_LOCALTEAM_ID + ","
                            + KEY_RESULTS_LOCALTEAM + ","
                            + KEY_RESULTS_LOCALTEAM_GOALS
                            + "," + KEY_RESULTS_VISITORTEAM_ID
                            + ", " + KEY_RESULTS_VISITORTEAM
                            + "," + KEY_RESULTS_VISITORTEAM_GOALS
                            + "," + KEY_RESULTS_HALFTIME_SCORE
                            + "," + KEY_RESULTS_PENALTIES_LOCALTEAM_GOALS
                            + "," + KEY_RESULTS_PENALTIES_VISITORTEAM_GOALS
                            + "," + KEY_RESULTS_LOCALTEAM_EMBLEM
                            + "," + KEY_RESULTS_VISITORTEAM_EMBLEM
                            + ")"
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,? ,?,?,?)"
                    );
        } else if (resultsType.equals("live")) {
            resultsStatement = mDb
                    .compileStatement("REPLACE into "
                            + NAME_TABLE_LIVE_RESULTS + " (" + KEY_LIVE_RESULTS_ID + ","
                            + KEY_LIVE_RESULTS_CATEGORY + "," + KEY_LIVE_CATEGORY_NAME
                            + "," + KEY_LIVE_FG + "," + KEY_LIVE_RESULTS_STATUS + "," + KEY_LIVE_RESULTS_FORMATTED_MATCHDATE + ", "
                            + KEY_LIVE_RESULTS_MATCHDATE + "," + KEY_LIVE_RESULTS_MATCHTIME + ","
                            + KEY_LIVE_RESULTS_LOCALTEAM_ID + ","
                            + KEY_LIVE_RESULTS_LOCALTEAM + "," + KEY_LIVE_RESULTS_LOCALTEAM_GOALS
                            + "," + KEY_LIVE_RESULTS_VISITORTEAM_ID + ", " + KEY_LIVE_RESULTS_VISITORTEAM + ","
                            + KEY_LIVE_RESULTS_VISITORTEAM_GOALS + "," + KEY_LIVE_RESULTS_HALFTIME_SCORE + ","
                            + KEY_LIVE_RESULTS_PENALTIES_LOCALTEAM_GOALS + "," + KEY_LIVE_RESULTS_PENALTIES_VISITORTEAM_GOALS + ","
                            + KEY_LIVE_RESULTS_LOCALTEAM_EMBLEM + "," + KEY_LIVE_RESULTS_VISITORTEAM_EMBLEM + ")"
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)"
                    );
        }
        // One transaction covers the matches, the favourites and the events, so all of them commit
        // together.
        mDb.beginTransaction();
        try {
            JSONArray resultsData = new JSONArray(responseString);

            // For Events
            JSONArray eventsID = new JSONArray();
            // eventsID and eventsData grow together: position i of eventsID holds the fix_id of
            // the match whose events sit at position i of eventsData, and the event loop below
            // relies on that pairing.
            JSONArray eventsData = new JSONArray();

            //for favourites
            ArrayList<HashMap<String, String>> newFavourites = new ArrayList<>();

            int i;
            // One pass per match element; the favourites and events are only gathered here and
            // written after the loop.
            for (i = 0; i <= (resultsData.length() - 1); i++) {
                // Convert date to correct format

                DateFormat dffrom = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat dfto = new SimpleDateFormat("EEE, d MMM yyyy");
                Date matchDate = null;

                try {
                    // mfd is read twice, here to parse and below as the fallback text when parsing
                    // fails.
                    matchDate = dffrom.parse(resultsData.getJSONObject(i).getString("mfd"));

                } catch (ParseException e1) {
                    Log.e("DatabaseHelper", "ParseException" + e1);

                }
                // mfd arrives as yyyy-MM-dd and is stored as "EEE, d MMM yyyy", so "2015-03-07"
                // becomes "Sat, 7 Mar 2015". Weekday and month names come from the device's
                // default locale. When mfd fails to parse, the error is only logged and mfd is
                // stored as it came, so an empty or malformed date still stores the match.
                String formattedMatchDate = matchDate == null ? resultsData.getJSONObject(i).getString("mfd") : dfto.format(matchDate);

                // for events
                try {
                    // events comes either as the text "[]" for no events or as an object holding
                    // goal, yellowcard and redcard arrays. getString on an object returns its JSON
                    // text, which is not "[]", so only matches with events are queued.
                    if (!resultsData.getJSONObject(i).getString("events").equals("[]")) {
                        eventsID.put(resultsData.getJSONObject(i).getString("fix_id"));
                        eventsData.put(resultsData.getJSONObject(i).getJSONObject("events"));

                    }
                } catch (JSONException e) {

                    // A malformed events value is only logged; the match itself is still bound and
                    // written below.
                    Log.e("DatabaseHelper", "JSONException2: " + e);
                }

                // Gathered per match, so ten matches from one category queue ten entries; the
                // REPLACE in addFavourite later collapses them to one row.
                if (teamOnly) {
                    HashMap<String, String> favourite = new HashMap<>();
                    favourite.put("catId", resultsData.getJSONObject(i).getString("c"));
                    favourite.put("catName", resultsData.getJSONObject(i).getString("cn"));
                    favourite.put("countryFg", resultsData.getJSONObject(i).getString("fg"));
                    newFavourites.add(favourite);
                }

                // Both statements list the same 19 columns in the same order, so this one set of
                // binds fills either the results or the live results table.
                resultsStatement.bindString(1, resultsData.getJSONObject(i)
                        .getString("fix_id"));
                resultsStatement.bindString(2, resultsData.getJSONObject(i)
                        .getString("c"));
                resultsStatement.bindString(3, resultsData.getJSONObject(i).getString("cn"));
                resultsStatement.bindString(4, resultsData.getJSONObject(i).getString("fg"));
                // ms is the status that getResults and getTeamResults filter on, for example 'Full
                // Time' or 'Pen.'.
                resultsStatement.bindString(5, resultsData.getJSONObject(i)
                        .getString("ms"));
                // The value built above: "Sat, 7 Mar 2015" for an mfd of "2015-03-07", or the raw
                // mfd text when parsing failed.
                resultsStatement.bindString(6, formattedMatchDate);
                resultsStatement.bindString(7, resultsData.getJSONObject(i)
                        .getString("md"));
                resultsStatement.bindString(8, resultsData.getJSONObject(i)
                        .getString("mt"));
                resultsStatement.bindString(9, resultsData.getJSONObject(i)
                        .getString("lti"));
                resultsStatement.bindString(10, resultsData.getJSONObject(i).getString(
                        "lt"));
                resultsStatement.bindString(11, resultsData.getJSONObject(i).getString(
                        "ltg"));
                resultsStatement.bindString(12, resultsData.getJSONObject(i).getString(
                        "vti"));
                resultsStatement.bindString(13, resultsData.getJSONObject(i).getString(
                        "vt"));
                resultsStatement.bindString(14, resultsData.getJSONObject(i).getString(
                        "vtg"));
                resultsStatement.bindString(15, resultsData.getJSONObject(i).getString(
                        "ht"));
                resultsStatement.bindString(16, resultsData.getJSONObject(i).getString(
                        "pls"));
                resultsStatement.bindString(17, resultsData.getJSONObject(i).getString(
                        "pvs"));
                resultsStatement.bindString(18, resultsData.getJSONObject(i).getString(
                        "elt"));
                resultsStatement.bindString(19, resultsData.getJSONObject(i).getString(
                        "evt"));
                resultsStatement.execute();

            }

            // Written after all matches, inside the same transaction, through addFavourite and
            // addTeamCats. Both REPLACE on the unique category id, so ten matches from one
            // category leave a single favourite and a single team category.
            if (teamOnly) {
                if (!newFavourites.isEmpty()) {
                    for (i = 0; i < newFavourites.size(); i++) {
                        // Add to favourites as well as the team cats table
                        addFavourite(newFavourites.get(i).get("catId"), newFavourites.get(i).get("catName"), newFavourites.get(i).get("countryFg"), "true");
                        addTeamCats(newFavourites.get(i).get("catId"), newFavourites.get(i).get("catName"), newFavourites.get(i).get("countryFg"));

                    }
                    newFavourites.clear();
                }
            }

            // For Events
            if (resultsType.equals("results")) {
                // Compiled here, after the matches, inside the open transaction; like the match
                // statement its target table follows resultsType.
                eventsStatement = mDb
                        .compileStatement("REPLACE into "
                                + NAME_TABLE_EVENTS + " (" + KEY_EVENT_LNK_ID + "," + KEY_EVENT_TYPE + "," + KEY_EVENT_MINUTE + ","
                                + KEY_EVENT_TEAM + ","
                                + KEY_EVENT_PLAYER + ","
                                + KEY_EVENT_RESULT + ","
                                + KEY_EVENT_PLAYER_ID + ","
                                + KEY_EVENT_EVENT_ID + ")"
                                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
                        );

            } else if (resultsType.equals("live")) {
                eventsStatement = mDb
                        .compileStatement("REPLACE into "
                                + NAME_TABLE_LIVE_EVENTS + " (" + KEY_LIVE_EVENT_LNK_ID + "," + KEY_LIVE_EVENT_TYPE + "," + KEY_LIVE_EVENT_MINUTE + ","
                                + KEY_LIVE_EVENT_TEAM + ","
                                + KEY_LIVE_EVENT_PLAYER + ","
                                + KEY_LIVE_EVENT_RESULT + ","
                                + KEY_LIVE_EVENT_PLAYER_ID + ","
                                + KEY_LIVE_EVENT_EVENT_ID + ")"
                                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
                        );
            }
            int x;
            // Walks the queued event objects in the order they were gathered, taking the match id
            // from eventsID at the same index.
            for (i = 0; i < eventsData.length(); i++) {

                // Each event type is optional and an absent key skips it. A match with 2 goals and
                // 1 yellow card writes 3 rows, all linked to the match's fix_id.
                if (eventsData.getJSONObject(i).has("goal")) {
                    String eventType = "goal";
                    for (x = 0; x < eventsData.getJSONObject(i).getJSONArray(eventType).length(); x++) {

                        eventsStatement.bindString(1, eventsID.getString(i));
                        eventsStatement.bindString(2, eventType);
                        // minute must hold only digits: Long.valueOf turns "67" into 67 for the
                        // integer column, which lets the minute orderings sort numerically.
                        eventsStatement.bindLong(3, Long.valueOf(eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("minute")));
                        eventsStatement.bindString(4, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("team"));
                        eventsStatement.bindString(5, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("player"));
                        eventsStatement.bindString(6, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("result"));
                        eventsStatement.bindString(7, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("playerId"));
                        // eventid fills the unique column, so an event sent again replaces its
                        // earlier row instead of adding a second one.
                        eventsStatement.bindString(8, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("eventid"));
                        eventsStatement.execute();

                    }
                }

                // Same bind order as the goal block, with the event type stored as "yellowcard".
                if (eventsData.getJSONObject(i).has("yellowcard")) {
                    String eventType = "yellowcard";
                    for (x = 0; x < eventsData.getJSONObject(i).getJSONArray(eventType).length(); x++) {
                        eventsStatement.bindString(1, eventsID.getString(i));
                        eventsStatement.bindString(2, eventType);
                        eventsStatement.bindLong(3, Long.valueOf(eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("minute")));
                        eventsStatement.bindString(4, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("team"));
                        eventsStatement.bindString(5, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("player"));
                        eventsStatement.bindString(6, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("result"));
                        eventsStatement.bindString(7, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("playerId"));
                        eventsStatement.bindString(8, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("eventid"));
                        eventsStatement.execute();

                    }

                }

                // Same bind order as the goal block, with the event type stored as "redcard".
                if (eventsData.getJSONObject(i).has("redcard")) {
                    String eventType = "redcard";
                    for (x = 0; x < eventsData.getJSONObject(i).getJSONArray(eventType).length(); x++) {
                        eventsStatement.bindString(1, eventsID.getString(i));
                        eventsStatement.bindString(2, eventType);
                        eventsStatement.bindLong(3, Long.valueOf(eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("minute")));
                        eventsStatement.bindString(4, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("team"));
                        eventsStatement.bindString(5, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("player"));
                        eventsStatement.bindString(6, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("result"));
                        eventsStatement.bindString(7, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("playerId"));
                        eventsStatement.bindString(8, eventsData.getJSONObject(i).getJSONArray(eventType).getJSONObject(x).getString("eventid"));
                        eventsStatement.execute();

                    }

                }

            }

            // Reached only after every match and event was written without a JSONException.
            isAdded = true;
        } catch (JSONException e2) {
            isAdded = false;
            resultsStatement.close();
            if (eventsStatement != null)
                eventsStatement.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();

            Log.e("DatabaseHelper", "JSONException3: " + e2);
            return isAdded;
        }
        // On this path the events statement always exists, because it was compiled once the match
        // loop finished.
        resultsStatement.close();
        eventsStatement.close();
        mDb.setTransactionSuccessful();
        mDb.endTransaction();

        return isAdded;
    }

    /**
     * Writes each item with SQLiteDatabase.replace keyed by the unique title, so an item already
     * stored is overwritten, including its status, which the caller sets for every item. No
     * explicit transaction wraps the loop, so each replace commits on its own and items before a
     * malformed one stay. Returns false for an empty item list or any JSON error.
     */
    public boolean updateNewsTable(String responseString, String status) {
        boolean isAdded;


        try {
            JSONObject newsData = new JSONObject(responseString);
            // The items sit under value.items; a reply missing either level throws and the method
            // returns false.
            JSONArray newsArray = newsData.getJSONObject("value").getJSONArray("items");
            if (newsArray.length() > 0) {

                for (int i = 0; i <= (newsArray.length() - 1); i++) {

                    // Iterate through the array and get the thumbnail, title, source, description, link and publication date
                    String news_thumbnail = "null";
                    // The thumbnail stays the text "null" when image is absent or holds null, so
                    // readers compare against that string.
                    if (newsArray.getJSONObject(i).has("image")) {
                        if (!newsArray.getJSONObject(i).getString("image")
                                .equals("null")) {
                            news_thumbnail = newsArray.getJSONObject(i).getString("image");
                        }
                    }
                    String news_title = newsArray.getJSONObject(i).getString("title");
                    String news_source = newsArray.getJSONObject(i).getString("newssource");
                    String news_desc = newsArray.getJSONObject(i).getString("description");
                    // Descriptions over 100 characters are cut to the first 100 plus five dots, so
                    // a stored description is at most 105 characters long.
                    if (news_desc.length() > 100) {
                        news_desc = news_desc.substring(0, 100) + ".....";
                    }
                    String news_link;
                    // When GetCountryCode.returnCountryCode returns "en" the plain link is kept;
                    // for any other code every item must carry translationlink, or getString
                    // throws.
                    if (GetCountryCode.returnCountryCode().equals("en")) {
                        // Use the normal link
                        news_link = newsArray.getJSONObject(i).getString("link");

                    } else {
                        // Use the translated link
                        news_link = newsArray.getJSONObject(i).getString("translationlink");


                    }
                    String news_pubdate = newsArray.getJSONObject(i).getString(
                            "pubDate");
                    // hash is required on every item; a missing one throws and ends the loop with
                    // false.
                    String hash = newsArray.getJSONObject(i).getString("hash");

                    // Expects a date such as "Sat, 07 Mar 2015 14:05:09", with anything after the
                    // seconds ignored. A one-digit day, as in "Sat, 7 Mar 2015 14:05:09", is padded
                    // to two digits. If the text holds more than one match, the last one wins. day
                    // to second belong to this item: when its pubDate does not match, they stay
                    // null and the formatted date is empty.
                    String day = null, month = null, year = null, hour = null, minute = null, second = null;
                    Pattern p = Pattern.compile("(\\w{3}), (\\d{1,2}) (\\w{3}) (\\d{4}) (\\d{2}):(\\d{2}):(\\d{2})");
                    Matcher m = p.matcher(news_pubdate);
                    while (m.find()) {
                        day = m.group(2).length() == 1 ? "0" + m.group(2) : m.group(2);
                        month = m.group(3);
                        year = m.group(4);
                        hour = m.group(5);
                        minute = m.group(6);
                        second = m.group(7);
                    }

                    // modMonth counts up while scanning shortmonths: "Jan" stops at 1 and "Mar" at
                    // 3. A month text that matches none leaves 13, which then appears in the
                    // formatted date.
                    int modMonth = 1;
                    for (int mo = 0; mo < shortmonths.length; mo++) {
                        if (shortmonths[mo].equals(month)) {
                            break;
                        } else modMonth++;
                    }
                    // Pads to two digits, so 3 becomes "03" while 10 to 12 stay as they are.
                    if (modMonth < 10) {
                        month = "0" + modMonth;
                    } else month = "" + modMonth;

                    // Example: "Sat, 07 Mar 2015 14:05:09" becomes "2015-03-07 14:05:09". This
                    // zero-padded form sorts in date order as plain text, which the ordering in
                    // getNews and getLatestNewsTitle relies on. An empty one sorts last.
                    String news_pubdate_formatted = year == null ? "" : year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;


                    // Built fresh per item so no value from the previous item carries over.
                    ContentValues values = new ContentValues();
                    values.put(KEY_NEWS_THUMBNAIL, news_thumbnail);
                    values.put(KEY_NEWS_TITLE, news_title);
                    values.put(KEY_NEWS_DESC, news_desc);
                    values.put(KEY_NEWS_LINK, news_link);
                    values.put(KEY_NEWS_PUB_DATE, news_pubdate);
                    values.put(KEY_NEWS_PUB_DATE_FORMATTED, news_pubdate_formatted);
                    values.put(KEY_NEWS_SOURCE, news_source);
                    values.put(KEY_NEWS_STATUS, status);
                    values.put(KEY_NEWS_HASH, hash);

                    // replace deletes any row with the same title and inserts this one, so the row
                    // gets a new _id.
                    mDb.replace(NAME_TABLE_NEWS, null, values);
                }
                isAdded = true;
            } else {
                Log.e("DatabaseHelper", "Error with news response length");
                isAdded = false;
            }
        } catch (JSONException e) {
            // A JSON error stops the loop, but items already replaced stay, because each replace
            // committed on its own.
            Log.e("DatabaseHelper", "JSONException Adding News: " + e);
            isAdded = false;
        }
        return isAdded;
    }


    /**
     * INSERTs one row per element, using the keys fg, display and image, inside one transaction.
     * Nothing here removes earlier rows, so a second call adds each country again. On a JSON error
     * the catch still commits the rows already written and returns false.
     */
    public boolean addCountries(String responseString) {
        // Compile the statement
        SQLiteStatement countriesStment = mDb
                .compileStatement("INSERT into " + NAME_TABLE_COUNTRIES + " ("
                        + KEY_COUNTRIES_FG_NAME + "," + KEY_COUNTRIES_DISPLAY_NAME + "," + KEY_COUNTRIES_IMAGE + ")"
                        + "VALUES (?,?,?)");
        mDb.beginTransaction();
        try {
            JSONArray countries = new JSONArray(responseString);
            for (int i = 0; i < countries.length(); i++) {
                countriesStment.bindString(1, countries.getJSONObject(i).getString("fg"));
                countriesStment.bindString(2, countries.getJSONObject(i).getString("display"));
                countriesStment.bindString(3, countries.getJSONObject(i).getString("image"));
                countriesStment.execute();
            }

            countriesStment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return true;
        } catch (JSONException e2) {
            // The catch commits rows executed before the malformed element, like the other JSON
            // importers in this class.
            Log.e("DatabaseHelper", "JSONException: " + e2);
            countriesStment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return false;
        }
    }

    /**
     * Returns every stored country in table order; the caller closes the cursor.
     */
    public Cursor getCountries() {
        return mDb.rawQuery("select * from " + NAME_TABLE_COUNTRIES, null);
    }


    /**
     * The reply is one object whose member names are category ids and whose values are names, so
     * {"12":"League A"} stores the row (country, "12", "League A"). REPLACE on the unique id moves
     * a category sent again under another country to that country.
     */
    public boolean addLiveCategories(String country, String responseString) {

        // Compile the statement
        SQLiteStatement categoryStment = mDb
                .compileStatement("REPLACE into " + NAME_TABLE_LIVE_CATEGORIES + " ("
                        + KEY_LIVE_CAT_COUNTRY + "," + KEY_LIVE_CAT_ID + "," + KEY_LIVE_CAT_NAME + ")"
                        + "VALUES (?,?,?)");
        mDb.beginTransaction();
        try {
            JSONObject liveData = new JSONObject(responseString);
            JSONArray categories = liveData.names();
            for (int i = 0; i < categories.length(); i++) {
                categoryStment.bindString(1, country);
                categoryStment.bindString(2, liveData.names().getString(i));
                categoryStment.bindString(3, liveData.getString(liveData.names().getString(i)));
                categoryStment.execute();
            }

            categoryStment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return true;

        } catch (JSONException e2) {
            Log.e("DatabaseHelper", "JSONException: " + e2);
            categoryStment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return false;
        }
    }

    /**
     * Same object shape and behaviour as addLiveCategories, writing to the league table categories
     * instead.
     */
    public boolean addLeagueTableCategories(String country, String responseString) {

        // Compile the statement
        SQLiteStatement categoryStment = mDb
                .compileStatement("REPLACE into " + NAME_TABLE_TABLE_CATEGORIES + " ("
                        + KEY_TABLE_CAT_COUNTRY + "," + KEY_TABLE_CAT_ID + "," + KEY_TABLE_CAT_NAME + ")"
                        + "VALUES (?,?,?)");
        mDb.beginTransaction();
        try {
            JSONObject leaguetableCatData = new JSONObject(responseString);
            JSONArray categories = leaguetableCatData.names();
            for (int i = 0; i < categories.length(); i++) {
                categoryStment.bindString(1, country);
                categoryStment.bindString(2, leaguetableCatData.names().getString(i));
                categoryStment.bindString(3, leaguetableCatData.getString(leaguetableCatData.names().getString(i)));
                categoryStment.execute();
            }

            categoryStment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return true;

        } catch (JSONException e2) {
            Log.e("DatabaseHelper", "JSONException: " + e2);
            categoryStment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return false;

        }

    }

    /**
     * Same object shape as addLiveCategories, writing results categories keyed by the unique
     * results_cat_id.
     */
    public boolean addResultsCategories(String country, String responseString) {
        // Compile the statement
        SQLiteStatement categoryStment = mDb.compileStatement("REPLACE into " + NAME_TABLE_RESULTS_CATEGORIES + " ("
                + KEY_RESULTS_CAT_COUNTRY + "," + KEY_RESULTS_CAT_ID + "," + KEY_RESULTS_CAT_NAME + ")"
                + "VALUES (?,?,?)");
        mDb.beginTransaction();
        try {
            JSONObject fixturesData = new JSONObject(responseString);
            JSONArray categories = fixturesData.names();
            for (int i = 0; i < categories.length(); i++) {
                categoryStment.bindString(1, country);
                categoryStment.bindString(2, fixturesData.names().getString(i));
                categoryStment.bindString(3, fixturesData.getString(fixturesData.names().getString(i)));
                categoryStment.execute();
            }

            categoryStment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return true;

        } catch (JSONException e2) {
            Log.e("DatabaseHelper", "JSONException: " + e2);
            categoryStment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return false;

        }

    }


    /**
     * Same object shape as addLiveCategories, writing fixtures categories that getCategoryName
     * later reads by id.
     */
    public boolean addFixturesCategories(String country, String responseString) {

        // Compile the statement
        SQLiteStatement categoryStment = mDb.compileStatement("REPLACE into " + NAME_TABLE_FIXTURES_CATEGORIES + " ("
                + KEY_FIXTURES_CAT_COUNTRY + "," + KEY_FIXTURES_CAT_ID + "," + KEY_FIXTURES_CAT_NAME + ")"
                + "VALUES (?,?,?)");
        mDb.beginTransaction();
        try {
            JSONObject fixturesData = new JSONObject(responseString);
            JSONArray categories = fixturesData.names();
            for (int i = 0; i < categories.length(); i++) {
                categoryStment.bindString(1, country);
                categoryStment.bindString(2, fixturesData.names().getString(i));
                categoryStment.bindString(3, fixturesData.getString(fixturesData.names().getString(i)));
                categoryStment.execute();
            }

            categoryStment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return true;

        } catch (JSONException e2) {
            Log.e("DatabaseHelper", "JSONException: " + e2);
            categoryStment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return false;

        }

    }

    /**
     * REPLACE on the unique category id: adding a category that is already a favourite overwrites
     * its name, country and team flag rather than adding a row. team is stored as given.
     */
    public void addFavourite(String catId, String catName, String fg_country, String team) {
        ContentValues values = new ContentValues();
        values.put(KEY_FAVOURITES_CAT_ID, catId);
        values.put(KEY_FAVOURITES_NAME, catName);
        values.put(KEY_FAVOURITES_FG, fg_country);
        values.put(KEY_FAVOURITES_TEAM, team);

        mDb.replace(NAME_TABLE_FAVOURITES, null, values);

    }

    /**
     * REPLACE on the unique team_cat_id, so calling it again for the same id just refreshes the
     * name and country.
     */
    public void addTeamCats(String catId, String catName, String fg_country) {
        ContentValues values = new ContentValues();
        values.put(KEY_TEAM_CAT_ID, catId);
        values.put(KEY_TEAM_NAME, catName);
        values.put(KEY_TEAM_FG, fg_country);

        mDb.replace(NAME_TABLE_TEAM_CATS, null, values);

    }


    /**
     * True only when a row was deleted, so an id that is not a favourite gives false.
     */
    public boolean removeFavourite(String catId) {
        return mDb.delete(NAME_TABLE_FAVOURITES, KEY_FAVOURITES_CAT_ID + "=?", new String[]{String.valueOf(catId)}) > 0;
    }

    /**
     * The left join keeps favourites whose country is not stored, with hash null. The join columns
     * are not qualified, which works only because the favourites and countries column names
     * differ.
     */
    public Cursor getFavourites() {
        return mDb.rawQuery("select *,country." + KEY_COUNTRIES_IMAGE + " as hash from " + NAME_TABLE_FAVOURITES + " LEFT JOIN " + NAME_TABLE_COUNTRIES + " as country on (" +
                KEY_COUNTRIES_FG_NAME + "=" + KEY_FAVOURITES_FG + ")", null);
    }

    public Cursor getAllTeamCats() {
        return mDb.rawQuery("select * from " + NAME_TABLE_TEAM_CATS, null);
    }

    public String getTeamCat(String categoryId) {
        String catId;
        // Returns the id itself when present and null otherwise, so callers use it as a presence
        // test.
        Cursor cursor = mDb.rawQuery("select " + KEY_TEAM_CAT_ID + " from " + NAME_TABLE_TEAM_CATS + " WHERE " + KEY_TEAM_CAT_ID + "=? limit 1", new String[]{String.valueOf(categoryId)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            catId = cursor.getString(cursor
                    .getColumnIndex(KEY_TEAM_CAT_ID));
        } else {
            Log.e("DatabaseHelper", "getTeamCat:: null");
            catId = null;
        }
        cursor.close();
        return catId;
    }


    /**
     * At most one row can match because team ids are unique in the league table; a team with no
     * league table row gives null.
     */
    public String getLeagueTableTeamCat(String teamId) {
        String catId;
        Cursor cursor = mDb.rawQuery("select " + KEY_LEAGUETABLE_CAT_ID + " from " + NAME_TABLE_LEAGUETABLE + " WHERE " + KEY_LEAGUETABLE_TEAM_ID + "=? limit 1", new String[]{String.valueOf(teamId)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            catId = cursor.getString(cursor
                    .getColumnIndex(KEY_LEAGUETABLE_CAT_ID));
        } else {
            catId = null;
        }
        cursor.close();
        return catId;
    }

    /**
     * country is bound twice: first to pick the country row whose image becomes hash, then to
     * filter the categories. fav_state is the favourite's category id when the category is a
     * favourite and null otherwise.
     */
    public Cursor getFixturesCategories(String country) {
        return mDb.rawQuery("select " + KEY_FIXTURES_CAT_NAME + "," + KEY_FIXTURES_CAT_ID + ", "
                + "fav." + KEY_FAVOURITES_CAT_ID + " as fav_state, "
                + "country." + KEY_COUNTRIES_IMAGE + " as hash "
                + "from " + NAME_TABLE_FIXTURES_CATEGORIES
                + " LEFT JOIN " + NAME_TABLE_FAVOURITES + " as fav on (" + KEY_FIXTURES_CAT_ID + "=" + KEY_FAVOURITES_CAT_ID + ") "
                + "LEFT JOIN " + NAME_TABLE_COUNTRIES + " as country on (" + KEY_COUNTRIES_FG_NAME + "=?) "
                + "WHERE " + KEY_FIXTURES_CAT_COUNTRY + "=?", new String[]{String.valueOf(country), String.valueOf(country)});

    }

    /**
     * Same joins as getFixturesCategories, over the results categories.
     */
    public Cursor getResultsCategories(String country) {
        return mDb.rawQuery("select " + KEY_RESULTS_CAT_NAME + "," + KEY_RESULTS_CAT_ID + ", "
                + "fav." + KEY_FAVOURITES_CAT_ID + " as fav_state,"
                + "country." + KEY_COUNTRIES_IMAGE + " as hash from " + NAME_TABLE_RESULTS_CATEGORIES
                + " LEFT JOIN " + NAME_TABLE_FAVOURITES + " as fav on (" + KEY_RESULTS_CAT_ID + "=" + KEY_FAVOURITES_CAT_ID + ") "
                + "LEFT JOIN " + NAME_TABLE_COUNTRIES + " as country on (" + KEY_COUNTRIES_FG_NAME + "=?) "
                + "WHERE " + KEY_RESULTS_CAT_COUNTRY + "=?", new String[]{String.valueOf(country), String.valueOf(country)});

    }

    /**
     * select * also returns every league table category column, alongside fav_state and hash from
     * the joins.
     */
    public Cursor getLeagueTableCategories(String country) {
        return mDb.rawQuery("select *, "
                + "fav." + KEY_FAVOURITES_CAT_ID + " as fav_state,"
                + "country." + KEY_COUNTRIES_IMAGE + " as hash from " + NAME_TABLE_TABLE_CATEGORIES + " "
                + "LEFT JOIN " + NAME_TABLE_FAVOURITES + " as fav on (" + KEY_TABLE_CAT_ID + "=" + KEY_FAVOURITES_CAT_ID + ") "
                + "LEFT JOIN " + NAME_TABLE_COUNTRIES + " as country on (" + KEY_COUNTRIES_FG_NAME + "=?) "
                + "WHERE " + KEY_TABLE_CAT_COUNTRY + "=?", new String[]{String.valueOf(country), String.valueOf(country)});

    }

    /**
     * Same joins as getFixturesCategories, over the live categories.
     */
    public Cursor getLiveCategories(String country) {
        return mDb.rawQuery("select " + KEY_LIVE_CAT_NAME + "," + KEY_LIVE_CAT_ID + ", "
                + "fav." + KEY_FAVOURITES_CAT_ID + " as fav_state, "
                + "country." + KEY_COUNTRIES_IMAGE + " as hash from " + NAME_TABLE_LIVE_CATEGORIES
                + " LEFT JOIN " + NAME_TABLE_FAVOURITES + " as fav on (" + KEY_LIVE_CAT_ID + "=" + KEY_FAVOURITES_CAT_ID + ") "
                + "LEFT JOIN " + NAME_TABLE_COUNTRIES + " as country on (" + KEY_COUNTRIES_FG_NAME + "=?) "
                + "WHERE " + KEY_LIVE_CAT_COUNTRY + "=?", new String[]{String.valueOf(country), String.valueOf(country)});

    }

    /**
     * Looks only in the fixtures categories and returns "" rather than null for an unknown id.
     */
    public String getCategoryName(String categoryId) {
        String catName;
        Cursor cursor = mDb.rawQuery("select " + KEY_FIXTURES_CAT_NAME + " "
                + "from " + NAME_TABLE_FIXTURES_CATEGORIES + " "
                + "where " + KEY_FIXTURES_CAT_ID + "=? limit 1", new String[]{String.valueOf(categoryId)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            catName = cursor.getString(cursor.getColumnIndex(KEY_FIXTURES_CAT_NAME));

        } else {
            catName = "";
        }
        cursor.close();
        return catName;
    }

    /**
     * Returns the favourite's country value, or "" when the category is not a favourite.
     */
    public String getFavCountryId(String categoryId) {
        String countryId;
        Cursor cursor = mDb.rawQuery("select " + KEY_FAVOURITES_FG + " "
                + "from " + NAME_TABLE_FAVOURITES + " "
                + "WHERE " + KEY_FAVOURITES_CAT_ID + " =? limit 1", new String[]{String.valueOf(categoryId)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            countryId = cursor.getString(cursor.getColumnIndex(KEY_FAVOURITES_FG));
        } else {
            countryId = "";
        }
        cursor.close();
        return countryId;
    }

    /**
     * Looks only in the results categories; an unknown id gives "".
     */
    public String getResultsCategoryName(String categoryId) {
        String catName;
        Cursor cursor = mDb.rawQuery("select " + KEY_RESULTS_CAT_NAME + " "
                + "from " + NAME_TABLE_RESULTS_CATEGORIES + " "
                + "where " + KEY_RESULTS_CAT_ID + "=? limit 1", new String[]{String.valueOf(categoryId)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            catName = cursor.getString(cursor.getColumnIndex(KEY_RESULTS_CAT_NAME));
        } else {
            catName = "";
        }
        cursor.close();
        return catName;
    }

    /**
     * Looks only in the live categories; an unknown id gives "".
     */
    public String getLiveResultsCategoryName(String categoryId) {
        String catName;
        Cursor cursor = mDb.rawQuery("select " + KEY_LIVE_CAT_NAME + " "
                + "from " + NAME_TABLE_LIVE_CATEGORIES + " "
                + "where " + KEY_LIVE_CAT_ID + "=? limit 1", new String[]{String.valueOf(categoryId)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            catName = cursor.getString(cursor.getColumnIndex(KEY_LIVE_CAT_NAME));
        } else {
            catName = "";
        }
        cursor.close();
        return catName;
    }

    public String getCountryTitleByRef(String countryRef) {
        Cursor cursor = mDb.rawQuery("select " + KEY_COUNTRIES_DISPLAY_NAME + " from " + NAME_TABLE_COUNTRIES + " where " + KEY_COUNTRIES_FG_NAME + "=? limit 1", new String[]{String.valueOf(countryRef)});
        cursor.moveToFirst();
        // The count is not checked before reading, so callers pass a reference that is already
        // present in the countries table.
        String countryDisplayName = cursor.getString(cursor.getColumnIndex(KEY_COUNTRIES_DISPLAY_NAME));
        cursor.close();
        return countryDisplayName;
    }


    /**
     * REPLACEs each fixture by fix_id inside one transaction and formats mfd the same way the
     * results import does. With teamOnly, each element's category is also stored as a favourite
     * and as a team category after the loop. A JSON error commits the rows already written and
     * returns false.
     */
    public boolean addFixturesGames(String responseString, boolean teamOnly) {
        // For favourites
        ArrayList<HashMap<String, String>> newFavourites = new ArrayList<>();
        // Compile the statement
        SQLiteStatement gamesStment = mDb
                .compileStatement("REPLACE into " + NAME_TABLE_FIXTURES + " (" + KEY_FIXTURES_ID
                        + "," + KEY_FIXTURES_CATEGORY
                        + "," + KEY_FIXTURES_CATEGORY_NAME
                        + "," + KEY_FIXTURES_FG
                        + "," + KEY_FIXTURES_FORMATTED_MATCHDATE
                        + "," + KEY_FIXTURES_MATCHDATE + "," + KEY_FIXTURES_MATCHTIME
                        + "," + KEY_FIXTURES_LOCALTEAM_ID + "," + KEY_FIXTURES_LOCALTEAM
                        + "," + KEY_FIXTURES_VISITORTEAM_ID + "," + KEY_FIXTURES_VISITORTEAM
                        + "," + KEY_FIXTURES_LOCALTEAM_EMBLEM + "," + KEY_FIXTURES_VISITORTEAM_EMBLEM + ") "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        mDb.beginTransaction();
        try {
            JSONArray fixturesData = new JSONArray(responseString);
            int i;
            for (i = 0; i <= (fixturesData.length() - 1); i++) {

                // Convert date to correct format

                DateFormat dffrom = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat dfto = new SimpleDateFormat("EEE, d MMM yyyy");
                Date matchDate = null;

                try {
                    matchDate = dffrom.parse(fixturesData.getJSONObject(i).getString("mfd"));

                } catch (ParseException e1) {
                    Log.e("DatabaseHelper", "ParseException" + e1);

                }

                // Queued per fixture; the REPLACE in addFavourite collapses repeats of the same
                // category into one row.
                if (teamOnly) {
                    HashMap<String, String> favourite = new HashMap<>();
                    favourite.put("catId", fixturesData.getJSONObject(i).getString("c"));
                    favourite.put("catName", fixturesData.getJSONObject(i).getString("cn"));
                    favourite.put("countryFg", fixturesData.getJSONObject(i).getString("fg"));
                    newFavourites.add(favourite);
                }

                // As in addResultsGamesAndEvents, an mfd that fails to parse is stored as it came.
                String formattedMatchDate = matchDate == null ? fixturesData.getJSONObject(i).getString("mfd") : dfto.format(matchDate);

                // Bind order follows the statement's column list: id, category, category name,
                // country, formatted date, raw date, time, then home and away ids, names and
                // emblems.
                gamesStment.bindString(1, fixturesData.getJSONObject(i).getString("fix_id"));
                gamesStment.bindString(2, fixturesData.getJSONObject(i).getString("c"));
                gamesStment.bindString(3, fixturesData.getJSONObject(i).getString("cn"));
                gamesStment.bindString(4, fixturesData.getJSONObject(i).getString("fg"));
                gamesStment.bindString(5, formattedMatchDate);
                gamesStment.bindString(6, fixturesData.getJSONObject(i).getString("md"));
                gamesStment.bindString(7, fixturesData.getJSONObject(i).getString("mt"));
                gamesStment.bindString(8, fixturesData.getJSONObject(i).getString("lti"));
                gamesStment.bindString(9, fixturesData.getJSONObject(i).getString("lt"));
                gamesStment.bindString(10, fixturesData.getJSONObject(i).getString("vti"));
                gamesStment.bindString(11, fixturesData.getJSONObject(i).getString("vt"));
                gamesStment.bindString(12, fixturesData.getJSONObject(i).getString("elt"));
                gamesStment.bindString(13, fixturesData.getJSONObject(i).getString("evt"));
                gamesStment.execute();
            }

            // Written after every fixture, within the same transaction, so favourites commit
            // together with the fixtures.
            if (teamOnly) {
                if (!newFavourites.isEmpty()) {
                    for (i = 0; i < newFavourites.size(); i++) {
                        // Add to favourites as well as the team cats table
                        addFavourite(newFavourites.get(i).get("catId"), newFavourites.get(i).get("catName"), newFavourites.get(i).get("countryFg"), "true");
                        addTeamCats(newFavourites.get(i).get("catId"), newFavourites.get(i).get("catName"), newFavourites.get(i).get("countryFg"));

                    }
                    newFavourites.clear();
                }
            }

            gamesStment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return true;
        } catch (JSONException e2) {
            // As in the other importers, the catch still commits the fixtures written before the
            // malformed element.
            Log.e("DatabaseHelper", "JSONException" + e2);
            gamesStment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            return false;
        }


    }


    /**
     * INSERTs every item as "unread" inside one transaction. Titles are unique in the table, so
     * this expects items not already stored; updateNewsTable covers items that may exist. An empty
     * item list still returns true, unlike updateNewsTable.
     */
    public boolean addNews(String responseString) {
        boolean isAdded;
        if (isOpen()) {
            // Compile the statement
            SQLiteStatement stment = mDb
                    .compileStatement("INSERT into " + NAME_TABLE_NEWS + " ("
                            + KEY_NEWS_THUMBNAIL + "," + KEY_NEWS_TITLE + ","
                            + KEY_NEWS_DESC + "," + KEY_NEWS_LINK + ","
                            + KEY_NEWS_PUB_DATE + "," + KEY_NEWS_PUB_DATE_FORMATTED + "," + KEY_NEWS_SOURCE + "," + KEY_NEWS_STATUS + ","
                            + KEY_NEWS_HASH + ")" + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
            mDb.beginTransaction();
            try {
                JSONObject newsData = new JSONObject(responseString);
                JSONArray newsArray = newsData.getJSONObject("value").getJSONArray("items");
                if (newsArray.length() > 0) {
                    for (int i = 0; i <= (newsArray.length() - 1); i++) {
                        // Iterate through the array and get the thumbnail, title, source, description, link and publication date
                        String news_thumbnail = "null";
                        if (newsArray.getJSONObject(i).has("image")) {
                            if (!newsArray.getJSONObject(i).getString("image")
                                    .equals("null")) {
                                news_thumbnail = newsArray.getJSONObject(i).getString("image");
                            }
                        }
                        String news_title = newsArray.getJSONObject(i).getString("title");
                        String news_source = newsArray.getJSONObject(i).getString("newssource");
                        String news_desc = newsArray.getJSONObject(i).getString("description");
                        // Same cut as updateNewsTable: 100 characters plus five dots.
                        if (news_desc.length() > 100) {
                            // Limit the description to 100 characters.
                            news_desc = news_desc.substring(0, 100) + ".....";
                        }
                        String news_link;
                        if (GetCountryCode.returnCountryCode().equals("en")) {
                            // Use the normal link
                            news_link = newsArray.getJSONObject(i).getString("link");

                        } else {
                            // Use the translated link
                            news_link = newsArray.getJSONObject(i).getString("translationlink");


                        }
                        String hash = newsArray.getJSONObject(i).getString("hash");
                        String news_pubdate = newsArray.getJSONObject(i).getString(
                                "pubDate");

                        // Same date rules as updateNewsTable.
                        String day = null, month = null, year = null, hour = null, minute = null, second = null;
                        Pattern p = Pattern.compile("(\\w{3}), (\\d{1,2}) (\\w{3}) (\\d{4}) (\\d{2}):(\\d{2}):(\\d{2})");
                        Matcher m = p.matcher(news_pubdate);
                        while (m.find()) {
                            day = m.group(2).length() == 1 ? "0" + m.group(2) : m.group(2);
                            month = m.group(3);
                            year = m.group(4);
                            hour = m.group(5);
                            minute = m.group(6);
                            second = m.group(7);
                        }

                        // The same month lookup as updateNewsTable: "Mar" gives 3, and an
                        // unmatched month gives 13.
                        int modMonth = 1;
                        for (int mo = 0; mo < shortmonths.length; mo++) {
                            if (shortmonths[mo].equals(month)) {
                                break;
                            } else modMonth++;
                        }
                        if (modMonth < 10) {
                            month = "0" + modMonth;
                        } else month = "" + modMonth;

                        String news_pubdate_formatted = year == null ? "" : year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;


                        stment.bindString(1, news_thumbnail);
                        stment.bindString(2, news_title);
                        stment.bindString(3, news_desc);
                        stment.bindString(4, news_link);
                        stment.bindString(5, news_pubdate);
                        stment.bindString(6, news_pubdate_formatted);
                        stment.bindString(7, news_source);
                        // Every new item starts as "unread", whatever its status was in any
                        // earlier copy.
                        stment.bindString(8, "unread");
                        stment.bindString(9, hash);

                        stment.execute();
                    }

                    stment.close();
                    mDb.setTransactionSuccessful();
                    mDb.endTransaction();

                } else {
                    // With no items the statement is closed and the empty transaction committed,
                    // and the method still reports success.
                    stment.close();
                    mDb.setTransactionSuccessful();
                    mDb.endTransaction();

                }
                isAdded = true;
            } catch (JSONException e) {
                Log.e("DatabaseHelper", "JSONException Adding News: " + e);
                stment.close();
                mDb.setTransactionSuccessful();
                mDb.endTransaction();
                isAdded = false;

            }
        } else isAdded = false;
        return isAdded;
    }

    /**
     * Saves the raw pubDate of the first row in descending formatted-date order, URL-encoded,
     * under "pubDate" in the default SharedPreferences; "Sat, 07 Mar 2015 14:05:09" is saved as
     * "Sat%2C+07+Mar+2015+14%3A05%3A09". With no news nothing is written and any earlier value
     * stays.
     */
    public void getLatestNewsPubDate() {
        Cursor latestNewsPubDate = mDb.rawQuery("select * from " + NAME_TABLE_NEWS + " order by " + KEY_NEWS_PUB_DATE_FORMATTED + " desc", null);
        if (latestNewsPubDate.getCount() > 0) {
            latestNewsPubDate.moveToFirst();
            int pubdate_index = latestNewsPubDate
                    .getColumnIndexOrThrow(KEY_NEWS_PUB_DATE);
            String pubdate = latestNewsPubDate.getString(pubdate_index);
            SharedPreferences prefs;
            prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
            String encodedDate = URLEncoder.encode(pubdate);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pubDate", encodedDate);
            // commit writes the preference synchronously before returning.
            editor.commit();
        }
        latestNewsPubDate.close();
    }

    /**
     * Returns the title of the first row in descending formatted-date order, or "News Update" when
     * the table is empty.
     */
    public String getLatestNewsTitle() {
        String title;
        Cursor latestNews = mDb.rawQuery("select * from " + NAME_TABLE_NEWS + " order by " + KEY_NEWS_PUB_DATE_FORMATTED + " desc", null);
        if (latestNews.getCount() > 0) {
            latestNews.moveToFirst();
            int title_index = latestNews
                    .getColumnIndexOrThrow(KEY_NEWS_TITLE);
            title = latestNews.getString(title_index);
        } else
            title = "News Update";
        latestNews.close();
        return title;
    }

    /**
     * Inserts one row inside its own transaction; returns false without writing when the helper is
     * closed.
     */
    public boolean addFanTalkNotification(String type, String lnk_id, String text, String datetime) {
        boolean inserted;
        if (isOpen()) {
            SQLiteStatement stment = mDb
                    .compileStatement("INSERT into " + NAME_TABLE_FANTALK_NOTIFICATION + " ("
                            + KEY_FANTALK_NOTIFICATION_TYPE + "," + KEY_FANTALK_NOTIFICATION_LNK_ID + ","
                            + KEY_FANTALK_NOTIFICATION_TEXT + "," + KEY_FANTALK_NOTIFICATION_DATETIME + ")" + "VALUES (?, ?, ?, ?)");
            mDb.beginTransaction();
            stment.bindString(1, type);
            stment.bindString(2, lnk_id);
            stment.bindString(3, text);
            stment.bindString(4, datetime);
            stment.execute();
            stment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            inserted = true;
        } else inserted = false;
        return inserted;
    }

    /**
     * insert returns -1 on failure, which becomes false. Every call adds a row, even for a type
     * that is already present.
     */
    public boolean addNotification(String type) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NOTIFICATION_TYPE, type);
        return mDb.insert(NAME_TABLE_NOTIFICATION, null, initialValues) != -1;
    }

    /**
     * Replaces the stored links. The old links are deleted in the same transaction as the new
     * rows are written, and it is committed only when every element was stored: a malformed
     * element stops the loop, false is returned and the old links stay.
     */
    public boolean addLinks(String responseString) {
        boolean isAdded = true;
        // Compile the statement
        SQLiteStatement stment = mDb
                .compileStatement("INSERT into " + NAME_TABLE_LINKS + " ("
                        + KEY_LINKS_ID + ","
                        + KEY_LINKS_TITLE + ","
                        + KEY_LINKS_DESC + ","
                        + KEY_LINKS_URL + ","
                        + KEY_LINKS_THUMBURL + ")"
                        + "VALUES (?, ?, ?, ?, ?)");
        mDb.beginTransaction();
        try {
            // clearLinks runs inside the transaction begun above, so its delete is rolled back
            // together with the inserts whenever isAdded ends up false.
            clearLinks();
            JSONArray linksData = new JSONArray(responseString);
            for (int i = 0; i <= (linksData.length() - 1); i++) {

                stment.bindString(1, linksData.getJSONObject(i).getString("lid"));
                stment.bindString(2,
                        linksData.getJSONObject(i).getString("lt"));
                stment.bindString(3,
                        linksData.getJSONObject(i).getString("ld"));
                stment.bindString(4,
                        linksData.getJSONObject(i).getString("lu"));
                stment.bindString(
                        5,
                        linksData.getJSONObject(i).getString("li"));
                stment.execute();

            }

        } catch (JSONException e) {
            isAdded = false;

            Log.e("DatabaseHelper", "e: " + e);
        }

        stment.close();
        // Without setTransactionSuccessful, endTransaction rolls back both the delete and any
        // inserts already made.
        if (isAdded) mDb.setTransactionSuccessful();
        mDb.endTransaction();
        return isAdded;


    }

    /**
     * INSERTs each item as not activated, with product state 3, inside one transaction;
     * updateShopProduct later changes both values. Nothing is deleted here, so clearShop runs
     * first when the full list is reloaded. A JSON error commits the items already written and
     * returns false.
     */
    public boolean addShop(String responseString) {
        boolean isAdded;
        if (isOpen()) {
            // Compile the statement
            SQLiteStatement stment = mDb
                    .compileStatement("INSERT into " + NAME_TABLE_SHOP + " ("
                            + KEY_SHOP_ID + ","
                            + KEY_SHOP_TYPE + ","
                            + KEY_SHOP_TITLE + ","
                            + KEY_SHOP_ACTIVATED + ","
                            + KEY_SHOP_PRODUCT_ID + ","
                            + KEY_SHOP_PRICE + ","
                            + KEY_SHOP_URL + ","
                            + KEY_SHOP_THUMBURL + ","
                            + KEY_SHOP_PRODUCT_STATE + ")"
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
            mDb.beginTransaction();
            try {
                JSONArray shopData = new JSONArray(responseString);
                for (int i = 0; i <= (shopData.length() - 1); i++) {

                    String id = shopData.getJSONObject(i).getString("shop_item_id");
                    String type = shopData.getJSONObject(i).getString("shop_item_type");
                    String title = shopData.getJSONObject(i).getString("shop_item_title");
                    String product_id = shopData.getJSONObject(i).getString("shop_item_checkout_id");
                    String price = shopData.getJSONObject(i).getString("shop_item_price");
                    String url = shopData.getJSONObject(i).getString("shop_item_external_url");
                    String thumburl = shopData.getJSONObject(i).getString("shop_item_external_thumb_url");


                    stment.bindString(1, id);
                    stment.bindString(2, type);
                    stment.bindString(3, title);
                    // Every new item starts with the text "false" in shop_activated.
                    stment.bindString(4, "false");
                    stment.bindString(5, product_id);
                    stment.bindString(6, price);
                    stment.bindString(7, url);
                    stment.bindString(8, thumburl);
                    // 3 is the starting product state given to every new item; updateShopProduct
                    // stores the caller's state in its place.
                    stment.bindLong(9, 3);

                    stment.execute();

                }
                isAdded = true;

            } catch (JSONException e) {
                // The catch commits the items already inserted before it returns false.
                isAdded = false;

                Log.e("DatabaseHelper", "e: " + e);
                stment.close();
                mDb.setTransactionSuccessful();
                mDb.endTransaction();
                return isAdded;
            }
            stment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
        } else isAdded = false;
        return isAdded;


    }

    /**
     * Returns null when the helper is closed, so callers check for null before reading the cursor.
     */
    public Cursor getLinks() {
        if (isOpen())
            return mDb.rawQuery("select * from " + NAME_TABLE_LINKS, null);
        else return null;
    }

    public Cursor getShop() {
        if (isOpen())
            return mDb.rawQuery("select * from " + NAME_TABLE_SHOP, null);
        else return null;
    }

    /**
     * Can return several rows, since shop_product_id is not unique in the schema.
     */
    public Cursor getShopProduct(String product) {
        if (isOpen())
            return mDb.rawQuery("select * from " + NAME_TABLE_SHOP + " where " + KEY_SHOP_PRODUCT_ID + "=?", new String[]{String.valueOf(product)});
        else return null;
    }

    /**
     * fav_state and fav_state_team come from the favourite row for the whole category, so every
     * team row carries the same two values, and both are null when the category is not a
     * favourite. Returns null when the helper is closed.
     */
    public Cursor getLeagueTable(String catId) {
        if (isOpen())
            return mDb.rawQuery("select *,fav."
                    + KEY_FAVOURITES_CAT_ID
                    + " as fav_state, fav."
                    + KEY_FAVOURITES_TEAM
                    + " as fav_state_team from "
                    + NAME_TABLE_LEAGUETABLE
                    + " LEFT JOIN " + NAME_TABLE_FAVOURITES + " as fav on (" + KEY_LEAGUETABLE_CAT_ID + "=" + KEY_FAVOURITES_CAT_ID + ") "
                    + "WHERE " + KEY_LEAGUETABLE_CAT_ID + " =?", new String[]{String.valueOf(catId)});
        else return null;
    }

    /**
     * Returns every fixture in the category, whatever its date, with the category's favourite
     * state attached.
     */
    public Cursor getFixtures(String categoryID) {
        return mDb.rawQuery("select *,fav." + KEY_FAVOURITES_CAT_ID + " as fav_state, fav." + KEY_FAVOURITES_TEAM + " as fav_state_team from " + NAME_TABLE_FIXTURES + " LEFT JOIN " + NAME_TABLE_FAVOURITES + " as fav on (" + KEY_FIXTURES_CATEGORY + "=" + KEY_FAVOURITES_CAT_ID + ") " +
                "WHERE " + KEY_FIXTURES_CATEGORY + "=?", new String[]{String.valueOf(categoryID)});
    }

    /**
     * Joins the league table twice, as lt1 for the home team and lt2 for the away team, to attach
     * each side's form as local_team_form and visitor_team_form; a team with no league table row
     * gets null. teamID is bound twice to match the team home or away.
     */
    public Cursor getTeamFixtures(String teamID) {
        return mDb.rawQuery("select *," +
                "lt1.leaguetable_form " +
                "as local_team_form, lt2.leaguetable_form as visitor_team_form," +
                "fav." + KEY_FAVOURITES_CAT_ID + " as fav_state, fav." + KEY_FAVOURITES_TEAM + " as fav_state_team " +
                "from " + NAME_TABLE_FIXTURES + " " +
                "LEFT JOIN " + NAME_TABLE_LEAGUETABLE + " " +
                "as lt1 on " +
                "(" + KEY_FIXTURES_LOCALTEAM_ID + "=" + "lt1." + KEY_LEAGUETABLE_TEAM_ID + ")" +
                " LEFT JOIN " + NAME_TABLE_LEAGUETABLE + " as lt2 on (" + KEY_FIXTURES_VISITORTEAM_ID + "=" + "lt2." + KEY_LEAGUETABLE_TEAM_ID + ")" +
                " LEFT JOIN " + NAME_TABLE_FAVOURITES + " as fav on (" + KEY_FIXTURES_CATEGORY + "=" + KEY_FAVOURITES_CAT_ID + ") " +
                "WHERE " + KEY_FIXTURES_LOCALTEAM_ID + " =? OR " + KEY_FIXTURES_VISITORTEAM_ID + " = ?", new String[]{String.valueOf(teamID), String.valueOf(teamID)});

    }

    /**
     * Only finished-state rows are returned: 'Full Time', 'Pen.', 'Postponed' or 'Cancl.'. LIKE
     * without wildcards matches the whole text, ignoring the case of ASCII letters.
     */
    public Cursor getResults(String categoryID) {
        return mDb.rawQuery("select *,fav." + KEY_FAVOURITES_CAT_ID + " as fav_state, fav." + KEY_FAVOURITES_TEAM + " as fav_state_team from " + NAME_TABLE_RESULTS + " LEFT JOIN " + NAME_TABLE_FAVOURITES + " as fav on (" + KEY_RESULTS_CATEGORY + "=" + KEY_FAVOURITES_CAT_ID + ") " +
                "WHERE " + KEY_RESULTS_CATEGORY + "=? " +
                "AND (" + KEY_RESULTS_STATUS + " LIKE 'Full Time' OR " + KEY_RESULTS_STATUS + " LIKE 'Pen.' OR " + KEY_RESULTS_STATUS + " LIKE 'Postponed' OR " + KEY_RESULTS_STATUS + " LIKE 'Cancl.')", new String[]{String.valueOf(categoryID)});
    }

    /**
     * Unlike getResults, no status filter is applied, so every live match in the category is
     * returned.
     */
    public Cursor getLiveResults(String categoryID) {
        return mDb.rawQuery("select *,fav." + KEY_FAVOURITES_CAT_ID + " as fav_state, fav." + KEY_FAVOURITES_TEAM + " as fav_state_team from " + NAME_TABLE_LIVE_RESULTS + " LEFT JOIN " + NAME_TABLE_FAVOURITES + " as fav on (" + KEY_LIVE_RESULTS_CATEGORY + "=" + KEY_FAVOURITES_CAT_ID + ") " +
                "WHERE " + KEY_LIVE_RESULTS_CATEGORY + "=?", new String[]{String.valueOf(categoryID)});
    }

    /**
     * Returns a team's results in any category with the same four statuses as getResults; all four
     * parameters are the team id.
     */
    public Cursor getTeamResults(String teamID) {
        return mDb.rawQuery("select *,fav." + KEY_FAVOURITES_CAT_ID + " as fav_state, fav." + KEY_FAVOURITES_TEAM + " as fav_state_team from " + NAME_TABLE_RESULTS + " LEFT JOIN " + NAME_TABLE_FAVOURITES + " as fav on (" + KEY_RESULTS_CATEGORY + "=" + KEY_FAVOURITES_CAT_ID + ") " +
                "WHERE (" + KEY_RESULTS_LOCALTEAM_ID + " =? OR " + KEY_RESULTS_VISITORTEAM_ID + " = ?) " +
                "AND (" + KEY_RESULTS_LOCALTEAM_ID + " =? OR " + KEY_RESULTS_VISITORTEAM_ID + " = ?) AND (" + KEY_RESULTS_STATUS + " LIKE 'Full Time'" +
                " OR " + KEY_RESULTS_STATUS + " LIKE 'Pen.' " +
                "OR " + KEY_RESULTS_STATUS + " LIKE 'Postponed' " +
                "OR " + KEY_RESULTS_STATUS + " LIKE 'Cancl.')",
                new String[]{String.valueOf(teamID), String.valueOf(teamID), String.valueOf(teamID), String.valueOf(teamID)});

    }

    /**
     * type picks the query: "team" limits to one category and one team, "all" to one category, and
     * "service" to one team across categories ordered by formatted date descending. The first two
     * return only 'Full Time', 'Pen.' and 'Postponed'; "service" returns every status. Any other
     * type, or a closed helper, gives null.
     */
    public Cursor getResults(String category, String type, String teamId) {
        Cursor cursor;
        if (isOpen()) {
            if (type.equals("team")) {
                cursor = mDb.rawQuery("select * from " + NAME_TABLE_RESULTS + " where " + KEY_RESULTS_CATEGORY + "=? and (" + KEY_RESULTS_LOCALTEAM_ID + " =? OR " + KEY_RESULTS_VISITORTEAM_ID + " = ?) and (" + KEY_RESULTS_STATUS + " LIKE 'Full Time'" +
                        " OR " + KEY_RESULTS_STATUS + " LIKE 'Pen.' OR " + KEY_RESULTS_STATUS + " LIKE 'Postponed')",
                        new String[]{String.valueOf(category), String.valueOf(teamId), String.valueOf(teamId)});
            } else if (type.equals("all")) {
                cursor = mDb.rawQuery("select * from " + NAME_TABLE_RESULTS + " where " + KEY_RESULTS_CATEGORY + "=? and (" + KEY_RESULTS_STATUS + " LIKE 'Full Time'" +
                        " OR " + KEY_RESULTS_STATUS + " LIKE 'Pen.' OR " + KEY_RESULTS_STATUS + " LIKE 'Postponed')", new String[]{String.valueOf(category)});
            } else if (type.equals("service")) {
                cursor = mDb.rawQuery("select *" +
                        " from " + NAME_TABLE_RESULTS + " where (" + KEY_RESULTS_LOCALTEAM_ID + " =? OR " + KEY_RESULTS_VISITORTEAM_ID + " = ?)" +
                        " order by " + KEY_RESULTS_FORMATTED_MATCHDATE + " DESC", new String[]{String.valueOf(teamId), String.valueOf(teamId)});
            } else cursor = null;
        } else cursor = null;
        return cursor;
    }

    /**
     * Returns the status of the first live match for the team in descending formatted-date order;
     * a null teamId or no live match gives null.
     */
    public String getLatestLiveResultStatus(String teamId) {
        String status = null;
        if (teamId != null) {
            Cursor c = mDb.rawQuery("select " + KEY_LIVE_RESULTS_STATUS
                    + " from " + NAME_TABLE_LIVE_RESULTS
                    + " where (" + KEY_LIVE_RESULTS_LOCALTEAM_ID + " =? OR " + KEY_LIVE_RESULTS_VISITORTEAM_ID + " = ?)" + " order by " + KEY_LIVE_RESULTS_FORMATTED_MATCHDATE + " DESC LIMIT 1",
                    new String[]{teamId, teamId});

            if (c.getCount() != 0) {

                c.moveToPosition(0);
                int status_index = c
                        .getColumnIndexOrThrow(KEY_LIVE_RESULTS_STATUS);
                status = c.getString(status_index);
                c.close();
            } else {
                c.close();
            }
        }
        return status;
    }

    /**
     * Returns every live category whatever type is passed, or null when the helper is closed.
     */
    public Cursor getLiveResultsCategories(String type) {
        if (isOpen())
            return mDb.rawQuery("select * from " + NAME_TABLE_LIVE_CATEGORIES, null);
        else return null;
    }

    /**
     * group by gives one row per distinct country value among the live matches.
     */
    public Cursor getLiveResultsCountries() {
        if (isOpen())
            return mDb.rawQuery("select " + KEY_LIVE_FG + " from " + NAME_TABLE_LIVE_RESULTS + " group by " + KEY_LIVE_FG, null);
        else return null;
    }

    /**
     * Returns only the category names for the country, without ids.
     */
    public Cursor getLiveResultsLeagues(String country) {
        if (isOpen())
            return mDb.rawQuery("select " + KEY_LIVE_CAT_NAME + " from " + NAME_TABLE_LIVE_CATEGORIES + " where " + KEY_LIVE_CAT_COUNTRY + " =?", new String[]{String.valueOf(country)});
        else return null;
    }

    /**
     * Returns every live match where the team plays at home or away.
     */
    public Cursor getLiveResult(String teamId) {
        return mDb.rawQuery("select * from " + NAME_TABLE_LIVE_RESULTS + " where (" + KEY_LIVE_RESULTS_LOCALTEAM_ID + "=? OR " + KEY_LIVE_RESULTS_VISITORTEAM_ID + " = ?)", new String[]{String.valueOf(teamId), String.valueOf(teamId)});
    }

    /**
     * At most one row, since results_id is unique.
     */
    public Cursor getResult(String id) {
        if (isOpen())
            return mDb.rawQuery("select * from " + NAME_TABLE_RESULTS + " where " + KEY_RESULTS_ID + " = ?", new String[]{String.valueOf(id)});
        else return null;
    }

    /**
     * Newest first, because autoincrement row ids grow with each insert.
     */
    public Cursor getFanTalkNotifications() {
        if (isOpen())
            return mDb.rawQuery("select * from " + NAME_TABLE_FANTALK_NOTIFICATION + " order by " + KEY_ROWID + " desc", null);
        else return null;
    }

    /**
     * Newest first by row id; rows of the same type are not merged here.
     */
    public Cursor getNotifications() {
        if (isOpen())
            return mDb.rawQuery("select * from " + NAME_TABLE_NOTIFICATION + " order by " + KEY_ROWID + " desc", null);
        else return null;
    }

    /**
     * Counts distinct notification types, not rows, so rows of types "a", "a" and "b" give 2. When
     * mDb reports the lock held both by this thread and by others, it returns 0 without querying.
     */
    public int getNotificationsCount() {
        int size;
        if ((mDb.isDbLockedByCurrentThread() && mDb.isDbLockedByOtherThreads()))
            size = 0;
        else if (isOpen()) {
            Cursor c = mDb.rawQuery("select " + KEY_ROWID + " from " + NAME_TABLE_NOTIFICATION + " group by " + KEY_NOTIFICATION_TYPE, null);
            size = c.getCount();
            c.close();
        } else size = 0;

        return size;
    }


    /**
     * Returns the live results id of the first matching row in descending formatted-date order, or
     * "0" when the team has no live match.
     */
    public String getLiveGameId(String teamId) {
        String results_id;
        Cursor c = mDb.rawQuery("select * from " + NAME_TABLE_LIVE_RESULTS + " where " + KEY_LIVE_RESULTS_LOCALTEAM_ID + " =? OR " + KEY_LIVE_RESULTS_VISITORTEAM_ID + " = ? order by " + KEY_LIVE_RESULTS_FORMATTED_MATCHDATE + " DESC",
                new String[]{String.valueOf(teamId), String.valueOf(teamId)});
        if (c.getCount() > 0) {

            c.moveToPosition(0);
            int results_id_index = c
                    .getColumnIndexOrThrow(KEY_LIVE_RESULTS_ID);
            results_id = c.getString(results_id_index);
            c.close();
        } else {
            c.close();
            results_id = "0";
        }
        return results_id;
    }

    /**
     * Returns "0" rather than null when no shop item has that product id.
     */
    public String getProductUrl(String itemId) {
        String shopUrl;
        Cursor c = mDb.rawQuery("select " + KEY_SHOP_URL + " from " + NAME_TABLE_SHOP + " where " + KEY_SHOP_PRODUCT_ID + " = ?", new String[]{String.valueOf(itemId)});
        if (c.getCount() != 0) {

            c.moveToPosition(0);
            int shop_url_index = c
                    .getColumnIndexOrThrow(KEY_SHOP_URL);
            shopUrl = c.getString(shop_url_index);
            c.close();
        } else {
            c.close();
            shopUrl = "0";
        }
        return shopUrl;
    }

    /**
     * event_minute is an integer column, so minutes sort numerically: 90, 45, 9 rather than as
     * text.
     */
    public Cursor getEventsDesc(String gameId) {
        if (isOpen())
            return mDb.rawQuery("select * from " + NAME_TABLE_EVENTS + " where " + KEY_EVENT_LNK_ID + " = ? order by " + KEY_EVENT_MINUTE + " desc", new String[]{String.valueOf(gameId)});
        else return null;
    }

    /**
     * Oldest event first by minute; null when the helper is closed.
     */
    public Cursor getLiveEventsAsc(String gameId) {
        if (isOpen())
            return mDb.rawQuery("select * from " + NAME_TABLE_LIVE_EVENTS
                    + " where " + KEY_LIVE_EVENT_LNK_ID + " = ?"
                    + " order by " + KEY_LIVE_EVENT_MINUTE + " asc", new String[]{String.valueOf(gameId)});
        else return null;
    }

    /**
     * Latest event first by minute; null when the helper is closed.
     */
    public Cursor getLiveEventsDesc(String gameId) {
        if (isOpen())
            return mDb.rawQuery("select * from " + NAME_TABLE_LIVE_EVENTS
                    + " where " + KEY_LIVE_EVENT_LNK_ID + " = ?"
                    + " order by " + KEY_LIVE_EVENT_MINUTE + " desc", new String[]{String.valueOf(gameId)});
        else return null;
    }

    /**
     * Counts by fetching every matching row and reading the cursor size; 0 when the helper is
     * closed.
     */
    public int getLiveEventsCount(String gameId) {
        int count;
        if (isOpen()) {
            Cursor c = mDb.rawQuery("select * from " + NAME_TABLE_LIVE_EVENTS + " where " + KEY_LIVE_EVENT_LNK_ID + " = ?", new String[]{String.valueOf(gameId)});
            count = c.getCount();
            c.close();
        } else count = 0;
        return count;
    }

    /**
     * Returns the stored total as text, or "0" when the post is not cached or the helper is
     * closed.
     */
    public String getNumComments(String postId) {
        String numcomments;
        if (isOpen()) {
            Cursor c = mDb.rawQuery("select * from " + NAME_TABLE_FANTALK
                    + " where " + KEY_FANTALK_ID + " = ?", new String[]{String.valueOf(postId)});
            if (c.getCount() != 0) {

                c.moveToPosition(0);
                int numcomments_index = c
                        .getColumnIndexOrThrow(KEY_FANTALK_TOTAL_COMMENTS);
                numcomments = c.getString(numcomments_index);
                c.close();
            } else {
                c.close();
                numcomments = "0";
            }
        } else numcomments = "0";
        return numcomments;
    }

    /**
     * Orders by the yyyy-MM-dd form built by the news importers, so the latest item comes first
     * and items with an empty formatted date come last.
     */
    public Cursor getNews() {
        if (isOpen())
            return mDb.rawQuery("select * from " + NAME_TABLE_NEWS + " order by " + KEY_NEWS_PUB_DATE_FORMATTED + " desc", null);
        else return null;
    }

    /**
     * Replaces the id list with the wall_id values from the getfantalkcheck array. The DELETE runs
     * before beginTransaction and commits on its own, so after a JSON error the list holds only
     * the ids written before the failing element.
     */
    public boolean addFanTalkCheck(String responseString) {
        boolean isAdded;
        if (isOpen()) {
            mDb.execSQL("DELETE from " + NAME_TABLE_FANTALK_CHECK);

            // Compile the statement
            SQLiteStatement stment = mDb
                    .compileStatement("INSERT into " + NAME_TABLE_FANTALK_CHECK
                            + " (" + KEY_FANTALK_CHECK_ID + ")" + "VALUES (?)");
            mDb.beginTransaction();
            try {
                JSONObject fanTalkData = new JSONObject(responseString);
                // getJSONArray is called on every pass, so a reply without getfantalkcheck fails
                // on the first check and is caught below.
                for (int i = 0; i < fanTalkData.getJSONArray("getfantalkcheck").length(); i++) {
                    String fantalk_id = fanTalkData.getJSONArray("getfantalkcheck").getJSONObject(i).getString("wall_id");
                    stment.bindString(1, fantalk_id);
                    stment.execute();

                }

            } catch (JSONException e) {
                // The catch ends the transaction as successful, keeping the ids already inserted,
                // and reports false.
                isAdded = false;

                Log.e("DatabaseHelper", "e: " + e);
                stment.close();
                mDb.setTransactionSuccessful();
                mDb.endTransaction();
                return isAdded;
            }
            stment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            isAdded = true;
        } else isAdded = false;

        return isAdded;


    }

    /**
     * Same as addFanTalkCheck, but the reply is a top-level array of objects carrying wall_id, and
     * the ids go into the conversations list.
     */
    public boolean addFanTalkConCheck(String responseString) {
        boolean isAdded;

        if (isOpen()) {
            mDb.execSQL("DELETE from " + NAME_TABLE_FANTALK_CONVERSATIONS_CHECK);

            // Compile the statement
            SQLiteStatement stment = mDb
                    .compileStatement("INSERT into " + NAME_TABLE_FANTALK_CONVERSATIONS_CHECK
                            + " (" + KEY_FANTALK_CONVERSATIONS_CHECK_ID + ")" + "VALUES (?)");
            mDb.beginTransaction();
            try {
                JSONArray leagueTableData = new JSONArray(responseString);
                for (int i = 0; i <= (leagueTableData.length() - 1); i++) {

                    String fantalk_id = leagueTableData.getJSONObject(i).getString("wall_id");

                    stment.bindString(1, fantalk_id);
                    stment.execute();
                }
            } catch (JSONException e2) {
                // Ids written before the bad element are committed, and the earlier list was
                // already deleted outside the transaction.
                Log.e("DatabaseHelper", "Json exception adding addFanTalkConCheck: " + e2);
                stment.close();
                mDb.setTransactionSuccessful();
                mDb.endTransaction();
                return false;
            }
            stment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            isAdded = true;
        } else isAdded = false;

        return isAdded;

    }

    public Cursor getFanTalkNullPosts() {
        if (isOpen()) {

            // The left join keeps every check id; fantalk_id is null on those with no cached post.
            // With check ids 5, 6, 7 and cached posts 5 and 7, the cursor holds 6.
            return mDb.rawQuery("select " + KEY_FANTALK_CHECK_ID + " "
                    + "from " + NAME_TABLE_FANTALK_CHECK
                    + " LEFT JOIN " + NAME_TABLE_FANTALK + " on " + KEY_FANTALK_CHECK_ID + "=" + KEY_FANTALK_ID + " WHERE " + KEY_FANTALK_ID + " IS NULL", null);
        } else return null;


    }

    /**
     * Works in two steps: every conversation id that already has a cached post gets tab type "my",
     * then the ids with no cached post are returned. After the first step getFanTalkConPosts lists
     * those cached posts. Returns null when the helper is closed.
     */
    public Cursor getFanTalkConNullPosts() {
        Cursor cursor;
        if (isOpen()) {
            // Compared to id check, only check posts that are in tbl_fantalk
            Cursor cachedPosts = mDb.rawQuery("select " + KEY_FANTALK_ID + "," + KEY_FANTALK_CONVERSATIONS_CHECK_ID + " "
                    + "from " + NAME_TABLE_FANTALK_CONVERSATIONS_CHECK
                    + " LEFT JOIN " + NAME_TABLE_FANTALK + " on " + KEY_FANTALK_CONVERSATIONS_CHECK_ID + "=" + KEY_FANTALK_ID + " WHERE " + KEY_FANTALK_ID + " IS NOT NULL", null);
            // The inner join condition IS NOT NULL keeps only conversation ids with a cached post.
            if (cachedPosts.getCount() > 0) {
                // Set the type as "my"
                cachedPosts.moveToPosition(0);
                for (int i = 0; i < cachedPosts.getCount(); i++) {
                    int fantalkId_index = cachedPosts.getColumnIndex(KEY_FANTALK_ID);
                    String fantalkId = cachedPosts.getString(fantalkId_index);
                    ContentValues dataToInsert = new ContentValues();
                    dataToInsert.put(KEY_FANTALK_TAB_TYPE, "my");
                    // The id read from tbl_fantalk is placed into the where clause as it stands;
                    // all rows with that post id are updated.
                    String where = fantalkId + "=" + KEY_FANTALK_ID;
                    try {
                        // Any failure of this update is swallowed and the loop goes on to the next
                        // post.
                        mDb.update(NAME_TABLE_FANTALK, dataToInsert, where, null);


                    } catch (Exception e) {

                    }
                    // Moves on after each update so that every cached conversation post is visited
                    // exactly once.
                    cachedPosts.moveToNext();

                }

            }
            cachedPosts.close();

            // Same left join as getFanTalkNullPosts, over the conversation ids, keeping those with
            // no cached post.
            cursor = mDb.rawQuery("select " + KEY_FANTALK_CONVERSATIONS_CHECK_ID + " "
                    + "from " + NAME_TABLE_FANTALK_CONVERSATIONS_CHECK
                    + " LEFT JOIN " + NAME_TABLE_FANTALK + " on " + KEY_FANTALK_CONVERSATIONS_CHECK_ID + "=" + KEY_FANTALK_ID + " WHERE " + KEY_FANTALK_ID + " IS NULL", null);
        } else cursor = null;

        return cursor;


    }


    /**
     * requestType 0 INSERTs each post as a new row; requestType 1 UPDATEs the row whose fantalk_id
     * equals the post's wall_id and changes nothing for a post not yet cached. wall_id, wall_mood
     * and wall_link must be whole numbers for Long.valueOf. A JSON error commits the posts already
     * written and returns false.
     */
    public boolean addFanTalkPosts(String responseString, int requestType) {
        boolean isAdded;
        if (isOpen()) {
            SQLiteStatement stment;
            if (requestType == 0) {
                // The insert adds a row even when the post id is already cached, since fantalk_id
                // has no unique constraint.
                stment = mDb.compileStatement("INSERT into " + NAME_TABLE_FANTALK
                        + " (" + KEY_FANTALK_ID + ","
                        + KEY_FANTALK_TAB_TYPE + ", "
                        + KEY_FANTALK_LNK_USER_ID + ","
                        + KEY_FANTALK_DISPLAY_NAME + ","
                        + KEY_FANTALK_TEXT + ","
                        + KEY_FANTALK_TOTAL_COMMENTS + ","
                        + KEY_FANTALK_DATETIME + ","
                        + KEY_FANTALK_MOOD + ","
                        + KEY_FANTALK_ADMIN_LINK + ","
                        + KEY_FANTALK_ADMIN_LINK_URL + ","
                        + KEY_FANTALK_COMMENTS_ALLOWED + ","
                        + KEY_FANTALK_AVATAR_EXISTS + ","
                        + KEY_FANTALK_WAVES + ","
                        + KEY_FANTALK_WAVED + ")"
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            } else {
                // Same column order as the insert, so the binds below serve both.
                stment = mDb.compileStatement("UPDATE " + NAME_TABLE_FANTALK + " SET "
                        + KEY_FANTALK_ID + "=?," + KEY_FANTALK_TAB_TYPE + "=?," + KEY_FANTALK_LNK_USER_ID + "=?," + KEY_FANTALK_DISPLAY_NAME
                        + "=?," + KEY_FANTALK_TEXT + "=?,"
                        + KEY_FANTALK_TOTAL_COMMENTS
                        + "=?," + KEY_FANTALK_DATETIME + "=?,"
                        + KEY_FANTALK_MOOD + "=?," + KEY_FANTALK_ADMIN_LINK
                        + "=?," + KEY_FANTALK_ADMIN_LINK_URL + "=?," + KEY_FANTALK_COMMENTS_ALLOWED + "=?,"
                        + KEY_FANTALK_AVATAR_EXISTS + "=?," + KEY_FANTALK_WAVES + "=?," + KEY_FANTALK_WAVED + "=?"
                        + " WHERE " + KEY_FANTALK_ID + " = ?"
                );

            }
            mDb.beginTransaction();
            try {
                JSONArray fanTalkData = new JSONArray(responseString);
                for (int i = 0; i <= (fanTalkData.length() - 1); i++) {

                    String fantalk_id = fanTalkData.getJSONObject(i).getString("wall_id");
                    String fantalk_tab_type = fanTalkData.getJSONObject(i).getString("wall_tab_type");
                    String fantalk_lnk_user_id = fanTalkData.getJSONObject(i).getString("wall_lnk_ac_id");
                    String fantalk_displayname = fanTalkData.getJSONObject(i).getString("user_display_name");
                    String fantalk_text = fanTalkData.getJSONObject(i).getString("wall_text");
                    String fantalk_totalcomments = fanTalkData.getJSONObject(i).getString("wall_num_comments");
                    String fantalk_datetime = fanTalkData.getJSONObject(i).getString("wall_date");
                    String fantalk_mood = fanTalkData.getJSONObject(i).getString("wall_mood");
                    String fantalk_admin_link = fanTalkData.getJSONObject(i).getString("wall_link");
                    String fantalk_admin_link_url = fanTalkData.getJSONObject(i).getString("wall_link_url");
                    String fantalk_comments_allowed = fanTalkData.getJSONObject(i).getString("wall_comments_allowed");
                    String fantalk_avatar_exists = fanTalkData.getJSONObject(i).getString("avatar");
                    String fantalk_waves = fanTalkData.getJSONObject(i).getString("wall_waves");
                    String fantalk_waved = fanTalkData.getJSONObject(i).getString("waved");

                    // The id is bound as a number for the integer column; the update path binds it
                    // again as text for its WHERE clause.
                    stment.bindLong(1, Long.valueOf(fantalk_id));
                    stment.bindString(2, fantalk_tab_type);
                    stment.bindString(3, fantalk_lnk_user_id);
                    stment.bindString(4, fantalk_displayname);
                    stment.bindString(5, fantalk_text);
                    stment.bindString(6, fantalk_totalcomments);
                    stment.bindString(7, fantalk_datetime);
                    stment.bindLong(8, Long.valueOf(fantalk_mood));
                    stment.bindLong(9, Long.valueOf(fantalk_admin_link));
                    stment.bindString(10, fantalk_admin_link_url);
                    stment.bindString(11, fantalk_comments_allowed);
                    stment.bindString(12, fantalk_avatar_exists);
                    stment.bindString(13, fantalk_waves);
                    stment.bindString(14, fantalk_waved);
                    if (requestType == 1) {
                        // for updating so check which row to update
                        stment.bindString(15, fantalk_id);

                    }
                    stment.execute();
                }
            } catch (JSONException e) {
                // Posts written before the malformed one stay, because the catch still commits the
                // transaction.
                Log.e("DatabaseHelper", "addFanTalkPosts exception: " + e);
                isAdded = false;
                stment.close();
                mDb.setTransactionSuccessful();
                mDb.endTransaction();
                return isAdded;
            }
            stment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            isAdded = true;
        } else isAdded = false;


        return isAdded;
    }


    /**
     * Every cached post in table order, or null when the helper is closed.
     */
    public Cursor getFanTalkPosts() {
        if (isOpen())

            return mDb.rawQuery("select * from " + NAME_TABLE_FANTALK, null);
        else return null;
    }

    /**
     * Only posts marked "my", highest post id first; fantalk_id is an integer column, so 100 comes
     * before 99.
     */
    public Cursor getFanTalkConPosts() {
        if (isOpen())

            return mDb.rawQuery("select * from " + NAME_TABLE_FANTALK + " WHERE " + KEY_FANTALK_TAB_TYPE + "='my' order by " + KEY_FANTALK_ID + " DESC", null);
        else return null;
    }


    /**
     * Can return more than one row when the same post id was inserted twice.
     */
    public Cursor getSingleFanTalkPost(String id) {
        if (isOpen())
            return mDb.rawQuery(
                    "select * from " + NAME_TABLE_FANTALK + " where "
                            + KEY_FANTALK_ID + " = ?", new String[]{String.valueOf(id)});
        else return null;
    }

    /**
     * Returns the largest post id, read as a long, or 0 when no post is cached or the helper is
     * closed.
     */
    public long getLatestFanTalkPostId() {
        long fantalkid;
        if (isOpen()) {
            Cursor c = mDb.rawQuery("select * from " + NAME_TABLE_FANTALK + " order by " + KEY_FANTALK_ID + " DESC", null);
            if (c.getCount() > 0) {

                c.moveToFirst();
                int fantalk_id_index = c
                        .getColumnIndexOrThrow(KEY_FANTALK_ID);
                fantalkid = c.getLong(fantalk_id_index);
                c.close();
            } else {
                fantalkid = 0;
                c.close();
            }
        } else fantalkid = 0;
        return fantalkid;

    }

    /**
     * Returns the scoreboard rows in table order, or null when the helper is closed.
     */
    public Cursor getScoreboardData() {
        if (isOpen())
            return mDb.rawQuery("select * from " + NAME_TABLE_SCOREBOARD, null);
        else return null;
    }

    /**
     * Inserts the user's own post with tab type "me", zero comments, admin link 0 and the text
     * "null" as link URL. When ImageDownloadHelper.getImage returns non-null for userID, the
     * avatar column gets its getHash result, otherwise "false". Returns false without writing when
     * the helper is closed or this thread holds the database lock.
     */
    public boolean addPost(String postId, String userID, String displayName,
                           String post, String dateTime, int mood, String commentsAllowed, String waves, String waved) {
        boolean isAdded;
        if (isOpen()) {
            ImageDownloadHelper imageDownloadHelper = new ImageDownloadHelper();

            // Skips the write while this thread holds the database lock, and reports false to the
            // caller.
            if (!mDb.isDbLockedByCurrentThread()) {

                ContentValues initialValues = new ContentValues();
                initialValues.put(KEY_FANTALK_ID, postId);
                initialValues.put(KEY_FANTALK_TAB_TYPE, "me");
                initialValues.put(KEY_FANTALK_LNK_USER_ID, userID);
                initialValues.put(KEY_FANTALK_DISPLAY_NAME, displayName);
                initialValues.put(KEY_FANTALK_TEXT, post);
                initialValues.put(KEY_FANTALK_TOTAL_COMMENTS, "0");
                initialValues.put(KEY_FANTALK_DATETIME, dateTime);
                initialValues.put(KEY_FANTALK_MOOD, mood);
                initialValues.put(KEY_FANTALK_ADMIN_LINK, 0);
                initialValues.put(KEY_FANTALK_ADMIN_LINK_URL, "null");
                initialValues.put(KEY_FANTALK_COMMENTS_ALLOWED, commentsAllowed);
                initialValues.put(KEY_FANTALK_WAVES, waves);
                initialValues.put(KEY_FANTALK_WAVED, waved);
                if (imageDownloadHelper.getImage("userProfilePictures", userID) != null) {
                    initialValues.put(KEY_FANTALK_AVATAR_EXISTS,
                            (imageDownloadHelper.getHash("userProfilePictures", userID)));
                } else
                    initialValues.put(KEY_FANTALK_AVATAR_EXISTS, "false");

                initialValues.put(KEY_FANTALK_WAVES, "0");
                initialValues.put(KEY_FANTALK_WAVED, "false");

                // The result of insert is not checked, so a failed insert still returns true.
                mDb.insert(NAME_TABLE_FANTALK, null, initialValues);
                isAdded = true;
            } else isAdded = false;

        } else isAdded = false;

        return isAdded;

    }

    /**
     * Stores numComments for every row with that post id and returns true unless update throws,
     * even when no row matched. The id is an int, so building the where clause by concatenation
     * keeps it a number.
     */
    public boolean updateNumComments(int numComments, int commentLnkId) {
        boolean isUpdated = false;

        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put(KEY_FANTALK_TOTAL_COMMENTS, numComments);
        String where = KEY_FANTALK_ID + "=" + commentLnkId;
        try {
            mDb.update(NAME_TABLE_FANTALK, dataToInsert, where, null);

            isUpdated = true;

        } catch (Exception e) {

        }

        return isUpdated;

    }

    /**
     * Binds the post id as a parameter and returns true unless update throws, whether or not a row
     * matched.
     */
    public boolean updateNumWaves(int numWaves, String fantalkLnkId) {
        boolean isUpdated = false;

        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put(KEY_FANTALK_WAVES, numWaves);
        String where = KEY_FANTALK_ID + "=?";
        String[] whereArgs = {String.valueOf(fantalkLnkId)};
        try {
            mDb.update(NAME_TABLE_FANTALK, dataToInsert, where, whereArgs);

            isUpdated = true;

        } catch (Exception e) {

        }

        return isUpdated;

    }

    public void insertOrder(String orderId, String productId,
                            Consts.PurchaseState state, long purchaseTime, String developerPayload) {
        ContentValues values = new ContentValues();
        values.put(KEY_PURCHASES_ORDER_ID, orderId);
        values.put(KEY_PURCHASES_PRODUCT_ID, productId);
        // Stores the enum's ordinal, so reordering the Consts.PurchaseState constants would change
        // the meaning of rows already stored.
        values.put(KEY_PURCHASES_STATE, state.ordinal());
        values.put(KEY_PURCHASES_TIME, purchaseTime);
        values.put(KEY_PURCHASES_PAYLOAD, developerPayload);
        mDb.replace(NAME_TABLE_PURCHASES, null, values);

    }

    /**
     * All columns of all purchases in table order; the caller closes the cursor.
     */
    public Cursor getAllPurchasedItems() {
        return mDb.query(NAME_TABLE_PURCHASES, null, null, null, null, null, null);

    }

    /**
     * Sets the waved text of every row with that post id; true unless update throws.
     */
    public boolean updateWaved(String postId, String status) {
        boolean isUpdated = false;

        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put(KEY_FANTALK_WAVED, status);
        String where = KEY_FANTALK_ID + "=?";
        String[] whereArgs = {postId};
        try {
            mDb.update(NAME_TABLE_FANTALK, dataToInsert, where, whereArgs);

            isUpdated = true;

        } catch (Exception e) {
            Log.e("DatabaseHelper", "updatewave error: " + e.getMessage().toString());
        }

        return isUpdated;

    }

    /**
     * Updates every shop row with that product id, setting both the state and the activated flag;
     * true unless update throws.
     */
    public boolean updateShopProduct(String productID, int purchasedStatus, String shop_activated) {
        boolean isUpdated = false;

        ContentValues dataToInsert = new ContentValues();
        dataToInsert.put(KEY_SHOP_PRODUCT_STATE, purchasedStatus);
        dataToInsert.put(KEY_SHOP_ACTIVATED, shop_activated);
        String where = KEY_SHOP_PRODUCT_ID + "=?";
        String[] whereArgs = {productID};
        try {
            mDb.update(NAME_TABLE_SHOP, dataToInsert, where, whereArgs);

            isUpdated = true;

        } catch (Exception e) {
            Log.e("DatabaseHelper", "updateShopProduct error: " + e.getMessage().toString());
        }

        return isUpdated;

    }


    /**
     * First raises the post's comment total: a stored "4" is read as 4 and written back as 5. When
     * the post is not cached it calls updateNumComments with 1, which matches no row, and
     * commentLnkId must then parse as an int. The comment is then inserted with an avatar hash or
     * "false". Nothing is written when this thread holds the database lock.
     */
    public boolean addComment(String commentId, String commentLnkId, String userId, String commentDisplayName,
                              String commentText, String dateTime, int mood) {
        boolean isAdded;

        if (isOpen()) {
            ImageDownloadHelper imageDownloadHelper = new ImageDownloadHelper();

            if (!mDb.isDbLockedByCurrentThread()) {

                // Get the number of comments on the post and increase it by one
                Cursor c = mDb.rawQuery("select " + KEY_FANTALK_TOTAL_COMMENTS + "," + KEY_FANTALK_ID + " from " + NAME_TABLE_FANTALK
                        + " where " + KEY_FANTALK_ID + "=?", new String[]{String.valueOf(commentLnkId)});
                if (c != null && c.getCount() > 0) {

                    c.moveToPosition(0);
                    int numcomments_index = c
                            .getColumnIndexOrThrow(KEY_FANTALK_TOTAL_COMMENTS);
                    // getInt reads the text total as a number, so "4" gives 4.
                    int numcomments = c.getInt(numcomments_index);
                    int fantalkId_index = c
                            .getColumnIndexOrThrow(KEY_FANTALK_ID);
                    int fantalk_id = c.getInt(fantalkId_index);
                    int newNumComments = numcomments + 1;
                    updateNumComments(newNumComments, fantalk_id);
                } else updateNumComments(1, Integer.parseInt(commentLnkId));
                c.close();


                ContentValues initialValues = new ContentValues();
                initialValues.put(KEY_COMMENTS_ID, commentId);
                initialValues.put(KEY_COMMENTS_LNK_ID, commentLnkId);
                initialValues.put(KEY_COMMENTS_LNK_USER_ID, userId);
                initialValues.put(KEY_COMMENTS_DISPLAY_NAME, commentDisplayName);
                initialValues.put(KEY_COMMENTS_TEXT, commentText);
                initialValues.put(KEY_COMMENTS_DATETIME, dateTime);
                initialValues.put(KEY_COMMENTS_MOOD, mood);
                if (imageDownloadHelper.getImage("userProfilePictures", userId) != null) {
                    initialValues.put(KEY_COMMENTS_AVATAR_EXISTS,
                            (imageDownloadHelper.getHash("userProfilePictures", userId)));
                } else
                    initialValues.put(KEY_COMMENTS_AVATAR_EXISTS, "false");

                // The comment is inserted even when its post is not cached, so comments can exist
                // without a matching post row.
                mDb.insert(NAME_TABLE_FANTALKCOMMENTS, null, initialValues);
                isAdded = true;

            } else isAdded = false;
        } else isAdded = false;

        return isAdded;

    }

    /**
     * Matches the notification by _id and returns true only when a row was deleted.
     */
    public boolean deleteNotification(String notificationId) {
        return mDb.delete(NAME_TABLE_FANTALK_NOTIFICATION,
                KEY_ROWID + "=?", new String[]{String.valueOf(notificationId)}) > 0;
    }

    /**
     * Deletes every cached row with that post id; true only when at least one row went.
     */
    public boolean deletePost(String postId) {
        return mDb.delete(NAME_TABLE_FANTALK,
                KEY_FANTALK_ID + "=?", new String[]{String.valueOf(postId)}) > 0;
    }


    /**
     * Reads the rows array and INSERTs each comment inside one transaction. Comments have no
     * unique column, so rows loaded earlier are kept beside new ones unless
     * clearFanTalkCommentsData runs first. A JSON error commits the comments already written and
     * returns false.
     */
    public boolean addFanTalkComments(String responseString) {
        boolean isAdded;

        if (isOpen()) {
            // Compile the statement
            SQLiteStatement stment = mDb
                    .compileStatement("INSERT into " + NAME_TABLE_FANTALKCOMMENTS + " ("
                            + KEY_COMMENTS_ID + ","
                            + KEY_COMMENTS_LNK_ID + ","
                            + KEY_COMMENTS_LNK_USER_ID + ","
                            + KEY_COMMENTS_DISPLAY_NAME + ","
                            + KEY_COMMENTS_TEXT + ","
                            + KEY_COMMENTS_DATETIME + ","
                            + KEY_COMMENTS_MOOD + ","
                            + KEY_COMMENTS_AVATAR_EXISTS + ")"
                            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

            mDb.beginTransaction();
            try {
                JSONObject fantalkCommentsRows = new JSONObject(responseString);

                // getJSONArray("rows") is fetched on every pass, so a reply without rows fails on
                // the first check and is caught below.
                for (int i = 0; i < fantalkCommentsRows.getJSONArray("rows").length(); i++) {
                    String comments_id = fantalkCommentsRows.getJSONArray("rows").getJSONObject(i).getString("subwall_id");
                    String comments_lnk_id = fantalkCommentsRows.getJSONArray("rows").getJSONObject(i).getString("subwall_lnk_wall_id");
                    String comments_lnk_user_id = fantalkCommentsRows.getJSONArray("rows").getJSONObject(i).getString("subwall_lnk_ac_id");
                    String comments_displayname = fantalkCommentsRows.getJSONArray("rows").getJSONObject(i).getString("user_display_name");
                    String comments_text = fantalkCommentsRows.getJSONArray("rows").getJSONObject(i).getString("subwall_post_text");
                    String comments_datetime = fantalkCommentsRows.getJSONArray("rows").getJSONObject(i).getString("subwall_date");
                    String comments_mood = fantalkCommentsRows.getJSONArray("rows").getJSONObject(i).getString("subwall_mood");
                    String comments_avatar_exists = fantalkCommentsRows.getJSONArray("rows").getJSONObject(i).getString("avatar");

                    stment.bindString(1, comments_id);
                    stment.bindString(2, comments_lnk_id);
                    stment.bindString(3, comments_lnk_user_id);
                    stment.bindString(4, comments_displayname);
                    stment.bindString(5, comments_text);
                    stment.bindString(6, comments_datetime);
                    // subwall_mood must be a whole number for Long.valueOf to bind it into the
                    // integer column.
                    stment.bindLong(7, Long.valueOf(comments_mood));
                    stment.bindString(8, comments_avatar_exists);
                    stment.execute();
                }
            } catch (JSONException e) {
                isAdded = false;


                Log.e("DatabaseHelper",
                        "addFanTalkComments exception:::::" + e);
                stment.close();
                mDb.setTransactionSuccessful();
                mDb.endTransaction();
                return isAdded;
            }
            stment.close();
            mDb.setTransactionSuccessful();
            mDb.endTransaction();
            isAdded = true;
        } else isAdded = false;

        return isAdded;

    }

    public Cursor getFanTalkComments(String postId) {
        if (isOpen()) {
            // comments_id is a text column, so ids order as text: "10" comes before "9".
            return mDb.rawQuery("select * from "
                    + NAME_TABLE_FANTALKCOMMENTS
                    + " where " + KEY_COMMENTS_LNK_ID + " = ? order by " + KEY_COMMENTS_ID + " asc", new String[]{String.valueOf(postId)});
        } else return null;


    }


    /**
     * Owns the schema of the file GalroVel247Database. SQLiteOpenHelper calls onCreate only when
     * the file does not exist yet. It calls onUpgrade when the stored version is below
     * DATABASE_VERSION. Both run inside a transaction the helper opens, so a failing statement
     * leaves the file at its old version.
     */
    private static class DatabaseManagement extends SQLiteOpenHelper {

        /**
         * Passes DATABASE_VERSION and a null cursor factory, so the default cursors are used and
         * the version decides whether onCreate, onUpgrade or nothing runs.
         */
        DatabaseManagement(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Creates all 25 tables. The statements match the ones in clearTableData, so a schema
         * change must be made in both and needs a DATABASE_VERSION increase before existing files
         * pick it up through onUpgrade.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Create All the Tables
            Log.i("DatabaseHelper", "CREATE DATABASE");

            // Create the FanTalkCheck Table
            db.execSQL("create table "
                    + NAME_TABLE_FANTALK_CHECK + " (" + KEY_ROWID
                    + " integer primary key autoincrement, " + KEY_FANTALK_CHECK_ID + " text not null)");
            // Create the FanTalk Conversations Check Table
            db.execSQL("create table "
                    + NAME_TABLE_FANTALK_CONVERSATIONS_CHECK + " (" + KEY_ROWID
                    + " integer primary key autoincrement, " + KEY_FANTALK_CONVERSATIONS_CHECK_ID + " text not null)");
            // Create the FanTalk Table
            db.execSQL("create table "
                    + NAME_TABLE_FANTALK + " (" + KEY_ROWID
                    + " integer primary key autoincrement, " + KEY_FANTALK_ID + " integer not null, "
                    + KEY_FANTALK_TAB_TYPE + " text not null, "
                    + KEY_FANTALK_LNK_USER_ID + " text not null, "
                    + KEY_FANTALK_DISPLAY_NAME + " text not null, "
                    + KEY_FANTALK_TEXT + " text not null,"
                    + KEY_FANTALK_TOTAL_COMMENTS + " text not null, "
                    + KEY_FANTALK_DATETIME + " text not null, "
                    + KEY_FANTALK_MOOD + " integer not null, "
                    + KEY_FANTALK_ADMIN_LINK + " integer not null,"
                    + KEY_FANTALK_ADMIN_LINK_URL + " string,"
                    + KEY_FANTALK_COMMENTS_ALLOWED + " text not null,"
                    + KEY_FANTALK_AVATAR_EXISTS + " text not null,"
                    + KEY_FANTALK_WAVES + " text not null,"
                    + KEY_FANTALK_WAVED + " text not null)");

            // Create the FanTalkComments Table
            db.execSQL("create table "
                    + NAME_TABLE_FANTALKCOMMENTS + " (" + KEY_ROWID
                    + " integer primary key autoincrement, " + KEY_COMMENTS_ID + " text not null, "
                    + KEY_COMMENTS_LNK_ID + " text not null, "
                    + KEY_COMMENTS_LNK_USER_ID + " text not null, "
                    + KEY_COMMENTS_DISPLAY_NAME + " text not null, "
                    + KEY_COMMENTS_TEXT + " text not null,"
                    + KEY_COMMENTS_DATETIME + " text not null, "
                    + KEY_COMMENTS_MOOD + " integer not null,"
                    + KEY_COMMENTS_AVATAR_EXISTS + " text not null)");
            // Create the LeagueTable Table
            db.execSQL("create table "
                    + NAME_TABLE_LEAGUETABLE + " (" + KEY_ROWID + " integer primary key , "
                    + KEY_LEAGUETABLE_CAT_ID + " text not null,"
                    + KEY_LEAGUETABLE_CAT_NAME + " text not null, "
                    + KEY_LEAGUETABLE_TEAM_ID + " text unique not null, "
                    + KEY_LEAGUETABLE_POSITION + " text not null, "
                    + KEY_LEAGUETABLE_TEAMNAME + " text not null, "
                    + KEY_LEAGUETABLE_FORM + " text not null, "
                    + KEY_LEAGUETABLE_OVERALL_GP + " text not null,"
                    + KEY_LEAGUETABLE_OVERALL_WON + " text not null, "
                    + KEY_LEAGUETABLE_OVERALL_DRAWN + " integer not null,"
                    + KEY_LEAGUETABLE_OVERALL_LOST + " text not null, "
                    + KEY_LEAGUETABLE_OVERALL_GS + " text not null, "
                    + KEY_LEAGUETABLE_OVERALL_GA + " text not null, "
                    + KEY_LEAGUETABLE_TOTAL_GD + " text not null,"
                    + KEY_LEAGUETABLE_TOTAL_PLAYED + " text not null, "
                    + KEY_LEAGUETABLE_EMBLEM + " text not null" + " );");

            // Create the Fixtures Table
            db.execSQL("create table "
                    + NAME_TABLE_FIXTURES + " (" + KEY_ROWID + " integer primary key, "
                    + KEY_FIXTURES_ID + " text unique not null, "
                    + KEY_FIXTURES_CATEGORY + " text not null, "
                    + KEY_FIXTURES_CATEGORY_NAME + " text not null,"
                    + KEY_FIXTURES_FG + " text not null,"
                    + KEY_FIXTURES_FORMATTED_MATCHDATE + " text not null, "
                    + KEY_FIXTURES_MATCHDATE + " text not null, "
                    + KEY_FIXTURES_MATCHTIME + " text not null, "
                    + KEY_FIXTURES_LOCALTEAM_ID + " text not null, "
                    + KEY_FIXTURES_LOCALTEAM + " text not null,"
                    + KEY_FIXTURES_VISITORTEAM_ID + " text not null, "
                    + KEY_FIXTURES_VISITORTEAM + " text not null, "
                    + KEY_FIXTURES_LOCALTEAM_EMBLEM + " text not null, "
                    + KEY_FIXTURES_VISITORTEAM_EMBLEM + " text not null)");

            // Create the Results Table
            db.execSQL("create table "
                    + NAME_TABLE_RESULTS + " (" + KEY_ROWID + " integer primary key, "
                    + KEY_RESULTS_ID + " text unique not null, "
                    + KEY_RESULTS_CATEGORY + " text not null, "
                    + KEY_RESULTS_CATEGORY_NAME + " text not null,"
                    + KEY_RESULTS_FG + " text not null,"
                    + KEY_RESULTS_STATUS + " text not null, "
                    + KEY_RESULTS_FORMATTED_MATCHDATE + " DateField not null,"
                    + KEY_RESULTS_MATCHDATE + " text not null, "
                    + KEY_RESULTS_MATCHTIME + " text not null,"
                    + KEY_RESULTS_LOCALTEAM_ID + " text not null, "
                    + KEY_RESULTS_LOCALTEAM + " text not null, "
                    + KEY_RESULTS_LOCALTEAM_GOALS + " text not null, "
                    + KEY_RESULTS_VISITORTEAM_ID + " text not null, "
                    + KEY_RESULTS_VISITORTEAM + " text not null,"
                    + KEY_RESULTS_VISITORTEAM_GOALS + " text not null,"
                    + KEY_RESULTS_HALFTIME_SCORE + " text not null,"
                    + KEY_RESULTS_PENALTIES_LOCALTEAM_GOALS + " text not null,"
                    + KEY_RESULTS_PENALTIES_VISITORTEAM_GOALS + " text not null,"
                    + KEY_RESULTS_LOCALTEAM_EMBLEM + " text not null, "
                    + KEY_RESULTS_VISITORTEAM_EMBLEM + " text not null)");

            // Create the Live Results Table
            db.execSQL("create table "
                    + NAME_TABLE_LIVE_RESULTS + " (" + KEY_ROWID + " integer primary key, "
                    + KEY_LIVE_RESULTS_ID + " text unique not null, "
                    + KEY_LIVE_RESULTS_CATEGORY + " text not null,"
                    + KEY_LIVE_CATEGORY_NAME + " text not null,"
                    + KEY_LIVE_FG + " text not null,"
                    + KEY_LIVE_RESULTS_STATUS + " text not null, "
                    + KEY_LIVE_RESULTS_FORMATTED_MATCHDATE + " DateField not null,"
                    + KEY_LIVE_RESULTS_MATCHDATE + " text not null, "
                    + KEY_LIVE_RESULTS_MATCHTIME + " text not null,"
                    + KEY_LIVE_RESULTS_LOCALTEAM_ID + " text not null, "
                    + KEY_LIVE_RESULTS_LOCALTEAM + " text not null, "
                    + KEY_LIVE_RESULTS_LOCALTEAM_GOALS + " text not null, "
                    + KEY_LIVE_RESULTS_VISITORTEAM_ID + " text not null, "
                    + KEY_LIVE_RESULTS_VISITORTEAM + " text not null,"
                    + KEY_LIVE_RESULTS_VISITORTEAM_GOALS + " text not null,"
                    + KEY_LIVE_RESULTS_HALFTIME_SCORE + " text not null,"
                    + KEY_LIVE_RESULTS_PENALTIES_LOCALTEAM_GOALS + " text not null,"
                    + KEY_LIVE_RESULTS_PENALTIES_VISITORTEAM_GOALS + " text not null,"
                    + KEY_LIVE_RESULTS_LOCALTEAM_EMBLEM + " text not null, "
                    + KEY_LIVE_RESULTS_VISITORTEAM_EMBLEM + " text not null)");
            // Create the News Table
            db.execSQL("create table "
                    + NAME_TABLE_NEWS + " (" + KEY_ROWID + " integer primary key, "
                    + KEY_NEWS_THUMBNAIL + " text not null,"
                    + KEY_NEWS_TITLE + " text unique not null, "
                    + KEY_NEWS_DESC + " text not null, "
                    + KEY_NEWS_LINK + " text not null,"
                    + KEY_NEWS_PUB_DATE + " text not null, "
                    + KEY_NEWS_PUB_DATE_FORMATTED + " DateField not null, "
                    + KEY_NEWS_SOURCE + " text not null, "
                    + KEY_NEWS_STATUS + " text not null, "
                    + KEY_NEWS_HASH + " text not null)");
            // Create the FanTalkNotifications Table
            db.execSQL("create table "
                    + NAME_TABLE_FANTALK_NOTIFICATION + " (" + KEY_ROWID
                    + " integer primary key autoincrement, " + KEY_FANTALK_NOTIFICATION_TYPE + " text not null, "
                    + KEY_FANTALK_NOTIFICATION_LNK_ID + " text not null, "
                    + KEY_FANTALK_NOTIFICATION_TEXT + " text not null,"
                    + KEY_FANTALK_NOTIFICATION_DATETIME + " text not null)");

            // Create the Notifications Table
            db.execSQL("create table "
                    + NAME_TABLE_NOTIFICATION + " (" + KEY_ROWID
                    + " integer primary key autoincrement, " + KEY_NOTIFICATION_TYPE + " text not null)");

            // Create the Scoreboard Table
            db.execSQL("create table "
                    + NAME_TABLE_SCOREBOARD + " (" + KEY_ROWID + " integer primary key, "
                    + KEY_SCOREBOARD_TEXT + " text not null," + KEY_SCOREBOARD_REF + " text unique not null)");
            // Create the Events Table
            db.execSQL("create table "
                    + NAME_TABLE_EVENTS + " (" + KEY_ROWID + " integer primary key, "
                    + KEY_EVENT_LNK_ID + " text not null, "
                    + KEY_EVENT_TYPE + " text not null, "
                    + KEY_EVENT_MINUTE + " integer not null,"
                    + KEY_EVENT_TEAM + " text not null, "
                    + KEY_EVENT_PLAYER + " text not null, "
                    + KEY_EVENT_RESULT + " text not null,"
                    + KEY_EVENT_PLAYER_ID + " text not null, "
                    + KEY_EVENT_EVENT_ID + " text unique not null)");

            // Create the Live Events Table
            db.execSQL("create table "
                    + NAME_TABLE_LIVE_EVENTS + " (" + KEY_ROWID + " integer primary key, "
                    + KEY_LIVE_EVENT_LNK_ID + " text not null, "
                    + KEY_LIVE_EVENT_TYPE + " text not null, "
                    + KEY_LIVE_EVENT_MINUTE + " integer not null,"
                    + KEY_LIVE_EVENT_TEAM + " text not null, "
                    + KEY_LIVE_EVENT_PLAYER + " text not null, "
                    + KEY_LIVE_EVENT_RESULT + " text not null,"
                    + KEY_LIVE_EVENT_PLAYER_ID + " text not null, "
                    + KEY_LIVE_EVENT_EVENT_ID + " text unique not null)");

            // Links table, created with the same columns addLinks binds.
            db.execSQL("create table "
                    + NAME_TABLE_LINKS + " (" + KEY_ROWID + " integer primary key autoincrement, "
                    + KEY_LINKS_ID + " text not null,"
                    + KEY_LINKS_TITLE + " text not null,"
                    + KEY_LINKS_DESC + " text not null,"
                    + KEY_LINKS_URL + " text not null,"
                    + KEY_LINKS_THUMBURL + " text not null)");
            // Shop table; shop_product_status is the one nullable column and is set by addShop and
            // updateShopProduct.
            db.execSQL("create table "
                    + NAME_TABLE_SHOP + " (" + KEY_ROWID + " integer primary key autoincrement, "
                    + KEY_SHOP_ID + " text not null,"
                    + KEY_SHOP_TYPE + " text not null,"
                    + KEY_SHOP_TITLE + " text not null,"
                    + KEY_SHOP_ACTIVATED + " text not null,"
                    + KEY_SHOP_PRODUCT_ID + " text not null,"
                    + KEY_SHOP_PRICE + " text not null,"
                    + KEY_SHOP_URL + " text not null,"
                    + KEY_SHOP_THUMBURL + " text not null,"
                    + KEY_SHOP_PRODUCT_STATE + " integer)");
            // YouTube videos
            db.execSQL("create table "
                    + NAME_TABLE_YOUTUBE + " (" + KEY_ROWID + " integer primary key autoincrement, "
                    + KEY_YOUTUBE_TITLE + " text not null,"
                    + KEY_YOUTUBE_DESC + " text not null,"
                    + KEY_YOUTUBE_URL + " text not null,"
                    + KEY_YOUTUBE_PUBDATE + " text not null,"
                    + KEY_YOUTUBE_THUMBNAIL + " text not null)");

            // Purchases
            db.execSQL("create table "
                    + NAME_TABLE_PURCHASES + " ("
                    + KEY_PURCHASES_ORDER_ID + " text primary key,"
                    + KEY_PURCHASES_PRODUCT_ID + " text,"
                    + KEY_PURCHASES_STATE + " integer,"
                    + KEY_PURCHASES_TIME + " integer,"
                    + KEY_PURCHASES_PAYLOAD + " text)");
            // Create the Results Categories Table
            db.execSQL("create table "
                    + NAME_TABLE_RESULTS_CATEGORIES + " (" + KEY_ROWID + " integer primary key, "
                    + KEY_RESULTS_CAT_COUNTRY + " text not null, "
                    + KEY_RESULTS_CAT_ID + " text unique not null, "
                    + KEY_RESULTS_CAT_NAME + " text not null)");

            // Create the Fixtures Categories Table
            db.execSQL("create table "
                    + NAME_TABLE_FIXTURES_CATEGORIES + " (" + KEY_ROWID + " integer primary key, "
                    + KEY_FIXTURES_CAT_COUNTRY + " text not null, "
                    + KEY_FIXTURES_CAT_ID + " text unique not null, "
                    + KEY_FIXTURES_CAT_NAME + " text not null)");

            // Create the Live Categories Table
            db.execSQL("create table "
                    + NAME_TABLE_LIVE_CATEGORIES + " (" + KEY_ROWID + " integer primary key, "
                    + KEY_LIVE_CAT_COUNTRY + " text not null, "
                    + KEY_LIVE_CAT_ID + " text unique not null, "
                    + KEY_LIVE_CAT_NAME + " text not null)");

            // Create the Table Categories Table
            db.execSQL("create table "
                    + NAME_TABLE_TABLE_CATEGORIES + " (" + KEY_ROWID + " integer primary key, "
                    + KEY_TABLE_CAT_COUNTRY + " text not null, "
                    + KEY_TABLE_CAT_ID + " text unique not null, "
                    + KEY_TABLE_CAT_NAME + " text not null)");


            // Create the Countries Table
            db.execSQL("create table "
                    + NAME_TABLE_COUNTRIES + " (" + KEY_ROWID
                    + " integer primary key autoincrement, "
                    + KEY_COUNTRIES_FG_NAME + " text not null, "
                    + KEY_COUNTRIES_DISPLAY_NAME + " text not null, "
                    + KEY_COUNTRIES_IMAGE + " text not null)");

            // Create the Team Categories Table
            db.execSQL("create table "
                    + NAME_TABLE_TEAM_CATS + " (" + KEY_ROWID + " integer primary key, "
                    + KEY_TEAM_CAT_ID + " text unique not null, "
                    + KEY_TEAM_NAME + " text not null,"
                    + KEY_TEAM_FG + " text not null)");
            // Create the Favourites Table
            db.execSQL("create table "
                    + NAME_TABLE_FAVOURITES + " (" + KEY_ROWID + " integer primary key, "
                    + KEY_FAVOURITES_CAT_ID + " text unique not null, "
                    + KEY_FAVOURITES_NAME + " text not null,"
                    + KEY_FAVOURITES_FG + " text not null,"
                    + KEY_FAVOURITES_TEAM + " text not null)");


        }


        /**
         * Ignores the version numbers and rebuilds everything from scratch, so any upgrade, from
         * 10 to 11 or from 1 to 11, loses every stored row, favourites and purchases included.
         * Downgrades never reach this method.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // called when DATABASE_VERSION is incremented

            // Clear all tables and recreate them after an upgrade
            Log.i("DatabaseHelper", "UPGRADE DATABASE");
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FANTALK_CHECK);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FANTALK_CONVERSATIONS_CHECK);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FANTALK);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FANTALKCOMMENTS);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_COUNTRIES);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_LEAGUETABLE);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FAVOURITES);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_TEAM_CATS);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FIXTURES);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FIXTURES_CATEGORIES);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_RESULTS);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_LIVE_RESULTS);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_RESULTS_CATEGORIES);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_LIVE_CATEGORIES);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_TABLE_CATEGORIES);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_NEWS);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_FANTALK_NOTIFICATION);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_NOTIFICATION);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_SCOREBOARD);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_EVENTS);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_LIVE_EVENTS);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_LINKS);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_SHOP);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_PURCHASES);
            db.execSQL("DROP TABLE IF EXISTS " + NAME_TABLE_YOUTUBE);
            // Runs after every drop, so the upgraded file again holds all 25 tables, all empty.
            onCreate(db);

        }
    }

}
