/*
 * Builds a paged request for the components of one system. The constructor stores the system id,
 * the id of the last component already received and a page size, which defaults to 20. The base
 * task reads these back through appendQueryStringParams and names the resource with the two type
 * hooks. parseResult then binds the returned JSON to a GetSystemComponentsResponse with Jackson.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.data.parser.response.GetSystemComponentsResponse;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetSystemComponents extends BaseHttpRequestTask<Void, Void> {

	private String mLatestTag;
	private int mPageSize;
	private String mSystemId;

	public GetSystemComponents(Context c, String systemId, String nextPageString) {
		this(c, systemId, nextPageString, 20);
	}

	public GetSystemComponents(Context c, String systemId, String nextPageString, int page_size) {
		super(c);
		this.mSystemId = systemId;
		this.mLatestTag = nextPageString;
		this.mPageSize = page_size;
	}

	@Override
	protected void appendQueryStringParams(Map<String, String> params, Void... unused) {
		// The cursor passed to the constructor goes out as lastComponentId, so the caller pages
		// forward by passing the id of the last component it already holds.
		params.put("lastComponentId", mLatestTag);
		params.put("pageSize", Integer.toString(mPageSize));
		params.put("id", mSystemId);
	}

	@Override
	protected String getResourceType() {
		return "system";
	}

	@Override
	protected String getSubResourceType() {
		return "components";
	}

	@Override
	protected Object parseResult(JSONObject result, ObjectMapper mapper) throws IOException {
		// The JSONObject is turned back into text because Jackson's ObjectMapper reads from a
		// string, not from org.json objects.
		return mapper.readValue(result.toString(), GetSystemComponentsResponse.class);
	}
}
