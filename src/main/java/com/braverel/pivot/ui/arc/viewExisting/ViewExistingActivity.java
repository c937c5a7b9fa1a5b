/*
 * Shows the tag passed in together with three choices. Each tap records an analytics event and
 * opens ExistingListActivity with request type 2 for change, 3 for remove or 1 for add. Change and
 * remove forward the tag and equipment ID, so the list queries by equipment ID and uses the tag as
 * its title. Add forwards only the type, so the list starts without a tag.
 */
package com.braverel.pivot.ui.arc.viewExisting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.ui.BaseActivity;

/**
 * ViewExistingActivity lets the user choose which kind of existing ARC requests to view.
 */
public class ViewExistingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These keys are read back by ExistingListActivity, so both sides must use the same names.
     */
    public static final String VIEW_EXISTING_REQUESTS_TAG = "view_existing_requests_tag";
    public static final String VIEW_EXISTING_REQUESTS_EQUIPMENT_ID = "view_existing_requests_equipment_id";

    private LinearLayout mViewChange;
    private LinearLayout mViewRemove;
    private LinearLayout mViewAdd;

    private TextView mViewExistingTag;
    private String tag;
    private String equipmentID;


    /**
     * Initialize the user interface.
     */
    private void initView() {
        setTitle(getString(R.string.existing_arc_requests));

        mViewChange = findViewById(R.id.view_existing_change_request);
        mViewRemove = findViewById(R.id.view_existing_remove_request);
        mViewAdd = findViewById(R.id.view_existing_add_request);
        mViewExistingTag = findViewById(R.id.view_existing_tag);
        // Either extra may be missing; the tag is shown through StrUtil.strNotNull, and both are
        // only forwarded.
        tag = getIntent().getStringExtra(VIEW_EXISTING_REQUESTS_TAG);
        equipmentID = getIntent().getStringExtra(VIEW_EXISTING_REQUESTS_EQUIPMENT_ID);
        mViewExistingTag.setText(StrUtil.strNotNull(tag));

        mViewChange.setOnClickListener(this);
        mViewRemove.setOnClickListener(this);
        mViewAdd.setOnClickListener(this);
    }


    /**
     * Listen and deal with click event.
     *
     * @param v The widget that user clicks.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, ExistingListActivity.class);
        // The type values 1, 2 and 3 must match the meanings ExistingListActivity gives them.
        switch (v.getId()) {
            case R.id.view_existing_change_request:
                MyApplication.recordAnalyticsEvent("View existing Change requests");
                intent.putExtra(VIEW_EXISTING_REQUESTS_TAG, tag);
                intent.putExtra(VIEW_EXISTING_REQUESTS_EQUIPMENT_ID, equipmentID);
                intent.putExtra(ExistingListActivity.VIEW_EXISTING_REQUESTS_TYPE, 2);
                break;
            case R.id.view_existing_remove_request:
                MyApplication.recordAnalyticsEvent("View existing Remove requests");
                intent.putExtra(VIEW_EXISTING_REQUESTS_TAG, tag);
                intent.putExtra(VIEW_EXISTING_REQUESTS_EQUIPMENT_ID, equipmentID);
                intent.putExtra(ExistingListActivity.VIEW_EXISTING_REQUESTS_TYPE, 3);
                break;
            case R.id.view_existing_add_request:
                MyApplication.recordAnalyticsEvent("View existing Add requests");
                intent.putExtra(ExistingListActivity.VIEW_EXISTING_REQUESTS_TYPE, 1);
                break;
            // An unknown view ID still starts the list with no extras, and the list then takes
            // type 1.
            default:
                break;
        }
        // Every branch, including default, reaches this call.
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because initView looks up its views by ID.
        setContentView(R.layout.activity_view_existing);
        initView();
    }
}
