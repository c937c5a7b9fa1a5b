/*
 * Model for a received chat message, chosen by PushNotificationInterfaceAdapter for type 4. Gson
 * fills the content, message id and sender name from "mContent", "mId" and "sName", on top of the
 * conversation id, type and user id inherited from its parent classes.
 */
package com.braverel.pivot.push.model;

import com.google.gson.annotations.SerializedName;

public class OSChatMessageReceivePushNotification extends OSChatPushNotification {

    @SerializedName("mContent")
    private String mMessageContent;

    @SerializedName("mId")
    private String mMessageId;

    @SerializedName("sName")
    private String mSenderName;


    public String getMessageContent() {
        return mMessageContent;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public void setMessageContent(String content) {
        mMessageContent = content;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    public void setSenderName(String senderName) {
        mSenderName = senderName;
    }

}
