// Stands in, for tests, for the tutorials API server, Mixpanel's collection endpoints, the Zendesk requests API and the remote config server, all on 127.0.0.1:18089.
package com.teltefen.quiltingtutorialsapp.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * One server per class loader, started by {@link #start()}. It records every request, the Mixpanel
 * records and the Zendesk requests it receives, and answers from the data set in
 * stubserver/tutorials.json. All state is guarded by the class lock.
 */
public final class StubServer {
    public static final int PORT = 18089;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    /** Sort options of the search: title, index, field, descending. The first is the default. */
    private static final String[][] SORTINGS = {
            {"Newest", "newest", "created_at", "desc"},
            {"Oldest", "oldest", "created_at", "asc"},
            {"Most Viewed", "most_viewed", "views", "desc"},
            {"Title A-Z", "title", "title", "asc"}};

    private static final Gson gson = new Gson();
    private static HttpServer server;
    private static List<JsonObject> tutorials;
    private static final List<Request> requests = new ArrayList<>();
    private static final List<Event> events = new ArrayList<>();
    private static final List<JsonObject> people = new ArrayList<>();
    private static final List<JsonObject> zendeskRequests = new ArrayList<>();
    /** Path prefix to {status, answers left}. */
    private static final Map<String, int[]> faults = new LinkedHashMap<>();
    private static int nextZendeskId = 1;
    /** The remote config values served on /remoteconfig, key to value. */
    private static JsonObject remoteConfig = new JsonObject();

    private StubServer() {
    }

    public static class Request {
        public final String method;
        public final String path;
        /** The raw query string, or null. */
        public final String query;
        /** The decoded query parameters, in arrival order. */
        public final Map<String, List<String>> params;
        /** Case-insensitive names. */
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.params = parseParams(query);
            this.headers = headers;
            this.body = body;
        }

        /** The first value of the header, or null. */
        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** The first value of the query parameter, or null. */
        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query);
        }
    }

    /** A Mixpanel event as received on /track. */
    public static class Event {
        public final String name;
        public final JsonObject properties;

        Event(String name, JsonObject properties) {
            this.name = name;
            this.properties = properties;
        }

        @Override
        public String toString() {
            return name + " " + properties;
        }
    }

    /** Starts the server unless it already runs. Its threads are daemons, so they never hold the JVM. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            tutorials = loadTutorials();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server could not start on port " + PORT, e);
        }
    }

    /** The recorded requests whose path starts with the prefix. */
    public static synchronized List<Request> requests(String pathPrefix) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.startsWith(pathPrefix)) {
                out.add(r);
            }
        }
        return out;
    }

    public static synchronized List<Event> events(String name) {
        List<Event> out = new ArrayList<>();
        for (Event e : events) {
            if (e.name.equals(name)) {
                out.add(e);
            }
        }
        return out;
    }

    /** The Mixpanel people and group records received on /engage and /groups. */
    public static synchronized List<JsonObject> people() {
        return new ArrayList<>(people);
    }

    /** The JSON bodies received on /zendesk/api/v2/requests.json. */
    public static synchronized List<JsonObject> zendeskRequests() {
        return new ArrayList<>(zendeskRequests);
    }

    /**
     * The live data set the API answers from. Changes made to it (under this class's lock when the
     * server is busy) hold until {@link #clear()}.
     */
    public static synchronized List<JsonObject> tutorials() {
        return tutorials;
    }

    /** The next times requests whose path starts with the prefix answer status, with a JSON error body. */
    public static synchronized void failNext(String pathPrefix, int status, int times) {
        faults.put(pathPrefix, new int[]{status, times});
    }

    /** Serves these remote config values, given as key, value, key, value, ..., from now on. */
    public static synchronized void serveRemoteConfig(String... keysAndValues) {
        remoteConfig = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            remoteConfig.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /** Forgets what was recorded and the pending failures, and reloads the data set. */
    public static synchronized void clear() {
        requests.clear();
        events.clear();
        people.clear();
        zendeskRequests.clear();
        faults.clear();
        remoteConfig = new JsonObject();
        tutorials = loadTutorials();
    }

    private static List<JsonObject> loadTutorials() {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/tutorials.json")) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonArray.class)) {
                out.add(e.getAsJsonObject());
            }
            return Collections.synchronizedList(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            headers.putAll(ex.getRequestHeaders());
            String path = ex.getRequestURI().getPath();
            synchronized (StubServer.class) {
                Request req = new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), headers,
                        new String(raw, StandardCharsets.UTF_8));
                requests.add(req);
                route(ex, req);
            }
        } catch (RuntimeException e) {
            // Unreadable numbers or escapes in the request are the client's fault.
            send(ex, e instanceof IllegalArgumentException ? 400 : 500, error(e.toString()));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, Request req) throws IOException {
        for (Map.Entry<String, int[]> fault : faults.entrySet()) {
            if (req.path.startsWith(fault.getKey()) && fault.getValue()[1] > 0) {
                fault.getValue()[1]--;
                send(ex, fault.getValue()[0], error("failure asked for by the test"));
                return;
            }
        }
        String path = req.path;
        if (path.startsWith("/api/tutorials") && req.method.equals("GET")) {
            String rest = path.substring("/api/tutorials".length());
            if (rest.isEmpty() || rest.equals("/")) {
                send(ex, 200, list(req.params));
            } else if (rest.equals("/search")) {
                send(ex, 200, search(req.params));
            } else {
                JsonObject t = findById(rest.substring(1));
                send(ex, t == null ? 404 : 200, t == null ? error("no tutorial " + rest.substring(1)) : wrap(t));
            }
        } else if (path.equals("/track") || path.equals("/engage") || path.equals("/groups")) {
            mixpanel(path, req.body);
            send(ex, 200, "1\n");
        } else if (path.equals("/remoteconfig") && req.method.equals("GET")) {
            send(ex, 200, gson.toJson(remoteConfig));
        } else if (path.equals("/decide")) {
            // An empty object, while Mixpanel's own /decide answers with lists such as
            // notifications, event bindings and variants.
            send(ex, 200, "{}");
        } else if (path.equals("/zendesk/api/v2/requests.json") && req.method.equals("POST")) {
            zendesk(ex, req.body);
        } else if (path.startsWith("/images/") && req.method.equals("GET")) {
            sendImage(ex, path);
        } else {
            send(ex, 404, error("no route for " + req.method + " " + path));
        }
    }

    // ---- tutorials API ----

    private static String list(Map<String, List<String>> p) {
        List<String> ids = p.get("id[]");
        List<String> youtubeIds = p.get("youtube_id[]");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : tutorials) {
            if ((ids == null || ids.contains(t.get("id").getAsString()))
                    && (youtubeIds == null || youtubeIds.contains(youtubeId(t)))) {
                found.add(t);
            }
        }
        String sortBy = first(p, "sort_by", "created_at");
        Comparator<JsonObject> order;
        if (sortBy.equals("provided_youtube_id") && youtubeIds != null) {
            // The first id given ranks highest, so DESC keeps the order the ids were given in.
            order = Comparator.comparingInt(t -> -youtubeIds.indexOf(youtubeId(t)));
        } else {
            order = comparator(sortBy);
        }
        found.sort(first(p, "order_by", "DESC").equalsIgnoreCase("DESC") ? order.reversed() : order);

        JsonObject meta = new JsonObject();
        JsonArray data = new JsonArray();
        for (JsonObject t : page(found, p, meta)) {
            data.add(t);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("meta", meta);
        return gson.toJson(out);
    }

    private static String search(Map<String, List<String>> p) {
        String q = first(p, "q", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : tutorials) {
            if (!q.isEmpty() && !t.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)
                    && !snippet(t, "about").toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            boolean matches = true;
            // Values of one facet are alternatives; different facets must all match.
            for (Map.Entry<String, List<String>> e : p.entrySet()) {
                String name = e.getKey();
                if (name.endsWith("[]") && !name.equals("id[]") && !name.equals("youtube_id[]")) {
                    matches &= !Collections.disjoint(categoryTitles(t, name.substring(0, name.length() - 2)), e.getValue());
                }
            }
            if (matches) {
                found.add(t);
            }
        }

        String[] sorting = SORTINGS[0];
        for (String[] s : SORTINGS) {
            if (s[1].equals(first(p, "index", ""))) {
                sorting = s;
            }
        }
        Comparator<JsonObject> order = comparator(sorting[2]);
        found.sort(sorting[3].equals("desc") ? order.reversed() : order);

        JsonObject meta = new JsonObject();
        JsonArray data = new JsonArray();
        for (JsonObject t : page(found, p, meta)) {
            data.add(hit(t));
        }
        meta.add("facets", facets(found));
        JsonArray options = new JsonArray();
        for (String[] s : SORTINGS) {
            JsonObject option = new JsonObject();
            option.addProperty("title", s[0]);
            option.addProperty("index", s[1]);
            options.add(option);
        }
        JsonObject sortingMeta = new JsonObject();
        sortingMeta.add("options", options);
        sortingMeta.addProperty("current", sorting[1]);
        meta.add("sorting", sortingMeta);

        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("meta", meta);
        return gson.toJson(out);
    }

    /** Cuts out the asked page (1-based) and puts its pagination into meta. */
    private static List<JsonObject> page(List<JsonObject> all, Map<String, List<String>> p, JsonObject meta) {
        int perPage = Math.max(1, Integer.parseInt(first(p, "per_page", "30")));
        int page = Math.max(1, Integer.parseInt(first(p, "page", "1")));
        int from = (int) Math.min(all.size(), (long) (page - 1) * perPage);
        int to = Math.min(all.size(), from + perPage);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", all.size());
        pagination.addProperty("count", to - from);
        pagination.addProperty("per_page", perPage);
        pagination.addProperty("current_page", page);
        pagination.addProperty("total_pages", (all.size() + perPage - 1) / perPage);
        meta.add("pagination", pagination);
        return all.subList(from, to);
    }

    /** Facet groups by category type, each category counted over the matched tutorials, most first. */
    private static JsonArray facets(List<JsonObject> found) {
        Map<String, Map<String, JsonObject>> groups = new TreeMap<>();
        for (JsonObject t : found) {
            for (JsonElement e : t.getAsJsonArray("categories")) {
                JsonObject category = e.getAsJsonObject();
                String type = category.getAsJsonObject("category_type").get("title").getAsString();
                String title = category.get("title").getAsString();
                JsonObject counted = groups.computeIfAbsent(type, k -> new LinkedHashMap<>()).computeIfAbsent(title, k -> {
                    JsonObject c = new JsonObject();
                    c.addProperty("title", title);
                    c.addProperty("counter", 0);
                    if (category.has("images")) {
                        c.add("images", category.get("images"));
                    }
                    return c;
                });
                counted.addProperty("counter", counted.get("counter").getAsInt() + 1);
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Map<String, JsonObject>> group : groups.entrySet()) {
            List<JsonObject> categories = new ArrayList<>(group.getValue().values());
            categories.sort(Comparator.<JsonObject>comparingInt(c -> -c.get("counter").getAsInt())
                    .thenComparing(c -> c.get("title").getAsString()));
            JsonArray array = new JsonArray();
            for (JsonObject c : categories) {
                array.add(c);
            }
            JsonObject facet = new JsonObject();
            facet.addProperty("title", group.getKey());
            facet.add("categories", array);
            out.add(facet);
        }
        return out;
    }

    /** The flat form a search answers with. */
    private static JsonObject hit(JsonObject t) {
        JsonObject video = t.getAsJsonObject("video");
        JsonObject h = new JsonObject();
        h.add("id", t.get("id"));
        h.add("title", t.get("title"));
        h.add("duration", video.get("duration"));
        h.add("active_at", t.get("created_at"));
        h.add("utm_campaign", t.get("utm_campaign"));
        h.add("views", video.get("views"));
        h.add("youtube_id", video.get("youtube_id"));
        h.addProperty("hero_image", imageUrl(t, "hero"));
        h.addProperty("youtube_maxres", imageUrl(t, "youtube_maxres"));
        return h;
    }

    private static Comparator<JsonObject> comparator(String field) {
        switch (field) {
            case "views":
                return Comparator.comparingLong(t -> t.getAsJsonObject("video").get("views").getAsLong());
            case "title":
                return Comparator.comparing(t -> t.get("title").getAsString().toLowerCase(Locale.ROOT));
            case "id":
                return Comparator.comparingInt(t -> t.get("id").getAsInt());
            default:
                return Comparator.comparing(t -> OffsetDateTime.parse(t.get("created_at").getAsString()).toInstant());
        }
    }

    private static JsonObject findById(String id) {
        for (JsonObject t : tutorials) {
            if (t.get("id").getAsString().equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static String wrap(JsonObject t) {
        JsonObject out = new JsonObject();
        out.add("data", t);
        return gson.toJson(out);
    }

    private static String youtubeId(JsonObject t) {
        return t.getAsJsonObject("video").get("youtube_id").getAsString();
    }

    private static String snippet(JsonObject t, String type) {
        for (JsonElement e : t.getAsJsonArray("snippets")) {
            if (e.getAsJsonObject().get("type").getAsString().equals(type)) {
                return e.getAsJsonObject().get("content").getAsString();
            }
        }
        return "";
    }

    private static String imageUrl(JsonObject t, String type) {
        for (JsonElement e : t.getAsJsonArray("images")) {
            if (e.getAsJsonObject().get("type").getAsString().equals(type)) {
                return e.getAsJsonObject().get("url").getAsString();
            }
        }
        return null;
    }

    private static List<String> categoryTitles(JsonObject t, String type) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.getAsJsonObject("category_type").get("title").getAsString().equals(type)) {
                out.add(c.get("title").getAsString());
            }
        }
        return out;
    }

    // ---- Mixpanel and Zendesk ----

    /** The SDK posts a form whose "data" is a JSON array, base64-encoded; plain JSON is read too. */
    private static void mixpanel(String path, String body) {
        String data = first(parseParams(body), "data", body).trim();
        if (!data.startsWith("[") && !data.startsWith("{")) {
            data = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
        }
        JsonElement parsed = gson.fromJson(data, JsonElement.class);
        JsonArray records = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
        if (parsed.isJsonObject()) {
            records.add(parsed);
        }
        for (JsonElement e : records) {
            JsonObject record = e.getAsJsonObject();
            if (path.equals("/track")) {
                events.add(new Event(record.get("event").getAsString(), record.getAsJsonObject("properties")));
            } else {
                people.add(record);
            }
        }
    }

    private static void zendesk(HttpExchange ex, String body) throws IOException {
        JsonObject in;
        try {
            in = gson.fromJson(body, JsonObject.class);
        } catch (RuntimeException e) {
            in = null;
        }
        if (in == null) {
            send(ex, 400, error("the body is not a JSON object"));
            return;
        }
        zendeskRequests.add(in);
        // Echoes the posted body with just an id added, where Zendesk's API answers with the
        // stored request, including its status and timestamps.
        JsonObject echo = in.deepCopy();
        JsonObject request = echo.has("request") && echo.get("request").isJsonObject() ? echo.getAsJsonObject("request") : echo;
        request.addProperty("id", nextZendeskId++);
        send(ex, 201, gson.toJson(echo));
    }

    /** A small solid picture whose colour follows the name, so different images look different. */
    private static void sendImage(HttpExchange ex, String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    // ---- HTTP helpers ----

    private static Map<String, List<String>> parseParams(String s) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (s == null) {
            return out;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return out;
    }

    private static String first(Map<String, List<String>> p, String name, String fallback) {
        List<String> values = p.get(name);
        return values == null || values.isEmpty() ? fallback : values.get(0);
    }

    private static String error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", message);
        return gson.toJson(out);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
