/*
 * Hosts EHSDetailsEditFragment in a single fragment container, shown as a modal window on tablets
 * and as a normal screen otherwise. The launching intent's extras become the fragment's arguments,
 * and the fragment is only added on first creation because the fragment manager restores it
 * afterwards. The home action is passed to the fragment's onBackClicked so the fragment decides
 * how to leave.
 */
package com.braverel.pivot.ui.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.Window;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment;

public class EHSDetailsEditActivity extends BaseActivity implements TabletCompat.ModalViewInterface {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isStartAsModal()) {
            // Window features have to be requested before content is set, so this step runs before
            // super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            TabletCompat.showAsModalView(this);
        }

        // The theme is applied before super.onCreate so the views that follow are built with it.
        setTheme(R.style.Theme_App);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_single_fragment_activity);
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            Fragment fragment = new EHSDetailsEditFragment();
            fragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        }

        setTitle(R.string.ehs_details_screen_title);
    }

    @Override
    public int getRootFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items inflated, so the menu is shown but empty.
        return true;
    }

    @Override
    protected void onHomeActionClicked() {
        // The fragment in the container may be missing, and then the home action does nothing.
        BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            return;
        }

        fragment.onBackClicked();
    }

    @Override
    public boolean isStartAsModal() {
        // Modal display is chosen only on tablets, which decides the window setup at the start of
        // onCreate.
        return isTablet();
    }
}
