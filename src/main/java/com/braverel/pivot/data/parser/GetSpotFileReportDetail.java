/*
 * Fetches one report of the current user by numeric id with an explicit GET, naming users, the
 * user id, reports and the report id through the resource getters. The reply maps to
 * GetSpotFileReportDetailResponse. On a zero error code, requestSuccess notifies mListener itself
 * and returns true; for any other code it returns false.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.data.parser.response.GetSpotFileReportDetailResponse;
import com.braverel.pivot.data.parser.response.ResponseData;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetSpotFileReportDetail extends BaseHttpRequestTask<String, Void> {

	private int reportId;

	public GetSpotFileReportDetail(Context context, int reportId) {
		super(context);
		this.reportId = reportId;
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
		return "reports";
	}

	@Override
	protected String getSubResourceTypeId() {
		// The int id becomes its decimal text; for example, 42 becomes "42".
		return String.valueOf(reportId);
	}

	@Override
	protected String getHttpMethod() {
		return "GET";
	}

	@Override
	protected Object parseResult(JSONObject json, ObjectMapper mapper) throws IOException {
		if (json != null) {
			return (GetSpotFileReportDetailResponse) mapper.readValue(json.toString(),
					GetSpotFileReportDetailResponse.class);
		}
		
		return null; // parse error
	}
	
	@Override
	protected boolean requestSuccess(Object obj) {
		ResponseData resp = (GetSpotFileReportDetailResponse) obj;

		if (resp.getErrorCode() != 0) {
			return false;
		}

		// The listener receives success true, the server's error message and the response object
		// itself.
		mListener.onRequestEnd(this, true, resp.getErrorMessage(), resp);
		return true;
	}
}
