/*
 * Shows an equipment record's fields as a RecyclerView list and edits them through picker dialogs,
 * writing each choice straight into the shared ARCEquipmentDetail. getInstance hands in the record
 * and a read-only flag, and onSaveInstanceState and onCreate carry both across recreation.
 * onViewCreated builds the adapter and fills the item list through initData. onItemClick maps the
 * tapped item's id either to an option list plus a setter, or to a date picker whose confirmed
 * value is range-checked in showDateSelector. onActivityResult copies scanned or OCR text into the
 * equipment id. Each accepted edit sets ARCMainActivity.isEdit and refreshes the adapter.
 */
package com.braverel.pivot.ui.arc.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.CurrencyItem;
import com.braverel.pivot.data.model.OptionItem;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.arc.ARCMainActivity;
import com.braverel.pivot.ui.arc.ARCMainFragment;
import com.braverel.pivot.ui.arc.adapter.PEOnlyRecyclerViewAdapter;
import com.braverel.pivot.ui.arc.common.ItemBean;
import com.braverel.pivot.ui.arc.common.ItemSpec;
import com.braverel.pivot.ui.arc.common.Utils;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemClickListener;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemLongClickListener;
import com.braverel.pivot.ui.dialog.BaseDialog;
import com.braverel.pivot.ui.dialog.DialogBuilder;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.dialog.YearMonthDatePicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter calls back into this class through both listener interfaces, which onViewCreated
 * registers after the list is filled.
 */
public class PEOnlyFragment extends BaseFragment implements RecyclerViewItemClickListener, RecyclerViewItemLongClickListener {

    /**
     * Arguments key under which getInstance stores the page name.
     */
    private static final String PAGE_NAME_KEY = "PAGE_NAME_KEY";

    /**
     * The record every dialog writes into. getInstance sets it directly rather than through the
     * arguments bundle, so after recreation it comes back only through the saved state read in
     * onCreate. The adapter holds the same reference, so setter calls here show up once
     * notifyDataSetChanged runs.
     */
    private ARCEquipmentDetail details;

    /**
     * Created in onViewCreated. Every method here that calls notifyDataSetChanged assumes the view
     * already exists.
     */
    public PEOnlyRecyclerViewAdapter mAdapter;

    private RecyclerView mRecyclerView;

    private ItemBean mItemBean;

    /**
     * Stays false in this class, so onViewCreated always builds a linear list. GIRD_ITEM is only
     * the span count for the grid branch.
     */
    private boolean GRID_LAYOUT = false;
    public static final int GIRD_ITEM = 5;
    /**
     * Built once by initData and handed to the adapter by reference. getItemList returns this same
     * list.
     */
    private List<ItemBean> mItemBeanList = new ArrayList<ItemBean>();

    /**
     * Passed to the adapter when it is created and persisted in onSaveInstanceState.
     */
    private boolean readOnly;


    /**
     * Only the page name goes into the arguments bundle. The details and readOnly are plain field
     * writes, which is why onSaveInstanceState and onCreate have to persist and restore them.
     */
    public static PEOnlyFragment getInstance(ARCEquipmentDetail details, String pageName,
                                             boolean readOnly) {
        Bundle bundle = new Bundle();
        bundle.putString(PAGE_NAME_KEY, pageName);
        PEOnlyFragment fragment = new PEOnlyFragment();
        fragment.setArguments(bundle);
        fragment.setDetails(details);
        fragment.setReadOnly(readOnly);
        return fragment;
    }

    /**
     * Fills the list only when it is empty. If the view is rebuilt while this instance is kept,
     * rows are not appended a second time. String j is paired with ARC_PE_INSTRUMENT_Id[j], so the
     * id array must be at least as long as arc_pe_array. details must be non-null here because its
     * request type is read for every row.
     */
    private void initData() {
        if (mItemBeanList.size() == 0) {
            Resources res = getResources();
            String[] strings = res.getStringArray(R.array.arc_pe_array);
            for (int j = 0; j < strings.length; j++) {
                // A fresh bean is made on each pass and kept in the mItemBean field, which ends up
                // holding the last bean built, even one that was skipped.
                mItemBean = new ItemBean();
                mItemBean.setTitle(strings[j]);
                mItemBean.setId(ItemSpec.InventoryDetailsItem.ARC_PE_INSTRUMENT_Id[j]);
                // The customised title is applied before the request-type filter, so beans that
                // are then skipped are processed too.
                ARCMainFragment.setCustomizeFieldTitle(mItemBean);
                // request type 3 hides these items
                if(details.getRequestType() == 3) {
                    // For example, with request type 3 a bean whose id is 331 is dropped, so the
                    // list ends up shorter than arc_pe_array. Rows are matched by id rather than
                    // by array index later on.
                    if (mItemBean.getId() == 338
                            || mItemBean.getId() == 331
                            || mItemBean.getId() == 308
                            || mItemBean.getId() == 309
                            || mItemBean.getId() == 342
                            || mItemBean.getId() == 332
                            || mItemBean.getId() == 333
                            || mItemBean.getId() == 334
                            || mItemBean.getId() == 335
                            || mItemBean.getId() == 336
                            || mItemBean.getId() == 339) {
                        // Skipping only the add keeps j advancing, so titles and ids stay paired
                        // for the rows that remain.
                        continue;
                    }
                }
                mItemBeanList.add(mItemBean);
            }
        }
        // Runs even when the list was already filled, so a rebuilt view still gets a refresh.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.recycleview_fragment;
    }

    /**
     * Returns the live list, so callers see and affect what the adapter shows.
     */
    public List<ItemBean> getItemList() {
        return this.mItemBeanList;
    }

    /**
     * Options for item 327, built in init from R.array.pe_coverage.
     */
    private ArrayList<OptionItemData> peCoverageData;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Rebuilt on every init call, so repeated calls do not stack duplicate options.
        peCoverageData = new ArrayList<>();
        String[] typesArray = this.getResources().getStringArray(R.array.pe_coverage);
        for (int index = 0; index < typesArray.length; index++) {
            OptionItemData data = new OptionItemData();
            // Option ids are one-based. The first string of pe_coverage gets id 1 and the third
            // gets id 3, and setPeCoverage stores that id.
            data.setOptionId(index + 1);
            data.setDescription(typesArray[index]);
            peCoverageData.add(data);
        }
    }

    /**
     * Maximum number of characters kept when a scanned value becomes the equipment id.
     */
    public static int SAPID_LIMIT = 18;

    /**
     * A result code of 100 restarts capture in the other mode. RESULT_OK carries the captured
     * text, and any other result code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100: selected switch between OCR and barcode/QR code scan.
        if(resultCode == 100) {
            // Compared ignoring case. Any value other than OCR falls through to the barcode
            // scanner. requestCode is passed on, so the restarted capture reports back under the
            // same code.
            if(data.getStringExtra("switch_to").equalsIgnoreCase("OCR")) {
                Utils.initOCR(getContext(), this, requestCode);
            } else {
                Utils.scanBarcode(getContext(), this, requestCode);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Stays empty if neither extra is present, which the isEmpty check below then rejects.
            String scanResult = "";
            if(data.hasExtra("SCAN_RESULT")) {
                scanResult = StrUtil.strNotNull(data.getStringExtra("SCAN_RESULT")).trim();
            }
            // OCR_RESULT is read after SCAN_RESULT, so when both extras are present the OCR text
            // wins.
            if(data.hasExtra("OCR_RESULT")) {
                scanResult = StrUtil.strNotNull(data.getStringExtra("OCR_RESULT")).trim();
            }

            // Only request codes 6 and 7 write the equipment id. Other codes just reach the
            // refresh below.
            if(requestCode == 6 || requestCode == 7) {
                if(!StrUtil.isEmpty(scanResult)) {
                    if(!StrUtil.isEmpty(scanResult)) {
                        ARCMainActivity.isEdit = true;
                        // sap id is cut to no more than SAPID_LIMIT characters
                        if(scanResult.trim().length()<=SAPID_LIMIT){
                            details.getEquipmentDetails().setEquipmentId(scanResult);
                        } else {
                            details.getEquipmentDetails().setEquipmentId(scanResult.substring(0,SAPID_LIMIT));
                        }
                    }
                }
            }
            // Refreshes for every RESULT_OK, including an empty result that changed nothing.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores state saved by onSaveInstanceState under the same keys.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // A record already set through getInstance on this instance takes priority over the
            // saved copy.
            if(details == null) {
                details = (ARCEquipmentDetail) savedInstanceState.getSerializable("ARCMainFragment:TAG_EQUIPMENT");
            }
            // If the key is absent, the current readOnly value is kept as the default.
            readOnly = savedInstanceState.getBoolean("ARCMainFragment:TAG_READ_ONLY", readOnly);
        }
    }

    /**
     * Cases that set datas and selectListener and then break fall through to the shared list
     * dialog at the end. Cases that open their own picker return early. position indexes
     * mItemBeanList, which is also the adapter's list, so the id lookup stays correct after rows
     * were filtered out.
     */
    @Override
    public void onItemClick(View view, int position) {
        DialogPresentInterface.DialogItemSelectListener selectListener = null;
        ArrayList<OptionItemData> datas = null;
        String titleString = "";
        int id = mItemBeanList.get(position).getId();
        long preSetDateMillis = 0;
        switch (id) {
            case 334: {
                // Each boolean-style item reuses ARCMainFragment.booleanOption and stores the
                // chosen option's optionId through its own setter.
                datas = ARCMainFragment.booleanOption;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setLampsIncluded(((OptionItemData) items).getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 335: {
                datas = ARCMainFragment.booleanOption;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setUseAlternativeParts(((OptionItemData) items).getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 327: {
                // Uses this fragment's own peCoverageData rather than an ARCMainFragment list, and
                // returns at once instead of falling through.
                showListSelectDialog("", this.peCoverageData, new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.setPeCoverage(((OptionItemData) items).getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                });
                return;
            }
            case 328: {
                datas = ARCMainFragment.booleanOption;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.setNeedAdjustContractPrice(((OptionItemData) items).getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 331: {
                datas = ARCMainFragment.coverageRequestedOptions;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setCoverageAfterWarranty(((OptionItemData) items).getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 312: {
                // The coverage start date can only be picked when the request type is 1. For any
                // other type the tap does nothing.
                if(details.getRequestType() != 1) return;
                preSetDateMillis = Utils.generateDefaultTime(details.getEquipmentDetails().getCoverageStartDate());
                // When no start date is stored, the value from generateDefaultTime is replaced, so
                // the picker opens on the current time.
                if(details.getEquipmentDetails().getCoverageStartDate() == null) {
                    preSetDateMillis = System.currentTimeMillis();
                }
                showDateSelector(312, preSetDateMillis);
                return;
            }
            case 313: {
                // Same request-type rule and current-time fallback as item 312, applied to the
                // coverage end date.
                if(details.getRequestType() != 1) return;
                preSetDateMillis = Utils.generateDefaultTime(details.getEquipmentDetails().getCoverageEndDate());
                if(details.getEquipmentDetails().getCoverageEndDate() == null) {
                    preSetDateMillis = System.currentTimeMillis();
                }
                showDateSelector(313, preSetDateMillis);
                return;
            }
            case 321: {
                String approvedDate = details.getApprovedOnDate();
                // Unlike 312 and 313, there is no null fallback. The picker opens on whatever
                // generateDefaultTime returns for the stored approved date.
                preSetDateMillis = Utils.generateDefaultTime(approvedDate);
                showDateSelector(321, preSetDateMillis);
                return;
            }
            case 308: {
                // The month picker opens on the stored start-up millis, or on the current time
                // when none is stored. Confirming writes the value straight to the record, with no
                // range check.
                new YearMonthDatePicker(getContext(), 0, new Date(details.getEquipmentDetails().getStartUpDate() == null
                        ? System.currentTimeMillis() : details.getEquipmentDetails().getStartUpDate().longValue())
                        , new YearMonthDatePicker.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int month, int i3) {
                        // The Date constructor takes years since 1900 and a zero-based month, and
                        // the day is fixed at 15. For example, i = 2021 and month = 2 give
                        // Date(121, 2, 15), which is 15 March 2021 at local midnight, and its
                        // epoch millis are stored.
                        Date date = new Date(i - 1900, month, 15);
                        details.getEquipmentDetails().setStartUpDate(date.getTime());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                }).show();
                return;
            }
            case 336: {
                // Option-list cases store optionId, so the setter receives the list position
                // encoded by each OptionItemData in that shared list.
                datas = ARCMainFragment.engineerLocation;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setEngineerLocation(((OptionItemData) items).getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 332: {
                datas = ARCMainFragment.booleanOption;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setScheduledActivity(((OptionItemData) items).getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 333: {
                datas = ARCMainFragment.standardEnhancedPM;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setStandardEnhancedPM(((OptionItemData) items).getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 307: {
                datas = ARCMainFragment.mServiceRequired;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.setIncludedService(((OptionItemData) items).getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 339: {
                datas = ARCMainFragment.booleanOption;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setFrontLine(((OptionItemData) items).getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 346: {
                datas = ARCMainFragment.booleanOption;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setPassThrough(((OptionItemData) items).getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 353: {
                // This case casts to OptionItem and stores getCode() instead of an optionId, so
                // ARCMainFragment.coverageType must hold OptionItem objects or the cast throws.
                datas = ARCMainFragment.coverageType;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setTpvCoverageType(((OptionItem) items).getCode());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 324: {
                // The TPV contract dates have no request-type gate and no current-time fallback.
                // The range check happens only on confirm, in showDateSelector.
                String tpvStartDate = details.getEquipmentDetails().getTpvContractStartDate();
                preSetDateMillis = Utils.generateDefaultTime(tpvStartDate);
                showDateSelector(324, preSetDateMillis);
                return;
            }
            case 325: {
                String tpvEndDate = details.getEquipmentDetails().getTpvContractEndDate();
                preSetDateMillis = Utils.generateDefaultTime(tpvEndDate);
                showDateSelector(325, preSetDateMillis);
                return;
            }
            case 358: {
                datas = ARCMainFragment.booleanOption;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setTpvTravelIncluded(((OptionItemData) items).getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 359: {
                datas = ARCMainFragment.booleanOption;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setTpvPMIncluded(((OptionItemData) items).getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 360: {
                datas = ARCMainFragment.booleanOption;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setTpvUpgradeIncluded(((OptionItemData) items).getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 365: {
                // Casts to CurrencyItem and stores its getValue(), so ARCMainFragment.currencies
                // must hold CurrencyItem objects.
                datas = ARCMainFragment.currencies;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setTpvCurrency(((CurrencyItem) items).getValue());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 367: {
                // Like 353 and 357, this stores OptionItem.getCode() for the chosen costing
                // period.
                datas = ARCMainFragment.costingPeriod;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setTpvCostingPeriod(((OptionItem) items).getCode());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            case 368: {
                // The previous-coverage dates follow the same pattern as the TPV contract dates,
                // with their own pair check in showDateSelector.
                String tpvPrevStartDate = details.getEquipmentDetails().getTpvPrevCoverageStart();
                preSetDateMillis = Utils.generateDefaultTime(tpvPrevStartDate);
                showDateSelector(368, preSetDateMillis);
                return;
            }
            case 369: {
                String tpvPrevEndDate = details.getEquipmentDetails().getTpvPrevCoverageEnd();
                preSetDateMillis = Utils.generateDefaultTime(tpvPrevEndDate);
                showDateSelector(369, preSetDateMillis);
                return;
            }
            case 357: {
                datas = ARCMainFragment.coverageElement;
                selectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object items, int which) {
                        details.getEquipmentDetails().setTpvCoverageElements(((OptionItem) items).getCode());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            }
            // Ids with no case here, for example 338 or 342, open no dialog.
            default:
                return;
        }
        // titleString is never reassigned, so every shared list dialog opens with an empty title.
        showListSelectDialog(titleString, datas, selectListener);
    }

    /**
     * Registered in onViewCreated but intentionally does nothing.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, which assumes a single permission was requested. An
        // empty result array means the request was cancelled and is treated as denied.
        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            showToast(R.string.tag_search_camera_permission_denied);
            return;
        }

        // A granted permission always starts the barcode scanner, never OCR. Passing requestCode
        // through lets the result arrive in onActivityResult under the same code, for example 6 or
        // 7.
        Utils.scanBarcode(getContext(), this, requestCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys are read back in onCreate. putSerializable requires ARCEquipmentDetail to
        // be Serializable.
        outState.putSerializable("ARCMainFragment:TAG_EQUIPMENT", details);
        outState.putBoolean("ARCMainFragment:TAG_READ_ONLY", readOnly);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view id comes from R.layout.recycleview_fragment, which getContentViewResourceId
        // supplies.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        LinearLayoutManager layoutManager;

        if (GRID_LAYOUT) {
            layoutManager = new GridLayoutManager(getActivity(), GIRD_ITEM);
        } else {
            layoutManager = new LinearLayoutManager(getActivity());
        }
        mRecyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that content changes never change its own size, so
        // notifyDataSetChanged does not trigger a re-measure of the list itself.
        mRecyclerView.setHasFixedSize(true);

        // The adapter gets the same details and list references, plus this fragment. readOnly is
        // copied as a boolean, so a later setReadOnly call does not reach this adapter.
        mAdapter = new PEOnlyRecyclerViewAdapter(getActivity(), this.details, this.mItemBeanList, this, this.readOnly);
        mRecyclerView.setAdapter(mAdapter);

        // Must come after the adapter is created, because initData calls
        // mAdapter.notifyDataSetChanged and would throw NullPointerException on a null adapter.
        initData();
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
    }

    /**
     * Only replaces the field. An adapter that already exists keeps the previous reference.
     */
    public void setDetails(ARCEquipmentDetail details) {
        this.details = details;
    }

    /**
     * Only affects adapters created after the call, and what onSaveInstanceState writes.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    // Util method
    public void showDateSelector(final int id, long millis) {
        // id selects which field the confirmed value goes to. Only the right button acts; the
        // confirm and left callbacks are empty. positionObj is cast to long, so the dialog must
        // deliver epoch millis boxed as a Long.
        BaseDialog dialogPresentInterface = DialogBuilder.buildDateTimePickDialog(0, millis, new DialogPresentInterface.DialogButtonClickListener() {
            @Override
            public void onClickConfirmButton(DialogInterface dialog, Object arg1) {
            }

            @Override
            public void onClickLeftButton(DialogInterface dialog, Object arg1) {
            }

            @Override
            public void onClickRightButton(DialogInterface dialog, Object positionObj) {
                long position = (long) positionObj;
                // Set before any range check, so even a rejected pick marks the record as edited.
                ARCMainActivity.isEdit = true;
                Date startDate;
                Date endDate;
                long tempDate;
                long endDateLong;
                long startDateLong;
                switch (id) {
                    case 312: {
                        endDate = Utils.ISOStringToDate(details.getEquipmentDetails().getCoverageEndDate());
                        tempDate = System.currentTimeMillis();
                        endDateLong = endDate != null ? endDate.getTime() : tempDate;
                        // A start date may not fall after the stored end date. With the end at
                        // 1000 ms, picking 1500 shows the warning and keeps the old value, while
                        // picking 1000 is accepted because only a strictly later value is
                        // rejected. With no end date stored, the null check short-circuits, so the
                        // current-time fallback never decides the outcome.
                        if (details.getEquipmentDetails().getCoverageEndDate() != null && position > endDateLong) {
                            showToast(R.string.os_coverage_start_date_warning);
                        } else {
                            details.getEquipmentDetails().setCoverageStartDate(Utils.getISOTimestamp(new Date(position)));
                        }
                        break;
                    }
                    case 313: {
                        startDate = Utils.ISOStringToDate(details.getEquipmentDetails().getCoverageStartDate());
                        tempDate = System.currentTimeMillis();
                        startDateLong = startDate != null ? startDate.getTime() : tempDate;
                        // Mirror of case 312: an end date earlier than the stored start is
                        // rejected, an equal one is accepted, and any value is accepted when no
                        // start date is stored.
                        if (details.getEquipmentDetails().getCoverageStartDate() != null && position < startDateLong) {
                            showToast(R.string.os_coverage_start_date_warning);
                        } else {
                            details.getEquipmentDetails().setCoverageEndDate(Utils.getISOTimestamp(new Date(position)));
                        }
                        break;
                    }
                    case 321: {
                        // The approved date is stored without any range check.
                        details.setApprovedOnDate(Utils.getISOTimestamp(new Date(position)));
                        break;
                    }
                    case 324: {
                        endDate = Utils.ISOStringToDate(details.getEquipmentDetails().getTpvContractEndDate());
                        tempDate = System.currentTimeMillis();
                        endDateLong = endDate != null ? endDate.getTime() : tempDate;
                        // Same rule as case 312, applied to the TPV contract start versus the
                        // stored TPV contract end, with its own warning string.
                        if (details.getEquipmentDetails().getTpvContractEndDate() != null && position > endDateLong) {
                            showToast(R.string.tpv_contract_start_date_warning);
                        } else {
                            details.getEquipmentDetails().setTpvContractStartDate(Utils.getISOTimestamp(new Date(position)));
                        }
                        break;
                    }
                    case 325: {
                        startDate = Utils.ISOStringToDate(details.getEquipmentDetails().getTpvContractStartDate());
                        tempDate = System.currentTimeMillis();
                        startDateLong = startDate != null ? startDate.getTime() : tempDate;
                        // Same rule as case 313, applied to the TPV contract end versus the stored
                        // TPV contract start.
                        if (details.getEquipmentDetails().getTpvContractStartDate() != null && position < startDateLong) {
                            showToast(R.string.tpv_contract_start_date_warning);
                        } else {
                            details.getEquipmentDetails().setTpvContractEndDate(Utils.getISOTimestamp(new Date(position)));
                        }
                        break;
                    }
                    case 368: {
                        endDate = Utils.ISOStringToDate(details.getEquipmentDetails().getTpvPrevCoverageEnd());
                        tempDate = System.currentTimeMillis();
                        endDateLong = endDate != null ? endDate.getTime() : tempDate;
                        // Same rule as case 312, applied to the previous coverage start versus the
                        // stored previous coverage end.
                        if (details.getEquipmentDetails().getTpvPrevCoverageEnd() != null && position > endDateLong) {
                            showToast(R.string.tpv_pre_contract_start_date_warning);
                        } else {
                            details.getEquipmentDetails()
                                    .setTpvPrevCoverageStart(Utils.getISOTimestamp(new Date(position)));
                        }
                        break;
                    }
                    case 369: {
                        startDate = Utils.ISOStringToDate(details.getEquipmentDetails().getTpvPrevCoverageStart());
                        tempDate = System.currentTimeMillis();
                        startDateLong = startDate != null ? startDate.getTime() : tempDate;
                        // Same rule as case 313, applied to the previous coverage end versus the
                        // stored previous coverage start.
                        if (details.getEquipmentDetails().getTpvPrevCoverageStart() != null
                                && position < startDateLong) {
                            showToast(R.string.tpv_pre_contract_start_date_warning);
                        } else {
                            details.getEquipmentDetails().setTpvPrevCoverageEnd(Utils.getISOTimestamp(new Date(position)));
                        }
                        break;
                    }
                }
                // Runs after every right-button press, including ones where the warning rejected
                // the value.
                mAdapter.notifyDataSetChanged();
            }
        });
        // Shown with an empty tag through getFragmentManager, so the dialog is tied to the
        // fragment manager this fragment belongs to.
        dialogPresentInterface.show(getFragmentManager(), "");
    }
}
