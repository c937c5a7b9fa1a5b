/*
 * Runs one chat conversation screen: it shows the conversation's messages, sends typed text, picks
 * or records images and videos, uploads them, and lets the creator mark the conversation complete.
 * On onCreate, initData reads the conversation from ChatManager and builds the adapter; views are
 * bound later in init, and a broadcast receiver keeps the list in step with incoming messages and
 * status changes. A text or media send first adds a local message with a generated id, then
 * ChatManager sends it, and a SendMessageCallback flips that message to SENT or NOT_SENT. When the
 * screen was opened for a new conversation, the conversation is first initialized on the server
 * through InitConversationCallback, which then sends the pending message or resumes the deferred
 * media upload. Media goes through optional re-encoding by a Compressor, then an upload service
 * whose listener writes the returned keys into the message before sending it.
 */
package com.braverel.pivot.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.braverel.pivot.ChatHelper;
import com.braverel.pivot.ChatManager;
import com.braverel.pivot.ChatRequestCallback;
import com.braverel.pivot.R;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.adapter.ChatMessagesAdapter;
import com.braverel.pivot.data.model.Chat.Conversation;
import com.braverel.pivot.data.model.Chat.ConversationMessage;
import com.braverel.pivot.data.model.Chat.IMessage;
import com.braverel.pivot.data.model.Chat.ImageMessage;
import com.braverel.pivot.data.model.Chat.MessageSendStatus;
import com.braverel.pivot.data.model.Chat.TextMessage;
import com.braverel.pivot.data.model.Chat.VideoMessage;
import com.braverel.pivot.data.model.MediaMessageContent;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.model.SizeOfInt64;
import com.braverel.pivot.data.model.UserSummary;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetConversationMessagesHistory;
import com.braverel.pivot.data.parser.response.ChatInitializeConversationResponse;
import com.braverel.pivot.data.parser.response.ChatSendMessageResponse;
import com.braverel.pivot.data.parser.response.GetConversationMessagesHistoryResponse;
import com.braverel.pivot.s3.FileUploadListener;
import com.braverel.pivot.s3.S3FileIdentifier;
import com.braverel.pivot.s3.S3Manager;
import com.braverel.pivot.s3.UploadFileToS3Service;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.OverlayHelpHelper;
import com.braverel.pivot.ui.common.MediaPicker.PickerActivity;
import com.braverel.pivot.ui.common.MediaPicker.entity.Media;
import com.braverel.pivot.ui.common.MediaPicker.utils.FileUtils;
import com.braverel.pivot.ui.common.Utils;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.sh.shvideolibrary.RecordVideoActivity;
import com.sh.shvideolibrary.compression.CompressListener;
import com.sh.shvideolibrary.compression.Compressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment owning one conversation's message list and input bar; it is its own click,
 * pull-to-refresh and resend listener. mConversationId of 0 means no server conversation is known
 * yet, and most send and refresh paths check that value before acting.
 */
public class ChatRoomFragment extends HttpRequestFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ChatMessagesAdapter.OnClickResendListener {

    /**
     * Argument key for the conversation id; initData reads it with a default of 0 when the key is
     * absent.
     */
    public static final String CONVERSATION_ID_INTENT_KEY = "com.braverel.pivot.ui.chat.CONVERSATION_ID_INTENT_KEY";
    /**
     * Argument key for an OptionItemData category; its presence alone marks the fragment as
     * starting a new conversation.
     */
    public static final String CONVERSATION_CATEGORY_INTENT_KEY = "com.braverel.pivot.ui.chat.CONVERSATION_CATEGORY_INTENT_KEY";
    public static final String CONVERSATION_TABLET_COMPAT_TAG = "com.braverel.pivot.ui.chat.CONVERSATION_TABLET_COMPAT_TAG";

    /**
     * Saved-state keys restored in initData after the arguments are read, so restored values
     * replace the argument values.
     */
    private static final String CONVERSATION_ID_TAG = "com.braverel.pivot.ui.CONVERSATION_ID_TAG";
    private static final String IS_NEW_CONVERSATION_TAG = "com.braverel.pivot.ui.chat:IS_NEW_CONVERSATION_TAG";

    /**
     * Passed to the picker as max_select_size and also shown in the out-of-memory toast in
     * createNewImgMessage through FileUtils.fileSize.
     */
    public static int maxSize = 50;//the max image size
    /**
     * Passed to the picker as max_select_length.
     */
    public static int videoLength = 15;//the max video length

    private RecyclerView mChatMsgListView;
    private RelativeLayout mChatMsgInputContainer;
    private EditText mChatMsgInputView;
    private TextView mCompletedConversationPromptView;

    /**
     * Set in onCreateOptionsMenu; configOptionMenu does nothing while it is still null.
     */
    private MenuItem mCompleteMenu;

    private ImageButton mChatMsgSendBtn;
    private ChatMessagesAdapter mMessageAdapter;
    private SwipeRefreshLayout mLoadLayout;

    private ChatManager mChatManager;

    /**
     * 0 until a conversation is loaded from arguments or saved state, or returned by the server
     * after initialization.
     */
    private long mConversationId;
    /**
     * Same list the adapter was last refreshed with; oldMessagesLoaded prepends history to it and
     * refreshConversationMessages replaces it with the local latest messages.
     */
    private List<IMessage> mMessages;
    private Conversation mConversation;
    private OptionItemData mCategory;

    /**
     * True while the user has not yet sent anything in a conversation opened from a category; send
     * and media paths then create the conversation on the server first.
     */
    private boolean mIsNewConversation = false;
    /**
     * Maximum number of characters onClickSendBtn accepts for one text message.
     */
    private int inputLimitSize = 1000;
    private RelativeLayout chat_show_more_layout;
    private ImageButton chat_message_show_more_btn;
    /**
     * Whether the photo and camera panel is open; initShowMore applies it to the views.
     */
    private boolean isShowMore = false;
    private ImageView chat_add_photo;
    private ImageView chat_add_camera;
    /**
     * Created in onCreate and shared by every compression command that uploadMediaFromResult
     * starts.
     */
    private Compressor mCompressor;

    /**
     * Opens the media picker with request code 200; onActivityResult reads its select_result list.
     * At most 9 items can be chosen, each limited by maxSize and videoLength.
     */
    public void chooseMediaFile() {
        Intent intent = new Intent(getActivity(), PickerActivity.class);
        intent.putExtra("select_mode", 101);
        intent.putExtra("max_select_size", maxSize);
        intent.putExtra("max_select_length", videoLength);
        intent.putExtra("max_select_count", 9);
        intent.putExtra("VIEW_CHOOSE_MODE", 11);
        startActivityForResult(intent, 200);
    }

    /**
     * @breif 判断是否已经获取了权限
     */
    private boolean addPermission(String permission) {
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles the server reply to one send or resend. It is static and holds the fragment only
     * weakly, so ChatManager still records the message as sent or not sent after the fragment is
     * gone, while adapter updates are skipped then.
     */
    private static class SendMessageCallback implements ChatRequestCallback {

        private WeakReference<ChatRoomFragment> fragmentRef;
        /**
         * Local id the message had when it was added to the adapter before sending; the error path
         * uses it to find the row to mark.
         */
        private String sentMessageId;
        private long conversationId;

        public SendMessageCallback(ChatRoomFragment fragment, String sentMessageId, long conversationId) {
            this.fragmentRef = new WeakReference<ChatRoomFragment>(fragment);
            this.sentMessageId = sentMessageId;
            this.conversationId = conversationId;
        }

        @Override
        public void onRequestCancelled() {

        }

        /**
         * Codes 6001, 1019 and 1017 each get their own alert or toast; every error code, known or
         * not, then marks the message NOT_SENT in the adapter and in ChatManager, and broadcasts a
         * conversation refresh.
         */
        @Override
        public void onRequestError(int errorCode, String errorMessage) {
            ChatRoomFragment fragment = fragmentRef.get();
            if (null != fragment) {
                switch (errorCode) {
                    case 6001:
                        fragment.showAlertDialog(R.string.alertbox_title_error, R.string.chat_send_message_conversation_is_closed);
                        break;
                    case 1019:
                        Toast.makeText(fragment.getActivity(), R.string.chat_send_messsage_conversation_can_not_be_joint, Toast.LENGTH_SHORT).show();
                        break;
                    case 1017:
                        fragment.showAlertDialog(R.string.alertbox_title_error, R.string.chat_function_not_allowed);
                        break;
                    default:
                }
                fragment.mMessageAdapter.messageStatusChanged(sentMessageId, MessageSendStatus.NOT_SENT);
            }
            // Runs even when the fragment has been released, so the stored message state is
            // correct when the conversation is opened again.
            ChatManager.getInstance().messageNotSent(conversationId, sentMessageId);
            ChatManager.getInstance().sendConversationRefreshBroadcast();
        }

        @Override
        public void onRequestFinished(Object response) {
            ChatSendMessageResponse sendMessageResponse = (ChatSendMessageResponse) response;
            ConversationMessage conversationMessage = sendMessageResponse.getmMessage();
            // A reply without a message leaves the local message in its current sending state;
            // nothing is updated.
            if (null == conversationMessage) {
                return;
            }
            IMessage message = conversationMessage.getMessage();
            // ChatManager swaps the local message identified by sentMessageId for the server's
            // message before the refresh broadcast goes out.
            ChatManager.getInstance().messageSent(conversationId, sentMessageId, message);
            ChatManager.getInstance().sendConversationRefreshBroadcast();

            ChatRoomFragment fragment = fragmentRef.get();
            if (null != fragment) {
                // The adapter row is found by the returned message's id rather than sentMessageId.
                fragment.mMessageAdapter.messageStatusChanged(message.getMessageId(), MessageSendStatus.SENT);
            }
        }
    }

    /**
     * Tracks the upload of one image message: it drives the row's progress value, and once the
     * upload service finishes it stores the key and sends the message.
     */
    private class UploadImageListener implements FileUploadListener {

        private ConversationMessage mMessage;

        public UploadImageListener(ConversationMessage message) {
            mMessage = message;
        }

        @Override
        public void onStartUploadFile(String filePath) {

        }

        @Override
        public void onFinishUploadFile(String filePath, boolean success, Exception e) {
            if (!success) {
                OSLog.e("File:" + filePath + " not uploaded.", e);
            }
        }

        @Override
        public void onProgressChanged(String filePath, long uploadBytes, long fileSize) {
            // Progress is computed in float and truncated, so 512 of 2048 bytes gives 25; 10 of
            // 2000 bytes gives 0.5, truncated to 0, which the next line turns into 10.
            int percent = (int) ((uploadBytes * 100.0f) / fileSize);
            OSLog.d("Upload file:" + filePath + " " + percent + "%");
            // Shows 10% instead of 0%
            percent = (percent == 0) ? 10 : percent;
            mMessageAdapter.messageProgressChanged(mMessage.getMessageId(), percent);
        }

        @Override
        public void onFinish(List<String> fileKeys, List<String> notUploadedFiles) {
            // A failed file only triggers a toast; the message is still sent below with whatever
            // keys it already carries.
            if (null != notUploadedFiles && notUploadedFiles.size() > 0) {
                ChatRoomFragment.this.showToast(R.string.details_instrument_image_not_uploaded);
            }
            if (fileKeys.size() != 0) {
                // Image and thumbnail share one identifier object built in createNewImgMessage, so
                // both are given the same first returned key.
                mMessage.getMessage().getImageContent().getImage().setResourceKey(fileKeys.get(0));
                mMessage.getMessage().getImageContent().getThumbnail().setResourceKey(fileKeys.get(0));
            }
            mChatManager.sendImageMessage(mMessage, new SendMessageCallback(ChatRoomFragment.this, mMessage.getMessageId(), mConversationId));
            // Reloads the list from the local conversation so the row reflects the updated
            // message.
            refreshConversationMessages();

            mChatMsgInputView.setText(null);
        }
    }

    /**
     * Same flow as UploadImageListener, but for a video message whose upload list holds the video
     * path first and its thumbnail second.
     */
    private class UploadVideoListener implements FileUploadListener {

        private ConversationMessage mMessage;

        public UploadVideoListener(ConversationMessage message) {
            mMessage = message;
        }

        @Override
        public void onStartUploadFile(String filePath) {

        }

        @Override
        public void onFinishUploadFile(String filePath, boolean success, Exception e) {
            if (!success) {
                OSLog.e("File:" + filePath + " not uploaded.", e);
            }
        }

        @Override
        public void onProgressChanged(String filePath, long uploadBytes, long fileSize) {
            int percent = (int) ((uploadBytes * 100.0f) / fileSize);
            OSLog.d("Upload file:" + filePath + " " + percent + "%");
            // Shows 10% instead of 0%
            percent = (percent == 0) ? 10 : percent;
            mMessageAdapter.messageProgressChanged(mMessage.getMessageId(), percent);
        }

        @Override
        public void onFinish(List<String> fileKeys, List<String> notUploadedFiles) {
            if (null != notUploadedFiles && notUploadedFiles.size() > 0) {
                ChatRoomFragment.this.showToast(R.string.details_instrument_image_not_uploaded);
            }
            // The video and its thumbnail upload in parallel, so the keys come back in the order the
            // uploads finish; the video's key is the one ending in ".mp4". A list with only one key
            // keeps the keys computed from the local files.
            if (fileKeys.size() > 1) {
                // For keys ["t.jpg", "v.mp4"] the first key does not end in .mp4, so video is 1:
                // the image slot gets "v.mp4" and the thumbnail slot gets "t.jpg".
                int video = fileKeys.get(0).endsWith(".mp4") ? 0 : 1;
                mMessage.getMessage().getImageContent().getImage().setResourceKey(fileKeys.get(video));
                mMessage.getMessage().getImageContent().getThumbnail().setResourceKey(fileKeys.get(1 - video));
            }
            mChatManager.sendImageMessage(mMessage, new SendMessageCallback(ChatRoomFragment.this, mMessage.getMessageId(), mConversationId));
            refreshConversationMessages();

            mChatMsgInputView.setText(null);
        }
    }

    /**
     * Completes the server creation of a new conversation and then carries on with what the user
     * started. The message constructor is used for a first text message; the request-code
     * constructor stores an activity result so a picked or recorded media upload can resume
     * afterwards.
     */
    private class InitConversationCallback implements ChatRequestCallback {

        private WeakReference<ChatRoomFragment> fragmentRef;
        private ConversationMessage message;
        int requestCode;
        int resultCode;
        Intent data;

        InitConversationCallback(ChatRoomFragment fragment, int requestCode, int resultCode, Intent data) {
            this.fragmentRef = new WeakReference<ChatRoomFragment>(fragment);
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        InitConversationCallback(ChatRoomFragment fragment, ConversationMessage message) {
            this.fragmentRef = new WeakReference<ChatRoomFragment>(fragment);
            this.message = message;
        }

        @Override
        public void onRequestCancelled() {

        }

        @Override
        public void onRequestError(int errorCode, String errorMessage) {
            // Each error shows an alert whose confirm button closes the screen; the default branch
            // shows the server's message when it is not empty, otherwise the generic unknown-error
            // string.
            ChatRoomFragment fragment = fragmentRef.get();
            if (null != fragment) {
                int messageErrorId = R.string.http_request_unknown_error;

                switch (errorCode) {
                    case 1017:
                        messageErrorId = R.string.chat_function_not_allowed;
                        fragment.showAlertDialog(R.string.alertbox_title_error, messageErrorId, mAlertDialogClickListener);
                        break;
                    case 1016:
                        messageErrorId = R.string.chat_can_not_init_category_msg;
                        fragment.showAlertDialog(R.string.alertbox_title_error, messageErrorId, mAlertDialogClickListener);
                        break;
                    default:
                        String messageError = StrUtil.isEmpty(errorMessage) ? fragment.getContext().getString(messageErrorId) : errorMessage;
                        fragment.showAlertDialog(fragment.getContext().getString(R.string.alertbox_title_error), messageError, mAlertDialogClickListener);
                        break;
                }
                // The pending first message was added to mConversation in onClickSendBtn, so it is
                // the row marked NOT_SENT here; in the media path there may be no first message,
                // and the check skips the update.
                ConversationMessage conversationMessage = fragment.mConversation.getFirstMessage();
                if (conversationMessage != null && conversationMessage.getMessage() != null) {
                    conversationMessage.getMessage().setMessageSendStatus(MessageSendStatus.NOT_SENT);
                    fragment.mMessageAdapter.refreshMessage(conversationMessage.getMessage());
                }
            }
        }

        @Override
        public void onRequestFinished(Object response) {
            // Updates the activity and fragment display and parameters

            ChatInitializeConversationResponse initResponse = (ChatInitializeConversationResponse) response;
            // A reply without a conversation leaves the fragment still in new-conversation mode,
            // so the next send tries initialization again.
            Conversation conversation = initResponse.getConversation();
            if (null == conversation) {
                return;
            }
            // Lets ChatManager record the server conversation before the fragment starts using its
            // id.
            ChatManager.getInstance().finishInitialConversation(conversation);

            ChatRoomFragment fragment = fragmentRef.get();
            if (null != fragment) {
                // After this the fragment has a real id, so refreshConversationMessages and the
                // send path below work on the server conversation.
                fragment.mConversationId = conversation.getConversationId();
                fragment.mConversation = conversation;
                fragment.configOptionMenu();
            }
            // Resets the new conversation flag.
            mIsNewConversation = false;
            // message is set only by the text constructor; otherwise the stored activity result is
            // replayed through uploadMediaFromResult, which builds media messages with the new id.
            if (message != null) {
                // Updates the conversation ID for the message.
                message.setConversationId(mConversationId);
                // Sends the message.
                mChatManager.sendMessage(message,
                        new SendMessageCallback(ChatRoomFragment.this, message.getMessageId(), mConversationId));
                // Refreshes message list.
                refreshConversationMessages();
            } else {
                uploadMediaFromResult(requestCode, resultCode, data);
            }
        }

        /**
         * Shared by every error alert above; confirming hides the keyboard and leaves the screen,
         * and the other two buttons do nothing.
         */
        private DialogPresentInterface.DialogButtonClickListener mAlertDialogClickListener = new DialogPresentInterface.DialogButtonClickListener() {
            @Override
            public void onClickLeftButton(DialogInterface dialogInterface, Object userData) {

            }

            @Override
            public void onClickRightButton(DialogInterface dialogInterface, Object userData) {

            }

            @Override
            public void onClickConfirmButton(DialogInterface dialogInterface, Object userData) {
                if (fragmentRef != null) {
                    fragmentRef.get().hideSoftKeyboard(fragmentRef.get().getView());
                    fragmentRef.get().onBackClicked();
                }
            }
        };
    }

    /**
     * Used by onActivityResult for a new conversation: it creates the conversation on the server
     * and keeps the activity result so the upload runs after the reply.
     */
    public void createConversation(final int requestCode, final int resultCode, final Intent data) {
        mConversation = createNewConversation();
        mChatManager.initializeConversation(mConversation, new InitConversationCallback(this, requestCode, resultCode, data));
    }

    /**
     * Listens for the three categories registered in onCreate; an intent may carry several
     * categories, and each one is handled in turn.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            for (String category : intent.getCategories()) {
                if ("com.braverel.pivot.RECEIVED_NEW_MESSAGE_BROADCAST_KEY".equals(category)) {
                    ConversationMessage conversationMessage = intent.getParcelableExtra("com.braverel.pivot.RECEIVED_NEW_MESSAGE_BROADCAST_DATA_KEY");
                    // Messages for other conversations are ignored; the message object is taken
                    // from ChatManager by id rather than from the intent.
                    if (conversationMessage != null && conversationMessage.getConversationId() == mConversationId) {
                        // Adds new message to the adapter.
                        mMessageAdapter.putMessage(mChatManager.getMessageById(mConversationId, conversationMessage.getMessage().getMessageId()));
                        scrollListToEnd();
                        // Marks as read only while the fragment is visible, so messages arriving
                        // in the background still count as unread.
                        if (isVisible() && mConversationId == conversationMessage.getConversationId()) {
                            markMessageAsRead();
                        }
                    }
                } else if ("com.braverel.pivot.CONVERSATION_STATUS_CHANGED_BROADCAST_KEY".equals(category)) {
                    // Re-reads mConversation's status to show or hide the input bar and the
                    // completion menu.
                    changeUIMode();
                } else if ("com.braverel.pivot.CONVERSATION_LIST_REFRESH".equals(category)) {
                    // Refreshes conversation messages.
                    refreshConversationMessages();
                }
            }
        }
    };

    @Override
    protected int getContentViewResourceId() {
        return R.layout.chat_room_layout;
    }

    @Override
    protected int getRootViewResId() {
        return R.id.chat_room_root_view;
    }

    /**
     * <b>Discussion:</b><br>
     * Initializes view components.
     */
    @Override
    protected void init(Bundle bundle) {
        // Views are bound here, after onCreate has already built the adapter in initData.
        initViews();
    }

    /**
     * <b>Discussion:</b><br>
     * Initializes parameters.
     *
     * @param bundle Optional bundle object.
     */
    private void initData(Bundle bundle) {
        // Runs in onCreate before any view exists; it builds the adapter with the current
        // mMessages, which may still be null, and refreshConversationMessages fills it.
        mChatManager = ChatManager.getInstance();
        mMessageAdapter = new ChatMessagesAdapter(getContext(), mMessages, this);

        Bundle extras = getArguments();
        if (extras != null) {
            mCategory = (OptionItemData) extras.getSerializable(CONVERSATION_CATEGORY_INTENT_KEY);
            // Only the category's presence is checked here; createNewConversation later needs
            // mCategory to be non-null.
            if (null != mCategory) {
                mIsNewConversation = true;
            }
            mConversationId = extras.getLong(CONVERSATION_ID_INTENT_KEY, 0);
            mConversation = mChatManager.getConversationById(mConversationId);
            // scrollListToEnd checks for a null list view because this call happens before
            // initViews.
            refreshConversationMessages();
        }

        if (bundle != null) {
            // Restored values replace those taken from the arguments, so a conversation created
            // before a restart keeps its server id.
            mIsNewConversation = bundle.getBoolean(IS_NEW_CONVERSATION_TAG, false);
            mConversationId = bundle.getLong(CONVERSATION_ID_TAG);
            mConversation = mChatManager.getConversationById(mConversationId);
            refreshConversationMessages();
        }
    }

    /**
     * <b>Discussion:</b><br>
     * Initializes view components.
     */
    private void initViews() {
        mCompletedConversationPromptView = (TextView) findViewById(R.id.chat_complete_conversation_input_prompt_view);

        mLoadLayout = (SwipeRefreshLayout) findViewById(R.id.chat_message_load_layout);
        mLoadLayout.setOnRefreshListener(this);

        mChatMsgListView = (RecyclerView) findViewById(R.id.chat_message_list);
        mChatMsgListView.setAdapter(mMessageAdapter);
        mChatMsgListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts at the newest message; with an empty adapter this scrolls to position -1.
        mChatMsgListView.scrollToPosition(mMessageAdapter.getItemCount() - 1);
        //滑动时不加载图片
        mChatMsgListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging and settling pause Glide; any other state, such as idle, resumes it, so
                // images bound during a fling load once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with((Context) mContext).pauseRequests();
                } else {
                    Glide.with((Context) mContext).resumeRequests();
                }
            }
        });
        mChatMsgInputContainer = (RelativeLayout) findViewById(R.id.chat_message_input_container);
        mChatMsgInputView = (EditText) findViewById(R.id.chat_message_input_view);

        mChatMsgSendBtn = (ImageButton) findViewById(R.id.chat_message_send_btn);
        mChatMsgSendBtn.setOnClickListener(this);

        chat_show_more_layout = (RelativeLayout) findViewById(R.id.chat_show_more_layout);
        chat_message_show_more_btn = (ImageButton) findViewById(R.id.chat_message_show_more_btn);
        chat_add_photo = (ImageView) findViewById(R.id.chat_add_photo);
        chat_add_camera = (ImageView) findViewById(R.id.chat_add_camera);
        chat_message_show_more_btn.setOnClickListener(this);
        chat_add_photo.setOnClickListener(this);
        chat_add_camera.setOnClickListener(this);
        // Applies the initial isShowMore value of false, so the panel starts hidden.
        initShowMore();

        // A new conversation gets input focus straight away; on tablets a click is also simulated
        // 10 pixels inside the field's top-left corner, posted so the view has been laid out and
        // has a screen location.
        if (mIsNewConversation) {
            mChatMsgInputView.requestFocus();
            if (MyApplication.isRunningInTablet()) {
                // Need to simulate click event to let keyboard display in Tablet device.
                mChatMsgInputView.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] relatedLocation = new int[2];
                        mChatMsgInputView.getLocationOnScreen(relatedLocation);
                        setSimulateClick(mChatMsgInputView, relatedLocation[0] + 10, relatedLocation[1] + 10);
                    }
                });
            }
        }
        // Gaining focus closes the photo panel, so the keyboard and the panel are never shown
        // together; the send icon also changes with focus.
        mChatMsgInputView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    isShowMore = false;
                    initShowMore();
                    mChatMsgSendBtn.setImageResource(R.drawable.icon_send_blue);
                } else {
                    mChatMsgSendBtn.setImageResource(R.drawable.icon_send_chat);
                }
            }
        });
        // Sets the input bar and the prompt view from the conversation status before the help
        // overlay is considered.
        changeUIMode();

        // The help overlay is skipped when there is no conversation or its status is 2, the same
        // status that hides the input bar.
        if ((null != mConversation) && (2 != mConversation.getStatus())) {
            showChatOverlayHelp();
        }
    }

    @Override
    @RequiresApi(api = 24)
    public void onResume() {
        super.onResume();

        // Hides keyboard.
        hideSoftKeyboard(mChatMsgInputContainer);
    }

    /**
     * <b>Discussion:</b><br>
     * Saves user parameters.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so initData can restore the new-conversation state and server id if the fragment
        // is recreated.
        outState.putBoolean(IS_NEW_CONVERSATION_TAG, mIsNewConversation);
        outState.putLong(CONVERSATION_ID_TAG, mConversationId);
    }

    @Override
    public void onStop() {
        // Runs before super.onStop so unread state is cleared when the user leaves the screen.
        markMessageAsRead();

        super.onStop();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A retained fragment keeps its fields across configuration changes; onCreate and initData
        // then run only on first creation or after a restore.
        setRetainInstance(true);
        // Obtains initial parameters.
        initData(bundle);
        // Enables options menu.
        setHasOptionsMenu(true);

        if ((null != mConversation)
                && (mConversation.getCreatorUserId() == UserManager.getInstance().getUserId())) {
            mConversation.getStatus();
        }

        // Must be paired with the unregister call in onDestroy; the three categories match those
        // handled in mReceiver.
        MyApplication.registerRefreshViewBroadcast(mReceiver, "com.braverel.pivot.RECEIVED_NEW_MESSAGE_BROADCAST_KEY",
                "com.braverel.pivot.CONVERSATION_STATUS_CHANGED_BROADCAST_KEY", "com.braverel.pivot.CONVERSATION_LIST_REFRESH");

        // Reading the conversation counts as reading its messages, so the unread count is cleared
        // on opening.
        markMessageAsRead();
        mCompressor = new Compressor();
    }

    /**
     * <b>Discussion:</b><br>
     * Unregisters the refresh view broadcast receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MyApplication.unregisterRefreshViewBroadcast(mReceiver);
    }

    /**
     * Builds one text message from the input field and either sends it or creates the conversation
     * first. The field is cleared in both branches, even though the send result arrives later.
     */
    private void onClickSendBtn() {
        // Checks that the conversation is initialized or is a new one.
        if (mConversationId == 0 && !mIsNewConversation) {
            Toast.makeText(getActivity(), R.string.waiting_initialize_conversation, Toast.LENGTH_SHORT).show();
            return;
        }

        // Obtains input message from the input field.
        String inputMessage = mChatMsgInputView.getText().toString();

        // If the message is empty,
        // then the user can't send the message.
        if ((inputMessage == null) || (StrUtil.isEmpty(inputMessage.trim()))) {
            showToast(R.string.chat_send_empty_message_prompt);
            return;
        }

        // Checks limit size on the input message.
        if (inputMessage.length() > inputLimitSize) {
            Toast.makeText(getActivity(), getString(R.string.chat_message_too_long, Integer.toString(inputLimitSize)),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Updates the message list view with the new message.
        ConversationMessage message = createNewMessage(inputMessage);
        // The first message is attached to a freshly built conversation and sent only after the
        // server creates it, through InitConversationCallback.
        if (mIsNewConversation) {
            mConversation = createNewConversation();
            mConversation.addNewMessage(message);
            mChatManager.initializeConversation(mConversation, new InitConversationCallback(this, message));
        } else {
            mChatManager.sendMessage(message, new SendMessageCallback(this, message.getMessageId(), mConversationId));
            // Refreshes from local storage, where ChatManager is expected to have added the
            // outgoing message.
            refreshConversationMessages();
        }
        mChatMsgInputView.setText(null);
    }

    /**
     * Status 2 shows the prompt view, hides the input container and hides the keyboard; any other
     * status, or no conversation, restores the input bar.
     */
    private void changeUIMode() {
        if ((null != mConversation) && (2 == mConversation.getStatus())) {
            mCompletedConversationPromptView.setVisibility(View.VISIBLE);
            mChatMsgInputContainer.setVisibility(View.GONE);
            hideSoftKeyboard(mChatMsgInputContainer);
        } else {
            mChatMsgInputContainer.setVisibility(View.VISIBLE);
            mCompletedConversationPromptView.setVisibility(View.GONE);
        }
        configOptionMenu();
    }

    /**
     * The complete action is shown only to the conversation's creator while its status is not 2;
     * it is always enabled when shown.
     */
    public void configOptionMenu() {
        boolean creator = (null != mConversation) && (mConversation.getCreatorUserId() == UserManager.getInstance().getUserId())
                && (2 != mConversation.getStatus());
        if (mCompleteMenu != null) {
            mCompleteMenu.setVisible(creator);
            mCompleteMenu.setEnabled(true);
        }
    }

    /**
     * <b>Discussion:</b><br>
     * Handles on click event.
     *
     * @param v
     *          An explicit referenced view object.
     */
    @Override
    public void onClick(View v) {
        // Photo and camera buttons both need camera, storage and audio permissions; if any is
        // missing they request all missing ones with code 5 and do not open the picker or
        // recorder, so the user has to tap again after granting.
        if (v == mChatMsgSendBtn) {
            onClickSendBtn();
        } else if (v == chat_message_show_more_btn) {
            isShowMore = !isShowMore;
            initShowMore();
        } else if (v == chat_add_photo) {
            List<String> permissions = new ArrayList<>();
            if (!addPermission(Manifest.permission.CAMERA)) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (!addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!addPermission(Manifest.permission.RECORD_AUDIO)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
            } else {
                isShowMore = false;
                initShowMore();
                chooseMediaFile();
            }
        } else if (v == chat_add_camera) {
            List<String> permissions = new ArrayList<>();
            if (!addPermission(Manifest.permission.CAMERA)) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (!addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!addPermission(Manifest.permission.RECORD_AUDIO)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
            } else {
                isShowMore = false;
                initShowMore();
                initCamera();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only lists which of the three permissions were denied and shows one warning if any
            // were; it never opens the picker or camera itself.
            case 5://该请求码必须与前面请求的请求码一致
                // An empty grantResults array comes with a cancelled request, and nothing is shown
                // then.
                if (grantResults.length > 0) {
                    List<String> permissions_results = new ArrayList<>();
                    //permissions和grantResults这两个集合是一一对应的
                    for (int i = 0; i < permissions.length; i++) {
                        {
                            if (permissions[i].equals(Manifest.permission.CAMERA)) {
                                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                    permissions_results.add(Manifest.permission.CAMERA);
                                }
                            }
                            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                    permissions_results.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }
                            }
                            if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                    permissions_results.add(Manifest.permission.RECORD_AUDIO);
                                }
                            }
                        }
                    }
                    if (permissions_results.size() > 0) {
                        Toast.makeText(getActivity(), getString(R.string.warn_permission), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * <b>Discussion:</b><br>
     * Pulls down the list, loads earlier messages.
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh loads messages older than the first message in the list.
        getPreviousMessages();
    }

    /**
     * <b>Discussion:</b><br>
     * Resends the message on the specific position in the list.
     *
     * @param position The specific position of the message.
     */
    @Override
    public void onClickResendButton(final int position, final IMessage message) {
        String messageBody = getContext().getString(R.string.chat_resend_message_confirm_dialog_content);
        showNormalDialog(null, messageBody, R.string.chat_resend_message_confirm_dialog_resend_btn,
                R.string.btn_cancel_text,
                new DialogPresentInterface.DialogButtonClickListener() {
                    @Override
                    public void onClickLeftButton(DialogInterface dialogInterface, Object userData) {
                        // The row shows SENDING until the SendMessageCallback marks it SENT or
                        // NOT_SENT.
                        mMessageAdapter.messageStatusChanged(message.getMessageId(), MessageSendStatus.SENDING);
                        // Re-sends the message.
                        mChatManager.resendMessage(mConversationId, message, new SendMessageCallback(ChatRoomFragment.this, message.getMessageId(), mConversationId));
                    }

                    @Override
                    public void onClickRightButton(DialogInterface dialogInterface, Object userData) {

                    }

                    @Override
                    public void onClickConfirmButton(DialogInterface dialogInterface, Object userData) {

                    }
                });
    }

    /**
     * <b>Discussion:</b><br>
     * Handles options menu creation.
     *
     * @param menu
     *          The options default menu.
     * @param inflater
     *          The layout inflater.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.chat_room_menu, menu);

        // Kept so configOptionMenu can change its visibility outside of menu callbacks.
        mCompleteMenu = menu.findItem(R.id.action_chat_complete);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_chat_complete) {
            completeConversation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Re-applies the creator and status rule each time the menu is prepared, because status
        // can change after creation.
        configOptionMenu();
    }

    /**
     * Asks for confirmation first; only the dialog's left button sends the completion request.
     */
    private void completeConversation() {
        DialogPresentInterface.DialogButtonClickListener dialogButtonClickListener = new DialogPresentInterface.DialogButtonClickListener() {
            @Override
            public void onClickLeftButton(DialogInterface dialogInterface, Object userData) {
                sendCompleteConversationRequest();
            }

            @Override
            public void onClickRightButton(DialogInterface dialogInterface, Object userData) {

            }

            @Override
            public void onClickConfirmButton(DialogInterface dialogInterface, Object userData) {

            }
        };
        showNormalDialog(R.string.chat_complete_conversation_prompt_title,
                R.string.chat_complete_conversation_prompt_content, dialogButtonClickListener);
    }

    private void sendCompleteConversationRequest() {
        ChatRequestCallback chatRequestCallback = new ChatRequestCallback() {
            @Override
            public void onRequestCancelled() {

            }

            @Override
            public void onRequestError(int errorCode, String errorMessage) {
                // Takes action based on finishing-conversation error code.
                switch (errorCode) {
                    // Codes 1018 and 1017 show alerts; other error codes are ignored without any
                    // message.
                    case 1018:
                        showAlertDialog(R.string.alertbox_title_error, R.string.chat_complete_conversation_error_prompt_content);
                        break;

                    case 1017:
                        showAlertDialog(R.string.alertbox_title_error, R.string.chat_function_not_allowed);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onRequestFinished(Object response) {
                // Sets the conversation as completed.
                mChatManager.conversationCompleted(mConversationId);
                // Changes the activity UI mode.
                changeUIMode();
                // Shows action successful prompt.
                showToast(R.string.chat_complete_conversation_successful_prompt_content);
            }
        };
        mChatManager.sendCompleteConversationRequest(mConversationId, chatRequestCallback);
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> requestTask) {
        // Stops the pull-to-refresh spinner, which would otherwise keep spinning with no reply to
        // end it.
        mLoadLayout.setRefreshing(false);
        super.networkOffline(requestTask);
    }

    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> requestTask, int errorCode, String errorMessage) {
        super.requestError(requestTask, errorCode, errorMessage);

        // Only the history request controls the spinner; other failed requests leave it alone.
        if (requestTask instanceof GetConversationMessagesHistory) {
            mLoadLayout.setRefreshing(false);
        }
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> requestTask, Object response) {
        super.requestSuccess(requestTask, response);

        if (requestTask instanceof GetConversationMessagesHistory) {
            mLoadLayout.setRefreshing(false);
            GetConversationMessagesHistoryResponse messagesResponse = (GetConversationMessagesHistoryResponse) response;
            List<ConversationMessage> oldMessages = messagesResponse.getConversationMessages();
            // An empty or null page means there is no older history, which the user is told with a
            // toast.
            if (oldMessages != null && !oldMessages.isEmpty()) {
                // Get old messages successfully.
                List<IMessage> messagesList = ChatHelper.changeConversationMsgs2Messages(oldMessages);
                oldMessagesLoaded(messagesList);
            } else {
                // No more data.
                Toast.makeText(getActivity(), R.string.chat_room_load_more_message_no_more_message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Used when the conversation is not in local storage: it empties the list and asks for history
     * from the newest end, since a null cursor is passed instead of a message id.
     */
    private void retrieveLatestMessage() {
        if (mConversationId != 0) {
            if (null != mMessages) {
                mMessages.clear();
            }
            mChatManager.retrievePreviousMessages(mConversationId, null, this);
        }
    }

    // Marks the conversation's all messages as read
    private void markMessageAsRead() {
        // Skipped when nothing is unread; otherwise the server is told everything up to the last
        // message is read and the local unread count is reset.
        if (null != mConversation && mConversation.getUnreadMessageCount() > 0) {
            mChatManager.markConversationMessaegsAsRead(mConversation.getConversationId(), mConversation.getLastMessage().getMessageId());
            mChatManager.resetConversationUnreadCount(mConversation.getConversationId());
        }
    }

    private void getPreviousMessages() {
        // The id of the oldest loaded message is the paging cursor; with no messages, or no id, no
        // request is made and the spinner is stopped here.
        if (mConversationId != 0 && mMessages != null && !mMessages.isEmpty()) {
            String firstMessageId = mMessages.get(0).getMessageId();
            mChatManager.retrievePreviousMessages(mConversationId, firstMessageId, this);
        } else {
            mLoadLayout.setRefreshing(false);
        }
    }

    /**
     * Prepends a page of older messages and keeps the viewport steady by shifting the scroll
     * position by the page size.
     */
    private void oldMessagesLoaded(List<IMessage> oldMessages) {
        if (oldMessages == null || oldMessages.size() == 0) {
            // No more history.
            return;
        }

        int oldMessageCount = oldMessages.size();
        oldMessages.addAll(mMessages);
        mMessages = oldMessages;
        // Refreshes the new messages list.
        int lastCompletelyVisibleItemPos = ((LinearLayoutManager)mChatMsgListView.getLayoutManager()).findLastVisibleItemPosition();
        mMessageAdapter.refreshMessage(mMessages);
        // With 5 older messages and position 9 the last visible one, the list scrolls to 9 + 5 - 1
        // = 13, the row that was on screen before the insert.
        mChatMsgListView.scrollToPosition(lastCompletelyVisibleItemPos + oldMessageCount - 1);
    }

    /**
     * <b>Discussion:</b><br>
     * Obtains the conversation latest messages from local database and displays them in the message list UI.
     */
    private void refreshConversationMessages() {
        // Does nothing for a new conversation or one with no id, because there is no stored
        // conversation to read.
        if (mConversationId != 0 && !mIsNewConversation) {
            Conversation conversation = mChatManager.getConversationById(mConversationId);
            // Checks for the conversation existing in local database.
            if (conversation != null) {
                // The local conversation is the source for the list and replaces mConversation, so
                // its status and unread count are current.
                List<IMessage> messages = conversation.getLatestMessages();
                mMessages = messages;
                mConversation = conversation;
                mMessageAdapter.refreshMessage(messages);
            } else {
                // A known conversation missing from local storage is loaded from the server and
                // its status set to 2, which hides the input bar.
                if (null != mConversation && !mIsNewConversation) {
                    // Pulls the last messages.
                    retrieveLatestMessage();
                    mConversation.setStatus(2);
                    changeUIMode();
                } else {
                    // Returns before scrolling when there is nothing to show.
                    return;
                }
            }
            scrollListToEnd();
        }
    }

    private void scrollListToEnd() {
        // Guards calls made from initData and broadcasts before initViews has bound the list.
        if (null == mChatMsgListView) {
            return;
        }
        mChatMsgListView.scrollToPosition(mMessageAdapter.getItemCount() - 1);
    }

    @Override
    protected void onShowKeyboard() {
        // Keeps the newest message in view when the keyboard shrinks the list.
        scrollListToEnd();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 200 comes from chooseMediaFile and REQUEST_CODE_FOR_RECORD_VIDEO from initCamera;
        // all other codes return before any upload.
        if (requestCode == 200) {
            if (data == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            ArrayList<Media> result = data.getParcelableArrayListExtra("select_result");
            if (null == result || result.isEmpty()) {
                return;
            }
            int size = result.size();
            if (size <= 0) {
                return;
            }
            // For a new conversation the upload is deferred: createConversation keeps this result,
            // and InitConversationCallback replays it through uploadMediaFromResult once the
            // server conversation exists.
            if (mIsNewConversation) {
                createConversation(requestCode, resultCode, data);
                return;
            }
        }
        // Recording video
        else if (requestCode == REQUEST_CODE_FOR_RECORD_VIDEO) {
            if (data == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            String videoPath = data.getStringExtra("intent_extra_video_path");
            if (null == videoPath || videoPath.isEmpty()) {
                return;
            }
            if (mIsNewConversation) {
                createConversation(requestCode, resultCode, data);
                return;
            }
        } else {
            return;
        }
        uploadMediaFromResult(requestCode, resultCode, data);
    }

    /**
     * Turns one activity result into uploads; it re-checks the result because
     * InitConversationCallback calls it as well as onActivityResult.
     */
    public void uploadMediaFromResult(final int requestCode, int resultCode, Intent data) {
        // Picture or video library.
        if (requestCode == 200) {
            if (data == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            ArrayList<Media> result = data.getParcelableArrayListExtra("select_result");
            if (null == result) {
                return;
            }
            if (result.isEmpty()) {
                return;
            }

            // compressionNum counts compression commands started minus those finished; the
            // progress dialog is dismissed when it returns to 0.
            compressionNum = 0;
            // Loops the selected files for uploading.
            for (Media media : result) {
                // Items with mediaType 3 are re-encoded into a fresh output file before upload;
                // every other item is uploaded from its original path.
                if (media.mediaType == 3) {
                    showProgressDialog(getString(R.string.compressing));
                    String outputPath = Utils.getOutputMediaFileString(getActivity());
                    // A true result selects the 320x480, 9:16 command built first; false replaces
                    // it with the 480x320, 16:9 command.
                    boolean isVideoRotation = Utils.getVideoRotation(media.path);
                    //width height (480x320 320x480)
                    String command = "-y -i " + media.path + " -strict -2 -vcodec libx264 -preset ultrafast " +
                            "-crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -s 320x480 -aspect 9:16 " + outputPath;
                    if (isVideoRotation == false) {
                        command = "-y -i " + media.path + " -strict -2 -vcodec libx264 -preset ultrafast " +
                                "-crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -s 480x320 -aspect 16:9 " + outputPath;
                    }
                    File file = new File(outputPath);
                    if (file.exists()) file.delete();
                    // Incremented before execCommand so an immediate callback cannot bring the
                    // counter to 0 while other items remain.
                    compressionNum++;
                    execCommand(command, outputPath);
                } else {
                    uploadToS3(media.path);
                    continue;
                }
            }
        }

        //video Recording
        else if (requestCode == REQUEST_CODE_FOR_RECORD_VIDEO) {
            if (data == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            String videoPath = data.getStringExtra("intent_extra_video_path");
            // A recorded video is uploaded from its own path without compression.
            if (null != videoPath && !videoPath.isEmpty()) {
                ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                uploadToS3(videoPath);
            }
        }
    }

    private int compressionNum = 0;//video compress number

    /**
     * Deletes any stale output file and runs one compression. Success uploads the output file;
     * failure only logs, so that item is never uploaded. Both decrement the shared counter and
     * dismiss the dialog at 0.
     */
    private void execCommand(String command, final String outputPath) {
        File file = new File(outputPath);
        if (file.exists()) file.delete();
        mCompressor.execCommand(command, new CompressListener() {
            @Override
            public void onExecSuccess(String message) {
                compressionNum--;
                if (compressionNum == 0) {
                    dismissDialog();
                }
                uploadToS3(outputPath);
            }

            @Override
            public void onExecFail(String reason) {
                Log.i("ContentValues", "fail " + reason);
                compressionNum--;
                if (compressionNum == 0) {
                    dismissDialog();
                }
            }

            @Override
            public void onExecProgress(String message) {
                Log.i("ContentValues", "progress " + message);
            }
        });
    }

    /**
     * Builds a local message for one file, adds it to the conversation, then starts its upload.
     * Utils.isMediaP4Document decides between a video message with a saved thumbnail and an image
     * message.
     */
    public void uploadToS3(String media) {
        boolean isMedia = Utils.isMediaP4Document(Uri.fromFile(new File(media)));
        List<String> uploadImagePathList = new ArrayList<>();
        String mediaThumbnail;
        ConversationMessage conversationMessage = null;
        if (isMedia) {
            Bitmap bitmap = Utils.getVideoThumbnail(media);
            mediaThumbnail = Utils.saveBitmapToSD(bitmap);
            conversationMessage = createNewVideoMessage(media, mediaThumbnail, bitmap);
            // The video goes first and its thumbnail second; UploadVideoListener relies on the
            // .mp4 ending, not on this order, because results can return in either order.
            uploadImagePathList.add(media);
            uploadImagePathList.add(mediaThumbnail);
        } else {
            conversationMessage = createNewImgMessage(media);
        }

        // createNewImgMessage returns null when decoding the image runs out of memory; no message
        // is added then.
        if (null == conversationMessage) {
            return;
        }
        // The message is added and shown before the upload starts, so its row can show progress
        // and later be sent by the listener.
        mChatManager.addNewMessageToConversation(conversationMessage);
        refreshConversationMessages();
        if (isMedia) {
            mUploadVideoListener = new UploadVideoListener(conversationMessage);
            // A null service means the upload did not start; the listener is dropped and the
            // failure toast below is shown. A started upload returns here so the toast is skipped.
            UploadFileToS3Service imageUrlKeyList = TagManager.getInstance().uploadChatVideoToS3(uploadImagePathList, mUploadVideoListener);
            // Starts uploading file to AWS S3.
            if (imageUrlKeyList == null) {
                mUploadVideoListener = null;
            } else {
                return;
            }
        } else {
            mUploadImageListener = new UploadImageListener(conversationMessage);
            UploadFileToS3Service imageUrlKeyList = TagManager.getInstance().uploadChatImageToS3(media, mUploadImageListener);
            // Starts uploading file to AWS S3.
            if (imageUrlKeyList == null) {
                mUploadImageListener = null;
            } else {
                return;
            }
        }
        showToast(R.string.tag_details_upload_instrument_image_failed_prompt);
    }

    /**
     * The message takes the current mConversationId, which is 0 for a new conversation until
     * InitConversationCallback sets the real id.
     */
    private ConversationMessage createNewMessage(String message) {
        ConversationMessage conversationMessage = new ConversationMessage();

        conversationMessage.setMessage(TextMessage.createOutMessage(message));
        conversationMessage.setConversationId(mConversationId);

        return conversationMessage;
    }

    /**
     * Builds a video message whose image slot holds the video and whose thumbnail slot holds the
     * saved frame; each slot's resource key is computed by an UploadFileToS3Service helper from
     * the local file, and the bucket name comes from S3Manager.
     */
    private ConversationMessage createNewVideoMessage(String videoUrl, String thumbUrl, Bitmap bitmap) {
        ConversationMessage conversationMessage = new ConversationMessage();
        MediaMessageContent mediaContent = new MediaMessageContent();
        String videoKey = UploadFileToS3Service.getFileMD5ByVideo(new File(videoUrl));
        S3FileIdentifier s3FileIdentifier = new S3FileIdentifier();
        s3FileIdentifier.setmLocalPath(videoUrl);
        s3FileIdentifier.setResourceKey(videoKey);
        s3FileIdentifier.setBucketName(S3Manager.getInstance().getBucketName("Chat"));
        mediaContent.setImage(s3FileIdentifier);

        String thumbKey = UploadFileToS3Service.getFileMD5(new File(thumbUrl));
        S3FileIdentifier thumbIdentifier = new S3FileIdentifier();
        thumbIdentifier.setmLocalPath(thumbUrl);
        thumbIdentifier.setResourceKey(thumbKey);
        thumbIdentifier.setBucketName(S3Manager.getInstance().getBucketName("Chat"));
        mediaContent.setThumbnail(thumbIdentifier);
        //get video seconds
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            File file = new File(videoUrl);
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            // Duration is stored in whole seconds by integer division, so 14900 ms becomes 14; if
            // preparing the file throws, no duration is set.
            int duration_ms = (int) mediaPlayer.getDuration();
            mediaContent.setDuration(duration_ms / 1000);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Released in finally so the player is freed whether or not the file could be read.
            mediaPlayer.release();
        }
        SizeOfInt64 thumbnailSize = new SizeOfInt64();
        // Size is taken from the bitmap the caller decoded, not from the saved thumbnail file.
        thumbnailSize.setHeight(bitmap.getHeight());
        thumbnailSize.setWidth(bitmap.getWidth());
        mediaContent.setThumbnailSize(thumbnailSize);
        conversationMessage.setMessage(VideoMessage.createOutMessage(mediaContent));
        conversationMessage.setConversationId(mConversationId);
        return conversationMessage;
    }

    /**
     * Builds an image message where image and thumbnail are the same identifier, with a key
     * computed from the file; the whole image is decoded only to record its width and height.
     */
    private ConversationMessage createNewImgMessage(String imagePath) {
        ConversationMessage conversationMessage = new ConversationMessage();
        MediaMessageContent mediaContent = new MediaMessageContent();
        String imageKey = UploadFileToS3Service.getFileMD5(new File(imagePath));
        S3FileIdentifier s3FileIdentifier = new S3FileIdentifier();
        s3FileIdentifier.setmLocalPath(imagePath);
        s3FileIdentifier.setResourceKey(imageKey);
        s3FileIdentifier.setBucketName(S3Manager.getInstance().getBucketName("Chat"));
        mediaContent.setImage(s3FileIdentifier);

        mediaContent.setThumbnail(s3FileIdentifier);
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(imagePath);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            SizeOfInt64 thumbnailSize = new SizeOfInt64();
            thumbnailSize.setHeight(bitmap.getHeight());
            thumbnailSize.setWidth(bitmap.getWidth());
            mediaContent.setThumbnailSize(thumbnailSize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.msg_size_limit)+FileUtils.fileSize(maxSize), Toast.LENGTH_SHORT).show();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        conversationMessage.setMessage(ImageMessage.createOutMessage(mediaContent));
        conversationMessage.setConversationId(mConversationId);
        return conversationMessage;
    }

    /**
     * Builds a local conversation from the chosen category with status 0, the current user as
     * creator and the current time; mCategory must be set, which initData does only when the
     * category argument is present.
     */
    private Conversation createNewConversation() {
        Conversation conversation = new Conversation();
        conversation.setStatus(0);
        conversation.setCreator(UserSummary.genCurrentUserSummary());
        conversation.setConversationSetting(Conversation.ConversationSetting.newInstance(mCategory.getOptionId()));
        conversation.setCreatedTime(System.currentTimeMillis());

        return conversation;
    }

    /**
     * Sends a down event and then an up event 1000 ms later at the same point, directly to the
     * view's touch handler; both events are recycled after use.
     */
    private void setSimulateClick(View view, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = downTime + 1000;
        MotionEvent motionEventDown = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent motionEventUp = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_UP, x, y, 0);
        view.onTouchEvent(motionEventDown);
        view.onTouchEvent(motionEventUp);
        motionEventDown.recycle();
        motionEventUp.recycle();
    }

    /*Start RecordVideo Information*/
    private static final int REQUEST_CODE_FOR_RECORD_VIDEO = 5230;

    /**
     * Starts the recorder in camera mode at its Q480 quality; the result carries the file path in
     * intent_extra_video_path.
     */
    public void initCamera() {
        Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
        intent.putExtra("quality", RecordVideoActivity.Q480);//Resolution
        intent.putExtra("mode", RecordVideoActivity.CAMERA_MODE);//Camera mode
        startActivityForResult(intent, REQUEST_CODE_FOR_RECORD_VIDEO);
    }

    /*End RecordVideo Information*/

    public void initShowMore() {
        // Opening the panel clears the input focus and hides the keyboard first, so the panel does
        // not share the screen with the keyboard.
        if (isShowMore) {
            mChatMsgInputView.clearFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputMethodManager) {
                inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            }
            chat_show_more_layout.setVisibility(View.VISIBLE);
            chat_message_show_more_btn.setImageResource(R.drawable.icon_close_blue);
        } else {
            chat_show_more_layout.setVisibility(View.GONE);
            chat_message_show_more_btn.setImageResource(R.drawable.icon_add_chat);
        }
    }

    /**
     * Hold the listener of the most recent upload; each new upload replaces them, and they are
     * cleared when an upload could not start.
     */
    private UploadImageListener mUploadImageListener;

    private UploadVideoListener mUploadVideoListener;

    /**
     * <b>Discussion:</b><br>
     * Shows the chat overlay help.
     */
    public void showChatOverlayHelp() {
        // Shown only when the user may chat and this help has not been shown before; it points at
        // the show-more button.
        if (!UserManager.getInstance().isAllowChat()) {
            return;
        }
        if (OverlayHelpHelper.isOverlayHelpHasShown(ChatRoomFragment.class)) {
            return;
        }
        ShowcaseView.Builder currentShowCase = OverlayHelpHelper.showHelp((BaseActivity) getActivity(), ChatRoomFragment.class,
                chat_message_show_more_btn, -1, R.string.overlay_help_home_chat);
        final ShowcaseView showcaseView = currentShowCase.build();
        showcaseView.hideButton();
        showcaseView.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
        showcaseView.forceTextPosition(1);
        showcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
                // A touch outside the highlighted area hides the overlay, since its own button is
                // hidden.
                showcaseView.hide();
            }
        });
    }
}
