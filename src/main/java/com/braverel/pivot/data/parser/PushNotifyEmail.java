/*
 * Sends a PUT to the Notify segment under EquipmentRequests, keyed by the request id. The request
 * type and notify type are sent as decimal query values. All three values are fixed at
 * construction.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.common.FastQueue;

import java.util.Map;

public class PushNotifyEmail extends BaseHttpRequestTask<Void, Void> {
	private final int notifyType;
	private final int requestType;
	private final String requestId;
		
	public PushNotifyEmail(Context c, String id, int reqType, int notType) {
		super(c);
		this.requestId = id;
		this.requestType = reqType;
		this.notifyType = notType;
	}

	@Override
	protected void appendQueryStringParams(Map<String, String> params, Void... unused) {
		// Both integers are written as decimal text, so for example a type of 2 becomes "2".
		params.put("type", String.valueOf(requestType));
		params.put("notifyType", String.valueOf(notifyType));
	}

    @Override
    protected void appendUrlPath(FastQueue<BaseHttpRequestTask.KeyValuePairs> result) {
        // The request id keys the EquipmentRequests segment, and Notify follows with no id.
        result.push(KeyValuePairs.create("EquipmentRequests", requestId));
        result.push(KeyValuePairs.create("Notify", null));
    }

	@Override
	protected String getHttpMethod() {
		return "PUT";
	}
}
