package com.braverel.pivot.ui.reservation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment;

/**
 * Hosts ReservationDetailsViewFragment to show one reservation. The intent extras (a Reservation
 * parcel, or only a reservation id when started from a reminder) are passed on to the fragment as
 * its arguments.
 */
public class ReservationDetailsViewActivity extends BaseActivity implements TabletCompat.ModalViewInterface {

    @Override
    protected void onHomeActionClicked() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById
                (R.id.fragment_container);
        if (fragment != null) {
            fragment.onBackClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isStartAsModal()) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            TabletCompat.showAsModalView(this);
        }
        setTheme(R.style.Theme_App);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_single_fragment_activity);
        if (savedInstanceState == null) {
            Fragment fragment = new ReservationDetailsViewFragment();
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
        setTitle(R.string.reservation_details_view_activity_title);
    }

    @Override
    public int getRootFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public boolean isStartAsModal() {
        return isTablet();
    }
}
