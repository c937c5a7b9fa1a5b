/*
 * Hosts one ServiceCallDetails fragment in a single-container layout and hands it the launching
 * intent's extras as its arguments. The fragment reads its service call and type from those
 * extras.
 */
package com.braverel.pivot.ui.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.BaseActivity;

public class ServiceCallDetailsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_single_fragment_activity);
        // On recreation the fragment manager restores the fragment itself, so adding it only on
        // first creation avoids a duplicate.
        if(savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras();
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment createrFragment = Fragment.instantiate(this, ServiceCallDetails.class.getName().toString());
            createrFragment.setArguments(arguments);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragment_container, createrFragment);
            ft.commit();
        }
    }

    @Override
    protected void onHomeActionClicked() {
        super.onHomeActionClicked();
    }
}
