/*
 * An ARCLog entry for a status change; getName returns the target status name bound from the
 * "toStatusName" JSON key.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;

import org.codehaus.jackson.annotate.JsonProperty;

public class ARCStatusLog extends ARCLog {
    @JsonProperty
    private String toStatusName;

    @Override
    public String getName() {
        return toStatusName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A byte of 0 means there is no operate time, and a byte of 1 means a long follows, so a
        // reader must check the byte before reading the long.
        if (this.getOperateTime() == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeLong(this.getOperateTime());
        }
        dest.writeParcelable(this.getOperator(), flags);
        dest.writeString(this.getName());
    }
}
