/*
 * Image chat message that holds media content and an int progress on top of the fields BaseMessage
 * keeps. createOutMessage builds an outgoing message. CREATOR rebuilds one from a parcel by
 * creating an empty instance and calling readFromParcel, which reads in the same order
 * writeToParcel writes.
 */
package com.braverel.pivot.data.model.Chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.data.model.MediaMessageContent;
import com.braverel.pivot.data.model.UserSummary;

public class ImageMessage extends BaseMessage {

    @SerializedName("content")
    private MediaMessageContent content;

    private int progress;

    /**
     * Used by CREATOR; content starts null until readFromParcel fills it.
     */
    public ImageMessage() {
        this(null);
    }

    public ImageMessage(MediaMessageContent content) {
        setMessageType(IMessage.MESSAGE_TYPE_IMAGE);
        setImageMessageContent(content);
    }

    /**
     * Outgoing messages start as SENDING and already read, stamped with the current UTC time and
     * with the current user as sender. The message id and the client id come from two separate
     * calls to genLocalMessageUUID.
     */
    public static ImageMessage createOutMessage(MediaMessageContent content) {
        ImageMessage msg = new ImageMessage(content);
        msg.setSender(UserSummary.genCurrentUserSummary());
        msg.setSentTime(OSTimeUtil.getUtcTime());
        msg.setIsRead(true);
        msg.setMessageSendStatus(MessageSendStatus.SENDING);
        msg.setMessageId(BaseMessage.genLocalMessageUUID());
        msg.setClientId(BaseMessage.genLocalMessageUUID());
        return msg;
    }

    public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {
        public ImageMessage createFromParcel(Parcel in) {
            ImageMessage message = new ImageMessage();
            message.readFromParcel(in);
            return message;
        }

        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };

    @Override
    public String getContent() {
        // Image messages return no text; the media is read through getImageContent.
        return null;
    }

    @Override
    public MediaMessageContent getImageContent() {
        return content;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    public MediaMessageContent getImageMessageContent() {
        return content;
    }

    public void setImageMessageContent(MediaMessageContent messageContent) {
        this.content = messageContent;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Base fields come first, then content and progress, matching writeToParcel. Changing one
        // order without the other misreads the parcel.
        super.readFromParcel(in);
        content = in.readParcelable(MediaMessageContent.class.getClassLoader());
        progress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(content, flags);
        dest.writeInt(progress);
    }
}
