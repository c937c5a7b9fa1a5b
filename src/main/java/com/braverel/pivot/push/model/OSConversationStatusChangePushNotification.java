/*
 * Model for a chat conversation status change, chosen for type 6. The current and previous
 * statuses arrive as integers under "cStatus" and "pStatus", along with the inherited conversation
 * id.
 */
package com.braverel.pivot.push.model;

import com.google.gson.annotations.SerializedName;

public class OSConversationStatusChangePushNotification extends OSChatPushNotification {

    @SerializedName("cStatus")
    private int mCurrentStatus;

    @SerializedName("pStatus")
    private int mPreStatus;

    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    public int getPreStatus() {
        return mPreStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        mCurrentStatus = currentStatus;
    }

    public void setPreStatus(int preStatus) {
        mPreStatus = preStatus;
    }


}
