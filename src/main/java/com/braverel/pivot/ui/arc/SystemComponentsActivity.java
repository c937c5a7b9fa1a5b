/*
 * Lets the user pick which components of a system to include, starting from one fixed piece of
 * equipment. onCreate reads the current selection, the system id and the fixed equipment id from
 * the intent. It then starts GetSystemComponents, and a progress dialog stays up until
 * onRequestEnd fills systemComponents. The row check boxes and the select-all box both edit the
 * shared equipmentIDs list, and every row is redrawn from it. The fixed equipment always shows
 * checked and locked. Back returns the edited list to the caller as RESULT_OK under EQUIPMENT_IDS.
 */
package com.braverel.pivot.ui.arc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetSystemComponents;
import com.braverel.pivot.data.parser.response.GetSystemComponentsResponse;
import com.braverel.pivot.data.parser.response.GetSystemComponentsResponse.SystemComponent;
import com.braverel.pivot.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SystemComponentsActivity extends BaseActivity implements BaseHttpRequestTask.HttpRequestListener {

    public static String SYSTEM_ID = "system_id";

    public static String EQUIPMENT_ID = "equipment_id";

    public static String EQUIPMENT_IDS = "equipment_ids";

    /**
     * The selection, taken from the intent, edited in place by the check boxes and handed back on
     * back press.
     */
    private ArrayList<String> equipmentIDs;

    private ListView list;

    private CheckBox selectAll;

    private String systemId;

    /**
     * Null until a request succeeds; the adapter reports zero rows until then.
     */
    private List<SystemComponent> systemComponents;

    private SystemComponentsAdapter adapter;

    /**
     * Equipment this screen was opened for; its row is always shown checked and disabled.
     */
    private String equipmentId;

    private TextView noResult;

    private LinearLayout systemLayout;

    @Override
    public void onBackPressed() {
        // The selection goes back into the launching intent and is set as the result before
        // super.onBackPressed finishes the activity, so the caller receives it.
        setResult(Activity.RESULT_OK, getIntent().putStringArrayListExtra(EQUIPMENT_IDS, equipmentIDs));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_components);
        setTitle(getString(R.string.system_components));
        equipmentIDs = getIntent().getStringArrayListExtra(EQUIPMENT_IDS);
        systemId = getIntent().getStringExtra(SYSTEM_ID);
        equipmentId = getIntent().getStringExtra(EQUIPMENT_ID);
        selectAll = (CheckBox) findViewById(R.id.system_components_select_all);
        list = (ListView) findViewById(R.id.system_components_list);
        noResult = (TextView) findViewById(R.id.system_components_no_result);
        systemLayout = (LinearLayout) findViewById(R.id.system_components_layout);
        adapter = new SystemComponentsAdapter();
        list.setAdapter(adapter);
        showProgressDialog(getString(R.string.progress_loading));
        GetSystemComponents componentsTask = new GetSystemComponents(this, systemId, "", 1000000);
        // The listener is attached before execute, so the result reaches onRequestEnd.
        componentsTask.setHttpRequestListener(SystemComponentsActivity.this);
        componentsTask.execute();
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all rebuilds the list from scratch. Checked, it holds every loaded
                // component's id, and unchecked, only the fixed id. Example: components A, B and C
                // opened for B give [A, B, C] when checked and [B] when unchecked.
                if (selectAll.isChecked() && systemComponents == null) {
                    selectAll.setChecked(false);
                    return;
                }
                equipmentIDs.clear();
                if (selectAll.isChecked()) {
                    for (SystemComponent component : systemComponents) {
                        equipmentIDs.add(component.getEquipmentId());
                    }
                } else {
                    equipmentIDs.add(equipmentId);
                }
                // Redraws so every row's box matches the rebuilt list.
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onRequestStart(BaseHttpRequestTask<?, ?> task) {

    }

    @Override
    public void onRequestEnd(BaseHttpRequestTask<?, ?> task, boolean success, String statusCode, Object result) {
        // The dialog closes whatever the outcome; with a null result or a nonzero error code the
        // rows stay as they were.
        dismissDialog();
        if (result != null) {
            GetSystemComponentsResponse componentsResponse = (GetSystemComponentsResponse) result;
            if (componentsResponse.getErrorCode() == 0) {
                systemComponents = componentsResponse.getAllComponents();
                // Views are touched, so this runs on the UI thread; systemComponents is assigned
                // first, so the adapter counts the new list when notified.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        // An empty result hides the list area and shows the no-result text
                        // instead.
                        if(systemComponents.size()!=0) {
                            systemLayout.setVisibility(View.VISIBLE);
                            noResult.setVisibility(View.GONE);
                        }
                        else {
                            systemLayout.setVisibility(View.GONE);
                            noResult.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {

    }

    private class SystemComponentsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return systemComponents == null ? 0 : systemComponents.size();
        }

        @Override
        public SystemComponent getItem(int position) {
            return systemComponents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SystemComponent item = systemComponents.get(position);
            SystemComponentsHolder holder;
            // A row view is inflated only when none is recycled, and its children are kept in a
            // holder stored as the view's tag.
            if (convertView == null) {
                holder = new SystemComponentsHolder();
                convertView = View.inflate(SystemComponentsActivity.this, R.layout.item_system_components_list, null);
                holder.id = (TextView) convertView.findViewById(R.id.system_component_id);
                holder.make = (TextView) convertView.findViewById(R.id.system_component_make);
                holder.model = (TextView) convertView.findViewById(R.id.system_component_model);
                holder.sn = (TextView) convertView.findViewById(R.id.system_component_sn);
                holder.alreadyHasRequests = (TextView) convertView.findViewById(R.id.system_component_already_has);
                holder.cb = (CheckBox) convertView.findViewById(R.id.system_component_cb);
                convertView.setTag(holder);
            } else {
                holder = (SystemComponentsHolder) convertView.getTag();
            }
            holder.id.setText(StrUtil.strNotNull(item.getTagNum()));
            holder.make.setText(StrUtil.strNotNull(item.getMFG()));
            holder.model.setText(StrUtil.strNotNull(item.getModel()));
            holder.sn.setText(StrUtil.strNotNull(item.getSN()));
            // Yes when the component already counts one or more delete requests, otherwise No.
            if (item.getAdcRequestInfo().getDeleteRequestCount() > 0) {
                holder.alreadyHasRequests.setText(getString(R.string.btn_yes_text));
            } else {
                holder.alreadyHasRequests.setText(getString(R.string.btn_no_text));
            }
            // Every check box state is reset, as a recycled row may still show another component's
            // state.
            if (equipmentIDs.contains(item.getEquipmentId())) {
                holder.cb.setChecked(true);
            } else {
                holder.cb.setChecked(false);
            }
            // Re-enabled first, because a recycled row may have been the locked one.
            holder.cb.setEnabled(true);
            // the equipment this screen was opened for is always selected
            if (item.getEquipmentId().equals(equipmentId)) {
                holder.cb.setChecked(true);
                holder.cb.setEnabled(false);
            }
            // A fresh listener on each bind ties the click to this row's item, not to the one the
            // recycled view showed before.
            final SystemComponentsHolder finalHolder = holder;
            holder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking adds the id at most once. Unchecking removes it and clears
                    // select-all. Ticking every row by hand does not tick select-all.
                    if (finalHolder.cb.isChecked()) {
                        if(!equipmentIDs.contains(item.getEquipmentId()))
                            equipmentIDs.add(item.getEquipmentId());
                    } else {
                        selectAll.setChecked(false);
                        equipmentIDs.remove(item.getEquipmentId());
                    }
                    // Redraws all rows from the updated list.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Caches one row's views so getView does not look them up again on reuse.
         */
        private class SystemComponentsHolder {
            TextView id;
            TextView make;
            TextView model;
            TextView sn;
            TextView alreadyHasRequests;
            CheckBox cb;

        }
    }
}
