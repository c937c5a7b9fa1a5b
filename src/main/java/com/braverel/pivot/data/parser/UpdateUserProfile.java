/*
 * PUTs the UserProfile given at construction to the current user's profile sub-resource. In
 * requestSuccess it then calls UserManager's updateUserProfile.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.data.model.UserProfile;

public class UpdateUserProfile extends BaseHttpRequestTask<UserProfile, Void>{
    private UserProfile mProfile;

    public UpdateUserProfile(Context context, UserProfile profile) {
        super(context);
        mProfile = profile;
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
        return "profile";
    }
    @Override
    protected String getHttpMethod() {
        return "PUT";
    }
    @Override
    protected Object getRequestBody(UserProfile... params) {
        // The varargs params are ignored, and the constructor's profile is the body.
        return mProfile;
    }
    @Override
    protected boolean requestSuccess(Object jsonObj) {
        // Runs before the base check and never looks at the response, so updateUserProfile is
        // called whatever the result holds.
        UserManager.getInstance().updateUserProfile();
        return super.requestSuccess(jsonObj);
    }
}
