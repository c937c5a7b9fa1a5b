/*
 * Keeps the list of images attached to an instrument plus one default image, each an OSImageInfo.
 * addImageInfo merges new infos while skipping resource keys already present. deleteImageInfo
 * removes infos by value and clears the default when it is among them. The index helpers read or
 * remove single entries with range checks. The list may be null until it is set, added to or
 * unparcelled; the helpers check for that, while getImagesInfoList may return null.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.s3.S3FileIdentifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class OSInstrumentImageInfo implements Parcelable,Serializable
{

    @JsonProperty(OSInstrumentImageInfo.IMAGE_INSTRUMENT_INFO_DEFAULT_IMAGE)
    @SerializedName(OSInstrumentImageInfo.IMAGE_INSTRUMENT_INFO_DEFAULT_IMAGE)
    private OSImageInfo         mDefaultImage;

    @JsonProperty(OSInstrumentImageInfo.IMAGE_INSTRUMENT_INFO_IMAGES)
    @SerializedName(OSInstrumentImageInfo.IMAGE_INSTRUMENT_INFO_IMAGES)
    private List<OSImageInfo>   mImagesInfoList;

    private static final String IMAGE_INSTRUMENT_INFO_IMAGES         = "images";
    private static final String IMAGE_INSTRUMENT_INFO_DEFAULT_IMAGE  = "defaultImage";

    /**
     * Reads the list first and the default image second, matching writeToParcel; the list is
     * created before readTypedList fills it.
     */
    public static final Parcelable.Creator<OSInstrumentImageInfo> CREATOR = new Parcelable.Creator<OSInstrumentImageInfo>()
           {
               @Override
               public OSInstrumentImageInfo createFromParcel(Parcel source)
               {
                   OSInstrumentImageInfo ret = new OSInstrumentImageInfo();
                   ret.mImagesInfoList = new ArrayList<OSImageInfo>();
                   source.readTypedList(ret.mImagesInfoList, OSImageInfo.CREATOR);
                   ret.mDefaultImage = source.readParcelable(S3FileIdentifier.class.getClassLoader());
                   return ret;
               }

               @Override
               public OSInstrumentImageInfo[] newArray(int size)
               {
                   return new OSInstrumentImageInfo[size];
               }
           };

    /**
     * Compares by image resource key, so each info, both here and already in the list, needs a
     * non-null image and resource key. Each accepted info joins the list at once, so repeats
     * inside the argument are dropped too: adding infos with keys a, b, a to a list holding b
     * yields b, a.
     */
    public void addImageInfo(List<OSImageInfo> imageInfo){
        if(imageInfo != null && !(imageInfo.isEmpty())){
            if (mImagesInfoList == null) {
                this.mImagesInfoList = new ArrayList<OSImageInfo>();
            }

            for (OSImageInfo info : imageInfo) {
                boolean exist = false;
                for(int i=0; i<this.mImagesInfoList.size();i++){
                    if(this.mImagesInfoList.get(i).getImage().getResourceKey().equals(info.getImage().getResourceKey())) {
                        exist = true;
                    }
                }
                if (!exist) {
                    this.mImagesInfoList.add(info);
                }
            }
        }
    }

    /**
     * Matches by OSImageInfo.equals, so image and thumbnail must both match. remove takes out only
     * the first equal entry. The default image is cleared when it equals any given info, even one
     * that was not in the list.
     */
    public void deleteImageInfo(List<OSImageInfo> imageInfoList)
    {
        if ((this.mImagesInfoList != null) && (imageInfoList != null) && !(imageInfoList.isEmpty()))
        {
            for (OSImageInfo info : imageInfoList)
            {
                if (this.mImagesInfoList.contains(info))
                {
                    this.mImagesInfoList.remove(info);
                }

                if (info.equals(this.mDefaultImage))
                {
                    this.mDefaultImage = null;
                }
            }
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public OSImageInfo getDefaultImage()
    {
        return mDefaultImage;
    }

    /**
     * Returns null instead of throwing for a null list or an index outside 0 to size - 1.
     */
    public OSImageInfo getImageInfoByIndex(int index){
        if(mImagesInfoList==null || index>=mImagesInfoList.size() || index<0){
            return null;
        }
        return mImagesInfoList.get(index);
    }

    public List<OSImageInfo> getImagesInfoList()
    {
        return mImagesInfoList;
    }

    /**
     * Returns a new list, which is empty when no infos are held; an entry is null where an info
     * has no image.
     */
    public ArrayList<S3FileIdentifier> getOriginImages()
    {
        ArrayList<S3FileIdentifier> ret = new ArrayList<S3FileIdentifier>();

        if (this.mImagesInfoList != null)
        {
            for (OSImageInfo info : this.mImagesInfoList)
            {
                ret.add(info.getImage());
            }
        }

        return ret;
    }

    /**
     * Works like getOriginImages but collects thumbnails; infos built with the bucket and key
     * constructor contribute null entries.
     */
    public ArrayList<S3FileIdentifier> getThumbnails()
    {
        ArrayList<S3FileIdentifier> ret = new ArrayList<S3FileIdentifier>();

        if (this.mImagesInfoList != null)
        {
            for (OSImageInfo info : this.mImagesInfoList)
            {
                ret.add(info.getThumbnail());
            }
        }

        return ret;
    }

    public boolean hasImage(){
        return mImagesInfoList!=null && !mImagesInfoList.isEmpty();
    }

    /**
     * Uses the same range rule as getImageInfoByIndex; on success it returns the removed info and
     * shifts later entries down by one.
     */
    public OSImageInfo removeImageInfoByIndex(int index){
        if(mImagesInfoList==null || index>=mImagesInfoList.size() || index<0){
            return null;
        }
        return mImagesInfoList.remove(index);
    }

    public void setDefaultImage(OSImageInfo defaultImage)
    {
        mDefaultImage = defaultImage;
    }

    public void setmImagesInfoList(List<OSImageInfo> imagesInfoList)
    {
        mImagesInfoList = imagesInfoList;
    }

    @Override
    public void writeToParcel(Parcel dest,int flags){
        // Must keep the order that createFromParcel reads: list first, then default image.
        dest.writeTypedList(this.mImagesInfoList);
        dest.writeParcelable(this.mDefaultImage,flags);
    }
}
