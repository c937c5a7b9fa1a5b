/*
 * After the superclass part, reads the "notifications" array and turns each element into an
 * OSPNotification through its static factory, keeping array order. No error is caught here, so any
 * failure propagates out of deserializeFrom.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.OSPNotification;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationHistoryResponse extends ResponseData implements IDeserializable {
	private List<OSPNotification> mNotifications;

	private void deserializeNotificationList(JSONObject aJSONObject) throws JSONException {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);

		// A missing "notifications" key throws JSONException to the caller and leaves
		// mNotifications as it was.
		JSONArray notificationJsonArray = aJSONObject.getJSONArray("notifications");
		// The list is assigned before the loop, so an exception on element i leaves elements 0 to
		// i-1 in mNotifications.
		mNotifications = new ArrayList<OSPNotification>();
		int count = notificationJsonArray.length();
		for (int i = 0; i < count; i++) {
			// Each element must be a JSON object; any other value fails the cast with a
			// ClassCastException.
			JSONObject notificationJsonObject = (JSONObject)notificationJsonArray.get(i);
			OSPNotification notification = OSPNotification.deserializeFromJson(notificationJsonObject);
			mNotifications.add(notification);
		}
	}

	@Override
	public void deserializeFrom(JSONObject aJSONObject) throws JSONException {
		super.deserializeFrom(aJSONObject);
		deserializeNotificationList(aJSONObject);
	}

	public List<OSPNotification> getNotifications() {
		return mNotifications;
	}
}
