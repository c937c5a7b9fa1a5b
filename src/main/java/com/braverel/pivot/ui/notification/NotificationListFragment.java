/*
 * Shows a list of equipment notifications and lets the user open, delete or toggle the read state
 * of each one. The hosting code passes rows in through setData, which can run before or after
 * init, since the list is kept until the view exists. A tap opens the detail screen with the row's
 * image, tag number and a JSON copy of its notification. A long press runs three steps in order:
 * it stores the row in the shared dialog listener, stores the chosen option index, and then sends
 * the request through TagManager only if the confirm dialog's left button is pressed. A successful
 * request reloads the hosting activity.
 */
package com.braverel.pivot.ui.notification;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.model.EquipmentNotification;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.settings.PushNotificationSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationListFragment extends HttpRequestFragment implements
        android.widget.AdapterView.OnItemClickListener {

    private TextView mTxtDefault;
    private ListView notificationList;
    /**
     * Holds the last list given to setData, so that init can show rows that arrived before the
     * views were found.
     */
    private List<EquipmentNotification> equipmentNotifications;

    private NotificationListAdapter mNotificationListAdapter;

    /**
     * These values match the positions in R.array.notification_option_array, because
     * initOptionList uses each array index as the option id and the selected index becomes
     * mOptionItemId.
     */
    private final int OPTION_ITEM_DELETE = 0;
    private final int OPTION_ITEM_MARK_UNREAD = 1;

    /**
     * One listener instance serves every long press, so each press overwrites its row and option
     * before the confirm dialog can call it back.
     */
    private DeleteAndReadConfirmDialogListener mDialogListener = new DeleteAndReadConfirmDialogListener();

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> request) {
        super.networkOffline(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //No options menu
        setHasOptionsMenu(false);
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.tab_followed;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTxtDefault = (TextView) findViewById(R.id.textview_default);
        notificationList = (ListView) findViewById(R.id.followed_list_view);
        notificationList.setOnItemClickListener(this);
        // While the adapter has no rows, the list shows the default text view in its place.
        notificationList.setEmptyView(mTxtDefault);
        // Rows that came before the view existed are shown now.
        if (equipmentNotifications != null) setData(equipmentNotifications);
        // A long click offers delete / toggle read for the row, each confirmed before it is sent.
        notificationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after setData has built the adapter, so a long press always
                // finds an adapter to read the row from.
                mDialogListener.equipmentNotification = (EquipmentNotification) mNotificationListAdapter.getItem(position);
                ArrayList<OptionItemData> options = new ArrayList<OptionItemData>();
                initOptionList(options, R.array.notification_option_array);
                showListSelectDialog(-1, options, new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int which) {
                        // `which` is the index of the picked entry, so 0 means delete and 1 means
                        // toggle read.
                        mDialogListener.mOptionItemId = which;
                        showNormalDialog(R.string.alertbox_title_warning, R.string.notification_option_confirm_message, mDialogListener);
                    }
                });
                return true;
            }
        });
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object result) {
        super.requestSuccess(task, result);
        // The dashboard is reloaded so a deleted or toggled notification shows its new state.
        ((NotificationActivity) getActivity()).onRefresh();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        EquipmentNotification equipmentNotification = (EquipmentNotification) mNotificationListAdapter.getItem(i);

        Bundle bundle = new Bundle();
        // The image is put in the bundle as a Parcelable, and the notification is turned into a
        // JSON string with Gson so that it fits into the bundle.
        bundle.putParcelable("com.braverel.pivot.ui.details.FOLLOWED_TAG_IMAGE_INTENT_KEY", equipmentNotification.getDefaultImage());
        bundle.putString("com.braverel.pivot.ui.details.FOLLOWED_TAG_NICKNAME_INTENT_KEY", equipmentNotification.getTagNumber());
        bundle.putString("com.braverel.pivot.ui.details.NOTIFICATION_ITEM_INTENT_KEY",
                new Gson().toJson(equipmentNotification.getNotification()));

        // The notification id and tag number are passed alongside the bundle, next to both the
        // activity class and the fragment class.
        TabletCompat.startNextScreen(getActivity(),
                NotificationDetailActivity.class,
                NotificationDetails.class,
                bundle,
                equipmentNotification.getNotification().getNotificationId(),
                equipmentNotification.getTagNumber());

        MyApplication.recordAnalyticsEvent("View Equipment Notifications");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens push notification settings and then still goes to the base
        // handler. Any other item is reported as not handled.
        if (item.getItemId() == R.id.action_setting) {
            startActivity(new Intent(getActivity(), PushNotificationSettingsActivity.class));
            return super.onOptionsItemSelected(item);
        } else {
            return false;
        }
    }

    /**
     * Each call builds a new adapter over the given list, replacing the rows shown; before init the
     * list is kept for init to show.
     */
    public void setData(List<EquipmentNotification> equipmentNotifications) {
        this.equipmentNotifications = equipmentNotifications;
        if (notificationList == null) return;
        mNotificationListAdapter = new NotificationListAdapter(equipmentNotifications, getActivity());
        notificationList.setAdapter(mNotificationListAdapter);
    }

    private void removeNotification(EquipmentNotification equipmentNotification) {
        if (equipmentNotification == null) return;
        // This fragment is passed as the request listener, which is how requestSuccess gets called
        // and the screen reloads afterwards.
        TagManager.getInstance().removeNotificationFromServer(this, equipmentNotification.getNotification().getNotificationId());
    }

    private void markNotificationStatus(EquipmentNotification equipmentNotification) {
        if (equipmentNotification == null) return;
        // The flag sent is the inverse of the current one, so a read notification becomes unread
        // and an unread one becomes read.
        TagManager.getInstance().markNotificationReadStatus(this,
                !equipmentNotification.getNotification().isRead(),
                equipmentNotification.getNotification().getNotificationId());
    }

    /**
     * Appends one option per string in the resource array. Each option id is its array index, so
     * with two strings the ids are 0 and 1.
     */
    private void initOptionList(ArrayList<OptionItemData> optionData, int dataArrayId) {
        String[] array = getResources().getStringArray(dataArrayId);
        OptionItemData data = null;
        for (int i = 0; i < array.length; i++) {
            data = new OptionItemData();
            data.setDescription(array[i]);
            data.setOptionId(i);
            optionData.add(data);
        }
    }

    private class DeleteAndReadConfirmDialogListener implements DialogPresentInterface.DialogButtonClickListener {

        /**
         * This defaults to delete until a selection sets it. Any index outside the two known
         * options makes the left button do nothing.
         */
        int mOptionItemId = OPTION_ITEM_DELETE;
        EquipmentNotification equipmentNotification;

        /**
         * Only the left button acts. The right and confirm buttons close the dialog and send
         * nothing.
         */
        @Override
        public void onClickLeftButton(DialogInterface dialog, Object data) {
            switch (mOptionItemId) {
                case OPTION_ITEM_DELETE:
                    removeNotification(equipmentNotification);
                    break;
                case OPTION_ITEM_MARK_UNREAD:
                    markNotificationStatus(equipmentNotification);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClickRightButton(DialogInterface dialog, Object data) {

        }

        @Override
        public void onClickConfirmButton(DialogInterface dialog, Object data) {

        }
    }
}
