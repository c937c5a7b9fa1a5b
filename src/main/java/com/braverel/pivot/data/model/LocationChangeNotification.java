/*
 * A notification that a tagged item moved, carrying the previous and new location names and ids
 * that Jackson reads from the JSON keys shown.
 */
package com.braverel.pivot.data.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class LocationChangeNotification extends OSPNotification {
	
	@JsonProperty("previousLocationName")
	private String previousLocationName;
	
	@JsonProperty("newLocationName")
	private String newLocationName;
	
	@JsonProperty("previousLocationId")
	private int previousLocationId;
	
	@JsonProperty("newLocationId")
	private int newLocationId;


	/**
	 * Every instance, including those Jackson builds through this no-argument constructor, gets
	 * notification type 1, which addNewNotification uses to choose its group.
	 */
	public LocationChangeNotification()
	{
		setNotificationType(1);
	}
	
	public int getNewLocationId() {
		return newLocationId;
	}
	
	public String getNewLocationName() {
		return newLocationName;
	}
	
	public int getPreLocationId() {
		return previousLocationId;
	}
	
	
	public String getPreviousLocationName() {
		return previousLocationName;
	}
	
	public void setNewLocationId(int newLocationId) {
		this.newLocationId = newLocationId;
	}
	
	public void setNewLocationName(String newLocationName) {
		this.newLocationName = newLocationName;
	}
	
	public void setPreLocationId(int preLocationId) {
		this.previousLocationId = preLocationId;
	}
	
	public void setPreviousLocationName(String preLocationName) {
		this.previousLocationName = preLocationName;
	}		 
}
