package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list adapter over groups of rows, laid out flat: each group is one header row followed by its
 * children. Groups added without a header get an empty header item. The first group's header can be
 * hidden, which moves every later position down by one.
 */
public abstract class BaseGroupAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /** Marker for a child row of a group. */
    public interface GroupItem {
    }

    public static class GroupListItem implements GroupItem {
        public int _id;
        public String _title;

        public int getId() {
            return _id;
        }

        public void setId(int id) {
            _id = id;
        }

        public String getTitle() {
            return _title;
        }

        public void setTitle(String title) {
            _title = title;
        }
    }

    private Context mContext;
    private LayoutInflater mInflater;
    // Insertion ordered; the children lists are kept as given, so later changes to them show.
    private Map<GroupListItem, List<GroupItem>> mData = new LinkedHashMap<GroupListItem, List<GroupItem>>();
    private boolean mIsShowFirstGroupHeader = true;

    public BaseGroupAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    public Map<GroupListItem, List<GroupItem>> getData() {
        return mData;
    }

    @SuppressWarnings("unchecked")
    public void addGroup(GroupListItem header, List<? extends GroupItem> items) {
        mData.put(header, (List<GroupItem>) items);
    }

    /** Adds a group without a header title. */
    public void addGroup(List<? extends GroupItem> items) {
        addGroup(new GroupListItem(), items);
    }

    /** Adds a header-less group of one row. */
    public void addGroup(GroupListItem item) {
        List<GroupItem> items = new ArrayList<GroupItem>();
        items.add(item);
        addGroup(new GroupListItem(), items);
    }

    public void clearData() {
        mData.clear();
    }

    public void setIsShowFirstGroupHeader(boolean isShow) {
        mIsShowFirstGroupHeader = isShow;
    }

    private static int sizeOf(List<GroupItem> items) {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (List<GroupItem> items : mData.values()) {
            count += 1 + sizeOf(items);
        }
        if (!mIsShowFirstGroupHeader && count > 0) {
            count--;
        }
        return count;
    }

    /**
     * Finds the row at a flat position: {group index, index in the group (-1 for the header)}, or
     * null when the position is outside the list.
     */
    private int[] locate(int position) {
        if (position < 0) {
            return null;
        }
        int pos = mIsShowFirstGroupHeader ? position : position + 1;
        int group = 0;
        for (List<GroupItem> items : mData.values()) {
            int size = 1 + sizeOf(items);
            if (pos < size) {
                return new int[]{group, pos - 1};
            }
            pos -= size;
            group++;
        }
        return null;
    }

    private Map.Entry<GroupListItem, List<GroupItem>> getGroupEntry(int group) {
        int index = 0;
        for (Map.Entry<GroupListItem, List<GroupItem>> entry : mData.entrySet()) {
            if (index++ == group) {
                return entry;
            }
        }
        return null;
    }

    public boolean isGroupHeaderItem(int position) {
        int[] location = locate(position);
        return location != null && location[1] < 0;
    }

    @Override
    public Object getItem(int position) {
        int[] location = locate(position);
        if (location == null) {
            return null;
        }
        Map.Entry<GroupListItem, List<GroupItem>> entry = getGroupEntry(location[0]);
        return location[1] < 0 ? entry.getKey() : entry.getValue().get(location[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isGroupHeaderItem(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isGroupHeaderItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] location = locate(position);
        if (location[1] < 0) {
            return getGroupHeaderItemView(mInflater, location[0], getGroupEntry(location[0]).getKey(), convertView, parent);
        }
        return getGroupItemView(mInflater, position, convertView, parent);
    }

    /**
     * @param groupPosition the index of the group whose header this is
     */
    protected abstract View getGroupHeaderItemView(LayoutInflater inflater, int groupPosition, GroupListItem groupHeaderItem,
            View convertView, ViewGroup parent);

    /**
     * @param position the flat list position, for {@link #getItem(int)}
     */
    protected abstract View getGroupItemView(LayoutInflater inflater, int position, View convertView, ViewGroup parent);
}
