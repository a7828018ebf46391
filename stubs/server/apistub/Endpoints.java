/*
 * Stand-in for the tournament organiser's web API (the real one can't be had here): the endpoints the app
 * calls, answered from the stand-in's data with the checks the real API makes of the app's headers.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes each request by its path and answers it. Calls the app reads through WebServiceRequest get their
 * errors as HTTP 200 with {"error":{"codes":[...]}} (codes the app's ErrorCode knows); posts and uploads, whose callers only look at the status, get a non-200 status; push calls
 * answer {"success":false}.
 */
public class Endpoints implements HttpHandler {
	private static final String TAG = Endpoints.class.getSimpleName();
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Error codes, as the app's ErrorCode names them. */
	static final String API01 = "API01";
	static final String AUTH01 = "AUTH01";
	static final String AUTH02 = "AUTH02";
	static final String AUTH03 = "AUTH03";
	static final String PROD01 = "PROD01";
	static final String NF01 = "NF01";
	static final String VAL01 = "VAL01";

	/**
	 * How far an X-Timestamp may lie from the server's clock, in seconds. The clock is read through
	 * java.util.Date: under Robolectric, System.currentTimeMillis in this (instrumented) code would give
	 * the simulated clock, while the app signs with the real one.
	 */
	private static final long TIMESTAMP_WINDOW = 60 * 60;

	private final ApiData mData;

	public Endpoints(ApiData data) {
		mData = data;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Call call = new Call(exchange);
		try {
			synchronized (mData) {
				route(call);
			}
		} catch (Exception e) {
			e.printStackTrace();
			call.fail(500, TAG + ": " + e);
		} finally {
			exchange.close();
		}
	}

	private void route(Call call) throws Exception {
		String[] s = call.segments();
		String path = call.path();
		String method = call.method();
		if (path.startsWith(Media.PREFIX) && method.equals("GET")) {
			mData.media().serve(call);
		} else if (s.length >= 2 && s[0].equals("cms") && method.equals("GET")) {
			cmsPage(call, path.substring("cms/".length()));
		} else if (s.length == 2 && s[0].equals("mobile_products") && method.equals("GET")) {
			mobileProducts(call, s[1]);
		} else if (path.equals("stat_ngin/tournaments") && method.equals("GET")) {
			tournaments(call);
		} else if (s.length == 4 && s[0].equals("stat_ngin") && s[1].equals("sports")
				&& s[3].equals("standings_modules") && method.equals("GET")) {
			standingsModules(call, s[2]);
		} else if (path.equals("authenticate") && method.equals("GET")) {
			authenticate(call);
		} else if (path.equals("tournaments/can_write") && method.equals("GET")) {
			canWrite(call);
		} else if (path.equals("tournaments/stream") && method.equals("GET")) {
			stream(call);
		} else if (s.length == 3 && s[0].equals("t") && s[2].equals("flights") && method.equals("GET")) {
			flights(call, s[1]);
		} else if (s.length == 4 && s[0].equals("t") && s[2].equals("flight_stages") && method.equals("GET")) {
			flightStages(call, s[1], s[3]);
		} else if (s.length == 3 && s[0].equals("t") && s[2].equals("teams") && method.equals("GET")) {
			teams(call, s[1]);
		} else if (path.equals("events") && method.equals("GET")) {
			events(call);
		} else if (path.equals("news_articles") && method.equals("GET")) {
			news(call);
		} else if (path.equals("mobile_announcements") && method.equals("GET")) {
			announcements(call);
		} else if (path.equals("mobile_announcements") && method.equals("POST")) {
			createAnnouncement(call);
		} else if (s.length == 2 && s[0].equals("mobile_announcements") && method.equals("PUT")) {
			editAnnouncement(call, s[1]);
		} else if ((path.equals("photo_galleries") || path.equals("video_galleries")) && method.equals("GET")) {
			galleries(call, path);
		} else if (s.length == 2 && (s[0].equals("photo_galleries") || s[0].equals("video_galleries"))
				&& method.equals("GET")) {
			gallery(call, s[0], s[1]);
		} else if (path.equals("posts") && method.equals("POST")) {
			addPost(call);
		} else if (path.equals("gallery_photos") && method.equals("POST")) {
			upload(call, "gallery_photo", "photo_galleries", "photos");
		} else if (path.equals("uploaded_videos") && method.equals("POST")) {
			upload(call, "uploaded_video", "video_galleries", "videos");
		} else if (path.equals("push/register") && method.equals("POST")) {
			pushRegister(call);
		} else if (path.equals("push/subscribe") && method.equals("POST")) {
			pushSubscribe(call);
		} else {
			call.fail(404, "No such endpoint: " + method + " /" + path);
		}
	}

	// --- header checks --------------------------------------------------------------------------

	/** True when NGIN-API-TOKEN and NGIN-API-VERSION hold the data's token and version. */
	private boolean nginHeadersValid(Call call) {
		return mData.isApiToken(call.header("NGIN-API-TOKEN"))
				&& mData.apiVersion().equals(call.header("NGIN-API-VERSION"));
	}

	/** Checks the NGIN headers; answers API01 and returns false when they fail. */
	private boolean checkNgin(Call call) throws IOException {
		if (!nginHeadersValid(call)) {
			call.error(API01);
			return false;
		}
		return true;
	}

	/**
	 * The stat_ngin check: X-Api-Token, and X-Auth-Key = lowercase hex HmacSHA256 of
	 * "clientId/timestamp" keyed with the client's hex-decoded secret, the timestamp near the server's
	 * clock. Answers API01 or AUTH03 and returns false when it fails.
	 */
	private boolean checkSigned(Call call) throws Exception {
		if (!mData.isApiToken(call.header("X-Api-Token"))) {
			call.error(API01);
			return false;
		}
		String clientId = call.header("X-Client-Id");
		String timestamp = call.header("X-Timestamp");
		String key = call.header("X-Auth-Key");
		String secret = mData.clientSecret(clientId);
		boolean valid = secret != null && timestamp != null && key != null
				&& timestamp.matches("\\d+")
				&& Math.abs(new Date().getTime() / 1000 - Long.parseLong(timestamp)) <= TIMESTAMP_WINDOW
				&& key.equals(hmac(secret, clientId + "/" + timestamp));
		if (!valid) {
			call.error(AUTH03);
		}
		return valid;
	}

	private static String hmac(String hexSecret, String message) throws Exception {
		byte[] secret = new byte[hexSecret.length() / 2];
		for (int i = 0; i < secret.length; i++) {
			secret[i] = (byte) Integer.parseInt(hexSecret.substring(2 * i, 2 * i + 2), 16);
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret, "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(message.getBytes(UTF8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/**
	 * The users entry named by a Basic Authorization header when its password matches; null when the
	 * header is absent or does not match (see hasAuthorization).
	 */
	private JsonObject basicUser(Call call) {
		String header = call.header("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String decoded;
		try {
			decoded = new String(Base64.getDecoder().decode(header.substring("Basic ".length()).trim()), UTF8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = decoded.indexOf(':');
		if (colon < 0) {
			return null;
		}
		JsonObject user = mData.user(decoded.substring(0, colon));
		return user != null && user.get("password").getAsString().equals(decoded.substring(colon + 1)) ? user : null;
	}

	private static boolean hasAuthorization(Call call) {
		return call.header("Authorization") != null;
	}

	/** The name a user's content is shown under: first and last name. */
	private static String displayName(JsonObject user) {
		JsonObject item = user.getAsJsonObject("user");
		return ApiData.string(item, "firstName") + " " + ApiData.string(item, "lastName");
	}

	// --- start: products and tournaments --------------------------------------------------------

	/** mobile_products/{org}?product_key=: the org's payload; a wrong key answers PROD01. */
	private void mobileProducts(Call call, String org) throws IOException {
		if (!checkNgin(call)) {
			return;
		}
		JsonObject organization = org.matches("-?\\d+") ? mData.organization(Integer.parseInt(org)) : null;
		JsonObject answer = new JsonObject();
		if (organization == null) {
			answer.addProperty("success", false);
		} else if (!organization.get("product_key").getAsString().equals(call.query("product_key"))) {
			call.error(PROD01);
			return;
		} else {
			answer.addProperty("success", true);
			answer.add("payload", organization.get("payload"));
		}
		call.json(answer);
	}

	/**
	 * stat_ngin/tournaments?start_after=&start_before=&org_id=: the org's tournaments whose start_date lies
	 * within the bounds (inclusive; "null" or empty means no bound).
	 */
	private void tournaments(Call call) throws Exception {
		if (!checkSigned(call)) {
			return;
		}
		String orgId = call.query("org_id");
		String after = bound(call.query("start_after"));
		String before = bound(call.query("start_before"));
		if (orgId == null || !orgId.matches("-?\\d+") || !isDateOrNull(after) || !isDateOrNull(before)) {
			call.error(VAL01);
			return;
		}
		JsonArray result = new JsonArray();
		for (JsonElement element : mData.tournaments()) {
			JsonObject entry = element.getAsJsonObject();
			JsonObject tournament = entry.getAsJsonObject("tournament");
			String start = ApiData.string(tournament, "start_date");
			if (entry.get("org_id").getAsInt() == Integer.parseInt(orgId)
					&& (after == null || start.compareTo(after) >= 0)
					&& (before == null || start.compareTo(before) <= 0)) {
				result.add(tournament);
			}
		}
		call.json(result("result", result));
	}

	/** The date part of a bound, or null for none. */
	private static String bound(String value) {
		if (value == null || value.isEmpty() || value.equals("null")) {
			return null;
		}
		return value.length() > 10 ? value.substring(0, 10) : value;
	}

	private static boolean isDateOrNull(String value) {
		return value == null || value.matches("\\d{4}-\\d{2}-\\d{2}");
	}

	/** stat_ngin/sports/{sport}/standings_modules: the sport's standings module, signed requests only. */
	private void standingsModules(Call call, String sportId) throws Exception {
		if (!checkSigned(call)) {
			return;
		}
		JsonObject module = mData.standingsModule(sportId);
		if (module == null) {
			call.error(NF01);
			return;
		}
		call.json(result("result", module));
	}

	// --- users ----------------------------------------------------------------------------------

	/** authenticate: the Basic-auth user's item. */
	private void authenticate(Call call) throws IOException {
		if (!checkNgin(call)) {
			return;
		}
		JsonObject user = basicUser(call);
		if (user == null) {
			call.error(AUTH01);
			return;
		}
		call.json(user.get("user"));
	}

	/** tournaments/can_write?tournament_id=: whether the Basic-auth user may write the tournament. */
	private void canWrite(Call call) throws IOException {
		if (!checkNgin(call)) {
			return;
		}
		JsonObject user = basicUser(call);
		if (user == null) {
			call.error(hasAuthorization(call) ? AUTH01 : AUTH02);
			return;
		}
		String tournamentId = call.query("tournament_id");
		if (mData.tournament(tournamentId) == null) {
			call.error(NF01);
			return;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("result", mData.mayWrite(user, tournamentId));
		call.json(answer);
	}

	// --- standings and teams (the app sends no token headers here) -------------------------------

	/** A token the app does send on these calls must still be valid. */
	private boolean checkOptionalNgin(Call call) throws IOException {
		if (call.header("NGIN-API-TOKEN") != null && !nginHeadersValid(call)) {
			call.error(API01);
			return false;
		}
		return true;
	}

	private void flights(Call call, String tournamentId) throws IOException {
		if (!checkOptionalNgin(call)) {
			return;
		}
		JsonObject entry = mData.tournament(tournamentId);
		if (entry == null) {
			call.error(NF01);
			return;
		}
		JsonArray result = new JsonArray();
		for (JsonElement flight : entry.getAsJsonArray("flights")) {
			result.add(flight.getAsJsonObject().get("flight"));
		}
		call.json(result("result", result));
	}

	private void flightStages(Call call, String tournamentId, String flightId) throws IOException {
		if (!checkOptionalNgin(call)) {
			return;
		}
		JsonObject entry = mData.tournament(tournamentId);
		if (entry != null) {
			for (JsonElement flight : entry.getAsJsonArray("flights")) {
				if (ApiData.id(flight.getAsJsonObject().getAsJsonObject("flight")).equals(flightId)) {
					call.json(result("result", flight.getAsJsonObject().get("stages")));
					return;
				}
			}
		}
		call.error(NF01);
	}

	private void teams(Call call, String tournamentId) throws IOException {
		if (!checkOptionalNgin(call)) {
			return;
		}
		JsonObject entry = mData.tournament(tournamentId);
		if (entry == null) {
			call.error(NF01);
			return;
		}
		call.json(result("result", entry.get("teams")));
	}

	// --- events and news --------------------------------------------------------------------------

	/**
	 * events?page_node_ids=&type=schedule&skip=&sort=ASC&count=: the page nodes' events ordered by
	 * start_date_time, count of them after skipping skip.
	 */
	private void events(Call call) throws Exception {
		if (!checkNgin(call)) {
			return;
		}
		String pageNodes = call.query("page_node_ids");
		String skip = call.query("skip");
		String count = call.query("count");
		String sort = call.query("sort") == null ? "ASC" : call.query("sort");
		if (pageNodes == null || skip == null || count == null || !skip.matches("\\d+") || !count.matches("\\d+")
				|| !(sort.equalsIgnoreCase("ASC") || sort.equalsIgnoreCase("DESC"))) {
			call.error(VAL01);
			return;
		}
		List<JsonObject> events = new ArrayList<JsonObject>();
		for (String pageNode : pageNodes.split(",")) {
			for (JsonElement event : mData.pageNode("events", pageNode.trim())) {
				events.add(event.getAsJsonObject());
			}
		}
		sortByTime(events, "start_date_time", sort.equalsIgnoreCase("ASC"));
		int from = Math.min(Integer.parseInt(skip), events.size());
		int to = Math.min(from + Integer.parseInt(count), events.size());
		call.json(result("result", array(events.subList(from, to))));
	}

	/** news_articles?connections[page][]=: the page node's articles, newest first. */
	private void news(Call call) throws Exception {
		if (!checkNgin(call)) {
			return;
		}
		String pageNode = call.query("connections[page][]");
		if (pageNode == null) {
			call.error(VAL01);
			return;
		}
		List<JsonObject> articles = new ArrayList<JsonObject>();
		for (JsonElement article : mData.pageNode("news", pageNode)) {
			articles.add(article.getAsJsonObject());
		}
		sortByTime(articles, "created_at", false);
		call.json(array(articles));
	}

	// --- stream -----------------------------------------------------------------------------------

	/**
	 * tournaments/stream?tournament_id=&event_page_node_ids=&end_time=: the tournament's posts, events
	 * (of the given page nodes only), games and its galleries' photos and videos created up to the end of
	 * the end_time day (in the tournament's time zone), newest first.
	 */
	private void stream(Call call) throws Exception {
		if (!checkNgin(call)) {
			return;
		}
		JsonObject entry = mData.tournament(call.query("tournament_id"));
		if (entry == null) {
			call.error(NF01);
			return;
		}
		String endTime = bound(call.query("end_time"));
		if (!isDateOrNull(endTime)) {
			call.error(VAL01);
			return;
		}
		Date end = null;
		if (endTime != null) {
			SimpleDateFormat day = new SimpleDateFormat(ApiData.DATE_FORMAT, Locale.US);
			day.setTimeZone(ApiData.zone(entry));
			end = new Date(day.parse(endTime).getTime() + 24L * 60 * 60 * 1000);
		}
		String pageNodes = call.query("event_page_node_ids");
		List<String> eventPageNodes = new ArrayList<String>();
		if (pageNodes != null) {
			for (String pageNode : pageNodes.split(",")) {
				eventPageNodes.add(pageNode.trim());
			}
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement item : entry.getAsJsonArray("stream")) {
			JsonObject object = item.getAsJsonObject();
			if (!"Event".equals(ApiData.string(object, "type"))
					|| eventPageNodes.contains(ApiData.string(object, "page_node_id"))) {
				items.add(object);
			}
		}
		addGalleryItems(items, entry.getAsJsonArray("photo_galleries"), "photos");
		addGalleryItems(items, entry.getAsJsonArray("video_galleries"), "videos");
		List<JsonObject> shown = new ArrayList<JsonObject>();
		for (JsonObject item : items) {
			if (end == null || ApiData.parseTime(ApiData.string(item, "createdAt")).before(end)) {
				shown.add(item);
			}
		}
		sortByTime(shown, "createdAt", false);
		call.json(array(shown));
	}

	private static void addGalleryItems(List<JsonObject> items, JsonArray galleries, String member) {
		for (JsonElement gallery : galleries) {
			for (JsonElement item : gallery.getAsJsonObject().getAsJsonArray(member)) {
				items.add(item.getAsJsonObject());
			}
		}
	}

	// --- announcements ----------------------------------------------------------------------------

	/**
	 * mobile_announcements?site_id=&tournament_id=: the tournament's published announcements, and the
	 * unpublished ones too when the Basic-auth user may write the tournament.
	 */
	private void announcements(Call call) throws IOException {
		if (!checkNgin(call)) {
			return;
		}
		JsonObject user = basicUser(call);
		if (user == null && hasAuthorization(call)) {
			call.error(AUTH01);
			return;
		}
		String tournamentId = call.query("tournament_id");
		JsonObject entry = mData.tournament(tournamentId);
		if (entry == null) {
			call.error(NF01);
			return;
		}
		JsonArray result = new JsonArray();
		if (isSiteOf(entry, call.query("site_id"))) {
			boolean writer = mData.mayWrite(user, tournamentId);
			for (JsonElement announcement : entry.getAsJsonArray("announcements")) {
				if (writer || announcement.getAsJsonObject().get("published").getAsBoolean()) {
					result.add(announcement);
				}
			}
		}
		call.json(result);
	}

	/** Whether the site id is one of the sites of the tournament's organisation. */
	private boolean isSiteOf(JsonObject entry, String siteId) {
		JsonObject organization = mData.organization(entry.get("org_id").getAsInt());
		return organization != null && siteId != null
				&& ApiData.contains(organization.getAsJsonObject("payload").getAsJsonArray("site_ids"), siteId);
	}

	/**
	 * POST mobile_announcements?site_id=&tournament_id= with {"mobile_announcement":{...},
	 * "publish_after_save":1}: creates the announcement, published when publish_after_save is 1.
	 */
	private void createAnnouncement(Call call) throws IOException {
		if (!checkNgin(call)) {
			return;
		}
		String tournamentId = call.query("tournament_id");
		JsonObject entry = mData.tournament(tournamentId);
		JsonObject user = writer(call, entry);
		if (user == null) {
			return;
		}
		if (!isSiteOf(entry, call.query("site_id"))) {
			call.error(NF01);
			return;
		}
		JsonObject body = call.jsonBody();
		if (!isValidAnnouncement(body)) {
			call.error(VAL01);
			return;
		}
		String now = ApiData.formatTime(new Date(), ApiData.zone(entry));
		JsonObject announcement = new JsonObject();
		announcement.addProperty("id", mData.newId());
		announcement.addProperty("createdAt", now);
		applyAnnouncement(announcement, body, now);
		entry.getAsJsonArray("announcements").add(announcement);
		call.json(announcement);
	}

	/** PUT mobile_announcements/{id}: changes title, content and published state as the body says. */
	private void editAnnouncement(Call call, String announcementId) throws IOException {
		if (!checkNgin(call)) {
			return;
		}
		JsonObject entry = null;
		JsonObject announcement = null;
		for (JsonElement element : mData.tournaments()) {
			for (JsonElement candidate : element.getAsJsonObject().getAsJsonArray("announcements")) {
				if (ApiData.id(candidate.getAsJsonObject()).equals(announcementId)) {
					entry = element.getAsJsonObject();
					announcement = candidate.getAsJsonObject();
				}
			}
		}
		if (writer(call, entry) == null) {
			return;
		}
		JsonObject body = call.jsonBody();
		if (!isValidAnnouncement(body)) {
			call.error(VAL01);
			return;
		}
		applyAnnouncement(announcement, body, ApiData.formatTime(new Date(), ApiData.zone(entry)));
		call.json(announcement);
	}

	/**
	 * The Basic-auth user when it may write the tournament entry; otherwise answers NF01 (no such
	 * tournament), AUTH01 (bad credentials) or AUTH02 (no credentials or no permission) and returns null.
	 */
	private JsonObject writer(Call call, JsonObject entry) throws IOException {
		JsonObject user = basicUser(call);
		if (entry == null) {
			call.error(NF01);
		} else if (user == null) {
			call.error(hasAuthorization(call) ? AUTH01 : AUTH02);
		} else if (!mData.mayWrite(user, ApiData.id(entry.getAsJsonObject("tournament")))) {
			call.error(AUTH02);
		} else {
			return user;
		}
		return null;
	}

	private static boolean isValidAnnouncement(JsonObject body) {
		if (body == null || !body.has("mobile_announcement") || !body.get("mobile_announcement").isJsonObject()) {
			return false;
		}
		JsonObject fields = body.getAsJsonObject("mobile_announcement");
		String title = ApiData.string(fields, "title");
		String content = ApiData.string(fields, "content");
		return title != null && !title.trim().isEmpty() && content != null && !content.trim().isEmpty();
	}

	/**
	 * Copies title and content; publishes when publish_after_save is 1 (keeping an earlier or given
	 * published_at, else now), otherwise unpublishes.
	 */
	private static void applyAnnouncement(JsonObject announcement, JsonObject body, String now) {
		JsonObject fields = body.getAsJsonObject("mobile_announcement");
		announcement.addProperty("title", ApiData.string(fields, "title"));
		announcement.addProperty("content", ApiData.string(fields, "content"));
		boolean publish = body.has("publish_after_save") && body.get("publish_after_save").getAsInt() == 1;
		String publishedAt = null;
		if (publish) {
			boolean wasPublished = announcement.has("published") && announcement.get("published").getAsBoolean();
			String given = ApiData.string(fields, "published_at");
			if (wasPublished && ApiData.string(announcement, "publishedAt") != null) {
				publishedAt = ApiData.string(announcement, "publishedAt");
			} else if (given != null && !given.isEmpty()) {
				publishedAt = given;
			} else {
				publishedAt = now;
			}
		}
		announcement.addProperty("published", publish);
		announcement.add("publishedAt", publishedAt == null ? JsonNull.INSTANCE
				: new JsonPrimitive(publishedAt));
	}

	// --- galleries --------------------------------------------------------------------------------

	/** photo_galleries|video_galleries?object_type=Tournament&object_id=: the tournament's galleries. */
	private void galleries(Call call, String kind) throws IOException {
		if (!checkNgin(call)) {
			return;
		}
		String objectId = call.query("object_id");
		JsonObject entry = mData.tournament(objectId);
		if (!"Tournament".equals(call.query("object_type")) || entry == null) {
			call.error(NF01);
			return;
		}
		JsonArray result = new JsonArray();
		for (JsonElement gallery : entry.getAsJsonArray(kind)) {
			JsonObject item = new JsonObject();
			item.add("id", gallery.getAsJsonObject().get("id"));
			item.add("name", gallery.getAsJsonObject().get("name"));
			result.add(item);
		}
		call.json(result);
	}

	/** photo_galleries/{id} or video_galleries/{id}: the gallery's photos or videos. */
	private void gallery(Call call, String kind, String galleryId) throws IOException {
		if (!checkNgin(call)) {
			return;
		}
		String member = kind.equals("photo_galleries") ? "photos" : "videos";
		for (JsonElement entry : mData.tournaments()) {
			for (JsonElement gallery : entry.getAsJsonObject().getAsJsonArray(kind)) {
				if (ApiData.id(gallery.getAsJsonObject()).equals(galleryId)) {
					call.json(gallery.getAsJsonObject().get(member));
					return;
				}
			}
		}
		call.error(NF01);
	}

	// --- posts and uploads (callers read only the status) -------------------------------------------

	/**
	 * The user a post or upload is made as: the Basic-auth user, else null with a 401 answered when
	 * the token or given credentials are wrong. anonymous[0] is set when there are no credentials.
	 */
	private JsonObject poster(Call call, boolean[] anonymous) throws IOException {
		if (!nginHeadersValid(call)) {
			call.fail(401, "Invalid API token or version");
			return null;
		}
		JsonObject user = basicUser(call);
		if (user == null && hasAuthorization(call)) {
			call.fail(401, "Invalid username or password");
			return null;
		}
		anonymous[0] = user == null;
		return user;
	}

	/**
	 * POST posts with the form post[object_id], post[object_type]=Tournament, post[content] and, for a
	 * signed-out poster, post[user_alias]: adds the post to the tournament's stream.
	 */
	private void addPost(Call call) throws IOException {
		boolean[] anonymous = new boolean[1];
		JsonObject user = poster(call, anonymous);
		if (user == null && !anonymous[0]) {
			return;
		}
		Map<String, String> form;
		try {
			form = call.form();
		} catch (IllegalArgumentException e) {
			call.fail(400, "Malformed form body");
			return;
		}
		JsonObject entry = target(call, form.get("post[object_type]"), form.get("post[object_id]"));
		if (entry == null) {
			return;
		}
		String name = user != null ? displayName(user) : form.get("post[user_alias]");
		String content = form.get("post[content]");
		if (content == null || content.trim().isEmpty() || name == null || name.trim().isEmpty()) {
			call.fail(400, "A post needs content and, when signed out, a name");
			return;
		}
		JsonObject post = new JsonObject();
		post.addProperty("id", mData.newId());
		post.addProperty("type", "Post");
		post.addProperty("userName", name);
		post.addProperty("createdAt", ApiData.formatTime(new Date(), ApiData.zone(entry)));
		post.addProperty("content", content);
		entry.getAsJsonArray("stream").add(post);
		call.json(post);
	}

	/** The tournament entry an upload or post is for; answers 400/404 and returns null otherwise. */
	private JsonObject target(Call call, String objectType, String objectId) throws IOException {
		if (!"Tournament".equals(objectType) || objectId == null) {
			call.fail(400, "object_type must be Tournament, with an object_id");
			return null;
		}
		JsonObject entry = mData.tournament(objectId);
		if (entry == null) {
			call.fail(404, "No such tournament: " + objectId);
		}
		return entry;
	}

	/**
	 * POST gallery_photos / uploaded_videos (multipart: {field}[filedata], [object_id], [object_type],
	 * [description], [user_alias]): stores the file and adds the photo or video to the tournament's
	 * uploads gallery (a gallery marked "uploads"; one is made when there is none), and so to the stream.
	 */
	private void upload(Call call, String field, String galleries, String member) throws IOException {
		boolean[] anonymous = new boolean[1];
		JsonObject user = poster(call, anonymous);
		if (user == null && !anonymous[0]) {
			return;
		}
		Multipart body;
		try {
			body = new Multipart(call.header("Content-Type"), call.body());
		} catch (IllegalArgumentException e) {
			call.fail(400, e.getMessage());
			return;
		}
		JsonObject entry = target(call, body.text(field + "[object_type]"), body.text(field + "[object_id]"));
		if (entry == null) {
			return;
		}
		Multipart.Part file = body.get(field + "[filedata]");
		String name = user != null ? displayName(user) : body.text(field + "[user_alias]");
		if (file == null || file.data.length == 0 || name == null || name.trim().isEmpty()) {
			call.fail(400, "An upload needs a file and, when signed out, a name");
			return;
		}
		String id = mData.newId();
		String description = body.text(field + "[description]");
		JsonObject item = new JsonObject();
		item.addProperty("id", id);
		item.addProperty("userName", name);
		item.addProperty("createdAt", ApiData.formatTime(new Date(), ApiData.zone(entry)));
		item.addProperty("description", description == null ? "" : description);
		String type = Media.sniff(file.data, file.contentType);
		if (member.equals("photos")) {
			String url = mData.media().store(Media.PREFIX + "uploads/photo-" + id + extension(type), file.data, type);
			JsonObject thumbnails = new JsonObject();
			thumbnails.addProperty("large", url);
			thumbnails.addProperty("medium", url);
			item.addProperty("type", "GalleryPhoto");
			item.add("thumbnails", thumbnails);
		} else {
			String base = Media.PREFIX + "uploads/video-" + id;
			JsonArray links = new JsonArray();
			links.add(mData.media().store(base + "_360.mp4", file.data, type));
			links.add(mData.media().store(base + "_480.mp4", file.data, type));
			String thumbnail = ApiServer.BASE_URL + base + ".png";
			mData.media().know(thumbnail);
			links.add(thumbnail);
			links.add(mData.media().store(base + "_720.mp4", file.data, type));
			item.addProperty("type", "Video");
			item.add("links", links);
		}
		uploadsGallery(entry.getAsJsonArray(galleries), member).getAsJsonArray(member).add(item);
		call.json(item);
	}

	private static String extension(String contentType) {
		if (contentType.equals("image/jpeg")) {
			return ".jpg";
		} else if (contentType.equals("image/png")) {
			return ".png";
		}
		return ".bin";
	}

	private JsonObject uploadsGallery(JsonArray galleries, String member) {
		for (JsonElement gallery : galleries) {
			JsonObject object = gallery.getAsJsonObject();
			if (object.has("uploads") && object.get("uploads").getAsBoolean()) {
				return object;
			}
		}
		JsonObject gallery = new JsonObject();
		gallery.addProperty("id", mData.newId());
		gallery.addProperty("name", "Uploads");
		gallery.addProperty("uploads", true);
		gallery.add(member, new JsonArray());
		galleries.add(gallery);
		return gallery;
	}

	// --- push -------------------------------------------------------------------------------------

	private static JsonObject success(boolean success) {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", success);
		return answer;
	}

	/** POST push/register?new_token=&product_id=[&user_id=][&old_token=]: records the device. */
	private void pushRegister(Call call) throws IOException {
		if (!nginHeadersValid(call)) {
			call.json(401, success(false));
			return;
		}
		String token = call.query("new_token");
		String productId = call.query("product_id");
		if (token == null || token.isEmpty() || productId == null || productId.isEmpty()) {
			call.json(400, success(false));
			return;
		}
		mData.register(token, call.query("user_id"), call.query("old_token"));
		call.json(success(true));
	}

	/**
	 * POST push/subscribe with the form product_id, [user_id], subscriptions[id][][type|subscribed_object_id|on]
	 * per tournament, token: turns the registered device's subscriptions on ("1") or off.
	 */
	private void pushSubscribe(Call call) throws IOException {
		if (!nginHeadersValid(call)) {
			call.json(401, success(false));
			return;
		}
		Map<String, String> form;
		try {
			form = call.form();
		} catch (IllegalArgumentException e) {
			call.json(400, success(false));
			return;
		}
		String token = form.get("token");
		List<String> tournamentIds = new ArrayList<String>();
		for (String name : form.keySet()) {
			if (name.startsWith("subscriptions[") && name.endsWith("[][subscribed_object_id]")) {
				tournamentIds.add(form.get(name));
			}
		}
		boolean valid = token != null && mData.isRegistered(token) && form.get("product_id") != null
				&& !tournamentIds.isEmpty();
		for (String tournamentId : tournamentIds) {
			String on = form.get("subscriptions[" + tournamentId + "][][on]");
			valid &= mData.tournament(tournamentId) != null && ("1".equals(on) || "0".equals(on));
		}
		if (valid) {
			for (String tournamentId : tournamentIds) {
				mData.subscribe(token, tournamentId, "1".equals(form.get("subscriptions[" + tournamentId + "][][on]")));
			}
		}
		call.json(success(valid));
	}

	// --- cms ----------------------------------------------------------------------------------------

	private void cmsPage(Call call, String page) throws IOException {
		String html = mData.cmsPage(page);
		if (html == null) {
			call.fail(404, "No such page: " + page);
		} else {
			call.send(200, "text/html; charset=utf-8", html.getBytes(UTF8));
		}
	}

	// --- helpers ------------------------------------------------------------------------------------

	private static JsonObject result(String name, JsonElement value) {
		JsonObject document = new JsonObject();
		document.add(name, value);
		return document;
	}

	private static JsonArray array(List<JsonObject> items) {
		JsonArray array = new JsonArray();
		for (JsonObject item : items) {
			array.add(item);
		}
		return array;
	}

	/** Sorts documents by a TIME_FORMAT member, ascending or descending. */
	private static void sortByTime(List<JsonObject> documents, final String member, boolean ascending) {
		Comparator<JsonObject> byTime = new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				try {
					return ApiData.parseTime(ApiData.string(a, member)).compareTo(ApiData.parseTime(ApiData.string(b, member)));
				} catch (ParseException e) {
					throw new IllegalStateException("Bad " + member + " in the data", e);
				}
			}
		};
		Collections.sort(documents, ascending ? byTime : Collections.reverseOrder(byTime));
	}
}
