/*
 * Shows the rows of an instrument's detail record for deletion as a vertical list and lets the
 * user edit a few of its fields in place. The row list is built once from a string-array resource
 * paired with a matching id table. The adapter is given the same details object, so onItemClick
 * only writes into details, raises the static edit flags and asks the adapter to redraw. Row id
 * 102 opens a year-month picker for the construction date. Ids 105 to 107 open a 1-to-5 choice for
 * the three criticality values, but only when the fragment was created with isAdd true.
 */
package com.braverel.pivot.ui.arc.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;

import com.braverel.pivot.R;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.arc.ARCMainActivity;
import com.braverel.pivot.ui.arc.adapter.OtherInstrumentDeleteRecyclerViewAdapter;
import com.braverel.pivot.ui.arc.common.ItemBean;
import com.braverel.pivot.ui.arc.common.ItemSpec;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemClickListener;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemLongClickListener;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.dialog.YearMonthDatePicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OtherInstrumentDeleteFragment extends BaseFragment implements RecyclerViewItemClickListener, RecyclerViewItemLongClickListener {

    private static final String PAGE_NAME_KEY = "PAGE_NAME_KEY";
    private RecyclerView mRecyclerView;
    private OtherInstrumentDeleteRecyclerViewAdapter mAdapter;
    private ItemBean mItemBean;
    /**
     * Gates the criticality rows: when false, taps on ids 105 to 107 do nothing.
     */
    private boolean mIsAddEquipment;
    /**
     * GRID_LAYOUT is false and never reassigned, so onViewCreated always picks a
     * LinearLayoutManager; GIRD_ITEM is the column count that only the grid branch would use.
     */
    private boolean GRID_LAYOUT = false;
    private int GIRD_ITEM = 5;
    /**
     * Passed to the adapter's constructor in onViewCreated, then filled in initData and followed
     * by notifyDataSetChanged.
     */
    private List<ItemBean> mItemBeanList = new ArrayList<>();
    /**
     * Record whose equipment details the date and criticality handlers read and write; those
     * handlers dereference it, so it must be set before such a row is clicked.
     */
    private ARCEquipmentDetail details;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.recycleview_fragment;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * The arguments bundle carries only the page name; details and the add flag are set directly
     * on the instance.
     */
    public static OtherInstrumentDeleteFragment getInstance(ARCEquipmentDetail details, String pageName, boolean isAdd) {
        Bundle args = new Bundle();
        args.putString(PAGE_NAME_KEY, pageName);
        OtherInstrumentDeleteFragment fragment = new OtherInstrumentDeleteFragment();
        fragment.setArguments(args);
        fragment.setDetails(details);
        fragment.setIsAdd(isAdd);
        return fragment;
    }

    @Override
    public void onItemClick(View view, int postion) {
        // postion indexes mItemBeanList, and the row's id, not its position, picks the action; ids
        // not listed fall through with no effect.
        ItemBean itemBean = mItemBeanList.get(postion);
        switch (itemBean.getId()) {
            case 102:
                // The picker opens on the stored construction date; a null or 0 stored value is
                // treated as unset, and the picker then opens on the current time.
                YearMonthDatePicker yearMonthDatePicker = new YearMonthDatePicker(
                        getContext(), 0, new Date(details.getEquipmentDetails().getConstructDate() == null || details.getEquipmentDetails().getConstructDate() == 0L ? System.currentTimeMillis() : details.getEquipmentDetails().getConstructDate()),
                        new YearMonthDatePicker.OnDateSetListener() {
                            // The deprecated Date constructor counts years from 1900 and months
                            // from 0, so the handler subtracts 1900 from year and passes month
                            // unchanged; dayOfMonth is not used.
                            @Override
                            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                                // only year and month are picked; the date is stored as the 15th of that month
                                details.getEquipmentDetails().setConstructDate((new Date(year - 1900, month, 15)).getTime());
                                // Raises the activity-wide static edit flag and redraws every row
                                // so the adapter shows the new date from details.
                                ARCMainActivity.isEdit = true;
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                yearMonthDatePicker.show();
                break;
            case 105:
                // Criticality rows respond only in add mode; the same check is repeated inside the
                // selection callback.
                if(mIsAddEquipment) {
                    int requestId = 105;
                    // Offers the values 1 to 5 and tags the dialog with the row id so the callback
                    // knows which field to set.
                    showNumberSelectDialog(requestId, 1, 5);
                }
                break;
            case 106:
                if(mIsAddEquipment) {
                    int requestId = 106;
                    showNumberSelectDialog(requestId, 1, 5);
                }
                break;
            case 107:
                if(mIsAddEquipment) {
                    int requestId = 107;
                    showNumberSelectDialog(requestId, 1, 5);
                }
                break;
        }
    }

    /**
     * Builds count consecutive options starting at min, each with id and label equal to its value;
     * min 1 and count 5 yields 1, 2, 3, 4, 5, and a count of 0 or less gives an empty list.
     */
    private ArrayList<OptionItemData> genNumberOptions(int min, int count) {
        ArrayList<OptionItemData> options = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            options.add(OptionItemData.newInstance(min + i, String.valueOf(min + i)));
        }
        return options;
    }

    /**
     * max is passed to genNumberOptions as the count, so it equals the highest value only while
     * min is 1: min 1 and max 5 give 1 to 5. requestId is final because the anonymous callback
     * captures it.
     */
    private void showNumberSelectDialog(final int requestId, int min, int max) {
        showListSelectDialog(-1, genNumberOptions(min, max),
                new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object option, int which) {
                        // getOptionId is the chosen number, since genNumberOptions sets each
                        // option's id to its value.
                        OptionItemData optionItemData = (OptionItemData) option;
                        // The edit flag is raised for any selection, while the field write and
                        // RegistrationFragment's change flag also need a known requestId and add
                        // mode.
                        ARCMainActivity.isEdit = true;
                        switch (requestId) {
                            case 105:
                                if(mIsAddEquipment) {
                                    RegistrationFragment.mIsChanged = true;
                                    details.getEquipmentDetails().setCriticality(optionItemData.getOptionId());
                                }
                                break;
                            case 106:
                                if(mIsAddEquipment) {
                                    RegistrationFragment.mIsChanged = true;
                                    details.getEquipmentDetails().setCriticalityQA(optionItemData.getOptionId());
                                }
                                break;
                            case 107:
                                if(mIsAddEquipment) {
                                    RegistrationFragment.mIsChanged = true;
                                    details.getEquipmentDetails().setmCriticalitySafety(optionItemData.getOptionId());
                                }
                                break;
                            default:
                                break;
                        }
                        // Redraw runs after every selection so the adapter re-reads the
                        // criticality values from details.
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onItemLongClick(View view, int postion) {

    }

    private void initData() {
        // Rows are built only on the first call; when the view is recreated with the list still
        // filled, it only notifies the adapter.
        if (mItemBeanList.size() == 0) {
            String[] InventoryDetails = getResources().getStringArray(R.array.arc_other_instrument_delete_array);
            for (int i = 0; i < InventoryDetails.length; i++) {
                mItemBean = new ItemBean();
                mItemBean.setTitle(InventoryDetails[i]);
                // Titles and ids are paired by index, so the id table must be at least as long as
                // the string array or this throws ArrayIndexOutOfBoundsException.
                mItemBean.setId(ItemSpec.InventoryDetailsItem.ARC_OTHER_INSTRUMENT_DELETE_Id[i]);
                mItemBeanList.add(mItemBean);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);

        // GridLayoutManager extends LinearLayoutManager, which lets both branches share this
        // declared type.
        LinearLayoutManager layoutManager = GRID_LAYOUT ? new GridLayoutManager(getActivity(), GIRD_ITEM) : new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        // The adapter is created before initData because initData calls notifyDataSetChanged on
        // it.
        mAdapter = new OtherInstrumentDeleteRecyclerViewAdapter(getContext(), details, mItemBeanList);
        mRecyclerView.setAdapter(mAdapter);
        initData();
    }

    public void setDetails(ARCEquipmentDetail details) {
        this.details = details;
    }

    public void setIsAdd(boolean isAdd){
        this.mIsAddEquipment = isAdd;
    }
}
