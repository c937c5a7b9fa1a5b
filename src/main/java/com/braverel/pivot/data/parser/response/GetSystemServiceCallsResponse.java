/*
 * Maps the "serviceCalls" array of a response to ServiceCallData items, alongside the error fields
 * inherited from ResponseData.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.ServiceCallData;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetSystemServiceCallsResponse extends ResponseData {
    @JsonProperty("serviceCalls")
    private List<ServiceCallData> mServiceCalls;

    public List<ServiceCallData> getServiceCalls () {
        return mServiceCalls;
    }
}
