/*
 * Builds the notification dashboard from an org.json object: it reads the unread count, then turns
 * each element of the notifications array into an EquipmentNotification through that class's own
 * deserializeFrom, keeping array order.
 */
package com.braverel.pivot.data.model;

import com.braverel.pivot.data.parser.response.IDeserializable;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDashboard implements IDeserializable {
	@JsonProperty("unReadNumber")
	private int unReadNumber;
	@JsonProperty("notifications")
	private List<EquipmentNotification> notifications;
	@Override
	public void deserializeFrom(JSONObject jsonObject) throws JSONException {
		// getInt and getJSONArray throw JSONException when their key is missing, so both keys are
		// required. Each call replaces the previous list rather than appending to it.
		this.unReadNumber = jsonObject.getInt("unReadNumber");
		JSONArray array = jsonObject.getJSONArray("notifications");
		notifications = new ArrayList<EquipmentNotification>();
		int len = array.length();
		for(int i = 0 ; i< len ; i++){
			JSONObject json = (JSONObject) array.get(i);
			EquipmentNotification notification = new EquipmentNotification();
			notification.deserializeFrom(json);
			notifications.add(notification);
		}
	}
	public List<EquipmentNotification> getNotifications() {
		return notifications;
	}
	public int getUnReadNumber() {
		return unReadNumber;
	}

}
