/*
 * Lists one type of the user's equipment requests, where the type is fixed at creation. It loads
 * them page by page, replacing the list on resume and appending the next page when the user
 * scrolls to the bottom. Tapping a row fetches that request's full detail. The detail is then sent
 * to ARCMainActivity with bundle contents that depend on the type. Both network results come back
 * through onRequestSuccess, which tells them apart by task class.
 */
package com.braverel.pivot.ui.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.EquipmentRequestSummary;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.EquipmentADCRequest;
import com.braverel.pivot.data.parser.GetEquipmentRequest;
import com.braverel.pivot.data.parser.GetMyEquipmentRequestList;
import com.braverel.pivot.data.parser.response.GetEquipmentRequestsAddResponse;
import com.braverel.pivot.data.parser.response.GetEquipmentRequestsDeleteResponse;
import com.braverel.pivot.data.parser.response.GetEquipmentRequestsResponse;
import com.braverel.pivot.data.parser.response.MyEquipmentRequestSummaryResponse;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.arc.ARCMainActivity;
import com.braverel.pivot.ui.arc.viewExisting.ExistingListActivity;
import com.braverel.pivot.ui.arc.viewExisting.ExistingListAdapter;
import com.braverel.pivot.ui.widgets.LoadMoreRefreshLayout;
import com.braverel.pivot.ui.widgets.swipeRefreshLayout.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyADCRequestFragment extends HttpRequestFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ExistingListAdapter adapter;
    private List<EquipmentRequestSummary> mData;
    private ListView mMyADCRequestList;
    private TextView mMyADCRequestNoResult;
    private LoadMoreRefreshLayout mRefreshLayout;

    /**
     * Set through getInstance and kept in the arguments bundle, so a recreated fragment has it; it
     * picks both the list query and how detail responses are cast.
     */
    private int requestType;
    public static final String VIEW_EXISTING = "view_existing";
    public static final String VIEW_EXISTING_REQUEST = "view_existing_request";
    private static final String REQUEST_TYPE_KEY = "request_type";
    /**
     * The row last tapped; its request id drives the detail fetch.
     */
    private EquipmentRequestSummary currentItem;
    private boolean firstLoading = true;
    private EquipmentData equipmentDetail;
    private EquipmentADCRequest.DeleteEquipmentRequestBody deleteEquipmentRequestBody;
    private ARCEquipmentDetail equipmentRequest;
    /**
     * Number of items asked for in each list page.
     */
    private static final int pageSize = 10;
    /**
     * Index of the next page to request. It is reset to 0 on resume and advanced by one after each
     * successful list response.
     */
    private int pageIndex = 0;
    /**
     * Session marker from the last list response, sent with later page requests; it is null for
     * the first page after resume.
     */
    private Long sessionTimestamp = null;
    /**
     * Page index of the list request last started, so the same page is not asked for twice.
     */
    private int requestedPageIndex = -1;

    public MyADCRequestFragment() {
    }


    /**
     * Creates the fragment and stores its type, which also overwrites the static type in
     * ExistingListActivity.
     */
    public static MyADCRequestFragment getInstance(int requestType) {
        Bundle args = new Bundle();
        args.putInt(REQUEST_TYPE_KEY, requestType);
        MyADCRequestFragment fragment = new MyADCRequestFragment();
        fragment.setArguments(args);
        fragment.setRequestType(requestType);
        return fragment;
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.my_adc_request_fragment;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mMyADCRequestList = (ListView) findViewById(R.id.my_adc_request_list);
        mMyADCRequestNoResult = (TextView) findViewById(R.id.my_adc_request_no_result);
        mData = new ArrayList<>();
        adapter = new ExistingListAdapter(getActivity(), mData);

        mMyADCRequestList.setAdapter(adapter);
        mMyADCRequestList.setOnItemClickListener(this);
        mMyADCRequestList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once scrolling stops with the last row visible, the next page is requested using
                // the stored index and timestamp.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && requestedPageIndex != pageIndex) {
                    requestedPageIndex = pageIndex;
                    initData(pageIndex,sessionTimestamp);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * Shows a progress dialog and starts the list request; the matching onRequestSuccess branch
     * dismisses the dialog.
     */
    private void initData(int pageIndex,Long timestamp) {

        showProgressDialog(getString(R.string.progress_loading));
        GetMyEquipmentRequestList getMyEquipmentRequestList = new GetMyEquipmentRequestList(getActivity(),requestType,pageSize,pageIndex,timestamp);
        getMyEquipmentRequestList.setHttpRequestListener(this);
        getMyEquipmentRequestList.execute();
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
        // The static field is shared by every instance, so the last fragment created wins. When
        // the activity builds types 1, 2 and 3 in order, it ends as 3.
        ExistingListActivity.requestType = requestType;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts from the first page with no session marker, so the response
        // replaces the old rows instead of appending.
        pageIndex = 0;
        requestedPageIndex = 0;
        initData(0,null);
        // Only the first resume keeps the loading dialog up. Later resumes dismiss it right after
        // initData shows it, so reloads run without a visible dialog.
        if (firstLoading){
            firstLoading = false;
        }else {
            dismissDialog();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestType = getArguments().getInt(REQUEST_TYPE_KEY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {

    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes mData directly, which matches the adapter because both share the same
        // list.
        currentItem = mData.get(position);
        GetEquipmentRequest getEquipmentRequest = new GetEquipmentRequest(getActivity(), currentItem.getRequestId(),requestType);
        getEquipmentRequest.setHttpRequestListener(this);
        getEquipmentRequest.execute();
        showProgressDialog(getString(R.string.progress_loading));
    }

    @Override
    protected void onRequestError(BaseHttpRequestTask<?, ?> task, int errorCode, String errorMessage) {
        if (task instanceof GetMyEquipmentRequestList) requestedPageIndex = -1;
        super.onRequestError(task, errorCode, errorMessage);
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {
        if (task instanceof GetMyEquipmentRequestList) requestedPageIndex = -1;
        super.networkOffline(task);
    }

    /**
     * List responses update paging and the rows; any other task is treated as the detail fetch
     * started by onItemClick.
     */
    protected void onRequestSuccess(BaseHttpRequestTask<?, ?> task, ResponseData responseData) {
        super.onRequestSuccess(task, responseData);

        if (task instanceof GetMyEquipmentRequestList){
            dismissDialog();
            final MyEquipmentRequestSummaryResponse response = (MyEquipmentRequestSummaryResponse) responseData;
            // A non-zero error code leaves the rows, page index and timestamp unchanged.
            if (response.getErrorCode() == 0){
                // A first page replaces the rows and later pages append. For example, resume loads
                // 10 items and sets pageIndex to 1; scrolling to the bottom then loads page 1,
                // giving 20 rows and pageIndex 2.
                final boolean firstPage = pageIndex == 0;
                sessionTimestamp = response.getSessionTimestamp();
                pageIndex++;
                // The rows, the adapter refresh and view switches change on the UI thread, so the
                // list never lays out rows it was not told of. An empty result hides the list and
                // shows the no-result text.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (firstPage){
                            mData.clear();
                        }
                        mData.addAll(response.getItems());
                        adapter.notifyDataSetChanged();
                        if (mData.size() == 0){
                            mMyADCRequestList.setVisibility(View.GONE);
                            mMyADCRequestNoResult.setVisibility(View.VISIBLE);
                        }else {
                            mMyADCRequestList.setVisibility(View.VISIBLE);
                            mMyADCRequestNoResult.setVisibility(View.GONE);
                        }
                    }
                });
            }

        }else {
            // A failed detail fetch only closes the dialog and does not navigate.
            if (responseData == null || responseData.getErrorCode() != 0) {
                dismissDialog();
                return;
            }
            // Request types: 1 = add, 2 = change, otherwise remove
            if (requestType == 2) {
                // The cast must match the response class the detail task produced for this request
                // type.
                GetEquipmentRequestsResponse response = (GetEquipmentRequestsResponse) responseData;
                equipmentRequest = response.getEquipmentRequest();
                equipmentDetail = response.getOriginalEquipmentDetail();
            } else if (requestType == 1){
                GetEquipmentRequestsAddResponse response = (GetEquipmentRequestsAddResponse) responseData;
                equipmentRequest = response.getEquipmentRequest();
            }

            else {
                GetEquipmentRequestsDeleteResponse response = (GetEquipmentRequestsDeleteResponse) responseData;
                deleteEquipmentRequestBody = response.getEquipmentRequest();
                equipmentDetail = response.getOriginalEquipmentDetail();
            }
            dismissDialog();
            // VIEW_EXISTING tells ARCMainActivity it is showing a saved request rather than a new
            // one.
            Intent intent = new Intent(getActivity(), ARCMainActivity.class);
            intent.putExtra(VIEW_EXISTING, true);
            Bundle bundle = new Bundle();
            if (requestType == 2) {
                bundle.putSerializable(VIEW_EXISTING_REQUEST, equipmentRequest);
                // Change sends the requested details and the original equipment detail under
                // separate keys, so the two can be compared.
                bundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA", equipmentRequest.getEquipmentDetails());
                bundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA_OLD", equipmentDetail);
            } else if (requestType == 1) {
                intent.putExtra("com.braverel.pivot.ui.details:IS_ADD_TAG_INTENT_KEY", true);
                bundle.putSerializable(VIEW_EXISTING_REQUEST, equipmentRequest);
                bundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA", equipmentRequest.getEquipmentDetails());
                // Add has no original record, so the same requested details fill both the new and
                // the old key.
                bundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA_OLD", equipmentRequest.getEquipmentDetails());
            }
                else {
                // Remove sends the delete body, the delete flag and the original equipment detail.
                bundle.putSerializable(VIEW_EXISTING_REQUEST, deleteEquipmentRequestBody);
                intent.putExtra("com.braverel.pivot.ui.arc:IS_DELETE_TAG_INTENT_KEY", true);
                bundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA", equipmentDetail);
            }
            intent.putExtras(bundle);
            startActivity(intent);

        }

    }


}
