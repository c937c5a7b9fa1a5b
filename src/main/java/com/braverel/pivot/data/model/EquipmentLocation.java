/*
 * Serializable pair of a location id and a location name, which Jackson reads and writes through
 * the annotated private fields.
 */
package com.braverel.pivot.data.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class EquipmentLocation implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 4516899242937818749L;

    @JsonProperty("locationId")
    private int mLocationId;

    @JsonProperty("locationName")
    private String mLocationName;

    public int getLocationId() {

        return mLocationId;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public void setLocationId(int locationId) {
        this.mLocationId = locationId;
    }

    public void setLocationName(String locationName) {
        this.mLocationName = locationName;
    }
}
