/*
 * Shows the coverage fields of one equipment record as a RecyclerView list and writes the user's
 * edits straight back into the shared ARCEquipmentDetail. Each ItemBean's numeric id decides the
 * row layout in getItemViewType and, in onBindViewHolder, which field of
 * details.getEquipmentDetails() the row shows, clears with its delete icon or flips with its
 * switch. When details asks for it, a row also shows the initial value held in
 * ARCMainFragment.equipmentDataOld. Clearing or zeroing a count row calls notifyErrorItem on the
 * rows next to it, which drops their mandatory error and lowers the coverage tab badge in
 * ARCMainFragment. Every delete tap, switch tap and changed vendor text sets the static
 * ARCMainActivity.isEdit flag.
 */
package com.braverel.pivot.ui.arc.adapter;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.ui.arc.ARCMainActivity;
import com.braverel.pivot.ui.arc.ARCMainFragment;
import com.braverel.pivot.ui.arc.common.ItemBean;
import com.braverel.pivot.ui.arc.common.Utils;
import com.braverel.pivot.ui.arc.common.ViewHolder;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemClickListener;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemLongClickListener;

import java.util.Date;
import java.util.List;

/**
 * The adapter keeps only references: mItemBean gives row order and ids, and details is changed in
 * place, so whoever passed it in sees each edit without a separate save step.
 */
public class CoverageRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions index straight into this list, and some clear actions read the rows at position -
     * 1 and position + 1, so the list order is part of how those actions work.
     */
    private List<ItemBean> mItemBean;
    /**
     * The model that rows read from and write to; every setter call in this adapter goes through
     * details or details.getEquipmentDetails().
     */
    private ARCEquipmentDetail details;
    private Context mContext;
    /**
     * These are handed to each ViewHolder when it is created in onCreateViewHolder, so a listener
     * set after holders exist does not reach those holders.
     */
    private RecyclerViewItemClickListener mItemClickListener;
    private RecyclerViewItemLongClickListener mItemLongClickListener;

    /**
     * Input layouts of the next-date rows, each stored when its date row is bound, so that the
     * matching count row can clear that date row's error. Each one stays null until its row has
     * been bound at least once, and afterwards it refers to whichever holder last bound that row.
     */
    private TextInputLayout pm_date_layout;
    private TextInputLayout cal_date_layout;
    private TextInputLayout oq_date_layout;
    private TextInputLayout check_date_layout;

    /**
     * Same kind of cache as above: un_date_layout comes from row 215, lab_date_layout from row
     * 216, and pm_service_layout from row 217, which sits just before the PM count row.
     */
    private TextInputLayout un_date_layout;
    private TextInputLayout lab_date_layout;
    private TextInputLayout pm_service_layout;

    /**
     * Stored when row 222 binds and passed to generateSelectItem for row 221; the delete case for
     * 221 does not use it.
     */
    private TextInputLayout ipv_date_layout;

    /**
     * Fixed for the adapter's lifetime. When true, onBindViewHolder finishes by dimming and
     * disabling the row, whatever the id-specific branch set before that.
     */
    private boolean readOnly;

    /**
     * Both the list and the detail are stored by reference, so the caller's objects are the ones
     * this adapter reads and changes.
     */
    public CoverageRecyclerViewAdapter(Context context, ARCEquipmentDetail detail, List<ItemBean> list, boolean isReadOnly) {
        this.mItemBean = list;
        this.details = detail;
        this.mContext = context;
        this.readOnly = isReadOnly;
    }

    /**
     * When time and material is switched on, every count or limit field and every next-date field
     * is set to null in one pass, so the dimmed rows come up empty. Switching it off leaves the
     * values as they are. notifyDataSetChanged runs in both cases because the alpha of the
     * dependent rows depends on this flag and must be recomputed.
     */
    private void handleTimeMaterialChanged(boolean timeMaterialValue) {
        if (timeMaterialValue) {
            details.getEquipmentDetails().setPMServices(null);
            details.getEquipmentDetails().setPMs(null);
            details.getEquipmentDetails().setCALs(null);
            details.getEquipmentDetails().setOQs(null);
            details.getEquipmentDetails().setUniversalOQLimit(null);
            details.getEquipmentDetails().setCheckLimit(null);
            details.getEquipmentDetails().setLMLimit(null);
            details.getEquipmentDetails().setIPVLimit(null);

            details.getEquipmentDetails().setNextPmDate(null);
            details.getEquipmentDetails().setNextCal(null);
            details.getEquipmentDetails().setNextOQ(null);
            details.getEquipmentDetails().setNextUniversalOQDate(null);
            details.getEquipmentDetails().setNextCheck(null);
            details.getEquipmentDetails().setNextLMDate(null);
            details.getEquipmentDetails().setNextIPVDate(null);
        }

        notifyDataSetChanged();
    }

    /**
     * Shared binding for the next-date rows. A null date shows the picker arrow and empty text; a
     * set date shows the formatted date and the delete icon. The position is used only to look up
     * the hint title.
     */
    public void generateDateItem(ViewHolder viewHolder, int position, Date date, Date initial) {
        viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
        if (date == null) {
            viewHolder.group_arrow.setVisibility(View.VISIBLE);
            viewHolder.group_delete.setVisibility(View.GONE);
            viewHolder.infomation_name_single.setText("");
        } else {
            viewHolder.group_arrow.setVisibility(View.GONE);
            viewHolder.group_delete.setVisibility(View.VISIBLE);
            viewHolder.infomation_name_single.setText(Utils.date2Str(date));
        }
        // The initial line needs both the showInitialValue setting and a non-null old date. If
        // either is missing the line is hidden, so a recycled holder does not keep text from
        // another row.
        if (details.isShowInitialValue() && initial != null) {
            viewHolder.initival_value.setVisibility(View.VISIBLE);
            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + Utils.date2Str(initial));
        } else {
            viewHolder.initival_value.setVisibility(View.GONE);
        }
    }

    /**
     * Binding for count rows, with the same arrow, delete and initial-line rules as
     * generateDateItem, but the value is shown as a plain number, so 3 is shown as "3".
     * textInputLayout belongs to the row after this one, not to this row. For example, PMs = 0 at
     * position 4 clears the mandatory error of position 5 using pm_date_layout.
     */
    public void generateSelectItem(ViewHolder viewHolder, int position, Integer value, Integer after, TextInputLayout textInputLayout) {
        viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
        if (value == null) {
            viewHolder.group_arrow.setVisibility(View.VISIBLE);
            viewHolder.group_delete.setVisibility(View.GONE);
            viewHolder.infomation_name_single.setText("");
        } else {
            viewHolder.group_arrow.setVisibility(View.GONE);
            viewHolder.group_delete.setVisibility(View.VISIBLE);
            viewHolder.infomation_name_single.setText(value + "");
            // A count of zero is taken as not needing the following date row, so that row's
            // pending mandatory error is dropped. A null value never reaches this check.
            if (value == 0) {
                notifyErrorItem(position + 1, textInputLayout);
            }

        }
        if (details.isShowInitialValue() && after != null) {
            viewHolder.initival_value.setVisibility(View.VISIBLE);
            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + after);
        } else {
            viewHolder.initival_value.setVisibility(View.GONE);
        }
    }

    /**
     * Type 5 inflates the single-select row and type 1 the text-entry row; getItemViewType returns
     * only these two. Both build the same ViewHolder class, which captures the listeners as they
     * are at this moment.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 5: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arc_list_item_single, parent, false);
                return new ViewHolder(view, mItemClickListener, mItemLongClickListener);
            }
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arc_list_item_normal, parent, false);
                return new ViewHolder(view, mItemClickListener, mItemLongClickListener);
            }
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder2, final int position) {
        // The cast holds because onCreateViewHolder builds only this ViewHolder class.
        final ViewHolder holder = (ViewHolder) holder2;
        int type = getItemViewType(position);

        switch (type) {
            case 5: {
                // Holders are recycled between rows with different ids, so every shared widget is
                // first reset to the single-select default. The id switch below then changes only
                // what differs for that row.
                holder.group_arrow.setVisibility(View.VISIBLE);
                holder.group_switch.setVisibility(View.GONE);
                holder.group_name.setVisibility(View.GONE);
                holder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                holder.text_input_layout.setVisibility(View.VISIBLE);
                holder.infomation_name_single.setFocusable(false);
                holder.line.setVisibility(View.GONE);
                holder.isMandatory.setVisibility(View.INVISIBLE);
                holder.initival_value.setVisibility(View.GONE);
                // Alpha and enabled state are reset because the time-and-material branches and the
                // read-only block both change them, and a recycled view would otherwise keep those
                // changes.
                holder.itemView.setAlpha(1f);
                holder.itemView.setEnabled(true);
                // Clears any error text left on a recycled layout. notifyErrorItem clears errors
                // only through the stored layout fields, so this reset covers the other rows.
                holder.text_input_layout.setError(null);

                // position is captured when the row is bound, and the click uses it to read the
                // id, so it relies on the list not changing between bind and tap. Each case nulls
                // the field this row shows, and then one notifyDataSetChanged redraws every row.
                holder.group_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARCMainActivity.isEdit = true;
                        switch (mItemBean.get(position).getId()) {
                            case 28: {
                                details.getEquipmentDetails().setCurrentContractType(null);
                                break;
                            }
                            case 29: {
                                details.getEquipmentDetails().setContractExpiredDate(null);
                                break;
                            }
                            case 331: {
                                details.getEquipmentDetails().setCoverageAfterWarranty(null);
                                break;
                            }
                            case 220: {
                                details.getEquipmentDetails().setAdditionalCoverageIncluded(null);
                                break;
                            }
                            // Clearing the PM services choice sets PMs to 0, not null. When row
                            // 203 is rebound with 0, generateSelectItem and the check after it
                            // clear the mandatory errors of both neighbouring rows.
                            case 217: {
                                details.getEquipmentDetails().setPMServices(null);
                                details.getEquipmentDetails().setPMs(0);
                                break;
                            }
                            case 203: {
                                details.getEquipmentDetails().setPMs(null);
                                // The PM services row is taken as position - 1 and the next PM
                                // date as position + 1; this relies on the item list ordering
                                // those rows directly around this one.
                                notifyErrorItem(position - 1, pm_service_layout);
                                notifyErrorItem(position + 1, pm_date_layout);
                                break;
                            }
                            case 207: {
                                details.getEquipmentDetails().setNextPmDate(null);
                                break;
                            }

                            // Clearing a count also clears the pending error of the date row right
                            // after it, the same rule as the PM pair; cases 205, 213, 206 and 214
                            // repeat this with their own stored layouts. Case 221 only nulls its
                            // field.
                            case 204: {
                                details.getEquipmentDetails().setCALs(null);
                                notifyErrorItem(position + 1, cal_date_layout);
                                break;
                            }
                            case 208: {
                                details.getEquipmentDetails().setNextCal(null);
                                break;
                            }
                            case 205: {
                                details.getEquipmentDetails().setOQs(null);
                                notifyErrorItem(position + 1, oq_date_layout);
                                break;
                            }
                            case 209: {
                                details.getEquipmentDetails().setNextOQ(null);
                                break;
                            }
                            case 213: {
                                details.getEquipmentDetails().setUniversalOQLimit(null);
                                notifyErrorItem(position + 1, un_date_layout);
                                break;
                            }
                            case 215: {
                                details.getEquipmentDetails().setNextUniversalOQDate(null);
                                break;
                            }
                            case 206: {
                                details.getEquipmentDetails().setCheckLimit(null);
                                notifyErrorItem(position + 1, check_date_layout);
                                break;
                            }
                            case 210: {
                                details.getEquipmentDetails().setNextCheck(null);
                                break;
                            }
                            case 214: {
                                details.getEquipmentDetails().setLMLimit(null);
                                notifyErrorItem(position + 1, lab_date_layout);

                                break;
                            }
                            case 216: {
                                details.getEquipmentDetails().setNextLMDate(null);
                                break;
                            }
                            case 221: {
                                details.getEquipmentDetails().setIPVLimit(null);
                                break;
                            }
                            case 222: {
                                details.getEquipmentDetails().setNextIPVDate(null);
                                break;
                            }

                            case 218: {
                                details.getEquipmentDetails().setAdditionalRepairsOrSystemChecks(null);
                                break;
                            }
                            default:
                                break;
                        }
                        // One full refresh after any delete, so both the cleared row and any
                        // neighbours whose errors changed are redrawn.
                        notifyDataSetChanged();
                    }
                });
                holder.group_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARCMainActivity.isEdit = true;
                    }
                });
                // This second listener replaces the one set just above, so a switch tap runs only
                // this block, which also sets ARCMainActivity.isEdit.
                holder.group_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARCMainActivity.isEdit = true;
                        // The switch looks up the row id at tap time, using the position captured
                        // when the row was bound.
                        switch (mItemBean.get(position).getId()) {
                            case 201: {
                                // Each toggle negates the stored value instead of reading the
                                // switch's checked state, so the model flips once per tap whatever
                                // the widget shows.
                                details.setServicesNeededRepair(!details.isServicesNeededRepair());
                                break;
                            }
                            case 202: {
                                // Unlike the other toggles, this one is followed by a full refresh
                                // through handleTimeMaterialChanged, because the alpha of the
                                // count and date rows depends on it.
                                details.getEquipmentDetails().setIncludedTimeMaterial(!details.getEquipmentDetails().isIncludedTimeMaterial());
                                // The flag was already flipped on the line before, so this passes
                                // the new value: fields are cleared when time and material has
                                // just been turned on.
                                handleTimeMaterialChanged(details.getEquipmentDetails().isIncludedTimeMaterial());
                                break;
                            }
                            case 212: {
                                details.setCanChangeServiceProvider(!details.isCanChangeServiceProvider());
                                break;
                            }
                            case 219:{
                                details.setSoftwareSupport(!details.isSoftwareSupport());
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                // Second dispatch on the same id: it fills in the value, the initial line and any
                // special visibility for this row.
                int id = mItemBean.get(position).getId();
                switch (id) {

                    // The current contract type is shown through its own description. For the
                    // initial line, the old code is matched case-insensitively against
                    // ARCMainFragment.OnWarrantyData; the loop does not stop at a match, so the
                    // last matching option's description is the one shown.
                    case 28: {
                        holder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                        if (details.getEquipmentDetails().getCurrentContractType() == null) {
                            holder.group_arrow.setVisibility(View.VISIBLE);
                            holder.group_delete.setVisibility(View.GONE);
                            holder.infomation_name_single.setText("");
                        } else {
                            holder.group_arrow.setVisibility(View.GONE);
                            holder.group_delete.setVisibility(View.VISIBLE);
                            holder.infomation_name_single.setText(details.getEquipmentDetails().getCurrentContractType().getDescription());
                        }
                        // The initial line needs a non-empty old contract code as well as a
                        // non-null old contract type.
                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getCurrentContractType() != null
                                && !StrUtil.isEmpty(ARCMainFragment.equipmentDataOld.getCurrentContractType().getCode())) {
                            holder.initival_value.setVisibility(View.VISIBLE);
                            for (OptionItemData data : ARCMainFragment.OnWarrantyData) {
                                EquipmentData.ContractType contractType = (EquipmentData.ContractType) data.getOption();
                                if (contractType.getCode().equalsIgnoreCase(ARCMainFragment.equipmentDataOld.getCurrentContractType().getCode())) {
                                    holder.initival_value.setText(mContext.getString(R.string.initial) + contractType.getDescription());
                                }
                            }
                        } else {
                            holder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    }

                    // The expiry date is stored as an ISO string, so both the current and the old
                    // value go through Utils.ISOStringToDate before Utils.date2Str formats them.
                    case 29: {
                        holder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                        if (details.getEquipmentDetails().getContractExpiredDate() == null) {
                            holder.group_arrow.setVisibility(View.VISIBLE);
                            holder.group_delete.setVisibility(View.GONE);
                            holder.infomation_name_single.setText("");
                        } else {
                            Date datetemp = Utils.ISOStringToDate(details.getEquipmentDetails().getContractExpiredDate());
                            holder.group_arrow.setVisibility(View.GONE);
                            holder.group_delete.setVisibility(View.VISIBLE);
                            holder.infomation_name_single.setText(Utils.date2Str(datetemp));
                        }
                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getContractExpiredDate() != null) {
                            Date datetemp = Utils.ISOStringToDate(ARCMainFragment.equipmentDataOld.getContractExpiredDate());
                            holder.initival_value.setVisibility(View.VISIBLE);
                            holder.initival_value.setText(mContext.getString(R.string.initial) + Utils.date2Str(datetemp));
                        } else {
                            holder.initival_value.setVisibility(View.GONE);
                        }
                        // isMandatory was set INVISIBLE in the reset above, so whatever
                        // ARCMainFragment.setPKIMandatory sets for this label replaces that
                        // default for this row.
                        ARCMainFragment.setPKIMandatory(mContext, holder, mContext.getString(R.string.on_warranty_or_contract));
                        break;
                    }

                    // Toggle items: show a switch instead of the picker field
                    case 201: {
                        // Switch rows hide the text input layout and show the title in group_name
                        // instead. They also show the divider line, which the reset hides for
                        // every other row.
                        holder.text_input_layout.setVisibility(View.GONE);
                        holder.group_name.setText(mItemBean.get(position).getTitle());
                        holder.group_name.setVisibility(View.VISIBLE);
                        holder.group_arrow.setVisibility(View.GONE);
                        holder.group_delete.setVisibility(View.GONE);
                        holder.group_switch.setVisibility(View.VISIBLE);
                        // setChecked does not fire the click listener, so binding the model's
                        // value here does not toggle the model.
                        holder.group_switch.setChecked(details.isServicesNeededRepair());
                        holder.line.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 202: {
                        holder.text_input_layout.setVisibility(View.GONE);
                        holder.group_name.setText(mItemBean.get(position).getTitle());
                        holder.group_name.setVisibility(View.VISIBLE);
                        holder.group_arrow.setVisibility(View.GONE);
                        holder.group_delete.setVisibility(View.GONE);
                        holder.group_switch.setVisibility(View.VISIBLE);
                        holder.group_switch.setChecked(details.getEquipmentDetails().isIncludedTimeMaterial());
                        holder.line.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 212: {
                        holder.text_input_layout.setVisibility(View.GONE);
                        holder.group_name.setText(mItemBean.get(position).getTitle());
                        holder.group_name.setVisibility(View.VISIBLE);
                        holder.group_arrow.setVisibility(View.GONE);
                        holder.group_delete.setVisibility(View.GONE);
                        holder.group_switch.setVisibility(View.VISIBLE);
                        holder.group_switch.setChecked(details.isCanChangeServiceProvider());
                        holder.line.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 219: {
                        holder.text_input_layout.setVisibility(View.GONE);
                        holder.group_name.setText(mItemBean.get(position).getTitle());
                        holder.group_name.setVisibility(View.VISIBLE);
                        holder.group_arrow.setVisibility(View.GONE);
                        holder.group_delete.setVisibility(View.GONE);
                        holder.group_switch.setVisibility(View.VISIBLE);
                        holder.group_switch.setChecked(details.isSoftwareSupport());
                        holder.line.setVisibility(View.VISIBLE);
                        break;
                    }

                    // Items below are dimmed while time & material is included
                    case 203: {
                        // The old value is read only when equipmentDataOld exists; otherwise null
                        // is passed and no initial line is shown. pm_date_layout may still be null
                        // if row 207 has not been bound yet.
                        Integer currentPMs = details.getEquipmentDetails().getPMs();
                        Integer oldPMs = ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getPMs();
                        generateSelectItem(holder, position, currentPMs, oldPMs, pm_date_layout);
                        // A zero count also clears the error of the PM services row just above, as
                        // the delete case for 203 does, so both neighbours are covered whether the
                        // zero came from a delete or from the stored data.
                        if (details.getEquipmentDetails().getPMs() != null && details.getEquipmentDetails().getPMs() == 0) {
                            notifyErrorItem(position - 1, pm_service_layout);
                        }
                        // Only alpha changes here; itemView stays enabled from the reset above, so
                        // a dimmed row still takes taps.
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        ARCMainFragment.setPKIMandatory(mContext, holder, mContext.getString(R.string.planned_maintenance_services));
                        break;
                    }
                    case 207: {
                        // Stored before binding so that row 203 can clear this row's error when
                        // its count is cleared or is zero.
                        this.pm_date_layout = holder.text_input_layout;
                        Date currentValue = details.getEquipmentDetails().getNextPmDate();
                        Date afterValue = ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getNextPmDate();
                        generateDateItem(holder, position, currentValue, afterValue);
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        break;
                    }
                    // Same pattern as the PM pair: the count row passes the layout its date row
                    // stored, which is null until that row has been bound once. The OQ, universal
                    // OQ, check, lab and IPV pairs below follow the same steps.
                    case 204: {
                        Integer currentCALs = details.getEquipmentDetails().getCALs();
                        Integer oldCALs = ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getCALs();
                        generateSelectItem(holder, position, currentCALs, oldCALs, cal_date_layout);
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        break;
                    }
                    case 208: {
                        this.cal_date_layout = holder.text_input_layout;
                        Date currentValue = details.getEquipmentDetails().getNextCal();
                        Date afterValue = ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getNextCal();
                        generateDateItem(holder, position, currentValue, afterValue);
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        break;
                    }
                    case 205: {
                        Integer currentOQs = details.getEquipmentDetails().getOQs();
                        Integer oldOQs = ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getOQs();
                        generateSelectItem(holder, position, currentOQs, oldOQs, oq_date_layout);
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        break;
                    }
                    case 209: {
                        this.oq_date_layout = holder.text_input_layout;
                        Date currentValue = details.getEquipmentDetails().getNextOQ();
                        Date afterValue = ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getNextOQ();
                        generateDateItem(holder, position, currentValue, afterValue);
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        break;
                    }
                    case 213: {
                        Integer currentUniversalOQLimit = details.getEquipmentDetails().getUniversalOQLimit();
                        Integer oldUniversalOQLimit = ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getUniversalOQLimit();
                        generateSelectItem(holder, position, currentUniversalOQLimit, oldUniversalOQLimit, un_date_layout);
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        break;
                    }
                    case 215: {
                        this.un_date_layout = holder.text_input_layout;
                        Date currentValue = details.getEquipmentDetails().getNextUniversalOQDate();
                        Date afterValue = ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getNextUniversalOQDate();
                        generateDateItem(holder, position, currentValue, afterValue);
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        break;
                    }

                    case 206: {
                        Integer checkLimit = details.getEquipmentDetails().getCheckLimit();
                        Integer oldcheckLimit = ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getCheckLimit();
                        generateSelectItem(holder, position, checkLimit, oldcheckLimit, check_date_layout);
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        break;
                    }
                    case 210: {
                        this.check_date_layout = holder.text_input_layout;
                        Date currentValue = details.getEquipmentDetails().getNextCheck();
                        Date afterValue = ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getNextCheck();
                        generateDateItem(holder, position, currentValue, afterValue);
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        break;
                    }
                    case 214: {
                        Integer lMLimit = details.getEquipmentDetails().getLMLimit();
                        Integer oldlMLimit = ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getLMLimit();
                        generateSelectItem(holder, position, lMLimit, oldlMLimit, lab_date_layout);
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        break;
                    }
                    case 216: {
                        this.lab_date_layout = holder.text_input_layout;
                        Date currentValue = details.getEquipmentDetails().getNextLMDate();
                        Date afterValue = ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getNextLMDate();
                        generateDateItem(holder, position, currentValue, afterValue);
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        break;
                    }
                    case 221: {
                        Integer iPVLimit = details.getEquipmentDetails().getIPVLimit();
                        Integer oldIPVLimit = ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getIPVLimit();
                        generateSelectItem(holder, position, iPVLimit, oldIPVLimit, ipv_date_layout);
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        break;
                    }
                    case 222: {
                        this.ipv_date_layout = holder.text_input_layout;
                        Date currentValue = details.getEquipmentDetails().getNextIPVDate();
                        Date afterValue = ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getNextIPVDate();
                        generateDateItem(holder, position, currentValue, afterValue);
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        break;
                    }
                    // PMServices holds an option id, shown as the description of the matching
                    // entry in ARCMainFragment.PMServicesOption. No initial line is set up for
                    // this row, so the reset leaves it hidden.
                    case 217: {
                        // Stored for row 203, which clears this row's error at position - 1 when
                        // its count is cleared or is zero.
                        this.pm_service_layout = holder.text_input_layout;
                        holder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                        Integer value = details.getEquipmentDetails().getPMServices();
                        if (value == null) {
                            holder.group_arrow.setVisibility(View.VISIBLE);
                            holder.group_delete.setVisibility(View.GONE);
                            holder.infomation_name_single.setText("");
                        } else {
                            holder.group_arrow.setVisibility(View.GONE);
                            holder.group_delete.setVisibility(View.VISIBLE);
                            for (OptionItemData data : ARCMainFragment.PMServicesOption) {
                                if (data.getOptionId() == value) {
                                    holder.infomation_name_single.setText(data.getDescription());
                                }
                            }
                        }
                        holder.itemView.setAlpha(details.getEquipmentDetails().isIncludedTimeMaterial() ? 0.45f : 1f);
                        break;
                    }
                    // Holds an option id from ARCMainFragment.AdditionalRepairsSystemChecks. The
                    // current-value loop keeps scanning after a match, while the initial-value
                    // loop stops at the first match.
                    case 218: {
                        holder.text_input_layout.setHint(mItemBean.get(position).getTitle());

                        Integer currentValue = details.getEquipmentDetails().getAdditionalRepairsOrSystemChecks();
                        if (currentValue == null) {
                            holder.group_arrow.setVisibility(View.VISIBLE);
                            holder.group_delete.setVisibility(View.GONE);
                            holder.infomation_name_single.setText("");
                        } else {
                            holder.group_arrow.setVisibility(View.GONE);
                            holder.group_delete.setVisibility(View.VISIBLE);
                            for (OptionItemData data : ARCMainFragment.AdditionalRepairsSystemChecks) {
                                if (data.getOptionId() == currentValue) {
                                    holder.infomation_name_single.setText(data.getDescription());
                                }
                            }
                        }

                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getAdditionalRepairsOrSystemChecks() != null) {
                            holder.initival_value.setVisibility(View.VISIBLE);
                            for (OptionItemData data : ARCMainFragment.AdditionalRepairsSystemChecks) {
                                if (data.getOptionId() == ARCMainFragment.equipmentDataOld.getAdditionalRepairsOrSystemChecks()) {
                                    holder.initival_value.setText(mContext.getString(R.string.initial) + data.getDescription());
                                    break;
                                }
                            }
                        } else {
                            holder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    }
                    // Same option-id lookup as row 218, against
                    // ARCMainFragment.AdditionalCoverageIncluded, with the same initial-line rule.
                    case 220: {
                        holder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                        Integer currentValue = details.getEquipmentDetails().getAdditionalCoverageIncluded();
                        if (currentValue == null) {
                            holder.group_arrow.setVisibility(View.VISIBLE);
                            holder.group_delete.setVisibility(View.GONE);
                            holder.infomation_name_single.setText("");
                        } else {
                            holder.group_arrow.setVisibility(View.GONE);
                            holder.group_delete.setVisibility(View.VISIBLE);
                            for (OptionItemData data : ARCMainFragment.AdditionalCoverageIncluded) {
                                if (data.getOptionId() == currentValue) {
                                    holder.infomation_name_single.setText(data.getDescription());
                                }
                            }
                        }
                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getAdditionalCoverageIncluded() != null) {
                            holder.initival_value.setVisibility(View.VISIBLE);
                            for (OptionItemData data : ARCMainFragment.AdditionalCoverageIncluded) {
                                if (data.getOptionId() == ARCMainFragment.equipmentDataOld.getAdditionalCoverageIncluded()) {
                                    holder.initival_value.setText(mContext.getString(R.string.initial) + data.getDescription());
                                    break;
                                }
                            }
                        } else {
                            holder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // The free-text row. A CoverageTextWatcher tagged with this row's id is attached so
            // that typed text is written back to the matching field.
            case 1: {
                holder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                holder.text_input_layout.setVisibility(View.VISIBLE);
                holder.infomation_name.addTextChangedListener(new CoverageTextWatcher(mItemBean.get(position).getId()));

                int id = mItemBean.get(position).getId();
                switch (id) {

                    case 211: {
                        // The limit is set both as the counter's maximum and as a hard
                        // LengthFilter, so pasting 35 characters keeps only the first 30.
                        holder.text_input_layout.setCounterMaxLength(30);
                        holder.text_input_layout.setCounterEnabled(true);
                        holder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                        // setText fires the attached watcher. Because the text equals the stored
                        // vendor, nothing is written and isEdit is not set, unless the stored
                        // vendor has leading or trailing spaces, which the watcher trims away and
                        // saves.
                        holder.infomation_name.setText(details.getEquipmentDetails().getVendor());
                        // The initial line appears only for a non-empty old vendor; the null check
                        // comes before TextUtils.isEmpty, which also treats null as empty.
                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getVendor() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getVendor())) {
                            holder.initival_value.setVisibility(View.VISIBLE);
                            holder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getVendor());
                        } else {
                            holder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    }
                    default:
                        break;
                }

                break;
            }
            default:
                break;
        }

        // Runs last so that it overrides whatever the id-specific branches set. Each view is
        // null-checked before use, for holders from either layout.
        if (readOnly) {
            holder.itemView.setAlpha(0.45f);
            if (holder.initival_value != null) {
                holder.initival_value.setVisibility(View.GONE);
            }
            if (holder.group_delete != null) {
                holder.group_delete.setVisibility(View.GONE);
            }
            if (holder.infomation_name_single != null) {
                holder.infomation_name_single.setEnabled(false);
            }
            if (holder.error_layout != null) {
                holder.error_layout.setVisibility(View.GONE);
            }
            if (holder.carema_layout != null) {
                holder.carema_layout.setVisibility(View.GONE);
            }
            if (holder.infomation_name != null) {
                holder.infomation_name.setEnabled(false);
            }
            if (holder.group_switch != null) {
                holder.group_switch.setEnabled(false);
            }
            if (holder.check_button != null) {
                holder.check_button.setEnabled(false);
            }
            // Drops the click and long-click listeners the holder received when it was created.
            holder.mListener = null;
            holder.mLongClickListener = null;
        }
    }

    /**
     * Acts only when the row at position still carries its mandatory error. The flag is cleared
     * first, so a second call for the same row does not lower the badge again: with a badge of 3,
     * two calls for one flagged row leave it at 2. position must be a valid index into mItemBean.
     */
    public void notifyErrorItem(int position, TextInputLayout textInputLayout) {
        if (mItemBean.get(position).isErrorMandatory()) {
            mItemBean.get(position).setErrorMandatory(false);
            // Index 2 holds the badge count of the coverage tab
            ARCMainFragment.mBadgeCountList.set(2, ARCMainFragment.mBadgeCountList.get(2) - 1);
            ARCMainFragment.arcMainFragment.setUpTabBadge();
            // Skipped if the layout has not been stored yet, meaning its row was never bound.
            if (textInputLayout != null) {
                // Only the stored layout's error is cleared here. The row's own reset clears it
                // again the next time that row is bound.
                textInputLayout.setError(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per ItemBean; there are no header or footer rows.
        return mItemBean.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the vendor item (211) is a free-text field; all others use the single-select layout
        switch (mItemBean.get(position).getId()) {
            case 211: {
                return 1;
            }
            default:
                return 5;
        }
    }

    /**
     * Must be called before rows are created, since onCreateViewHolder passes the listener into
     * each new holder.
     */
    public void setOnItemClickListener(RecyclerViewItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(RecyclerViewItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }

    /**
     * Writes the text of the free-text row back into the model. Only id 211 (vendor) is handled;
     * any other id is ignored.
     */
    class CoverageTextWatcher implements TextWatcher {
        private int id;

        public CoverageTextWatcher(int id) {
            this.id = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimmed before comparing and storing, so surrounding spaces are never kept in the
            // vendor value.
            String info = s.toString().trim();
            // Skipped when both the typed text and the stored vendor are empty. Binding an empty
            // field for a record with no vendor therefore leaves isEdit untouched.
            if (!StrUtil.isEmpty(info) || !TextUtils.isEmpty(details.getEquipmentDetails().getVendor())) {
                switch (this.id) {
                    case 211: {
                        // Comparing with the stored value keeps programmatic setText of the same
                        // text from counting as an edit. For example, a stored "Acme" rebound as
                        // "Acme" writes nothing.
                        if (!info.equals(details.getEquipmentDetails().getVendor())) {
                            // Text that is empty after trimming is stored as null, so deleting
                            // every character, or typing only spaces, clears the vendor rather
                            // than saving an empty string.
                            details.getEquipmentDetails().setVendor(StrUtil.isEmpty(info) ? null : info);
                            ARCMainActivity.isEdit = true;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
