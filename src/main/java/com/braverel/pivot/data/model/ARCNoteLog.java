/*
 * Extends the log entry with a note, which getName returns in place of the inherited name. As a
 * result, writeToParcel stores the note in the name slot of the same parcel layout used by ARCLog.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;

import org.codehaus.jackson.annotate.JsonProperty;

public class ARCNoteLog extends ARCLog {
    @JsonProperty
    private String note;

    public ARCNoteLog() {

    }

    @Override
    public String getName() {
        return note;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (getOperateTime() == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(getOperateTime());
        }
        dest.writeParcelable(getOperator(), flags);
        dest.writeString(getName());
    }
}
