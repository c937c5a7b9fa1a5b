/*
 * Reads the "typedNotifications" object into a map from notification type to
 * NotificationDashboard. Only three type keys are looked up: LocationChanged, PMDateChanged and
 * ServiceCallStatusChanged. Each one present is parsed into its own dashboard and stored under the
 * same key, and any other key in the object is ignored.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.NotificationDashboard;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationsResponse extends ResponseData implements IDeserializable {
	/**
	 * Null when the reply has no "typedNotifications"; otherwise a map with zero to three entries.
	 * Example: {"typedNotifications":{"PMDateChanged":{},"Other":{}}} gives one entry, under
	 * "PMDateChanged".
	 */
	@JsonProperty("typedNotifications")
	private Map<String, NotificationDashboard> typedNotifications;

	private void deserializeNotificationGroupList(JSONObject aJSONObject) throws JSONException {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);

        // The has() check guards the whole block, so an absent object is not an error, and the map
        // is left null rather than empty.
        if(aJSONObject.has("typedNotifications")){
            JSONObject notificationGroupJsonObject = (JSONObject)aJSONObject.getJSONObject("typedNotifications");
            // A new map on each call, so parsing twice keeps no entries from the earlier reply.
            typedNotifications=new HashMap<>();
            if(notificationGroupJsonObject.has("LocationChanged")){
                // The value must be a JSON object. A type key holding anything else fails the
                // cast, and the exception ends deserializeFrom, keeping only the entries put
                // before it.
                JSONObject typeNotifObj=(JSONObject)notificationGroupJsonObject.get("LocationChanged");
                NotificationDashboard notificationArr= new NotificationDashboard();
                notificationArr.deserializeFrom(typeNotifObj);
                typedNotifications.put("LocationChanged",notificationArr);
            }
            if(notificationGroupJsonObject.has("PMDateChanged")){
                JSONObject typeNotifObj=(JSONObject)notificationGroupJsonObject.get("PMDateChanged");
                NotificationDashboard notificationArr= new NotificationDashboard();
                notificationArr.deserializeFrom(typeNotifObj);
                typedNotifications.put("PMDateChanged",notificationArr);
            }
            if(notificationGroupJsonObject.has("ServiceCallStatusChanged")){
                JSONObject typeNotifObj=(JSONObject)notificationGroupJsonObject.get("ServiceCallStatusChanged");
                NotificationDashboard notificationArr= new NotificationDashboard();
                notificationArr.deserializeFrom(typeNotifObj);
                typedNotifications.put("ServiceCallStatusChanged",notificationArr);
            }
        }
	}

	@Override
	public void deserializeFrom(JSONObject aJSONObject) throws JSONException {
		super.deserializeFrom(aJSONObject);
		deserializeNotificationGroupList(aJSONObject);
	}

	public Map<String, NotificationDashboard> getTypedNotifications() {
		return typedNotifications;
	}
}
