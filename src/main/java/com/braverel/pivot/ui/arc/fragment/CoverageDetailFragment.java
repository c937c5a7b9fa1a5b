/*
 * Shows an equipment record's coverage settings as a list of rows and lets the user edit each row
 * through pick-list, number and date dialogs. Row titles come from a string array paired with a
 * parallel id array, and a click is dispatched on the row's id, not its position, to choose the
 * dialog. Each dialog callback writes the chosen value straight into the shared ARCEquipmentDetail
 * object, raises the static edit flag on ARCMainActivity (and, for counts, RegistrationFragment's
 * changed flag), then refreshes the adapter. Date and PM-service rows record their position at
 * click time so the callback can clear that row's mandatory-error mark and lower the tab badge
 * count held by ARCMainFragment.
 */
package com.braverel.pivot.ui.arc.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.braverel.pivot.R;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.arc.ARCMainActivity;
import com.braverel.pivot.ui.arc.ARCMainFragment;
import com.braverel.pivot.ui.arc.adapter.CoverageRecyclerViewAdapter;
import com.braverel.pivot.ui.arc.common.ItemBean;
import com.braverel.pivot.ui.arc.common.ItemSpec;
import com.braverel.pivot.ui.arc.common.Utils;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemClickListener;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemLongClickListener;
import com.braverel.pivot.ui.dialog.DialogBuilder;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as both the click and long-click listener for its own adapter; long clicks are accepted
 * but do nothing.
 */
public class CoverageDetailFragment extends BaseFragment implements RecyclerViewItemClickListener, RecyclerViewItemLongClickListener {
    /**
     * When true the rows are laid out as a grid of GIRD_ITEM columns; otherwise as a single
     * vertical list.
     */
    private boolean GRID_LAYOUT = false;
    public CoverageRecyclerViewAdapter mAdapter;
    /**
     * Rows drawn by the adapter; the adapter is handed this same list, so filling or changing it
     * here changes what is rendered once the adapter is notified.
     */
    private List<ItemBean> mItemBeanList = new ArrayList<>();
    /**
     * Scratch reference reassigned to a fresh ItemBean on each pass of the loop in initData.
     */
    private ItemBean mItemBean;
    private RecyclerView mRecyclerView;
    /**
     * Record being edited; it must be set before the view is created, because initData and every
     * click handler read it without a null check.
     */
    private ARCEquipmentDetail details;
    private boolean readOnly;
    private static final String PAGE_NAME_KEY = "PAGE_NAME_KEY";
    /**
     * Column count used only in grid mode.
     */
    public static final int GIRD_ITEM = 5;
    /**
     * Adapter positions recorded when a date or PM-service row is clicked and read back in the
     * dialog callbacks to clear that row's error mark; each is overwritten by the next click on
     * its kind of row.
     */
    int pmDatePosition=0;
    int oqDatePosition=0;
    int calDatePosition=0;
    int labDatePosition=0;
    int unDatePosition=0;
    int checkDatePosition=0;
    int pmServicePosition=0;


    public CoverageDetailFragment() {
    }

    /**
     * details and readOnly are set as fields, not put in the bundle, so only pageName survives
     * through the arguments; details and readOnly are restored separately in onCreate.
     */
    public static CoverageDetailFragment getInstance(ARCEquipmentDetail details, String pageName, boolean readOnly) {
        Bundle bundle = new Bundle();
        bundle.putString(PAGE_NAME_KEY, pageName);
        CoverageDetailFragment fragment = new CoverageDetailFragment();
        fragment.setArguments(bundle);
        fragment.setDetails(details);
        fragment.setReadOnly(readOnly);
        return fragment;
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.recycleview_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.recycleview);

        // GridLayoutManager is a subclass of LinearLayoutManager, so one variable can hold either
        // choice.
        LinearLayoutManager layoutManager;
            if (GRID_LAYOUT)
                layoutManager = new GridLayoutManager(getActivity(), GIRD_ITEM);
            else
                layoutManager = new LinearLayoutManager(getActivity());

            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setHasFixedSize(true);


        // The adapter is built before initData so that initData's notifyDataSetChanged reaches it;
        // while the list is still empty it draws nothing.
        mAdapter = new CoverageRecyclerViewAdapter(getContext(), details, mItemBeanList, readOnly);
        mRecyclerView.setAdapter(mAdapter);
        initData();

        // Listeners are attached after the rows are loaded; clicks are routed to onItemClick and
        // onItemLongClick below.
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the record as Serializable so onCreate can restore it when the fragment is rebuilt
        // without going through getInstance.
        outState.putSerializable("ARCMainFragment:TAG_EQUIPMENT", details);
        outState.putBoolean("CoverageDetailFragment:READ_ONLY", readOnly);
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        // A record already supplied through setDetails takes priority; the saved copy is used only
        // while the field is still null.
        if (inState != null && details == null) {
            details = (ARCEquipmentDetail) inState.getSerializable("ARCMainFragment:TAG_EQUIPMENT");
        }
        if (inState != null) {
            // The current value is the default, so saved state without this key leaves readOnly
            // unchanged.
            readOnly = inState.getBoolean("CoverageDetailFragment:READ_ONLY", readOnly);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }


    /**
     * Builds the rows only while the list is empty, so a second view creation on the same fragment
     * reuses the existing rows instead of adding duplicates. The id array is indexed with the same
     * i as the title array, so it must have at least as many entries.
     */
    private void initData() {
        if (mItemBeanList.size() == 0) {
            String[] array = getResources().getStringArray(R.array.arc_coverage_array);
            for (int i = 0; i < array.length; i++) {
                mItemBean = new ItemBean();
                mItemBean.setTitle(array[i]);
                mItemBean.setId(ItemSpec.InventoryDetailsItem.ARC_COVERAGE_INSTRUMENT_Id[i]);

                // request type 2 hides items 211 and 212
                if (details.getRequestType()==2&&(mItemBean.getId() == 211 || mItemBean.getId() == 212)){
                    // A skipped row leaves no gap, so positions in mItemBeanList can differ from
                    // indexes in the title array; that is why clicks switch on the row id rather
                    // than the position.
                    continue;
                }else {
                    mItemBeanList.add(mItemBean);
                }
            }
        }
        // Runs even when the list was already filled, so a recreated view redraws the existing
        // rows.
        mAdapter.notifyDataSetChanged();

    }


    @Override
    public void onItemClick(View view, int position) {
        // Ids without a case do nothing. Every row except 28, 29, 218 and 220 returns at once when
        // the equipment is included under time and material, so those rows cannot be edited in
        // that state.
        switch (mItemBeanList.get(position).getId()) {
            case 28:
                //点击切换选项
                ArrayList<OptionItemData> OnWarrantyDataOption = ARCMainFragment.OnWarrantyData;
                DialogPresentInterface.DialogItemSelectListener ContractTypeDialogItemSelectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int position) {
                        OptionItemData optionItemData = (OptionItemData) item;
                        // A null selection leaves the record unchanged and the edit flag unset.
                        if (optionItemData == null) {
                            return;
                        }
                        details.getEquipmentDetails().setCurrentContractType((EquipmentData.ContractType) optionItemData.getOption());
                        ARCMainActivity.isEdit=true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                showListSelectDialog("", OnWarrantyDataOption, ContractTypeDialogItemSelectListener);
                return;
            case 29:
                //show time select dialog
                Date contractExpDate = Utils.ISOStringToDate(details.getEquipmentDetails().getContractExpiredDate());
                long currentTime = System.currentTimeMillis();
                if (contractExpDate != null) {
                    currentTime = contractExpDate.getTime();
                }
                showDateSelector(29, details.getEquipmentDetails().getContractExpiredDate() == null ? System.currentTimeMillis() : currentTime);

                return;
            case 203:
                //pm
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                // The PM count choices depend on the current PM service type, so the list is
                // rebuilt on every click; see generatePMNumberOptions for the exact values.
                ArrayList<OptionItemData> pmData = generatePMNumberOptions(this.details.getEquipmentDetails().getPMServices());
                DialogPresentInterface.DialogItemSelectListener pmSelectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int position) {
                        OptionItemData data = (OptionItemData) item;
                        // Count changes raise both RegistrationFragment's changed flag and
                        // ARCMainActivity's edit flag; the option id is stored as the count
                        // itself.
                        RegistrationFragment.mIsChanged=true;
                        details.getEquipmentDetails().setPMs(data.getOptionId());
                        ARCMainActivity.isEdit=true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                showListSelectDialog(-1, pmData, pmSelectListener);
                return;
            case 204:
                //cal
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                // Calibration and OQ counts offer 0, 1, 2, 3, 4, 5, 6 and 12; the check-limit list
                // built for 206 leaves out 5.
                ArrayList<OptionItemData> calOption = genExtraNumberOptions(204);
                DialogPresentInterface.DialogItemSelectListener calSelectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int position) {
                        OptionItemData data = (OptionItemData) item;

                        RegistrationFragment.mIsChanged=true;
                        details.getEquipmentDetails().setCALs(data.getOptionId());
                        ARCMainActivity.isEdit=true;
                        mAdapter.notifyDataSetChanged();
                    }
                };

                showListSelectDialog(-1, calOption, calSelectListener);
                return;
            case 205:
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                // oq
                ArrayList<OptionItemData> oqOption = genExtraNumberOptions(205);
                DialogPresentInterface.DialogItemSelectListener oqSelectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int position) {
                        OptionItemData data = (OptionItemData) item;

                        RegistrationFragment.mIsChanged=true;
                        details.getEquipmentDetails().setOQs(data.getOptionId());
                        ARCMainActivity.isEdit=true;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                showListSelectDialog(-1, oqOption, oqSelectListener);
                return;
            case 206:
                //check
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                ArrayList<OptionItemData> checkOption = genExtraNumberOptions(206);
                DialogPresentInterface.DialogItemSelectListener checkSelectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int position) {
                        OptionItemData data = (OptionItemData) item;
                        RegistrationFragment.mIsChanged=true;
                        details.getEquipmentDetails().setCheckLimit(data.getOptionId());
                        ARCMainActivity.isEdit=true;
                        mAdapter.notifyDataSetChanged();
                    }
                };

                showListSelectDialog(-1, checkOption, checkSelectListener);
                return;

            case 207:
                //next pm date
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                // Remember the clicked row so the date callback can clear its mandatory-error
                // mark.
                pmDatePosition=position;
                // A stored next PM date seeds the picker; when there is none the picker opens at
                // the current time. Rows 208, 209, 210, 215 and 216 follow the same pattern with
                // their own date.
                Long pmLong = this.details.getEquipmentDetails().getNextPmDateLong();
                if (pmLong != null) {
                    showDateSelector(207, pmLong);

                    return;
                }

                showDateSelector(207, System.currentTimeMillis());
                return;
            case 208:
                //next cal date
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                calDatePosition=position;
                Long calLong = this.details.getEquipmentDetails().getNextCalDateLong();
                if (calLong != null) {
                    showDateSelector(208, calLong);

                    return;
                }

                showDateSelector(208, System.currentTimeMillis());
                return;
            case 209:
                //next oq date
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                oqDatePosition = position;
                Long oqLong = this.details.getEquipmentDetails().getNextOQDateLong();
                if (oqLong != null) {
                    showDateSelector(209, oqLong);
                    return;
                }

                showDateSelector(209, System.currentTimeMillis());
                return;
            case 210:
                //next check date
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                checkDatePosition=position;
                Long checkLong = this.details.getEquipmentDetails().getNextCheckDateLong();
                if (checkLong != null) {
                    showDateSelector(210, checkLong);

                    return;
                }

                showDateSelector(210, System.currentTimeMillis());
                return;
            case 213:
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                //universal oq
                showNumberSelectDialog(213, 0, 3);
                return;
            case 214:
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                //Lab manager
                showNumberSelectDialog(214, 0, 3);
                return;
            case 215:
                //ARC_SpecialInstructionUniversalOQNextDue
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                unDatePosition=position;
                Long universalOqLong = this.details.getEquipmentDetails().getNextUniversalOQLong();

                if (universalOqLong != null) {
                    showDateSelector(215, universalOqLong);
                    return;
                }
                showDateSelector(215, System.currentTimeMillis());
                return;
            case 216:
                //ARC_SpecialInstructionLabManagerNextDue
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                labDatePosition=position;
                Long lmLong = this.details.getEquipmentDetails().getNextLMLong();
                if (lmLong != null) {
                    showDateSelector(216, lmLong);
                    return;
                }
                showDateSelector(216, System.currentTimeMillis());
                return;
            case 217:
                //pm services
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                pmServicePosition=position;
                // Service-type choices come from a static list on ARCMainFragment.
                ArrayList<OptionItemData> PMServicesOptions = ARCMainFragment.PMServicesOption;
                DialogPresentInterface.DialogItemSelectListener PMServicesOptionSelectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int position) {
                        OptionItemData data = (OptionItemData) item;
                        if (data == null) {
                            return;
                        }
                        details.getEquipmentDetails().setPMServices(data.getOptionId());
                        // Changing the service type resets the PM count to 0, because the count
                        // list for the new type may not contain the old count; for example 8 is
                        // offered only when the service type is null or 2.
                        details.getEquipmentDetails().setPMs(0);
                        ARCMainActivity.isEdit=true;
                        // Clears the mandatory-error mark on the PM service row, using the
                        // position recorded at click time.
                        notifyErrorItem(pmServicePosition,"pm");
                        mAdapter.notifyDataSetChanged();
                    }
                };
                showListSelectDialog("", PMServicesOptions, PMServicesOptionSelectListener);

                return;
            case 218:
                // additional repairs
                ArrayList<OptionItemData> AdditionalRepairsSystemChecksOption = ARCMainFragment.AdditionalRepairsSystemChecks;
                DialogPresentInterface.DialogItemSelectListener AdditionalRepairsSystemChecksOptionrOptionSelectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int position) {
                        OptionItemData data = (OptionItemData) item;
                        if (data == null) {
                            return;
                        }
                        details.getEquipmentDetails().setAdditionalRepairsOrSystemChecks(data.getOptionId());
                        ARCMainActivity.isEdit=true;
                        mAdapter.notifyDataSetChanged();
                    }
                };

                showListSelectDialog("", AdditionalRepairsSystemChecksOption, AdditionalRepairsSystemChecksOptionrOptionSelectListener);

                return;
            case 220:
                // ADDITIONAL_COVERAGE_INCLUDED
                ArrayList<OptionItemData> AdditionalCoverageIncludedOptions = ARCMainFragment.AdditionalCoverageIncluded;

                DialogPresentInterface.DialogItemSelectListener AdditionalCoverageIncludedOptionSelectListener = new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object item, int position) {
                        OptionItemData data = (OptionItemData) item;
                        if (data == null) {
                            return;
                        }
                        details.getEquipmentDetails().setAdditionalCoverageIncluded(data.getOptionId());
                        ARCMainActivity.isEdit=true;
                        mAdapter.notifyDataSetChanged();
                    }
                };

                showListSelectDialog("", AdditionalCoverageIncludedOptions, AdditionalCoverageIncludedOptionSelectListener);
                return;
            case 221:
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                // IPV limit
                showNumberSelectDialog(221, 0, 3);
                return;
            case 222:
                if (this.details.getEquipmentDetails().isIncludedTimeMaterial()) {
                    return;
                }
                //Next IPV date

                Date ipvDate = this.details.getEquipmentDetails().getNextIPVDate();
                long ipvTime = System.currentTimeMillis();
                if (ipvDate == null) {
                    showDateSelector(222, ipvTime);
                    return;
                }
                ipvTime = ipvDate.getTime();
                showDateSelector(222, ipvTime);
                return;
        }
    }


    /**
     * Offers the numbers startNum through startNum + number - 1 and writes the chosen option id to
     * the field selected by id. In this class it is called for 213, 214 and 221, each with 0 and
     * 3, which gives the choices 0, 1 and 2.
     */
    private void showNumberSelectDialog(int id, int startNum, int number) {
        showListSelectDialog(-1, genNumberOptions(startNum, number), new DialogPresentInterface.DialogItemSelectListener() {
            @Override
            public void onSelectItem(DialogInterface dialog, Object item, int position) {
                OptionItemData data = (OptionItemData) item;
                // Raised before the switch, so the edit flag is set for any id passed in, even one
                // with no case.
                ARCMainActivity.isEdit=true;
                switch (id) {
                    case 203:
                        RegistrationFragment.mIsChanged=true;
                        details.getEquipmentDetails().setPMs(data.getOptionId());
                        break;
                    case 204:
                        RegistrationFragment.mIsChanged=true;
                        details.getEquipmentDetails().setCALs(data.getOptionId());
                        break;
                    case 205:
                        RegistrationFragment.mIsChanged=true;
                        details.getEquipmentDetails().setOQs(data.getOptionId());
                        break;
                    case 206:
                        RegistrationFragment.mIsChanged=true;
                        details.getEquipmentDetails().setCheckLimit(data.getOptionId());
                        break;
                    case 213:
                        RegistrationFragment.mIsChanged=true;
                        details.getEquipmentDetails().setUniversalOQLimit(data.getOptionId());
                        break;
                    case 214:
                        RegistrationFragment.mIsChanged=true;
                        details.getEquipmentDetails().setLMLimit(data.getOptionId());
                        break;
                    case 221:
                        RegistrationFragment.mIsChanged=true;
                        details.getEquipmentDetails().setIPVLimit(data.getOptionId());
                        break;
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Clears the mandatory-error mark on one row, lowers the third entry of ARCMainFragment's
     * shared badge count list, and asks the main fragment to redraw its tab badges. Nothing
     * happens unless the row is marked and str is non-empty; every call in this class passes "pm",
     * so only the mark decides. Because the mark is cleared first, repeated calls for the same row
     * lower the count once: a badge of 3 becomes 2 and stays 2.
     */
    public void notifyErrorItem(int position,String str){
        if (mItemBeanList.get(position).isErrorMandatory()&&!TextUtils.isEmpty(str)){
            mItemBeanList.get(position).setErrorMandatory(false);
            List<Integer> mBadgeCountList = ARCMainFragment.mBadgeCountList;
            // Index 2 is the only badge entry this fragment changes.
            mBadgeCountList.set(2, mBadgeCountList.get(2) - 1);
            ARCMainFragment.arcMainFragment.setUpTabBadge();
        }
    }
    

    @Override
    public void onItemLongClick(View view, int position) {

    }

    /**
     * @param start     number begin
     * @param count     items number to show
     * @return number option list
     */

    private ArrayList<OptionItemData> genNumberOptions(int start, int count) {
        // Each option's id and label are the same number; genNumberOptions(0, 3) yields 0, 1 and
        // 2, and a count of 0 yields an empty list.
        ArrayList<OptionItemData> arrayList = new ArrayList<>();
        for (int j = 0; j < count; j++) {
            arrayList.add(OptionItemData.newInstance(start + j, String.valueOf(start + j)));
        }
        return arrayList;
    }

    /**
     * Number options for pm. This start is 0.
     *
     * @param pmType pm type
     * @return pm number Option list
     */
    private ArrayList<OptionItemData> generatePMNumberOptions(Integer pmType) {
        // With pmType null the result is 0, 1, 2, 3, 4, 5, 6, 8, 12; with pmType 2 it is 0, 1, 2,
        // 3, 4, 6, 8, 12; with any other value it is 0, 1, 2, 3, 4, 6, 12.
        ArrayList<OptionItemData> arrayList = new ArrayList<>();
        for (int j = 0; j < 5; j++) {
            arrayList.add(OptionItemData.newInstance(j, String.valueOf(j)));
        }
        if (pmType == null) {
            arrayList.add(OptionItemData.newInstance(5, String.valueOf(5)));
        }
        arrayList.add(OptionItemData.newInstance(6, String.valueOf(6)));
        // The null test comes first, so the unboxing for the comparison with 2 never sees null.
        if (pmType == null || pmType == 2) {
            arrayList.add(OptionItemData.newInstance(8, String.valueOf(8)));
        }
        arrayList.add(OptionItemData.newInstance(12, String.valueOf(12)));

        return arrayList;
    }

    /**
     * Same shape as the PM list but never offers 8: id 206 gives 0, 1, 2, 3, 4, 6, 12, and any
     * other id adds 5 between 4 and 6.
     */
    private ArrayList<OptionItemData> genExtraNumberOptions(int id) {
        ArrayList<OptionItemData> arrayList = new ArrayList<>();
        for (int j = 0; j < 5; j++) {
            arrayList.add(OptionItemData.newInstance(j, String.valueOf(j)));
        }
        if (id != 206) {
            arrayList.add(OptionItemData.newInstance(5, String.valueOf(5)));
        }
        arrayList.add(OptionItemData.newInstance(6, String.valueOf(6)));

        arrayList.add(OptionItemData.newInstance(12, String.valueOf(12)));

        return arrayList;
    }


    /**
     * Opens a date-time picker at currentTime, in epoch milliseconds, and applies a choice only
     * from the right button; the left and confirm buttons leave the record untouched. The chosen
     * time is stored as an ISO timestamp in the field that matches id, and for rows 207 to 210,
     * 215 and 216 the row recorded at click time also has its error mark cleared.
     */
    public void showDateSelector(final int id, long currentTime) {
        DialogBuilder.buildDateTimePickDialog(0, currentTime, new DialogPresentInterface.DialogButtonClickListener() {
            @Override
            public void onClickLeftButton(DialogInterface dialog, Object obj) {
            }

            @Override
            public void onClickRightButton(DialogInterface dialog, Object obj) {
                // The picker delivers the choice as a boxed Long of epoch milliseconds.
                long time = (Long) obj;
                String timeISO = Utils.getISOTimestamp(new Date(time));
                ARCMainActivity.isEdit=true;
                switch (id) {
                    case 207:
                        details.getEquipmentDetails().setNextPmDate(timeISO);
                        notifyErrorItem(pmDatePosition,"pm");
                        break;
                    case 208:
                        details.getEquipmentDetails().setNextCal(timeISO);
                        notifyErrorItem(calDatePosition,"pm");
                        break;
                    case 209:
                        details.getEquipmentDetails().setNextOQ(timeISO);
                        notifyErrorItem(oqDatePosition,"pm");
                        break;
                    case 210:
                        details.getEquipmentDetails().setNextCheck(timeISO);
                        notifyErrorItem(checkDatePosition,"pm");
                        break;
                    case 215:
                        details.getEquipmentDetails().setNextUniversalOQDate(timeISO);
                        notifyErrorItem(unDatePosition,"pm");
                        //universal oq
                        break;
                    case 216:
                        details.getEquipmentDetails().setNextLMDate(timeISO);
                        notifyErrorItem(labDatePosition,"pm");
                        //lab
                        break;
                    // The IPV date and the contract expiry date only store the value, with no
                    // error-mark update.
                    case 222:
                        details.getEquipmentDetails().setNextIPVDate(Utils.getISOTimestamp(new Date(time)));
                        break;
                    case 29:
                        details.getEquipmentDetails().setContractExpiredDate(timeISO);
                        break;

                }
                // Refreshes every row after any right-button choice, including an id with no case.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onClickConfirmButton(DialogInterface dialog, Object obj) {

            }
        }).show(getFragmentManager(), "");

    }

    /**
     * Called by getInstance before the fragment is attached; the reference is stored as is, so
     * edits made here are seen by every holder of the same object.
     */
    public void setDetails(ARCEquipmentDetail details) {
        this.details = details;
    }

    /**
     * Passed to the adapter when the view is created, so a change made after that point does not
     * reach an adapter that already exists.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Returns the live row list, not a copy, so callers see and can change what the adapter
     * displays.
     */
    public List<ItemBean> getItemList() {
        return mItemBeanList;
    }

}
