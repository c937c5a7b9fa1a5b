/*
 * Lists existing equipment requests of one type (1 add, 2 change, 3 remove, taken from the
 * launching intent) and opens a tapped request in ARCMainActivity. initView wires the widgets and
 * listeners. onResume, the search key, a scan or OCR result and scrolling to the bottom each set
 * isLoadingMore and dataSize and then call initData, which sends a GetEquipmentRequestList with
 * this activity as its listener. onRequestSuccess either replaces or appends rows in mData, the
 * list the adapter shares, or handles the detail request started by a row tap by packing the
 * response into a bundle and starting ARCMainActivity. Add requests are searched by the typed or
 * scanned tag; the other types query by the equipment ID passed in.
 */
package com.braverel.pivot.ui.arc.viewExisting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.PermissionManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.EquipmentRequestSummary;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.EquipmentADCRequest;
import com.braverel.pivot.data.parser.GetEquipmentRequest;
import com.braverel.pivot.data.parser.GetEquipmentRequestList;
import com.braverel.pivot.data.parser.response.EquipmentRequestSummaryResponse;
import com.braverel.pivot.data.parser.response.GetEquipmentRequestsAddResponse;
import com.braverel.pivot.data.parser.response.GetEquipmentRequestsDeleteResponse;
import com.braverel.pivot.data.parser.response.GetEquipmentRequestsResponse;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.ui.HttpRequestActivity;
import com.braverel.pivot.ui.arc.ARCMainActivity;
import com.braverel.pivot.ui.arc.common.ClearEditText;
import com.braverel.pivot.ui.arc.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class ExistingListActivity extends HttpRequestActivity implements AdapterView.OnItemClickListener {

    /**
     * Extra key for the boolean that tells ARCMainActivity it was opened from this list.
     */
    public static final String VIEW_EXISTING = "view_existing";
    /**
     * Bundle key for the request object handed to ARCMainActivity.
     */
    public static final String VIEW_EXISTING_REQUEST = "view_existing_request";
    /**
     * Intent extra key for the request type; when it is absent, initView falls back to 1.
     */
    public static final String VIEW_EXISTING_REQUESTS_TYPE = "view_existing_requests_type";

    /**
     * 1 = add requests, 2 = change requests, 3 = remove requests.
     */
    public static int requestType;

    private ClearEditText mViewExistingSearch;
    private ImageView mViewExistingCamera;
    private ListView mViewExistingList;
    private ExistingListAdapter adapter;
    /**
     * The same list object is given to the adapter, so it must be changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private List<EquipmentRequestSummary> mData;
    /**
     * For type 1 this is the search text sent with the list request; for the other types it only
     * becomes the title.
     */
    private String tag;
    private String equipmentID;

    private ARCEquipmentDetail equipmentRequest;
    private EquipmentADCRequest.DeleteEquipmentRequestBody deleteEquipmentRequestBody;
    private EquipmentData equipmentDetail;
    /**
     * True means the next list result is appended to the rows; false means it replaces them.
     */
    private boolean isLoadingMore = false;
    /**
     * Offset sent with the list request: 0 for a fresh load, otherwise the number of rows already
     * shown.
     */
    private int dataSize = 0;
    /**
     * Lets onResume tell its first run from later ones when deciding whether to dismiss the
     * dialog.
     */
    private boolean firstLoading = true;

    private LinearLayout mViewExistingSearchLayout;
    private TextView mViewExistingNoResult;

    /**
     * Row most recently tapped; its request ID drives the detail request.
     */
    private EquipmentRequestSummary currentItem;


    /**
     * Initialize the user interface.
     */
    private void initView() {
        mViewExistingSearchLayout = findViewById(R.id.view_existing_list_search_layout);
        mViewExistingSearch = findViewById(R.id.view_existing_list_search);
        mViewExistingCamera = findViewById(R.id.view_existing_list_camera);
        mViewExistingList = findViewById(R.id.view_existing_list);
        mViewExistingNoResult = findViewById(R.id.view_existing_no_result);

        requestType = getIntent().getIntExtra(VIEW_EXISTING_REQUESTS_TYPE, 1);
        tag = StrUtil.strNotNull(getIntent().getStringExtra(ViewExistingActivity.VIEW_EXISTING_REQUESTS_TAG));
        equipmentID = getIntent().getStringExtra(ViewExistingActivity.VIEW_EXISTING_REQUESTS_EQUIPMENT_ID);


        // Only add requests are searched by tag, so only they show the search bar; change and
        // remove lists are titled with the tag instead.
        if (requestType == 1) {
            setTitle(R.string.existing_add_requests);
            mViewExistingSearchLayout.setVisibility(View.VISIBLE);
        } else {
            setTitle(tag);
            mViewExistingSearchLayout.setVisibility(View.GONE);
        }

        mData = new ArrayList<>();
        adapter = new ExistingListAdapter(this, mData);

        mViewExistingList.setAdapter(adapter);
        mViewExistingList.setOnItemClickListener(this);

        mViewExistingSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //Enter button
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // A new search restarts at offset 0 and replaces the rows.
                    tag = mViewExistingSearch.getText().toString().trim();
                    isLoadingMore = false;
                    dataSize = 0;
                    initData();
                }
                // Returning false leaves the key event unconsumed, so normal handling still runs.
                return false;
            }
        });

        mViewExistingList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                // State 0 is the idle state, so this fires when scrolling stops with the last row
                // visible. With 20 rows loaded, dataSize becomes 20 and the next page is appended.
                if (scrollState == 0 && listView.getLastVisiblePosition() == listView.getCount() - 1) {
                    isLoadingMore = true;
                    dataSize = mData.size();
                    initData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mViewExistingCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission it asks for it with request code 3 and returns, so the
                // user has to tap again after granting it.
                if (!PermissionManager.hasCameraPermission(ExistingListActivity.this)) {
                    PermissionManager.requestPermission(ExistingListActivity.this, 3, R.string.tag_search_camera_permission_denied, Manifest.permission.CAMERA);
                    return;
                }
                // Request code 11 is matched by the scan branch in onActivityResult.
                Utils.scanBarcode(ExistingListActivity.this, null, 11);
            }
        });
    }


    /**
     * Initialize the data.
     */
    private void initData() {
        // The dialog is dismissed in onRequestSuccess when the list result arrives.
        showProgressDialog(getString(R.string.progress_loading));
        GetEquipmentRequestList getEquipmentRequestList;

        // Non-add types query by equipment ID and ignore tag. For example, type 2 with offset 40
        // asks for the next page of change requests for that equipment.
        if (requestType != 1) {
            getEquipmentRequestList = new GetEquipmentRequestList(this, StrUtil.strNotNull(equipmentID), requestType, dataSize);
        } else {
            getEquipmentRequestList = new GetEquipmentRequestList(this, tag, requestType, dataSize);
        }

        // The result comes back through onRequestSuccess.
        getEquipmentRequestList.setHttpRequestListener(this);
        getEquipmentRequestList.execute();
    }


    /**
     * Switch between scanning and OCR.
     */
    private void switchTo(String switchTo, int requestCodeSearch, int requestCodeAdd) {
        // "OCR" in any letter case starts OCR with the first code; any other value starts a
        // barcode scan with the second.
        if (switchTo.equalsIgnoreCase("OCR")) {
            Utils.initOCR(this, null, requestCodeSearch);
        } else {
            Utils.scanBarcode(this, null, requestCodeAdd);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Code 11 carries a scan result in "SCAN_RESULT" and code 12 carries OCR text in
            // "OCR_RESULT". Either one starts a fresh search from offset 0.
            if (requestCode == 11 || requestCode == 12) {
                String result = StrUtil.strNotNull(
                        requestCode == 11 ?
                                data.getStringExtra("SCAN_RESULT") :
                                data.getStringExtra("OCR_RESULT"));
                mViewExistingSearch.setText(result);
                tag = result;
                isLoadingMore = false;
                dataSize = 0;
                initData();
            }
        } else if (resultCode == 100) {
            String switchTo = data.getStringExtra("switch_to");
            if (requestCode == 12 || requestCode == 11) {
                switchTo(switchTo, 12, 11);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acrivity_existing_list);
        // Loading starts from onResume, which runs after onCreate, so the list is fetched once the
        // views are ready.
        initView();
    }

    /**
     * Create request when click the item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mData directly, which matches the adapter, whose item IDs are
        // positions.
        currentItem = mData.get(position);
        GetEquipmentRequest getEquipmentRequest = new GetEquipmentRequest(this, currentItem.getRequestId(), requestType);
        getEquipmentRequest.setHttpRequestListener(this);
        getEquipmentRequest.execute();
        // The dialog stays up until the response is handled, and is dismissed if the error code is
        // nonzero.
        showProgressDialog(getString(R.string.progress_loading));
    }

    @Override
    protected void onRequestSuccess(BaseHttpRequestTask<?, ?> task, final ResponseData data) {
        super.onRequestSuccess(task, data);

        // Any task other than the list request is handled as the detail request from onItemClick.
        if (task instanceof GetEquipmentRequestList) {
            dismissDialog();
            // A nonzero error code leaves the rows as they are, after the dialog has been
            // dismissed.
            if (data.getErrorCode() == 0) {
                // The flag is captured now, so a later scroll or search that changes isLoadingMore
                // cannot change how this result is merged.
                final boolean append = isLoadingMore;
                // The rows change on the UI thread, with the refresh, so the list never lays out
                // rows it was not told of.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!append) {
                            mData.clear();
                        }
                        mData.addAll(((EquipmentRequestSummaryResponse) data).getRequests());
                        adapter.notifyDataSetChanged();
                        // An empty fresh load shows the no-result text; an empty appended page
                        // keeps the earlier rows visible.
                        if (mData.size() != 0) {
                            mViewExistingList.setVisibility(View.VISIBLE);
                            mViewExistingNoResult.setVisibility(View.GONE);
                        } else {
                            mViewExistingList.setVisibility(View.GONE);
                            mViewExistingNoResult.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            if (data.getErrorCode() == 0) {
                // The response class is chosen by requestType: 2 for change, 1 for add, anything
                // else for delete.
                if (requestType == 2) {
                    GetEquipmentRequestsResponse response = (GetEquipmentRequestsResponse) data;
                    equipmentRequest = response.getEquipmentRequest();
                    equipmentDetail = response.getOriginalEquipmentDetail();
                } else if (requestType == 1) {
                    equipmentRequest = ((GetEquipmentRequestsAddResponse) data).getEquipmentRequest();
                } else {
                    GetEquipmentRequestsDeleteResponse response = (GetEquipmentRequestsDeleteResponse) data;
                    deleteEquipmentRequestBody = response.getEquipmentRequest();
                    equipmentDetail = response.getOriginalEquipmentDetail();
                }

                Intent intent = new Intent(this, ARCMainActivity.class);
                intent.putExtra(VIEW_EXISTING, true);
                Bundle bundle = new Bundle();
                // Change passes the new details plus the original as the old data; add passes the
                // request's details as both new and old; delete passes the delete body plus the
                // original detail.
                if (requestType == 2) {
                    bundle.putSerializable(VIEW_EXISTING_REQUEST, equipmentRequest);
                    bundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA", equipmentRequest.getEquipmentDetails());
                    bundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA_OLD", equipmentDetail);
                } else if (requestType == 1) {
                    intent.putExtra("com.braverel.pivot.ui.details:IS_ADD_TAG_INTENT_KEY", true);
                    bundle.putSerializable(VIEW_EXISTING_REQUEST, equipmentRequest);
                    bundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA", equipmentRequest.getEquipmentDetails());
                    bundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA_OLD", equipmentRequest.getEquipmentDetails());
                } else {
                    bundle.putSerializable(VIEW_EXISTING_REQUEST, deleteEquipmentRequestBody);
                    intent.putExtra("com.braverel.pivot.ui.arc:IS_DELETE_TAG_INTENT_KEY", true);
                    bundle.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA", equipmentDetail);
                }
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // On an error code the dialog is closed and the screen stays put.
                dismissDialog();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads from offset 0 and replaces the rows, so changes made in
        // ARCMainActivity show up on return.
        isLoadingMore = false;
        dataSize = 0;
        initData();
        // On the first resume the dialog from initData stays up until the list result arrives; on
        // later resumes dismissDialog runs right after initData.
        if (firstLoading) {
            firstLoading = false;
        } else {
            dismissDialog();
        }
    }
}
