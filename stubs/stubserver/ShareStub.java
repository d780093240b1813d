/*
 * STAND-IN for the share server (http://sdk.example/sharesdk/...), not the real server: share
 * users, the sites offered per language, which sites each user has bound, the bind page that binds
 * and redirects to success.jsp (fail.jsp when it cannot), unbind, share, image upload and the app's
 * more-info page. Every answer is computed from the data and state below; what it was asked is
 * kept in public fields for tests.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareStub implements StubServer.Site {

    public static final String DOMAIN = "http://sdk.example/";
    public static final String ICON_BASE = "http://img.example/share/";

    /** One site a user can bind; langs are language keys ("en", "zh_CN", "zh_TW", ...). */
    public static class SiteInfo {
        public final int id;
        public final String name;
        public final Set<String> langs;

        SiteInfo(int id, String name, String... langs) {
            this.id = id;
            this.name = name;
            this.langs = new LinkedHashSet<String>(Arrays.asList(langs));
        }
    }

    public final List<SiteInfo> sites = Arrays.asList(
            new SiteInfo(1, "MicroNote", "zh_CN", "zh_TW"),
            new SiteInfo(2, "PhotoWall", "zh_CN", "zh_TW", "en", "ja", "ko", "de", "es", "fr", "it", "pt"),
            new SiteInfo(3, "LinkBook", "en", "de", "es", "fr", "it", "pt"),
            new SiteInfo(4, "TalkJP", "ja"),
            new SiteInfo(5, "TalkKR", "ko"),
            new SiteInfo(6, "NewsCircle", "en", "zh_CN"));

    /** Known app keys and their app names. */
    public final Map<String, String> apps = Collections.synchronizedMap(new LinkedHashMap<String, String>(
            Collections.singletonMap("mcbp-app-1001", "AutoGen")));

    /** Share user id -> ids of the sites that user has bound. User 7 exists from the start. */
    public final Map<Integer, Set<Integer>> bindings = Collections.synchronizedMap(new LinkedHashMap<Integer, Set<Integer>>());

    public int nextUserId = 100;

    /** The fields of every share asked for (userId, content, ids, picPath, shareUrl, appKey). */
    public final List<Map<String, String>> shares = new CopyOnWriteArrayList<Map<String, String>>();
    /** The bytes of every uploaded image. */
    public final List<byte[]> uploads = new CopyOnWriteArrayList<byte[]>();
    /** The query of every more-info page asked for. */
    public final List<Map<String, String>> appPages = new CopyOnWriteArrayList<Map<String, String>>();
    /** Every request's path, in order. */
    public final List<String> paths = new CopyOnWriteArrayList<String>();

    public ShareStub() {
        bindings.put(7, new LinkedHashSet<Integer>(Arrays.asList(2, 6)));
    }

    @Override
    public synchronized void handle(HttpExchange ex, String path, byte[] body) throws IOException {
        paths.add(path);
        try {
            if (path.equals("sharesdk/bind.do")) {
                bindPage(ex, body);
            } else if (path.equals("sharesdk/success.jsp") || path.equals("sharesdk/fail.jsp")) {
                StubServer.sendText(ex, "text/html; charset=UTF-8", "<html><body>"
                        + (path.contains("success") ? "Bound." : "Could not bind.") + "</body></html>");
            } else if (path.equals("sharesdk/wb/app.do")) {
                appPage(ex);
            } else if (path.equals("sharesdk/upload.do")) {
                json(ex, upload(ex, body));
            } else {
                json(ex, api(path, StubServer.form(body)));
            }
        } catch (MissingField e) {
            json(ex, error("missingField"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject api(String path, Map<String, String> f) throws JSONException {
        if (!apps.containsKey(need(f, "appKey"))) {
            return error("unknownApp");
        }
        int userId = Integer.parseInt(need(f, "userId"));
        if (path.equals("sharesdk/syncSites.do")) {
            if (userId <= 0) {
                userId = nextUserId++;
                bindings.put(userId, new LinkedHashSet<Integer>());
            }
            if (!bindings.containsKey(userId)) {
                return error("unknownUser");
            }
            JSONArray list = new JSONArray();
            for (SiteInfo site : sites) {
                if (bindings.get(userId).contains(site.id)) {
                    list.put(new JSONObject().put("mark", site.id).put("name", site.name).put("icon", icon(site)));
                }
            }
            return ok().put("userId", userId).put("baseUrl", ICON_BASE).put("list", list)
                    .put("smsUrl", DOMAIN + "sharesdk/wb/app.do?platType=1&appKey=" + f.get("appKey"));
        } else if (path.equals("sharesdk/sites.do")) {
            String lan = need(f, "lan");
            String cty = f.containsKey("cty") ? f.get("cty").replace("_", "").toUpperCase() : "";
            String key = lan.equals("zh") ? (cty.equals("TW") ? "zh_TW" : "zh_CN") : lan;
            Set<Integer> bound = bindings.containsKey(userId) ? bindings.get(userId) : Collections.<Integer>emptySet();
            JSONArray list = new JSONArray();
            for (SiteInfo site : sites) {
                if (site.langs.contains(key)) {
                    list.put(new JSONObject().put("id", site.id).put("name", site.name).put("picPath", icon(site))
                            .put("bind", bound.contains(site.id)).put("bindUrl", "sharesdk/bind.do"));
                }
            }
            return ok().put("baseUrl", ICON_BASE).put("domainUrl", DOMAIN).put("list", list);
        } else if (path.equals("sharesdk/unbind.do")) {
            int mark = Integer.parseInt(need(f, "mark"));
            if (!bindings.containsKey(userId) || !bindings.get(userId).remove(mark)) {
                return error("nonBindSite");
            }
            return ok();
        } else if (path.equals("sharesdk/share.do")) {
            if (need(f, "content").isEmpty()) {
                return error("missingField");
            }
            if (!bindings.containsKey(userId)) {
                return error("unknownUser");
            }
            for (String id : need(f, "ids").split(",")) {
                if (!id.isEmpty() && !bindings.get(userId).contains(Integer.parseInt(id))) {
                    return error("nonBindSite");
                }
            }
            shares.add(f);
            return ok();
        }
        return error("unknownRequest");
    }

    /**
     * GET: the page asking to bind the site, its form posting back here. POST: binds and redirects
     * to success.jsp, or to fail.jsp when the app, user or site is unknown or already bound.
     */
    private void bindPage(HttpExchange ex, byte[] body) throws IOException {
        if (ex.getRequestMethod().equals("GET")) {
            Map<String, String> q = StubServer.query(ex);
            StringBuilder html = new StringBuilder("<html><body><form method=\"post\" action=\"bind.do\">Bind site "
                    + need(q, "mark") + " for user " + need(q, "userId") + "?");
            need(q, "appKey");
            for (Map.Entry<String, String> e : q.entrySet()) {
                html.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"")
                        .append(e.getValue()).append("\"/>");
            }
            StubServer.sendText(ex, "text/html; charset=UTF-8", html.append("<input type=\"submit\" value=\"Allow\"/></form></body></html>").toString());
            return;
        }
        Map<String, String> f = StubServer.form(body);
        int userId = Integer.parseInt(need(f, "userId"));
        int mark = Integer.parseInt(need(f, "mark"));
        boolean known = apps.containsKey(need(f, "appKey")) && bindings.containsKey(userId) && site(mark) != null;
        boolean bound = known && bindings.get(userId).add(mark);
        ex.getResponseHeaders().set("Location", DOMAIN + "sharesdk/" + (bound ? "success.jsp" : "fail.jsp") + "?mark=" + mark);
        StubServer.send(ex, 302, "text/plain", new byte[0]);
    }

    /** The app's more-info page: the app's name and the sites offered in the asked language. */
    private void appPage(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        need(q, "platType");
        need(q, "imei");
        need(q, "cty");
        String lan = need(q, "lan");
        String app = apps.get(need(q, "appKey"));
        if (app == null) {
            StubServer.send(ex, 404, "text/plain", "unknown app".getBytes(StandardCharsets.UTF_8));
            return;
        }
        appPages.add(q);
        StringBuilder html = new StringBuilder("<html><body><h1>" + app + "</h1><ul>");
        for (SiteInfo site : sites) {
            if (site.langs.contains(lan)) {
                html.append("<li>").append(site.name).append("</li>");
            }
        }
        StubServer.sendText(ex, "text/html; charset=UTF-8", html.append("</ul></body></html>").toString());
    }

    /** multipart/form-data with userId, appKey and the image under photoPath. */
    private JSONObject upload(HttpExchange ex, byte[] body) throws JSONException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return error("missingField");
        }
        String boundary = "--" + type.substring(at + 9);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        byte[] file = null;
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headEnd + 4, part.length() - 2);
            if (name.equals("photoPath")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, value);
            }
        }
        if (file == null || !apps.containsKey(need(fields, "appKey"))
                || !bindings.containsKey(Integer.parseInt(need(fields, "userId")))) {
            return error(file == null ? "missingField" : "unknownUser");
        }
        uploads.add(file);
        return ok().put("image_baseUrl", "http://img.example/").put("photoPath", "share/upload/" + uploads.size() + ".jpg");
    }

    private SiteInfo site(int id) {
        for (SiteInfo site : sites) {
            if (site.id == id) {
                return site;
            }
        }
        return null;
    }

    private static String icon(SiteInfo site) {
        return "site_" + site.id + ".png";
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("rs", 1);
    }

    private static JSONObject error(String reason) {
        try {
            return new JSONObject().put("rs", 0).put("reason", reason);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void json(HttpExchange ex, JSONObject reply) throws IOException {
        StubServer.sendText(ex, "application/json; charset=UTF-8", reply.toString());
    }

    private static String need(Map<String, String> fields, String key) {
        String value = fields.get(key);
        if (value == null) {
            throw new MissingField();
        }
        return value;
    }

    private static class MissingField extends RuntimeException {
    }
}
