/*
 * Edits a list of email addresses in place in the caller's list, one row per entry, where only the
 * last row takes input. The last row's icon adds: it accepts a valid address, stores it trimmed
 * and appends an empty entry for the next input. Every other row's icon deletes its entry, and
 * each change redraws the list.
 */
package com.braverel.pivot.ui.arc.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;

import java.util.List;

public class ScrollListViewAdapter extends BaseAdapter {

    private List<String> data;
    private Context context;
    /**
     * Compulsory mode only swaps icon drawables; it does not change the behaviour.
     */
    private boolean compulsory; //selects the compulsory icon variants
    private boolean readOnly;

    public ScrollListViewAdapter(Context context, List<String> data, boolean compulsory, boolean readOnly) {
        this.data = data;
        this.context = context;
        this.compulsory = compulsory;
        this.readOnly = readOnly;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are inflated fresh each time, so the TextWatcher below is attached once per view
        // rather than piling up on recycled rows.
        View view = View.inflate(context, R.layout.item_arc_other_email, null);
        final ImageView addImage = (ImageView) view.findViewById(R.id.layout_arc_add_new_email_address);
        final EditText cet = (EditText) view.findViewById(R.id.layout_arc_new_email_address);
        cet.setText(getItem(position));

        //the last one
        cet.setEnabled(false);
        if (position == getCount() - 1) {
            if (!readOnly) {
                cet.setEnabled(true);
            }

            addImage.setImageResource(compulsory ? R.drawable.email_icon_add_compulsory : R.drawable.email_icon_add);
            cet.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the list in step with typing, trimmed, so the caller sees the pending
                    // address even if the add icon is never tapped.
                    data.set(position, s.toString().trim());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            addImage.setImageResource(compulsory ? R.drawable.email_icon_delete_compulsory : R.drawable.email_icon_delete);
        }

        if (!readOnly) {
            //Add or delete
            addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (position == getCount() - 1) {
                        if (StrUtil.isEmail(cet.getText().toString().trim())) {
                            data.set(position, cet.getText().toString().trim());
                            data.add("");
                        } else {
                            Toast.makeText(context, "please enter legal email address", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        // Removing shifts later entries down by one; the redraw below rebinds
                        // every row with its new position.
                        data.remove(position);
                    }

                    ScrollListViewAdapter.this.notifyDataSetChanged();
                }
            });
        }


        return view;
    }

}
