/*
 * Stores app settings and cached data in one private SharedPreferences file: first-run and push
 * flags, the GCM token, the tournament list, each tournament's saved teams, login data, and a few
 * ids. Objects are stored as JSON through TournamentApp's shared Gson, and team lists are keyed by
 * the currently selected tournament's id. The preferences handle and its single shared editor are
 * created only by setIsFirstRun, which TournamentApp.onCreate calls, so every other method depends
 * on that call having run first. Most methods ignore their Context or Activity argument. Writes
 * use commit, which reports success, except the age gate and write permission setters, which use
 * apply.
 */
package com.brareno.android.tournament;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.gson.Team;
import com.brareno.android.tournament.gson.Teams;
import com.brareno.android.tournament.gson.Tournaments;

/**
 * Every method is static and works on the two shared fields below.
 */
public class TournamentPrefs {
	private final static String TAG = TournamentPrefs.class.getSimpleName();
	
	/**
	 * Assigned only in setIsFirstRun; any other method called before it throws a
	 * NullPointerException.
	 */
	private static SharedPreferences sPrefs;
	/**
	 * One editor is reused by all setters; each setter commits or applies its own change right
	 * after staging it.
	 */
	private static SharedPreferences.Editor sEditor;
	
	// Shared Preference identifiers
	private final static String PREFS_NAME = "UsaCupPrefs";
	private final static String PREFS_STORED_TOURNAMENTS = "STORED_TOURNAMENTS";
	/**
	 * Used as a prefix: the stored key is this name, then "_", then the push object's id, giving
	 * one flag per object.
	 */
	private final static String PREFS_HAS_PUSH = "PREFS_HAS_PUSH";
	private final static String PREFS_STORED_GCM_TOKEN = "STORED_GCM_TOKEN";
	/**
	 * Followed directly by the selected tournament's id, so each tournament keeps its own team
	 * list.
	 */
	private final static String PREFS_MY_TEAMS = "MY_TEAMS_";
	private final static String PREFS_HAS_REGISTERED_PUSH = "PREFS_HAS_REGISTERED_PUSH";
	private final static String PREFS_PASSED_AGE_GATE = "PASSED_AGED_GATE";
	private final static String PREFS_FIRST_RUN = "FIRST_RUN";
	
	
	/**
	 * Besides saving the flag, this opens the preferences file and creates the shared editor,
	 * which all later calls need.
	 */
	public static boolean setIsFirstRun(Context context, boolean isFirstRun) {
		sPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sEditor = sPrefs.edit();
		sEditor.putBoolean(PREFS_FIRST_RUN, isFirstRun);
		
		return sEditor.commit();
	}
	
	public static boolean getIsFirstRun(Context context) {
		// Defaults to true when the flag was never stored.
		return sPrefs.getBoolean(PREFS_FIRST_RUN, true);
	}
	
	public static boolean setHasPushRegistered(Context context, boolean hasRegistered) {
		sEditor.putBoolean(PREFS_HAS_REGISTERED_PUSH, hasRegistered);
		
		return sEditor.commit();
	}
	
	public static boolean getHasPushRegistered(Context context) {
		return sPrefs.getBoolean(PREFS_HAS_REGISTERED_PUSH, false);
	}
	
	public static boolean setHasPushNotifications(Context context, String pushObjectId, boolean hasPush) {
		sEditor.putBoolean(PREFS_HAS_PUSH + "_" + pushObjectId, hasPush);
		
		return sEditor.commit();
	}
	
	public static boolean getHasPushNotifications(Context context, String pushObjectId) {
		// Defaults to true, so push counts as on for an object until it is explicitly turned off.
		return sPrefs.getBoolean(PREFS_HAS_PUSH + "_" + pushObjectId, true);
	}
	
	public static boolean setGcmToken(Context context, String token) {
		sEditor.putString(PREFS_STORED_GCM_TOKEN, token);
		
		return sEditor.commit();
	}
	
	public static String getGcmToken(Context context) {
		// Null means no token has been stored yet.
		return sPrefs.getString(PREFS_STORED_GCM_TOKEN, null);
	}
	
	public static boolean setTournaments(Activity callingActivity, Tournaments tournamentsFromServer) {
		// Serialized with the shared Gson, so TournamentApp.onCreate must have built it; the
		// Activity argument is not used.
		String tournamentsFromServerString = TournamentApp.getGsonInstance().toJson(tournamentsFromServer, Tournaments.class);
		sEditor.putString(PREFS_STORED_TOURNAMENTS, tournamentsFromServerString);
		
		return sEditor.commit();
	}
	
	/**
	 * Returns null when no list was ever stored; otherwise a new object parsed from the cached
	 * JSON, not the instance held by TournamentApp.
	 */
	public static Tournaments checkTournaments(Activity callingActivity) {
		Tournaments result = null;
		String tournamentsString = sPrefs.getString(PREFS_STORED_TOURNAMENTS, null);
		
		if (tournamentsString != null) {
			result = TournamentApp.getGsonInstance().fromJson(tournamentsString, Tournaments.class);
		}
		
		return result;
	}
	
	/**
	 * Matches by team id with equals, so a different Team object with the same id still counts.
	 * With no saved list the answer is false.
	 */
	public static boolean checkIfTeamIsInMyTeams(Activity callingActivity, Team newTeam) {
		boolean alreadyExists = false;
		Teams myTeams = getMyTeams(callingActivity);
		
		if (null == myTeams) {
			return alreadyExists;
		}
		
		for (Team currentTeam : myTeams.getResult()) {
			if (currentTeam.getId().equals(newTeam.getId())) {
				alreadyExists = true;
			}
		}
		
		return alreadyExists;
	}
	
	/**
	 * Returns all teams in the tournament that are not in My Teams; for example all {1, 2, 3} with
	 * saved {2} gives {1, 3}. With no saved list the input itself is returned rather than a copy,
	 * and a null input gives null.
	 */
	public static Teams getTeamsWithoutMyTeams(Activity callingActivity, Teams allTeamsInTourney) {
		boolean duplicateFound = false;
		Teams result = new Teams();
		Teams myTeams = getMyTeams(callingActivity);
		
		if (null == myTeams) {
			return allTeamsInTourney;
		} else if (null == allTeamsInTourney) {
			return null;
		}
		
		for (Team currentTeam : allTeamsInTourney.getResult()) {
			for (Team myTeam : myTeams.getResult()) {
				if (currentTeam.getId().equals(myTeam.getId())) {
					duplicateFound = true;
					break;
				}
			}
			
			if (duplicateFound) {
				// The flag is reset here so one match does not make every later team look like a
				// duplicate and drop it.
				duplicateFound = false;
			} else {
				result.addTeam(currentTeam);
			}
		}
		
		return result;
	}
	
	/**
	 * Reads the saved list, appends, and writes it all back; it does not check for duplicates,
	 * which is what checkIfTeamIsInMyTeams is for.
	 */
	public static boolean addTeamToMyTeams(Activity callingActivity, Team newTeam) {
		Teams myTeams = getMyTeams(callingActivity);
		
		if (myTeams == null) {
			myTeams = new Teams();
		}
		
		myTeams.addTeam(newTeam);
		String myTeamsString = TournamentApp.getGsonInstance().toJson(myTeams, Teams.class);
		// The key uses the selected tournament's id, so a tournament must be selected or this
		// throws.
		sEditor.putString(PREFS_MY_TEAMS + TournamentApp.getCurrentlySelectedTournament().getId(), myTeamsString);
		
		return sEditor.commit();
	}
	
	/**
	 * The index refers to the order of the saved list as getMyTeams returns it.
	 */
	public static boolean removeTeamFromMyTeams(Activity callingActivity, int index) {
		boolean result = false;
		Teams myTeams = getMyTeams(callingActivity);
		
		if (myTeams == null) {
			// With nothing saved there is nothing to remove, so false is returned and nothing is
			// written.
			Log.e(TAG, "Unknown state inside shared prefs removeTeamFromMyTeams called with no teams list");
			return result;
		}
		
		myTeams.removeTeam(index);
		String myTeamsString = TournamentApp.getGsonInstance().toJson(myTeams, Teams.class);
		sEditor.putString(PREFS_MY_TEAMS + TournamentApp.getCurrentlySelectedTournament().getId(), myTeamsString);
		
		return sEditor.commit();
	}
	
	public static Teams getMyTeams(Activity callingActivity) {
		Teams result = null;
		// Needs a selected tournament; the key is the My Teams prefix plus that tournament's id.
		String myTeamsString = sPrefs.getString(PREFS_MY_TEAMS + TournamentApp.getCurrentlySelectedTournament().getId(), null);
		
		// A missing list is returned as null rather than an empty Teams, so callers must check for
		// null.
		if (null == myTeamsString) {
			Log.e(TAG, "User doesn't have any saved teams");
		} else {
			result = TournamentApp.getGsonInstance().fromJson(myTeamsString, Teams.class);
		}
		
		return result;	
	}
	
	/**
	 * Convenience method for retrieving the auth data stored locally.
	 * @param applicationContext
	 */
	public static AuthenticationItem getAuthData(Context applicationContext) {
		AuthenticationItem authenticationItem = null;
		// Returns null when the key is absent; otherwise the saved JSON is parsed back into an
		// AuthenticationItem.
		if(sPrefs.contains(Consts.AUTH_DATA_KEY)) {
			// Retrieve the auth data object from local storage.
			String authenticatedDataJson = sPrefs.getString(Consts.AUTH_DATA_KEY, null);
			authenticationItem = TournamentApp.getGsonInstance().fromJson(authenticatedDataJson, AuthenticationItem.class);
		}
		return authenticationItem;
	}
	
	/**
	 * Convenience method for clearing the authenticated user from local storage.
	 * @param applicationContext
	 */
	public static void clearAuthData(Context applicationContext) {
		// Removes the key only if it exists, so clearing twice is harmless.
		if(sPrefs.contains(Consts.AUTH_DATA_KEY)) {
			// Clear the auth data key and correspond value to clear the user.
			sEditor.remove(Consts.AUTH_DATA_KEY).commit();
		}
	}
	
	/**
	 * Convenience method for saving authenticated user data to app prefs.
	 * @param applicationContext
	 * @param password
	 * @param authenticationData
	 */
	public static void saveAuthData(Context applicationContext, String password, AuthenticationItem authenticationData) {
		// Save the password to the authenticated object
		authenticationData.setPassword(password);
		// Set the authenticated user data to be retained between app launches.
		sEditor.putString(Consts.AUTH_DATA_KEY, TournamentApp.getGsonInstance().toJson(authenticationData, AuthenticationItem.class)).commit();
	}
	
	/**
	 * Convenience method for checking if there is authenticated user data saved in local storage.
	 */
	public static boolean isLoggedIn() {
		// Checks only that the key exists, not that its JSON can be parsed.
		return sPrefs.contains(Consts.AUTH_DATA_KEY);
	}
	
	/**
	 * Convenience method for setting the site id into local storage.
	 * @param applicationContext
	 * @param siteId
	 */
	public static void saveSiteId(Context applicationContext, String siteId) {
		// Stored with commit through setKeyValue, so the write finishes before this returns.
		setKeyValue(applicationContext, Consts.SITE_ID_KEY, siteId);
	}
	
	/**
	 * Convenience method for clearing the site id from local storage.
	 * @param applicationContext
	 */
	public static void clearSiteId(Context applicationContext) {
		// Removing a key that is not present leaves the preferences unchanged.
		sEditor.remove(Consts.SITE_ID_KEY).commit();
	}
	
	/**
	 * Convenience method for setting the announcement id key and value in local storage.
	 * @param applicationContext
	 * @param id
	 */
	public static void setAnnouncementToView(Context applicationContext, String id) {
		setKeyValue(applicationContext, Consts.ANNOUNCEMENT_ID_KEY, id);
	}
	
	/**
	 * Convenience method for retrieving the announcement id to view key/value from local storage.
	 * @param applicationContext
	 */
	public static String getAnnouncementToView(Context applicationContext) {
		// Returns null when no announcement id is stored.
		return getStringByKey(applicationContext, Consts.ANNOUNCEMENT_ID_KEY);
	}
	
	/**
	 * Convenience method for clearing the announcement id to view key/value from local storage.
	 * @param applicationContext
	 */
	public static void clearAnnouncementToView(Context applicationContext) {
		sEditor.remove(Consts.ANNOUNCEMENT_ID_KEY).commit();
	}
	
	/**
	 * Convenience method for retrieving a String from app preferences by its key.
	 * 
	 * @param applicationContext
	 * @param key
	 * @return the stored value, or null if there is none
	 */
	private static String getStringByKey(Context applicationContext, String key) {
		return sPrefs.getString(key, null);
	}
	
	/**
	 * Convenience method for setting a string value by its key.
	 * @param applicationContext
	 * @param key
	 * @param value
	 */
	private static void setKeyValue(Context applicationContext, String key, String value) {
		// commit writes synchronously and returns a boolean, which this helper does not pass on.
		sEditor.putString(key, value).commit();
	}
	
	/**
	 * Convenience method for returning whether or not the user passed the age gate.
	 * @param context
	 */
	public static boolean getPassedAgeGate(Context context) {
		return sPrefs.getBoolean(PREFS_PASSED_AGE_GATE, false);
	}
	
	/**
	 * Convenience mehtod for setting the passed age gate flag in app preferences.
	 * @param context
	 * @param passedAgeGate
	 */
	public static void setPassedAgeGate(Context context, boolean passedAgeGate) {
		// apply writes in the background, so this returns before the value reaches disk, though
		// later reads in this process already see it.
		sEditor.putBoolean(PREFS_PASSED_AGE_GATE, passedAgeGate).apply();
	}
	
	public static void setTourneyWritePermission(Context context, String tournamentId, boolean hasWritePermission) {
		// The raw tournament id is the key itself, with no prefix, so it shares the key space with
		// every other preference in this file.
		sEditor.putBoolean(tournamentId, hasWritePermission).apply();
	}
	
	public static boolean getTourneyWritePermission(Context context, String tournamentId) {
		// Defaults to false for a tournament never stored.
		return sPrefs.getBoolean(tournamentId, false);
	}
	
	/**
	 * Helper method to base64 encode the user data used to login and return result.
	 * 
	 * @param context
	 * @return the encoded user data, or null if not logged in
	 */
	public static String getEncodedUserData(Context context) {
		// Null unless a login is stored and its JSON parses to a non-null item.
		String userData = null;
		if(isLoggedIn()) {
			// Get the authenticated data object previously saved in preferences
			AuthenticationItem authItem = getAuthData(context);
			if(authItem != null) {
				// Joins user name and password as "name:password" and Base64 encodes it without
				// line breaks; for example "a" and "b" become "a:b" and then "YTpi".
				userData = Base64.encodeToString(String.format("%s:%s", authItem.getUserName(), authItem.getPassword()).getBytes(), Base64.NO_WRAP);
			}
		}
		return userData;
	}
}
