/*
 * Builds a paged request for the service calls of one system. The constructor takes the listener
 * that receives the outcome, the system id, the id of the last service call already received and a
 * page size, which defaults to 20. appendQueryStringParams sends those three values, and the two
 * type hooks name the resource. parseResult binds the reply to a GetSystemServiceCallsResponse
 * with Jackson.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.data.parser.response.GetSystemServiceCallsResponse;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetSystemServiceCalls extends BaseHttpRequestTask<Void, Void> {
	
	private int mPageSize;
	private String mLatestServiceCall;
	private String mSystemId;
	
	public GetSystemServiceCalls(Context c, HttpRequestListener listener, String systemId, String nextPageString) {
		// The short form forwards the same listener and uses a page size of 20.
		this(c, listener, systemId, nextPageString, 20);
	}
	
	public GetSystemServiceCalls(Context c, HttpRequestListener listener, String systemId, String nextPageString, int page_size) {
		super(c);
		// The listener is attached here, so callers need not call setHttpRequestListener
		// themselves.
		setHttpRequestListener(listener);
		this.mSystemId = systemId;
		this.mPageSize = page_size;
		this.mLatestServiceCall = nextPageString;
	}

	@Override
	protected void appendQueryStringParams(Map<String, String> params, Void... unused) {
		// Paging works like the components request: pass the last service call id from the
		// previous page to get the next one.
		params.put("lastServiceCallId", mLatestServiceCall);
		params.put("pageSize", Integer.toString(mPageSize));
		params.put("id", mSystemId);
	}

	@Override
	protected String getResourceType() {
		return "system";
	}

	@Override
	protected String getSubResourceType() {
		return "serviceCalls";
	}
	
	@Override
	protected Object parseResult(JSONObject result, ObjectMapper mapper) throws IOException {
		return mapper.readValue(result.toString(), GetSystemServiceCallsResponse.class);
	}
}
