/*
 * Reply wrapper reading the Jackson "tags" array into a list of EquipmentSummary entries, returned
 * by getFavoriteRecent.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.EquipmentSummary;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetCurrentFavoriteResponse extends ResponseData {

    public List<EquipmentSummary> getFavoriteRecent() {
        return mFavoriteRecent;
    }

    @JsonProperty("tags")
    private List<EquipmentSummary> mFavoriteRecent;
}
