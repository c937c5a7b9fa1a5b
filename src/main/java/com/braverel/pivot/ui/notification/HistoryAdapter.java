/*
 * Adapts a list of notifications into rows of a notification history list, reusing row views
 * through a holder kept in each view's tag. getView inflates or reuses a row, then
 * ViewHolder.setContent fills it according to the notification's numeric type. Location changes
 * and PM date changes show an icon with one line of text, while service call status changes hide
 * the icon and show a previous-to-next value pair.
 */
package com.braverel.pivot.ui.notification;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.LocationChangeNotification;
import com.braverel.pivot.data.model.OSPNotification;
import com.braverel.pivot.data.model.PMDateChangedNotification;
import com.braverel.pivot.data.model.ServiceCallStatusChangedNotification;

import java.util.List;

public class HistoryAdapter extends BaseAdapter{

    private Context context;
    /**
     * The list is stored as given, without copying, so getCount, getItem and getView all read its
     * contents at the time they run.
     */
    private List<OSPNotification> notifications;


    public HistoryAdapter(Context context, List<OSPNotification> notifications){
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public OSPNotification getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id follows the slot rather than the notification
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated without
        // a parent. Its holder is stored in the tag so later reuse can skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_notification_history, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setContent(notifications.get(position));

        return convertView;
    }

    class ViewHolder {
        TextView extraInfo;
        TextView lastTime;
        ImageView mTagIcon;
        TextView mPreValue;
        TextView mNextValue;
        LinearLayout valueChange;

        public  ViewHolder(View view){
            extraInfo = (TextView) view.findViewById(R.id.notification_tag_extra_info);
            lastTime = (TextView) view.findViewById(R.id.notification_last_time);
            mTagIcon = (ImageView) view.findViewById(R.id.notification_tag_icon);
            mPreValue = (TextView) view.findViewById(R.id.notification_pre_value);
            mNextValue = (TextView) view.findViewById(R.id.notification_next_value);
            valueChange = (LinearLayout) view.findViewById(R.id.notification_value_change);

        }

        public void setContent(OSPNotification notification){
            if(null == notification){
                return;
            }
            // Rows are recycled, so both visibilities are reset first. Only type 3 changes them
            // back, hiding the icon and showing the value-change block.
            valueChange.setVisibility(View.GONE);
            mTagIcon.setVisibility(View.VISIBLE);
            lastTime.setText(context.getString(R.string.posted) + OSTimeUtil.formatLocaleDateTime("yyyyddMM HH:mm", notification.getNotificationTime()));
            StringBuilder text = new StringBuilder();
            // 1: location change, 2: PM date change, 3: service call status change
            switch (notification.getNotificationType()){
                case 1:
                    // The cast relies on type 1 always being a LocationChangeNotification; a
                    // mismatched type code would throw ClassCastException here, and the same holds
                    // for the casts in types 2 and 3.
                    LocationChangeNotification changeNotification = (LocationChangeNotification) notification;
                    mTagIcon.setImageResource(R.drawable.icon_address);
                    text.append(StrUtil.strNotNull(changeNotification.getPreviousLocationName()));
                    // For previous name A and new name B the row text reads "A   -->   B".
                    text.append("   -->   ");
                    text.append(StrUtil.strNotNull(changeNotification.getNewLocationName()));
                    extraInfo.setText(text);
                    break;
                case 2:
                    PMDateChangedNotification pmDateChange = (PMDateChangedNotification) notification;
                    mTagIcon.setImageResource(R.drawable.icon_time);
                    text.append(context.getString(R.string.changed));
                    text.append(" " + context.getString(R.string.to) + " ");
                    text.append(OSTimeUtil.formatLocaleDateTime("yyyyddMM",  pmDateChange.getNextPM()));
                    extraInfo.setText(text);
                    break;
                case 3:
                    valueChange.setVisibility(View.VISIBLE);
                    ServiceCallStatusChangedNotification statusChanged = (ServiceCallStatusChangedNotification) notification;
                    mTagIcon.setVisibility(View.GONE);
                    extraInfo.setText(statusChanged.getJobType() + " - SO#"+statusChanged.getServiceCallOrderId());
                    mPreValue.setText(StrUtil.strNotNull(statusChanged.getPreviousStateName()));
                    mNextValue.setText(StrUtil.strNotNull(statusChanged.getNewStateName()));
                    break;
            }
        }

    }


}
