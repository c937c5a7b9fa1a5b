/*
 * Sends one equipment item's EHS selections to the server as a PUT, naming the equipments
 * resource, the equipment id and the EHSDetail sub-resource through BaseHttpRequestTask hook
 * overrides. The constructor only stores the id and the EHS model. getRequestBody copies the model
 * into the nested SavesEHSDetails, whose Gson @SerializedName annotations fix the JSON keys.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.data.model.EHS;

import java.util.List;

public class SaveEHSDetails extends BaseHttpRequestTask<Void, Void>{
    private String mEquipmentId;
    private EHS mEHSDetails;

    public SaveEHSDetails(Context context, String eqpmtId, EHS ehs) {
        super(context);
        mEHSDetails = ehs;
        mEquipmentId = eqpmtId;
    }

    @Override
    protected String getResourceType() {
        return "equipments";
    }

    @Override
    protected String getResourceTypeId() {
        return mEquipmentId;
    }

    @Override
    protected String getSubResourceType() {
        return "EHSDetail";
    }

    @Override
    protected String getHttpMethod() {
        return "PUT";
    }

    @Override
    protected Object getRequestBody(Void... params) {
        // A new payload is built on each call, so it holds the EHS values at send time rather than
        // at construction. A null EHS throws IllegalArgumentException here, not in the
        // constructor.
        return new SavesEHSDetails(mEHSDetails);
    }

    /**
     * Flat snapshot of the EHS model whose JSON names differ from the getter names, e.g.
     * getMachineGuardingOptionId becomes machineGuardingId.
     */
    private static class SavesEHSDetails {
        @SerializedName("machineGuardingId")
        int machineGuardingId;

        @SerializedName("energyHazardIds")
        List<Integer> energyHazardIds;

        @SerializedName("lockOutTagOutId")
        int lockOutTagOutId;

        @SerializedName("chemicalHazardIds")
        List<Integer> chemicalHazardIds;

        @SerializedName("biosafetyHazardIds")
        List<Integer> biosafetyHazardIds;

        @SerializedName("radiologicalHazardIds")
        List<Integer> radiologicalHazardIds;

        @SerializedName("isLocked")
        boolean isLocked;

        SavesEHSDetails(EHS ehs) {
            if (ehs == null) {
                throw new IllegalArgumentException("The request params EHS details can not be null");
            }
            machineGuardingId = ehs.getMachineGuardingOptionId();
            energyHazardIds = ehs.getEnergyHazardOptionIds();
            lockOutTagOutId = ehs.getLockOutTagOutOptionId();
            chemicalHazardIds = ehs.getChemicalHazardOptionIds();
            biosafetyHazardIds = ehs.getBiosafetyHazardOptionIds();
            radiologicalHazardIds = ehs.getRadiologicalHazardOptionIds();
            isLocked = ehs.isLocked();
        }
    }
}
