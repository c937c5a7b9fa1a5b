/*
 * Holds the fields shared by chat messages: server id, type, sender, send time, read flag, local
 * send status and a client id. Gson fills the annotated fields from JSON. readFromParcel and
 * writeToParcel move the same seven values through an Android Parcel in one fixed order, so the
 * two methods must always change together.
 */
package com.braverel.pivot.data.model.Chat;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.UserSummary;

import java.util.UUID;

public abstract class BaseMessage implements IMessage {

	@SerializedName("messageId")
	private String mMessageId;

	@SerializedName("messageType")
	private int mMessageType = -1;

	@SerializedName("sender")
	private UserSummary mSender;

	@SerializedName("sendTime")
	private long mSentTime;

	@SerializedName("isRead")
	private boolean mIsRead;

	private MessageSendStatus mSendStatus = MessageSendStatus.SENT;

	@SerializedName("clientId")
	private String clientId;


	/**
	 * Each call gives a new random UUID in its 36-character hyphenated text form; nothing ties it
	 * to the server message id.
	 */
	public static String genLocalMessageUUID() {
		return UUID.randomUUID().toString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public String getClientId() {
		return this.clientId;
	}

	public String getMessageId() {
		return mMessageId;
	}

	public MessageSendStatus getMessageSendStatus() {
		return mSendStatus;
	}

	public UserSummary getMessageSender() {
		return mSender;
	}

	public int getMessageType() {
		return mMessageType;
	}

	public String getSenderAvatar() {
		if (mSender == null) {
			return StrUtil.EMPTYSTRING;
		}
		return mSender.getAvatarUrl();
	}

	/**
	 * Returns -1 when there is no sender, so callers must not treat -1 as a real user id.
	 */
	public int getSenderId() {
		if (mSender == null) {
			return -1;
		}
		return mSender.getUserId();
	}

	public String getSenderName() {
		if (mSender == null) {
			return StrUtil.EMPTYSTRING;
		}
		return mSender.getUserName();
	}

	public long getSentTime() {
		return mSentTime;
	}

	public boolean isRead() {
		return mIsRead;
	}

	public void readFromParcel(Parcel source) {
		mMessageId = source.readString();
		mMessageType = source.readInt();
		mSender = source.readParcelable(UserSummary.class.getClassLoader());
		mSentTime = source.readLong();
		mIsRead = source.readInt() == 1 ? true : false;
		// The int is an index into MessageSendStatus.values(). Reordering that enum therefore
		// changes how existing parcels decode, and a value outside the range throws.
		mSendStatus = MessageSendStatus.values()[source.readInt()];
		this.clientId = source.readString();
	}

	public void setClientId(final String clientId) {
		this.clientId = clientId;
	}

	public void setIsRead(boolean isRead) {
		mIsRead = isRead;
	}

	public void setMessageId(String mMessageId) {
		this.mMessageId = mMessageId;
	}

	public void setMessageSendStatus(MessageSendStatus status) {
		mSendStatus = status;
	}

	public void setMessageType(int mMessageType) {
		this.mMessageType = mMessageType;
	}

	public void setSender(UserSummary sender) {
		mSender = sender;
	}

	public void setSentTime(long mSentTime) {
		this.mSentTime = mSentTime;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mMessageId);
		dest.writeInt(this.mMessageType);
		dest.writeParcelable(mSender, flags);
		dest.writeLong(mSentTime);
		dest.writeInt(mIsRead ? 1 : 0);
		// ordinal() needs a non-null status, so mSendStatus must not have been set to null before
		// this runs.
		dest.writeInt(mSendStatus.ordinal());
		dest.writeString(this.clientId);
	}

}
