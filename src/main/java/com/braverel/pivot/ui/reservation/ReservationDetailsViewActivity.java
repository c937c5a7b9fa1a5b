package com.braverel.pivot.ui.reservation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.common.ListSelectActivity;

/**
 * Hosts ReservationDetailsViewFragment to show one reservation, the way ListSelectActivity hosts
 * its fragment. The intent extras (a Reservation parcel, or only a reservation id when started
 * from a reminder) are passed on to the fragment as its arguments.
 */
public class ReservationDetailsViewActivity extends ListSelectActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reservation_details_view_activity_title);
    }

    @Override
    protected Fragment createFragment() {
        return new ReservationDetailsViewFragment();
    }
}
