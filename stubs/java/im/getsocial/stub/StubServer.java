/*
 * Every request runs through handle. It serves files outside the lock, then verifies and routes
 * while holding the instance lock, so only one thread at a time reads or changes the maps; the
 * getters take the same lock.
 */
package im.getsocial.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the SDK's server, which can't be had here: a small working replacement on
 * loopback that keeps its state in memory. It issues guids and secrets, checks the CAP / CAP_SIG
 * signature of every request against the secrets of the entities it names, authenticates games
 * against stubs/games.json and serves the resources in the shapes the SDK's parsers read.
 * Files under stubs/files are served, unsigned, at files/NAME.
 *
 * Its base URL is the system property "getsocial.api" (default http://127.0.0.1:8765/).
 * Run alone: java -cp ... im.getsocial.stub.StubServer
 */
public class StubServer {
    public static final String DEFAULT_API = "http://127.0.0.1:8765/";

    private static StubServer running;

    private final String base;
    private final String basePath;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final JSONArray gameConfigs;
    private final Map<String, String> sessions = new LinkedHashMap<>();
    private final Map<String, JSONObject> games = new LinkedHashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, JSONObject> activities = new LinkedHashMap<>();
    private final Map<String, java.util.Set<String>> follows = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, JSONObject> notifications = new LinkedHashMap<>();
    private final List<JSONObject> invites = new ArrayList<>();
    private final List<JSONObject> devices = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(System.getProperty("getsocial.api", DEFAULT_API));
        System.out.println("Server stand-in listening at " + server.base);
    }

    /**
     * The stand-in at the SDK's base URL, started once in this process.
     */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            running = new StubServer(System.getProperty("getsocial.api", DEFAULT_API));
        }
        return running;
    }

    public StubServer(String base) throws Exception {
        this.base = base;
        URI uri = URI.create(base);
        basePath = uri.getPath();
        // stubs/games.json is resolved against the working directory. The constructor throws if
        // that file is missing or the port is already taken.
        gameConfigs = new JSONArray(new String(Files.readAllBytes(new File("stubs/games.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext(basePath, this::handle);
        server.start();
    }

    public synchronized List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized JSONObject getUser(String guid) {
        return users.get(guid);
    }

    /**
     * The invites sent, as TrackInvitesSent posted them.
     */
    public synchronized List<JSONObject> getInvites() {
        return new ArrayList<>(invites);
    }

    public synchronized int getUploadCount() {
        return uploads.size();
    }

    /**
     * The devices registered for push, with their session and user.
     */
    public synchronized List<JSONObject> getDevices() {
        return new ArrayList<>(devices);
    }

    private void handle(HttpExchange exchange) {
        try {
            // The raw query is added back onto the path, so it is part of the signed text and of
            // the patterns that route matches.
            String path = exchange.getRequestURI().getRawPath().substring(basePath.length());
            if (exchange.getRequestURI().getRawQuery() != null) {
                path += "?" + exchange.getRequestURI().getRawQuery();
            }
            String body = read(exchange.getRequestBody());
            String method = exchange.getRequestMethod();

            if (method.equals("GET") && path.startsWith("files/")) {
                File file = new File("stubs/files", path.substring(6));
                byte[] upload;
                synchronized (this) {
                    upload = uploads.get(path.substring(6));
                }
                if (upload != null) {
                    send(exchange, 200, "image/png", upload);
                } else if (!file.isFile() || !file.getParentFile().getName().equals("files")) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/json", Files.readAllBytes(file.toPath()));
                }
                return;
            }

            JSONObject response;
            synchronized (this) {
                Map<String, String> caller = new LinkedHashMap<>();
                // POST sessions is the one unsigned call, because it is how a client gets its
                // first session secret.
                if (!(method.equals("POST") && path.equals("sessions")) && !verify(exchange, method, path, body, caller)) {
                    response = error(401, 401);
                } else {
                    response = route(method, path, body.isEmpty() ? new JSONObject() : new JSONObject(body), caller);
                }
            }
            send(exchange, response.getInt("responseCode"), "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "application/json", error(500, 500).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignore) {
                exchange.close();
            }
        }
    }

    /**
     * The signature is sha1("METHOD path CAP body secrets"), where CAP is "CAP n kind:guid ..." and
     * secrets are the named entities' secrets in that order. The caller's guids go into caller.
     */
    private boolean verify(HttpExchange exchange, String method, String path, String body, Map<String, String> caller) {
        String cap = exchange.getRequestHeaders().getFirst("CAP");
        String signature = exchange.getRequestHeaders().getFirst("CAP_SIG");
        if (cap == null || signature == null) {
            return false;
        }
        String[] parts = cap.split(" ");
        StringBuilder secrets = new StringBuilder();
        for (int i = 2; i < parts.length; i++) {
            String[] entity = parts[i].split(":", 2);
            String secret = secretOf(entity[0], entity[1]);
            if (secret == null) {
                return false;
            }
            secrets.append(secret);
            caller.put(entity[0], entity[1]);
        }
        // Parts 0 and 1 ("CAP" and the count) are skipped, and a session entity is required. For
        // example, "CAP 2 session:s1 game:g1" with secrets a and b must be signed as sha1("POST
        // activities CAP 2 session:s1 game:g1 BODY ab"). An entity without a colon throws, which
        // handle answers with 500.
        return caller.containsKey("session") && sha1(method + " " + path + " " + cap + " " + body + " " + secrets).equals(signature);
    }

    private String secretOf(String kind, String guid) {
        switch (kind) {
            case "session":
                return sessions.get(guid);
            case "game":
                return games.containsKey(guid) ? games.get(guid).optString("secret", null) : null;
            case "user":
                return users.containsKey(guid) ? users.get(guid).optString("secret", null) : null;
            default:
                return null;
        }
    }

    private JSONObject route(String method, String path, JSONObject body, Map<String, String> caller) throws Exception {
        String viewer = caller.get("user");
        Matcher matcher;
        if (method.equals("POST") && path.equals("sessions")) {
            String guid = newGuid();
            sessions.put(guid, newSecret());
            return ok("sessions/" + guid, new JSONObject().put("data", new JSONObject().put("guid", guid).put("secret", sessions.get(guid))));
        }
        if (method.equals("POST") && path.equals("games/authenticate")) {
            for (int i = 0; i < gameConfigs.length(); i++) {
                JSONObject config = gameConfigs.getJSONObject(i);
                if (config.getString("id").equals(body.optString("game_id")) && config.getString("key").equals(body.optString("game_key"))) {
                    JSONObject game = gameFor(config);
                    JSONObject response = gameResource(game);
                    response.getJSONObject("data").getJSONObject("game").getJSONObject("data").put("secret", game.getString("secret"));
                    return response;
                }
            }
            return error(401, 1001);
        }
        if (method.equals("POST") && path.equals("analytics/events")) {
            events.add(body);
            return ok("analytics/events", new JSONObject());
        }
        if (method.equals("GET") && path.equals("analytics/events")) {
            return new JSONObject().put("responseCode", 200).put("data", new JSONArray(events));
        }
        if (method.equals("POST") && path.equals("users/register")) {
            return register(body);
        }
        // Group 2 is the activity guid, group 3 the sub-resource and group 5 the query string;
        // groups 2 and 3 are null for the bare feed.
        if ((matcher = Pattern.compile("activities(/([^/?]+)/(comments|likes|likers))?(\\?(.*))?").matcher(path)).matches()) {
            return activities(method, matcher.group(2), matcher.group(3), query(matcher.group(5)), body, viewer);
        }
        // Handles only non-GET requests by a signed-in user on a known user. A repeated POST adds
        // nothing to the set, so no second notification is sent.
        if ((matcher = Pattern.compile("users/([^/?]+)/followers").matcher(path)).matches() && !method.equals("GET") && viewer != null && users.containsKey(matcher.group(1))) {
            if (method.equals("POST") && following(viewer).add(matcher.group(1))) {
                notify(matcher.group(1), viewer, "follow", new JSONObject().put("user", userResource(users.get(viewer), matcher.group(1), false)));
            } else if (method.equals("DELETE")) {
                following(viewer).remove(matcher.group(1));
            }
            return ok("users/" + matcher.group(1), new JSONObject());
        }
        if (method.equals("POST") && (path.equals("images") || path.equals("users/" + viewer + "/avatar"))) {
            String name = "upload-" + newGuid() + ".png";
            uploads.put(name, java.util.Base64.getDecoder().decode(body.getString("image")));
            if (!path.equals("images")) {
                users.get(viewer).put("avatar", base + "files/" + name);
            }
            return ok(path, new JSONObject().put("url", base + "files/" + name));
        }
        if (method.equals("GET") && path.equals("users/" + viewer + "/notifications")) {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject notification : notifications.values()) {
                if (notification.getString("to").equals(viewer)) {
                    // Inserting at index 0 reverses insertion order, so the newest notifications
                    // come first.
                    mine.add(0, notification);
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject notification : mine) {
                String uri = "notifications/" + notification.getString("guid");
                JSONObject data = new JSONObject().put("guid", notification.getString("guid")).put("id", notification.getInt("id"))
                        .put("created_date", notification.getLong("created")).put("status", notification.getString("status")).put("type", notification.getString("type"));
                JSONObject subject = notification.getJSONObject("subject");
                if (subject.has("activity")) {
                    subject = new JSONObject().put("activity", activityResource(activities.get(subject.getString("activity")), viewer));
                }
                list.put(ok(uri, new JSONObject().put("notification", new JSONObject().put("uri", uri).put("data", data))
                        .put("relations", new JSONObject().put("data", new JSONObject()
                                .put("origin", new JSONObject().put("user", userResource(users.get(notification.getString("from")), viewer, false)))
                                .put("subject", subject)))));
            }
            return new JSONObject().put("responseCode", 200).put("data", list);
        }
        if (method.equals("POST") && (matcher = Pattern.compile("notifications/([^/?]+)/read").matcher(path)).matches() && notifications.containsKey(matcher.group(1))) {
            notifications.get(matcher.group(1)).put("status", "1");
            return ok(path, new JSONObject());
        }
        if (method.equals("POST") && path.equals("invites/url")) {
            String url = base + "invite/" + games.get(caller.get("game")).getString("id") + "?provider=" + java.net.URLEncoder.encode(body.getString("provider"), "UTF-8")
                    + "&referral_data=" + java.net.URLEncoder.encode(body.getJSONObject("referral_data").toString(), "UTF-8");
            return ok(path, new JSONObject().put("url", url));
        }
        if (method.equals("POST") && (path.equals("invites") || path.equals("devices"))) {
            (path.equals("invites") ? invites : devices).add(body.put("session", caller.get("session")).putOpt("user", viewer));
            return ok(path, new JSONObject());
        }
        if (method.equals("GET") && (matcher = Pattern.compile("users/([^/?]+)/(following|followers)").matcher(path)).matches()) {
            JSONArray list = new JSONArray();
            for (JSONObject user : users.values()) {
                String guid = user.getString("guid");
                boolean listed = matcher.group(2).equals("following") ? following(matcher.group(1)).contains(guid) : following(guid).contains(matcher.group(1));
                if (listed) {
                    list.put(userResource(user, viewer, guid.equals(viewer)));
                }
            }
            return new JSONObject().put("responseCode", 200).put("data", list);
        }
        if (method.equals("GET") && (matcher = Pattern.compile("games/([^/?]+)").matcher(path)).matches() && games.containsKey(matcher.group(1))) {
            return gameResource(games.get(matcher.group(1)));
        }
        if (method.equals("GET") && (matcher = Pattern.compile("users/([^/?]+)").matcher(path)).matches() && users.containsKey(matcher.group(1))) {
            return userResource(users.get(matcher.group(1)), viewer, matcher.group(1).equals(viewer));
        }
        return error(404, 404);
    }

    /**
     * Feeds list posts newest first and comments oldest first, ten at a time: the newest ten without
     * an anchor, else those after or before the anchor. A group's feed holds the posts with any of
     * the asked tags.
     */
    private JSONObject activities(String method, String guid, String part, Map<String, String> query, JSONObject body, String viewer) throws Exception {
        JSONObject activity = guid == null ? null : activities.get(guid);
        if (guid != null && activity == null) {
            return error(404, 404);
        }
        if (method.equals("GET") && "likers".equals(part)) {
            JSONArray likers = new JSONArray();
            for (int i = 0; i < activity.getJSONArray("likes").length(); i++) {
                String liker = activity.getJSONArray("likes").getString(i);
                likers.put(userResource(users.get(liker), viewer, liker.equals(viewer)));
            }
            return new JSONObject().put("responseCode", 200).put("data", likers);
        }
        if (method.equals("GET")) {
            List<JSONObject> listed = new ArrayList<>();
            for (JSONObject candidate : activities.values()) {
                // The ternary binds loosest. With a guid, every comment on that activity is
                // listed; without one, only top-level posts whose group equals the asked group
                // (empty by default) and that carry one of the tags.
                if (guid != null ? guid.equals(candidate.optString("parent")) : !candidate.has("parent")
                        && query.getOrDefault("group", "").equals(candidate.optString("group")) && hasTag(candidate, query.getOrDefault("tags", ""))) {
                    listed.add(candidate);
                }
            }
            int anchor = -1;
            for (int i = 0; i < listed.size(); i++) {
                if (listed.get(i).getString("guid").equals(query.getOrDefault("after", query.get("before")))) {
                    anchor = i;
                }
            }
            // With 25 posts at indices 0 (oldest) to 24: with no anchor the page is 15..24;
            // "before" post 15 gives 5..14; "after" post 9 gives 10..19. An unknown "after" guid
            // leaves anchor at -1 and starts at 0. An unknown "before" gives to = -1, which clamps
            // to an empty page.
            int from = query.containsKey("after") ? anchor + 1 : query.containsKey("before") ? Math.max(0, anchor - 10) : Math.max(0, listed.size() - 10);
            int to = query.containsKey("before") ? anchor : Math.min(listed.size(), from + 10);
            List<JSONObject> page = listed.subList(from, Math.max(from, to));
            JSONArray data = new JSONArray();
            for (int i = 0; i < page.size(); i++) {
                data.put(activityResource(page.get(guid == null ? page.size() - 1 - i : i), viewer));
            }
            return new JSONObject().put("responseCode", 200).put("data", data);
        }
        if (viewer == null) {
            return error(403, 403);
        }
        if ("likes".equals(part)) {
            JSONArray likes = activity.getJSONArray("likes");
            // Removes every like already given by the viewer, so a POST leaves exactly one like
            // and a DELETE leaves none.
            for (int i = likes.length() - 1; i >= 0; i--) {
                if (likes.getString(i).equals(viewer)) {
                    likes.remove(i);
                }
            }
            if (method.equals("POST")) {
                likes.put(viewer);
                notifyOwner(activity, viewer, "like");
            }
            return ok("activities/" + guid, new JSONObject());
        }
        JSONObject created = post("user:" + viewer, body.optString("text"), guid == null ? body.optString("group") : null, body.optString("tags"));
        if (guid != null) {
            created.put("parent", guid);
            notifyOwner(activity, viewer, "comment");
        }
        return activityResource(created, viewer);
    }

    private void notifyOwner(JSONObject activity, String from, String type) throws Exception {
        String[] owner = activity.getString("owner").split(":");
        if (owner[0].equals("user")) {
            notify(owner[1], from, type, new JSONObject().put("activity", activity.getString("guid")));
        }
    }

    private void notify(String to, String from, String type, JSONObject subject) throws Exception {
        if (!to.equals(from)) {
            String guid = newGuid();
            // The id is the count plus one, counting from 1. Nothing is stored when a user acts on
            // their own content.
            notifications.put(guid, new JSONObject().put("guid", guid).put("id", notifications.size() + 1).put("to", to).put("from", from)
                    .put("type", type).put("status", "0").put("created", System.currentTimeMillis() / 1000).put("subject", subject));
        }
    }

    private static boolean hasTag(JSONObject activity, String tags) {
        if (tags.isEmpty()) {
            return true;
        }
        for (String tag : tags.split(",")) {
            if (("," + activity.optString("tags") + ",").contains("," + tag.trim() + ",")) {
                return true;
            }
        }
        return false;
    }

    private JSONObject post(String owner, String text, String group, String tags) throws Exception {
        String guid = newGuid();
        JSONObject activity = new JSONObject().put("guid", guid).put("owner", owner).put("text", text).put("group", group == null ? "" : group)
                .put("tags", tags).put("created", System.currentTimeMillis() / 1000).put("likes", new JSONArray());
        activities.put(guid, activity);
        return activity;
    }

    private JSONObject activityResource(JSONObject activity, String viewer) throws Exception {
        String guid = activity.getString("guid");
        String uri = "activities/" + guid;
        String[] owner = activity.getString("owner").split(":");
        JSONObject ownerJson = owner[0].equals("game") ? new JSONObject().put("game", gameResource(games.get(owner[1])))
                : new JSONObject().put("user", userResource(users.get(owner[1]), viewer, owner[1].equals(viewer)));
        int comments = 0;
        for (JSONObject candidate : activities.values()) {
            comments += guid.equals(candidate.optString("parent")) ? 1 : 0;
        }
        boolean liked = false;
        for (int i = 0; i < activity.getJSONArray("likes").length(); i++) {
            liked |= activity.getJSONArray("likes").getString(i).equals(viewer);
        }
        JSONObject properties = new JSONObject().put("text", activity.getString("text"))
                .put("button_text", activity.optString("button_text")).put("action", activity.optString("action"));
        JSONObject data = new JSONObject()
                .put("activity", new JSONObject().put("uri", uri).put("data", new JSONObject().put("guid", guid).put("created_date", activity.getLong("created")).put("properties", properties)))
                .put("relations", new JSONObject().put("data", new JSONObject().put("owner", ownerJson)))
                .put("commentsCount", new JSONObject().put("uri", uri + "/comments/count").put("data", new JSONObject().put("numberOfComments", comments)))
                .put("likesCount", new JSONObject().put("uri", uri + "/likes/count").put("data", new JSONObject().put("numberOfLikes", activity.getJSONArray("likes").length())))
                .put("likeStatus", new JSONObject().put("uri", uri + "/likes/" + viewer).put("data", new JSONObject().put("isLiked", liked).put("date", 0)));
        return ok(uri, data);
    }

    private int followers(String guid) {
        int count = 0;
        for (java.util.Set<String> followed : follows.values()) {
            count += followed.contains(guid) ? 1 : 0;
        }
        return count;
    }

    private java.util.Set<String> following(String guid) {
        return follows.computeIfAbsent(guid, key -> new java.util.LinkedHashSet<>());
    }

    private static Map<String, String> query(String query) throws Exception {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            // Pairs with an empty value are dropped, so "tags=" counts as no tag filter.
            if (parts.length == 2 && !parts[1].isEmpty()) {
                values.put(parts[0], java.net.URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        return values;
    }

    /**
     * A username is 3 to 16 letters, digits, '_' or '.'; 2001 says it is taken, 12001 that it
     * breaks this rule, and 2002 that the email is taken.
     */
    private JSONObject register(JSONObject body) throws Exception {
        String username = body.optString("username");
        String email = body.optString("email");
        if (!username.matches("[A-Za-z0-9_.]{3,16}")) {
            return error(400, 12001);
        }
        for (JSONObject user : users.values()) {
            if (user.getString("username").equalsIgnoreCase(username)) {
                return error(400, 2001);
            }
            if (user.getString("email").equalsIgnoreCase(email)) {
                return error(400, 2002);
            }
        }
        String guid = newGuid();
        JSONObject user = new JSONObject().put("guid", guid).put("secret", newSecret()).put("username", username).put("email", email)
                .put("password", body.optString("password")).put("display_name", username).put("avatar", base + "files/game.png");
        users.put(guid, user);
        JSONObject response = userResource(user, guid, true);
        response.getJSONObject("data").getJSONObject("user").getJSONObject("data").put("secret", user.getString("secret"));
        return response;
    }

    private JSONObject gameFor(JSONObject config) throws Exception {
        for (JSONObject game : games.values()) {
            if (game.getString("id").equals(config.getString("id"))) {
                return game;
            }
        }
        String guid = newGuid();
        // Works on a copy of the config, so the added guid, secret and the base-prefixed
        // invite_image stay off gameConfigs. A second authentication reuses the game and does not
        // seed its posts again.
        JSONObject game = new JSONObject(config.toString()).put("guid", guid).put("secret", newSecret());
        JSONObject properties = game.getJSONObject("properties");
        if (properties.has("invite_image")) {
            properties.put("invite_image", base + properties.getString("invite_image"));
        }
        games.put(guid, game);
        JSONArray posts = config.optJSONArray("posts");
        for (int i = 0; posts != null && i < posts.length(); i++) {
            JSONObject seeded = post("game:" + guid, posts.getJSONObject(i).getString("text"), null, null);
            seeded.put("button_text", posts.getJSONObject(i).optString("button_text")).put("action", posts.getJSONObject(i).optString("action"));
        }
        return game;
    }

    private JSONObject gameResource(JSONObject game) throws Exception {
        String uri = "games/" + game.getString("guid");
        JSONObject developer = entity("developer", "developers/" + game.getString("id"),
                new JSONObject().put("guid", "dev-" + game.getString("id")).put("display_name", game.getString("developer")));
        JSONObject data = new JSONObject()
                .put("game", new JSONObject().put("uri", uri).put("data", new JSONObject().put("guid", game.getString("guid"))
                        .put("display_name", game.getString("name")).put("avatar", base + "files/game.png")
                        .put("invite_url", base + "invite/" + game.getString("id")).put("properties", game.getJSONObject("properties"))))
                .put("developer", developer)
                .put("pushNotificationsSummary", new JSONObject().put("uri", uri + "/push").put("data", new JSONObject()))
                .put("inviteProviders", new JSONObject().put("data", inviteProviders(game)))
                .put("chatSummary", new JSONObject().put("uri", uri + "/chat").put("data", new JSONObject()));
        return ok(uri, data);
    }

    private static JSONArray inviteProviders(JSONObject game) throws Exception {
        JSONArray providers = new JSONArray();
        JSONArray configured = game.optJSONArray("invite_providers");
        for (int i = 0; configured != null && i < configured.length(); i++) {
            JSONObject provider = configured.getJSONObject(i);
            providers.put(new JSONObject().put("uri", "games/" + game.getString("guid") + "/invite-providers/" + provider.getString("id")).put("data", provider));
        }
        return providers;
    }

    private JSONObject userResource(JSONObject user, String viewer, boolean self) throws Exception {
        String guid = user.getString("guid");
        JSONObject userData = new JSONObject().put("guid", guid).put("display_name", user.getString("display_name"))
                .put("avatar", user.getString("avatar")).put("invite_url", base + "invite/user/" + guid);
        if (self) {
            userData.put("email", user.getString("email"));
        }
        JSONObject data = new JSONObject()
                .put("user", new JSONObject().put("uri", "users/" + guid).put("data", userData))
                .put("relationshipStatus", new JSONObject().put("uri", "users/" + guid + "/status/" + viewer)
                        .put("data", new JSONObject().put("isFollowing", viewer != null && following(viewer).contains(guid))
                                .put("isFollower", viewer != null && following(guid).contains(viewer))))
                .put("relationshipsSummary", new JSONObject().put("uri", "users/" + guid + "/summary").put("data", new JSONObject()
                        .put("numberOfFollowers", followers(guid)).put("numberOfFollowed", following(guid).size()).put("numberOfUsersFollowed", following(guid).size())
                        .put("numberOfCausesFollowed", 0).put("numberOfCharitiesFollowed", 0).put("numberOfDevelopersFollowed", 0).put("numberOfGamesFollowed", 0)))
                .put("identities", new JSONObject().put("uri", "users/" + guid + "/identities").put("data", new JSONObject()));
        return ok("users/" + guid, data);
    }

    private static JSONObject entity(String key, String uri, JSONObject data) throws Exception {
        return new JSONObject().put("uri", uri).put("data", new JSONObject().put(key, new JSONObject().put("uri", uri).put("data", data)));
    }

    private static JSONObject ok(String uri, JSONObject data) throws Exception {
        return new JSONObject().put("responseCode", 200).put("uri", uri).put("data", data);
    }

    private static JSONObject error(int responseCode, int errorCode) throws Exception {
        return new JSONObject().put("responseCode", responseCode).put("data", new JSONObject().put("errorCode", errorCode));
    }

    private String newGuid() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private String newSecret() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String read(InputStream inputStream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = inputStream.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no response body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
