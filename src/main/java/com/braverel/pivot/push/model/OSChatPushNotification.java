package com.braverel.pivot.push.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is the base model class for all the push notifications related to chat.
 * @see IPushNotification
 */
public class OSChatPushNotification extends OSPushNotification {

    @SerializedName("cId")
    private long mCoversationId;


    /**
     * Get coversation id.
     *
     * @return the conversation id
     */
    public long getCoversationId() {
        return mCoversationId;
    }

    /**
     * Set conversation id.
     *
     * @param conversationId the conversation id
     */
    public void setCoversationId(long conversationId) {
        mCoversationId = conversationId;
    }
}
