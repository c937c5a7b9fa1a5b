/*
 * Static helpers for the chat screens: they unwrap conversation messages into a list of IMessage,
 * look up a conversation by id or by latest creation time, and load the chat category options
 * stored under "chatCategoryOptions" into a SparseArray keyed by option id.
 */
package com.braverel.pivot;

import android.util.SparseArray;

import com.braverel.pivot.data.model.Chat.Conversation;
import com.braverel.pivot.data.model.Chat.ConversationMessage;
import com.braverel.pivot.data.model.Chat.IMessage;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.database.table.DbTable;
import com.braverel.pivot.database.table.SelectionFieldsTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.type.TypeReference;

public class ChatHelper {

    /**
     * Always returns a new list, empty for null or empty input, keeping input order.
     */
    public static List<IMessage> changeConversationMsgs2Messages(List<ConversationMessage> convMsgs){
        List<IMessage> msgs = new ArrayList<>();
        if(convMsgs == null || convMsgs.size() == 0){
            return msgs;
        }
        for(ConversationMessage msg : convMsgs) {
            msgs.add(msg.getMessage());
        }
        return msgs;
    }

    /**
     * Scans the whole list without stopping, so with duplicate ids the last match wins; returns
     * null for a null list or no match.
     */
    public static Conversation findConversationById(long id, List<Conversation> conversations) {
        Conversation target = null;
        if(conversations == null) {
            // Do nothing
        } else {
            for(Conversation conv : conversations) {
                if(conv.getConversationId() == id) {
                    target = conv;
                }
            }
        }
        return target;
    }

    /**
     * Uses >=, so ties go to the later element: times 5, 9, 9 pick the third. The start value of 0
     * means only created times of 0 or more qualify.
     */
    public static Conversation findLatestConversation(List<Conversation> conversations) {
        Conversation target = null;
        long time = 0;
        if (conversations == null || conversations.isEmpty()) {
            // Do nothing
        } else {
            for (Conversation conv : conversations) {
                if (conv.getCreatedTime() >= time) {
                    time = conv.getCreatedTime();
                    target = conv;
                }
            }
        }
        return target;
    }

    /**
     * A later option with the same id replaces an earlier one; on any exception the entries added
     * so far are returned, possibly none.
     */
    public static SparseArray<OptionItemData> getChatCategoryAsSparseArray() {
        SelectionFieldsTable table = (SelectionFieldsTable) DbTable.DatabaseTables.SELECTIONFIELDS.getTable();
        SparseArray<OptionItemData> categories = new SparseArray<>();
        ArrayList<OptionItemData> categoryList = null;
        try {
            categoryList = table.getSelectionFieldByKey("chatCategoryOptions", new TypeReference<ArrayList<OptionItemData>>() {
            });
            if(categoryList != null) {
                for(OptionItemData item : categoryList) {
                    categories.put(item.getOptionId(), item);
                }
            }
        } catch (Exception e) {
            // getSelectionFieldByKey rethrows Jackson's IOException unchecked (SneakyThrows).
            e.printStackTrace();
        }
        return categories;

    }
}
