/*
 * Lists documents as rows showing the file name, the upload date as a locale-formatted string
 * (blank when zero) and an icon picked from the file name. Each row view is inflated once and
 * later rebound through a view holder stored in its tag.
 */
package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.DocumentManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.Document;

import java.util.Date;
import java.util.List;

public class AttachFileAdapter extends BaseAdapter {
	private Context context;
	private List<Document> documents;

	public AttachFileAdapter(Context context, List<Document> documents) {
		this.context = context;
		this.documents = documents;
	}

	@Override
	public int getCount() {
		return documents.size();
	}

	@Override
	public Object getItem(int position) {
		return documents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttachFileViewHolder holder;
		// A recycled convertView already carries its holder in the tag, so inflating and the
		// findViewById lookups happen only for new rows.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_attach_file_list, null);
			holder = new AttachFileViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_attach_file_image);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.item_attach_file_title);
			holder.date = (TextView) convertView
					.findViewById(R.id.item_attach_file_date);
			convertView.setTag(holder);
		} else {
			holder = (AttachFileViewHolder) convertView.getTag();
		}

		Document doc = documents.get(position);
		holder.fileName.setText(StrUtil.strNotNull(doc.getDocumentName()));

		// An upload date of zero is treated as "no date".
		if (doc.getUploadDate() != 0) {
			// Date(long) reads the value as milliseconds since the epoch, so uploadDate must be in
			// milliseconds.
			Date date = new Date(doc.getUploadDate());
			holder.date.setText(date.toLocaleString());
		} else {
			holder.date.setText(StrUtil.EMPTYSTRING);
		}

		// The icon depends only on the document name's mapping in DocumentManager, not on the file
		// contents.
		holder.image.setBackgroundResource(DocumentManager
				.getResourceByFileName(doc.getDocumentName()));
		return convertView;
	}

	/**
	 * Caches the three child views so rebinding a recycled row needs no findViewById calls.
	 */
	private class AttachFileViewHolder {
		private ImageView image;
		private TextView fileName;
		private TextView date;
	}
}
