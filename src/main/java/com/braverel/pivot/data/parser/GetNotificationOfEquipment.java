/*
 * Loads the notification groups for one followed equipment through the path users/{user
 * id}/followedTags/{equipment id}/notifications. On error code 0, the groups are stored in
 * TagManager under that equipment id. It then sends the same followed-refreshed broadcast that
 * GetFollowedWithNotification sends.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.parser.response.GetNotificationOfEquipmentResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves the notification groups of an equipment and updates its notification lists.
 */
public class GetNotificationOfEquipment extends BaseHttpRequestTask<Void, Void>
{
    private String mEquipmentId;

    public GetNotificationOfEquipment(Context context, String equipmentId)
    {
        super(context);
        this.mEquipmentId = equipmentId;
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> urlPathModifier)
    {
        String userId = UserManager.getInstance().getUserIdAsString();

        urlPathModifier.push(KeyValuePairs.create("users", userId));
        //notifications of equipment with mEquipmentId
        urlPathModifier.push(KeyValuePairs.create("followedTags", mEquipmentId));
        urlPathModifier.push(KeyValuePairs.create("notifications", null));
    }

    @Override
    protected Object parseResult(JSONObject json, ObjectMapper mapper) throws JSONException
    {
        GetNotificationOfEquipmentResponse retObj = new GetNotificationOfEquipmentResponse();
        retObj.deserializeFrom(json);
        return retObj;
    }

    @Override
    protected boolean requestSuccess(Object result)
    {
        // The cast succeeds on null, and the null test on the next line comes before the error
        // code is read.
        GetNotificationOfEquipmentResponse responseObj = (GetNotificationOfEquipmentResponse) result;

        if (result != null && responseObj.getErrorCode() == 0)
        {
            //get notification groups success
            TagManager.getInstance().setNotificationsOfEquipment(mEquipmentId, responseObj.getNotificationGroups());

            MyApplication.sendRefreshViewBroadcast(null, "com.braverel.pivot.ui.CATEGORY_FOLLOWED_REFRESHED");
        }

        // False is returned whether or not the groups were stored.
        return false;
    }
}
