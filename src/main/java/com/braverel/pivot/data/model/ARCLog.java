/*
 * Represents a log entry with an id, an operation time, an operator and a name, mapped for Jackson
 * and movable between Android components as a Parcelable or through Java serialization. The parcel
 * layout is a presence byte for operateTime, then its long when present, then the operator, then
 * the name. The Parcel constructor reads back in that same order, and the id is not part of the
 * parcel.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.UUID;

import org.codehaus.jackson.annotate.JsonProperty;

public class ARCLog implements Parcelable, Serializable {
    @JsonProperty
    private UUID id;
    @JsonProperty
    private Long operateTime;
    @JsonProperty
    private UserSummary operator;
    /**
     * Has no Jackson annotation or setter; it is filled only from a parcel.
     */
    private String name;

    public ARCLog(){

    }

    /**
     * Reads values in exactly the order writeToParcel writes them; changing either side alone
     * shifts every later read. A leading byte of 0 restores a null operateTime, and any other byte
     * means a long follows.
     */
    protected ARCLog(Parcel in) {
        if (in.readByte() == 0) {
            operateTime = null;
        } else {
            operateTime = in.readLong();
        }
        operator = in.readParcelable(UserSummary.class.getClassLoader());
        name = in.readString();
    }

    /**
     * Android rebuilds parcelled instances through this static CREATOR, which calls the Parcel
     * constructor above.
     */
    public static final Creator<ARCLog> CREATOR = new Creator<ARCLog>() {
        @Override
        public ARCLog createFromParcel(Parcel in) {
            return new ARCLog(in);
        }

        @Override
        public ARCLog[] newArray(int size) {
            return new ARCLog[size];
        }
    };

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public Long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Long operateTime) {
        this.operateTime = operateTime;
    }

    public UserSummary getOperator() {
        return operator;
    }

    public void setOperator(UserSummary operator) {
        this.operator = operator;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a presence byte first because a Parcel long cannot hold null. For example, a null
        // time writes only 0, while a time of 5000 writes 1 followed by 5000.
        if (operateTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(operateTime);
        }
        dest.writeParcelable(operator, flags);
        dest.writeString(name);
    }
}
