package com.braverel.pivot.push.model;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.OSPNotification;

/**
 * The Reservation operations notification.
 */
public class OSReservationPushNotification extends OSEquipmentAwarePushNotification {
    /**
     * The constant Operations.
     */
    public static final int OPERATION_ADD = 0;
    public static final int OPERATION_UPDATE = 1;
    public static final int OPERATION_DELETE = 2;


    @SerializedName("reservationId")
    private int reservationId;

    @SerializedName("sDate")
    private long mStartDate;

    @SerializedName("eDate")
    private long mEndDate;

    @SerializedName("Operation")
    private int mOperation;


    /**
     * Gets end date.
     *
     * @return the end date
     */
    public long getEndDate() {
        return mEndDate;
    }

    /**
     * Gets operation.
     *
     * @return the operation
     */
    public int getOperation() {
        return mOperation;
    }

    /**
     * Gets reservation id.
     *
     * @return the reservation id
     */
    public int getReservationId() {
        return reservationId;
    }

    /**
     * Gets start date.
     *
     * @return the start date
     */
    public long getStartDate() {
        return mStartDate;
    }

    /**
     * Sets end date.
     *
     * @param endDate the end date
     */
    public void setEndDate(long endDate) {
        mEndDate = endDate;
    }

    /**
     * Sets operation.
     *
     * @param operation the operation
     */
    public void setOperation(int operation) {
        mOperation = operation;
    }

    /**
     * Sets reservation id.
     *
     * @param reservationId the reservation id
     */
    public void setReservationId(int reservationId) {
        this.reservationId = reservationId;
    }

    /**
     * Sets start date.
     *
     * @param startDate the start date
     */
    public void setStartDate(long startDate) {
        mStartDate = startDate;
    }

    @Override
    public OSPNotification convertToOSPNotification() {
        // Reservation notifications have no stored notification counterpart.
        return null;
    }
}
