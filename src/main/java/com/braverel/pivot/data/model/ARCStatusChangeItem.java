/*
 * Holds one status change for an ARC record: the target status and user group as UUIDs, a "to"
 * recipient list and a CC recipient list, and a note for each list. Gson and Jackson both bind
 * each field to the JSON key in its annotations. writeToParcel and the Parcel constructor carry
 * the same six fields between Android components. Any field added must be written and read at the
 * same position in both methods.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import org.codehaus.jackson.annotate.JsonProperty;

public class ARCStatusChangeItem implements Parcelable, Serializable {
    @SerializedName("toList")
    @JsonProperty("toList")
    private List<String> toList;
    @SerializedName("CCList")
    @JsonProperty("CCList")
    private List<String> CCList;
    @SerializedName("toNote")
    @JsonProperty("toNote")
    private String toNote;
    @SerializedName("CCNote")
    @JsonProperty("CCNote")
    private String CCNote;
    @SerializedName("status")
    @JsonProperty("status")
    private UUID status;
    @SerializedName("userGroup")
    @JsonProperty("userGroup")
    private UUID userGroup;

    /**
     * Used by JSON binding and by callers that fill the item through setters; every field starts
     * null.
     */
    public ARCStatusChangeItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; status and userGroup are
     * parcelled as serializable values and may come back null.
     */
    protected ARCStatusChangeItem(Parcel in) {
        toList = in.createStringArrayList();
        CCList = in.createStringArrayList();
        toNote = in.readString();
        CCNote = in.readString();
        status = (UUID) in.readSerializable();
        userGroup = (UUID) in.readSerializable();
    }

    /**
     * Android calls createFromParcel to rebuild an item through the Parcel constructor, and
     * newArray to allocate typed arrays of items.
     */
    public static final Creator<ARCStatusChangeItem> CREATOR = new Creator<ARCStatusChangeItem>() {
        @Override
        public ARCStatusChangeItem createFromParcel(Parcel in) {
            return new ARCStatusChangeItem(in);
        }

        @Override
        public ARCStatusChangeItem[] newArray(int size) {
            return new ARCStatusChangeItem[size];
        }
    };

    public List<String> getCCList() {
        return CCList;
    }

    public String getCCNote() {
        return CCNote;
    }

    public UUID getStatus() {
        return status;
    }

    public List<String> getToList() {
        return toList;
    }

    public String getToNote() {
        return toNote;
    }

    public UUID getUserGroup() {
        return userGroup;
    }

    public void setCCList(List<String> CCList) {
        this.CCList = CCList;
    }

    public void setCCNote(String CCNote) {
        this.CCNote = CCNote;
    }

    public void setStatus(UUID status) {
        this.status = status;
    }

    public void setToList(List<String> toList) {
        this.toList = toList;
    }

    public void setToNote(String toNote) {
        this.toNote = toNote;
    }

    public void setUserGroup(UUID userGroup) {
        this.userGroup = userGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is toList, CCList, toNote, CCNote, status, userGroup, and it must match
        // the Parcel constructor. A null list is written as a null marker and comes back null from
        // createStringArrayList.
        dest.writeStringList(toList);
        dest.writeStringList(CCList);
        dest.writeString(toNote);
        dest.writeString(CCNote);
        dest.writeSerializable(status);
        dest.writeSerializable(userGroup);
    }
}
