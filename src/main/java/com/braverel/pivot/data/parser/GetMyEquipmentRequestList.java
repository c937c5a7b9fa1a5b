/*
 * Fetches one page of ARC equipment-request summaries with a GET. The request type, page and
 * session timestamp are given to the constructor and sent as query parameters. The Jackson mapper
 * binds the reply to MyEquipmentRequestSummaryResponse. On error code 0 the response is passed to
 * the listener and true is returned; any other code returns false.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.data.parser.response.MyEquipmentRequestSummaryResponse;
import com.braverel.pivot.data.parser.response.ResponseData;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetMyEquipmentRequestList extends BaseHttpRequestTask<String, Void>
{

    /**
     * These initializers run before the constructor body, which then replaces all three values
     * with its arguments. The defaults of 0, 10 and the current time therefore never reach the
     * query.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private Long sessionTimestamp = System.currentTimeMillis();

    private int type;

    @Override
    protected void appendQueryStringParams(Map<String, String> queryStringParams, String... params)
    {
        queryStringParams.put("type", String.valueOf(type));
        // A null session timestamp is sent as an empty string rather than omitted. For example,
        // type 1, index 2, size 10 and a null timestamp give type=1, sessionTimestamp= (empty),
        // pageIndex=2 and pageSize=10.
        queryStringParams.put("sessionTimestamp", sessionTimestamp == null ? "" : String.valueOf(sessionTimestamp));
        queryStringParams.put("pageIndex", String.valueOf(pageIndex));
        queryStringParams.put("pageSize", String.valueOf(pageSize));
    }

    public GetMyEquipmentRequestList(Context context, int type, int pageSize, int pageIndex, Long sessionTimestamp)
    {
        super(context);

        this.type = type;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        // This assigns even a null argument, so the caller fully decides the timestamp.
        this.sessionTimestamp = sessionTimestamp;
    }

    @Override
    protected String getHttpMethod()
    {
        return "GET";
    }

    @Override
    protected String getResourceType()
    {
        return "EquipmentRequests/ARCRequestSummary";
    }

    @Override
    protected Object parseResult(JSONObject json, ObjectMapper mapper) throws IOException {
        ResponseData retObj = null;

        if (json != null)
        {
            String jsonString = json.toString();
            retObj = mapper.readValue(jsonString, MyEquipmentRequestSummaryResponse.class);
        }

        return retObj;
    }

    @Override
    protected boolean requestSuccess(Object result)
    {
        //inform the updated list for each category.
        ResponseData responseData = (ResponseData) result;
        // A non-zero error code returns false before the listener is told anything.
        if (responseData.getErrorCode() != 0) {
            return false;
        }

        // The whole summary response reaches the listener as its payload.
        mListener.onRequestEnd(this, true, responseData.getErrorMessage(), responseData);

        return true;
    }
}
