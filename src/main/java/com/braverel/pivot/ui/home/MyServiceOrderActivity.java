/*
 * Hosts a single ServiceCallsListFragment, created with ServiceCallsListFragment.getInstance(1),
 * in a ViewPager with its tab strip hidden. The titles, badge counts and fragments are parallel
 * lists given to SimpleFragmentPagerAdapter, so entries must be added to all three in the same
 * order, as initFragments does before initView builds the adapter. The request listener callbacks
 * and initData do nothing here.
 */
package com.braverel.pivot.ui.home;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.braverel.pivot.R;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.arc.adapter.SimpleFragmentPagerAdapter;
import com.braverel.pivot.ui.details.ServiceCallsListFragment;

import java.util.ArrayList;
import java.util.List;

public class MyServiceOrderActivity extends BaseActivity implements BaseHttpRequestTask.HttpRequestListener {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private SimpleFragmentPagerAdapter mPagerAdapter;
    private List<String> mPageTitleList = new ArrayList<String>();
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    /**
     * Public and parallel to mPageTitleList, one badge count per page, starting at zero.
     */
    public List<Integer> mBadgeCountList = new ArrayList<Integer>();

    public static final String VIEW_EXISTING_REQUESTS_TYPE = "view_existing_requests_type";

    private ServiceCallsListFragment serviceCallsListFragment;
    public final static int My_ServiceOrder = 0X01;

    /**
     * Must run before initView, which builds the adapter from these lists.
     */
    private void initFragments() {
        mPageTitleList.add(getString(R.string.upcoming));
        mBadgeCountList.add(0);
        serviceCallsListFragment = ServiceCallsListFragment.getInstance(1);
        mFragmentList.add(serviceCallsListFragment);
    }

    private void initView() {

        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new SimpleFragmentPagerAdapter(this, getSupportFragmentManager(), mFragmentList, mPageTitleList, mBadgeCountList);
        mViewPager.setAdapter(mPagerAdapter);
        // With one fragment this passes 0, which ViewPager raises to its minimum of 1.
        mViewPager.setOffscreenPageLimit(mFragmentList.size() - 1);
        mTabLayout.setupWithViewPager(mViewPager);
        // The tab strip is still linked to the pager but hidden, since there is only one page.
        mTabLayout.setVisibility(View.GONE);
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_adc_request_layout);
        setTitle(R.string.my_service_order);

        initFragments();
        initView();
        initData();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Only the add item is passed to the superclass; other items return false.
            case R.id.action_add:
                return super.onOptionsItemSelected(item);
            default:
                break;
        }

        return result;
    }

    /**
     * No request is started by this activity itself, so these listener callbacks do nothing.
     */
    @Override
    public void onRequestStart(BaseHttpRequestTask<?, ?> task) {

    }

    @Override
    public void onRequestEnd(BaseHttpRequestTask<?, ?> task, boolean result, String errMsg, Object errData) {

    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {

    }
}
