/*
 * Holds a thumbnail's width and height, which Gson or Jackson can read from JSON and which can be
 * passed through Parcels or Java serialization.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Width and height in pixels of a chat media thumbnail, carried inside MediaMessageContent.
 */
public class SizeOfInt64 implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Reads width and then height, the order writeToParcel writes them; swapping either side would
     * swap the dimensions.
     */
    public static final Parcelable.Creator<SizeOfInt64> CREATOR = new Parcelable.Creator<SizeOfInt64>() {
        public SizeOfInt64 createFromParcel(Parcel in) {
            SizeOfInt64 size = new SizeOfInt64();
            size.mWidth = in.readInt();
            size.mHeight = in.readInt();
            return size;
        }

        public SizeOfInt64[] newArray(int size) {
            return new SizeOfInt64[size];
        }
    };

    @SerializedName("width")
    @JsonProperty("width")
    private int mWidth;

    @SerializedName("height")
    @JsonProperty("height")
    private int mHeight;

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with CREATOR.createFromParcel, which reads these two ints in this
        // order.
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }
}
