/*
 * Shows tag details by hosting a TagDetailsFragment whose arguments are the launching intent's
 * extras, and records a "View Equipment" analytics event.
 */
package com.braverel.pivot.ui.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.braverel.pivot.R;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment;

/**
 * Host {@link TagDetailsFragment}.
 * <p>
 * Show tag details in this Activity.
 * <p/>
 */
public class TagDetailsActivity extends BaseActivity implements BaseFragment.OnFragmentComponentClickListener {

	@Override
	protected boolean isShowTitle() {
		return false;
	}

    @Override
    public void onComponentClicked(BaseFragment fragment, View view, String componentEvent, Object... params) {
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.common_single_fragment_activity);
		// Added only on first creation; after recreation the fragment manager restores the
		// existing fragment, so adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();

			Fragment fragment = Fragment.instantiate(this, TagDetailsFragment.class.getName());
			fragment.setArguments(extras);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.fragment_container, fragment);
			transaction.commit();
		}

		// Runs on every onCreate, including recreation after a configuration change.
		MyApplication.recordAnalyticsEvent("View Equipment");
	}

	@Override
	protected void onHomeActionClicked() {
		super.onHomeActionClicked();
	}
}
