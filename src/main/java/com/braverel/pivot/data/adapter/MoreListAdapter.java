/*
 * Fills a "more" tab list from MoreData entries, where each row has a heading image, a product
 * image, a description and an action button. Rows are reused through a ViewHolder kept in the view
 * tag. The button's label and its click target depend on position. The first two rows are labelled
 * as downloads and open store pages, and every later row is labelled "learn more" and opens the
 * row's own URL in a browser.
 */
package com.braverel.pivot.data.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.data.model.MoreData;

import java.util.ArrayList;

public class MoreListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Held by reference. getCount and getItem assume it is non-null.
	 */
	private ArrayList<MoreData> mListData;
	private Context mContext;

	public MoreListAdapter(Context context, ArrayList<MoreData> mList) {
		mListData = mList;
		layoutInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public int getCount() {
		return mListData.size();
	}

	public Object getItem(int position) {

		return mListData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.tab_more_list_row,
					parent, false);
			holder = new ViewHolder();

			holder.mImageHeading = (ImageView) convertView
					.findViewById(R.id.imageview_heading);
			holder.mImageImage = (ImageView) convertView
					.findViewById(R.id.imageview_product);
			holder.mButtonMore = (TextView) convertView
					.findViewById(R.id.textview_download);
			holder.mTxtDesc = (TextView) convertView
					.findViewById(R.id.textview_desc);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getHeading and getImage are used as drawable resource ids.
		holder.mImageHeading.setBackgroundResource(mListData.get(position).getHeading());
		holder.mImageImage.setImageResource(mListData.get(position).getImage());
		holder.mTxtDesc.setText(mListData.get(position).getDesc());
		// Rows 0 and 1 get the download label to match the store links that the click listener
		// opens for those two positions.
		if(position == 0 || position == 1)
		{
			holder.mButtonMore.setText(R.string.title_download);
		}
		else
		{
			holder.mButtonMore.setText(R.string.title_learn_more);
		}
		// A new listener is set on every bind, so a recycled row's button acts on the position it
		// now shows, captured through the final parameter.
		holder.mButtonMore.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//First Row 
				if(position==0)
				{
					try 
					{
						// The market scheme opens the store app. If no app handles it,
						// ActivityNotFoundException is thrown and the catch opens the same page
						// over HTTP with whatever handles web links.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.viacord.src")));
					} catch (ActivityNotFoundException anfe) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.viacord.src")));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//2nd Row
				else if(position==1)
				{
					try 
					{
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.braverel.rdecaycalc")));
					} catch (ActivityNotFoundException anfe) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.braverel.rdecaycalc")));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					// Rows from position 2 on open the URL stored in their own data.
					Uri uri = Uri.parse(mListData.get(position).getUrl());
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW,uri);
					mContext.startActivity(launchBrowser);
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView mImageHeading;
		ImageView mImageImage;
		TextView mButtonMore;
		TextView mTxtDesc;

	}
}
