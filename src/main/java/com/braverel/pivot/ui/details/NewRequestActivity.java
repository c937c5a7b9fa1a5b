/*
 * Hosts a NewRequest fragment, shown as a modal window on tablets and full screen otherwise. On
 * first creation, onCreate adds the fragment with the intent's extras as its arguments. New
 * intents delivered to the running activity are passed on to that fragment, and pressing back asks
 * for confirmation before the activity finishes.
 */
package com.braverel.pivot.ui.details;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

public class NewRequestActivity extends BaseActivity implements TabletCompat.ModalViewInterface {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Assumes the container holds the NewRequest fragment added in onCreate.
        NewRequest mainFragment = (NewRequest) getSupportFragmentManager().findFragmentById(
                R.id.fragment_container);
        mainFragment.onNewIntent(intent);
    }

    @Override
    protected void onHomeActionClicked() {
        super.onHomeActionClicked();
    }

    @Override
    public boolean isStartAsModal() {
        if (isTablet()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getRootFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; only the dialog's left button does, and the right button
        // keeps the user on the form.
        showNormalDialog(R.string.alertbox_title_info, R.string.layout_cancel_confirm_message,
                new DialogPresentInterface.DialogButtonClickListener() {
                    @Override
                    public void onClickRightButton(DialogInterface dialog, Object object) {
                        // do nothing
                    }

                    @Override
                    public void onClickLeftButton(DialogInterface dialog, Object object) {
                        finish();
                    }

                    @Override
                    public void onClickConfirmButton(DialogInterface dialog, Object object) {
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Window features must be requested before any content is set, so the modal setup runs
        // before super.onCreate and setContentView.
        if (isStartAsModal()) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            TabletCompat.showAsModalView(this);
        }
        // Setting the theme before super.onCreate means the views created afterwards use it.
        setTheme(R.style.Theme_App);
        super.onCreate(savedInstance);
        setContentView(R.layout.common_single_fragment_activity);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment.
        if (null == savedInstance) {
            Bundle bundle = getIntent().getExtras();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            Fragment frag = Fragment.instantiate(this, NewRequest.class.getName().toString());
            frag.setArguments(bundle);
            FragmentTransaction tx = supportFragmentManager.beginTransaction();
            tx.add(R.id.fragment_container, frag);
            tx.commit();
        }
    }
}
