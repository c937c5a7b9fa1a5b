/*
 * Models a chat conversation: its id, a small setting object with category and type, a status
 * code, the creator, an unread count, the creation time and a list of recent messages. The add
 * methods create that list lazily. The lookup and filter helpers read it and return null or an
 * empty list when it is missing. This class and the nested setting are both written to and read
 * from Android Parcels by field order, so each CREATOR must read exactly what its writeToParcel
 * writes.
 */
package com.braverel.pivot.data.model.Chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.braverel.pivot.ChatHelper;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.UserSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation implements Parcelable {

	/**
	 * Carries the category and conversation type, both defaulting to 0. Its parcel form is just
	 * these two ints, in that order.
	 */
	public static class ConversationSetting implements Parcelable {

		@SerializedName("categoryId")
		private int mCategoryId = 0;

		@SerializedName("conversationType")
		private int mConversationType = 0;

		public static final Creator<ConversationSetting> CREATOR = new Creator<ConversationSetting>() {

			@Override
			public ConversationSetting[] newArray(int size) {
				return new ConversationSetting[size];
			}

			@Override
			public ConversationSetting createFromParcel(Parcel source) {
				ConversationSetting conversationSetting = new ConversationSetting();
				conversationSetting.mCategoryId = source.readInt();
				conversationSetting.mConversationType = source.readInt();
				return conversationSetting;
			}
		};

		/**
		 * Sets only the category; the conversation type keeps its default of 0.
		 */
		public static ConversationSetting newInstance(
			final int categoryId) {
			ConversationSetting setting = new ConversationSetting();
			setting.mCategoryId = categoryId;
			return setting;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public int getCategoryId() {
			return mCategoryId;
		}

		public int getConversationType() {
			return mConversationType;
		}

		public void setCategoryId(int categoryId) {
			mCategoryId = categoryId;
		}

		public void setConversationType(int conversationType) {
			mConversationType = conversationType;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(mCategoryId);
			dest.writeInt(mConversationType);
		}
	}

	/**
	 * Equals the default value of mConversationId, so a Conversation whose id was never set reads
	 * as having none.
	 */
	public static final long NO_CONVERSATION_ID = 0L;

	public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {

		@Override
		public Conversation[] newArray(int size) {
			return new Conversation[size];
		}

		@Override
		public Conversation createFromParcel(Parcel source) {
			Conversation conversation = new Conversation();
			conversation.mConversationId = source.readLong();
			conversation.mSetting = source
				.readParcelable(ConversationSetting.class.getClassLoader());
			conversation.mStatus = source.readInt();
			conversation.mCreator = source
				.readParcelable(UserSummary.class.getClassLoader());
			conversation.mUnreadMessageCount = source.readInt();
			// A fresh list is needed because readTypedList fills an existing list. A null list
			// written by writeTypedList comes back here as empty, not null.
			conversation.mLatestMessages = new ArrayList<ConversationMessage>();
			source.readTypedList(conversation.mLatestMessages,
				ConversationMessage.CREATOR);
			conversation.mCreateTime = source.readLong();
			return conversation;
		}
	};

	/**
	 * Status codes stored in mStatus: waiting is 0, in progress is 1 and completed is 2.
	 */
	public static final int CONVERSATION_STATUS_COMPLETED = 2;

	public static final int CONVERSATION_STATUS_IN_PROGRESS = 1;

	public static final int CONVERSATION_STATUS_WAITING = 0;

	@SerializedName("conversationId")
	private long mConversationId;

	@SerializedName("conversationSetting")
	private ConversationSetting mSetting;

	@SerializedName("status")
	private int mStatus;

	@SerializedName("creator")
	private UserSummary mCreator;

	@SerializedName("createdTime")
	private long mCreateTime;

	@SerializedName("unreadMessageCount")
	private int mUnreadMessageCount;

	@SerializedName("latestMessages")
	private List<ConversationMessage> mLatestMessages;

	/**
	 * Appends in the given order with no duplicate check. After this call the list is non-null
	 * even when messages is null, so later getters see an empty list rather than null.
	 */
	public void addMessage(final List<ConversationMessage> messages) {
		if (this.mLatestMessages == null) {
			this.mLatestMessages = new ArrayList<ConversationMessage>();
		}
		if (messages != null) {
			this.mLatestMessages.addAll(messages);
		}

	}

	public void addNewMessage(final ConversationMessage message) {
		if (this.mLatestMessages == null) {
			this.mLatestMessages = new ArrayList<ConversationMessage>();
		}
		// Stamps the message with this conversation's id before appending it; a null message
		// throws here.
		message.setConversationId(this.mConversationId);
		this.mLatestMessages.add(message);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Returns 0 when there is no setting, the same value a new setting holds.
	 */
	public int getCategoryId() {
		if (this.mSetting == null) {
			return 0;
		}
		return this.mSetting.getCategoryId();
	}

	public long getConversationId() {
		return mConversationId;
	}

	public ConversationSetting getConversationSetting() {
		return mSetting;
	}

	public int getConversationType() {
		if (mSetting == null) {
			return 0;
		}
		return mSetting.getConversationType();
	}

	public long getCreatedTime() {
		return mCreateTime;
	}

	public UserSummary getCreator() {
		return mCreator;
	}

	public String getCreatorAvatar() {
		if (mCreator == null) {
			return StrUtil.EMPTYSTRING;
		}
		return mCreator.getAvatarUrl();
	}

	public String getCreatorName() {
		if (mCreator == null) {
			return StrUtil.EMPTYSTRING;
		}
		return mCreator.getUserName();
	}

	public int getCreatorUserId() {
		if (mCreator == null) {
			return -1;
		}
		return mCreator.getUserId();
	}

	/**
	 * First and last mean list position, not send time; nothing here sorts the list.
	 */
	public ConversationMessage getFirstMessage() {
		if (mLatestMessages == null || mLatestMessages.isEmpty()) {
			return null;
		}
		return mLatestMessages.get(0);
	}

	public ConversationMessage getLastMessage() {

		if ((this.mLatestMessages == null) ||
				(this.mLatestMessages.size() == 0)) {
			return null;
		}

		return this.mLatestMessages.get(this.mLatestMessages.size() - 1);
	}

	public List<ConversationMessage> getLatestConversationMessages() {
		return this.mLatestMessages;
	}

	/**
	 * The conversion is delegated to ChatHelper; getLatestConversationMessages returns the raw
	 * list instead.
	 */
	public List<IMessage> getLatestMessages() {
		return ChatHelper.changeConversationMsgs2Messages(this.mLatestMessages);
	}

	/**
	 * A linear scan returns the first message whose id equals messageId. A null list or an empty
	 * id gives null without scanning.
	 */
	public ConversationMessage getMessageById(final String messageId) {
		if ((mLatestMessages == null) || StrUtil.isEmpty(messageId)) {
			return null;
		}
		for (final ConversationMessage msg : mLatestMessages) {
			if (messageId.equals(msg.getMessageId())) {
				return msg;
			}
		}
		return null;
	}

	/**
	 * Collects every message not yet sent out, plus those sent strictly after messageSentTime,
	 * then sorts them with MessageSendTimeComparator. With messageSentTime 100, an unsent message
	 * at 50 and a sent one at 150 are kept, but a sent one at exactly 100 is dropped. The result
	 * is a new list, empty rather than null when nothing matches.
	 */
	public List<ConversationMessage> getNotSentAndAfterMessages(
		final long messageSentTime) {
		final List<ConversationMessage> msgs = new ArrayList<ConversationMessage>();
		if ((this.mLatestMessages == null) ||
				this.mLatestMessages.isEmpty()) {
			return msgs;
		}
		for (final ConversationMessage msg : mLatestMessages) {
			if (!msg.isMessageSentOut() ||
					(msg.getMessageSentTime() > messageSentTime)) {
				msgs.add(msg);
			}
		}
		Collections.sort(msgs, new MessageSendTimeComparator());
		return msgs;
	}

	/**
	 * Works like getNotSentAndAfterMessages without the time test: only messages whose
	 * isMessageSentOut is false, sorted into a new list.
	 */
	public List<ConversationMessage> getNotSentMessages() {
		final List<ConversationMessage> msgs = new ArrayList<ConversationMessage>();
		if ((this.mLatestMessages == null) ||
				this.mLatestMessages.isEmpty()) {
			return msgs;
		}
		for (final ConversationMessage msg : mLatestMessages) {
			if (!msg.isMessageSentOut()) {
				msgs.add(msg);
			}
		}
		Collections.sort(msgs, new MessageSendTimeComparator());
		return msgs;
	}

	public int getStatus() {
		return mStatus;
	}

	public int getUnreadMessageCount() {
		return mUnreadMessageCount;
	}

	/**
	 * Counts locally only; resetUnreadCount and setUnreadMessageCount replace the value.
	 */
	public void increaseUnreadCount() {
		mUnreadMessageCount += 1;
	}

	public void resetUnreadCount() {
		mUnreadMessageCount = 0;
	}

	/**
	 * Creates a default setting first when none exists, so the conversation type becomes 0
	 * alongside the new category.
	 */
	public void setCategoryId(int categoryId) {
		if (mSetting == null) {
			mSetting = new ConversationSetting();
		}
		mSetting.setCategoryId(categoryId);
	}

	public void setConversationId(long conversationId) {
		this.mConversationId = conversationId;
	}

	public void setConversationSetting(ConversationSetting setting) {
		this.mSetting = setting;
	}

	public void setCreatedTime(long createTime) {
		this.mCreateTime = createTime;
	}

	public void setCreator(UserSummary creator) {
		this.mCreator = creator;
	}

	public void setLatestMessages(List<ConversationMessage> latestMessages) {
		this.mLatestMessages = latestMessages;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.mUnreadMessageCount = unreadMessageCount;
	}

	@Override
	public String toString() {
		return "Conversation [mConversationId=" + this.mConversationId +
				", mSetting=" + this.mSetting +
				", mStatus=" + this.mStatus +
				", mCreator=" + this.mCreator +
				", mUnreadMessageCount=" + this.mUnreadMessageCount +
				", mLatestMessages=" + this.mLatestMessages +
				", mCreateTime=" + this.mCreateTime +
				"]";
	}

	/**
	 * The order must match CREATOR: id, setting, status, creator, unread count, messages, create
	 * time. A null setting or creator is written as a null parcelable and read back as null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mConversationId);
		dest.writeParcelable(mSetting, flags);
		dest.writeInt(mStatus);
		dest.writeParcelable(mCreator, flags);
		dest.writeInt(mUnreadMessageCount);
		dest.writeTypedList(mLatestMessages);
		dest.writeLong(mCreateTime);
	}
}
