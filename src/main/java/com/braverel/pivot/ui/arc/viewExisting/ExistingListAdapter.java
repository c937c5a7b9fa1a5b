/*
 * Binds EquipmentRequestSummary rows into item_view_existing_list views for the existing-request
 * list. It keeps the caller's list by reference, so changes the activity makes appear after
 * notifyDataSetChanged. getView reuses a recycled view's cached holder, turns the numeric status
 * into text through ARCMainFragment.viewExistingOption, and formats the two timestamps with local
 * settings.
 */
package com.braverel.pivot.ui.arc.viewExisting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.EquipmentRequestSummary;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.ui.arc.ARCMainFragment;

import java.util.Date;
import java.util.List;

public class ExistingListAdapter extends BaseAdapter {
    private List<EquipmentRequestSummary> data;
    private Context mContext;

    public ExistingListAdapter(Context mContext, List<EquipmentRequestSummary> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public EquipmentRequestSummary getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it identifies a row only until the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EquipmentRequestSummary item = data.get(position);
        ViewExistingListHolder holder;

        // A new row inflates the layout once and caches its six TextViews in a holder stored as
        // the view's tag; a recycled row reads that holder back.
        if (convertView == null) {
            holder = new ViewExistingListHolder();
            convertView = View.inflate(mContext, R.layout.item_view_existing_list, null);
            holder.mStatus = convertView.findViewById(R.id.view_request_status);
            holder.mRequestID = convertView.findViewById(R.id.view_request_id);
            holder.mRequestDate = convertView.findViewById(R.id.view_request_date);
            holder.mRequestBy = convertView.findViewById(R.id.view_request_by);
            holder.updateDate = convertView.findViewById(R.id.view_update_date);
            holder.updateBy = convertView.findViewById(R.id.view_update_by);
            convertView.setTag(holder);
        } else {
            holder = (ViewExistingListHolder) convertView.getTag();
        }

        // The status text is the description of the first option whose ID equals the status. If
        // nothing matches, the text is left as it was, which on a recycled row is the previous
        // item's status.
        for (OptionItemData dataItem : ARCMainFragment.viewExistingOption) {
            if (dataItem.getOptionId() == item.getStatus().intValue()) {
                holder.mStatus.setText(dataItem.getDescription());
                break;
            }
        }

        // The timestamp is used as epoch milliseconds. When it is null the date text is not set,
        // so a recycled row keeps the old value.
        if (item.getRequestDate() != null) {
            holder.mRequestDate.setText(new Date(item.getRequestDate()).toLocaleString());
        }
        holder.mRequestID.setText(StrUtil.strNotNull(item.getRequestId()));
        holder.mRequestBy.setText(StrUtil.strNotNull(item.getRequestBy()));
        if (item.getUpdatedTime() != null) {
            holder.updateDate.setText(new Date(item.getUpdatedTime()).toLocaleString());
        }
        holder.updateBy.setText(StrUtil.strNotNull(item.getUpdatedBy()));

        return convertView;
    }

    /**
     * Holder of an existing request list item.
     */
    private class ViewExistingListHolder {
        TextView mStatus;
        TextView mRequestID;
        TextView mRequestDate;
        TextView mRequestBy;
        TextView updateDate;
        TextView updateBy;
    }
}
