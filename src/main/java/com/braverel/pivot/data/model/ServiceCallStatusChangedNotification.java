/*
 * Describes a change in a service call's status, carrying the call number and job type. It holds
 * the previous and new status both as values and as display names, all read from JSON through the
 * field annotations. The constructor sets the notification type to 3 through the inherited setter,
 * so every instance starts with that type.
 */
package com.braverel.pivot.data.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class ServiceCallStatusChangedNotification extends OSPNotification {
	public ServiceCallStatusChangedNotification() {
		setNotificationType(3);
	}

	@JsonProperty("serviceCallNumber")
	private String serviceCallNumber;
    @JsonProperty("previousStatus")
	private String previousStatus;     
    @JsonProperty("newStatus")
	private String newStatus;
    @JsonProperty("previousStatusDisplayName")
	private String previousStatusDisplayName;     
    @JsonProperty("newStatusDisplayName")
	private String newStatusDisplayName;
    @JsonProperty("jobType")
	private String jobType;
	/**
	 * Accessor names differ from the JSON keys: serviceCallNumber is read through
	 * getServiceCallOrderId, and previousStatus and newStatus through getPreRepairStatus and
	 * getCurrentRepairStatus.
	 */
	public String getServiceCallOrderId() {
		
		return serviceCallNumber;
	}
	public void setServiceCallOrderId(String ServiceCallOrderId) {
		this.serviceCallNumber = ServiceCallOrderId;
	}
	public String getPreRepairStatus() {
		
		return previousStatus;
	}
	public void setPreRepairStatus(String preRepairStatus) {
		this.previousStatus = preRepairStatus;
	}
	public String getCurrentRepairStatus() {
		
		return newStatus;
	}
	public void setCurrrentRepairStatus(String currrentRepairStatus) {
		this.newStatus = currrentRepairStatus;
	}

	public String getPreviousStateName() {
		return previousStatusDisplayName;
	}
	public void setPreviousStateName(String previousStateName) {
		this.previousStatusDisplayName = previousStateName;
	}
	public String getNewStateName() {
		return newStatusDisplayName;
	}
	public void setNewStateName(String newStateName) {
		this.newStatusDisplayName = newStateName;
	}

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }
}
