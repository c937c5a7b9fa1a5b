package com.braverel.pivot.data.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.braverel.pivot.ChatMessageInterfaceAdapter;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.Chat.IMessage;
import com.braverel.pivot.data.parser.response.GetConversationMessagesHistoryResponse;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Get the conversation messages by conversation Id:
 * <p>
 * <b>Request</b>
 * <p>
 * HTTP Method: GET
 * <p>
 * Endpoint: /rest/users/{userId}/conversations/{conversationId}/messages
 * <p>
 * <p>
 * For example, the following request could be used to get first 20 messages (default)
 * for the conversation with id 29.
 * <p>
 * GET /rest/users/455/conversations/29/messages?pageSize=20
 * <p>
 * To get the "next page" with lastMessageId equals to the oldest MessageId (the last received) will be:
 * <p>
 * Request
 * GET /rest/users/455/conversations/29/messages?pageSize=20&lastMessageId=74710208
 *
 * <b>Response</b>
 * <p>
 * If successful, the service returns a GetConversationMessagesHistoryResponse JSON object.
 * <p>
 * ErrorCode contains an error code if the operation was unsuccessful. Zero means that no error was found during the request. A detailed error
 * message is returned in ErrorMessage.
 * <p>
 * Response Example:
 * <p>
 * <pre>
 * Where the GetConversationMessagesHistoryResponse data structure is as follow:
 * GetConversationMessagesHistoryResponse {
 * Conversations [Message]
 * ErrorCode Integer
 * ErrorMessage string
 * }
 * And the message structure is as follow:
 * Message { object }
 * Note: You will see that in the same way we return for each conversation a Messages property (Array of message objects),
 * for each message we return an OwnerType (User/Consultant/Contract Owner) property. This is to make easier to the app to render
 * each message, align it to left or right, render icons.. etc..
 * </pre>
 */
public class GetConversationMessagesHistory extends BaseHttpRequestTask<String, Void> {

	/**
	 * Takes the paging cursor as the first task argument: the oldest message id received so far.
	 */
	private final String KEY_LAST_MESSAGE_ID = "lastMessageId";

	private long conversationId;

	/**
	 * The conversation id goes into the path as
	 * users/{userId}/conversations/{conversationId}/messages.
	 */
	public GetConversationMessagesHistory(Context context, long conversationId) {
		super(context);

		this.conversationId = conversationId;
	}

	/**
	 * args[0] must exist; calling with no arguments throws ArrayIndexOutOfBoundsException. A null
	 * id is passed through StrUtil.strNotNull before being sent.
	 */
	@Override
	protected void appendQueryStringParams(Map<String, String> params, String... args) {
		params.put(KEY_LAST_MESSAGE_ID, StrUtil.strNotNull(args[0]));
		// The page size is fixed at 20 messages per request.
		params.put("pageSize", Integer.toString(20));
	}

	@Override
	protected void appendUrlPath(FastQueue<KeyValuePairs> pathSegments) {
		pathSegments.push(KeyValuePairs.create("users", UserManager.getInstance().getUserIdAsString()));
		pathSegments.push(KeyValuePairs.create("conversations", Long.toString(this.conversationId)));
		pathSegments.push(KeyValuePairs.create("messages", null));
	}
	/**
	 * Gson with ChatMessageInterfaceAdapter is needed because messages are typed as the IMessage
	 * interface, which Jackson cannot instantiate here.
	 */
	@Override
	protected Object parseResult(JSONObject jsonObj, ObjectMapper jsonObjectMapper) {

		if (jsonObj != null) {
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(IMessage.class, new ChatMessageInterfaceAdapter());

			Gson customGson = gsonBuilder.create();
			return customGson.fromJson(jsonObj.toString(), GetConversationMessagesHistoryResponse.class);
		}
		else {
			return null;
		}

	}

}
