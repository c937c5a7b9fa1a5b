/*
 * Fetches the configuration with a GET to ARCConfig, sending customer and location as query
 * parameters. parseResult turns the JSON reply into an ARCConfigurationResponse, which
 * requestSuccess then reads as a ResponseData. Only a zero error code reaches the listener with
 * the parsed response.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.data.parser.response.ARCConfigurationResponse;
import com.braverel.pivot.data.parser.response.ResponseData;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Get ARC required configuration
 */
public class GetARCConfig extends BaseHttpRequestTask<String, Void> {
    private int customer;
    private String location;
    private String requestID;
    private int type;

    public GetARCConfig(Context context, int customerID, String systemID, String requestID, int reqType) {
        super(context);
        this.requestID = requestID;
        this.type = reqType;
        this.customer = customerID;
        this.location = systemID;
    }
    @Override
    protected void appendQueryStringParams(Map<String, String> params, String... urls) {
        // The customer id is sent as decimal text; location is the system id given to the
        // constructor.
        params.put("customer" , String.valueOf(customer));
        params.put("location" , location);
    }
    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    protected String getResourceType() {
        return "ARCConfig";
    }

    @Override
    protected Object parseResult(JSONObject jsonObject, ObjectMapper mapper) throws IOException {
        if(jsonObject != null){
            // A null JSON object gives a null result, with no parse attempted.
            return mapper.readValue(jsonObject.toString(), ARCConfigurationResponse.class);
        }
        return null;
    }

    @Override
    protected boolean requestSuccess(Object response) {
        boolean isSuccess = false;
        ResponseData r = (ResponseData) response;

        // Returns false before the listener is called, so from this method onRequestEnd sees only
        // replies with error code 0.
        if (r.getErrorCode() != 0) {
            return isSuccess;
        }
        isSuccess = (r.getErrorCode() == 0) ? true : false;
        // The code is 0 here, so isSuccess is true, and the listener gets the reply's error
        // message field together with the whole response.
        mListener.onRequestEnd(this, isSuccess, r.getErrorMessage(), r);
        return true;
    }
}
