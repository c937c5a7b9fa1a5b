/*
 * Lets the user choose how reservations are filtered: either only their own reservations, or
 * reservations at a site narrowed by location, department, building, floor and room. An expandable
 * list shows these two choices as groups, with the five site fields as children of the second
 * group. mSelectedPosition tracks the chosen group, and the shared mFilter object holds each field
 * value, shown either as the value or as the "all" label. Tapping a site field starts a server
 * request; on success the results open in ListSelectActivity, and the chosen entry comes back
 * through onProcessResult into mFilter. The Done button reports the chosen type, plus mFilter for
 * the site choice, while a touch on the background closes the screen with type 0 and no data.
 */
package com.braverel.pivot.ui.reservation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.EquipmentLocation;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetEquipmentLocationList;
import com.braverel.pivot.data.parser.GetReservations.ReservationFilter;
import com.braverel.pivot.data.parser.GetTagDetailsFieldOptions;
import com.braverel.pivot.data.parser.response.GetEquipLocationsResponse;
import com.braverel.pivot.data.parser.response.GetTagDetailFieldOptionResult;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment.OnFragmentComponentClickListener;
import com.braverel.pivot.ui.common.ListEditFragment;
import com.braverel.pivot.ui.common.ListSelectActivity;
import com.braverel.pivot.ui.common.ListSelectFragment.SelectedItem;
import com.braverel.pivot.ui.widgets.ItemView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own touch listener so that a touch on the content view outside the list can
 * dismiss the filter without applying it.
 */
public class ReservationFilterFragment extends ListEditFragment
    implements OnTouchListener
{
    /**
     * The same key is used for the filter in the fragment arguments, in the saved-instance bundle
     * and in the Intent returned for the site choice.
     */
    public final static String FILTER_INTENT_KEY = "com.braverel.pivot.ui.reservation.FILTER_INTENT_KEY";
    /**
     * These two values are the result types sent back by finishSelectFilter: 17 when group 0 is
     * chosen and 16 when group 1 is chosen. A dismissal without Done sends 0 instead.
     */
    public final static int MY_RESERVATION_TYPE = 17;
    public final static int SITE_RESERVATION_TYPE = 16;

    /**
     * One group row of the expandable list. It holds a title and an optional list of child
     * options, and a null child list counts as zero children.
     */
    private static class FilterItem
    {
        String _filterItem;
        List<OptionItemData> _subFilterItem;

        public int getSubTitleSize()
        {
            if (_subFilterItem == null)
            {
                return 0;
            }
            return _subFilterItem.size();
        }

        /**
         * Returns null for an out-of-range position or a missing list instead of throwing, and
         * getChildView skips binding when it gets null.
         */
        public OptionItemData getSubTitle(int position)
        {
            if (_subFilterItem == null || position < 0 || position >= _subFilterItem.size())
            {
                return null;
            }
            return _subFilterItem.get(position);
        }
    }

    /**
     * Has exactly two groups. Group 0 is "only view my" with no children, and group 1 is the site
     * group, with children whose option IDs 0 to 4 match the cases of getFilterContent.
     */
    private class FilterAdapter extends BaseExpandableListAdapter
    {
        private List<FilterItem> mFilterItem;
        private Context mContext;

        public FilterAdapter(Context context, ReservationFilter filter)
        {
            mContext = context;
            // Assigns the outer fragment's mFilter. The adapter and the fragment therefore read
            // and write one filter object, so edits made in onProcessResult appear after
            // notifyDataSetChanged.
            mFilter = filter;

            buildFilterItems();
        }

        /**
         * The row content is the current value for this option's field. For example, the
         * department option has ID 1, so an empty _department makes the row show the "all" label.
         */
        private void bindChildView(View convertView, OptionItemData child)
        {
            ItemView itemView = (ItemView)convertView.findViewById(R.id.reservation_filter_child_item);
            itemView.setTitle(child.getDescription());
            itemView.setContent(getFilterContent(child.getOptionId()));
            itemView.activeEditMode();
        }

        private void buildFilterItems()
        {
            mFilterItem = new ArrayList<FilterItem>();
            String myReservation = mContext.getString(R.string.reservation_action_filter_only_view_my);
            FilterItem item = new FilterItem();
            item._filterItem = myReservation;
            item._subFilterItem = null;
            mFilterItem.add(item);

            FilterItem site = new FilterItem();
            site._filterItem = mContext.getString(R.string.reservation_filter_site);
            List<OptionItemData> subItem = new ArrayList<OptionItemData>();
            OptionItemData location = new OptionItemData();
            // Each option ID must stay equal to its case number in getFilterContent and to its
            // child position in onClickFilterItem. Renumbering any one of them without the others
            // would show or fetch the wrong field.
            location.setOptionId(0);
            location.setDescription(mContext.getString(R.string.layout_details_service_call_location_text));
            subItem.add(location);

            OptionItemData department = new OptionItemData();
            department.setOptionId(1);
            department.setDescription(mContext.getString(R.string.layout_details_service_call_dept_text));
            subItem.add(department);
            
            OptionItemData building = new OptionItemData();
            building.setOptionId(2);
            building.setDescription(mContext.getString(R.string.layout_details_service_call_building_text));
            subItem.add(building);

            OptionItemData floor = new OptionItemData();
            floor.setOptionId(3);
            floor.setDescription(mContext.getString(R.string.layout_details_service_call_floor_text));
            subItem.add(floor);

            OptionItemData room = new OptionItemData();
            room.setOptionId(4);
            room.setDescription(mContext.getString(R.string.layout_details_service_call_room_text));
            subItem.add(room);
            site._subFilterItem = subItem;
            mFilterItem.add(site);
        }

        @Override
        public OptionItemData getChild(int groupPosition, int childPosition)
        {
            return mFilterItem.get(groupPosition).getSubTitle(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // Positions are used as IDs, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
        {
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.layout_reservation_filter_child_item, parent, false);
            }

            OptionItemData child = getChild(groupPosition, childPosition);
            if (child != null)
            {
                bindChildView(convertView, child);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return mFilterItem.get(groupPosition).getSubTitleSize();
        }

        @Override
        public String getGroup(int groupPosition)
        {
            return mFilterItem.get(groupPosition)._filterItem;
        }

        @Override
        public int getGroupCount()
        {
            return mFilterItem.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.layout_reservation_filter_group_item, parent, false);
            }

            TextView title = (TextView)convertView.findViewById(R.id.reservation_filter_group_item_title);
            title.setText(getGroup(groupPosition));

            CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.reservation_filter_group_item_check);
            // The checkbox only mirrors mSelectedPosition, so exactly one group appears checked
            // each time the group rows are bound.
            if (mSelectedPosition == groupPosition)
            {
                checkBox.setChecked(true);
            }
            else
            {
                checkBox.setChecked(false);
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

    }

    private OnFragmentComponentClickListener mItemClickListener;

    private boolean mIsTablet;
    private ExpandableListView mListView;
    private BaseExpandableListAdapter mAdapter;
    /**
     * Never null after onCreate. It comes from saved state, then from the arguments, and otherwise
     * is built from the logged-in user's location.
     */
    private ReservationFilter mFilter = null;
    /**
     * 0 means the "my reservations" group and 1 means the site group. It is restored from saved
     * state, or derived from the filter on first creation.
     */
    private int mSelectedPosition = 0;
    private TextView mDoneTextView;

    /**
     * Builds the choices for one site field, with the "all" entry first. An entry is marked
     * selected when it equals the field's current value. The server field type is mapped back to
     * the option ID used by getFilterContent: 5 becomes 1 (department), and any other type n
     * becomes n+1, so 1 gives building, 2 floor and 3 room.
     */
    private ArrayList<SelectedItem> createFilterSelectItem(List<String> listItem, int filterType)
    {
        ArrayList<SelectedItem> selectItems = new ArrayList<SelectedItem>();

        SelectedItem allSelectedItem = new SelectedItem();
        allSelectedItem._data = getContext().getString(R.string.reservation_filter_all);
        allSelectedItem._displayName = allSelectedItem._data.toString();
        // An empty field makes getFilterContent return the "all" label, so in that case the "all"
        // entry is the one preselected.
        String value = getFilterContent(filterType == 5 ? 1 : filterType + 1);
        if (value.equals(allSelectedItem._displayName))
        {
            allSelectedItem._isSelected = true;
        }
        else
        {
            allSelectedItem._isSelected = false;
        }
        selectItems.add(allSelectedItem);

        // A null option list still yields a list containing only the "all" entry.
        if (listItem == null)
        {
            return selectItems;
        }
        for (String item : listItem)
        {
            SelectedItem selectedItem = new SelectedItem();
            selectedItem._data = item;
            selectedItem._displayName = item;
            value = getFilterContent(filterType == 5 ? 1 : filterType + 1);
            selectedItem._isSelected = value.equals(item);
            selectItems.add(selectedItem);
        }

        return selectItems;
    }

    /**
     * Location choices have no "all" entry. The entry whose ID equals the filter's current
     * location ID is preselected, and a null list gives an empty list.
     */
    private ArrayList<SelectedItem> createLocationSelectItems(List<EquipmentLocation> locations)
    {
        ArrayList<SelectedItem> selectItems = new ArrayList<SelectedItem>();

        if (locations == null)
        {
            return selectItems;
        }

        for (EquipmentLocation location : locations)
        {
            SelectedItem selectedItem = new SelectedItem();
            selectedItem._data = location;
            selectedItem._displayName = location.getLocationName();
            selectedItem._isSelected = mFilter._locationId == location.getLocationId();
            selectItems.add(selectedItem);
        }

        return selectItems;
    }

    /**
     * clickDone false leaves the type at 0 and the Intent null, so the receiver gets no filter.
     * With Done, group 0 sends MY_RESERVATION_TYPE with no data, and group 1 sends
     * SITE_RESERVATION_TYPE with mFilter attached.
     */
    private void finishSelectFilter(boolean clickDone)
    {
        int selectedItemType = 0;
        Intent returnIntent = null;
        if (clickDone)
        {
            if (mSelectedPosition == 0)
            {
                selectedItemType = MY_RESERVATION_TYPE;
            }
            else
            {
                selectedItemType = SITE_RESERVATION_TYPE;
                returnIntent = new Intent();
                returnIntent.putExtra(FILTER_INTENT_KEY, mFilter);
            }
        }

        // On tablets the result goes to the hosting activity's listener, and the listener must
        // have been set in onCreate. On phones the fragment sets its result and pops itself off
        // the back stack.
        if (mIsTablet)
        {
            mItemClickListener.onComponentClicked(this, null, "change_reservation_filter", selectedItemType, returnIntent);
            if (selectedItemType == ReservationFilterFragment.MY_RESERVATION_TYPE)
            {
                showToast(R.string.reservation_filter_change_2_my);
            }
        }
        else
        {
            setResult(selectedItemType, returnIntent);
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Maps an option ID from 0 to 4 onto a filter field and returns that field's text. An empty
     * field, a null filter or an unknown ID gives the "all" label.
     */
    private String getFilterContent(int filterType)
    {
        String content = mContext.getString(R.string.reservation_filter_all);
        if (mFilter == null)
        {
            return content;
        }
        switch (filterType)
        {
            case 0:
            {
                if (StrUtil.isEmpty(mFilter._location) == false)
                {
                    content = mFilter._location;
                }
            }
                break;
            case 1:
            {
                if (StrUtil.isEmpty(mFilter._department) == false)
                {
                    content = mFilter._department;
                }
            }
                break;
            case 2:
            {
                if (StrUtil.isEmpty(mFilter._building) == false)
                {
                    content = mFilter._building;
                }
            }
                break;
            case 3:
            {
                if (StrUtil.isEmpty(mFilter._floor) == false)
                {
                    content = mFilter._floor;
                }
            }
                break;
            case 4:
            {
                if (StrUtil.isEmpty(mFilter._room) == false)
                {
                    content = mFilter._room;
                }
            }
                break;
            default:
                break;
        }
        return content;
    }

    /**
     * The varargs group values, which are location, building and floor as passed by
     * onClickFilterItem, become the task's execute parameters. filterType tells the task which
     * field's options to fetch.
     */
    private void getFilterItemsFromServer(int filterType, String... group)
    {
        GetTagDetailsFieldOptions task = new GetTagDetailsFieldOptions(getActivity(), filterType, -1);
        task.setHttpRequestListener(this);
        task.execute(group);
    }

    /**
     * Runs on AsyncTask's thread pool executor. Its result reaches requestSuccess through this
     * fragment as the listener.
     */
    private void getLocationFromServer()
    {
        GetEquipmentLocationList async = new GetEquipmentLocationList(MyApplication.getContext());
        async.setHttpRequestListener(this);
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected int getContentViewResourceId()
    {
        return R.layout.reservation_filter_fragment;
    }

    /**
     * Returns the same object the fragment keeps editing, not a copy.
     */
    public ReservationFilter getFilter()
    {
        return mFilter;
    }

    public int getSelectedReservationType()
    {
        if (mSelectedPosition == 0)
            return MY_RESERVATION_TYPE;
        else
            return SITE_RESERVATION_TYPE;
    }

    /**
     * Mode 0 and the item list are passed as extras to ListSelectActivity. The request is tagged
     * with the filter type and the base code 101, and onProcessResult checks 101 and then switches
     * on that type.
     */
    private void gotoFilterItemSelectScreen(List<String> listItem, int filterType)
    {
        ArrayList<SelectedItem> items = createFilterSelectItem(listItem, filterType);
        Bundle b = new Bundle();
        b.putParcelableArrayList("com.braverel.pivot.ui.details:LIST_SELECTED_ITEMS", items);
        b.putInt("com.braverel.pivot.ui.details:SELECT_MODE_KEY", 0);

        Intent intent = new Intent(getContext(), ListSelectActivity.class);
        intent.putExtras(b);
        startActivityForResult(intent, genRequestCode(filterType, 101));
    }

    private void gotoLocationSelectScreen(List<EquipmentLocation> locations)
    {
        ArrayList<SelectedItem> items = createLocationSelectItems(locations);
        Bundle b = new Bundle();
        b.putParcelableArrayList("com.braverel.pivot.ui.details:LIST_SELECTED_ITEMS", items);
        b.putInt("com.braverel.pivot.ui.details:SELECT_MODE_KEY", 0);

        Intent intent = new Intent(getContext(), ListSelectActivity.class);
        intent.putExtras(b);
        // 8 identifies the location selection in onProcessResult
        startActivityForResult(intent, genRequestCode(8, 101));
    }

    /**
     * Relies on onCreate having already set mAdapter and mIsTablet.
     */
    @Override
    protected void init(Bundle savedInstanceState)
    {
        if (mIsTablet)
        {
            mContentView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }
        // A touch on the content view that no child view handles reaches onTouch and closes the
        // filter without applying it.
        mContentView.setOnTouchListener(this);
        mListView = (ExpandableListView)findViewById(R.id.reservation_filter_list);
        mListView.setAdapter(mAdapter);
        mListView.setGroupIndicator(null);
        // Returning true consumes the click, so the list never toggles a group itself. Tapping
        // group 0 collapses the site group, and tapping the site group only ever expands it.
        mListView.setOnGroupClickListener(new OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                if (groupPosition == 0)
                {
                    mListView.collapseGroup(1);
                }
                else if (parent.isGroupExpanded(groupPosition) == false)
                {
                    parent.expandGroup(groupPosition);
                }
                mSelectedPosition = groupPosition;
                return true;
            }
        });
        mListView.setOnChildClickListener(new OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Only the site group has children. Its child position selects which field to
                // edit.
                if (groupPosition == 1)
                {
                    onClickFilterItem(childPosition);
                    return true;
                }
                return false;
            }
        });

        mDoneTextView = (TextView)findViewById(R.id.reservation_filter_done_btn);
        mDoneTextView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishSelectFilter(true);
            }
        });

        // Restores the visible state on creation and after recreation: the site group is expanded
        // whenever it is the selected choice.
        mListView.setSelectedGroup(mSelectedPosition);
        if (mSelectedPosition == 1)
        {
            mListView.expandGroup(1);
        }
    }

    @Override
    protected void onActionDoneClicked()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate runs.
        setIsNeedDoneItem(false);
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            mSelectedPosition = savedInstanceState.getInt("ReservationFilterFragment:mSelectedPosition");
            mFilter = (ReservationFilter)savedInstanceState.getSerializable(FILTER_INTENT_KEY);
        }

        // Arguments are read only when saved state gave no filter, so an edited filter survives
        // recreation instead of being reset to the caller's one.
        Bundle b = getArguments();
        if (b != null)
        {
            if (mFilter == null)
            {
                mFilter = (ReservationFilter)b.getSerializable(FILTER_INTENT_KEY);
            } 
        }

        if (mFilter == null)
        {
            mFilter = new ReservationFilter();
            mFilter._location = UserManager.getInstance().getLocationOfLoginUser();
            mFilter._locationId = UserManager.getInstance().getLocationIdOfLoginUser();
        }

        if (savedInstanceState == null)
        {
            // On first creation the site group is preselected when the incoming filter has any
            // field set, or when its location differs from the user's own. For example, a filter
            // whose only change is a different location ID still opens on the site group.
            if (mFilter.isEmpty() == false || mFilter._locationId != UserManager.getInstance().getLocationIdOfLoginUser())
            {
                mSelectedPosition = 1;
            }
            else
            {
                mSelectedPosition = 0;
            }
        }

        mAdapter = new FilterAdapter(getContext(), mFilter);
        // The cast assumes the host activity is a BaseActivity. The listener is set only when the
        // activity implements the interface, and finishSelectFilter uses it on tablets.
        mIsTablet = (((BaseActivity)getActivity()).isTablet());
        if (getActivity() instanceof OnFragmentComponentClickListener)
        {
            mItemClickListener = (OnFragmentComponentClickListener)getActivity();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

    }

    /**
     * Child 0 (location) is loaded from the equipment-location list. Children 1 to 4 map to server
     * field types 5, 1, 2 and 3 for department, building, floor and room, which
     * createFilterSelectItem and onProcessResult map back again.
     */
    private void onClickFilterItem(int child)
    {
        int filterType = -1;
        switch (child)
        {
            case 0:
            {
                getLocationFromServer();
                return;
            }
            case 1:
                filterType = 5;
                break;
            case 2:
                filterType = 1;
                break;
            case 3:
                filterType = 2;
                break;
            case 4:
                filterType = 3;
                break;
            default:
                break;
        }
        // The current location, building and floor are sent with every field request.
        getFilterItemsFromServer(filterType, mFilter._location, mFilter._building, mFilter._floor);
    }

    /**
     * The cases match the types passed as the first argument of genRequestCode: 8 for location, 5
     * department, 1 building, 2 floor and 3 room. Missing data or a missing value returns early
     * without refreshing the list.
     */
    protected void onProcessResult(int requestCode, int resultItemId, int resultCode, Intent data)
    {
        if (requestCode == 101)
        {
            if (data == null)
            {
                return;
            }
            Serializable value = data.getSerializableExtra("com.braverel.pivot.ui.details.ListSelectActivity");
            if(value == null)
            {
                return;
            }
            // A result other than RESULT_OK leaves the filter unchanged, but the list is still
            // refreshed below.
            if (resultCode == Activity.RESULT_OK)
            {
                switch (resultItemId)
                {
                    case 8:

                        List<EquipmentLocation> list = (List<EquipmentLocation>)value;
                        // Only the first returned location is used, and both its name and its ID
                        // are copied into the filter.
                        EquipmentLocation currentLocation = list.get(0);
                        mFilter._location = currentLocation.getLocationName();
                        mFilter._locationId = currentLocation.getLocationId();
                        break;

                    // Choosing the "all" entry stores an empty string, which getFilterContent
                    // shows as "all" again. The building, room and floor cases below follow the
                    // same rule.
                    case 5:

                        String str = ((List<String>)value).get(0).toString();
                        if (str.equals(getContext().getString(R.string.reservation_filter_all)))
                        {
                            mFilter._department = StrUtil.EMPTYSTRING;
                        }
                        else
                        {
                            mFilter._department = str;
                        }
                        break;

                    case 1:

                        str = ((List<String>)value).get(0).toString();
                        if (str.equals(getContext().getString(R.string.reservation_filter_all)))
                        {
                            mFilter._building = StrUtil.EMPTYSTRING;
                        }
                        else
                        {
                            mFilter._building = str;
                        }
                        break;

                    case 3:

                        str = ((List<String>)value).get(0).toString();
                        if (str.equals(getContext().getString(R.string.reservation_filter_all)))
                        {
                            mFilter._room = StrUtil.EMPTYSTRING;
                        }
                        else
                        {
                            mFilter._room = str;
                        }
                        break;

                    case 2:

                        str = ((List<String>)value).get(0).toString();
                        if (str.equals(getContext().getString(R.string.reservation_filter_all)))
                        {
                            mFilter._floor = StrUtil.EMPTYSTRING;
                        }
                        else
                        {
                            mFilter._floor = str;
                        }
                        break;

                    default:
                        break;
                }
            }

            // Rebinds the rows so each child shows the updated filter value.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the filter and the selected group that onCreate reads back, both keyed as there.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable(FILTER_INTENT_KEY, mFilter);
        outState.putInt("ReservationFilterFragment:mSelectedPosition", mSelectedPosition);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                finishSelectFilter(false);
            }
                break;
            default:
                break;
        }
        // Returns true for every action, so the content view consumes the whole gesture, and only
        // ACTION_DOWN closes the filter.
        return true;
    }

    /**
     * Chooses the progress message by request type: one for loading locations and one for field
     * options.
     */
    protected void requestStarted(BaseHttpRequestTask<?, ?> async)
    {
        if (async instanceof GetEquipmentLocationList)
        {
            showProgressDialog(R.string.choose_location_load_location_choices);
        }
        else if (async instanceof GetTagDetailsFieldOptions)
        {
            showProgressDialog(R.string.retrieving_data_async_task_dialog_text);
        }
    }

    /**
     * A location response opens the location picker. A field-option response opens the field
     * picker using the field type carried in the result.
     */
    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> async, Object obj)
    {
        super.requestSuccess(async, obj);
        if (async instanceof GetEquipmentLocationList)
        {
            gotoLocationSelectScreen(((GetEquipLocationsResponse)obj).getEquipLocations());
        }
        else if (async instanceof GetTagDetailsFieldOptions)
        {
            GetTagDetailFieldOptionResult result = (GetTagDetailFieldOptionResult)obj;
            gotoFilterItemSelectScreen(result.getmFieldOptions(), result.getmFieldType());

        }
    }

}
