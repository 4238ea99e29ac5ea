// Stand-in for the app's server: an HTTP server on 127.0.0.1 answering the app's API paths from in-memory state loaded from server-data.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
  private static final String API = "/api/v1";
  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
  private static final SecureRandom RANDOM = new SecureRandom();

  private final JsonObject state;
  private final Map<String, String> sessions = new ConcurrentHashMap<>(); // auth_token -> user_id
  private final Map<String, Handler> routes = new HashMap<>();
  private HttpServer server;
  private ExecutorService executor;

  /** One request: merged query/form parameters plus the exchange (for headers). */
  static final class Req {
    final Map<String, String> params;
    final HttpExchange exchange;

    Req(Map<String, String> params, HttpExchange exchange) {
      this.params = params;
      this.exchange = exchange;
    }

    String param(String name) {
      return params.get(name);
    }

    String header(String name) {
      return exchange.getRequestHeaders().getFirst(name);
    }
  }

  /** An answer: status, content type and body. */
  static final class Resp {
    final int status;
    final String contentType;
    final String body;

    Resp(int status, String contentType, String body) {
      this.status = status;
      this.contentType = contentType;
      this.body = body;
    }

    static Resp json(int status, JsonElement body) {
      return new Resp(status, "application/json; charset=utf-8", GSON.toJson(body));
    }

  }

  /** A 4xx answer with body {"errors": message}. */
  static final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int status;

    ApiError(int status, String message) {
      super(message);
      this.status = status;
    }
  }

  interface Handler {
    Resp handle(Req req);
  }

  public StubServer(Path dataFile) {
    try {
      state = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    route("GET", API + "/version", this::version);
    route("GET", API + "/card_metadata", this::cardMetadata);
    route("POST", API + "/users/sign_in", this::signIn);
    route("POST", API + "/users/sign_up", this::signUp);
    route("POST", API + "/users/verification", this::verification);
    route("POST", API + "/users/connect_with_facebook", this::connectWithFacebook);
    route("PUT", API + "/users", this::updateProfile);
    route("POST", API + "/migration", this::migrate);
    route("GET", API + "/users/balance", this::balance);
    route("POST", API + "/coupons/redeem", this::redeemPromoCode);
    route("GET", API + "/notifications", req -> part(notificationsAndRewards(req), "notifications"));
    route("GET", API + "/rewards", req -> part(notificationsAndRewards(req), "rewards"));
    route("GET", API + "/notifications_and_rewards", this::notificationsAndRewards);
    route("PUT", API + "/notifications", this::readReceipts);
    route("DELETE", API + "/notifications", this::deleteNews);
    route("POST", API + "/redemptions", this::redeem);
    route("GET", API + "/users/account_history", this::accountHistory);
    route("GET", "/menu", this::menu);
    route("GET", "/order/:id", this::orderPage);
    checkinRoutes();
  }

  private void route(String method, String path, Handler handler) {
    routes.put(method + " " + path, handler);
  }

  public StubServer start(int port) {
    try {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    executor = Executors.newFixedThreadPool(8);
    server.setExecutor(executor);
    server.createContext("/", this::dispatch);
    server.start();
    return this;
  }

  public String getBaseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    if (server != null) {
      server.stop(0);
      executor.shutdownNow();
      server = null;
    }
  }

  public JsonObject state() {
    return state;
  }

  // ---- dispatch ----

  private void dispatch(HttpExchange ex) throws IOException {
    Resp resp;
    try {
      String method = ex.getRequestMethod().toUpperCase();
      String path = ex.getRequestURI().getPath();
      if (path.length() > 1 && path.endsWith("/")) {
        path = path.substring(0, path.length() - 1);
      }
      Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
      try (InputStream in = ex.getRequestBody()) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
          params.putAll(parseForm(body));
        } else if (type.startsWith("application/json") && !body.isEmpty()) {
          // JSON bodies: each top-level member as a parameter, objects as their JSON text
          for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
          }
        }
      }
      Handler handler = routes.get(method + " " + path);
      int slash = path.lastIndexOf('/');
      if (handler == null && slash > 0) { // a trailing id, as in /checkins/7, routed as /checkins/:id
        handler = routes.get(method + " " + path.substring(0, slash) + "/:id");
        params.put("id", path.substring(slash + 1));
      }
      if (handler == null) {
        throw new ApiError(404, "Not found");
      }
      synchronized (state) {
        resp = handler.handle(new Req(params, ex));
      }
    } catch (ApiError e) {
      resp = error(e.status, e.getMessage());
    } catch (RuntimeException e) {
      resp = error(500, "Server error: " + e);
    }
    byte[] bytes = resp.body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", resp.contentType);
    ex.sendResponseHeaders(resp.status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static Resp error(int status, String message) {
    JsonObject body = new JsonObject();
    body.addProperty("errors", message);
    return Resp.json(status, body);
  }

  private static Map<String, String> parseForm(String text) {
    Map<String, String> params = new HashMap<>();
    if (text == null || text.isEmpty()) {
      return params;
    }
    for (String pair : text.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
          URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return params;
  }

  // ---- helpers ----

  /** Base URL as the client reached us (Host header), falling back to 127.0.0.1:port. */
  private String baseUrl(Req req) {
    String host = req.header("Host");
    return host == null || host.isEmpty() ? getBaseUrl() : "http://" + host;
  }

  private static String absolute(String base, String path) {
    return path != null && path.startsWith("/") ? base + path : path;
  }

  private static String required(Req req, String name, int status) {
    String value = req.param(name);
    if (value == null || value.trim().isEmpty()) {
      throw new ApiError(status, name + " is required.");
    }
    return value.trim();
  }

  private JsonObject currentUser(Req req) {
    String token = req.header("Authorization");
    String userId = token == null ? null : sessions.get(token.trim());
    if (userId != null) {
      for (JsonElement u : state.getAsJsonArray("users")) {
        if (u.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
          return u.getAsJsonObject();
        }
      }
    }
    throw new ApiError(401, "Please sign in again.");
  }

  private static String newToken() {
    return String.format("%040x", new BigInteger(160, RANDOM));
  }

  private static String escapeHtml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  // ---- endpoints ----

  private Resp version(Req req) {
    int code;
    try {
      code = Integer.parseInt(required(req, "version_code", 400));
    } catch (NumberFormatException e) {
      throw new ApiError(400, "version_code must be a number.");
    }
    JsonObject v = state.getAsJsonObject("version");
    int latest = v.get("latest_version_code").getAsInt();
    int minimum = v.get("minimum_version_code").getAsInt();
    JsonObject out = new JsonObject();
    out.addProperty("latest_version_code", latest);
    out.addProperty("minimum_version_code", minimum);
    out.addProperty("force_upgrade", code < minimum);
    out.addProperty("update_available", code < latest);
    out.add("version_note", v.get("version_note"));
    return Resp.json(200, out);
  }

  private Resp cardMetadata(Req req) {
    String base = baseUrl(req);
    JsonObject out = state.getAsJsonObject("business").deepCopy();
    if (out.has("misc2")) {
      out.addProperty("misc2", absolute(base, out.get("misc2").getAsString()));
    }
    JsonArray stores = state.getAsJsonArray("stores").deepCopy();
    for (JsonElement s : stores) {
      JsonObject store = s.getAsJsonObject();
      if (store.has("online_order_url")) {
        String url = store.get("online_order_url").getAsString();
        store.addProperty("online_order_url", absolute(base, url));
      }
    }
    out.add("business_location", stores);
    return Resp.json(200, out);
  }

  private Resp signIn(Req req) {
    String email = required(req, "user[email]", 422);
    String password = required(req, "user[password]", 422);
    JsonObject user = userByEmail(email);
    if (user == null || !user.get("password").getAsString().equals(password)) {
      throw new ApiError(401, "Invalid email or password.");
    }
    return Resp.json(200, signedIn(user));
  }

  /** The user as the app sees it, with a new session token. */
  private JsonObject signedIn(JsonObject user) {
    String token = newToken();
    sessions.put(token, user.get("user_id").getAsString());
    return userJson(user, token);
  }

  private static JsonObject userJson(JsonObject user, String token) {
    JsonObject out = user.deepCopy();
    out.remove("password");
    out.remove("verification_code");
    out.remove("facebook_id");
    out.addProperty("total_credits", user.get("total_credits").getAsString());
    out.addProperty("auth_token", token);
    return out;
  }

  private JsonObject userByEmail(String email) {
    for (JsonElement u : state.getAsJsonArray("users")) {
      JsonElement known = u.getAsJsonObject().get("email");
      if (known != null && known.getAsString().equalsIgnoreCase(email)) {
        return u.getAsJsonObject();
      }
    }
    return null;
  }

  /** A new member with the next id, no points yet and the program's verification mode. */
  private JsonObject newUser(String email, String firstName, String lastName) {
    JsonArray users = state.getAsJsonArray("users");
    int id = 1;
    for (JsonElement u : users) {
      id = Math.max(id, u.getAsJsonObject().get("user_id").getAsInt() + 1);
    }
    JsonObject user = new JsonObject();
    user.addProperty("user_id", id);
    user.addProperty("email", email);
    user.addProperty("first_name", firstName);
    user.addProperty("last_name", lastName);
    user.addProperty("total_credits", 0);
    user.addProperty("referral_code", (firstName == null ? "MEMBER" : firstName.toUpperCase()) + id);
    user.add("verification_mode", state.getAsJsonObject("business").get("signup_verification_mode"));
    user.addProperty("has_migrated", false);
    users.add(user);
    return user;
  }

  private JsonObject register(Req req) {
    String email = required(req, "user[email]", 422);
    if (userByEmail(email) != null) {
      throw new ApiError(422, "Email has already been taken.");
    }
    JsonObject user = newUser(email, required(req, "user[first_name]", 422), required(req, "user[last_name]", 422));
    user.addProperty("password", required(req, "user[password]", 422));
    return user;
  }

  private Resp signUp(Req req) {
    JsonObject user = register(req);
    for (String field : new String[] {"phone", "birthday"}) {
      String value = req.param("user[" + field + "]");
      if (value != null && !value.isEmpty()) user.addProperty(field, value);
    }
    return Resp.json(200, signedIn(user));
  }

  /** Migration: the earlier program's member gets an account with the points kept there. */
  private Resp migrate(Req req) {
    JsonObject user = register(req);
    user.addProperty("has_migrated", true);
    for (JsonElement m : state.getAsJsonArray("legacy_members")) {
      if (m.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(user.get("email").getAsString())) {
        user.add("total_credits", m.getAsJsonObject().get("points"));
      }
    }
    return Resp.json(200, signedIn(user));
  }

  /** Type 1 sends a new six-digit code (kept on the user as "verification_code"); 2 checks one. */
  private Resp verification(Req req) {
    JsonObject user = currentUser(req);
    JsonObject out = new JsonObject();
    if ("1".equals(req.param("type"))) {
      user.addProperty("verification_code", String.format("%06d", RANDOM.nextInt(1000000)));
      out.addProperty("message", "Verification code sent.");
      return Resp.json(200, out);
    }
    JsonElement code = user.get("verification_code");
    if (code == null || !code.getAsString().equals(req.param("code"))) {
      throw new ApiError(422, "The verification code is not valid.");
    }
    user.remove("verification_code");
    user.remove("verification_mode");
    out.addProperty("message", "Account verified.");
    return Resp.json(200, out);
  }

  /** Finds the member of a Facebook account, or makes one with a placeholder email. */
  private Resp connectWithFacebook(Req req) {
    String facebookId = required(req, "facebook_id", 422);
    required(req, "facebook_token", 401);
    for (JsonElement u : state.getAsJsonArray("users")) {
      JsonElement known = u.getAsJsonObject().get("facebook_id");
      if (known != null && known.getAsString().equals(facebookId)) {
        u.getAsJsonObject().addProperty("new_facebook_sign_up", false);
        return Resp.json(200, signedIn(u.getAsJsonObject()));
      }
    }
    JsonObject user = newUser(facebookId + "@facebook.com", req.param("first_name"), req.param("last_name"));
    user.remove("verification_mode");
    user.addProperty("facebook_id", facebookId);
    user.addProperty("new_facebook_sign_up", true);
    return Resp.json(200, signedIn(user));
  }

  private static final String[] PROFILE_FIELDS = {"first_name", "last_name", "secondary_email", "phone", "birthday",
      "anniversary", "zip_code", "preferred_locale", "wants_menu_notifications", "favourite_locations"};

  private Resp updateProfile(Req req) {
    JsonObject user = currentUser(req);
    if (req.param("invite_code") != null) {
      user.add("invited_by", referrer(user, req.param("invite_code")));
    }
    String email = req.param("email");
    if (email != null) {
      JsonObject owner = userByEmail(email);
      if (owner != null && owner != user) {
        throw new ApiError(422, "Email has already been taken.");
      }
      user.addProperty("email", email);
      user.addProperty("upgraded_fb_user", user.has("facebook_id"));
    }
    for (String field : PROFILE_FIELDS) {
      String value = req.param(field);
      if (value == null) continue;
      // An empty date is no date: stored as unset, as a server keeps it.
      if (value.isEmpty() && (field.equals("birthday") || field.equals("anniversary"))) user.remove(field);
      else user.addProperty(field, value);
    }
    saveProfileFieldAnswers(req, user);
    return Resp.json(200, userJson(user, req.header("Authorization").trim()));
  }

  /** Profile: the answers to the business's profile questions, merged into those kept. */
  private static void saveProfileFieldAnswers(Req req, JsonObject user) {
    if (req.param("profile_field_answers") != null) {
      JsonObject saved = user.has("profile_field_answers") ? user.getAsJsonObject("profile_field_answers") : new JsonObject();
      for (Map.Entry<String, JsonElement> e : JsonParser.parseString(req.param("profile_field_answers")).getAsJsonObject().entrySet()) {
        saved.add(e.getKey(), e.getValue());
      }
      user.add("profile_field_answers", saved);
    }
  }

  /** The id of the other member whose referral code the invite code is. */
  private JsonElement referrer(JsonObject user, String code) {
    for (JsonElement u : state.getAsJsonArray("users")) {
      JsonElement known = u.getAsJsonObject().get("referral_code");
      if (u != user && known != null && known.getAsString().equalsIgnoreCase(code.trim())) {
        return u.getAsJsonObject().get("user_id");
      }
    }
    throw new ApiError(422, "The invite code is not valid.");
  }

  private Resp balance(Req req) {
    JsonObject user = currentUser(req);
    JsonObject out = new JsonObject();
    out.addProperty("total_credits", user.get("total_credits").getAsString());
    return Resp.json(200, out);
  }

  /** A promotional code of the business adds its points, once per member. */
  private Resp redeemPromoCode(Req req) {
    JsonObject user = currentUser(req);
    String code = required(req, "code", 422);
    for (JsonElement c : state.getAsJsonObject("business").getAsJsonArray("promo_codes")) {
      JsonObject promo = c.getAsJsonObject();
      if (!promo.get("code").getAsString().equalsIgnoreCase(code)) continue;
      if (!user.has("used_promo_codes")) user.add("used_promo_codes", new JsonArray());
      JsonArray used = user.getAsJsonArray("used_promo_codes");
      if (used.contains(promo.get("code"))) {
        throw new ApiError(422, "You have already used this promo code.");
      }
      used.add(promo.get("code"));
      int points = promo.get("points").getAsInt();
      user.addProperty("total_credits", user.get("total_credits").getAsInt() + points);
      JsonObject out = new JsonObject();
      out.addProperty("message", points + " points were added to your balance.");
      return Resp.json(200, out);
    }
    throw new ApiError(422, "This promo code is not valid.");
  }

  /** One list of an answer, alone: {"name": [...]}. */
  private static Resp part(Resp whole, String name) {
    JsonObject out = new JsonObject();
    out.add(name, JsonParser.parseString(whole.body).getAsJsonObject().get(name));
    return Resp.json(200, out);
  }

  private Resp notificationsAndRewards(Req req) {
    JsonObject user = currentUser(req);
    JsonObject out = new JsonObject();
    out.add("redeemables", state.getAsJsonArray("rewards").deepCopy());
    String userId = user.get("user_id").getAsString();
    JsonArray news = new JsonArray();
    for (JsonElement n : state.getAsJsonArray("news")) {
      JsonObject item = n.getAsJsonObject();
      String id = item.get("id").getAsString();
      if (find("news_deletions", userId, "news_id", id) != null) continue;
      JsonObject read = find("news_reads", userId, "news_id", id);
      JsonObject note = new JsonObject();
      note.addProperty("id", id);
      note.add("message", item.get("title"));
      note.addProperty("kind", item.has("kind") ? item.get("kind").getAsString() : "news");
      note.add("created_at", item.get("created_at"));
      note.add("read_at", read == null ? null : read.get("read_at"));
      news.add(note);
    }
    out.add("notifications", news);
    JsonArray rewards = new JsonArray();
    String base = baseUrl(req);
    for (JsonElement o : state.getAsJsonArray("offers")) {
      JsonObject offer = o.getAsJsonObject();
      JsonObject reward = new JsonObject();
      reward.add("id", offer.get("id"));
      reward.add("name", offer.get("title"));
      reward.add("description", offer.get("description"));
      reward.addProperty("image", absolute(base, offer.get("image").getAsString()));
      reward.addProperty("thumbnail", absolute(base, offer.get("image").getAsString()));
      reward.add("start_date", offer.get("start_date"));
      reward.add("end_date", offer.get("end_date"));
      reward.addProperty("start_date_tz", zoned(offer.get("start_date").getAsString(), LocalTime.MIN));
      reward.addProperty("end_date_tz", zoned(offer.get("end_date").getAsString(), LocalTime.of(23, 59, 59)));
      reward.addProperty("discount_amount", "0");
      reward.addProperty("max_points", "0");
      rewards.add(reward);
    }
    out.add("rewards", rewards);
    return Resp.json(200, out);
  }

  // ---- offers: read receipts, deletion, redemptions, account history ----

  private static final ZoneId BUSINESS_ZONE = ZoneId.systemDefault();
  private static final DateTimeFormatter ZONED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

  /** A server date (yyyy-MM-dd) at the time, in the business's zone, as "yyyy-MM-dd'T'HH:mm:ssZ". */
  private static String zoned(String date, LocalTime time) {
    return LocalDate.parse(date).atTime(time).atZone(BUSINESS_ZONE).format(ZONED);
  }

  private JsonArray table(String name) {
    if (!state.has(name)) state.add(name, new JsonArray());
    return state.getAsJsonArray(name);
  }

  /** The row of the table that belongs to the user and has the value under key, or null. */
  private JsonObject find(String table, String userId, String key, String value) {
    for (JsonElement e : table(table)) {
      JsonObject row = e.getAsJsonObject();
      if (row.get("user_id").getAsString().equals(userId) && row.has(key) && row.get(key).getAsString().equals(value)) {
        return row;
      }
    }
    return null;
  }

  private JsonObject news(String id) {
    for (JsonElement n : state.getAsJsonArray("news")) {
      if (n.getAsJsonObject().get("id").getAsString().equals(id)) return n.getAsJsonObject();
    }
    return null;
  }

  /** Marks news items ("1,3") read by the member, in the app or from a push; the first read counts. */
  private Resp readReceipts(Req req) {
    String userId = currentUser(req).get("user_id").getAsString();
    String via = required(req, "read_via", 422);
    JsonArray marked = new JsonArray();
    for (String id : required(req, "ids", 422).split(",")) {
      if (news(id.trim()) == null) throw new ApiError(404, "News item " + id + " not found.");
      if (find("news_reads", userId, "news_id", id.trim()) == null) {
        JsonObject read = new JsonObject();
        read.addProperty("user_id", userId);
        read.addProperty("news_id", id.trim());
        read.addProperty("read_via", via);
        read.addProperty("read_at", Instant.now().toString());
        table("news_reads").add(read);
        marked.add(id.trim());
      }
    }
    JsonObject out = new JsonObject();
    out.add("read", marked);
    return Resp.json(200, out);
  }

  /** Deletes a news item for the member; offers are no news items and cannot be deleted. */
  private Resp deleteNews(Req req) {
    String userId = currentUser(req).get("user_id").getAsString();
    String id = required(req, "id", 422);
    if (news(id) == null || find("news_deletions", userId, "news_id", id) != null) {
      throw new ApiError(404, "News item not found.");
    }
    JsonObject deletion = new JsonObject();
    deletion.addProperty("user_id", userId);
    deletion.addProperty("news_id", id);
    table("news_deletions").add(deletion);
    JsonObject out = new JsonObject();
    out.addProperty("message", "News deleted.");
    return Resp.json(200, out);
  }

  private static JsonObject byId(JsonArray rows, String id) {
    for (JsonElement e : rows) {
      if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
    }
    return null;
  }

  /**
   * Redeems a reward for its points (redeemable_id) or an offer running today (reward_id): 406 while
   * the member still holds an unexpired code for it, 422 without enough points. The code expires
   * 15 minutes after.
   */
  private Resp redeem(Req req) {
    JsonObject user = currentUser(req);
    String userId = user.get("user_id").getAsString();
    boolean offer = req.param("reward_id") != null;
    String key = offer ? "reward_id" : "redeemable_id";
    String id = required(req, key, 422);
    JsonObject item = byId(state.getAsJsonArray(offer ? "offers" : "rewards"), id);
    if (item == null) throw new ApiError(404, "This reward does not exist.");
    String today = LocalDate.now(BUSINESS_ZONE).toString();
    if (offer && (today.compareTo(item.get("start_date").getAsString()) < 0
        || today.compareTo(item.get("end_date").getAsString()) > 0)) {
      throw new ApiError(422, "This offer is not running today.");
    }
    for (JsonElement e : table("redemptions")) {
      JsonObject r = e.getAsJsonObject();
      if (r.get("user_id").getAsString().equals(userId) && r.has(key) && r.get(key).getAsString().equals(id)
          && Instant.parse(r.get("expires_at").getAsString()).isAfter(Instant.now())) {
        throw new ApiError(406, "You already have an unused code for this reward.");
      }
    }
    int points = offer ? 0 : Integer.parseInt(item.get("max_points").getAsString());
    int credits = user.get("total_credits").getAsInt();
    if (credits < points) throw new ApiError(422, "You do not have enough points for this reward.");
    user.addProperty("total_credits", credits - points);
    Instant expires = Instant.now().plusSeconds(15 * 60);
    JsonObject redemption = new JsonObject();
    redemption.addProperty("id", table("redemptions").size() + 1);
    redemption.addProperty("user_id", userId);
    redemption.addProperty(key, id);
    redemption.add("name", item.get(offer ? "title" : "name"));
    redemption.addProperty("points", points);
    redemption.addProperty("tracking_code", String.format("%08X", RANDOM.nextInt() & 0x7fffffff));
    redemption.addProperty("created_at", today);
    redemption.addProperty("expires_at", expires.toString());
    redemption.addProperty("expiring_on", expires.atZone(BUSINESS_ZONE).format(ZONED));
    table("redemptions").add(redemption);
    JsonObject out = redemptionJson(redemption);
    out.addProperty("total_credits", String.valueOf(credits - points));
    return Resp.json(200, out);
  }

  private static JsonObject redemptionJson(JsonObject redemption) {
    JsonObject out = new JsonObject();
    for (String field : new String[] {"id", "name", "tracking_code", "expiring_on"}) {
      out.add(field, redemption.get(field));
    }
    return out;
  }

  /** The member's check-ins and redemptions, newest first. */
  private Resp accountHistory(Req req) {
    String userId = currentUser(req).get("user_id").getAsString();
    List<JsonObject> events = new ArrayList<>();
    for (JsonElement e : table("checkins")) {
      JsonObject checkin = e.getAsJsonObject();
      if (!checkin.get("user_id").getAsString().equals(userId)) continue;
      JsonObject store = null;
      for (JsonElement s : state.getAsJsonArray("stores")) {
        if (s.getAsJsonObject().get("location_id").getAsString().equals(checkin.get("location_id").getAsString())) {
          store = s.getAsJsonObject();
        }
      }
      JsonObject event = new JsonObject();
      event.addProperty("event_name", "Checkin");
      event.addProperty("title", store == null ? "Check-in" : store.get("name").getAsString());
      event.addProperty("description", "Receipt of $" + checkin.get("amount").getAsString());
      event.addProperty("processed_value", "+" + checkin.get("points_earned").getAsString());
      event.addProperty("bar_column_first", checkin.get("points_earned").getAsString() + " pts");
      event.add("date", checkin.get("created_at"));
      event.addProperty("pending_refresh", checkin.get("checkin_amount_pending").getAsBoolean());
      events.add(event);
    }
    for (JsonElement e : table("redemptions")) {
      JsonObject redemption = e.getAsJsonObject();
      if (!redemption.get("user_id").getAsString().equals(userId)) continue;
      JsonObject event = new JsonObject();
      event.addProperty("event_name", "Redemption");
      event.add("title", redemption.get("name"));
      event.addProperty("description", "Code " + redemption.get("tracking_code").getAsString());
      event.addProperty("processed_value", "(-" + redemption.get("points").getAsString() + ")");
      event.add("date", redemption.get("created_at"));
      event.add("event_details", redemptionJson(redemption));
      events.add(event);
    }
    events.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
    JsonArray out = new JsonArray();
    events.forEach(out::add);
    return Resp.json(200, out);
  }

  private Resp menu(Req req) {
    JsonArray stores = state.getAsJsonArray("stores");
    return menuPage("Menu", stores.size() > 0 ? stores.get(0).getAsJsonObject() : null);
  }

  /** A store's online order page (its online_order_url): the menu under the store's name and address. */
  private Resp orderPage(Req req) {
    JsonObject store = find(state.getAsJsonArray("stores"), "location_id", req.param("id"));
    if (store == null) throw new ApiError(404, "Store not found.");
    return menuPage("Order from " + store.get("name").getAsString() + ", " + store.get("address").getAsString()
        + ", " + store.get("city").getAsString(), store);
  }

  /** The menu with its prices under the title, and the store's phone to call. */
  private Resp menuPage(String title, JsonObject store) {
    StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
        + "<title>" + escapeHtml(title) + "</title></head><body>\n<h1>" + escapeHtml(title) + "</h1>\n<ul>\n");
    for (JsonElement m : state.getAsJsonArray("menu")) {
      JsonObject item = m.getAsJsonObject();
      html.append("<li>").append(escapeHtml(item.get("name").getAsString()))
          .append(" - $").append(escapeHtml(item.get("price").getAsString())).append("</li>\n");
    }
    html.append("</ul>\n");
    if (store != null) {
      String phone = store.get("phone").getAsString();
      html.append("<p>Call us: <a href=\"tel:").append(phone.replaceAll("[^0-9+]", "")).append("\">")
          .append(escapeHtml(phone)).append("</a></p>\n");
    }
    html.append("</body></html>\n");
    return new Resp(200, "text/html; charset=utf-8", html.toString());
  }

  // ---- check-ins ----

  private void checkinRoutes() {
    route("POST", API + "/checkins", this::checkin);
    route("GET", API + "/checkins/latest", this::latestCheckin);
    route("GET", "/survey", this::surveyPage);
    route("POST", API + "/surveys/response", this::surveyResponse);
    route("POST", API + "/feedback", this::feedback);
    route("GET", API + "/referrals/friends", this::referralFriends);
    route("POST", API + "/referrals/friends/:id", this::refer);
  }

  private JsonArray list(String name) {
    if (!state.has(name)) state.add(name, new JsonArray());
    return state.getAsJsonArray(name);
  }

  private static JsonObject find(JsonArray items, String key, String value) {
    for (JsonElement item : items) {
      JsonElement v = item.getAsJsonObject().get(key);
      if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) return item.getAsJsonObject();
    }
    return null;
  }

  /** Checks a receipt in once: its points go to the member unless its amount is pending. */
  private Resp checkin(Req req) {
    JsonObject user = currentUser(req);
    String barcode = required(req, "barcode", 422);
    JsonObject receipt = find(state.getAsJsonArray("receipts"), "barcode", barcode);
    if (receipt == null) throw new ApiError(404, "We could not find this receipt.");
    JsonArray checkins = list("checkins");
    if (find(checkins, "barcode", barcode) != null) throw new ApiError(422, "This receipt has already been checked in.");
    String userId = user.get("user_id").getAsString();
    JsonObject settings = find(list("checkin_settings"), "location_id", receipt.get("location_id").getAsString());
    boolean pending = receipt.has("amount_pending") && receipt.get("amount_pending").getAsBoolean();
    JsonObject checkin = new JsonObject();
    checkin.addProperty("checkin_id", checkins.size() + 1);
    checkin.addProperty("user_id", user.get("user_id").getAsInt());
    checkin.addProperty("barcode", barcode);
    checkin.add("location_id", receipt.get("location_id"));
    checkin.add("points_earned", receipt.get("points"));
    checkin.add("amount", receipt.get("amount"));
    checkin.addProperty("created_at", LocalDate.now(BUSINESS_ZONE).toString());
    checkin.addProperty("checkin_amount_pending", pending);
    checkin.addProperty("first_galberia", find(checkins, "user_id", userId) == null);
    checkin.addProperty("rating_allowed", settings != null && settings.get("rating_allowed").getAsBoolean());
    checkin.addProperty("max_rating", settings == null ? 0 : settings.get("max_rating").getAsInt());
    if (settings != null && settings.has("survey")) {
      checkin.addProperty("survey_url", baseUrl(req) + "/survey?checkin_id=" + checkin.get("checkin_id").getAsString());
    }
    checkins.add(checkin);
    if (!pending) {
      user.addProperty("total_credits", user.get("total_credits").getAsInt() + receipt.get("points").getAsInt());
    }
    return Resp.json(200, checkin);
  }

  /** The member's latest transaction: {"checkins": [the newest check-in]}, empty without one. */
  private Resp latestCheckin(Req req) {
    String userId = currentUser(req).get("user_id").getAsString();
    JsonArray latest = new JsonArray();
    for (JsonElement c : list("checkins")) {
      if (c.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
        latest = new JsonArray();
        latest.add(c);
      }
    }
    JsonObject out = new JsonObject();
    out.add("checkins", latest);
    return Resp.json(200, out);
  }

  /** A check-in of the signed-in member, by the "checkin_id" (or path "id") parameter. */
  private JsonObject ownCheckin(Req req, String param) {
    String userId = currentUser(req).get("user_id").getAsString();
    JsonObject checkin = find(list("checkins"), "checkin_id", required(req, param, 422));
    if (checkin == null || !checkin.get("user_id").getAsString().equals(userId)) {
      throw new ApiError(404, "Check-in not found.");
    }
    return checkin;
  }

  private JsonObject surveyOf(JsonObject checkin) {
    JsonObject settings = find(list("checkin_settings"), "location_id", checkin.get("location_id").getAsString());
    return settings == null || !settings.has("survey") ? null : settings.getAsJsonObject("survey");
  }

  private Resp surveyPage(Req req) {
    JsonObject checkin = find(list("checkins"), "checkin_id", required(req, "checkin_id", 400));
    JsonObject survey = checkin == null ? null : surveyOf(checkin);
    if (survey == null) throw new ApiError(404, "Survey not found.");
    StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
        .append(escapeHtml(survey.get("title").getAsString())).append("</title></head><body>\n<h1>")
        .append(escapeHtml(survey.get("title").getAsString())).append("</h1>\n<ol>\n");
    for (JsonElement q : survey.getAsJsonArray("questions")) {
      html.append("<li>").append(escapeHtml(q.getAsString())).append("</li>\n");
    }
    return new Resp(200, "text/html; charset=utf-8", html.append("</ol>\n</body></html>\n").toString());
  }

  private Resp surveyResponse(Req req) {
    JsonObject checkin = ownCheckin(req, "checkin_id");
    if (surveyOf(checkin) == null) throw new ApiError(404, "This check-in has no survey.");
    if (checkin.has("survey_answered")) throw new ApiError(422, "The survey has already been answered.");
    checkin.addProperty("survey_answered", true);
    return Resp.json(200, message("Thank you for answering the survey."));
  }

  /** A rating from 1 to the check-in's scale (5 when it gives none), once per check-in. */
  private Resp feedback(Req req) {
    JsonObject checkin = ownCheckin(req, "checkin_id");
    if (!checkin.get("rating_allowed").getAsBoolean()) throw new ApiError(422, "This check-in cannot be rated.");
    if (checkin.has("feedback")) throw new ApiError(422, "You have already rated this visit.");
    int max = checkin.get("max_rating").getAsInt() == 0 ? 5 : checkin.get("max_rating").getAsInt();
    int rating;
    try {
      rating = Integer.parseInt(required(req, "rating", 422));
    } catch (NumberFormatException e) {
      rating = 0;
    }
    if (rating < 1 || rating > max) throw new ApiError(422, "Please choose a rating.");
    JsonObject feedback = new JsonObject();
    feedback.addProperty("rating", rating);
    for (String field : new String[] {"message", "share", "facebook_share"}) {
      if (req.param(field) != null) feedback.addProperty(field, req.param(field));
    }
    checkin.add("feedback", feedback);
    return Resp.json(200, message("Thank you for your feedback."));
  }

  /** The members who may have referred the member to a first visit: everyone else. */
  private Resp referralFriends(Req req) {
    JsonObject checkin = ownCheckin(req, "checkin_id");
    JsonArray friends = new JsonArray();
    for (JsonElement u : state.getAsJsonArray("users")) {
      JsonObject member = u.getAsJsonObject();
      if (member.get("user_id").getAsString().equals(checkin.get("user_id").getAsString())) continue;
      JsonObject friend = new JsonObject();
      for (String field : new String[] {"user_id", "first_name", "last_name"}) friend.add(field, member.get(field));
      if (member.has("facebook_id")) friend.add("fb_user_id", member.get("facebook_id"));
      friends.add(friend);
    }
    JsonObject out = new JsonObject();
    out.add("friends", friends);
    return Resp.json(200, out);
  }

  /** Records who referred the member, once, for a first visit only. */
  private Resp refer(Req req) {
    JsonObject checkin = ownCheckin(req, "id");
    if (!checkin.get("first_galberia").getAsBoolean()) throw new ApiError(422, "Only a first visit can name a referrer.");
    if (checkin.has("referred_by")) throw new ApiError(422, "A friend has already been named for this visit.");
    String friendId = required(req, "friend_to_refer", 422);
    if (friendId.equals(checkin.get("user_id").getAsString())
        || find(state.getAsJsonArray("users"), "user_id", friendId) == null) {
      throw new ApiError(422, "This friend is not a member.");
    }
    checkin.addProperty("referred_by", Integer.parseInt(friendId));
    return Resp.json(200, message("Thank you for telling us."));
  }

  private static JsonObject message(String text) {
    JsonObject out = new JsonObject();
    out.addProperty("message", text);
    return out;
  }

  public static void main(String[] args) throws InterruptedException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/server-data.json");
    StubServer stub = new StubServer(data).start(port);
    System.out.println(stub.getBaseUrl());
    Thread.currentThread().join();
  }
}
