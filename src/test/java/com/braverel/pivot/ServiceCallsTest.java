package com.braverel.pivot;

import android.widget.ListView;
import android.widget.TextView;

import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.home.HomePage;
import com.braverel.pivot.ui.home.MyServiceOrderActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ServiceCallsTest extends AppTestBase {

    private static HomePage homePage(HomeActivity home) {
        return (HomePage) home.getSupportFragmentManager().findFragmentByTag("HomePage");
    }

    @Test
    public void myServiceOrders() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        HomePage page = homePage(home);
        TextView num = page.getView().findViewById(R.id.service_num);
        System.out.println("NUM " + num.getText());
        num.performClick();
        MyServiceOrderActivity orders = next(home, MyServiceOrderActivity.class);
        idle();
        ListView list = orders.findViewById(R.id.listview_upcoming_current_device);
        System.out.println("COUNT " + list.getAdapter().getCount());
    }
}
