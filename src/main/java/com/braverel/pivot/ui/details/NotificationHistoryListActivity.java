/*
 * Hosts a NotificationHistoryListFragment in the detail container and passes it the intent's
 * extras as arguments.
 */
package com.braverel.pivot.ui.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.BaseActivity;

/**
 * An activity hosting a {@link NotificationHistoryListFragment}.
 */
public class NotificationHistoryListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_detail_activity);
        // Only on first creation, so a restored fragment is not added a second time.
        if (savedInstanceState == null) {
            Fragment fragment = new NotificationHistoryListFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.notification_detail_container, fragment)
                    .commit();
        }
    }
}
