package com.braverel.pivot.ui.common.MediaPicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.braverel.pivot.data.model.MediaMessageContent;

import java.io.Serializable;

/**
 * One picked or previewed medium. mediaType is MediaStore's type (1 image, 3 video) for picked
 * files, or the chat message type (1 image, 2 video) for previewed messages.
 */
public class Media implements Parcelable, Serializable {
    public String path;
    public int mediaType;
    /**
     * The S3 image/thumbnail of a chat message, when there is one.
     */
    public MediaMessageContent content;

    public Media(String path, int mediaType) {
        this.path = path;
        this.mediaType = mediaType;
    }

    public Media(MediaMessageContent content, int mediaType, String path) {
        this(path, mediaType);
        this.content = content;
    }

    protected Media(Parcel in) {
        path = in.readString();
        mediaType = in.readInt();
        content = in.readParcelable(MediaMessageContent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(mediaType);
        dest.writeParcelable(content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
