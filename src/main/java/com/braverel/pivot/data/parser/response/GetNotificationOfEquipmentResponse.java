/*
 * After the superclass part, reads the "notificationGroups" array and turns each element into an
 * OSPNotificationGroup filled by its own deserializeFrom, keeping array order. Errors are not
 * caught here and propagate out of deserializeFrom.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.FollowedTagData.OSPNotificationGroup;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationOfEquipmentResponse extends ResponseData implements IDeserializable {
	private List<OSPNotificationGroup> mNotificationGroups;

	private void deserializeNotificationGroupList(JSONObject aJSONObject) throws JSONException {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);

		// A missing key throws JSONException before the list is replaced, so mNotificationGroups
		// keeps its earlier value, null on a new object.
		JSONArray notificationGroupJsonArray = aJSONObject.getJSONArray("notificationGroups");
		// Assigned before the loop, so a failure on one group leaves the groups before it in the
		// list.
		mNotificationGroups = new ArrayList<OSPNotificationGroup>();

		int count = notificationGroupJsonArray.length();
		for (int i = 0; i < count; i++) {
			// A non-object element fails this cast with a ClassCastException.
			JSONObject notificationGroupJsonObject = (JSONObject)notificationGroupJsonArray.get(i);
			OSPNotificationGroup notificationGroup = new OSPNotificationGroup();
			notificationGroup.deserializeFrom(notificationGroupJsonObject);

			mNotificationGroups.add(notificationGroup);
		}
	}

	@Override
	public void deserializeFrom(JSONObject aJSONObject) throws JSONException {
		super.deserializeFrom(aJSONObject);
		deserializeNotificationGroupList(aJSONObject);
	}

	public List<OSPNotificationGroup> getNotificationGroups() {
		return mNotificationGroups;
	}
}
