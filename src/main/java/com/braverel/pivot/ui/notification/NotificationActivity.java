/*
 * Shows notifications in three tabs (location, PM date and service call), each backed by its own
 * list fragment with an unread-count badge. Notifications are fetched through TagManager on
 * create, on each resume and on pull-to-refresh. This activity receives the request callbacks,
 * stores the response map, hands each typed list to its fragment and rebuilds the tab views so the
 * badges show the new counts. The isRefresh flag links a refresh gesture to those callbacks so the
 * progress dialog is skipped for it, and finishRefresh clears the flag together with the dialog
 * and spinner.
 */
package com.braverel.pivot.ui.notification;

import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.braverel.pivot.R;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.data.model.NotificationDashboard;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetNotifications;
import com.braverel.pivot.data.parser.response.GetNotificationsResponse;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.arc.adapter.SimpleFragmentPagerAdapter;
import com.braverel.pivot.ui.widgets.ListViewLayoutManager;
import com.braverel.pivot.ui.widgets.LoadMoreRefreshLayout;
import com.braverel.pivot.ui.widgets.swipeRefreshLayout.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class NotificationActivity extends BaseActivity implements BaseHttpRequestTask.HttpRequestListener, SwipeRefreshLayout.OnRefreshListener{

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private SimpleFragmentPagerAdapter mPagerAdapter;
    private List<String> mPageTitleList = new ArrayList<>();
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Latest map from notification category key to its dashboard; stays null until a successful
     * GetNotifications response arrives.
     */
    private Map<String , NotificationDashboard> typedNotifications;
    /**
     * Unread counts by tab index: 0 location, 1 PM date, 2 service call, matching the order in
     * which initFragments adds the fragments.
     */
    private Integer[] badgeCounts = new Integer[3];
    private NotificationListFragment locationFragment;
    private NotificationListFragment pmDateFragment;
    private NotificationListFragment serviceCallFragment;
    private TagManager mTagManager = TagManager.getInstance();
    private boolean isRefresh = false;
    private LoadMoreRefreshLayout mRefreshLayout;


    /**
     * Runs after a request ends, whether it succeeds, fails or finds the network offline, so the
     * dialog and spinner are cleared and the next request start shows the dialog again unless a
     * new refresh begins.
     */
    private void finishRefresh(){
        dismissDialog();
        mRefreshLayout.setRefreshing(false);
        isRefresh = false;
    }

    private void initFragments(){
        mPageTitleList.add(getString(R.string.user_profile_location));
        badgeCounts[0] = 0;
        locationFragment = new NotificationListFragment();
        mFragmentList.add(locationFragment);
        mPageTitleList.add(getString(R.string.pm_date));
        badgeCounts[1] = 0;
        pmDateFragment = new NotificationListFragment();
        mFragmentList.add(pmDateFragment);
        mPageTitleList.add(getString(R.string.title_service_call));
        badgeCounts[2] = 0;
        serviceCallFragment = new NotificationListFragment();
        mFragmentList.add(serviceCallFragment);
    }

    private void initRefreshLayout() {
        mRefreshLayout = (LoadMoreRefreshLayout) findViewById(R.id.followed_refresh_layout);
        mRefreshLayout.setLayoutManager(new ListViewLayoutManager(this));
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initView(){
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        // Arrays.asList gives a list backed by badgeCounts, so counts that refreshFragments later
        // writes into the array read through that same list.
        mPagerAdapter = new SimpleFragmentPagerAdapter(this, getSupportFragmentManager(), mFragmentList, mPageTitleList, Arrays.asList(badgeCounts));
        mViewPager.setAdapter(mPagerAdapter);
        // With three pages the limit is 2, so all pages stay loaded once created, not just the
        // neighbours of the current one.
        mViewPager.setOffscreenPageLimit(mFragmentList.size() - 1);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        initRefreshLayout();
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {
        finishRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setTitle(R.string.fragment_notification_list_title);
        initFragments();
        initView();
        // Since onResume also fetches, a fresh start issues this request and then a second one
        // from onResume.
        mTagManager.getNotifications(this);
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        mTagManager.getNotifications(this);
    }

    @Override
    public void onRequestEnd(BaseHttpRequestTask<?, ?> task, boolean success, String errorMsg, Object response) {
        // A failed request keeps the previous map, so refreshFragments redraws the last good data,
        // or does nothing if none has arrived yet.
        if(task instanceof GetNotifications && success){
            typedNotifications = ((GetNotificationsResponse) response).getTypedNotifications();
        }
        refreshFragments();
        finishRefresh();
    }

    @Override
    public void onRequestStart(BaseHttpRequestTask<?, ?> task) {
        if(task instanceof GetNotifications && !isRefresh){
            showProgressDialog(R.string.sync_recents_favorites_dialog_text);
        }
    }

    @RequiresApi(api = 24)
    @Override
    protected void onResume() {
        super.onResume();
        mTagManager.getNotifications(this);
    }

    private void refreshFragments(){
        if(null == typedNotifications){
            return;
        }
        for(Map.Entry<String, NotificationDashboard> notificationList : typedNotifications.entrySet()){
            switch (notificationList.getKey()){
                // Keys other than these three are ignored, and a category missing from the map
                // leaves its fragment and badge at their previous values.
                case "LocationChanged":
                    locationFragment.setData(notificationList.getValue().getNotifications());
                    badgeCounts[0] = notificationList.getValue().getUnReadNumber();
                    break;
                case "PMDateChanged":
                    pmDateFragment.setData(notificationList.getValue().getNotifications());
                    badgeCounts[1] = notificationList.getValue().getUnReadNumber();
                    break;
                case "ServiceCallStatusChanged":
                    serviceCallFragment.setData(notificationList.getValue().getNotifications());
                    badgeCounts[2] = notificationList.getValue().getUnReadNumber();
                    break;
            }
        }
        setUpTabBadge();
    }

    private void setUpTabBadge(){
        for (int i = 0; i < mFragmentList.size(); i++) {
            TabLayout.Tab tabItem = mTabLayout.getTabAt(i);
            View pagerItemView = tabItem.getCustomView();
            if (pagerItemView != null) {
                // A view can have only one parent, so the old custom view is detached before the
                // tab gets the view built by getTabItemView.
                ViewGroup parent = (ViewGroup) pagerItemView.getParent();
                if (parent != null)
                    parent.removeView(pagerItemView);
            }

            tabItem.setCustomView(mPagerAdapter.getTabItemView(i));
        }
        // The newly set custom view of the currently selected tab is marked selected so it is
        // drawn as the active tab.
        mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getCustomView().setSelected(true);
    }

}
