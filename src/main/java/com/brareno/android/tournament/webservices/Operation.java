/*
 * Lists the server calls the app can make, each as a request type, a base URL, a path template
 * with %s placeholders, and the ordered names of the request fields that fill those placeholders.
 * URLParamManager reads the named fields from a Request by reflection, URL-encodes String values
 * with PARAM_ENCODING and formats the path. Each name must therefore match a Java field declared
 * on the request class or one of its superclasses, in the same order as the placeholders.
 * Constants built without an explicit base URL switch to the staging host in debug builds; the
 * others always use Consts.API_BASE_URL.
 */
package com.brareno.android.tournament.webservices;

import com.brareno.android.tournament.Consts;

/**
 * Enum that contains the operations supported by the server.
 *
 */
public enum Operation {
  // Authorization operations
  AUTHENTICATION(RequestType.GET_WITH_HEADERS, Consts.API_BASE_URL, "authenticate", new String[0]),

  /**
   * The organisation id and product key are written into the path from Consts, so an empty
   * parameter array is enough.
   */
  MOBILE_PRODUCTS(
          RequestType.GET_WITH_HEADERS,
          Consts.API_BASE_URL,
          "mobile_products/" + Consts.OWNER_ORG_ID + "?product_key=" + Consts.BOSS_PRODUCT_KEY,
          new String[0]),

  // Tournament list
  TOURNAMENTS(RequestType.GET_WITH_HEADERS, Consts.API_BASE_URL, "stat_ngin/tournaments?start_after=%s&start_before=%s&org_id=%s",
          new String[]{ "start_after", "start_before", "org_id" }),

  // Tournament schedule
  TOURNAMENT_SCHEDULE_ALL(RequestType.GET_WITH_HEADERS, "t/%s/schedule",
          new String[]{"tournamentId"}),
  /**
   * The date value is followed by a fixed midnight time and -0500 offset, so callers pass only the
   * date part; BY_DATE_TIME below takes the whole value instead.
   */
  TOURNAMENT_SCHEDULE_BY_DATE(RequestType.GET_WITH_HEADERS, "t/%s/schedule?date=%sT00:00:00-0500",
          new String[]{"tournamentId", "date"}),
  TOURNAMENT_SCHEDULE_BY_DATE_TIME(RequestType.GET_WITH_HEADERS, "t/%s/schedule?date=%s", new String[]{"tournamentId", "date"}),
  TOURNAMENT_FLIGHTS(RequestType.GET_WITH_HEADERS, "t/%s/flights", new String[]{"tournamentId"}),

  // Tournament standings
  TOURNAMENT_STANDINGS(RequestType.GET_WITH_HEADERS, "t/%s/standings/%s", new String[]{"tournamentId", "flightId"}),
  TOURNAMENT_TEAMS(RequestType.GET_WITH_HEADERS, "t/%s/teams", new String[]{"tournamentId"}),

  // Tournament stream
  TOURNAMENT_EVENTS(RequestType.GET_WITH_HEADERS,
                    Consts.API_BASE_URL, "events?page_node_ids=%s&type=schedule&skip=%s&sort=ASC&count=%s", new String[]{"eventPageNode", "skip", "count"}),
  TOURNAMENT_FLIGHT_STAGES(RequestType.GET_WITH_HEADERS, "t/%s/flight_stages/%s", new String[]{"tournamentId", "flightId"}),
  TOURNAMENT_ANNOUNCEMENTS(RequestType.GET_WITH_HEADERS, Consts.API_BASE_URL, "mobile_announcements?site_id=%s&tournament_id=%s",
          new String[]{"siteId", "tournamentId"}),
  TOURNAMENT_ANNOUNCEMENTS_CREATE(RequestType.POST_WITH_HEADERS, Consts.API_BASE_URL, "mobile_announcements?site_id=%s&tournament_id=%s",
          new String[]{"siteId", "tournamentId"}),
  TOURNAMENT_ANNOUNCEMENTS_EDIT(RequestType.PUT_WITH_HEADERS, Consts.API_BASE_URL, "mobile_announcements/%s",
          new String[]{"announcementId"}),
  /**
   * The page node id is fixed in the path from Consts, and its brackets are left as written,
   * because only field values go through URL encoding.
   */
  TOURNAMENT_NEWS(RequestType.GET_WITH_HEADERS, Consts.API_BASE_URL, "news_articles?connections[page][]=" + Consts.NEWS_PAGE_NODE_ID,
          new String[0]),

  TOURNAMENT_POSTS(RequestType.GET_WITH_HEADERS, Consts.API_BASE_URL, "posts?object_type=Tournament&object_id=%s",
          new String[]{"tournamentId"}),
  /**
   * StreamFragment uses this call, formatting the end time with Consts.DATE_FORMAT before it is
   * encoded into the query.
   */
  TOURNAMENT_STREAM(RequestType.GET_WITH_HEADERS, Consts.API_BASE_URL, "tournaments/stream?tournament_id=%s&event_page_node_ids=%s&end_time=%s",
          new String[]{"tournamentId", "eventPageNodeIds", "endDate"}),
  /**
   * The post content travels in the query string even though this is a POST, so a String content
   * value is URL-encoded like any other field.
   */
  TOURNAMENT_STREAM_ADD_POST(RequestType.POST_WITH_HEADERS, Consts.API_BASE_URL, "posts?post[object_id]=%s&post[object_type]=Tournament&post[content]=%s",
          new String[]{"tournamentId", "content"}),

  // Photo Galleries
  TOURNAMENT_GET_PHOTO_GALLERIES(RequestType.GET_WITH_HEADERS, Consts.API_BASE_URL, "photo_galleries?object_type=Tournament&object_id=%s",
          new String[]{ "tournamentId" }),
  TOURNAMENT_GET_PHOTO_GALLERY(RequestType.GET_WITH_HEADERS, Consts.API_BASE_URL, "photo_galleries/%s", new String[]{ "galleryId" }),

  // Video Galleries
  TOURNAMENT_GET_VIDEO_GALLERIES(RequestType.GET_WITH_HEADERS, Consts.API_BASE_URL, "video_galleries?object_type=Tournament&object_id=%s",
          new String[]{"tournamentId" }),
  TOURNAMENT_GET_VIDEO_GALLERY(RequestType.GET_WITH_HEADERS, Consts.API_BASE_URL, "video_galleries/%s", new String[]{ "galleryId" }),

  TOURNAMENT_STANDINGS_MODULE(RequestType.GET_WITH_HEADERS, Consts.API_BASE_URL, "stat_ngin/sports/%s/standings_modules", new String[]{ "sportId" }),
  /**
   * This name uses an underscore, so the request class must declare a field literally named
   * tournament_id, not tournamentId.
   */
  CAN_WRITE(RequestType.GET_WITH_HEADERS, Consts.API_BASE_URL, "tournaments/can_write?tournament_id=%s", new String[]{ "tournament_id" }),

  GAME_QUICKSCORE_UPDATE(RequestType.PUT_WITH_HEADERS, Consts.API_BASE_URL, "stat_ngin/tournament_schedules/%s", new String[]{ "game_slot_id" }),

  SUB_VENUE(RequestType.GET_WITH_HEADERS, Consts.API_BASE_URL, "subvenues?tournament_id=%s", new String[]{ "tournament_id" });

  /**
   * Reached only through the three-argument constructor, and only while Consts.IS_DEBUG_BUILD is
   * true.
   */
  private static final String BASE_URL_STAGING = "http://staging-api.example/";
  public static final String PARAM_ENCODING = "UTF-8";

  private RequestType type;
  private String basicURL;
  private String path;
  /**
   * Order matters: the first name fills the first %s in path, the second the second, and so on.
   */
  private String[] urlParams;

  private Operation(RequestType type, String path, String[] urlParams) {
    // The schedule, flights, standings, teams and flight-stage calls use this constructor.
    this(type, Consts.IS_DEBUG_BUILD ? BASE_URL_STAGING : Consts.API_BASE_URL, path, urlParams);
  }

  private Operation(RequestType type, String basicURL, String path, String[] urlParams) {
    this.type = type;
    this.basicURL = basicURL;
    this.path = path;
    this.urlParams = urlParams;
  }

  public RequestType getType() {
    return type;
  }

  public String getBasicURL() {
    return basicURL;
  }

  public String getPath() {
    return path;
  }

  public String[] getURLParams() {
    return urlParams;
  }
}
