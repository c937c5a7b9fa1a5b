/*
 * Gson-mapped count summary grouping three sections of a response: "arcRequest" and "serviceCall"
 * as TypedItems and "notifications" as a NotificationDashboard, plus the inherited error fields.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.NotificationDashboard;
import com.braverel.pivot.data.model.TypedItems;

public class MyEquipmentRequestCountResponse extends ResponseData {

    @SerializedName("arcRequest")
    private TypedItems arcRequest;

    @SerializedName("notifications")
    private NotificationDashboard notifications;

    @SerializedName("serviceCall")
    private TypedItems serviceCall;

    /**
     * Each of these getters returns null when its section is absent from the JSON.
     */
    public TypedItems getArcRequest() {
        return arcRequest;
    }

    public NotificationDashboard getNotifications() {
        return notifications;
    }

    public TypedItems getServiceCall() {
        return serviceCall;
    }
}
