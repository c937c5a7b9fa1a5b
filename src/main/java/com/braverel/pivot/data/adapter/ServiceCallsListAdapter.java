/*
 * Lists service calls in a details screen, one row per ServiceCallData, showing job type, order
 * id, tag number, start date and status. The list is held by reference and replaced by
 * refreshData. getView reuses rows through a ViewHolder whose setContent writes every field on
 * each bind, so nothing left over from a recycled row survives. getOrderId lets callers read the
 * order id for a given position.
 */
package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.ServiceCallData;

import java.util.List;

public class ServiceCallsListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<ServiceCallData> mServiceCallsList;
	private boolean needTagNum;
	
	public ServiceCallsListAdapter(Context context, List<ServiceCallData> serviceCalllist, boolean isTagNumRequired) {	
		mContext = context;
		mServiceCallsList = serviceCalllist;
		needTagNum = isTagNumRequired;
	}

	@Override
	public int getCount() {
		if (mServiceCallsList == null)
			return 0;
		
		return mServiceCallsList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mServiceCallsList == null)
			return null;
		
		return mServiceCallsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.details_service_calls_list_row,
					parent, false);
			// The holder is built from the freshly inflated layout before any status colour is
			// applied. Because of that, the default colours it captures are the layout's own.
			holder = new ViewHolder(convertView, mContext);
			convertView.setTag(holder);
	    }
		else
			holder = (ViewHolder) convertView.getTag();
		
		holder.setContent(mServiceCallsList.get(position));
		return convertView;
	}
	
	private class ViewHolder {
		TextView txtTagNum;
	    TextView txtServiceType;
	    TextView txtSO;
	    TextView txtServiceTime;
	    TextView txtServiceState;
	    ColorStateList defaultStateColors;
	    Context context; 
	    
	    public ViewHolder(View v, Context c) {
	    	txtTagNum = (TextView) v.findViewById(R.id.service_call_list_tag_number);
	    	txtServiceType = (TextView) v.findViewById(R.id.service_call_name);
	        txtSO = (TextView) v.findViewById(R.id.service_call_oder_number);
	        txtServiceTime = (TextView) v.findViewById(R.id.service_call_time);
	        txtServiceState = (TextView) v.findViewById(R.id.service_call_state);
	        // Saved when the holder is created so that the default case below can restore them
	        // after a recycled row was tinted for another status.
	        defaultStateColors = txtServiceState.getTextColors();
	        context = c;
	    }
	    
	    public void setContent(ServiceCallData scData) {
	    	int statusCode = scData.getCallStatusCode();
	    	String callStatus = scData.getCallStatus();
	    	
	    	txtServiceType.setText(scData.getJobType());
	    	txtSO.setText(scData.getServiceOrderId());
	    	// Priority 1 puts the urgent icon to the left of the order id. Any other value clears
	    	// it, which also removes an icon left behind on a recycled row.
	    	if(scData.getPriority() == 1)
	    		txtSO.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_service_call_urgent, 0, 0, 0);
	    	else 
	    		txtSO.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	    
	    	// Made visible on every bind and filled from the string resource, with the tag number
	    	// passed in as its format argument.
	    	txtTagNum.setVisibility(View.VISIBLE);
	    	txtTagNum.setText(mContext.getString(R.string.layout_details_service_call_list_row_tag_title_text, scData.getOnSourceTag()));
		    
		    String time = OSTimeUtil.formatLocaleDateTime("MM/dd/yyy", scData.getBasicStartDate());
		    // An empty formatted date hides the time view. The else branch shows it again, because
		    // a recycled row may have hidden it.
		    if (StrUtil.isEmpty(time)) { // don't show time if it's empty
		    	txtServiceTime.setVisibility(View.GONE);
		    } else {
		    	txtServiceTime.setVisibility(View.VISIBLE);
		    	txtServiceTime.setText(time);
		    }
		    txtServiceState.setText(callStatus);	    
	    	// Status 0 and 1 share a colour, 2 and 3 have their own, and other codes restore the
	    	// view's original colour.
	    	switch (statusCode) {
				case 0:
				case 1:
					txtServiceState.setTextColor(context.getResources().getColor(R.color.actionbar_bg));
		    		break;			
				case 2:
					txtServiceState.setTextColor(context.getResources().getColor(R.color.dark_yellow));
		    		break;			
				case 3:
					txtServiceState.setTextColor(context.getResources().getColor(R.color.green));
					break;
				default:
					txtServiceState.setTextColor(defaultStateColors);
					break;
			}
	    }
	}
	
	public String getOrderId(int pos) {
		// Returns null only when no list is set. A position out of range throws from the list's
		// get.
		if(null==mServiceCallsList)	return null;
		
		String id = mServiceCallsList.get(pos).getServiceOrderId();
		return id;
	}

	public void refreshData(List<ServiceCallData> serviceCalllist)
	{
		// Keeps the caller's list itself, null included, and getCount reports a null list as zero
		// rows.
		mServiceCallsList = serviceCalllist;
		notifyDataSetChanged();
	}
}
