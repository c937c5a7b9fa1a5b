/*
 * Describes one member of a user group, made of an email, an id and a hidden flag, and can be
 * filled by Gson or Jackson. It also moves through Android Parcels: writeToParcel and the Parcel
 * constructor write and read the same three fields in the same order.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserGroupItem implements Parcelable {

	@SerializedName("email") @JsonProperty("email") private String email;
	@SerializedName("id") @JsonProperty("id") private String id;
	@SerializedName("isHidden") @JsonProperty("isHidden") private boolean isHidden;

	public static final Creator<UserGroupItem> CREATOR = new Creator<UserGroupItem>() {
		public UserGroupItem createFromParcel(Parcel source) {
			return new UserGroupItem(source);
		}

		public UserGroupItem[] newArray(int size) {
			return new UserGroupItem[size];
		}
	};

	public UserGroupItem() { }

	/**
	 * Reads email, id, then the hidden byte, the exact order writeToParcel writes them; any change
	 * to one order must be made to the other.
	 */
	protected UserGroupItem(Parcel in) {
		this.email = in.readString();
		this.id = in.readString();
		// Only a byte of 1 reads back as hidden, matching the 1 or 0 that writeToParcel stores.
		this.isHidden = (in.readByte() == 1);
	}

	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.email);
		dest.writeString(this.id);
		dest.writeByte((byte) (this.isHidden ? 1 : 0));
	}

	public String getEmail() {
		return this.email;
	}
	
	public String getId() {
		return this.id;
	}
	
	public boolean isHidden() {
		return this.isHidden;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setHidden(boolean hidden) {
		this.isHidden = hidden;
	}
	
	public void setId(String id) {
		this.id = id;
	}
}
