package com.braverel.pivot.ui.common;

import android.os.Bundle;
import android.view.Window;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment;

/**
 * Hosts ListSelectFragment: picks one or several items of a list. The intent extras become the fragment's arguments and
 * the fragment sets this activity's result; the title comes from
 * "com.braverel.pivot.ui.details.TITLE_INTENT_KEY". Shown as a modal window on tablets.
 */
public class ListSelectActivity extends BaseActivity implements TabletCompat.ModalViewInterface {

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
            android.support.v4.app.Fragment fragment = createFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }

        String title = getIntent().getStringExtra("com.braverel.pivot.ui.details.TITLE_INTENT_KEY");
        if (!StrUtil.isEmpty(title)) {
            setTitle(title);
        }
    }

    /** The fragment this activity hosts; SingleTextEditActivity and ListSelectEditableActivity host theirs. */
    protected android.support.v4.app.Fragment createFragment() {
        return new ListSelectFragment();
    }

    @Override
    public int getRootFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public boolean isStartAsModal() {
        return isTablet();
    }

    @Override
    protected void onHomeActionClicked() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragment.onBackClicked();
        }
    }
}
