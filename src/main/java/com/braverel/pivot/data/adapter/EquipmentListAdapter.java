/*
 * Feeds a list view with equipment summaries, one row per entry, taken from a private copy of the
 * caller's list. getView reuses recycled rows through a ViewHolder kept in each row's tag, and
 * bindView then fills that row from the summary at the same position. refreshData swaps in a new
 * copy, or null, and asks the view to redraw.
 */
package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.EquipmentSummary;

import java.util.ArrayList;
import java.util.List;

public class EquipmentListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * This is the adapter's own copy, so later changes to the caller's list don't show until
	 * refreshData is called. It becomes null after refreshData(null), and getCount then reports
	 * zero rows.
	 */
	private List<EquipmentSummary> mAllFavouritesList; 

	
	public EquipmentListAdapter(Context context, List<EquipmentSummary> allFavourites) {	
		mContext = context;
		// The constructor needs a non-null list, because copying a null list into an ArrayList
		// throws.
		mAllFavouritesList = new ArrayList<EquipmentSummary>(allFavourites);
	}	
	
	@Override
	public int getCount() {
		if(null==mAllFavouritesList)	return 0;
		return mAllFavouritesList.size();
	}

	@Override
	public Object getItem(int position) {
		if(null==mAllFavouritesList)	return null;
		return mAllFavouritesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		View row = convertView;
		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// is cached in the tag. A reused row already carries its holder.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.favourites_list_view_item, parent, false);
			viewHolder = new ViewHolder(row);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		
		EquipmentSummary summary=mAllFavouritesList.get(position);
		bindView(viewHolder, summary);
		
		return row;
	} 

	private void bindView(ViewHolder holder, EquipmentSummary summary){
		String nickName = summary.getNickName(); 
		// An empty nickname falls back to the tag, so a summary without a nickname still gets a
		// label.
		if (StrUtil.isEmpty(nickName))
			nickName = summary.getTag();
		holder.nickNameView.setText(nickName);
		// The tag number view is hidden on every bind, so the layout's tag number field never
		// shows in this list.
		holder.tagNumberView.setVisibility(View.GONE);
		
		String extraInfo = summary.genExtraInfo();
		holder.extraInfoView.setText(extraInfo);
	}

	class ViewHolder{
		TextView nickNameView;
		TextView tagNumberView;
		TextView extraInfoView;
	    
	    ViewHolder(View row) {
	        nickNameView = (TextView) row.findViewById(R.id.tag_list_item_nickname_view);	        
	        tagNumberView = (TextView) row.findViewById(R.id.tag_list_item_tag_num_view);	        
	        extraInfoView = (TextView) row.findViewById(R.id.tag_list_item_extra_info_view);	        
	    }
	}
	
	public void refreshData(List<EquipmentSummary> allFavourites)
	{
		if(null!=allFavourites)
			mAllFavouritesList=new ArrayList<EquipmentSummary>(allFavourites);
		else
			mAllFavouritesList = allFavourites;
		notifyDataSetChanged();
	}
}
