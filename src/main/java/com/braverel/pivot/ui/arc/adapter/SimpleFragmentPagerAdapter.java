package com.braverel.pivot.ui.arc.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.braverel.pivot.R;

import java.util.List;

/**
 * Pager of a fixed list of fragments with their tab titles. The lists are kept as given, so counts
 * changed later show in the next getTabItemView.
 */
public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private List<Fragment> mFragmentList;
    private List<String> mPageTitleList;
    private List<Integer> mBadgeCountList;

    public SimpleFragmentPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragmentList,
                                      List<String> pageTitleList, List<Integer> badgeCountList) {
        super(fm);
        this.mContext = context;
        this.mFragmentList = fragmentList;
        this.mPageTitleList = pageTitleList;
        this.mBadgeCountList = badgeCountList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageTitleList.get(position);
    }

    /**
     * A new tab view: the title, and the count in a bubble when it is above 0.
     */
    public View getTabItemView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tab_badge, null);
        TextView title = (TextView) view.findViewById(R.id.textview_tab_title);
        TextView badge = (TextView) view.findViewById(R.id.tab_badge_count);
        title.setText(mPageTitleList.get(position));
        Integer count = mBadgeCountList.get(position);
        if (count != null && count > 0) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
        return view;
    }
}
