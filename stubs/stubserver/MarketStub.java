/*
 * STAND-IN for the market API (http://www.appchina.com/market/api) and the apk host its catalog
 * names: answers computed from catalog.csv and categories.csv beside this file; apk bytes are
 * generated from the app id and served with HTTP Range; a test may hold an app's apk replies
 * partway, then let them go on or cut them short. Not the real server.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketStub implements StubServer.Site {

    public static final String APK_HOST = "apk.example";
    /** The rank list's id (3 << 16). */
    public static final long RANK_ID = 196608;

    /** One app of the catalog; the list and detail replies are built from these fields. */
    public static class App {
        public int id;
        public String name;
        public String packageName;
        public int category;
        public int subject;
        public boolean featured;
        public long downloads;
        public double rating;
        public int versionCode;
        public String versionName;
        public String iconUrl;
        public String apkUrl;
        public List<String> snapshotUrls = new ArrayList<String>();
        /** The apk's length in bytes. */
        public long size;
    }

    /** One node of a category tree. */
    public static class Category {
        public int id;
        public String name;
        public List<Category> children = new ArrayList<Category>();
    }

    /** The catalog, in the order of catalog.csv. */
    public final List<App> apps = new ArrayList<App>();
    /** The trees by subType ("recommend", "category"), top-level nodes in file order. */
    public final Map<String, List<Category>> trees = new LinkedHashMap<String, List<Category>>();
    private final Map<Integer, Category> nodes = new LinkedHashMap<Integer, Category>();
    private final Map<Integer, Integer> parents = new LinkedHashMap<Integer, Integer>();
    private final Map<Integer, String> treeOf = new LinkedHashMap<Integer, String>();

    /** The "param" JSON of every market API request that parsed, in order. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();
    /** Every apk GET as {path, Range header or null}. */
    public final List<String[]> apkRequests = new CopyOnWriteArrayList<String[]>();
    /** Bytes of a held apk reply sent before it waits for release(). */
    public static final int HELD_PART = 8192;
    private volatile int heldApp;
    private volatile boolean cutShort;
    private volatile CountDownLatch released = new CountDownLatch(0);

    public MarketStub() {
        for (String[] row : csv("categories.csv")) {
            Category category = new Category();
            category.id = Integer.parseInt(row[1]);
            category.name = row[3];
            int parent = Integer.parseInt(row[2]);
            nodes.put(category.id, category);
            parents.put(category.id, parent);
            treeOf.put(category.id, row[0]);
            if (parent == 0) {
                trees.computeIfAbsent(row[0], k -> new ArrayList<Category>()).add(category);
            } else {
                nodes.get(parent).children.add(category);
            }
        }
        for (String[] row : csv("catalog.csv")) {
            App app = new App();
            app.id = Integer.parseInt(row[0]);
            app.name = row[1];
            app.packageName = "example.app." + row[1].toLowerCase().replace(' ', '.');
            app.category = Integer.parseInt(row[2]);
            app.subject = Integer.parseInt(row[3]);
            app.featured = row[4].equals("1");
            app.downloads = Long.parseLong(row[5]);
            app.rating = Double.parseDouble(row[6]);
            app.versionCode = app.id % 5 + 1;
            app.versionName = "1." + app.versionCode;
            app.iconUrl = "http://img.example/icon/icon" + app.id + ".png";
            app.apkUrl = "http://" + APK_HOST + "/app" + app.id + ".apk";
            // The app names a snapshot's cache file after the text around the last "&".
            for (int i = 0; i < app.id % 3 + 1; i++) {
                app.snapshotUrls.add("http://img.example/snapshot/" + app.id + "/" + i + ".png?n=" + i + "&id=" + app.id);
            }
            app.size = apkBytes(app.id).length;
            apps.add(app);
        }
    }

    private static List<String[]> csv(String name) {
        List<String[]> rows = new ArrayList<String[]>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                MarketStub.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split(","));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public App app(long id) {
        for (App app : apps) {
            if (app.id == id) {
                return app;
            }
        }
        return null;
    }

    /**
     * The whole list a paged "appList" request reads from: subType "featured" with id 0, "rank"
     * with RANK_ID (by downloads, most first), "recommend" or "category" with a node of that tree
     * (its apps and those of its children); null for anything else.
     */
    public List<App> list(String subType, long id) {
        List<App> list = new ArrayList<App>();
        if (subType.equals("featured") && id == 0) {
            for (App app : apps) {
                if (app.featured) {
                    list.add(app);
                }
            }
        } else if (subType.equals("rank") && id == RANK_ID) {
            list.addAll(apps);
            list.sort(Comparator.comparingLong((App app) -> app.downloads).reversed());
        } else if (subType.equals(treeOf.get((int) id))) {
            for (App app : apps) {
                int node = subType.equals("recommend") ? app.subject : app.category;
                if (node == id || parents.get(node) == id) {
                    list.add(app);
                }
            }
        } else {
            return null;
        }
        return list;
    }

    /** The apps whose name holds the keyword, ignoring case, in catalog order. */
    public List<App> search(String keyWord) {
        List<App> list = new ArrayList<App>();
        for (App app : apps) {
            if (app.name.toLowerCase().contains(keyWord.trim().toLowerCase())) {
                list.add(app);
            }
        }
        return list;
    }

    /** The apk of an app: 20 to 60 KB of bytes that depend only on the id. */
    public static byte[] apkBytes(int id) {
        byte[] bytes = new byte[20000 + (id * 7919) % 40000];
        long seed = id;
        for (int i = 0; i < bytes.length; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            bytes[i] = (byte) (seed >>> 56);
        }
        return bytes;
    }

    @Override
    public void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (APK_HOST.equals(host != null ? host : exchange.getRequestHeaders().getFirst("Host"))) {
            apk(exchange, path);
        } else if (path.equals("market/api")) {
            StubServer.sendText(exchange, "application/json; charset=utf-8", answer(StubServer.form(body)));
        } else {
            StubServer.send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply to one market API form: the data asked for, or {"code": ...} on a fault. */
    private String answer(Map<String, String> form) {
        JSONObject param;
        try {
            if (form.get("api") == null || form.get("param") == null) {
                return error("1000", "api and param are needed");
            }
            if (!form.get("api").equals("market.ThirdParty")) {
                return error("2", "api must be market.ThirdParty");
            }
            param = new JSONObject(form.get("param"));
        } catch (JSONException e) {
            return error("2", "param is not a JSON object");
        }
        requests.add(param);
        try {
            if (missing(param, "type", "apiVer", "channel")) {
                return error("1000", "type, apiVer and channel are needed");
            }
            if (param.getInt("apiVer") != 1) {
                return error("3000", "apiVer must be 1");
            }
            String type = param.getString("type");
            if (type.equals("catTree")) {
                if (missing(param, "subType")) {
                    return error("1000", "subType is needed");
                }
                List<Category> tree = trees.get(param.getString("subType"));
                return tree == null ? error("2", "no such tree") : tree(tree).toString();
            } else if (type.equals("appList")) {
                if (missing(param, "subType", "id", "start", "size")) {
                    return error("1000", "subType, id, start and size are needed");
                }
                List<App> list = list(param.getString("subType"), param.getLong("id"));
                if (list == null) {
                    return error("2", "no such list");
                }
                JSONObject reply = page(list, param.getInt("start"), param.getInt("size"));
                if (reply == null) {
                    return error("2", "bad start or size");
                }
                long id = param.getLong("id");
                return reply.put("id", id).put("name", id == RANK_ID ? "Rank" : id == 0 ? "Featured" : nodes.get((int) id).name).toString();
            } else if (type.equals("search")) {
                if (missing(param, "query", "indexStart", "size")) {
                    return error("1000", "query, indexStart and size are needed");
                }
                JSONObject reply = page(search(param.getString("query")), param.getInt("indexStart"), param.getInt("size"));
                if (reply == null) {
                    return error("2", "bad indexStart or size");
                }
                return reply.put("id", 0).put("name", param.getString("query"))
                        .put("nextIndexStart", param.getInt("indexStart") + reply.getInt("listSize")).toString();
            } else if (type.equals("appDetail")) {
                if (missing(param, "id")) {
                    return error("1000", "id is needed");
                }
                App app = app(param.getLong("id"));
                if (app == null) {
                    return error("2", "no such app");
                }
                JSONArray snapshots = new JSONArray();
                for (String url : app.snapshotUrls) {
                    snapshots.put(new JSONObject().put("url", url));
                }
                return item(app).put("code", "1").put("description", description(app))
                        .put("snapshotSize", app.snapshotUrls.size()).put("snapshotUrls", snapshots).toString();
            }
            return error("2", "unknown type " + type);
        } catch (JSONException e) {
            return error("2", "a field has the wrong type");
        }
    }

    private static boolean missing(JSONObject param, String... keys) {
        for (String key : keys) {
            if (!param.has(key)) {
                return true;
            }
        }
        return false;
    }

    private static String error(String code, String message) {
        return "{\"code\":\"" + code + "\",\"msg\":" + JSONObject.quote(message) + "}";
    }

    private static JSONArray tree(List<Category> categories) throws JSONException {
        JSONArray array = new JSONArray();
        for (Category category : categories) {
            JSONObject node = new JSONObject().put("id", category.id).put("name", category.name);
            if (!category.children.isEmpty()) {
                node.put("children", tree(category.children));
            }
            array.put(node);
        }
        return array;
    }

    /** The items from start, at most size of them, with total and listSize; null for bad numbers. */
    private static JSONObject page(List<App> list, int start, int size) throws JSONException {
        if (start < 0 || size <= 0) {
            return null;
        }
        JSONArray items = new JSONArray();
        for (int i = start; i < Math.min(list.size(), start + size); i++) {
            items.put(item(list.get(i)));
        }
        return new JSONObject().put("code", "1").put("total", list.size()).put("listSize", items.length()).put("list", items);
    }

    private static JSONObject item(App app) throws JSONException {
        return new JSONObject().put("id", app.id).put("name", app.name).put("packageName", app.packageName)
                .put("versionName", app.versionName).put("versionCode", app.versionCode).put("size", app.size)
                .put("iconUrl", app.iconUrl).put("apkUrl", app.apkUrl)
                .put("lastUpdate", String.format("2012-%02d-%02d", app.id % 12 + 1, app.id % 28 + 1))
                .put("downloadMin", app.downloads).put("downloadMax", app.downloads * 2)
                .put("rating", app.rating).put("ratingCount", app.downloads / 10).put("sdkVersion", 8)
                .put("shorDesc", app.name + ", a stand-in app");
    }

    /** The detail text of an app. */
    public static String description(App app) {
        return app.name + " is a stand-in app of the market stand-in, version " + app.versionName + ".";
    }

    /** Holds each reply for that app's apk after its first HELD_PART bytes until release(). */
    public void hold(int appId) {
        released = new CountDownLatch(1);
        heldApp = appId;
    }

    /** Lets held replies go on, or with cut ends them where they are by closing the connection. */
    public void release(boolean cut) {
        cutShort = cut;
        heldApp = 0;
        released.countDown();
    }

    /** Serves /app<id>.apk: whole (200) or the one byte range asked for (206, or 416 past the end). */
    private void apk(HttpExchange exchange, String path) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        apkRequests.add(new String[] {path, range});
        Matcher name = Pattern.compile("app(\\d+)\\.apk").matcher(path);
        if (!exchange.getRequestMethod().equals("GET") || !name.matches() || app(Long.parseLong(name.group(1))) == null) {
            StubServer.send(exchange, 404, "text/plain", "no such apk".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = apkBytes(Integer.parseInt(name.group(1)));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher bounds = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (!bounds.matches() || bounds.group(1).isEmpty() && bounds.group(2).isEmpty()) {
            sendApk(exchange, 200, bytes, Integer.parseInt(name.group(1)));
            return;
        }
        int from;
        int to;
        if (bounds.group(1).isEmpty()) {
            from = Math.max(0, bytes.length - Integer.parseInt(bounds.group(2)));
            to = bytes.length - 1;
        } else {
            from = Integer.parseInt(bounds.group(1));
            to = bounds.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(bounds.group(2)));
        }
        if (from >= bytes.length || from > to) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            StubServer.send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        sendApk(exchange, 206, Arrays.copyOfRange(bytes, from, to + 1), Integer.parseInt(name.group(1)));
    }

    /** Sends apk bytes; for a held app the first HELD_PART of them, then the rest unless cut. */
    private void sendApk(HttpExchange exchange, int status, byte[] body, int appId) throws IOException {
        if (appId != heldApp || body.length <= HELD_PART) {
            StubServer.send(exchange, status, "application/vnd.android.package-archive", body);
            return;
        }
        CountDownLatch wait = released;
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body, 0, HELD_PART);
        out.flush();
        try {
            wait.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (!cutShort) {
            out.write(body, HELD_PART, body.length - HELD_PART);
            out.close();
        }
    }
}
