/*
 * Read-only summary of one equipment request, mapped by Gson through @SerializedName and by
 * Jackson through @JsonProperty under identical keys, so either library can fill it from the same
 * JSON. It has only getters, and both libraries set the private fields by reflection. The boxed
 * Integer and Long fields stay null when their keys are absent.
 */
package com.braverel.pivot.data.model;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;

public class EquipmentRequestSummary {
    @SerializedName(value = "requestId")
    @JsonProperty("requestId")
    private String requestId;

    @SerializedName(value = "status")
    @JsonProperty("status")
    private Integer status;

    /**
     * The keys are case-sensitive: "OSTag" and "SN" must appear in the JSON exactly as written.
     */
    @SerializedName(value = "OSTag")
    @JsonProperty("OSTag")
    private String OSTag;

    @SerializedName(value = "requestBy")
    @JsonProperty("requestBy")
    private String requestBy;

    @SerializedName(value = "requestDate")
    @JsonProperty("requestDate")
    private Long requestDate;

    @SerializedName(value = "updatedTime")
    @JsonProperty("updatedTime")
    private Long updatedTime;

    @SerializedName(value = "updatedBy")
    @JsonProperty("updatedBy")
    private String updatedBy;

    @SerializedName(value = "SN")
    @JsonProperty("SN")
    private String SN;

    @SerializedName(value = "model")
    @JsonProperty("model")
    private String model;

    @SerializedName(value = "make")
    @JsonProperty("make")
    private String make;

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getOSTag() {
        return OSTag;
    }

    public String getRequestBy() {
        return requestBy;
    }

    public Long getRequestDate() {
        return requestDate;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSN() {
        return SN;
    }

    public Integer getStatus() {
        return status;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public Long getUpdatedTime() {
        return updatedTime;
    }

}
