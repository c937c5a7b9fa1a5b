/*
 * Presents the grouped tag detail items of an inner TagDetailsItemAdapter as an expandable list.
 * Groups are the keys of the inner adapter's data map in its iteration order, and children are the
 * lists those keys map to. Group and child lookups walk that key set on each call. The inner
 * adapter draws the child rows after getChildRelativePosition turns a group and child index into
 * its flat position, while group headers use a title layout inflated here. Edits go back through
 * resetViewContent, which changes the inner item and redraws.
 */
package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.TagDetailsItemsCreator;

import java.util.List;
import java.util.Set;

public class TagDetailsEditAdapter extends BaseExpandableListAdapter {

    private TagDetailsItemAdapter mDetailsAdapter;
    private LayoutInflater mLayoutInflater;

    public TagDetailsEditAdapter(Context context, EquipmentData equipmentData, boolean isAddTagNickname) {
        // This adapter holds no data of its own; it only indexes into the inner adapter's map and
        // delegates child drawing to it.
        mDetailsAdapter = new TagDetailsItemAdapter(context, equipmentData, isAddTagNickname, true, false, false);
        mDetailsAdapter.setIsShowFirstGroupHeader(true);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Negative indices or missing data give null instead of an exception.
        if (null == mDetailsAdapter.getData() || groupPosition < 0 || childPosition < 0) {
            return null;
        }
        Set<BaseGroupAdapter.GroupListItem> groupListItems = mDetailsAdapter.getData().keySet();
        if (null == groupListItems || groupListItems.size() <= 0) {
            return null;
        }

        int index = 0;

        // Counts through the key set until the counter reaches groupPosition, so the lookup is
        // linear in the group count. An index past the last group falls through to null.
        for (BaseGroupAdapter.GroupListItem item : groupListItems) {
            if (groupPosition == index) {
                List<BaseGroupAdapter.GroupItem> children = mDetailsAdapter.getData().get(item);
                if (null == children || children.size() <= childPosition) {
                    return null;
                }
                return children.get(childPosition);
            }
            ++index;
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the product of both positions, so every child of group 0 and child 0 of every
        // group share id 0; hasStableIds returns false.
        return childPosition * groupPosition;
    }

    public BaseGroupAdapter.GroupListItem getChildItem(int position) {
        // Casts whatever the inner adapter holds at this flat index to GroupListItem.
        return (BaseGroupAdapter.GroupListItem) mDetailsAdapter.getItem(position);
    }

    public int getChildPositionInChildren(final int groupPosition, final int relatviePosition) {
        // Counts children only, without header rows: with groups of 3 and 2 children, group 1
        // child 0 gives 0 + 3 = 3.
        int childPositionIndex = relatviePosition;
        for (int i = 0; i < groupPosition; ++i) {
            childPositionIndex += getChildrenCount(i);
        }
        return childPositionIndex;
    }

    // position in the flat details list, counting one header row per group
    public int getChildRelativePosition(final int groupPosition, final int inGroupIndex) {
        // Starts at 1 for the header before group 0 and adds one header plus the children for each
        // earlier group. With groups of 3 and 2 children, group 1 child 0 gives 1 + (1 + 3) + 0 =
        // 5, with group 1's header at 4.
        int groupChildrenNum = 1;
        for (int i = 0; i < groupPosition; ++i) {
            ++groupChildrenNum;
            groupChildrenNum += getChildrenCount(i);
        }

        return groupChildrenNum + inGroupIndex;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int relatviePosition = getChildRelativePosition(groupPosition, childPosition);
        // The convertView is handed to the inner adapter, which decides how to reuse it.
        return mDetailsAdapter.getGroupItemView(mLayoutInflater, relatviePosition, convertView, parent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (null == mDetailsAdapter.getData() || groupPosition < 0) {
            return 0;
        }

        Set<BaseGroupAdapter.GroupListItem> groupListItems = mDetailsAdapter.getData().keySet();
        if (null == groupListItems || groupListItems.size() <= 0) {
            return 0;
        }

        int index = 0;

        // Same walk as getChild; a group whose list is null counts as having no children.
        for (BaseGroupAdapter.GroupListItem item : groupListItems) {
            if (groupPosition == index) {
                List<BaseGroupAdapter.GroupItem> children = mDetailsAdapter.getData().get(item);
                if (null == children) {
                    return 0;
                }
                return children.size();
            }
            ++index;
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (null == mDetailsAdapter.getData() || groupPosition < 0) {
            return null;
        }
        Set<BaseGroupAdapter.GroupListItem> groupListItems = mDetailsAdapter.getData().keySet();
        if (null == groupListItems || groupListItems.size() <= 0) {
            return null;
        }

        int index = 0;

        for (BaseGroupAdapter.GroupListItem item : groupListItems) {
            if (groupPosition == index) {
                return item;
            }
            ++index;
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        // One group per map key.
        return null == mDetailsAdapter.getData() ? 0 : mDetailsAdapter.getData().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.layout_change_equipment_group, parent, false);
        }
        // A null group, as for an index past the end, leaves whatever title a recycled view
        // already shows.
        BaseGroupAdapter.GroupListItem item = (BaseGroupAdapter.GroupListItem) getGroup(groupPosition);
        if (item != null) {
            TextView textView = (TextView) convertView.findViewById(R.id.expand_listview_group_title_view);
            textView.setText(item._title);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOnItemCheckListener(TagDetailsItemAdapter.OnItemCheckChangeListener listener) {
        // Check changes are reported by the inner adapter, since it draws the child rows.
        mDetailsAdapter.setOnItemCheckListener(listener);
    }

    /**
     * childItemPosition is an index for the inner adapter's getItem. The item there must be a
     * TagDetailsItem, or the cast throws ClassCastException.
     */
    public void resetViewContent(int childItemPosition, String newText) {
        TagDetailsItemsCreator.TagDetailsItem item = (TagDetailsItemsCreator.TagDetailsItem) getChildItem(childItemPosition);
        if (null != item) {
            item.setTagContent(newText);
            // The text lives in the item shared with the inner adapter, so the redraw shows it in
            // the child row that adapter draws.
            notifyDataSetChanged();
        }
    }
}
