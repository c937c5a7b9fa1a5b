/*
 * Fetches the notification history for one equipment for the current user, filtered by a numeric
 * type. The path is built from three segments: users with the user id, notifications with the
 * equipment id, and history. The reply is filled through
 * GetNotificationHistoryResponse.deserializeFrom.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.parser.response.GetNotificationHistoryResponse;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is to retrieve notification history.
 */
public class GetNotificationHistory extends BaseHttpRequestTask<Void, Void>
{
    private String mEquipmentId;
    private int type;

    public GetNotificationHistory(Context context, String equipmentId, int type)
    {
        super(context);
        this.mEquipmentId = equipmentId;
        this.type = type;
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> urlPathModifier)
    {
        // The user id is read when the path is built, so it belongs to whoever is signed in at
        // that moment.
        String userId = UserManager.getInstance().getUserIdAsString();

        urlPathModifier.push(KeyValuePairs.create("users", userId));
        // The equipment id is the id of the notifications segment, and history follows it without
        // an id.
        urlPathModifier.push(KeyValuePairs.create("notifications", mEquipmentId));
        urlPathModifier.push(KeyValuePairs.create("history", null));
    }

    @Override
    protected void appendQueryStringParams(Map<String, String> queryStringParams, Void... params)
    {
        // The type is sent as its decimal string.
        queryStringParams.put("type", String.valueOf(type));
    }

    @Override
    protected Object parseResult(JSONObject json, ObjectMapper mapper) throws JSONException
    {
        // A new response object is created and filled by deserializeFrom, and that object is what
        // is returned.
        GetNotificationHistoryResponse retObj = new GetNotificationHistoryResponse();
        retObj.deserializeFrom(json);
        return retObj;
    }
}
