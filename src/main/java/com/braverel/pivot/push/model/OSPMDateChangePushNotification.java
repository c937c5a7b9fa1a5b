/*
 * Turns a preventative-maintenance date change push into a PMDateChangedNotification record. The
 * dates arrive as strings under "cDate" and "pDate" and are passed on without parsing.
 */
package com.braverel.pivot.push.model;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.OSPNotification;
import com.braverel.pivot.data.model.PMDateChangedNotification;

/**
 * The push notification which is resulted from an equipment's preventative maintenance date changed.
 * @see OSEquipmentAwarePushNotification
 */
public class OSPMDateChangePushNotification extends OSEquipmentAwarePushNotification {

    @SerializedName("cDate")
    private String mCurrentDate;

    @SerializedName("pDate")
    private String mPreDate;

    @Override
    public OSPNotification convertToOSPNotification()
    {
        // The current date becomes the record's next PM date and the previous date becomes its
        // prior PM date. The record starts unread and, as in the location case, the equipment name
        // is left out.
        PMDateChangedNotification notification = new PMDateChangedNotification();
        notification.setEquipmentId(getEquipmentId());
        notification.setNextPM(getCurrentDate());
        notification.setPrePMDate(getPreDate());
        notification.setNotificationId(getNotificationId());
        notification.setReadStatus(false);
        notification.setNotificationTime(getNotificationTime());
        return notification;
    }
    public String getCurrentDate() {
        return mCurrentDate;
    }

    public String getPreDate() {
        return mPreDate;
    }

    public void setCurrentDate(String mCurrentDate) {
        this.mCurrentDate = mCurrentDate;
    }

    public void setPreDate(String mPreDate) {
        this.mPreDate = mPreDate;
    }
}
