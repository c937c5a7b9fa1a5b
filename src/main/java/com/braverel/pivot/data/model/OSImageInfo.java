/*
 * Pairs an S3 file identifier for a full image with one for its thumbnail. Both are mapped to JSON
 * under the same two keys for Jackson and Gson and are parcelled as two nested Parcelables. equals
 * and hashCode compare both identifiers, which lets lists of these infos be searched and pruned by
 * value.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.s3.S3FileIdentifier;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class OSImageInfo implements Parcelable, Serializable
{

    @JsonProperty(OSImageInfo.IMAGE_INFO_IMAGE)
    @SerializedName(OSImageInfo.IMAGE_INFO_IMAGE)
    private S3FileIdentifier  mImage;

    @JsonProperty(OSImageInfo.IMAGE_INFO_THUMBNAIL)
    @SerializedName(OSImageInfo.IMAGE_INFO_THUMBNAIL)
    private S3FileIdentifier  mThumbnail;

    private static final String IMAGE_INFO_IMAGE      = "imageIdentifier";
    private static final String IMAGE_INFO_THUMBNAIL  = "thumbnailIdentifier";

    /**
     * Reads the image, then the thumbnail, the same order writeToParcel writes them; both use the
     * S3FileIdentifier class loader.
     */
    public static final Parcelable.Creator<OSImageInfo> CREATOR = new Parcelable.Creator<OSImageInfo>()
{
    @Override
    public OSImageInfo createFromParcel(Parcel source)
    {
        OSImageInfo ret = new OSImageInfo();
        ret.mImage = source.readParcelable(S3FileIdentifier.class.getClassLoader());
        ret.mThumbnail = source.readParcelable(S3FileIdentifier.class.getClassLoader());
        return ret;
    }

    @Override
    public OSImageInfo[] newArray(int size)
    {
        return new OSImageInfo[size];
    }
};

    public OSImageInfo()
    {

    }

    /**
     * Sets only the full image; the thumbnail stays null, so getThumbnail returns null for infos
     * built this way.
     */
    public OSImageInfo(String bucketName,String resourceKey){
        mImage = new S3FileIdentifier();
        mImage.setResourceKey(resourceKey);
        mImage.setBucketName(bucketName);

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Two infos are equal when both image and thumbnail match, where two nulls count as a match.
     * hashCode is derived from the same two fields.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        else if (o instanceof com.braverel.pivot.data.model.OSImageInfo)
        {
            com.braverel.pivot.data.model.OSImageInfo objImageInfo = (com.braverel.pivot.data.model.OSImageInfo) o;

            return (((this.mImage == objImageInfo.mImage) || (this.mImage != null && this.mImage.equals(objImageInfo.mImage))) && ((this.mThumbnail == objImageInfo.mThumbnail) || (this.mThumbnail != null && this.mThumbnail.equals(objImageInfo.mThumbnail))));
        }
        else
        {
            return false;
        }

    }

    @Override
    public int hashCode()
    {
        // Combines both fields as 31 times the image hash plus the thumbnail hash, with a null
        // counted as 0. An info with both fields null therefore hashes to 0, and the fields used
        // are the same ones equals compares.
        int result = mImage != null ? mImage.hashCode() : 0;
        return 31 * result + (mThumbnail != null ? mThumbnail.hashCode() : 0);
    }

    public S3FileIdentifier getImage()
    {
        return mImage;
    }

    public S3FileIdentifier getThumbnail()
    {
        return mThumbnail;
    }

    public void setImage(S3FileIdentifier image)
    {
        mImage = image;
    }

    public void setThumbnail(S3FileIdentifier thumbnail)
    {
        mThumbnail = thumbnail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(mImage, flags);
        dest.writeParcelable(mThumbnail, flags);
    }
}
