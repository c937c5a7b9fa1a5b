/*
 * Loads service calls page by page into a list, either for one piece of equipment (split by type
 * and a boolean tab filter) or, when requestType is 1, for the current user's id from UserManager.
 * onCreate reads the arguments and any saved state and builds the adapter, init wires the list and
 * the refresh/load-more layout, and onResume sends the first request. Each request is an HTTP task
 * that reports back through the request callbacks here; requestSuccess hands rows to
 * setServiceCallsList and then finishLoadingData clears the busy flags. Tapping a row fetches that
 * call's details and opens the details screen.
 */
package com.braverel.pivot.ui.details;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.SharingDataManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.adapter.ServiceCallsListAdapter;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.ServiceCallData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetMyServiceCallList;
import com.braverel.pivot.data.parser.GetServiceCallDetails;
import com.braverel.pivot.data.parser.GetServiceCallList;
import com.braverel.pivot.data.parser.response.GetMyServiceCallListResponse;
import com.braverel.pivot.data.parser.response.GetServiceCallListResponse;
import com.braverel.pivot.data.parser.response.GetSingleServiceCallResponse;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.widgets.ListViewLayoutManager;
import com.braverel.pivot.ui.widgets.LoadMoreRefreshLayout;
import com.braverel.pivot.ui.widgets.swipeRefreshLayout.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * ServiceCallsListFragment which belongs to {@link ServiceCallsFragment} works as a child fragment. Display a list
 * of service calls; the request that is sent is decided by requestType.
 */
public class ServiceCallsListFragment extends HttpRequestFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, LoadMoreRefreshLayout.OnLoadMoreListener  {

    private Context mContext;
    /* refresh and load function*/
    private LoadMoreRefreshLayout mLoadRefreshLayout;
    private ListView mListView;
    private ListViewLayoutManager mLayoutManager;

    /**
     * Key to save upcoming list
     */
    private final String KEY_SERVICE_CALL_LIST = "serviceCallsList";
    private final String KEY_IS_FORCE_REFRESH = "isForceRefresh";
    private final String KEY_LAST_SERVICE_CALL = "lastServiceCall";
    private final String KEY_NO_MORE_SERVICE_CALL = "isNoMoreServiceCalls";
    private final String KEY_PAGE_INDEX = "pageIndex";
    private final String KEY_SESSION_TIMESTAMP = "sessionTimestamp";
    private static final String KEY_REQUEST_TYPE = "requestType";

	/**
	 * Taken from the tab's arguments: false for the first tab, true for the second, as set by
	 * ServiceCallsFragment's generateBundle; it is sent with equipment requests and picks the
	 * share subject and the adapter mode.
	 */
	private boolean mServiceCallFilter;
    /**
     * EquipmentData Object whose detail will be followed by
     */
	private EquipmentData mEquipData;
	/**
	 * Stays empty when no equipment data is passed; it is used only in share subjects.
	 */
	private String mEquipmentTag = "";
	private String mServiceCallType;

    /**
     * Id of the last row received; equipment requests send it to ask for the calls after it, and
     * refresh or resume set it back to an empty string to start from the top.
     */
    private String lastServiceCallId = StrUtil.EMPTYSTRING;
    /**
     * Set while a pull-to-refresh or load-more request runs so requestStarted skips the progress
     * dialog; cleared by finishLoadingData.
     */
    private boolean isRefresh = false;
    /**
     * True only during a load-more request; it makes setServiceCallsList append instead of replace
     * and lets noMoreServiceCalls show its toast.
     */
    private boolean isLoadingMore = false;
    /**
     * whether to force refresh the service call list on resume
     */
    private boolean isForceRefresh = true;
    /**
     * Once true, onLoadMore stops fetching; only onRefresh sets it back to false.
     */
    private boolean isNoMore = false;
    /**
     * A page shorter than this marks the end of the list.
     */
    private int mPageSize = 10;
    /**
     * Page number for the user's own calls; sent as is and raised by one after each response
     * without an error code, so the first request asks for page 0.
     */
    private int pageIndex = 0;
    private ServiceCallsListAdapter mAdapterUpcoming;
    /**
     * Shared with the adapter and saved across recreation; onCreate replaces it with the restored
     * list before the adapter is built, so the adapter receives the restored rows.
     */
    private ArrayList<ServiceCallData> mServiceCallData = new ArrayList<ServiceCallData>();
    /**
     * To distinguish the type of ServiceCall Fragment is involved
     */
    private int requestType = 0;
    /**
     * filter of initial session used to access "My Service Calls" APIs
     */
	private Long sessionTimestamp= null;
	/**
     * Obtain a instance of ServiceCallsListFragment
     * @param type request type
     */

	public static ServiceCallsListFragment getInstance(int type) {

		// A type of 1 selects the user's own calls; any other value selects calls for the
		// equipment in the arguments.
		Bundle args = new Bundle();
        // Kept in the arguments too, so a fragment the system recreates keeps its type.
        args.putInt(KEY_REQUEST_TYPE, type);
        ServiceCallsListFragment fragment = new ServiceCallsListFragment();
        fragment.setArguments(args);

        // Also set on the field; onCreate reads the argument, falling back to this field when the
        // key is absent.
        fragment.setRequestType(type);

		return fragment;
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.details_upcoming_current_device;
	}

	@Override
	protected void init(Bundle savedInstanceState) {

        //Enable options menu
        setHasOptionsMenu(true);

		mLoadRefreshLayout = (LoadMoreRefreshLayout) findViewById(R.id.load_refresh_layout);
		// mLayoutManager and mAdapterUpcoming are built in onCreate, so onCreate must have run
		// before init.
		mLoadRefreshLayout.setLayoutManager(mLayoutManager);
		mLoadRefreshLayout.setOnLoadMoreListener(this);
        mLoadRefreshLayout.setOnRefreshListener(this);

		mListView = (ListView) findViewById(R.id.listview_upcoming_current_device);
		mListView.setEmptyView(findViewById(R.id.upcoming_textview_no_item));
		mListView.setAdapter(mAdapterUpcoming);
		mListView.setOnItemClickListener(this);
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {
        // Stops both indicators and marks the list as ended, so load-more does nothing until a
        // pull-to-refresh clears isNoMore.
        finishLoadingData();
        isNoMore = true;

        super.networkOffline(task);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the rows and paging position; since isForceRefresh is normally saved as
            // false after the first resume, a recreated fragment shows the restored rows without
            // refetching.
            isForceRefresh = (boolean) savedInstanceState.getBoolean(KEY_IS_FORCE_REFRESH);
            mServiceCallData = savedInstanceState.getParcelableArrayList(KEY_SERVICE_CALL_LIST);
            lastServiceCallId = savedInstanceState.getString(KEY_LAST_SERVICE_CALL);
            isNoMore = (boolean) savedInstanceState.getBoolean(KEY_NO_MORE_SERVICE_CALL);
            pageIndex = savedInstanceState.getInt(KEY_PAGE_INDEX);
            // The timestamp is saved only when set, so a missing key keeps it null and the next
            // request sends no timestamp.
            if (savedInstanceState.containsKey(KEY_SESSION_TIMESTAMP)) {
                sessionTimestamp = savedInstanceState.getLong(KEY_SESSION_TIMESTAMP);
            }
        }
		mContext = getActivity();
		mLayoutManager = new ListViewLayoutManager(getContext());

		Bundle args = getArguments();
		// Arguments built by ServiceCallsFragment's tabs carry no request type, so those lists
		// keep the default 0 and load equipment calls.
		requestType = args.getInt(KEY_REQUEST_TYPE, requestType);
		mEquipData = (EquipmentData)args.getSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA");
		if (mEquipData != null) {
            mEquipmentTag = mEquipData.getmPkiTag();
        }

		mServiceCallFilter = args.getBoolean(ServiceCallsFragment.KEY_SERVICE_CALL_FILTER);
		mServiceCallType = args.getString(ServiceCallsFragment.KEY_SERVICE_CALL_TYPE);

		// Only the Scheduled type with the second-tab filter passes true to the adapter; every
		// other combination passes false.
		if("com.braverel.ui.details.SCHEDULED".equals(mServiceCallType)&&mServiceCallFilter == true){
			mAdapterUpcoming = new ServiceCallsListAdapter(getActivity(), mServiceCallData, true);
		}else{
			mAdapterUpcoming = new ServiceCallsListAdapter(getActivity(), mServiceCallData, false);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share_menu, menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Request the selected item's details
        ServiceCallData serviceCallItem = (ServiceCallData) parent.getAdapter().getItem(position);
        // Details are fetched by the row's service order id; the result arrives in requestSuccess,
        // which opens the details screen.
        GetServiceCallDetails getServiceCallDetailsTask = new GetServiceCallDetails(mContext, serviceCallItem.getServiceOrderId());
        getServiceCallDetailsTask.setHttpRequestListener(this);
        getServiceCallDetailsTask.execute();
	}

    @Override
    public void onLoadMore() {
        if (!isNoMore) {
            // isRefresh is set as well so the progress dialog stays hidden while the layout's own
            // load-more indicator shows.
            isRefresh = true;
            isLoadingMore = true;
            getServiceCalls();
        }else {
            // With nothing left to fetch, only the load-more indicator is hidden.
            mLoadRefreshLayout.setLoadingMore(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.upcoming_history_share) {
            // Sharing needs at least one row; otherwise an error dialog is shown.
            if (mServiceCallData != null && !mServiceCallData.isEmpty()) {
                String subjectText = "";

                // Example: a Scheduled first-tab list for tag T gives the one-tag subject text
                // followed by T, and a History PM-only list gives the history text, then T, " - "
                // and the PM-only text; any other type leaves the subject empty.
                if("com.braverel.ui.details.SCHEDULED".equals(mServiceCallType)){
                    if(!mServiceCallFilter){
                        subjectText =  getString(R.string.scheduled_sharing_for_one_tag);
                    }else{
                        subjectText =  getString(R.string.scheduled_sharing_for_nearby_tags);
                    }
                    subjectText += mEquipmentTag;
                }else if ("com.braverel.ui.details.HISTORY".equals(mServiceCallType)){
                    String typeOfCalls = getString(R.string.history_sharing_type_all_calls);
                    if(mServiceCallFilter){
                        typeOfCalls = getString(R.string.history_sharing_type_pm_only);
                    }
                    subjectText = getString(R.string.history_sharing_content)+ mEquipmentTag + " - " + typeOfCalls;
                }

                SharingDataManager<ServiceCallData> sharingDataManager = new SharingDataManager<ServiceCallData>(
                        1,
                        subjectText,
                        mServiceCallData,
                        null,
                        getActivity());
                sharingDataManager.sendSharingData();
            } else {
                showAlertDialog(R.string.alertbox_title_error, R.string.share_app_content_no_data_text);
            }
        }

        // Returns false for every item, including after the share item is handled.
        return false;
    }

	@Override
    public void onRefresh() {
        // Ignored while a load-more request runs; the refresh indicator is not started.
        if (isLoadingMore) {
            return;
        }

        mLoadRefreshLayout.setRefreshing(true);

        // Clearing the last id, page index and session restarts paging from the top of the list.
        lastServiceCallId = "";
        pageIndex = 0;
        sessionTimestamp = null;
        isRefresh = true;
        isNoMore = false;
        getServiceCalls();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onResume() {
        super.onResume();
        // Runs once per instance: the first resume loads the first page with the progress dialog,
        // since isRefresh is false, and later resumes keep the current rows; pageIndex and
        // sessionTimestamp are not reset here.
        if (isForceRefresh) {
            lastServiceCallId = "";
			getServiceCalls();
			isForceRefresh = false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        // Saved with the list so a recreated fragment neither refetches nor loses its paging
        // position.
        outState.putBoolean(KEY_IS_FORCE_REFRESH, isForceRefresh);
        outState.putParcelableArrayList(KEY_SERVICE_CALL_LIST, mServiceCallData);
        outState.putString(KEY_LAST_SERVICE_CALL, lastServiceCallId);
        outState.putBoolean(KEY_NO_MORE_SERVICE_CALL, isNoMore);
        outState.putInt(KEY_PAGE_INDEX, pageIndex);
        if (sessionTimestamp != null) {
            outState.putLong(KEY_SESSION_TIMESTAMP, sessionTimestamp);
        }
	}

	@Override
    protected void requestError(BaseHttpRequestTask<?, ?> task, int originStatusCode, String errMsg) {
        // As with networkOffline, a failed request ends paging until the next refresh.
        finishLoadingData();
        isNoMore = true;

        super.requestError(task, originStatusCode, errMsg);
    }

	@Override
	protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
		// The dialog appears only for these three task types and only when no refresh or load-more
		// is running, so the first load and row taps show it.
		if ((task instanceof GetServiceCallList || task instanceof GetServiceCallDetails || task instanceof GetMyServiceCallList) && !isRefresh) {
			// Show progress dialog when starting
			showProgressDialog(R.string.retrieving_data_async_task_dialog_text);
		}
    }

	@Override
	protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object result) {
		super.requestSuccess(task, result);
		if (task instanceof GetServiceCallList) {
            GetServiceCallListResponse response = (GetServiceCallListResponse) result;
            // A response with a non-zero error code leaves the list unchanged but still reaches
            // finishLoadingData below.
            if(response != null&&response.getErrorCode()==0){
                setServiceCallsList(response.getServiceCallList());
            }
        }else if(task instanceof GetMyServiceCallList){
            // The page index goes up only on a response without an error code.
            GetMyServiceCallListResponse response = (GetMyServiceCallListResponse) result;
            if(response != null&&response.getErrorCode()==0){
                pageIndex++;
                setServiceCallsList(response.getmServiceCallList());
                // The response's timestamp is sent with every later page request until a refresh
                // clears it.
                sessionTimestamp = response.getSessionTimestamp();
            }
        }else if(task instanceof GetServiceCallDetails){
			GetSingleServiceCallResponse response = (GetSingleServiceCallResponse) result;
			if(response != null&&response.getErrorCode()==0){
				// Show the selected call in the details page
				ServiceCallData call = response.getSingleCall();
				Bundle bundle = new Bundle();
				bundle.putParcelable("com.braverel.pivot.ui.details.ServiceCallDetailsActivity.DETAILS", call);

				// Pass on the type of service call shown by this list
                bundle.putString("com.braverel.pivot.ui.details.ServiceCallDetails.SERVICE_CALL_TYPE", mServiceCallType);
                TabletCompat.startNextScreen(getActivity(),
                        ServiceCallDetailsActivity.class,
                        ServiceCallDetails.class,
                        bundle,
                        "serviceCallDetails",
                        R.string.title_service_call);
			}
			// The details branch returns here and skips finishLoadingData, leaving the refresh
			// flags as they were.
			return;
		}else{
			return;
		}
		// Reached only by the two list task types, after a response with or without an error code.
		finishLoadingData();
    }

    /**
     * Builds the five positional request parameters; their order and meaning differ by
     * requestType.
     */
    private void getServiceCalls() {
        if (requestType != 1) {
            String[] serviceCallInfo = new String[5];
            if (mEquipData != null) {
                // Without equipment data, slot 0 stays null.
                serviceCallInfo[0] = mEquipData.getmEquipmentId();
            }
            // Get service calls with lastServiceCallId or from top of list if not specified
            serviceCallInfo[1] = Boolean.toString(mServiceCallFilter);
            serviceCallInfo[2] = Integer.toString(mPageSize);
            serviceCallInfo[3] = lastServiceCallId;
            if("com.braverel.ui.details.SCHEDULED".equals(mServiceCallType)){
                // Scheduled sends 2 and History sends 1 in the last slot; any other type leaves it
                // null.
                serviceCallInfo[4] = Integer.toString(2);
            }else if ("com.braverel.ui.details.HISTORY".equals(mServiceCallType)){
                serviceCallInfo[4] = Integer.toString(1);
            }
            getServiceCalls(serviceCallInfo);
        }else{
            String[] serviceCallInfo = new String[5];
            serviceCallInfo[0] = UserManager.getInstance().getUserIdAsString();
            serviceCallInfo[1] = Integer.toString(mPageSize);
            serviceCallInfo[2] = Integer.toString(pageIndex);
            serviceCallInfo[3] = Integer.toString(2);
            // Null on the first page or after a refresh.
            serviceCallInfo[4] = sessionTimestamp != null ? Long.toString(sessionTimestamp) : null;
            getServiceCalls(serviceCallInfo);
        }
    }

    private void getServiceCalls(String[] serviceCallInfo){
        BaseHttpRequestTask<String, Void> getServiceCallsListTask = null;
        if(requestType != 1){
            getServiceCallsListTask = new GetServiceCallList(mContext);
        }else{
            getServiceCallsListTask = new GetMyServiceCallList(mContext);
        }
        getServiceCallsListTask.setHttpRequestListener(this);
        // Runs on the shared thread pool, so list requests run in parallel instead of waiting in
        // AsyncTask's default serial queue.
        getServiceCallsListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serviceCallInfo);
    }

    public void setRequestType(int mRequestType){
        this.requestType = mRequestType;
    }

    /**
     * Replaces the rows on a first load or refresh and appends them on load-more. Example with
     * mPageSize 10: a page of 7 calls sets isNoMore, and the 7th call's id becomes
     * lastServiceCallId for the next request.
     */
    public void setServiceCallsList(ArrayList<ServiceCallData> serviceCallDataList) {
        if (serviceCallDataList != null && !serviceCallDataList.isEmpty()) {
            final int serviceCallsSize = serviceCallDataList.size();
            if (mPageSize > serviceCallsSize) {
                noMoreServiceCalls();
            }

            if (!isLoadingMore) {
                mServiceCallData.clear();
            }

            lastServiceCallId = serviceCallDataList.get(serviceCallsSize - 1).getServiceOrderId();
            mServiceCallData.addAll(serviceCallDataList);
            mAdapterUpcoming.refreshData(mServiceCallData);
            mListView.setVisibility(View.VISIBLE);
        }else {
            // A refresh or first load that finds nothing empties the list.
            if (!isLoadingMore) {
                mServiceCallData.clear();
                mAdapterUpcoming.refreshData(mServiceCallData);
            }
            // An empty page always ends paging, whether it came from a first load or from
            // load-more.
            noMoreServiceCalls();
        }
    }

    private void finishLoadingData() {
        // Clears both indicators and both flags; it runs after setServiceCallsList, which still
        // reads isLoadingMore.
        mLoadRefreshLayout.setRefreshing(false);
        mLoadRefreshLayout.setLoadingMore(false);
        isRefresh = false;
        isLoadingMore = false;
    }

    private void noMoreServiceCalls() {
        isNoMore = true;
        // The toast appears only during load-more, because setServiceCallsList runs before
        // finishLoadingData clears that flag.
        if (isLoadingMore) {
            showToast(R.string.load_more_toast_no_more_items);
        }
    }
}
