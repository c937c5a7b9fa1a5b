/*
 * Base for equipment notifications, holding the fields every kind shares. deserializeFromJson
 * picks the concrete subclass from the numeric notificationType and lets Jackson bind the whole
 * JSON object to it. Subclasses fix their type code in their constructor through the protected
 * setter.
 */
package com.braverel.pivot.data.model;

import org.codehaus.jackson.annotate.JsonProperty;
import lombok.SneakyThrows;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OSPNotification {

    /**
     * Type codes are compared against the JSON notificationType; 0, and any value not listed here,
     * has no subclass.
     */
    public static final int NOTIFICATION_TYPE_UNKNOWN = 0;
    public static final int NOTIFICATION_TYPE_LOCATION_CHANGE = 1;
    public static final int NOTIFICATION_TYPE_PM_RESCHEDULED = 2;
    public static final int NOTIFICATION_TYPE_SERVICE_CALL = 3;

    public static final String LOCATION_CHANGE = "LocationChanged";
    public static final String PM_DATE = "PMDateChanged";
    public static final String SERVICE_CALL = "ServiceCallStatusChanged";

    @JsonProperty("notificationType")
    private int notificationType;
    @JsonProperty("equipmentId")
    private String equipmentId;
    @JsonProperty("readStatus")
    private boolean readStatus;
    @JsonProperty("notificationTime")
    private long notificationTime;
    @JsonProperty("notificationId")
    private String notificationId;

    /**
     * Has no JSON annotation; it is set through setGroupId.
     */
    private String mGroupId;

    @SneakyThrows // Jackson's IOException is rethrown unchecked, as in SelectionFieldsTable.
    public static OSPNotification deserializeFromJson(final JSONObject data) throws JSONException{
        OSPNotification notification = null;
        int type = data.getInt("notificationType");
        ObjectMapper objectMapper = new ObjectMapper();
        // Keys in the payload that the chosen class does not declare are ignored instead of
        // failing the read.
        objectMapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
        switch (type){
            case NOTIFICATION_TYPE_LOCATION_CHANGE:
                notification = objectMapper.readValue(data.toString(), LocationChangeNotification.class);
                break;
            case NOTIFICATION_TYPE_PM_RESCHEDULED:
                notification = objectMapper.readValue(data.toString(), PMDateChangedNotification.class);
                break;
            case NOTIFICATION_TYPE_SERVICE_CALL:
                notification = objectMapper.readValue(data.toString(), ServiceCallStatusChangedNotification.class);
                break;
        }
        return notification;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getNotificationId(){
        return notificationId;
    }

    public long getNotificationTime(){
        return notificationTime;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public boolean isRead() {
        return readStatus;
    }

    public void setEquipmentId(String id) {
        this.equipmentId = id;
    }

    public void setGroupId(String id) {
        this.mGroupId = id;
    }

    public void setNotificationId(String id){
        this.notificationId = id;
    }

    public void setNotificationTime(long time){
        this.notificationTime = time;
    }

    /**
     * Called by subclass constructors so an instance built without JSON still carries its type
     * code.
     */
    protected void setNotificationType(int type) {
        this.notificationType = type;
    }

    public void setReadStatus(boolean status) {
        this.readStatus = status;
    }
}
