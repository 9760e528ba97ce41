/*
 * Stand-in for the app's material store servers, which can't be had: the zone API (fx, music, sound,
 * theme and subtitle lists, downloads, download and rating reports), the material API (sticker list,
 * version, item download), the ads API's advert lists, the Giphy and Baidu translate web APIs, and
 * the font SDK's online font store (font lists by tag and page; the font files are served from res/).
 * A small working HTTP server (JDK com.sun.net.httpserver) bound to 127.0.0.1 that answers from the
 * sample data in stubs/materialserver/data: store.json lists the materials, categories, tags and fonts,
 * files/<name>/ holds each material's content (served as a zip, with resume), res/ its pictures and fonts.
 * Start: java -cp target/classes:GSON_JAR materialserver.MaterialServer [PORT [DATA_DIR]]
 */
package materialserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import security.crypto.des.util.KeyUtil;
import security.crypto.des.util.ThreeDes;

public class MaterialServer {
    /** Server-side keys of store.json's materials that aren't sent to the app. */
    private static final List<String> PRIVATE_KEYS = Arrays.asList("files", "type_id", "tag_id");
    /** The zone API's page: its list requests send only startId, and each list screen asks for the next page after 50. */
    private static final int PAGE_SIZE = 50;

    private final File dataDir;
    private final JsonObject store;
    private final Map<String, byte[]> zips = new HashMap<>();
    private HttpServer server;
    private static final ThreadLocal<String> ACTION_ID = new ThreadLocal<>();
    /** Reports received: ratings by material id, and the download reports. */
    public final Map<Integer, List<Integer>> ratings = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    /** Range headers of the download requests, as received. */
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<>());

    public MaterialServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        store = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "store.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The sample data shipped with the server, relative to the project directory. */
    public static File defaultDataDir() {
        return new File("stubs/materialserver/data");
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public MaterialServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        File dir = args.length > 1 ? new File(args[1]) : defaultDataDir();
        System.out.println("material server at " + new MaterialServer(dir).start(port).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            String action = action(path, ex.getRequestURI().getRawQuery());
            // the community API routes its answer by the action id echoed back, e.g. /themeClient/getThemes.htm
            ACTION_ID.set(path.endsWith(".htm") ? path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1)) : "/" + action);
            switch (action) {
                case "getFxTypeList.htm":
                    json(ex, list(ex, action, "fxTypelist"));
                    break;
                case "getSoundTypeList.htm":
                    json(ex, list(ex, action, "soundTypelist"));
                    break;
                case "getMusicTypeList.htm": {
                    JsonObject o = list(ex, action, "musicTypelist");
                    o.add("musicTaglist", store.get("musicTaglist"));
                    json(ex, o);
                    break;
                }
                case "getMusicTagList.htm": {
                    JsonObject o = ok(action);
                    o.add("musicTaglist", withIconUrls(ex, store.getAsJsonArray("musicAllTags")));
                    json(ex, o);
                    break;
                }
                case "getFxs.htm":
                    json(ex, materials(ex, action, params, 10));
                    break;
                case "getMusics.htm":
                case "getMusicsByTag.htm":
                    json(ex, materials(ex, action, params, 7));
                    break;
                case "getSounds.htm":
                    json(ex, materials(ex, action, params, 4));
                    break;
                case "getThemes.htm":
                    json(ex, materials(ex, action, params, 5));
                    break;
                case "getSubtitles.htm":
                    json(ex, materials(ex, action, params, 8));
                    break;
                case "getMaterialList":
                    json(ex, materials(ex, action, params, intParam(params, "materialType", 1)));
                    break;
                case "getMaterialVer":
                case "getMaterialVer.htm":
                    json(ex, versions(action));
                    break;
                case "materialTopAdvert":
                case "homeTopAdvert": {
                    JsonObject o = ok(action);
                    o.add("advertlist", store.has(action) ? store.get(action) : new JsonArray());
                    json(ex, o);
                    break;
                }
                case "downloadMaterial.htm":
                case "downMaterialItem":
                    download(ex, params);
                    break;
                case "themeRatingReport.htm": {
                    int id = intParam(params, "materialId", 0);
                    ratings.computeIfAbsent(id, k -> new ArrayList<>()).add(intParam(params, "rating", 0));
                    json(ex, ok(action));
                    break;
                }
                case "downloadSuccess.htm":
                case "downMaterialReport.htm":
                case "downMaterialSuccess":
                    reports.add(action + " " + params);
                    json(ex, ok(action));
                    break;
                case "getFontListByTag":
                    json(ex, fonts(ex, action, params));
                    break;
                case "trending":
                case "search":
                    json(ex, giphy(ex, params));
                    break;
                case "translate": {
                    // No translator here: the query comes back as its own translation.
                    JsonObject o = new JsonObject();
                    JsonArray arr = new JsonArray();
                    JsonObject t = new JsonObject();
                    t.addProperty("src", params.get("q"));
                    t.addProperty("dst", params.get("q"));
                    arr.add(t);
                    o.add("trans_result", arr);
                    json(ex, o);
                    break;
                }
                default:
                    if (path.startsWith("/res/")) {
                        File f = new File(new File(dataDir, "res"), path.substring(5));
                        if (f.isFile() && f.getParentFile().getCanonicalFile().equals(new File(dataDir, "res").getCanonicalFile())) {
                            sendRange(ex, Files.readAllBytes(f.toPath()), "application/octet-stream");
                            break;
                        }
                    }
                    send(ex, 404, new byte[0], "text/plain");
            }
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** The last path segment, or for the material and ads APIs the query's action word. */
    private static String action(String path, String query) {
        if (query != null) {
            for (String part : query.split("&")) {
                String word = part.substring(part.indexOf('=') + 1);
                if (word.matches("getMaterialList|getMaterialVer|downMaterialItem|downMaterialSuccess|materialTopAdvert|homeTopAdvert")) {
                    return word;
                }
            }
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Query parameters and, when the body is a JSON object (the community API's decrypted), its fields. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String part : query.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    map.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                }
            }
        }
        byte[] raw = readAll(ex.getRequestBody());
        if ("application/octet-stream".equals(ex.getRequestHeaders().getFirst("Content-Type"))) {
            // the community API's bodies: 3DES with the key that the app builds from its seed
            try {
                raw = ThreeDes.decrypt(KeyUtil.buildKey("YOUR_KEY_SEED", 3, "UTF-8").getBytes("UTF-8"), raw);
            } catch (Exception e) {
                raw = new byte[0];
            }
        }
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    map.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } catch (RuntimeException ignored) {
                // not JSON after all: query only
            }
        }
        return map;
    }

    private static int intParam(Map<String, String> params, String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private JsonObject ok(String action) {
        JsonObject o = new JsonObject();
        o.addProperty("actionId", ACTION_ID.get());
        o.addProperty("retCode", 1);
        o.addProperty("ret", 1);
        return o;
    }

    private JsonObject list(HttpExchange ex, String action, String key) {
        JsonObject o = ok(action);
        o.addProperty("nextStartId", 0);
        o.add(key, withIconUrls(ex, store.getAsJsonArray(key)));
        return o;
    }

    /** Categories and tags name their icon by file; the app loads icon_url as a whole URL. */
    private static JsonArray withIconUrls(HttpExchange ex, JsonArray items) {
        JsonArray out = items.deepCopy();
        for (JsonElement e : out) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("icon_url")) {
                o.addProperty("icon_url", baseUrl(ex) + "/res/" + o.get("icon_url").getAsString());
            }
        }
        return out;
    }

    /** One page of the materials of a type, filtered by category (typeId) or tag (tagId). */
    private JsonObject materials(HttpExchange ex, String action, Map<String, String> params, int type) throws IOException {
        int typeId = intParam(params, "typeId", 0);
        int tagId = intParam(params, "tagId", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.getAsJsonArray("materials")) {
            JsonObject m = e.getAsJsonObject();
            int mType = m.get("material_type").getAsInt();
            boolean typeMatches = mType == type || (type == 5 && mType == 6);
            if (typeMatches && (typeId == 0 || !m.has("type_id") || m.get("type_id").getAsInt() == typeId)
                    && (tagId == 0 || (m.has("tag_id") && m.get("tag_id").getAsInt() == tagId))) {
                found.add(m);
            }
        }
        int item = intParam(params, "item", PAGE_SIZE);
        int start = params.containsKey("page") ? (intParam(params, "page", 1) - 1) * item : intParam(params, "startId", 0);
        int end = Math.min(found.size(), Math.max(start, 0) + item);
        JsonArray page = new JsonArray();
        for (int i = Math.max(start, 0); i < end; i++) {
            JsonObject m = found.get(i).deepCopy();
            m.addProperty("file_size", zip(found.get(i)).length);
            for (String k : PRIVATE_KEYS) {
                m.remove(k);
            }
            page.add(m);
        }
        JsonObject o = ok(action);
        o.addProperty("nextStartId", end);
        o.addProperty("resource_url", baseUrl(ex) + "/res/");
        o.add("materiallist", page);
        return o;
    }

    /** Highest version and count of each material type; the app marks newer ones as new. */
    private JsonObject versions(String action) {
        Map<Integer, int[]> byType = new HashMap<>();
        for (JsonElement e : store.getAsJsonArray("materials")) {
            JsonObject m = e.getAsJsonObject();
            int[] vc = byType.computeIfAbsent(m.get("material_type").getAsInt(), k -> new int[2]);
            vc[0] = Math.max(vc[0], m.get("ver_code").getAsInt());
            vc[1]++;
        }
        JsonObject o = ok(action);
        String[] names = {"theme", "fx", "music", "subtitle", "sound"};
        int[] types = {5, 10, 7, 8, 4};
        for (int i = 0; i < names.length; i++) {
            int[] vc = byType.getOrDefault(types[i], new int[2]);
            o.addProperty(names[i] + "VerCode", vc[0]);
            o.addProperty(names[i] + "Count", vc[1]);
        }
        int[] sticker = byType.getOrDefault(1, new int[2]);
        o.addProperty("material_type", 1);
        o.addProperty("ver_code", sticker[0]);
        o.addProperty("stickerCount", sticker[1]);
        o.addProperty("cacheCode", store.has("cacheCode") ? store.get("cacheCode").getAsInt() : 0);
        return o;
    }

    /** One page of the font SDK's online fonts that carry one of the tags, each with its file's URL. */
    private JsonObject fonts(HttpExchange ex, String action, Map<String, String> params) {
        List<String> tags = Arrays.asList(params.getOrDefault("tags", "").split(","));
        int size = intParam(params, "pageSize", PAGE_SIZE);
        int skip = (intParam(params, "page", 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("fonts")) {
            JsonObject f = e.getAsJsonObject();
            boolean tagged = false;
            for (JsonElement t : f.getAsJsonArray("tags")) {
                tagged |= tags.contains(t.getAsString());
            }
            if (tagged && skip-- <= 0 && page.size() < size) {
                JsonObject font = new JsonObject();
                font.add("font_id", f.get("font_id"));
                font.add("font_name", f.get("font_name"));
                font.addProperty("font_url", baseUrl(ex) + "/res/" + f.get("file").getAsString());
                page.add(font);
            }
        }
        JsonObject o = ok(action);
        o.add("fontlist", page);
        return o;
    }

    /**
     * Unlike the Giphy API, this answer checks no api_key, which Giphy requires. It matches q as a
     * case-insensitive substring of each title, and gives only data: no pagination or meta
     * objects. Each item carries only the fixed_height_still and downsized images, not Giphy's
     * other renditions.
     */
    private JsonObject giphy(HttpExchange ex, Map<String, String> params) throws IOException {
        String q = params.getOrDefault("q", "").toLowerCase();
        int offset = intParam(params, "offset", 0);
        int limit = intParam(params, "limit", 25);
        JsonArray data = new JsonArray();
        int n = 0;
        for (JsonElement e : store.getAsJsonArray("giphy")) {
            JsonObject g = e.getAsJsonObject();
            String id = g.get("id").getAsString();
            if (!q.isEmpty() && !g.get("title").getAsString().toLowerCase().contains(q)) {
                continue;
            }
            if (n++ < offset || data.size() >= limit) {
                continue;
            }
            File gif = new File(new File(dataDir, "res"), g.get("file").getAsString());
            JsonObject still = new JsonObject();
            still.addProperty("url", baseUrl(ex) + "/res/" + g.get("still").getAsString());
            JsonObject downsized = new JsonObject();
            downsized.addProperty("url", baseUrl(ex) + "/res/" + gif.getName());
            downsized.addProperty("size", String.valueOf(gif.length()));
            JsonObject images = new JsonObject();
            images.add("fixed_height_still", still);
            images.add("downsized", downsized);
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("title", g.get("title").getAsString());
            item.add("images", images);
            data.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /** The material's zip; ContentLengths gives its full size. */
    private void download(HttpExchange ex, Map<String, String> params) throws IOException {
        JsonObject material = null;
        for (JsonElement e : store.getAsJsonArray("materials")) {
            if (String.valueOf(e.getAsJsonObject().get("id").getAsInt()).equals(params.get("materialId"))) {
                material = e.getAsJsonObject();
            }
        }
        if (material == null) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        byte[] zip = zip(material);
        ex.getResponseHeaders().set("ContentLengths", String.valueOf(zip.length));
        sendRange(ex, zip, "application/zip");
    }

    /** The whole body, or from the Range start on (the app resumes downloads this way). */
    private void sendRange(HttpExchange ex, byte[] body, String type) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            ranges.add(range);
        }
        if (range != null && range.startsWith("bytes=")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
            from = Math.min(Math.max(from, 0), body.length);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            send(ex, 206, Arrays.copyOfRange(body, from, body.length), type);
        } else {
            send(ex, 200, body, type);
        }
    }

    /** Zips files/<files>/ with fixed entry times, so every request gets the same bytes. */
    private synchronized byte[] zip(JsonObject material) throws IOException {
        String name = material.get("files").getAsString();
        byte[] cached = zips.get(name);
        if (cached != null) {
            return cached;
        }
        File dir = new File(new File(dataDir, "files"), name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            String[] names = dir.list();
            if (names != null) {
                Arrays.sort(names);
                for (String n : names) {
                    ZipEntry entry = new ZipEntry(n);
                    entry.setTime(0L);
                    out.putNextEntry(entry);
                    out.write(Files.readAllBytes(new File(dir, n).toPath()));
                    out.closeEntry();
                }
            }
        }
        zips.put(name, bytes.toByteArray());
        return bytes.toByteArray();
    }

    private static String baseUrl(HttpExchange ex) {
        return "http://127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    private static void json(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, new Gson().toJson(o).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
