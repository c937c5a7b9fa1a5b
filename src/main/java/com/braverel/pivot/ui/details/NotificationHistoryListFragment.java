/*
 * Lists the history of one notification group for one piece of equipment. onCreate reads the
 * equipment id, group id and type from the arguments. It fills the shared list from TagManager's
 * cached latest notifications and starts one server request. init then hooks the list view and the
 * load-more layout to that same adapter. requestSuccess swaps the cached items for the server's
 * history and turns load-more off, while requestError and networkOffline only stop the spinner.
 * Each row shows a type-specific description and the post time.
 */
package com.braverel.pivot.ui.details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.LocationChangeNotification;
import com.braverel.pivot.data.model.OSPNotification;
import com.braverel.pivot.data.model.PMDateChangedNotification;
import com.braverel.pivot.data.model.ServiceCallStatusChangedNotification;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetNotificationHistory;
import com.braverel.pivot.data.parser.response.GetNotificationHistoryResponse;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.widgets.ListViewLayoutManager;
import com.braverel.pivot.ui.widgets.LoadMoreRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one notification group's history for one piece of equipment, seeded from the locally
 * cached latest notifications and replaced by the whole history the server sends.
 */
public class NotificationHistoryListFragment extends HttpRequestFragment implements LoadMoreRefreshLayout.OnLoadMoreListener {
    /**
     * Argument keys read in onCreate, which needs a non-null arguments Bundle; a missing string
     * key gives null and a missing type gives 0.
     */
    public static final String EQUIPMENT_ID_INTENT_KEY     = "com.braverel.pivot.ui.details.EQUIPMENT_ID_INTENT_KEY";
    public static final String NOTIFICATION_GROUP_ID_INTENT_KEY     = "com.braverel.pivot.ui.details.NOTIFICATION_GROUP_ID_INTENT_KEY";
    public static final String NOTIFICATION_TYPE_INTENT_KEY     = "com.braverel.pivot.ui.details.NOTIFICATION_TYPE_INTENT_KEY";

    /**
     * Backing list of mAdapter: ArrayAdapter keeps this list itself, so clear and addAll on the
     * adapter change it too, and retrieveNotificationFromServer reads it.
     */
    private List<OSPNotification> mNotifications;
    private ListView mListView;
    private NotificationHistoryListAdapter mAdapter;
    private String mEquipmentId;
    private String mNotificationGroupId;
    /**
     * Group type sent with the history request; 0 when the argument is absent.
     */
    private int mNotificationType;

    /**
     * Starts true so the first scroll to the bottom asks for more; false once the history came.
     */
    private boolean mHasMore = true;

    /**
     * Set in init; the request callbacks use it to stop the load-more spinner.
     */
    private LoadMoreRefreshLayout mLoadMoreLayout = null;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.notification_history_list_fragment;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mLoadMoreLayout = (LoadMoreRefreshLayout) findViewById(R.id.notification_history_list_load_more_view);
        // Pull-down refresh is off, so only pulling up at the end of the list triggers onLoadMore.
        mLoadMoreLayout.setNeedRefresh(false);
        mLoadMoreLayout.setOnLoadMoreListener(this);
        ListViewLayoutManager layoutManager = new ListViewLayoutManager(getContext());
        mLoadMoreLayout.setLayoutManager(layoutManager);

        mListView = (ListView)findViewById(R.id.notification_history_list_view);
        // mAdapter is built in onCreate, which comes before the view exists, so the list gets the
        // seeded rows here.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {
        super.networkOffline(task);
        // Clears the spinner when offline; mHasMore is still true, so a later pull-up can try
        // again.
        mLoadMoreLayout.setLoadingMore(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained instance keeps the list and adapter across a configuration change, and
        // onCreate is not run again for it.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        mNotifications = new ArrayList<>();

        mEquipmentId = arguments.getString(EQUIPMENT_ID_INTENT_KEY);
        mNotificationGroupId = arguments.getString(NOTIFICATION_GROUP_ID_INTENT_KEY);
        mNotificationType = arguments.getInt(NOTIFICATION_TYPE_INTENT_KEY);

        // Seeds the list with the locally cached latest notifications so rows show before the
        // server answers; a null result leaves it empty.
        List<OSPNotification> notifications = TagManager.getInstance().getLatestNotificationOfGroup(mEquipmentId, mNotificationGroupId);
        if(notifications != null) {
            mNotifications.addAll(notifications);
        }

        mAdapter = new NotificationHistoryListAdapter(getContext(), mNotifications);

        // Only a fresh start asks the server; a restore from saved state relies on the list seeded
        // above.
        if(savedInstanceState == null) {
            retrieveNotificationFromServer();
        }
    }

    @Override
    public void onLoadMore() {
        // Once the history has come, mHasMore is false, so later pull-ups start no request.
        if(mHasMore) {
            retrieveNotificationFromServer();
        }
    }

    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> task, int responseCode, String error) {
        super.requestError(task, responseCode, error);
        // Stops the spinner on failure; mHasMore stays true, so the next pull-up retries.
        mLoadMoreLayout.setLoadingMore(false);
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object response) {
        super.requestSuccess(task, response);
        mLoadMoreLayout.setLoadingMore(false);
        // The cast assumes the finished task is a GetNotificationHistory, the only request this
        // fragment starts.
        List<OSPNotification> notifications = ((GetNotificationHistoryResponse)response).getNotifications();
        // A null or empty page adds nothing.
        if(notifications != null && !notifications.isEmpty()) {
            // The history holds the cached latest ones too, so it replaces them.
            mAdapter.clear();
            // clear empties mNotifications as well, so the list ends with only the server's items;
            // for example, 2 cached plus a 5-item reply leaves 5 rows.
            mAdapter.addAll(notifications);
        }
        // Set even for an empty reply, so one answer ends paging.
        mHasMore = false;
        // Nothing more can come, so a later pull-up shows no spinner.
        mLoadMoreLayout.setNeedLoadMore(false);
    }

    /**
     * The paging cursor is the id of the last item held, or the empty string when the list is
     * empty. For example, with three items the cursor comes from index 2. The history is asked for
     * by the group's type, so an empty list asks too.
     */
    private void retrieveNotificationFromServer() {
        String epochMillis = StrUtil.EMPTYSTRING;
        if(!mNotifications.isEmpty()) {
            epochMillis = mNotifications.get(mNotifications.size() - 1).getNotificationId();
        }
        // The request carries the equipment id and the group's type, and this fragment as listener
        // gets the result in requestSuccess or requestError.
        GetNotificationHistory task = new GetNotificationHistory(getContext(), mEquipmentId, mNotificationType);
        task.setHttpRequestListener(this);
        task.execute();
    }

    /**
     * Adapter over mNotifications; getView inflates its own row layout instead of the resource id
     * passed to super.
     */
    private class NotificationHistoryListAdapter extends ArrayAdapter<OSPNotification> {

        public NotificationHistoryListAdapter(Context context, List<OSPNotification> users) {
            super(context, -1, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.notification_list_row_child_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.renderView((OSPNotification)getItem(position));
            return convertView;
        }
    }

    /**
     * Holds one row's two text views and fills them from a notification.
     */
    private class ViewHolder {
        TextView textSub;
        TextView textTime;

        ViewHolder(View view) {
            textSub = (TextView) view.findViewById(R.id.text_view_notification_list_sub_item);
            textTime = (TextView) view.findViewById(R.id.text_view_notification_list_time);
        }

        void renderView(OSPNotification notification) {
            // Stays empty for any type outside 1 to 3, leaving the row's description blank.
            String description = StrUtil.EMPTYSTRING;

            // 1: location changed, 2: PM date changed, 3: service call status changed
            switch (notification.getNotificationType()) {
                case 1: {
                    // The cast requires type 1 notifications to be LocationChangeNotification
                    // objects; any other class throws ClassCastException.
                    LocationChangeNotification locationNotification = (LocationChangeNotification) notification;
                    description = getContext().getString(R.string.followed_notification_location_changed_desc,
                            locationNotification.getPreviousLocationName(),
                            locationNotification.getNewLocationName());
                    break;
                }
                case 2: {
                    PMDateChangedNotification pmNotification = (PMDateChangedNotification) notification;
                    long nextPM = pmNotification.getNextPM();
                    // A next-PM time above 0 is shown in the message; 0 or less uses the text
                    // without a date.
                    if (nextPM > 0) {
                        description = getContext().getString(R.string.followed_notification_pm_date_changed_with_time_desc,
                                OSTimeUtil.formatLocaleDateTime("MMddyyyy", nextPM));
                    }
                    else {
                        description = getContext().getString(R.string.followed_notification_pm_date_changed_desc);
                    }
                    break;
                }
                case 3:
                {
                    ServiceCallStatusChangedNotification statusNotification = (ServiceCallStatusChangedNotification) notification;
                    description = getContext().getString(R.string.followed_notification_serviceCall_status_changed_desc,
                            statusNotification.getPreviousStateName(),
                            statusNotification.getNewStateName());
                    break;
                }
            }

            textSub.setText(description);
            // The post time comes from getNotificationTime for every type.
            textTime.setText(getContext().getString(R.string.followed_notification_post_time,
                                                                       OSTimeUtil.formatLocaleDateTime("yyyyMMddhhmma", notification.getNotificationTime())));
        }
    }
}
