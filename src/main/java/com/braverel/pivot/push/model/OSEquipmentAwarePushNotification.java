/*
 * Shared base for notifications tied to one equipment item. It holds the equipment id and name,
 * the notification id and the notification time, read from "eId", "eName", "nId" and "nTime", and
 * requires each subclass to turn itself into an OSPNotification record.
 */
package com.braverel.pivot.push.model;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.OSPNotification;

/**
 * This class is the abstract model class for all the push notifications which associate with a certain equipment.
 * @see IPushNotification
 */
public abstract class OSEquipmentAwarePushNotification extends OSPushNotification {

    @SerializedName("eId")
    private String mEquipmentId;

    @SerializedName("eName")
    private String mEquipmentName;

    @SerializedName("nId")
    private String mNotificationId;

    @SerializedName("nTime")
    private long mNotificationTime;

    /**
     * Subclasses copy these shared fields into the record they build. The reservation subclass
     * returns null, so callers must check the result.
     */
    public abstract OSPNotification convertToOSPNotification();

    public String getEquipmentId() {
        return mEquipmentId;
    }

    public String getEquipmentName() {
        return StrUtil.strNotNull(mEquipmentName);
    }

    public String getNotificationId() {
        return mNotificationId;
    }

    public long getNotificationTime() {
        return mNotificationTime;
    }

    public void setEquipmentId(String equipmentId) {
        this.mEquipmentId = equipmentId;
    }

    public void setEquipmentName(String equipmentName) {
        this.mEquipmentName = equipmentName;
    }

    public void setNotificationId(String notificationId) {
        this.mNotificationId = notificationId;
    }

    public void setmNotificationTime(long notificationTime) {
        this.mNotificationTime = notificationTime;
    }
}
