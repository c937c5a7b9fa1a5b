/*
 * Holds a list of service calls from "serviceCallList", a page size and the "lastServiceOrderId"
 * value, all named through Jackson annotations.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.ServiceCallData;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetServiceCallListResponse extends ResponseData {
	@JsonProperty("pageSize")
	private int mPageSize = 0;
	@JsonProperty("serviceCallList")
	private ArrayList<ServiceCallData> mServiceCallList;
	@JsonProperty("lastServiceOrderId")
	private String mLastServiceOrderId = "";

	public String getLastServiceCallId() {
		return this.mLastServiceOrderId;
	}

	public ArrayList<ServiceCallData> getServiceCallList() {
		return this.mServiceCallList;
	}
}
