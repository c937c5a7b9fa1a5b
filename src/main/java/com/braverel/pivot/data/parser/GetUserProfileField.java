/*
 * Fetches the options for the current user's profile items from users, keyed by the current user
 * id, using the profileItemOptions sub-resource. The reply is bound to a UserProfileFieldResponse
 * with Jackson.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.data.parser.response.UserProfileFieldResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetUserProfileField  extends BaseHttpRequestTask<Void, Void> {

	public GetUserProfileField(Context c) {
		super(c);
	}

	@Override
	protected Object parseResult(JSONObject result, ObjectMapper mapper) throws IOException {
        UserProfileFieldResponse ret = null;
        if (result != null) {
        	// A null reply skips binding and returns null.
        	ret = mapper.readValue(result.toString(), UserProfileFieldResponse.class);
        }

        return ret;
	}

	@Override
	protected String getResourceType() {
		return "users";
	}

    @Override
    protected String getResourceTypeId() {
        return UserManager.getInstance().getUserIdAsString();
    }

	@Override
	protected String getSubResourceType() {
		return "profileItemOptions";
	}
}
