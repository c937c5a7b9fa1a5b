/*
 * Shows the current user's equipment add, change and remove requests as three swipeable tabs, and
 * offers an action-bar menu for starting a new request. The tabs are built only when the user may
 * make ARC requests, and the intent extra picks which one opens first. Choosing "add" from the
 * popup first fetches equipment locations in the background. The result arrives in
 * onRequestSuccess, which opens ARCMainActivity with a chosen location. The other two options open
 * EquipmentSearchActivity directly.
 */
package com.braverel.pivot.ui.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.model.EquipmentLocation;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.model.UserProfile;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetEquipmentLocationList;
import com.braverel.pivot.data.parser.response.GetEquipLocationsResponse;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.ui.HttpRequestActivity;
import com.braverel.pivot.ui.arc.ARCMainActivity;
import com.braverel.pivot.ui.arc.adapter.SimpleFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyADCRequestActivity extends HttpRequestActivity {

    /**
     * Intent extra key holding the 1-based type of the tab to show first; initView subtracts one
     * to get the page index.
     */
    public static final String VIEW_EXISTING_REQUESTS_TYPE = "view_existing_requests_type";
    private int requestType;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private SimpleFragmentPagerAdapter mPagerAdapter;
    /**
     * These three lists run in parallel: index i of titles, fragments and badge counts all
     * describe tab i, so entries must be added and removed together.
     */
    private List<String> mPageTitleList = new ArrayList<>();
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Handed to the pager adapter, which reads one badge count per page; every tab starts at zero.
     */
    public List<Integer> mBadgeCountList = new ArrayList<>();
    private MyADCRequestFragment addFragment, changeFragment, removeFragment;

    /**
     * Option ids for the new-request popup, also used as indices into mNewServiceItems;
     * ADD_INSTRUMENT is the default tab type.
     */
    static final int ADD_INSTRUMENT = 1;
    static final int DELETE_INSTRUMENT = 2;
    static final int CHANGE_INSTRUMENT = 3;
    /**
     * Filled in onCreate and read only when the add menu item is chosen.
     */
    private String[] mNewServiceItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_adc_request_layout);
        setTitle(R.string.my_adc_request);
        initFragments();
        initView();
        initData();
        // Loaded after the views are built; it is only read later, from a menu click.
        mNewServiceItems = getResources().getStringArray(R.array.new_service_request_type);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initFragments() {

        // When the user is not allowed, all three lists stay empty and the pager has no pages.
        if (UserManager.getInstance().isAllowARCRequest()){
            // Fragment request types: 1 = add, 2 = change, 3 = remove
            mPageTitleList.add(getString(R.string.add));
            mBadgeCountList.add(0);
            addFragment = MyADCRequestFragment.getInstance(1);
            mFragmentList.add(addFragment);

            mPageTitleList.add(getString(R.string.change));
            mBadgeCountList.add(0);
            changeFragment = MyADCRequestFragment.getInstance(2);
            mFragmentList.add(changeFragment);

            mPageTitleList.add(getString(R.string.remove));
            mBadgeCountList.add(0);
            removeFragment = MyADCRequestFragment.getInstance(3);
            mFragmentList.add(removeFragment);
        }

    }

    private void initView(){
        Intent intent = getIntent();
        requestType = intent.getIntExtra(VIEW_EXISTING_REQUESTS_TYPE,  ADD_INSTRUMENT);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new SimpleFragmentPagerAdapter(this, this.getSupportFragmentManager(),
                mFragmentList, mPageTitleList,mBadgeCountList);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps every other page alive next to the current one, so with three tabs the limit is 2
        // and no fragment is torn down while swiping.
        mViewPager.setOffscreenPageLimit(mFragmentList.size()-1);
        mTabLayout.setupWithViewPager(mViewPager);
        // Converts the 1-based type to a 0-based page, e.g. a missing extra gives ADD_INSTRUMENT 1
        // and so page 0.
        mViewPager.setCurrentItem(requestType - 1);

    }

    private void initData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the add item builds the popup; for any other item the method returns false without
        // calling super.
        if (itemId == R.id.action_add) {
            List<OptionItemData> items = new ArrayList<OptionItemData>();

            if (UserManager.getInstance().isAllowARCRequest()){
                // Indexes the string array by option id, so it must hold at least four entries;
                // entry 0 is not read here.
                items.add(OptionItemData.newInstance(ADD_INSTRUMENT, mNewServiceItems[ADD_INSTRUMENT]));
                items.add(OptionItemData.newInstance(DELETE_INSTRUMENT, mNewServiceItems[DELETE_INSTRUMENT]));
                items.add(OptionItemData.newInstance(CHANGE_INSTRUMENT, mNewServiceItems[CHANGE_INSTRUMENT]));
            }
            // The popup is anchored to the action-bar view of the add item, and the click listener
            // turns the chosen row back into its OptionItemData.
            showPopupWindow(
                    findViewById(R.id.action_add),
                    items,
                    getResources().getDrawable(R.drawable.popover_background),
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            OptionItemData item = (OptionItemData) parent.getAdapter().getItem(position);
                            onClickNewServiceItem(item);
                            dismissPopWindow();
                        }
                    });
            return super.onOptionsItemSelected(item);
        } else {
            return false;
        }
    }

    private void onClickNewServiceItem(OptionItemData item) {

        Intent intent;
        Bundle bundle;
        // Ids outside 1 to 3 fall through the switch and do nothing.
        switch (item.getOptionId()){
            case ADD_INSTRUMENT:
                // Add does not navigate at once; it waits for the location list, which arrives
                // asynchronously.
                addEquipment();
                break;
            case DELETE_INSTRUMENT:
                bundle = new Bundle();
                // Delete opens the equipment search with the new-service flag off and mode 2 in
                // the bundle.
                bundle.putBoolean("com.braverel.pivot.ui.home.CAN_NEW_SERVICE_INTENT_KEY", false);
                bundle.putInt("com.braverel.pivot.ui.home:IS_MY_ADCREQUEST",2);
                intent = new Intent(MyADCRequestActivity.this, EquipmentSearchActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case CHANGE_INSTRUMENT:
                bundle = new Bundle();
                bundle.putBoolean("com.braverel.pivot.ui.home.CAN_NEW_SERVICE_INTENT_KEY", false);
                // Same as delete but with mode 3, so the search screen can tell the two flows
                // apart.
                bundle.putInt("com.braverel.pivot.ui.home:IS_MY_ADCREQUEST",3);
                intent = new Intent(MyADCRequestActivity.this, EquipmentSearchActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    private void addEquipment(){
        getUserProfileFields();
    }


    private void getUserProfileFields(){

        GetEquipmentLocationList getEquipmentLocationList = new GetEquipmentLocationList(MyApplication.getContext());
        // This activity is registered as the listener, so the result comes back through
        // onRequestSuccess.
        getEquipmentLocationList.setHttpRequestListener(this);
        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // queue behind other tasks.
        getEquipmentLocationList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reacts only to the location-list task and ignores a null response. The user's profile
     * location is kept if its id appears in the list; otherwise the first listed location is used.
     * For example, profile id 7 with list ids [3, 7] gives 7 with the list's name, while [3, 5]
     * gives 3. An empty list keeps the profile's own location.
     */
    protected void onRequestSuccess(BaseHttpRequestTask<?, ?> task, ResponseData responseData) {
        super.onRequestSuccess(task, responseData);


        if (task instanceof GetEquipmentLocationList) {
            if (null != responseData) {
                GetEquipLocationsResponse equipmentLocatonResponse = (GetEquipLocationsResponse)responseData;
                List<EquipmentLocation> listEquipmentLocation = equipmentLocatonResponse.getEquipLocations();
                UserProfile userProfile = UserManager.getInstance().getUserProfile();
                // Both paths below overwrite these starting values whenever the list is non-empty.
                String locationName = userProfile.getLocationName();
                int locationId = userProfile.getLocationId();
                boolean isLocationIdFound = false;
                // The loop does not break, so if an id appears twice the last match supplies the
                // name.
                for (EquipmentLocation l:listEquipmentLocation) {
                    if (userProfile.getLocationId() == l.getLocationId()){
                        locationName = l.getLocationName();
                        locationId = l.getLocationId();
                        isLocationIdFound = true;
                    }
                }
                if (!isLocationIdFound && !listEquipmentLocation.isEmpty()) {
                    locationName = listEquipmentLocation.get(0).getLocationName();
                    locationId = listEquipmentLocation.get(0).getLocationId();
                }

                //jump to add - start up ARCMainActivity
                Intent intent = new Intent(this, ARCMainActivity.class);
                // Opens ARCMainActivity in add mode with the chosen location passed as plain
                // extras.
                intent.putExtra("com.braverel.pivot.ui.details:IS_ADD_TAG_INTENT_KEY",true);
                intent.putExtra("locationName", locationName);
                intent.putExtra("locationId", locationId);
                startActivity(intent);
            }
        }
    }
}
