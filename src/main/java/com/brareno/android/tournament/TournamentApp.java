/*
 * Application subclass that sets up process-wide state on launch and then serves it through static
 * getters and setters. onCreate runs in a required order: it stores the context first, because
 * reading Consts triggers that class's resource loading through getContext(); it then prepares the
 * storage directory, finishes Consts.VIDEO_FILE_PATH, builds the shared Gson with custom
 * deserializers, and calls TournamentPrefs.setIsFirstRun, which is also what gives TournamentPrefs
 * its preferences handle. The remaining static fields are reset so each process starts with an
 * empty tournament list and no selected tournament. Several accessors dereference the selected
 * tournament, so they need setCurrentlySelectedTournament to have been given a non-null value
 * first.
 */
package com.brareno.android.tournament;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brareno.android.tournament.content.MainMenuContent;
import com.brareno.android.tournament.content.MyTeamsDetailContent;
import com.brareno.android.tournament.content.SettingsMenuContent;
import com.brareno.android.tournament.gson.BaseStreamItem;
import com.brareno.android.tournament.gson.CanWrite;
import com.brareno.android.tournament.gson.FlightStages;
import com.brareno.android.tournament.gson.MobileProductsPayload;
import com.brareno.android.tournament.gson.Scores;
import com.brareno.android.tournament.gson.SubVenue;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.gson.Tournaments;
import com.brareno.android.tournament.gson.deserializers.CanWriteDeserializer;
import com.brareno.android.tournament.gson.deserializers.FlightStagesDeserializer;
import com.brareno.android.tournament.gson.deserializers.ScoresDeserializer;
import com.brareno.android.tournament.gson.deserializers.StreamDeserializer;
import com.brareno.android.tournament.utils.BitpmapUtility;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * All state lives in static fields, so it is shared by every caller and lasts as long as the
 * process.
 */
public class TournamentApp extends Application {
	
	/**
	 * Created once in onCreate and never replaced; setTournaments changes its list in place, so
	 * references already handed out see new data.
	 */
	private static Tournaments sTournaments;
	private static MainMenuContent sMainMenuContent;
	private static SettingsMenuContent sSettingsMenuContent;
	/**
	 * TRUE both here and again in onCreate.
	 */
	private static Boolean sShouldDisplayBrackets = Boolean.TRUE;
	private static TournamentApp sInstance;
	/**
	 * Set at the very start of onCreate; Consts and TournamentPrefs depend on it being non-null.
	 */
	private static Context sContext;
	/**
	 * Null until onCreate builds it; TournamentPrefs uses this instance for all JSON reads and
	 * writes, so its registered deserializers apply there too.
	 */
	private static Gson sGson = null;
	/**
	 * Null after onCreate until a caller selects a tournament; getTimeZone,
	 * hasWritePermissionCurrentTournament and the TournamentPrefs team methods all dereference it.
	 */
	private static Tournament sCurrentlySelectedTournament;
	private static MobileProductsPayload sMobileProducts;
	private static MyTeamsDetailContent sMyTeamsContent;
	private static ArrayList<SubVenue> sSubvenues;
	
	// Brightness properties of the header image.
	// This allows the app to layer color text over the header image and ensure that the header will
	// still be readable.
	//True if the header image is determined to be bright.
	public static boolean sIsHeaderImageBright;
	// The color (white or black) to be applied to drawables on the header.
	public static int sActionIconColor;
	
	public static Gson getGsonInstance() {
		return sGson;
	}
	
	public static TournamentApp getInstance() {
		return sInstance;
	}
	
	public static Tournaments getTournaments() {
		return sTournaments;
	}
	
	/**
	 * Copies contents rather than swapping the object, so the held instance stays the same. It
	 * needs onCreate to have run and a non-null argument; passing the held instance itself leaves
	 * the list empty, because clear runs before addAll reads it.
	 */
	public static void setTournaments(Tournaments tournaments) {
		sTournaments.getResult().clear();
		sTournaments.getResult().addAll(tournaments.getResult());
	}
	
	public static Tournament getCurrentlySelectedTournament() {
		return sCurrentlySelectedTournament;
	}
	
	public static void setCurrentlySelectedTournament(Tournament newTournament) {
		sCurrentlySelectedTournament = newTournament;
	}
	
	public static TimeZone getTimeZone() {
		// TimeZone.getTimeZone falls back to GMT for an id it does not recognize, so a bad
		// timezone string from the tournament yields GMT rather than an error.
		return TimeZone.getTimeZone(getCurrentlySelectedTournament().getTimezone());
	}
	
	public static MainMenuContent getMainMenuContent() {
		return sMainMenuContent;
	}

	public static MobileProductsPayload getMobileProductsPayload() {
		return sMobileProducts;
	}
	
	public static void setMobileProductsPayload(MobileProductsPayload newMobileProducts) {
		sMobileProducts = newMobileProducts;
	}
	
	public static MyTeamsDetailContent getMyTeamsContent() {
		return sMyTeamsContent;
	}
	
	public static Boolean getShouldDisplayBrackets() {
		return sShouldDisplayBrackets;
	}
	
	public static void setShouldDisplayBrackets(Boolean shouldDisplayBrackets) {
		sShouldDisplayBrackets = shouldDisplayBrackets;
	}
	
	public static SettingsMenuContent getSettingsMenuContent() {
		return sSettingsMenuContent;
	}
	
	public static boolean hasWritePermissionCurrentTournament() {
		// Reads a flag stored under the tournament's id as the key; a tournament never granted
		// write access reads as false.
		return TournamentPrefs.getTourneyWritePermission(sContext, getCurrentlySelectedTournament().getId());
	}
	
	public static ArrayList<SubVenue> getSubVenues() {
		return sSubvenues;
	}
	
	/**
	 * Keeps the given list reference, so later changes the caller makes to that list show up here.
	 */
	public static void setSubVenues(ArrayList<SubVenue> subvenues) {
		sSubvenues = subvenues;
	}
	
	/**
	 * Get the application context.
	 * 
	 */
	public static Context getContext() {
		return sContext;
	}

	@Override
	public void onCreate() {
		// The superclass call comes first, as the platform requires for onCreate.
		super.onCreate();
		// Must come before the first use of Consts below, since Consts loads its resources through
		// getContext() during class initialization.
		sContext = this;
		
		// Fabric Crashlytics setup
		if(!getResources().getBoolean(R.bool.debug))
			Fabric.with(this, new Crashlytics());
		
		// Create the apps local storage directory if not present.
		File appDir = new File(Consts.APP_DIR);
		// mkdir creates only the last directory in the path, so the parent external storage
		// directory must already exist.
		if (!appDir.exists())
			appDir.mkdir();
		
		// Append camera record type to the file name for the recorded video.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// API level is above 10, use mp4
			Consts.VIDEO_FILE_PATH = Consts.VIDEO_FILE_PATH.concat(".mp4");
		} else {
			// Devices at API 10 or lower get ".3gp", while API 11 and up get ".mp4"; for example
			// API 15 turns the base path into the base path plus ".mp4". The append changes the
			// static field, so it relies on onCreate running once per process.
			Consts.VIDEO_FILE_PATH = Consts.VIDEO_FILE_PATH.concat(".3gp");
		}
		
		// Registering custom deserializers
		sGson = new GsonBuilder()
		.registerTypeAdapter(Scores.class, new ScoresDeserializer())
		.registerTypeAdapter(FlightStages.class, new FlightStagesDeserializer())
		.registerTypeAdapter(BaseStreamItem[].class, new StreamDeserializer())
		.registerTypeAdapter(CanWrite.class, new CanWriteDeserializer())
		.create();
		
		// Set first run
		TournamentPrefs.setIsFirstRun(getApplicationContext(), true);
		
		// The setIsFirstRun call just above also creates TournamentPrefs' shared preferences and
		// editor, so it must stay ahead of any other TournamentPrefs use. Each process then starts
		// with no products payload, an empty tournament list and no selected tournament.
		sMobileProducts = null;
		//Initialize tournaments to empty Object
		sTournaments = new Tournaments();
		//Initialize the currently selected tournament Object to null
		sCurrentlySelectedTournament = null;
		//Initialize Drawer menu
		sMainMenuContent = new MainMenuContent(sContext);
		//Initiallize Preferences menu
		sSettingsMenuContent = new SettingsMenuContent();
		//Initialize My Teams menu
		sMyTeamsContent = new MyTeamsDetailContent(getApplicationContext());
		//Initialize Display Brackets boolean
		sShouldDisplayBrackets = Boolean.TRUE;
	
		// getInstance returns null until this point, even though the context was stored much
		// earlier. The header image brightness is then measured once, and the icon color is chosen
		// so icons contrast with it: a bright header gives black icons, a dark one white.
		sInstance = this;
	
		// Set the color for action drawables depending on the brightness of the header image.
		sIsHeaderImageBright = BitpmapUtility.isBright(this, R.drawable.header);
	    // Set the action icons to be white if the background image used in the header is determined 
	    // to be dark and black if determined to be light.
		sActionIconColor = sIsHeaderImageBright ? Color.BLACK : Color.WHITE;
	}
}
