/*
 * Holds one document record's metadata, filled from JSON by Jackson through the field annotations
 * and passed between Android components as a Parcelable or through Java serialization. The fields
 * are public and also reachable through plain getters and setters, so any of these routes can fill
 * them. The parcel format is positional: writeToParcel and the Parcel constructor must handle the
 * same eight fields in the same order and with the same types.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class Document implements Parcelable, Serializable {

    @JsonProperty("documentId")
    public int documentId;

    @JsonProperty("recordId")
    public String recordId;

    @JsonProperty("recordSourceName")
    public String recordSourceName;

    @JsonProperty("customerId")
    public int customerId;

    @JsonProperty("userId")
    public int userId;

    @JsonProperty("documentName")
    public String documentName;

    /**
     * Stored as a long and moved with writeLong/readLong; the shown code does not fix its unit.
     */
    @JsonProperty("uploadDate")
    public long uploadDate;

    @JsonProperty("documentSize")
    public int documentSize;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.documentId);
        dest.writeString(this.recordId);
        dest.writeString(this.recordSourceName);
        dest.writeInt(this.customerId);
        dest.writeInt(this.userId);
        dest.writeString(this.documentName);
        dest.writeLong(this.uploadDate);
        dest.writeInt(this.documentSize);
    }

    /**
     * Leaves the ints at 0 and the strings null; Jackson needs this no-argument constructor to
     * create instances before it sets the annotated fields.
     */
    public Document() {}

    /**
     * Reads in exactly the order writeToParcel wrote. Code outside the package and its subclasses
     * gets instances through CREATOR.
     */
    protected Document(Parcel in) {
        this.documentId = in.readInt();
        this.recordId = in.readString();
        this.recordSourceName = in.readString();
        this.customerId = in.readInt();
        this.userId = in.readInt();
        this.documentName = in.readString();
        this.uploadDate = in.readLong();
        this.documentSize = in.readInt();
    }

    /**
     * Android finds this field by the name CREATOR when unparceling, so it must stay public,
     * static and final.
     */
    public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel source) {
            return new Document(source);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };

    public int getCustomerId() {
        return customerId;
    }

    public int getDocumentId() {
        return documentId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public int getDocumentSize() {
        return documentSize;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getRecordSourceName() {
        return recordSourceName;
    }

    public long getUploadDate() {
        return uploadDate;
    }

    public int getUserId() {
        return userId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setDocumentSize(int documentSize) {
        this.documentSize = documentSize;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRecordSourceName(String recordSourceName) {
        this.recordSourceName = recordSourceName;
    }

    public void setUploadDate(long uploadDate) {
        this.uploadDate = uploadDate;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
