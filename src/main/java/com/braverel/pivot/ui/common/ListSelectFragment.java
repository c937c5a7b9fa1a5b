/*
 * Shows a list of SelectedItem rows taken from the arguments, optionally with a filter box, and
 * returns the _data of the selected rows as the screen result. The nested ListSelectAdapter holds
 * the full list together with a filtered view of it. Selection lives in each item's _isSelected
 * flag, so filtering never loses a selection. init reads the mode, listener and items, then writes
 * a first result; each tap either is handled by the optional OnSelectItemListener or sets flags,
 * and updateResult rebuilds the result from the flags of the full list.
 */
package com.braverel.pivot.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.ModelSummary;
import com.braverel.pivot.ui.BaseFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks one item (mode 0: a tap picks it and closes) or several (mode 1: taps toggle, leaving
 * keeps them) from the SelectedItem list in the arguments. The result under
 * "com.braverel.pivot.ui.details.ListSelectActivity" is the list of the selected items' _data;
 * leaving a single pick without a tap gives RESULT_CANCELED with the current selection.
 */
public class ListSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Arguments key for an ArrayList of SelectedItem, such as the lists built by the two create
     * methods below.
     */
    public static final String LIST_SELECTED_ITEMS_KEY = "com.braverel.pivot.ui.details:LIST_SELECTED_ITEMS";
    public static final String SELECT_MODE_KEY = "com.braverel.pivot.ui.details:SELECT_MODE_KEY";
    public static final String NEED_FILTER_KEY = "com.braverel.pivot.ui.details:NEED_FILTER_KEY";
    public static final String ON_SELECTITEM_LISTENER_KEY = "com.braverel.pivot.ui.details:ON_SELECTITEM_LISTENER";
    public static final String RESULT_KEY = "com.braverel.pivot.ui.details.ListSelectActivity";
    /**
     * Values of SELECT_MODE_KEY; onItemClick treats any value other than SELECT_MODE_MULTI as a
     * single pick.
     */
    public static final int SELECT_MODE_SINGLE = 0;
    public static final int SELECT_MODE_MULTI = 1;

    private ListView mListView;
    private ListSelectAdapter mAdapter;
    private int mSelectMode = SELECT_MODE_SINGLE;
    private OnSelectItemListener mOnSelectItemListener;

    /**
     * One row of the list: the text shown, the value returned and whether it is selected.
     */
    public static class SelectedItem implements Parcelable {
        /**
         * _data is what the result carries; writeToParcel casts it, so it must be Serializable or
         * null.
         */
        public String _displayName;
        public Object _data;
        public boolean _isSelected;

        public SelectedItem() {
        }

        /**
         * Fields are read in the same order writeToParcel writes them: name, data, flag. Changing
         * one order without the other breaks unparceling.
         */
        private SelectedItem(Parcel in) {
            _displayName = in.readString();
            _data = in.readSerializable();
            _isSelected = in.readInt() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_displayName);
            dest.writeSerializable((Serializable) _data);
            // The flag is stored as 1 or 0 and read back with any non-zero value meaning true.
            dest.writeInt(_isSelected ? 1 : 0);
        }

        public static final Parcelable.Creator<SelectedItem> CREATOR = new Parcelable.Creator<SelectedItem>() {
            @Override
            public SelectedItem createFromParcel(Parcel source) {
                return new SelectedItem(source);
            }

            @Override
            public SelectedItem[] newArray(int size) {
                return new SelectedItem[size];
            }
        };
    }

    /**
     * Told of each tap before the normal selection; returning true means the tap was handled.
     * Serializable so it can travel in the arguments.
     */
    public interface OnSelectItemListener extends Serializable {
        /**
         * items is the adapter's full list, not the filtered rows, so a listener can also change
         * the flags of hidden items. Returning false lets the normal pick or toggle run.
         */
        boolean onSelectItem(ListView listView, ListSelectAdapter adapter, SelectedItem item, List<SelectedItem> items);
    }

    /**
     * Shows the items whose name contains the filter text; a check marks the selected ones.
     */
    public static class ListSelectAdapter extends BaseAdapter {
        /**
         * Holds the list that was passed in, or a new empty one for null, so flags changed here
         * are on the caller's SelectedItem objects.
         */
        private final List<SelectedItem> mItems;
        /**
         * Rows currently shown; every position given to getCount, getItem and getItemId refers to
         * this list.
         */
        private final List<SelectedItem> mShownItems = new ArrayList<>();

        public ListSelectAdapter(List<SelectedItem> items) {
            mItems = items != null ? items : new ArrayList<SelectedItem>();
            mShownItems.addAll(mItems);
        }

        public List<SelectedItem> getItems() {
            return mItems;
        }

        public void setFilterText(String text) {
            // Matching ignores case and the filter's surrounding spaces, so " Ab " becomes "ab"
            // and keeps "Cable". An empty or null filter matches every name and restores the whole
            // list; a null name counts as empty and is shown only then.
            String filter = StrUtil.strNotNull(text).trim().toLowerCase();
            mShownItems.clear();
            for (SelectedItem item : mItems) {
                if (StrUtil.strNotNull(item._displayName).toLowerCase().contains(filter)) {
                    mShownItems.add(item);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Walks the full list, hidden rows included, and does not notify; callers call
         * notifyDataSetChanged afterwards.
         */
        public void clearSelectedItems() {
            for (SelectedItem item : mItems) {
                item._isSelected = false;
            }
        }

        @Override
        public int getCount() {
            return mShownItems.size();
        }

        @Override
        public SelectedItem getItem(int position) {
            return mShownItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position in the filtered rows, so it changes whenever the filter
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; text and check are set again below for every position.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_select_item, parent, false);
            }
            // The check is made INVISIBLE rather than GONE, which keeps its space so checked and
            // unchecked rows line up.
            SelectedItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.list_select_item_text)).setText(StrUtil.strNotNull(item._displayName));
            ((ImageView) convertView.findViewById(R.id.list_select_item_check)).setVisibility(item._isSelected ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }

    /**
     * Builds rows whose shown text and data are the same string; null input gives an empty list. A
     * row is selected when its text equals selected, so a null selected marks none, and every
     * duplicate of it is marked.
     */
    public static ArrayList<SelectedItem> createStringSelectedItems(List<String> items, String selected) {
        ArrayList<SelectedItem> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (String text : items) {
            SelectedItem item = new SelectedItem();
            item._displayName = text;
            item._data = text;
            item._isSelected = text != null && text.equals(selected);
            result.add(item);
        }
        return result;
    }

    /**
     * Rows show the model's vendor model name and carry the whole model as data, and selection is
     * matched on that name. Each entry is dereferenced, so the list must not hold nulls.
     */
    public static ArrayList<SelectedItem> createSelectedItems(List<ModelSummary> models, String selected) {
        ArrayList<SelectedItem> result = new ArrayList<>();
        if (models == null) {
            return result;
        }
        for (ModelSummary model : models) {
            SelectedItem item = new SelectedItem();
            item._displayName = model.getVendorModelName();
            item._data = model;
            item._isSelected = item._displayName != null && item._displayName.equals(selected);
            result.add(item);
        }
        return result;
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.list_select_fragment;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // A missing mode is read as a single pick.
        mSelectMode = args.getInt(SELECT_MODE_KEY, SELECT_MODE_SINGLE);
        // The listener arrives in the arguments as a Serializable, which the interface extends;
        // null means no listener.
        mOnSelectItemListener = (OnSelectItemListener) args.getSerializable(ON_SELECTITEM_LISTENER_KEY);
        // An adapter kept from an earlier init on this instance keeps its flags and its items.
        if (mAdapter == null) {
            List<SelectedItem> items = args.getParcelableArrayList(LIST_SELECTED_ITEMS_KEY);
            mAdapter = new ListSelectAdapter(items);
        }

        mListView = (ListView) findViewById(R.id.list_select_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        EditText filter = (EditText) findViewById(R.id.list_select_filter);
        // The filter box is shown unless NEED_FILTER_KEY is false.
        if (args.getBoolean(NEED_FILTER_KEY, true)) {
            filter.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mAdapter.setFilterText(s.toString());
                }
            });
        } else {
            filter.setVisibility(View.GONE);
        }

        // A first result is written before any tap. In multi mode it is RESULT_OK with the
        // preselected data, so leaving at once keeps them; in single mode it is RESULT_CANCELED,
        // though the data still lists the preselected item.
        updateResult(mSelectMode == SELECT_MODE_MULTI ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectedItem item = mAdapter.getItem(position);
        // The listener sees the tap first. If it returns true, only the result is refreshed, which
        // keeps RESULT_CANCELED in single mode, and the screen stays open.
        if (mOnSelectItemListener != null
                && mOnSelectItemListener.onSelectItem(mListView, mAdapter, item, mAdapter.getItems())) {
            updateResult(mSelectMode == SELECT_MODE_MULTI ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            return;
        }
        if (mSelectMode == SELECT_MODE_MULTI) {
            // In multi mode a tap toggles one flag and the screen stays open.
            item._isSelected = !item._isSelected;
            mAdapter.notifyDataSetChanged();
            updateResult(Activity.RESULT_OK);
        } else {
            // Clearing all flags first leaves only the tapped item selected, even if another
            // selected item was hidden by the filter; the result then becomes RESULT_OK and the
            // screen closes.
            mAdapter.clearSelectedItems();
            item._isSelected = true;
            mAdapter.notifyDataSetChanged();
            updateResult(Activity.RESULT_OK);
            onBackClicked();
        }
    }

    /**
     * Keeps the result up to date, so any way of leaving returns the current selection.
     */
    private void updateResult(int resultCode) {
        ArrayList<Object> selected = new ArrayList<>();
        // Walks the full list, so items hidden by the filter still count, and in list order rather
        // than tap order: with rows A, B, C and taps on C then A, the result is A's data followed
        // by C's. No selection gives an empty list, never a missing extra.
        for (SelectedItem item : mAdapter.getItems()) {
            if (item._isSelected) {
                selected.add(item._data);
            }
        }
        Intent data = new Intent();
        data.putExtra(RESULT_KEY, selected);
        setResult(resultCode, data);
    }
}
