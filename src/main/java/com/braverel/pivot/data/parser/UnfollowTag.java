/*
 * Unfollows a tag for the current user with a DELETE, naming the users resource, the user id, the
 * followedTags sub-resource and the equipment id. When the reply's errorCode is 0 it removes the
 * id from TagManager's followed tags and broadcasts CATEGORY_FOLLOWED_REFRESHED.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.parser.response.ResponseData;

public class UnfollowTag extends BaseHttpRequestTask<String, Void>{
    private String mEquipmentId = null;

    public UnfollowTag(Context context, final String equipmentId) {
        super(context);
        mEquipmentId = equipmentId;
    }

    @Override
    protected String getResourceType() {
        return "users";
    }

    @Override
    protected String getResourceTypeId() {
        return UserManager.getInstance().getUserIdAsString();
    }

    @Override
    protected String getSubResourceType() {
        return "followedTags";
    }

    @Override
    protected String getSubResourceTypeId() {
        // The equipment id from the constructor is the sub-resource id of the DELETE.
        return mEquipmentId;
    }

    @Override
    protected String getHttpMethod() {
        return "DELETE";
    }

    @Override
    protected boolean requestSuccess(Object jsonObj) {
        ResponseData response = (ResponseData) jsonObj;
        // Only errorCode 0 changes local state. Any other code leaves TagManager as it is and
        // sends no broadcast.
        if (response.getErrorCode() == 0) {
            TagManager.getInstance().removeFollowedTag(mEquipmentId);
            MyApplication.sendRefreshViewBroadcast(null, "com.braverel.pivot.ui.CATEGORY_FOLLOWED_REFRESHED");
        }
        // Returns false whether or not the unfollow succeeded.
        return false;
    }
}
