/*
 * Requests users/{userId}/cloudCredential for the user id held by UserManager and maps the JSON
 * reply to a GetCloudCredentialResponse.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.parser.response.GetCloudCredentialResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetCloudCredential extends BaseHttpRequestTask<Void, Void> {

	public GetCloudCredential(Context context) {
		super(context);
	}

	@Override
	protected void appendUrlPath(FastQueue<KeyValuePairs> pathSegments) {
		// Segments are pushed in path order, so the users segment carrying the id must precede the
		// id-less cloudCredential segment.
		pathSegments.push(KeyValuePairs.create("users", UserManager.getInstance().getUserIdAsString()));
		pathSegments.push(KeyValuePairs.create("cloudCredential", null));
	}
	
	@Override
	protected Object parseResult(JSONObject jsonObj,
			ObjectMapper jsonObjectMapper) throws IOException {
		// A null body returns null instead of throwing.
		return jsonObj != null ? 
				jsonObjectMapper.readValue(jsonObj.toString(), GetCloudCredentialResponse.class)
				: null;
	}
}
