/*
 * Builds the form for removing one piece of equipment: a grouped list of option rows with a
 * free-text notes footer, all backed by one request body. onCreate loads the equipment and the
 * replace-by choices, then either seeds the body with defaults or restores it from saved state.
 * The adapter is built after that because its rows take their first text from the body. Row clicks
 * open pickers or an edit screen, and each callback writes the choice into the body and into the
 * matching row's display value, found by getItemById, then refreshes the list. Checkbox rows write
 * straight into the body, and the notes text is copied in when done is pressed.
 */
package com.braverel.pivot.ui.details;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.adapter.BaseGroupAdapter;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.EquipmentADCRequest;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.database.table.DbTable;
import com.braverel.pivot.database.table.SelectionFieldsTable;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.common.ListEditFragment;
import com.braverel.pivot.ui.common.SingleTextEditActivity;
import com.braverel.pivot.ui.common.SingleTextEditFragment;
import com.braverel.pivot.ui.dialog.DialogBuilder;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.widgets.DrawableClickableTextView;
import com.braverel.pivot.ui.widgets.ItemView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class DeleteEquipmentFragment extends ListEditFragment implements AdapterView.OnItemClickListener {
    /**
     * Bundle key under which the request body is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String UNSAVED_REQUEST_BODY_DATA_KEY = "DeleteEquipmentFragment:mRequestBody";
    private static final String UNSAVED_NOTIFY_DATA_KEY = "DeleteEquipmentFragment:mNotify";
    /**
     * Passed to genRequestCode together with EQUIPMENT_DELETE_REQUEST_CODE_OFFSET; onProcessResult
     * only acts when it gets back this request code with that offset as its field id.
     */
    static final int REQUEST_NOTIFY_CHANGE_EMAIL_CODE = 6;
    private static final int EQUIPMENT_DELETE_REQUEST_CODE_OFFSET = 100;

    /**
     * Footer view holding the notes EditText, created once in onCreate and attached to the list in
     * init.
     */
    private View mNotesContainer;
    private EditText mNotesText;

    private ListView mListView;
    private Adapter mAdapter;

    private EquipmentData mEquipmentData;
    private ArrayList<OptionItemData> mReplaceByOptions;
    /**
     * Single holder of every choice made on this screen; rows display copies of its values and the
     * pickers update both.
     */
    private EquipmentADCRequest.DeleteEquipmentRequestBody mRequestBody;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained instance keeps the fields, including the request body and adapter, when the
        // host activity is recreated.
        setRetainInstance(true);

        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        mEquipmentData = (EquipmentData) arguments.getSerializable("com.braverel.pivot.ui.details.EQUIPMENT_DATA_INTENT_KEY");
        SelectionFieldsTable selectionFieldsTable = (SelectionFieldsTable) DbTable.DatabaseTables.SELECTIONFIELDS.getTable();
        try {
            // The replace-by choices come from a stored selection field decoded as a list of
            // OptionItemData; on an error from Jackson the trace is printed and the list is left unset.
            mReplaceByOptions = selectionFieldsTable.getSelectionFieldByKey("equipmentDeletionReplacedByOption",
                    new TypeReference<ArrayList<OptionItemData>>() {});
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (savedInstanceState == null) {
            // by default, contract end time is the last day of the current month
            Calendar calendar = Calendar.getInstance();
            // Worked example for a current date of 15 March: adding a month gives 15 April,
            // setting day 1 gives 1 April, and subtracting a day gives 31 March, which is then
            // moved to the start of that day.
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            OSTimeUtil.changeToStartOfDay(calendar);

            mRequestBody = new EquipmentADCRequest.DeleteEquipmentRequestBody();
            mRequestBody.setContractEndTime(calendar.getTimeInMillis());
            mRequestBody.setRemoveWholeSystem(false);
            // New requests default to the first replace-by choice, storing both its option id and
            // the option itself so the row can later show its description.
            mRequestBody.setReplaceBy(mReplaceByOptions.get(0).getOptionId());
            mRequestBody.setReplaceByOption(mReplaceByOptions.get(0));
        } else {
            // On recreation the body saved in onSaveInstanceState is used as is, so earlier picks
            // and checkbox states survive.
            mRequestBody = (EquipmentADCRequest.DeleteEquipmentRequestBody) savedInstanceState.getSerializable(UNSAVED_REQUEST_BODY_DATA_KEY);
        }

        // Must come after the body is set, because the adapter reads the contract end time and
        // replace-by description from it while building its rows.
        mAdapter = new Adapter(getContext());
        // The first group holds only the tag row, so its header is hidden; getItemById relies on
        // this when counting positions.
        mAdapter.setIsShowFirstGroupHeader(false);
        if (savedInstanceState != null) {
            mAdapter.getItemById(Adapter.NOTIFY_CHANGE_ITEM_ID)._value = savedInstanceState.getString(UNSAVED_NOTIFY_DATA_KEY);
        }

        mNotesContainer = LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_tag_commet_field, null);
        mNotesText = (EditText) mNotesContainer.findViewById(R.id.tag_detail_edit_comment_text);
        mNotesText.setBackgroundColor(getContext().getResources().getColor(R.color.white));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the whole body so the branch in onCreate can restore it; notes only enter the body
        // when done is pressed.
        outState.putSerializable(UNSAVED_REQUEST_BODY_DATA_KEY, mRequestBody);
        outState.putString(UNSAVED_NOTIFY_DATA_KEY, mAdapter.getItemById(Adapter.NOTIFY_CHANGE_ITEM_ID)._value);
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.fragment_delete_equipment;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mListView = (ListView) findViewById(R.id.delete_equipment_list_view);
        // The notes view is created once in onCreate, so it is added only when the list has no
        // footer yet, which keeps it from being attached twice.
        if (mListView.getFooterViewsCount() == 0) {
            if (mNotesContainer.getParent() instanceof ViewGroup) {
                ((ViewGroup) mNotesContainer.getParent()).removeViewInLayout(mNotesContainer);
            }
            mListView.addFooterView(mNotesContainer, null, true);
        }

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Opens a multi-line text editor for the notification addresses; its result comes back through
     * onProcessResult under REQUEST_NOTIFY_CHANGE_EMAIL_CODE.
     */
    private void gotoEditNotifyEmailScreen() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.braverel.pivot.ui.details.IS_MULTILINE_KEY", true);
        bundle.putInt("com.braverel.pivot.ui.details.EDIT_CONTENT_TYPE_KEY", 3);
        bundle.putString("com.braverel.pivot.ui.details.TIPS_KEY", getContext().getString(R.string.layout_delete_add_notify_tips));
        TabletCompat.startScreenFromModalViewForResult(getActivity(), this,
                SingleTextEditActivity.class, SingleTextEditFragment.class, bundle,
                genRequestCode(REQUEST_NOTIFY_CHANGE_EMAIL_CODE, EQUIPMENT_DELETE_REQUEST_CODE_OFFSET),
                new BaseFragment.OnFinishListener() {
                    @Override
                    public void onFinishEdit(int requestCode, int resultCode, Intent data) {
                        // Forwards the modal screen's result to onActivityResult, the same entry
                        // an activity result uses, so both paths end in onProcessResult.
                        onActivityResult(requestCode, resultCode, data);
                    }
                });
    }

    /**
     * Opens the system view read-only for the system this equipment belongs to, passing its ids
     * and nickname and disabling nickname editing.
     */
    private void gotoSystemViewScreen() {
        Bundle bundle = new Bundle();
        bundle.putString("com.braverel.pivot.ui:SYSTEM_ID", mEquipmentData.getmSystemId());
        bundle.putString("com.braverel.pivot.ui:MFG", mEquipmentData.getmMfg());
        bundle.putString("com.braverel.pivot.ui:OWNER_EQUIPMENT_ID_KEY", mEquipmentData.getmEquipmentId());
        bundle.putString("com.braverel.pivot.ui:SYSTEM_NICK_NAME", mEquipmentData.getSystemNickName());
        bundle.putBoolean("com.braverel.pivot.ui:CAN_EDIT_SYSTEM_NICKNAME_KEY", false);
        TabletCompat.startScreenFromModalView(getActivity(), SystemViewActivity.class, SystemViewFragment.class, bundle);
    }

    @Override
    protected void onRequestSuccess(BaseHttpRequestTask<?, ?> httpRequestTask, ResponseData data) {
        super.onRequestSuccess(httpRequestTask, data);

        // After a successful request the user acknowledges the success message, and confirming
        // closes this screen through onBackClicked.
        showAlertDialog(-1, R.string.layout_delete_success_prompt, new DialogPresentInterface.DialogButtonClickListener() {
            @Override
            public void onClickConfirmButton(DialogInterface dialog, Object tag) {
                onBackClicked();
            }

            @Override
            public void onClickLeftButton(DialogInterface dialog, Object tag) {

            }

            @Override
            public void onClickRightButton(DialogInterface dialog, Object tag) {

            }
        });
    }

    /**
     * Shows a date picker that starts at the body's current contract end time.
     */
    private void selectContractEndDate() {
        ((BaseActivity) getActivity()).showFragmentDialog(DialogBuilder.buildDateTimePickDialog(0,
                mRequestBody.getContractEndTime(), new DialogPresentInterface.DialogButtonClickListener() {
                    @Override
                    public void onClickLeftButton(DialogInterface dialog, Object tag) {

                    }

                    @Override
                    public void onClickRightButton(DialogInterface dialog, Object tag) {
                        // The right button's tag carries the picked time in milliseconds as a
                        // Long; when it is null nothing is changed.
                        if (tag == null) {
                            return;
                        }

                        mRequestBody.setContractEndTime((Long) tag);

                        DeleteOptionItem item = mAdapter.getItemById(Adapter.CONTRACT_END_DATE_ITEM_ID);

                        // Reformats the stored time so the row matches the body, for example a
                        // time on 31 March of a year renders as that year followed by 0331.
                        item._value = OSTimeUtil.formatLocaleDateTime("yyyyMMdd",
                                mRequestBody.getContractEndTime());
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onClickConfirmButton(DialogInterface dialog, Object tag) {

                    }
                }), "DateTimePicker");
    }

    private void viewEquipmentDetails() {
    }

    private void selectReplaceBy() {
        showListSelectDialog(-1, mReplaceByOptions, new DialogPresentInterface.DialogItemSelectListener() {
            @Override
            public void onSelectItem(DialogInterface dialog, Object itemData, int position) {
                OptionItemData item = (OptionItemData) itemData;

                // Both the option id and the option object are stored, the id for the request and
                // the object for the row's description.
                mRequestBody.setReplaceBy(item.getOptionId());
                mRequestBody.setReplaceByOption(item);
                DeleteOptionItem optionItem = mAdapter.getItemById(Adapter.REPLACE_BY_ITEM_ID);

                optionItem._value = item.getDescription();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActionDoneClicked() {
        // Records the analytics event before the confirmation dialog, so it is logged whether or
        // not the user goes on.
        MyApplication.recordAnalyticsEvent("Submit Remove Request");

        // The notes footer is not bound to the body while typing; its text is copied in only here.
        mRequestBody.setNote(mNotesText.getText().toString());

        showNormalDialog(R.string.alertbox_title_info, R.string.layout_delete_confirm_message,
                new DialogPresentInterface.DialogButtonClickListener() {
                    @Override
                    public void onClickLeftButton(DialogInterface dialog, Object tag) {
                        // Left is "Yes": the request names the equipment through its id list and
                        // takes the addresses of the notify row.
                        mRequestBody.setEquipmentIds(Collections.singletonList(mEquipmentData.getmEquipmentId()));
                        mRequestBody.setNotify(StrUtil.strNotNull(mAdapter.getItemById(Adapter.NOTIFY_CHANGE_ITEM_ID)._value));
                        TagManager.getInstance().deleteEquipmentFromServer(mRequestBody, DeleteEquipmentFragment.this, false);
                    }

                    @Override
                    public void onClickRightButton(DialogInterface dialog, Object tag) {

                    }

                    @Override
                    public void onClickConfirmButton(DialogInterface dialog, Object tag) {
                    }
                });
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> httpRequestTask) {
        // Called when a request begins, so a waiting message is shown until the request callbacks
        // finish.
        showProgressDialog(R.string.layout_delete_waiting_msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on the footer or on positions with no DeleteOptionItem end at the null check;
        // header items carry id -1 and fall to the default branch.
        DeleteOptionItem item = (DeleteOptionItem) mAdapter.getItem(position);
        if (item == null) {
            return;
        }

        switch (item._id) {
            case DeleteEquipmentFragment.Adapter.OS_TAG_ITEM_ID:
                viewEquipmentDetails();
                break;
            case DeleteEquipmentFragment.Adapter.CONTRACT_END_DATE_ITEM_ID:
                selectContractEndDate();
                break;
            case DeleteEquipmentFragment.Adapter.REPLACE_BY_ITEM_ID:
                selectReplaceBy();
                break;
            case DeleteEquipmentFragment.Adapter.NOTIFY_CHANGE_ITEM_ID:
                gotoEditNotifyEmailScreen();
                break;
            default:
        }
    }

    @Override
    protected void onProcessResult(int fieldId, int requestCode, int resultCode, Intent intent) {
        // Results from other screens carry a different field id and are ignored here.
        if (fieldId != EQUIPMENT_DELETE_REQUEST_CODE_OFFSET) {
            return;
        }

        switch (requestCode) {
            case REQUEST_NOTIFY_CHANGE_EMAIL_CODE:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // The returned text replaces the whole notify value; bindNotifyChangeItem
                    // later splits it on semicolons into one view per address.
                    String value = intent.getStringExtra("com.braverel.pivot.ui.details:SINGLE_TEXT_EDIT_RESULT_KEY");
                    DeleteOptionItem item = mAdapter.getItemById(Adapter.NOTIFY_CHANGE_ITEM_ID);
                    item._value = value;
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
        }
    }

    /**
     * List row whose _value is the display text on the right or beneath the title; for the notify
     * row it holds the semicolon-separated addresses.
     */
    private static class DeleteOptionItem extends BaseGroupAdapter.GroupListItem {
        String _value;
    }

    private class Adapter extends BaseGroupAdapter {
        /**
         * These ids name rows, not list positions; getItemById maps each id to its position.
         */
        static final int OS_TAG_ITEM_ID = 0;
        static final int CONTRACT_END_DATE_ITEM_ID = 1;
        static final int HELP_REQUIRED_ITEM_ID = 2;
        static final int REPLACE_BY_ITEM_ID = 3;
        static final int REMOVE_SYSTEM_ITEM_ID = 4;
        static final int REQUEST_BY_ITEM_ID = 5;
        static final int NOTIFY_CHANGE_ITEM_ID = 6;

        public Adapter(Context context) {
            super(context);
            init();
        }

        /**
         * Group order fixes the positions getItemById depends on: the tag row, then the details
         * rows, then the notify header and row.
         */
        private void init() {
            addGroup(createTagItem());
            addGroup(createDetailsGroup());
            addGroup(createNotifyGroupHeader(), createNotifyGroup());
        }

        // positions count the group headers; the first group header is hidden
        public DeleteOptionItem getItemById(int id) {
            DeleteOptionItem item = null;
            int index = 0;
            switch (id) {
                case OS_TAG_ITEM_ID:
                    item = (DeleteOptionItem) getItem(index);
                    break;
                case CONTRACT_END_DATE_ITEM_ID:
                    index += 2;
                    item = (DeleteOptionItem) getItem(index);
                    break;
                case HELP_REQUIRED_ITEM_ID:
                    index += 3;
                    item = (DeleteOptionItem) getItem(index);
                    break;
                case REPLACE_BY_ITEM_ID:
                    index += 4;
                    item = (DeleteOptionItem) getItem(index);
                    break;
                case REMOVE_SYSTEM_ITEM_ID:
                    index += 5;
                    if (StrUtil.isEmptyWithoutBlank(mEquipmentData.getmSystemId())) {
                        // With no system id the remove-whole-system row was never created, so
                        // there is nothing to return.
                        return null;
                    }

                    item = (DeleteOptionItem) getItem(index);
                    break;
                case REQUEST_BY_ITEM_ID:
                    index = !StrUtil.isEmptyWithoutBlank(mEquipmentData.getmSystemId()) ? index + 6 : index + 5;
                    item = (DeleteOptionItem) getItem(index);
                    break;
                case NOTIFY_CHANGE_ITEM_ID:
                    index = StrUtil.isEmptyWithoutBlank(mEquipmentData.getmSystemId()) ? index + 7 : index + 8;
                    item = (DeleteOptionItem) getItem(index);
                    break;
                default:
            }

            return item;
        }

        List<GroupListItem> createDetailsGroup() {
            List<GroupListItem> list = new ArrayList<GroupListItem>();

            DeleteOptionItem contractEndDateItem = new DeleteOptionItem();
            contractEndDateItem._id = CONTRACT_END_DATE_ITEM_ID;
            contractEndDateItem._title = getContext().getString(R.string.layout_delete_tag_contract_end_data_text);
            contractEndDateItem._value = OSTimeUtil.formatLocaleDateTime("yyyyMMdd",
                    mRequestBody.getContractEndTime());
            list.add(contractEndDateItem);

            DeleteOptionItem helpRequiredItem = new DeleteOptionItem();
            helpRequiredItem._id = HELP_REQUIRED_ITEM_ID;
            helpRequiredItem._title = getContext().getString(R.string.layout_delete_help_required_text);
            helpRequiredItem._value = getContext().getString(R.string.layout_delete_help_required_tips_text);
            list.add(helpRequiredItem);

            DeleteOptionItem replaceByItem = new DeleteOptionItem();
            replaceByItem._id = REPLACE_BY_ITEM_ID;
            replaceByItem._title = getContext().getString(R.string.layout_delete_replace_by_text);
            // Reads the description from the option set in onCreate, so the body must already hold
            // a replace-by option here.
            replaceByItem._value = mRequestBody.getReplaceByOption().getDescription();
            list.add(replaceByItem);

            // The remove-whole-system row exists only for equipment with a non-blank system id,
            // which shifts every later position by one.
            if (!StrUtil.isEmptyWithoutBlank(mEquipmentData.getmSystemId())) {
                DeleteOptionItem removeWholeSystemItem = new DeleteOptionItem();
                removeWholeSystemItem._id = REMOVE_SYSTEM_ITEM_ID;
                removeWholeSystemItem._title = getContext().getString(R.string.layout_delete_remove_whole_system_text);
                removeWholeSystemItem._value = getContext().getString(R.string.layout_delete_view_system_text);
                list.add(removeWholeSystemItem);
            }

            DeleteOptionItem requestByItem = new DeleteOptionItem();
            requestByItem._id = REQUEST_BY_ITEM_ID;
            requestByItem._title = getContext().getString(R.string.layout_delete_request_by_text);
            requestByItem._value = UserManager.getInstance().getUserFullName();
            list.add(requestByItem);

            return list;
        }

        List<GroupListItem> createNotifyGroup() {
            List<GroupListItem> list = new ArrayList<GroupListItem>();

            DeleteOptionItem addNotifyShowItem = new DeleteOptionItem();
            addNotifyShowItem._id = NOTIFY_CHANGE_ITEM_ID;
            addNotifyShowItem._title = getContext().getString(R.string.layout_delete_notify_change_text);
            list.add(addNotifyShowItem);

            return list;
        }

        GroupListItem createNotifyGroupHeader() {
            DeleteOptionItem item = new DeleteOptionItem();
            // Id -1 matches no case in onItemClick or bindChildView, so the header takes no action
            // and gets default binding.
            item._id = -1;
            item._title = getContext().getString(R.string.layout_delete_notify_change_tips_text);

            return item;
        }

        GroupListItem createTagItem() {
            DeleteOptionItem equipmentTagItem = new DeleteOptionItem();
            equipmentTagItem._id = OS_TAG_ITEM_ID;
            equipmentTagItem._title = getContext().getString(R.string.layout_details_tag_text);
            equipmentTagItem._value = mEquipmentData.getmPkiTag();

            return equipmentTagItem;
        }

        @Override
        protected View getGroupItemView(LayoutInflater layoutInflater, int groupPosition, View convertView, ViewGroup parent) {
            ItemView itemView = (ItemView) convertView;
            // Sizing, padding and colors are set only on a freshly made ItemView; recycled views
            // keep them and are only rebound.
            if (itemView == null) {
                itemView = new ItemView(getContext());
                itemView.setTitleSize(TypedValue.COMPLEX_UNIT_SP, 16);
                itemView.setContentSize(TypedValue.COMPLEX_UNIT_SP, 14);
                itemView.setContentColor(getContext().getResources().getColor(R.color.gray));
                itemView.setPadding(ChooseFile.dip2px(getContext(), 20), ChooseFile.dip2px(getContext(), 2),
                        ChooseFile.dip2px(getContext(), 20), ChooseFile.dip2px(getContext(), 2));
                itemView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            }

            DeleteOptionItem item = (DeleteOptionItem) getItem(groupPosition);
            if (item == null) {
                return itemView;
            }

            bindChildView(itemView, item);
            return itemView;
        }

        @Override
        protected View getGroupHeaderItemView(LayoutInflater layoutInflater, int childPosition, GroupListItem groupHeaderItem, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.common_group_list_header_layout, parent, false);
                convertView.findViewById(R.id.common_group_list_header_bottom_divider).setVisibility(View.VISIBLE);
                // The title view is kept as the view's tag so recycled headers skip the lookup.
                TextView latestHeaderView = (TextView)convertView.findViewById(R.id.common_group_list_header_title_view);
                latestHeaderView.setPadding(ChooseFile.dip2px(getContext(), 20), ChooseFile.dip2px(getContext(), 25),
                        ChooseFile.dip2px(getContext(), 25), ChooseFile.dip2px(getContext(), 5));
                latestHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 12.0);
                convertView.setTag(latestHeaderView);
            }

            TextView latestHeaderView = (TextView) convertView.getTag();
            latestHeaderView.setText(groupHeaderItem._title);

            return convertView;
        }

        private void bindChildView(ItemView itemView, DeleteOptionItem item) {
            // Recycled views may still carry address views from the notify row, so those are
            // cleared before any row is bound.
            itemView.clearCustomContentView();
            switch (item._id) {
                case NOTIFY_CHANGE_ITEM_ID:
                    bindNotifyChangeItem(itemView, item);
                    break;
                case HELP_REQUIRED_ITEM_ID:
                case REMOVE_SYSTEM_ITEM_ID:
                    bindHelpRequiredAndSystemIdItems(itemView, item);
                    itemView.setTitle(item._title);
                    itemView.setContent(item._value);
                    break;
                default:
                    // Orientation, checkable state, content color and both listeners are reset
                    // because a recycled view may come from a checkbox row with different settings
                    // and callbacks.
                    itemView.setOrientation(LinearLayout.HORIZONTAL);
                    itemView.setOnContentClickListener(null);
                    itemView.setOnCheckedChangeListener(null);
                    itemView.setCheckable(false);
                    itemView.setContentColor(getContext().getResources().getColor(R.color.gray));
                    itemView.setTitle(item._title);
                    itemView.setContent(item._value);
                    break;
            }
        }

        private void bindHelpRequiredAndSystemIdItems(ItemView itemView, DeleteOptionItem item) {
            itemView.setOrientation(LinearLayout.VERTICAL);
            // Both the help-required and remove-whole-system rows are checkboxes whose state lives
            // in the request body, not in the view.
            itemView.setCheckable(true);

            boolean isChecked;

            if (item._id == REMOVE_SYSTEM_ITEM_ID) {
                itemView.setContentColor(getContext().getResources().getColor(R.color.blue));
                // Tapping the blue content text of the remove-system row opens the system view,
                // apart from toggling the checkbox.
                itemView.setOnContentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoSystemViewScreen();
                    }
                });

                itemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mRequestBody.setRemoveWholeSystem(isChecked);
                    }
                });

                isChecked = mRequestBody.isRemoveWholeSystem();
            } else {
                itemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mRequestBody.setHelpRequired(isChecked);
                    }
                });
                itemView.setOnContentClickListener(null);
                itemView.setContentColor(getContext().getResources().getColor(R.color.gray));
                isChecked = mRequestBody.isHelpRequired();
            }

            // Each listener is set before setChecked, so any callback that setChecked fires
            // reaches this row's listener, which writes back the value just read from the body
            // rather than a recycled row's old listener.
            itemView.setChecked(isChecked);
        }

        private void bindNotifyChangeItem(ItemView itemView, DeleteOptionItem item) {
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setCheckable(false);
            itemView.setTitle(item._title);

            // With no addresses the row shows only its title.
            if (StrUtil.isEmpty(item._value)) {
                return;
            }

            String emails[] = item._value.split(";");

            for (final String email : emails) {

                // Each address gets its own view with a clear icon that removes just that address.
                itemView.addCustomContentView(genNotifyEmailView(email));
            }
        }

        private void deleteNotifyEmail(String email) {
            if (StrUtil.isEmpty(email)) {
                return;
            }

            // The address list lives in the notify row's value, found by position, and is rebuilt
            // from it.
            DeleteOptionItem item = getItemById(NOTIFY_CHANGE_ITEM_ID);
            if (StrUtil.isEmpty(item._value)) {
                return;
            }

            String emails[] = item._value.split(";");
            if (emails == null || emails.length <= 0) {
                return;
            }

            StringBuilder builder = new StringBuilder();
            // Every entry equal to the removed address is dropped, duplicates included; for
            // example removing b from "a;b;c;b" builds "a;c;".
            for (String e : emails) {
                if (!email.equals(e)) {
                    builder.append(e);
                    builder.append(";");
                }
            }

            // Removes the trailing semicolon, so "a;c;" becomes "a;c"; when nothing remains the
            // value becomes the empty string.
            item._value = builder.length() > 1 ? builder.substring(0, builder.length() - 1) : StrUtil.EMPTYSTRING;
            notifyDataSetChanged();
        }

        private View genNotifyEmailView(final String email) {
            DrawableClickableTextView emailView = new DrawableClickableTextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, ChooseFile.dip2px(getContext(), 5));

            emailView.setLayoutParams(params);

            emailView.setBackgroundResource(R.drawable.ic_message_time);
            emailView.setText(email);
            emailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear_search, 0);
            emailView.setCompoundDrawablePadding(ChooseFile.dip2px(getContext(), 20));
            // The address is captured in the listener, so clicking the drawable removes exactly
            // the text this view shows.
            emailView.setOnDrawableClickListener(new DrawableClickableTextView.OnDrawableClickListener() {
                @Override
                public void onClickDrawable(DrawableClickableTextView textView) {
                    deleteNotifyEmail(email);
                }
            });

            return emailView;
        }
    }
}
