/*
 * Reply wrapper carrying three option lists bound by Jackson. contractServiceTypes and gxpOptions
 * hold OptionItemData, and contractTypesForAddEquipment holds EquipmentData.ContractType entries.
 * Only getters are present, so the lists are set during parsing alone.
 */
package com.braverel.pivot.data.parser.response;

import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.OptionItemData;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetAddInstrumentFieldSelectOptionsResponse extends ResponseData {
    /**
     * A key missing from the reply leaves its list null.
     */
    @JsonProperty("contractServiceTypes")
    private List<OptionItemData> mContractServiceTypes;

    @JsonProperty("contractTypesForAddEquipment")
    private List<EquipmentData.ContractType> mContractTypesForAddEquipment;

    @JsonProperty("gxpOptions")
    private List<OptionItemData> mGxpOptions;

    public List<OptionItemData> getContractServiceTypes() {
        return mContractServiceTypes;
    }

    public List<EquipmentData.ContractType> getContractTypesForAddEquipment() {
        return mContractTypesForAddEquipment;
    }

    public List<OptionItemData> getGxpOptions() {
        return mGxpOptions;
    }
}
