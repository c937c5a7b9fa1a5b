/*
 * Shows a header with an equipment nickname, tag, make and model, and a drop-down popup of detail
 * rows beneath the expand button. Callers pass either an EquipmentData or an EquipmentSummary
 * through setContent. The chosen source is kept in fields and read by the header fill, and again
 * by the detail fill each time the popup opens. The expand button toggles the popup through
 * onClick, while expandTagDetailBrief and the popup's dismiss listener keep isExpanded and the
 * arrow icon in step. A tap on the info container is forwarded to the registered
 * OnClickNickNameListener.
 */
package com.braverel.pivot.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.EquipmentSummary;

public class TagBriefView extends FrameLayout implements View.OnClickListener {

    /**
     * This button is the anchor the popup drops down from, and its icon switches between up and
     * down arrows to match isExpanded.
     */
    public ImageButton mImgBtExpand;
    
    private LinearLayout mEquipmentInfoContainer;
    private LinearLayout mLayoutBriefHeader;
    private LinearLayout mLayoutBriefBackground;
    private LinearLayout mLayoutType;
    private LinearLayout mLayoutSerialNum;
    private LinearLayout mLayoutLocation;
    private LinearLayout mLayoutCostCenter;
    private LinearLayout mLayoutDept;

    private TextView mTxtNickname;
    private TextView mTxtTabLabel;
    private TextView mTxtMake;
    private TextView mTxtModel;
    private TextView mTxtTag;
    private TextView mTxtType;
    private TextView mTxtSerialNum;
    private TextView mTxtLocation;
    private TextView mTxtCostCenter;
    private TextView mTxtDept;
    /**
     * The popup is created on the first expand and then reused; it stays null until then, which
     * onClick checks.
     */
    private PopupWindow mTagBriefPopup;
    
    private String mNickName;
    /**
     * Of the two sources, mEquipData wins whenever it is non-null; only the summary overload of
     * setContent clears it.
     */
    private EquipmentData mEquipData;
    private EquipmentSummary mEquipmentSummary;
    /**
     * This flag becomes true as soon as an expand is requested, before the posted popup actually
     * shows; the dismiss listener sets it back to false.
     */
    private boolean isExpanded = false;
    
    private OnClickNickNameListener mOnClickNickNameListener;
    
    public interface OnClickNickNameListener {
        void onClickEquipmentInfo(View v);
    }

    public TagBriefView(Context context) {
        this(context, null);
    }

    public TagBriefView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpTagBriefHeader(context);
    }


    /**
     * Fills the header from whichever source is set and shows the tag label and expand button.
     * With no source at all it shows the no-equipment label, blanks the texts and hides both, so
     * the popup cannot be opened from the button.
     */
    private void setTagBriefHeaderContent() {
        mTxtNickname.setText(mNickName);
        if (mEquipData != null) {
            mTxtTag.setText(mEquipData.getmPkiTag());

            // Make and model are cleared when empty, so no text from an earlier setContent call
            // remains in the view.
            mTxtMake.setText(!StrUtil.isEmpty(mEquipData.getmMfg()) ? mEquipData.getmMfg() + " " : StrUtil.EMPTYSTRING);
            mTxtModel.setText(!StrUtil.isEmpty(mEquipData.getModel()) ? mEquipData.getModel() : StrUtil.EMPTYSTRING);


        } else if (mEquipmentSummary != null) {
            mTxtTag.setText(mEquipmentSummary.getTag());

            // Same rule as the EquipmentData branch: the make gets a trailing space to separate it
            // from the model, so make "M" and model "X1" become "M " and "X1".
            mTxtMake.setText(!StrUtil.isEmpty(mEquipmentSummary.getMFG()) ? mEquipmentSummary.getMFG() + " " : StrUtil.EMPTYSTRING);
            mTxtModel.setText(!StrUtil.isEmpty(mEquipmentSummary.getModel()) ? mEquipmentSummary.getModel() : StrUtil.EMPTYSTRING);
        } else {
            mTxtNickname.setText(R.string.new_request_no_equipment_label);
            mTxtTag.setText(StrUtil.EMPTYSTRING);
            mTxtMake.setText(StrUtil.EMPTYSTRING);
            mTxtModel.setText(StrUtil.EMPTYSTRING);
            
            mTxtTabLabel.setVisibility(View.GONE);
            mImgBtExpand.setVisibility(View.GONE);

            return;
        }

        mImgBtExpand.setVisibility(View.VISIBLE);
        mTxtTabLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the views of the popup layout; this is called only once, when the popup is first
     * built.
     */
    private void setUpTagBrief(View view) {
        mLayoutBriefBackground = (LinearLayout) view.findViewById(R.id.tag_detail_breif_background);

        mTxtType = (TextView) view.findViewById(R.id.textview_device_type);

        mTxtSerialNum = (TextView) view.findViewById(R.id.textview_serial_num);

        mTxtLocation = (TextView) view.findViewById(R.id.textview_location);

        mTxtCostCenter = (TextView) view.findViewById(R.id.textview_cost_center);

        mTxtDept = (TextView) view.findViewById(R.id.textview_dept);

        mLayoutType = (LinearLayout) view.findViewById(R.id.layout_device_type);
        mLayoutSerialNum = (LinearLayout) view.findViewById(R.id.layout_serial_num);
        mLayoutLocation = (LinearLayout) view.findViewById(R.id.layout_location);
        mLayoutCostCenter = (LinearLayout) view.findViewById(R.id.layout_cost_center);
        mLayoutDept = (LinearLayout) view.findViewById(R.id.layout_dept);

        // Tapping the popup's background closes it, which also runs the dismiss listener that
        // resets the arrow and the flag.
        mLayoutBriefBackground.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                mTagBriefPopup.dismiss();
            }

        });
    }
    
    /**
     * Each detail row is hidden when its value is empty and shown otherwise. This runs each time
     * the popup is shown, so the rows reflect the latest setContent call.
     */
    private void setUpTagBriefContent() { 

        String mDevType = StrUtil.EMPTYSTRING;
        if (mEquipData != null) {
            // Only the EquipmentData device type is trimmed, so a whitespace-only value there
            // hides the row; a summary value is used exactly as returned.
            mDevType = mEquipData.getDeviceType().trim();
        } else if (mEquipmentSummary !=null) {
            mDevType = mEquipmentSummary.getDeviceType();
        }
        if (!StrUtil.isEmpty(mDevType)) {
            mTxtType.setText(mDevType);
            mLayoutType.setVisibility(View.VISIBLE);
        } else {
            mLayoutType.setVisibility(View.GONE);
        }

        String mSerial = StrUtil.EMPTYSTRING;
        if (mEquipData !=null) {
            mSerial = mEquipData.getSerial();
        } else if (mEquipmentSummary !=null) {
            mSerial = mEquipmentSummary.getSerial();
        }
        if (!StrUtil.isEmpty(mSerial)) {
            mTxtSerialNum.setText(mSerial);
            mLayoutSerialNum.setVisibility(View.VISIBLE);
        } else {
            mLayoutSerialNum.setVisibility(View.GONE);
        }

        String mLocation = StrUtil.EMPTYSTRING;
        if (mEquipData !=null) {
            mLocation = mEquipData.getLocationName();
        } else if (mEquipmentSummary !=null){
            mLocation = mEquipmentSummary.getLocation();
        } 
        if (!StrUtil.isEmpty(mLocation)) {
            mTxtLocation.setText(mLocation);
            mLayoutLocation.setVisibility(View.VISIBLE);
        } else {
            mLayoutLocation.setVisibility(View.GONE);
        }

        String mCostCenter = StrUtil.EMPTYSTRING;
        if (mEquipData !=null) {
            mCostCenter = mEquipData.getmCostCenter();
        } else if (mEquipmentSummary !=null) {
            mCostCenter = mEquipmentSummary.getCostCenter();
        } 
        if (!StrUtil.isEmpty(mCostCenter)) {
            mTxtCostCenter.setText(mCostCenter);
            mLayoutCostCenter.setVisibility(View.VISIBLE);
        } else {
            mLayoutCostCenter.setVisibility(View.GONE);
        }

        String mDept = StrUtil.EMPTYSTRING;
        if (mEquipData !=null) {
            mDept = mEquipData.getDepartment();
        } else if (mEquipmentSummary !=null) {
            mDept = mEquipmentSummary.getDepartment();
        }
        if (!StrUtil.isEmpty(mDept)) {
            mTxtDept.setText(mDept);
            mLayoutDept.setVisibility(View.VISIBLE);
        } else {
            mLayoutDept.setVisibility(View.GONE);
        }

    }

    /**
     * Inflates the header without a parent and adds it as this frame's child. Both the info
     * container and the expand button route their clicks to this view's onClick.
     */
    private void setUpTagBriefHeader(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View wrappedView = layoutInflater.inflate(R.layout.expandable_tag_details_brief,
                null, false);
        mLayoutBriefHeader = (LinearLayout) wrappedView.findViewById(R.id.upcoming_history_tag_info);
        
        mEquipmentInfoContainer = (LinearLayout) wrappedView.findViewById(R.id.relative_layout_outer);
        mEquipmentInfoContainer.setOnClickListener(this);
        
        mTxtNickname = (TextView) wrappedView.findViewById(R.id.textview_nick_name);
        mTxtMake = (TextView) wrappedView.findViewById(R.id.textview_make);
        mTxtModel = (TextView) wrappedView.findViewById(R.id.textview_model);
        mTxtTag = (TextView) wrappedView.findViewById(R.id.textview_device_tag);
        mTxtTabLabel = (TextView) wrappedView.findViewById(R.id.textview_tag);
        mImgBtExpand = (ImageButton) wrappedView.findViewById(R.id.image_button_expand);
        mImgBtExpand.setOnClickListener(this);

        addView(wrappedView);
    }

    private void showExpandedWindow() {
        // The popup is built once and reused; its contents are refreshed each time it is shown.
        if (mTagBriefPopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) MyApplication.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with the application context rather than the context passed to the
            // constructor.
            View popup = layoutInflater.inflate(R.layout.tag_details_breif_pop_up, null, false);

            setUpTagBrief(popup);

            // The popup is full width and as tall as its content.
            mTagBriefPopup = new PopupWindow(popup, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Every dismissal, whether from the background tap or from dismissPopupWindow,
            // restores the down arrow and clears isExpanded.
            mTagBriefPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mImgBtExpand.setImageResource(R.drawable.arrow_down);
                    isExpanded = false;
                }
            });
        }

        // The rows are refreshed on every show, so they follow the latest setContent even though
        // the popup itself is reused.
        setUpTagBriefContent();

        mTagBriefPopup.showAsDropDown(mImgBtExpand);

    }

    /**
     * Does nothing when the popup was never built or is already hidden.
     */
    public void dismissPopupWindow() {
        if (mTagBriefPopup != null && mTagBriefPopup.isShowing()) {
            mTagBriefPopup.dismiss();
        }
    }

    public void expandTagDetailBrief() {
        mImgBtExpand.setImageResource(R.drawable.arrow_up);

        // Showing is posted to the header's message queue, so the popup opens on a later pass of
        // the UI thread rather than inside the click. isExpanded is set to true right away, below,
        // before the popup appears.
        mLayoutBriefHeader.post(new Runnable() {
            @Override
            public void run() {
                showExpandedWindow();
            }
        });

        isExpanded = true;
    }

    public boolean isExpanded() {
        return isExpanded;
    }
    
    /**
     * Sets only the flag; the arrow icon and the popup are left as they are.
     */
    public void setExpandState(boolean isExpand) {
        isExpanded = isExpand;
    }

    @Override
    public void onClick(View v) {
        if (v == mImgBtExpand) {
        // When collapsed, a click requests the popup.
        if (!isExpanded) {
            expandTagDetailBrief();
        } else {
            // With the flag set but no popup built yet, there is nothing to dismiss, so the arrow
            // and flag are reset directly. Otherwise the dismiss listener does that.
            if (mTagBriefPopup != null) {
                dismissPopupWindow();
            } else {
                mImgBtExpand.setImageResource(R.drawable.arrow_down);
                isExpanded = false;
            }
        }
        }
        else if (v == mEquipmentInfoContainer) {
            // Clicks on the info container are dropped when no listener is set.
            if (mOnClickNickNameListener != null) {
                mOnClickNickNameListener.onClickEquipmentInfo(v);
            }
        }
    }

    /**
     * Any earlier summary is kept, but mEquipData is checked first, so the new data is what shows.
     * Passing null falls back to that summary if one was set.
     */
    public void setContent(EquipmentData equipData, String nickname) {
        mEquipData = equipData;
        mNickName = nickname;
        setTagBriefHeaderContent();
    }
    
    /**
     * Clears mEquipData so the summary becomes the source for both the header and the popup.
     * Passing null here shows the no-equipment header.
     */
    public void setContent(EquipmentSummary equipData, String nickname) {
        mEquipmentSummary = equipData;
        mEquipData = null;
        mNickName = nickname;
        setTagBriefHeaderContent();
    }
    
    /**
     * Only one listener is held: a later call replaces it, and null stops the forwarding.
     */
    public void setOnClickNickNameListener(OnClickNickNameListener onClickNickNameListener) {
        mOnClickNickNameListener = onClickNickNameListener;
    }
}
