/*
 * Reply wrapper pairing an equipment request with the equipment's original detail, both read from
 * their own Gson keys.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.parser.EquipmentADCRequest;

public class GetEquipmentRequestsDeleteResponse extends ResponseData {
    /**
     * Typed as EquipmentADCRequest.DeleteEquipmentRequestBody rather than as a separate response
     * model.
     */
    @SerializedName("equipmentRequest")
    private EquipmentADCRequest.DeleteEquipmentRequestBody equipmentRequest;

    @SerializedName("originalEquipmentDetail")
    private EquipmentData originalEquipmentDetail;

    public EquipmentADCRequest.DeleteEquipmentRequestBody getEquipmentRequest() {
        return equipmentRequest;
    }

    public EquipmentData getOriginalEquipmentDetail() {
        return originalEquipmentDetail;
    }

}
