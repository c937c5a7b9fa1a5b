/*
 * Shows equipment fields in a RecyclerView as read-only rows, one per ItemBean, with each row's
 * text taken from the ARCEquipmentDetail according to the item's id. Every position reports view
 * type 1, so onCreateViewHolder inflates an arc_list_item_normal row and onBindViewHolder fills it
 * in. Binding puts the item title in as the hint, disables input, hides the camera layout and dims
 * the row. The click and long-click listeners go to each ViewHolder when it is created, so they
 * must be set before the list first lays out its rows.
 */
package com.braverel.pivot.ui.arc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braverel.pivot.R;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.ui.arc.common.ItemBean;
import com.braverel.pivot.ui.arc.common.ViewHolder;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemClickListener;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemLongClickListener;

import java.util.List;

public class OtherInstrumentDeleteRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<ItemBean> mItemBean;
    private RecyclerViewItemClickListener mItemClickListener;
    private RecyclerViewItemLongClickListener mItemLongClickListener;
    /**
     * This is the source of every displayed value, and getEquipmentDetails() is read again on each
     * bind for the ids handled in onBindViewHolder.
     */
    private ARCEquipmentDetail details;
    public OtherInstrumentDeleteRecyclerViewAdapter(Context context, ARCEquipmentDetail equipmentDetails, List<ItemBean> lists) {
        mItemBean = lists;
        details = equipmentDetails;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // The list is used exactly as passed in and must not be null, because no empty default is
        // substituted here.
        return mItemBean.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Every position yields type 1 whatever its id is, although this get still throws for a
        // position outside the list.
        mItemBean.get(position).getId();
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The type is derived again from the position, and because it is always 1 the case below
        // runs for every row.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 1:
                // The item's title becomes the hint; disabling the layout and the field and
                // setting alpha to 0.45 make the row display only.
                viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                viewHolder.text_input_layout.setEnabled(false);
                viewHolder.infomation_name.setEnabled(false);
                viewHolder.carema_layout.setVisibility(View.GONE);
                viewHolder.itemView.setAlpha(0.45f);
                // Item ids select which equipment field is shown; other ids are left untouched
                switch (mItemBean.get(position).getId()){
                    case 12:
                        // The mandatory marker is made visible for ids 12, 13, 15, 16, 17, 23, 24
                        // and 26; ids 19 to 21 and 25 leave it as the layout set it.
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        viewHolder.infomation_name.setText(details.getEquipmentDetails().getDepartment());
                        break;
                    case 13:
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        viewHolder.infomation_name.setText(details.getEquipmentDetails().getmCostCenter());
                        break;
                    case 15:
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        viewHolder.infomation_name.setText(details.getEquipmentDetails().getContactName());
                        break;
                    case 16:
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        viewHolder.infomation_name.setText(details.getEquipmentDetails().getContactPhone());
                        break;
                    case 17:
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        viewHolder.infomation_name.setText(details.getEquipmentDetails().getContactEmail());
                        break;
                    case 19:
                        viewHolder.infomation_name.setText(details.getEquipmentDetails().getmLabManager());
                        break;
                    case 20:
                        viewHolder.infomation_name.setText(details.getEquipmentDetails().getmLabManagerPhone());
                        break;
                    case 21:
                        viewHolder.infomation_name.setText(details.getEquipmentDetails().getmLabManagerEmail());
                        break;
                    case 23:
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        viewHolder.infomation_name.setText(details.getEquipmentDetails().getLocationName());
                        break;
                    case 24:
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        viewHolder.infomation_name.setText(details.getEquipmentDetails().getmBuilding());
                        break;
                    case 25:
                        viewHolder.infomation_name.setText(details.getEquipmentDetails().getmFloor());
                        break;
                    case 26:
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        viewHolder.infomation_name.setText(details.getEquipmentDetails().getRoom());
                        break;
                }
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.arc_list_item_normal, parent, false);
                // The listeners are copied into the holder when it is created, so calling a setter
                // afterwards does not reach holders that already exist.
                final ViewHolder mViewHolder = new ViewHolder(view, mItemClickListener, mItemLongClickListener);
                // Holders are kept out of the recycle pool, so the visible mandatory marker and
                // the text set for one item are never carried into a row bound for another item.
                mViewHolder.setIsRecyclable(false);
                return mViewHolder;
        }
        return null;
    }

    public void setOnItemClickListener(RecyclerViewItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setOnItemLongClickListener(RecyclerViewItemLongClickListener mItemLongClickListener) {
        this.mItemLongClickListener = mItemLongClickListener;
    }
}
