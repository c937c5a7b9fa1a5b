// Stand-in for the web service's chat REST calls (completed conversations, older messages) over the
// conversations the server keeps (root key "conversations": each with its messages in "_messages"
// and the read marks per user in "_readBy"). The chat hub at /PivotWebService/signalr is plugged in
// through PivotServer.setHubHandler and works on the same conversations.
package pivot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static pivot.server.PivotServer.Call;
import static pivot.server.Store.bool;
import static pivot.server.Store.lng;
import static pivot.server.Store.num;
import static pivot.server.Store.o;
import static pivot.server.Store.str;

public class ChatApi {
    static void register(PivotServer s) {
        s.route("GET", "users/*/conversations", ChatApi::conversations);
        s.route("GET", "users/*/conversations/*/messages", ChatApi::history);
    }

    /** The conversations a user sees: their own, or all of the customer's for a service desk user. */
    public static List<JsonObject> visible(Store store, JsonObject user) {
        List<JsonObject> l = store.where("conversations", cv -> num(cv, "_customerId") == num(user, "customerId")
                && (bool(user, "isCSR") || num(cv.getAsJsonObject("creator"), "userId") == num(user, "userId")));
        l.sort(Comparator.comparingLong(cv -> -lng(cv, "conversationId")));
        return l;
    }

    /** A message as one user reads it: isRead is that user's read mark. */
    public static JsonObject message(JsonObject cv, JsonObject m, JsonObject user) {
        JsonObject out = m.deepCopy();
        JsonArray messages = Store.arr(cv, "_messages");
        int mark = -1, index = -1;
        String lastRead = str(cv.getAsJsonObject("_readBy"), str(user, "userId"));
        for (int i = 0; i < messages.size(); i++) {
            String id = str(messages.get(i).getAsJsonObject(), "messageId");
            mark = id.equals(lastRead) ? i : mark;
            index = id.equals(str(m, "messageId")) ? i : index;
        }
        out.addProperty("isRead", num(m.getAsJsonObject("sender"), "userId") == num(user, "userId") || index <= mark);
        return out;
    }

    /** A conversation as the app reads it, with its unread count and last messages for one user. */
    public static JsonObject conversation(JsonObject cv, JsonObject user, int messageLimit) {
        JsonObject out = (JsonObject) Store.clean(cv);
        List<JsonObject> messages = Store.list(Store.arr(cv, "_messages"));
        JsonArray latest = new JsonArray();
        int unread = 0;
        for (int i = 0; i < messages.size(); i++) {
            JsonObject m = message(cv, messages.get(i), user);
            unread += bool(m, "isRead") ? 0 : 1;
            if (i >= messages.size() - messageLimit) {
                latest.add(o("conversationId", lng(cv, "conversationId"), "message", m));
            }
        }
        out.addProperty("unreadMessageCount", unread);
        out.add("latestMessages", latest);
        return out;
    }

    private static Object conversations(Call c) {
        int status = c.qInt("status", 2);
        long last = c.qLong("lastConversationId", 0);
        int pageSize = c.qInt("pageSize", 20), limit = c.qInt("messageLimitation", 20);
        JsonArray list = new JsonArray();
        for (JsonObject cv : visible(c.store, c.user)) {
            if (num(cv, "status") == status && (last <= 0 || lng(cv, "conversationId") < last) && list.size() < pageSize) {
                list.add(conversation(cv, c.user, limit));
            }
        }
        return o("conversations", list);
    }

    /** Messages older than lastMessageId (or the newest ones), oldest first. */
    private static Object history(Call c) {
        JsonObject cv = null;
        for (JsonObject x : visible(c.store, c.user)) {
            if (str(x, "conversationId").equals(c.seg(3))) {
                cv = x;
            }
        }
        if (cv == null) {
            throw new PivotServer.ApiError(1017, "The conversation is not available");
        }
        List<JsonObject> messages = Store.list(Store.arr(cv, "_messages"));
        int end = messages.size();
        String lastId = c.q("lastMessageId", "");
        for (int i = 0; i < messages.size(); i++) {
            if (str(messages.get(i), "messageId").equals(lastId)) {
                end = i;
            }
        }
        List<JsonObject> page = new ArrayList<>();
        for (int i = Math.max(0, end - c.qInt("pageSize", 20)); i < end; i++) {
            page.add(o("conversationId", lng(cv, "conversationId"), "message", message(cv, messages.get(i), c.user)));
        }
        return o("conversationMessages", Store.array(page));
    }
}
