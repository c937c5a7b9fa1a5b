/*
 * Builds a grouped list of detail rows for one piece of equipment and binds each row to an
 * ItemView. On construction and on refresh, initItems turns the EquipmentData into an instrument
 * group and a coverage group, using TagDetailsItemsCreator over two string-array resources. It
 * then either adds a comments group and an extra group, or inserts a system id row, depending on
 * the mode flags. The add, edit, read-only and component flags are shared state: they decide which
 * rows are kept, which are editable and active, how titles are styled and which rows report as
 * enabled. Check changes on checked rows go to an optional OnItemCheckChangeListener.
 */
package com.braverel.pivot.data.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.TagDetailsItemsCreator;
import com.braverel.pivot.data.model.TagDetailsItemsCreator.TagDetailsItem;
import com.braverel.pivot.ui.widgets.ItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>TagDetailsItemAdapter</code> is used to show {@link EquipmentData} details.
 * <p>
 * It wraps {@link EquipmentData} as grouped {@link TagDetailsItem} lists
 * and shows them as a specific list. It supports add, edit and read-only modes.
 * </p>
 * <p>
 * In <code>Edit Mode</code> and <code>Add Mode</code> every item is enabled,
 * regardless of its active state.
 * </p>
 * 
 * @see EquipmentData , OnItemCheckChangeListener
 */
public class TagDetailsItemAdapter extends BaseGroupAdapter{

    /**
     * Receives the adapter, the bound item and the new state whenever the check box of a row bound
     * in checked state is toggled.
     */
    public static interface OnItemCheckChangeListener{
        public void onItemChecked(TagDetailsItemAdapter adapter, TagDetailsItem item, boolean isChecked);
    }
    
    /**
     * May be null; bindContentView's callback reads it only when a check change fires, so it can
     * be set or replaced after rows are bound.
     */
    private OnItemCheckChangeListener mOnItemCheckListener;
    /**
     * The only mode flag refresh can change; the other three keep the values given to the
     * constructor.
     */
    private boolean mIsEditMode;
    private boolean mIsComponent;
    private boolean mIsReadOnlyMode;
    private boolean mIsAddMode;
    
    /**
     * Plain view mode: add, edit and read-only are all false.
     */
    public TagDetailsItemAdapter(Context context, EquipmentData equipmentInfo, boolean isComponent) {
        this(context, equipmentInfo, false, isComponent);
    }
    
    /**
     * Add mode and read-only mode are both off.
     */
    public TagDetailsItemAdapter(Context context, EquipmentData equipmentInfo, boolean isEditMode, boolean isComponent) {
        this(context, equipmentInfo, false, isEditMode, isComponent, false);
    }
    
    /**
     * Every flag is stored before initItems runs, because row filtering and the editable and
     * active states read them.
     */
    public TagDetailsItemAdapter(Context context, EquipmentData equipmentInfo, boolean isAddMode, 
            boolean isEditMode, boolean isComponent, boolean isReadOnlyMode) {
        super(context);
        mIsEditMode = isEditMode;
        mIsComponent = isComponent;
        mIsReadOnlyMode = isReadOnlyMode;
        mIsAddMode = isAddMode;
        initItems(equipmentInfo);
    }

    /**
     * Builds the last group from the system id row and, when the user is allowed EHS, the EHS row.
     * For a component the system id row goes into itemList, the instrument list from initItems,
     * instead of this group. The group is added even when it ends up empty.
     */
    private void addExtraGroup(EquipmentData equipment, List<TagDetailsItem> itemList) {
        List<TagDetailsItem> extraList = new ArrayList<TagDetailsItem> ();
        TagDetailsItem item;

        // The row is made only when the equipment has a non-blank system id, yet it displays the
        // system nick name.
        if(!StrUtil.isEmptyWithoutBlank(equipment.getmSystemId())) {
            item = createSystemIdItem(equipment.getSystemNickName());
            if(mIsComponent) {
                itemList.add(item);
            } else {
                extraList.add(item);
            }
            
        }
        if(UserManager.getInstance().isAllowEHS()) {
            item = createEHSItem();
            extraList.add(item);
        }
        addGroup(extraList);
    }
    
    /**
     * The view may be recycled from another position, so every branch sets title, content and
     * check state again.
     */
    private void bindContentView(ItemView itemView, final TagDetailsItem item) {
        itemView.setContent(item.getTagContent());
        // A red star is added only in add or edit mode, and only to rows that are both mandatory
        // and editable.
        if ((mIsAddMode || mIsEditMode) && item.isMandatory() && item.isEditable()) {
            itemView.setTitle(genMandatoryTitle(item.getTitle()));
        }else {
            itemView.setTitle(item.getTitle());
        }
        itemView.setOrientation(item.getOrientation());
        itemView.setHelperDescription(item.getHelperDescription());
        // A row is interactive when it is editable in edit mode or is active. Checked rows become
        // checkable with a listener and return early; other interactive rows get the edit look;
        // the rest get the inactive look.
        if ((mIsEditMode && item.isEditable()) || item.isActive()) {
            if (item.isChecked()){
                itemView.setCheckable(true);

                itemView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (mOnItemCheckListener != null) {
                            mOnItemCheckListener.onItemChecked(TagDetailsItemAdapter.this, item, isChecked);
                        }
                    }
                });
                return;
            } else {
                itemView.activeEditMode();
            }
        } else {
            itemView.inactiveEditMode();
        }
        // Non-checked rows drop checkability and any listener left from an earlier binding of this
        // recycled view, so a toggle cannot report the wrong item.
        itemView.setCheckable(false);
        itemView.setOnCheckedChangeListener(null);
    }
    
    /**
     * Comments row is always editable and active, uses orientation 1, and passes a null comment
     * through StrUtil.strNotNull.
     */
    private TagDetailsItem createCommentsItem(EquipmentData equipment) {
        TagDetailsItem commentsItem = new TagDetailsItem();
        commentsItem.setId(32);
        commentsItem.setTitle(getContext().getString(R.string.layout_details_comments_text));
        commentsItem.setOrientation(1);
        commentsItem.setTagContent(StrUtil.strNotNull(equipment.getComments()));
        commentsItem.setEditable(true);
        commentsItem.setIsActive(true);
        return commentsItem;
    }
    
    /**
     * The EHS row carries only a title; no content is set.
     */
    private TagDetailsItem createEHSItem() {
        TagDetailsItem ehsItem = new TagDetailsItem();
        ehsItem.setEditable(true);
        ehsItem.setId(34);
        ehsItem.setTitle(getContext().getString(R.string.ehs_details_screen_title));
        ehsItem.setIsActive(true);
        return ehsItem;
    }

    private TagDetailsItem createSystemIdItem(String systemNickNameValue) {
        TagDetailsItem systemIdItem = new TagDetailsItem();
        // && binds tighter than ||, so the row is editable in add mode, or when the user can edit
        // the system id and the adapter is not read-only.
        systemIdItem.setEditable(mIsAddMode || UserManager.getInstance().canEditSystemId() && !mIsReadOnlyMode);
        systemIdItem.setId(33);
        systemIdItem.setTitle(getContext().getString(R.string.layout_details_service_call_system_id_text));
        systemIdItem.setTagContent(systemNickNameValue);
        // Active in plain view of a non-component, or in edit mode when the user can edit the
        // system id. For example, edit mode without that permission leaves the row neither
        // editable nor active, so bindContentView gives it the inactive look, though isEnabled
        // still reports it enabled.
        systemIdItem.setIsActive(!mIsComponent && !mIsReadOnlyMode && !mIsEditMode  
                || mIsEditMode && UserManager.getInstance().canEditSystemId());
        return systemIdItem;
    }

    /**
     * 
     * Show the item's title with mandatory style.
     *
     * @param title
     */
    private CharSequence genMandatoryTitle(String title) {
        // Example: title "Tag" becomes "Tag *", starPos is 4, so only the star between indexes 4
        // and 5 is colored red.
        SpannableString sb = (SpannableString) Spannable.Factory.getInstance().newSpannable(title + " *");
        int starPos = title.length() + 1;
        sb.setSpan(new ForegroundColorSpan(Color.RED), starPos, starPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * @return <code>List<TagDetailsItem></code> 
     * @param equipmentInfo
     */
    private List<TagDetailsItem> genTagCoverageItemList(EquipmentData equipmentInfo) {
        // No equipment gives null rather than an empty list.
        if (equipmentInfo == null) {
            return null;
        }
        
        TagDetailsItemsCreator creator = new TagDetailsItemsCreator(equipmentInfo);
        String[] valueSrc = getContext().getResources().getStringArray(R.array.tag_details_coverage_items_array);
        TagDetailsItem item;
        List<TagDetailsItem> tagCoverageItems = new ArrayList<TagDetailsItem>();
        // One candidate row per entry of the coverage array; the index tells the creator which row
        // to build.
        for (int i = 0; i < valueSrc.length; i++) {
            item = creator.createTagDetailCoverageItem(i, valueSrc, mIsAddMode, mIsEditMode);
            // Kept in add or edit mode or when content is non-empty, and rows with id 30 or 31 are
            // kept only when editable. For example, a non-editable row with id 30 and content is
            // dropped even in view mode.
            if ((mIsAddMode || mIsEditMode||!StrUtil.isEmpty(item.getTagContent())) 
                    && (31 != item.getId() && 30 != item.getId() || item.isEditable())
                    ) {
                tagCoverageItems.add(item);
            }
        }
        return tagCoverageItems;
    }

    /**
     * @return <code>List<TagDetailsItem></code> 
     * @param equipmentInfo
     */
    private List<TagDetailsItem> genTagDetailsItemList(EquipmentData equipmentInfo) {
        if (equipmentInfo == null) {
            return null;
        }
        
        String[] valueSrc = getContext().getResources().getStringArray(R.array.tag_details_items_array);
        TagDetailsItemsCreator creator = new TagDetailsItemsCreator(equipmentInfo);
        TagDetailsItem item;
        List<TagDetailsItem> tagDetailItems = new ArrayList<TagDetailsItem>();
        for (int i = 0; i < valueSrc.length; i++) {
            item = creator.createTagDetailItem(i, valueSrc);
            // Add mode forces every instrument row editable, whatever the creator set.
            if (mIsAddMode){
                item.setEditable(true);
            }
            if ((mIsAddMode || mIsEditMode||!StrUtil.isEmpty(item.getTagContent())) 
                    || i == 1) { /* the item at index 1 is always listed */
                tagDetailItems.add(item);
            }
        }
        return tagDetailItems;
    }

    /**
     * @param equipmentInfo
     */
    private void initItems(EquipmentData equipmentInfo) {
        // Group ids are 1 for instrument and 2 for coverage; titles come from string resources.
        GroupListItem group = null;
        // add <code>Instrument</code> group
        List<TagDetailsItem> itemList =  genTagDetailsItemList(equipmentInfo);
        
        group = new GroupListItem();
        group._id  = 1;
        group._title =  getContext().getString(R.string.layout_details_instrument_title);
        addGroup(group, itemList);
        
        // add <code>Coverage</code> group
        group = new GroupListItem();
        group._id = 2;
        group._title =  getContext().getString(R.string.layout_details_coverage_title);
        addGroup(group, genTagCoverageItemList(equipmentInfo));

        // add extra group
        if (!mIsEditMode && !mIsReadOnlyMode && !mIsAddMode) {
            // comments 
            addGroup(createCommentsItem(equipmentInfo));
           
            // In plain view mode the comments row becomes its own group before the extra group,
            // and for components addExtraGroup appends the system id row to the instrument list.
            addExtraGroup(equipmentInfo, itemList);
        } else {
            // In add, edit or read-only mode there are no comments or extra groups; the system id
            // row goes to index 1 of the instrument list. add(1, ...) needs at least one row,
            // which the always-kept index 1 entry supplies when the details array has two or more
            // entries.
            if (mIsAddMode || equipmentInfo.hasSystemId()) {
                itemList.add(1, createSystemIdItem(equipmentInfo.getSystemNickName()));
            }
        }
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        // Items are enabled individually, see isEnabled.
        return false;
    }

    @Override
    protected View getGroupHeaderItemView(LayoutInflater inflater, int groupPosition, 
            GroupListItem group, View convertView, ViewGroup parent) {
        // Only a freshly inflated header shows its bottom divider here; a recycled header is
        // returned unchanged.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_group_list_header_layout, parent, false);
            convertView.findViewById(R.id.common_group_list_header_bottom_divider).
                setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    protected View getGroupItemView(LayoutInflater inflater, int position, View convertView,
            ViewGroup parent) {
        // The inflated row layout must be an ItemView for the cast in bindContentView's call
        // below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tag_detail_list_item, parent, false);
        }
        TagDetailsItem item = (TagDetailsItem) getItem(position);
        bindContentView((ItemView) convertView, item);
        return convertView;
    }

    public OnItemCheckChangeListener getOnItemCheckListener() {
        return mOnItemCheckListener;
    }
    
    public boolean isAddMode() {
        return mIsAddMode;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Headers are never selectable; in edit or add mode every row is, otherwise only active
        // rows.
        if (isGroupHeaderItem(position)) {
            return false;
        }
        
        TagDetailsItem item = (TagDetailsItem)getItem(position);
        if (mIsEditMode || mIsAddMode) {
            return true;
        }
        return item.isActive();
    }
    
    /**
     * Clears and rebuilds the rows from the new data with the new edit flag. With null data the
     * adapter stays empty; the list is told to redraw either way.
     */
    public void refresh(boolean isEditMode, EquipmentData equipmentData) {
        mIsEditMode = isEditMode;
        clearData();
        if (equipmentData != null ) {
            initItems(equipmentData);
        }
        notifyDataSetChanged();
    }
    
    public void setOnItemCheckListener(OnItemCheckChangeListener onItemCheckListener) {
        mOnItemCheckListener = onItemCheckListener;
    }
    
}
