package com.braverel.pivot.ui.profile;

import android.os.Bundle;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.BaseActivity;

/**
 * Hosts UserProfileEditFragment, which edits the signed-in user's profile.
 */
public class UserProfileEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_single_fragment_activity);
        // Added on first creation only; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new UserProfileEditFragment()).commit();
        }
        setTitle(R.string.title_profile);
    }
}
