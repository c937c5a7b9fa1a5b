/*
 * Reply wrapper holding the conversation list under the Gson key "conversationList"; the setter
 * lets code replace the list after parsing.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.Chat.Conversation;

import java.util.List;

public class ChatGetConversationListResponse extends ResponseData {
    /**
     * Null when the key is absent from the reply.
     */
    @SerializedName("conversationList")
    private List<Conversation> mConversations;

    public List<Conversation> getmConversations() {
        return mConversations;
    }

    public void setmConversations(List<Conversation> mConversations) {
        this.mConversations = mConversations;
    }
}
