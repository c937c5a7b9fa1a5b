/*
 * Turns one EHS record into a read-only grouped list in which each title from the
 * ehs_details_items_array resource becomes a header followed by child rows. Titles before the last
 * two take their children from EHSFieldsOrder.getEHSOptionsByOrder using the title's index. The
 * last two titles hold the last updater and the last update date. update clears the groups and
 * rebuilds them from a new record.
 */
package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.data.model.EHS;
import com.braverel.pivot.data.model.EHS.EHSOption;

import java.util.ArrayList;
import java.util.List;

public class EHSDetailsAdapter extends BaseGroupAdapter {

    public EHSDetailsAdapter(Context context, EHS ehsDetails) {
        super(context);

        createEHSDetailsItems(ehsDetails);
    }

    /**
     * Adds a header and exactly one child that share the same id, with the value as the child's
     * text.
     */
    private void addSingleGroupItem(int id, String title, String value) {
        GroupListItem header =  createGroupHeaderItem(id, title);

        GroupListItem item = new GroupListItem();
        item._id = id;
        item._title = value;

        List<GroupListItem> items = new ArrayList<>();
        items.add(item);

        addGroup(header, items);
    }

    private void bindContentView(TextView tv, GroupListItem item) {

        // title is description
        tv.setText(item.getTitle());
    }

    /**
     * A null record leaves the adapter with no groups.
     */
    private void createEHSDetailsItems(EHS ehsDetails) {
        if (ehsDetails == null) {
            return;
        }

        Resources res = getContext().getResources();
        String[] itemTitles = res.getStringArray(R.array.ehs_details_items_array);

        int id = 0;
        // The title index doubles as the field order, so the array must list its titles in the
        // EHSFieldsOrder sequence; for example, with nine titles, indexes 0 to 6 become option
        // groups and 7 and 8 become the two single rows.
        for (id = 0; id < itemTitles.length - 2; id++) {
            String title = itemTitles[id];

            GroupListItem header =  createGroupHeaderItem(id, title);
            List<GroupListItem> items = createGroupChildrenItems(EHSFieldsOrder.getEHSOptionsByOrder(ehsDetails, id));
            addGroup(header, items);
        }


        // After the loop, id equals length minus 2, the index of the last-updater title.
        addSingleGroupItem(id, itemTitles[id], ehsDetails.getLastUpdateBy());

        // ++id runs before itemTitles[id] is read, so this row uses the last title; a null date
        // shows as an empty row rather than a formatted MM/dd/yyyy value.
        addSingleGroupItem(++id, itemTitles[id], (ehsDetails.getLastUpdateDate() == null) ? "" : OSTimeUtil.formatLocaleDateTime("MM/dd/yyyy", ehsDetails.getLastUpdateDate()));
    }

    private List<GroupListItem> createGroupChildrenItems(List<EHSOption> ehsOptions) {
        List<GroupListItem> items = new ArrayList<>();

        // The list from getEHSOptionsByOrder leaves out single-option fields that are null, so
        // option.getDescription() is not called on them.
        for (EHSOption option : ehsOptions) {
            GroupListItem item = new GroupListItem();
            item._title = option.getDescription();
            // Child ids are option ids, so they can coincide with header ids, which are title
            // indexes.
            item._id = option.getOptionId();

            items.add(item);
        }

        return items;
    }

    private GroupListItem createGroupHeaderItem(int hid, String title) {
        GroupListItem header = new GroupListItem();
        header._id = hid;
        header._title = title;

        return header;
    }

    /**
     * Reuses convertView when one is given; the top divider is hidden only for the row at position
     * 0, so the list does not start with a line.
     */
    @Override
    protected View getGroupHeaderItemView(LayoutInflater inflater, int position, GroupListItem headerItem, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_group_list_header_layout, parent, false);
        }

        // Title
        TextView titleTV = (TextView) convertView.findViewById(R.id.common_group_list_header_title_view);
        titleTV.setText(headerItem.getTitle());

        // top divider
        View topDivider = convertView.findViewById(R.id.common_group_list_header_top_divider);

        if (position == 0) {
            topDivider.setVisibility(View.GONE);
        } else {
            topDivider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * The child's title holds either an option description or a single value, and bindContentView
     * shows it.
     */
    @Override
    protected View getGroupItemView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ehs_details_list_item_layout, parent, false);
        }

        // Content
        TextView contentTV = (TextView) convertView.findViewById(R.id.ehs_details_list_item_view);
        bindContentView(contentTV, (GroupListItem) getItem(position));

        return convertView;
    }

    /**
     * Returns false for every row, so no header or child can be tapped or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Clears first, so the groups of the old record are not kept alongside the new ones.
     */
    public void update(EHS ehsDetails) {
        clearData();
        createEHSDetailsItems(ehsDetails);
        notifyDataSetChanged();
    }

    /**
     * Maps a title index to the EHS field shown under it; the constants must match the order of
     * ehs_details_items_array.
     */
    public static class EHSFieldsOrder {
        public final static int MACHINE_GUARDING_DES = 0;
        public final static int ENERGY_HAZARD = 1;
        public final static int LOCKOUT_TAGOUT = 2;
        public final static int CHEMICAL_HAZARD = 3;
        public final static int BIOSAFETY_HAZARD = 4;
        public final static int RADIOLOGICAL_HAZARD = 5;
        public final static int LOCKED = 6;


        /**
         * List-valued fields are copied whole. LOCKED yields one generated option with a localized
         * yes or no and id -1. Any unknown order or a null record gives an empty list.
         */
        static List<EHSOption> getEHSOptionsByOrder(EHS ehs, int order) {
            List<EHSOption> EHSOptions = new ArrayList<>();

            if (ehs == null) {
                return EHSOptions;
            }

            EHSOption option = null;

            switch (order) {
                case MACHINE_GUARDING_DES:
                    option = ehs.getMachineGuardingDes();
                    break;
                case ENERGY_HAZARD:
                    EHSOptions.addAll(ehs.getEnergyHazard());
                    return EHSOptions;
                case LOCKOUT_TAGOUT:
                    option = ehs.getLockOutTagOut();
                    break;
                case CHEMICAL_HAZARD:
                    EHSOptions.addAll(ehs.getChemicalHazard());
                    return EHSOptions;
                case BIOSAFETY_HAZARD:
                    EHSOptions.addAll(ehs.getBiosafetyHazard());
                    return EHSOptions;
                case RADIOLOGICAL_HAZARD:
                    EHSOptions.addAll(ehs.getRadiologicalHazard());
                    return EHSOptions;
                case LOCKED:
                    EHSOption lockedOption = new EHSOption();
                    lockedOption.setDescription(MyApplication.getContext().getString(ehs.isLocked() ? R.string.btn_yes_text: R.string.btn_no_text));
                    lockedOption.setOptionId(-1);
                    EHSOptions.add(lockedOption);
                    return EHSOptions;
                default: // do nothing
                    return EHSOptions;
            }

            // Single-option fields add one entry when the getter returned an option, and none
            // when it returned null.
            if (option != null) {
                EHSOptions.add(option);
            }
            return EHSOptions;
        }
    }
}
