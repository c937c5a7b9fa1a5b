/*
 * Base model holding the two members every push carries, read from "type" and "userId". The "type"
 * value is the one PushNotificationInterfaceAdapter reads to choose the subclass, so it must match
 * that subclass.
 */
package com.braverel.pivot.push.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Base class for all push notifications messages.
 * @see IPushNotification
 */
public abstract class OSPushNotification implements IPushNotification {

    @SerializedName("type")
    private int mType;

    @SerializedName("userId")
    private int mUserId;

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public int getUserId() {
        return mUserId;
    }

    @Override
    public void setType(int notificationType) {
        mType = notificationType;
    }

    @Override
    public void setUserId(int userId) {
        mUserId = userId;
    }
}
