/*
 * Reads the "followedTags" array into a list of FollowedTagData, parsing each element with its own
 * deserializeFrom and keeping array order.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.FollowedTagData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFollowedTagsResponse extends ResponseData {
    private List<FollowedTagData> mFollowedTagList;

    public GetFollowedTagsResponse() {
    }

    @Override
    public void deserializeFrom(JSONObject aJSONObject) throws JSONException {
        super.deserializeFrom(aJSONObject);

        try {
            JSONArray followedTagJsonArray = aJSONObject.getJSONArray("followedTags");
            // The list is created before the loop, so a bad element leaves the elements before it
            // in the list. A missing array leaves the list null.
            mFollowedTagList = new ArrayList<FollowedTagData>();
            int count = followedTagJsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject followedTagJsonObject = followedTagJsonArray.getJSONObject(i);
                FollowedTagData followedTagData = new FollowedTagData();
                followedTagData.deserializeFrom(followedTagJsonObject);
                mFollowedTagList.add(followedTagData);
            }
        } catch (Exception e) {
            OSLog.i("Error occured while parse followed tags.", e);
            // Sets -1 only when the superclass left the code at 0, so callers see a failure while
            // any nonzero code already set is kept.
            if (this.getErrorCode() == 0) {
                this.setErrorCode(-1);
            }
        }
    }

    public List<FollowedTagData> getFollowedTags() {
        return this.mFollowedTagList;
    }
}
