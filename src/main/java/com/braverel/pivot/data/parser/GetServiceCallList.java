/*
 * Fetches a list of service calls. Its query values come as five string arguments to the task, and
 * the reply maps to GetServiceCallListResponse with Jackson.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.data.parser.response.GetServiceCallListResponse;
import com.braverel.pivot.data.parser.response.ResponseData;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetServiceCallList extends BaseHttpRequestTask<String, Void> {
	
	public static final int REQUEST_TYPE_HISTORY = 1;
	public static final int REQUEST_TYPE_UPCOMING = 2;
	
	public GetServiceCallList(Context context) {
		super(context);
	}
	
	@Override
	protected String getResourceType() {
		return "serviceCalls";
	}
	
	@Override
	protected void appendQueryStringParams(Map<String, String> qsParams,
			String... params) {
		// tag, filter, pageSize, lastServiceOrderId, requestType
		qsParams.put("tag", params[0]);
		// Arguments are read by position, and all five must be present or indexing throws
		// ArrayIndexOutOfBoundsException. For example, ("t","f","20","","1") sends tag=t,
		// filter=f, pageSize=20, an empty lastServiceOrderId and requestType=1.
		qsParams.put("filter", params[1]);
		qsParams.put("pageSize", params[2]);
		qsParams.put("lastServiceOrderId", params[3]);
		qsParams.put("requestType", params[4]);
	}
	
	@Override
	protected Object parseResult(JSONObject json, ObjectMapper mapper) throws IOException {
		if (json != null) { 
			return (ResponseData) mapper.readValue(json.toString(), GetServiceCallListResponse.class);
		}
		return null;
	}
	
}
