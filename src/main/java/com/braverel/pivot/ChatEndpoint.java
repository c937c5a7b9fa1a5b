/*
 * Keeps one shared SignalR hub connection to the server's chat hub over long polling, calls hub
 * methods for the chat screens, and posts pushed events and request results to the main thread
 * through ChatManager or the caller's ChatRequestCallback. A request made while disconnected is
 * queued as an Android Message carrying its callback, its arguments and the time it was queued.
 * The connected and reconnected callbacks hand the queue to ExecutePendingHandler, which calls the
 * same public method again. A timer drops queued entries older than two minutes. An unexpected
 * close starts a five-second retry loop, while a close caused by cleanup marks the channel closed
 * so later requests fail at once; setup runs doSetup directly or after cleanup's stop completes.
 */
package com.braverel.pivot;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.UIHandler;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.Chat.Conversation;
import com.braverel.pivot.data.model.Chat.ConversationMessage;
import com.braverel.pivot.data.model.Chat.IMessage;
import com.braverel.pivot.data.parser.response.ChatGetConversationListResponse;
import com.braverel.pivot.data.parser.response.ChatInitializeConversationResponse;
import com.braverel.pivot.data.parser.response.ChatSendMessageResponse;
import com.braverel.pivot.data.parser.response.ResponseData;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.DateSerializer;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.http.InvalidAuthenticateException;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler2;
import microsoft.aspnet.signalr.client.transport.ClientTransport;
import microsoft.aspnet.signalr.client.transport.LongPollingTransport;

public class ChatEndpoint {
    private static final String LOG_TAG = "ChatEndpoint";

    /**
     * Bundle keys for a queued action's argument array and for its queue time;
     * PENDING_ACTION_TIMEOUT is 120000 ms, two minutes, measured from that queue time.
     */
    private static final String PENDDING_ACTION_EXTRA_DATA_KEY = "ChatEndpoint:PENDDING_ACTION_EXTRA_DATA_KEY";
    private static final String PENDDING_ACTION_TIME_KEY = "ChatEndpoint:PENDDING_ACTION_TIME_KEY";
    private static final int PENDING_ACTION_TIMEOUT = 1000 * 120;

    /**
     * Codes stored in Message.what for queued requests; ExecutePendingHandler switches on them to
     * call the matching public method again.
     */
    private static final int ACTION_SEND_MESSAGE = 1;
    private static final int ACTION_LIST_CONVERSARION = 2;
    private static final int ACTION_INIT_CONVERSARION = 3;
    private static final int ACTION_MARK_MESSAGES_READ = 4;
    private static final int ACTION_COMPLETE_CONVERSARION = 5;

    /**
     * Created eagerly when the class is initialized, so mHandler is also built then, bound to the
     * looper of that thread.
     */
    private static ChatEndpoint mInstance = new ChatEndpoint();

    private HubConnection mHubConn;
    private HubProxy mHubProxy;
    private ClientTransport mTransport;
    /**
     * Guards mPendingActions, which is touched from caller threads, the hub's connected and
     * reconnected callbacks, and the check timer's thread.
     */
    private Object mPendingActionLock = new Object();

    /**
     * Decides in every request method whether to invoke the hub now or queue the call; true only
     * between a connected or reconnected callback and the next reconnecting, closed or cleanup.
     */
    private boolean mIsConnected = false;
    /**
     * Set by cleanup so the closed callback treats the close as expected: it sets mIsClosed
     * instead of reconnecting, and ensureNotClosed then rejects new requests. doSetup resets both
     * flags.
     */
    private boolean mIsClosedExcepted = false;
    private boolean mIsClosed = false;
    /**
     * True from doSetup until cleanup; setup reads it with mIsConnected to decide whether an
     * existing channel must be stopped first.
     */
    private boolean mIsChannelSetup = false;
    private Timer mRetryTimer;
    private Timer mCheckPendingActionTimer;

    private SubscriptionHandler1<ConversationMessage> mMessageReceivedHandler = new SubscriptionHandler1<ConversationMessage>() {

        @Override
        public void run(final ConversationMessage message) {
            // Hub callbacks come on the connection's thread; the lists the screens show are changed
            // on the main thread.
            UIHandler.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    ChatManager.getInstance().receiveANewMessage(message);
                }
            });
        }
    };

    /**
     * Delivers flushed queue entries; each re-call reaches the hub if still connected, or else
     * queues a new entry with a fresh timestamp, which restarts its timeout.
     */
    private Handler mHandler = new ExecutePendingHandler(this);
    private List<Message> mPendingActions = new ArrayList<>();

    /**
     * Registers Gson, credentials and lifecycle callbacks on the current mHubConn; tryReconnect
     * calls it again before each restart attempt.
     */
    private void configConnection() {
        mHubConn.setGson(createGsonObjct());
        mHubConn.setCredentials(getCredentials());
        mHubConn.error(new ErrorCallback() {

            @Override
            public void onError(Throwable error) {
                OSLog.e(LOG_TAG, "Hub connection was error " + error.getMessage());
            }
        });

        mHubConn.closed(new Runnable() {

            @Override
            public void run() {
                mIsConnected = false;
                // Only cleanup sets mIsClosedExcepted, so any other close, such as a server drop,
                // goes to the retry loop.
                if(mIsClosedExcepted) {
                    OSLog.i(LOG_TAG, "Hub connection was closed.");
                    mIsClosed = true;
                } else {
                    OSLog.i(LOG_TAG, "Hub connection was closed unexpectly, try to reconnect again.");
                    tryReconnect();
                }
            }
        });

        mHubConn.reconnecting(new Runnable() {

            @Override
            public void run() {
                OSLog.i(LOG_TAG, "Hub connection is reconnecting.");
                mIsConnected = false;
            }
        });

        mHubConn.connected(new Runnable() {

            @Override
            public void run() {
                OSLog.i(LOG_TAG, "Hub connection was connected.");
                mIsConnected = true;
                // The queue is flushed only on connected and reconnected, after mIsConnected is
                // true, so re-issued calls take the invoke path.
                executePendingActions();
            }
        });
        mHubConn.reconnected(new Runnable() {

            @Override
            public void run() {
                OSLog.i(LOG_TAG, "Hub Connection was reconected.");
                mIsConnected = true;
                executePendingActions();
            }
        });
    }

    /**
     * Attaches main-thread listeners to a hub call's future; with a null callback nothing is
     * attached and the result is ignored. Cancellation, transport errors and server-reported
     * errors each map to a different callback method.
     */
    private <V> void configFuture(SignalRFuture<V> future, final ChatRequestCallback callback) {
        if (callback == null) {
            return;
        }
        future.onCancelled(new Runnable() {

            @Override
            public void run() {
                UIHandler.getInstance().postToMainThread(new Runnable() {

                    @Override
                    public void run() {
                        callback.onRequestCancelled();
                    }
                });
            }
        });

        future.onError(new ErrorCallback() {

            @Override
            public void onError(final Throwable error) {
                UIHandler.getInstance().postToMainThread(new Runnable() {

                    @Override
                    public void run() {
                        String validationError = error.getMessage();
                        // Authentication failures go to the shared HTTP handler as a 401 and the
                        // request's callback is not notified; any other failure reaches the
                        // callback as code -1 with a localized server error text.
                        if (error instanceof InvalidAuthenticateException) {
                            CommonHttpErrorHandler.handleCommonErrors(null,
                                    HttpURLConnection.HTTP_UNAUTHORIZED, validationError);
                        } else {
                            String serverErrorMsg = MyApplication.getContext().getString(
                                    R.string.dialog_server_error_text);
                            callback.onRequestError(-1, serverErrorMsg);
                        }
                    }
                });
            }
        });

        future.done(new Action<V>() {

            @Override
            public void run(final V obj) {
                UIHandler.getInstance().postToMainThread(new Runnable() {

                    @Override
                    public void run() {
                        // The result is cast to ResponseData, so each invoke must name a
                        // ResponseData type; error code 0 means success and any other code is
                        // passed to onRequestError with the server's message.
                        ResponseData data = (ResponseData) obj;
                        if(data.getErrorCode() == 0) {
                            callback.onRequestFinished(data);
                        } else {
                            callback.onRequestError(data.getErrorCode(), data.getErrorMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * DateSerializer is the SignalR client's date format, and IMessage is an interface, which Gson
     * cannot create by itself, so the chat adapter supplies the concrete type.
     */
    private Gson createGsonObjct() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateSerializer());
        gsonBuilder.registerTypeAdapter(IMessage.class, new ChatMessageInterfaceAdapter());
        return gsonBuilder.create();
    }

    /**
     * Takes a pooled Message; the callback rides in obj and the queue time in the data Bundle,
     * which is created when no arguments were passed so the timeout check always finds a
     * timestamp.
     */
    private Message createPendingMessage(int action, ChatRequestCallback callback, Bundle data) {
        Message message = Message.obtain();
        message.what = action;
        message.obj = callback;
        if(data == null) {
            data = new Bundle();
        }
        data.putLong(PENDDING_ACTION_TIME_KEY, OSTimeUtil.getUtcTime());
        message.setData(data);
        return message;
    }

    /**
     * The platform component is loaded before the HubConnection is built, and the proxy and its
     * subscriptions are registered before start, since the SignalR client requires hub proxies to
     * exist before the connection starts.
     */
    private void doSetup() {
        OSLog.v("Setup the chat channel");
        mIsConnected = false;
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        mHubConn = new HubConnection(Config.WebService.getWebServiceHost(), "", true, new ChatLogger());
        configConnection();
        setupProxy();

        mIsClosedExcepted = false;
        mIsClosed = false;
        // mTransport is kept so tryReconnect can restart with the same long-polling transport.
        mTransport = new LongPollingTransport(mHubConn.getLogger());
        mHubConn.start(mTransport);

        mCheckPendingActionTimer = new Timer("CheckPendingActionTimer");
        // First check one minute after setup, then every minute until cleanup cancels the timer.
        mCheckPendingActionTimer.schedule(new CheckPendingActionTask(), 1000 * 60, 1000 * 60);
        mIsChannelSetup = true;
    }

    /**
     * Returns true, after reporting error code 0 with a null message to a non-null callback, once
     * a cleanup-driven close has finished; callers then drop the request.
     */
    private boolean ensureNotClosed(ChatRequestCallback callback) {
        if(mIsClosed) {
            if(callback != null) {
                callback.onRequestError(0, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Messages are posted in queue order and run later on mHandler's thread; the list is cleared
     * under the same lock, so a timer pass cannot report an entry that was just posted.
     */
    private void executePendingActions() {
        synchronized (mPendingActionLock) {
            for(Message msg : mPendingActions) {
                mHandler.sendMessage(msg);
            }
            mPendingActions.clear();
        }
    }

    /**
     * prepareRequest runs on every request, so the user name and password are read from shared
     * preferences each time and a changed login is picked up without rebuilding the connection.
     */
    private Credentials getCredentials() {
        return new Credentials() {

            @Override
            public void prepareRequest(Request request) {
                SharedPreferences pref = Config.getSharedPref(MyApplication.getContext());
                String userName = pref.getString("user_name", "");
                String pwd = pref.getString("password", "");
                String identity = userName + ":" + pwd;
                final int flags =
                    Base64.NO_WRAP | Base64.URL_SAFE;
                request.addHeader("Authorization",
                        "Basic " + Base64.encodeToString(identity.getBytes(), flags).trim());
            }
        };
    }

    public static ChatEndpoint getInstance() {
        return mInstance;
    }

    /**
     * Three queueing variants: no arguments, a Parcelable array read back with getParcelableArray,
     * and a Serializable array read back with getSerializable; the handler must use the reader
     * that matches the variant used to queue.
     */
    private void pendingAction(int action, ChatRequestCallback callback) {
        if(ensureNotClosed(callback)) {
            return;
        }
        synchronized (mPendingActionLock) {
            mPendingActions.add(createPendingMessage(action, callback, null));
        }
    }

    private void pendingAction(int action, ChatRequestCallback callback, Parcelable... params) {
        if(ensureNotClosed(callback)) {
            return;
        }
        Bundle data = null;
        if(params != null && params.length > 0) {
            data = new Bundle();
            data.putParcelableArray(PENDDING_ACTION_EXTRA_DATA_KEY, params);
        }
        synchronized (mPendingActionLock) {
            mPendingActions.add(createPendingMessage(action, callback, data));
        }
        OSLog.i(LOG_TAG, "The channel is not connected, pending the action.");
    }

    /**
     * Boxed numbers and strings land here, e.g. a long conversation id becomes a Long, so the
     * handler reads these with getSerializable.
     */
    private void pendingAction(int action, ChatRequestCallback callback, Serializable... params) {
        if(ensureNotClosed(callback)) {
            return;
        }
        Bundle data = null;
        if(params != null && params.length > 0) {
            data = new Bundle();
            data.putSerializable(PENDDING_ACTION_EXTRA_DATA_KEY, params);
        }
        synchronized (mPendingActionLock) {
            mPendingActions.add(createPendingMessage(action, callback, data));
        }
    }

    /**
     * Subscribes the four server push events on the "chatHub" proxy; each handler only hops to the
     * main thread and hands the data to ChatManager.
     */
    private void setupProxy() {
        mHubProxy = mHubConn.createHubProxy("chatHub");
        mHubProxy.on("MessageReceived", mMessageReceivedHandler, ConversationMessage.class);
        mHubProxy.on("ConversationAdded", new SubscriptionHandler1<Conversation>() {

            @Override
            public void run(final Conversation conversation) {
                OSLog.e(LOG_TAG, "new Conversation was added create by " + conversation.getCreatorName());
                UIHandler.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ChatManager.getInstance().updateConversation(conversation);
                    }
                });
            }
        }, Conversation.class);

        mHubProxy.on("ConversationChanged", new SubscriptionHandler1<Conversation>() {

            @Override
            public void run(final Conversation conversation) {
                UIHandler.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ChatManager.getInstance().moveConversation(conversation);
                    }
                });
            }
        }, Conversation.class);

        // Carries an array of active conversations plus a second Long value, both passed unchanged
        // to ChatManager.
        mHubProxy.on("PushActiveConversation", new SubscriptionHandler2<Conversation[], Long>() {

            @Override
            public void run(final Conversation[] conversations, final Long old) {
                UIHandler.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ChatManager.getInstance().receivedActiveConversations(conversations, old);
                    }
                });
            }
        }, Conversation[].class, Long.class);
   }

    /**
     * Creates at most one non-daemon retry timer; it fires every 5 seconds after a 5-second delay
     * and stops once a start completes.
     */
    private void tryReconnect(){
        if(mRetryTimer == null) {
            mRetryTimer = new Timer(false);
            mRetryTimer.scheduleAtFixedRate(new TimerTask() {


                @Override
                public void run() {
                    // Attempts run only while fully Disconnected, so a tick that lands during a
                    // pending start does nothing.
                    if(mHubConn.getState() == ConnectionState.Disconnected) {
                        configConnection();
                        mHubConn.start(mTransport).done(new Action<Void>() {

                            @Override
                            public void run(Void obj) {
                                // Cancel, purge and clear the field so a later unexpected close
                                // can create a new timer.
                                mRetryTimer.cancel();
                                mRetryTimer.purge();
                                mRetryTimer = null;
                            }
                        });
                    }
                }
            }, 1000 * 5, 1000 * 5);
        }
    }

    /**
     * Stops both timers and sets mIsClosedExcepted before stop so the closed callback does not
     * schedule a reconnect. Returns the stop future, or an already completed one when there is no
     * connection, so setup's follow-up runs in either case.
     */
    public synchronized SignalRFuture<Void> cleanup() {
        SignalRFuture<Void> task = null;
        OSLog.v("Clean up the chat channel");
        mIsChannelSetup = false;
        if(mRetryTimer != null) {
            mRetryTimer.cancel();
            mRetryTimer = null;
        }
        if(mCheckPendingActionTimer != null) {
            mCheckPendingActionTimer.cancel();
            mCheckPendingActionTimer = null;
        }
        mIsClosedExcepted = true;
        mIsConnected = false;
        mHubProxy = null;
        if (mHubConn != null) {
            OSLog.v("start stop the connection!");
            task = mHubConn.stop();
            mHubConn = null;
        } else {
            task = new SignalRFuture<Void>();
            task.setResult(null);
        }
        return task;
    }

    /**
     * Each public request method follows one pattern: invoke the named hub method when connected,
     * else queue the action with its arguments and the callback, which only hears back after the
     * retry or the timeout.
     */
    public void completeConversation(long conversationId, ChatRequestCallback callback) {
        if (mIsConnected) {
            SignalRFuture<ResponseData> future = mHubProxy.invoke(ResponseData.class, "CompleteConversation", conversationId);
            configFuture(future, callback);
        } else {
            // The long id is boxed to Long, so the Serializable queueing variant is chosen.
            pendingAction(ACTION_COMPLETE_CONVERSARION, callback, conversationId);
        }
    }

    public void getConversationsList(ChatRequestCallback callback) {
        if (mIsConnected) {
            SignalRFuture<ChatGetConversationListResponse> future = mHubProxy
                    .invoke(ChatGetConversationListResponse.class, "ListActiveConversations");
            configFuture(future, callback);
        } else {
            pendingAction(ACTION_LIST_CONVERSARION, callback);
        }
    }

    public void initializeConversation(Conversation conversation, ChatRequestCallback callback) {
        if (mIsConnected) {
            SignalRFuture<ChatInitializeConversationResponse> future = mHubProxy.invoke(ChatInitializeConversationResponse.class,
                    "InitializeConversation", conversation);
            configFuture(future, callback);
        } else {
            pendingAction(ACTION_INIT_CONVERSARION, callback, conversation);
        }
    }

    public boolean isChatChannelSetup() {
        return mIsChannelSetup;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public void markConversationMessagesAsRead(long conversationId, String messageId, ChatRequestCallback callback) {
        if (mIsConnected) {
            SignalRFuture<ResponseData> future = mHubProxy.invoke(ResponseData.class,
                    "MarkConversationMessageAsRead", conversationId, messageId);
            configFuture(future, callback);
        } else {
            // A Long and a String share the Serializable variant; the handler expects exactly two
            // entries in this order.
            pendingAction(ACTION_MARK_MESSAGES_READ, callback, conversationId, messageId);
        }
    }

    public void sendMessage(ConversationMessage message, ChatRequestCallback callback) {
        if (mIsConnected) {
            SignalRFuture<ChatSendMessageResponse> future = mHubProxy.invoke(ChatSendMessageResponse.class, "SendMessage", message);
            configFuture(future, callback);
        } else {
            pendingAction(ACTION_SEND_MESSAGE, callback, message);
        }
    }


    /**
     * Synchronized with cleanup so two setups cannot interleave; an existing channel is stopped
     * first and doSetup then runs from the stop future's callback, on failure as well as success.
     */
    public synchronized void setup() {
        if (!mIsConnected && !mIsChannelSetup) {
            doSetup();
        } else {
            OSLog.v(LOG_TAG, "the channel already has been setup, start the channel after stop the chat channel.");
            SignalRFuture<Void> future = cleanup();
            future.done(new Action<Void>() {

                @Override
                public void run(Void obj) {
                    doSetup();
                }
            });
            future.onError(new ErrorCallback() {

                @Override
                public void onError(Throwable error) {
                    doSetup();
                }
            });
        }
    }

    /**
     * Routes SignalR client log lines to OSLog: Critical as error, Information as info, Verbose as
     * verbose; other levels are dropped.
     */
    private static class ChatLogger implements Logger {

        @Override
        public void log(String message, LogLevel level) {
            switch(level) {
                case Critical:
                    OSLog.e(LOG_TAG, message);
                    break;
                case Information:
                    OSLog.i(LOG_TAG, message);
                    break;

                case Verbose:
                    OSLog.v(LOG_TAG, message);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the check timer's thread; expired entries are removed under the queue lock and their
     * callbacks get error code -3 with the timeout text on the main thread.
     */
    private class CheckPendingActionTask extends TimerTask {

        @Override
        public void run() {
            synchronized (mPendingActionLock) {
                long now = OSTimeUtil.getUtcTime();
                // Walking from the end keeps the remaining indexes valid after remove(i).
                for(int i = mPendingActions.size() - 1; i >= 0; i--) {
                    final Message msg = mPendingActions.get(i);
                    // Strictly greater than two minutes: with checks every 60 seconds, an entry
                    // queued 10 seconds after setup is 110 seconds old at the 120-second check and
                    // is kept, then 170 seconds old at the 180-second check and is removed.
                    if(now - msg.getData().getLong(PENDDING_ACTION_TIME_KEY) > PENDING_ACTION_TIMEOUT) {
                        mPendingActions.remove(i);
                        UIHandler.getInstance().postToMainThread(new Runnable() {

                            @Override
                            public void run() {
                                ChatRequestCallback callback = (ChatRequestCallback) msg.obj;
                                if(callback != null) {
                                    callback.onRequestError(-3,
                                            MyApplication.getContext().getString(R.string.chat_send_message_timeout));
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Holds the endpoint weakly and replays one queued action per message, unpacking arguments
     * with the same reader the queueing variant used.
     */
    static class ExecutePendingHandler extends Handler {
        private WeakReference<ChatEndpoint> mChatEndpoint;

        ExecutePendingHandler(ChatEndpoint endpoint) {
            mChatEndpoint = new WeakReference<>(endpoint);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatRequestCallback callback = (ChatRequestCallback) msg.obj;
            Bundle data = msg.getData();
            Parcelable[] params = null;
            Serializable[] paramsS = null;
            // Unknown codes fall through the switch and are ignored.
            switch (msg.what) {
                case ChatEndpoint.ACTION_SEND_MESSAGE:
                    if(data != null) {
                        params = data.getParcelableArray(ChatEndpoint.PENDDING_ACTION_EXTRA_DATA_KEY);
                    }
                    if(params == null) {
                        OSLog.w(LOG_TAG, "Error parameter count when executing the pendding send message action!");
                        return;
                    }
                    // Only the first array entry is used here, while the init case requires
                    // exactly one entry.
                    ConversationMessage message = (ConversationMessage) params[0];
                    mChatEndpoint.get().sendMessage(message, callback);
                    break;
                case ChatEndpoint.ACTION_LIST_CONVERSARION:
                    mChatEndpoint.get().getConversationsList(callback);
                    break;
                case ChatEndpoint.ACTION_INIT_CONVERSARION:
                    if(data != null) {
                        params = data.getParcelableArray(ChatEndpoint.PENDDING_ACTION_EXTRA_DATA_KEY);
                    }
                    if(params == null || params.length != 1) {
                        OSLog.w(LOG_TAG, "Error parameter count when executing the pendding init conversation action!");
                        return;
                    }
                    Conversation init_conversation = (Conversation) params[0];
                    mChatEndpoint.get().initializeConversation(init_conversation, callback);
                    break;
                case ChatEndpoint.ACTION_MARK_MESSAGES_READ:
                    if(data != null) {
                        paramsS = (Serializable[]) data.getSerializable(ChatEndpoint.PENDDING_ACTION_EXTRA_DATA_KEY);
                    }
                    if(paramsS == null || paramsS.length != 2) {
                        OSLog.w(LOG_TAG, "Error parameter count when executing the pendding init conversation action!");
                        return;
                    }
                    // The Long stored at queue time unboxes back to long.
                    long conversationId = (long) paramsS[0];
                    String messageId = (String) paramsS[1];
                    mChatEndpoint.get().markConversationMessagesAsRead(conversationId, messageId, callback);
                    break;

                case ChatEndpoint.ACTION_COMPLETE_CONVERSARION:
                    if(data != null) {
                        paramsS = (Serializable[]) data.getSerializable(ChatEndpoint.PENDDING_ACTION_EXTRA_DATA_KEY);
                    }
                    if(paramsS == null || paramsS.length != 1) {
                        OSLog.w(LOG_TAG, "Error parameter count when executing the pendding init conversation action!");
                        return;
                    }
                    long cvst_id = (long) paramsS[0];
                    mChatEndpoint.get().completeConversation(cvst_id, callback);
                    break;
            }
        }

    }
}
