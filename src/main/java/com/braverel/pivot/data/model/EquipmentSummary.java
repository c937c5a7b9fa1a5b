/*
 * Holds one piece of equipment's listing details (tag, ids, names, place, model data and
 * priority), mapped from JSON by Jackson and moved between Android components as a Parcelable.
 * genExtraInfo joins the manufacturer and model into one display string. The parcel is written and
 * read by position, in one field order that differs from the declaration order.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

public class EquipmentSummary implements Parcelable {
    @JsonProperty("tag")
    private String mTag;

    @JsonProperty("equipmentId")
    private String mEquipmentId;

    @JsonProperty("nickName")
    private String mNickName;

    @JsonProperty("lastUpdated")
    private long mLastUpdated;

    @JsonProperty("serial")
    private String mSerial;

    @JsonProperty("assetId")
    private String mAssetId;

    /**
     * The JSON key is "systemDisplayName", even though the field and its accessors say
     * SystemNickName; keep the key if the accessors are renamed.
     */
    @JsonProperty("systemDisplayName")
    private String mSystemNickName;

    @JsonProperty("location")
    private String mLocation;

    @JsonProperty("building")
    private String mBuilding;

    @JsonProperty("room")
    private String mRoom;

    @JsonProperty("model")
    private String mModel;

    /**
     * Mapped from the upper-case key "MFG"; genExtraInfo uses it as the first part of its string.
     */
    @JsonProperty("MFG")
    private String mMFG;

    @JsonProperty("department")
    private String mDepartment;

    @JsonProperty("costCenter")
    private String mCostCenter;

    @JsonProperty("deviceType")
    private String mDeviceType;

    /**
     * A primitive int, so it stays 0 when the JSON has no "priority".
     */
    @JsonProperty("priority")
    private int mPriority;

    public String getAssetId() {
        return mAssetId;
    }

    public String getBuilding() {
        return mBuilding;
    }

    public String getCostCenter() {
        return mCostCenter;
    }

    public String getDepartment() {
        return mDepartment;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getEquipmentId() {
        return mEquipmentId;
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getMFG() {
        return mMFG;
    }

    public String getModel() {
        return mModel;
    }

    public String getNickName() {
        return mNickName;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getRoom() {
        return mRoom;
    }

    public String getSerial() {
        return mSerial;
    }

    public String getSystemNickName() {
        return mSystemNickName;
    }

    public String getTag() {
        return mTag;
    }

    public void setAssetId(String assetId) {
        this.mAssetId = assetId;
    }

    public void setBuilding(String building) {
        this.mBuilding = building;
    }

    public void setCostCenter(String costCenter) {
        this.mCostCenter = costCenter;
    }

    public void setDepartment(String department) {
        this.mDepartment = department;
    }

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setEquipmentId(String equipmentId) {
        this.mEquipmentId = equipmentId;
    }

    public void setLastUpdated(long lastUpdated) {
        this.mLastUpdated = lastUpdated;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public void setMFG(String mfg) {
        this.mMFG = mfg;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public void setRoom(String room) {
        this.mRoom = room;
    }

    public void setSerial(String serial) {
        this.mSerial = serial;
    }

    public void setSystemNickName(String systemNickName) {
        this.mSystemNickName = systemNickName;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    /**
     * Joins the manufacturer and model with " - ": MFG "ABC" and model "X1" give "ABC - X1".
     * StringBuilder appends a null part as the text "null", as in "null - X1".
     */
    public String genExtraInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(mMFG);
        sb.append(" - ");
        sb.append(mModel);

        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings, a long and an int, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mTag);
        dest.writeString(this.mEquipmentId);
        dest.writeString(this.mNickName);
        // The only long in the layout; it must be read with readLong at the same position.
        dest.writeLong(this.mLastUpdated);
        dest.writeString(this.mSerial);
        dest.writeString(this.mAssetId);
        dest.writeString(this.mSystemNickName);
        dest.writeString(this.mLocation);
        dest.writeString(this.mBuilding);
        dest.writeString(this.mRoom);
        dest.writeString(this.mModel);
        dest.writeString(this.mMFG);
        dest.writeInt(this.mPriority);
        dest.writeString(this.mDepartment);
        dest.writeString(this.mCostCenter);
        dest.writeString(this.mDeviceType);
    }

    /**
     * Android looks this field up by the name CREATOR. The creator builds through the default
     * constructor and sets the private fields directly, which it can reach as a nested class.
     */
    public static final Parcelable.Creator<EquipmentSummary> CREATOR = new Parcelable.Creator<EquipmentSummary>() {
        @Override
        public EquipmentSummary createFromParcel(Parcel source) {
            EquipmentSummary s = new EquipmentSummary();
            s.mTag = source.readString();
            s.mEquipmentId = source.readString();
            s.mNickName = source.readString();
            s.mLastUpdated = source.readLong();
            s.mSerial = source.readString();
            s.mAssetId = source.readString();
            s.mSystemNickName = source.readString();
            s.mLocation = source.readString();
            s.mBuilding = source.readString();
            s.mRoom = source.readString();
            s.mModel = source.readString();
            s.mMFG = source.readString();
            // Read here, between mMFG and mDepartment, to mirror writeToParcel.
            s.mPriority = source.readInt();
            s.mDepartment = source.readString();
            s.mCostCenter = source.readString();
            s.mDeviceType = source.readString();

            return s;
        }

        @Override
        public EquipmentSummary[] newArray(int size) {
            return new EquipmentSummary[size];
        }
    };
}
