/*
 * Shows a two-tab pager of Favourites and Followed fragments, records an analytics event when the
 * user switches tabs, and passes help, refresh and helper-flag calls on to whichever child
 * fragments exist.
 */
package com.braverel.pivot.ui.home;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.braverel.pivot.R;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.arc.adapter.SimpleFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class InstrumentPage extends HttpRequestFragment {
    public static final String SAVED_FRAGMENT_TAG = "Saved";
    public static final String FOLLOWED_FRAGMENT_TAG = "Followed";
    private TabLayout mTabLayout;
    /**
     * The fragment, title and badge lists are index-aligned: position 0 is Favourites and position
     * 1 is Followed, in the order initFragments adds them.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<String> mPageTitleList = new ArrayList<>();
    private List<Integer> mBadgeCountList = new ArrayList<>();
    private ViewPager mViewPager;
    private SimpleFragmentPagerAdapter mPagerAdapter;
    private Favourites favourites;
    private Followed followed;

    /**
     * Returns early once mViewPager is set, so the three lists are filled only once per instance
     * and never get duplicate tabs.
     */
    private void initFragments() {
        if (mViewPager != null) {
            return;
        }
        mPageTitleList.add(getString(R.string.tab_favorites));
        mBadgeCountList.add(0);
        favourites = new Favourites();
        mFragmentList.add(favourites);

        mPageTitleList.add(getString(R.string.tab_followed));
        mBadgeCountList.add(0);
        followed= new Followed();
        mFragmentList.add(followed);

        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new SimpleFragmentPagerAdapter(getActivity(), getFragmentManager(), mFragmentList, mPageTitleList, mBadgeCountList);
        mViewPager.setAdapter(mPagerAdapter);
        // With two pages this gives a limit of 1, so the tab not being shown is kept alive rather
        // than recreated on each swipe.
        mViewPager.setOffscreenPageLimit(mFragmentList.size() - 1);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Any page that is not a Favourites instance is logged as Followed.
            public void onPageSelected(int position) {
                String mAnalyticsLabel = "View Favorites(new instrument page)";
                if (!(mFragmentList.get(position) instanceof Favourites)) {
                    mAnalyticsLabel = "View Followed(New Instrument Page)";
                }
                MyApplication.recordAnalyticsEvent(mAnalyticsLabel);
            }
        });
        mViewPager.setCurrentItem(0);
    }

    protected int getContentViewResourceId() {
        return R.layout.instrument_page_fragment;
    }

    protected void init(Bundle savedInstanceState) {
        initFragments();
    }

    /**
     * Shows help only for the page that is currently visible: index 0 goes to favourites and index
     * 1 goes to followed.
     */
    public void showInstrumentHelp() {
        if (mViewPager != null) {
            if( mViewPager.getCurrentItem() == 0 && favourites != null){
                favourites.showHelp();
            }
            if( mViewPager.getCurrentItem() == 1 && followed != null){
                followed.showHelp();
            }
        }
    }

    public void updateFavourite() {
        if (favourites != null) {
            favourites.updateSavedAdapter();
        }
    }
    public void updateFollow() {
        if (followed != null) {
           followed.refreshListView();
        }
    }
    /**
     * Sets the show-helper-later flag to false on whichever child fragments have been created.
     */
    public void updateShowHelperLater(){
        if (favourites != null) {
            favourites.setShowHelperLater(false);
        }
        if(followed != null){
            followed.setShowHelperLater(false);
        }
    }
}
