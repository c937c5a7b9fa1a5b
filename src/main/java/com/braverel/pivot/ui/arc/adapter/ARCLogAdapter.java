/*
 * Binds a list of ARCLog entries to list rows, each showing the entry's name, its operator's user
 * name and its operate time as a locale date string. The constructor fixes the backing list once,
 * so getCount and getView both read that same list. getView builds a new row from item_log for
 * each position it is asked for.
 */
package com.braverel.pivot.ui.arc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braverel.pivot.R;
import com.braverel.pivot.data.model.ARCLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ARCLogAdapter  extends BaseAdapter {

    private Context context;
    private List<ARCLog> logs;

    private Gson gson;

    public ARCLogAdapter(Context context, List<ARCLog> logs) {
        this.context = context;
        // A null list is replaced with an empty one, so getCount returns 0 and no row is
        // requested.
        if (logs == null) {
            logs = new ArrayList<>();
        }

        this.logs = logs;
    }

    @Override
    public int getCount() {
        return this.logs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ARCLog log = logs.get(position);
        // A new row is inflated on every call, and the convertView passed in is overwritten rather
        // than reused.
        convertView = View.inflate(context, R.layout.item_log, null);
        TextView logName = (TextView) convertView.findViewById(R.id.item_log_name);
        TextView logBy = (TextView) convertView.findViewById(R.id.item_log_by);
        TextView logDate = (TextView) convertView.findViewById(R.id.item_log_date);
        logName.setText(log.getName());
        logBy.setText(log.getOperator().getUserName());

        // getOperateTime is taken as milliseconds since the epoch, which is what the Date(long)
        // constructor expects.
        logDate.setText(new Date(log.getOperateTime()).toLocaleString());
        return convertView;
    }
}
