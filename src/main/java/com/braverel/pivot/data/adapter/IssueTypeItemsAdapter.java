/*
 * Supplies issue-type options to a spinner and shows each option's description. The list is held
 * by reference, not copied. The closed view and the dropdown share createViewFromResource, which
 * is given the layout and the id of the text view to fill. A position equal to getCount, when a
 * non-zero hint resource id is set, shows that string as a hint instead of a description.
 */
package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.data.model.OptionItemData;

import java.util.List;

public class IssueTypeItemsAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<OptionItemData> mItems;
	/**
	 * Zero means no hint. A non-zero value is looked up as a string resource when the hint row is
	 * drawn.
	 */
	private int mHintResId = 0;
	
	public IssueTypeItemsAdapter(Context context, List<OptionItemData> items, int hintResId) {	
		mItems = items;
		mContext = context;
		mHintResId = hintResId;
	}
	
	@Override
	public int getCount() {
		if (mItems == null)
			return 0;
		return mItems.size();
	}

	@Override
	public OptionItemData getItem(int position) {
		if (mItems == null || position < 0 || position >= mItems.size())
			return null;
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, R.layout.spinner_layout, android.R.id.text2);
	}
	
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, R.layout.spinner_item_activated, android.R.id.text1);
    }

	private View createViewFromResource(int position, View convertView, ViewGroup parent,
            int resource, int textViewResourceId) {
		View view;
        ViewHolder ddl;

        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(resource, parent, false);

            ddl = new ViewHolder();
            // The text view id differs between the closed and dropdown layouts, so it is passed
            // in, looked up once per inflated view and cached in the holder.
            ddl._textView = (TextView) view.findViewById(textViewResourceId);
            view.setTag(ddl);
        } else {
            view = convertView;
            ddl = (ViewHolder) view.getTag();
        }
        
        if (position == getCount() && mHintResId != 0) {
        	String hint = mContext.getString(mHintResId);
        	ddl._textView.setHint(hint);
        	ddl._textView.setText("");
        } else {
        	String desc = this.getItem(position).getDescription();
        	ddl._textView.setText(desc);
        	// Each branch clears what the other one sets, because a recycled view may still carry
        	// the previous row's text or hint.
        	ddl._textView.setHint("");
        }
        
        return view;
    }
	
	private static class ViewHolder
	{
		TextView _textView;
	}
}
