/*
 * Lets the user fill in a new equipment record or request changes to an existing one, shown as an
 * expandable list of tag detail rows with a comment footer. A row click records its position in
 * mEditPosition and then, by item id, opens an inline picker dialog, starts a server lookup whose
 * success opens a selection screen, or opens a text or list screen that returns a result. Dialog
 * callbacks and onProcessResult write the chosen value into mEquipmentData, set mIsChanged when
 * the value differs, and refresh the row at mEditPosition. Done submits only when something
 * changed or a comment was typed, and all mandatory fields are set.
 */
package com.braverel.pivot.ui.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.braverel.pivot.R;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.TagManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.adapter.TagDetailsEditAdapter;
import com.braverel.pivot.data.adapter.TagDetailsItemAdapter;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.EquipmentLocation;
import com.braverel.pivot.data.model.ModelSummary;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.model.TagDetailsItemsCreator;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.EquipmentADCRequest;
import com.braverel.pivot.data.parser.GetEquipmentLocationList;
import com.braverel.pivot.data.parser.GetEquipmentType;
import com.braverel.pivot.data.parser.GetFields;
import com.braverel.pivot.data.parser.GetModels;
import com.braverel.pivot.data.parser.GetTagDetailsFieldOptions;
import com.braverel.pivot.data.parser.response.GetAddInstrumentFieldSelectOptionsResponse;
import com.braverel.pivot.data.parser.response.GetEquipLocationsResponse;
import com.braverel.pivot.data.parser.response.GetEquipmentTypesResponse;
import com.braverel.pivot.data.parser.response.GetModelResponse;
import com.braverel.pivot.data.parser.response.GetTagDetailFieldOptionResult;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.arc.common.Utils;
import com.braverel.pivot.ui.common.ListEditFragment;
import com.braverel.pivot.ui.common.ListSelectActivity;
import com.braverel.pivot.ui.common.ListSelectEditableActivity;
import com.braverel.pivot.ui.common.ListSelectEditableFragment;
import com.braverel.pivot.ui.common.ListSelectFragment;
import com.braverel.pivot.ui.common.SingleTextEditActivity;
import com.braverel.pivot.ui.common.SingleTextEditFragment;
import com.braverel.pivot.ui.dialog.DialogBuilder;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own child-click, dialog-button and checkbox listener. The dialog-button callbacks
 * answer the discard prompt raised by onBackClicked.
 */
public class TagDetailEditFragment extends ListEditFragment implements ExpandableListView.OnChildClickListener,
        DialogPresentInterface.DialogButtonClickListener,
        TagDetailsItemAdapter.OnItemCheckChangeListener {

    /**
     * Keys for the state that onSaveInstanceState writes and that init and onCreate read back.
     */
    private static final String TAG_EQUIPMENT = "TagDetailEditFragment:TAG_EQUIPMENT";
    private static final String TAG_IS_CHANGED = "TagDetailEditFragment:isChanged";
    private static final String TAG_EDIT_POSITION = "TagDetailEditFragment:editposition";
    private static final String TAG_COMMENT = "TagDetailEditFragment:comment";
    /**
     * Argument key that selects the mode. True means add mode, where a fresh or restored
     * EquipmentData is used and the rows guarded by mIsAddEquipment respond to clicks. Absent or
     * false means change mode, where the record comes from the arguments.
     */
    public static final String IS_ADD_TAG_INTENT_KEY = "com.braverel.pivot.ui.details:IS_ADD_TAG_INTENT_KEY";

    private TagDetailsEditAdapter mAdapter;
    private boolean mIsAddEquipment;
    private EquipmentData mEquipmentData;
    /**
     * Absolute adapter position of the row last clicked. Every dialog callback and onProcessResult
     * writes its display text back into this row, so it must be set before any picker opens.
     */
    public int mEditPosition;
    /**
     * Dirty flag. Once set it stays true for this instance. onBackClicked uses it to decide
     * whether to prompt for discard, and onActionDoneClicked uses it to decide whether to submit.
     */
    private boolean mIsChanged = false;
    private EditText mCommentText;
    private View mCommentContainer;
    private ExpandableListView mContentListView;
    /**
     * Content of the clicked row, passed to the selection screens as their preset text.
     */
    private String currentContent;
    /**
     * Length limit for the next selection screen. -1 means unset, and then the limit key is left
     * out of the bundle; onChildClick resets it on every click.
     */
    private int maxLength = -1;
    /**
     * Title resource for the next selection screen, where -1 gives an empty title. Unlike
     * maxLength it is not reset on click, so it keeps the value from the last row that set it.
     */
    private int titleResId = -1;
    /**
     * Option lists filled from the GetFields response; they stay null until that request succeeds.
     */
    private ArrayList<OptionItemData> mGxpOptions;
    /**
     * Option id of the chosen contract service type, sent with the save request. It starts at 0,
     * the id of the blank entry put first in mContractServiceTypes, so picking blank on a fresh
     * form does not mark it dirty.
     */
    private int mServiceIncluded;
    /**
     * Checkbox state of item 30, changed only through onItemChecked.
     */
    private boolean mTimeAndMaterial;
    private ArrayList<OptionItemData> mContractType;
    private ArrayList<OptionItemData> mContractServiceTypes;

    /**
     * Runs on every layout pass of the view tree. This keeps the indicator bounds in step with the
     * list's current width, which is only known after layout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    adjustGroupIndicator();
                }
            };

    /**
     * Places the group expand indicator near the right edge of the list. The bounds run from the
     * list width minus dip2px of 50 to the list width minus dip2px of 10.
     */
    private void adjustGroupIndicator() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int listWidth = mContentListView.getWidth();

        // setIndicatorBoundsRelative exists from API 18 and follows the layout direction; older
        // releases use absolute bounds.
        if (Build.VERSION.SDK_INT >= 18) {
            mContentListView.setIndicatorBoundsRelative(listWidth - ChooseFile.dip2px(getContext(), 50),
                    listWidth - ChooseFile.dip2px(getContext(), 10));
        } else {
            mContentListView.setIndicatorBounds(listWidth - ChooseFile.dip2px(getContext(), 50),
                    listWidth - ChooseFile.dip2px(getContext(), 10));
        }
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.tag_detail_edit_layout;
    }

    /**
     * Depends on onCreate having already built mCommentContainer, mCommentText and mAdapter.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        mContentListView = (ExpandableListView) findViewById(R.id.tag_detail_edit_content_list);

        // The comment footer is inflated once in onCreate and kept across view recreation, so it
        // is added only when the list has no footer yet.
        if (mContentListView.getFooterViewsCount() == 0) {
            mContentListView.addFooterView(mCommentContainer, null, true);
        }

        mContentListView.setAdapter(mAdapter);
        mContentListView.setOnChildClickListener(this);
        // Both groups start expanded, so the adapter must provide at least two groups.
        mContentListView.expandGroup(0);
        mContentListView.expandGroup(1);

        // Restores the edit row, the dirty flag and the comment text. mEquipmentData itself is
        // restored in onCreate, and only in add mode.
        if (savedInstanceState != null) {
            mEditPosition = savedInstanceState.getInt(TAG_EDIT_POSITION);
            mIsChanged = savedInstanceState.getBoolean(TAG_IS_CHANGED);
            mCommentText.setText(savedInstanceState.getString(TAG_COMMENT));
        }

        ViewTreeObserver viewTreeObserver = mContentListView.getViewTreeObserver();
        // Removing before adding keeps a single registration if init runs again on the same tree.
        // onDestroyView removes it for good.
        viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener);
        viewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    @Override
    protected void onActionDoneClicked() {
        // The analytics event name depends on the mode.
        String actionStr = mIsAddEquipment ? "Submit Add Request" : "Submit Change Request";
        MyApplication.recordAnalyticsEvent(actionStr);

        // There are three outcomes. Nothing edited and an empty comment just closes the screen;
        // otherwise missing mandatory fields raise a warning; otherwise the record is sent. For
        // example, an untouched change form with the comment "ok" still goes through
        // checkMandatoryFields and is submitted if complete.
        if (!mIsChanged && StrUtil.isEmpty(mCommentText.getText().toString())) {
            getActivity().onBackPressed();
        } else if (!checkMandatoryFields()) {
            showAlertDialog(R.string.alertbox_title_warning, R.string.feedback_submit_incomplete);
        } else {
            saveTagDetails();
        }
    }

    @Override
    public void onBackClicked() {
        // With unsaved edits, shows the discard prompt; its buttons call back into this class's
        // dialog-button methods.
        if (mIsChanged) {
            showNormalDialog(R.string.alertbox_title_exit_editmode, R.string.prompt_discard_changes,
                    R.string.btn_discard, R.string.btn_cancel_text,
                    this);
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * Check mandatory field is empty or not.
     *
     * @return True if all mandatory field are set. Otherwise, false.
     */
    private boolean checkMandatoryFields() {
        // Short-circuits on the first missing value. GxP is the only value checked for null rather
        // than for text, and in this class it is set only by showGxpSelectDialog.
        return !StrUtil.isEmptyWithoutBlank(mEquipmentData.getmPkiTag())
                && !StrUtil.isEmptyWithoutBlank(mEquipmentData.getmMfg())
                && !StrUtil.isEmptyWithoutBlank(mEquipmentData.getModel())
                && !StrUtil.isEmptyWithoutBlank(mEquipmentData.getSerial())
                && !StrUtil.isEmptyWithoutBlank(mEquipmentData.getLocationId())
                && !StrUtil.isEmptyWithoutBlank(mEquipmentData.getmBuilding())
                && !StrUtil.isEmptyWithoutBlank(mEquipmentData.getRoom())
                && !StrUtil.isEmptyWithoutBlank(mEquipmentData.getDepartment())
                && mEquipmentData.getGxpDetail() != null;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Group and child indexes become one absolute position. The same index is later used by
        // resetViewContent and checkContentChanged.
        final int position = mAdapter.getChildRelativePosition(groupPosition, childPosition);
        TagDetailsItemsCreator.TagDetailsItem item =
                (TagDetailsItemsCreator.TagDetailsItem) mAdapter.getChildItem(position);

        // Returns true for every editable row, consuming the click even when the row's action is
        // add-only and the fragment is in change mode. Missing or read-only rows return false.
        if (item != null && item.isEditable()) {
            int fieldId = -1;
            // Resetting maxLength stops a limit from the previous row leaking into the next
            // screen. mEditPosition is set before any screen or dialog opens so that its result
            // lands in this row.
            maxLength = -1;
            mEditPosition = position;
            currentContent = item.getTagContent();

            // The item id picks the editor. Cases that return handle the row themselves. Cases
            // that break (9 to 13 and 33) set a title, a limit and a server field id, then fall
            // through to the option lookup after the switch.
            switch (item.getId()) {
                // The tag, serial and asset id screens pass true for isCanScan. These text edits
                // come back with request code 100 and the item id.
                case 0:
                    if (mIsAddEquipment) {
                        gotoTextEditScreen(getString(R.string.layout_details_tag_text),
                                0, item.getTagContent(), true, 0, 25);
                    }
                    maxLength = 25;
                    return true;
                // The manufacturer chooser comes back as 102 with sub code 2.
                case 2:
                    if (mIsAddEquipment) {
                        titleResId = R.string.layout_details_service_call_make_text;
                        maxLength = 40;
                        changeManufacture();
                    }
                    return true;
                // selectModel chooses between the model list for a known manufacturer and a free
                // model search.
                case 3:
                    if (mIsAddEquipment) {
                        selectModel();
                    }
                    return true;
                case 4:
                    if (mIsAddEquipment) {
                        willChangeEquipmentType();
                    }
                    return true;
                case 5:
                    if (mIsAddEquipment) {
                        gotoTextEditScreen(
                                getString(R.string.layout_details_service_call_device_type_text),
                                5,
                                item.getTagContent(), 0, 30);
                    }
                    return true;
                case 6:
                    if (mIsAddEquipment) {
                        gotoTextEditScreen(getString(R.string.layout_details_service_call_serial_no_text),
                                6, item.getTagContent(), true, 0, 40);
                    }
                    return true;
                case 7:
                    // Asset id is editable in both modes. The screen title is the user's
                    // customized asset id label when one is set, otherwise the default string.
                    String assertId = getString(R.string.layout_details_service_call_asset_id_text);
                    if(!StrUtil.isEmpty(UserManager.getInstance().getCustomizeAssetId())){
                        assertId = UserManager.getInstance().getCustomizeAssetId();
                    }
                    gotoTextEditScreen(assertId,
                            7, item.getTagContent(), true, 1, 30);
                    return true;
                // Location goes through a server lookup first; the picker opens from
                // requestSuccess.
                case 8:
                    willChangeLocation();
                    return true;
                // Rows 9 to 13 and 33 share one path. The field id picks the server option list,
                // while titleResId and maxLength are read later by changeTagDetailsItem.
                case 9:
                    titleResId = R.string.layout_details_service_call_cost_center_text;
                    maxLength = 40;
                    fieldId = 4;
                    break;
                case 10:
                    titleResId = R.string.layout_details_service_call_building_text;
                    maxLength = 30;
                    fieldId = 1;
                    break;
                case 11:
                    titleResId = R.string.title_department;
                    maxLength = 40;
                    fieldId = 5;
                    break;
                case 12:
                    titleResId = R.string.layout_details_service_call_floor_text;
                    maxLength = 30;
                    fieldId = 2;
                    break;
                case 13:
                    titleResId = R.string.layout_details_service_call_room_text;
                    maxLength = 8;
                    fieldId = 3;
                    break;
                // Contact name, phone and email are editable in both modes. They differ only in
                // title, content type and length argument.
                case 14:
                    gotoTextEditScreen(getString(R.string.layout_details_coverage_end_user_name_text),
                            14,
                            item.getTagContent(), 0, 30);
                    return true;
                case 15:
                    gotoTextEditScreen(getString(R.string.layout_details_coverage_end_user_phone_text),
                            15,
                            item.getTagContent(), 2, -1);
                    return true;
                case 16:
                    gotoTextEditScreen(getString(R.string.layout_details_coverage_end_user_email_text),
                            16,
                            item.getTagContent(), 3, -1);
                    return true;
                // The criticality rows offer the values 1 to 5, as worked out in genNumberOptions.
                case 17:
                    if (mIsAddEquipment) {
                        showNumberSelectDialog(17, 1, 5);
                    }
                    return true;
                case 18:
                    if (mIsAddEquipment) {
                        showNumberSelectDialog(18, 1, 5);
                    }
                    return true;
                // Construction and start-up dates are editable in both modes. A zero or negative
                // stored date opens the picker at the current time.
                case 19:
                    showDatePickerDialog(mEquipmentData.getConstructDate(), 19);
                    return true;
                case 20:
                    showDatePickerDialog(mEquipmentData.getStartUpDate(), 20);
                    return true;
                case 21:
                    if (mIsAddEquipment) {
                        showGxpSelectDialog();
                    }
                    return true;
                case 22:
                    if (mIsAddEquipment) {
                        gotoTextEditScreen(getString(R.string.layout_details_coverage_vendor_text),
                                22,
                                item.getTagContent(), 0, -1);
                    }
                    return true;
                case 23:
                    if (mIsAddEquipment) {
                        showContractTypeSelectDialog();
                    }
                    return true;
                // The coverage end is stored as an ISO string, so it is converted to milliseconds
                // for the picker.
                case 24:
                    if (mIsAddEquipment) {
                        showDatePickerDialog(Utils.ISOStringToDate(mEquipmentData.getCoverageEndDate()).getTime(),
                                24);
                    }
                    return true;
                case 26:
                    if (mIsAddEquipment) {
                        showDatePickerDialog(mEquipmentData.getNextPmDateLong(), 26);
                    }
                    return true;
                // The counts for items 27 to 29 offer 0 to 12.
                case 27:
                    showNumberSelectDialog(27, 0, 13);
                    return true;
                case 28:
                    showNumberSelectDialog(28, 0, 13);
                    return true;
                case 29:
                    showNumberSelectDialog(29, 0, 13);
                    return true;
                // Item 31 runs its own mode check and then falls into case 30's return. Item 30 is
                // a checkbox whose changes arrive through onItemChecked.
                case 31:
                    selectContractServiceType();
                case 30:
                    return true;
                case 33:
                    titleResId = R.string.layout_details_service_call_system_id_text;
                    maxLength = 30;
                    fieldId = 6;
                    break;
            }

            // The parent location, building and floor values go along as the task's execute
            // parameters.
            willChangeTagDetailsItem(fieldId, item.getId(),
                    mEquipmentData.getLocationName(),
                    mEquipmentData.getmBuilding(), mEquipmentData.getmFloor());
            return true;
        }
        return false;
    }

    private void selectContractServiceType() {
        // In add mode the list is shown regardless. In change mode only a super admin sees it, and
        // only once the options have arrived and are non-empty.
        if (mIsAddEquipment || (UserManager.getInstance().getLoginUser().isSuperAdmin()
                && mContractServiceTypes != null && !mContractServiceTypes.isEmpty())) {
            showListSelectDialog(-1, mContractServiceTypes,
                    new DialogPresentInterface.DialogItemSelectListener() {
                        @Override
                        public void onSelectItem(DialogInterface dialog, Object item, int which) {
                            OptionItemData data = (OptionItemData) item;
                            // The dirty flag is set only when the chosen id differs from the
                            // current one. For example, picking the blank option (id 0) while
                            // mServiceIncluded is 0 leaves the form clean.
                            if (!mIsChanged && data.getOptionId() != mServiceIncluded) {
                                mIsChanged = true;
                            }
                            mServiceIncluded = data.getOptionId();
                            mAdapter.resetViewContent(mEditPosition, data.getDescription());
                        }
                    });
        }
    }

    private void showContractTypeSelectDialog() {
        // Stores the ContractType object that contractTypes2OptionItems placed in each option. A
        // null selection is ignored.
        showListSelectDialog(-1, mContractType,
                new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int which) {
                        OptionItemData data = (OptionItemData) item;
                        if (data == null) {
                            return;
                        }

                        mEquipmentData.setCurrentContractType((EquipmentData.ContractType) data.getOption());
                        mAdapter.resetViewContent(mEditPosition, data.getDescription());
                    }
                });
    }

    private void showGxpSelectDialog() {
        // Stores the whole chosen option as the GxP detail, which satisfies the last check in
        // checkMandatoryFields.
        showListSelectDialog(-1, mGxpOptions,
                new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int which) {
                        OptionItemData data = (OptionItemData) item;
                        if (data == null) {
                            return;
                        }

                        mEquipmentData.setGxpDetail(data);
                        mAdapter.resetViewContent(mEditPosition, data.getDescription());
                    }
                });
    }

    private void showNumberSelectDialog(final int requestId, int from, int to) {
        // requestId tells the shared callback which field the number belongs to. The row shows the
        // option description, which is the number as text.
        showListSelectDialog(-1, genNumberOptions(from, to),
                new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int which) {
                        OptionItemData data = (OptionItemData) item;
                        switch (requestId) {
                            // Criticality choices mark the form dirty on any pick, even an
                            // unchanged one. The counts below mark it only when the value differs.
                            case 17:
                                if (mIsAddEquipment) {
                                    mIsChanged = true;
                                    mEquipmentData.setCriticality(data.getOptionId());
                                }
                                break;
                            case 18:
                                if (mIsAddEquipment) {
                                    mIsChanged = true;
                                    mEquipmentData.setCriticalityQA(data.getOptionId());
                                }
                                break;
                            case 27:
                                if (!mIsChanged && data.getOptionId() != mEquipmentData.getOQs()) {
                                    mIsChanged = true;
                                }
                                mEquipmentData.setOQs(data.getOptionId());
                                break;
                            case 28:
                                if (!mIsChanged && data.getOptionId() != mEquipmentData.getPMs()) {
                                    mIsChanged = true;
                                }
                                mEquipmentData.setPMs(data.getOptionId());
                                break;
                            case 29:
                                if (!mIsChanged && data.getOptionId() != mEquipmentData.getCALs()) {
                                    mIsChanged = true;
                                }
                                mEquipmentData.setCALs(data.getOptionId());
                                break;
                            default:
                                break;
                        }
                        mAdapter.resetViewContent(mEditPosition, data.getDescription());
                    }
                });
    }

    @Override
    public void onClickConfirmButton(DialogInterface dialog, Object item) {
    }

    @Override
    public void onClickLeftButton(DialogInterface dialog, Object item) {
        // Leaves the screen, dropping unsaved edits.
        getActivity().onBackPressed();
    }

    @Override
    public void onClickRightButton(DialogInterface dialog, Object item) {
        // Closes the prompt and keeps the form as it is.
        dialog.dismiss();
    }

    /**
     * The second argument is a count, not an upper bound: the method yields that many values
     * starting at from. For example, (1, 5) gives 1 to 5 and (0, 13) gives 0 to 12. Each option
     * uses the number as its id and, as text, as its description.
     */
    private ArrayList<OptionItemData> genNumberOptions(int from, int to) {
        ArrayList<OptionItemData> options = new ArrayList<>();
        for (int i = 0; i < to; i++) {
            int value = i + from;
            options.add(OptionItemData.newInstance(value, String.valueOf(value)));
        }

        return options;
    }

    /**
     * Opens a date-time picker seeded with the stored value or the current time. The right button
     * delivers the picked time as a Long in milliseconds.
     */
    private void showDatePickerDialog(long timestamp, final int requestId) {
        // Zero or negative means no date is stored; for example, a construct date of 0 opens the
        // picker on the current time.
        timestamp = timestamp > 0
                ? timestamp : System.currentTimeMillis();

        ((BaseActivity) getActivity()).showFragmentDialog(DialogBuilder.buildDateTimePickDialog(0,
                timestamp, new DialogPresentInterface.DialogButtonClickListener() {
                    @Override
                    public void onClickLeftButton(DialogInterface dialog, Object item) {

                    }

                    @Override
                    public void onClickRightButton(DialogInterface dialog, Object item) {
                        Long newDate = (Long) item;
                        long date = newDate;
                        // Fields 19 and 20 are shown as yyyyMM and fields 24 and 26 as yyyyMMdd.
                        // For any other id the row is reset to the empty string.
                        String value = StrUtil.EMPTYSTRING;
                        switch (requestId) {
                            case 19:
                                if (!mIsChanged && date != mEquipmentData.getConstructDate()) {
                                    mIsChanged = true;
                                }
                                mEquipmentData.setConstructDate(date);
                                value = OSTimeUtil.formatLocaleDateTime("yyyyMM", date);
                                break;
                            case 24:
                                if (mIsAddEquipment) {
                                    mIsChanged = true;
                                    mEquipmentData.setCoverageEnd(date);
                                }
                                value = OSTimeUtil.formatLocaleDateTime("yyyyMMdd", date);
                                break;
                            case 26:
                                if (mIsAddEquipment) {
                                    mIsChanged = true;
                                    // The next PM date is kept as an ISO timestamp string, while
                                    // the coverage end is stored as milliseconds.
                                    mEquipmentData.setNextPmDate(Utils.getISOTimestamp((new Date(newDate))));
                                }
                                value = OSTimeUtil.formatLocaleDateTime("yyyyMMdd", date);
                                break;
                            case 20:
                                if (!mIsChanged && date != mEquipmentData.getStartUpDate()) {
                                    mIsChanged = true;
                                }
                                mEquipmentData.setStartUpDate(date);
                                value = OSTimeUtil.formatLocaleDateTime("yyyyMM", date);
                                break;
                        }

                        mAdapter.resetViewContent(mEditPosition, value);
                    }

                    @Override
                    public void onClickConfirmButton(DialogInterface dialog, Object item) {
                    }
                }), "DatePickerDialog");
    }

    /**
     * Start server request to get all fields options.
     */
    private void getSelectionFieldsOptions() {
        // The add-instrument configuration is requested in both modes. Its response fills the GxP,
        // contract type and service type lists used by the inline dialogs.
        GetFields getFields = new GetFields(getActivity(),
                GetFields.CONFIGURATION_TYPE_ADD_INSTRUMENT);

        getFields.setHttpRequestListener(this);
        // THREAD_POOL_EXECUTOR lets this task run in parallel rather than queuing behind other
        // AsyncTasks on the default serial executor.
        getFields.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
        // Picks a progress message by task type. GetFields and GetEquipmentType fall back to the
        // generic loading text.
        int msgId = R.string.progress_loading;
        if (task instanceof GetEquipmentLocationList) {
            msgId = R.string.choose_location_load_location_choices;
        } else if (task instanceof EquipmentADCRequest) {
            msgId = R.string.save_user_fav_recent_async_task_dialog_text;
        } else if (task instanceof GetTagDetailsFieldOptions
                || task instanceof GetModels) {
            msgId = R.string.retrieving_data_async_task_dialog_text;
        }
        showProgressDialog(msgId);
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object results) {
        super.requestSuccess(task, results);
        if (task instanceof GetEquipmentLocationList) {
            List<EquipmentLocation> equipmentLocations =
                    ((GetEquipLocationsResponse) results).getEquipLocations();
            changeLocation(equipmentLocations);
        } else if (task instanceof GetTagDetailsFieldOptions) {
            GetTagDetailsFieldOptions getTagDetailsFieldOptions = (GetTagDetailsFieldOptions) task;
            // The value from getFieldId becomes the sub-request code, which onProcessResult
            // matches against item ids 9 to 13 and 33.
            changeTagDetailsItem(((GetTagDetailFieldOptionResult) results).getmFieldOptions(),
                    getTagDetailsFieldOptions.getFieldId());
        } else if (task instanceof EquipmentADCRequest) {
            showAlertDialog(getContext().getString(R.string.alertbox_title_success),
                    getContext().getString(R.string.details_change_equipment_details_wait_for_verify), new DialogPresentInterface.DialogButtonClickListener() {
                        @Override
                        public void onClickLeftButton(DialogInterface dialog, Object item) {

                        }

                        @Override
                        public void onClickRightButton(DialogInterface dialog, Object item) {

                        }

                        @Override
                        public void onClickConfirmButton(DialogInterface dialog, Object item) {
                            // The screen closes only when the success alert's confirm button is
                            // pressed.
                            getActivity().onBackPressed();
                        }
                    });
        } else if (task instanceof GetModels) {
            GetModelResponse response = (GetModelResponse) results;
            changeModel(response.getModels());
        } else if (task instanceof GetFields) {
            GetAddInstrumentFieldSelectOptionsResponse response =
                    (GetAddInstrumentFieldSelectOptionsResponse)results;

            // The lists are copied into new ArrayLists so that the blank entry can be inserted at
            // index 0 with option id 0.
            mGxpOptions = new ArrayList<>(response.getGxpOptions());
            mContractServiceTypes = new ArrayList<>(response.getContractServiceTypes());
            //add blank
            mContractServiceTypes.add(0, OptionItemData.newInstance(0,
                    getContext().getString(R.string.tag_details_service_type_blank_option)));
            mContractType = contractTypes2OptionItems(
                    response.getContractTypesForAddEquipment());
        } else if (task instanceof GetEquipmentType) {
            changeEquipmentType(((GetEquipmentTypesResponse) results).getEquipmentTypes());
        }
    }

    private ArrayList<OptionItemData> contractTypes2OptionItems(
            List<EquipmentData.ContractType> contractTypesForAddEquipment) {
        // Each option keeps the ContractType itself as its payload and its list index as its id;
        // for example, the third type gets id 2. Null or empty input yields an empty list.
        ArrayList<OptionItemData> options = new ArrayList<>();
        if (contractTypesForAddEquipment == null || contractTypesForAddEquipment.isEmpty()) {
            return options;
        }


        for (int i = 0; i < contractTypesForAddEquipment.size(); i++) {
            OptionItemData item = new OptionItemData();
            EquipmentData.ContractType contractType = contractTypesForAddEquipment.get(i);
            item.setDescription(contractType.getDescription());
            item.setOptionId(i);
            item.setOption(contractType);
            options.add(item);
        }

        return options;
    }

    /**
     * Same as the full overload, with scanning turned off.
     */
    private void gotoTextEditScreen(String title, int id, String content, int contentType, int lengthLimited) {
        gotoTextEditScreen(title, id, content, false, contentType, lengthLimited);
    }

    private void gotoTextEditScreen(String title, int id, String content,
                                    boolean isCanScan, int contentType, int lengthLimited) {
        // Opens the single-text editor. Its result returns to onProcessResult with request code
        // 100 and the item id as sub code.
        Bundle bundle = new Bundle();
        bundle.putString("com.braverel.pivot.ui.details.TITLE_INTENT_KEY", title);
        bundle.putString("com.braverel.pivot.ui.details.EDIT_CONTENT", content);
        bundle.putInt("com.braverel.pivot.ui.details.EDIT_CONTENT_TYPE_KEY", contentType);
        bundle.putInt("com.braverel.pivot.ui.details:MAX_LENGTH_LIMIT_KEY", lengthLimited);
        bundle.putInt("com.braverel.pivot.ui.details.ID", id);
        bundle.putBoolean("com.braverel.pivot.ui.common.IS_CAN_SCAN_INTENT_KEY", isCanScan);

        TabletCompat.startScreenFromModalViewForResult(getActivity(),
                this, SingleTextEditActivity.class, SingleTextEditFragment.class, bundle,
                genRequestCode(id, 100),
                this);
    }

    private void changeModel(List<ModelSummary> models) {
        // Offers the manufacturer's models in an editable list, so the user can also type a value.
        // The preset text, title and optional limit come from the fields set in onChildClick and
        // selectModel.
        ArrayList<ListSelectFragment.SelectedItem> selectedItems =
                ListSelectFragment.createSelectedItems(models, null);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("com.braverel.pivot.ui.details:LIST_SELECTED_ITEMS", selectedItems);
        bundle.putString("com.braverel.pivot.ui.details.EDIT_CONTENT", currentContent);
        bundle.putString("com.braverel.pivot.ui.details.TITLE_INTENT_KEY",
                titleResId == -1 ? StrUtil.EMPTYSTRING : getContext().getString(titleResId));
        if (maxLength != -1) {
            bundle.putInt("com.braverel.pivot.ui.details:MAX_LENGTH_LIMIT_KEY", maxLength);
        }

        TabletCompat.startScreenFromModalViewForResult(getActivity(),
                this, ListSelectEditableActivity.class, ListSelectEditableFragment.class, bundle,
                genRequestCode(3, 102),
                this);
    }

    private void changeTagDetailsItem(List<String> options, int itemId) {
        // Shows the server options for a location-style field. The result returns as 102 with the
        // item id as sub code.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("com.braverel.pivot.ui.details:LIST_SELECTED_ITEMS",
                ListSelectFragment.createStringSelectedItems(options, null));
        bundle.putString("com.braverel.pivot.ui.details.EDIT_CONTENT", currentContent);
        bundle.putString("com.braverel.pivot.ui.details.TITLE_INTENT_KEY",
                titleResId == -1 ? StrUtil.EMPTYSTRING : getContext().getString(titleResId));
        // only the system id field can be filled by scanning
        bundle.putBoolean("com.braverel.pivot.ui.common.IS_CAN_SCAN_INTENT_KEY", itemId == 33);
        if (maxLength != -1) {
            bundle.putInt("com.braverel.pivot.ui.details:MAX_LENGTH_LIMIT_KEY", maxLength);
        }

        TabletCompat.startScreenFromModalViewForResult(getActivity(),
                this, ListSelectEditableActivity.class, ListSelectEditableFragment.class, bundle,
                genRequestCode(itemId, 102),
                this);
    }

    private void changeManufacture() {
        // Opens the manufacturer chooser and passes the current model along. The result returns as
        // 102 with sub code 2.
        Bundle bundle = new Bundle();
        bundle.putString("com.braverel.pivot.ui.details.EDIT_CONTENT", currentContent);
        bundle.putString("com.braverel.pivot.ui.details.TITLE_INTENT_KEY",
                titleResId == -1 ? StrUtil.EMPTYSTRING : getContext().getString(titleResId));
        if (maxLength != -1) {
            bundle.putInt("com.braverel.pivot.ui.details:MAX_LENGTH_LIMIT_KEY", maxLength);
        }
        bundle.putString("com.braverel.pivot.ui.details.MODEL_KEY", mEquipmentData.getModel());

        TabletCompat.startScreenFromModalViewForResult(getActivity(),
                this, ManufacturersSelectorActivity.class, ManufacturersSelectorFragment.class, bundle,
                genRequestCode(2, 102),
                this);
    }

    private void gotoModelSearchScreen() {
        // Used when no manufacturer is set. It shares the 102/3 code with changeModel, so both
        // results are handled in one place. titleResId must be set first because getString needs a
        // real resource id.
        Bundle bundle = new Bundle();
        bundle.putInt("com.braverel.pivot.ui.details:MAX_LENGTH_LIMIT_KEY", maxLength);
        bundle.putString("com.braverel.pivot.ui.details.TITLE_INTENT_KEY", getString(titleResId));

        TabletCompat.startScreenFromModalViewForResult(getActivity(), this,
                ModelSelectActivity.class, ModelSelectFragment.class, bundle,
                genRequestCode(3, 102),
                this);
    }

    private void willChangeEquipmentType() {
        // The result arrives in requestSuccess, which calls changeEquipmentType.
        GetEquipmentType getEquipmentType = new GetEquipmentType(MyApplication.getContext());
        getEquipmentType.setHttpRequestListener(this);
        getEquipmentType.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void changeEquipmentType(List<EquipmentData.ContractType> equipmentTypes) {
        // Equipment types arrive as ContractType objects. The list opens in select mode 0 and
        // returns as 101 with sub code 4.
        ArrayList<ListSelectFragment.SelectedItem> selectedItems =
                createEquipmentSelectItems(equipmentTypes);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("com.braverel.pivot.ui.details:LIST_SELECTED_ITEMS", selectedItems);
        bundle.putInt("com.braverel.pivot.ui.details:SELECT_MODE_KEY", 0);
        bundle.putString("com.braverel.pivot.ui.details.TITLE_INTENT_KEY",
                getString(R.string.layout_details_service_call_type_text));

        TabletCompat.startScreenFromModalViewForResult(getActivity(), this,
                ListSelectActivity.class, ListSelectFragment.class, bundle,
                genRequestCode(4, 101),
                this);
    }

    private ArrayList<ListSelectFragment.SelectedItem> createEquipmentSelectItems(
            List<EquipmentData.ContractType> equipmentTypes) {
        // Returns null, not an empty list, when there are no types; the bundle then carries a null
        // list.
        if (equipmentTypes == null || equipmentTypes.isEmpty()) {
            return null;
        }
        ArrayList<ListSelectFragment.SelectedItem> items = new ArrayList<>();
        for (int i = 0; i < equipmentTypes.size(); i++) {
            ListSelectFragment.SelectedItem si = new ListSelectFragment.SelectedItem();
            EquipmentData.ContractType data = equipmentTypes.get(i);
            si._displayName = data.getDescription();
            si._data = data;
            items.add(si);
        }

        return items;
    }

    private void changeLocation(List<EquipmentLocation> equipmentLocations) {
        // Opens the location list, which returns as 101 with sub code 8.
        ArrayList<ListSelectFragment.SelectedItem> selectedItems =
                createLocationSelectItems(equipmentLocations);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("com.braverel.pivot.ui.details:LIST_SELECTED_ITEMS", selectedItems);
        bundle.putInt("com.braverel.pivot.ui.details:SELECT_MODE_KEY", 0);
        bundle.putString("com.braverel.pivot.ui.details.TITLE_INTENT_KEY",
                getString(R.string.layout_details_service_call_location_text));

        TabletCompat.startScreenFromModalViewForResult(getActivity(), this,
                ListSelectActivity.class, ListSelectFragment.class, bundle,
                genRequestCode(8, 101), this);
    }

    /**
     * Generate equipment location subitem which will be used by picker fragment.
     *
     * @param locations List of locations.
     */
    private ArrayList<ListSelectFragment.SelectedItem> createLocationSelectItems(List<EquipmentLocation> locations) {
        ArrayList<ListSelectFragment.SelectedItem> selectedItems = new ArrayList<>();
        // A null list gives an empty picker.
        if (locations == null) {
            return selectedItems;
        }

        for (EquipmentLocation location : locations) {
            ListSelectFragment.SelectedItem item = new ListSelectFragment.SelectedItem();
            item._data = location;
            item._displayName = location.getLocationName();
            // Pre-selects the current location by comparing numeric ids, since the record stores
            // its location id as text. For example, a stored "42" selects the location whose id is
            // 42, and an empty stored id selects none.
            item._isSelected = !StrUtil.isEmptyWithoutBlank(mEquipmentData.getLocationId())
                    && location.getLocationId() == Integer.valueOf(mEquipmentData.getLocationId());
            selectedItems.add(item);
        }
        return selectedItems;
    }

    /**
     * Start server request to get option items of ListView to pick.
     *
     * @param fieldId Id of the field whose options are requested.
     * @param itemId  ID of the tag details item to be updated.
     */
    private void willChangeTagDetailsItem(int fieldId, int itemId, String... selectParentItems) {
        GetTagDetailsFieldOptions options =
                new GetTagDetailsFieldOptions(getActivity(), fieldId,
                        itemId);
        options.setHttpRequestListener(this);
        // selectParentItems become the AsyncTask params, in the order location name, building,
        // floor as passed from onChildClick.
        options.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectParentItems);
    }

    private void willChangeLocation() {
        // The result arrives in requestSuccess, which opens the location list.
        GetEquipmentLocationList getEquipmentLocationList = new GetEquipmentLocationList(MyApplication.getContext());
        getEquipmentLocationList.setHttpRequestListener(this);
        getEquipmentLocationList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void willChangeModel() {
        // Models are requested for the record's manufacturer.
        GetModels models = new GetModels(mContext, mEquipmentData.getmMfg(), null);
        models.setHttpRequestListener(this);
        models.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void selectModel() {
        // Sets the title and limit first, since both later screens read them.
        titleResId = R.string.layout_details_service_call_model_text;
        maxLength = 40;
        if (StrUtil.isEmptyWithoutBlank(mEquipmentData.getmMfg())) {
            gotoModelSearchScreen();
        } else {
            willChangeModel();
        }
    }

    private void saveTagDetails() {
        String comment = mCommentText.getText().toString().trim();
        ARCEquipmentDetail details = new ARCEquipmentDetail();
        // Request type 1 means add and 2 means change. The outcome comes back through this
        // fragment's request callbacks, because the fragment is passed as the listener.
        details.setRequestType(mIsAddEquipment ? 1 : 2);
        details.setEquipmentDetails(mEquipmentData);
        details.setIncludedService(mServiceIncluded);
        details.setComment(comment);
        TagManager.getInstance().saveEquipDetailToServer(details, "", true, 0, mIsAddEquipment ? 1 : 2, this, false);
    }

    @Override
    protected void onProcessResult(int requestCode, int subRequestCode, int resultCode, Intent data) {
        String result = "";
        // Routes returning screens by request code: 100 for text edits, 102 for editable lists and
        // 101 for plain lists. The sub code is the item id the screen was opened for. Cancelled
        // 100 and 102 results are dropped, and an unmatched sub code returns without touching the
        // row.
        if (requestCode == 100 && data != null) {
            if (resultCode != Activity.RESULT_OK){
                return;
            }
            result = data.getStringExtra("com.braverel.pivot.ui.details:SINGLE_TEXT_EDIT_RESULT_KEY");
            switch (subRequestCode) {
                case 0:
                    // Add-only fields return early in change mode, so neither the record nor the
                    // row changes.
                    if (mIsAddEquipment) {
                        mIsChanged = true;
                        mEquipmentData.setPkiTag(result);
                    } else {
                        return;
                    }
                    break;
                case 6:
                    if (mIsAddEquipment) {
                        mEquipmentData.setSerial(result);
                    } else {
                        return;
                    }
                    break;
                case 7:
                    // Fields editable in both modes compare against the stored value, so
                    // re-entering the same text keeps the form clean. For example, confirming an
                    // unchanged asset id leaves mIsChanged false.
                    if (!mIsChanged && !result.equals(mEquipmentData.getmAssetId())) {
                        mIsChanged = true;
                    }
                    mEquipmentData.setmAssetId(result);
                    break;
                case 5:
                    if (mIsAddEquipment) {
                        mIsChanged = true;
                        mEquipmentData.setDeviceType(result);
                    } else {
                        return;
                    }
                    break;
                case 14:
                    if (!mIsChanged && !result.equals(mEquipmentData.getContactName())) {
                        mIsChanged = true;
                    }
                    mEquipmentData.setContactName(result);
                    break;
                case 15:
                    if (!mIsChanged && !result.equals(mEquipmentData.getContactPhone())) {
                        mIsChanged = true;
                    }
                    mEquipmentData.setContactPhone(result);
                    break;
                case 16:
                    if (!mIsChanged && !result.equals(mEquipmentData.getContactEmail())) {
                        mIsChanged = true;
                    }
                    mEquipmentData.setContactEmail(result);
                    break;
                case 22:
                    if (mIsAddEquipment) {
                        mIsChanged = true;
                        mEquipmentData.setVendor(result);
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }
            // Reached only through a break, so the row shows exactly the text that was stored.
            mAdapter.resetViewContent(mEditPosition, result);
        } else if (requestCode == 102 && data != null) {
            if( resultCode != Activity.RESULT_OK){
                return;
            }
            result = data.getStringExtra("com.braverel.pivot.ui.details.ListSelectActivity");
            switch (subRequestCode) {
                // Manufacturer and model results are accepted only in add mode and always mark the
                // form dirty.
                case 2:
                    if (mIsAddEquipment) {
                        mIsChanged = true;
                        mEquipmentData.setMfg(result);
                    } else {
                        return;
                    }
                    break;
                case 3:
                    if (mIsAddEquipment) {
                        mIsChanged = true;
                        mEquipmentData.setModel(result);
                    } else {
                        return;
                    }
                    break;
                case 9:
                    if (!mIsChanged && !result.equals(mEquipmentData.getmCostCenter())) {
                        mIsChanged = true;
                    }
                    mEquipmentData.setmCostCenter(result);
                    break;
                case 10:
                    if (!mIsChanged && !result.equals(mEquipmentData.getmBuilding())) {
                        mIsChanged = true;
                    }
                    mEquipmentData.setmBuilding(result);
                    break;
                case 11:
                    if (!mIsChanged && !result.equals(mEquipmentData.getDepartment())) {
                        mIsChanged = true;
                    }
                    mEquipmentData.setDepartment(result);
                    break;
                case 12:
                    if (!mIsChanged && !result.equals(mEquipmentData.getmFloor())) {
                        mIsChanged = true;
                    }
                    mEquipmentData.setmFloor(result);
                    break;
                case 13:
                    if (!mIsChanged && !result.equals(mEquipmentData.getRoom())) {
                        mIsChanged = true;
                    }
                    mEquipmentData.setRoom(result);
                    break;
                case 33:
                    if (!mIsChanged && !result.equals(mEquipmentData.getmSystemId())) {
                        mIsChanged = true;
                    }
                    mEquipmentData.setmSystemId(result);
                    break;
                default:
                    return;
            }
            mAdapter.resetViewContent(mEditPosition, result);
        } else if (requestCode == 101 && data != null) {
            if (subRequestCode == 4) {
                if (!mIsAddEquipment) {
                    return;
                }

                List<EquipmentData.ContractType> types =
                        (List<EquipmentData.ContractType>) data
                                .getSerializableExtra("com.braverel.pivot.ui.details.ListSelectActivity");
                if (types == null || types.isEmpty()) {
                    return;
                }

                EquipmentData.ContractType contractType = types.get(0);
                mEquipmentData.setType(contractType);
                mAdapter.resetViewContent(mEditPosition, contractType.getDescription());

            } else if (subRequestCode == 8) {
                List<EquipmentLocation> locations =
                        (List<EquipmentLocation>) data
                                .getSerializableExtra("com.braverel.pivot.ui.details.ListSelectActivity");
                if (locations == null || locations.isEmpty()) {
                    return;
                }

                EquipmentLocation location = locations.get(0);
                // Runs before the record and the row are updated, so the comparison is against the
                // previous value.
                checkContentChanged(location.getLocationName());
                // The numeric id is stored as text; createLocationSelectItems parses it back when
                // the picker reopens.
                mEquipmentData.setLocationId(location.getLocationId() + "");
                mEquipmentData.setLocationName(location.getLocationName());
                mAdapter.resetViewContent(mEditPosition, location.getLocationName());
            } else {
                return;
            }
        }
    }

    /**
     * Marks the form as changed when the edited content differs from the edited item's content.
     *
     * @param editedContent Edited content result.
     */
    private void checkContentChanged(String editedContent) {
        // Unlike the other fields, which compare with mEquipmentData, this compares with the
        // content of the adapter row at mEditPosition.
        if (!mIsChanged && !editedContent.equals(((TagDetailsItemsCreator.TagDetailsItem) mAdapter
                .getChildItem(mEditPosition)).getTagContent())) {
            mIsChanged = true;
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in init so the listener does not outlive the view.
        mContentListView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        super.onDestroyView();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than in init, the footer and its typed text live as long as the
        // fragment. It is inflated with a null parent because it is attached later as a list
        // footer.
        mCommentContainer = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_edit_tag_commet_field, null);
        mCommentText = (EditText) mCommentContainer.findViewById(R.id.tag_detail_edit_comment_text);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsAddEquipment = bundle.getBoolean(IS_ADD_TAG_INTENT_KEY, false);
            // In add mode a saved record takes precedence over a fresh one, so edits survive
            // recreation. In change mode the record always comes from the arguments.
            if (mIsAddEquipment) {
                if (savedInstanceState == null) {
                    mEquipmentData = new EquipmentData();
                } else {
                    mEquipmentData = (EquipmentData) savedInstanceState.getSerializable(TAG_EQUIPMENT);
                }
            } else {
                mEquipmentData = (EquipmentData) bundle.getSerializable(
                        "com.braverel.pivot.ui.detail.TagDetails.KEY_EQUIP_DATA");
            }
            // The adapter is created only when arguments were given; init attaches it to the list.
            mAdapter = new TagDetailsEditAdapter(getContext(), mEquipmentData, mIsAddEquipment);
            mAdapter.setOnItemCheckListener(this);
        }

        // Fetches the option lists for the inline dialogs as soon as the fragment is created.
        getSelectionFieldsOptions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(TAG_IS_CHANGED, mIsChanged);
        outState.putInt(TAG_EDIT_POSITION, mEditPosition);
        // strNotNull guards the saved comment string. The whole record is saved alongside it.
        outState.putString(TAG_COMMENT, StrUtil.strNotNull(mCommentText.getText().toString()));
        outState.putSerializable(TAG_EQUIPMENT, mEquipmentData);
    }

    @Override
    public void onItemChecked(TagDetailsItemAdapter adapter, TagDetailsItemsCreator.TagDetailsItem item,
            boolean isChecked) {
        // Only item 30 is handled here. The flag marks the form dirty only when the new state
        // differs from mTimeAndMaterial, which starts false.
        switch (item.getId()) {
            case 30:
                if (!mIsChanged && isChecked != mTimeAndMaterial) {
                    mIsChanged = true;
                }
                mTimeAndMaterial = isChecked;
                break;
        }
    }
}
