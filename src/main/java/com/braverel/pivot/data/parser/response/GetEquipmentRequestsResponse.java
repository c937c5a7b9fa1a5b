/*
 * Reply wrapper pairing an ARCEquipmentDetail under the Gson key "equipmentRequest" with
 * EquipmentData under "originalEquipmentDetail". Both are read-only after parsing.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.EquipmentData;

public class GetEquipmentRequestsResponse extends ResponseData {

    @SerializedName("equipmentRequest")
    private ARCEquipmentDetail equipmentRequest;

    @SerializedName("originalEquipmentDetail")
    private EquipmentData originalEquipmentDetail;

    public ARCEquipmentDetail getEquipmentRequest() {
        return equipmentRequest;
    }

    public EquipmentData getOriginalEquipmentDetail() {
        return originalEquipmentDetail;
    }

}
