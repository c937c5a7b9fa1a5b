/*
 * Fills a list with five entries built from four parallel resource arrays: headings, product
 * images, descriptions and store URLs. Each entry at index i takes element i of every array and is
 * shown through MoreListAdapter.
 */
package com.braverel.pivot.ui.settings;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.braverel.pivot.R;
import com.braverel.pivot.data.adapter.MoreListAdapter;
import com.braverel.pivot.data.model.MoreData;
import com.braverel.pivot.ui.BaseActivity;

import java.util.ArrayList;

public class More extends BaseActivity {

	private ListView mListview;

	@Override
	protected boolean logFlurryEvent() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_more);

		showHideBrandIcon(false);
		mListview = (ListView) this.findViewById(R.id.listview_more);

		String[] descArray = this.getResources().getStringArray(
				R.array.more_desc_array);

		String[] appUrlArray = this.getResources().getStringArray(
				R.array.more_appstore_url_array);

		TypedArray moreHeadingArray = this.getResources().obtainTypedArray(
				R.array.more_heading_array);

		TypedArray productImageArray = this.getResources().obtainTypedArray(
				R.array.more_prod_image_array);

		ArrayList<MoreData> listData = new ArrayList<MoreData>();

		// The count is fixed at five. The string arrays must hold at least five entries, otherwise
		// the indexing throws.
		for (int i = 0; i < 5; i++) {
			// The first argument is a 1-based number as a string. getResourceId returns -1 when an
			// entry is not a resource.
			listData.add(new MoreData(Integer.toString(i + 1), moreHeadingArray
					.getResourceId(i, -1), productImageArray.getResourceId(i,
					-1), descArray[i], appUrlArray[i]));
		}

		MoreListAdapter adapter = new MoreListAdapter(this, listData);

		mListview.setAdapter(adapter);
		
		setTitle(R.string.title_more_from_pki);

		// The TypedArrays are released only after all resource ids have been copied into listData.
		moreHeadingArray.recycle();
		productImageArray.recycle();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

}
