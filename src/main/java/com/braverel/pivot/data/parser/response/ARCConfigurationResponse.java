/*
 * Reply wrapper whose "config" JSON object is bound by Jackson to an ARCConfiguration, exposed
 * through getEquipmentRequest.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.ARCConfiguration;

import org.codehaus.jackson.annotate.JsonProperty;

public class ARCConfigurationResponse extends ResponseData {
    @JsonProperty("config")
    private ARCConfiguration equipmentRequest;

    public ARCConfiguration getEquipmentRequest() {
        return this.equipmentRequest;
    }
}
