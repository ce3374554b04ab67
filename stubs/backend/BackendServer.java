/*
 * Stand-in for the game-hall web backend (API host and download host), which can't be had here.
 * A plain HTTP server on the JDK's com.sun.net.httpserver, on a free loopback port; it answers each
 * path the com.pelviria.ghapimodel services and the app call, from what the request carries.
 *
 * Use:   BackendServer s = BackendServer.start();
 *        System.setProperty("gamehall.server", s.baseUrl());   // the app's one setting, or for the
 *        HttpConfig.changeApiHost(s.baseUrl()); HttpConfig.changeDownloadHost(s.baseUrl());  // SDK
 *        ... s.stop();
 * Data:  stubs/backend/accounts.json (read relative to the repo root, the run's working dir):
 *        acct01 / pass1234 (token token-acct01), acct02 / pass5678 (token token-acct02, must change
 *        its password), both in domain "hall" (domain code HALL); demo login needs domain "hall" too.
 *        Minimum app version "1.0": a login whose ver ("XA" + version) is lower gets err_key "5".
 *        Slot zips are made from stubs/backend/slot/<machineType>/ (<machineType>.ans, ScriptVer.txt).
 * State: setAccountField(uid, field, value) changes an account; the keep-alive user info sends it.
 *        "balance" (number), "acctStatus" (1/3 locked, 2 suspended), "status" + "err_key" + "err_text"
 *        (e.g. "9999" + "ACCOUNT_LOCKED", "SYSTEM_MAINTENANCE", "SYSTEM_MULTILOGIN" + "FROM_WEB"),
 *        "transactionArray" (e.g. new String[]{"I>7000>0", "O>500>0"}: sent once, then cleared),
 *        "ticket" (a map whose keys override the game ticket, e.g. serverID -1 or errorCode 10).
 *        A second login of an account ends its first session: that session's poll gets
 *        SYSTEM_MULTILOGIN / FROM_MOBILE. answerNext(path, body) makes the next request of a path get
 *        that body (e.g. "doky.do?action=4": an undecryptable domain map).
 * Paths (GET or POST, form params in query or body; session = cookie JSESSIONID):
 *   doky.line                    pre-login session cookie
 *   doky.do                      action 5 line selection (off); action 4 domain map, hex 3DES
 *                                (TripleDES_Util's key, the protocol's encoding)
 *   mlogin2.do, mobileAppLogin.do, mDemoLogin.do   password (SHA-1) / token (x) / demo (dc) login
 *   logout.jsp                   ends the session
 *   MobileGeneralServlet.do      action = MobileGeneralServletType codes (user info, user info with
 *                                session check, game list, ticket, announcements, password change)
 *                                and 13 transfer (platformType 0 pulls every wallet into the hall,
 *                                1/2 moves the hall balance there; 2 also answers the AG page url)
 *   SessionCheckServlet.do, GameHallServlet, MobileRequestServlet.do, geturl (navigation: this base URL
 *   as domain and as the only line to choose), mobile/module/GameScriptList.txt, slot/<type>/<ver>/a/<type>.zip,
 *   download/app.apk, splash_images/*.jpg (a tiny image), any other *.jsp / *.html / "/" page: HTML.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelviria.ghapimodel.MobileGeneralServletType;
import com.pelviria.ghapimodel.util.SHA1_encryption;
import com.pelviria.ghapimodel.util.TripleDES_Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import gameserver.GameServer;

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
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer implements HttpHandler {

    private static final String DATA_DIR = "stubs/backend/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern SLOT_ZIP = Pattern.compile("slot/(\\d+)/[^/]+/a/(\\d+)\\.zip");
    /** A 1x1 PNG, for the line-selection probes. */
    private static final String PIXEL = "89504e470d0a1a0a0000000d4948445200000001000000010802000000907753de"
            + "0000000c49444154789c63f8cfc0000003010100c9fe92ef0000000049454e44ae426082";
    private static final String[] FUNC_VIEW = {"TRANSFER", "LINE_SHARE", "SWITCH_LANGUAGE", "PROFILE",
            "REPORT", "SOUND", "QR_CODE", "CHANGE_PASSWORD", "VERSION", "LOGOUT", "SERVICE_CALL", "BACK"};

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Map<String, JsonObject> accounts = new HashMap<>();
    /** session id -> uid (null before login) */
    private final Map<String, String> sessions = new HashMap<>();
    /** session id ended by a later login of the same account */
    private final Map<String, String> kicked = new HashMap<>();
    private final Map<String, String> nextAnswers = new HashMap<>();
    /** The form params of the last request of each path, and of each path and action, as sent. */
    public final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private HttpServer server;
    /** The live games' server that the tickets name. */
    private GameServer gameServer;
    private ExecutorService executor;
    private int demoCount;

    private BackendServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA_DIR + "accounts.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject().deepCopy();
            account.addProperty("pass", SHA1_encryption.getSHA1Encryption(account.get("password").getAsString()));
            accounts.put(account.get("uid").getAsString(), account);
        }
    }

    public static BackendServer start() {
        try {
            BackendServer backend = new BackendServer();
            backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            backend.server.createContext("/", backend);
            backend.executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            backend.server.setExecutor(backend.executor);
            backend.server.start();
            backend.gameServer = GameServer.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            gameServer.stop();
        } catch (IOException e) {
            throw new IllegalStateException("game server stand-in did not stop", e);
        }
    }

    /** Sets one field of an account, e.g. setAccountField("acct01", "acctStatus", 2). */
    public synchronized void setAccountField(String uid, String field, Object value) {
        accounts.get(uid).add(field, gson.toJsonTree(value));
    }

    /** The next request of this path ("logout.jsp", or with its action: "doky.do?action=4") gets body. */
    public synchronized void answerNext(String path, String body) {
        nextAnswers.put(path, body);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            lastParams.put(path, params);
            lastParams.put(path + "?action=" + params.get("action"), params);
            String session = null;
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String pair : cookies.split(";")) {
                    if (pair.trim().startsWith("JSESSIONID=")) {
                        session = pair.trim().substring("JSESSIONID=".length());
                    }
                }
            }
            synchronized (this) {
                String next = nextAnswers.remove(path + "?action=" + params.get("action"));
                next = next != null ? next : nextAnswers.remove(path);
                if (next != null) {
                    send(exchange, 200, JSON, next.getBytes(StandardCharsets.UTF_8));
                } else {
                    route(exchange, path, params, session);
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, JSON, "{}".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p, String session) throws IOException {
        Matcher slot = SLOT_ZIP.matcher(path);
        if (path.equals("doky.line")) {
            String id = newSession(null);
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
            json(ex, new JsonObject());
        } else if (path.equals("doky.do") && "4".equals(p.get("action"))) {
            JsonArray map = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("domains")) {
                JsonObject entry = e.getAsJsonObject().deepCopy();
                if (!entry.has("connectTo")) {
                    entry.addProperty("connectTo", baseUrl());
                }
                map.add(entry);
            }
            JsonObject answer = new JsonObject();
            answer.add("mapList", map);
            try {
                send(ex, 200, "text/plain", hex(TripleDES_Util.encrypt(answer.toString())).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        } else if (path.equals("doky.do")) {
            json(ex, obj("status", "0000", "enableLineSelection", false));
        } else if (path.equals("mlogin2.do") || path.equals("mobileAppLogin.do") || path.equals("mDemoLogin.do")) {
            login(ex, path, p);
        } else if (path.equals("logout.jsp")) {
            if (session != null) {
                sessions.remove(session);
            }
            json(ex, obj("status", "0000"));
        } else if (path.equals("MobileGeneralServlet.do")) {
            generalServlet(ex, p, session);
        } else if (path.equals("SessionCheckServlet.do")) {
            json(ex, obj("status", sessions.get(session) != null ? "0000" : "9999"));
        } else if (path.equals("GameHallServlet")) {
            json(ex, ticket(p, session));
        } else if (path.equals("MobileRequestServlet.do")) {
            json(ex, obj("status", "0000", "version", data.get("minVersion").getAsString(),
                    "appPath", baseUrl() + "download/app.apk"));
        } else if (path.equals("geturl")) {
            JsonObject nav = obj("selectLine", true);
            nav.add("domain", obj("release", baseUrl()));
            nav.add("lines", obj("release", new String[]{baseUrl()}));
            json(ex, nav);
        } else if (path.equals("mobile/module/GameScriptList.txt")) {
            JsonArray slots = new JsonArray();
            for (Map.Entry<String, JsonElement> list : gameList().entrySet()) {
                for (JsonElement game : list.getValue().getAsJsonArray()) {
                    if (game.getAsJsonObject().has("A_scriptVer")) {
                        slots.add(game);
                    }
                }
            }
            JsonObject answer = obj("version", data.get("minVersion").getAsString());
            answer.add("slot", slots);
            answer.add("gameScriptList", slots);
            json(ex, answer);
        } else if (slot.matches() && slot.group(1).equals(slot.group(2))) {
            File dir = new File(DATA_DIR + "slot/" + slot.group(1));
            File[] files = dir.listFiles();
            if (files == null) {
                send(ex, 404, JSON, "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (File f : files) {
                    out.putNextEntry(new ZipEntry(f.getName()));
                    out.write(Files.readAllBytes(f.toPath()));
                    out.closeEntry();
                }
            }
            send(ex, 200, "application/zip", zip.toByteArray());
        } else if (path.equals("download/app.apk")) {
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(apk)) {
                out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                out.write(new byte[4096]);
                out.closeEntry();
            }
            send(ex, 200, "application/vnd.android.package-archive", apk.toByteArray());
        } else if (path.startsWith("splash_images/")) {
            send(ex, 200, "image/png", TripleDES_Util.convertHexStringToByte(PIXEL));
        } else if (path.isEmpty() || path.endsWith(".jsp") || path.endsWith(".html") || path.endsWith(".htm")) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path
                    + "</title></head><body><h1>Game hall stand-in</h1><p>/" + path + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, JSON, "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void login(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        JsonObject account = null;
        if (path.equals("mlogin2.do")) {
            String name = String.valueOf(p.get("username"));
            account = accounts.containsKey(name) ? accounts.get(name) : accounts.get(name.substring(name.indexOf('.') + 1));
            if (account != null && !(account.get("pass").getAsString().equals(p.get("pass"))
                    && account.get("dc").getAsString().equalsIgnoreCase(String.valueOf(p.get("dc"))))) {
                account = null;
            }
        } else if (path.equals("mobileAppLogin.do")) {
            for (JsonObject a : accounts.values()) {
                if (a.has("token") && a.get("token").getAsString().equals(p.get("x"))) {
                    account = a;
                }
            }
        } else if (knownDomain(p.get("dc"))) {
            account = obj("uid", "DEMO" + (++demoCount), "viewId", "Demo " + demoCount, "balance", 2000.0,
                    "currency", "CNY", "servicePhone", "+000", "pass", "", "dc", p.get("dc"));
            accounts.put(account.get("uid").getAsString(), account);
        }
        if (account == null) {
            json(ex, obj("status", "9999", "err_key", "LOGIN_FAIL", "err_text", path.equals("mDemoLogin.do")
                    ? "Unknown domain" : "Wrong account or password"));
            return;
        }
        if (olderThan(p.get("ver"), data.get("minVersion").getAsString())) {
            json(ex, obj("status", "9999", "err_key", "5", "err_text", "Please update the app",
                    "appPath", baseUrl() + "download/app.apk"));
            return;
        }
        String uid = account.get("uid").getAsString();
        for (Map.Entry<String, String> s : new HashMap<>(sessions).entrySet()) {
            if (uid.equals(s.getValue())) {
                sessions.remove(s.getKey());
                kicked.put(s.getKey(), "FROM_MOBILE");
            }
        }
        String id = newSession(uid);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        JsonObject answer = obj("status", "0000", "session", id, "err_key", "", "err_text", "",
                "isChangePwd", account.has("isChangePwd") && account.get("isChangePwd").getAsBoolean(),
                "keepAliveTimeframe", 8000, "isPhoneBetUser", false, "appPage", baseUrl() + "pl/app.html",
                "qrCodePage", baseUrl() + "pl/qrcode.html", "slotBundlePath", baseUrl() + "slot",
                "appPath", baseUrl() + "download/app.apk");
        answer.add("funcView", gson.toJsonTree(FUNC_VIEW));
        json(ex, answer);
    }

    private void generalServlet(HttpExchange ex, Map<String, String> p, String session) throws IOException {
        String action = String.valueOf(p.get("action"));
        JsonObject account = accounts.get(String.valueOf(sessions.get(session)));
        if (action.equals(code(MobileGeneralServletType.MOBILE_FETCH_GAME_LIST))) {
            json(ex, gameList());
        } else if (action.equals(code(MobileGeneralServletType.MOBILE_GET_ANNOUNCE))) {
            JsonObject news = data.getAsJsonObject("news");
            String lang = String.valueOf(p.get("lang"));
            json(ex, obj("status", "0000", "news", (news.has(lang) ? news.get(lang) : news.get("EN")).getAsString()));
        } else if (action.equals(code(MobileGeneralServletType.MOBILE_GET_GAME_TICKET))) {
            json(ex, ticket(p, session));
        } else if (account == null && kicked.containsKey(session)) {
            json(ex, obj("status", "9999", "err_key", "SYSTEM_MULTILOGIN", "err_text", kicked.get(session), "success", false));
        } else if (account == null) {
            json(ex, obj("status", "9999", "err_key", "SYSTEM_SESSION_INVALID", "err_text", "No session", "success", false));
        } else if (action.equals(code(MobileGeneralServletType.MOBILE_FETCH_USER_INFO))
                || action.equals(code(MobileGeneralServletType.MOBILE_FETCH_USER_INFO_WITH_CHECK_SESSION))) {
            json(ex, userInfo(account));
        } else if (action.equals(code(MobileGeneralServletType.MOBILE_UPDATE_USER_PASSWORD))) {
            String newPass = String.valueOf(p.get("newPwd"));
            if (newPass.equals(account.get("pass").getAsString())) {
                json(ex, obj("success", false, "err_text", "The new password must differ from the old one"));
            } else {
                account.addProperty("pass", newPass);
                account.addProperty("isChangePwd", false);
                json(ex, obj("success", true));
            }
        } else if (action.equals("13")) {
            String platform = String.valueOf(p.get("platformType"));
            JsonObject wallets = account.has("wallets") ? account.getAsJsonObject("wallets") : new JsonObject();
            double balance = account.get("balance").getAsDouble();
            if (platform.equals("0")) {
                for (Map.Entry<String, JsonElement> w : wallets.entrySet()) {
                    balance += w.getValue().getAsDouble();
                }
                wallets = new JsonObject();
            } else {
                wallets.addProperty(platform, balance + (wallets.has(platform) ? wallets.get(platform).getAsDouble() : 0));
                balance = 0;
            }
            account.add("wallets", wallets);
            account.addProperty("balance", balance);
            json(ex, obj("status", "0000", "balance", money(balance),
                    "url", platform.equals("2") ? baseUrl() + "ag/index.html?uid=" + account.get("uid").getAsString() : ""));
        } else {
            json(ex, obj("status", "9999", "err_key", "UNKNOWN_ACTION", "err_text", "Unknown action " + action));
        }
    }

    /** Every account key a user-info answer has, with the balance formatted; cash events go once. */
    private JsonObject userInfo(JsonObject account) {
        JsonObject info = obj("status", "0000", "acctStatus", 0, "creditAllocated", 0, "creditOut", 0, "pls", "",
                "cashBalance", "", "lang", "EN", "success", true, "description", "", "cash", "", "credit", "",
                "lock", 0, "err_key", "", "err_text", "");
        for (Map.Entry<String, JsonElement> e : account.entrySet()) {
            if (!e.getKey().matches("password|pass|token|dc|wallets|isChangePwd|ticket")) {
                info.add(e.getKey(), e.getValue());
            }
        }
        info.addProperty("balance", money(account.get("balance").getAsDouble()));
        info.addProperty("srvTime", System.currentTimeMillis());
        info.add("jpHitInfo", new JsonArray());
        JsonArray transactions = new JsonArray();
        if (account.has("transactionArray")) {
            for (JsonElement t : account.remove("transactionArray").getAsJsonArray()) {
                transactions.add(t.isJsonPrimitive() ? obj("transaction", t.getAsString()) : t);
            }
        }
        info.add("transactionArray", transactions);
        return info;
    }

    private JsonObject ticket(Map<String, String> p, String session) {
        JsonObject account = accounts.get(String.valueOf(sessions.get(session)));
        if (account == null) {
            return obj("status", "9999", "errorCode", 1, "errorMessage", "No session");
        }
        JsonObject ticket = obj("status", "0000", "errorCode", 0, "errorMessage", "",
                "gameType", Integer.parseInt(p.get("gameType")), "machineType", Integer.parseInt(p.get("machineType")),
                "isRecovery", false, "mNum", 1, "zone", "GAME_ZONE", "serverID", 1);
        JsonArray ids = new JsonArray();
        ids.add(session);
        ticket.add("sessionID", ids);
        String port = String.valueOf(server.getAddress().getPort());
        JsonArray servers = new JsonArray();
        servers.add(obj("ip", "127.0.0.1", "httpPort", port, "socketPort", String.valueOf(gameServer.port())));
        ticket.add("gsInfo", servers);
        if (account.has("ticket")) {
            for (Map.Entry<String, JsonElement> e : account.getAsJsonObject("ticket").entrySet()) {
                ticket.add(e.getKey(), e.getValue());
            }
        }
        return ticket;
    }

    /** The data file's game list; the slot and fish entries get the version and MD5 of their files. */
    private JsonObject gameList() throws IOException {
        JsonObject list = data.getAsJsonObject("gameList").deepCopy();
        for (Map.Entry<String, JsonElement> type : list.entrySet()) {
            for (JsonElement e : type.getValue().getAsJsonArray()) {
                JsonObject game = e.getAsJsonObject();
                String machine = game.get("machineType").getAsString();
                File dir = new File(DATA_DIR + "slot/" + machine);
                if (new File(dir, "ScriptVer.txt").exists()) {
                    String ver = new String(Files.readAllBytes(new File(dir, "ScriptVer.txt").toPath()), StandardCharsets.UTF_8);
                    game.addProperty("A_scriptVer", ver.trim());
                    try {
                        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                                Files.readAllBytes(new File(dir, machine + ".ans").toPath()));
                        game.addProperty("A_resourcesVer", hex(md5));
                    } catch (java.security.NoSuchAlgorithmException ignored) {
                        // every JDK has MD5
                    }
                }
            }
        }
        return list;
    }

    private boolean knownDomain(String dc) {
        for (JsonElement e : data.getAsJsonArray("domains")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("domainC").getAsString().equalsIgnoreCase(String.valueOf(dc))
                    || d.get("accountMapDictionary").getAsString().equalsIgnoreCase(String.valueOf(dc))) {
                return true;
            }
        }
        return false;
    }

    /** True when ver ("XA1.2.3"; empty = no check) is a lower version than min. */
    private static boolean olderThan(String ver, String min) {
        String[] a = String.valueOf(ver).replaceFirst("^[^0-9]*", "").split("\\.");
        String[] b = min.split("\\.");
        try {
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? Integer.parseInt(a[i]) : 0;
                int y = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (x != y) {
                    return x < y;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    private String newSession(String uid) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(id, uid);
        return id;
    }

    private static String code(MobileGeneralServletType type) {
        return String.valueOf(type.actionCode);
    }

    private static String money(double value) {
        return new DecimalFormat("#,##0.00").format(value);
    }

    private JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], gson.toJsonTree(keyValues[i + 1]));
        }
        return o;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void json(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
