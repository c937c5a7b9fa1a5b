/*
 * Binds an equipment-detail edit form to a RecyclerView: each ItemBean's numeric id picks one of
 * four row layouts, and onBindViewHolder fills that row from the shared ARCEquipmentDetail model.
 * When the model asks for it, the static ARCMainFragment.equipmentDataOld supplies an "initial"
 * value line. Criticality descriptions come from the static ARCMainFragment.criticalityOption
 * list. Edits flow straight back into the model through text watchers, switch listeners and
 * per-row delete buttons, and each user edit raises the static ARCMainActivity.isEdit flag. The
 * 104 header row toggles isExpandEurope and redraws the list, and a readOnly adapter dims and
 * disables every row after its normal binding.
 */
package com.braverel.pivot.ui.arc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.ui.arc.ARCMainActivity;
import com.braverel.pivot.ui.arc.ARCMainFragment;
import com.braverel.pivot.ui.arc.common.ItemBean;
import com.braverel.pivot.ui.arc.common.ViewHolder;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemClickListener;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemLongClickListener;

import java.util.Date;
import java.util.List;

/**
 * Row identity is the ItemBean id, not the position: ids 101 to 109 each map to one field or
 * header, and the same id drives view type, binding and write-back.
 */
public class OtherInstrumentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row order and count come straight from this list; getItemCount returns its size, and every
     * bind and listener reads the row's id from it by position.
     */
    private List<ItemBean> mItemBean;
    private Context mContext;
    /**
     * The model being edited; listeners write into it directly rather than into a copy, so the
     * caller sees changes as they happen.
     */
    private ARCEquipmentDetail details;
    private RecyclerViewItemClickListener mItemClickListener;
    private RecyclerViewItemLongClickListener mItemLongClickListener;
    /**
     * Fixed at construction; when true the final block of onBindViewHolder dims and disables every
     * row regardless of its type.
     */
    private boolean readOnly = false;
    /**
     * Shared by every row: the 104 header flips it, and the 105, 106 and 107 rows pass it to their
     * holder on each bind.
     */
    private boolean isExpandEurope = true;

    /**
     * The list and model are kept by reference; the two listener setters should be called before
     * rows are created, since onCreateViewHolder hands their current values to each new holder.
     */
    public OtherInstrumentRecyclerViewAdapter(Context context, ARCEquipmentDetail details, List<ItemBean> data, boolean readOnly) {
        mItemBean = data;
        this.details = details;
        mContext = context;
        this.readOnly = readOnly;
    }

    @Override
    public int getItemCount() {
        return mItemBean.size();
    }

    /**
     * Ids 102, 103, 105, 106, 107 and 109 share the single-line layout and are told apart later by
     * id; any unknown id falls back to the plain text row, the same type as 101. Only the values
     * 1, 3, 4 and 5 are returned, matching the four layouts in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        int viewtype;
        switch (mItemBean.get(position).getId()) {
            case 101:
                viewtype = 1;
                break;
            case 108:
                viewtype = 3;
                break;
            case 104:
                viewtype = 4;
                break;
            case 102:
            case 105:
            case 106:
            case 107:
            case 103:
            case 109:
                viewtype = 5;
                break;
            default:
                viewtype = 1;
                break;
        }
        return viewtype;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The type is recomputed from the id here rather than read from the holder, so the switch
        // below always agrees with getItemViewType.
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                if (mItemBean.get(position).getId() == 101) {
                    // Counter and LengthFilter use the same limit of 30, so pasted text longer
                    // than that is cut to 30 characters before the watcher sees it.
                    viewHolder.text_input_layout.setCounterMaxLength(30);
                    viewHolder.text_input_layout.setCounterEnabled(true);
                    viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    viewHolder.infomation_name.setText(details.getEquipmentDetails().getSystemNickNameOnly());
                    // The initial nickname line is shown only when the old value is non-empty;
                    // otherwise it is left as the layout has it.
                    if (details.isShowInitialValue()) {
                        if (ARCMainFragment.equipmentDataOld.getSystemNickNameOnly() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getSystemNickNameOnly())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getSystemNickNameOnly());
                        }
                    }
                }
                // The watcher copies the trimmed text into the model, an empty field included. It
                // is attached after setText, so filling the field does not pass back through it.
                viewHolder.infomation_name.addTextChangedListener(new OtherInstrumentTextWatcher(mItemBean.get(position).getId()));
                break;
            case 3:
                // Type 3 is only ever produced by id 108, so this check always passes; the
                // comments field gets a 250-character counter.
                if (mItemBean.get(position).getId() == 108) {
                    viewHolder.text_input_layout.setCounterMaxLength(250);
                    viewHolder.text_input_layout.setCounterEnabled(true);
                    viewHolder.group_name.setText(mItemBean.get(position).getTitle());
                    // strNotNull keeps a null comment from reaching setText; the watcher is then
                    // attached on the following line, after the text is set.
                    viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getEquipmentDetails().getComments()));
                    viewHolder.infomation_name.addTextChangedListener(new OtherInstrumentTextWatcher(mItemBean.get(position).getId()));
                    // Unlike the nickname row, both branches here set the initial-value visibility
                    // explicitly, so a missing old comment or a hidden-initial model leaves the
                    // line GONE.
                    if (details.isShowInitialValue()) {
                        EquipmentData equipmentDataOld = ARCMainFragment.equipmentDataOld;
                        if (equipmentDataOld != null && !StrUtil.isEmpty(equipmentDataOld.getComments())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getComments());
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.initival_value.setVisibility(View.GONE);
                    }
                }
                break;
            case 4:
                viewHolder.group_name.setText(mItemBean.get(position).getTitle());
                // The listener reads the id again at click time using the position captured at
                // bind time.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemBean.get(position).getId() == 104) {
                            // The flag flips after notifyDataSetChanged, but the redraw happens on
                            // the next layout pass, so the rebound rows already see the new value.
                            notifyDataSetChanged();
                            isExpandEurope = !isExpandEurope;
                        }
                    }
                });
                // Expanded shows the drop-up arrow on the section background; collapsed shows the
                // drop-down arrow on white.
                if (mItemBean.get(position).getId() == 104) {
                    if (isExpandEurope) {
                        viewHolder.group_arrow.setImageResource(R.drawable.section_icon_dropup);
                        viewHolder.itemView.setBackgroundResource(R.color.section_bg);
                    } else {
                        viewHolder.group_arrow.setImageResource(R.drawable.section_icon_dropdown);
                        viewHolder.itemView.setBackgroundResource(R.color.white);
                    }
                }
                break;
            case 5:
                // Defaults for the single layout: picker arrow shown, switch and group name
                // hidden. The 103 and 109 branches below reverse these to turn the row into a
                // switch row.
                viewHolder.group_arrow.setVisibility(View.VISIBLE);
                viewHolder.group_switch.setVisibility(View.GONE);
                viewHolder.group_name.setVisibility(View.GONE);
                viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                // The single-line field cannot take focus, so the user cannot type into it
                // directly.
                viewHolder.infomation_name_single.setFocusable(false);
                // Clearing sets the field to null and redraws, so the row rebinds with an empty
                // text, the arrow shown again and the delete button hidden. Ids 103 and 109 have
                // no case here, so delete does nothing for them.
                viewHolder.group_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARCMainActivity.isEdit = true;
                        switch (mItemBean.get(position).getId()) {
                            case 102:
                                details.getEquipmentDetails().setConstructDate(null);
                                break;
                            case 105:
                                details.getEquipmentDetails().setCriticality(null);
                                break;
                            case 106:
                                details.getEquipmentDetails().setCriticalityQA(null);
                                break;
                            case 107:
                                details.getEquipmentDetails().setmCriticalitySafety(null);
                                break;
                        }
                        notifyDataSetChanged();
                    }
                });
                // isEdit is raised only from onClick, which fires for user taps; the
                // checked-change listener below also runs when setChecked is called during
                // binding, so it does not raise the flag.
                viewHolder.group_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARCMainActivity.isEdit = true;
                    }
                });
                // Registered before setChecked in the 103 and 109 branches, so a bind that changes
                // the switch state writes the model's own value back to it, leaving the model
                // unchanged.
                viewHolder.group_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        switch (mItemBean.get(position).getId()) {
                            case 103://isHelpNeedToInstall
                                details.setHelpNeedToInstall(isChecked);
                                break;
                            case 109://isNeedRelocate
                                details.setNeedRelocate(isChecked);
                                break;
                        }
                    }
                });
                switch (mItemBean.get(position).getId()) {
                    case 102:
                        viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                        // A null date means unset: show the arrow, hide delete and blank the text.
                        // A set date swaps the two and shows month/year.
                        if (details.getEquipmentDetails().getConstructDate() == null) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            // Date uses a zero-based month and years since 1900 in the default
                            // time zone: for March 2015, getMonth gives 2 and getYear gives 115,
                            // so the text reads "3/2015".
                            Date date = new Date(details.getEquipmentDetails().getConstructDate());
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText((date.getMonth() + 1) + "/" + (date.getYear() + 1900));
                        }
                        if (details.isShowInitialValue()) {
                            if (ARCMainFragment.equipmentDataOld.getConstructDate() != null) {
                                Date date = new Date(ARCMainFragment.equipmentDataOld.getConstructDate());
                                viewHolder.initival_value.setVisibility(View.VISIBLE);
                                viewHolder.initival_value.setText(mContext.getString(R.string.initial) + (date.getMonth() + 1) + "/" + (date.getYear() + 1900));
                            }
                        }
                        break;
                    case 105:
                        // The header's expand flag is passed to the holder together with the row
                        // view on every bind, so toggling 104 and redrawing updates all three
                        // criticality rows.
                        viewHolder.setVisibility(isExpandEurope, viewHolder.itemView);
                        viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                        // The stored criticality is an option id; the loop maps it to a
                        // description, does not stop at the first match (so the last match wins)
                        // and leaves the text unchanged if no option matches.
                        Integer criticality = details.getEquipmentDetails().getCriticality();
                        if (criticality == null) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            for (OptionItemData optionItemData : ARCMainFragment.criticalityOption) {
                                if (optionItemData.getOptionId() == criticality) {
                                    viewHolder.infomation_name_single.setText(optionItemData.getDescription());
                                }
                            }
                        }
                        // The initial line is made visible as soon as an old value exists, even if
                        // no option matches it; in that case it keeps the layout's text.
                        if (details.isShowInitialValue()) {
                            if (ARCMainFragment.equipmentDataOld.getCriticality() != null) {
                                viewHolder.initival_value.setVisibility(View.VISIBLE);
                                for (OptionItemData optionItemData : ARCMainFragment.criticalityOption) {
                                    if (optionItemData.getOptionId() == ARCMainFragment.equipmentDataOld.getCriticality()) {
                                        viewHolder.initival_value.setText(mContext.getString(R.string.initial) + optionItemData.getDescription());
                                    }
                                }
                            }
                        }
                        // For request type 2, users who are not PE-only get this row dimmed to
                        // 0.45 alpha, its mListener cleared and its initial value and delete
                        // button hidden; the same lock is repeated for 106 and 107.
                        if (details.getRequestType() == 2 && !UserManager.getInstance().isPEOnly()) {
                            viewHolder.itemView.setAlpha(0.45f);
                            viewHolder.mListener = null;
                            if (viewHolder.initival_value != null)
                                viewHolder.initival_value.setVisibility(View.GONE);
                            if (viewHolder.group_delete != null)
                                viewHolder.group_delete.setVisibility(View.GONE);
                        }
                        break;
                    case 106:
                        // Same pattern as 105, reading and displaying the QA criticality instead.
                        viewHolder.setVisibility(isExpandEurope, viewHolder.itemView);
                        viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                        Integer qa = details.getEquipmentDetails().getCriticalityQA();
                        if (qa == null) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            for (OptionItemData optionItemData : ARCMainFragment.criticalityOption) {
                                if (optionItemData.getOptionId() == qa) {
                                    viewHolder.infomation_name_single.setText(optionItemData.getDescription());
                                }
                            }
                        }
                        if (details.isShowInitialValue()) {
                            if (ARCMainFragment.equipmentDataOld.getCriticalityQA() != null) {
                                viewHolder.initival_value.setVisibility(View.VISIBLE);
                                for (OptionItemData optionItemData : ARCMainFragment.criticalityOption) {
                                    if (optionItemData.getOptionId() == ARCMainFragment.equipmentDataOld.getCriticalityQA()) {
                                        viewHolder.initival_value.setText(mContext.getString(R.string.initial) + optionItemData.getDescription());
                                    }
                                }
                            }
                        }
                        // Same request-type lock as the 105 row.
                        if (details.getRequestType() == 2 && !UserManager.getInstance().isPEOnly()) {
                            viewHolder.itemView.setAlpha(0.45f);
                            viewHolder.mListener = null;

                            if (viewHolder.initival_value != null)
                                viewHolder.initival_value.setVisibility(View.GONE);
                            if (viewHolder.group_delete != null)
                                viewHolder.group_delete.setVisibility(View.GONE);
                        }
                        break;
                    case 107:
                        // Same pattern as 105, reading and displaying the safety criticality.
                        viewHolder.setVisibility(isExpandEurope, viewHolder.itemView);
                        viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                        Integer safety = details.getEquipmentDetails().getmCriticalitySafety();
                        if (safety == null) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            for (OptionItemData optionItemData : ARCMainFragment.criticalityOption) {
                                if (optionItemData.getOptionId() == safety) {
                                    viewHolder.infomation_name_single.setText(optionItemData.getDescription());
                                }
                            }
                        }
                        if (details.isShowInitialValue()) {
                            if (ARCMainFragment.equipmentDataOld.getmCriticalitySafety() != null) {
                                viewHolder.initival_value.setVisibility(View.VISIBLE);
                                for (OptionItemData optionItemData : ARCMainFragment.criticalityOption) {
                                    if (optionItemData.getOptionId() == ARCMainFragment.equipmentDataOld.getmCriticalitySafety()) {
                                        viewHolder.initival_value.setText(mContext.getString(R.string.initial) + optionItemData.getDescription());
                                    }
                                }
                            }
                        }
                        // Same request-type lock as the 105 row.
                        if (details.getRequestType() == 2 && !UserManager.getInstance().isPEOnly()) {
                            viewHolder.itemView.setAlpha(0.45f);
                            viewHolder.mListener = null;
                            if (viewHolder.initival_value != null)
                                viewHolder.initival_value.setVisibility(View.GONE);
                            if (viewHolder.group_delete != null)
                                viewHolder.group_delete.setVisibility(View.GONE);
                        }
                        break;
                    case 103:
                        // Switch rows hide the input layout and show the title in group_name
                        // instead, with the switch state taken from the model.
                        viewHolder.text_input_layout.setVisibility(View.GONE);
                        viewHolder.group_name.setText(mItemBean.get(position).getTitle());
                        viewHolder.group_name.setVisibility(View.VISIBLE);
                        viewHolder.group_arrow.setVisibility(View.GONE);
                        viewHolder.group_switch.setVisibility(View.VISIBLE);
                        viewHolder.group_switch.setChecked(details.isHelpNeedToInstall());
                        viewHolder.line.setVisibility(View.VISIBLE);
                        break;
                    case 109:
                        viewHolder.text_input_layout.setVisibility(View.GONE);
                        viewHolder.group_name.setText(mItemBean.get(position).getTitle());
                        viewHolder.group_name.setVisibility(View.VISIBLE);
                        viewHolder.group_arrow.setVisibility(View.GONE);
                        viewHolder.group_switch.setVisibility(View.VISIBLE);
                        viewHolder.group_switch.setChecked(details.isNeedRelocate());
                        viewHolder.line.setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
        // Runs after the type-specific binding, so it overrides any visibility or alpha set above.
        // Each view is null-checked before use, so a holder without one of them is skipped rather
        // than failing.
        if (readOnly) {
            viewHolder.itemView.setAlpha(0.45f);
            if (viewHolder.initival_value != null)
                viewHolder.initival_value.setVisibility(View.GONE);
            if (viewHolder.group_delete != null)
                viewHolder.group_delete.setVisibility(View.GONE);
            if (viewHolder.infomation_name_single != null) {
                viewHolder.infomation_name_single.setEnabled(false);
            }
            if (viewHolder.error_layout != null) {
                viewHolder.error_layout.setVisibility(View.GONE);
            }
            if (viewHolder.carema_layout != null) {
                viewHolder.carema_layout.setVisibility(View.GONE);
            }
            if (viewHolder.infomation_name != null) {
                viewHolder.infomation_name.setEnabled(false);
            }
            if (viewHolder.group_switch != null) {
                viewHolder.group_switch.setEnabled(false);
            }
            if (viewHolder.check_button != null) {
                viewHolder.check_button.setEnabled(false);
            }
            // Both holder listener references are cleared, on top of disabling the inputs, switch
            // and check button.
            viewHolder.mListener = null;
            viewHolder.mLongClickListener = null;
        }
    }

    /**
     * Each view type inflates its own layout and receives the click listeners as they stand at
     * creation time.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arc_list_item_normal, parent, false);
                holder = new ViewHolder(view, mItemClickListener, mItemLongClickListener);
                break;
            case 3:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.arc_list_item_bigtext, parent, false);
                holder = new ViewHolder(view3, mItemClickListener, mItemLongClickListener);
                break;
            case 4:
                View view4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.arc_list_item_group, parent, false);
                holder = new ViewHolder(view4, mItemClickListener, mItemLongClickListener);
                break;
            case 5:
                View view5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.arc_list_item_single, parent, false);
                holder = new ViewHolder(view5, mItemClickListener, mItemLongClickListener);
                break;
            default:
                // Unreachable with the current getItemViewType, which never returns a type outside
                // 1, 3, 4 and 5.
                return null;
        }
        // Holders are marked not recyclable, so RecyclerView does not hand a holder used for one
        // row to another row.
        holder.setIsRecyclable(false);
        return holder;
    }

    /**
     * Only holders created after this call receive the new listener; existing holders keep the one
     * they were given.
     */
    public void setOnItemClickListener(RecyclerViewItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Like the click setter, this affects only holders created afterwards.
     */
    public void setOnItemLongClickListener(RecyclerViewItemLongClickListener itemLongClickListener) {
        this.mItemLongClickListener = itemLongClickListener;
    }

    /**
     * Each instance is tied to one row id, and only ids 108 and 101 write to the model; for any
     * other id it does nothing.
     */
    class OtherInstrumentTextWatcher implements TextWatcher {
        private int id;

        public OtherInstrumentTextWatcher(int id) {
            this.id = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming means leading and trailing spaces never reach the model: with a stored
            // "Pump A", typing "Pump A " trims to the same string, so nothing is written and
            // isEdit is left unchanged.
            final String value = s.toString().trim();
            switch (id) {
                case 108:
                    // The model is written and the edit flag raised only when the trimmed text
                    // differs from the stored value; a null stored value always counts as
                    // different.
                    if (!value.equals(details.getEquipmentDetails().getComments())) {
                        details.getEquipmentDetails().setComments(value);
                        ARCMainActivity.isEdit = true;
                    }
                    break;
                case 101:
                    if (!value.equals(details.getEquipmentDetails().getSystemNickName())) {
                        details.getEquipmentDetails().setSystemNickName(value);
                        ARCMainActivity.isEdit = true;
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
