/*
 * Model for a change in a service call's status, chosen for type 3, which converts itself into a
 * ServiceCallStatusChangedNotification record. The status codes, job type and order number arrive
 * as strings, along with display names for both statuses.
 */
package com.braverel.pivot.push.model;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.OSPNotification;
import com.braverel.pivot.data.model.ServiceCallStatusChangedNotification;

public class OSServiceCallStatusChangePushNotification extends OSEquipmentAwarePushNotification {

    @SerializedName("jType")
    private String mJobType;

    @SerializedName("orderNumber")
    private String mOrderNumber;

    /**
     * These keys match those of the conversation status model but hold strings here. Each class is
     * deserialized on its own, so the differing types do not clash.
     */
    @SerializedName("cStatus")
    private String mCurrentStatus;

    @SerializedName("pStatus")
    private String mPreStatus;

    /**
     * The two display-name fields have getters but no setters in this class, so their values come
     * from the JSON keys through Gson.
     */
    @SerializedName("pStatusDisplayName")
    private String pStatusDisplayName;

    @SerializedName("cStatusDisplayName")
    private  String cStatusDisplayName;

    @Override
    public OSPNotification convertToOSPNotification()
    {
        // Raw status codes fill the repair-status fields and display names fill the state-name
        // fields. The order number becomes the service call order id, the record starts unread,
        // and the equipment name is not copied.
        ServiceCallStatusChangedNotification notification = new ServiceCallStatusChangedNotification();
        notification.setJobType(getJobType());
        notification.setCurrrentRepairStatus(getCurrentStatus());
        notification.setPreRepairStatus(getPreStatus());
        notification.setServiceCallOrderId(getOrderNumber());
        notification.setNotificationId(getNotificationId());
        notification.setEquipmentId(getEquipmentId());
        notification.setReadStatus(false);
        notification.setNewStateName(getcStatusDisplayName());
        notification.setPreviousStateName(getpStatusDisplayName());
        notification.setNotificationTime(getNotificationTime());
        return notification;
    }

    public String getCurrentStatus() {
        return mCurrentStatus;
    }

    public String getJobType() {
        return mJobType;
    }

    public String getOrderNumber() {
        return mOrderNumber;
    }

    public String getPreStatus() {
        return mPreStatus;
    }

    public String getcStatusDisplayName() {
        return cStatusDisplayName;
    }

    public String getpStatusDisplayName() {
        return pStatusDisplayName;
    }

    public void setCurrentStatus(String currentStatus) {
        mCurrentStatus = currentStatus;
    }

    public void setJobeType(String jobeType) {
        mJobType = jobeType;
    }

    public void setOrderNumber(String orderNumber) {
        mOrderNumber = orderNumber;
    }

    public void setPreStatus(String preStatus) {
        mPreStatus = preStatus;
    }
}
