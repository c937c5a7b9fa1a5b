/*
 * Shows an instrument's detail rows in a list and lets the user change the construction date and
 * three criticality values in place. The row set depends on the record's request type: type 2 uses
 * the edit titles and id table, and any other type uses the default pair. The adapter is built
 * with the same details object and the read-only flag. This fragment registers for its clicks, and
 * the click handler writes the chosen value into details, raises the activity's static edit flag
 * and redraws. details and readOnly are set through getInstance and carried across recreation in
 * the saved-state bundle under keys shared by onSaveInstanceState and onCreate.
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
import com.braverel.pivot.ui.arc.ARCMainFragment;
import com.braverel.pivot.ui.arc.adapter.OtherInstrumentRecyclerViewAdapter;
import com.braverel.pivot.ui.arc.common.ItemBean;
import com.braverel.pivot.ui.arc.common.ItemSpec;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemClickListener;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemLongClickListener;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.dialog.YearMonthDatePicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OtherInstrumentFragment extends BaseFragment implements RecyclerViewItemClickListener, RecyclerViewItemLongClickListener {

    private static final String PAGE_NAME_KEY = "PAGE_NAME_KEY";
    private RecyclerView mRecyclerView;
    /**
     * Null until onViewCreated builds it.
     */
    public OtherInstrumentRecyclerViewAdapter mAdapter;
    private ItemBean mItemBean;
    private boolean GRID_LAYOUT = false;
    private List<ItemBean> mItemBeanList = new ArrayList<>();
    private ARCEquipmentDetail details;
    /**
     * Passed only to the adapter's constructor; onItemClick itself does not check it.
     */
    private boolean readOnly;
    /**
     * Column count for the grid branch; GRID_LAYOUT is false and never reassigned, so
     * onViewCreated always uses a linear list.
     */
    public final static int GIRD_ITEM = 5;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.recycleview_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh instance from getInstance already has details before onCreate, so the bundle is
        // read only when details is missing, as after the framework rebuilds the fragment from
        // saved state.
        if (savedInstanceState != null && details == null) {
            details = (ARCEquipmentDetail) savedInstanceState.getSerializable("ARCMainFragment:TAG_EQUIPMENT");
        }
        if (savedInstanceState != null) {
            // readOnly keeps its current value if the key is absent.
            readOnly = savedInstanceState.getBoolean("ARCMainFragment:TAG_READ_ONLY", readOnly);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * details and readOnly are set on the instance rather than in the arguments. Both survive
     * recreation through onSaveInstanceState.
     */
    public static OtherInstrumentFragment getInstance(ARCEquipmentDetail details, String pageName, boolean readOnly) {
        Bundle args = new Bundle();
        args.putString(PAGE_NAME_KEY, pageName);
        OtherInstrumentFragment fragment = new OtherInstrumentFragment();
        fragment.setArguments(args);
        fragment.setDetails(details);
        fragment.setReadOnly(readOnly);
        return fragment;
    }

    @Override
    public void onItemClick(View view, int postion) {
        // The row's id picks the action; ids other than 102 and 105 to 107 do nothing.
        ItemBean itemBean = mItemBeanList.get(postion);
        switch (itemBean.getId()) {
            case 102:
                // Only a null stored date falls back to the current time; any other stored value,
                // including 0, is shown as is.
                YearMonthDatePicker yearMonthDatePicker = new YearMonthDatePicker(
                        getContext(), 0, new Date(details.getEquipmentDetails().getConstructDate() == null ? System.currentTimeMillis() : details.getEquipmentDetails().getConstructDate()),
                        new YearMonthDatePicker.OnDateSetListener() {
                            // The deprecated Date constructor counts years from 1900 and months
                            // from 0, so year is reduced by 1900 and month passes unchanged;
                            // dayOfMonth is not used.
                            @Override
                            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                                // only year and month are picked; the date is stored as the 15th of that month
                                details.getEquipmentDetails().setConstructDate((new Date(year - 1900, month, 15)).getTime());
                                ARCMainActivity.isEdit = true;
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                yearMonthDatePicker.show();
                break;
            case 105:
                // All three criticality rows offer the shared static
                // ARCMainFragment.criticalityOption list with an empty title; a null option
                // returns before any write, flag change or redraw.
                showListSelectDialog("", ARCMainFragment.criticalityOption, new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object option, int which) {
                        OptionItemData optionItemData = (OptionItemData) option;
                        if (optionItemData == null) {
                            return;
                        }
                        // Stores the option's id, not its label, as the criticality value.
                        details.getEquipmentDetails().setCriticality(optionItemData.getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case 106:
                // Same flow as the row above, writing the QA criticality instead.
                showListSelectDialog("", ARCMainFragment.criticalityOption, new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object option, int which) {
                        OptionItemData optionItemData = (OptionItemData) option;
                        if (optionItemData == null) {
                            return;
                        }
                        details.getEquipmentDetails().setCriticalityQA(optionItemData.getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case 107:
                // Same flow again, writing the safety criticality.
                showListSelectDialog("", ARCMainFragment.criticalityOption, new DialogPresentInterface.DialogItemSelectListener() {
                    @Override
                    public void onSelectItem(DialogInterface dialog, Object option, int which) {
                        OptionItemData optionItemData = (OptionItemData) option;
                        if (optionItemData == null) {
                            return;
                        }
                        details.getEquipmentDetails().setmCriticalitySafety(optionItemData.getOptionId());
                        ARCMainActivity.isEdit = true;
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    @Override
    public void onItemLongClick(View view, int postion) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate; putSerializable requires ARCEquipmentDetail to
        // be Serializable, and the whole record goes into the bundle.
        outState.putSerializable("ARCMainFragment:TAG_EQUIPMENT", details);
        outState.putBoolean("ARCMainFragment:TAG_READ_ONLY", readOnly);
    }

    private void initData() {
        // Rows are built only once; when the view is recreated with the list still filled, it only
        // notifies the adapter.
        if (mItemBeanList.size() == 0) {
            String[] InventoryDetails = null;
            // Request type 2 selects the edit titles and any other value selects the default ones;
            // the check below must agree so titles and ids come from the same pair.
            if (details.getRequestType() == 2)
                InventoryDetails = getResources().getStringArray(R.array.arc_other_instrument_array_edit);
            else
                InventoryDetails = getResources().getStringArray(R.array.arc_other_instrument_array);
            for (int i = 0; i < InventoryDetails.length; i++) {
                mItemBean = new ItemBean();
                mItemBean.setTitle(InventoryDetails[i]);
                // Ids are taken by the same index as titles, so each id table must be at least as
                // long as its string array or this throws ArrayIndexOutOfBoundsException.
                if (details.getRequestType() == 2)
                    mItemBean.setId(ItemSpec.InventoryDetailsItem.ARC_OTHER_INSTRUMENT_Id_EDIT[i]);
                else
                    mItemBean.setId(ItemSpec.InventoryDetailsItem.ARC_OTHER_INSTRUMENT_Id[i]);
                mItemBeanList.add(mItemBean);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);

        LinearLayoutManager layoutManager = GRID_LAYOUT ? new GridLayoutManager(getActivity(), GIRD_ITEM) : new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        // The adapter must exist before initData, which calls notifyDataSetChanged on it.
        mAdapter = new OtherInstrumentRecyclerViewAdapter(getContext(), details, mItemBeanList, readOnly);
        mRecyclerView.setAdapter(mAdapter);
        initData();

        // Registers this fragment for the adapter's item clicks and long clicks, whose handlers
        // above act on the tapped row.
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
    }

    public void setDetails(ARCEquipmentDetail details) {
        this.details = details;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
