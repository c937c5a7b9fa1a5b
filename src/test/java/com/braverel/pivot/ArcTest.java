package com.braverel.pivot;

import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.home.MyADCRequestActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ArcTest extends AppTestBase {

    private static MyADCRequestActivity openMyRequests(HomeActivity home, int tileId) {
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("HomePage");
        idle();
        home.findViewById(tileId).performClick();
        idle();
        MyADCRequestActivity my = next(home, MyADCRequestActivity.class);
        idle();
        return my;
    }

    @Test
    public void myRequests() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        MyADCRequestActivity my = openMyRequests(home, R.id.home_change_layout);
        android.support.v4.view.ViewPager pager = my.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        ListView list = my.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.my_adc_request_list);
        assertEquals(1, list.getAdapter().getCount());
    }
}
