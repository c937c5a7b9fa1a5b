/*
 * Backs a spinner of feedback items that has a hint entry after the real ones. The constructor
 * copies the items and appends the hint last, and getCount reports one less than the list size,
 * which keeps the hint out of the count. The closed view and the dropdown both go through
 * createViewFromResource, each with its own layout. The position equal to getCount is drawn as
 * hint text parsed from HTML, with the text itself left empty.
 */
package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.data.model.FeedbackPageData.FeedbackPageItem;

import java.util.ArrayList;
import java.util.List;

public class FeedbackItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<FeedbackPageItem> mItems;
	
	public FeedbackItemAdapter(Context context, List<FeedbackPageItem> items, FeedbackPageItem hint) {
		mItems = new ArrayList<FeedbackPageItem>(items);
		mItems.add(hint);
		
		mContext = context;
	}
	
	@Override
	public int getCount() {
		if (mItems == null)
			return 0;
		
		// For example, three items plus the hint make a list of four and a count of three, so
		// positions 0 to 2 are real items and position 3 is the hint.
		return mItems.size()-1;
	}

	@Override
	public Object getItem(int position) {
		// Bounds are checked against the full list rather than getCount, so getItem(getCount())
		// still returns the hint.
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
		return createViewFromResource(position, convertView, parent, R.layout.layout_feedback_spinner_item);
	}
	
	@Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, R.layout.layout_feedback_spinner_dropdown_item);
    }
	
	private View createViewFromResource(int position, View convertView, ViewGroup parent,
            int resource) {
		View view;
        ViewHolder ddl;

        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(resource, parent, false);

            ddl = new ViewHolder(view);
            view.setTag(ddl);
        } else {
            view = convertView;
            ddl = (ViewHolder) view.getTag();
        }
        
        FeedbackPageItem item = (FeedbackPageItem)getItem(position);
        // Only the position just past the counted items is the hint. It is set as the view's hint
        // with empty text, so it shows in hint style and is not shown as a chosen value.
        if (position == getCount()) {
        	Spanned hint = Html.fromHtml(item.getName());
        	ddl._textView.setHint(hint);
        	ddl._textView.setText("");
        } else {
        	ddl._textView.setText(item.getName());
        }

        return view;
    }
	
	private static class ViewHolder
	{
		TextView _textView;
		ViewHolder(View v)
		{
			_textView = (TextView) v.findViewById(R.id.feedback_spinner_item);
		}
	}
}
