// Stand-in for the app's back end: one loopback HTTP server for the web service
// (<base>/PivotWebService/api/...), its chat hub (<base>/PivotWebService/signalr, a hook), the S3 and
// Cognito calls of the AWS SDK (the cloud configuration names <base> as their endpoint) and the web
// pages the app loads. This file is the core: start/stop, routing, the JSON envelope and the
// Authorization check.
package pivot.server;

import com.braverel.pivot.data.encryption.DESKeyEncrypt;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PivotServer {
    static final String API = "/PivotWebService/api/";
    static final String HUB = "/PivotWebService/signalr";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Auth modes of a route: checked user, no user needed, the handler checks by itself. */
    static final int AUTH = 0, OPEN = 1, SELF = 2;

    final Store store;
    private final HttpServer mHttp;
    private final ExecutorService mPool;
    private final List<Route> mRoutes = new ArrayList<>();
    private volatile HttpHandler mHubHandler;

    interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** A reply that is not JSON (documents, pages, pictures). */
    static class Raw {
        final int status;
        final String type;
        final byte[] data;
        final Map<String, String> headers = new HashMap<>();

        Raw(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }
    }

    /** An answer with the app's error code in the envelope (HTTP 200). */
    static class ApiError extends RuntimeException {
        final int code;
        JsonObject extra;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Route {
        final String method;
        final String[] pattern;
        final int auth;
        final Handler handler;

        Route(String method, String pattern, int auth, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        boolean matches(String m, String[] seg) {
            if (!method.equals(m) || seg.length != pattern.length) {
                return false;
            }
            for (int i = 0; i < seg.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equalsIgnoreCase(seg[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    /** One request to the web service. */
    static class Call {
        PivotServer server;
        Store store;
        String method;
        String[] seg;
        Map<String, String> query;
        Headers headers;
        byte[] body;
        JsonObject user;

        String seg(int i) {
            return seg[i];
        }

        /** A query value; the app writes a missing value as the text "null". */
        String q(String key) {
            String v = query.get(key);
            return v == null || v.equals("null") ? null : v;
        }

        String q(String key, String def) {
            String v = q(key);
            return v == null || v.isEmpty() ? def : v;
        }

        int qInt(String key, int def) {
            try {
                return Integer.parseInt(q(key, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        long qLong(String key, long def) {
            try {
                return Long.parseLong(q(key, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        JsonElement json() {
            if (body == null || body.length == 0) {
                return null;
            }
            return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        }

        JsonObject jsonObject() {
            JsonElement e = json();
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** A JSON string body, as Gson writes a String. */
        String jsonString() {
            JsonElement e = json();
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        int userId() {
            return user.get("userId").getAsInt();
        }

        JsonObject customer() {
            return store.customer(user.get("customerId").getAsInt());
        }

        String base() {
            return server.baseUrl();
        }
    }

    private PivotServer(int port) throws IOException {
        store = new Store();
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pivot-server");
            t.setDaemon(true);
            return t;
        });
        mHttp.setExecutor(mPool);
        mHttp.createContext("/", this::dispatch);
        AccountApi.register(this);
        EquipmentApi.register(this);
        ServiceApi.register(this);
        ReservationApi.register(this);
        ArcApi.register(this);
        ChatApi.register(this);
        try {
            // The chat hub, when its class is there, installs itself through setHubHandler.
            Class.forName("pivot.server.ChatHub").getDeclaredMethod("install", PivotServer.class).invoke(null, this);
        } catch (ClassNotFoundException e) {
            // no hub yet: /PivotWebService/signalr answers 404
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot install the chat hub", e);
        }
    }

    public static PivotServer start(int port) {
        try {
            PivotServer server = new PivotServer(port);
            server.mHttp.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in server", e);
        }
    }

    public int port() {
        return mHttp.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        mHttp.stop(0);
        mPool.shutdownNow();
        if (store.temporary) {
            CloudApi.deleteTree(store.dataDir);
        }
    }

    /**
     * Hook for the chat hub: it gets every request under /PivotWebService/signalr (a class
     * pivot.server.ChatHub with a static install(PivotServer) is called at start). It works on
     * store().root's "conversations" (see ChatApi) and must not hold the store's lock while it waits.
     */
    public void setHubHandler(HttpHandler handler) {
        mHubHandler = handler;
    }

    public Store store() {
        return store;
    }

    void route(String method, String pattern, int auth, Handler handler) {
        mRoutes.add(new Route(method, pattern, auth, handler));
    }

    void route(String method, String pattern, Handler handler) {
        route(method, pattern, AUTH, handler);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API)) {
                api(ex, path.substring(API.length()));
            } else if (path.startsWith(HUB)) {
                HttpHandler hub = mHubHandler;
                if (hub == null) {
                    send(ex, new Raw(404, "text/plain", "no chat hub".getBytes(StandardCharsets.UTF_8)));
                } else {
                    hub.handle(ex);
                }
            } else if (ex.getRequestHeaders().getFirst("X-Amz-Target") != null) {
                send(ex, CloudApi.cognito(this, ex.getRequestHeaders().getFirst("X-Amz-Target"), readBody(ex)));
            } else if (WebPages.serves(path)) {
                send(ex, WebPages.page(this, path, ex.getRequestHeaders()));
            } else {
                send(ex, CloudApi.s3(this, ex, readBody(ex)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws Exception {
        Call c = new Call();
        c.server = this;
        c.store = store;
        c.method = ex.getRequestMethod().toUpperCase();
        c.seg = path.split("/");
        c.query = parseQuery(ex.getRequestURI().getRawQuery());
        c.headers = ex.getRequestHeaders();
        c.body = readBody(ex);
        Route route = null;
        for (Route r : mRoutes) {
            if (r.matches(c.method, c.seg)) {
                route = r;
                break;
            }
        }
        if (route == null) {
            send(ex, new Raw(404, "text/plain", ("No such call: " + c.method + " " + path).getBytes(StandardCharsets.UTF_8)));
            return;
        }
        Object result;
        Map<String, String> extraHeaders = new HashMap<>();
        try {
            synchronized (store) {
                if (route.auth == AUTH) {
                    c.user = authenticate(c, false);
                }
                result = route.handler.handle(c);
                if (result instanceof JsonObject) {
                    // copied under the lock, without the server's own keys
                    JsonObject r = (JsonObject) result;
                    if (r.has("_setCookie")) {
                        extraHeaders.put("Set-Cookie", r.remove("_setCookie").getAsString());
                    }
                    result = Store.clean(r);
                }
            }
        } catch (ApiError e) {
            JsonObject err = e.extra != null ? e.extra : new JsonObject();
            err.addProperty("errorCode", e.code);
            err.addProperty("errorMessage", e.getMessage() == null ? "" : e.getMessage());
            result = err;
        }
        if (result instanceof Raw) {
            send(ex, (Raw) result);
            return;
        }
        JsonObject reply = result instanceof JsonObject ? (JsonObject) result : new JsonObject();
        if (!reply.has("errorCode")) {
            reply.addProperty("errorCode", 0);
        }
        if (!reply.has("errorMessage")) {
            reply.addProperty("errorMessage", "");
        }
        Raw raw = new Raw(200, "application/json; charset=utf-8",
                GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        raw.headers.putAll(extraHeaders);
        send(ex, raw);
    }

    /**
     * Checks the Basic header (URL-safe Base64 of "user:password", the password as the app's
     * DESKeyEncrypt gives it) against the stored users and answers with the app's own codes.
     */
    JsonObject authenticate(Call c, boolean login) throws Exception {
        String[] up = basicAuth(c.headers.getFirst("Authorization"));
        JsonObject user = up == null ? null : store.findUser(up[0]);
        if (user == null) {
            throw new ApiError(login ? 1001 : 1002, "Unknown user");
        }
        if (!encryptedPassword(user).equals(up[1])) {
            throw new ApiError(1002, "The user name and password do not match");
        }
        if (Store.bool(user, "locked")) {
            throw new ApiError(1003, "The user is locked");
        }
        if (user.has("isActive") && !Store.bool(user, "isActive")) {
            throw new ApiError(1004, "The user is not active");
        }
        long expiry = Store.lng(user, "pwordExpiration");
        boolean changingPassword = c.method.equals("PUT") && c.seg.length == 3 && c.seg[2].equals("password");
        if (expiry > 0 && expiry < System.currentTimeMillis() && !changingPassword) {
            ApiError e = new ApiError(1010, "The password has expired");
            if (login) {
                e.extra = new JsonObject();
                e.extra.add("userDetail", AccountApi.userDetail(c, user));
            }
            throw e;
        }
        if (!login && !changingPassword) {
            boolean customerCall = c.seg.length == 3 && c.seg[2].equalsIgnoreCase("currentCustomer");
            String customerId = c.q("customerId");
            if (!customerCall && customerId != null && !customerId.equals("0")
                    && !customerId.equals(user.get("customerId").getAsString())) {
                throw new ApiError(1020, "The current customer has been changed");
            }
            if (c.seg.length > 1 && c.seg[0].equals("users") && !c.seg[1].equals(user.get("userId").getAsString())) {
                throw new ApiError(1008, "No right to access another user's data");
            }
        }
        return user;
    }

    /** The password as the app sends it: the seed holds it plain, a changed one arrives encrypted. */
    static String encryptedPassword(JsonObject user) throws Exception {
        String password = user.get("password").getAsString();
        return Store.bool(user, "_encrypted") ? password : DESKeyEncrypt.encrypt(password);
    }

    static String[] basicAuth(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        try {
            String b64 = header.substring(6).trim().replace('+', '-').replace('/', '_');
            String text = new String(Base64.getUrlDecoder().decode(b64), StandardCharsets.UTF_8);
            int colon = text.indexOf(':');
            return colon < 0 ? null : new String[] {text.substring(0, colon), text.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                q.put(k, v);
            }
        }
        return q;
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, Raw raw) throws IOException {
        if (raw.type != null) {
            ex.getResponseHeaders().set("Content-Type", raw.type);
        }
        for (Map.Entry<String, String> h : raw.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        byte[] data = raw.data == null ? new byte[0] : raw.data;
        if (head || raw.status == 204 || raw.status == 304) {
            if (head && raw.data != null && !raw.headers.containsKey("Content-Length")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            }
            ex.sendResponseHeaders(raw.status, -1);
            return;
        }
        ex.sendResponseHeaders(raw.status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        PivotServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}
