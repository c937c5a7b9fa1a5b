/*
 * Lists system components in a ListView. Each row shows the nickname, the manufacturer and model
 * joined by " - ", and an optional device type, with a light gray background when the component's
 * equipment id equals the id given at construction. getView recycles rows through a tag-held
 * holder, getItem guards the index and bindView fills the row. update swaps in a new list and
 * redraws.
 */
package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.parser.response.GetSystemComponentsResponse;

import java.util.List;

public class SystemComponentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Replaced wholesale by update; a null list counts as empty.
     */
    public List<GetSystemComponentsResponse.SystemComponent> mComponents;
    private String mCurrentComponentId;

    public SystemComponentAdapter(Context context, String currentComponentId, List<GetSystemComponentsResponse.SystemComponent> components) {
        mContext = context;
        mComponents = components;
        mCurrentComponentId = currentComponentId;
    }

    @Override
    public int getCount() {
        return mComponents == null ? 0 : mComponents.size();
    }

    @Override
    public GetSystemComponentsResponse.SystemComponent getItem(int position) {
        // A null list or an out-of-range index gives null, and bindView then leaves the row
        // untouched.
        if (null == mComponents || position < 0 || position >= mComponents.size()) {
            return null;
        }
        return mComponents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move with the items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.system_component_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            // The holder is stored as the view's tag so a recycled view skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GetSystemComponentsResponse.SystemComponent component = getItem(position);

        bindView(holder, position, component);
        return convertView;
    }

    private void bindView(ViewHolder holder, final int position, GetSystemComponentsResponse.SystemComponent component) {
        if (null == component) {
            return;
        }

        holder.tagNickNameView.setText(component.getNickName());
        // For manufacturer M1 and model X2 this reads "M1 - X2". A null part shows as the text
        // null through string concatenation.
        String strMfq = component.getMFG() + " - " + component.getModel();
        holder.mfgView.setText(strMfq);
        String deviceType = component.getDeviceType();
        // Trims before the emptiness test, so a value of only spaces hides the view and a padded
        // value shows without its spaces.
        if (null != deviceType && !StrUtil.isEmpty(deviceType = deviceType.trim())) {
            holder.deviceTypeView.setText(deviceType);
            holder.deviceTypeView.setVisibility(View.VISIBLE);
        } else {
            holder.deviceTypeView.setVisibility(View.GONE);
        }

        // A null current id highlights no row, since equals returns false for null.
        boolean isCurrentComponent = component.getEquipmentId().equals(mCurrentComponentId);
        View container = holder.container;
        if (isCurrentComponent) {
            container.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
        } else {
            // Clearing matters because a recycled view may still carry the gray of a previously
            // highlighted row.
            container.setBackground(null);
        }
    }

    public void update(List<GetSystemComponentsResponse.SystemComponent> components) {
        mComponents = components;
        // Makes the ListView call getView again for the visible rows with the new list.
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        View container;
        TextView tagNickNameView;
        TextView mfgView;

        TextView deviceTypeView;

        public ViewHolder(View view) {
            container = view;
            tagNickNameView = (TextView) view.findViewById(R.id.system_component_tag_nickname_view);
            mfgView = (TextView) view.findViewById(R.id.system_component_mfc_view);
            deviceTypeView = (TextView) view.findViewById(R.id.system_component_device_type_view);
        }
    }
}
