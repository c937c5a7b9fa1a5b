/*
 * PUTs the list of push notification setting items for the current user. The path is built in
 * appendUrlPath from three queue entries: users with the user id, then profile, then
 * pushNotificationSettings. The list is sent as the body unchanged.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.FastQueue;
import com.braverel.pivot.data.model.OSPushSettingsItem;

import java.util.List;

public class SavePushNotificationSettings extends BaseHttpRequestTask<Void, Void>{
    private List<OSPushSettingsItem> mSettingsItems;

    public SavePushNotificationSettings(Context context, List<OSPushSettingsItem> mSettings) {
        super(context);
        mSettingsItems = mSettings;
    }

    @Override
    protected void appendUrlPath(FastQueue<KeyValuePairs> paramKeyValueQueue) {
        // The user id is read from UserManager each time appendUrlPath runs, not captured in the
        // constructor.
        paramKeyValueQueue.push(KeyValuePairs.create("users", UserManager.getInstance().getUserIdAsString()));
        paramKeyValueQueue.push(KeyValuePairs.create("profile", null));
        paramKeyValueQueue.push(KeyValuePairs.create("pushNotificationSettings", null));
    }

    @Override
    protected String getHttpMethod() {
        return "PUT";
    }

    @Override
    protected Object getRequestBody(Void... params) {
        // The list kept by the constructor is returned as is, so a null list gives a null body.
        return mSettingsItems;
    }
}
