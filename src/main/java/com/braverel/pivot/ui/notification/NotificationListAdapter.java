/*
 * Binds equipment notifications to rows of item_notification_list through a ViewHolder, which is
 * stored as each row view's tag so recycled rows skip the view lookups. NotificationDetails also
 * calls ViewHolder.setContent directly for its header. Each call resets the visibility state that
 * an earlier binding may have changed. Type 1 shows a location change, type 2 a new PM date, and
 * type 3 a service-call state change in separate before and after views.
 */
package com.braverel.pivot.ui.notification;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.braverel.pivot.R;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.EquipmentNotification;
import com.braverel.pivot.data.model.LocationChangeNotification;
import com.braverel.pivot.data.model.PMDateChangedNotification;
import com.braverel.pivot.data.model.ServiceCallStatusChangedNotification;

import java.util.List;

/**
 * A null item list is allowed and counts as empty.
 */
public class NotificationListAdapter extends BaseAdapter {
	private List<EquipmentNotification> mItemList;
	private Context mContext;

	public NotificationListAdapter(List<EquipmentNotification> itemList, Context context) {
		mItemList = itemList;
		mContext = context;
	}

	@Override
	public int getCount() {
		if (mItemList != null) {
			return mItemList.size();
		}
		return 0;
	}

	@Override
	public EquipmentNotification getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if (mItemList != null && position < mItemList.size() && position >= 0) {
			return mItemList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the positions themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates only when no recycled view is offered, and stores the holder so a recycled row
		// reuses it.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_notification_list, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.setContent(mContext, mItemList.get(position));
		return convertView;
	}

	/**
	 * Fields are package-private; NotificationDetails reads textCount to hide the header's unread
	 * indicator.
	 */
	public static class ViewHolder {
		ImageView tagThumb;
		TextView textTag;
		TextView extraInfo;
		TextView lastTime;
		LinearLayout valueChange;
		TextView mNextValue;
		TextView mPreValue;
		ImageView textCount;
		ImageView mTagIcon;

		public ViewHolder(View view) {
			textTag = (TextView) view.findViewById(R.id.notification_tag_name);
			textCount = (ImageView) view.findViewById(R.id.notification_unread_count);
			extraInfo = (TextView) view.findViewById(R.id.notification_tag_extra_info);
			lastTime = (TextView) view.findViewById(R.id.notification_last_time);
			tagThumb = (ImageView) view.findViewById(R.id.notification_tag_thumb);
			mTagIcon = (ImageView) view.findViewById(R.id.notification_tag_icon);
			mPreValue = (TextView) view.findViewById(R.id.notification_pre_value);
			mNextValue = (TextView) view.findViewById(R.id.notification_next_value);
			valueChange = (LinearLayout) view.findViewById(R.id.notification_value_change);
		}

		/**
		 * A notification-less model leaves the views untouched.
		 */
		public void setContent(Context context, EquipmentNotification model) {
			if (model.getNotification() == null) {
				return;
			}

			textTag.setText(model.getTagNumber());

			// The unread indicator shows only for notifications not yet read.
			textCount.setVisibility(model.getNotification().isRead() ? View.GONE : View.VISIBLE);
			// Both resets are needed because a recycled row may come from a type 3 binding, which
			// shows the value-change views and hides the icon.
			valueChange.setVisibility(View.GONE);
			mTagIcon.setVisibility(View.VISIBLE);

			if (model.getDefaultImage() != null && model.getDefaultImage().getThumbnail() != null) {
				Glide.with(context).load(model.getDefaultImage().getThumbnail()).into(tagThumb);
			} else {
				// Clearing the view cancels any earlier Glide load on this recycled view, so it
				// cannot overwrite the default image.
				Glide.clear(tagThumb);
				tagThumb.setImageResource(R.drawable.default_image);
			}

			// Formats the time with the "yyyyddMM HH:mm" pattern.
			lastTime.setText(OSTimeUtil.formatLocaleDateTime("yyyyddMM HH:mm",
					model.getNotification().getNotificationTime()));
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			int notificationTypeKey = model.getNotification().getNotificationType();

			if (notificationTypeKey == 1) {
				LocationChangeNotification notification = (LocationChangeNotification) model.getNotification();
				mTagIcon.setImageResource(R.drawable.icon_address);
				// Builds "previous   -->   new" with a null-safe previous name. For example, with
				// "Dock A" and "Bay 4", the colour span covers the last 5 characters, which is
				// "Bay 4".
				ssb.append(StrUtil.strNotNull(notification.getPreviousLocationName()));
				ssb.append("   -->   ");
				// With an empty new name, only the previous name and the arrow are shown, with no
				// colour span.
				if (!StrUtil.isEmpty(notification.getNewLocationName())) {
					ssb.append(notification.getNewLocationName());
					ssb.setSpan(new ForegroundColorSpan(
									context.getResources().getColor(R.color.able_color)),
							ssb.length() - notification.getNewLocationName().length(), ssb.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else if (notificationTypeKey == 2) {
				PMDateChangedNotification notification = (PMDateChangedNotification) model.getNotification();
				mTagIcon.setImageResource(R.drawable.icon_time);
				ssb.append(context.getString(R.string.changed));
				ssb.append(" " + context.getString(R.string.to) + " ");
				String dateTime;
				dateTime = OSTimeUtil.formatLocaleDateTime("yyyyddMM",
						notification.getNextPM());
				ssb.append(dateTime);
				// The span starts dateTime.length() characters before the end, so only the
				// formatted date is coloured.
				ssb.setSpan(new ForegroundColorSpan(
								context.getResources().getColor(R.color.able_color)),
						ssb.length() - dateTime.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			} else if (notificationTypeKey == 3) {
				// Type 3 returns early so extraInfo keeps the job type and order text instead of
				// the span text.
				valueChange.setVisibility(View.VISIBLE);
				ServiceCallStatusChangedNotification notification = (ServiceCallStatusChangedNotification) model
						.getNotification();
				mTagIcon.setVisibility(View.GONE);
				extraInfo.setText(notification.getJobType() + " - SO#"
						+ notification.getServiceCallOrderId());
				extraInfo.setTextColor(context.getResources().getColor(R.color.able_color));
				mPreValue.setText(StrUtil.strNotNull(notification.getPreviousStateName()));
				mNextValue.setText(StrUtil.strNotNull(notification.getNewStateName()));
				return;
			} else {
				// Unknown types return before extraInfo is set, so it keeps whatever text it held
				// before.
				return;
			}

			extraInfo.setText(ssb);
		}
	}
}
