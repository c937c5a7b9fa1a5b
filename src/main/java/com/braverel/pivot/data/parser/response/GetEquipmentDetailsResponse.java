/*
 * Reply wrapper carrying the equipment "detail" object and the "locationChangedDetected" flag.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.EquipmentData;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetEquipmentDetailsResponse extends ResponseData {
    @JsonProperty("detail")
    private EquipmentData mEquipData;

    /**
     * Because it is a primitive, an absent key leaves it false.
     */
    @JsonProperty("locationChangedDetected")
    private boolean mIsLocationChanged;

    public EquipmentData getEquipmentData() {
        return mEquipData;
    }

    public boolean isLocationChanged() {
        return mIsLocationChanged;
    }
}
