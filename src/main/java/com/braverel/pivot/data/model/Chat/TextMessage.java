/*
 * Text chat message holding a string and an int progress on top of the fields BaseMessage keeps.
 * createOutMessage builds an outgoing message. CREATOR rebuilds one by making an empty instance
 * and calling readFromParcel, which must read in the order writeToParcel writes.
 */
package com.braverel.pivot.data.model.Chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.data.model.MediaMessageContent;
import com.braverel.pivot.data.model.UserSummary;

public class TextMessage extends BaseMessage {
    /**
     * Returned by both getContent and getTextMessageContent.
     */
    @SerializedName("text")
    private String mText;
    private int progress;

    public TextMessage() {
        this(null);
    }

    public TextMessage(String content) {
        setMessageType(IMessage.MESSAGE_TYPE_TEXT);
        setTextMessageContent(content);
    }

    /**
     * Starts as SENDING and read, with the current UTC time, the current user as sender and a
     * local message id. Unlike the image and video factories, it sets no client id.
     */
    public static TextMessage createOutMessage(String content) {
        TextMessage msg = new TextMessage(content);
        msg.setSender(UserSummary.genCurrentUserSummary());
        msg.setSentTime(OSTimeUtil.getUtcTime());
        msg.setIsRead(true);
        msg.setMessageSendStatus(MessageSendStatus.SENDING);
        msg.setMessageId(BaseMessage.genLocalMessageUUID());
        return msg;
    }

    public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>() {
        public TextMessage createFromParcel(Parcel in) {
            TextMessage message = new TextMessage();
            message.readFromParcel(in);
            return message;
        }

        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };

    @Override
    public String getContent() {
        return mText;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    public String getTextMessageContent() {
        return mText;
    }

    public void setTextMessageContent(String messageContent) {
        mText = messageContent;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Text messages carry no media content.
     */
    @Override
    public MediaMessageContent getImageContent() {
        return null;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Order is base fields, text, then progress, matching writeToParcel.
        super.readFromParcel(in);
        mText = in.readString();
        progress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mText);
        dest.writeInt(progress);
    }
}
