package com.braverel.pivot.data.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.braverel.pivot.ChatManager;
import com.braverel.pivot.ChatMessageInterfaceAdapter;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.model.Chat.Conversation;
import com.braverel.pivot.data.model.Chat.IMessage;
import com.braverel.pivot.data.parser.response.GetCompletedConversationsResponse;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Get all the completed conversation:
 * <p/>
 * <b>Request</b>
 * <p/>
 * HTTP Method: GET
 * <p/>
 * Endpoint: /rest/users/{userId}/ conversations
 * <p/>
 * <p/>
 * Parameters:
 * <p/>
 * request Type userId integer User Id as returned by the login service. in headers pageSize integer The amount of records to be returned per page queryString lastConversationId integer Used to indicate the oldest record received by the client application (oldest on the sense of the last beyond that page). Client application is in charge of storing the data received in each pagea queryString messageLimitation integer Maximum number of unread messages to be returned, per conversation queryString lastconversationId integer Used to indicate the oldest record received by the client
 * application (oldest on the sense of the last beyond that page). queryString status integer Used to filter by conversation status queryString
 * <p/>
 * <p/>
 * For example, the following request could be used to get the first 20 <strong>completed</strong> conversations for user 455.
 * <p/>
 * GET /rest/users/455/conversations?status=2&pageSize=20&messageLimitation=20&lastConversationId=0
 * <p/>
 * <b>Response</b>
 * <p/>
 * If successful, the service returns a GetCompletedConversationsResponse JSON object.
 * <p/>
 * ErrorCode contains an error code if the operation was unsuccessful. Zero result means that no error was found during the request. A detailed error message is returned in ErrorMessage.
 * <p/>
 *
 * <b>Response Example:</b>
 * <p/>
 * <pre>
 *
 * Where the GetCompletedConversationsResponse data structure is as follow:
 * GetCompletedConversationsResponse {
 * Conversations  [Conversation]
 * ErrorCode  Integer
 * ErrorMessage  string
 * }
 * And Conversation is:
 *
 * Conversation {
 * Id integer The Id of the conversation.
 * Status  integer The Status of the conversation. Status contains a value with the following meaning:
 * 0 – Waiting. Given to indicate the conversation is in waiting. This indicates the user is waiting for a chat.
 * 1 – InProgress. Given to indicate that the user already has a chat and it is in progress.
 * 2 – Completed. Given to indicate that the chat is closed. We do not keep open chats from a historic point of view and even when a user actually closes their chat window, the chat should be mark as completed at the data source. The reason is that the user may require to open a new chat with the same consultant, or it can also occur that the client does not actually close the window and keeps it open. So for this reason, all chats should be completed and on the History tab we should only show those chats with the Completed status.
 * IsWithAgent  boolean Indicates if this conversation is being held with a real agent or with a bot.
 * AgentName  string The Id of the agent themself.
 * UnreadMsgCount  integer The amount of unread messages for the user on this conversation.
 * Messages [Message] Keeps a list of messages for the conversation. The list is not restricted in terms of maximum messages a conversation may return. So will be responsibility of the client application to keep the memory optimized. For page one in the history, the service will return ALL completed conversations as well as the messages of the last check for each conversation.
 * }
 *
 * and the message structure is as follow:
 *
 * Message { Object }
 *
 * Note: You will see that in the same way we return for each conversation a Messages property (Array of message objects), for each message we return an OwnerType (User/Consultant/Contract Owner) property. This is to make easier to the app to render each message, align it to left or right, render icons.. etc..
 * JSON example:
 *
 * {
 * "Conversations": [
 * {
 * "Id": 28,
 * "Status": 2,
 * "IsWithAgent": true,
 * "AgentName": "...",
 * "UnreadMsgCount": 0,
 * "Messages": [
 * {
 * "OwnerType": 1,
 * "Content": "hello",
 * "CreatedOn": "2017-05-17T10:17:49.64"
 * },
 * {
 * "OwnerType": 1,
 * "Referrer": "C",
 * "beConversationId": 28,
 * "ChatRequestId": 28,
 * "CustomerId": 132867,
 * "Content": "Hello How are you",
 * "DateTime": "2017-05-17T10:19:56.57"
 * }
 * ]
 * },
 * {
 * "Id": 27,
 * "Status": 2,
 * "IsWithAgent": true,
 * "AgentName": "...",
 * "UnreadMsgCount": 0,
 * "Messages": [
 * {
 * "OwnerType": 1,
 * "Content": "Hello what are you doing here?",
 * "CreatedOn": "2017-05-17T08:45:05.98"
 * }
 * ]
 * }
 * ],
 * "ErrorCode": 0,
 * "ErrorMessage": null
 * }
 * </pre>
 */
public class GetCompletedConversations extends BaseHttpRequestTask<Void, Void> {

	/**
	 * Status codes sent in the "status" query parameter: 0 waiting, 1 in progress, 2 completed.
	 */
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_IN_PROGRESS = 1;
	public static final int STATUS_COMPLETED = 2;

	private final String PAGE_SIZE_KEY = "pageSize";
	private final String LAST_CONVERSATION_ID_KEY = "lastConversationId";
	private final String MESSAGE_LIMITATION_KEY = "messageLimitation";
    private final String STATUS_KEY = "status";

	/**
	 * These fields are sent as query parameters, for example
	 * status=2&pageSize=20&messageLimitation=20&lastConversationId=0.
	 */
	private int status;
    private int pageSize = 20;
	private int messageLimitation = 20;
	/**
	 * The user id is captured once in the constructor, so a task built before a user change still
	 * targets the earlier user.
	 */
	private int userId;
	/**
	 * Used to indicate the oldest record received by the client application (oldest on the sense of the last beyond that page)
	 */
	private long lastConversationId;

	/**
	 * Pass lastConversationId 0 for the first page; any other value asks for the page after that
	 * conversation, and requestSuccess uses the same value to choose replace or append.
	 */
	public GetCompletedConversations(Context context, long lastConversationId, int status) {
		super(context);

		this.lastConversationId = lastConversationId;
		this.status = status;
		userId = UserManager.getInstance().getUserId();
	}

	@Override
	protected void appendQueryStringParams(Map<String, String> params, Void... args) {

        // All four parameters are always sent, including lastConversationId=0 on the first page.
        params.put(STATUS_KEY, Integer.toString(status));
        params.put(PAGE_SIZE_KEY, Integer.toString(pageSize));
        params.put(MESSAGE_LIMITATION_KEY, Integer.toString(messageLimitation));
		params.put(LAST_CONVERSATION_ID_KEY, Long.toString(lastConversationId));
	}

	/**
	 * Builds users/{userId}/conversations from the id captured at construction.
	 */
	@Override
	protected void appendUrlPath(FastQueue<KeyValuePairs> pathSegments) {

        KeyValuePairs users = new KeyValuePairs("users", Integer.toString(userId));
        KeyValuePairs conversations = new KeyValuePairs("conversations", null);

        pathSegments.push(users);
		pathSegments.push(conversations);
    }
	/**
	 * Gson is used here instead of the supplied Jackson mapper so that the IMessage interface can
	 * be deserialised through ChatMessageInterfaceAdapter.
	 */
	@Override
	protected Object parseResult(JSONObject jsonObj, ObjectMapper jsonObjectMapper) {

        if (jsonObj != null) {

            // A fresh Gson is built per call, so the adapter registration is never shared between
            // tasks.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(IMessage.class, new ChatMessageInterfaceAdapter());

            Gson customGson = gsonBuilder.create();
            return customGson.fromJson(jsonObj.toString(), GetCompletedConversationsResponse.class);
        }
        else {
            return null;
        }
    }

    /**
     * Stores the page in ChatManager only when the response is non-null with ErrorCode 0; a failed
     * page leaves the stored history unchanged.
     */
    @Override
	protected boolean requestSuccess(Object response) {
		if (response != null) {
			GetCompletedConversationsResponse responseData = (GetCompletedConversationsResponse) response;
			if (responseData.getErrorCode() == 0) {
				List<Conversation> conversations = responseData.getConversations();
                // 0 means first page, so the history is replaced; later pages are appended after
                // the conversations already held.
                if (lastConversationId == 0) {
                    //Starting to get History.
                    ChatManager.getInstance().setCompletedConversations(conversations);
                }
                else {
                    //Adding to the conversation History with another page.
                    ChatManager.getInstance().addCompletedConversations(conversations);
                }
			}
		}
		// Always returns false, even after storing the conversations.
		return false;
	}
}
