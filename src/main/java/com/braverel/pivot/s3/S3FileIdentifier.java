/*
 * Names an S3 object by bucket and resource key, with an optional display file name and local
 * path. It can be carried through Gson, Jackson, Java serialization or an Android Parcel.
 * Equality, hashing and the parcel form use only bucket and key, so two identifiers for the same
 * object match whatever their names or paths.
 */
package com.braverel.pivot.s3;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class S3FileIdentifier implements Parcelable, Serializable {

    @SerializedName("fileName")
    @JsonProperty("fileName")
    private String fileName;

    @SerializedName("bucketName")
    @JsonProperty("bucketName")
    private String mBucketName;

    @SerializedName("resourceKey")
    @JsonProperty("resourceKey")
    private String mResourceKey;

    @SerializedName("loaclPath")
    private String mLocalPath;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof S3FileIdentifier)) {
            return false;
        }

        S3FileIdentifier identifier = (S3FileIdentifier) obj;
        // Null-safe comparison: two null buckets, or two null keys, count as equal, while a null
        // on only one side does not.
        return (mBucketName == identifier.mBucketName || (mBucketName != null && mBucketName.equals(identifier.mBucketName)))
                && (mResourceKey == identifier.mResourceKey || (mResourceKey != null && mResourceKey.equals(identifier.mResourceKey)));
    }

    @Override
    public int hashCode() {
        int result = mBucketName != null ? mBucketName.hashCode() : 0;
        // Combines the two fields with the usual 31 multiplier and treats null as 0, so both
        // fields null gives 0; this stays consistent with equals.
        result = 31 * result + (mResourceKey != null ? mResourceKey.hashCode() : 0);
        return result;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getResourceKey() {
        return mResourceKey;
    }

    public String getmLocalPath() {
        return mLocalPath;
    }

    public void setBucketName(String bucketName) {
        this.mBucketName = bucketName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setResourceKey(String resourceKey) {
        this.mResourceKey = resourceKey;
    }

    public void setmLocalPath(String localPath) {
        this.mLocalPath = localPath;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only bucket and key are written, in this order, and createFromParcel reads them back in
        // the same order, so a parceled copy has a null file name and local path.
        out.writeString(mBucketName);
        out.writeString(mResourceKey);
    }

    public static final Parcelable.Creator<S3FileIdentifier> CREATOR
            = new Parcelable.Creator<S3FileIdentifier>() {
        public S3FileIdentifier createFromParcel(Parcel in) {
            S3FileIdentifier fileIdentifier = new S3FileIdentifier();
            fileIdentifier.mBucketName = in.readString();
            fileIdentifier.mResourceKey = in.readString();
            return fileIdentifier;
        }

        public S3FileIdentifier[] newArray(int size) {
            return new S3FileIdentifier[size];
        }
    };
}
