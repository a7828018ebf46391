/*
 * Stand-in for the tournament organiser's web API (the real one can't be had here): the data it serves,
 * loaded from stubs/server/api-data.json, and what it recorded while running.
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

/**
 * The live data of the stand-in server. The data file's sections:
 * <ul>
 * <li>api_tokens, api_version: what the NGIN-API-TOKEN / X-Api-Token and NGIN-API-VERSION headers must hold;
 * <li>clients: client id to hex secret, for the X-Client-Id / X-Timestamp / X-Auth-Key check;
 * <li>organizations: org_id, product_key and the mobile-products payload;
 * <li>users: the authenticate answer ("user"), its password and the tournament ids it may write;
 * <li>tournaments: per tournament its org_id, the tournament document, flights (each with its stages),
 * teams, stream (posts, events, games), announcements, photo and video galleries (with their items);
 * <li>news and events: documents per page node id;
 * <li>standings_modules: per sport id; cms_pages: HTML per path under cms/.
 * </ul>
 * Documents are kept as JSON trees in the shape the app reads, so they are answered as they are.
 */
public class ApiData {
	private static final String TAG = ApiData.class.getSimpleName();
	private static final String DATA_FILE = "stubs/server/api-data.json";
	/** Consts.GENERAL_TIME_FORMAT_STRING of the app. */
	public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	/** Ids given to what is created at run time start here. */
	private static final int FIRST_NEW_ID = 90001;

	/** One push/register call: the device token and the signed-in user's id (or null). */
	public static class PushRegistration {
		public final String token;
		public final String userId;

		PushRegistration(String token, String userId) {
			this.token = token;
			this.userId = userId;
		}
	}

	private JsonObject mRoot;
	private int mNextId;
	private final Media mMedia = new Media();
	private final List<PushRegistration> mRegistrations = new ArrayList<PushRegistration>();
	private final Map<String, Map<String, Boolean>> mSubscriptions = new LinkedHashMap<String, Map<String, Boolean>>();

	private ApiData() {
	}

	static ApiData load() {
		ApiData data = new ApiData();
		data.reload();
		return data;
	}

	/** Reads the data file again and forgets what was recorded or created. */
	public synchronized void reload() {
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(DATA_FILE), Charset.forName("UTF-8"));
			mRoot = new Gson().fromJson(reader, JsonObject.class);
			// "_about" tells a reader of the file what it is; it is no data.
			mRoot.remove("_about");
		} catch (IOException e) {
			throw new IllegalStateException(TAG + ": cannot read " + DATA_FILE, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
		mNextId = FIRST_NEW_ID;
		mRegistrations.clear();
		mSubscriptions.clear();
		mMedia.clear();
		collectMediaLinks(mRoot);
	}

	/** The whole data tree, mutable. */
	public JsonObject root() {
		return mRoot;
	}

	/** Removes every tournament of the organisation (the app then finds none). */
	public synchronized void removeTournaments(int orgId) {
		Iterator<JsonElement> it = mRoot.getAsJsonArray("tournaments").iterator();
		while (it.hasNext()) {
			if (it.next().getAsJsonObject().get("org_id").getAsInt() == orgId) {
				it.remove();
			}
		}
	}

	public synchronized List<PushRegistration> getRegistrations() {
		return Collections.unmodifiableList(new ArrayList<PushRegistration>(mRegistrations));
	}

	/** Tournament id to on/off for the token; empty when it subscribed to nothing. */
	public synchronized Map<String, Boolean> getSubscriptions(String token) {
		Map<String, Boolean> subscriptions = mSubscriptions.get(token);
		return subscriptions == null ? Collections.<String, Boolean>emptyMap()
				: Collections.unmodifiableMap(new LinkedHashMap<String, Boolean>(subscriptions));
	}

	Media media() {
		return mMedia;
	}

	String newId() {
		return String.valueOf(mNextId++);
	}

	// --- look-ups -------------------------------------------------------------------------------

	boolean isApiToken(String token) {
		return token != null && contains(mRoot.getAsJsonArray("api_tokens"), token);
	}

	String apiVersion() {
		return mRoot.get("api_version").getAsString();
	}

	/** The hex secret of a client id, or null. */
	String clientSecret(String clientId) {
		JsonElement secret = clientId == null ? null : mRoot.getAsJsonObject("clients").get(clientId);
		return secret == null ? null : secret.getAsString();
	}

	JsonObject organization(int orgId) {
		for (JsonElement org : mRoot.getAsJsonArray("organizations")) {
			if (org.getAsJsonObject().get("org_id").getAsInt() == orgId) {
				return org.getAsJsonObject();
			}
		}
		return null;
	}

	/** The users entry (user, password, can_write) with this user name, or null. */
	JsonObject user(String userName) {
		for (JsonElement user : mRoot.getAsJsonArray("users")) {
			if (user.getAsJsonObject().getAsJsonObject("user").get("userName").getAsString().equals(userName)) {
				return user.getAsJsonObject();
			}
		}
		return null;
	}

	boolean mayWrite(JsonObject user, String tournamentId) {
		return user != null && contains(user.getAsJsonArray("can_write"), tournamentId);
	}

	JsonArray tournaments() {
		return mRoot.getAsJsonArray("tournaments");
	}

	/**
	 * The tournaments entry (org_id, tournament, flights, ...) of the tournament id, or null (also for
	 * a null id).
	 */
	JsonObject tournament(String tournamentId) {
		for (JsonElement entry : tournaments()) {
			if (id(entry.getAsJsonObject().getAsJsonObject("tournament")).equals(tournamentId)) {
				return entry.getAsJsonObject();
			}
		}
		return null;
	}

	/** The documents filed under a page node id in a section ("news" or "events"). */
	JsonArray pageNode(String section, String pageNodeId) {
		JsonArray documents = mRoot.getAsJsonObject(section).getAsJsonArray(pageNodeId);
		return documents == null ? new JsonArray() : documents;
	}

	JsonObject standingsModule(String sportId) {
		return mRoot.getAsJsonObject("standings_modules").getAsJsonObject(sportId);
	}

	String cmsPage(String path) {
		JsonElement page = mRoot.getAsJsonObject("cms_pages").get(path);
		return page == null ? null : page.getAsString();
	}

	// --- push -----------------------------------------------------------------------------------

	/**
	 * Records a registration. A device sending its old token along moves that token's subscriptions to
	 * the new one; registering a known token again replaces its entry.
	 */
	synchronized void register(String token, String userId, String oldToken) {
		if (oldToken != null && !oldToken.equals(token)) {
			removeRegistration(oldToken);
			Map<String, Boolean> moved = mSubscriptions.remove(oldToken);
			if (moved != null) {
				subscriptionsOf(token).putAll(moved);
			}
		}
		removeRegistration(token);
		mRegistrations.add(new PushRegistration(token, userId));
	}

	synchronized boolean isRegistered(String token) {
		for (PushRegistration registration : mRegistrations) {
			if (registration.token.equals(token)) {
				return true;
			}
		}
		return false;
	}

	synchronized void subscribe(String token, String tournamentId, boolean on) {
		subscriptionsOf(token).put(tournamentId, on);
	}

	private Map<String, Boolean> subscriptionsOf(String token) {
		Map<String, Boolean> subscriptions = mSubscriptions.get(token);
		if (subscriptions == null) {
			subscriptions = new LinkedHashMap<String, Boolean>();
			mSubscriptions.put(token, subscriptions);
		}
		return subscriptions;
	}

	private void removeRegistration(String token) {
		Iterator<PushRegistration> it = mRegistrations.iterator();
		while (it.hasNext()) {
			if (it.next().token.equals(token)) {
				it.remove();
			}
		}
	}

	// --- helpers --------------------------------------------------------------------------------

	/** A document's "id" as text (ids may be written as numbers or strings). */
	static String id(JsonObject document) {
		return document.get("id").getAsString();
	}

	/** A string member, or null when absent or JSON null. */
	static String string(JsonObject document, String name) {
		JsonElement value = document.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	static boolean contains(JsonArray array, String value) {
		if (array != null) {
			for (JsonElement element : array) {
				if (element.getAsString().equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Parses a time written as TIME_FORMAT. */
	static Date parseTime(String text) throws ParseException {
		return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(text);
	}

	/** Formats a moment as TIME_FORMAT in the time zone. */
	static String formatTime(Date date, TimeZone zone) {
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
		format.setTimeZone(zone);
		return format.format(date);
	}

	/** The tournament entry's time zone (its document's "timezone"). */
	static TimeZone zone(JsonObject tournamentEntry) {
		return TimeZone.getTimeZone(string(tournamentEntry.getAsJsonObject("tournament"), "timezone"));
	}

	/** Notes every media link of the data so that the media files can be served. */
	private void collectMediaLinks(JsonElement element) {
		if (element.isJsonObject()) {
			for (Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
				collectMediaLinks(member.getValue());
			}
		} else if (element.isJsonArray()) {
			for (JsonElement item : element.getAsJsonArray()) {
				collectMediaLinks(item);
			}
		} else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			mMedia.know(element.getAsString());
		}
	}
}
