/*
 * Pairs a conversation id with one chat message and parcels the pair so that the message's
 * concrete type survives the round trip. writeToParcel writes the id, the message's type code and
 * then the message itself. CREATOR reads them back in that order and uses the type code to pick
 * the class loader for TextMessage, ImageMessage or VideoMessage. The getters that read through to
 * the message return fixed defaults when it is null.
 */
package com.braverel.pivot.data.model.Chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.common.StrUtil;

public class ConversationMessage implements Parcelable {
    @SerializedName("conversationId")
    private long mConversationId;

    @SerializedName("message")
    private IMessage mMessage;

    /**
     * Reads must follow the order writeToParcel uses: the long id, then the int type code, then
     * the message.
     */
    public static final Parcelable.Creator<ConversationMessage> CREATOR = new Parcelable.Creator<ConversationMessage>() {
        public ConversationMessage createFromParcel(Parcel in) {
            ConversationMessage conversationMessage = new ConversationMessage();
            conversationMessage.setConversationId(in.readLong());
            Class type;
            switch (in.readInt()) {
                case IMessage.MESSAGE_TYPE_TEXT:
                    type = TextMessage.class;
                    break;
                case IMessage.MESSAGE_TYPE_IMAGE:
                    type = ImageMessage.class;
                    break;
                case IMessage.MESSAGE_TYPE_VIDEO:
                    type = VideoMessage.class;
                    break;
                // Unknown codes, including the -1 written for a null message, leave type null.
                default:
                    type = null;
                    break;
            }
            if (type != null) {
                conversationMessage.setMessage(in.readParcelable(type.getClassLoader()));
            } else {
                // The parcelable is still read so that the parcel position matches what was
                // written. The result is dropped, and the message stays null.
                in.readParcelable(ConversationMessage.class.getClassLoader());
            }
            return conversationMessage;
        }

        public ConversationMessage[] newArray(int size) {
            return new ConversationMessage[size];
        }
    };

    public long getConversationId() {
        return mConversationId;
    }

    public void setConversationId(long conversationId) {
        this.mConversationId = conversationId;
    }

    public IMessage getMessage() {
        return mMessage;
    }

    public void setMessage(IMessage message) {
        this.mMessage = message;
    }

    public String getMessageId() {
        return null == mMessage ? StrUtil.EMPTYSTRING : mMessage.getMessageId();
    }

    /**
     * A null message counts as SENT with sent time 0. MessageSendTimeComparator therefore sorts it
     * among the sent messages, ahead of any with a later time.
     */
    public MessageSendStatus getMessageSendStatus() {
        return null == mMessage ? MessageSendStatus.SENT : mMessage.getMessageSendStatus();
    }

    public long getMessageSentTime() {
        return null == mMessage ? 0 : mMessage.getSentTime();
    }

    public boolean isMessageSentOut() {
        return null == mMessage || mMessage.getMessageSendStatus() == MessageSendStatus.SENT;
    }

    public boolean isRead() {
        return null == mMessage || mMessage.isRead();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mConversationId);

        dest.writeInt(null == mMessage ? -1 : mMessage.getMessageType());
        dest.writeParcelable(this.mMessage, flags);
    }

    @Override
    public String toString() {
        return "ConversationMessage [mConversationId=" + mConversationId + ", mMessage=" + mMessage + "]";
    }
}
