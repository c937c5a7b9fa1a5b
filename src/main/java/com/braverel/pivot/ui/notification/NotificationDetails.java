/*
 * Shows one equipment notification in a retained fragment. onCreate rebuilds the notification from
 * a JSON string in the arguments. init then fills the header, marks the notification read if it is
 * unread, and starts the tag, service-call and history requests. Each request reports back through
 * requestStarted, requestSuccess and requestError, which branch on the task's class to show or
 * dismiss the progress dialog and to fill the header, the history list and one child details
 * fragment. Type 3 notifications get a service-call details child, and other types get a tag
 * details child. mNotification, canDismissDialog and the header views are shared across these
 * callbacks, so init relies on onCreate having set mNotification.
 */
package com.braverel.pivot.ui.notification;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.common.DocumentManager;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.EquipmentNotification;
import com.braverel.pivot.data.model.LocationChangeNotification;
import com.braverel.pivot.data.model.OSImageInfo;
import com.braverel.pivot.data.model.OSPNotification;
import com.braverel.pivot.data.model.PMDateChangedNotification;
import com.braverel.pivot.data.model.ServiceCallData;
import com.braverel.pivot.data.model.ServiceCallStatusChangedNotification;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetNotificationHistory;
import com.braverel.pivot.data.parser.GetServiceCallDetails;
import com.braverel.pivot.data.parser.GetServiceCallPdf;
import com.braverel.pivot.data.parser.GetTag;
import com.braverel.pivot.data.parser.MarkNotificationReadStatus;
import com.braverel.pivot.data.parser.RemoveNotification;
import com.braverel.pivot.data.parser.response.GetEquipmentDetailsResponse;
import com.braverel.pivot.data.parser.response.GetNotificationHistoryResponse;
import com.braverel.pivot.data.parser.response.GetServiceCallPdfResponse;
import com.braverel.pivot.data.parser.response.GetSingleServiceCallResponse;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.details.ServiceCallDetails;
import com.braverel.pivot.ui.details.TagDetailsFragment;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class NotificationDetails extends HttpRequestFragment implements View.OnClickListener {
	/**
	 * The argument under this key must be JSON that OSPNotification.deserializeFromJson accepts;
	 * an empty value finishes the activity in onCreate.
	 */
	public static final String NOTIFICATION_INTENT_KEY = "com.braverel.pivot.ui.details.NOTIFICATION_ITEM_INTENT_KEY";
	public static final String CLASS_NAME_INTENT_KEY = "com.braverel.pivot.ui.details.CLASS_NAME_INTENT_KEY";
	public static final String FOLLOWED_TAG_NICKNAME_INTENT_KEY = "com.braverel.pivot.ui.details.FOLLOWED_TAG_NICKNAME_INTENT_KEY";
	public static final String FOLLOWED_TAG_EQUIPMENT_ID_INTENT_KEY = "com.braverel.pivot.ui.details.FOLLOWED_TAG_EQUIPMENT_ID_INTENT_KEY";
	public static final String FOLLOWED_TAG_IMAGE_INTENT_KEY = "com.braverel.pivot.ui.details.FOLLOWED_TAG_IMAGE_INTENT_KEY";
	private static final String CURRENT_NOTIFICATION_ID_TAG = "NotificationDetails:CURRENT_NOTIFICATION_ID_TAG";
	private static final String NOTIFICATION_UNREAD_STATUS = "NotificationDetails:NOTIFICATION_UNREAD_STATUS";

	/**
	 * Holds the document built from a GetServiceCallPdf response; it is opened only while openPdf
	 * is set.
	 */
	private File mPdfFile;
	/**
	 * Set once in onCreate. The casts below rely on its runtime class matching its type code: 1
	 * location change, 3 service-call status change, and anything else treated as a PM date
	 * change.
	 */
	private OSPNotification mNotification;
	
	private String mServiceOrderNumber;
	/**
	 * Starts as "", is replaced by the argument value in onCreate, and is replaced again by the
	 * tag response's value before the header is redrawn.
	 */
	private String mTagNickName;
	private OSImageInfo osImageInfo;

	/**
	 * Unread indicator of the header row; reassigned on every header redraw and hidden once the
	 * mark-read request succeeds.
	 */
	private ImageView headerCount;

	/**
	 * Holds at most one child details fragment, because every attach first clears it.
	 */
	private FrameLayout mExtraDetailsContainer;

	/**
	 * When true, confirming the remove-success dialog leaves the screen; the flag is cleared at
	 * that point.
	 */
	private boolean mIsDeleteNotification = false;
	/**
	 * While true, requestStarted shows the keep-waiting progress for any task not matched by an
	 * earlier branch.
	 */
	private boolean isKeeping;
	private DocumentManager mManager;
	private boolean openPdf;

	/**
	 * Tracks whether the history list is expanded; the more button's click listener toggles it.
	 */
	private boolean showFullHistory;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them, so
	 * defaults are set here instead of through arguments.
	 */
	public NotificationDetails() {
		mTagNickName = "";
		mIsDeleteNotification = false;
		isKeeping = false;
		openPdf = false;
	}

	/**
	 * Replaces whatever the extra container holds with a ServiceCallDetails child. commitNow runs
	 * the add before returning instead of queuing it.
	 */
	private void attachServiceCallDetailsViews(ServiceCallData data) {
		mExtraDetailsContainer.setVisibility(View.VISIBLE);
		cleanFragmentContainer(mExtraDetailsContainer);

		ServiceCallDetails detailsFramnet = new ServiceCallDetails();
		// The child's option menu is hidden, matching init, which turns off this fragment's own
		// menu.
		detailsFramnet.showOptionMenu(false);
		Bundle arguments = new Bundle();
		arguments.putParcelable("com.braverel.pivot.ui.details.ServiceCallDetailsActivity.DETAILS", data);
		detailsFramnet.setArguments(arguments);
		
		getChildFragmentManager().beginTransaction().add(mExtraDetailsContainer.getId(), detailsFramnet).commitNow();
	}

	/**
	 * Same replace-and-add as the service-call case, with arguments marking the tag details as
	 * opened from a notification and with no geo change.
	 */
	private void attachTagDetailsViews(EquipmentData data) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA", data);
		arguments.putBoolean("com.braverel.pivot.ui.detail.TagDetails.KEY_IS_GEO_CHANGED", false);
		arguments.putBoolean("com.braverel.pivot.ui.detail.TagDetails.KEY_IS_NOTIFICATION", true);
		mExtraDetailsContainer.setVisibility(View.VISIBLE);
		cleanFragmentContainer(mExtraDetailsContainer);
		TagDetailsFragment fragment = new TagDetailsFragment();
		fragment.showOptionMenu(false);
		fragment.setArguments(arguments);
		getChildFragmentManager().beginTransaction().add(mExtraDetailsContainer.getId(), fragment).commitNow();
	}

	/**
	 * Removes the detail child added through the child manager, and the container's views.
	 */
	private void cleanFragmentContainer(ViewGroup container) {
		FragmentManager fgManager = getChildFragmentManager();
		Fragment excistFragment = fgManager.findFragmentById(container.getId());
		if (excistFragment != null) {
			// This removal is queued with commit, so removeAllViews below is what clears the
			// container's views right away.
			fgManager.beginTransaction().remove(excistFragment).commit();
		}
		container.removeAllViews();
	}

	/**
	 * Fills the history section in its collapsed form, showing at most two rows. For example, with
	 * 5 items the list is first sized for 2 rows; one tap on the more button rotates it from 0 to
	 * 180 degrees and sizes the list for all 5 rows, and a second tap reverses both.
	 */
	private void initHistoryView(List<OSPNotification> notifications) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.notification_detail_history_layout);
		TextView countView = (TextView) findViewById(R.id.notification_detail_history_count);
		final ListView listView = (ListView) findViewById(R.id.notification_detail_history);
		final ImageView moreButton = (ImageView) findViewById(R.id.notification_detail_history_more);
		final HistoryAdapter adapter = new HistoryAdapter(getContext(), notifications);
		listView.setAdapter(adapter);

		layout.setVisibility(View.VISIBLE);
		// Reset on every call so the flag matches the collapsed height set just below.
		showFullHistory = false;
		countView.setText(getString(R.string.title_history) + "(" + notifications.size() + ")");
		setListViewHeightBasedOnChildren(listView, notifications.size() < 2 ? notifications.size() : 2);
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnimatorSet set = new AnimatorSet();
				if (showFullHistory) {
					set.playTogether(ObjectAnimator.ofFloat(v, "rotation", 180f, 0f));
					setListViewHeightBasedOnChildren(listView, adapter.getCount() < 2 ? adapter.getCount() : 2);
				} else {
					set.playTogether(ObjectAnimator.ofFloat(v, "rotation", 0f, 180f));
					setListViewHeightBasedOnChildren(listView, adapter.getCount());
				}
				set.start();
				// The flag is flipped after the animation starts, so the next tap takes the other
				// branch.
				showFullHistory = !showFullHistory;
			}
		});
	}

	/**
	 * Reuses the list row's ViewHolder to draw the header, wrapping the notification with the
	 * current image and nickname. It runs again after the tag response arrives, so the header
	 * shows argument data first and server data later.
	 */
	private void initNotificationHeader(View view) {
		Context context = getContext();
		NotificationListAdapter.ViewHolder viewHolder = new NotificationListAdapter.ViewHolder(view);
		EquipmentNotification model = new EquipmentNotification();
		model.setNotification(mNotification);
		model.setDefaultImage(osImageInfo);
		model.setTagNumber(mTagNickName);
		viewHolder.setContent(context, model);
		// Kept so the MarkNotificationReadStatus success can hide the indicator.
		headerCount = viewHolder.textCount;
	}

	/**
	 * Reached only for types other than 3. Type 1 is cast to LocationChangeNotification and every
	 * other type to PMDateChangedNotification; then the tag details child is attached.
	 */
	private void setEquipmentDetails(EquipmentData equipmentData) {
		String tagContent = "";
		String preValue = "";
		String currValue = "";
		if (mNotification.getNotificationType() == 1) {
			preValue = ((LocationChangeNotification) mNotification).getPreviousLocationName();
			currValue = ((LocationChangeNotification) mNotification).getNewLocationName();
			tagContent = "";
		} else {
			long val = ((PMDateChangedNotification) mNotification).getNextPM();
			String str = OSTimeUtil.formatLocaleDateTime("yyyyddMM", val);
			// When the formatted next-PM date is empty, the description without a time is used.
			if (!StrUtil.isEmpty(str)) {
				tagContent = getString(R.string.followed_notification_pm_date_changed_with_time_desc, str);
			} else {
				tagContent = getString(R.string.followed_notification_pm_date_changed_desc);
			}
		}
		attachTagDetailsViews(equipmentData);
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.notification_details;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setHasOptionsMenu(false);
		initNotificationHeader(findViewById(R.id.notification_detail_header));
		mExtraDetailsContainer = (FrameLayout) findViewById(R.id.notification_detail_extra_details_container);
		if (mNotification != null) {
			loadNotificationData();
			if (!mNotification.isRead()) {
				// This branch runs only for unread notifications, so the status passed is always
				// true.
				TagManager.getInstance().markNotificationReadStatus(this, !mNotification.isRead(),
						mNotification.getNotificationId());
			}
			GetNotificationHistory asyncGet = new GetNotificationHistory(getContext(), mNotification.getEquipmentId(),
					mNotification.getNotificationType());
			asyncGet.setHttpRequestListener(this);
			// History uses execute, while the service-call request in loadNotificationData runs on
			// the thread-pool executor.
			asyncGet.execute();
		}
	}

	/**
	 * Always asks TagManager for the tag, with this fragment as listener. For type 3 it also
	 * fetches the service-call details on the thread-pool executor, so both requests can run at
	 * once.
	 */
	public void loadNotificationData() {
		int notificationType = mNotification.getNotificationType();
		TagManager.getInstance().getTagFromServer(mNotification.getEquipmentId(), mTagNickName, null, false, this);
		if (notificationType == 3) {
			mServiceOrderNumber = ((ServiceCallStatusChangedNotification) mNotification).getServiceCallOrderId();
			GetServiceCallDetails asyncGet = new GetServiceCallDetails(getContext(), mServiceOrderNumber);
			asyncGet.setHttpRequestListener(this);
			asyncGet.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onClick(View viewClicked) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps the notification and view state fields across configuration
		// changes.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getArguments();
		String str = "";
		// With no arguments, str stays empty, so the JSONObject constructor throws and the catch
		// finishes the activity.
		if (bundle != null) {
			str = bundle.getString(NotificationDetails.NOTIFICATION_INTENT_KEY);
			mTagNickName = bundle.getString(NotificationDetails.FOLLOWED_TAG_NICKNAME_INTENT_KEY);
			osImageInfo = bundle.getParcelable(NotificationDetails.FOLLOWED_TAG_IMAGE_INTENT_KEY);
			if (StrUtil.isEmpty(str)) {
				// The return skips parsing, so mNotification stays null and init starts no
				// requests.
				getActivity().finish();
				return;
			}
			getActivity().setTitle(mTagNickName);
		}

		try {
			JSONObject json = new JSONObject(str);
			mNotification = OSPNotification.deserializeFromJson(json);
		} catch (Exception exception) {
			exception.printStackTrace();
			getActivity().finish();
		}
	}

	@Override
	protected void requestError(BaseHttpRequestTask<?, ?> task, int code, String errorMsg) {
		// For tag lookups, an empty server message shows the could-not-find-tag warning with the
		// tag number; otherwise the server's own message is shown.
		if (task instanceof GetTag) {
			String tagNum = ((GetTag) task).getTagNum();
			if (StrUtil.isEmpty(errorMsg)) {
				showAlertDialog(R.string.alertbox_title_warning,
						R.string.get_service_call_async_task_could_not_find_tag_text, tagNum);
			} else {
				showAlertDialog(getContext().getString(R.string.alertbox_title_warning), errorMsg);
			}

		} else if (task instanceof GetServiceCallPdf) {
			showAlertDialog(R.string.alertbox_title_error,
					R.string.history_pdf_open_cannot_find_app_download_error_text);
		} else {
			// Tasks not handled here fall back to the base fragment's error handling.
			super.requestError(task, code, errorMsg);
		}
	}

	/**
	 * Set true only after a GetTag or GetServiceCallDetails success, the only branches that reach
	 * the end of requestSuccess. For a read type 3 notification, the first of those two responses
	 * leaves the progress dialog up and the second dismisses it.
	 */
	private boolean canDismissDialog;

	@Override
	protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
		// The PDF download shows no progress. History and mark-read tasks show one only while
		// isKeeping is true.
		if ((task instanceof GetTag) || (task instanceof GetServiceCallDetails)) {
			showProgressDialog(getString(R.string.waiting_initialize_conversation));
		} else if (task instanceof GetServiceCallPdf) {
		} else if (task instanceof RemoveNotification) {
			showProgressDialog(R.string.notification_remove_notification_waiting_msg);
		} else if (isKeeping) {
			showProgressDialog(R.string.notification_keep_notification_waiting_msg);
		}
	}

	@Override
	protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object result) {
		if (task instanceof GetTag) {
			// Unread notifications skip this dismissal; for them the dialog is dismissed by the
			// mark-read success once the container holds a child.
			if (mNotification.isRead()) {
				if (mNotification.getNotificationType() != 3
						|| canDismissDialog) {
					dismissDialog();
				}

			}
			GetEquipmentDetailsResponse response = (GetEquipmentDetailsResponse) result;
			// The header is redrawn with the server's image and tag value in place of the argument
			// data.
			osImageInfo = response.getEquipmentData().getDefaultImage();
			mTagNickName = response.getEquipmentData().getmPkiTag();
			initNotificationHeader(findViewById(R.id.notification_detail_header));
			if (mNotification.getNotificationType() != 3) {
				setEquipmentDetails(response.getEquipmentData());
			}
		} else if (task instanceof GetServiceCallDetails) {
			if (mNotification.isRead()) {
				if (mNotification.getNotificationType() != 3
						|| canDismissDialog) {
					dismissDialog();
				}
			}
			GetSingleServiceCallResponse response = (GetSingleServiceCallResponse) result;
			setServiceOrderDetails(response.getSingleCall());
		} else if (task instanceof GetServiceCallPdf) {
			if (result != null) {
				byte[] buff = ((GetServiceCallPdfResponse) result).getPDFFile();
				mPdfFile = mManager.createDocument(buff);
				// The document is opened only when a file was created and an open was requested;
				// openPdf is cleared so later downloads do not reopen it.
				if (mPdfFile != null && openPdf) {
					openPdf = false;
					// file has been created. Now go open it in a PDF reader
					DocumentManager.openDocument(mContext, mPdfFile);
				}
			}
			// This early return, like the others below, leaves canDismissDialog unchanged.
			return;
		} else if (task instanceof RemoveNotification) {
			dismissDialog();
			showAlertDialog(this.getString(R.string.notification_remove_notification_success_title), this
					.getString(R.string.notification_remove_notification_success_msg),
					new DialogPresentInterface.DialogButtonClickListener() {

						@Override
						public void onClickRightButton(DialogInterface dialogView, Object data) {
						}

						@Override
						public void onClickLeftButton(DialogInterface dialogVies, Object data) {
						}

						@Override
						public void onClickConfirmButton(DialogInterface dialogView, Object data) {
							// Only the delete flow leaves the screen; otherwise confirming just
							// closes the dialog.
							if (mIsDeleteNotification) {
								mIsDeleteNotification = false;
								FragmentActivity activity = NotificationDetails.this.getActivity();
								if (activity != null) {
									activity.onBackPressed();
								}
							}
						}
					});
			return;
		} else if (task instanceof GetNotificationHistory) {
			GetNotificationHistoryResponse response = (GetNotificationHistoryResponse) result;
			// The history section is filled only for error code 0 with a non-empty list, so
			// initHistoryView never sees an empty one.
			if (response.getErrorCode() == 0) {
				if (response.getNotifications() != null && response.getNotifications().size() != 0) {
					initHistoryView(response.getNotifications());
				}

			}
			return;
		} else if (task instanceof MarkNotificationReadStatus) {
			mNotification.setReadStatus(true);
			headerCount.setVisibility(View.INVISIBLE);
			// The dialog is dismissed only if a details child is already attached; otherwise the
			// later tag or service-call success handles it.
			if (mExtraDetailsContainer.getChildCount() != 0) {
				dismissDialog();
			}
			return;
		} else {
			super.requestSuccess(task, result);
			return;
		}
		canDismissDialog = true;
	}

	/**
	 * Sizes the list to its first count rows by measuring each row unconstrained and adding the
	 * dividers between them. Callers pass at most the adapter's count. Because history is shown
	 * only when it is non-empty, count is at least 1 here.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView, int count) {
		if (listView == null)
			return;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			// A null convertView makes the adapter build a fresh row for each measurement.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The divider term uses count, the rows shown. With 4 items, count 2 and 1px
		// dividers, the height is rows plus 1px.
		params.height = totalHeight + (listView.getDividerHeight() * (count - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Service-call results always go to the service-call details child through this method.
	 */
	public void setServiceOrderDetails(ServiceCallData model) {
		attachServiceCallDetailsViews(model);

	}

}
