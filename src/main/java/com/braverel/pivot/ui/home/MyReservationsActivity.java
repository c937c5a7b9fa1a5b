/*
 * Shows the signed-in user's reservations in a single list shared by an "upcoming" tab and a
 * "history" tab, filtered by a month, quarter or year window and optionally by favourites. Every
 * reload goes through initData, which derives the time window from the current tab and mType,
 * labels it on screen and starts a GetReservationsOfMy request with this activity as listener.
 * onRequestSuccess either replaces the list or, after a scroll to the bottom, appends the next
 * page, then updates the adapter and the empty-result view on the UI thread. Tab changes, the star
 * checkbox, the date-type dialog and returns from the create or details screens all restart from
 * the first page.
 */
package com.braverel.pivot.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.data.model.EquipmentSummary;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetReservationsOfMy;
import com.braverel.pivot.data.parser.response.GetReservationResponse;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.ui.HttpRequestActivity;
import com.braverel.pivot.ui.common.Utils;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.reservation.ReservationCreateActivity;
import com.braverel.pivot.ui.reservation.ReservationDetailsViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyReservationsActivity extends HttpRequestActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TabHost.OnTabChangeListener {
    private TextView mNoResult;
    private ListView mMyReservationsList;
    private List<EquipmentSummary> mFavItems;
    private List<Reservation> mReservationData;
    private List<String> favouriteList;
    private MyReservationAdapter mAdapter;
    private ImageView myreservation_select_date;
    private CheckBox myreservation_star;
    private TextView reservation_date;
    private TabHost mTabHost;
    /**
     * Request codes passed to startActivityForResult and read back in onActivityResult to decide
     * whether to reload.
     */
    protected static final int CREATE_RESERVATION_CODE = 1;
    protected static final int VIEW_RESERVATION_CODE = 2;
    /**
     * Tab tags; initData compares the current tab tag against these to pick the time window and
     * the completed flag.
     */
    private static final String UPCOMING = "upcoming";
    private static final String HISTORY = "history";
    /**
     * Lets onResume skip dismissDialog on the first resume after onCreate or after a reload
     * started in onActivityResult.
     */
    private boolean firstLoading = true;
    private static final int PAGESIZE = 10;
    /**
     * The window of the last request; onRequestSuccess reuses it to read local reservations for
     * the same range.
     */
    private long startTimeLong;
    private long endTimeLong;
    private static final int TYPE_MONTH = 1;
    private static final int TYPE_QUARTER = 2;
    private static final int TYPE_YEAR = 3;
    /**
     * Holds one of TYPE_MONTH, TYPE_QUARTER or TYPE_YEAR, set from the option id chosen in the
     * date-type dialog.
     */
    private int mType = TYPE_MONTH;

    private OptionItemData itemData;
    private boolean isFavourite = false;
    private boolean isCompleted = false;

    /**
     * Set by the scroll listener and cleared in onRequestSuccess, so only the response to a
     * load-more request is appended instead of replacing the list.
     */
    private boolean isScroll = false;

    private ArrayList<OptionItemData> mDateTypeOptions = new ArrayList<OptionItemData>();

    /**
     * Writes the window to reservation_date as "yyyy.MM.dd -- yyyy.MM.dd" in the device time zone.
     */
    private void formatDataTest(long StartDateTime, long EndDateTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        StringBuilder sb = new StringBuilder();
        String startdate = sdf.format(new Date(StartDateTime));
        String enddate = sdf.format(new Date(EndDateTime));
        sb.append(startdate).append(" -- ").append(enddate);
        reservation_date.setText(sb.toString());
    }

    /**
     * Paging cursor: the ID of the last loaded reservation, sent as beforeId for the next page; an
     * empty string asks for the first page.
     */
    private String lastReservationId = "";

    /**
     * Upcoming runs from now to the end of the month's last day, moved 2 (quarter) or 11 (year)
     * months ahead; history runs from the start of the month's first day, moved back by the same
     * counts, to now. For example, a quarter on the 15th of a month in history starts on the 1st
     * two months earlier.
     */
    private void initData(int pageSize, String beforeId, boolean getFavorites) {
        showProgressDialog(getString(R.string.progress_loading));
        // Assumes initView has already set mTabHost.
        if (mTabHost.getCurrentTabTag().equals(UPCOMING)) {
            isCompleted = false;
            Calendar cal = null;
            if (mType == TYPE_MONTH) {
                cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else if (mType == TYPE_QUARTER) {
                cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                cal.add(Calendar.MONTH, 2);
            } else if (mType == TYPE_YEAR) {
                cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                cal.add(Calendar.MONTH, 11);
            }
            startTimeLong = System.currentTimeMillis();
            cal.add(Calendar.MONTH, 1);
            endTimeLong = OSTimeUtil.changeTime2StartOfMonth(cal.getTimeInMillis(), cal) - 1;

        } else if (mTabHost.getCurrentTabTag().equals(HISTORY)) {
            // The completed flag goes to the request together with the window.
            isCompleted = true;
            startTimeLong = System.currentTimeMillis();
            if (mType == TYPE_MONTH) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
                startTimeLong = cal.getTimeInMillis();
            } else if (mType == TYPE_QUARTER) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
                cal.add(Calendar.MONTH, -2);
                startTimeLong = cal.getTimeInMillis();
            } else if (mType == TYPE_YEAR) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
                cal.add(Calendar.MONTH, -11);
                startTimeLong = cal.getTimeInMillis();
            }
            startTimeLong = OSTimeUtil.changeTime2StartOfMonth(startTimeLong, Calendar.getInstance());
            endTimeLong = System.currentTimeMillis();
        }

        formatDataTest(startTimeLong, endTimeLong);
        // The fourth argument is always false here; pageSize, the cursor, the favourites flag and
        // the completed flag all come from the caller and the branch above.
        GetReservationsOfMy request = new GetReservationsOfMy(MyApplication.getContext(), startTimeLong, endTimeLong, false, pageSize, beforeId, getFavorites, isCompleted);
        request.setHttpRequestListener(this);
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Collects the tag of each favourite EquipmentSummary from TagManager into favouriteList.
     */
    private void initFavouriteList() {
        mFavItems = TagManager.getInstance().getFavouritesTags();
        favouriteList = new ArrayList<String>();
        for (EquipmentSummary favItem : mFavItems) {
            favouriteList.add(favItem.getTag());
        }
    }

    private void initView() {
        myreservation_star = findViewById(R.id.myreservation_star);
        myreservation_select_date = findViewById(R.id.myreservation_select_date);
        reservation_date = findViewById(R.id.reservation_date);
        // Both tabs use the same content view, so one list and adapter serve upcoming and history.
        mTabHost = (TabHost) findViewById(R.id.tabhost);
        mTabHost.setup();
        mTabHost.setOnTabChangedListener(this);
        mTabHost.addTab(mTabHost.newTabSpec(UPCOMING).setIndicator(getString(R.string.upcoming)).setContent(R.id.tab_layout));
        mTabHost.addTab(mTabHost.newTabSpec(HISTORY).setIndicator(getString(R.string.title_history)).setContent(R.id.tab_layout));
        mTabHost.setCurrentTab(0);

        TabWidget widget = mTabHost.getTabWidget();
        // Clears any text transformation on each tab title, such as a theme's all-caps style, so
        // titles show as written.
        for (int i = 0; i < widget.getChildCount(); i++) {
            View v = widget.getChildAt(i);
            TextView tv = (TextView) v.findViewById(android.R.id.title);
            tv.setTransformationMethod(null);
        }
        mMyReservationsList = findViewById(R.id.myreservation_list);
        mNoResult = findViewById(R.id.myreservation_no_result);
        // The adapter starts with this list; later results are handed over through refreshData.
        mReservationData = new ArrayList<Reservation>();
        mAdapter = new MyReservationAdapter(this, mReservationData);
        mMyReservationsList.setAdapter(mAdapter);
        mMyReservationsList.setOnItemClickListener(this);
        myreservation_star.setOnClickListener(this);
        // The state is set before the change listener is attached, so this initial value does not
        // start a load.
        myreservation_star.setChecked(isFavourite);
        myreservation_select_date.setOnClickListener(this);
        myreservation_star.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Toggling favourites reloads from the first page with the new filter.
                isFavourite = b;
                initData(PAGESIZE, "", isFavourite);
            }
        });

        mMyReservationsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        //加载更多功能的代码
                        isScroll = true;
                        // The next page is loaded with the current tab, window and favourites
                        // filter, and is appended once the response arrives.
                        initData(PAGESIZE, lastReservationId, isFavourite);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Option ids 1, 2 and 3 must match TYPE_MONTH, TYPE_QUARTER and TYPE_YEAR, because the
     * dialog's choice is copied straight into mType. Clearing first keeps the list from growing if
     * this is called again.
     */
    public void initDateTypeOptions() {
        mDateTypeOptions.clear();
        itemData = new OptionItemData();
        itemData.setOptionId(1);
        itemData.setDescription(getString(R.string.month));
        mDateTypeOptions.add(itemData);
        itemData = new OptionItemData();
        itemData.setOptionId(2);
        itemData.setDescription(getString(R.string.quarter));
        mDateTypeOptions.add(itemData);
        itemData = new OptionItemData();
        itemData.setOptionId(3);
        itemData.setDescription(getString(R.string.year));
        mDateTypeOptions.add(itemData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the create screen returned RESULT_OK, or on any return from the
        // details screen whatever its result code.
        boolean success = requestCode == CREATE_RESERVATION_CODE ? resultCode == RESULT_OK : requestCode == VIEW_RESERVATION_CODE;
        if (success) {
            firstLoading = true;
            initData(PAGESIZE, "", isFavourite);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myreservation_select_date:
                showListSelectDialog(-1, mDateTypeOptions, new DialogPresentInterface.DialogItemSelectListener() {

                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item,
                                             int position) {
                        OptionItemData data = (OptionItemData) item;
                        if (data == null) {
                            return;
                        }
                        // The option id becomes the window type, and the list restarts from the
                        // first page.
                        mType = data.getOptionId();
                        initData(PAGESIZE, "", isFavourite);
                    }
                });
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_reservations_layout);
        setTitle(R.string.reservation_action_filter_only_view_my);
        initDateTypeOptions();
        initFavouriteList();
        initView();
        // The first load uses the upcoming tab, the month window and no favourites filter.
        initData(PAGESIZE, "", isFavourite);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_add, menu);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int position, long id) {
        Bundle bundle = new Bundle();

        // The clicked position indexes mReservationData, which is the same list last given to the
        // adapter.
        bundle.putParcelable("com.braverel.pivot.ui.reservation.RESERVATION_RESULT_KEY",
                mReservationData.get(position));
        Intent intent = new Intent(this, ReservationDetailsViewActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, VIEW_RESERVATION_CODE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_add:

                // The new reservation's start time is the value OSTimeUtil.getHourTimeFromNow(1)
                // returns, passed to the create screen as an extra.
                long startTime = OSTimeUtil.getHourTimeFromNow(1);

                Intent intent = new Intent(this, ReservationCreateActivity.class);
                intent.putExtra("com.braverel.pivot.ui.reservation.START_TIME_INTENT_KEY", startTime);
                startActivityForResult(intent, CREATE_RESERVATION_CODE);
                result = super.onOptionsItemSelected(item);
                break;

            default:
                break;
        }

        // Menu items other than add return false.
        return result;
    }

    @Override
    protected void onRequestSuccess(BaseHttpRequestTask<?, ?> task, ResponseData data) {

        super.onRequestSuccess(task, data);
        if (task instanceof GetReservationsOfMy) {
            GetReservationResponse reservationResponse = (GetReservationResponse) data;
            // Local reservations for the same window as the request are read from
            // ReservationManager and passed with the server list to Utils.checkLocalReservation.
            List<Reservation> myReservations = ReservationManager.getInstance().getMyReservationFromDb(startTimeLong, endTimeLong);
            List<Reservation> serverReservations = reservationResponse.getReservations();
            Utils.checkLocalReservation(myReservations, serverReservations);
            if (isScroll) {
                mReservationData.addAll(reservationResponse.getReservations());
                isScroll = false;
            } else {
                // Replaces the list reference with the response's list, so later pages are
                // appended to that list.
                mReservationData = reservationResponse.getReservations();
            }
            if (mReservationData.size() > 0) {
                // Updates the cursor only when there are results, so an empty page keeps the
                // previous cursor.
                lastReservationId = mReservationData.get(mReservationData.size() - 1).getID();
            }
            // UI updates are posted to the UI thread; with no rows the list is hidden and the
            // no-result text is shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.refreshData(mReservationData);
                    if (mReservationData.size() != 0) {
                        mMyReservationsList.setVisibility(View.VISIBLE);
                        mNoResult.setVisibility(View.GONE);
                    } else {
                        mMyReservationsList.setVisibility(View.GONE);
                        mNoResult.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onResume() {
        super.onResume();
        if (firstLoading) {
            firstLoading = false;
        } else {
            // Runs on every resume except the first and those right after a reload started in
            // onActivityResult.
            dismissDialog();
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // Switching to either tab reloads from the first page.
        switch (tabId) {
            case (UPCOMING):
            case (HISTORY):
                initData(PAGESIZE, "", isFavourite);
                break;
            default:
                break;
        }
    }
}
