/*
 * Holds the single service call under "serviceCall"; the field is public, and getSingleCall
 * returns the same reference.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.ServiceCallData;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetSingleServiceCallResponse extends ResponseData{

	@JsonProperty("serviceCall")
	public ServiceCallData serviceCall;
	
	public ServiceCallData getSingleCall() {
		return serviceCall;
	}
}
