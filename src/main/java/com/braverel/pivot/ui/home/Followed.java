/*
 * Shows the user's followed equipment as a list built from TagManager's followed-tag map, and
 * rebuilds that list on init, on a followed-refreshed broadcast and after each successful request.
 * Taps, long presses and pulls each start a request through TagManager with this fragment as the
 * listener. The requestStarted, requestSuccess and requestError callbacks then choose a progress
 * dialog, open the details screen or end the pull. The isRefresh flag links a pull to those
 * callbacks, so a spinner replaces the blocking dialog. Two flags, kept across recreation, decide
 * whether the long-press help overlay may still appear.
 */
package com.braverel.pivot.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.adapter.EquipmentListAdapter;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.EquipmentSummary;
import com.braverel.pivot.data.model.FollowedTagData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetFollowedWithNotification;
import com.braverel.pivot.data.parser.GetTag;
import com.braverel.pivot.data.parser.UnfollowTag;
import com.braverel.pivot.data.parser.response.GetEquipmentDetailsResponse;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.OverlayHelpHelper;
import com.braverel.pivot.ui.details.TagDetailsActivity;
import com.braverel.pivot.ui.details.TagDetailsFragment;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.widgets.ListViewLayoutManager;
import com.braverel.pivot.ui.widgets.LoadMoreRefreshLayout;
import com.braverel.pivot.ui.widgets.swipeRefreshLayout.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Page 1 of the instrument page: the followed equipment kept by TagManager. A tap opens the
 * details, a long press unfollows after a confirmation, and a pull reloads the list from the
 * server.
 */
public class Followed extends HttpRequestFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ListView mFollowedList;
    private LoadMoreRefreshLayout mRefreshLayout;
    /**
     * Backing list handed to the adapter once in onCreate; refreshListView clears and refills this
     * same instance instead of replacing it.
     */
    private List<EquipmentSummary> mFollowedItems = new ArrayList<>();
    private EquipmentListAdapter mAdapter;
    /**
     * True from onRefresh until finishRefresh. While it is set, requestStarted shows no progress
     * dialog for tasks other than GetTag and UnfollowTag, because the refresh spinner already
     * shows progress.
     */
    private boolean isRefresh = false;
    /**
     * Set when the help overlay starts hiding; while it is true, showHelp does nothing.
     */
    private boolean mIsHelperShown = false;
    /**
     * Starts true, so showHelp does nothing until a caller clears it with
     * setShowHelperLater(false).
     */
    private boolean mIsShowHelperLater = true;

    /**
     * Rebuilds the list when TagDetailsFragment broadcasts the followed-refreshed category, so
     * changes made on the details screen appear here.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshListView();
        }
    };

    /**
     * Resets both help flags when settings asks for overlay help again. The help still waits for
     * setShowHelperLater(false), because this sets the defer flag back to true.
     */
    private BroadcastReceiver mShowOverlayHelperAgainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsHelperShown = false;
            mIsShowHelperLater = true;
        }
    };

    @Override
    protected int getContentViewResourceId() {
        return R.layout.tab_followed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before the view exists, so refreshListView can use a null
        // adapter to tell that onCreate has not run yet.
        mAdapter = new EquipmentListAdapter(getContext(), mFollowedItems);
        // Both receivers are registered for the fragment's whole lifetime, not just the view's,
        // and each is removed in onDestroy.
        MyApplication.registerRefreshViewBroadcast(mReceiver, TagDetailsFragment.CATEGORY_FOLLOWED_REFRESHED);
        MyApplication.getContext().registerReceiver(mShowOverlayHelperAgainReceiver,
                new IntentFilter("com.braverel.pivot.ui.settings.SHOW_OVERLAY_HELP_AGAIN_BROADCAST"));
        // Restores the help flags that onSaveInstanceState wrote under the same keys.
        if (savedInstanceState != null) {
            mIsHelperShown = savedInstanceState.getBoolean("Followed:mIsHelperShown");
            mIsShowHelperLater = savedInstanceState.getBoolean("Followed:mIsShowHelperLater");
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mRefreshLayout = (LoadMoreRefreshLayout) findViewById(R.id.followed_refresh_layout);
        mRefreshLayout.setLayoutManager(new ListViewLayoutManager(getActivity()));
        mRefreshLayout.setOnRefreshListener(this);
        mFollowedList = (ListView) findViewById(R.id.followed_list_view);
        mFollowedList.setEmptyView(findViewById(R.id.textview_default));
        mFollowedList.setAdapter(mAdapter);
        mFollowedList.setOnItemClickListener(this);
        mFollowedList.setOnItemLongClickListener(this);
        // Fills the list from data TagManager already holds; no server call is made here.
        refreshListView();
    }

    @Override
    public void onDestroy() {
        MyApplication.unregisterRefreshViewBroadcast(mReceiver);
        MyApplication.getContext().unregisterReceiver(mShowOverlayHelperAgainReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("Followed:mIsHelperShown", mIsHelperShown);
        outState.putBoolean("Followed:mIsShowHelperLater", mIsShowHelperLater);
    }

    /**
     * Rebuilds the list from the followed equipment kept by TagManager.
     */
    public void refreshListView() {
        // The instrument page may ask before this page has been created.
        if (mAdapter == null) {
            return;
        }
        // Cleared first so each call reflects exactly the current map. Entries with no tag info
        // are skipped, and the order follows the map's values() iteration.
        mFollowedItems.clear();
        Map<String, FollowedTagData> followedTags = TagManager.getInstance().getFollowedTags();
        if (followedTags != null) {
            for (FollowedTagData followed : followedTags.values()) {
                EquipmentSummary summary = followed.getTagInfo();
                if (summary != null) {
                    mFollowedItems.add(summary);
                }
            }
        }
        mAdapter.refreshData(mFollowedItems);
    }

    public void setShowHelperLater(boolean showHelperLater) {
        mIsShowHelperLater = showHelperLater;
    }

    public void showHelp() {
        // Both conditions must hold. For example, after the settings broadcast the flags are
        // (false, true), so nothing shows until setShowHelperLater(false) turns them into (false,
        // false).
        if (!mIsHelperShown && !mIsShowHelperLater) {
            showOverlayHelp();
        }
    }

    @Override
    public void showOverlayHelp() {
        // The long-press help needs a laid-out row to point at.
        if (mFollowedItems.isEmpty() || isDetached() || mFollowedList.getChildCount() == 0) {
            return;
        }
        // The first visible row is the target, and its measured size sizes the drawer's highlight.
        View view = mFollowedList.getChildAt(0);
        ShowcaseView.Builder builder = OverlayHelpHelper.getBuilder(getActivity(), Followed.class);
        builder.useDecorViewAsParent();
        builder.setShowcaseDrawer(new Favourites.LongPressHelperDrawer(getResources(),
                view.getMeasuredWidth(), view.getMeasuredHeight()));
        final ShowcaseView caseView = builder.build();
        caseView.hideButton();
        caseView.forceTextPosition(3);
        caseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                mIsHelperShown = true;
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
                // The showcase button is hidden, so any blocked touch dismisses the overlay
                // instead.
                caseView.hide();
            }
        });
        OverlayHelpHelper.showHelp((BaseActivity) getActivity(), caseView, view, -1,
                R.string.overlay_help_followed_long_press_item_help);
    }

    @Override
    public void onRefresh() {
        // The flag is set before the request is made, so requestStarted already sees it and skips
        // the blocking dialog.
        mRefreshLayout.setRefreshing(true);
        isRefresh = true;
        TagManager.getInstance().getNotificationListFromServer(this, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EquipmentSummary item = (EquipmentSummary) mAdapter.getItem(position);
        // The GetTag result comes back through requestSuccess, which opens the details screen.
        TagManager.getInstance().getTagFromServer(item.getEquipmentId(), item.getTag(), null, false, this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final EquipmentSummary item = (EquipmentSummary) mAdapter.getItem(position);
        showNormalDialog(R.string.title_unfollow_dialog_title_text, R.string.title_unfollow_dialog_message_text,
                new DialogPresentInterface.DialogButtonClickListener() {
                    @Override
                    public void onClickLeftButton(DialogInterface dialog, Object dialogInfo) {
                        // Only the left button unfollows. Its result reaches requestSuccess, which
                        // rebuilds the list.
                        TagManager.getInstance().unFollowFavorite(Followed.this, item.getEquipmentId());
                    }

                    @Override
                    public void onClickRightButton(DialogInterface dialog, Object dialogInfo) {
                    }

                    @Override
                    public void onClickConfirmButton(DialogInterface dialog, Object dialogInfo) {
                    }
                });
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    private void finishRefresh() {
        // Hides the spinner and clears the flag, so later requests show their dialogs again.
        mRefreshLayout.setRefreshing(false);
        isRefresh = false;
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
        // GetTag and UnfollowTag always get a dialog; any other task gets one only when no pull is
        // in progress.
        if (task instanceof GetTag) {
            showProgressDialog(getContext().getString(R.string.get_tag_async_task_dialog_text));
        } else if (task instanceof UnfollowTag) {
            showProgressDialog(R.string.progress_loading);
        } else if (!isRefresh) {
            showProgressDialog(R.string.sync_recents_favorites_dialog_text);
        }
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object result) {
        super.requestSuccess(task, result);
        if (task instanceof GetTag) {
            EquipmentData equipmentData = ((GetEquipmentDetailsResponse) result).getEquipmentData();
            // No equipment data means the tag was not found. The warning names the tag number, and
            // the early return skips the list rebuild.
            if (equipmentData == null) {
                showAlertDialog(R.string.alertbox_title_warning,
                        R.string.get_service_call_async_task_could_not_find_tag_text, ((GetTag) task).getTagNum());
                return;
            }
            // The tag is added to the recent list before the details screen opens with the data
            // and a geo-changed flag of false.
            TagManager.getInstance().addToUserRecentList(equipmentData);
            Bundle extras = new Bundle();
            extras.putSerializable(TagDetailsFragment.KEY_EQUIP_DATA, equipmentData);
            extras.putBoolean(TagDetailsFragment.KEY_IS_GEO_CHANGED, false);
            TabletCompat.startNextScreen(getActivity(), TagDetailsActivity.class, TagDetailsFragment.class, extras,
                    equipmentData.getmPkiTag(), R.string.fragment_tag_details_title, 1);
        } else if (task instanceof GetFollowedWithNotification) {
            finishRefresh();
        }
        // Also runs after other successful tasks, such as UnfollowTag, so the list shows whatever
        // TagManager now holds.
        refreshListView();
    }

    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> task, int errorCode, String errorMsg) {
        super.requestError(task, errorCode, errorMsg);
        // Only this task ends a pull here; the base class handles every other error.
        if (task instanceof GetFollowedWithNotification) {
            finishRefresh();
        }
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {
        // Ends the pull before the base class handles the offline case, whichever task reported
        // it.
        if (isRefresh) {
            finishRefresh();
        }
        super.networkOffline(task);
    }
}
