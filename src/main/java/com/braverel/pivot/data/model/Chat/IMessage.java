/*
 * Contract shared by the text, image and video chat messages. Its type code is what
 * ConversationMessage parcels so it can rebuild the right class.
 */
package com.braverel.pivot.data.model.Chat;

import android.os.Parcelable;

import com.braverel.pivot.data.model.MediaMessageContent;
import com.braverel.pivot.data.model.UserSummary;

public interface IMessage extends Parcelable {
    /**
     * Equals the -1 that ConversationMessage writes when it holds no message.
     */
    int MESSAGE_TYPE_UNKNOWN = -1;
    int MESSAGE_TYPE_TEXT = 0;
    int MESSAGE_TYPE_IMAGE = 1;
    int MESSAGE_TYPE_VIDEO = 2;

    String getMessageId();

    void setMessageId(String messageId);

    int getMessageType();

    void setMessageType(int type);

    long getSentTime();

    void setSentTime(long time);

    UserSummary getMessageSender();

    MessageSendStatus getMessageSendStatus();

    void setMessageSendStatus(MessageSendStatus status);

    boolean isRead();

    void setIsRead(boolean read);

    int getSenderId();

    String getSenderName();

    String getSenderAvatar();

    void setSender(UserSummary sender);

    /**
     * Text messages return their text here and null from getImageContent; image and video messages
     * do the reverse.
     */
    String getContent();

    MediaMessageContent getImageContent();

    int getProgress();

    void setProgress(int progress);

    public String getClientId();
}
