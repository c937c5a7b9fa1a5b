// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which no registry serves:
// only the members the app calls, over a small HTTP long-polling wire to the stand-in chat hub
// (stubs/server): POST signalr/connect, GET signalr/poll, POST signalr/invoke, POST signalr/disconnect.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.InvalidAuthenticateException;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

/**
 * One connection to the hub: connect gives a connection id, a poll loop delivers the hub's events to
 * the proxies' handlers, invocations go out one after another.
 */
public class HubConnection {
    private final String mUrl;
    private final Logger mLogger;
    private Gson mGson = new Gson();
    private Credentials mCredentials;
    private ErrorCallback mOnError;
    private Runnable mOnClosed, mOnReconnecting, mOnConnected, mOnReconnected;
    private volatile ConnectionState mState = ConnectionState.Disconnected;
    private volatile String mConnectionId;
    private boolean mWasConnected;
    private ClientTransport mTransport;
    private final Map<String, HubProxy> mProxies = new HashMap<>();
    final ExecutorService mInvoker = Executors.newSingleThreadExecutor();

    /**
     * This stub ignores queryString. The real client appends it to the URLs of its requests.
     */
    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        String base = url.endsWith("/") ? url : url + "/";
        mUrl = useDefaultUrl ? base + "signalr/" : base;
        mLogger = logger;
    }

    public void setGson(Gson gson) { mGson = gson; }
    Gson getGson() { return mGson; }
    public void setCredentials(Credentials credentials) { mCredentials = credentials; }
    public void error(ErrorCallback callback) { mOnError = callback; }
    public void closed(Runnable callback) { mOnClosed = callback; }
    /**
     * This stub stores the reconnecting callback but never runs it. The real client runs it when
     * it tries to re-establish a dropped connection. Here a dropped poll only sets Disconnected
     * and runs the closed callback.
     */
    public void reconnecting(Runnable callback) { mOnReconnecting = callback; }
    public void connected(Runnable callback) { mOnConnected = callback; }
    public void reconnected(Runnable callback) { mOnReconnected = callback; }
    public ConnectionState getState() { return mState; }
    public Logger getLogger() { return mLogger; }
    String getConnectionId() { return mConnectionId; }

    public HubProxy createHubProxy(String name) {
        HubProxy proxy = new HubProxy(this, name);
        mProxies.put(name.toLowerCase(), proxy);
        return proxy;
    }

    public SignalRFuture<Void> start(ClientTransport transport) {
        final SignalRFuture<Void> future = new SignalRFuture<>();
        mTransport = transport;
        mState = ConnectionState.Connecting;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject body = new JsonObject();
                    body.add("hubs", mGson.toJsonTree(mProxies.keySet()));
                    String id = send("connect", body).getAsJsonObject().get("connectionId").getAsString();
                    synchronized (HubConnection.this) {
                        if (mState != ConnectionState.Connecting) {
                            // stopped while connecting: this connection stays closed
                            future.cancel();
                            return;
                        }
                        mConnectionId = id;
                        mState = ConnectionState.Connected;
                    }
                    mLogger.log("Connected " + id, LogLevel.Information);
                    Runnable callback = mWasConnected ? mOnReconnected : mOnConnected;
                    mWasConnected = true;
                    if (callback != null) callback.run();
                    future.setResult(null);
                    poll(id);
                } catch (Exception e) {
                    mState = ConnectionState.Disconnected;
                    if (mOnError != null) mOnError.onError(e);
                    future.triggerError(e);
                    // As after a dropped connection: the app's closed callback decides whether to retry.
                    if (mOnClosed != null) mOnClosed.run();
                }
            }
        }, "SignalR-connection").start();
        return future;
    }

    private void poll(String id) {
        while (mState == ConnectionState.Connected && id.equals(mConnectionId)) {
            try {
                for (JsonElement e : send("poll?connectionId=" + id, null).getAsJsonArray()) {
                    JsonObject event = e.getAsJsonObject();
                    HubProxy proxy = mProxies.get(event.get("hub").getAsString().toLowerCase());
                    try {
                        if (proxy != null) proxy.dispatch(event.get("method").getAsString(), event.getAsJsonArray("args"));
                    } catch (RuntimeException handlerError) {
                        // A failing handler is logged; it does not drop the connection.
                        mLogger.log("Error in the handler of " + event.get("method") + ": " + handlerError, LogLevel.Critical);
                    }
                }
            } catch (Exception e) {
                if (mState == ConnectionState.Connected && id.equals(mConnectionId)) {
                    mState = ConnectionState.Disconnected;
                    mLogger.log("Connection lost: " + e.getMessage(), LogLevel.Critical);
                    if (mOnError != null) mOnError.onError(e);
                    if (mOnClosed != null) mOnClosed.run();
                }
                return;
            }
        }
    }

    public SignalRFuture<Void> stop() {
        final SignalRFuture<Void> future = new SignalRFuture<>();
        final String id;
        final boolean wasOpen;
        synchronized (this) {
            id = mConnectionId;
            wasOpen = mState != ConnectionState.Disconnected;
            mConnectionId = null;
            mState = ConnectionState.Disconnected;
        }
        mInvoker.execute(new Runnable() {
            @Override
            public void run() {
                if (id != null) {
                    JsonObject body = new JsonObject();
                    body.addProperty("connectionId", id);
                    try {
                        send("disconnect", body);
                    } catch (Exception e) {
                        mLogger.log("Disconnect failed: " + e.getMessage(), LogLevel.Verbose);
                    }
                }
                if (wasOpen && mOnClosed != null) mOnClosed.run();
                future.setResult(null);
            }
        });
        return future;
    }

    JsonElement send(String path, JsonObject body) throws Exception {
        Request request = new Request();
        if (mCredentials != null) mCredentials.prepareRequest(request);
        try {
            return mTransport.send(mUrl + path, request.getHeaders(), body == null ? null : body.toString());
        } catch (IOException e) {
            if (String.valueOf(e.getMessage()).startsWith("401")) throw new InvalidAuthenticateException(e.getMessage());
            throw e;
        }
    }
}
