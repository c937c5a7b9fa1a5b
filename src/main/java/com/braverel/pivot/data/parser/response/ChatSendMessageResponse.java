/*
 * Reply wrapper carrying the sent ConversationMessage under the Gson key "conversationMessage",
 * readable and replaceable through its getter and setter.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.Chat.ConversationMessage;

public class ChatSendMessageResponse extends ResponseData {
    public ConversationMessage getmMessage() {
        return mMessage;
    }

    public void setmMessage(ConversationMessage mMessage) {
        this.mMessage = mMessage;
    }

    @SerializedName("conversationMessage")
    private ConversationMessage mMessage;
}
