package com.braverel.pivot.ui.widgets;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverel.pivot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Title bar of a pane (the tablet right pane) that keeps a stack of fragments shown in the pane's
 * container: the top one is shown, the ones below are hidden. It shows the top fragment's title and
 * a back button while more than one fragment is stacked.
 */
public class NavigationController extends LinearLayout implements View.OnClickListener {

    private FragmentManager mFragmentManager;
    private int mContainerId;
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private List<String> mTitles = new ArrayList<String>();
    private View mBackView;
    private TextView mTitleView;

    public NavigationController(Context context) {
        this(context, null);
    }

    public NavigationController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_navigation_controller, this, true);
        mBackView = findViewById(R.id.widget_navigation_back);
        mTitleView = (TextView) findViewById(R.id.widget_navigation_title);
        mBackView.setOnClickListener(this);
    }

    /**
     * Takes over the container; fragments the manager restored into it are stacked again in their
     * order (without titles).
     */
    public void setup(FragmentManager fragmentManager, int containerId) {
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
        mFragments.clear();
        mTitles.clear();
        List<Fragment> restored = fragmentManager.getFragments();
        for (Fragment fragment : restored) {
            if (fragment != null && fragment.getId() == containerId) {
                mFragments.add(fragment);
                mTitles.add(null);
            }
        }
        updateBar();
    }

    /**
     * Shows a fragment on top of the pane.
     *
     * @param level the depth the fragment takes in the stack, 1 for the root: the fragments at that
     *              depth and deeper are removed first
     */
    public void pushFragment(Fragment fragment, String tag, String title, int level) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        while (mFragments.size() >= Math.max(level, 1)) {
            transaction.remove(removeTop());
        }
        if (!mFragments.isEmpty()) {
            transaction.hide(mFragments.get(mFragments.size() - 1));
        }
        transaction.add(mContainerId, fragment, tag);
        transaction.commitAllowingStateLoss();
        mFragments.add(fragment);
        mTitles.add(title);
        updateBar();
    }

    /** Removes the top fragment and shows the one below it. */
    public void popFragment() {
        if (mFragments.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.remove(removeTop());
        if (!mFragments.isEmpty()) {
            transaction.show(mFragments.get(mFragments.size() - 1));
        }
        transaction.commitAllowingStateLoss();
        updateBar();
    }

    public void clearAllFragments() {
        if (mFragments.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        while (!mFragments.isEmpty()) {
            transaction.remove(removeTop());
        }
        transaction.commitAllowingStateLoss();
        updateBar();
    }

    public int getFragmentStackSize() {
        return mFragments.size();
    }

    /** Pops the top fragment; false when the pane is empty and the back press is not used. */
    public boolean onBackPressed() {
        if (mFragments.isEmpty()) {
            return false;
        }
        popFragment();
        return true;
    }

    /** Called when the host activity resumes: shows the bar for the current stack again. */
    public void dispatchResume() {
        updateBar();
    }

    private Fragment removeTop() {
        mTitles.remove(mTitles.size() - 1);
        return mFragments.remove(mFragments.size() - 1);
    }

    private void updateBar() {
        mTitleView.setText(mTitles.isEmpty() ? null : mTitles.get(mTitles.size() - 1));
        mBackView.setVisibility(mFragments.size() > 1 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == mBackView) {
            popFragment();
        }
    }
}
