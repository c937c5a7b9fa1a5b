// Stand-in for the web service's SignalR chat hub "chatHub" (<base>/PivotWebService/signalr), on the
// plain long-polling wire of the SignalR client stand-in (stubs/java/microsoft/aspnet/signalr/client):
// POST connect {"hubs":[...]} -> {"connectionId"}, GET poll?connectionId= -> [events], POST invoke
// {"connectionId","hub","method","args"} -> {"result"} or {"error"}, POST disconnect {"connectionId"}.
// Each request carries the app's Basic Authorization header, checked as for the REST calls (401 when
// refused). The hub works on the conversations ChatApi serves (root key "conversations"), answers the
// hub methods the app invokes and pushes PushActiveConversation, MessageReceived, ConversationAdded
// and ConversationChanged to the other party. agentSends, agentSendsPicture and agentCompletes let a desk
// agent answer or complete from in-process.
package pivot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import static pivot.server.PivotServer.ApiError;
import static pivot.server.PivotServer.Call;
import static pivot.server.PivotServer.Raw;
import static pivot.server.Store.bool;
import static pivot.server.Store.lng;
import static pivot.server.Store.num;
import static pivot.server.Store.o;
import static pivot.server.Store.str;

public class ChatHub implements HttpHandler {
    private static final String HUB_NAME = "chatHub";
    /** How long a poll is held while there is nothing to deliver, and when an idle connection is dropped. */
    private static final long POLL_HOLD_MS = 3000, IDLE_MS = 120000;
    private static final int MESSAGE_LIMIT = 20;
    private static final Map<PivotServer, ChatHub> HUBS = Collections.synchronizedMap(new WeakHashMap<>());

    private final PivotServer mServer;
    private final Map<String, Connection> mConnections = new LinkedHashMap<>();

    /** One connected app: its user and the events waiting for its next poll. */
    private static class Connection {
        final String id;
        final JsonObject user;
        final JsonArray events = new JsonArray();
        long lastSeen = System.currentTimeMillis();
        boolean closed;

        Connection(String id, JsonObject user) {
            this.id = id;
            this.user = user;
        }
    }

    private ChatHub(PivotServer server) {
        mServer = server;
    }

    /** Called by PivotServer at start. */
    public static void install(PivotServer s) {
        ChatHub hub = new ChatHub(s);
        HUBS.put(s, hub);
        s.setHubHandler(hub);
    }

    /** The hub of a started server, for tests. */
    public static ChatHub of(PivotServer server) {
        return HUBS.get(server);
    }

    @Override
    public void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath().substring(PivotServer.HUB.length()).replaceAll("^/+|/+$", "");
        Call c = new Call();
        c.server = mServer;
        c.store = mServer.store;
        c.method = ex.getRequestMethod().toUpperCase();
        c.seg = ("signalr/" + path).split("/");
        c.query = PivotServer.parseQuery(ex.getRequestURI().getRawQuery());
        c.headers = ex.getRequestHeaders();
        c.body = PivotServer.readBody(ex);
        JsonElement reply;
        try {
            synchronized (mServer.store) {
                c.user = mServer.authenticate(c, false);
            }
            if (path.equals("poll")) {
                reply = poll(connection(c, c.q("connectionId")));
            } else {
                synchronized (mServer.store) {
                    reply = call(c, path);
                }
            }
        } catch (ApiError e) {
            PivotServer.send(ex, text(e.code == 1017 ? 403 : 401, e.getMessage()));
            return;
        } catch (NoSuchConnection e) {
            PivotServer.send(ex, text(404, "Unknown connection"));
            return;
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
        if (reply == null) {
            PivotServer.send(ex, text(404, "No such hub call: " + path));
            return;
        }
        try {
            PivotServer.send(ex, new Raw(200, "application/json; charset=utf-8",
                    PivotServer.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8)));
        } catch (java.io.IOException e) {
            // the app left (or the server stopped) while its poll was held
        }
    }

    private static Raw text(int status, String text) {
        return new Raw(status, "text/plain", String.valueOf(text).getBytes(StandardCharsets.UTF_8));
    }

    private static class NoSuchConnection extends Exception {
    }

    private Connection connection(Call c, String id) throws NoSuchConnection {
        synchronized (mServer.store) {
            Connection conn = id == null ? null : mConnections.get(id);
            if (conn == null || num(conn.user, "userId") != num(c.user, "userId")) {
                throw new NoSuchConnection();
            }
            conn.lastSeen = System.currentTimeMillis();
            return conn;
        }
    }

    private JsonElement call(Call c, String path) throws NoSuchConnection {
        JsonObject body = c.jsonObject();
        switch (path) {
            case "connect":
                JsonObject customer = c.customer();
                if (customer == null || !bool(customer, "allowChat")) {
                    throw new ApiError(1017, "Chat is not allowed for the customer");
                }
                long now = System.currentTimeMillis();
                mConnections.values().removeIf(old -> now - old.lastSeen > IDLE_MS);
                Connection conn = new Connection(UUID.randomUUID().toString(), c.user);
                mConnections.put(conn.id, conn);
                push(conn, "PushActiveConversation", activeConversations(c.user), new JsonPrimitive(now));
                return o("connectionId", conn.id);
            case "invoke":
                Connection from = connection(c, str(body, "connectionId"));
                JsonArray args = body.has("args") ? body.getAsJsonArray("args") : new JsonArray();
                try {
                    JsonObject result = invoke(from, str(body, "method", ""), args);
                    if (!result.has("errorCode")) {
                        result.addProperty("errorCode", 0);
                    }
                    return o("result", Store.clean(result));
                } catch (ApiError e) {
                    return o("result", o("errorCode", e.code, "errorMessage", e.getMessage()));
                } catch (RuntimeException e) {
                    return o("error", String.valueOf(e));
                }
            case "disconnect":
                Connection gone = mConnections.remove(str(body, "connectionId"));
                if (gone != null) {
                    synchronized (gone) {
                        gone.closed = true;
                        gone.notifyAll();
                    }
                }
                return new JsonObject();
            default:
                return null;
        }
    }

    /** The waiting events, or [] after POLL_HOLD_MS without any. */
    private JsonElement poll(Connection conn) {
        synchronized (conn) {
            long end = System.currentTimeMillis() + POLL_HOLD_MS;
            for (long left = POLL_HOLD_MS; conn.events.size() == 0 && !conn.closed && left > 0;
                 left = end - System.currentTimeMillis()) {
                try {
                    conn.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            JsonArray events = conn.events.deepCopy();
            while (conn.events.size() > 0) {
                conn.events.remove(0);
            }
            return events;
        }
    }

    private JsonObject invoke(Connection from, String method, JsonArray args) {
        JsonObject user = from.user;
        switch (method.toLowerCase()) {
            case "listactiveconversations":
                return o("conversationList", activeConversations(user));
            case "initializeconversation":
                return o("conversation", initialize(user, args.get(0).getAsJsonObject()));
            case "sendmessage":
                JsonObject cm = args.get(0).getAsJsonObject();
                JsonObject cv = conversation(user, lng(cm, "conversationId"));
                if (num(cv, "status") == 2) {
                    throw new ApiError(6001, "The conversation is closed");
                }
                JsonObject message = send(cv, user, cm.getAsJsonObject("message"), from);
                return o("conversationMessage", o("conversationId", lng(cv, "conversationId"),
                        "message", ChatApi.message(cv, message, user)));
            case "markconversationmessageasread":
                JsonObject read = conversation(user, args.get(0).getAsLong());
                JsonArray messages = Store.arr(read, "_messages");
                // The mark is the message the app names, or the newest one when it names an id the
                // hub does not know (a message of its own not sent yet).
                String wanted = args.size() > 1 && !args.get(1).isJsonNull() ? args.get(1).getAsString() : null;
                String last = messages.size() > 0 ? str(messages.get(messages.size() - 1).getAsJsonObject(), "messageId") : null;
                for (JsonElement m : messages) {
                    last = str(m.getAsJsonObject(), "messageId").equals(wanted) ? wanted : last;
                }
                if (last != null) {
                    readBy(read).addProperty(str(user, "userId"), last);
                }
                return new JsonObject();
            case "completeconversation":
                JsonObject done = conversation(user, args.get(0).getAsLong());
                if (num(done, "status") == 2) {
                    throw new ApiError(1018, "The conversation is already completed");
                }
                if (!isCreator(done, user) && !bool(user, "isCSR")) {
                    throw new ApiError(1017, "Only the creator can complete the conversation");
                }
                done.addProperty("status", 2);
                pushChanged(done, from);
                return new JsonObject();
            default:
                throw new IllegalArgumentException("Unknown hub method " + method);
        }
    }

    /** A new waiting conversation of the user in the category the app chose; it has no messages yet. */
    private JsonObject initialize(JsonObject user, JsonObject request) {
        if (!bool(mServer.store.customer(num(user, "customerId")), "allowChat")
                || !bool(user, "allowInitialConversation")) {
            throw new ApiError(1017, "The user may not start a conversation");
        }
        JsonObject setting = request.has("conversationSetting") ? request.getAsJsonObject("conversationSetting") : new JsonObject();
        int categoryId = num(setting, "categoryId");
        boolean known = false;
        for (JsonObject category : Store.list(Store.arr(mServer.store.obj("configuration").getAsJsonObject("1"),
                "chatCategoryOptions"))) {
            known |= num(category, "optionId") == categoryId;
        }
        if (!known) {
            throw new ApiError(1016, "A conversation cannot be started in this category");
        }
        JsonObject cv = o("conversationId", mServer.store.nextId("conversation"),
                "conversationSetting", o("categoryId", categoryId, "conversationType", num(setting, "conversationType")),
                "status", 0, "creator", summary(user), "createdTime", System.currentTimeMillis(),
                "_customerId", num(user, "customerId"), "_messages", new JsonArray(), "_readBy", new JsonObject());
        mServer.store.arr("conversations").add(cv);
        return ChatApi.conversation(cv, user, MESSAGE_LIMIT);
    }

    /**
     * Stores a message from the sender (a desk member taking a waiting conversation moves it to in
     * progress) and pushes it to every other connection that sees the conversation: the first message
     * as ConversationAdded, later ones as MessageReceived.
     */
    private JsonObject send(JsonObject cv, JsonObject sender, JsonObject sent, Connection from) {
        JsonObject message = new JsonObject();
        message.addProperty("messageType", num(sent, "messageType"));
        message.addProperty("messageId", "M-" + mServer.store.nextId("message"));
        message.add("sender", summary(sender));
        message.addProperty("sendTime", System.currentTimeMillis());
        for (String key : new String[] {"text", "content", "clientId"}) {
            if (sent.has(key) && !sent.get(key).isJsonNull()) {
                message.add(key, withoutLocalPaths(sent.get(key).deepCopy()));
            }
        }
        JsonArray messages = Store.arr(cv, "_messages");
        boolean first = messages.size() == 0;
        messages.add(message);
        readBy(cv).addProperty(str(sender, "userId"), str(message, "messageId"));
        boolean taken = num(cv, "status") == 0 && !isCreator(cv, sender) && bool(sender, "isCSR");
        if (taken) {
            cv.addProperty("status", 1);
        }
        for (Connection conn : audience(cv, from)) {
            if (first) {
                push(conn, "ConversationAdded", ChatApi.conversation(cv, conn.user, MESSAGE_LIMIT));
            } else {
                push(conn, "MessageReceived", o("conversationId", lng(cv, "conversationId"),
                        "message", ChatApi.message(cv, message, conn.user)));
            }
        }
        if (taken) {
            pushChanged(cv, from);
        }
        return message;
    }

    /**
     * A desk agent of the conversation's customer (its first service desk user, or the desk itself)
     * answers with a text message, as the app would see it arrive from the other party.
     */
    public JsonObject agentSends(long conversationId, String text) {
        return agentSends(conversationId, o("messageType", 0, "text", text));
    }

    private JsonObject agentSends(long conversationId, JsonObject sent) {
        synchronized (mServer.store) {
            JsonObject cv = mServer.store.first("conversations", "conversationId", String.valueOf(conversationId));
            if (cv == null) {
                throw new IllegalArgumentException("No conversation " + conversationId);
            }
            JsonObject agent = null;
            for (JsonObject u : mServer.store.where("users", u -> bool(u, "isCSR")
                    && num(u, "customerId") == num(cv, "_customerId"))) {
                agent = agent == null ? u : agent;
            }
            if (agent == null) {
                agent = o("userId", 900, "firstName", "Service", "lastName", "Desk", "email", "desk@service.example",
                        "isCSR", true, "customerId", num(cv, "_customerId"));
            }
            return Store.clean(send(cv, agent, sent, null)).getAsJsonObject();
        }
    }

    /**
     * A desk agent answers with a picture: it goes into the chat bucket of the cloud store under the
     * MD5 of its bytes (as the app names its uploads) and the message carries its identifier.
     */
    public JsonObject agentSendsPicture(long conversationId, byte[] jpeg, int width, int height) throws Exception {
        String bucket = str(mServer.store.obj("configuration").getAsJsonObject("1").getAsJsonObject("cloudConfiguration")
                .getAsJsonObject("fileTypeBucketNameMaps"), "Chat");
        String key = CloudApi.md5(jpeg) + ".jpeg";
        mServer.store.writeFile("s3/" + bucket, key, jpeg);
        JsonObject id = o("bucketName", bucket, "resourceKey", key);
        return agentSends(conversationId, o("messageType", 1, "content", o("contentIdentifier", id,
                "thumbnailIdentifier", id, "duration", 0, "thumbnailSize", o("width", width, "height", height))));
    }

    /** A desk agent completes the conversation, as the app would see it done by the other party. */
    public void agentCompletes(long conversationId) {
        synchronized (mServer.store) {
            JsonObject cv = mServer.store.first("conversations", "conversationId", String.valueOf(conversationId));
            if (cv == null) {
                throw new IllegalArgumentException("No conversation " + conversationId);
            }
            cv.addProperty("status", 2);
            pushChanged(cv, null);
        }
    }

    private void pushChanged(JsonObject cv, Connection from) {
        for (Connection conn : audience(cv, from)) {
            push(conn, "ConversationChanged", ChatApi.conversation(cv, conn.user, MESSAGE_LIMIT));
        }
    }

    /** Every open connection, other than the one that caused the change, whose user sees the conversation. */
    private List<Connection> audience(JsonObject cv, Connection from) {
        List<Connection> list = new ArrayList<>();
        for (Connection conn : mConnections.values()) {
            if (conn != from && sees(conn.user, cv)) {
                list.add(conn);
            }
        }
        return list;
    }

    private static boolean sees(JsonObject user, JsonObject cv) {
        return num(cv, "_customerId") == num(user, "customerId") && (bool(user, "isCSR") || isCreator(cv, user));
    }

    private static boolean isCreator(JsonObject cv, JsonObject user) {
        return num(cv.getAsJsonObject("creator"), "userId") == num(user, "userId");
    }

    /** A conversation the user sees, or the app's "not allowed" error. */
    private JsonObject conversation(JsonObject user, long conversationId) {
        JsonObject cv = mServer.store.first("conversations", "conversationId", String.valueOf(conversationId));
        if (cv == null || !sees(user, cv)) {
            throw new ApiError(1017, "The conversation is not available");
        }
        return cv;
    }

    /** Waiting and in-progress conversations the user sees that have a message to show. */
    private JsonArray activeConversations(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject cv : ChatApi.visible(mServer.store, user)) {
            if (num(cv, "status") != 2 && Store.arr(cv, "_messages").size() > 0) {
                list.add(Store.clean(ChatApi.conversation(cv, user, MESSAGE_LIMIT)));
            }
        }
        return list;
    }

    private static JsonObject readBy(JsonObject cv) {
        if (!cv.has("_readBy") || !cv.get("_readBy").isJsonObject()) {
            cv.add("_readBy", new JsonObject());
        }
        return cv.getAsJsonObject("_readBy");
    }

    private JsonObject summary(JsonObject user) {
        JsonObject profile = user.has("profile") ? user.getAsJsonObject("profile") : null;
        String avatar = str(profile, "avatarThumbnailUrl");
        return o("userId", num(user, "userId"), "firstName", str(user, "firstName"), "lastName", str(user, "lastName"),
                "email", str(user, "email"),
                "avatarThumbnailUrl", avatar != null && avatar.startsWith("/") ? mServer.baseUrl() + avatar : avatar);
    }

    /** The sender's local file paths mean nothing to the other party (S3 identifiers keep bucket and key). */
    private static JsonElement withoutLocalPaths(JsonElement e) {
        if (e.isJsonObject()) {
            Iterator<Map.Entry<String, JsonElement>> it = e.getAsJsonObject().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, JsonElement> en = it.next();
                if (en.getKey().equals("loaclPath")) {
                    it.remove();
                } else {
                    withoutLocalPaths(en.getValue());
                }
            }
        }
        return e;
    }

    private static void push(Connection conn, String method, JsonElement... args) {
        JsonArray a = new JsonArray();
        for (JsonElement arg : args) {
            a.add(Store.clean(arg));
        }
        synchronized (conn) {
            conn.events.add(o("hub", HUB_NAME, "method", method, "args", a));
            conn.notifyAll();
        }
    }
}
