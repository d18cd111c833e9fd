// Stand-in for the app's back server, which cannot be reached here (and for the user-info calls of the
// WeChat and QQ sign-in services): a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver, Gson)
// that keeps users, codes, groups, videos, comments, feedback, shares, uploads and stats in memory and
// answers the app's API calls in the {state, msg, data} envelope its beans read. It runs as a plain JVM
// program (no Android classes): `main` starts it; tests start it in-process and read its state.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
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
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class AppServerStandIn {
    /** One request as it arrived: the raw body, and the body after decryption for listed URIs. */
    public static class Received {
        public String method;
        public String path;
        public String query;
        public Map<String, String> headers = new LinkedHashMap<>();
        public String rawBody;
        public String body;
        public String signPayload;
    }

    private interface Handler extends BiFunction<Call, Matcher, Object> {
    }

    /** One call being answered. */
    private class Call {
        Received req;
        JsonObject body = new JsonObject();
        Map<String, String> query = new LinkedHashMap<>();
        JsonObject user;
        String msg = "";

        String q(String name) {
            return query.getOrDefault(name, "");
        }

        String b(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    /** An answer with a state other than 200. */
    private static class Refusal {
        final int state;
        final String msg;

        Refusal(int state, String msg) {
            this.state = state;
            this.msg = msg;
        }
    }

    private static final Gson GSON = new Gson();
    private final Map<Pattern, Handler> routes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final int port;
    private final File filesDir;
    private final int sdkAppId;
    private HttpServer server;

    // state, public for tests
    public final List<Received> received = new CopyOnWriteArrayList<>();
    public final List<String> encryptUris = new CopyOnWriteArrayList<>();
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    public final Map<String, String> phoneTokens = new ConcurrentHashMap<>();
    public final Map<Integer, JsonObject> users = new ConcurrentHashMap<>();
    public final Map<String, Integer> atks = new ConcurrentHashMap<>();
    public final Map<String, List<Integer>> loginHistory = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    public final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();
    /** Each user's push switches, by user id; a user starts with every switch of pushTitles on. */
    public final Map<Integer, Map<String, Integer>> pushSettings = new ConcurrentHashMap<>();
    public final Map<String, String> pushTitles = new LinkedHashMap<>();
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    public final List<JsonObject> pushStats = new CopyOnWriteArrayList<>();
    public final List<JsonObject> shares = new CopyOnWriteArrayList<>();
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    public final List<JsonObject> stats = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> groups = new ConcurrentHashMap<>();
    public final Map<Integer, JsonObject> quans = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> comments = new ConcurrentHashMap<>();
    /** Each user's notices, by user id: what other users did to the user or to its videos. */
    public final Map<String, List<JsonObject>> notices = new ConcurrentHashMap<>();
    /** The videos each device has been given since it last opened a feed. */
    public final Map<String, Set<Integer>> feedsGiven = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> oauthCodes = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> oauthTokens = new ConcurrentHashMap<>();
    /** The old accounts a phone number had, by phone: a login with the phone is offered their sync. */
    public final Map<String, Integer> oldAccounts = new ConcurrentHashMap<>();
    /** The Mine tab's entries, as the server is configured: each opens its screen by its route. */
    public final List<JsonObject> mineItems = new CopyOnWriteArrayList<>();
    /** The share panel's actions of each kind, as the server is configured: one opens its page by its route, one asks in its dialog first, one is posted as it is. */
    public final Map<String, List<JsonObject>> shareActions = new ConcurrentHashMap<>();
    /** The share panel's charity card: its icon (a file here), title and colour. */
    public final JsonObject charity = obj("icon", "logo.png", "title", "每次分享，为公益助力一份", "background_color", "#FFFFF1E3");
    private static final String[][] NOTICE_KINDS = {{"follow", "新增关注"}, {"like", "赞"}, {"comment", "评论"}};

    public AppServerStandIn(int port, File filesDir, int sdkAppId) {
        this.port = port;
        this.filesDir = filesDir;
        this.sdkAppId = sdkAppId;
        encryptUris.add("/community_user/v1/user/phone_token");
        encryptUris.add("/community_user/v1/user/phone_login");
        pushTitles.put("like", "点赞");
        pushTitles.put("comment", "评论");
        pushTitles.put("group_message", "群消息");
        mineItems.add(obj("name", "qa", "desc", "帮助与反馈", "route", obj("page", "qa")));
        mineItems.add(obj("name", "elder_mode", "desc", "长辈模式", "route", obj("page", "elder_mode")));
        mineItems.add(obj("name", "setting", "desc", "设置", "route", obj("page", "setting")));
        shareActions.put("quan", List.of(obj("action", "report", "title", "举报", "route", obj("page", "report")),
                obj("action", "delete", "title", "删除", "dialog", obj("title", "删除视频", "content", "删除后无法恢复", "leftBtn", "取消", "rightBtn", "删除")),
                obj("action", "fav", "title", "收藏")));
        // the IM service names a group's conversation (group_chat_room_<id>) by the group's name
        com.tencent.imsdk.v2.ImStandIn.nameGroups(id -> {
            JsonObject g = groups.get(id.replace("group_chat_room_", ""));
            return g == null ? id : str(g, "name");
        });
        routes();
    }

    /** Port from -Dstandin.port or the first argument (0 = any free port); files from the second. */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "0"));
        String dir = args.length > 1 ? args[1] : System.getProperty("standin.files", "target/standin-files");
        AppServerStandIn s = new AppServerStandIn(port, new File(dir), Integer.parseInt(System.getProperty("standin.sdkAppId", "1400029150")));
        s.start();
        System.out.println("app server stand-in on " + s.getBaseUrl() + ", files in " + new File(dir).getAbsolutePath());
    }

    public void start() throws IOException {
        prepareFiles();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** What WeChat's app hands the app after the user agrees: a code for this user. */
    public String issueWeiXinCode(String openId, String unionId, String nickname) {
        String code = token();
        JsonObject o = new JsonObject();
        o.addProperty("openid", openId);
        o.addProperty("unionid", unionId);
        o.addProperty("nickname", nickname);
        oauthCodes.put(code, o);
        return code;
    }

    public void addQuan(int id, int userId, String text, String videoFile) {
        JsonObject q = new JsonObject();
        q.addProperty("id", id);
        q.addProperty("obj_id", id);
        q.addProperty("kind", 1);
        q.addProperty("user_id", userId);
        JsonObject content = new JsonObject();
        content.addProperty("id", id);
        content.addProperty("text", text);
        JsonObject video = new JsonObject();
        video.addProperty("url", getBaseUrl() + "/files/" + videoFile);
        video.addProperty("mp4_url", getBaseUrl() + "/files/" + videoFile);
        content.add("video", video);
        q.add("content", content);
        q.add("likes", new JsonObject());
        q.add("favs", new JsonObject());
        q.addProperty("exposure_count", 0);
        q.addProperty("share_count", 0);
        quans.put(id, q);
    }

    // ---- files: the script-page bundle and the share logo (a plain placeholder square) are made at
    // start; the APK and media come from filesDir

    private void prepareFiles() throws IOException {
        filesDir.mkdirs();
        File bundle = new File(filesDir, "bundle.zip");
        if (!bundle.exists()) {
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(bundle.toPath()))) {
                zip.putNextEntry(new ZipEntry("index.android.js"));
                zip.write(("// script page bundle served by the app server stand-in\n"
                        + "(function(){ var app = {name: 'home'}; global.__app = app; })();\n").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("vendor.android.js"));
                zip.write("// vendor part of the bundle\nglobal.__vendor = {version: 1};\n".getBytes(StandardCharsets.UTF_8));
            }
        }
        File logo = new File(filesDir, "logo.png");
        if (!logo.exists()) {
            BufferedImage square = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 120; x++) {
                for (int y = 0; y < 120; y++) {
                    square.setRGB(x, y, 0x3F7FBF);
                }
            }
            ImageIO.write(square, "png", logo);
        }
    }

    /** The current script-page bundle: its URL and the etag of its bytes. */
    private JsonObject bundleConfig() {
        try {
            String etag = md5(Files.readAllBytes(new File(filesDir, "bundle.zip").toPath()));
            return obj("bundle_url", getBaseUrl() + "/files/bundle.zip", "bundle_etag", etag, "bundle_version", "1");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private File firstFile(String suffix) {
        File[] list = filesDir.listFiles((d, n) -> n.endsWith(suffix));
        if (list == null || list.length == 0) {
            return null;
        }
        java.util.Arrays.sort(list);
        return list[0];
    }

    // ---- transport

    private void serve(HttpExchange ex) throws IOException {
        try {
            Received r = new Received();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.query = ex.getRequestURI().getRawQuery();
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            byte[] raw = readAll(ex.getRequestBody());
            r.rawBody = new String(raw, StandardCharsets.UTF_8);
            r.body = r.rawBody;
            received.add(r);
            if (r.path.startsWith("/files/")) {
                serveFile(ex, r.path.substring("/files/".length()));
                return;
            }
            if (r.path.startsWith("/upload/") && "GET".equals(r.method)) {
                byte[] file = uploads.get(URLDecoder.decode(r.path.substring("/upload/".length()), "UTF-8"));
                send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                return;
            }
            if (r.path.startsWith("/upload/") && ("PUT".equals(r.method) || "POST".equals(r.method))) {
                uploads.put(URLDecoder.decode(r.path.substring("/upload/".length()), "UTF-8"), raw);
                ex.getResponseHeaders().add("ETag", "\"" + md5(raw) + "\"");
                send(ex, 200, "application/json", envelope(200, "", new JsonObject()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            // a listed path is opened and answered sealed when its request came sealed
            boolean encrypted = matches(r.path) && r.rawBody.contains("encrypt");
            if (encrypted) {
                JsonObject sealed = JsonParser.parseString(r.rawBody).getAsJsonObject();
                r.body = aes(false, sealed.get("encrypt").getAsString(), r.path);
            }
            Call call = new Call();
            call.req = r;
            if (r.query != null) {
                for (String pair : r.query.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        call.query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
            }
            String type = r.headers.getOrDefault("content-type", "");
            if (type.contains("x-www-form-urlencoded")) {
                for (String pair : r.body.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        call.body.addProperty(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
            } else if (r.body.trim().startsWith("{")) {
                call.body = JsonParser.parseString(r.body).getAsJsonObject();
            }
            // the sign header carries {"ts":...} encrypted with the key of the device id in utk
            String utk = r.headers.get("utk");
            if (utk != null && utk.startsWith("{")) {
                JsonObject u = JsonParser.parseString(utk).getAsJsonObject();
                String udid = str(u, "udid");
                try {
                    r.signPayload = aes(false, r.headers.getOrDefault("sign", ""), udid);
                } catch (IllegalArgumentException e) {
                    r.signPayload = null;
                }
                Integer id = atks.get(str(u, "atk"));
                if (id != null && String.valueOf(id).equals(str(u, "id"))) {
                    call.user = users.get(id);
                }
            }
            for (Map.Entry<Pattern, Handler> route : routes.entrySet()) {
                Matcher m = route.getKey().matcher(r.method + " " + r.path);
                if (m.matches()) {
                    Object out = route.getValue().apply(call, m);
                    if (out instanceof String) {
                        send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    if (out instanceof byte[]) {
                        send(ex, 200, "application/json", (byte[]) out);
                        return;
                    }
                    String text;
                    if (out instanceof Refusal) {
                        text = envelope(((Refusal) out).state, ((Refusal) out).msg, null);
                    } else if (encrypted) {
                        JsonObject o = new JsonObject();
                        o.addProperty("state", 200);
                        o.addProperty("msg", "");
                        o.addProperty("encrypt", aes(true, GSON.toJson(out), r.path));
                        text = o.toString();
                    } else {
                        text = envelope(200, call.msg, out);
                    }
                    send(ex, 200, "application/json", text.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(ex, 404, "application/json", envelope(404, "not found", null).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", envelope(500, String.valueOf(e), null).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String envelope(int state, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        o.add("data", data == null ? null : GSON.toJsonTree(data));
        return o.toString();
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(filesDir, URLDecoder.decode(name, "UTF-8"));
        if (!f.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().add("ETag", md5(Files.readAllBytes(f.toPath())));
        send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- the app's scheme: key and IV are the first 16 hex chars of MD5(uri), AES/CBC/PKCS7, Base64

    public static String aes(boolean encrypt, String text, String uri) {
        try {
            byte[] key = md5(uri.getBytes(StandardCharsets.UTF_8)).substring(0, 16).getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            if (encrypt) {
                return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The URI matches a listed pattern segment by segment; "{name}" matches any segment. */
    private boolean matches(String path) {
        String[] source = path.replaceAll("^/+|/+$", "").split("/+");
        for (String pattern : encryptUris) {
            String[] target = pattern.replaceAll("^/+|/+$", "").split("/+");
            if (target.length != source.length) {
                continue;
            }
            boolean ok = true;
            for (int i = 0; i < target.length && ok; i++) {
                ok = (target[i].startsWith("{") && target[i].endsWith("}")) || target[i].equals(source[i]);
            }
            if (ok) {
                return true;
            }
        }
        return false;
    }

    // ---- helpers

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private void on(String method, String pathRegex, Handler h) {
        routes.put(Pattern.compile(method + " /?" + pathRegex.replaceFirst("^/", "")), h);
    }

    private void onUser(String method, String pathRegex, Handler h) {
        on(method, pathRegex, (c, m) -> c.user == null ? new Refusal(40101, "请重新登录") : h.apply(c, m));
    }

    private JsonObject userBean(JsonObject u) {
        return obj("id", u.get("id").getAsInt(), "name", str(u, "name"), "icon", str(u, "icon"), "gender", str(u, "gender"));
    }

    private JsonObject userFor(String key, String value, String name) {
        for (JsonObject u : users.values()) {
            if (value.equals(str(u, key)) && !u.has("destroyed")) {
                return u;
            }
        }
        JsonObject u = obj("id", ids.incrementAndGet(), "name", name, "icon", "", "gender", "", "phone", "", "weixin", "", "qq", "");
        u.addProperty(key, value);
        u.addProperty("is_create", true);
        users.put(u.get("id").getAsInt(), u);
        return u;
    }

    /** Logs the user in on this device: a new atk, and the user in the device's login history. */
    private JsonObject login(Call c, JsonObject u, String platform) {
        String atk = token();
        atks.put(atk, u.get("id").getAsInt());
        String udid = c.req.headers.containsKey("utk") ? str(JsonParser.parseString(c.req.headers.get("utk")).getAsJsonObject(), "udid") : "";
        List<Integer> history = loginHistory.computeIfAbsent(udid, k -> new CopyOnWriteArrayList<>());
        history.remove((Integer) u.get("id").getAsInt());
        history.add(0, u.get("id").getAsInt());
        u.addProperty("platform", platform);
        boolean created = u.has("is_create") && u.get("is_create").getAsBoolean();
        u.addProperty("is_create", false);
        return obj("atk", atk, "id", u.get("id").getAsInt(), "is_create", created, "user", userBean(u));
    }

    private Map<String, Integer> pushSettings(JsonObject user) {
        return pushSettings.computeIfAbsent(user.get("id").getAsInt(), id -> {
            Map<String, Integer> values = new LinkedHashMap<>();
            pushTitles.keySet().forEach(k -> values.put(k, 1));
            return values;
        });
    }

    /** A sent photo: the URL its upload is served at, and its size. */
    private JsonObject photo(String key) {
        try {
            byte[] bytes = uploads.get(key);
            BufferedImage image = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
            return obj("image_path", getBaseUrl() + "/upload/" + key, "image_width", image == null ? 0 : image.getWidth(),
                    "image_height", image == null ? 0 : image.getHeight());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void logout(int userId) {
        atks.values().removeIf(id -> id == userId);
    }

    private JsonObject group(String id) {
        return groups.computeIfAbsent(id, k -> obj("group_id", k, "name", "group " + k, "members", new JsonArray(),
                "muted", new JsonArray(), "auto_clean_days", 0));
    }

    /** A page of the web domain, opened in the app's web screen. */
    private JsonObject webRoute(String path) {
        return obj("page", "url_open", "data", obj("url", getBaseUrl() + "/web/" + path));
    }

    /** A page of the web domain: its title and lines. */
    private static String webPage(String title, List<String> lines) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><h3>" + escape(title) + "</h3>");
        lines.forEach(l -> b.append("<p>").append(escape(l)).append("</p>"));
        return b.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A notice to user to of what user from did (not to the user's own things). */
    private void notice(int to, JsonObject from, String kind, String text) {
        if (to != from.get("id").getAsInt()) {
            notices.computeIfAbsent(String.valueOf(to), k -> new CopyOnWriteArrayList<>()).add(obj("kind", kind,
                    "text", str(from, "name") + text, "timestamp", System.currentTimeMillis() / 1000, "read", false));
        }
    }

    private JsonArray members(JsonObject g) {
        JsonArray list = new JsonArray();
        JsonArray muted = g.getAsJsonArray("muted");
        for (JsonElement id : g.getAsJsonArray("members")) {
            JsonObject u = users.get(id.getAsInt());
            if (u != null) {
                JsonObject m = userBean(u);
                m.addProperty("user_id", id.getAsInt());
                m.addProperty("is_muted", muted.contains(id));
                m.addProperty("muted", muted.contains(id));
                m.addProperty("icon_url", str(u, "icon"));
                list.add(m);
            }
        }
        return list;
    }

    private JsonArray ids(JsonObject body, String name) {
        JsonElement e = body.get(name);
        JsonArray out = new JsonArray();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsInt());
            }
        } else if (e != null && !e.isJsonNull()) {
            for (String s : e.getAsString().split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(Integer.parseInt(s.trim()));
                }
            }
        }
        return out;
    }

    private JsonObject feed(JsonObject q, JsonObject viewer) {
        JsonObject f = q.deepCopy();
        String me = viewer == null ? "" : viewer.get("id").getAsString();
        f.addProperty("like_count", q.getAsJsonObject("likes").size());
        f.addProperty("like_state", q.getAsJsonObject("likes").has(me));
        f.addProperty("fav_count", q.getAsJsonObject("favs").size());
        f.addProperty("fav_state", q.getAsJsonObject("favs").has(me));
        int count = 0;
        for (JsonObject c : comments.values()) {
            if (c.get("target_id").getAsInt() == q.get("id").getAsInt()) {
                count++;
            }
        }
        f.addProperty("comment_count", count);
        JsonObject u = users.get(q.get("user_id").getAsInt());
        if (u != null) {
            f.add("user_info", userBean(u));
        }
        f.add("route", obj("data", obj("obj_id", q.get("obj_id").getAsInt(), "feed_kind", 1, "quan_id", q.get("id").getAsInt(), "quan_kind", 1)));
        f.add("share_route", obj("page", "common_share", "data", obj("kind", "quan", "id", q.get("id").getAsString(), "place", "video_detail")));
        f.remove("likes");
        f.remove("favs");
        return f;
    }

    private JsonObject commentView(JsonObject c, JsonObject viewer) {
        JsonObject v = c.deepCopy();
        JsonObject likes = v.remove("likes").getAsJsonObject();
        v.addProperty("like_count", likes.size());
        v.addProperty("liked", viewer != null && likes.has(viewer.get("id").getAsString()) ? 1 : 0);
        JsonObject u = users.get(c.get("user_id").getAsInt());
        if (u != null) {
            v.add("user_info", userBean(u));
        }
        JsonArray replies = new JsonArray();
        for (JsonObject r : comments.values()) {
            if (c.get("id").getAsInt() == r.get("parent_id").getAsInt()) {
                replies.add(commentView(r, viewer));
            }
        }
        v.addProperty("reply_count", replies.size());
        v.add("replies", replies);
        return v;
    }

    private JsonObject commentTree(int quanId, int parentId, int start, int length, JsonObject viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (c.get("target_id").getAsInt() == quanId && c.get("parent_id").getAsInt() == parentId) {
                list.add(c);
            }
        }
        list.sort((a, b) -> b.get("seq").getAsInt() - a.get("seq").getAsInt());
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(list.size(), start + length); i++) {
            page.add(commentView(list.get(i), viewer));
        }
        return obj("comment_action_flag", 1, "folder_count", 0, "all_replies", obj("title", "", "count", list.size(), "replies", page));
    }

    // ---- endpoints

    private void routes() {
        // settings: the domains point at this server
        on("POST", "community_common/settings", (c, m) -> {
            devices.put(c.b("utk").isEmpty() ? String.valueOf(devices.size()) : c.b("utk"), c.body);
            String base = getBaseUrl();
            long now = System.currentTimeMillis();
            return obj("colorv_domain", base, "colorv_domains", Collections.singletonList(base), "web_domain", base + "/web",
                    "page_domain", base + "/page", "cdn_url", base + "/files", "cdn_bj_url", base + "/files", "colorv_stats_domain", base,
                    "search_domain", base, "top_pages", new JsonArray(), "login_history", 1,
                    "agreement", base + "/web/agreement_user_protocol", "privacy_policy", base + "/web/agreement_privacy_policy",
                    "certificate_photo", "", "is_multiple_request_location", false,
                    "evvivo_config", bundleConfig(),
                    "encrypt_uri_list", new ArrayList<>(encryptUris), "trace_white_event", new JsonArray(),
                    "stats", obj("count", 20, "interval", 30, "url", base + "/community/stats"),
                    "current_time", now / 1000, "server_time", now);
        });
        on("POST", "community_common/realtime/settings", (c, m) -> {
            String base = getBaseUrl();
            JsonObject bundle = bundleConfig();
            // a new bundle is offered only to an app that holds another one
            return obj("cdn_url", base + "/files", "cdn_bj_url", base + "/files", "colorv_domain", base, "web_domain", base + "/web",
                    "encrypt_uri_list", new ArrayList<>(encryptUris), "server_time", System.currentTimeMillis(),
                    "evvivo_config", str(bundle, "bundle_etag").equals(c.b("evvivo_bundle_etag")) ? null : bundle);
        });
        on("GET", "community_common/app/check_upgrade", (c, m) -> {
            File apk = firstFile(".apk");
            if (apk == null) {
                return new Refusal(404, "已是最新版本");
            }
            try {
                return obj("download_url", getBaseUrl() + "/files/" + apk.getName(), "apk_md5", md5(Files.readAllBytes(apk.toPath())),
                        "forced", 0, "upgrade_channel", 0, "upgrade_title", "新版本", "upgrade_info", apk.getName());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        on("POST", "community_common/upload/signature", (c, m) -> {
            long now = System.currentTimeMillis() / 1000;
            JsonArray files = new JsonArray();
            if (c.body.has("files")) {
                for (JsonElement f : c.body.getAsJsonArray("files")) {
                    JsonObject file = f.getAsJsonObject().deepCopy();
                    file.addProperty("url", getBaseUrl() + "/upload/" + file.get("path").getAsString());
                    files.add(file);
                }
            }
            // temporary keys for the storage asked for; both put the files under /upload/ here
            if ("oss".equals(c.b("storage"))) {
                return obj("storage", "oss", "files", files, "oss", obj("bucket", "upload", "domain", getBaseUrl(),
                        "expiration", String.valueOf(now + 1800), "access_key_id", token(), "access_key_secret", token(), "security_token", token()));
            }
            return obj("storage", c.b("storage"), "files", files, "qcloud", obj("bucket", "upload", "region", getBaseUrl(),
                    "secret_id", token(), "secret_key", token(), "token", token(), "start_date", now, "expiration_date", now + 1800));
        });
        on("POST", "community_common/common/share", (c, m) -> {
            JsonObject s = c.body.deepCopy();
            s.addProperty("channel", c.q("channel"));
            s.addProperty("place", c.q("place"));
            shares.add(s);
            String id = c.b("id");
            String url = getBaseUrl() + "/web/share/" + c.b("kind") + "/" + id;
            // a share to friends or to groups: the server sends the card to each friend's conversation, or to
            // each group's of which the user is a member, through IM
            byte[] card = GSON.toJson(obj("userAction", 100, "content", obj("type", "custom_url_message", "kind", "分享",
                    "data", obj("description", "分享", "url", url)))).getBytes(StandardCharsets.UTF_8);
            if ("16".equals(c.q("channel")) && c.user != null && c.body.has("user_ids")) {
                for (JsonElement to : c.body.getAsJsonArray("user_ids")) {
                    com.tencent.imsdk.v2.ImStandIn.sendCustomMessage(c.user.get("id").getAsString(), to.getAsString(), card);
                }
            }
            if ("18".equals(c.q("channel")) && c.user != null && c.body.has("group_ids")) {
                for (JsonElement to : c.body.getAsJsonArray("group_ids")) {
                    JsonObject g = groups.get(to.getAsString());
                    if (g != null && g.getAsJsonArray("members").contains(c.user.get("id"))) {
                        com.tencent.imsdk.v2.ImStandIn.sendGroupCustomMessage(c.user.get("id").getAsString(), "group_chat_room_" + to.getAsString(), card);
                    }
                }
            }
            return obj("id", id, "kind", c.b("kind"), "place", c.q("place"), "channel", Integer.parseInt(c.q("channel").isEmpty() ? "0" : c.q("channel")),
                    "title", "分享", "desc", "", "url", url, "logo_url", getBaseUrl() + "/files/logo.png",
                    "share_type", "normal");
        });
        on("GET", "community_common/common/share_list", (c, m) -> {
            JsonArray actions = new JsonArray();
            for (JsonObject a : shareActions.getOrDefault(c.q("kind"), Collections.emptyList())) {
                JsonObject o = a.deepCopy();
                o.addProperty("icon_url", getBaseUrl() + "/files/logo.png");
                actions.add(o);
            }
            return obj("action_list", actions,
                "share_list", new Gson().toJsonTree(new Object[]{obj("channel", 2, "title", "微信"), obj("channel", 1, "title", "朋友圈"), obj("channel", 6, "title", "QQ"),
                        obj("channel", 16, "title", "好友"), obj("channel", 18, "title", "群聊")}),
                "charity", obj("icon_url", getBaseUrl() + "/files/" + str(charity, "icon"), "title", str(charity, "title"), "background_color", str(charity, "background_color")));
        });
        // an action of the share panel, done as its name says: the owner's delete takes the video off the feed; a favourite is kept
        onUser("POST", "community_common/common/action", (c, m) -> {
            JsonObject q = "quan".equals(c.b("kind")) ? quans.get(Integer.parseInt(c.b("id"))) : null;
            if (q == null) {
                return new Refusal(404, "内容不存在");
            }
            if ("delete".equals(c.b("action")) && q.get("user_id").getAsInt() == c.user.get("id").getAsInt()) {
                quans.remove(q.get("id").getAsInt());
                c.msg = "已删除";
            } else if ("fav".equals(c.b("action"))) {
                q.getAsJsonObject("favs").addProperty(c.user.get("id").getAsString(), System.currentTimeMillis() / 1000);
                c.msg = "已收藏";
            } else {
                return new Refusal(403, "无法操作");
            }
            return obj("result", obj("is_null", false, "success", true));
        });
        on("GET", "community_common/report/option_list", (c, m) -> obj("report_list", new Gson().toJsonTree(new Object[]{
                obj("id", 1, "text", "广告"), obj("id", 2, "text", "色情低俗"), obj("id", 3, "text", "其他")})));
        on("POST", "community_common/event/push", (c, m) -> {
            events.add(c.body);
            return new JsonObject();
        });
        // stats: {"base64Key": Base64(gzip(json))}
        on("POST", "community/stats", (c, m) -> {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(c.b("base64Key"))))) {
                stats.add(JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (IOException e) {
                return new Refusal(400, "bad stats");
            }
            return new JsonObject();
        });

        // login: SMS code, then the token for phone and code, then the login with the token
        on("POST", "community_user/v1/user/phone_verify_code", (c, m) -> {
            String phone = c.b("phone");
            if (!phone.matches("1\\d{10}")) {
                return new Refusal(400, "手机号格式不正确");
            }
            String code = String.format("%04d", random.nextInt(10000));
            smsCodes.put(phone, code);
            return obj("msg", "验证码已发送", "phone_number", phone);
        });
        on("POST", "community_user/v1/user/phone_token", (c, m) -> {
            String code = smsCodes.get(c.b("phone"));
            if (code == null || !code.equals(c.b("code"))) {
                return new Refusal(400, "验证码错误");
            }
            smsCodes.remove(c.b("phone"));
            String t = token();
            phoneTokens.put(t, c.b("phone"));
            return obj("token", t);
        });
        on("POST", "community_user/v1/user/phone_login", (c, m) -> {
            String phone = phoneTokens.remove(c.b("token"));
            if (phone == null || !phone.equals(c.b("phone_number"))) {
                return new Refusal(400, "登录已过期，请重新获取验证码");
            }
            return login(c, userFor("phone", phone, "用户" + phone.substring(7)), "phone");
        });
        on("POST", "community_user/v1/user/auth_connect", (c, m) -> {
            String platform = c.b("platform");
            JsonObject profile = oauthTokens.get(c.b("token"));
            String unionId = profile != null ? str(profile, "unionid") : c.b("union_id");
            if (unionId.isEmpty()) {
                return new Refusal(400, "授权失败");
            }
            JsonObject u = userFor(platform, unionId, profile != null ? str(profile, "nickname") : platform + " user");
            return login(c, u, platform);
        });
        on("GET", "community_user/v1/user/login_history", (c, m) -> {
            String udid = c.req.headers.containsKey("utk") ? str(JsonParser.parseString(c.req.headers.get("utk")).getAsJsonObject(), "udid") : "";
            JsonArray list = new JsonArray();
            for (int id : loginHistory.getOrDefault(udid, Collections.emptyList())) {
                JsonObject u = users.get(id);
                if (u != null && !u.has("destroyed")) {
                    String phone = str(u, "phone");
                    list.add(obj("id", id, "icon", str(u, "icon"), "name", str(u, "name"), "phone", phone,
                            "phone_str", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone,
                            "platform", str(u, "platform"), "video_count", "0"));
                }
            }
            return obj("history", list);
        });
        onUser("POST", "community_user/v1/user/login_task_notice", (c, m) -> {
            int colorv = oldAccounts.getOrDefault(str(c.user, "phone"), 0);
            boolean synced = c.user.has("colorv_synced");
            return obj("route", obj("page", colorv != 0 && !synced ? "sync_colorv_account" : "", "data", obj("colorv_account_id", colorv)));
        });
        onUser("POST", "community_user/v1/user/sync_colorv_account", (c, m) -> {
            c.user.addProperty("colorv_synced", c.b("colorv_account_id"));
            return new JsonObject();
        });
        onUser("GET", "community_user/live/sign", (c, m) -> obj("id", c.user.get("id").getAsInt(),
                "sign", com.tencent.imsdk.v2.ImStandIn.userSig(sdkAppId, c.user.get("id").getAsString())));
        onUser("POST", "community_user/v1/user/edit", (c, m) -> {
            for (String k : new String[]{"name", "gender", "icon", "large_icon"}) {
                if (!c.b(k).isEmpty()) {
                    c.user.addProperty(k, c.b(k));
                }
            }
            return obj("is_default_signature", !c.user.has("signature"));
        });
        onUser("POST", "community_user/v1/user/logoff", (c, m) -> {
            logout(c.user.get("id").getAsInt());
            return new JsonObject();
        });
        onUser("POST", "community_user/user/simple_destroy", (c, m) -> {
            c.user.addProperty("destroyed", true);
            return new JsonObject();
        });
        on("GET", "community_user/v1/user/summary/info", (c, m) -> {
            JsonObject o = c.user == null ? obj("id", 0, "name", "", "icon", "", "gender", "") : userBean(c.user);
            int id = o.get("id").getAsInt();
            int followers = 0;
            for (JsonObject u : users.values()) {
                if (u.has("follows") && u.getAsJsonArray("follows").contains(GSON.toJsonTree(id))) {
                    followers++;
                }
            }
            o.addProperty("followers_count", followers);
            o.addProperty("followings_count", c.user != null && c.user.has("follows") ? c.user.getAsJsonArray("follows").size() : 0);
            o.addProperty("visitor_count", 0);
            o.addProperty("unread_visitor", 0);
            // the counts open the script pages that list them, for this user
            if (c.user != null) {
                o.add("followers_route", obj("data", obj("name", "user_followers", "param", obj("id", id))));
                o.add("followings_route", obj("data", obj("name", "user_followings", "param", obj("id", id))));
                o.add("visitor_route", obj("data", obj("name", "user_visitors", "param", obj("id", id))));
            }
            o.add("banners", new JsonArray());
            o.add("list_items", GSON.toJsonTree(mineItems));
            o.addProperty("head_icon_frame_url", "");
            return o;
        });
        onUser("GET", "community_user/v1/user/binding/info", (c, m) -> obj("phone", str(c.user, "phone"), "weixin", str(c.user, "weixin"),
                "qq", str(c.user, "qq"), "is_destory", c.user.has("destroyed")));
        onUser("POST", "community_user/v1/user/check_phone_usable", (c, m) -> {
            String phone = c.b("phone");
            for (JsonObject u : users.values()) {
                if (phone.equals(str(u, "phone")) && u != c.user && !u.has("destroyed")) {
                    return obj("msg", "该手机号已绑定其他账号", "switch_account", true, "popup_info", obj("user_id", u.get("id").getAsInt()));
                }
            }
            return obj("msg", "", "switch_account", false);
        });
        onUser("POST", "community_user/v1/user/verify_phone", (c, m) -> {
            String code = smsCodes.get(c.b("phone"));
            if (code == null || !code.equals(c.b("code"))) {
                return new Refusal(400, "验证码错误");
            }
            smsCodes.remove(c.b("phone"));
            if ("bind".equals(c.b("act"))) {
                c.user.addProperty("phone", c.b("phone"));
            }
            return obj("phone", c.b("phone"));
        });
        onUser("POST", "community_user/user/check_weixin_usable", (c, m) -> {
            JsonObject profile = oauthTokens.get(c.b("token"));
            String union = profile != null ? str(profile, "unionid") : c.b("union_id");
            for (JsonObject u : users.values()) {
                if (union.equals(str(u, "weixin")) && u != c.user) {
                    return obj("pop_status", true, "popup_info", obj("title", "该微信已绑定其他账号",
                            "now_user", obj("id", c.user.get("id"), "name", str(c.user, "name"), "icon", str(c.user, "icon"), "kind", str(c.user, "platform")),
                            "target_user", obj("id", u.get("id"), "name", str(u, "name"), "icon", str(u, "icon"), "kind", str(u, "platform"))));
                }
            }
            return obj("pop_status", false);
        });
        onUser("POST", "community_user/v1/user/bind", (c, m) -> {
            JsonObject profile = oauthTokens.get(c.b("token"));
            String union = profile != null ? str(profile, "unionid") : c.b("union_id");
            c.user.addProperty("weixin", union);
            return obj("weixin", union);
        });
        onUser("POST", "community_user/v2/user/bind_ID_Card", (c, m) -> {
            c.user.add("id_card", c.body);
            return c.body;
        });
        onUser("GET", "community_user/user/(\\d+)/follow", (c, m) -> {
            JsonArray follows = c.user.has("follows") ? c.user.getAsJsonArray("follows") : new JsonArray();
            c.user.add("follows", follows);
            JsonElement id = GSON.toJsonTree(Integer.parseInt(m.group(1)));
            boolean now = !follows.contains(id);
            if (now) {
                follows.add(id);
                notice(id.getAsInt(), c.user, "follow", " 关注了你");
            } else {
                follows.remove(id);
            }
            return obj("follow_state", now ? 1 : 0, "followed_at", now ? String.valueOf(System.currentTimeMillis() / 1000) : null);
        });
        onUser("GET", "community_user/v1/user/(\\d+)/friends", (c, m) -> {
            JsonObject u = users.get(Integer.parseInt(m.group(1)));
            JsonArray list = new JsonArray();
            if (u != null && u.has("follows")) {
                for (JsonElement id : u.getAsJsonArray("follows")) {
                    JsonObject f = users.get(id.getAsInt());
                    if (f != null) {
                        list.add(userBean(f));
                    }
                }
            }
            return obj("users", list);
        });
        onUser("GET", "community_user/chat/chatroom_info", (c, m) -> {
            JsonObject talk = users.get(Integer.parseInt(c.q("talk_user_id").isEmpty() ? "0" : c.q("talk_user_id")));
            // the chat's buttons: the photo and video pickers
            return obj("talk_user", talk == null ? null : userBean(talk), "check_send_msg", obj("can_send", talk != null),
                    "chatroom_info", List.of(obj("btn_text", "照片", "route", obj("page", "chat_photo")),
                            obj("btn_text", "视频", "route", obj("page", "chat_video"))));
        });

        // sign-in services: WeChat's token exchange and user info, QQ's user info
        on("GET", "sns/oauth2/access_token", (c, m) -> {
            JsonObject profile = oauthCodes.remove(c.q("code"));
            if (profile == null) {
                return raw(obj("errcode", 40029, "errmsg", "invalid code"));
            }
            String t = token();
            oauthTokens.put(t, profile);
            return raw(obj("access_token", t, "openid", str(profile, "openid"), "unionid", str(profile, "unionid")));
        });
        // Unlike WeChat's answer, this one has no province, city, country or privilege fields. Its
        // headimgurl is always empty and its sex always 0.
        on("GET", "sns/userinfo", (c, m) -> {
            JsonObject profile = oauthTokens.get(c.q("access_token"));
            if (profile == null || !str(profile, "openid").equals(c.q("openid"))) {
                return raw(obj("errcode", 40001, "errmsg", "invalid access_token"));
            }
            return raw(obj("openid", str(profile, "openid"), "unionid", str(profile, "unionid"), "nickname", str(profile, "nickname"), "headimgurl", "", "sex", 0));
        });
        // QQ also requires oauth_consumer_key and openid, but here neither is read. Any token from
        // the WeChat exchange above passes, since both share oauthTokens. The answer has no msg,
        // its gender is always empty, and of QQ's picture fields only the two figureurl_qq ones
        // appear, both empty.
        on("GET", "user/get_user_info", (c, m) -> {
            JsonObject profile = oauthTokens.get(c.q("access_token"));
            if (profile == null) {
                return raw(obj("ret", 100016, "msg", "access token check failed"));
            }
            return raw(obj("ret", 0, "nickname", str(profile, "nickname"), "gender", "", "figureurl_qq_1", "", "figureurl_qq_2", ""));
        });

        // notifications, feedback, push
        onUser("POST", "community_notifications/feedback/create", (c, m) -> {
            int seq = feedbacks.size() + 1;
            // a sent image comes as "[image]url[/image]" (action 2), anything else is text (action 1)
            String text = c.b("content");
            boolean image = text.startsWith("[image]") && text.endsWith("[/image]");
            JsonObject content = image ? photo(text.substring(7, text.length() - 8)) : obj("text", text);
            feedbacks.add(obj("seq", seq, "action", image ? 2 : 1, "created_at", String.valueOf(System.currentTimeMillis() / 1000),
                    "content", content, "user", userBean(c.user)));
            return obj("code", 200);
        });
        onUser("GET", "community_notifications/v2/user/feedbacks", (c, m) -> {
            int length = Integer.parseInt(c.q("length").isEmpty() ? "20" : c.q("length"));
            int since = c.q("seq").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(c.q("seq"));
            JsonArray list = new JsonArray();
            for (int i = feedbacks.size() - 1; i >= 0 && list.size() < length; i--) {
                JsonObject f = feedbacks.get(i);
                if (f.get("seq").getAsInt() < since && f.getAsJsonObject("user").get("id").equals(c.user.get("id"))) {
                    list.add(f);
                }
            }
            return obj("feedbacks", list);
        });
        onUser("GET", "community_notifications/v1/user/push_list", (c, m) -> {
            JsonArray items = new JsonArray();
            for (Map.Entry<String, Integer> e : pushSettings(c.user).entrySet()) {
                items.add(obj("key", e.getKey(), "val", e.getValue(), "title", pushTitles.get(e.getKey()), "group", "notify"));
            }
            return obj("groups", new Gson().toJsonTree(new Object[]{obj("key", "notify", "name", "消息通知")}), "items", items);
        });
        onUser("POST", "community_notifications/user/push_setting", (c, m) -> {
            // the app sends {"items": [{key, val, title, group}]}
            for (JsonElement e : c.body.getAsJsonArray("items")) {
                pushSettings(c.user).put(str(e.getAsJsonObject(), "key"), e.getAsJsonObject().get("val").getAsInt());
            }
            return new JsonObject();
        });
        // each kind of the user's notices (or all): its latest, the unread count and the page that lists it
        onUser("GET", "community_notifications/user/messages/list/([^/]+)", (c, m) -> {
            JsonArray list = new JsonArray();
            for (int k = 0; k < NOTICE_KINDS.length; k++) {
                String kind = NOTICE_KINDS[k][0];
                JsonObject last = null;
                int unread = 0;
                for (JsonObject n : notices.getOrDefault(c.user.get("id").getAsString(), Collections.emptyList())) {
                    if (kind.equals(str(n, "kind"))) {
                        last = n;
                        unread += n.get("read").getAsBoolean() ? 0 : 1;
                    }
                }
                if (last != null && (m.group(1).equals("all") || m.group(1).equals(kind))) {
                    list.add(obj("category", kind, "kind_str", kind, "kind_id", k + 1, "title", NOTICE_KINDS[k][1], "last_message", str(last, "text"),
                            "timestamp", last.get("timestamp").getAsLong(), "unread_count", unread, "read", unread == 0 ? 1 : 0,
                            "icon_route", webRoute("notices?kind=" + kind)));
                }
            }
            return obj("notices", list);
        });
        on("POST", "community_notifications/user/push_client_id", (c, m) -> {
            pushTokens.put("getui", c.b("client_id"));
            return new JsonObject();
        });
        on("POST", "community_notifications/user/push_token/([a-z]+)", (c, m) -> {
            pushTokens.put(m.group(1), c.b("token"));
            return new JsonObject();
        });
        on("POST", "community_notifications/push/stat", (c, m) -> {
            pushStats.add(c.body);
            return new JsonObject();
        });

        // groups
        onUser("GET", "community_group/group/chat/home/([^/]+)", (c, m) -> {
            JsonObject g = group(m.group(1));
            JsonObject notice = g.getAsJsonObject("notice");
            int days = g.get("auto_clean_days").getAsInt();
            return obj("group_info", obj("group_id", m.group(1), "name", str(g, "name"), "logo_path", "",
                            "master", g.has("owner") && g.get("owner").getAsInt() == c.user.get("id").getAsInt(),
                            "member_count", g.getAsJsonArray("members").size(), "route", webRoute("group_home?group_id=" + m.group(1))),
                    "member_management_route", webRoute("group_members?group_id=" + m.group(1)),
                    "group_notices_display", notice == null ? null : str(notice, "text"),
                    "group_notices_display_route", notice == null ? null : webRoute("group_notices?group_id=" + m.group(1)),
                    "mute_count", g.getAsJsonArray("muted").size(), "top_chat", false, "show_auto_remove_button", true,
                    "auto_remove_config", days == 0 ? null : obj("plan_text", days + "天未发言自动移出"));
        });
        onUser("GET", "community_group/member/simple_all_member/([^/]+)", (c, m) -> obj("members", members(group(m.group(1)))));
        onUser("GET", "community_group/member/at_all_member/([^/]+)", (c, m) -> obj("members", members(group(m.group(1)))));
        onUser("GET", "community_group/member/simple_count_member/([^/]+)/(\\d+)", (c, m) -> {
            JsonArray all = members(group(m.group(1)));
            JsonArray page = new JsonArray();
            for (int i = 0; i < Math.min(all.size(), Integer.parseInt(m.group(2))); i++) {
                page.add(all.get(i));
            }
            return obj("members", page);
        });
        onUser("GET", "community_group/member/all_simple_member", (c, m) -> {
            JsonObject g = group(c.q("group_id"));
            return obj("list", members(g), "muted_member_count", g.getAsJsonArray("muted").size());
        });
        onUser("GET", "community_group/member/auto_clean_config_list", (c, m) -> {
            int days = group(c.q("group_id")).get("auto_clean_days").getAsInt();
            JsonArray list = new JsonArray();
            for (int d : new int[]{7, 15, 30}) {
                list.add(obj("days", d, "plan_text", d + "天未发言自动移出", "is_selected", d == days, "is_open", days != 0));
            }
            return obj("config_list", list);
        });
        onUser("POST", "community_group/member/set_auto_clean", (c, m) -> {
            int days = c.body.has("days") ? c.body.get("days").getAsInt() : 0;
            boolean open = !c.body.has("is_open") || c.body.get("is_open").getAsBoolean();
            group(c.b("group_id")).addProperty("auto_clean_days", open ? days : 0);
            return obj("days", days, "plan_text", days + "天未发言自动移出", "is_selected", true, "is_open", open);
        });
        onUser("POST", "community_group/group/chat/(mute|unmute)_users", (c, m) -> {
            JsonArray muted = group(c.b("group_id")).getAsJsonArray("muted");
            for (JsonElement id : ids(c.body, "user_id_list")) {
                muted.remove(id);
                if (m.group(1).equals("mute")) {
                    muted.add(id);
                }
            }
            return new JsonObject();
        });
        onUser("POST", "community_group/group_magic/multiple_kick_member", (c, m) -> {
            JsonObject g = group(c.b("group_id"));
            for (JsonElement id : ids(c.body, "user_id_list")) {
                g.getAsJsonArray("members").remove(id);
                g.getAsJsonArray("muted").remove(id);
            }
            return new JsonObject();
        });
        onUser("GET", "community_group/group_magic/user_all_groups", (c, m) -> {
            JsonArray list = new JsonArray();
            for (JsonObject g : groups.values()) {
                if (g.getAsJsonArray("members").contains(GSON.toJsonTree(Integer.parseInt(c.q("user_id"))))) {
                    list.add(obj("id", str(g, "group_id"), "group_id", str(g, "group_id"), "name", str(g, "name"), "member_count", g.getAsJsonArray("members").size()));
                }
            }
            return obj("list", list);
        });
        onUser("GET", "community_group/group/chat/extension_info/([^/]+)", (c, m) -> {
            JsonObject g = group(m.group(1));
            JsonObject notice = g.getAsJsonObject("notice");
            return obj("group_info", obj("group_id", m.group(1), "name", str(g, "name"), "member_count", g.getAsJsonArray("members").size()),
                    "group_notices_info", notice == null ? null : obj("id", notice.get("id").getAsInt(), "text", str(notice, "text"),
                            "group_id", m.group(1), "current_user_visited", c.user.has("visited_notice_" + notice.get("id").getAsInt()),
                            "route", webRoute("group_notices?group_id=" + m.group(1))),
                    "check_send_msg", obj("can_send", !g.getAsJsonArray("muted").contains(c.user.get("id"))));
        });
        onUser("POST", "community_group/group/chat/(welcome_new_user|ice_breaking)", (c, m) -> {
            group(c.b("group_id")).addProperty(m.group(1), System.currentTimeMillis() / 1000);
            return new JsonObject();
        });
        onUser("POST", "community_group/group/chat/visited_group_notices/(\\d+)", (c, m) -> {
            c.user.addProperty("visited_notice_" + m.group(1), true);
            return new JsonObject();
        });

        // web pages: a group's members, home and notice; the user's notices of a kind, read once listed
        on("GET", "web/group_members", (c, m) -> {
            JsonObject g = group(c.q("group_id"));
            List<String> lines = new ArrayList<>();
            for (JsonElement e : members(g)) {
                JsonObject u = e.getAsJsonObject();
                lines.add(str(u, "name") + (u.get("id").equals(g.get("owner")) ? "（群主）" : "") + (u.get("muted").getAsBoolean() ? "（已禁言）" : ""));
            }
            return webPage("群成员(" + lines.size() + ")", lines);
        });
        on("GET", "web/group_home", (c, m) -> {
            JsonObject g = group(c.q("group_id"));
            JsonObject owner = g.has("owner") ? users.get(g.get("owner").getAsInt()) : null;
            JsonObject notice = g.getAsJsonObject("notice");
            return webPage(str(g, "name"), List.of("群主：" + (owner == null ? "" : str(owner, "name")),
                    "群成员：" + g.getAsJsonArray("members").size() + "人", "群公告：" + (notice == null ? "暂无" : str(notice, "text"))));
        });
        on("GET", "web/group_notices", (c, m) -> {
            JsonObject notice = group(c.q("group_id")).getAsJsonObject("notice");
            return webPage("群公告", List.of(notice == null ? "暂无公告" : str(notice, "text")));
        });
        on("GET", "web/notices", (c, m) -> {
            if (c.user == null) {
                return webPage("请重新登录", List.of());
            }
            List<String> lines = new ArrayList<>();
            for (JsonObject n : notices.getOrDefault(c.user.get("id").getAsString(), Collections.emptyList())) {
                if (c.q("kind").equals(str(n, "kind"))) {
                    lines.add(0, str(n, "text"));
                    n.addProperty("read", true);
                }
            }
            return webPage(java.util.Arrays.stream(NOTICE_KINDS).filter(k -> k[0].equals(c.q("kind"))).map(k -> k[1]).findFirst().orElse("消息"), lines);
        });

        // videos: feed, likes, favourites, comments and replies
        // a feed opened on a video (quan_id) starts with it; each further page brings the videos this
        // device has not been given since
        on("GET", "community_quan/feed/quan_recommend", (c, m) -> {
            int length = Integer.parseInt(c.q("length").isEmpty() ? "10" : c.q("length"));
            String device = c.req.headers.containsKey("utk") ? str(JsonParser.parseString(c.req.headers.get("utk")).getAsJsonObject(), "udid") : "";
            Set<Integer> given = feedsGiven.computeIfAbsent(device, k -> ConcurrentHashMap.newKeySet());
            List<Integer> order = new ArrayList<>(quans.keySet());
            Collections.sort(order);
            if (!c.q("quan_id").isEmpty()) {
                given.clear();
                order.add(0, Integer.parseInt(c.q("quan_id")));
            }
            JsonArray feeds = new JsonArray();
            for (int id : order) {
                if (feeds.size() < length && quans.containsKey(id) && given.add(id)) {
                    feeds.add(feed(quans.get(id), c.user));
                }
            }
            return obj("feeds", feeds);
        });
        on("POST", "community_quan/feed/recommend_quan_exposure", (c, m) -> {
            for (JsonElement id : ids(c.body, "quan_ids")) {
                JsonObject q = quans.get(id.getAsInt());
                if (q != null) {
                    q.addProperty("exposure_count", q.get("exposure_count").getAsInt() + 1);
                }
            }
            return new JsonObject();
        });
        onUser("POST", "community_quan/v1/quan/(\\d+)/(like|unlike)", (c, m) -> {
            JsonObject q = quans.get(Integer.parseInt(m.group(1)));
            if (q == null) {
                return new Refusal(404, "内容不存在");
            }
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            if (m.group(2).equals("like")) {
                q.getAsJsonObject("likes").addProperty(c.user.get("id").getAsString(), now);
                notice(q.get("user_id").getAsInt(), c.user, "like", " 赞了你的视频");
                return obj("liked_at", now);
            }
            q.getAsJsonObject("likes").remove(c.user.get("id").getAsString());
            return new JsonObject();
        });
        onUser("GET", "community_quan/fav/(add|cancel)/(\\d+)", (c, m) -> {
            JsonObject q = quans.get(Integer.parseInt(m.group(2)));
            if (q == null) {
                return new Refusal(404, "内容不存在");
            }
            if (m.group(1).equals("add")) {
                q.getAsJsonObject("favs").addProperty(c.user.get("id").getAsString(), System.currentTimeMillis() / 1000);
            } else {
                q.getAsJsonObject("favs").remove(c.user.get("id").getAsString());
            }
            return new JsonObject();
        });
        onUser("POST", "community_quan/v1/content/(\\d+)/comment", (c, m) -> {
            int quanId = Integer.parseInt(m.group(1));
            if (!quans.containsKey(quanId)) {
                return new Refusal(404, "内容不存在");
            }
            if (c.b("content").trim().isEmpty()) {
                return new Refusal(400, "评论内容不能为空");
            }
            int id = ids.incrementAndGet();
            String parent = c.b("first_level_reply_comment_id").isEmpty() ? c.b("reply_comment_id") : c.b("first_level_reply_comment_id");
            JsonObject cm = obj("id", id, "seq", id, "union_id", "c" + id, "target_id", quanId, "user_id", c.user.get("id").getAsInt(),
                    "parent_id", parent.isEmpty() ? 0 : Integer.parseInt(parent), "is_first_level_comment", parent.isEmpty() || parent.equals("0"),
                    "content", c.b("content"), "created_at", String.valueOf(System.currentTimeMillis() / 1000), "pass_time", "刚刚",
                    "likes", new JsonObject());
            comments.put("c" + id, cm);
            notice(quans.get(quanId).get("user_id").getAsInt(), c.user, "comment", " 评论了你的视频：" + c.b("content"));
            return commentView(cm, c.user);
        });
        on("GET", "community_quan/v2/content/(\\d+)/comment/tree", (c, m) -> commentTree(Integer.parseInt(m.group(1)),
                Integer.parseInt(c.q("first_level_reply_comment_id").isEmpty() ? "0" : c.q("first_level_reply_comment_id")),
                Integer.parseInt(c.q("start").isEmpty() ? "0" : c.q("start")), Integer.parseInt(c.q("length").isEmpty() ? "10" : c.q("length")), c.user));
        onUser("GET", "community_quan/v1/comment/delete/([^/]+)", (c, m) -> {
            JsonObject cm = comments.get(m.group(1));
            if (cm == null || cm.get("user_id").getAsInt() != c.user.get("id").getAsInt()) {
                return new Refusal(403, "不能删除该评论");
            }
            comments.remove(m.group(1));
            comments.values().removeIf(r -> r.get("parent_id").getAsInt() == cm.get("id").getAsInt());
            return obj("union_id", m.group(1), "deleted", true);
        });
        onUser("GET", "community_quan/v1/comment/like/([^/]+)", (c, m) -> {
            JsonObject cm = comments.get(m.group(1));
            if (cm == null) {
                return new Refusal(404, "评论不存在");
            }
            if ("cancel".equals(c.q("option")) || "unlike".equals(c.q("option"))) {
                cm.getAsJsonObject("likes").remove(c.user.get("id").getAsString());
            } else {
                cm.getAsJsonObject("likes").addProperty(c.user.get("id").getAsString(), true);
            }
            return new JsonObject();
        });
    }

    /** An answer of a sign-in service: its own JSON, without the app server's envelope. */
    private static byte[] raw(JsonObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }
}
