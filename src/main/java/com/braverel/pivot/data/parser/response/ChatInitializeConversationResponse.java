/*
 * Reply wrapper carrying one Conversation under the Gson key "conversation", with a getter and a
 * setter for replacing it after parsing.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.Chat.Conversation;

public class ChatInitializeConversationResponse extends ResponseData {
    public Conversation getConversation() {
        return mConversation;
    }

    public void setmConversation(Conversation mConversation) {
        this.mConversation = mConversation;
    }

    @SerializedName("conversation")
    private Conversation mConversation;
}
