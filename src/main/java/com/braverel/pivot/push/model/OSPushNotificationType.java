package com.braverel.pivot.push.model;

/**
 * All types of notification from server to user client.
 */
public class OSPushNotificationType {

    /**
     * The constant LOACATION_CHANGED.
     */
    public static final int LOACATION_CHANGED = 1;
    /**
     * The constant PMDATE_CHANGED.
     */
    public static final int PMDATE_CHANGED = 2;
    /**
     * The constant SERVICE_CALL_STATUS_CHANGED.
     */
    public static final int SERVICE_CALL_STATUS_CHANGED = 3;
    /**
     * The constant CHAT_MESSAGE_RECEIVED.
     */
    public static final int CHAT_MESSAGE_RECEIVED = 4;
    /**
     * Reservation added, updated or deleted.
     */
    public static final int RESERVATION_STATUS_CHANGED = 5;
    /**
     * Conversation status changed.
     * */
    public static final int CHAT_CONVERSATION_STATUS_CHANGED = 6;



    private OSPushNotificationType() {

    }
}
