/*
 * Fetches the current user's dashboard with a GET on users, keyed by the current user id, using
 * the dashboard sub-resource. The reply is bound to a MyEquipmentRequestCountResponse. When the
 * error code is 0, requestSuccess reports to the listener itself and returns true.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.data.parser.response.MyEquipmentRequestCountResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetUserDashboard extends BaseHttpRequestTask<String, Void>{

	public GetUserDashboard(Context c) {
		super(c);
	}

	@Override
	protected Object parseResult(JSONObject result, ObjectMapper mapper) throws IOException {
        MyEquipmentRequestCountResponse ret = null;
        if (result != null) {
        	ret = mapper.readValue(result.toString(), MyEquipmentRequestCountResponse.class);
        }

        return ret;
	}

	@Override
	protected boolean requestSuccess(Object result) {
        MyEquipmentRequestCountResponse response = (MyEquipmentRequestCountResponse) result;
        // A non-zero error code returns false without calling the listener here.
        if (response.getErrorCode() != 0) {
            return false;
        }
        // Calls mListener directly with success true, the server's message and the parsed
        // response. The constructor sets no listener, so setHttpRequestListener must be called
        // first.
        mListener.onRequestEnd(this, true, response.getErrorMessage(), response);
		return true;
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
		return "dashboard";
	}

    @Override
    protected String getHttpMethod() {
        return "GET";
    }
}
