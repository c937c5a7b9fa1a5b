/*
 * Shows a read-only list of log entries: onCreate takes the parcelable array list the caller put
 * under KEY_ARC_LOG and hands it to ARCLogAdapter for the list view.
 */
package com.braverel.pivot.ui.arc;

import android.os.Bundle;
import android.widget.ListView;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.arc.adapter.ARCLogAdapter;

import java.util.ArrayList;

public class ARCLogActivity extends BaseActivity {
    public static String KEY_ARC_LOG = "KEY_ARC_LOG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arc_log);
        setTitle(R.string.log);
        // The list is passed to the adapter as it arrives, with no check or copy made here.
        ArrayList arcLogs = getIntent().getParcelableArrayListExtra(ARCLogActivity.KEY_ARC_LOG);
        ListView listView = (ListView) findViewById(R.id.activity_log_list_view);
        listView.setAdapter(new ARCLogAdapter(ARCLogActivity.this, arcLogs));
    }
}
