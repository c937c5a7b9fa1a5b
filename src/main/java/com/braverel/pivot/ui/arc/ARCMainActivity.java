/*
 * Hosts one ARCMainFragment that adds, removes or changes equipment, depending on intent flags.
 * onCreate reads the flags and location from the intent and adds them to the intent's own extras,
 * which become the fragment's arguments. It also picks the title. The fragment is attached only on
 * first creation, so a recreated activity keeps the restored one. The static isEdit flag decides
 * whether back and home leave at once or first ask for confirmation, and onDestroy clears it. A
 * vertical drag and the first back press both close any open keyboard.
 */
package com.braverel.pivot.ui.arc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.common.keyboard.KeyboardManager;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.arc.viewExisting.ViewExistingActivity;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

public class ARCMainActivity extends BaseActivity implements TabletCompat.ModalViewInterface {

    public static final String IS_ADD_TAG_INTENT_KEY = "com.braverel.pivot.ui.details:IS_ADD_TAG_INTENT_KEY";

    public static final String IS_DELETE_TAG_INTENT_KEY = "com.braverel.pivot.ui.arc:IS_DELETE_TAG_INTENT_KEY";
    private static final String KEY_EQUIP_DATA = "com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA";
    /**
     * Static, so it is shared by every instance until onDestroy resets it; when true, leaving the
     * screen goes through a confirmation dialog.
     */
    public static boolean isEdit=false;
    private boolean isViewExisting = false;
    private boolean mIsAddEquipment = false;
    private boolean isDelete=false;
    private String locationName;
    private int locationId;

    private ARCMainFragment fragment;
    /**
     * Y position of the last ACTION_DOWN, the baseline for the drag test below.
     */
    float rawY;
    /**
     * Custom keyboard, when one is attached; null means only the system keyboard can need hiding.
     * Cleared in onDestroy.
     */
    public KeyboardManager keyboardManager = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                rawY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // hide both the system and the custom keyboard once the user drags vertically
                if (Math.abs(rawY - ev.getY()) > 20) {
                    InputMethodManager IMM = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The window token can be null before the window is attached, in which case
                    // the system keyboard is left alone.
                    if (IMM != null && getWindow().getDecorView() != null && getWindow().getDecorView().getWindowToken() != null) {
                        IMM.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                    if (keyboardManager != null && keyboardManager.isShowing()) {
                        keyboardManager.hideKeyboard();
                    }
                }
                break;
            default:
                break;
        }

        // The event is always passed on, so hiding a keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so it applies to the
        // views inflated afterwards.
        setTheme(R.style.Theme_App);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_single_fragment_activity);

        mIsAddEquipment = getIntent().getBooleanExtra(IS_ADD_TAG_INTENT_KEY, false);
        isDelete= getIntent().getBooleanExtra(IS_DELETE_TAG_INTENT_KEY, false);
        isViewExisting = getIntent().getBooleanExtra("view_existing", false);
        locationName = getIntent().getStringExtra("locationName");
        locationId = getIntent().getIntExtra("locationId", 0);
        // On recreation the fragment manager restores the existing fragment, so a new one is built
        // only without saved state; the fields above are still re-read each time.
        if(savedInstanceState==null) {

            // The intent's own extras are reused as the fragment arguments, so every extra the
            // caller passed also reaches the fragment, alongside the keys added below.
            Bundle bundle = getIntent().getExtras();
            bundle.putBoolean("view_existing", isViewExisting);
            int titleId;
            // Add wins over delete when both flags are set, and with neither the screen is in
            // change mode. Example: add true and delete true gives the add_equipment title.
            if (mIsAddEquipment) {
                bundle.putBoolean("isAdd", mIsAddEquipment);
                bundle.putString("locationName", locationName);
                bundle.putInt("locationId",locationId);
                titleId = R.string.add_equipment;
            } else if (isDelete) {
                bundle.putBoolean(IS_DELETE_TAG_INTENT_KEY, isDelete);
                titleId = R.string.remove_equipment;
            } else {
                titleId = R.string.change_equipment;
            }
            setTitle(titleId);
            fragment = new ARCMainFragment();
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace swaps out whatever fragment the container already holds.
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.commit();
        }

    }

    /**
     * The same container that onCreate fills.
     */
    @Override
    public int getRootFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public boolean isStartAsModal() {
        if (isTablet()) {
            return true;
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        // A back press while the custom keyboard is open only closes it; the next one goes on to
        // leave.
        if(keyboardManager!=null && keyboardManager.isShowing()) {
            keyboardManager.hideKeyboard();
        } else {
            // With edits pending, only the dialog's left button finishes the activity; the right
            // and confirm buttons leave the screen open.
            if (isEdit) {
                showNormalDialog(R.string.alertbox_title_info, R.string.layout_cancel_confirm_message, new DialogPresentInterface.DialogButtonClickListener() {
                    @Override
                    public void onClickRightButton(DialogInterface dialog, Object tag) {

                    }

                    @Override
                    public void onClickConfirmButton(DialogInterface dialog, Object tag) {

                    }

                    @Override
                    public void onClickLeftButton(DialogInterface dialog, Object tag) {
                        finish();
                    }
                });
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // A change or remove request for an equipment can look up the requests already made.
        if (!isViewExisting && getIntent().hasExtra(KEY_EQUIP_DATA)) {
            getMenuInflater().inflate(R.menu.arc_main_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_view_existing) {
            EquipmentData equipment = (EquipmentData) getIntent().getSerializableExtra(KEY_EQUIP_DATA);
            Intent intent = new Intent(this, ViewExistingActivity.class);
            intent.putExtra(ViewExistingActivity.VIEW_EXISTING_REQUESTS_TAG, equipment.getmPkiTag());
            intent.putExtra(ViewExistingActivity.VIEW_EXISTING_REQUESTS_EQUIPMENT_ID, equipment.getmEquipmentId());
            startActivity(intent);
            // The existing requests take this screen's place: a request screen keeps its state in
            // static fields, so two must not be open at once.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static flag here stops a stale edit state from asking for confirmation in
        // the next instance.
        keyboardManager = null;
        isEdit = false;
    }


    @Override
    protected void onHomeActionClicked() {
        // Unlike back, home does nothing when the container holds no fragment, and it does not
        // close the custom keyboard first.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment != null) {
            if (isEdit) {
                showNormalDialog(R.string.alertbox_title_info, R.string.layout_cancel_confirm_message, new DialogPresentInterface.DialogButtonClickListener() {
                    @Override
                    public void onClickRightButton(DialogInterface dialog, Object tag) {

                    }

                    @Override
                    public void onClickConfirmButton(DialogInterface dialog, Object tag) {

                    }

                    @Override
                    public void onClickLeftButton(DialogInterface dialog, Object tag) {
                        finish();
                    }
                });
            } else {
                finish();
            }
        }
    }
}
