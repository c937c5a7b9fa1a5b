/*
 * Contract for objects that fill their own fields from an org.json JSONObject.
 */
package com.braverel.pivot.data.parser.response;

import org.json.JSONException;
import org.json.JSONObject;

public interface IDeserializable {
    void deserializeFrom (JSONObject jsonObject) throws JSONException;
}
