package com.braverel.pivot.data.parser.response;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The customer's device type group, sent as the number that keys a model's customer device types.
 */
public class CustomerTypeGroupResponse extends ResponseData {
    @JsonProperty("result")
    private int mResult;

    public int getResult() {
        return mResult;
    }
}
