/*
 * Reply wrapper reading the Gson key "equipmentRequest" as one ARCEquipmentDetail, exposed
 * read-only.
 */
package com.braverel.pivot.data.parser.response;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.ARCEquipmentDetail;

public class GetEquipmentRequestsAddResponse extends ResponseData {

    @SerializedName("equipmentRequest")
    private ARCEquipmentDetail equipmentRequest;

    public ARCEquipmentDetail getEquipmentRequest() {
        return equipmentRequest;
    }

}
