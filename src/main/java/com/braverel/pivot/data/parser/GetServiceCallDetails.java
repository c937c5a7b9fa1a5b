/*
 * Fetches one service call by its service order id and maps the reply to
 * GetSingleServiceCallResponse with Jackson. Instead of pushing path segments, it gives the base
 * task the resource type serviceCalls and the order id as the resource id.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.data.parser.response.GetSingleServiceCallResponse;
import com.braverel.pivot.data.parser.response.ResponseData;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetServiceCallDetails extends BaseHttpRequestTask<Void, Void> {

	private String mServiceOrderId;
	
	public GetServiceCallDetails(Context context, String serviceOrderId) {
		super(context);
		mServiceOrderId = serviceOrderId;
	}
	
	@Override
	protected String getResourceType() {
		return "serviceCalls";
	}
	
	@Override
	protected String getResourceTypeId() {
		return mServiceOrderId;
	}

	@Override
	protected Object parseResult(JSONObject json, ObjectMapper mapper) throws IOException {
		// A null JSON body yields null rather than an empty response.
		if (json != null) { 
			return (ResponseData) mapper.readValue(json.toString(), GetSingleServiceCallResponse.class);
		}
		return null;
	}

}
