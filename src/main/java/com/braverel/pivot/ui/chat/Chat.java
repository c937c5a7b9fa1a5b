/*
 * Shows three tabs (waiting, in progress, completed), each a ChatListFragment that receives its
 * status number in its arguments, with a prompt bar above them driven by a bit set of tabs that
 * have news. A receiver registered in onCreate and unregistered in onDestroy sets the completed
 * bit when an intent carries the completed extra, and shows the prompt at once if the completed
 * tab is open. Each tab switch shows or hides the prompt from that tab's bit, and
 * dismissPromptView, which a child list calls after a successful refresh, clears every bit. The
 * add menu action lets the user pick a category from stored selection fields and opens the chat
 * room screen for it.
 */
package com.braverel.pivot.ui.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.database.table.DbTable;
import com.braverel.pivot.database.table.SelectionFieldsTable;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.type.TypeReference;

public class Chat extends HttpRequestFragment implements TabHost.OnTabChangeListener {

    /**
     * These strings are both the tab ids given to addTab and the ids compared in onTabChanged, so
     * they must stay identical in both places.
     */
    private final String TAB_WAITING_TAG = "chat:TAG_WAITING";
    private final String TAB_IN_PROGRESS_TAG = "chat:TAG_IN_PROGRESS";
    private final String TAB_COMPLETED_TAG = "chat:TAB_COMPLETED";
    private FragmentTabHost mTabHost;
    private TextView mPromptView;
    /**
     * Bit set of tabs with unseen changes; inside this class only SHOW_PROMPT_COMPLETE is ever
     * or'ed in, and only dismissPromptView clears it.
     */
    private byte mShowPromptFlag = 0;
    /**
     * The three values are distinct powers of two so they combine with |= and are tested with &,
     * e.g. 1 | 4 = 5 marks waiting and completed together.
     */
    private final static byte SHOW_PROMPT_WAITING = 1;
    private final static byte SHOW_PROMPT_INPROGRESS = 2;
    private final static byte SHOW_PROMPT_COMPLETE = 4;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without this extra reads as false and leaves the flags and prompt
            // unchanged.
            boolean flag = intent.getBooleanExtra("com.braverel.pivot.CONVERSATION_COMPLETED_KEY",
                    false);
            // Prompt the tab flag to completed when Chat is complete.
            if (flag) {
                mShowPromptFlag |= SHOW_PROMPT_COMPLETE;
                // If current tab at completed page, add prompt view.
                if (mTabHost.getCurrentTab() == 2) {
                    showPromptView(R.string.chat_completed_conversation_missed);
                }
            }
        }
    };

    @Override
    protected int getContentViewResourceId() {
        return R.layout.chat_layout;
    }

    @Override
    protected boolean isReuseRootView() {
        return false;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu is what makes the framework call onCreateOptionsMenu and
        // onPrepareOptionsMenu for this fragment.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);
        // Registered once per fragment instance and paired with the unregister in onDestroy, so
        // the receiver lives exactly as long as the fragment.
        MyApplication.registerRefreshViewBroadcast(mReceiver,
                "com.braverel.pivot.CONVERSATION_LIST_REFRESH");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem addItem = menu.findItem(R.id.action_add);
        if (addItem != null) {
            // Re-evaluated every time the menu is prepared, so the add action appears or
            // disappears as the user's permission to start conversations changes.
            if (!UserManager.getInstance().allowInitialConversation()) {
                addItem.setEnabled(false);
                addItem.setVisible(false);
            } else {
                addItem.setEnabled(true);
                addItem.setVisible(true);
            }
        }
        // Search is always hidden and disabled on this screen; each list has its own search field
        // instead.
        MenuItem searchItem = menu.findItem(R.id.search_item);
        if (searchItem != null) {
            searchItem.setEnabled(false);
            searchItem.setVisible(false);
        }
    }

    private void initView() {
        mPromptView = (TextView) findViewById(R.id.chat_tab_prompt);
        mTabHost = (FragmentTabHost) findViewById(R.id.chat_tabhost);
        // The tabs are added before the listener is attached, so adding them does not run
        // onTabChanged.
        setupTabHost();
        mTabHost.setOnTabChangedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add) {
            // Categories come from the selection fields table under the key "chatCategoryOptions",
            // deserialized into a list through the TypeReference.
            SelectionFieldsTable selectFieldsTable = (SelectionFieldsTable) DbTable.DatabaseTables.SELECTIONFIELDS.getTable();
            try {
                ArrayList<OptionItemData> categories = selectFieldsTable.getSelectionFieldByKey("chatCategoryOptions",
                        new TypeReference<ArrayList<OptionItemData>>() {
                        });
                
                
                showListSelectDialog(R.string.chat_category_select_dialog_title, categories, new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object itemData, int selectIndex) {
                        OptionItemData categoriesData = (OptionItemData) itemData;

                        // A null selection opens nothing; otherwise the chosen category travels to
                        // the chat room in the bundle and its description becomes the screen
                        // title.
                        if (categoriesData != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("com.braverel.pivot.ui.chat.CONVERSATION_CATEGORY_INTENT_KEY", categoriesData);
                            TabletCompat.startNextScreen(getActivity(), ChatRoomActivity.class, ChatRoomFragment.class,
                                    bundle, "chatRoom", categoriesData.getDescription(), 1);
                        }
                    }
                });

            } catch (Exception e) {
                // getSelectionFieldByKey rethrows Jackson's IOException unchecked (SneakyThrows).
                e.printStackTrace();
            }

        } else {
            // Any other item returns false without calling super, so other handlers can still take
            // it; only the add path reaches super.
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupTabHost() {
        // setup must run before any addTab call; child tab fragments live in this fragment's child
        // fragment manager and inside chat_tab_content.
        mTabHost.setup(this.getContext(), this.getChildFragmentManager(), R.id.chat_tab_content);

        // The order of these calls fixes the tab indices that the receiver relies on when it
        // checks getCurrentTab() == 2.
        addTab(getString(R.string.chat_tab_waiting), TAB_WAITING_TAG,
                createBundle(ChatListFragment.CONVERSATION_STATUS_WAITING));
        addTab(getString(R.string.chat_tab_in_progress), TAB_IN_PROGRESS_TAG,
                createBundle(
                        ChatListFragment.CONVERSATION_STATUS_IN_PROGRESS));
        addTab(getString(R.string.chat_tab_completed), TAB_COMPLETED_TAG,
                createBundle(ChatListFragment.CONVERSATION_STATUS_COMPLETED));
    }

    @SuppressLint("InflateParams")
    private void addTab(String title, String tag, Bundle args) {
        // Inflated without a parent, hence the lint suppression; the tab host attaches the view as
        // the tab indicator.
        View tabIndicator = LayoutInflater.from(getContext()).inflate(R.layout.chat_tab_widget_indicator,
                null, false);
        TextView textView = (TextView) tabIndicator.findViewById(R.id.textview_tab_title);
        textView.setText(title);

        TabHost.TabSpec spec = mTabHost.newTabSpec(tag).setIndicator(tabIndicator);
        mTabHost.addTab(spec, ChatListFragment.class, args);
    }

    private Bundle createBundle(int status) {
        Bundle args = new Bundle();
        args.putInt(ChatListFragment.CHAT_CONVERSATION_STATUS_TAG, status);
        return args;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Show prompt view when different page contains new changes compared with current page.
        if (TAB_COMPLETED_TAG.equals(tabId)) {
            // E.g. with flags 4 the completed tab shows the prompt and returns early; with flags 0
            // it falls through to hiddenPromptView.
            if ((mShowPromptFlag & SHOW_PROMPT_COMPLETE) != 0) {
                showPromptView(R.string.chat_completed_conversation_missed);
                return;
            }
        } else if (TAB_WAITING_TAG.equals(tabId)) {
            if ((mShowPromptFlag & SHOW_PROMPT_WAITING) != 0) {
                showPromptView(R.string.chat_completed_conversation_missed);
                return;
            }
        } else if (TAB_IN_PROGRESS_TAG.equals(tabId)) {
            if ((mShowPromptFlag & SHOW_PROMPT_INPROGRESS) != 0) {
                showPromptView(R.string.chat_completed_conversation_missed);
                return;
            }
        } else {
            // An unknown tab id leaves the prompt exactly as it was.
            return;
        }

        // Reached only when the selected tab's bit is clear.
        hiddenPromptView();
    }

    public void showPromptView(int messageId) {
        mPromptView.setVisibility(View.VISIBLE);
        // Passing -1 makes the bar visible with null, that is empty, text.
        String message = messageId != -1 ? getContext().getString(messageId) : null;
        mPromptView.setText(message);
    }

    public void hiddenPromptView() {
        mPromptView.setVisibility(View.GONE);
    }

    public void dismissPromptView() {
        hiddenPromptView();
        // Resetting every bit means later tab switches hide the prompt until the receiver marks a
        // tab again.
        mShowPromptFlag = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.unregisterRefreshViewBroadcast(mReceiver);
    }
}
