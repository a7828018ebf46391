/*
 * Builds the header arrays that callers pass to WebServiceRequest for the operation types that
 * carry headers. Two builders send fixed accept, API token and version headers, and one of them
 * adds Basic authorization from stored user data. The other two send a client id, the current
 * timestamp and a key derived from that timestamp, which each call computes anew.
 */
package com.brareno.android.tournament.webservices;

import android.content.Context;
import android.util.Log;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.utils.AuthKeyGenerator;

import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class WebServiceUtils {
	
	private static final String TAG = WebServiceUtils.class.getSimpleName();
	
	private WebServiceUtils(){}

	public static Header[] prepareNginHeaders(){
		Header[] headers = new BasicHeader[]{
				new BasicHeader(
						Consts.HEADER_ACCEPT_NAME, 
						Consts.HEADER_ACCEPT_VALUE), 
				new BasicHeader(
						Consts.HEADER_NGIN_API_TOKEN_NAME, Consts.API_TOKEN), 
				new BasicHeader(
						Consts.HEADER_NGIN_API_VERSION_NAME, 
						Consts.NGIN_API_VERSION)};
		return headers;
	}
	
	/**
	 * Adds a Basic authorization header built from the stored user data, if there is any
	 */
	public static Header[] prepareAuthNginHeaders(Context context){
		// Sized for four headers: when no user data is stored, the last slot stays null and
		// callers receive an array ending in a null entry.
		BasicHeader[] headers = new BasicHeader[4];
		headers[0] = new BasicHeader(
				Consts.HEADER_ACCEPT_NAME, 
				Consts.HEADER_ACCEPT_VALUE);
		headers[1] = new BasicHeader(
				Consts.HEADER_NGIN_API_TOKEN_NAME, Consts.API_TOKEN);
		headers[2] = new BasicHeader(
				Consts.HEADER_NGIN_API_VERSION_NAME, Consts.NGIN_API_VERSION);
		if (TournamentPrefs.getEncodedUserData(context) != null)
			headers[3] = new BasicHeader("Authorization", 
				"Basic " + TournamentPrefs.getEncodedUserData(context));
		else
			Log.w(TAG, "No authorization data in shared prefs, are we logged out?");
		return headers;
	}
	
	public static Header[] prepareUnAuthHeaders(){
		// Whole seconds since the epoch; for example, 1234567 ms gives "1234". The same string
		// generates the key and is sent as the timestamp header, so both come from this one value.
		String timeInSeconds = ""+Calendar.getInstance().getTimeInMillis()/1000;
		String authKey = AuthKeyGenerator.generateAuthKey2(timeInSeconds);
		Header[] headers = new BasicHeader[]{
				new BasicHeader(
						Consts.HEADER_ACCEPT_NAME, Consts.AUTH_HEADER_ACCEPT_VALUE),
				new BasicHeader(
						Consts.AUTH_HEADER_API_TOKEN, Consts.API_TOKEN),
				new BasicHeader(
						Consts.AUTH_HEADER_CLIENT_ID, Consts.USER_SERVICE_OAUTH_IDENTIFIER),
				new BasicHeader(
						Consts.AUTH_HEADER_TIMESTAMP, timeInSeconds),
				new BasicHeader(
						Consts.AUTH_HEADER_KEY, authKey)
		};
		return headers;
		
	}
	
	public static Header[] prepareAuthStatNginHeaders() {
		// Same scheme as prepareUnAuthHeaders, differing only in the literal Accept value.
		String timeInSeconds = ""+ Calendar.getInstance().getTimeInMillis()/1000;
		String authKey = AuthKeyGenerator.generateAuthKey2(timeInSeconds);
		
		// *** Custom header
		Header[] headers = new BasicHeader[]{
				new BasicHeader(
						Consts.HEADER_ACCEPT_NAME, 
						"application/vnd.stat-ngin.v2,application/json"),
				new BasicHeader(
						Consts.AUTH_HEADER_API_TOKEN, Consts.API_TOKEN),
				new BasicHeader(
						Consts.AUTH_HEADER_CLIENT_ID, Consts.USER_SERVICE_OAUTH_IDENTIFIER),
				new BasicHeader(
						Consts.AUTH_HEADER_TIMESTAMP, timeInSeconds),
				new BasicHeader(
						Consts.AUTH_HEADER_KEY, authKey)
				};		
		return headers;
	}
}
