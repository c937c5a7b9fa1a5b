package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.Chat.ConversationMessage;

import java.util.List;

/**
 * Gson reads "conversationMessages", a page of older messages, oldest first; null when the key is absent.
 */
public class GetConversationMessagesHistoryResponse extends ResponseData {
    @SerializedName("conversationMessages")
    private List<ConversationMessage> mConversationMessages;

    public List<ConversationMessage> getConversationMessages() {
        return mConversationMessages;
    }
}
