package com.braverel.pivot;

import android.view.View;
import android.widget.ListView;

import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.home.SearchFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class EquipmentTest extends AppTestBase {

    @Test
    public void probe() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        View item = home.findViewById(R.id.search_item);
        System.out.println("PROBE item=" + item);
        item.performClick();
        idle();
        SearchFragment f = (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("SearchFragment");
        System.out.println("PROBE frag=" + f + " sv=" + HomeActivity.mSearchView);
        ListView list = (ListView) f.getView().findViewById(R.id.listview_recents);
        System.out.println("PROBE recents=" + list.getAdapter().getCount());
        HomeActivity.mSearchView.setQuery("PV-1000", true);
        idle();
        System.out.println("PROBE results=" + list.getAdapter().getCount());
        System.out.println("PROBE dialog=" + ShadowAlertDialog.getLatestAlertDialog());
    }
}
