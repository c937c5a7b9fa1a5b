/*
 * Turns a location-change push into a stored LocationChangeNotification, with the current and
 * previous location names read from "cLName" and "pLName".
 */
package com.braverel.pivot.push.model;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.LocationChangeNotification;
import com.braverel.pivot.data.model.OSPNotification;

/**
 * The push notification which is resulted from location of equipment changed on server
 * @see OSEquipmentAwarePushNotification
 */
public class OSLocationChangePushNotification extends OSEquipmentAwarePushNotification {

    /**
     * Both names stay null when their keys are missing from the JSON, and are then copied into the
     * record as null.
     */
    @SerializedName("cLName")
    private String mCurrentLocationName;

    @SerializedName("pLName")
    private String mPreLocationName;

    @Override
    public OSPNotification convertToOSPNotification()
    {
        // Each converted record starts unread. The current name becomes the new location and the
        // previous name becomes the previous location; the equipment name is not carried over.
        LocationChangeNotification notification = new LocationChangeNotification();
        notification.setReadStatus(false);
        notification.setNotificationId(getNotificationId());
        notification.setEquipmentId(getEquipmentId());
        notification.setNewLocationName(getCurrentLocationName());
        notification.setPreviousLocationName(getPreLocationName());
        notification.setNotificationTime(getNotificationTime());
        return notification;
    }


    public String getCurrentLocationName() {
        return mCurrentLocationName;
    }

    public String getPreLocationName() {
        return mPreLocationName;
    }

    public void setCurrentLocationName(String mCurrentLocationName) {
        this.mCurrentLocationName = mCurrentLocationName;
    }

    public void setPreLocationName(String mPreLocationName) {
        this.mPreLocationName = mPreLocationName;
    }
}
