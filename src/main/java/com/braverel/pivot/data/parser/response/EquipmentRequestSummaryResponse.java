/*
 * Reply wrapper that reads the Gson key "equipmentRequest" as a list of EquipmentRequestSummary
 * entries, exposed read-only through getRequests.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.EquipmentRequestSummary;

import java.util.List;

public class EquipmentRequestSummaryResponse extends ResponseData {

    @SerializedName("equipmentRequest")
    private List<EquipmentRequestSummary> requests;

    public List<EquipmentRequestSummary> getRequests() {
        return this.requests;
    }
}
