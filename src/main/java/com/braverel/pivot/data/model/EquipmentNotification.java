/*
 * Fills a tag number, a default image and a notification from a JSON object by hand through
 * IDeserializable. It uses org.json for the tag, Gson for the image and OSPNotification's own
 * parser for the notification. The Jackson annotations map the same three keys.
 */
package com.braverel.pivot.data.model;

import com.google.gson.Gson;
import com.braverel.pivot.data.parser.response.IDeserializable;

import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentNotification implements IDeserializable {
    @JsonProperty("defaultImage")
    private OSImageInfo defaultImage;

    @JsonProperty("notification")
    private OSPNotification notification;

    @JsonProperty("tagNumber")
    private String tagNumber;

    @Override
    public void deserializeFrom(JSONObject jsonObject) throws JSONException {
        this.tagNumber = jsonObject.getString("tagNumber");

        Gson gson = new Gson();
        // When the value is an object, getString returns its JSON text, and Gson then parses that
        // text into OSImageInfo.
        String defaultImageString = jsonObject.getString("defaultImage");
        this.defaultImage = gson.fromJson(defaultImageString, OSImageInfo.class);

        notification = OSPNotification.deserializeFromJson(jsonObject.getJSONObject("notification"));
    }

    public OSImageInfo getDefaultImage() {
        return defaultImage;
    }

    public OSPNotification getNotification() {
        return notification;
    }

    public String getTagNumber() {
        return tagNumber;
    }

    public void setDefaultImage(OSImageInfo defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void setNotification(OSPNotification notification) {
        this.notification = notification;
    }

    public void setTagNumber(String tagNumber) {
        this.tagNumber = tagNumber;
    }
}
