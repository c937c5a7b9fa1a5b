/*
 * Shows a chat conversation in a RecyclerView, keeping its own list of IMessage objects and
 * choosing an outgoing or incoming row layout by comparing each sender id with the user id read
 * from UserManager at construction. Binding a row fills the upload progress ring, the text, image
 * or video body, the preview click, the send-status controls, the avatar, and a time label that
 * appears only after a gap of more than three minutes from the previous message. Callers change
 * the list through putMessage and refreshMessage. They report upload progress and send status by
 * message id through messageProgressChanged and messageStatusChanged, which redraw just the
 * matching row.
 */
package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.CircleProgressBar;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.Chat.IMessage;
import com.braverel.pivot.data.model.Chat.MessageSendStatus;
import com.braverel.pivot.data.model.Chat.TextMessage;
import com.braverel.pivot.ui.common.MediaPicker.PreviewActivity;
import com.braverel.pivot.ui.common.MediaPicker.entity.Media;
import com.braverel.pivot.ui.common.Utils;
import com.braverel.pivot.ui.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatMessagesAdapter extends BaseRecyclerViewAdapter<ChatMessagesAdapter.ChatMessageHolder> {

    /**
     * Used both to inflate rows and to start the preview activity.
     */
    private Context mContext;
    /**
     * Read once in the constructor; if the logged-in user changes later, rows are still split by
     * the old id.
     */
    private int mCurrentUserId;
    /**
     * The adapter's own copy of the messages; refreshMessage swaps in a new list, while putMessage
     * appends to the current one.
     */
    private List<IMessage> mMessages = new ArrayList<>();

    /**
     * May be null; ResendButtonClickListener checks it before calling.
     */
    private OnClickResendListener mResendListener;

    private final static int ITEM_TYPE_OUT_MESSAGE = 1; // current logged in user
    private final static int ITEM_TYPE_IN_MESSAGE = 0; // other users
    /**
     * 180,000 ms; a time label is drawn only when a message is more than this much later than the
     * one above it.
     */
    private static final int TIME_SHOWN_INTERVAL = 3 * 60 * 1000; // 3min

    /**
     * The given list is copied into mMessages, so later adding or removing items in the caller's
     * list does not change what the adapter shows; a null list leaves the adapter empty.
     */
    public ChatMessagesAdapter(Context mContext, List<IMessage> messages, OnClickResendListener resendListener) {
        this.mContext = mContext;
        this.mResendListener = resendListener;

        if (messages != null) {
            mMessages.addAll(messages);
        }

        this.mCurrentUserId = UserManager.getInstance().getUserId();
    }

    /**
     * Returns null to hide the label when the gap is 180,000 ms or less, for example a message at
     * 10:02:30 after one at 10:00:00 (gap 150,000 ms). Otherwise the pattern depends on the
     * message date: hour and minute for today, month, day, hour and minute for an earlier day this
     * year, and the year added for older messages.
     */
    private String createMessageTime(long messageTime, long preMessageTime) {
        if ((messageTime - preMessageTime) <= TIME_SHOWN_INTERVAL)
            return null;

        String formatPattern = "kk:mm";

        boolean today = OSTimeUtil.isToday(messageTime, true);
        if (!today) {
            boolean currentYear = OSTimeUtil.isCurrentYear(messageTime, true);
            formatPattern = (currentYear) ? "MMdd kkmm" : "MMddyyyy kkmm";
        }

        return OSTimeUtil.formatLocaleDateTime(formatPattern, messageTime);
    }

    @Override
    public int getItemViewCount() {
        return mMessages.size();
    }

    /**
     * Messages sent by the current user get ITEM_TYPE_OUT_MESSAGE and all others get
     * ITEM_TYPE_IN_MESSAGE; onCreateViewHolder inflates a different layout for each, so a holder
     * is only recycled among rows of the same direction.
     */
    @Override
    public int getItemViewType(int position) {
        IMessage message = mMessages.get(position);
        return message.getSenderId() == mCurrentUserId ? ITEM_TYPE_OUT_MESSAGE : ITEM_TYPE_IN_MESSAGE;
    }

    /**
     * Finds the first message whose id equals messageId, stores the new percentage and redraws
     * only that row; an unknown id changes nothing, and a null messageId throws because equals is
     * called on it.
     */
    public void messageProgressChanged(String messageId, int progress) {
        for (int i = 0; i < mMessages.size(); i++) {
            IMessage imsg = mMessages.get(i);
            if (messageId.equals(imsg.getMessageId())) {
                imsg.setProgress(progress);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Uses the same lookup as messageProgressChanged; the row is redrawn even when the status was
     * already equal, so a repeated status still refreshes its view.
     */
    public void messageStatusChanged(String messageId, MessageSendStatus status) {
        for (int i = 0; i < mMessages.size(); i++) {
            IMessage imsg = mMessages.get(i);

            if (!messageId.equals(imsg.getMessageId())) {
                continue;
            }

            if (status != imsg.getMessageSendStatus()) {
                imsg.setMessageSendStatus(status);
            }

            notifyItemChanged(i);
            break;
        }
    }

    /**
     * Most views are set in both branches of their check because a recycled holder still shows
     * whatever the previous message left there.
     */
    @Override
    public void onBindViewHolder(ChatMessageHolder holder, final int position) {
        final IMessage msg = mMessages.get(position);

        // The ring shows for any progress other than 0 and 100, such as 45; at exactly 100 the
        // full value is stored before the ring is hidden, and at 0 it is hidden as is.
        if (msg.getProgress() != 0 && msg.getProgress() != 100) {
            holder.circleProgressBar.setMax(100);
            holder.circleProgressBar.setVisibility(View.VISIBLE);
            holder.circleProgressBar.setProgress(msg.getProgress());
        } else {
            if (msg.getProgress() == 100) {
                holder.circleProgressBar.setProgress(msg.getProgress());
            }
            holder.circleProgressBar.setVisibility(View.GONE);
        }

        // The play icon appears only over type 2 (video) messages whose send status is SENT.
        if (msg.getMessageType() == 2 && msg.getMessageSendStatus() ==  MessageSendStatus.SENT) {
            holder.chat_message_video_img.setVisibility(View.VISIBLE);
        } else {
            holder.chat_message_video_img.setVisibility(View.GONE);
        }

        // With no thumbnail size, width and height stay 0 and inSampleSize stays 1, which selects
        // the fixed size below.
        int width = 0, heigth = 0, inSampleSize = 1;
        if(msg.getImageContent() !=null && msg.getImageContent().getThumbnailSize()!=null){
            width = msg.getImageContent().getThumbnailSize().getWidth();
            heigth = msg.getImageContent().getThumbnailSize().getHeight();

            // inSampleSize divides both thumbnail dimensions to give the on-screen size; for
            // example, 1200 by 1600 with an inSampleSize of 4 gives a 300 by 400 view.
            inSampleSize = Utils.initWidth(width, heigth);
        }
        // If either dimension is 0, the image view gets a fixed 378 by 504 size; the params are
        // set on every bind, including text rows, so a recycled holder does not keep another
        // message's size.
        if(width==0 || heigth==0){
            FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams)holder.imageView.getLayoutParams();
            //set values for parameters
            ll.width=378;
            ll.height=504;
            //apply those params to your view
            holder.imageView.setLayoutParams(ll);
        }else{
            FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams)holder.imageView.getLayoutParams();
            //set values for parameters
            ll.width=width/inSampleSize;
            ll.height=heigth/inSampleSize;
            //apply those params to your view
            holder.imageView.setLayoutParams(ll);
        }

        // Message type 1 is shown as an image, 2 as a video thumbnail with a duration, and 0 as
        // text; for any other type the body views keep whatever the recycled holder showed last.
        if (msg.getMessageType() ==  1) { //image type
            holder.imageView.setVisibility(View.VISIBLE);
            holder.messageContentView.setVisibility(View.GONE);
            holder.chat_message_video_duration.setVisibility(View.GONE);
            if(msg.getImageContent()!=null) {

                // When the full image has no local path, the thumbnail object itself is handed to
                // Glide; otherwise the thumbnail's local file path is loaded.
                if (TextUtils.isEmpty(msg.getImageContent().getImage().getmLocalPath())) {
                    Glide.with(MyApplication.getContext())
                            .load(msg.getImageContent().getThumbnail())
                            .dontAnimate()
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .into(holder.imageView);
                } else {
                    Glide.with(MyApplication.getContext())
                            .load(msg.getImageContent().getThumbnail().getmLocalPath())
                            .dontAnimate()
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .into(holder.imageView);
                }
            }
        }else if(msg.getMessageType() ==  2) { //video type
            holder.imageView.setVisibility(View.VISIBLE);
            holder.messageContentView.setVisibility(View.GONE);
            holder.chat_message_video_duration.setVisibility(View.VISIBLE);
            if(msg.getImageContent()!=null) {

                // The duration is split into zero-padded minutes and seconds, so 125 becomes
                // "02:05"; minutes are not capped at 59, so 3725 gives "62:05".
                String duration = String.format("%02d", msg.getImageContent().getDuration() / 60) + ":" + String.format("%02d", msg.getImageContent().getDuration() % 60);
                holder.chat_message_video_duration.setText(duration);

                if (TextUtils.isEmpty(msg.getImageContent().getImage().getmLocalPath())) {
                    Glide.with(MyApplication.getContext())
                            .load(msg.getImageContent().getThumbnail())
                            .dontAnimate()
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .into(holder.imageView);
                } else {
                    Glide.with(MyApplication.getContext())
                            .load(msg.getImageContent().getThumbnail().getmLocalPath())
                            .dontAnimate()
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .into(holder.imageView);
                }
            }
        }else if(msg.getMessageType() ==  0) { //text type
            holder.imageView.setVisibility(View.GONE);
            holder.messageContentView.setVisibility(View.VISIBLE);
            holder.chat_message_video_duration.setVisibility(View.GONE);
            // A type 0 message must be a TextMessage, otherwise this cast throws
            // ClassCastException.
            TextMessage textMessage = (TextMessage) msg;
            holder.messageContentView.setText(textMessage.getTextMessageContent());
        }

        // The handler reads mMessages when tapped, not when bound, so it also sees messages added
        // after this row was drawn.
        holder.imageView.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                // Builds the preview list from every video message that has image content, passing
                // its local path, and every image message, passing an empty path; text messages
                // are skipped.
                ArrayList<Media> mediaData = new ArrayList<Media>();
                int pos=0;
                for(int i=0;i<mMessages.size();i++){
                    Media media = null;
                    if(mMessages.get(i).getMessageType()==2 && mMessages.get(i).getImageContent()!=null){
                        media = new Media(mMessages.get(i).getImageContent(),mMessages.get(i).getMessageType(),mMessages.get(i).getImageContent().getImage().getmLocalPath());
                        mediaData.add(media);
                    }else if(mMessages.get(i).getMessageType()==1){
                        media = new Media(mMessages.get(i).getImageContent(),mMessages.get(i).getMessageType(),"");
                        mediaData.add(media);
                    }
                    // pos becomes the index of the tapped message within mediaData; for example,
                    // if it is the third media entry, pos is 2.
                    if(msg.getMessageId().equals(mMessages.get(i).getMessageId())){
                        pos = mediaData.size()-1;
                    }
                }
                // Only image and video messages that finished sending open the preview; any other
                // tap builds the list and then does nothing.
                if(msg.getMessageSendStatus() == MessageSendStatus.SENT && (msg.getMessageType()==1 || msg.getMessageType()==2)){
                    Intent intent = new Intent(mContext, PreviewActivity.class);
                    // mContext need not be an Activity, and starting an activity from a
                    // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("select_mode", 0x68);
                    intent.putExtra("VIEW_CHOOSE_MODE", 12);
                    intent.putExtra("SINGLE_POSITION", pos);
                    // The whole media list is passed, with SINGLE_POSITION pointing at the tapped
                    // entry.
                    intent.putExtra("pre_raw_List", mediaData);
                    mContext.startActivity(intent);
                }
            }
        });

        // Outgoing rows hide the sender name and reflect send status; incoming rows show the
        // sender's name and avatar instead.
        if (getItemViewType(position) == ITEM_TYPE_OUT_MESSAGE) {
            holder.senderNameView.setVisibility(View.GONE);

            // NOT_SENT shows the resend button, SENDING shows the spinner, and any other status
            // hides both; the listener is cleared whenever the button is hidden, so a recycled row
            // cannot resend an earlier message.
            if (msg.getMessageSendStatus() == MessageSendStatus.NOT_SENT) {
                holder.resendBtn.setVisibility(View.VISIBLE);
                // The listener captures the position and message at bind time and passes them to
                // mResendListener when tapped.
                holder.resendBtn.setOnClickListener(new ResendButtonClickListener(position, msg));
                holder.sendingIndicator.setVisibility(View.GONE);
            } else if (msg.getMessageSendStatus() == MessageSendStatus.SENDING) {
                holder.sendingIndicator.setVisibility(View.VISIBLE);
                holder.resendBtn.setVisibility(View.GONE);
                holder.resendBtn.setOnClickListener(null);
            } else {
                holder.resendBtn.setVisibility(View.GONE);
                holder.resendBtn.setOnClickListener(null);
                holder.sendingIndicator.setVisibility(View.GONE);
            }

            // The outgoing avatar comes from the logged-in user's profile, not from the message.
            Glide.with(MyApplication.getContext())
                    .load(UserManager.getInstance().getUserAvatarThumbnilUrl())
                    .dontAnimate()
                    .placeholder(R.drawable.ic_default_user)
                    .error(R.drawable.ic_default_user)
                    .centerCrop()
                    .into(holder.avatarView);
        } else {
            Glide.with(mContext)
                    .load(msg.getSenderAvatar())
                    .dontAnimate()
                    .placeholder(R.drawable.ic_default_user)
                    .error(R.drawable.ic_default_user)
                    .centerCrop()
                    .into(holder.avatarView);

            holder.senderNameView.setText(msg.getSenderName());
        }

        // For the first row the previous time is minus 180,000 ms, so any positive message time
        // gives a gap over the interval and the label is shown.
        long preMessageTime = -TIME_SHOWN_INTERVAL;
        if (position != 0) {
            IMessage preMessage = mMessages.get(position - 1);
            preMessageTime = preMessage.getSentTime();
        }

        String timeLabel = createMessageTime(msg.getSentTime(), preMessageTime);
        // createMessageTime returns null when the label should be hidden, and GONE then removes
        // the view from the layout.
        if (StrUtil.isEmpty(timeLabel)) {
            holder.sentTimeView.setVisibility(View.GONE);
        } else {
            holder.sentTimeView.setVisibility(View.VISIBLE);
            holder.sentTimeView.setText(timeLabel);
        }
    }

    /**
     * The viewType from getItemViewType picks the outgoing or incoming layout; both are wrapped in
     * the same holder type.
     */
    @Override
    public ChatMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        if (viewType == ITEM_TYPE_OUT_MESSAGE)
            v = LayoutInflater.from(mContext).inflate(R.layout.chat_message_out_item_layout, parent, false);
        else
            v = LayoutInflater.from(mContext).inflate(R.layout.chat_message_in_item_layout, parent, false);

        ChatMessageHolder holder = new ChatMessageHolder(v);
        return holder;
    }

    /**
     * Appends one message and redraws the whole list; null is ignored.
     */
    public void putMessage(IMessage message) {
        if (message != null) {
            mMessages.add(message);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends all given messages in order; a null or empty list is ignored without a redraw.
     */
    public void putMessage(List<IMessage> messages) {
        if (messages != null && messages.size() > 0) {
            mMessages.addAll(messages);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the shown messages with a copy of the given list; null keeps the current messages.
     */
    public void refreshMessage(List<IMessage> message) {
        if (message == null) {
            return;
        }

        mMessages = new ArrayList<>(message);
        notifyDataSetChanged();
    }

    /**
     * Wraps the arguments in a list and delegates to refreshMessage(List), which already notifies.
     * The extra notifyDataSetChanged means a redraw happens even when no messages are passed,
     * which leaves the current list unchanged.
     */
    public void refreshMessage(IMessage... messages) {
        if (messages != null && messages.length > 0) {
            List<IMessage> list = Arrays.asList(messages);
            refreshMessage(list);
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces the listener given to the constructor; passing null makes resend taps do nothing.
     */
    public void setOnClickResendListener(OnClickResendListener mListener) {
        this.mResendListener = mListener;
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does no further
     * findViewById lookups.
     */
    static class ChatMessageHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;
        TextView senderNameView;
        TextView messageContentView;
        TextView sentTimeView;

        ImageView imageView;
        ImageView chat_message_video_img;
        TextView chat_message_video_duration;

        ProgressBar sendingIndicator;
        Button resendBtn;
        CircleProgressBar circleProgressBar;

        public ChatMessageHolder(View convertView) {
            super(convertView);

            senderNameView = (TextView) convertView.findViewById(R.id.chat_message_sender_name_view);
            messageContentView = (TextView) convertView.findViewById(R.id.chat_message_content_view);
            sentTimeView = (TextView) convertView.findViewById(R.id.chat_message_time_view);
            sendingIndicator = (ProgressBar) convertView.findViewById(R.id.chat_message_sending_indicator);
            resendBtn = (Button) convertView.findViewById(R.id.chat_message_resend_btn);
            avatarView = (CircleImageView) convertView.findViewById(R.id.chat_message_avatar);
            imageView = (ImageView) convertView.findViewById(R.id.chat_message_content_imageview);
            circleProgressBar = (CircleProgressBar) convertView.findViewById(R.id.circleProgressBar);
            chat_message_video_img = (ImageView) convertView.findViewById(R.id.chat_message_video_img);
            chat_message_video_duration = (TextView) convertView.findViewById(R.id.chat_message_video_duration);
        }
    }

    /**
     * Holds the position and message from the bind that created it, so the callback receives those
     * values rather than looking them up again.
     */
    private class ResendButtonClickListener implements View.OnClickListener {
        int position;
        IMessage message;

        ResendButtonClickListener(int pos, IMessage msg) {
            position = pos;
            message = msg;
        }

        @Override
        public void onClick(View v) {
            if (mResendListener != null) {
                mResendListener.onClickResendButton(position, message);
            }
        }
    }

    /**
     * Called when the resend button of a NOT_SENT outgoing message is tapped.
     */
    public interface OnClickResendListener {
        void onClickResendButton(int position, IMessage msg);
    }
}
