package com.braverel.pivot;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;

import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.UIHandler;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.Chat.Conversation;
import com.braverel.pivot.data.model.Chat.ConversationMessage;
import com.braverel.pivot.data.model.Chat.IMessage;
import com.braverel.pivot.data.model.Chat.MessageSendStatus;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetCompletedConversations;
import com.braverel.pivot.data.parser.GetConversationMessagesHistory;
import com.braverel.pivot.data.parser.response.ChatGetConversationListResponse;
import com.braverel.pivot.push.PushManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Single app-wide holder of the chat conversation lists. mConversations holds active
 * conversations, status 0 (waiting) and 1 (in progress); mWaitingConversations and
 * mInprogressConversations are views of it grouped by status. Completed conversations (status 2)
 * live separately in mCompletedConversations.
 */
public class ChatManager {
    private static ChatManager mInstance = new ChatManager();

    /**
     * Guards the list updates in messageSent, messageNotSent, finishInitialConversation and
     * refreshConversationList; other methods touch the same lists without taking it.
     */
    private Object mConversationLock = new Object();
    private List<Conversation> mConversations = new ArrayList<>();
    private List<Conversation> mWaitingConversations = new ArrayList<>();
    private List<Conversation> mInprogressConversations = new ArrayList<>();
    private List<Conversation> mCompletedConversations = new ArrayList<>();

    private ChatEndpoint mChatEndPoint = ChatEndpoint.getInstance();

    static public final String CONVERSATION_LIST_REFRESH_BROADCAST_KEY = "com.braverel.pivot.CONVERSATION_LIST_REFRESH";
    static public final String CONVERSATION_COMPLETED_KEY = "com.braverel.pivot.CONVERSATION_COMPLETED_KEY";
    static public final String RECEIVED_NEW_MESSAGE_BROADCAST_KEY = "com.braverel.pivot.RECEIVED_NEW_MESSAGE_BROADCAST_KEY";
    static public final String RECEIVED_NEW_MESSAGE_BROADCAST_DATA_KEY = "com.braverel.pivot.RECEIVED_NEW_MESSAGE_BROADCAST_DATA_KEY";
    static public final String CONVERSATION_STATUS_CHANGED_BROADCAST_KEY = "com.braverel.pivot.CONVERSATION_STATUS_CHANGED_BROADCAST_KEY";

    static public ChatManager getInstance() {
        return mInstance;
    }

    private ChatManager() {
    }

    public void setup() {
        startUserChat();
    }

    /**
     * Brings the endpoint in line with the current chat permission: tears the channel down when
     * chat is no longer allowed, sets it up when allowed and not yet set up, otherwise does
     * nothing.
     */
    public void changeChatChannel() {
        if (!UserManager.getInstance().isAllowChat()) {
            // the user shouldn't chat with CS.
            if (ChatEndpoint.getInstance().isChatChannelSetup()) {
                mChatEndPoint.cleanup();
            }
        } else {
            // the user could start to chat with cs
            if (!ChatEndpoint.getInstance().isChatChannelSetup()) {
                mChatEndPoint.setup();
            }
        }
    }

    public void startUserChat() {
        if (UserManager.getInstance().isAllowChat()) {
            mChatEndPoint.setup();
        }
    }

    public void endUserChat() {
        mChatEndPoint.cleanup();
    }

    /**
     * The null checks matter because setConversations and setCompletedConversations store the
     * caller's list, which may be null.
     */
    public void cleanUp() {
        if (mWaitingConversations != null) {
            mWaitingConversations.clear();
        }

        if (mInprogressConversations != null) {
            mInprogressConversations.clear();
        }

        if (mCompletedConversations != null) {
            mCompletedConversations.clear();
        }

        if (mConversations != null) {
            mConversations.clear();
        }

        // The channel is closed after the lists are emptied, and the refresh broadcast comes last
        // so listeners read empty lists and an unread count of 0.
        endUserChat();

        this.sendConversationRefreshBroadcast();
    }

    // We received a message from a conversation
    void receiveANewMessage(ConversationMessage message) {
        if (message == null)
            return;

        addNewMessageToConversation(message);

        sendReceivedNewMessageNotification(message);
    }

    void receivedActiveConversations(Conversation[] conversations, long serverTime) {
        refreshConversationList(conversations, serverTime);
    }

    /**
     * The message is added locally right after being handed to the endpoint, so it shows up in its
     * conversation before the server confirms it; messageSent later swaps in the server id.
     */
    public void sendMessage(ConversationMessage message, ChatRequestCallback callback) {
        mChatEndPoint.sendMessage(message, callback);
        addNewMessageToConversation(message);
        this.sendConversationRefreshBroadcast();
    }

    /**
     * Unlike sendMessage, the image message itself is never added to the conversation; only the
     * unread count is touched.
     */
    public void sendImageMessage(ConversationMessage message, ChatRequestCallback callback) {
        mChatEndPoint.sendMessage(message, callback);
        addNewImgMessageToConversation(message);
        this.sendConversationRefreshBroadcast();
    }

    public void markConversationMessaegsAsRead(long conversationId, String lastMessageId) {
        mChatEndPoint.markConversationMessagesAsRead(conversationId, lastMessageId, null);
    }

    public void getConversationsFromServer() {
        ChatEndpoint.getInstance().getConversationsList(new ChatRequestCallback() {
            @Override
            public void onRequestCancelled() {
                OSLog.i("get Conversations list operation canceled");
            }

            @Override
            public void onRequestError(int errorCode, String errorMessage) {
                // Retry after a delay unless the server rejected the request
                if (errorCode != 1017) {
                    UIHandler.getInstance().postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            getConversationsFromServer();
                        }
                    }, 5000);
                }
            }

            @Override
            public void onRequestFinished(Object response) {
                ChatGetConversationListResponse result = (ChatGetConversationListResponse) response;
                List<Conversation> conversations = result.getmConversations();
                // Let the chat manage maintain the conversations
                setConversations(conversations);
            }
        });
    }

    public List<Conversation> getCompletedConversations() {
        return mCompletedConversations;
    }

    /**
     * Stores the given list itself, so later changes to it from either side are shared; a null
     * argument leaves mCompletedConversations null.
     */
    public void setCompletedConversations(List<Conversation> conversations) {
        mCompletedConversations = conversations;
        this.sendConversationRefreshBroadcast();
    }

    public void addCompletedConversations(List<Conversation> conversations) {
        mCompletedConversations.addAll(conversations);
        this.sendConversationRefreshBroadcast();
    }

    public void getCompletedConversationsFromServer(Context context, long lastLoadTime, BaseHttpRequestTask.HttpRequestListener listener) {
        // The constant 2 is the completed status passed to the request task.
        GetCompletedConversations task = new GetCompletedConversations(context, lastLoadTime, 2);
        task.setHttpRequestListener(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the list without copying, then regroups the waiting and in-progress lists from it.
     */
    public void setConversations(List<Conversation> conversations) {
        mConversations = conversations;
        this.groupConversationsByStatus();

        // Send broadcast
        this.sendConversationRefreshBroadcast();
    }

    /**
     * Swaps any cached conversation with the same id for the given object, which is filed by its
     * own status. conversation.getLastMessage() must not be null, because the notification path
     * reads it.
     */
    public void updateConversation(Conversation conversation) {
        Conversation targetConversation = this.getConversationById(conversation.getConversationId());

        if (targetConversation != null) {
            removeConversation(targetConversation);
        }

        addConversation(conversation);

        this.sendConversationRefreshBroadcast();

        this.sendReceivedNewMessageNotification(conversation.getLastMessage());
    }

    public List<Conversation> getWaitingConverations() {
        return mWaitingConversations;
    }

    public List<Conversation> getInProgressConversations() {
        return mInprogressConversations;
    }

    public List<IMessage> getLatestMessagesOfConversationById(long conversationId) {
        Conversation targetConversation = this.getConversationById(conversationId);

        if (targetConversation != null) {
            List<ConversationMessage> messages = targetConversation.getLatestConversationMessages();
            return ChatHelper.changeConversationMsgs2Messages(messages);
        }

        return null;
    }

    public IMessage getMessageById(long conversationId, String messageId) {
        Conversation targetConversation = this.getConversationById(conversationId);

        if (targetConversation == null)
            return null;

        ConversationMessage convMessage = targetConversation.getMessageById(messageId);
        if (convMessage == null)
            return null;

        return convMessage.getMessage();
    }

    /**
     * Called once the server confirms a message. It copies the server-assigned id and sent time
     * onto the local message found by its temporary id, and marks it SENT.
     */
    public void messageSent(long conversationId, String tempMessageId, IMessage sentMessage) {
        synchronized (mConversationLock) {
            Conversation targetConversation = this.getConversationById(conversationId);

            if (targetConversation == null)
                return;

            ConversationMessage convMessage = targetConversation.getMessageById(tempMessageId);
            if (convMessage == null)
                return;

            IMessage message = convMessage.getMessage();
            if (message != null && sentMessage != null) {
                message.setMessageId(sentMessage.getMessageId());
                message.setSentTime(sentMessage.getSentTime());
                message.setMessageSendStatus(MessageSendStatus.SENT);

                // If this is a waiting conversation, then when the user send a massage, the conversation
                // will be moved to in progress conversation list.
                if (UserManager.getInstance().isCSR()
                        && targetConversation.getStatus() == 0
                        && targetConversation.getCreatorUserId() != UserManager.getInstance().getUserId()) {
                    this.moveConversation(targetConversation, 1);
                }
            }
        }
    }

    public void messageNotSent(long conversationId, String messageId) {
        synchronized (mConversationLock) {
            IMessage message = getMessageById(conversationId, messageId);
            if (message != null) {
                message.setMessageSendStatus(MessageSendStatus.NOT_SENT);
            }
        }
    }

    /**
     * Sends the message again inside a fresh wrapper; the message keeps its place in the
     * conversation and its status flips to SENDING.
     */
    public void resendMessage(long conversationId, IMessage message, ChatRequestCallback callback) {
        ConversationMessage convMessage = new ConversationMessage();
        message.setMessageSendStatus(MessageSendStatus.SENDING);
        convMessage.setConversationId(conversationId);
        convMessage.setMessage(message);

        mChatEndPoint.sendMessage(convMessage, callback);

        this.sendConversationRefreshBroadcast();
    }

    public void retrievePreviousMessages(long conversationId, String messageId, BaseHttpRequestTask.HttpRequestListener callback) {
        GetConversationMessagesHistory task = new GetConversationMessagesHistory(MyApplication.getContext(), conversationId);
        task.setHttpRequestListener(callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageId);
    }

    public Conversation getActiveConversationById(long id) {
        Conversation result = null;

        result = ChatHelper.findConversationById(id, mConversations);

        return result;
    }

    /**
     * Searches active conversations first, then completed ones, so an id present in both lists
     * resolves to the active one.
     */
    public Conversation getConversationById(long id) {
        Conversation result = null;

        result = getActiveConversationById(id);

        if (result == null && mCompletedConversations != null) {
            result = ChatHelper.findConversationById(id, mCompletedConversations);
        }

        return result;
    }

    public void initializeConversation(Conversation conversation, ChatRequestCallback callback) {
        mChatEndPoint.initializeConversation(conversation, callback);
    }

    public void finishInitialConversation(Conversation newConversation) {
        synchronized (mConversationLock) {
            this.addConversation(newConversation);
            this.sendConversationRefreshBroadcast();
        }
    }

    public void moveConversation(long conversationId, int newStatus) {
        Conversation conversationToMove = getConversationById(conversationId);

        if (conversationToMove == null) {
            return;
        } else {
            moveConversation(conversationToMove, newStatus);
        }
    }

    /**
     * Moves the conversation that is stored under this id to the status carried by the argument,
     * which may be a different object.
     */
    public void moveConversation(Conversation conversation) {
        if(conversation == null) {
            return;
        } else {
            moveConversation(conversation.getConversationId(), conversation.getStatus());
        }
    }

    /**
     * The status is set to 2 before the list moves. A conversation that was already completed, or
     * whose status is not 0 or 1, only gets the broadcast.
     */
    public void conversationCompleted(long conversationId) {
        Conversation targetConversation = this.getConversationById(conversationId);
        if (targetConversation != null) {
            int previousStatus = targetConversation.getStatus();
            targetConversation.setStatus(2);
            mConversations.remove(targetConversation);
            switch (previousStatus) {
                case 0:
                    mWaitingConversations.remove(targetConversation);
                    mCompletedConversations.add(targetConversation);
                    break;
                case 1:
                    mInprogressConversations.remove(targetConversation);
                    mCompletedConversations.add(targetConversation);
                    break;
                default:
                    break;
            }
        }

        sendConversationRefreshBroadcast();
    }

    public void resetConversationUnreadCount(long conversationId) {
        Conversation targetConversation = getConversationById(conversationId);

        if (targetConversation != null) {
            targetConversation.resetUnreadCount();
            this.sendConversationRefreshBroadcast();
        }
    }


    // Group conversations by their status.
    public void groupConversationsByStatus() {
        clearConversations();

        // If the conversation list is null, return directly.
        if (mConversations == null) {
            return;
        }

        for (Conversation conv : mConversations) {
            switch (conv.getStatus()) {
                case 0:
                    mWaitingConversations.add(conv);
                    break;
                case 1:
                    mInprogressConversations.add(conv);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Totals unread messages across active and completed conversations; this is the badge count
     * sent by sendConversationRefreshBroadcast.
     */
    public int getConversationUnreadCount() {
        int result = 0;

        if (mConversations != null) {
            for (Conversation conversation : mConversations) {
                result += conversation.getUnreadMessageCount();
            }
        }

        if (mCompletedConversations != null) {
            for (Conversation conversation : mCompletedConversations) {
                result += conversation.getUnreadMessageCount();
            }
        }

        return result;
    }

    /**
     * Any status other than 1 or 2 is filed as waiting.
     */
    private void addConversation(Conversation conversation) {
        if (conversation.getStatus() != 2) {
            mConversations.add(conversation);
        }

        switch (conversation.getStatus()) {
            case 1:
                mInprogressConversations.add(conversation);
                break;
            case 2:
                mCompletedConversations.add(conversation);
                break;
            default:
                mWaitingConversations.add(conversation);
                break;
        }
    }

    private void clearConversations() {
        mWaitingConversations.clear();
        mInprogressConversations.clear();
    }

    /**
     * Merges a server snapshot of active conversations into the cached one. Serialized on
     * mConversationLock.
     */
    private void refreshConversationList(Conversation[] conversations, long serverTime) {
        ArrayList conversationList = new ArrayList<Conversation>();
        if(conversations != null) {
            conversationList.addAll(Arrays.asList(conversations));
        }

        synchronized (mConversationLock) {
            // Update conversation messages
            if(conversationList != null && !conversationList.isEmpty()
                    && mConversations != null && !mConversations.isEmpty()) {
                Iterator<Conversation> it = conversationList.iterator();
                while (it.hasNext()) {
                    Conversation newConversation = it.next();
                    Conversation oldConversation = ChatHelper.findConversationById(newConversation.getConversationId(), mConversations);

                    if (oldConversation != null) {
                        // Carries over local messages that are unsent or newer than the server's
                        // last message, so pending outgoing messages survive the refresh. The
                        // server conversation must have a last message.
                        newConversation.addMessage(oldConversation.getNotSentAndAfterMessages(newConversation.getLastMessage().getMessageSentTime()));
                        // Remove the conversation from the old active list
                        mConversations.remove(oldConversation);
                    }
                }

                // Keep the remaining old conversations that were created after the server time
                filterNewConversation(conversationList, mConversations, serverTime);
            }

            // This captures the old list after the matched conversations were removed, so it holds
            // only conversations the server no longer reports. That is what isCompleted signals
            // below.
            List<Conversation> lastActiveConversations = mConversations;

            setConversations(conversationList);

            notifyConversationListRefreshed(lastActiveConversations != null && !lastActiveConversations.isEmpty());
        }
    }

    private void sendReceivedNewMessageNotification(ConversationMessage message) {
        sendConversationRefreshBroadcast();

        sendReceivesNewMessageBroadcast(message);

        String msgContent = "";
        if (message.getMessage().getMessageType() == 0) {
            msgContent = message.getMessage().getSenderName() + " : " + message.getMessage().getContent();
        } else if (message.getMessage().getMessageType() == 1) {
            msgContent = message.getMessage().getSenderName() + " : [" + MyApplication.getContext().getString(R.string.image) + "]";
        } else if (message.getMessage().getMessageType() == 2) {
            msgContent = message.getMessage().getSenderName() + " : [" + MyApplication.getContext().getString(R.string.video) + "]";
        }

        // Show the chat notification.
        SparseArray<OptionItemData> categorySparse = ChatHelper.getChatCategoryAsSparseArray();
        Conversation conversation = getConversationById(message.getConversationId());
        // Assumes the conversation is cached and its category exists in the sparse array;
        // otherwise this throws NullPointerException.
        String categoryName = categorySparse.get(conversation.getCategoryId()).getDescription();
        PushManager.getInstance().notifyUser(msgContent, conversation.getConversationId(), categoryName);
    }

    private void notifyConversationListRefreshed(boolean isCompleted) {
        // Dispatch the result
        Bundle broadcastExtra = new Bundle();
        broadcastExtra.putBoolean(CONVERSATION_COMPLETED_KEY, isCompleted);
        MyApplication.sendRefreshViewBroadcast(broadcastExtra, CONVERSATION_LIST_REFRESH_BROADCAST_KEY);
    }

    public void sendConversationRefreshBroadcast() {
        MyApplication.sendRefreshViewBroadcast(null, "ChatListFragment:CONVERSATION_LIST_REFRESH_FLAG");
        Intent intent = new Intent("com.braverel.pivot.ACTION_CHAT_COUNT_CHANGED");
        intent.putExtra("com.braverel.pivot.INTENT_KEY_BADGET_COUNT", getConversationUnreadCount());
        MyApplication.getContext().sendBroadcast(intent);
    }

    public void sendConversationStatusChangedBroadcast() {
        MyApplication.sendRefreshViewBroadcast(null, CONVERSATION_STATUS_CHANGED_BROADCAST_KEY);
    }

    private void sendReceivesNewMessageBroadcast(ConversationMessage message) {
        Bundle data = new Bundle();
        data.putParcelable(RECEIVED_NEW_MESSAGE_BROADCAST_DATA_KEY, message);
        MyApplication.sendRefreshViewBroadcast(data, RECEIVED_NEW_MESSAGE_BROADCAST_KEY);
    }

    private void moveConversation(Conversation conversation, int newStatus) {
        // Remove the conversation from the list
        removeConversation(conversation);

        // Set the new status of the conversation
        conversation.setStatus(newStatus);

        // Add the conversation to the list matching its new status
        addConversation(conversation);

        // Send broadcast to notify the view to update
        this.sendConversationRefreshBroadcast();
        this.sendConversationStatusChangedBroadcast();
    }

    /**
     * Picks the status list from the conversation's current status, so it must run before
     * setStatus changes that status.
     */
    private void removeConversation(Conversation conversation) {
        List<Conversation> listToUse = null;
        switch (conversation.getStatus()) {
            case 1:
                listToUse = mInprogressConversations;
                break;
            case 2:
                listToUse = mCompletedConversations;
                break;
            default:
                listToUse = mWaitingConversations;
                break;
        }

        listToUse.remove(conversation);
        mConversations.remove(conversation);
    }

    /**
     * Walks backwards so remove(index) doesn't shift the elements still to visit. A local
     * conversation created after serverTime (for example 1500 versus 1000) is one the server
     * snapshot could not yet include, so it is moved into the new list.
     */
    private void filterNewConversation(List<Conversation> newConversations, List<Conversation> oldConversations, long serverTime) {
        if(oldConversations != null && !oldConversations.isEmpty()) {
            for(int index = oldConversations.size() - 1; index >= 0; index--) {
                Conversation conversation = oldConversations.get(index);
                if (conversation.getCreatedTime() > serverTime) {
                    newConversations.add(conversation);
                    oldConversations.remove(index);
                }
            }
        }
    }

    public void sendCompleteConversationRequest(long conversationId, ChatRequestCallback callback) {
        mChatEndPoint.completeConversation(conversationId, callback);
    }

    /**
     * The unread count goes up only for unread messages sent by someone other than the current
     * user. An unknown conversation id drops the message silently.
     */
    public void addNewMessageToConversation(ConversationMessage message) {
        if (message == null) {
            return;
        }

        Conversation targetConversation = getConversationById(message.getConversationId());

        if (targetConversation != null) {
            targetConversation.addNewMessage(message);

            if (message.getMessage().getMessageSender().getUserId() != UserManager.getInstance().getUserId()) {
                if (!message.isRead()) {
                    targetConversation.increaseUnreadCount();
                }
            }
        }
    }

    public void addNewImgMessageToConversation(ConversationMessage message) {
        if (message == null) {
            return;
        }

        Conversation targetConversation = getConversationById(message.getConversationId());

        if (targetConversation != null) {
            if (message.getMessage().getMessageSender().getUserId() != UserManager.getInstance().getUserId()) {
                if (!message.isRead()) {
                    targetConversation.increaseUnreadCount();
                }
            }
        }
    }
}
