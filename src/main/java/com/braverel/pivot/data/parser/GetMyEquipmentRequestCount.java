/*
 * Fetches the ARC equipment-request total count with a GET. The Jackson mapper binds it to
 * MyEquipmentRequestCountResponse. On error code 0, the task reports the response to its listener
 * itself and returns true. Any other code returns false without calling the listener.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import java.io.IOException;

import com.braverel.pivot.data.parser.response.MyEquipmentRequestCountResponse;
import com.braverel.pivot.data.parser.response.ResponseData;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class GetMyEquipmentRequestCount extends BaseHttpRequestTask<String, Void>
{

    public GetMyEquipmentRequestCount(Context context)
    {
        super(context);
    }

    @Override
    protected String getHttpMethod()
    {
        return "GET";
    }

    @Override
    protected String getResourceType()
    {
        return "EquipmentRequests/ARCRequestTotalCount";
    }

    @Override
    protected Object parseResult(JSONObject json, ObjectMapper mapper) throws IOException {
        ResponseData retObj = null;

        if (json != null)
        {
            String jsonString = json.toString();
            // A null json leaves retObj null.
            retObj = mapper.readValue(jsonString, MyEquipmentRequestCountResponse.class);
        }

        return retObj;
    }

    @Override
    protected boolean requestSuccess(Object result)
    {
        //inform the updated count for each category.
        ResponseData responseData = (ResponseData) result;
        // Only a zero error code counts as success. The listener is not called from here on any
        // other code.
        if (responseData.getErrorCode() != 0) {
            return false;
        }

        // The response object goes to the listener as the payload, along with the server's error
        // message.
        mListener.onRequestEnd(this, true, responseData.getErrorMessage(), responseData);

        return true;
    }
}
