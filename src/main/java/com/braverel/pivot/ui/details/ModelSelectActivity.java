package com.braverel.pivot.ui.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.BaseActivity;

/**
 * Hosts {@link ModelSelectFragment}; the intent extras become the fragment's arguments and the
 * fragment sets this activity's result.
 */
public class ModelSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_single_fragment_activity);
        // Added on first creation only; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, ModelSelectFragment.class.getName());
            fragment.setArguments(getIntent().getExtras());

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            transaction.commit();
        }
    }
}
