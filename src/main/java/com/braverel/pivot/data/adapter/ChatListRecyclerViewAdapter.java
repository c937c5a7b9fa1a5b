package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.Chat.Conversation;
import com.braverel.pivot.data.model.Chat.IMessage;
import com.braverel.pivot.data.model.Chat.MessageSendStatus;
import com.braverel.pivot.data.model.Chat.TextMessage;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.ui.widgets.CircleImageView;

import java.util.List;

/**
 * Chat conversation list adapter with an optional footer as the last row.
 */
public class ChatListRecyclerViewAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {
    private List<Conversation> mChatList;
    private LayoutInflater li;
    private SparseArray<OptionItemData> mCategoryList;

    private Context mContext;

    public ChatListRecyclerViewAdapter(List<Conversation> chats, Context context) {
        mChatList = chats;
        li = LayoutInflater.from(context);
        mContext = context;
    }

    public void setCategories(SparseArray<OptionItemData> categories) {
        mCategoryList = categories;
    }

    @Override
    public int getItemViewCount() {
        // A null list counts as zero conversations.
        return mChatList == null ? 0 : mChatList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer takes the position after the last conversation, so it is bound only when
        // hasFooterView is set and this is the final row.
        if (hasFooterView && position == getItemCount() - 1) {
            onBindFooterView(holder);
        } else {
            onBindItemView(holder, position);
        }
    }

    private void onBindItemView(final RecyclerView.ViewHolder holder, final int position) {
        final Conversation chat = mChatList.get(position);
        if (chat != null) {
            // This assumes every conversation has a last message; a conversation without one would
            // throw here.
            IMessage msg = chat.getLastMessage().getMessage();
            // Message types outside 0 to 2 leave the content text as it was, so a recycled row may
            // show an older message.
            switch (msg.getMessageType()) {
                case 0: // text
                    // Type 0 is assumed to always be a TextMessage, or this cast fails.
                    TextMessage textMsg = (TextMessage) msg;
                    String txt = textMsg.getSenderName() + ": " + textMsg.getTextMessageContent();
                    ((ChatViewHolder) holder).mContent.setText(txt);

                    // The status icon must be cleared for other statuses, because recycled rows
                    // would otherwise keep an old icon.
                    if (msg.getMessageSendStatus() == MessageSendStatus.NOT_SENT) {
                        ((ChatViewHolder) holder).mContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_message_not_sent,
                                0, 0, 0);
                    } else if (msg.getMessageSendStatus() == MessageSendStatus.SENDING) {
                        ((ChatViewHolder) holder).mContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_message_sending,
                                0, 0, 0);
                    } else {
                        ((ChatViewHolder) holder).mContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                    break;
                case 1: // picture
                    ((ChatViewHolder) holder).mContent.setText("[" + mContext.getString(R.string.image) + "]");
                    break;
                case 2: // video
                    ((ChatViewHolder) holder).mContent.setText("[" + mContext.getString(R.string.video) + "]");
                    break;
            }

            ((ChatViewHolder) holder).mUser.setText(chat.getCreatorName());

            // The category text is only refreshed once categories have been supplied; an unknown
            // category id shows an empty string.
            if (mCategoryList != null) {
                OptionItemData data = mCategoryList.get(chat.getCategoryId());
                if (data == null)
                    ((ChatViewHolder) holder).mCategory.setText(StrUtil.EMPTYSTRING);
                else
                    ((ChatViewHolder) holder).mCategory.setText(data.getDescription());
            }

            setDisplayedTime(holder, msg.getSentTime());
            showUnreadCountView((ChatViewHolder) holder, chat);
            showAvatar((ChatViewHolder) holder, chat);

            // The listener captures this position and conversation, so it goes stale if items move
            // without a rebind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.OnRecyclerViewItemClick(holder,
                                holder.itemView, position, chat);
                    }
                }
            });
        }
    }

    private void onBindFooterView(RecyclerView.ViewHolder holder) {
    }

    private void showUnreadCountView(ChatViewHolder holder, Conversation chat) {
        int unRead = chat.getUnreadMessageCount();
        if (unRead > 0) {
            String strUnreadCount = Integer.toString(unRead);
            // Counts over 99 are capped, so 150 shows as "99+".
            strUnreadCount = unRead > 99 ? "99+" : strUnreadCount;
            holder.mUnreadCount.setText(strUnreadCount);
            holder.mUnreadCount.setVisibility(View.VISIBLE);
        } else {
            holder.mUnreadCount.setVisibility(View.GONE);
        }
    }

    private void showAvatar(ChatViewHolder item, Conversation conversation) {
        UserManager user = UserManager.getInstance();
        DrawableRequestBuilder<String> builder;
        // The user's own conversations use the locally known avatar URL, loaded with the
        // application context.
        if(conversation.getCreatorUserId() == user.getUserId()) {
            builder = Glide.with(MyApplication.getContext()).load(user.getUserAvatarThumbnilUrl());
        }
        else {
            builder = Glide.with(mContext).load(conversation.getCreatorAvatar());
        }
        // The same default image serves as placeholder and error image, and animation is off so
        // recycled rows don't flicker.
        builder.dontAnimate().placeholder(R.drawable.ic_default_user)
                .error(R.drawable.ic_default_user).centerCrop().into(item.mAvatar);
    }

    private void setDisplayedTime(RecyclerView.ViewHolder holder, long sentTime) {
        // Today shows the time only. Earlier dates this year add month and day, and older ones add
        // the year, for example "0315 1430" or "03152020 1430".
        if (OSTimeUtil.isToday(sentTime, true)) {
            ((ChatViewHolder) holder).mTime.setText(OSTimeUtil.formatLocaleDateTime("kk:mm", sentTime));
        } else {
            if (OSTimeUtil.isCurrentYear(sentTime, true))
                ((ChatViewHolder) holder).mTime.setText(OSTimeUtil.formatLocaleDateTime("MMdd kkmm", sentTime));
            else
                ((ChatViewHolder) holder).mTime.setText(OSTimeUtil.formatLocaleDateTime("MMddyyyy kkmm", sentTime));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 0 is a regular chat item, anything else is the footer
        if (viewType == 0) {
            View v = li.inflate(R.layout.chat_list_item, parent, false);
            return new ChatViewHolder(v);
        } else {
            // The footer holder wraps the shared footer view, so only one footer instance should
            // be shown at a time.
            return new ChatViewFooterHolder(mFooterView);
        }
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder {

        TextView mContent;
        TextView mUser;
        TextView mTime;
        TextView mCategory;
        CircleImageView mAvatar;
        TextView mUnreadCount;

        public ChatViewHolder(View v) {
            super(v);
            mAvatar = (CircleImageView) v.findViewById(R.id.chat_item_user_avatar);
            mCategory = (TextView) v.findViewById(R.id.chat_item_category);
            mTime = (TextView) v.findViewById(R.id.chat_item_send_time);
            mUser = (TextView) v.findViewById(R.id.chat_item_user_name);
            mContent = (TextView) v.findViewById(R.id.chat_item_content);
            mUnreadCount = (TextView) v.findViewById(R.id.chat_item_unread_count);
        }
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void refreshContent(List<Conversation> chatList) {
        mChatList = chatList;
        notifyDataSetChanged();
    }

    static class ChatViewFooterHolder extends RecyclerView.ViewHolder {

        public ChatViewFooterHolder(View v) {
            super(v);
        }
    }
}
