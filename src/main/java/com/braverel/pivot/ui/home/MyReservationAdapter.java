/*
 * Renders reservations as a day-grouped list. The date block shows only on the first reservation
 * of a calendar day. The divider line shown depends on whether the next reservation starts on the
 * same day. Grouping compares neighbouring items only, so same-day reservations form one group
 * only when they are adjacent in the list.
 */
package com.braverel.pivot.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.Reservation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyReservationAdapter extends BaseAdapter {

    private Context mContext;
    private List<Reservation> data;

    public MyReservationAdapter(Context context, List<Reservation> data) {
        mContext = context;
        // The list is copied, so later changes to the caller's list show only after refreshData.
        this.data = new ArrayList<>(data);
    }

    @Override
    public int getCount() {
        // The null check covers refreshData storing a null list.
        return data == null ? 0 : data.size();
    }

    @Override
    public Reservation getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyReservationHolder holder;
        // A new row is inflated only when there is none to recycle; its views are cached in the
        // holder to avoid repeated lookups.
        if (convertView == null) {
            holder = new MyReservationHolder();
            convertView = View.inflate(mContext, R.layout.item_my_reservation_list, null);
            holder.mTag = (TextView) convertView.findViewById(R.id.my_reservations_tag);
            holder.mWeek = (TextView) convertView.findViewById(R.id.my_reservations_week);
            holder.mDateText = (TextView) convertView.findViewById(R.id.my_reservations_date);
            holder.mComment = (TextView) convertView.findViewById(R.id.my_reservations_comment);
            holder.mDateLayout = (LinearLayout) convertView.findViewById(R.id.my_reservations_date_layout);
            holder.mStart = (TextView) convertView.findViewById(R.id.my_reservations_start);
            holder.mEnd = (TextView) convertView.findViewById(R.id.my_reservations_end);
            holder.line1 = convertView.findViewById(R.id.line1);
            holder.line2 = convertView.findViewById(R.id.line2);
            convertView.setTag(holder);
        } else {
            holder = (MyReservationHolder) convertView.getTag();
        }
        Reservation reservation = data.get(position);
        Date date = new Date(reservation.getStartTime());
        Date endDate = new Date(reservation.getEndTime());
        // "E" gives the abbreviated weekday in the default locale.
        SimpleDateFormat week = new SimpleDateFormat("E");
        holder.mTag.setText(StrUtil.strNotNull(reservation.getTagNum()));
        holder.mWeek.setText(week.format(date));
        // Day of month as a plain number, turned into a string by the empty-string concatenation.
        holder.mDateText.setText("" + date.getDate());
        holder.mComment.setText(StrUtil.strNotNull(reservation.getComment()));
        // Full month name, two-digit day, comma, four-digit year, then 12-hour time with an AM/PM
        // marker.
        SimpleDateFormat dateStr = new SimpleDateFormat("MMMM dd,yyyy hh:mm a");
        holder.mStart.setText(dateStr.format(date));
        holder.mEnd.setText(dateStr.format(endDate));
        if (position > 0) {
            Reservation item0 = data.get(position - 1);
            Date date0 = new Date(item0.getStartTime());
            // Same year, month and day as the previous row means the same day. INVISIBLE hides the
            // date block but keeps its space, so rows stay aligned.
            if (date.getYear() == date0.getYear() && date.getMonth() == date0.getMonth() &&
                    date.getDate() == date0.getDate()) {
                holder.mDateLayout.setVisibility(View.INVISIBLE);
                holder.line1.setVisibility(View.GONE);
                holder.line2.setVisibility(View.VISIBLE);
            } else {
                holder.mDateLayout.setVisibility(View.VISIBLE);
                holder.line1.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.GONE);
            }
        } else {
            holder.mDateLayout.setVisibility(View.VISIBLE);
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.GONE);
        }
        // This block always overrides the line choice made above, so the lines depend only on the
        // next row. For starts Mon 9:00, Mon 14:00, Tue 10:00: row 0 shows the date with line2,
        // row 1 hides the date and shows line1, and row 2 shows the date with line1.
        int tempPosition = position + 1;
        if (tempPosition < data.size()) {
            Reservation temp = data.get(tempPosition);
            Date date3 = new Date(temp.getStartTime());
            if (date.getYear() == date3.getYear() && date.getMonth() == date3.getMonth() && date.getDate() == date3.getDate()) {
                holder.line1.setVisibility(View.GONE);
                holder.line2.setVisibility(View.VISIBLE);
            } else {
                holder.line1.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.GONE);
            }
        } else {
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * A non-null list is copied and null is stored as is, which getCount reports as zero rows.
     */
    public void refreshData(List<Reservation> allReservations) {
        if (allReservations != null) {
            data = new ArrayList<>(allReservations);
        } else {
            data = allReservations;
        }
        notifyDataSetChanged();
    }

    private class MyReservationHolder {
        TextView mTag;
        TextView mWeek;
        TextView mDateText;
        TextView mComment;
        LinearLayout mDateLayout;
        TextView mStart;
        TextView mEnd;
        View line1;
        View line2;
    }
}
