/*
 * Fetches the current user's followed tags from the "users" resource. The user id is the resource
 * id and followedTags is the sub-resource. On a response with error code 0, the update time is
 * saved, the locally stored followed tags are replaced with the new list, and two broadcasts tell
 * the views that notification counts and followed data changed.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;
import android.content.Intent;

import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.parser.response.GetFollowedTagsResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFollowedWithNotification extends BaseHttpRequestTask<String, Void>
{
    private final static int API_VERSION = 3;

    public GetFollowedWithNotification(Context context)
    {
        super(context);
    }

    @Override
    protected String getResourceType() {
        return "users";
    }

    @Override
    protected String getResourceTypeId() {
        UserManager userMgr = UserManager.getInstance();
        // The resource id is the id of the user signed in when the request is built.
        return userMgr.getUserIdAsString();
    }

    @Override
    protected String getSubResourceType() {
        return "followedTags";
    }

    @Override
    protected Object parseResult(JSONObject json, ObjectMapper mapper) throws JSONException
    {
        GetFollowedTagsResponse responseData = null;

        if (json != null)
        {
            responseData = new GetFollowedTagsResponse();
            responseData.deserializeFrom(json);
        }

        return responseData;
    }

    @Override
    protected boolean requestSuccess(Object result) {
        // Casting a null result is allowed. The null check on the next line keeps getErrorCode
        // from being called on it.
        GetFollowedTagsResponse followedTagsRes = (GetFollowedTagsResponse)result;

        if(null != followedTagsRes && followedTagsRes.getErrorCode() == 0) {
            // update the last refresh time
            Config.saveTagDataUpdateTime("follow_last_updated_");

            //save data to database
            TagManager tagMgr = TagManager.getInstance();
            // Deleting before saving makes the local set match the server's list exactly. Tags the
            // user no longer follows are removed rather than kept beside the new ones.
            tagMgr.deleteFollowedTagsFromLocal();
            tagMgr.saveFollowedTagsData(followedTagsRes.getFollowedTags());

            //broadcast relative events
            Intent intent = new Intent("com.braverel.pivot.ACTION_NOTIFICATION_COUNT_CHANGED");
            mContext.sendBroadcast(intent);
            // False is returned whether or not the data was stored.
            MyApplication.sendRefreshViewBroadcast(null, "com.braverel.pivot.ui.CATEGORY_FOLLOWED_REFRESHED");
        }

        return false;
    }
}
