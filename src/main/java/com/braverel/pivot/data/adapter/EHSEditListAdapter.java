/*
 * Lists the editable EHS fields as ItemView rows, one for each title in ehs_details_items_array
 * except the last two. Each row shows its field's option descriptions joined by semicolons. The
 * LOCKED row instead becomes a check control that reports toggles to the listener set through
 * setOnCheckedChangeListener. Row taps are passed to mItemClickListener with the adapter position.
 */
package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.EHS;
import com.braverel.pivot.data.model.EHS.EHSOption;
import com.braverel.pivot.ui.widgets.ItemView;

import java.util.List;

public class EHSEditListAdapter extends BaseRecyclerViewAdapter<EHSEditListAdapter.EHSEditItemViewHolder> {

    private Context mContext;
    private String[] mItemsTitleArray;
    private EHS mEHSDetails;
    private CompoundButton.OnCheckedChangeListener mCheckChangeLisetner;

    public EHSEditListAdapter(Context context, EHS ehs) {
        this.mContext = context;
        this.mEHSDetails = ehs;
        mItemsTitleArray = context.getResources().getStringArray(R.array.ehs_details_items_array);
    }

    /**
     * Joins the descriptions of the field at this position with ";" and drops the trailing
     * separator, so "A" and "B" give "A;B"; a field with no options gives an empty string.
     */
    private String getItemDetails(int position) {
        StringBuilder outputSB = new StringBuilder();
        List<EHSOption> ehsOutputs = EHSDetailsAdapter.EHSFieldsOrder.getEHSOptionsByOrder(mEHSDetails, position);

        for (EHSOption option : ehsOutputs) {
            outputSB.append(option.getDescription());
            outputSB.append(";");
        }

        if (outputSB.length() > 0) {
           return outputSB.substring(0, outputSB.length() - 1);
        }

        return outputSB.toString();
    }

    /**
     * A missing record also yields zero rows, which keeps onBindViewHolder from reading a null
     * mEHSDetails.
     */
    @Override
    public int getItemViewCount() {
        if (mItemsTitleArray == null || mEHSDetails == null) {
            return 0;
        }

        return mItemsTitleArray.length - 2;  // skip the LastUpdateBy and LastUpdateDate fields
    }

    @Override
    public void onBindViewHolder(EHSEditItemViewHolder holder, int position) {
        ItemView itemView = (ItemView) holder.itemView;
        itemView.setTitle(mItemsTitleArray[position]);

        // The row index equals the field order, so position 6 is the lock toggle; its content is
        // cleared so text from a recycled row does not remain.
        if (position == EHSDetailsAdapter.EHSFieldsOrder.LOCKED) { // it the lock field, set the locked state;
            itemView.setCheckable(true);
            itemView.setContent(StrUtil.EMPTYSTRING);
            itemView.setChecked(mEHSDetails.isLocked());
            itemView.setOnCheckedChangeListener(mCheckChangeLisetner);
        } else {
            itemView.setCheckable(false);
            // Clearing the listener on other rows keeps a recycled lock row from reporting check
            // changes under a different field.
            itemView.setOnCheckedChangeListener(null);
            itemView.activeEditMode();
            itemView.setContent(getItemDetails(position));
        }
    }

    /**
     * Builds the row view in code rather than inflating a layout, giving each row the same title
     * and content colors and sizes.
     */
    @Override
    public EHSEditItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemView itemView = new ItemView(mContext);
        itemView.setOrientation(1); // vertical
        itemView.setTitleColor(mContext.getResources().getColor(R.color.actionbar_bg));
        itemView.setContentColor(mContext.getResources().getColor(R.color.default_label_text));
        itemView.setContentSize(mContext.getResources().getDimensionPixelSize(R.dimen.default_font_size));
        itemView.setTitleSize(mContext.getResources().getDimensionPixelSize(R.dimen.default_font_size_large));

        EHSEditItemViewHolder holder = new EHSEditItemViewHolder(itemView);

        return holder;
    }

    /**
     * The listener is read at bind time, so rows already on screen keep the previous one until
     * they are bound again.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckChangeLisetner = listener;
    }

    /**
     * Non-static so it can reach mItemClickListener through the enclosing adapter instance.
     */
    class EHSEditItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public EHSEditItemViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.OnRecyclerViewItemClick(this, view, getAdapterPosition(), null);
            }
        }
    }
}
