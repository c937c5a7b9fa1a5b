/*
 * Reply wrapper reading the Gson key "conversations" into a Conversation list, with a setter so
 * callers can replace it after parsing.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.Chat.Conversation;

import java.util.List;

public class GetCompletedConversationsResponse extends ResponseData {
    @SerializedName("conversations")
    private List<Conversation> mConversations;

    public void setmConversations(List<Conversation> mConversations) {
        this.mConversations = mConversations;
    }

    public List<Conversation> getConversations() {
        return mConversations;
    }
}
