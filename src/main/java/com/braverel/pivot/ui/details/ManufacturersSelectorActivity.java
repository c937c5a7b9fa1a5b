/*
 * Hosts a ManufacturersSelectorFragment in a single fragment container and passes the intent's
 * extras to it as arguments, so the fragment can read the model it needs.
 */
package com.braverel.pivot.ui.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.BaseActivity;

public class ManufacturersSelectorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.common_single_fragment_activity);
        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (null == savedInstance) {
            Bundle bundle = getIntent().getExtras();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            Fragment frag = Fragment.instantiate(this, ManufacturersSelectorFragment.class.getName().toString());
            frag.setArguments(bundle);
            FragmentTransaction tx = supportFragmentManager.beginTransaction();
            tx.add(R.id.fragment_container, frag);
            tx.commit();
        }
    }
}
