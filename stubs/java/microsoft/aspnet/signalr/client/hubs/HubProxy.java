// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which no registry serves:
// only the members the app calls, over a small HTTP long-polling wire to the stand-in chat hub
// (stubs/server): POST signalr/connect, GET signalr/poll, POST signalr/invoke, POST signalr/disconnect.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import microsoft.aspnet.signalr.client.SignalRFuture;

/** A hub's methods (invoke) and the events it pushes (on). */
public class HubProxy {
    private final HubConnection mConnection;
    private final String mName;
    private final Map<String, Object> mHandlers = new HashMap<>();
    private final Map<String, Class<?>[]> mTypes = new HashMap<>();

    HubProxy(HubConnection connection, String name) {
        mConnection = connection;
        mName = name;
    }

    public <E1> void on(String event, SubscriptionHandler1<E1> handler, Class<E1> type1) {
        // A second on() for the same event name, in any letter case, replaces the earlier handler
        // in this stub. The SignalR Java client instead adds each handler to that event's
        // subscription and runs every handler added for the name.
        mHandlers.put(event.toLowerCase(), handler);
        mTypes.put(event.toLowerCase(), new Class<?>[]{type1});
    }

    public <E1, E2> void on(String event, SubscriptionHandler2<E1, E2> handler, Class<E1> type1, Class<E2> type2) {
        mHandlers.put(event.toLowerCase(), handler);
        mTypes.put(event.toLowerCase(), new Class<?>[]{type1, type2});
    }

    @SuppressWarnings("unchecked")
    void dispatch(String event, JsonArray args) {
        Object handler = mHandlers.get(event.toLowerCase());
        if (handler == null) return;
        Class<?>[] types = mTypes.get(event.toLowerCase());
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length && i < args.size(); i++) {
            values[i] = mConnection.getGson().fromJson(args.get(i), types[i]);
        }
        if (handler instanceof SubscriptionHandler1) {
            ((SubscriptionHandler1<Object>) handler).run(values[0]);
        } else {
            ((SubscriptionHandler2<Object, Object>) handler).run(values[0], values[1]);
        }
    }

    public <E> SignalRFuture<E> invoke(final Class<E> resultClass, final String method, final Object... args) {
        final SignalRFuture<E> future = new SignalRFuture<>();
        final JsonObject body = new JsonObject();
        body.addProperty("connectionId", mConnection.getConnectionId());
        body.addProperty("hub", mName);
        body.addProperty("method", method);
        JsonArray jsonArgs = new JsonArray();
        for (Object arg : args) jsonArgs.add(mConnection.getGson().toJsonTree(arg));
        body.add("args", jsonArgs);
        mConnection.mInvoker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject reply = mConnection.send("invoke", body).getAsJsonObject();
                    if (reply.has("error")) {
                        future.triggerError(new Exception(reply.get("error").getAsString()));
                    } else {
                        JsonElement result = reply.get("result");
                        future.setResult(resultClass == Void.class ? null : mConnection.getGson().fromJson(result, resultClass));
                    }
                } catch (Exception e) {
                    future.triggerError(e);
                }
            }
        });
        return future;
    }
}
