/*
 * Hosts a fragment whose class is chosen by the launching intent and gives it all of the intent's
 * extras as arguments.
 */
package com.braverel.pivot.ui.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.BaseActivity;

public class ServiceCallsActivity extends BaseActivity {
    /**
     * Extra naming the fragment class by its fully qualified name, which Fragment.instantiate
     * loads.
     */
    static final String KEY_FRAGMENT_TYPE = "com.braverel.pivot.ui.details.KEY_FRAGMENT_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_single_fragment_activity);

        if (savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras();
            String typeStr = arguments.getString(KEY_FRAGMENT_TYPE);

            // instantiate creates the class reflectively, so it must be a Fragment with a public
            // no-argument constructor.
            Fragment fragment = Fragment.instantiate(this, typeStr);
            fragment.setArguments(arguments);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, fragment);
            ft.commit();
        }
    }

    @Override
    protected void onHomeActionClicked() {
        super.onHomeActionClicked();
    }
}
