/*
 * Describes one ARC status option with an id, an internal name, an external name and a hidden
 * flag. Gson and Jackson bind each field to the JSON key in its annotations. The values are filled
 * through setters or JSON binding and read back through the matching getters.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonProperty;

public class ARCStatusItem implements Parcelable {

    /**
     * The id is kept as a String, while status references in ARCStatusChangeItem are UUIDs.
     */
    @SerializedName("id")
    @JsonProperty("id")
    private String id;

    @SerializedName("name")
    @JsonProperty("name")
    private String name;

    @SerializedName("externalName")
    @JsonProperty("externalName")
    private String externalName;

    /**
     * A primitive flag, so it is false whenever the JSON omits the key or the item is built with
     * the no-argument constructor.
     */
    @SerializedName("isHidden")
    @JsonProperty("isHidden")
    private boolean isHidden;

    public ARCStatusItem() {

    }

    protected ARCStatusItem(Parcel in) {
    }

    public static final Creator<ARCStatusItem> CREATOR = new Creator<ARCStatusItem>() {
        @Override
        public ARCStatusItem createFromParcel(Parcel in) {
            return new ARCStatusItem(in);
        }

        @Override
        public ARCStatusItem[] newArray(int size) {
            return new ARCStatusItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getExternalName() {
        return externalName;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
