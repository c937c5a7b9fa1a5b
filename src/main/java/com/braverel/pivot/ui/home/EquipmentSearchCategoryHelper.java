/*
 * Builds and drives the equipment search bar. customizeSearchView restyles a SearchView and adds a
 * category label, which opens a five-choice popup, and a camera button. It routes submits, editor
 * actions and the custom keyboard's search broadcast to searchTag. searchTag logs an analytics
 * event and passes the category, text and any last location fix to the SearchFragment. The camera
 * button checks camera permission, then location permission and service, then starts barcode
 * capture; scan, OCR and location-settings results return through processActivityResult, which
 * fills the field and searches. When the helper is built from a fragment, activities and
 * permission requests start through that fragment so their results arrive there.
 */
package com.braverel.pivot.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.OnQueryTextListener;
import android.support.v7.widget.SearchView.SearchAutoComplete;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.zxing.client.android.CaptureActivity;
import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSLocationHelper;
import com.braverel.pivot.common.OSLocationHelper.LocationResult;
import com.braverel.pivot.common.PermissionManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.keyboard.ABCKeyboard;
import com.braverel.pivot.common.keyboard.KeyboardManager;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.GPSLocation;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.dialog.DialogPresentInterface.DialogButtonClickListener;

import edu.sfsu.cs.orange.ocr.CaptureActivityOCR;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EquipmentSearchCategoryHelper {

    /**
     * Request codes that processActivityResult uses to tell the barcode, OCR and location-settings
     * results apart; code 2 is also used for the location permission request.
     */
    private static final int START_BARCODE_REQUEST_CODE = 0; // BARCODE ActivityResult
    private static final int START_OCR_REQUEST_CODE = 1; // OCR ActivityResult
    private static final int OPEN_LOCATION_SETTING_REQUEST_CODE = 2;
    /**
     * Fragment tag shared with EquipmentSearchActivity, which adds the fragment under it, and used
     * here to find the fragment when none was passed in.
     */
    public static final String TAG_SEARCH = "SearchFragment";
    /**
     * Host activity, used for resources, dialogs and the fragment manager, and for starting
     * activities and permission requests when mFragment is null.
     */
    private BaseActivity mContext;
    private ImageView mSearchDeleteView;
    // 1 tag, 2 serial number, 3 asset id, 4 system id, 5 RFID
    private int mSearchCategory = 1;
    private TextView mSearchCategoryView;
    private TextView mSearchViewText;
    private LinearLayout mSearchViewLayout;
    private PopupWindow popupWindow;
    /**
     * Kept so showWindow can refresh the asset-id row each time the popup opens; assetTitle holds
     * that row's text, which becomes the category label when picked.
     */
    private TextView assertIdItem;
    private String assetTitle;
    private ImageView scanView;
    /**
     * Set in customizeSearchView and public so the activity can write RFID reads into it; code
     * that touches it needs customizeSearchView to have run.
     */
    public SearchView.SearchAutoComplete mSearchViewEditText;
    /**
     * Null when built with the activity constructor; when set, activities and permission requests
     * go through the fragment so their results come back there.
     */
    private SearchFragment mFragment;
    public KeyboardManager keyboardManager;
    /**
     * Runs a search when the search key of the custom keyboard is pressed.
     */
    BroadcastReceiver mKeyBoardReceiver = new BroadcastReceiver() {

        public void onReceive(android.content.Context context, android.content.Intent intent) {

            // Only non-empty text is searched. Focus on the fragment's search view is then cleared
            // through post, so the clear runs after the current event is handled.
            if (intent.getAction().equalsIgnoreCase("keyboard_search")) {
                if (!StrUtil.isEmpty(mSearchViewEditText.getText().toString())) {
                    searchTag(mSearchViewEditText.getText().toString(), false);
                }
                if (SearchFragment.isSearchingFragment) {
                    SearchFragment.mSearchViewFragment.post(new Runnable() {
                        @Override
                        public void run() {
                            SearchFragment.mSearchViewFragment.clearFocus();
                        }
                    });
                }
            }
        };
    };
    /**
     * Fix from the last location request. It is cleared in startLocation and after every
     * searchTag, so one fix goes with at most one search.
     */
    private GPSLocation mGpsLocationInfo = null;
    private LocationResult mLocationResult = new LocationResult() {
        @Override
        public void onLocationFinished(GPSLocation result) {
            if (result != null) {
                OSLog.i("Home", "Location result:" + result.toString());
            }
            // A null result is stored too, so the next search is sent without a location.
            mGpsLocationInfo = result;
        }

    };

    /**
     * Registers the keyboard receiver at high priority for "keyboard_search" broadcasts.
     */
    public EquipmentSearchCategoryHelper(BaseActivity context) {
        mContext = context;

        IntentFilter intentFilter = new IntentFilter("keyboard_search");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(mKeyBoardReceiver, intentFilter);
    }

    /**
     * The fragment must already be attached, since its activity is cast to BaseActivity and used
     * to register the receiver.
     */
    public EquipmentSearchCategoryHelper(SearchFragment fragment) {
        mFragment = fragment;
        mContext = (BaseActivity) fragment.getActivity();
        IntentFilter intentFilter = new IntentFilter("keyboard_search");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        mContext.registerReceiver(mKeyBoardReceiver, intentFilter);
    }

    private void dismissPopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Maps mSearchCategory to its label; any value outside 2 to 5 falls back to the tag label,
     * e.g. 5 gives title_rfid and 0 gives the tag label.
     */
    private int getSearchCategoryResId() {
        int catLabelRes;
        switch (mSearchCategory) {
            case 2:
                catLabelRes = R.string.home_activity_search_category_serial_number;
                break;
            case 3:
                catLabelRes = R.string.home_activity_search_category_asset_id;
                break;
            case 4:
                catLabelRes = R.string.home_activity_search_category_system_id;
                break;
            case 5:
                catLabelRes = R.string.title_rfid;
                break;
            case 1:
            default:
                catLabelRes = R.string.home_activity_search_category_tag;
                break;
        }
        return catLabelRes;
    }

    /**
     * Category label at the left of the search plate; a tap opens the category popup anchored on
     * it.
     */
    private TextView getSearchCategoryView() {
        TextView catLabel = new TextView(mContext);
        catLabel.setText(getSearchCategoryResId());
        catLabel.setTextColor(mContext.getResources().getColor(R.color.default_gray_text));
        catLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimensionPixelSize(R.dimen.default_font_size));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        layoutParams.gravity = Gravity.LEFT;
        catLabel.setPadding(5, 0, 0, 0);
        catLabel.setLayoutParams(layoutParams);
        catLabel.setGravity(Gravity.CENTER);
        catLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_category_down_arrow, 0);
        catLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindow(v);
            }
        });
        return catLabel;
    }

    /**
     * true hides the camera button (GONE, so it takes no space) and false shows it; initScanView
     * must have run.
     */
    private void hiddenScanView(boolean visible) {
        if (visible) {
            scanView.setVisibility(View.GONE);
        } else {
            scanView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens OCR capture with request code 1; the result returns through processActivityResult, and
     * a failure to start shows as a toast.
     */
    private void initOCR() {
        try {
            Intent intent = new Intent(mContext, CaptureActivityOCR.class);
            if (mFragment != null) {
                mFragment.startActivityForResult(intent, START_OCR_REQUEST_CODE);
                return;
            }
            mContext.startActivityForResult(intent, START_OCR_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            mContext.showToast("ERROR:" + e.getMessage());
        }

    }

    /**
     * Camera button appended after the text field; a tap goes through the permission and location
     * checks in onClickScanButton.
     */
    private void initScanView() {
        scanView = new ImageView(mContext);
        scanView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scanView.setPadding(0, 0, 10, 0);
        scanView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_menu_camera));
        scanView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickScanButton();
            }
        });

    }

    /**
     * Popup row index 0 to 4 becomes category 1 to 5, e.g. the asset-id row (index 2) sets 3. The
     * label is set before the switch, so an index outside 0 to 4 changes only the label.
     */
    private void onClickPopupWindowItem(int whichItem, String searchCategory) {

        mSearchCategoryView.setText(searchCategory);

        if (SearchFragment.mSearchViewFragment != null) {
            HomeActivity.resetSearchViewFocus(SearchFragment.mSearchViewFragment);
        }
        switch (whichItem) {
            case 0:
                mSearchCategory = 1;
                break;
            case 1:
                mSearchCategory = 2;
                break;
            case 2:
                mSearchCategory = 3;
                break;
            case 3:
                mSearchCategory = 4;
                break;
            case 4:
                mSearchCategory = 5;
                break;
            default:
                break;
        }
    }

    private void showWindow(View parentAnchorView) {
        // The popup is built once and reused; only the asset-id row is refreshed on later opens.
        if (popupWindow == null) {
            LayoutInflater popupWindowInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupWindowView = popupWindowInflater.inflate(R.layout.search_tag_category_popupwindow_layout, null);
            TextView tagItem = (TextView) popupWindowView.findViewById(R.id.search_tag_category_item_tag);
            tagItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopWindow();
                    onClickPopupWindowItem(0, mContext.getString(R.string.home_activity_search_category_tag));
                }
            });
            TextView snItem = (TextView) popupWindowView.findViewById(R.id.search_tag_category_item_sn);
            snItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopWindow();
                    onClickPopupWindowItem(1, mContext.getString(R.string.home_activity_search_category_serial_number));
                }
            });

            assertIdItem = (TextView) popupWindowView.findViewById(R.id.search_tag_category_item_assetid);
            assertIdItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopWindow();
                    onClickPopupWindowItem(2, assetTitle);
                }
            });

            TextView systemIdItem = (TextView) popupWindowView.findViewById(R.id.search_tag_category_item_systemid);
            systemIdItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopWindow();
                    onClickPopupWindowItem(3, mContext.getString(R.string.home_activity_search_category_system_id));
                }
            });

            TextView rfidItem = (TextView) popupWindowView.findViewById(R.id.search_tag_category_item_rfid);
            rfidItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopWindow();
                    onClickPopupWindowItem(4, mContext.getString(R.string.title_rfid));
                }
            });

            popupWindow = new PopupWindow(popupWindowView);
            popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Measuring with an unspecified size gives the content its natural width, which the
            // centering offset below needs.
            popupWindow.getContentView().measure(0, 0);
        }

        // The asset-id row shows the user's customized name when one is set, otherwise the default
        // string.
        if (assertIdItem != null) {
            assetTitle = !StrUtil.isEmpty(UserManager.getInstance().getCustomizeAssetId())
                    ? UserManager.getInstance().getCustomizeAssetId()
                    : mContext.getString(R.string.home_activity_search_category_asset_id);
            assertIdItem.setText(assetTitle);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background together with outside touch lets a tap outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Centers the popup under the anchor: a 200 px label and 120 px content give (200 - 120) /
        // 2 = 40. Content wider than the anchor gives a negative offset, which shifts the popup
        // left.
        int padding = (parentAnchorView.getWidth() - popupWindow.getContentView().getMeasuredWidth()) / 2;
        popupWindow.showAsDropDown(parentAnchorView, padding, 0);
    }

    /**
     * Returns true only when location permission is held and OSLocationHelper accepted the
     * request, so the caller may scan at once. The previous fix is dropped first so a stale one is
     * not sent.
     */
    private boolean startLocation() {
        mGpsLocationInfo = null;
        if (!PermissionManager.hasLocationPermission(mContext)) {
            // Without permission it requests permission with code 2 and returns false, so no scan
            // starts here.
            if (mFragment != null) {
                PermissionManager.requestLocationPermission(mFragment, OPEN_LOCATION_SETTING_REQUEST_CODE);
            } else {
                PermissionManager.requestLocationPermission(mContext, OPEN_LOCATION_SETTING_REQUEST_CODE);
            }
            return false;
        } else {
            // When location cannot start, the dialog's left button opens location settings. That
            // return is handled in processActivityResult, which tries location again and scans.
            // The right button scans without a location.
            if (!OSLocationHelper.location(mLocationResult)) {
                mContext.showNormalDialog(R.string.home_fragment_location_service_not_enable_dialog_title,
                        R.string.home_fragment_location_service_not_enable_dialog_msg,
                        R.string.home_fragment_location_service_not_enable_dialog_left_btn, R.string.btn_cancel_text,
                        new DialogButtonClickListener() {

                            @Override
                            public void onClickRightButton(DialogInterface dialog, Object tag) {
                                scanBarcode();
                            }

                            @Override
                            public void onClickLeftButton(DialogInterface dialog, Object tag) {
                                Intent locationSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Started like the scans, so the result comes back to the helper.
                                if (mFragment != null) {
                                    mFragment.startActivityForResult(locationSettingIntent,
                                            OPEN_LOCATION_SETTING_REQUEST_CODE);
                                    return;
                                }
                                mContext.startActivityForResult(locationSettingIntent,
                                        OPEN_LOCATION_SETTING_REQUEST_CODE);
                            }

                            @Override
                            public void onClickConfirmButton(DialogInterface dialog, Object tag) {

                            }

                        });
                return false;
            }
            return true;
        }

    }

    /**
     * Restyles a SearchView in place: transparent plate, custom keyboard and listeners that route
     * submits, editor actions and clearing to this helper. It then adds the category label at the
     * front and the camera button at the end. It must run before resetCategory, hiddenScanView or
     * processActivityResult touch the views it stores.
     */
    public void customizeSearchView(final SearchView searchView) {
        searchView.setPadding(5, 10, 18, 10);
        ViewGroup searchPlate = (ViewGroup) searchView.findViewById(R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
        searchView.setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves default handling to the SearchView; submits are also
                // passed on to it after searchTag runs.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchTag(query, false);
                return false;
            }
        });

        mSearchViewEditText = (SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        mSearchDeleteView = (ImageView) searchView.findViewById(R.id.search_close_btn);

        mSearchViewEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimensionPixelSize(R.dimen.default_font_size));
        mSearchViewEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchViewEditText.setPadding(0, 0, 0, 0);
        mSearchViewEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // KeyboardManager attaches the custom ABC keyboard, bound further down, to the field.
        keyboardManager = new KeyboardManager(mContext);
        keyboardManager.removeKeyBoardFromEditor(mSearchViewEditText);

        mSearchViewEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the system soft keyboard is hidden; gaining focus does nothing
                // here.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        });
        keyboardManager.bindToEditor(mSearchViewEditText, new ABCKeyboard(searchView.getContext(), R.xml.keyboard_abc));

        mSearchViewEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only search, runs a search on non-empty text; returning
                // true consumes the action.
                if (!StrUtil.isEmpty(v.getText().toString())) {
                    searchTag(v.getText().toString(), false);
                }
                return true;
            }
        });

        mSearchDeleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which shows the camera button again
                // and refreshes the recent list.
                HomeActivity.resetSearchViewFocus(searchView);
                mSearchViewEditText.setText("");
            }
        });

        mSearchViewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text hides the camera button. Empty text shows it and refreshes the
                // recent list, but only while the fragment is resumed.
                if (s != null && s.length() > 0) {
                    hiddenScanView(true);
                } else {
                    hiddenScanView(false);
                    SearchFragment searchFragment = (SearchFragment) mContext.getSupportFragmentManager()
                            .findFragmentByTag(TAG_SEARCH);
                    if (searchFragment != null && searchFragment.isResumed()) {
                        searchFragment.refreshRecentList();
                    }
                }
            }
        });

        // The SearchView's first child is cast to LinearLayout as its row. The label goes in at
        // index 0, left of the field, and the scan view is appended at the end.
        mSearchViewLayout = (LinearLayout) searchView.getChildAt(0);
        mSearchViewLayout.setGravity(Gravity.CENTER_VERTICAL);
        mSearchViewLayout.setFocusable(true);
        mSearchViewLayout.setFocusableInTouchMode(true);
        mSearchViewLayout.setBackgroundResource(R.drawable.bg_rectangle_round_corner);

        mSearchCategoryView = getSearchCategoryView();
        mSearchViewLayout.addView(mSearchCategoryView, 0);
        initScanView();
        mSearchViewLayout.addView(scanView);

    }

    public int getSearchCategory() {
        return mSearchCategory;
    }

    /**
     * Without camera permission it requests permission with code 3 and returns, so the scan starts
     * here only when permission is already held; the request goes through the fragment when there
     * is one.
     */
    public void onClickScanButton() {
        if (!PermissionManager.hasCameraPermission(mContext)) {
            if (mFragment != null) {
                PermissionManager.requestPermission(mFragment, 3,
                        R.string.tag_search_camera_permission_denied, Manifest.permission.CAMERA);
            } else {
                PermissionManager.requestPermission(mContext, 3,
                        R.string.tag_search_camera_permission_denied, Manifest.permission.CAMERA);

            }
            return;
        } else {
            startScanSearch();
        }

    }

    /**
     * Returns true when the result belongs to this helper, so the host should pass results here.
     * resultCode 100 is checked before any request code: its "switch_to" extra picks OCR ("OCR",
     * any case) or else barcode capture.
     */
    public boolean processActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode == 100) {
            String s = intent.getStringExtra("switch_to");
            if (s.equalsIgnoreCase("OCR")) {
                initOCR();
            } else {
                scanBarcode();
            }
            return true;
        }
        if (requestCode == START_BARCODE_REQUEST_CODE) {

            // A non-OK result is still consumed but does nothing. An empty or missing SCAN_RESULT
            // shows an error alert; otherwise the field is filled, the cursor moved to its end and
            // a search run with fromScan true.
            if (resultCode == Activity.RESULT_OK) {
                intent.getStringExtra("SCAN_RESULT_FORMAT").trim();
                String contents = "";
                if (intent.hasExtra("SCAN_RESULT")) {
                    contents = StrUtil.strNotNull(intent.getStringExtra("SCAN_RESULT")).trim();
                }
                if (StrUtil.isEmpty(contents)) {
                    mContext.showAlertDialog(R.string.alertbox_title_error, R.string.enter_tag_tag_read_error_text);
                    return true;
                }

                mSearchViewEditText.setText(contents);
                mSearchViewEditText.setSelection(contents.length());
                searchTag(contents, true);
            }
            return true;
        } else if (requestCode == START_OCR_REQUEST_CODE) {
            // Same as the barcode path but reads OCR_RESULT; the trimmed result, even an empty
            // one, is logged.
            if (resultCode == Activity.RESULT_OK) {
                String contents = "";
                if (intent.hasExtra("OCR_RESULT")) {
                    contents = StrUtil.strNotNull(intent.getStringExtra("OCR_RESULT")).trim();
                }
                if (StrUtil.isEmpty(contents)) {
                    mContext.showAlertDialog(R.string.alertbox_title_error, R.string.enter_tag_tag_read_error_text);
                } else {
                    mSearchViewEditText.setText(contents);
                    mSearchViewEditText.setSelection(contents.length());
                    searchTag(contents, true);
                }

                OSLog.v("OCR scan result : " + contents);
            }
            return true;
        } else if (requestCode == OPEN_LOCATION_SETTING_REQUEST_CODE) {
            OSLocationHelper.location(mLocationResult);
            scanBarcode();
            return true;
        }
        return false;
    }

    /**
     * Needs customizeSearchView to have created the label.
     */
    public void resetCategory() {
        mSearchCategory = 1;
        mSearchCategoryView.setText(R.string.home_activity_search_category_tag);
    }

    /**
     * Starts ZXing's CaptureActivity for QR and product codes without saving history; a failure to
     * start shows as a toast.
     */
    public void scanBarcode() {
        try {
            Intent i = new Intent(mContext, CaptureActivity.class);
            i.setAction("com.google.zxing.client.android.SCAN");
            i.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
            i.putExtra("SAVE_HISTORY", false);
            if (mFragment != null) {
                mFragment.startActivityForResult(i, START_BARCODE_REQUEST_CODE);
                return;
            }
            mContext.startActivityForResult(i, START_BARCODE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            mContext.showToast("ERROR:" + e.getMessage());
        }
    }

    /**
     * Records a "Search Equipment" analytics event whose attributes hold the category as JSON,
     * e.g. category 3 gives {"By":"AssetId"}. It then hands the category, text, scan flag and
     * current fix to the fragment. If no fragment is found, only the event is recorded, and the
     * fix is cleared either way.
     */
    public void searchTag(String tag, boolean fromScan) {
        Map<String, String> analyticMap = new HashMap<>();
        String by = "Tag";
        if (mSearchCategory == 2) {
            by = "SN";
        } else if (mSearchCategory == 3) {
            by = "AssetId";
        } else if (mSearchCategory == 4) {
            by = "System";
        } else if (mSearchCategory == 5) {
            by = "RFID";
        }
        Map<String, String> params = new HashMap<>();
        params.put("By", by);
        JSONObject jsonObectFormat = new JSONObject(params);
        String attributes = jsonObectFormat.toString();
        analyticMap.put("attributes", attributes);
        MyApplication.recordAnalyticsEvent("Search Equipment", analyticMap);
        SearchFragment searchFragment = mFragment;
        if (searchFragment == null) {
            searchFragment = (SearchFragment) mContext.getSupportFragmentManager()
                    .findFragmentByTag(TAG_SEARCH);
        }
        if (searchFragment != null) {
            searchFragment.searchTag(mSearchCategory, tag, fromScan, mGpsLocationInfo);
        }
        mGpsLocationInfo = null;
    }

    /**
     * Only the field changes; the label keeps its text, and no range check is made.
     */
    public void setSearchCategory(int searchCategory) {
        mSearchCategory = searchCategory;
    }

    /**
     * Opens the scanner at once only when location started; otherwise the permission result or the
     * location dialog decides what follows.
     */
    public void startScanSearch() {
        if (startLocation()) {
            scanBarcode();
        }
    }
}
