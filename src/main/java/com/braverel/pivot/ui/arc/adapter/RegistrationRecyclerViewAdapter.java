/*
 * Builds and binds a scrolling form that edits one ARCEquipmentDetail record in place.
 * getItemViewType maps each ItemBean id to one of four row layouts, and onCreateViewHolder
 * inflates them. onBindViewHolder fills each row from details, and shows the matching field of
 * ARCMainFragment.equipmentDataOld as an "initial" value. Free-text rows write back through
 * RegistrationTextWatcher, which updates details on each keystroke, raises the static
 * ARCMainActivity.isEdit flag and clears mandatory or email errors while lowering the first tab
 * badge count. Header rows flip per-section expand flags, and selectable rows clear or set fields
 * through delete buttons and switches. Every bind ends by dimming and disabling rows when the
 * request type, readOnly or userCantAccessEquipment says so.
 */
package com.braverel.pivot.ui.arc.adapter;

import android.Manifest;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.PermissionManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.keyboard.ABCKeyboard;
import com.braverel.pivot.common.keyboard.KeyboardManager;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.arc.ARCMainActivity;
import com.braverel.pivot.ui.arc.ARCMainFragment;
import com.braverel.pivot.ui.arc.common.ClearEditText;
import com.braverel.pivot.ui.arc.common.ItemBean;
import com.braverel.pivot.ui.arc.common.Utils;
import com.braverel.pivot.ui.arc.common.ViewHolder;
import com.braverel.pivot.ui.arc.fragment.RegistrationFragment;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemClickListener;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemLongClickListener;

import java.util.Date;
import java.util.List;

/**
 * Adapter state is split in two. The expand flags and isCopy apply to the whole list. The cached
 * widget fields point at whichever holder most recently bound a given id, so
 * RegistrationTextWatcher can clear an error on the visible row without looking it up by position.
 */
public class RegistrationRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row list as passed in, indexed by adapter position. Each item's id picks both the view type
     * and the branch that binds it, and its error flags are read at bind time and cleared by
     * notifyErrorItem and notifyErrorEmailItem.
     */
    private List<ItemBean> mItemBean;
    /**
     * Starts as the constructor's context but is replaced by the parent's context in
     * onCreateViewHolder, so string lookups after the first holder is created use the
     * RecyclerView's context.
     */
    private Context mContext;
    /**
     * The record being edited; the watcher, the delete buttons, the switches and the copy checkbox
     * all write into it or its getEquipmentDetails() object directly.
     */
    private ARCEquipmentDetail details;
    private RecyclerViewItemClickListener mItemClickListener;
    private RecyclerViewItemLongClickListener mItemLongClickListener;
    /**
     * One expand flag per header id (0 equipment, 9 section, 14 contacts, 22 location, 27
     * contract). All start true, so every section opens expanded. Rows pass their section's flag
     * to viewHolder.setVisibility when bound.
     */
    private boolean isExpandEquipment = true;
    private boolean isExpandSection = true;
    private boolean isExpandContacts = true;
    private boolean isExpandLocation = true;
    private boolean isExpandContract = true;
    /**
     * State of the copy checkbox on id 18, kept here rather than in the item so it survives
     * recycling; it starts unchecked on every new adapter.
     */
    private boolean isCopy = false;
    /**
     * Cached error-bearing layouts for ids 1, 4, 15, 16, 17 and 21. Each stays null until its row
     * has been bound once, and the watcher passes it to notifyErrorItem or notifyErrorEmailItem to
     * clear the error text.
     */
    private TextInputLayout pkiText;
    /**
     * Cached phone inputs for ids 16 and 20, assigned during bind so the watcher can put the
     * filtered phone string back into the field the user is typing in.
     */
    private ClearEditText endUserPhone;
    private ClearEditText labmanagerPhone;
    private TextInputLayout endUserText;
    private TextInputLayout endUserTextPhone;
    private TextInputLayout snText;
    private TextInputLayout endUserTextEmail;
    private TextInputLayout labUserTextEmail;
    /**
     * Used for two things: as the BaseFragment that receives camera permission requests, and as
     * the fragment that Utils.scanBarcode reports back to.
     */
    private Fragment fragment;
    /**
     * When true, the final step of every bind dims the row, disables its inputs and removes its
     * click listeners, whatever its id.
     */
    private boolean readOnly;
    /**
     * Like readOnly, but the location rows (ids 23 to 26) and the date row (id 30) stay editable;
     * the check sits at the end of onBindViewHolder.
     */
    private boolean userCantAccessEquipment;

    /**
     * Owner of the shared keyboardManager, which binding creates lazily and then uses to attach or
     * detach the custom ABC keyboard on text rows.
     */
    private ARCMainActivity activity;

    /**
     * Takes the host activity from the fragment, so the fragment must already be attached to an
     * ARCMainActivity; any other activity type makes the cast throw ClassCastException.
     */
    public RegistrationRecyclerViewAdapter(Context context, ARCEquipmentDetail details, List<ItemBean> mItemBean, Fragment fragment, boolean readOnly, boolean userCantAccessEquipment) {
        this.mItemBean = mItemBean;
        this.details = details;
        mContext = context;
        this.fragment = fragment;
        this.activity = (ARCMainActivity) fragment.getActivity();
        this.readOnly = readOnly;
        this.userCantAccessEquipment = userCantAccessEquipment;
    }

    /**
     * Shared setup for the plain text rows with ids 2, 35 and 36. It applies the section flag,
     * hides the mandatory marker, caps length at ASSETID_LIMIT with a matching counter, and fills
     * the text, using StrUtil.strNotNull so a null value never reaches setText.
     */
    private void generateNormalTextItem(ViewHolder viewHolder, boolean isExpand, String currentValue, String initialValue) {
        viewHolder.setVisibility(isExpand, viewHolder.itemView);
        viewHolder.isMandatory.setVisibility(View.INVISIBLE);
        // Counter and LengthFilter use the same limit, so typed or pasted text is cut at the cap
        // and the counter never shows more than its maximum.
        viewHolder.text_input_layout.setCounterMaxLength(RegistrationFragment.ASSETID_LIMIT);
        viewHolder.text_input_layout.setCounterEnabled(true);
        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegistrationFragment.ASSETID_LIMIT)});
        viewHolder.infomation_name.setText(StrUtil.strNotNull(currentValue));
        // The initial value shows only when the record asks for it, the request type is not 3 and
        // the old value is non-empty. With equipmentDataOld null the callers pass null, which
        // StrUtil.isEmpty treats as empty here, so the hint stays hidden.
        if (details.isShowInitialValue() && (details.getRequestType() != 3) && !StrUtil.isEmpty(initialValue)) {
            viewHolder.initival_value.setVisibility(View.VISIBLE);
            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + initialValue);
        } else {
            viewHolder.initival_value.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One row per ItemBean; headers, dividers and hidden rows all count, because collapsing a
        // section hides rows instead of removing them.
        return mItemBean.size();
    }

    // 1: text input, 4: section header, 5: selectable value, 7: divider line
    @Override
    public int getItemViewType(int position) {
        // Header ids 0, 9, 14, 22 and 27 match the five expand flags, and 2000 is the divider. Any
        // id not listed, including new ones, falls back to the text-input layout. For example, id
        // 17 returns 1 and id 23 returns 5.
        switch (mItemBean.get(position).getId()) {
            case 0:
            case 9:
            case 14:
            case 22:
            case 27:
                return 4;
            case 3:
            case 5:
            case 6:
            case 8:
            case 10:
            case 12:
            case 13:
            case 18:
            case 23:
            case 24:
            case 25:
            case 26:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 101:
                return 5;
            case 2000:
                return 7;
            default:
                return 1;

        }
    }

    /**
     * One instance per text-input holder, created in onCreateViewHolder. The position field is
     * repointed at each bind, so a recycled holder writes into the item it now shows, not the one
     * it showed before.
     */
    public class RegistrationTextWatcher implements TextWatcher {
        /**
         * Starts at 0, so until updatePosition runs this watcher reads and writes the first item.
         */
        private int position;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Values are trimmed before comparing and storing. A field that holds only spaces is
            // stored as empty, and text with surrounding spaces is stored without them even though
            // the EditText keeps them.
            String str = s.toString().trim();
            switch (mItemBean.get(position).getId()) {
                case 2:
                    // The equality check also covers binding: setText with the stored value fires
                    // this watcher, finds no change and leaves isEdit alone. A changed value is
                    // stored even when empty, but isEdit is raised only when the new value is
                    // non-empty.
                    if (!str.equals(details.getEquipmentDetails().getmAssetId())) {
                        details.getEquipmentDetails().setmAssetId(str);
                        if (details.getEquipmentDetails().getmAssetId() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmAssetId())) {
                        } else {
                            ARCMainActivity.isEdit = true;
                        }
                    }
                    break;
                case 4:
                    if (!str.equals(details.getEquipmentDetails().getSerial())) {
                        details.getEquipmentDetails().setSerial(str);
                        if (details.getEquipmentDetails().getSerial() == null || TextUtils.isEmpty(details.getEquipmentDetails().getSerial())) {
                        } else {
                            ARCMainActivity.isEdit = true;
                        }
                    }
                    // The mandatory error is re-checked on every keystroke, whether or not the
                    // value changed, so a field refilled with its old text still loses its error.
                    notifyErrorItem(position, str, snText);
                    break;
                case 1:
                    if (!str.equals(details.getEquipmentDetails().getmPkiTag())) {
                        details.getEquipmentDetails().setPkiTag(str);
                        if (details.getEquipmentDetails().getmPkiTag() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmPkiTag())) {
                        } else {
                            ARCMainActivity.isEdit = true;
                        }
                    }
                    notifyErrorItem(position, str, pkiText);
                    break;
                case 7:
                    if (!str.equals(details.getEquipmentDetails().getDeviceType())) {
                        details.getEquipmentDetails().setDeviceType(str);
                        if (details.getEquipmentDetails().getDeviceType() == null || TextUtils.isEmpty(details.getEquipmentDetails().getDeviceType())) {
                        } else {
                            ARCMainActivity.isEdit = true;
                        }
                    }
                    break;
                // The contact name follows the same store-then-flag pattern and then clears its
                // mandatory error through the cached endUserText layout.
                case 15:
                    if (!str.equals(details.getEquipmentDetails().getContactName())) {
                        details.getEquipmentDetails().setContactName(str);
                        if (details.getEquipmentDetails().getContactName() == null || TextUtils.isEmpty(details.getEquipmentDetails().getContactName())) {
                        } else {
                            ARCMainActivity.isEdit = true;
                        }
                    }
                    notifyErrorItem(position, str, endUserText);
                    break;
                // User group, RFID tag and protocol id (ids 11, 35 and 36) only store the value
                // and raise isEdit; none of them has an error check here.
                case 11:
                    if (!str.equals(details.getEquipmentDetails().getUserGroupId())) {
                        details.getEquipmentDetails().setUserGroupId(str);
                        if (details.getEquipmentDetails().getUserGroupId() == null || TextUtils.isEmpty(details.getEquipmentDetails().getUserGroupId())) {
                        } else {
                            ARCMainActivity.isEdit = true;
                        }
                    }
                    break;
                case 35:
                    if (!str.equals(details.getEquipmentDetails().getmRFIDTag())) {
                        details.getEquipmentDetails().setmRFIDTag(str);
                        if (details.getEquipmentDetails().getmRFIDTag() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmRFIDTag())) {
                        } else {
                            ARCMainActivity.isEdit = true;
                        }
                    }
                    break;
                case 36:
                    if (!str.equals(details.getEquipmentDetails().getIpvProtocolId())) {
                        details.getEquipmentDetails().setIpvProtocolId(str);
                        if (details.getEquipmentDetails().getIpvProtocolId() == null || TextUtils.isEmpty(details.getEquipmentDetails().getIpvProtocolId())) {
                        } else {
                            ARCMainActivity.isEdit = true;
                        }
                    }
                    break;
                case 16:
                    if (!str.equals(details.getEquipmentDetails().getContactPhone())) {
                        // The stored phone is the filtered form of the text, while the comparison
                        // above uses the raw text. As a result, input whose filtered form matches
                        // the stored value is still written again.
                        details.getEquipmentDetails().setContactPhone(Utils.stringFilterPhone(str));
                        if (details.getEquipmentDetails().getContactPhone() == null || TextUtils.isEmpty(details.getEquipmentDetails().getContactPhone())) {
                        } else {
                            ARCMainActivity.isEdit = true;
                        }
                    }
                    // The mandatory check uses the filtered string, so the error clears only when
                    // something survives Utils.stringFilterPhone.
                    notifyErrorItem(position, Utils.stringFilterPhone(str), endUserTextPhone);
                    // When filtering changed the text, the field is rewritten and the cursor moved
                    // to its end. The rewrite fires this watcher again with the filtered text, and
                    // this check stops any further rewrite once the text already equals its
                    // filtered form.
                    if (endUserPhone != null && !str.equals(Utils.stringFilterPhone(str))) {
                        endUserPhone.setText(Utils.stringFilterPhone(str));
                        endUserPhone.setSelection(Utils.stringFilterPhone(str).length());
                    }
                    break;
                case 17:
                    if (!str.equals(details.getEquipmentDetails().getContactEmail())) {
                        details.getEquipmentDetails().setContactEmail(str);
                        if (details.getEquipmentDetails().getContactEmail() == null || TextUtils.isEmpty(details.getEquipmentDetails().getContactEmail())) {
                        } else {
                            ARCMainActivity.isEdit = true;
                        }
                    }
                    // The contact email runs two independent checks: the mandatory check clears
                    // when the text is non-empty, and the format check clears when Utils.isEmail
                    // accepts it. Each check lowers the badge once for its own flag.
                    notifyErrorItem(position, str, endUserTextEmail);
                    notifyErrorEmailItem(position, str, endUserTextEmail);
                    break;
                case 19:
                    if (!str.equals(details.getEquipmentDetails().getmLabManager())) {
                        details.getEquipmentDetails().setmLabManager(str);
                        if (details.getEquipmentDetails().getmLabManager() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmLabManager())) {
                        } else {
                            ARCMainActivity.isEdit = true;
                        }
                    }
                    break;
                case 20:
                    if (!str.equals(details.getEquipmentDetails().getmLabManagerPhone())) {
                        // The lab manager phone is filtered and rewritten the same way as id 16,
                        // but it has no error layout and no mandatory check.
                        details.getEquipmentDetails().setmLabManagerPhone(Utils.stringFilterPhone(str));
                        if (details.getEquipmentDetails().getmLabManagerPhone() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmLabManagerPhone())) {
                        } else {
                            ARCMainActivity.isEdit = true;
                        }
                    }
                    if (labmanagerPhone != null && !str.equals(Utils.stringFilterPhone(str))) {
                        labmanagerPhone.setText(Utils.stringFilterPhone(str));
                        labmanagerPhone.setSelection(Utils.stringFilterPhone(str).length());
                    }
                    break;
                case 21:
                    if (!str.equals(details.getEquipmentDetails().getmLabManagerEmail())) {
                        details.getEquipmentDetails().setmLabManagerEmail(str);
                        if (details.getEquipmentDetails().getmLabManagerEmail() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmLabManagerEmail())) {
                        } else {
                            ARCMainActivity.isEdit = true;
                        }
                    }
                    // The lab manager email only has a format check, matching its bind branch,
                    // which shows the email error but never a mandatory error.
                    notifyErrorEmailItem(position, str, labUserTextEmail);
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        public void updatePosition(int position) {
            this.position = position;
        }
    }

    /**
     * Only clears the email error; it never sets it. Once the item's flag is false, later calls do
     * nothing, so each flagged item lowers the badge at most once. For example, a badge count of 3
     * becomes 2 after the first valid email, and stays 2 on further keystrokes.
     */
    public void notifyErrorEmailItem(int position, String text, TextInputLayout text_input_layout) {
        if (mItemBean.get(position).isErrorEmail()) {
            if (Utils.isEmail(text)) {
                mItemBean.get(position).setErrorEmail(false);
                // Badge index 0 is the count adjusted here. setUpTabBadge redraws it from
                // ARCMainFragment.mBadgeCountList after the decrement, so the order of these two
                // calls matters.
                ARCMainFragment.mBadgeCountList.set(0, ARCMainFragment.mBadgeCountList.get(0) - 1);
                ARCMainFragment.arcMainFragment.setUpTabBadge();
                // The layout passed in is the cached one for this id. If that row has not been
                // bound yet it is null, and clearing its error would fail after the flag and badge
                // were already changed.
                text_input_layout.setError(null);
            }
        }
    }

    /**
     * Clears a mandatory error once the text is non-empty, then lowers badge 0 and redraws it.
     * Emptying the field again does not bring the error back here; that happens only when
     * something else sets the item's flag.
     */
    public void notifyErrorItem(int position, String text, TextInputLayout text_input_layout) {
        if (mItemBean.get(position).isErrorMandatory()) {
            if (!TextUtils.isEmpty(text)) {
                mItemBean.get(position).setErrorMandatory(false);
                ARCMainFragment.mBadgeCountList.set(0, ARCMainFragment.mBadgeCountList.get(0) - 1);
                ARCMainFragment.arcMainFragment.setUpTabBadge();
                text_input_layout.setError(null);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder built in onCreateViewHolder is the project's ViewHolder, so the cast holds
        // for all four view types.
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Type 7 (divider) has no branch here; such rows only pass through the read-only gate at
        // the end of this method.
        switch (getItemViewType(position)) {
            case 1:
                // Holders are recycled across ids. Each text row therefore first restores title,
                // visibility, full alpha, enabled state and a cleared error, undoing whatever a
                // previous id, request type 3 or the read-only gate had set.
                viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                viewHolder.text_input_layout.setVisibility(View.VISIBLE);
                viewHolder.infomation_name.setVisibility(View.VISIBLE);
                viewHolder.itemView.setAlpha(1.0f);
                viewHolder.text_input_layout.setEnabled(true);
                viewHolder.infomation_name.setEnabled(true);
                viewHolder.text_input_layout.setError(null);
                // The position must be updated before any setText below. Setting the text fires
                // the watcher, which would otherwise write the bound value into the item this
                // holder showed before.
                viewHolder.mRegistrationTextWatcher.updatePosition(position);
                // Resets the input type to plain text; the phone and tag branches below override
                // it for their ids.
                viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_TEXT);
                // Created lazily on the activity, so every row and adapter sharing that activity
                // uses one KeyboardManager.
                if (activity.keyboardManager == null) {
                    activity.keyboardManager = new KeyboardManager(activity);
                }
                // Detaches any custom keyboard left over from a previous bind. Only ids 1, 2, 4
                // and 35 attach the ABC keyboard again below, so other ids get the system
                // keyboard.
                activity.keyboardManager.removeKeyBoardFromEditor(viewHolder.infomation_name);
                // Focus gained asks KeyboardManager to use the system soft keyboard and then
                // forces the input method to show. Focus lost makes the same KeyboardManager call
                // without forcing.
                viewHolder.infomation_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {

                            KeyboardManager.showSystemSoftKeyboard((EditText) v);
                            InputMethodManager imm =
                                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                        } else {
                            KeyboardManager.showSystemSoftKeyboard((EditText) v);
                        }
                    }
                });
                // Asset id, serial and id 1 suppress the IME action and handle it themselves: the
                // system keyboard is hidden and the custom keyboard shown. Returning true consumes
                // the action. Every other id clears the listener so a recycled holder does not
                // keep this behaviour.
                if (mItemBean.get(position).getId() == 1 || mItemBean.get(position).getId() == 2 || mItemBean.get(position).getId() == 4) {
                    viewHolder.infomation_name.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    viewHolder.infomation_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            InputMethodManager imm =
                                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (null != imm) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                            activity.keyboardManager.showSoftKeyboard(viewHolder.infomation_name);
                            return true;
                        }

                    });
                } else {
                    viewHolder.infomation_name.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
                    viewHolder.infomation_name.setOnEditorActionListener(null);
                }
                switch (mItemBean.get(position).getId()) {
                    case 2:
                        // Asset id row: equipmentDataOld is null-checked here, so with no old
                        // record the initial-value line stays hidden.
                        generateNormalTextItem(viewHolder, isExpandEquipment, details.getEquipmentDetails().getmAssetId(), ARCMainFragment.equipmentDataOld == null ? null :
                                ARCMainFragment.equipmentDataOld.getmAssetId());
                        viewHolder.carema_layout.setVisibility(View.VISIBLE);
                        // Camera button: without camera permission it asks the fragment for it
                        // with code 2; with permission it starts a barcode scan with the same code
                        // 2. Ids 4, 1 and 35 use codes 4, 0 and 8 in the same way.
                        viewHolder.carema_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!PermissionManager.hasCameraPermission(mContext)) {
                                    PermissionManager.requestPermission((BaseFragment) fragment, 2, R.string.tag_search_camera_permission_denied, Manifest.permission.CAMERA);
                                } else {
                                    Utils.scanBarcode(mContext, fragment, 2);
                                }
                            }
                        });
                        // Attaches the ABC keyboard and sets plain text with visible-password and
                        // no-suggestions flags, which asks the system IME not to offer suggestions
                        // for this field.
                        activity.keyboardManager.bindToEditor(viewHolder.infomation_name, new ABCKeyboard(activity, R.xml.keyboard_abc));
                        viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        break;
                    // The serial is mandatory unless the request type is 3. Its limit is SN_LIMIT
                    // rather than ASSETID_LIMIT, and a null or empty serial is shown as an empty
                    // field.
                    case 4:
                        if (details.getRequestType() != 3) {
                            viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.isMandatory.setVisibility(View.INVISIBLE);
                        }
                        viewHolder.setVisibility(isExpandEquipment, viewHolder.itemView);
                        viewHolder.text_input_layout.setCounterMaxLength(RegistrationFragment.SN_LIMIT);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegistrationFragment.SN_LIMIT)});
                        if (!TextUtils.isEmpty(details.getEquipmentDetails().getSerial())) {
                            viewHolder.infomation_name.setText(details.getEquipmentDetails().getSerial());
                        } else {
                            viewHolder.infomation_name.setText("");
                        }
                        viewHolder.carema_layout.setVisibility(View.VISIBLE);
                        viewHolder.carema_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!PermissionManager.hasCameraPermission(mContext)) {
                                    PermissionManager.requestPermission((BaseFragment) fragment, 4, R.string.tag_search_camera_permission_denied, Manifest.permission.CAMERA);
                                } else {
                                    Utils.scanBarcode(mContext, fragment, 4);
                                }
                            }
                        });
                        // Caches this layout before setting the error, so the watcher clears the
                        // error on the same view that displays it.
                        snText = viewHolder.text_input_layout;
                        if (mItemBean.get(position).isErrorMandatory()) {
                            snText.setError(mContext.getString(R.string.mandatory));
                        }
                        // The serial's initial value follows the same rule as
                        // generateNormalTextItem, but it reads equipmentDataOld directly, so this
                        // branch needs that object to be set.
                        if (details.isShowInitialValue() && (details.getRequestType() != 3) && ARCMainFragment.equipmentDataOld.getSerial() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getSerial())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getSerial());
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        activity.keyboardManager.bindToEditor(viewHolder.infomation_name, new ABCKeyboard(activity, R.xml.keyboard_abc));
                        viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        break;
                    // The contact name always shows the mandatory marker, is capped at 50
                    // characters, and shows its initial value whatever the request type, unlike
                    // the equipment rows above.
                    case 15:
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        viewHolder.setVisibility(isExpandContacts, viewHolder.itemView);
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        viewHolder.text_input_layout.setCounterMaxLength(50);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                        if (!TextUtils.isEmpty(details.getEquipmentDetails().getContactName())) {
                            viewHolder.infomation_name.setText(details.getEquipmentDetails().getContactName());
                        } else {
                            viewHolder.infomation_name.setText("");
                        }
                        endUserText = viewHolder.text_input_layout;
                        if (mItemBean.get(position).isErrorMandatory()) {
                            endUserText.setError(mContext.getString(R.string.mandatory));
                        }
                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getContactName() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getContactName())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getContactName());
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    case 16:
                        viewHolder.isMandatory.setVisibility(View.INVISIBLE);
                        viewHolder.setVisibility(isExpandContacts, viewHolder.itemView);
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        // Cached before setText, so when binding fires the watcher, any phone
                        // rewrite goes to this holder's field.
                        endUserPhone = viewHolder.infomation_name;
                        viewHolder.text_input_layout.setCounterMaxLength(20);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        // Phone input type with a 20-character cap; the stored value is still
                        // passed through the phone filter on every change.
                        viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_PHONE);
                        if (!TextUtils.isEmpty(details.getEquipmentDetails().getContactPhone())) {
                            viewHolder.infomation_name.setText(details.getEquipmentDetails().getContactPhone());
                        } else {
                            viewHolder.infomation_name.setText("");
                        }
                        endUserTextPhone = viewHolder.text_input_layout;
                        if (mItemBean.get(position).isErrorMandatory()) {
                            endUserTextPhone.setError(mContext.getString(R.string.mandatory));
                        }
                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getContactPhone() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getContactPhone())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getContactPhone());
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    // Id 11 belongs to the section group (isExpandSection), is capped at 30
                    // characters, and shows its initial value without checking the request type.
                    case 11:
                        viewHolder.setVisibility(isExpandSection, viewHolder.itemView);
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        viewHolder.isMandatory.setVisibility(View.INVISIBLE);
                        viewHolder.text_input_layout.setCounterMaxLength(30);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                        if (!TextUtils.isEmpty(details.getEquipmentDetails().getUserGroupId())) {
                            viewHolder.infomation_name.setText(details.getEquipmentDetails().getUserGroupId());
                        } else {
                            viewHolder.infomation_name.setText("");
                        }
                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getUserGroupId() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getUserGroupId())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getUserGroupId());
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    // Id 7 sits in the equipment group, is capped at 30 characters, and hides its
                    // initial value when the request type is 3.
                    case 7:
                        viewHolder.setVisibility(isExpandEquipment, viewHolder.itemView);
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        viewHolder.isMandatory.setVisibility(View.INVISIBLE);
                        viewHolder.text_input_layout.setCounterMaxLength(30);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                        if (!TextUtils.isEmpty(details.getEquipmentDetails().getDeviceType())) {
                            viewHolder.infomation_name.setText(details.getEquipmentDetails().getDeviceType());
                        } else {
                            viewHolder.infomation_name.setText("");
                        }
                        if (details.isShowInitialValue() && (details.getRequestType() != 3) && ARCMainFragment.equipmentDataOld.getDeviceType() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getDeviceType())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getDeviceType());
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        // Id 1 shows the mandatory marker only for request type 2, while serial
                        // (id 4) shows it for every type except 3.
                        if ((details.getRequestType() == 2)) {
                            viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.isMandatory.setVisibility(View.INVISIBLE);
                        }
                        viewHolder.setVisibility(isExpandEquipment, viewHolder.itemView);
                        viewHolder.text_input_layout.setCounterMaxLength(RegistrationFragment.PKITAG_LIMIT);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegistrationFragment.PKITAG_LIMIT)});
                        if (!TextUtils.isEmpty(details.getEquipmentDetails().getmPkiTag())) {
                            viewHolder.infomation_name.setText(details.getEquipmentDetails().getmPkiTag());
                        } else {
                            viewHolder.infomation_name.setText("");
                        }
                        viewHolder.carema_layout.setVisibility(View.VISIBLE);
                        // Cached for the watcher, which clears this row's mandatory error through
                        // pkiText.
                        pkiText = viewHolder.text_input_layout;
                        activity.keyboardManager.bindToEditor(viewHolder.infomation_name, new ABCKeyboard(activity, R.xml.keyboard_abc));
                        viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        viewHolder.carema_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!PermissionManager.hasCameraPermission(mContext)) {
                                    PermissionManager.requestPermission((BaseFragment) fragment, 0, R.string.tag_search_camera_permission_denied, Manifest.permission.CAMERA);
                                } else {
                                    Utils.scanBarcode(mContext, fragment, 0);
                                }
                            }
                        });
                        if (mItemBean.get(position).isErrorMandatory()) {
                            pkiText.setError(mContext.getString(R.string.mandatory));
                        }
                        if (details.isShowInitialValue() && (details.getRequestType() != 3) && ARCMainFragment.equipmentDataOld.getmPkiTag() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getmPkiTag())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getmPkiTag());
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        // For request type 2, users who are not PE-only see this row dimmed and
                        // disabled, and it loses its camera button and initial value. This runs
                        // after the setup above, so it overrides it; the else branch restores the
                        // enabled look for a recycled holder.
                        if (details.getRequestType() == 2 && !UserManager.getInstance().isPEOnly()) {
                            viewHolder.itemView.setAlpha(0.45f);
                            if (viewHolder.initival_value != null) {
                                viewHolder.initival_value.setVisibility(View.GONE);
                            }
                            if (viewHolder.carema_layout != null) {
                                viewHolder.carema_layout.setVisibility(View.GONE);
                            }
                            viewHolder.text_input_layout.setEnabled(false);
                            viewHolder.infomation_name.setEnabled(false);
                            viewHolder.text_input_layout.setCounterEnabled(false);
                        } else {
                            viewHolder.itemView.setAlpha(1.0f);
                            viewHolder.text_input_layout.setEnabled(true);
                            viewHolder.infomation_name.setEnabled(true);
                            viewHolder.text_input_layout.setCounterEnabled(true);
                        }
                        break;
                    // The lab manager name mirrors the contact name, with a 50-character cap, but
                    // it has no mandatory marker or error display.
                    case 19:
                        viewHolder.setVisibility(isExpandContacts, viewHolder.itemView);
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        viewHolder.isMandatory.setVisibility(View.INVISIBLE);
                        viewHolder.text_input_layout.setCounterMaxLength(50);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                        if (!TextUtils.isEmpty(details.getEquipmentDetails().getmLabManager())) {
                            viewHolder.infomation_name.setText(details.getEquipmentDetails().getmLabManager());
                        } else {
                            viewHolder.infomation_name.setText("");
                        }
                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getmLabManager() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getmLabManager())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getmLabManager());
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    case 20:
                        viewHolder.setVisibility(isExpandContacts, viewHolder.itemView);
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        viewHolder.isMandatory.setVisibility(View.INVISIBLE);
                        // Cached so the watcher can put the filtered text back into this field;
                        // the phone input type is set on the same view.
                        labmanagerPhone = viewHolder.infomation_name;
                        labmanagerPhone.setInputType(InputType.TYPE_CLASS_PHONE);
                        viewHolder.text_input_layout.setCounterMaxLength(20);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                        if (!TextUtils.isEmpty(details.getEquipmentDetails().getmLabManagerPhone())) {
                            viewHolder.infomation_name.setText(details.getEquipmentDetails().getmLabManagerPhone());
                        } else {
                            viewHolder.infomation_name.setText("");
                        }
                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getmLabManagerPhone() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getmLabManagerPhone())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getmLabManagerPhone());
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    case 17:
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        viewHolder.setVisibility(isExpandContacts, viewHolder.itemView);
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        // Both emails allow 60 characters. On the contact email, the email-format
                        // error is set after the mandatory error, so when both flags are true the
                        // format message is the one shown.
                        viewHolder.text_input_layout.setCounterMaxLength(60);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
                        if (!TextUtils.isEmpty(details.getEquipmentDetails().getContactEmail())) {
                            viewHolder.infomation_name.setText(details.getEquipmentDetails().getContactEmail());
                        } else {
                            viewHolder.infomation_name.setText("");
                        }
                        endUserTextEmail = viewHolder.text_input_layout;
                        if (mItemBean.get(position).isErrorMandatory()) {
                            endUserTextEmail.setError(mContext.getString(R.string.mandatory));
                        }
                        if (mItemBean.get(position).isErrorEmail()) {
                            endUserTextEmail.setError(mContext.getString(R.string.forget_password_email_input_error_prompt));
                        }
                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getContactEmail() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getContactEmail())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getContactEmail());
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    case 21:
                        viewHolder.setVisibility(isExpandContacts, viewHolder.itemView);
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        viewHolder.isMandatory.setVisibility(View.INVISIBLE);
                        viewHolder.text_input_layout.setCounterMaxLength(60);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
                        if (!TextUtils.isEmpty(details.getEquipmentDetails().getmLabManagerEmail())) {
                            viewHolder.infomation_name.setText(details.getEquipmentDetails().getmLabManagerEmail());
                        } else {
                            viewHolder.infomation_name.setText("");
                        }
                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getmLabManagerEmail() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getmLabManagerEmail())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getmLabManagerEmail());
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        // The lab manager email caches its layout after setting the text, so the
                        // watcher triggered by that setText uses the layout from the previous bind
                        // until this line runs.
                        labUserTextEmail = viewHolder.text_input_layout;
                        if (mItemBean.get(position).isErrorEmail()) {
                            labUserTextEmail.setError(mContext.getString(R.string.forget_password_email_input_error_prompt));
                        }
                        break;
                    case 35:
                        // RFID row: it shares the asset id setup, gets camera code 8 and the ABC
                        // keyboard, but is not in the IME-action list above.
                        generateNormalTextItem(viewHolder, isExpandEquipment, details.getEquipmentDetails().getmRFIDTag(), ARCMainFragment.equipmentDataOld == null ? null :
                                ARCMainFragment.equipmentDataOld.getmRFIDTag());
                        viewHolder.carema_layout.setVisibility(View.VISIBLE);
                        viewHolder.carema_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!PermissionManager.hasCameraPermission(mContext)) {
                                    PermissionManager.requestPermission((BaseFragment) fragment, 8, R.string.tag_search_camera_permission_denied, Manifest.permission.CAMERA);
                                } else {
                                    Utils.scanBarcode(mContext, fragment, 8);
                                }
                            }
                        });
                        activity.keyboardManager.bindToEditor(viewHolder.infomation_name, new ABCKeyboard(activity, R.xml.keyboard_abc));
                        viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        break;
                    case 36:
                        // Protocol id row: the plain text setup in the section group, with no
                        // camera and the default keyboard.
                        generateNormalTextItem(viewHolder, isExpandSection, details.getEquipmentDetails().getIpvProtocolId(), ARCMainFragment.equipmentDataOld == null ? null :
                                ARCMainFragment.equipmentDataOld.getIpvProtocolId());
                        break;
                    default:
                        // Any other text id hides the camera button a recycled holder may still
                        // show.
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        break;
                }
                // Request type 3 is applied after the per-id branches, so it overrides every
                // enabled, counter and camera setting they made for text rows.
                if (details.getRequestType() == 3) {
                    viewHolder.itemView.setAlpha(0.45f);
                    viewHolder.text_input_layout.setEnabled(false);
                    viewHolder.infomation_name.setEnabled(false);
                    viewHolder.carema_layout.setEnabled(false);
                    viewHolder.carema_layout.setVisibility(View.GONE);
                    viewHolder.text_input_layout.setCounterEnabled(false);
                }
                break;
            case 4:
                // Header click: the item is looked up by getAdapterPosition at click time, not by
                // the bound position, so the listener stays correct if rows move.
                viewHolder.group_name.setText(mItemBean.get(position).getTitle());
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (mItemBean.get(viewHolder.getAdapterPosition()).getId()) {
                            case 0:
                                // notifyDataSetChanged only schedules a rebind on the next layout
                                // pass, so flipping the flag right after it still reaches the rows
                                // before they are bound again.
                                notifyDataSetChanged();
                                isExpandEquipment = !isExpandEquipment;
                                break;
                            case 9:
                                notifyDataSetChanged();
                                isExpandSection = !isExpandSection;
                                break;
                            case 14:
                                notifyDataSetChanged();
                                isExpandContacts = !isExpandContacts;
                                break;
                            case 22:
                                notifyDataSetChanged();
                                isExpandLocation = !isExpandLocation;
                                break;
                            case 27:
                                notifyDataSetChanged();
                                isExpandContract = !isExpandContract;
                                break;
                        }
                    }
                });

                // The arrow and background show the current flag: collapsed gets the dropdown icon
                // on white, expanded gets the dropup icon on the section background.
                switch (mItemBean.get(position).getId()) {
                    case 0:
                        if (!isExpandEquipment) {
                            viewHolder.group_arrow.setImageResource(R.drawable.section_icon_dropdown);
                            viewHolder.itemView.setBackgroundResource(R.color.white);
                        } else {
                            viewHolder.group_arrow.setImageResource(R.drawable.section_icon_dropup);
                            viewHolder.itemView.setBackgroundResource(R.color.section_bg);
                        }
                        break;
                    case 9:
                        if (!isExpandSection) {
                            viewHolder.group_arrow.setImageResource(R.drawable.section_icon_dropdown);
                            viewHolder.itemView.setBackgroundResource(R.color.white);
                        } else {
                            viewHolder.group_arrow.setImageResource(R.drawable.section_icon_dropup);
                            viewHolder.itemView.setBackgroundResource(R.color.section_bg);
                        }
                        break;
                    case 14:
                        if (!isExpandContacts) {
                            viewHolder.group_arrow.setImageResource(R.drawable.section_icon_dropdown);
                            viewHolder.itemView.setBackgroundResource(R.color.white);
                        } else {
                            viewHolder.group_arrow.setImageResource(R.drawable.section_icon_dropup);
                            viewHolder.itemView.setBackgroundResource(R.color.section_bg);
                        }
                        break;
                    case 22:
                        if (!isExpandLocation) {
                            viewHolder.group_arrow.setImageResource(R.drawable.section_icon_dropdown);
                            viewHolder.itemView.setBackgroundResource(R.color.white);
                        } else {
                            viewHolder.group_arrow.setImageResource(R.drawable.section_icon_dropup);
                            viewHolder.itemView.setBackgroundResource(R.color.section_bg);
                        }
                        break;
                    case 27:
                        if (!isExpandContract) {
                            viewHolder.group_arrow.setImageResource(R.drawable.section_icon_dropdown);
                            viewHolder.itemView.setBackgroundResource(R.color.white);
                        } else {
                            viewHolder.group_arrow.setImageResource(R.drawable.section_icon_dropup);
                            viewHolder.itemView.setBackgroundResource(R.color.section_bg);
                        }
                        break;
                }
                break;
            case 5:
                // Selectable rows share one layout that can act as a value field, a switch row or
                // a link row. Every part that any id below toggles is first reset to the
                // value-field form.
                viewHolder.group_arrow.setVisibility(View.VISIBLE);
                viewHolder.group_switch.setVisibility(View.GONE);
                viewHolder.check_button.setVisibility(View.GONE);
                viewHolder.group_name.setVisibility(View.GONE);
                viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                viewHolder.text_input_layout.setVisibility(View.VISIBLE);
                viewHolder.infomation_name_single.setVisibility(View.VISIBLE);
                // The value cannot take focus or be typed into. It changes only through the item
                // click listener, the delete button, a switch or the copy checkbox.
                viewHolder.infomation_name_single.setFocusable(false);
                viewHolder.line.setVisibility(View.GONE);
                viewHolder.isMandatory.setVisibility(View.INVISIBLE);
                viewHolder.itemView.setAlpha(1.0f);
                viewHolder.infomation_name_single.setEnabled(true);
                viewHolder.text_input_layout.setError(null);
                // The delete button raises isEdit, clears the field or fields for this row's id,
                // then rebinds the whole list so arrows and delete buttons update. Clearing the
                // manufacturer (id 5) also clears the model, and both ids 5 and 6 ask the
                // registration fragment to clear material details.
                viewHolder.group_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ARCMainActivity.isEdit = true;
                        switch (mItemBean.get(viewHolder.getAdapterPosition()).getId()) {
                            case 3:
                                details.getEquipmentDetails().setmSystemId("");
                                break;
                            case 10:
                                details.getEquipmentDetails().setGxpDetail(null);
                                break;
                            case 5:
                                details.getEquipmentDetails().setMfg("");
                                details.getEquipmentDetails().setModel("");
                                ARCMainFragment.arcMainFragment.mRegistrationFragment.clearMaterialDetails();
                                break;
                            case 6:
                                details.getEquipmentDetails().setModel("");
                                ARCMainFragment.arcMainFragment.mRegistrationFragment.clearMaterialDetails();
                                break;
                            case 12:
                                details.getEquipmentDetails().setDepartment("");
                                break;
                            case 13:
                                details.getEquipmentDetails().setmCostCenter("");
                                break;
                            case 30:
                                // The date row stores a different field depending on request type:
                                // request type 1 clears the added-to date on the equipment, and
                                // any other type clears the record's effective date, matching the
                                // bind branch for id 30.
                                if (details.getRequestType() == 1) {
                                    details.getEquipmentDetails().setAddedToOSDate(null);
                                } else {
                                    details.setEffectiveDate(null);
                                }
                                break;
                            case 31:
                                details.setReplacedBy(null);
                                break;
                            case 33:
                                details.setInstrumentCondition(null);
                                break;
                            case 23:
                                details.getEquipmentDetails().setLocationId("");
                                details.getEquipmentDetails().setLocationName("");
                                break;
                            case 24:
                                details.getEquipmentDetails().setmBuilding("");
                                break;
                            case 25:
                                details.getEquipmentDetails().setmFloor("");
                                break;
                            case 26:
                                details.getEquipmentDetails().setRoom("");
                                break;
                        }
                        notifyDataSetChanged();
                    }
                });
                // A tap on the switch counts as an edit. The checked state itself is written by
                // the listener below.
                viewHolder.group_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARCMainActivity.isEdit = true;
                    }
                });
                // Attached before the setChecked calls for ids 8 and 32, so binding a recycled
                // switch whose state differs writes the model's own value back through this
                // listener.
                viewHolder.group_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        switch (mItemBean.get(viewHolder.getAdapterPosition()).getId()) {
                            case 32:
                                details.setHelpNeeded(isChecked);
                                break;
                            case 8:
                                details.getEquipmentDetails().setMaincomponent(isChecked);
                                break;
                        }
                    }
                });

                switch (mItemBean.get(position).getId()) {
                    case 5:
                        viewHolder.setVisibility(isExpandEquipment, viewHolder.itemView);
                        // Selectable rows follow one pattern: no value shows the arrow for
                        // picking, and a value shows the delete button instead.
                        if (details.getEquipmentDetails().getmMfg() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmMfg())) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText(details.getEquipmentDetails().getmMfg());
                        }
                        if (mItemBean.get(position).isErrorMandatory()) {
                            viewHolder.text_input_layout.setError(mContext.getString(R.string.mandatory));
                        } else {
                            viewHolder.text_input_layout.setError(null);
                        }
                        if (!(details.isShowInitialValue() && (details.getRequestType() != 3) && ARCMainFragment.equipmentDataOld.getmMfg() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getmMfg()))) {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        } else {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getmMfg());
                        }
                        // The manufacturer, model, department and cost center set the mandatory
                        // marker at the end of their branch, overriding the hidden marker set
                        // during the reset.
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        viewHolder.setVisibility(isExpandEquipment, viewHolder.itemView);
                        if (details.getEquipmentDetails().getModel() == null || TextUtils.isEmpty(details.getEquipmentDetails().getModel())) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText(details.getEquipmentDetails().getModel());
                        }
                        if (mItemBean.get(position).isErrorMandatory()) {
                            viewHolder.text_input_layout.setError(mContext.getString(R.string.mandatory));
                        } else {
                            viewHolder.text_input_layout.setError(null);
                        }
                        if (!(details.isShowInitialValue() && (details.getRequestType() != 3) && ARCMainFragment.equipmentDataOld.getModel() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getModel()))) {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        } else {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getModel());
                        }
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        break;
                    // The system id has no mandatory marker and no error display; it only shows
                    // its value and initial value.
                    case 3:
                        viewHolder.setVisibility(isExpandEquipment, viewHolder.itemView);
                        viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                        if (details.getEquipmentDetails().getmSystemId() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmSystemId())) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText(details.getEquipmentDetails().getmSystemId());
                        }
                        if (!(details.isShowInitialValue() && (details.getRequestType() != 3) && ARCMainFragment.equipmentDataOld.getmSystemId() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getmSystemId()))) {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        } else {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getmSystemId());
                        }
                        break;
                    // Nickname row: getEquipmentDetails is null-checked before the nickname is
                    // read, and no section flag is applied to this row.
                    case 101:
                        viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                        if (details.getEquipmentDetails() != null && !TextUtils.isEmpty(details.getEquipmentDetails().getSystemNickName())) {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText(details.getEquipmentDetails().getSystemNickName());
                        } else {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        }
                        if (!(details.isShowInitialValue() && (details.getRequestType() != 3) && ARCMainFragment.equipmentDataOld.getSystemNickName() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getSystemNickName()))) {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        } else {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getSystemNickName());
                        }
                        break;
                    // Switch row: the input layout is swapped for a title and a switch whose state
                    // comes from isMaincomponent, and all value parts are hidden.
                    case 8:
                        viewHolder.setVisibility(isExpandEquipment, viewHolder.itemView);
                        viewHolder.text_input_layout.setVisibility(View.GONE);
                        viewHolder.group_name.setText(mItemBean.get(position).getTitle());
                        viewHolder.group_name.setVisibility(View.VISIBLE);
                        viewHolder.group_arrow.setVisibility(View.GONE);
                        viewHolder.group_delete.setVisibility(View.GONE);
                        viewHolder.initival_value.setVisibility(View.GONE);
                        viewHolder.group_switch.setVisibility(View.VISIBLE);
                        viewHolder.group_switch.setChecked(details.getEquipmentDetails().isMaincomponent());
                        viewHolder.line.setVisibility(View.VISIBLE);
                        break;
                    // The copy row hides the value parts and shows a checkbox whose state comes
                    // from isCopy, not from the model.
                    case 18:
                        viewHolder.setVisibility(isExpandContacts, viewHolder.itemView);
                        viewHolder.text_input_layout.setVisibility(View.GONE);
                        viewHolder.group_arrow.setVisibility(View.GONE);
                        viewHolder.group_delete.setVisibility(View.GONE);
                        viewHolder.initival_value.setVisibility(View.GONE);
                        viewHolder.group_name.setText(mItemBean.get(position).getTitle());
                        viewHolder.group_name.setVisibility(View.VISIBLE);
                        viewHolder.check_button.setVisibility(View.VISIBLE);
                        viewHolder.group_arrow.setVisibility(View.GONE);
                        viewHolder.check_button.setChecked(isCopy);
                        // Copies the end user contact into the lab manager fields, or clears them
                        viewHolder.check_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Copying takes the contact values at the moment of the click;
                                // later edits to the contact are not mirrored. Unchecking empties
                                // all three lab manager fields.
                                isCopy = !isCopy;
                                if (isCopy) {
                                    details.getEquipmentDetails().setmLabManager(details.getEquipmentDetails().getContactName());
                                    details.getEquipmentDetails().setmLabManagerPhone(details.getEquipmentDetails().getContactPhone());
                                    details.getEquipmentDetails().setmLabManagerEmail(details.getEquipmentDetails().getContactEmail());
                                } else {
                                    details.getEquipmentDetails().setmLabManager("");
                                    details.getEquipmentDetails().setmLabManagerPhone("");
                                    details.getEquipmentDetails().setmLabManagerEmail("");
                                }
                                ARCMainActivity.isEdit = true;
                                viewHolder.check_button.setChecked(isCopy);
                                // A full refresh is needed because the lab manager rows are
                                // separate rows that must rebind to show the copied or cleared
                                // values.
                                notifyDataSetChanged();
                            }
                        });
                        break;
                    case 10:
                        viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                        // The GxP row is mandatory for every request type except 1, and it shows
                        // the GxP detail's description rather than a plain string.
                        if (details.getRequestType() != 1) {
                            viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        }
                        viewHolder.setVisibility(isExpandSection, viewHolder.itemView);
                        if (details.getEquipmentDetails().getGxpDetail() == null) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText(details.getEquipmentDetails().getGxpDetail().getDescription());
                        }
                        if (mItemBean.get(position).isErrorMandatory()) {
                            viewHolder.text_input_layout.setError(mContext.getString(R.string.mandatory));
                        } else {
                            viewHolder.text_input_layout.setError(null);
                        }
                        // Unlike the other selectable rows, this one null-checks equipmentDataOld
                        // before reading the old GxP detail.
                        if (!(details.isShowInitialValue() && (details.getRequestType() != 3) && ARCMainFragment.equipmentDataOld != null && ARCMainFragment.equipmentDataOld.getGxpDetail() != null)) {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        } else {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getGxpDetail().getDescription());
                        }
                        // The same request type 2 rule as id 1: users who are not PE-only see the
                        // row dimmed, with delete and initial value hidden.
                        if ((details.getRequestType() == 2) && !UserManager.getInstance().isPEOnly()) {
                            viewHolder.itemView.setAlpha(0.45f);
                            viewHolder.infomation_name_single.setEnabled(false);
                            if (viewHolder.initival_value != null) {
                                viewHolder.initival_value.setVisibility(View.GONE);
                            }
                            if (viewHolder.group_delete != null) {
                                viewHolder.group_delete.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.itemView.setAlpha(1.0f);
                            viewHolder.infomation_name_single.setEnabled(true);
                        }
                        break;
                    case 12:
                        viewHolder.setVisibility(isExpandSection, viewHolder.itemView);
                        if (details.getEquipmentDetails().getDepartment() == null || TextUtils.isEmpty(details.getEquipmentDetails().getDepartment())) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText(details.getEquipmentDetails().getDepartment());
                        }
                        if (mItemBean.get(position).isErrorMandatory()) {
                            viewHolder.text_input_layout.setError(mContext.getString(R.string.mandatory));
                        } else {
                            viewHolder.text_input_layout.setError(null);
                        }
                        // Department and cost center show the initial value whatever the request
                        // type, unlike the equipment rows.
                        if (!(details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getDepartment() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getDepartment()))) {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        } else {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getDepartment());
                        }
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        break;
                    case 13:
                        viewHolder.setVisibility(isExpandSection, viewHolder.itemView);
                        if (details.getEquipmentDetails().getmCostCenter() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmCostCenter())) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText(details.getEquipmentDetails().getmCostCenter());
                        }
                        if (mItemBean.get(position).isErrorMandatory()) {
                            viewHolder.text_input_layout.setError(mContext.getString(R.string.mandatory));
                        } else {
                            viewHolder.text_input_layout.setError(null);
                        }
                        if (!(details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getmCostCenter() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getmCostCenter()))) {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        } else {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getmCostCenter());
                        }
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        break;
                    // Location name, building and room always show the mandatory marker and error.
                    // Floor (id 25) shows neither.
                    case 23:
                        viewHolder.setVisibility(isExpandLocation, viewHolder.itemView);
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        if (details.getEquipmentDetails().getLocationName() == null || TextUtils.isEmpty(details.getEquipmentDetails().getLocationName())) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText(details.getEquipmentDetails().getLocationName());
                        }
                        if (mItemBean.get(position).isErrorMandatory()) {
                            viewHolder.text_input_layout.setError(mContext.getString(R.string.mandatory));
                        } else {
                            viewHolder.text_input_layout.setError(null);
                        }
                        if (!(details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getLocationName() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getLocationName()))) {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        } else {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getLocationName());
                        }
                        break;
                    case 24:
                        viewHolder.setVisibility(isExpandLocation, viewHolder.itemView);
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        if (details.getEquipmentDetails().getmBuilding() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmBuilding())) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText(details.getEquipmentDetails().getmBuilding());
                        }
                        if (mItemBean.get(position).isErrorMandatory()) {
                            viewHolder.text_input_layout.setError(mContext.getString(R.string.mandatory));
                        } else {
                            viewHolder.text_input_layout.setError(null);
                        }
                        if (!(details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getmBuilding() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getmBuilding()))) {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        } else {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getmBuilding());
                        }
                        break;
                    case 25:
                        viewHolder.setVisibility(isExpandLocation, viewHolder.itemView);
                        if (details.getEquipmentDetails().getmFloor() == null || TextUtils.isEmpty(details.getEquipmentDetails().getmFloor())) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText(details.getEquipmentDetails().getmFloor());
                        }
                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getmFloor() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getmFloor())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getmFloor());
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    case 26:
                        viewHolder.setVisibility(isExpandLocation, viewHolder.itemView);
                        viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        if (details.getEquipmentDetails().getRoom() == null || TextUtils.isEmpty(details.getEquipmentDetails().getRoom())) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText(details.getEquipmentDetails().getRoom());
                        }
                        if (mItemBean.get(position).isErrorMandatory()) {
                            viewHolder.text_input_layout.setError(mContext.getString(R.string.mandatory));
                        } else {
                            viewHolder.text_input_layout.setError(null);
                        }
                        if (!(details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getRoom() != null && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getRoom()))) {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        } else {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(mContext.getString(R.string.initial) + ARCMainFragment.equipmentDataOld.getRoom());
                        }
                        break;
                }
                // For request type 3, every selectable row is dimmed and disabled, and its arrow
                // and delete buttons are hidden. Ids 30 to 33 are then re-enabled below, and id 34
                // only has its alpha restored.
                if (details.getRequestType() == 3) {
                    viewHolder.itemView.setAlpha(0.45f);
                    viewHolder.text_input_layout.setEnabled(false);
                    viewHolder.infomation_name_single.setEnabled(false);
                    viewHolder.group_arrow.setEnabled(false);
                    viewHolder.group_delete.setEnabled(false);
                    viewHolder.group_switch.setEnabled(false);
                    viewHolder.group_delete.setVisibility(View.GONE);
                    viewHolder.group_arrow.setVisibility(View.GONE);
                }
                // Contract items stay editable regardless of the request type
                switch (mItemBean.get(position).getId()) {
                    case 30:
                        viewHolder.itemView.setAlpha(1.0f);
                        viewHolder.text_input_layout.setEnabled(true);
                        viewHolder.infomation_name_single.setEnabled(true);
                        viewHolder.group_arrow.setEnabled(true);
                        viewHolder.group_delete.setEnabled(true);
                        viewHolder.group_switch.setEnabled(true);
                        viewHolder.initival_value.setVisibility(View.GONE);
                        viewHolder.setVisibility(isExpandContract, viewHolder.itemView);
                        // The date is mandatory for every request type except 1. The initial value
                        // is always hidden on this row.
                        if (details.getRequestType() != 1) {
                            viewHolder.isMandatory.setVisibility(View.VISIBLE);
                        }
                        viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                        String showTime;
                        // Request type 1 shows the added-to date, and any other type shows the
                        // effective date. The stored string goes through Utils.ISOStringToDate,
                        // then Utils.date2Str, for display.
                        if (details.getRequestType() == 1) {
                            if (details.getEquipmentDetails().getAddedToOSDate() == null) {
                                viewHolder.group_arrow.setVisibility(View.VISIBLE);
                                viewHolder.group_delete.setVisibility(View.GONE);
                                viewHolder.infomation_name_single.setText("");
                            } else {
                                showTime = details.getEquipmentDetails().getAddedToOSDate();
                                Date addedDate = Utils.ISOStringToDate(showTime);
                                viewHolder.group_arrow.setVisibility(View.GONE);
                                viewHolder.group_delete.setVisibility(View.VISIBLE);
                                viewHolder.infomation_name_single.setText(Utils.date2Str(addedDate));
                            }
                        } else {
                            if (details.getEffectiveDate() == null) {
                                viewHolder.group_arrow.setVisibility(View.VISIBLE);
                                viewHolder.group_delete.setVisibility(View.GONE);
                                viewHolder.infomation_name_single.setText("");
                            } else {
                                showTime = details.getEffectiveDate();
                                Date addedDate = Utils.ISOStringToDate(showTime);
                                viewHolder.group_arrow.setVisibility(View.GONE);
                                viewHolder.group_delete.setVisibility(View.VISIBLE);
                                viewHolder.infomation_name_single.setText(Utils.date2Str(addedDate));
                            }
                        }
                        if (mItemBean.get(position).isErrorMandatory()) {
                            viewHolder.text_input_layout.setError(mContext.getString(R.string.mandatory));
                        } else {
                            viewHolder.text_input_layout.setError(null);
                        }
                        break;
                    // Link-style row: the value parts are hidden and a title in the link colour is
                    // shown with a right-arrow icon. It is not re-enabled like the other contract
                    // rows.
                    case 34:
                        viewHolder.itemView.setAlpha(1.0f);
                        viewHolder.text_input_layout.setVisibility(View.GONE);
                        viewHolder.infomation_name_single.setVisibility(View.GONE);
                        viewHolder.group_arrow.setVisibility(View.VISIBLE);
                        viewHolder.group_arrow.setImageResource(R.drawable.components_icon_right);
                        viewHolder.group_delete.setVisibility(View.GONE);
                        viewHolder.group_switch.setVisibility(View.GONE);
                        viewHolder.line.setVisibility(View.VISIBLE);
                        viewHolder.group_name.setVisibility(View.VISIBLE);
                        viewHolder.group_name.setText(mItemBean.get(position).getTitle());
                        viewHolder.group_name.setTextColor(mContext.getResources().getColor(R.color.c_364775));
                        break;
                    case 31:
                        viewHolder.itemView.setAlpha(1.0f);
                        viewHolder.text_input_layout.setEnabled(true);
                        viewHolder.infomation_name_single.setEnabled(true);
                        viewHolder.group_arrow.setEnabled(true);
                        viewHolder.group_delete.setEnabled(true);
                        viewHolder.group_switch.setEnabled(true);
                        viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                        if (details.getReplacedBy() == null) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            // The stored option id is matched against the
                            // ARCMainFragment.replaceBy list. If several options match, the last
                            // one's description wins; if none match, setText is not called on this
                            // bind.
                            for (OptionItemData itemData : ARCMainFragment.replaceBy) {
                                if (itemData.getOptionId() == details.getReplacedBy().intValue()) {
                                    viewHolder.infomation_name_single.setText(itemData.getDescription());
                                }
                            }
                        }
                        break;
                    // The help-needed switch row: its state comes from isHelpNeeded and is written
                    // back by the listener on the switch.
                    case 32:
                        viewHolder.itemView.setAlpha(1.0f);
                        viewHolder.text_input_layout.setEnabled(true);
                        viewHolder.infomation_name_single.setEnabled(true);
                        viewHolder.group_arrow.setEnabled(true);
                        viewHolder.group_delete.setEnabled(true);
                        viewHolder.group_switch.setEnabled(true);
                        viewHolder.text_input_layout.setVisibility(View.GONE);
                        viewHolder.group_name.setText(mItemBean.get(position).getTitle());
                        viewHolder.group_name.setVisibility(View.VISIBLE);
                        viewHolder.group_arrow.setVisibility(View.GONE);
                        viewHolder.group_switch.setVisibility(View.VISIBLE);
                        viewHolder.group_switch.setChecked(details.isHelpNeeded());
                        viewHolder.line.setVisibility(View.VISIBLE);
                        break;
                    case 33:
                        viewHolder.itemView.setAlpha(1.0f);
                        viewHolder.text_input_layout.setEnabled(true);
                        viewHolder.infomation_name_single.setEnabled(true);
                        viewHolder.group_arrow.setEnabled(true);
                        viewHolder.group_delete.setEnabled(true);
                        viewHolder.group_switch.setEnabled(true);
                        viewHolder.text_input_layout.setHint(mItemBean.get(position).getTitle());
                        if (details.getInstrumentCondition() == null) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            // Instrument condition uses the same option-id lookup as id 31,
                            // against ARCMainFragment.instrumentCondition.
                            for (OptionItemData itemData : ARCMainFragment.instrumentCondition) {
                                if (itemData.getOptionId() == details.getInstrumentCondition().intValue()) {
                                    viewHolder.infomation_name_single.setText(itemData.getDescription());
                                }
                            }
                        }
                        break;
                }
                break;
        }
        // Final gate for every view type. The row stays interactive when not readOnly and either
        // the user can access equipment or the id is 23, 24, 25, 26 or 30. For example, with
        // userCantAccessEquipment true, id 15 is dimmed and loses its listeners, while id 23 keeps
        // them.
        if (!readOnly && (!userCantAccessEquipment || mItemBean.get(position).getId() == 23 || mItemBean.get(position).getId() == 30 || mItemBean.get(position).getId() == 24 || mItemBean.get(position).getId() == 25 || mItemBean.get(position).getId() == 26)) {
            viewHolder.mListener = mItemClickListener;
            viewHolder.mLongClickListener = mItemLongClickListener;
        } else {
            // Each view is null-checked because header and divider layouts lack some of the parts
            // a form row has.
            viewHolder.itemView.setAlpha(0.45f);
            if (viewHolder.initival_value != null) {
                viewHolder.initival_value.setVisibility(View.GONE);
            }
            if (viewHolder.group_delete != null) {
                viewHolder.group_delete.setVisibility(View.GONE);
            }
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
            // Clearing the holder's listeners makes row clicks inert; the header's own itemView
            // click listener set above is a separate listener.
            viewHolder.mListener = null;
            viewHolder.mLongClickListener = null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor context with the RecyclerView's context, which every later
        // getString call uses.
        mContext = parent.getContext();
        View view = null;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arc_list_item_normal, parent, false);
                // Only text-input holders get a watcher, one new instance per holder. Every other
                // type shares the same listener arguments.
                return new ViewHolder(view, mItemClickListener, mItemLongClickListener, new RegistrationTextWatcher());
            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arc_list_item_line, parent, false);
                return new ViewHolder(view, mItemClickListener, mItemLongClickListener);
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arc_list_item_group, parent, false);
                return new ViewHolder(view, mItemClickListener, mItemLongClickListener);
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arc_list_item_single, parent, false);
                return new ViewHolder(view, mItemClickListener, mItemLongClickListener);
        }
        // Reached only for a view type outside 1, 4, 5 and 7, which getItemViewType never returns.
        return null;
    }

    public void setOnItemClickListener(RecyclerViewItemClickListener itemClickListener) {
        // Applies to holders created after this call, and to any row at its next editable bind,
        // where the listener is reassigned.
        mItemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(RecyclerViewItemLongClickListener itemLongClickListener) {
        // Like the click listener, this is passed to new holders and reassigned on each editable
        // bind, so setting it late takes effect after a refresh.
        mItemLongClickListener = itemLongClickListener;
    }
}
