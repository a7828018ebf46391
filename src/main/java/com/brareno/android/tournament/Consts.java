/*
 * Holds app-wide settings as static fields, nearly all read from Android resources when the class
 * is first loaded, so changing a value means editing a resource rather than this code. Loading
 * goes through TournamentApp.getContext(), so nothing may touch these fields before
 * TournamentApp.onCreate has stored its context; otherwise the class initializer fails on a null
 * context. Fields initialize in textual order, which lets later ones build on earlier ones such as
 * APP_NAME and APP_DIR. Two groups are not final: VIDEO_FILE_PATH gets its extension appended by
 * TournamentApp.onCreate, and the user service OAuth pair is chosen by the static initializer at
 * the end.
 */
package com.brareno.android.tournament;

import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

// Project constants
public class Consts {

	// Package resources
	private static Resources res = TournamentApp.getContext().getResources();
	
	// APP Constants and resources
	
	// Log tag for debugging.
    public static final String LOG_TAG = res.getString(R.string.LOG_TAG);
    
    // Indicates if the build is a debug build.
    public final static boolean IS_DEBUG_BUILD = res.getBoolean(R.bool.IS_DEBUG_BUILD);
	
	// The app display name
	public static final String APP_NAME = res.getString(R.string.STORE_NAME);
	
	// Static cell text
	public static final String ABOUT_CELL_TEXT = res.getString(R.string.about_cell_text, APP_NAME);
	/**
	 * Unlike ABOUT_CELL_TEXT, which is formatted with APP_NAME and so depends on APP_NAME being
	 * declared above it, these two cell texts take no format arguments.
	 */
	public static final String PUSH_CELL_TEXT = res.getString(R.string.push_cell_text);
	public static final String TELL_CELL_TEXT = res.getString(R.string.tell_cell_text);

	// Tell a friend
	public static final String SHARE_TELL_A_FRIEND_SUBJECT = res.getString(R.string.share_tell_a_friend_subject, APP_NAME);
	/**
	 * The subject is formatted with APP_NAME, while the body is used exactly as the resource gives
	 * it.
	 */
	public static final String SHARE_TELL_A_FRIEND_BODY = res.getString(R.string.SHARE_TELL_A_FRIEND_BODY);
	
	// The CMS base URL
    public static final String BASE_CMS_URL = res.getString(R.string.BASE_CMS_URL);
	
		
	// Product information
    public static final String PRODUCT_ID = "android_" + res.getString(R.string.PRODUCT_NAME) + "_" + res.getString(R.string.PRODUCT_ID_SUFFIX);
    public static final String PRODUCT_NUMBER =	res.getString(R.string.PRODUCT_NUMBER);
    /**
     * The same resource forms the middle of PRODUCT_ID, so a name "x" with suffix "y" gives
     * PRODUCT_ID "android_x_y" and PRODUCT_NAME "x".
     */
    public static final String PRODUCT_NAME = res.getString(R.string.PRODUCT_NAME);
    /**
     * Boxed from the int that getInteger returns, so callers comparing it with another Integer
     * should use equals rather than ==.
     */
    public static final Integer OWNER_ORG_ID = res.getInteger(R.integer.OWNER_ORG_ID);
    public static final String BOSS_PRODUCT_KEY = res.getString(R.integer.BOSS_PRODUCT_KEY);
	
	// The node id of the news page for this project
    public static final int NEWS_PAGE_NODE_ID = res.getInteger(R.integer.NEWS_PAGE_NODE_ID);
    
    // The node id of the events page for this project
    public static final int EVENT_PAGE_NODE_ID = res.getInteger(R.integer.EVENT_PAGE_NODE_ID);
	
	// API base url
	public static final String API_BASE_URL = res.getString(R.string.API_BASE_URL);
	
	// Time format strings
	public static final String GENERAL_TIME_FORMAT_STRING = res.getString(R.string.GENERAL_TIME_FORMAT_STRING);
	
	// Header names
	public static final String HEADER_ACCEPT_NAME = res.getString(R.string.HEADER_ACCEPT_NAME);
	/**
	 * Name and value pairs are kept as separate fields; callers set the header by combining
	 * HEADER_ACCEPT_NAME with this value.
	 */
	public static final String HEADER_ACCEPT_VALUE = res.getString(R.string.HEADER_ACCEPT_VALUE);
	public static final String HEADER_NGIN_API_TOKEN_NAME = res.getString(R.string.HEADER_NGIN_API_TOKEN_NAME);
	public static final String HEADER_NGIN_API_VERSION_NAME = res.getString(R.string.HEADER_NGIN_API_VERSION_NAME);
	
	// API constants
	public static final String NGIN_API_VERSION = res.getString(R.string.NGIN_API_VERSION);
	
	// Authentication API
	public final static String AUTH_HEADER_ACCEPT_VALUE = res.getString(R.string.AUTH_HEADER_ACCEPT_VALUE);
	/**
	 * Header values used by the authentication API, kept apart from the general
	 * HEADER_ACCEPT_VALUE above.
	 */
	public final static String AUTH_HEADER_API_TOKEN = res.getString(R.string.AUTH_HEADER_API_TOKEN);
	public final static String AUTH_HEADER_CLIENT_ID = res.getString(R.string.AUTH_HEADER_CLIENT_ID);
	public final static String AUTH_HEADER_TIMESTAMP = res.getString(R.string.AUTH_HEADER_TIMESTAMP);
	public final static String AUTH_HEADER_KEY = res.getString(R.string.AUTH_HEADER_KEY);
	
	// Flight Stages
	public static final String FLIGHT_STAGE_POOL = res.getString(R.string.FLIGHT_STAGE_POOL); 
	/**
	 * Stage names are plain resource strings, so any comparison against server data must match the
	 * resource text exactly.
	 */
	public static final String FLIGHT_STAGE_SINGLE_ELIMINATION = res.getString(R.string.FLIGHT_STAGE_SINGLE_ELIMINATION); 
	public static final String FLIGHT_STAGE_DOUBLE_ELIMINATION = res.getString(R.string.FLIGHT_STAGE_DOUBLE_ELIMINATION);
	
	// Date format Strings
	// Hours and minutes date format.
	public static final String HOURS_MINUTES_DATE_FORMAT = res.getString(R.string.HOURS_MINUTES_DATE_FORMAT); 
	// Standard date format.
	public static final String DATE_FORMAT = res.getString(R.string.DATE_FORMAT);
	// Readable date format
	public static final String READABLE_DATE_FORMAT = res.getString(R.string.READABLE_DATE_FORMAT);
	// Month, date and time format
	public static final String FORMAT_MONTH_DATE_AT_TIME = res.getString(R.string.FORMAT_MONTH_DATE_AT_TIME);
	// The default locale to be used for date formats. 
	public static final Locale LOCALE = res.getBoolean(R.bool.SUPPORT_MULTIPLE_LOCALES) ? Locale.getDefault() : Locale.US;
	
	// Debug log tag for debugging.
    public static final String DEBUG_TAG = res.getString(R.string.DEBUG_TAG);
    
    // Item count used with the event query.
    public static final int EVENT_QUERY_ITEM_COUNT = res.getInteger(R.integer.EVENT_QUERY_ITEM_COUNT);
    
    // POST related parameters
    public static final String API_STRING_BOUNDARY = res.getString(R.string.API_STRING_BOUNDARY);
    /**
     * Multipart POST settings; the boundary and content type come from resources, so a request
     * body must use the same boundary text it declares.
     */
    public static final String MULTIPART_BOUNDRY = res.getString(R.string.MULTIPART_BOUNDRY);
    public static final String IMAGE_JPEG = res.getString(R.string.IMAGE_JPEG);
    
    // Fragment data keys
    public final static String KEY_FRAGMENT_DATA_OBJECT = res.getString(R.string.KEY_FRAGMENT_DATA_OBJECT);
    /**
     * Keys used to pass data and tags between fragments; sender and receiver must read the same
     * constant for the lookup to match.
     */
    public final static String KEY_FRAGMENT_TAG = res.getString(R.string.KEY_FRAGMENT_TAG);
    /**
     * Stream item type names, one per kind of content the stream can hold.
     */
    public final static String STREAM_TYPE_POST = res.getString(R.string.STREAM_TYPE_POST);
    public final static String STREAM_TYPE_GALLERY_PHOTO = res.getString(R.string.STREAM_TYPE_GALLERY_PHOTO);
    public final static String STREAM_TYPE_EVENT = res.getString(R.string.STREAM_TYPE_EVENT);
    public final static String STREAM_TYPE_GAME = res.getString(R.string.STREAM_TYPE_GAME);
    public final static String STREAM_TYPE_VIDEO = res.getString(R.string.STREAM_TYPE_VIDEO);
    
    // Application directory and file paths.
    public final static String APP_DIR = Environment.getExternalStorageDirectory().getPath() + File.separatorChar 
    		+ res.getString(R.string.APP_DIR);
	/**
	 * Not final because TournamentApp.onCreate appends ".mp4" or ".3gp" to it once per process; a
	 * read before that sees the path without an extension. The resource is joined to APP_DIR with
	 * no separator added, so any separator must be part of the resource string, as for the
	 * thumbnail and photo paths below.
	 */
	public static String VIDEO_FILE_PATH = APP_DIR + res.getString(R.string.VIDEO_FILE_PATH);
	public final static String VIDEO_FILE_THUMB_PATH = APP_DIR + res.getString(R.string.VIDEO_FILE_THUMB_NAME);
	public static final String PHOTO_FILE_PATH = APP_DIR + res.getString(R.string.PHOTO_FILE_NAME);
	
	/**
	 * Preference key under which TournamentPrefs stores the authenticated user's JSON; its
	 * presence alone is what TournamentPrefs.isLoggedIn checks.
	 */
	public static final String AUTH_DATA_KEY = res.getString(R.string.AUTH_DATA_KEY);
	
	// Site id key
	public final static String SITE_ID_KEY = res.getString(R.string.SITE_ID_KEY);
	
	// Announcement id to view
	public final static String ANNOUNCEMENT_ID_KEY = res.getString(R.string.ANNOUNCEMENT_ID_KEY);
	
	// The different notification styles available.
	public final static int NOTIFICATION_SUCCESS = res.getInteger(R.integer.NOTIFICATION_SUCCESS);
	/**
	 * Notification style codes are resource integers, so two styles only differ if their resources
	 * hold different numbers.
	 */
	public final static int NOTIFICATION_ERROR = res.getInteger(R.integer.NOTIFICATION_ERROR);
	public final static int NOTIFICATION_WARNING = res.getInteger(R.integer.NOTIFICATION_WARNING);
	
	// The delay before hiding a notification automatically.
	public final static int NOTIFICATION_HIDE_DELAY = res.getInteger(R.integer.NOTIFICATION_HIDE_DELAY);
	
	// The api token.
	public final static String API_TOKEN = res.getString(R.string.API_TOKEN);
	
	// The user service OAuth key/secret
	public static String USER_SERVICE_OAUTH_IDENTIFIER;
	/**
	 * Left unassigned here; the static initializer below fills both from the same server variant,
	 * so the identifier and secret always come as a matching pair.
	 */
	public static String USER_SERVICE_OAUTH_SECRET;

	// The age in years for the age gate to be verified against.
	public final static int AGE_GATE = res.getInteger(R.integer.AGE_GATE_YEARS);
	
	// Flag to include location tool
	public final static boolean ENABLE_LOCATION_TOOL = res.getBoolean(R.bool.ENABLE_LOCATIONS_TOOL);
	
	// The locations tool name
	public final static String LOCATION_TOOL_DISPLAY_NAME = res.getString(R.string.LOCATION_TOOL_DISPLAY_NAME);
	
	// Url to open for sponsor code lookup
	public final static String SPONSOR_TOOL_URL = res.getString(R.string.SPONSORS_TOOL_URL);
	
	// Static Initializer
	static {
		// User service OAuth credential handling
		if(res.getString(R.string.SERVER_VARIANT).equals("prod")) {
			// Only the exact string "prod" selects this production pair.
			USER_SERVICE_OAUTH_IDENTIFIER = res.getString(R.string.USER_SERVICE_OAUTH_IDENTIFIER_PROD);
			USER_SERVICE_OAUTH_SECRET = res.getString(R.string.USER_SERVICE_OAUTH_SECRET_PROD);
		}
		else {
			// Any other SERVER_VARIANT value, including a misspelling, selects the stage pair.
			USER_SERVICE_OAUTH_IDENTIFIER = res.getString(R.string.USER_SERVICE_OAUTH_IDENTIFIER_STAGE);
			USER_SERVICE_OAUTH_SECRET = res.getString(R.string.USER_SERVICE_OAUTH_SECRET_STAGE);
		}
	}
}
