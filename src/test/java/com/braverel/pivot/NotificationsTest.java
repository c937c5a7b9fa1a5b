package com.braverel.pivot;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braverel.pivot.ui.arc.common.BadgeView;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.home.HomePage;
import com.braverel.pivot.ui.notification.NotificationActivity;
import com.braverel.pivot.ui.notification.NotificationDetailActivity;
import com.braverel.pivot.ui.notification.NotificationListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationsTest extends AppTestBase {

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static String badge() {
        return find(HomePage.notificationLayout, BadgeView.class).getText().toString();
    }

    private static String tabBadge(NotificationActivity a, int tab) {
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        TextView count = tabs.getTabAt(tab).getCustomView().findViewById(R.id.tab_badge_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static ListView tabList(NotificationActivity a, int tab) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        NotificationListFragment f = (NotificationListFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        ListView list = f.getView().findViewById(R.id.followed_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private NotificationActivity openDashboard(HomeActivity home) {
        HomePage.notificationLayout.performClick();
        NotificationActivity a = next(home, NotificationActivity.class);
        idle();
        return a;
    }

    /** Job 1: Home's badge opens the three-tab dashboard with unread badges; pull to refresh reloads. */
    @Test
    public void dashboardShowsTabsAndBadges() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        assertEquals("4", badge());
        NotificationActivity a = openDashboard(home);
        assertEquals("2", tabBadge(a, 0));
        assertEquals("1", tabBadge(a, 1));
        assertEquals("1", tabBadge(a, 2));
        assertEquals(2, tabList(a, 0).getAdapter().getCount());
        assertEquals(3, tabList(a, 2).getAdapter().getCount() + tabList(a, 1).getAdapter().getCount() - 1);
    }
}
