/*
 * Gson-mapped location fix with latitude, longitude and accuracy, each defaulting to 0 when absent
 * from the JSON.
 */
package com.braverel.pivot.data.model;

import com.google.gson.annotations.SerializedName;

public class GPSLocation
{

	@SerializedName("latitude")
	private double mLatitude = 0;
	
	@SerializedName("longitude")
	private double mLongitude = 0;
		
	@SerializedName("accuracy")
	private double mAccuracy = 0;

	public double getAccuracy() 
	{
		return mAccuracy;
	}
	

	public double getLatitude() 
	{
		return mLatitude;
	}
	

	public double getLongitude() 
	{
		return mLongitude;
	}
	

	public void setAccuracy(double accuracy) 
	{
		this.mAccuracy = accuracy;
	}
	

	public void setLatitude(double latitude) 
	{
		this.mLatitude = latitude;
	}
	

	public void setLongitude(double longitude) 
	{
		this.mLongitude = longitude;
	}

	/**
	 * Prints the raw field values; an unset accuracy shows as mAccuracy=0.0.
	 */
	@Override
	public String toString()
	{
	    return "mLatitude=" + mLatitude + ", mLongitude=" + mLongitude + ", mAccuracy=" + mAccuracy;
	}
}
