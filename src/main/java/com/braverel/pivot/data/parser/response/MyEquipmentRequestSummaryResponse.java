/*
 * Gson-mapped page of EquipmentRequestSummary items, with the total record count and a session
 * timestamp.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.EquipmentRequestSummary;

import java.util.List;

public class MyEquipmentRequestSummaryResponse extends ResponseData {

    @SerializedName("items")
    private List<EquipmentRequestSummary> items;

    @SerializedName("totalRecordCount")
    private int totalRecordCount;

    /**
     * Boxed Long, so a missing "sessionTimestamp" shows up as null, unlike totalRecordCount, which
     * stays 0.
     */
    @SerializedName("sessionTimestamp")
    private Long sessionTimestamp;

    public List<EquipmentRequestSummary> getItems() {
        return items;
    }

    public Long getSessionTimestamp() {
        return sessionTimestamp;
    }

    public int getTotalRecordCount() {
        return totalRecordCount;
    }
}
