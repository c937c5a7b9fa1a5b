/*
 * Hosts ReservationCreateFragment for creating or editing a reservation, shown as a modal on
 * tablets. onCreate sets up the modal window before super.onCreate and picks the edit title when
 * the extras hold an edit instance. It adds the fragment only on first creation, so a recreated
 * activity keeps the restored one. Touch dispatch hides the soft keyboard when a press lands
 * outside the focused EditText, and the home action is forwarded to the fragment's back handling.
 */
package com.braverel.pivot.ui.reservation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment;

/**
 * Hosts ReservationCreateFragment to create or edit a reservation. The
 * intent extras are passed on to the fragment as its arguments.
 *
 */

public class ReservationCreateActivity extends BaseActivity implements TabletCompat.ModalViewInterface {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //hide default menus
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down events may hide the keyboard and then go through normal dispatch; all other events
        // go straight to the window and fall back to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);

    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its rectangle in
     * window coordinates, with the edges counted as outside. For example, a field at left 100 and
     * width 200 spans 100 to 300, so x of 300 hides the keyboard.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //get the location of current view
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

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
        // requestWindowFeature has to run before content is set, so the modal setup comes first.
        if(isStartAsModal()){
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            TabletCompat.showAsModalView(this);
        }
        setTheme(R.style.Theme_App);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_single_fragment_activity);

        Bundle args = getIntent().getExtras();
        //initialize the title
        int titleResId = R.string.reservation_create_activity_title;
        // A parcelable under the edit key switches the title to edit mode.
        if (args.getParcelable("com.braverel.pivot.ui.reservation.RESERVATION_EDIT_INSTANCE_KEY") != null)
            titleResId = R.string.reservation_edit_activity_title;
        // After recreation the fragment manager restores the fragment with its arguments, so
        // adding another here would duplicate it.
        if (savedInstanceState == null) {
            Fragment fragment = new ReservationCreateFragment();
            fragment.setArguments(args);
            //prepare the transaction
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commit();
        }
        setTitle(titleResId);
    }

    @Override
    public int getRootFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public boolean isStartAsModal() {
       // Modal presentation depends only on isTablet.
       if(isTablet()){
            return true;
       }
        return false;
    }
}
