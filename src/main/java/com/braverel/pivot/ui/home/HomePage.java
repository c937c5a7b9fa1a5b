/*
 * Builds the home tab: a profile header, a reservations card for the rest of the current month,
 * counts of ARC requests and upcoming service calls, and an unread-notification badge in the
 * toolbar. init binds the views once, and onResume calls refreshMyReservations. That method starts
 * the GetUserDashboard and GetReservationsOfMy requests and applies the user's permission flags to
 * the sections. Both requests report back through requestSuccess, which tells them apart by task
 * type. The startTimeLong/endTimeLong window is shared between the refresh and the response
 * handler. Clicks route to other screens and record an analytics event first.
 */
package com.braverel.pivot.ui.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.braverel.pivot.R;
import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.PermissionManager;
import com.braverel.pivot.data.model.NotificationDashboard;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.data.model.TypedItems;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetReservationsOfMy;
import com.braverel.pivot.data.parser.GetUserDashboard;
import com.braverel.pivot.data.parser.response.GetReservationResponse;
import com.braverel.pivot.data.parser.response.MyEquipmentRequestCountResponse;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.arc.common.BadgeView;
import com.braverel.pivot.ui.common.Utils;
import com.braverel.pivot.ui.details.NewRequestActivity;
import com.braverel.pivot.ui.notification.NotificationActivity;
import com.braverel.pivot.ui.profile.ProfileActivity;
import com.braverel.pivot.ui.reservation.ReservationCreateActivity;
import com.braverel.pivot.ui.reservation.ReservationDetailsViewActivity;
import com.braverel.pivot.ui.reservation.ReservationDetailsViewFragment;
import com.braverel.pivot.ui.settings.SpotFireActivity;
import com.braverel.pivot.ui.widgets.CircleImageView;
import com.braverel.pivot.ui.widgets.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Fragment for the home tab. It is its own click, item-click and HTTP-request listener, so every
 * callback arrives on this instance and is told apart by view id or task type.
 */
@SuppressWarnings("deprecation")
public class HomePage extends HttpRequestFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
    private CircleImageView mAvatarView;
    private TextView userEmail, userNameText, service_num;
    /**
     * These three views are static, so they outlive any single fragment instance; onDestroyView
     * nulls them when the view hierarchy goes away.
     */
    public static ImageView mProfile_edit_layout, add_service_call, mHome_spotfire;
    private LinearLayout home_add_layout, home_change_layout, home_remove_layout, add_reservation_layout, my_reservations_layout,adc_request_layout,service_call_layout;
    private MyListView mMy_reservation_list;
    private TextView show_more_reservation,reservation_date,home_no_reservation,add_request_num,change_request_num,remove_request_num;
    private TextView add_text,change_text,remove_text;
    private ImageView remove_icon,change_icon,add_icon;
    /**
     * Holds the latest reservations from the server. It is the same list handed to mAdapter, so a
     * list position in onItemClick indexes straight into it. It starts empty in init until the
     * first response arrives.
     */
    private List<Reservation> mReservationData;
    private MyReservationAdapter mAdapter;
    /**
     * Set by refreshMyReservations and read again in requestSuccess. This lets the local database
     * lookup use exactly the window that was requested from the server.
     */
    private long startTimeLong, endTimeLong;

    private View line0,line1,line2;
    public static View notificationLayout;
    /**
     * Upper bound on reservations requested for the home card; the full list is reached through
     * "show more".
     */
    private static final int LIMIT_SIZE_6 = 6;
    private BadgeView notificationBadgeView;
    /**
     * Kept so onCreateOptionsMenu can reapply the count if the menu is built after the dashboard
     * response has already arrived.
     */
    private int notificationUnReadNumber = 0;
    public ScrollView homepage_scroll_layout;
    /**
     * Passed as the "view_existing_requests_type" extra to MyADCRequestActivity to select which
     * request list it shows.
     */
    public static final int ADC_REQUEST_TYPE_ADD = 1;
    public static final int ADC_REQUEST_TYPE_CHANGE = 2;
    public static final int ADC_REQUEST_TYPE_REMOVE = 3;
    protected MenuItem mNotificationMenu;

    /**
     * Starts NewRequestActivity only when external storage permission is already granted.
     * Otherwise it asks for WRITE_EXTERNAL_STORAGE with request code 1 and a rationale string, and
     * opens no screen on that path.
     */
    private void addNewServiceCall() {
        if(PermissionManager.hasExternalStoragePermission(getContext())) {
            MyApplication.recordAnalyticsEvent("Add New Service Call(new home tab)");
            startActivity(new Intent(getContext(), NewRequestActivity.class));
        } else {
            PermissionManager.requestPermission(this, 1, R.string.permission_external_storage_rationale, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    /**
     * Turns a count into badge text: 0 or any negative gives null, 1 to 99 gives the digits, and
     * 100 or more gives "99+". For example, 5 gives "5" and 250 gives "99+".
     */
    public static String formatBadgeNumber(int number) {
        String s;
        if (number > 0) {
            if (number < 100) {
                s = Integer.toString(number);
            } else {
                s = "99+";
            }
        } else {
            s = null;
        }
        return s;
    }

    /**
     * Shows the current month in the reservations header, with the pattern "MMMM , yyyy" giving
     * the full month name, a comma and the four-digit year. It uses the device's default locale
     * and time zone.
     */
    private void formatDataTest() {
        String result = "MMMM , yyyy";
        long milliseconds = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat(result);
        result = format.format(new Date(milliseconds));
        reservation_date.setText(result);
    }

    /**
     * Fills the header from UserManager each time a refresh runs. Glide shows ic_default_user
     * while the avatar loads or if loading fails, and centre-crops the image into the circular
     * view.
     */
    private void initHeaderView() {
        UserManager manager = UserManager.getInstance();
        userNameText.setText(manager.getUserFullName());
        userEmail.setText(manager.getUserEmail());
        Glide.with(MyApplication.getContext()).load(manager.getUserAvatarThumbnilUrl()).placeholder(R.drawable.ic_default_user).error(R.drawable.ic_default_user).dontAnimate().centerCrop().into(mAvatarView);
    }

    /**
     * Inflates the toolbar action view that holds the notification badge. onCreateOptionsMenu
     * later attaches this layout, so the badge only appears once init has run. Tapping it opens
     * NotificationActivity, the same as selecting the menu item.
     */
    private void initNotificationBadgeView() {
        notificationLayout = View.inflate(getContext(), R.layout.menu_home_notification, null);
        View mTarget = notificationLayout.findViewById(R.id.badgeview_target);
        notificationBadgeView = new BadgeView(getContext());
        notificationBadgeView.setTargetView(mTarget);
        // Margins and text size are raw numbers here; units are whatever BadgeView applies.
        notificationBadgeView.setBadgeMargin(0, 6, 10, 0);
        notificationBadgeView.setTextSize(10.0f);
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApplication.recordAnalyticsEvent("View Notifications(new home tab)");
                startActivity(new Intent(getActivity(), NotificationActivity.class));
            }
        });
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.tab_home;
    }

    /**
     * Binds every view once per view creation and registers this fragment as the listener for all
     * clickable parts. The data itself is loaded later by onResume.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        homepage_scroll_layout = (ScrollView) findViewById(R.id.homepage_scroll_layout);
        mAvatarView = (CircleImageView) findViewById(R.id.user_profile_icon);
        userNameText = (TextView) findViewById(R.id.profile_name);
        userEmail = (TextView) findViewById(R.id.profile_email);
        mHome_spotfire = (ImageView) findViewById(R.id.home_spotfire);
        mProfile_edit_layout = (ImageView) findViewById(R.id.profile_edit_layout);
        reservation_date=(TextView) findViewById(R.id.reservation_date);
        add_reservation_layout=(LinearLayout) findViewById(R.id.add_reservation_layout);
        home_no_reservation=(TextView) findViewById(R.id.home_no_reservation);
        show_more_reservation = (TextView) findViewById(R.id.show_more_reservation);
        home_add_layout = (LinearLayout) findViewById(R.id.home_add_layout);
        home_change_layout = (LinearLayout) findViewById(R.id.home_change_layout);
        home_remove_layout = (LinearLayout) findViewById(R.id.home_remove_layout);
        mMy_reservation_list = (MyListView) findViewById(R.id.home_my_reservation_list);
        my_reservations_layout=(LinearLayout) findViewById(R.id.my_reservations_layout);
        adc_request_layout=(LinearLayout) findViewById(R.id.adc_request_layout);
        service_call_layout=(LinearLayout) findViewById(R.id.service_call_layout);

        line0=findViewById(R.id.line0);
        line1=findViewById(R.id.line1);
        line2=findViewById(R.id.line2);

        add_service_call=(ImageView) findViewById(R.id.add_service_call);
        service_num=(TextView) findViewById(R.id.service_num);

        change_text=(TextView) findViewById(R.id.change_text);
        remove_text=(TextView) findViewById(R.id.remove_text);

        remove_icon=(ImageView) findViewById(R.id.remove_icon);
        change_icon=(ImageView) findViewById(R.id.change_icon);
        add_icon=(ImageView) findViewById(R.id.add_icon);
        add_text=(TextView) findViewById(R.id.add_text);
        add_request_num=(TextView) findViewById(R.id.add_request_num);
        change_request_num=(TextView) findViewById(R.id.change_request_num);
        remove_request_num=(TextView) findViewById(R.id.remove_request_num);
        mMy_reservation_list.setOnItemClickListener(this);
        mHome_spotfire.setOnClickListener(this);
        mProfile_edit_layout.setOnClickListener(this);
        show_more_reservation.setOnClickListener(this);
        home_add_layout.setOnClickListener(this);
        home_change_layout.setOnClickListener(this);
        home_remove_layout.setOnClickListener(this);
        add_reservation_layout.setOnClickListener(this);
        add_service_call.setOnClickListener(this);
        service_num.setOnClickListener(this);
        mReservationData = new ArrayList<>();
        initNotificationBadgeView();
    }

    /**
     * Each branch either returns (the service call, which launches its own screen or asks for
     * permission, and unknown ids) or leaves an Intent for the single startActivity at the end. A
     * new case must do one or the other.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
           case R.id.add_service_call:
               addNewServiceCall();
               return;
            case R.id.add_reservation_layout:
                MyApplication.recordAnalyticsEvent("Add Reservation(new home tab)");
                // This local variable shadows the field of the same name, so the reservation query
                // window is not changed by this click.
                long startTimeLong = OSTimeUtil.getHourTimeFromNow(1);
                intent = new Intent(getActivity(), ReservationCreateActivity.class);
                intent.putExtra("com.braverel.pivot.ui.reservation.START_TIME_INTENT_KEY", startTimeLong);
                break;
            case R.id.profile_edit_layout:
                MyApplication.recordAnalyticsEvent("View User Profile(new home tab)");
                intent = new Intent(getActivity(), ProfileActivity.class);
                break;
            case R.id.service_num:
                MyApplication.recordAnalyticsEvent("View Scheduled Service calls(new home tab)");
                intent = new Intent(getActivity(),MyServiceOrderActivity.class);
                break;
            case R.id.home_spotfire:
                MyApplication.recordAnalyticsEvent("View Analytics(new home tab)");
                intent = new Intent(getActivity(), SpotFireActivity.class);
                break;
            case R.id.show_more_reservation:
                MyApplication.recordAnalyticsEvent("View My Reservations(new home tab)");
                intent = new Intent(getActivity(), MyReservationsActivity.class);
                break;
            case R.id.home_add_layout:
                MyApplication.recordAnalyticsEvent("View My ARC Requests(new home tab)");
                intent = new Intent(getActivity(), MyADCRequestActivity.class);
                intent.putExtra("view_existing_requests_type", ADC_REQUEST_TYPE_ADD);
                break;
            case R.id.home_change_layout:
                MyApplication.recordAnalyticsEvent("View My ARC Requests(new home tab)");
                intent = new Intent(getActivity(), MyADCRequestActivity.class);
                intent.putExtra("view_existing_requests_type", ADC_REQUEST_TYPE_CHANGE);
                break;
            case R.id.home_remove_layout:
                MyApplication.recordAnalyticsEvent("View My ARC Requests(new home tab)");
                intent = new Intent(getActivity(), MyADCRequestActivity.class);
                intent.putExtra("view_existing_requests_type", ADC_REQUEST_TYPE_REMOVE);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // called, so neither the notification action nor the search hiding would appear.
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the home menu, pushes any unread count already known into the badge, and replaces
     * the notification item's view with the badge layout.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_homepage, menu);
        this.mNotificationMenu = menu.findItem(R.id.action_notification);
        if (this.notificationBadgeView != null) {
            this.notificationBadgeView.setText(formatBadgeNumber(this.notificationUnReadNumber));
        }
        this.mNotificationMenu.setActionView(notificationLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Nulls the static view references so they do not keep the destroyed view hierarchy reachable
     * through the class.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mHome_spotfire = null;
        this.notificationLayout = null;
        this.mProfile_edit_layout = null;
        this.add_service_call=null;
    }

    /**
     * Passes the tapped reservation as a Parcelable to the details screen. TabletCompat chooses
     * between the details activity and fragment.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.braverel.pivot.ui.reservation.RESERVATION_RESULT_KEY", mReservationData.get(position));
        TabletCompat.startNextScreen(getActivity(), ReservationDetailsViewActivity.class,  ReservationDetailsViewFragment.class, bundle);
    }

    /**
     * Opens notifications for the notification item and returns false for any other item, which
     * leaves other items to other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notification) {
            MyApplication.recordAnalyticsEvent("View Notifications(new home tab)");
            startActivity(new Intent(getActivity(), NotificationActivity.class));
            return super.onOptionsItemSelected(item);
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.search_item);
        if (menuItem != null) {
            menuItem.setEnabled(false);
            menuItem.setVisible(false);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onResume() {
        // Refreshes on every resume, so returning from a reservation, profile or request screen
        // shows current counts and lists.
        super.onResume();
        refreshMyReservations();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts both network requests and then sets section visibility from the user's permissions.
     * Results arrive later in requestSuccess.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void refreshMyReservations() {
        initHeaderView();
        GetUserDashboard getUserDashboard=new GetUserDashboard(getActivity());
        getUserDashboard.setHttpRequestListener(this);
        // The dashboard task uses plain execute(), while the reservations task runs on
        // THREAD_POOL_EXECUTOR, so the two requests can run at the same time.
        getUserDashboard.execute();
        Calendar currentCalendar = Calendar.getInstance();
        // Moves to the end of the last day of the current month. For example, a refresh on day 10
        // of a 30-day month at 14:00 gives a window from now to the end of day 30.
        currentCalendar.set(Calendar.DATE, currentCalendar.getActualMaximum(Calendar.DATE));
        currentCalendar.set(Calendar.HOUR_OF_DAY, currentCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        currentCalendar.set(Calendar.MINUTE, currentCalendar.getActualMaximum(Calendar.MINUTE));
        currentCalendar.set(Calendar.SECOND, currentCalendar.getActualMaximum(Calendar.SECOND));
        currentCalendar.set(Calendar.MILLISECOND, currentCalendar.getActualMaximum(Calendar.MILLISECOND));
        startTimeLong = System.currentTimeMillis();
        endTimeLong = currentCalendar.getTimeInMillis();
        // Asks for at most LIMIT_SIZE_6 of the user's reservations in that window, with the
        // remaining arguments fixed as shown.
        GetReservationsOfMy getReservationsOfMy = new GetReservationsOfMy(MyApplication.getContext(),startTimeLong, endTimeLong, false, LIMIT_SIZE_6,"",false,false);
        getReservationsOfMy.setHttpRequestListener(this);
        getReservationsOfMy.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Every branch below sets both states explicitly, so a permission change between resumes
        // shows up on the next refresh.
        if(!UserManager.getInstance().isAllowReservation()){
            line1.setVisibility(View.GONE);
            my_reservations_layout.setVisibility(View.GONE);
        }else{
            line1.setVisibility(View.VISIBLE);
            my_reservations_layout.setVisibility(View.VISIBLE);
        }

        // The service call section and its divider are hidden when isServiceDataHidden returns true
        // and shown when it returns false.
        if(UserManager.getInstance().isServiceDataHidden()){
            line0.setVisibility(View.GONE);
            service_call_layout.setVisibility(View.GONE);
        }else{
            line0.setVisibility(View.VISIBLE);
            service_call_layout.setVisibility(View.VISIBLE);
        }

        // Without ARC permission, the ARC section and its divider are hidden, and the three
        // request tiles are dimmed to 0.2 alpha and made non-clickable. The else branch restores
        // full alpha and clickability.
        if(!UserManager.getInstance().isAllowARCRequest()){
            line2.setVisibility(View.GONE);
            adc_request_layout.setVisibility(View.GONE);
            add_text.setAlpha(0.2f);
            add_icon.setAlpha(0.2f);
            add_request_num.setAlpha(0.2f);
            home_add_layout.setClickable(false);

            change_text.setAlpha(0.2f);
            change_icon.setAlpha(0.2f);
            change_request_num.setAlpha(0.2f);
            home_change_layout.setClickable(false);

            remove_request_num.setAlpha(0.2f);
            remove_text.setAlpha(0.2f);
            remove_icon.setAlpha(0.2f);
            home_remove_layout.setClickable(false);
        }else{
            line2.setVisibility(View.VISIBLE);
            adc_request_layout.setVisibility(View.VISIBLE);
            add_text.setAlpha(1f);
            add_icon.setAlpha(1f);
            add_request_num.setAlpha(1f);
            home_add_layout.setClickable(true);

            change_text.setAlpha(1f);
            change_icon.setAlpha(1f);
            change_request_num.setAlpha(1f);
            home_change_layout.setClickable(true);

            remove_request_num.setAlpha(1f);
            remove_text.setAlpha(1f);
            remove_icon.setAlpha(1f);
            home_remove_layout.setClickable(true);
        }
        formatDataTest();
    }

    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> task, int code, String message) {
        if (task instanceof GetReservationsOfMy) {
        }
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
        if (task instanceof GetReservationsOfMy) {
        }
    }

    /**
     * Handles both request types after the base class has processed the result. The reservations
     * branch rebuilds the list and the dashboard branch fills the counters and the badge.
     */
    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object obj) {
        super.requestSuccess(task, obj);
        if (task instanceof GetReservationsOfMy) {
            GetReservationResponse response = (GetReservationResponse) obj;
            // Compares the locally stored reservations for the same startTimeLong/endTimeLong
            // window against the server list before that list is shown.
            Utils.checkLocalReservation(ReservationManager.getInstance().getMyReservationFromDb(startTimeLong, endTimeLong), response.getReservations());
            mReservationData = response.getReservations();
            // A new adapter is built on every response, and the list height is then fixed to its
            // rows because the list sits inside a ScrollView.
            mAdapter = new MyReservationAdapter(getActivity(), mReservationData);
            mMy_reservation_list.setAdapter(mAdapter);
            setListViewHeightBasedOnChildren(mMy_reservation_list);
            ThreadUtils.runOnUiThread(new Runnable() {
                public void run() {
                    mAdapter.refreshData(mReservationData);
                    // A non-empty list shows the rows and "show more". An empty one shows the
                    // no-reservation text and the add-reservation shortcut instead.
                    if(mReservationData.size() != 0) {
                            mMy_reservation_list.setVisibility(View.VISIBLE);
                            home_no_reservation.setVisibility(View.GONE);
                            show_more_reservation.setVisibility(View.VISIBLE);
                            add_reservation_layout.setVisibility(View.GONE);
                    } else {
                        mMy_reservation_list.setVisibility(View.GONE);
                        home_no_reservation.setVisibility(View.VISIBLE);
                        add_reservation_layout.setVisibility(View.VISIBLE);
                        show_more_reservation.setVisibility(View.GONE);
                    }
                }
            });
        }else if(task instanceof GetUserDashboard){
            MyEquipmentRequestCountResponse myEquipmentRequestCountResponse = (MyEquipmentRequestCountResponse) obj;
            // Counts are applied only when the response error code is 0. Any other code leaves the
            // previous values on screen.
            if(myEquipmentRequestCountResponse.getErrorCode()==0){
                final TypedItems serviceList=myEquipmentRequestCountResponse.getServiceCall();
                final TypedItems ArcRequestList=myEquipmentRequestCountResponse.getArcRequest();
                final NotificationDashboard notificationDashboard=myEquipmentRequestCountResponse.getNotifications();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Each count comes from the typed-items map under "ADD", "CHANGE" or
                        // "DELETE", then its "TotalCount" entry. For example, a TotalCount of 3
                        // shows "3" followed by the requests string.
                        add_request_num.setText(((Map) ArcRequestList.getTypedItems().get("ADD")).get("TotalCount")+" "+getString(R.string.requests));
                        change_request_num.setText(((Map) ArcRequestList.getTypedItems().get("CHANGE")).get("TotalCount") +" " + getString(R.string.requests));
                        remove_request_num.setText(((Map) ArcRequestList.getTypedItems().get("DELETE")).get("TotalCount") + " " + getString(R.string.requests));
                        service_num.setText(((Map) serviceList.getTypedItems().get("UPCOMING")).get("TotalCount") + "");
                        // Stored in the field so a menu created later also gets the count through
                        // onCreateOptionsMenu.
                        notificationUnReadNumber= notificationDashboard.getUnReadNumber();


                        if (notificationBadgeView != null) {
                            notificationBadgeView.setText(HomePage.formatBadgeNumber(notificationUnReadNumber));
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets the list height to the sum of the measured row heights plus one divider between each
     * pair of rows. For example, three rows of 80 px with 2 px dividers give 240 + 2 × 2 = 244 px.
     * A list without an adapter is left unchanged.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter == null) {
                return;
            }

            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                // Measuring with 0, 0 (unspecified) lets each row report its natural height before
                // it is attached.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
    }
}
