/*
 * Video chat message holding media content and an int progress on top of the fields BaseMessage
 * keeps. It is built like ImageMessage but tagged MESSAGE_TYPE_VIDEO, so ConversationMessage
 * restores it as a VideoMessage. createOutMessage builds an outgoing message; CREATOR makes an
 * empty instance and fills it through readFromParcel.
 */
package com.braverel.pivot.data.model.Chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.data.model.MediaMessageContent;
import com.braverel.pivot.data.model.UserSummary;

public class VideoMessage extends BaseMessage {
    @SerializedName("content")
    private MediaMessageContent content;

    private int progress;

    /**
     * Used by CREATOR; content stays null until readFromParcel sets it.
     */
    public VideoMessage() {
        this(null);
    }

    public VideoMessage(MediaMessageContent content) {
        setMessageType(IMessage.MESSAGE_TYPE_VIDEO);
        setImageMessageContent(content);
    }

    /**
     * Marks the message SENDING and read, and stamps it with the current UTC time and the current
     * user. The message id and the client id come from two separate genLocalMessageUUID calls.
     */
    public static VideoMessage createOutMessage(MediaMessageContent content) {
        VideoMessage msg = new VideoMessage(content);
        msg.setSender(UserSummary.genCurrentUserSummary());
        msg.setSentTime(OSTimeUtil.getUtcTime());
        msg.setIsRead(true);
        msg.setMessageSendStatus(MessageSendStatus.SENDING);
        msg.setMessageId(BaseMessage.genLocalMessageUUID());
        msg.setClientId(BaseMessage.genLocalMessageUUID());
        return msg;
    }

    public static final Parcelable.Creator<VideoMessage> CREATOR = new Parcelable.Creator<VideoMessage>() {
        public VideoMessage createFromParcel(Parcel in) {
            VideoMessage message = new VideoMessage();
            message.readFromParcel(in);
            return message;
        }

        public VideoMessage[] newArray(int size) {
            return new VideoMessage[size];
        }
    };

    @Override
    public String getContent() {
        return null;
    }

    /**
     * Media content is exposed here and through getImageMessageContent; getContent returns null
     * for video.
     */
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
        // Reads base fields, then content, then progress, the same order writeToParcel uses.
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
