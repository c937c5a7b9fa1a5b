/*
 * Fetches the user's service calls from "serviceCalls/favorites" as a paged list. Every query
 * value comes from the positional string params, and the Jackson mapper binds the reply to
 * GetMyServiceCallListResponse. A null body gives null.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.data.parser.response.GetMyServiceCallListResponse;
import com.braverel.pivot.data.parser.response.ResponseData;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetMyServiceCallList extends BaseHttpRequestTask<String, Void>
{

    /**
     * Values for the requestType parameter. They must be passed as strings in params[3], for
     * example "2" for upcoming calls.
     */
    public static final int REQUEST_TYPE_HISTORY = 1;
    public static final int REQUEST_TYPE_UPCOMING = 2;

    public GetMyServiceCallList(Context context)
    {
        super(context);
    }

    @Override
    protected void appendQueryStringParams(Map<String, String> queryStringParams, String... params)
    {
        // The params must hold at least five strings, in this order: userId, pageSize, pageIndex,
        // requestType, sessionTimestamp. Fewer than five throws ArrayIndexOutOfBoundsException
        // here.
        queryStringParams.put("userId", params[0]);
        queryStringParams.put("pageSize", params[1]);
        queryStringParams.put("pageIndex", params[2]);
        queryStringParams.put("requestType", params[3]);
        queryStringParams.put("sessionTimestamp", params[4]);
    }

    @Override
    protected String getResourceType()
    {
        return "serviceCalls/favorites";
    }

    @Override
    protected Object parseResult(JSONObject json, ObjectMapper mapper) throws IOException {
        ResponseData retObj = null;

        if (json != null)
        {
            String jsonString = json.toString();
            retObj = mapper.readValue(jsonString, GetMyServiceCallListResponse.class);
        }

        return retObj;
    }
}
