/*
 * Reply wrapper reading the Jackson "locations" array into EquipmentLocation entries; the setter
 * lets callers swap the list after parsing.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.EquipmentLocation;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetEquipLocationsResponse extends ResponseData {

    public List<EquipmentLocation> getEquipLocations() {
        return mEquipLocations;
    }

    public void setEquipLocations(List<EquipmentLocation> mEquipLocations) {
        this.mEquipLocations = mEquipLocations;
    }

    @JsonProperty("locations")
    private List<EquipmentLocation> mEquipLocations;
}
