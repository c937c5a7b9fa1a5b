/*
 * Fetches the current user's report list with an explicit GET, through resource type users, the
 * user id and the sub-resource reports, and maps the reply to GetSpotFileReportsResponse. On a
 * zero error code, requestSuccess reports the reply to mListener directly and returns true; any
 * nonzero code returns false without calling the listener here.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.data.parser.response.GetSpotFileReportsResponse;
import com.braverel.pivot.data.parser.response.ResponseData;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetSpotFileReports extends BaseHttpRequestTask<String, Void> {

	public GetSpotFileReports(Context context) {
		super(context);
	}

	@Override
	protected String getResourceType() {
		return "users";
	}

	@Override
	protected String getResourceTypeId() {
		// The user id is read from UserManager whenever this getter is called, so it reflects the
		// user signed in at that moment.
		return UserManager.getInstance().getUserIdAsString();
	}

	@Override
	protected String getSubResourceType() {
		return "reports";
	}

	@Override
	protected String getHttpMethod() {
		return "GET";
	}

	@Override
	protected Object parseResult(JSONObject json, ObjectMapper mapper) throws IOException {
		if (json != null) {
			return (GetSpotFileReportsResponse) mapper.readValue(json.toString(), GetSpotFileReportsResponse.class);
		}
		
		return null; // parse error
	}
	
	@Override
	protected boolean requestSuccess(Object obj) {
		ResponseData resp = (GetSpotFileReportsResponse) obj;

		if (resp.getErrorCode() != 0) {
			return false;
		}

		// The listener receives success true, the server's error message and the decoded response.
		mListener.onRequestEnd(this, true, resp.getErrorMessage(), resp);
		return true;
	}
}
