/*
 * Reply wrapper reading the Jackson "items" array as EquipmentData.ContractType entries, exposed
 * as equipment types by getEquipmentTypes.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.EquipmentData;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetEquipmentTypesResponse extends ResponseData {
    
    public List<EquipmentData.ContractType> getEquipmentTypes() {
        return mEquipmentTypes;
    }

    @JsonProperty("items")
    private List<EquipmentData.ContractType> mEquipmentTypes;
}
