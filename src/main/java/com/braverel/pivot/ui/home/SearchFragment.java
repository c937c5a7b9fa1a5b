/*
 * Shows the user's recent equipment in a list and, after a search runs, shows the search results
 * in that same list. Tapping a row either returns the item to the caller as an activity result
 * (selector mode) or fetches the item's details from the server and opens a details or ARC screen.
 * Every server task started here, or through TagManager with this fragment as listener, reports
 * back through requestStarted, requestSuccess and requestError, which branch on the task's type.
 * Arguments read in onCreate choose the mode and which buttons show. The static
 * mSearchViewFragment and isSearchingFragment are shared with HomeActivity: they are claimed in
 * onCreateOptionsMenu and onResume and released in onDestroy.
 */
package com.braverel.pivot.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.adapter.EquipmentListAdapter;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.EquipmentSummary;
import com.braverel.pivot.data.model.GPSLocation;
import com.braverel.pivot.data.model.UserProfile;
import com.braverel.pivot.data.model.UserProfileFieldData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetTag;
import com.braverel.pivot.data.parser.GetUserProfileField;
import com.braverel.pivot.data.parser.GetUserRecents;
import com.braverel.pivot.data.parser.SearchTag;
import com.braverel.pivot.data.parser.response.GetEquipmentDetailsResponse;
import com.braverel.pivot.data.parser.response.SearchTagResponse;
import com.braverel.pivot.data.parser.response.UserProfileFieldResponse;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.arc.ARCMainActivity;
import com.braverel.pivot.ui.details.NewRequestActivity;
import com.braverel.pivot.ui.details.TagDetailsActivity;
import com.braverel.pivot.ui.details.TagDetailsFragment;

import java.util.ArrayList;
import java.util.List;

/** 
 * fragment to search equipment by different categories
 * 
 */
public class SearchFragment extends HttpRequestFragment implements AdapterView.OnItemClickListener, View.OnTouchListener {

    /**
     * Keys for the fragment arguments read in onCreate; when a key is absent, CAN_NEW_SERVICE
     * defaults to true and CAN_ADD_EQUIPMENT to false.
     */
    public static final String CAN_NEW_SERVICE_INTENT_KEY = "com.braverel.pivot.ui.home.CAN_NEW_SERVICE_INTENT_KEY";
    public static final String CAN_ADD_EQUIPMENT_INTENT_KEY = "com.braverel.pivot.ui.home.CAN_ADD_EQUIPMENT_INTENT_KEY";
    /**
     * In selector mode the tapped EquipmentSummary travels back under this key in the result
     * intent set by onItemClick.
     */
    public static final String SEARCH_RESULT_INTENT_KEY = "com.braverel.pivot.ui.home:SEARCH_RESULT_INTENT_KEY";
    public static final String IS_SELECTOR_INTENT_KEY = "com.braverel.pivot.ui.home:IS_SELECTOR_INTENT_KEY";
    /**
     * Read as an int, not a boolean: in requestSuccess, 3 and 2 each pick an ARC route and any
     * other value opens tag details.
     */
    public static final String IS_MY_ADCREQUEST = "com.braverel.pivot.ui.home:IS_MY_ADCREQUEST";
    public static final String IS_SEPARATE_FRAGMENT_INTENT_KEY = "com.braverel.pivot.ui.home:IS_SEPARATE_FRAGMENT_INTENT_KEY";
    /**
     * Bundle key for the helper's search category across recreation; onSaveInstanceState writes
     * the same string as a literal and onCreate reads it back through this constant.
     */
    private static final String SEARCH_CATEGORY = "HomeActivity:SEARCH_CATEGORY";
    /**
     * Shared with HomeActivity; set while this fragment's action-bar search item is expanded, and
     * used by onResume and onItemClick to decide on focus and on the extra back step.
     */
    public static boolean isSearchingFragment = false;
    /**
     * Static, so it points at the search view of whichever SearchFragment last built its menu or
     * resumed; mOwnSearchView keeps this instance's own view apart from it.
     */
    public static SearchView mSearchViewFragment;
    /**
     * This instance's view, used by onResume to reclaim the static slot and by onDestroy to
     * release it only while this instance still owns it.
     */
    private SearchView mOwnSearchView;
    /**
     * Extra key for the category id in the add-equipment intent; the keyword itself goes under the
     * category id turned into a string.
     */
    public static String CATEGORY = "CATEGORY";
    /**
     * Replaced as a whole by loadUserRecentList with TagManager's recent tags; the adapter starts
     * from it and a failed search falls back to it.
     */
    private List<EquipmentSummary> sRecentData = new ArrayList<>();
    private EquipmentListAdapter mRecentListAdapter;
    private ListView mRecentListView;

    private View mNoResultView;
    private View mTipsView;
    private View mNewServiceBtn;
    private View mAddEquipment;
    private View mNewServiceOr;

    /**
     * Stays -1 until a row is tapped; refreshRecentList only checks whether it is still -1, not
     * which row it holds.
     */
    private int mSelectedPosition = -1;
    /**
     * True by default; only when true are the search helper and options menu created, so
     * mSearchHelper stays null otherwise.
     */
    private boolean mIsSeparatorFragment = true;
    /**
     * Set together with mGpsLocationInfo by searchTag and used later by getTagFromServer when a
     * row is tapped.
     */
    private boolean mNeedChangeGeo = false;

    protected BaseFragment.OnFragmentComponentClickListener mComponentClickListener;
    private boolean mIsSelector = false;
    private int mIsMyADCRequest = 0;
    private boolean mCanNewService = true;
    private boolean mCanAddEquipment = false;

    private GPSLocation mGpsLocationInfo = null;

    public EquipmentSearchCategoryHelper mSearchHelper;
    /**
     * Category and keyword of the last searchTag call, reused to prefill the add-equipment intent
     * in requestSuccess.
     */
    private int categoryValue;
    private String searchKey;
    /**
     * Location options from the last GetUserProfileField response, used to pick the location
     * passed to the add-equipment screen.
     */
    private List<UserProfileFieldData.UserProfileOptionData> mLocationList;
    private MenuItem searchItem;

    /*
     * (non-Javadoc)
     *
     * @see com.braverel.pivot.ui.HttpRequestFragment#getContentViewResourceId
     * ()
     */
    @Override
    protected int getContentViewResourceId() {
        return R.layout.layout_tag_search_result;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.braverel.pivot.ui.HttpRequestFragment#init(android.os.Bundle)
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        initView(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.braverel.pivot.ui.HttpRequestFragment#onActivityResult(int,
     * int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // lets the helper process the activity results
        if (mSearchHelper != null && !mSearchHelper.processActivityResult(requestCode, resultCode, data)) {
            // Reached only when the helper exists and reports the result as not handled; with a
            // null helper the condition is false, so super is not called either.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.braverel.pivot.ui.HttpRequestFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Recents must be loaded before the adapter is built, because the adapter is constructed
        // from sRecentData.
        super.onCreate(savedInstanceState);

        // initialize recent list
        loadUserRecentList();
        mRecentListAdapter = new EquipmentListAdapter(getContext(), sRecentData);

        // The sync runs only when the shared-preference flag asks for it; this fragment is the
        // listener, so the outcome arrives in requestSuccess or requestError.
        if (Config.isFetchUserRecentsListSharedPref(getContext())) {
            // sync user recent list from server
            syncUserRecentList();
        }

        // Without arguments the field initializers stand: not a selector, separate fragment,
        // new-service button shown, add-equipment button hidden.
        Bundle intent = getArguments();
        if (intent != null) {
            mIsSelector = intent.getBoolean(IS_SELECTOR_INTENT_KEY, false);
            mIsMyADCRequest = intent.getInt(IS_MY_ADCREQUEST, 0);
            mIsSeparatorFragment = intent.getBoolean(IS_SEPARATE_FRAGMENT_INTENT_KEY, true);
            mCanNewService = intent.getBoolean(CAN_NEW_SERVICE_INTENT_KEY, true);
            mCanAddEquipment = intent.getBoolean(CAN_ADD_EQUIPMENT_INTENT_KEY, false);
        }

        // setHasOptionsMenu makes the framework call onCreateOptionsMenu, which uses
        // mSearchHelper, so the helper has to exist before the menu is built.
        if (mIsSeparatorFragment) { // action bar enabled, we need menu options
            mSearchHelper = new EquipmentSearchCategoryHelper(this);

            // we need the search view in action bar
            // check if we have saved state from rotation
            if (savedInstanceState != null) {
                // Restores the category written by onSaveInstanceState before the activity was
                // recreated, for example after a rotation.
                mSearchHelper.setSearchCategory(savedInstanceState.getInt(SEARCH_CATEGORY));
            }

            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onDestroy() {
        // The helper registered its keyboard receiver on the activity.
        if (mSearchHelper != null) {
            // Runs only when the helper exists, i.e. in separate-fragment mode; the receiver is
            // unregistered from the activity, matching where the helper registered it.
            getActivity().unregisterReceiver(mSearchHelper.mKeyBoardReceiver);
        }
        // Another search screen may hold the shared view by now; only this fragment's own view is
        // let go.
        if (mSearchViewFragment == mOwnSearchView) {
            mSearchViewFragment = null;
            isSearchingFragment = false;
        }
        mOwnSearchView = null;
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.braverel.pivot.ui.HttpRequestFragment#onCreateOptionsMenu(android
     * .view.Menu, android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // inflate the menu xml
        menuInflater.inflate(R.menu.actvity_search_action, menu);

        searchItem = menu.findItem(R.id.search_item);
        // Expanding marks this fragment as searching and resets focus on the shared view;
        // collapsing clears the flag and resets the helper's category. Returning true allows the
        // expand or collapse to go ahead.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                isSearchingFragment = true;
                HomeActivity.resetSearchViewFocus(mSearchViewFragment);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                isSearchingFragment = false;
                mSearchHelper.resetCategory();
                return true;
            }
        });

        // The view is stored both in the shared static slot and in this instance's own field, so
        // onResume and onDestroy can later tell whether this instance still owns the slot.
        mSearchViewFragment = (SearchView) MenuItemCompat.getActionView(searchItem);
        mOwnSearchView = mSearchViewFragment;
        mSearchHelper.customizeSearchView(mSearchViewFragment);
        // Assumes current activity is the searchable activity
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        // Searchable info comes from the hosting activity's component, so queries submitted in
        // this view are sent through the search framework to that activity.
        mSearchViewFragment.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // we want to expand the search view by default!
        searchItem.expandActionView();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows hold whichever list was last given to refreshData, either the recents or the search
        // results.
        EquipmentSummary result = (EquipmentSummary) mRecentListAdapter.getItem(position);
        // A null item does nothing, and mSelectedPosition is left unchanged.
        if (result == null) {
            return;
        }

        // In selector mode, onBackClicked runs twice when the action-bar search is expanded and
        // once otherwise, after the result has been set.
        if (mIsSelector) { // return the selected item to caller
            Intent returnData = new Intent();
            returnData.putExtra(SEARCH_RESULT_INTENT_KEY, result);

            setResult(Activity.RESULT_OK, returnData);

            // switch back to caller screen
            if (isSearchingFragment) {
                onBackClicked();
            }

            onBackClicked();
        } else { // load details screen
            // search again instead of passing the result directly
            getTagFromServer(result.getEquipmentId(), TagManager.getInstance().getNickNameByEquipmentId(result.getEquipmentId()));
        }

        // save selected position
        mSelectedPosition = position;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.braverel.pivot.ui.HttpRequestFragment#onRequestPermissionsResult
     * (int, java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 calls scanBarcode without looking at grantResults. Code 3 treats an empty results
        // array as a denial, which Android delivers when the request is interrupted. Both codes
        // need mSearchHelper to be non-null; any other code goes to super.
        switch (requestCode) {
            case 2:
                mSearchHelper.scanBarcode();
                break;

            case 3:
                // camera permission denied
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showToast(R.string.tag_search_camera_permission_denied);

                    return;
                }

                // if permission is granted we can search a barcode button pressed
                mSearchHelper.startScanSearch();
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.braverel.pivot.ui.HttpRequestFragment#onResume()
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onResume() {
        // Another SearchFragment may have taken the static slot while this one was paused, so this
        // instance's own view takes it back.
        super.onResume();
        if (mOwnSearchView != null) {
            mSearchViewFragment = mOwnSearchView;
        }

        // reset the selected item
        mRecentListView.setItemChecked(0, false);
        // HomeActivity's own search mode takes priority; this fragment's view gets focus only when
        // HomeActivity is not searching.
        if (HomeActivity.isSearching) {
            HomeActivity.resetSearchViewFocus(HomeActivity.mSearchView);
        } else if (isSearchingFragment && mSearchViewFragment != null) {
            HomeActivity.resetSearchViewFocus(mSearchViewFragment);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.braverel.pivot.ui.HttpRequestFragment#onSaveInstanceState(android
     * .os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper exists only in this mode; the literal key matches SEARCH_CATEGORY, which
        // onCreate reads.
        if (mIsSeparatorFragment) {
            // save the search category
            outState.putInt("HomeActivity:SEARCH_CATEGORY", mSearchHelper.getSearchCategory());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the keyboard when a touch starts on the list; returning false lets the list still
        // scroll and handle clicks.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideSoftKeyboard(v);
        }
        return false;
    }

    /**
     * reload recent list when get a response from server
     */
    public void refreshRecentList() {
        // Once any row has been tapped, row 0 is the one checked: after a tap on row 4,
        // mSelectedPosition is 4 and row 0 gets checked. Before any tap, setItemChecked receives
        // -1.
        int selectedItem = -1;
        if (mSelectedPosition != -1) {
            selectedItem = 0;
        }
        mRecentListView.setItemChecked(selectedItem, true);

        // Reloads from TagManager and pushes the list into the adapter, which replaces any search
        // results on screen.
        loadUserRecentList();
        mRecentListAdapter.refreshData(sRecentData);
    }

    /**
     * search for tag/request
     *
     * @param catId
     *            search category id
     * @param keyword
     *            search keyword
     * @param changeGeo
     *            whether the geo location should be changed
     * @param gpsLocationInfo
     *            gps location info
     */
    public void searchTag(int catId, String keyword, boolean changeGeo, GPSLocation gpsLocationInfo) {
        // Stored before the task starts so that later row taps and the add-equipment flow use this
        // search's values; the results come back in the SearchTag branch of requestSuccess.
        mNeedChangeGeo = changeGeo;
        mGpsLocationInfo = gpsLocationInfo;
        categoryValue = catId;
        searchKey = keyword;
        // search tags
        SearchTag searchTag = new SearchTag(getContext(), catId, keyword);
        searchTag.setHttpRequestListener(this);
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        searchTag.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.braverel.pivot.ui.HttpRequestFragment#requestError(com.braverel
     * .pivot.data.parser.BaseHttpRequestTask, int, java.lang.String)
     */
    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> requestTask, int errorType, String errorMessage) {

        // With a null message the generic not-found warning is shown with the tag number;
        // otherwise the server's message is shown under an error title.
        if (requestTask instanceof GetTag) {
            String tagNum = ((GetTag) requestTask).getTagNum();
            if (errorMessage == null) {
                showAlertDialog(R.string.alertbox_title_warning, R.string.get_service_call_async_task_could_not_find_tag_text, tagNum);
            } else {
                showAlertDialog(mContext.getString(R.string.alertbox_title_error), errorMessage);
            }
        } else if (requestTask instanceof GetUserRecents) {
            super.requestError(requestTask, errorType, errorMessage);
        } else if (requestTask instanceof SearchTag) {
            // A failed search puts the recents back into the list and drops focus from
            // HomeActivity's search view.
            mRecentListAdapter.refreshData(sRecentData);
            if (HomeActivity.mSearchView != null) {
                HomeActivity.mSearchView.clearFocus();
            }
        }

        // dismiss loading dialog
        dismissDialog();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.braverel.pivot.ui.HttpRequestFragment#requestStarted(com.braverel
     * .pivot.data.parser.BaseHttpRequestTask)
     */
    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> requestTask) {
        // GetTag gets its own dialog text, SearchTag and GetUserProfileField get the generic
        // loading text, and other tasks show no dialog.
        if (requestTask instanceof GetTag) {
            showProgressDialog(getContext().getString(R.string.get_tag_async_task_dialog_text));
        } else if (requestTask instanceof SearchTag || requestTask instanceof GetUserProfileField) {
            showProgressDialog(R.string.progress_loading);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.braverel.pivot.ui.HttpRequestFragment#requestSuccess(com.braverel
     * .pivot.data.parser.BaseHttpRequestTask, java.lang.Object)
     */
    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> requestTask, Object responseEntity) {
        // dismiss loading dialog
        dismissDialog();

        if (requestTask instanceof GetUserRecents) { // reload the recent list
            refreshRecentList();
        } else if (requestTask instanceof GetTag) {
            GetEquipmentDetailsResponse entity = (GetEquipmentDetailsResponse) responseEntity;
            String tagNum = ((GetTag) requestTask).getTagNum();

            final EquipmentData equipmentData = entity.getEquipmentData();

            // if no equipment found, show error message
            if (equipmentData == null) {
                showAlertDialog(R.string.alertbox_title_warning, R.string.get_service_call_async_task_could_not_find_tag_text, tagNum);
                return;
            }

            // At 3, both the equipment key and the old-equipment key receive what
            // entity.getEquipmentData() returns. The current activity is finished and ARC is
            // started with that bundle.
            if (mIsMyADCRequest == 3) {

                Intent intent = null;
                EquipmentData equipmentDataOld = entity.getEquipmentData();
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA", equipmentData);
                bundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA_OLD", equipmentDataOld);
                getActivity().finish();
                intent = new Intent(getActivity(), ARCMainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // At 2, ARC is started with the equipment data and the delete-tag flag set to
                // true.
                if (mIsMyADCRequest == 2) {

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA", equipmentData);

                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), ARCMainActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("com.braverel.pivot.ui.arc:IS_DELETE_TAG_INTENT_KEY", true);

                    startActivity(intent);
                } else {
                    // Any other value, including the default 0, opens the details screen and
                    // passes along whether the server changed the location.
                    viewTagDetails(equipmentData, entity.isLocationChanged());
                }
            }
        } else if (requestTask instanceof SearchTag) {
            SearchTagResponse entity = (SearchTagResponse) responseEntity;
            List<EquipmentSummary> equipments = entity.getEquipments();
            // Search results replace the recents in the adapter; sRecentData itself is unchanged,
            // so a later refreshRecentList or search error can restore it.
            mRecentListAdapter.refreshData(equipments);
            if (HomeActivity.mSearchView != null) {
                HomeActivity.mSearchView.clearFocus();
            }
        } else if (requestTask instanceof GetUserProfileField) {
            UserProfileFieldResponse entity = (UserProfileFieldResponse) responseEntity;

            // A null response is ignored and no screen is started.
            if (entity != null) {
                mLocationList = entity.getUserProfilFieldData().getLocationOptions();
                String locationName;
                int locationId;
                boolean locationExistFlag = false;
                UserProfile localUserProfile = UserManager.getInstance().getUserProfile();
                locationName = localUserProfile.getLocationName();
                locationId = localUserProfile.getLocationId();

                // The loop has no break, so it scans every option while checking whether the
                // user's saved location id is among them.
                for (UserProfileFieldData.UserProfileOptionData profileOption : mLocationList) {
                    if (localUserProfile.getLocationId() == profileOption.getOptionId()) {
                        locationExistFlag = true;
                    }
                }

                // fall back to the first location option
                if (!locationExistFlag) {
                    locationName = mLocationList.get(0).getOptionDescription();
                    locationId = mLocationList.get(0).getOptionId();
                }
                // The add-tag intent carries the category id under CATEGORY and the keyword under
                // that id as a string, so category 2 puts the keyword under "2", plus the location
                // name and id.
                Intent typeActivityIntent = new Intent(getContext(), ARCMainActivity.class);
                typeActivityIntent.putExtra("com.braverel.pivot.ui.details:IS_ADD_TAG_INTENT_KEY", true);
                typeActivityIntent.putExtra(CATEGORY, categoryValue);
                typeActivityIntent.putExtra(String.valueOf(categoryValue),searchKey);
                typeActivityIntent.putExtra("locationName",locationName);
                typeActivityIntent.putExtra("locationId",locationId);
                startActivity(typeActivityIntent);
            }
        }
    }

    /**
     * inflate the widgets
     *
     * @param savedInstanceState
     *            the saved instance bundle
     */
    private void initView(Bundle savedInstanceState) {

        // Only when the host activity implements the listener: every touch on the root view
        // reports "View_recent_disappear" and is consumed by returning true.
        if (getActivity() instanceof BaseFragment.OnFragmentComponentClickListener) {
            mComponentClickListener = (BaseFragment.OnFragmentComponentClickListener) getActivity();
            mContentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    mComponentClickListener.onComponentClicked(SearchFragment.this, mContentView, "View_recent_disappear");
                    return true;
                }
            });
        }

        // initialize the empty view
        mNoResultView = findViewById(R.id.tag_search_empty_view);

        // bind the adapter to ListView
        mRecentListView = (ListView) findViewById(R.id.listview_recents);
        // The adapter is the one built in onCreate; clicks and touches go to this fragment, and
        // mNoResultView shows when the adapter is empty.
        mRecentListView.setAdapter(mRecentListAdapter);
        mRecentListView.setOnItemClickListener(this);
        mRecentListView.setOnTouchListener(this);
        mRecentListView.setEmptyView(mNoResultView);

        mTipsView = findViewById(R.id.tag_search_tips_textview);
        mNewServiceBtn = findViewById(R.id.tag_search_new_service_button);
        mAddEquipment = findViewById(R.id.tag_search_add_equipment);
        mNewServiceOr = findViewById(R.id.tag_search_or);

        // set listeners
        mNewServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
                Intent intent = new Intent(getContext(), NewRequestActivity.class);
                startActivity(intent);
            }
        });

        // Navigation happens later, in the GetUserProfileField branch of requestSuccess, once the
        // location options have arrived.
        mAddEquipment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // fetch location options before adding equipment
                getUserProfileFields();
            }
        });

        // Visibility follows the arguments: the tips text goes with the new-service button, and
        // the "or" label goes with the add-equipment button.
        hideOrShowNewServiceButton(mCanNewService);
        hideOrShowAddEquipmentButton(mCanAddEquipment);
    }

    /**
     * load user's recent tags
     */
    private void loadUserRecentList() {
        // Only the reference is replaced; callers must call refreshData for the adapter to show
        // the new list.
        sRecentData = TagManager.getInstance().getRecentTags();
    }

    /**
     * sync recent list from server and merge into local recent list
     */
    private void syncUserRecentList() {
        TagManager.getInstance().getRecentsListFromServer(this);
    }

    /**
     * view tag details by equipment data
     *
     * @param equipmentData
     *            equipment data to view
     */
    private void viewTagDetails(EquipmentData equipmentData, boolean isLocationChanged) {
        Bundle newBundle = new Bundle();
        newBundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA", equipmentData);
        newBundle.putBoolean("com.braverel.pivot.ui.detail.TagDetails.KEY_IS_GEO_CHANGED", isLocationChanged);
        // equipmentData must be non-null; requestSuccess checks this before calling. Its
        // getmPkiTag value is passed along with the title resource.
        TabletCompat.startNextScreen(getActivity(), TagDetailsActivity.class, TagDetailsFragment.class, newBundle, equipmentData.getmPkiTag(), R.string.fragment_tag_details_title, 1);
    }

    private void hideOrShowNewServiceButton(boolean isShow) {
        mNewServiceBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mTipsView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void hideOrShowAddEquipmentButton(boolean isShow) {
        mAddEquipment.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mNewServiceOr.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    /**
     * get tag details from server
     * @param tagId      searchby Equipment ID
     * @param tagNumber  nick name of the equipment
     */
    private void getTagFromServer(String tagId, String tagNumber) {
        // If a geo change was requested but no GPS info was given, the flag is cleared, so later
        // taps also skip the geo change until the next searchTag call.
        if (mNeedChangeGeo && mGpsLocationInfo == null) {
            OSLog.i("Home", "Didn't get the GPS location info.");
            mNeedChangeGeo = false;
        }
        TagManager.getInstance().getTagFromServer(tagId, tagNumber, mGpsLocationInfo, mNeedChangeGeo, this);
    }

    private void getUserProfileFields() {
        // requestStarted shows a loading dialog for this task, and its response drives the
        // add-equipment navigation in requestSuccess.
        GetUserProfileField task = new GetUserProfileField(getActivity());
        task.setHttpRequestListener(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
