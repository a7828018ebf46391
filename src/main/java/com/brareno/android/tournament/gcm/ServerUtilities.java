/*
 * Registers a GCM token with the push server and subscribes the device to tournament
 * announcements, keeping the stored token and registration flags in TournamentPrefs in step with
 * what the server has accepted. register sends its data as query parameters through
 * createUriRequest. On a 200 reply it stores the token, marks the device registered and calls
 * subscribe for each tournament whose push flag is set. subscribe sends a form-encoded body
 * instead and judges success from the response text. createUriRequest is the one HTTP path for
 * both, and it throws IOException on any non-200 status.
 */
package com.brareno.android.tournament.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * Helper class used to communicate with the push server.
 */
public final class ServerUtilities {

    /**
     * With a value of 1 the loop in register makes a single attempt, and the first failure reaches
     * the i == MAX_ATTEMPTS break before any sleep.
     */
    private static final int MAX_ATTEMPTS = 1;
    /**
     * Base delay for retries; a random 0-999 ms is added, so the first wait falls between 2000 and
     * 2999 ms and then doubles on each retry.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    /**
     * Query parameter names sent to the push/register endpoint.
     */
    private static final String REGISTER_NEW_TOKEN = "new_token";
    private static final String REGISTER_OLD_TOKEN = "old_token";
    private static final String REGISTER_USER_ID   = "user_id";
    private static final String REGISTER_PRODUCT_ID= "product_id";

    /**
     * Tag used on log messages.
     */
    private static final String TAG = ServerUtilities.class.getCanonicalName();

    /**
     * Register this account/device pair within the server.
     */
    public static boolean register(Context context, final String regId) throws UnsupportedEncodingException {
        // When there is no auth record, userId stays 0, and the overload then omits user_id.
        AuthenticationItem auth = TournamentPrefs.getAuthData(context);
        int userId = 0;
        if (auth != null) {
            userId = auth.getId();
        }
        return register(context, regId, userId);
    }

    /**
     * Register this account/device pair within the server.
     */
    public static boolean register(Context context, final String regId, final int userId) throws UnsupportedEncodingException {
        Log.i(TAG, "registering device (regId = " + regId + ")");

        String serverUrl = CommonUtilities.SERVER_URL + "push/register";
        String productId = Consts.PRODUCT_ID;
        String newTokenId = null;
        if (regId != null) {
            // The token is URL-encoded here because createUriRequest appends parameter values to
            // the URL exactly as given.
            newTokenId = URLEncoder.encode(regId, "UTF-8");
        }
        // Example: stored "A" and new "B" sends old_token=A and keeps "A" stored until a 200
        // reply, after which "B" is stored. Stored "B" and new "B" sends no old_token.
        String oldTokenId = TournamentPrefs.getGcmToken(context);
        String sUserId = "";

        if (userId != 0) {
            sUserId = String.valueOf(userId);
        }

        // HashMap has no fixed order, so the order of parameters in the query string can vary from
        // call to call.
        Map<String, String> params = new HashMap<String, String>();
        if (newTokenId != null) {
            params.put(REGISTER_NEW_TOKEN, newTokenId);
        }
        params.put(REGISTER_PRODUCT_ID, productId);
        if (userId != 0) {
            params.put(REGISTER_USER_ID, sUserId);
        }
        // When the tokens differ, the new token is stored only once the server has taken it
        // (below), so old_token is sent again until then.
        if (oldTokenId == null || oldTokenId.equals(newTokenId)) {
            // No differing old token, so store the new one
            TournamentPrefs.setGcmToken(context, newTokenId);
        } else {
            // Otherwise, send the old token along with the new one
            params.put(REGISTER_OLD_TOKEN, URLEncoder.encode(oldTokenId, "UTF-8"));
        }

        // Doubled after each failed attempt, for example 2500, then 5000, then 10000 ms.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Once GCM returns a registration id, we need to register on our server.
        // Retry up to MAX_ATTEMPTS times with exponential backoff.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to register");
            try {
                // Broadcasts progress through DISPLAY_MESSAGE_ACTION so a listening screen can
                // show attempt i of MAX_ATTEMPTS.
                CommonUtilities.displayMessage(context, context.getString(
                        R.string.server_registering, i, MAX_ATTEMPTS));
                // The response body is ignored here, so any 200 reply counts as registered; an
                // error status throws IOException.
                createUriRequest(context, "post", serverUrl, params, null);
                // The server now knows the new token in place of the old one.
                if (newTokenId != null) {
                    TournamentPrefs.setGcmToken(context, newTokenId);
                }
                // Both GCMRegistrar's own server flag and the app's TournamentPrefs flag are set
                // on success.
                GCMRegistrar.setRegisteredOnServer(context, true);
                String message = context.getString(R.string.server_registered);
                CommonUtilities.displayMessage(context, message);
                // This must come before subscribe below. subscribe calls register when this flag
                // is false, so setting it first stops the nested call from registering again.
                TournamentPrefs.setHasPushRegistered(context, true);
                // Subscribe to all tournaments that have push notifications turned on
                List<String> tournamentIds = new ArrayList<String>();
                // If no tournament has push turned on, subscribe gets an empty list and returns
                // false without sending a request; register still returns true.
                for (Tournament t : TournamentApp.getTournaments().getResult()) {
                    if (TournamentPrefs.getHasPushNotifications(context, t.getId())) {
                        tournamentIds.add(t.getId());
                    }
                }
                // Passing "1" asks the server to turn these subscriptions on.
                subscribe(context, regId, tournamentIds, "1");
                return true;
            } catch (IOException e) {
                // Retry on any I/O error
                Log.e(TAG, "Failed to register on attempt " + i, e);
                // After the last attempt there is nothing left to wait for, so the loop ends and
                // the error message below is shown.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted while waiting - exit.
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    // Sets the interrupt flag again so callers further up the stack can still see
                    // the interruption.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        // Reached only after every attempt has failed with an IOException.
        String message = context.getString(R.string.server_register_error, MAX_ATTEMPTS);
        CommonUtilities.displayMessage(context, message);
        return false;
    }

    /**
     * Sends one push/subscribe request that passes the on value for all given tournaments, then
     * records the outcome for each tournament in TournamentPrefs. It returns true only when the
     * reply body contains {"success":true}.
     */
    public static boolean subscribe(Context context, final String gcmToken, List<String> tournamentIds , String on) {
        // An empty list returns false without sending a request or changing any prefs.
        if (tournamentIds.size() == 0) {
            Log.i(TAG, "No tournaments to subscribe to");
            return false;
        }

        // If the device is not yet registered, registration is tried first. Its result is not
        // checked, so the subscribe request is sent either way.
        if (!TournamentPrefs.getHasPushRegistered(context)) {
            try {
                register(context, TournamentPrefs.getGcmToken(context));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, "subscribe device (regId = " + gcmToken + " on= " + on + ")");

        String serverUrl = CommonUtilities.SERVER_URL + "push/subscribe";
        AuthenticationItem auth = TournamentPrefs.getAuthData(context);
        String userId = "";
        if ( auth != null ) {
            userId = String.valueOf(auth.getId());
        }

        String type = "TOURNAMENT_ANNOUNCEMENT";
        // Each tournament adds three fields grouped under its id. For id 7 with on "1" this gives
        // subscriptions[7][][type]=TOURNAMENT_ANNOUNCEMENT&subscriptions[7][][subscribed_object_id]=7&subscriptions[7][][on]=1&.
        String subscriptionsString = "subscriptions[%s][][%s]=%s";
        String productId = Consts.PRODUCT_ID;

        StringBuilder payloadBuilder = new StringBuilder();
        payloadBuilder.append(String.format("product_id=%s", productId));
        payloadBuilder.append("&");
        // user_id is added only when auth data exists.
        if ( auth != null ) {
            payloadBuilder.append(String.format("user_id=%s", userId));
            payloadBuilder.append("&");
        }

        for (String tournamentId : tournamentIds) {
            payloadBuilder.append(String.format(subscriptionsString, tournamentId, "type", type));
            payloadBuilder.append("&");
            payloadBuilder.append(String.format(subscriptionsString, tournamentId, "subscribed_object_id", tournamentId));
            payloadBuilder.append("&");
            payloadBuilder.append(String.format(subscriptionsString, tournamentId, "on", on));
            payloadBuilder.append("&");
        }
        // The token field comes last, so the '&' left by the loop is always followed by a field.
        payloadBuilder.append(String.format("token=%s", gcmToken));

        boolean success = false;
        try {
            // The payload is sent as the request body, and null params means the URL has no query
            // string.
            String response = createUriRequest(context, "post", serverUrl, null, payloadBuilder.toString());
            // This is a plain substring check on the raw response text, not a JSON parse.
            success = response.contains("{\"success\":true}");
            String message;
            if ( success ) {
                message = ("1".equals(on) ? "Registered" : "Unregistered") + " user for tournament " + tournamentIds.toString();
            }
            else {
                message = "Could not register user for tournament " + tournamentIds.toString();
            }
            CommonUtilities.displayMessage(context, message);
            for (String tournamentId : tournamentIds) {
                // Each listed tournament's flag is set to whether the request succeeded, whatever
                // value on had.
                TournamentPrefs.setHasPushNotifications(context, tournamentId, success);
            }
        } catch (IOException e) {
            e.printStackTrace();
            String message = "Could not register user for tournament " + tournamentIds.toString();
            CommonUtilities.displayMessage(context, message);
            for (String tournamentId : tournamentIds) {
                // A failed request, including a non-200 status, clears the flag of every listed
                // tournament.
                TournamentPrefs.setHasPushNotifications(context, tournamentId, false);
            }
            success = false;
        }

        return success;
    }

    /**
     * createUriRequest
     * @param context - The context used for writing the dump file.
     * @param requestType - The request method type ("post" or "get").
     * @param baseUrl - The base Url to request from.
     * @param params - The parameters to be appended to the url
     * @param payload - The parameters to be applied to the Entity of the HttpRequest
     * @return the response body
     * @throws IOException
     */
    private static String createUriRequest(Context context, String requestType, String baseUrl, Map<String, String> params, String payload) throws IOException {
        // Builds baseUrl plus an optional query string from params. It then sends a POST with an
        // optional form body, or a GET, both carrying the API token and version headers, and
        // returns the whole response body as a string.
        StringBuilder urlBuilder = new StringBuilder();
        HttpUriRequest request = null;

        urlBuilder.append(baseUrl);

        // Add any parameters if applicable
        if (params != null) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            int counter = 0;

            while (iterator.hasNext()) {
                Map.Entry<String, String> param = iterator.next();
                // The first parameter gets a '?' prefix and the rest get '&', so {a=1, b=2} gives
                // base?a=1&b=2 in whatever order the map iterates.
                if (counter == 0) {
                    urlBuilder.append("?");
                } else {
                    urlBuilder.append('&');
                }

                // Values are appended without encoding, so callers must encode them first.
                urlBuilder.append(param.getKey()).append('=')
                        .append(param.getValue());

                counter++;
            }

        }

        final String urlString = urlBuilder.toString();
        Log.i(TAG, "GCM calling " + urlString);

        //Decide the request type to send from here.
        if ("post".equals(requestType)) {
            request = new HttpPost(urlString);
            request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            request.addHeader(Consts.HEADER_NGIN_API_TOKEN_NAME, Consts.API_TOKEN);
            request.addHeader(Consts.HEADER_NGIN_API_VERSION_NAME, Consts.NGIN_API_VERSION);

            // Add the payload if applicable
            if (payload != null) {
                // The body is sent as UTF-8 bytes with a form content type, matching the
                // key=value& text that subscribe builds.
                final ByteArrayEntity bae = new ByteArrayEntity(payload.getBytes("UTF-8"));
                bae.setContentEncoding("UTF-8");
                bae.setContentType("application/x-www-form-urlencoded");
                ((HttpPost) request).setEntity(bae);
            }
        } else if ("get".equals(requestType)) {
            request = new HttpGet(urlString);
            request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            request.addHeader(Consts.HEADER_NGIN_API_TOKEN_NAME, Consts.API_TOKEN);
            request.addHeader(Consts.HEADER_NGIN_API_VERSION_NAME, Consts.NGIN_API_VERSION);
        }

        DefaultHttpClient httpClient;
        // Debug builds use a default client. Other builds use a connection manager whose registry
        // holds only the https scheme on port 443.
        if ( Consts.IS_DEBUG_BUILD ) {
            httpClient = new DefaultHttpClient();
        } else {
            SchemeRegistry registry = new SchemeRegistry();
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
            socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            registry.register(new Scheme("https", socketFactory, 443));
            HttpClient httpclient = new DefaultHttpClient();
            SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(), registry);
            httpClient = new DefaultHttpClient(mgr, httpclient.getParams());
        }

        HttpResponse response = httpClient.execute(request);
        StatusLine statusLine = response.getStatusLine();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole body is read into memory before the status is checked, so error replies are
        // also logged and dumped.
        response.getEntity().writeTo(out);
        out.close();
        String responseString = out.toString();

        Log.i(TAG, "reason: " + statusLine.getReasonPhrase() + " response: "
                + responseString);
        // Every call writes request.txt through LogUtils with the URL, the payload (the text
        // "null" when there is none) and the response.
        LogUtils.writeDumpFile(context, "request.txt", urlString + "\r\n\r\n" + payload + "\r\n\r\n" + responseString);

        // An error status means the server did not do what was asked.
        if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
            // Throwing here lets register and subscribe handle an error status through the same
            // IOException path as a network failure.
            throw new IOException("Unexpected status: " + statusLine);
        }
        return responseString;
    }
}
