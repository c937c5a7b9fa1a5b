/*
 * Requests the signed-in user's notifications and wraps the JSON reply in a
 * GetNotificationsResponse. Two segments are pushed to build the path: a users segment carrying
 * the current user id, then a notifications segment with no value. parseResult fills the response
 * through its own deserializeFrom rather than through the Jackson mapper.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.parser.response.GetNotificationsResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotifications extends BaseHttpRequestTask<Void, Void> {

	public GetNotifications(Context context) {
		super(context);
	}
	
	@Override
	protected void appendUrlPath(FastQueue<KeyValuePairs> urlPaths) {
		urlPaths.push(KeyValuePairs.create("users", UserManager.getInstance().getUserIdAsString()));	//{VERSION}/users/{UID}/notifications
		urlPaths.push(KeyValuePairs.create("notifications", null));
	}
	
	@Override
	protected Object parseResult(JSONObject json, ObjectMapper mapper)
			throws JSONException {
		// A null JSON body yields null instead of an empty response object.
		if (json != null) {
			GetNotificationsResponse resp = new GetNotificationsResponse();
			resp.deserializeFrom(json);
			return resp;
		}

		return null;
	}

}
