/*
 * List adapter for the diagnostics commands that draws both header and item rows with the platform
 * single-line layout, putting each command's title in the row's text.
 */
package com.braverel.pivot.ui.appDiagnose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braverel.pivot.data.adapter.BaseGroupAdapter;

public class AppDiagnoseCommandAdapter extends BaseGroupAdapter {

    public AppDiagnoseCommandAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getGroupHeaderItemView(LayoutInflater inflater, int groupId, GroupListItem item, View convertView, ViewGroup parent) {
        // Header rows are inflated once or recycled, but no text is bound to them.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        return convertView;
    }

    @Override
    protected View getGroupItemView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        // The cast to TextView holds because the root view of simple_list_item_1 is a TextView.
        // Recycled rows just get their title replaced.
        GroupListItem item = (GroupListItem) getItem(position);
        TextView tv = (TextView) convertView;
        tv.setText(item._title);

        return convertView;
    }
}
