/*
 * Value object for a vendor's id, name and last update time. Jackson fills it from JSON, and it
 * can be passed as a Parcel or by Java serialization.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.UUID;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Jackson fills Id, name and lastUpdateTime; the parcel carries Id, name and lastUpdateTime.
 */
public class VendorSummary implements Parcelable, Serializable {

	/**
	 * The JSON key is the capitalised "Id". The UUID travels through the parcel by Java
	 * serialization, not as a string.
	 */
	@JsonProperty("Id")
	private UUID Id;
	
	@JsonProperty("name")
	private String name;
	
	@JsonProperty("lastUpdateTime")
	private long lastUpdateTime;
	
	public static final Creator<VendorSummary> CREATOR = new Creator<VendorSummary>() {
		
		@Override
		public VendorSummary[] newArray(int size) {
			return new VendorSummary[size];
		}
		
		@Override
		public VendorSummary createFromParcel(Parcel source) {
			return new VendorSummary(source);
		}
	};

	
	/**
	 * Jackson needs this no-argument constructor to create an instance before it sets the fields.
	 */
	public VendorSummary() {
	}

	/**
	 * Reads Id, name then lastUpdateTime, matching the write order in writeToParcel.
	 */
	protected VendorSummary(final Parcel source) {
		super();
		this.Id = (UUID) source.readSerializable();
		this.name = source.readString();
		this.lastUpdateTime = source.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeSerializable(this.Id);
		dest.writeString(this.name);
		dest.writeLong(this.lastUpdateTime);
	}

	public UUID getId() {
		return this.Id;
	}

	public long getLastUpdateTime() {
		return this.lastUpdateTime;
	}

	public String getName() {
		return this.name;
	}

}
