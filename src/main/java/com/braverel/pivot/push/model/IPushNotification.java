package com.braverel.pivot.push.model;

/**
 * This interface is the base interface for all push notification from server to company user.
 */
public interface IPushNotification {
    /**
     * Get push notification type.
     * @return int value. @see {@link OSPushNotificationType}
     */
    int getType();

    /**
     * Get receiver user id.
     * @return user id
     */
    int getUserId();

    /**
     * Set push notification type.
     * @param notificationType notification type to set
     */
    void setType(int notificationType);

    /**
     * Set receiver user id.
     * @param userId user id to set
     */
    void setUserId(int userId);
}
