/*
 * Hosts a NotificationDetails fragment, passing it the launching intent's extras as its arguments.
 */
package com.braverel.pivot.ui.notification;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.BaseActivity;

public class NotificationDetailActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_detail_activity);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the earlier fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment;
            fragment = new NotificationDetails();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.notification_detail_container, fragment)
                    .commit();
        }
    }
}
