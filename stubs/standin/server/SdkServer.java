/*
 * Stand-in for the Lorvivel SDK's servers (route discovery, the web API and the input API), which
 * can't be had; written from the callers in com.lorvivel.** (the request classes, the response
 * handlers, TokenNetwork, LorvivelPushCommandFactory) and the app's LorvivelApi. State is kept in
 * memory; the known clients and the remote preferences come from a data file (sdk-clients.json
 * beside this class), more clients through addClient. Paths are relative to apiUrl(); the input
 * API is inputUrl() = apiUrl() + "input/". Answers are {"status":"success","data":...}; errors are
 * {"status":"error","message":m,"errors":[{"message":m}]} where m is the SDK's own text for the code
 * (SDKUtils.errorCodeToString). A user request needs "Authorization: Bearer <access or sdk token>"
 * (else 401).
 *   GET  discover?uid=<clientId>            {data:{api, input}} (404 for an unknown client)
 *   POST api/v2/users/silent (SilentLoginRequest; any path taking this body)
 *        {user, deviceRegistration:{token}, authorization:{clientId, clientSecret}} -> anonymous
 *                                           login: {data:{code, user:{lorvivelId}}}, one user per
 *                                           client and user.identifier; unknown client/secret -> 401
 *   POST api/v2/users/silent/tokens {code}  -> 200; makes tokens and queues the lorvivel_tk push
 *                                           (takePushes(), GET standin/pushes)
 *   POST api/v1/token/refresh {clientUid, clientSecret, refreshToken} -> {data:{accessToken:{token,
 *                                           expirationTime (epoch s)}, refreshToken:{...}}}
 *   POST api/v1/token/upgrade (Bearer old token) -> as refresh
 *   DELETE api/v1/token?token=t             -> 204, t revoked
 *   DELETE v1/access_tokens[/t]             -> 200, the user's tokens revoked (forget me)
 *   POST v1/subscriptions {identifier, eventName|event_name, method, webhookId|webhook_id, ...}
 *                                           -> {data:{identifier, eventName, method, webhookId,
 *                                           usageDescription, lorvivelId, state, createdAt}};
 *                                           400 with the SDK's text for codes 13 (identifier
 *                                           exists), 11 (event black-listed) and 18 (no webhook)
 *   GET  v1/subscriptions                   {data:[...], items:[...]} (items: the app's LorvivelApi)
 *   DELETE v1/subscriptions/{identifier} -> {data: the removed subscription}; DELETE v1/subscriptions
 *                                           (all of the user's)
 *   GET  v1/users/@bearer                   {data:{lorvivelId, identifier, externalId, ...}}
 *   POST|PUT|PATCH v1/users/@bearer|current {externalId, ...} -> merged into the user
 *   POST v1/users/current/attributes        {name: value|[values]} -> merged into the user's attributes
 *   GET  v1/users/@bearer/situations?timestamp=s  {data:{timestamp, channels:{name: latest row}}}
 *   GET  v1/users/profile/daily_summary?date=yyyy-MM-dd  {data:{date, createdAt, steps (taapi_steps
 *                                           rows of that day in the user's zone), minutesWalk and
 *                                           total{Walking,Running,Driving,Active}Time (minutes of
 *                                           the "minutes" activity rows), visitedPlaces [{name:
 *                                           "lat,lon"}] (geolocations rows), sleepData (as below,
 *                                           noon to noon of the night before); calories, heartRate,
 *                                           weight, busynessLevel 0, activityPlaces empty}}
 *   GET  v1/users/profile/sleep?start_date=&end_date=     {data:{length (minutes), bedTime, wakeUpTime
 *                                           (the longest device_screen off-to-on span of those
 *                                           days), deepSleep, lightSleep, efficiency 0}}
 *   POST api/events {name, timestamp, ...}  -> 204 (403 without the client's "api/events"
 *                                           permission); queues a lorvivel_event push for each push
 *                                           subscription of the user to that event
 *   POST (a path holding "feedback")        -> 200, kept
 *   POST v1/users/current/devices {deviceRegistration:{token, platform, deviceId}} -> 200; the
 *                                           user's push token (where pushes go) replaced
 *   GET  api/users/preferences/v3 (also under input/)  {android: remote preferences}
 *   POST input/<path> (api/channels, api/logging/device_states, debug_logs, wifi,
 *                     api/v1.1/logging/user_engagements, ...) -> 200, body kept (received(path))
 * setFailure(path, status) makes a path answer that status, for a run that needs a failure.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer extends StandInServer {

    /** A push the SDK's server would send through FCM: the device's push token and the data map. */
    public static class Push {
        public final String to;
        public final Map<String, String> data;

        Push(String to, Map<String, String> data) {
            this.to = to;
            this.data = data;
        }
    }

    static class Client {
        final String secret;
        final JSONArray permissions;
        final JSONArray blacklistedEvents;

        Client(String secret, JSONArray permissions, JSONArray blacklistedEvents) {
            this.secret = secret;
            this.permissions = permissions;
            this.blacklistedEvents = blacklistedEvents;
        }

        boolean has(JSONArray list, String value) {
            for (int i = 0; i < list.length(); i++) {
                if (list.optString(i).equalsIgnoreCase(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    static class User {
        final String id;
        final String clientId;
        final JSONObject profile = new JSONObject();
        final JSONObject attributes = new JSONObject();
        final Map<String, JSONObject> subscriptions = new LinkedHashMap<>();
        final Map<String, JSONArray> channels = new LinkedHashMap<>();
        String pushToken;

        User(String id, String clientId) {
            this.id = id;
            this.clientId = clientId;
        }
    }

    static class Token {
        final String userId;
        final String kind;
        final long expiresAt;
        boolean revoked;

        Token(String userId, String kind, long expiresAt) {
            this.userId = userId;
            this.kind = kind;
            this.expiresAt = expiresAt;
        }
    }

    private static final String INPUT = "input/";
    private static final long AUTH_CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private final JSONObject clientDefaults;
    private volatile JSONObject preferences;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> usersByDevice = new ConcurrentHashMap<>();
    private final Map<String, String[]> authCodes = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final List<Push> pushes = new ArrayList<>();
    private final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile long accessTokenLifetime = 3600;
    private volatile long refreshTokenLifetime = 30L * 24 * 3600;

    public SdkServer(Path clientsFile) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(clientsFile), StandardCharsets.UTF_8));
        clientDefaults = data.getJSONObject("client_defaults");
        preferences = data.getJSONObject("preferences");
        JSONArray list = data.optJSONArray("clients");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            clients.put(c.getString("clientId"), new Client(c.getString("clientSecret"),
                    c.optJSONArray("permissions") != null ? c.getJSONArray("permissions") : clientDefaults.getJSONArray("permissions"),
                    c.optJSONArray("blacklistedEvents") != null ? c.getJSONArray("blacklistedEvents") : clientDefaults.getJSONArray("blacklistedEvents")));
        }
    }

    // ---- set-up and what a run or a test reads ----

    /** Adds a known client (the app's own uid and secret) with the data file's client_defaults. */
    public void addClient(String clientId, String clientSecret) throws JSONException {
        clients.put(clientId, new Client(clientSecret, clientDefaults.getJSONArray("permissions"),
                clientDefaults.getJSONArray("blacklistedEvents")));
    }

    /**
     * Makes a user of a known client, as a finished anonymous login would, and returns its access
     * token (for a run that starts logged in).
     */
    public String addUser(String clientId) throws JSONException {
        User user = new User("lv" + newToken().substring(0, 12), clientId);
        users.put(user.id, user);
        synchronized (user) {
            return newTokens(user, false).getJSONObject("accessToken").getString("token");
        }
    }

    public String apiUrl() {
        return baseUrl();
    }

    public String inputUrl() {
        return baseUrl() + INPUT;
    }

    /** The base of the app's LorvivelApi (".../v1/"). */
    public String webApiUrl() {
        return baseUrl() + "v1/";
    }

    /** Returns and forgets the queued pushes, oldest first. */
    public synchronized List<Push> takePushes() {
        List<Push> list = new ArrayList<>(pushes);
        pushes.clear();
        return list;
    }

    /** The bodies received on a path (input paths without "input/"), oldest first. */
    public List<JSONObject> received(String path) {
        List<JSONObject> list = received.get(path);
        if (list == null) {
            return new ArrayList<>();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** How many bodies each path received. */
    public Map<String, Integer> receivedCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map.Entry<String, List<JSONObject>> entry : received.entrySet()) {
            synchronized (entry.getValue()) {
                counts.put(entry.getKey(), entry.getValue().size());
            }
        }
        return counts;
    }

    /** Makes requests to that path (as in received) answer the status; 0 clears it. */
    public void setFailure(String path, int status) {
        if (status == 0) {
            failures.remove(path);
        } else {
            failures.put(path, status);
        }
    }

    /** Seconds an access token lives (3600 unless set). */
    public void setAccessTokenLifetime(long seconds) {
        accessTokenLifetime = seconds;
    }

    /** Replaces the "android" preferences that api/users/preferences/v3 answers. */
    public void setPreferences(JSONObject android) {
        preferences = android;
    }

    /** The ids of the users made so far. */
    public List<String> userIds() {
        return new ArrayList<>(users.keySet());
    }

    /** A user's subscriptions (identifier -> subscription). */
    public Map<String, JSONObject> subscriptions(String userId) {
        User user = users.get(userId);
        synchronized (user) {
            return new LinkedHashMap<>(user.subscriptions);
        }
    }

    public JSONObject attributes(String userId) throws JSONException {
        User user = users.get(userId);
        synchronized (user) {
            return new JSONObject(user.attributes.toString());
        }
    }

    /** True while the token is known, not revoked and not expired. */
    public boolean isValid(String token) {
        Token t = tokens.get(token);
        return t != null && !t.revoked && (t.kind.equals("sdk") || t.expiresAt > now());
    }

    // ---- routes ----

    @Override
    protected boolean handle(Request r) throws IOException, JSONException {
        String path = r.path.startsWith(INPUT) ? r.path.substring(INPUT.length()) : r.path;
        Integer failure = failures.get(path);
        if (failure != null) {
            r.error(failure, "There was a server error");
            return true;
        }
        if (r.is("GET", "standin/pushes")) {
            JSONArray list = new JSONArray();
            for (Push push : takePushes()) {
                list.put(new JSONObject().put("to", push.to).put("data", new JSONObject(push.data)));
            }
            r.send(200, new JSONObject().put("pushes", list));
            return true;
        }
        if (r.is("GET", "discover")) {
            if (!clients.containsKey(r.query.getOrDefault("uid", ""))) {
                r.error(404, "Unknown application");
                return true;
            }
            r.send(200, new JSONObject().put("data", new JSONObject().put("api", apiUrl()).put("input", inputUrl())));
            return true;
        }
        if (r.method.equals("POST") && isLogin(r)) {
            login(r);
            return true;
        }
        if (r.is("POST", "api/v2/users/silent/tokens")) {
            silentTokens(r);
            return true;
        }
        if (r.is("POST", "api/v1/token/refresh")) {
            refresh(r);
            return true;
        }
        if (path.equals("api/users/preferences/v3") && r.method.equals("GET")) {
            r.send(200, new JSONObject().put("status", "success").put("android", preferences));
            return true;
        }

        // everything below is a user's request
        if (!isUserPath(r)) {
            return false;
        }
        Token token = r.bearer() == null ? null : tokens.get(r.bearer());
        boolean upgrade = r.is("POST", "api/v1/token/upgrade");
        if (token == null || token.revoked || (!upgrade && !isValid(r.bearer()))) {
            r.error(401, "AuthFailureError");
            return true;
        }
        User user = users.get(token.userId);
        synchronized (user) {
            if (upgrade) {
                token.revoked = true;
                r.send(200, new JSONObject().put("status", "success").put("data", newTokens(user, false)));
            } else if (r.is("DELETE", "api/v1/token")) {
                Token target = tokens.get(r.query.getOrDefault("token", ""));
                if (target == null || !target.userId.equals(user.id)) {
                    r.error(404, "Unknown token");
                } else {
                    target.revoked = true;
                    r.send(204, (String) null);
                }
            } else if (r.method.equals("DELETE") && (r.path.equals("v1/access_tokens") || r.path.startsWith("v1/access_tokens/"))) {
                for (Token t : tokens.values()) {
                    if (t.userId.equals(user.id)) {
                        t.revoked = true;
                    }
                }
                r.send(200, new JSONObject().put("status", "success"));
            } else if (r.path.equals("v1/subscriptions") || r.path.startsWith("v1/subscriptions/")) {
                subscriptions(r, user);
            } else if (r.is("GET", "v1/users/@bearer")) {
                r.send(200, new JSONObject().put("status", "success").put("data", userJson(user)));
            } else if ((r.path.equals("v1/users/@bearer") || r.path.equals("v1/users/current"))
                    && (r.method.equals("POST") || r.method.equals("PUT") || r.method.equals("PATCH"))) {
                merge(r.json(), user.profile);
                r.send(200, new JSONObject().put("status", "success").put("data", userJson(user)));
            } else if (r.is("POST", "v1/users/current/attributes")) {
                JSONObject body = r.json();
                merge(body, user.attributes);
                keep("v1/users/current/attributes", body);
                r.send(200, new JSONObject().put("status", "success"));
            } else if (r.is("GET", "v1/users/@bearer/situations")) {
                situation(r, user);
            } else if (r.is("GET", "v1/users/profile/daily_summary")) {
                dailySummary(r, user);
            } else if (r.is("GET", "v1/users/profile/sleep")) {
                sleepProfile(r, user);
            } else if (r.is("POST", "api/events")) {
                event(r, user);
            } else if (r.is("POST", "v1/users/current/devices")) {
                JSONObject body = r.json();
                JSONObject device = body.getJSONObject("deviceRegistration");
                if (!device.optString("token").isEmpty()) {
                    user.pushToken = device.optString("token");
                }
                keep(r.path, body);
                r.send(200, new JSONObject().put("status", "success"));
            } else if (r.method.equals("POST") && r.path.contains("feedback")) {
                keep(r.path, r.json());
                r.send(200, new JSONObject().put("status", "success"));
            } else if (r.method.equals("POST") && r.path.startsWith(INPUT)) {
                JSONObject body = r.json();
                keep(path, body);
                if (path.equals("api/channels")) {
                    addChannels(user, body.optJSONObject("channel"));
                }
                r.send(200, new JSONObject().put("status", "success"));
            } else {
                return false;
            }
        }
        return true;
    }

    private boolean isUserPath(Request r) {
        return r.path.startsWith("v1/") || r.path.startsWith(INPUT) || r.path.startsWith("api/v1/token")
                || r.path.equals("api/events") || r.path.contains("feedback");
    }

    private boolean isLogin(Request r) {
        try {
            JSONObject authorization = r.json().optJSONObject("authorization");
            return authorization != null && authorization.has("clientId");
        } catch (JSONException e) {
            return false;
        }
    }

    private void login(Request r) throws IOException, JSONException {
        JSONObject body = r.json();
        JSONObject authorization = body.getJSONObject("authorization");
        String clientId = authorization.optString("clientId");
        Client client = clients.get(clientId);
        if (client == null || !client.secret.equals(authorization.optString("clientSecret"))) {
            r.error(401, "Invalid client credentials");
            return;
        }
        JSONObject userNode = body.optJSONObject("user") != null ? body.getJSONObject("user") : new JSONObject();
        JSONObject device = body.optJSONObject("deviceRegistration") != null ? body.getJSONObject("deviceRegistration") : new JSONObject();
        String deviceKey = clientId + "/" + userNode.optString("identifier", device.optString("deviceId"));
        String userId = usersByDevice.computeIfAbsent(deviceKey, k -> {
            String id = "lv" + newToken().substring(0, 12);
            users.put(id, new User(id, clientId));
            return id;
        });
        User user = users.get(userId);
        synchronized (user) {
            merge(userNode, user.profile);
            if (!device.optString("token").isEmpty()) {
                user.pushToken = device.optString("token");
            }
        }
        String code = newToken();
        authCodes.put(code, new String[]{userId, String.valueOf(System.currentTimeMillis())});
        JSONObject data = new JSONObject().put("code", code)
                .put("user", new JSONObject().put("lorvivelId", userId));
        r.send(200, new JSONObject().put("status", "success").put("data", data));
    }

    private void silentTokens(Request r) throws IOException, JSONException {
        String[] entry = authCodes.get(r.json().optString("code"));
        if (entry == null || System.currentTimeMillis() - Long.parseLong(entry[1]) > AUTH_CODE_LIFETIME_MS) {
            r.error(400, "Invalid code");
            return;
        }
        User user = users.get(entry[0]);
        synchronized (user) {
            JSONObject made = newTokens(user, true);
            JSONObject content = new JSONObject().put("token", made);
            String encoded = Base64.getEncoder().encodeToString(content.toString().getBytes(StandardCharsets.UTF_8));
            String padded = pad() + new StringBuilder(encoded).reverse() + pad();
            Map<String, String> data = new LinkedHashMap<>();
            data.put("pushType", "lorvivel_tk");
            data.put("pushData", new JSONObject().put("content", padded).toString());
            queue(new Push(user.pushToken, data));
        }
        r.send(200, new JSONObject().put("status", "success"));
    }

    private void refresh(Request r) throws IOException, JSONException {
        JSONObject body = r.json();
        Client client = clients.get(body.optString("clientUid"));
        Token old = tokens.get(body.optString("refreshToken"));
        if (client == null || !client.secret.equals(body.optString("clientSecret"))
                || old == null || !old.kind.equals("refresh") || old.revoked || old.expiresAt <= now()
                || !users.get(old.userId).clientId.equals(body.optString("clientUid"))) {
            r.error(401, "AuthFailureError");
            return;
        }
        old.revoked = true;
        User user = users.get(old.userId);
        synchronized (user) {
            r.send(200, new JSONObject().put("status", "success").put("data", newTokens(user, false)));
        }
    }

    private void subscriptions(Request r, User user) throws IOException, JSONException {
        if (r.is("GET", "v1/subscriptions")) {
            JSONArray list = new JSONArray(user.subscriptions.values());
            r.send(200, new JSONObject().put("status", "success").put("data", list).put("items", list));
        } else if (r.is("DELETE", "v1/subscriptions")) {
            user.subscriptions.clear();
            r.send(200, new JSONObject().put("status", "success"));
        } else if (r.method.equals("DELETE")) {
            String identifier = r.path.substring("v1/subscriptions/".length());
            JSONObject removed = user.subscriptions.remove(identifier);
            if (removed == null) {
                r.error(404, SdkText.MISSING_IDENTIFIER);
            } else {
                r.send(200, new JSONObject().put("status", "success").put("data", removed));
            }
        } else if (r.is("POST", "v1/subscriptions")) {
            JSONObject body = r.json();
            String eventName = first(body, "eventName", "event_name");
            String method = body.optString("method", "push");
            String webhook = first(body, "webhookId", "webhook_id", "webhook");
            String identifier = body.optString("identifier", eventName);
            Client client = clients.get(user.clientId);
            if (eventName.isEmpty() || client.has(client.blacklistedEvents, eventName)) {
                r.error(400, SdkText.UNKNOWN_EVENT);
            } else if (!method.equalsIgnoreCase("push") && webhook.isEmpty()) {
                r.error(400, SdkText.MISSING_WEBHOOK);
            } else if (user.subscriptions.containsKey(identifier)) {
                r.error(400, SdkText.IDENTIFIER_EXISTS);
            } else {
                JSONObject subscription = new JSONObject()
                        .put("identifier", identifier)
                        .put("eventName", eventName)
                        .put("method", method)
                        .put("webhookId", webhook)
                        .put("webhook_id", webhook)
                        .put("usageDescription", body.optString("usageDescription"))
                        .put("state", body.optString("state", "active"))
                        .put("lorvivelId", "sub" + newToken().substring(0, 12))
                        .put("createdAt", Instant.now().toString());
                user.subscriptions.put(identifier, subscription);
                r.send(200, new JSONObject().put("status", "success").put("data", subscription));
            }
        } else {
            r.error(405, "Method not allowed");
        }
    }

    private void event(Request r, User user) throws IOException, JSONException {
        Client client = clients.get(user.clientId);
        if (!client.has(client.permissions, "api/events")) {
            r.error(403, SdkText.BLOCKED);
            return;
        }
        JSONObject body = r.json();
        keep("api/events", body);
        String name = body.optString("name");
        for (JSONObject subscription : user.subscriptions.values()) {
            if (subscription.optString("eventName").equals(name) && !subscription.optString("method").equalsIgnoreCase("webhook")) {
                JSONObject event = new JSONObject().put("name", name)
                        .put("timestamp", body.optLong("timestamp", now()))
                        .put("lorvivelId", "ev" + newToken().substring(0, 12))
                        .put("metadata", body.optJSONObject("metadata") != null ? body.getJSONObject("metadata") : new JSONObject());
                JSONObject pushData = new JSONObject().put("identifier", subscription.optString("identifier"))
                        .put("userId", user.id).put("state", subscription.optString("state")).put("event", event);
                Map<String, String> data = new LinkedHashMap<>();
                data.put("pushType", "lorvivel_event");
                data.put("pushData", pushData.toString());
                queue(new Push(user.pushToken, data));
            }
        }
        r.send(204, (String) null);
    }

    private void situation(Request r, User user) throws IOException, JSONException {
        long at = parseLong(r.query.get("timestamp"), now());
        JSONObject latest = new JSONObject();
        for (String channel : user.channels.keySet()) {
            List<JSONObject> rows = rows(user, channel, "timestamp", 0, at + 1);
            if (!rows.isEmpty()) {
                latest.put(channel, rows.get(rows.size() - 1));
            }
        }
        JSONObject data = new JSONObject().put("timestamp", at)
                .put("contextual", Boolean.parseBoolean(r.query.getOrDefault("contextual", "false")))
                .put("channels", latest);
        r.send(200, new JSONObject().put("status", "success").put("data", data));
    }

    private void dailySummary(Request r, User user) throws IOException, JSONException {
        LocalDate date;
        try {
            date = LocalDate.parse(r.query.getOrDefault("date", ""));
        } catch (RuntimeException e) {
            r.error(400, "The passed params are invalid");
            return;
        }
        ZoneId zone = zone(user);
        long from = date.atStartOfDay(zone).toEpochSecond();
        long to = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
        int steps = 0;
        for (JSONObject row : rows(user, "taapi_steps", "timestamp", from, to)) {
            steps += row.optInt("steps");
        }
        // an activity row holds from its start until the next row's (the last one adds nothing); an
        // on_foot row counts as its first sub-activity (walking or running) when it has one
        Map<String, Long> spent = new HashMap<>();
        List<JSONObject> activities = rows(user, "minutes", "start", 0, Long.MAX_VALUE);
        for (int i = 0; i + 1 < activities.size(); i++) {
            JSONObject row = activities.get(i);
            JSONArray sub = row.optJSONArray("sub_activities");
            String name = sub != null && sub.length() > 0 ? sub.optJSONObject(0).optString("name") : row.optString("name");
            long start = Math.max(from, seconds(row.optLong("start")));
            long end = Math.min(to, seconds(activities.get(i + 1).optLong("start")));
            if (end > start) {
                spent.merge(name, end - start, Long::sum);
            }
        }
        long walking = spent.getOrDefault("walking", 0L) / 60;
        long running = spent.getOrDefault("running", 0L) / 60;
        long active = (spent.getOrDefault("walking", 0L) + spent.getOrDefault("running", 0L)
                + spent.getOrDefault("on_foot", 0L) + spent.getOrDefault("on_bicycle", 0L)) / 60;
        // a visited place is a position of the location rows, to three decimals (about 100 m)
        Set<String> places = new LinkedHashSet<>();
        for (JSONObject row : rows(user, "geolocations", "timestamp", from, to)) {
            places.add(String.format(Locale.US, "%.3f,%.3f", row.optDouble("lat"), row.optDouble("lon")));
        }
        JSONArray visited = new JSONArray();
        for (String place : places) {
            visited.put(new JSONObject().put("name", place));
        }
        long night = date.minusDays(1).atTime(12, 0).atZone(zone).toEpochSecond();
        JSONObject data = new JSONObject().put("date", date.toString()).put("createdAt", Instant.now().toString())
                .put("minutesWalk", walking).put("calories", 0).put("steps", steps).put("heartRate", 0).put("weight", 0)
                .put("totalDrivingTime", spent.getOrDefault("in_vehicle", 0L) / 60).put("totalActiveTime", active)
                .put("totalWalkingTime", walking).put("totalRunningTime", running).put("busynessLevel", 0)
                .put("sleepData", sleep(user, night, night + 24 * 3600, zone))
                .put("activityPlaces", new JSONArray()).put("visitedPlaces", visited);
        r.send(200, new JSONObject().put("status", "success").put("data", data));
    }

    private void sleepProfile(Request r, User user) throws IOException, JSONException {
        ZoneId zone = zone(user);
        long from;
        long to;
        try {
            from = LocalDate.parse(r.query.getOrDefault("start_date", "")).atStartOfDay(zone).toEpochSecond();
            to = LocalDate.parse(r.query.getOrDefault("end_date", "")).plusDays(1).atStartOfDay(zone).toEpochSecond();
        } catch (RuntimeException e) {
            r.error(400, "The passed params are invalid");
            return;
        }
        r.send(200, new JSONObject().put("status", "success").put("data", sleep(user, from, to, zone)));
    }

    /**
     * The sleep fields for the longest span, within [from, to), from a device_screen "off" row to
     * the next "on" row: bed and wake-up times (ISO-8601 in the user's zone) and length in minutes.
     */
    private static JSONObject sleep(User user, long from, long to, ZoneId zone) throws JSONException {
        long bed = 0;
        long wake = 0;
        long off = -1;
        for (JSONObject row : rows(user, "device_screen", "timestamp", from, to)) {
            long t = seconds(row.optLong("timestamp"));
            if (row.optString("state").equals("off") && off < 0) {
                off = t;
            } else if (row.optString("state").equals("on") && off >= 0) {
                if (t - off > wake - bed) {
                    bed = off;
                    wake = t;
                }
                off = -1;
            }
        }
        DateTimeFormatter iso = DateTimeFormatter.ISO_OFFSET_DATE_TIME.withZone(zone);
        return new JSONObject().put("length", (wake - bed) / 60)
                .put("bedTime", wake == 0 ? "" : iso.format(Instant.ofEpochSecond(bed)))
                .put("wakeUpTime", wake == 0 ? "" : iso.format(Instant.ofEpochSecond(wake)))
                .put("deepSleep", 0).put("lightSleep", 0).put("efficiency", 0);
    }

    // ---- helpers ----

    /** Makes access, refresh (and with sdk, an sdk) token for the user; the JSON the SDK reads. */
    private JSONObject newTokens(User user, boolean sdk) throws JSONException {
        String access = newToken();
        String refresh = newToken();
        long accessExpires = now() + accessTokenLifetime;
        long refreshExpires = now() + refreshTokenLifetime;
        tokens.put(access, new Token(user.id, "access", accessExpires));
        tokens.put(refresh, new Token(user.id, "refresh", refreshExpires));
        JSONObject made = new JSONObject()
                .put("accessToken", new JSONObject().put("token", access).put("expirationTime", accessExpires))
                .put("refreshToken", new JSONObject().put("token", refresh).put("expirationTime", refreshExpires));
        if (sdk) {
            String sdkToken = newToken();
            tokens.put(sdkToken, new Token(user.id, "sdk", Long.MAX_VALUE));
            made.put("sdkToken", new JSONObject().put("token", sdkToken));
        }
        return made;
    }

    private JSONObject userJson(User user) throws JSONException {
        JSONObject json = new JSONObject(user.profile.toString());
        json.put("lorvivelId", user.id);
        json.put("attributes", new JSONObject(user.attributes.toString()));
        return json;
    }

    private void addChannels(User user, JSONObject channel) throws JSONException {
        if (channel == null) {
            return;
        }
        for (Iterator<String> names = channel.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray rows = channel.optJSONArray(name);
            JSONArray kept = user.channels.computeIfAbsent(name, k -> new JSONArray());
            for (int i = 0; rows != null && i < rows.length(); i++) {
                kept.put(rows.get(i));
            }
        }
    }

    /** A channel's rows whose time (the key, in seconds) is in [from, to), oldest first. */
    private static List<JSONObject> rows(User user, String channel, String key, long from, long to) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray rows = user.channels.get(channel);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            long t = row == null ? -1 : seconds(row.optLong(key, -1));
            if (t >= from && t < to) {
                list.add(row);
            }
        }
        list.sort(Comparator.comparingLong(row -> seconds(row.optLong(key))));
        return list;
    }

    private void keep(String path, JSONObject body) {
        List<JSONObject> list = received.computeIfAbsent(path, k -> new ArrayList<>());
        synchronized (list) {
            list.add(body);
        }
    }

    private synchronized void queue(Push push) {
        pushes.add(push);
        System.out.println("[SdkServer] push " + push.data.get("pushType") + " queued for " + push.to);
    }

    private static void merge(JSONObject from, JSONObject into) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }

    private static String first(JSONObject json, String... keys) {
        for (String key : keys) {
            if (!json.optString(key).isEmpty()) {
                return json.optString(key);
            }
        }
        return "";
    }

    private static ZoneId zone(User user) {
        try {
            return ZoneId.of(user.profile.optString("timezone"));
        } catch (RuntimeException e) {
            return ZoneId.systemDefault();
        }
    }

    /** Row timestamps come in seconds; a value in milliseconds is brought to seconds. */
    private static long seconds(long t) {
        return t > 100_000_000_000L ? t / 1000 : t;
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    private String pad() {
        String letters = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            s.append(letters.charAt(random.nextInt(letters.length())));
        }
        return s.toString();
    }

    /** The SDK's own texts for the codes it maps (SDKUtils.errorCodeToString). */
    static final class SdkText {
        static final String UNKNOWN_EVENT = "Unknown event name, please check that the eventName you've specified is a valid Lorvivel event name";
        static final String MISSING_WEBHOOK = "WebHookId is missing, it is mandatory when using subscription method of type WEBHOOK";
        static final String IDENTIFIER_EXISTS = "Specified identifier already exists";
        static final String MISSING_IDENTIFIER = "Missing identifier - failed to query subscription identifier by event name";
        static final String BLOCKED = "This api has been blocked by Lorvivel - please contact support at https://support.theneura.com";
    }
}
