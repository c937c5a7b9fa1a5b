/*
 * Describes a named user group with a note, a hidden flag and a list of member items, and can be
 * filled by either Gson or Jackson through the same key names. It is declared Parcelable, with a
 * CREATOR that builds instances from a Parcel.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserGroup implements Parcelable {

	@SerializedName("id") @JsonProperty("id") private String id;
	@SerializedName("name") @JsonProperty("name") private String name;
	@SerializedName("note") @JsonProperty("note") private String note;
	/**
	 * getItems and setItems pass this same list in and out without copying it, so changes made
	 * through either affect the group.
	 */
	@SerializedName("items") @JsonProperty("items") private List<UserGroupItem> items;
	@SerializedName("isHidden") @JsonProperty("isHidden") private boolean isHidden;
	
	/**
	 * Android's Parcelable contract needs this public static CREATOR to rebuild instances and
	 * arrays from a Parcel.
	 */
	public static final Creator<UserGroup> CREATOR = new Creator<UserGroup>() {
		public UserGroup createFromParcel(Parcel source) {
			return new UserGroup(source);
		}

		public UserGroup[] newArray(int size) {
			return new UserGroup[size];
		}
	};
	
	public UserGroup() { }
	
	protected UserGroup(Parcel in) {
	}

	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public String getId() {
		return this.id;
	}
	
	public List<UserGroupItem> getItems() {
		return this.items;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getNote() {
		return this.note;
	}
	
	public boolean isHidden() {
		return this.isHidden;
	}
	
	public void setHidden(boolean hidden) {
		this.isHidden = hidden;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setItems(List<UserGroupItem> items) {
		this.items = items;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
}
