/*
 * Lists the conversations of one status (waiting, in progress or completed, chosen by the number
 * in the fragment arguments) from ChatManager in a RecyclerView, with an empty view, a search
 * field and, for the completed list only, pull-to-refresh and load-more from the server.
 * refreshList reloads the list from ChatManager, toggles the empty view, sorts non-completed lists
 * by last message time and hands the list to the adapter; it runs at init and whenever the
 * list-refresh broadcast arrives. Search filters the current list by creator name or category
 * description without replacing it. Refresh and load-more share refreshLoadFlag plus the
 * isRefreshing and isLoading pair, so each server reply stops the right spinner, and a successful
 * refresh also clears the parent Chat's prompt. Tapping a row opens the chat room for that
 * conversation id.
 */
package com.braverel.pivot.ui.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.braverel.pivot.ChatHelper;
import com.braverel.pivot.ChatManager;
import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.adapter.BaseRecyclerViewAdapter;
import com.braverel.pivot.data.adapter.ChatListRecyclerViewAdapter;
import com.braverel.pivot.data.model.Chat.Conversation;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetCompletedConversations;
import com.braverel.pivot.data.parser.response.GetCompletedConversationsResponse;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.widgets.ClearableEditText;
import com.braverel.pivot.ui.widgets.LoadMoreRefreshLayout;
import com.braverel.pivot.ui.widgets.RecyclerViewLayoutManager;
import com.braverel.pivot.ui.widgets.swipeRefreshLayout.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatListFragment extends HttpRequestFragment
        implements BaseRecyclerViewAdapter.OnRecyclerViewItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        LoadMoreRefreshLayout.OnLoadMoreListener {

    public static final String CHAT_CONVERSATION_STATUS_TAG = "ChatListFragment:CHAT_CONVERSATION_STATUS_TAG";
    public static final String CONVERSATION_LIST_REFRESH_FLAG = "ChatListFragment:CONVERSATION_LIST_REFRESH_FLAG";
    /**
     * These values are what Chat puts in each tab's arguments and what every switch on
     * mConversationStatus below tests.
     */
    public static final int CONVERSATION_STATUS_WAITING = 0;
    public static final int CONVERSATION_STATUS_IN_PROGRESS = 1;
    public static final int CONVERSATION_STATUS_COMPLETED = 2;

    /**
     * Stays 0, the waiting status, when the fragment has no arguments.
     */
    private int mConversationStatus;
    private RecyclerView mChatRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private View mEmptyView;
    private View mSearchViewContainer;
    private ClearableEditText mSearchView;
    /**
     * Starts empty for the adapter constructor; getData later replaces this reference with the
     * list ChatManager returns.
     */
    private List<Conversation> mConversationList = new ArrayList<>();
    private ChatListRecyclerViewAdapter mChatListAdapter;
    private ChatManager mChatManager;
    /**
     * Category options keyed by category id, used for search matching and for the chat room title.
     */
    private SparseArray<OptionItemData> mCategories;
    // Flag of refresh load
    private final int CONVERSATION_REFRESH_FLAG = 0;
    private final int CONVERSATION_LOAD_MORE_FLAG = 1;
    /**
     * Records whether the latest server call was a refresh or a load-more; set before each call
     * and read by requestSuccess and requestError.
     */
    private int refreshLoadFlag;
    private LoadMoreRefreshLayout mRefreshLoadLayout;
    /**
     * True from onLoadMore until a reply, error or offline callback ends the load.
     */
    private boolean isLoading = false;
    /**
     * True from onRefresh until a reply, error or offline callback ends the refresh.
     */
    private boolean isRefreshing = false;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.chat_list_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Order matters: initEmptyView shows a progress dialog that refreshList dismisses, and the
        // empty view must exist before refreshList toggles it.
        initRefreshLoadLayout();
        initEmptyView();
        initRecyclerView();
        initSearchView();
        refreshList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            mConversationStatus = args.getInt(CHAT_CONVERSATION_STATUS_TAG);
        }

        mChatManager = ChatManager.getInstance();
        mCategories = ChatHelper.getChatCategoryAsSparseArray();
        // The adapter is built here, before any view exists, and attached to the RecyclerView
        // later in initRecyclerView.
        mChatListAdapter = new ChatListRecyclerViewAdapter(mConversationList, getContext());
        mChatListAdapter.setOnItemClickListener(this);
        mChatListAdapter.setCategories(mCategories);
        // register refresh list broadcast
        MyApplication.registerRefreshViewBroadcast(mReceiver, CONVERSATION_LIST_REFRESH_FLAG);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast reloads the list from ChatManager; it does not call the server.
            refreshList();
        }
    };

    @SuppressLint("InflateParams")
    private void initRecyclerView() {
        mChatRecyclerView = (RecyclerView) findViewById(R.id.chat_list_recycle_view);
        mLayoutManager = new LinearLayoutManager(getContext());
        mChatRecyclerView.setAdapter(mChatListAdapter);
        mChatRecyclerView.setLayoutManager(mLayoutManager);
        mChatRecyclerView.setHasFixedSize(true);
		// Pause load image while fling.
        mChatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loading pauses while the list is dragged or settling after a fling and
                // resumes once it is idle.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with((Context) mContext).pauseRequests();
                } else {
                    Glide.with((Context) mContext).resumeRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    private void initEmptyView() {
        // This dialog is closed by the dismissDialog at the start of refreshList, which init runs
        // right after these setup steps.
        showProgressDialog(R.string.sync_recents_favorites_dialog_text);
        mEmptyView = findViewById(R.id.chat_list_empty_view);
        String emptyText = "";

        // An unknown status leaves the empty text as an empty string.
        switch (mConversationStatus) {
            case CONVERSATION_STATUS_WAITING:
                emptyText = getString(R.string.chat_list_no_waiting_conversation);
                break;
            case CONVERSATION_STATUS_IN_PROGRESS:
                emptyText = getString(R.string.chat_list_no_in_progress_conversation);
                break;
            case CONVERSATION_STATUS_COMPLETED:
                emptyText = getString(R.string.chat_list_no_completed_conversation);
                break;

            default:
                break;
        }

        ((TextView) mEmptyView).setText(emptyText);
    }

    private void refreshList() {
        dismissDialog();
        // Replaces mConversationList with the manager's list for this status; an unknown status
        // keeps the previous list.
        getData();
        if (mConversationList == null || mConversationList.isEmpty()) {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
        }

        // The completed list keeps the order ChatManager returned; the other two are sorted in
        // place with the comparator below.
        if (mConversationStatus != CONVERSATION_STATUS_COMPLETED) {
            sortConversationList(mConversationList);
        }

        // The adapter always gets the full list here, so any active search filter is dropped on
        // reload.
        mChatListAdapter.refreshContent(mConversationList);
    }

    private void getData() {
        switch (mConversationStatus) {
            case CONVERSATION_STATUS_WAITING:
                mConversationList = mChatManager.getWaitingConverations();
                break;
            case CONVERSATION_STATUS_IN_PROGRESS:
                mConversationList = mChatManager.getInProgressConversations();
                break;
            case CONVERSATION_STATUS_COMPLETED:
                mConversationList = mChatManager.getCompletedConversations();

                break;
            default:
                break;
        }
    }

    private void initSearchView() {
        mSearchView = (ClearableEditText) findViewById(R.id.chat_list_search_textview);
        mSearchViewContainer = findViewById(R.id.chat_list_search_textview_container);

        // The completed list has no search; its container is hidden and no listeners are attached.
        if (mConversationStatus == CONVERSATION_STATUS_COMPLETED) {
            mSearchViewContainer.setVisibility(View.GONE);
        } else {
            mSearchViewContainer.setVisibility(View.VISIBLE);
            mSearchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Filters on every edit with the raw text; the search key action below trims
                    // the text first.
                    String key = editable.toString();
                    searchConversation(key);
                }
            });
            // search when click search  button in edittext
            mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    switch (actionId) {
                        // Returning true consumes the search action; every other action is left to
                        // the default handling.
                        case EditorInfo.IME_ACTION_SEARCH:
                            searchConversation(mSearchView.getText().toString().trim());
                            return true;
                        default:
                            return false;
                    }
                }
            });
        }
    }

    private void searchConversation(String key) {
        // An empty key or an empty list shows the full list unchanged.
        if (StrUtil.isEmpty(key) || mConversationList == null || mConversationList.size() == 0) {
            mChatListAdapter.refreshContent(mConversationList);
        } else {
            filterConversation(key);
        }

    }

    private void filterConversation(String key) {
        // Both the key and each compared field are lowercased, so e.g. key "Bill" matches a
        // category described as "billing".
        key = key.toLowerCase();
        List<Conversation> filterList = new ArrayList<Conversation>();
        OptionItemData data;
        String categoryName;

        for (Conversation conversation : mConversationList) {
            data = mCategories.get(conversation.getCategoryId());
            // A conversation whose category id has no entry gets an empty category name and can
            // match only on its creator name.
            categoryName = data == null ? StrUtil.EMPTYSTRING : data.getDescription();
            categoryName = categoryName.toLowerCase();

            if (conversation.getCreatorName().toLowerCase().contains(key)
                    || categoryName.contains(key)) {
                filterList.add(conversation);
            }
        }

        // Only the adapter sees the filtered list; mConversationList stays whole, so clearing the
        // search restores every row.
        mChatListAdapter.refreshContent(filterList);

    }

    private void sortConversationList(List<Conversation> conversationList) {
        Collections.sort(conversationList, new conversationSortComparator());
    }

    @Override
    public void OnRecyclerViewItemClick(RecyclerView.ViewHolder viewHolder, View v, int position, Object data) {
        if (data == null) {
            return;
        }

        Conversation conversation = (Conversation) data;
        Bundle args = new Bundle();
        // The chat room looks the conversation up by this id.
        args.putLong("com.braverel.pivot.ui.chat.CONVERSATION_ID_INTENT_KEY", conversation.getConversationId());
        String description = "";

        // Without a matching category the chat room opens with an empty title.
        if (mCategories != null && mCategories.get(conversation.getCategoryId()) != null) {
            description = mCategories.get(conversation.getCategoryId()).getDescription();
        }

        TabletCompat.startNextScreen(getActivity(), ChatRoomActivity.class, ChatRoomFragment.class,
                args, "com.braverel.pivot.ui.chat.CONVERSATION_TABLET_COMPAT_TAG", description, 1);
    }

    /**
     * Sorts by the sent time of the last message, newest first; conversations without a last
     * message come after those with one.
     */
    private class conversationSortComparator implements Comparator<Conversation> {
        /**
         * E.g. left sent at 200 and right at 100 gives diff 100 and returns -1, so left sorts
         * first; if neither has a last message the result is 0 and stable sorting keeps their
         * order.
         */
        public int compare(Conversation left, Conversation right) {
            if (left.getLastMessage() != null && right.getLastMessage() != null) {
                // Both sent times are longs, and only the sign of the difference is used.
                long diff = left.getLastMessage().getMessage().getSentTime()
                        - right.getLastMessage().getMessage().getSentTime();
                if (diff < 0) {
                    return 1;
                } else if (diff > 0) {
                    return -1;
                }
            } else if (left.getLastMessage() != null) {
                return -1;
            } else if (right.getLastMessage() != null) {
                return 1;
            }

            return 0;
        }
    }

    @RequiresApi(api = 24)
    @Override
    public void onResume() {
        super.onResume();
        // Remove footerview
        mChatListAdapter.removeFooterView();
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object response) {
        super.requestSuccess(task, response);
        if (task instanceof GetCompletedConversations) {
            // A null response returns early and leaves any running spinner and flag as they are.
            if (response == null)
                return;
            List<Conversation> data = ((GetCompletedConversationsResponse) response)
                    .getConversations();
            // If a refresh starts while a load-more is pending, both replies arrive with the
            // refresh flag: the first finds isLoading true and only clears it, the second stops
            // the refresh spinner; load-more after refresh works the same way with isRefreshing.
            switch (refreshLoadFlag) {
                case CONVERSATION_REFRESH_FLAG:
                    if (isLoading) {// Refresh layout while loading trigger refresh success interface,
                        // just do nothing.
                        isLoading = false;
                    } else {
                        mRefreshLoadLayout.setRefreshing(false);
                        isRefreshing = false;
                        // A finished refresh clears the parent's prompt bits and hides its prompt
                        // bar.
                        dismissPromptView();
                    }
                    break;
                case CONVERSATION_LOAD_MORE_FLAG:
                    if (isRefreshing) {// Loading layout while refreshing trigger load more success interface,
                        // just do nothing.
                        isRefreshing = false;
                    } else {
                        // An empty page means the server had nothing older, so the user is told
                        // there is nothing more to load.
                        if (data.isEmpty()) {
                            showToast(R.string.chat_list_load_more_conversation_no_more_conversation);
                        }

                        isLoading = false;
                        mRefreshLoadLayout.setLoadingMore(false);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> task, int resultCode, String msg) {
        super.requestError(task, resultCode, msg);

        if (task instanceof GetCompletedConversations) {
            // On error only the spinner and flag of the current request kind are reset; the list
            // is left untouched.
            switch (refreshLoadFlag) {
                case CONVERSATION_REFRESH_FLAG:
                    mRefreshLoadLayout.setRefreshing(false);
                    isRefreshing = false;
                    break;
                case CONVERSATION_LOAD_MORE_FLAG:
                    mRefreshLoadLayout.setLoadingMore(false);
                    isLoading = false;
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {
        // Both the refresh and load-more spinners are stopped when offline.
        mRefreshLoadLayout.setRefreshing(false);
        mRefreshLoadLayout.setLoadingMore(false);
        // Both state flags are cleared along with the spinners, so the next refresh or load-more
        // starts clean.
        isLoading = false;
        isRefreshing = false;
        super.networkOffline(task);
    }

    private void initRefreshLoadLayout() {
        mRefreshLoadLayout = (LoadMoreRefreshLayout) findViewById(R.id.chat_list_refresh_load_layout);
        // Only the completed list supports refresh and load more.
        if (mConversationStatus == CONVERSATION_STATUS_COMPLETED) {
            mRefreshLoadLayout.setLayoutManager(new RecyclerViewLayoutManager(getActivity()));
            mRefreshLoadLayout.setOnLoadMoreListener(this);
            mRefreshLoadLayout.setOnRefreshListener(this);
        } else {
            // Waiting and in-progress lists have both gestures switched off; they change only
            // through the list-refresh broadcast.
            mRefreshLoadLayout.setNeedRefresh(false);
            mRefreshLoadLayout.setNeedLoadMore(false);
        }
    }

    private void getCompleteConversationsFromServer(long id) {
        // The id is 0 for a refresh and the last listed conversation's id for a load-more; this
        // fragment is passed as the listener for the reply.
        mChatManager.getCompletedConversationsFromServer(getActivity(), id, this);
    }

    private void dismissPromptView() {
        // The cast assumes the parent is Chat; with no parent fragment nothing is dismissed.
        Chat parent = (Chat) getParentFragment();

        if (parent != null) {
            parent.dismissPromptView();
        }
    }

    @Override
    public void onRefresh() {
        // Set before the request so a reply that arrives under the load-more flag can see a
        // refresh took over.
        isRefreshing = true;
        // A pending load-more is not cancelled; only its spinner stops, and its reply is absorbed
        // in requestSuccess.
        if (isLoading) {
            // turn off loading state
            mRefreshLoadLayout.setLoadingMore(false);
        }

        refreshLoadFlag = CONVERSATION_REFRESH_FLAG;
        if (mConversationStatus == CONVERSATION_STATUS_COMPLETED) {
            // Server refresh exists only for the completed list.
            getCompleteConversationsFromServer(0);
        }
    }

    @Override
    public void onLoadMore() {
        // Set before the request so requestSuccess can tell this load-more took over from a
        // pending refresh.
        isLoading = true;
        // turn off refresh state
        if (isRefreshing) {
            mRefreshLoadLayout.setRefreshing(false);
        }

        refreshLoadFlag = CONVERSATION_LOAD_MORE_FLAG;
        if (mConversationStatus == CONVERSATION_STATUS_COMPLETED) {
            // earliest conversation id
            int listSize = mConversationList.size();
            // E.g. with three conversations the id at index 2 is sent; an empty list sends 0, the
            // same as a refresh.
            getCompleteConversationsFromServer(listSize == 0 ? 0 : mConversationList.get(listSize - 1).getConversationId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so the broadcast no longer reaches this
        // fragment once it is destroyed.
        MyApplication.unregisterRefreshViewBroadcast(mReceiver);
    }
}
