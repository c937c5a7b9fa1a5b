/*
 * Jackson-mapped tag search result: an integer "category" and the list of EquipmentSummary items
 * under "equipments", plus the inherited error fields.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.EquipmentSummary;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class SearchTagResponse extends ResponseData {
    @JsonProperty("category")
    private int mCategoty;
    @JsonProperty("equipments")
    private List<EquipmentSummary> mEquipments;

    public int getCategoty () {
        return mCategoty;
    }

    public List<EquipmentSummary> getEquipments () {
        return mEquipments;
    }
}
