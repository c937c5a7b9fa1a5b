/*
 * Describes a media message's stored content: identifiers for the full media and its thumbnail, a
 * duration and a thumbnail size. The same JSON names are bound for both Gson and Jackson, and the
 * class can travel through an Android Parcel or through Java serialization. writeToParcel and the
 * Parcel constructor must keep the same field order, and equality looks only at the two
 * identifiers.
 */
package com.braverel.pivot.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.s3.S3FileIdentifier;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class MediaMessageContent implements Parcelable, Serializable {
        /**
         * Android rebuilds instances from a Parcel through this creator, which hands the Parcel to
         * the protected constructor.
         */
        public static final Parcelable.Creator<MediaMessageContent> CREATOR
                = new Parcelable.Creator<MediaMessageContent>() {
                public MediaMessageContent createFromParcel(Parcel in) {
                    return new MediaMessageContent(in);
                }
        
                public MediaMessageContent[] newArray(int size) {
                    return new MediaMessageContent[size];
                }
            };
        
        
        /**
         * Reads the fields in exactly the order writeToParcel writes them: image, thumbnail,
         * duration, then size. Changing one side alone would misread every later field.
         */
        protected MediaMessageContent(Parcel in) {
        	 mImage = in.readParcelable(S3FileIdentifier.class.getClassLoader());
             mThumbnail = in.readParcelable(S3FileIdentifier.class.getClassLoader());
             duration = in.readInt();
             thumbnailSize = in.readParcelable(SizeOfInt64.class.getClassLoader());
        }
        
        @SerializedName("contentIdentifier")
        @JsonProperty("contentIdentifier")
        private S3FileIdentifier mImage;

        @SerializedName("thumbnailIdentifier")
        @JsonProperty("thumbnailIdentifier")
        private S3FileIdentifier mThumbnail;

        @SerializedName("duration")
        @JsonProperty("duration")
        private int duration;
        
        @SerializedName("thumbnailSize")
        @JsonProperty("thumbnailSize")
        private SizeOfInt64 thumbnailSize;

        public MediaMessageContent() {
        }
        
        /**
         * Sets only the main identifier from a bucket and key; the thumbnail, duration and size
         * stay at their defaults of null, 0 and null.
         */
        public MediaMessageContent(String bucketName, String resourceId) {
        	mImage = new S3FileIdentifier();
        	mImage.setResourceKey(resourceId);
        	mImage.setBucketName(bucketName);        	
        }
        

        /**
         * Compares only image and thumbnail, null-safe; duration and thumbnail size are ignored.
         * hashCode is derived from the same two fields.
         */
        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (!(object instanceof MediaMessageContent)) {
                return false;
            }
            MediaMessageContent messageContent = (MediaMessageContent) object;

            return (mImage == messageContent.mImage || (mImage != null && mImage.equals(messageContent.mImage)))
                    && (mThumbnail == messageContent.mThumbnail || (mThumbnail != null && mThumbnail.equals(messageContent.mThumbnail)));
        }

        /**
         * Combines the two identifier hashes as 31 * image + thumbnail, using 0 for null, so an
         * image hash of 2 with no thumbnail gives 62.
         */
        @Override
        public int hashCode() {
            int result = mImage != null ? mImage.hashCode() : 0;
            return 31 * result + (mThumbnail != null ? mThumbnail.hashCode() : 0);
        }

        public int getDuration() {
			return duration;
		}

		public S3FileIdentifier getImage() {
            return mImage;
        }

        public S3FileIdentifier getThumbnail() {
            return mThumbnail;
        }

		public SizeOfInt64 getThumbnailSize() {
			return thumbnailSize;
		}

        public void setDuration(int duration) {
			this.duration = duration;
		}

		public void setImage(S3FileIdentifier mImage) {
            this.mImage = mImage;
        }

        public void setThumbnail(S3FileIdentifier mThumb) {
            this.mThumbnail = mThumb;
        }

		public void setThumbnailSize(SizeOfInt64 thumbnailSize) {
			this.thumbnailSize = thumbnailSize;
		}
     
    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The flags argument is passed through to each nested writeParcelable call.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeParcelable(mImage, i);
        dest.writeParcelable(mThumbnail, i);
        dest.writeInt(duration);
        dest.writeParcelable(thumbnailSize, i);
    }

}
