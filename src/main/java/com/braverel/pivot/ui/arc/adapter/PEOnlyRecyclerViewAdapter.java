/*
 * Binds an equipment-detail form to a RecyclerView and writes user edits back into a shared
 * ARCEquipmentDetail. getItemViewType maps each ItemBean id to one of four layouts (1 text field,
 * 3 comment box, 4 section header, 5 select, date or switch row). onCreateViewHolder inflates that
 * layout, and onBindViewHolder fills it from details, from ARCMainFragment.equipmentDataOld and
 * from static ARCMainFragment option lists. Typed text returns through each holder's
 * PEOnlyTextWatcher, retargeted by updatePosition on every bind, which updates details and sets
 * ARCMainActivity.isEdit. Six section flags, flipped by header taps, are passed to the rows'
 * setVisibility calls, and commaDecimal, fixed in the constructor, sets the decimal separator
 * throughout.
 */
package com.braverel.pivot.ui.arc.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braverel.pivot.R;
import com.braverel.pivot.common.PermissionManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.ARCEquipmentDetail;
import com.braverel.pivot.data.model.CurrencyItem;
import com.braverel.pivot.data.model.OptionItem;
import com.braverel.pivot.data.model.OptionItemData;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.arc.ARCLogActivity;
import com.braverel.pivot.ui.arc.ARCMainActivity;
import com.braverel.pivot.ui.arc.ARCMainFragment;
import com.braverel.pivot.ui.arc.common.ClearEditText;
import com.braverel.pivot.ui.arc.common.ItemBean;
import com.braverel.pivot.ui.arc.common.Utils;
import com.braverel.pivot.ui.arc.common.ViewHolder;
import com.braverel.pivot.ui.arc.fragment.PEOnlyFragment;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemClickListener;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemLongClickListener;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows come from mItemBean, but their values live in details; this class reads only the id, title,
 * content and error flag from each ItemBean. Holders are recycled across ids, so each bind path
 * resets the view properties it relies on before applying the settings of its own id.
 */
public class PEOnlyRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Default length cap applied to every view-type-1 row at the start of its bind. Individual ids
     * then narrow it to 30, 10, 6, 15, maxLength or PEOnlyFragment.SAPID_LIMIT.
     */
    private int MAX_ITEMLENGTH = 999;
    private Activity activity;
    /**
     * When true, onBindViewHolder ends every row with a dimmed, disabled pass that runs after the
     * per-id code, so it overrides any enabled state set there.
     */
    private boolean readOnly;
    private Fragment fragment;
    /**
     * Row list in display order; the adapter position indexes into it for view type, binding and
     * the watcher's error-flag lookup. A null list yields zero rows.
     */
    private List<ItemBean> mItemBean;
    /**
     * Working copy edited by the form. Binding reads from it, and PEOnlyTextWatcher, the delete
     * buttons and the switches write into it, setting ARCMainActivity.isEdit on most changes.
     */
    private ARCEquipmentDetail details;
    private RecyclerViewItemClickListener mItemClickListener;
    private RecyclerViewItemLongClickListener mItemLongClickListener;

    /**
     * Fixes commaDecimal once from the activity's locale, so a locale change after construction is
     * not seen by this adapter. The list and details are stored by reference, and later changes to
     * them appear after a notify call.
     */
    public PEOnlyRecyclerViewAdapter(Activity activity, ARCEquipmentDetail details, List<ItemBean> mItemBean, Fragment fragment, boolean readOnly) {
        Locale current = activity.getResources().getConfiguration().locale;
        // Only the language part is compared, so fr-CA or de-AT also switch to comma decimals;
        // every other language keeps the point.
        if (Locale.FRENCH.getLanguage().equals(current.getLanguage())
                || Locale.GERMAN.getLanguage().equals(current.getLanguage())) {
            // The initializer commaDecimal = false at the field's declaration runs before this
            // constructor body, so the value assigned here is the one that sticks.
            commaDecimal = true;
        }
        this.mItemBean = mItemBean;
        this.details = details;
        this.activity = activity;
        this.fragment = fragment;
        this.readOnly = readOnly;
    }

    @Override
    public int getItemCount() {
        // Null-safe count. With zero rows RecyclerView requests no positions, so getItemViewType
        // and onBindViewHolder do not index into a null list.
        return mItemBean != null ? mItemBean.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 5 for the ids listed first, 3 for 330, 4 for the six section headers 347–352,
        // and 1 for every other id. These four values are the only ones returned, and they match
        // the four layouts onCreateViewHolder inflates. A new id added here also needs a case in
        // onBindViewHolder's inner switch for that type; otherwise it gets only the shared setup
        // of its type (type 1 also has a default case that shows the item's content).
        switch (mItemBean.get(position).getId()) {
            case 307:
            case 308:
            case 312:
            case 313:
            case 321:
            case 324:
            case 325:
            case 327:
            case 328:
            case 329:
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
            case 339:
            case 342:
            case 346:
            case 353:
            case 357:
            case 358:
            case 359:
            case 360:
            case 365:
            case 367:
            case 368:
            case 369:
                return 5;
            case 330:
                return 3;
            case 347:
            case 348:
            case 349:
            case 350:
            case 351:
            case 352:
                return 4;
            default:
                return 1;
        }
    }

    /**
     * Fills a type-5 row from an ISO date string. With null, the arrow shows, the delete button
     * hides and the text is empty. Otherwise the string is parsed by Utils.ISOStringToDate, shown
     * through Utils.date2Str, and the delete button replaces the arrow. This helper serves ids
     * 324, 325, 368 and 369.
     */
    private void generateDateItem(ViewHolder holder, boolean isExpanded, String title, String value, String initViewValue) {
        holder.setVisibility(isExpanded, holder.itemView);
        holder.text_input_layout.setHint(StrUtil.strNotNull(title));
        if (value == null) {
            holder.group_arrow.setVisibility(View.VISIBLE);
            holder.group_delete.setVisibility(View.GONE);
            holder.infomation_name_single.setText("");
        } else {
            Date date = Utils.ISOStringToDate(value);
            holder.group_arrow.setVisibility(View.GONE);
            holder.group_delete.setVisibility(View.VISIBLE);
            holder.infomation_name_single.setText(Utils.date2Str(date));
        }

        // The initial-value line appears only when details asks for initial values and an old
        // value exists. It shows the R.string.initial prefix followed by the formatted old date.
        if (details.isShowInitialValue() && initViewValue != null) {
            Date date = Utils.ISOStringToDate(initViewValue);
            holder.initival_value.setVisibility(View.VISIBLE);
            holder.initival_value.setText(activity.getString(R.string.initial) + Utils.date2Str(date));
        } else {
            holder.initival_value.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up a type-1 row as an enabled free-text field with a counter and a length filter of
     * maxLength, and shows the old value under it when requested. Callers pass 30, or 50 for id
     * 373. It does not call updatePosition, because the type-1 reset in onBindViewHolder has
     * already pointed the holder's watcher at this id.
     */
    private void generateTextItem(ViewHolder holder, boolean isExpanded, int maxLength, String equipmentValue, String initViewValue) {
        holder.setVisibility(isExpanded, holder.itemView);
        holder.text_input_layout.setCounterMaxLength(maxLength);
        holder.text_input_layout.setCounterEnabled(true);
        holder.infomation_name.setFocusable(true);
        holder.infomation_name.setEnabled(true);
        // This filter replaces the reset's 999 cap. The counter only displays the count; the
        // filter is what stops input beyond maxLength.
        holder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        holder.infomation_name.setText(StrUtil.strNotNull(equipmentValue));

        // StrUtil.isEmpty hides the line for empty as well as null old values, while the date and
        // decimal helpers test only for null.
        if (details.isShowInitialValue() && !StrUtil.isEmpty(initViewValue)) {
            holder.initival_value.setVisibility(View.VISIBLE);
            holder.initival_value.setText(activity.getString(R.string.initial) + initViewValue);
        } else {
            holder.initival_value.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the label of a selected option in a type-5 row. intValue and initValue are stored
     * values as strings (non-string values go through toString at the call sites), and the labels
     * are looked up in optionList by getDisplayValueFromOptionItem. Example: intValue "1" against
     * a plain option whose getOptionId() is 1 yields that option's description.
     */
    private void generateSelectItem(ViewHolder holder, boolean isExpanded, String title, String intValue, String initValue, List<OptionItemData> optionList) {
        holder.setVisibility(isExpanded, holder.itemView);
        holder.text_input_layout.setHint(StrUtil.strNotNull(title));

        // For an empty value the initial-value line is left as the type-5 reset set it (GONE),
        // because that line is handled only in the else branch.
        if (StrUtil.isEmpty(intValue)) {
            holder.group_arrow.setVisibility(View.VISIBLE);
            holder.group_delete.setVisibility(View.GONE);
            holder.infomation_name_single.setText("");
        } else {
            holder.group_arrow.setVisibility(View.GONE);
            holder.group_delete.setVisibility(View.VISIBLE);
            String showmValue = "";
            String showmValue2 = "";
            // A single pass resolves both labels. Each label keeps the first non-empty match and
            // stops looking once found. An unmatched value leaves an empty label while the delete
            // button stays visible.
            for (OptionItemData optionItemData : optionList) {
                if (StrUtil.isEmpty(showmValue)) {
                    showmValue = getDisplayValueFromOptionItem(intValue, optionItemData);
                }
                if (!StrUtil.isEmpty(initValue) && StrUtil.isEmpty(showmValue2)) {
                    showmValue2 = getDisplayValueFromOptionItem(initValue, optionItemData);
                }
            }
            holder.infomation_name_single.setText(showmValue);

            if (details.isShowInitialValue() && !StrUtil.isEmpty(showmValue2)) {
                holder.initival_value.setVisibility(View.VISIBLE);
                holder.initival_value.setText(activity.getString(R.string.initial) + showmValue2);
            } else {
                holder.initival_value.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for French or German locales, as set in the constructor. It decides which digits key
     * listener numeric fields get, and whether '.' is shown as ',' and turned back into '.' in
     * decimalFormat.
     */
    private boolean commaDecimal = false;
    /**
     * Characters accepted by numeric fields in comma mode. The dot is included, so typing "1.5" is
     * accepted and decimalFormat shows it back as "1,5".
     */
    private String comma = "0123456789.,";
    /**
     * Key set for point mode; it has no comma, so a comma cannot be typed in these fields.
     */
    private String point = "0123456789.";

    /**
     * Type-1 decimal row used for ids 338, 364, 366 and 374. The matching PEOnlyTextWatcher cases
     * run each edit through decimalFormat with a maximum specific to the id.
     */
    private void generateDoubleItem(ViewHolder holder, boolean isExpanded, Double equipmentValue, Double initViewValue) {
        holder.setVisibility(isExpanded, holder.itemView);
        holder.text_input_layout.setCounterEnabled(false);
        // setInputType installs its own key listener, so the locale-specific DigitsKeyListener
        // must be set after it. In the reverse order the comma set would be replaced.
        holder.infomation_name.setInputType(InputType.TYPE_CLASS_NUMBER);
        holder.infomation_name.setFocusable(true);
        holder.infomation_name.setEnabled(true);
        if (commaDecimal) {
            holder.infomation_name.setKeyListener(DigitsKeyListener.getInstance(comma));
        } else {
            holder.infomation_name.setKeyListener(DigitsKeyListener.getInstance(point));
        }
        String initViewVal = "";
        if (equipmentValue != null) {
            // BigDecimal.valueOf(...).toPlainString avoids exponent notation. For example, 1.0E9
            // is shown as "1000000000" and 12.5 as "12.5", or "12,5" in comma mode.
            initViewVal = BigDecimal.valueOf(equipmentValue).toPlainString();
            if (commaDecimal) {
                initViewVal = initViewVal.replace(".", ",");
            }
        }
        holder.infomation_name.setText(initViewVal);

        // The old value is formatted the same way. The local string is reused only after the field
        // text has been set, so overwriting it does not change the field.
        if (details.isShowInitialValue() && initViewValue != null) {
            initViewVal = BigDecimal.valueOf(initViewValue).toPlainString();
            if (commaDecimal) {
                initViewVal = initViewVal.replace(".", ",");
            }
            holder.initival_value.setVisibility(View.VISIBLE);
            holder.initival_value.setText(activity.getString(R.string.initial) + initViewVal);
        } else {
            holder.initival_value.setVisibility(View.GONE);
        }
    }

    // Rewrites the field with at most two decimals; values above max are replaced by oldValue.
    private Double decimalFormat(ClearEditText clearEditText, int lastStart, int lastBefore, Double max, String s, Double oldValue) {
        // Converts s to dot form and then takes one of three outcomes: a lone separator becomes
        // "0.", a value within max is kept and cut to two decimals, and a value above max or an
        // unparsable one falls back to oldValue. Every branch calls setText on clearEditText, so
        // the caller must detach its TextWatcher first. lastStart and lastBefore are the start and
        // count of the triggering onTextChanged, and they place the new cursor.
        try {
            if (commaDecimal) {
                s = s.replace(",", ".");
            }
            // A lone separator is shown as "0." or "0,", the cursor goes after both characters,
            // and 0.0 is returned, since Double.valueOf("0.") parses as 0.0.
            if (".".equals(s)) {
                if (commaDecimal) {
                    clearEditText.setText("0.".replace(".", ","));
                } else {
                    clearEditText.setText("0.");
                }
                clearEditText.setSelection(2);
                return Double.valueOf("0.");
            }
            // Unparsable input such as "1.2.3", which is also what "1,2,3" becomes in comma mode,
            // throws here and lands in the catch, which restores oldValue.
            if (Double.valueOf(s) <= max) {
                String[] values = s.split("\\.");
                // A trailing separator, as in "12.", splits into one part, so the text stays "12."
                // while 12.0 is returned. Only a fractional part longer than two digits is
                // trimmed.
                if (values.length == 2) {
                    if (values[1].length() > 2) {
                        String lastValue = values[1].substring(0, 2);
                        // Reduces the cursor offset by the number of digits dropped. Example:
                        // typing "5" after "12.34" gives s "12.345", start 5 and count 1. The part
                        // "345" is cut to "34", lastBefore becomes 1 - 3 + 2 = 0, the text becomes
                        // "12.34" and the cursor lands at 5, the end.
                        lastBefore = lastBefore - values[1].length() + lastValue.length();
                        s = values[0] + "." + lastValue;
                    }
                }
                if (commaDecimal) {
                    clearEditText.setText(s.replace(".", ","));
                } else {
                    clearEditText.setText(s);
                }
                // Without trimming the length is unchanged, so the cursor goes to start + count,
                // just after the inserted characters.
                clearEditText.setSelection(lastStart + lastBefore);
                return Double.valueOf(s);
            } else {
                // Over the maximum, the old number is shown instead and returned. One trailing '0'
                // after a dot is removed, so an old 15.0 (plain string "15.0") is shown as "15."
                // while 15.0 is returned, and an old 12.5 stays "12.5". Example: a discount field
                // with max 100 turns a typed "150" back into the stored discount.
                s = BigDecimal.valueOf(oldValue.doubleValue()).toPlainString();
                if (s.contains(".") && s.endsWith("0")) {
                    s = s.substring(0, s.length() - 1);
                }
                if (commaDecimal) {
                    clearEditText.setText(s.replace(".", ","));
                } else {
                    clearEditText.setText(s);
                }
                clearEditText.setSelection(s.length());
                return oldValue.doubleValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback after a parse error. If oldValue is null, the unboxing throws again and the
            // inner catch clears the field and returns 0.0, so the caller's value.equals(...)
            // receives a non-null Double on these paths.
            try {
                s = BigDecimal.valueOf(oldValue.doubleValue()).toPlainString();
                if (s.contains(".") && s.endsWith("0")) {
                    s = s.substring(0, s.length() - 1);
                }
                if (commaDecimal) {
                    clearEditText.setText(s.replace(".", ","));
                } else {
                    clearEditText.setText(s);
                }
                clearEditText.setSelection(s.length());
                return oldValue.doubleValue();
            } catch (Exception e1) {
                e1.printStackTrace();
                clearEditText.setText("");
                return Double.valueOf(0);
            }
        }
    }

    /**
     * Binds by view type and then by item id. Each type starts with a shared reset because holders
     * are reused across ids. Each id then sets its own hint, limits, enabled state and value, and
     * the readOnly pass at the end runs last over all of them. Several cases read
     * ARCMainFragment.equipmentDataOld, either for the initial-value line or as the displayed
     * value when details.getRequestType() is 2.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemBean item = mItemBean.get(position);
        // The cast holds because onCreateViewHolder builds a ViewHolder for every type that
        // getItemViewType returns.
        final ViewHolder viewHolder = (ViewHolder) holder;
        switch (getItemViewType(position)) {
            case 1:
                // Type-1 reset: the field is made visible with text input, full opacity, no error,
                // no camera button, an invisible initial value and the 999 cap. The id cases below
                // override only what they need.
                viewHolder.text_input_layout.setHint(item.getTitle());
                viewHolder.text_input_layout.setVisibility(View.VISIBLE);
                viewHolder.infomation_name.setVisibility(View.VISIBLE);
                viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_TEXT);
                // Retargets the holder's shared watcher to this id, field and position before any
                // setText below. A setText that reaches the watcher then compares the text against
                // this id's stored value, which it was just loaded from, so most cases return
                // without marking an edit.
                viewHolder.mPEOnlyTextWatcher.updatePosition(item.getId(), viewHolder.infomation_name, position);
                viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_TEXT);
                viewHolder.infomation_name.setFocusable(true);
                viewHolder.infomation_name.setEnabled(true);

                viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_ITEMLENGTH)});
                viewHolder.carema_layout.setVisibility(View.GONE);
                viewHolder.initival_value.setVisibility(View.INVISIBLE);
                viewHolder.itemView.setAlpha(1);
                viewHolder.text_input_layout.setError(null);
                // Ids here must match the PEOnlyTextWatcher cases for edits to be saved. Ids
                // 301–305 have no watcher case, so text changes there are ignored.
                switch (item.getId()) {
                    // Ids 301–305 display equipment fields in the isExpandDefaultSystem section.
                    // They are dimmed to alpha 0.45 and disabled, with no counter, camera button
                    // or initial value.
                    case 301:
                        viewHolder.setVisibility(isExpandDefaultSystem, viewHolder.itemView);
                        viewHolder.itemView.setAlpha(0.45f);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_ITEMLENGTH)});
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        viewHolder.carema_layout.setEnabled(false);
                        viewHolder.text_input_layout.setCounterEnabled(false);
                        viewHolder.initival_value.setVisibility(View.INVISIBLE);
                        viewHolder.infomation_name.setEnabled(false);
                        viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getEquipmentDetails().getContractMaterial()));
                        break;
                    case 302:
                        viewHolder.setVisibility(isExpandDefaultSystem, viewHolder.itemView);
                        viewHolder.itemView.setAlpha(0.45f);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_ITEMLENGTH)});
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        viewHolder.carema_layout.setEnabled(false);
                        viewHolder.text_input_layout.setCounterEnabled(false);
                        viewHolder.initival_value.setVisibility(View.INVISIBLE);
                        viewHolder.infomation_name.setEnabled(false);
                        viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getEquipmentDetails().getContractMaterialDescription()));
                        break;
                    case 303:
                        viewHolder.setVisibility(isExpandDefaultSystem, viewHolder.itemView);
                        viewHolder.itemView.setAlpha(0.45f);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_ITEMLENGTH)});
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        viewHolder.carema_layout.setEnabled(false);
                        viewHolder.text_input_layout.setCounterEnabled(false);
                        viewHolder.initival_value.setVisibility(View.INVISIBLE);
                        viewHolder.infomation_name.setEnabled(false);
                        viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getEquipmentDetails().getProductHierarchy()));
                        break;
                    case 304:
                        viewHolder.setVisibility(isExpandDefaultSystem, viewHolder.itemView);
                        viewHolder.itemView.setAlpha(0.45f);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_ITEMLENGTH)});
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        viewHolder.carema_layout.setEnabled(false);
                        viewHolder.text_input_layout.setCounterEnabled(false);
                        viewHolder.initival_value.setVisibility(View.INVISIBLE);
                        viewHolder.infomation_name.setEnabled(false);
                        viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getEquipmentDetails().getProductLine()));
                        break;
                    case 305:
                        viewHolder.setVisibility(isExpandDefaultSystem, viewHolder.itemView);
                        viewHolder.itemView.setAlpha(0.45f);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_ITEMLENGTH)});
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        viewHolder.carema_layout.setEnabled(false);
                        viewHolder.text_input_layout.setCounterEnabled(false);
                        viewHolder.initival_value.setVisibility(View.INVISIBLE);
                        viewHolder.infomation_name.setEnabled(false);
                        viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getEquipmentDetails().getTypePEDefinedList()));
                        break;
                    case 306:

                        // Id 306 is editable only when getRequestType() is 1, and that branch also
                        // shows the camera button. For any other request type the row is dimmed
                        // and disabled.
                        viewHolder.setVisibility(isExpandContracts, viewHolder.itemView);
                        if (details.getRequestType() != 1) {
                            viewHolder.itemView.setAlpha(0.45f);
                            viewHolder.infomation_name.setEnabled(false);
                            viewHolder.carema_layout.setVisibility(View.GONE);
                            viewHolder.carema_layout.setEnabled(false);
                            viewHolder.text_input_layout.setCounterEnabled(false);
                            viewHolder.initival_value.setVisibility(View.INVISIBLE);
                        } else {
                            viewHolder.infomation_name.setFocusable(true);
                            viewHolder.infomation_name.setEnabled(true);
                            viewHolder.text_input_layout.setCounterEnabled(true);
                            viewHolder.carema_layout.setVisibility(View.VISIBLE);
                            viewHolder.carema_layout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Without camera permission it asks through PermissionManager
                                    // on the hosting fragment, which this path casts to
                                    // BaseFragment; with permission it starts Utils.scanBarcode.
                                    // Both calls pass request code 6.
                                    if (!PermissionManager.hasCameraPermission(activity)) {
                                        PermissionManager.requestPermission((BaseFragment) fragment, 6,
                                                R.string.tag_search_camera_permission_denied, Manifest.permission.CAMERA);
                                    } else {
                                        Utils.scanBarcode(activity, fragment, 6);
                                    }
                                }
                            });
                        }
                        // The counter limit, filter and text are set for every request type, so a
                        // dimmed row still shows the current equipment id, capped at
                        // PEOnlyFragment.SAPID_LIMIT.
                        viewHolder.text_input_layout.setCounterMaxLength(PEOnlyFragment.SAPID_LIMIT);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PEOnlyFragment.SAPID_LIMIT)});
                        viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getEquipmentDetails().getmEquipmentId()));
                        // Input type is set after the text, so this number-with-decimal keyboard
                        // applies to id 306 in both request-type branches.
                        viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        break;
                    case 309:
                        // Id 309 is a 30-character text field. The old value from
                        // ARCMainFragment.equipmentDataOld is shown under it when initial values
                        // are on and that value is non-empty.
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.text_input_layout.setCounterMaxLength(30);
                        viewHolder.infomation_name.setFocusable(true);
                        viewHolder.infomation_name.setEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                        viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getEquipmentDetails().getmPurchaseOrderNumber()));
                        if (details.isShowInitialValue()
                                && ARCMainFragment.equipmentDataOld.getmPurchaseOrderNumber() != null
                                && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getmPurchaseOrderNumber())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(activity.getString(R.string.initial)
                                    + ARCMainFragment.equipmentDataOld.getmPurchaseOrderNumber());
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    case 310:

                        // Id 310 follows the same request-type rule as 306 but has no camera
                        // button. Editing, with a counter showing the 10-digit limit, is enabled
                        // only for request type 1.
                        viewHolder.setVisibility(isExpandContracts, viewHolder.itemView);
                        if (details.getRequestType() != 1) {
                            viewHolder.itemView.setAlpha(0.45f);
                            viewHolder.infomation_name.setEnabled(false);
                            viewHolder.text_input_layout.setCounterEnabled(false);
                            viewHolder.initival_value.setVisibility(View.INVISIBLE);
                        } else {
                            viewHolder.text_input_layout.setCounterMaxLength(10);
                            viewHolder.text_input_layout.setCounterEnabled(true);
                            viewHolder.infomation_name.setFocusable(true);
                            viewHolder.infomation_name.setEnabled(true);
                        }

                        viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_NUMBER);

                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        // For request type 2 the number shown is the old one from
                        // equipmentDataOld, or null when that object is missing; for other request
                        // types it is the current one.
                        Long contractNumber = null;
                        if (details.getRequestType() == 2) {
                            if (ARCMainFragment.equipmentDataOld != null) {
                                contractNumber = ARCMainFragment.equipmentDataOld.getmContractNumber();
                            }
                        } else {
                            contractNumber = details.getEquipmentDetails().getmContractNumber();
                        }
                        // The watcher is detached around setText. Loading the number shown, which
                        // for request type 2 comes from the old data, then does not run the
                        // watcher's case 310 and write that number into the current details.
                        viewHolder.infomation_name.removeTextChangedListener(viewHolder.mPEOnlyTextWatcher);
                        viewHolder.infomation_name.setText(contractNumber == null ? "" : String.valueOf(contractNumber));
                        viewHolder.infomation_name.addTextChangedListener(viewHolder.mPEOnlyTextWatcher);
                        break;
                    case 311:
                        viewHolder.setVisibility(isExpandContracts, viewHolder.itemView);
                        if (details.getRequestType() != 1) {
                            viewHolder.itemView.setAlpha(0.45f);
                            viewHolder.infomation_name.setEnabled(false);
                            viewHolder.text_input_layout.setCounterEnabled(false);
                            viewHolder.initival_value.setVisibility(View.INVISIBLE);
                        } else {
                            viewHolder.text_input_layout.setCounterMaxLength(6);
                            viewHolder.text_input_layout.setCounterEnabled(true);
                            viewHolder.infomation_name.setFocusable(true);
                            viewHolder.infomation_name.setEnabled(true);
                        }
                        viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_NUMBER);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                        // Id 311 mirrors 310 for a 6-digit contract line, with the same choice of
                        // source and the same detached setText.
                        Integer contractLine = null;
                        if (details.getRequestType() == 2) {
                            if (ARCMainFragment.equipmentDataOld != null) {
                                contractLine = ARCMainFragment.equipmentDataOld.getmContractLine();
                            }
                        } else {
                            contractLine = details.getEquipmentDetails().getmContractLine();
                        }
                        viewHolder.infomation_name.removeTextChangedListener(viewHolder.mPEOnlyTextWatcher);
                        viewHolder.infomation_name.setText(contractLine == null ? "" : String.valueOf(contractLine));
                        viewHolder.infomation_name.addTextChangedListener(viewHolder.mPEOnlyTextWatcher);
                        break;
                    case 314:

                        // Ids 314, 315 and 317 show a Double from details as an enabled decimal
                        // field. They use the same BigDecimal plain-string formatting as
                        // generateDoubleItem but have no initial-value line.
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_NUMBER);
                        viewHolder.infomation_name.setFocusable(true);
                        viewHolder.infomation_name.setEnabled(true);
                        if (commaDecimal) {
                            viewHolder.infomation_name.setKeyListener(DigitsKeyListener.getInstance(comma));
                        } else {
                            viewHolder.infomation_name.setKeyListener(DigitsKeyListener.getInstance(point));
                        }
                        String initViewVal = "";
                        if (details.getCostForProposedMaintanence() != null) {
                            initViewVal = BigDecimal.valueOf(details.getCostForProposedMaintanence()).toPlainString();
                            if (commaDecimal) {
                                initViewVal = initViewVal.replace(".", ",");
                            }
                        }
                        viewHolder.infomation_name.setText(initViewVal);

                        break;
                    case 315:
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_NUMBER);
                        viewHolder.infomation_name.setFocusable(true);
                        viewHolder.infomation_name.setEnabled(true);
                        if (commaDecimal) {
                            viewHolder.infomation_name.setKeyListener(DigitsKeyListener.getInstance(comma));
                        } else {
                            viewHolder.infomation_name.setKeyListener(DigitsKeyListener.getInstance(point));
                        }
                        initViewVal = "";
                        if (details.getDiscount() != null) {
                            initViewVal = BigDecimal.valueOf(details.getDiscount()).toPlainString();
                            if (commaDecimal) {
                                initViewVal = initViewVal.replace(".", ",");
                            }
                        }
                        viewHolder.infomation_name.setText(initViewVal);

                        break;
                    case 316:
                        // Id 316 is enabled only for request type 1; for other types it is dimmed,
                        // disabled and has no initial value. The visibility call comes after the
                        // enable choice, and both apply.
                        if (details.getRequestType() != 1) {
                            viewHolder.itemView.setAlpha(0.45f);
                            viewHolder.infomation_name.setEnabled(false);
                            viewHolder.initival_value.setVisibility(View.INVISIBLE);
                        } else {
                            viewHolder.infomation_name.setFocusable(true);
                            viewHolder.infomation_name.setEnabled(true);
                        }
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_NUMBER);
                        if (commaDecimal) {
                            viewHolder.infomation_name.setKeyListener(DigitsKeyListener.getInstance(comma));
                        } else {
                            viewHolder.infomation_name.setKeyListener(DigitsKeyListener.getInstance(point));
                        }
                        // The source is chosen as for 310: old data for request type 2 when
                        // present, the current equipment details otherwise.
                        Double annualPrice = null;
                        if (details.getRequestType() == 2) {
                            if (ARCMainFragment.equipmentDataOld != null) {
                                annualPrice = ARCMainFragment.equipmentDataOld.getAnnualPrice();
                            }
                        } else {
                            annualPrice = details.getEquipmentDetails().getAnnualPrice();
                        }
                        initViewVal = "";
                        if (annualPrice != null) {
                            initViewVal = BigDecimal.valueOf(annualPrice).toPlainString();
                            if (commaDecimal) {
                                initViewVal = initViewVal.replace(".", ",");
                            }
                        }
                        viewHolder.infomation_name.setText(initViewVal);
                        break;
                    case 317:

                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_NUMBER);
                        viewHolder.infomation_name.setFocusable(true);
                        viewHolder.infomation_name.setEnabled(true);
                        if (commaDecimal) {
                            viewHolder.infomation_name.setKeyListener(DigitsKeyListener.getInstance(comma));
                        } else {
                            viewHolder.infomation_name.setKeyListener(DigitsKeyListener.getInstance(point));
                        }
                        initViewVal = "";
                        if (details.getContractPriceAdjustment() != null) {
                            initViewVal = BigDecimal.valueOf(details.getContractPriceAdjustment()).toPlainString();
                            if (commaDecimal) {
                                initViewVal = initViewVal.replace(".", ",");
                            }
                        }
                        viewHolder.infomation_name.setText(initViewVal);

                        break;
                    case 318:

                        // Ids 318, 319, 320 and 323 are 30-character text fields stored on details
                        // itself rather than on getEquipmentDetails(), and they have no
                        // initial-value line.
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.text_input_layout.setCounterMaxLength(30);
                        viewHolder.infomation_name.setFocusable(true);
                        viewHolder.infomation_name.setEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                        viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getOriginalPO()));
                        break;
                    case 319:

                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.text_input_layout.setCounterMaxLength(30);
                        viewHolder.infomation_name.setFocusable(true);
                        viewHolder.infomation_name.setEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                        viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getQuoteNoOfAdjustment()));
                        break;
                    case 320:
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.text_input_layout.setCounterMaxLength(30);
                        viewHolder.infomation_name.setFocusable(true);
                        viewHolder.infomation_name.setEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                        viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getApprovedByCustomer()));
                        break;
                    case 322:
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.text_input_layout.setCounterMaxLength(30);
                        viewHolder.infomation_name.setFocusable(true);
                        viewHolder.infomation_name.setEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                        viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getEquipmentDetails().getmServiceEngineer()));
                        // Like 309, id 322 adds the old service engineer under the field when
                        // initial values are on and the old value is non-empty.
                        if (details.isShowInitialValue()
                                && ARCMainFragment.equipmentDataOld.getmServiceEngineer() != null
                                && !TextUtils.isEmpty(ARCMainFragment.equipmentDataOld.getmServiceEngineer())) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(activity.getString(R.string.initial)
                                    + ARCMainFragment.equipmentDataOld.getmServiceEngineer());

                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    case 323:
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.text_input_layout.setCounterMaxLength(30);
                        viewHolder.infomation_name.setFocusable(true);
                        viewHolder.infomation_name.setEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                        viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getServiceProvider()));
                        break;
                    case 326:
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.text_input_layout.setCounterMaxLength(30);
                        viewHolder.infomation_name.setFocusable(true);
                        viewHolder.infomation_name.setEnabled(true);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                        viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getAssignedPEAdmin()));

                        // The layout of the most recently bound 326 row is kept so that the
                        // watcher's case 326 can clear its error once a valid email is typed. The
                        // error shown here follows the item's isErrorEmail flag, which that case
                        // clears.
                        AssignedPEAdminTextEmail = viewHolder.text_input_layout;
                        if (mItemBean.get(position).isErrorEmail()) {
                            AssignedPEAdminTextEmail.setError(activity.getString(R.string.forget_password_email_input_error_prompt));
                        }

                        break;
                    case 338:
                        // Ids 338, 364, 366 and 374 go through generateDoubleItem. The old value
                        // is passed as null when equipmentDataOld is null, which hides the
                        // initial-value line.
                        generateDoubleItem(viewHolder, isExpandGroupSiteLeaderCSEAdmin,
                                details.getEquipmentDetails().getPTFee(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getPTFee());
                        break;
                    case 340:
                        // Ids 340 and 341 are 15-character decimal fields on details with no
                        // counter. Row 340 is the only one that reads isExpandPurchasing; row 341
                        // reads isExpandGroupSiteLeaderCSEAdmin.
                        viewHolder.setVisibility(isExpandPurchasing, viewHolder.itemView);
                        viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_NUMBER);
                        viewHolder.infomation_name.setFocusable(true);
                        viewHolder.infomation_name.setEnabled(true);
                        viewHolder.text_input_layout.setCounterEnabled(false);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                        if (commaDecimal) {
                            viewHolder.infomation_name.setKeyListener(DigitsKeyListener.getInstance(comma));
                        } else {
                            viewHolder.infomation_name.setKeyListener(DigitsKeyListener.getInstance(point));
                        }
                        initViewVal = "";
                        if (details.getCreditValueReceivedFromVendor() != null) {
                            initViewVal = BigDecimal.valueOf(details.getCreditValueReceivedFromVendor()).toPlainString();
                            if (commaDecimal) {
                                initViewVal = initViewVal.replace(".", ",");
                            }
                        }
                        viewHolder.infomation_name.setText(initViewVal);
                        break;
                    case 341:
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.infomation_name.setInputType(InputType.TYPE_CLASS_NUMBER);
                        viewHolder.infomation_name.setFocusable(true);
                        viewHolder.infomation_name.setEnabled(true);
                        viewHolder.text_input_layout.setCounterEnabled(false);
                        viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                        if (commaDecimal) {
                            viewHolder.infomation_name.setKeyListener(DigitsKeyListener.getInstance(comma));
                        } else {
                            viewHolder.infomation_name.setKeyListener(DigitsKeyListener.getInstance(point));
                        }
                        initViewVal = "";
                        if (details.getCreditValueProvidedToTheCustomer() != null) {
                            initViewVal = BigDecimal.valueOf(details.getCreditValueProvidedToTheCustomer()).toPlainString();
                            if (commaDecimal) {
                                initViewVal = initViewVal.replace(".", ",");
                            }
                        }
                        viewHolder.infomation_name.setText(initViewVal);
                        break;
                    case 343:
                        // Ids 343–345 in the isExpandOther section, and 354–356, 361–363 and
                        // 370–373 in the isExpandDefaultBySystemPurchasingInfo section, are plain
                        // text fields built by generateTextItem.
                        generateTextItem(viewHolder, isExpandOther, 30,
                                details.getEquipmentDetails().getOSGeneral1(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getOSGeneral1());
                        break;
                    case 344:
                        generateTextItem(viewHolder, isExpandOther, 30,
                                details.getEquipmentDetails().getOSGeneral2(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getOSGeneral2());
                        break;
                    case 345:
                        generateTextItem(viewHolder, isExpandOther, 30,
                                details.getEquipmentDetails().getOSGeneral3(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getOSGeneral3());
                        break;
                    case 354:
                        generateTextItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, 30,
                                details.getEquipmentDetails().getTpvCoverageNo(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvCoverageNo());
                        break;
                    case 355:
                        generateTextItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, 30,
                                details.getEquipmentDetails().getTpvPurchaseOrderNo(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvPurchaseOrderNo());
                        break;
                    case 356:
                        generateTextItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, 30,
                                details.getEquipmentDetails().getTpvPrevPurchaseOrderNo(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvPrevPurchaseOrderNo());
                        break;
                    case 361:
                        generateTextItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, 30,
                                details.getEquipmentDetails().getTpvCoverageDesc1(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvCoverageDesc1());
                        break;
                    case 362:
                        generateTextItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, 30,
                                details.getEquipmentDetails().getTpvCoverageDesc2(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvCoverageDesc2());
                        break;
                    case 363:
                        generateTextItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, 30,
                                details.getEquipmentDetails().getTpvCoverageDesc3(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvCoverageDesc3());
                        break;
                    case 364:
                        generateDoubleItem(viewHolder, isExpandDefaultBySystemPurchasingInfo,
                                details.getEquipmentDetails().getTpvCoverageCost(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvCoverageCost());
                        break;
                    case 366:
                        generateDoubleItem(viewHolder, isExpandDefaultBySystemPurchasingInfo,
                                details.getEquipmentDetails().getTpvDiscount(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvDiscount());
                        break;
                    case 370:
                        generateTextItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, 30,
                                details.getEquipmentDetails().getTpvVendorName(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvVendorName());
                        break;
                    case 371:
                        generateTextItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, 30,
                                details.getEquipmentDetails().getTpvVendorContractName(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvVendorContractName());
                        break;
                    case 372:
                        generateTextItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, 30,
                                details.getEquipmentDetails().getTpvVendorTelephone(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvVendorTelephone());
                        // Phone validation on 372 reuses the item's isErrorEmail flag but shows
                        // the phone-number message.
                        if (mItemBean.get(position).isErrorEmail()) {
                            viewHolder.text_input_layout.setError(activity.getString(R.string.correct_phone_number));
                        }
                        break;
                    case 373:
                        generateTextItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, 50,
                                details.getEquipmentDetails().getTpvVendorEmail(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvVendorEmail());
                        if (mItemBean.get(position).isErrorEmail()) {
                            viewHolder.text_input_layout.setError(activity.getString(R.string.forget_password_email_input_error_prompt));
                        }
                        break;
                    case 374:
                        generateDoubleItem(viewHolder, isExpandDefaultBySystemPurchasingInfo,
                                details.getEquipmentDetails().getTpvOriginalCost(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvOriginalCost());
                        break;
                    default:
                        // Any other type-1 id is shown as an enabled field with the item's own
                        // content. PEOnlyTextWatcher's default case returns for such ids, so it
                        // does not store edits made there.
                        viewHolder.text_input_layout.setCounterEnabled(true);
                        viewHolder.carema_layout.setVisibility(View.GONE);
                        viewHolder.infomation_name.setFocusable(true);
                        viewHolder.infomation_name.setEnabled(true);
                        viewHolder.infomation_name.setText(StrUtil.strNotNull(item.getContent()));
                        break;
                }
                break;
            case 3:
                // Type 3, produced only for id 330, is a 250-character comment box bound to
                // details.getComment(). Its watcher is retargeted before the text is set, as in
                // type 1.
                viewHolder.text_input_layout.setCounterMaxLength(250);
                viewHolder.text_input_layout.setCounterEnabled(true);
                viewHolder.text_input_layout.setVisibility(View.VISIBLE);
                viewHolder.group_name.setText(item.getTitle());
                viewHolder.infomation_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
                viewHolder.mPEOnlyTextWatcher.updatePosition(item.getId(), viewHolder.infomation_name, position);
                viewHolder.infomation_name.setText(StrUtil.strNotNull(details.getComment()));
                viewHolder.log.setVisibility(View.VISIBLE);
                // The log button opens ARCLogActivity with the internal note history, passed as a
                // parcelable list extra under ARCLogActivity.KEY_ARC_LOG.
                viewHolder.log.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ARCLogActivity.class);
                        intent.putParcelableArrayListExtra(ARCLogActivity.KEY_ARC_LOG, details.getInternalNoteHistory());
                        activity.startActivity(intent);
                    }
                });
                break;
            case 4:
                // Type-4 section headers. A tap flips one of the six isExpand flags and rebinds
                // every row, and each row then passes its section's flag to its setVisibility
                // call.
                viewHolder.group_name.setText(mItemBean.get(position).getTitle());
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is read at click time through getAdapterPosition() rather than
                        // from the captured position, so the listener follows the row if positions
                        // shift after binding.
                        switch (mItemBean.get(viewHolder.getAdapterPosition()).getId()) {
                            case 347:
                                // notifyDataSetChanged only schedules a rebind, which runs after
                                // this handler returns, so calling it before the flag flip still
                                // lets the rows see the new value.
                                notifyDataSetChanged();
                                isExpandDefaultSystem = !isExpandDefaultSystem;
                                break;
                            case 348:
                                notifyDataSetChanged();
                                isExpandContracts = !isExpandContracts;
                                break;
                            case 349:
                                notifyDataSetChanged();
                                isExpandGroupSiteLeaderCSEAdmin = !isExpandGroupSiteLeaderCSEAdmin;
                                break;
                            case 350:
                                notifyDataSetChanged();
                                isExpandPurchasing = !isExpandPurchasing;
                                break;
                            case 351:
                                notifyDataSetChanged();
                                isExpandDefaultBySystemPurchasingInfo = !isExpandDefaultBySystemPurchasingInfo;
                                break;
                            case 352:
                                notifyDataSetChanged();
                                isExpandOther = !isExpandOther;
                                break;
                        }
                    }
                });
                // The arrow and background follow the flag for this header's id. Every type-4 row
                // has one of the ids 347–352, since getItemViewType returns 4 only for those.
                boolean expanded = false;
                switch (mItemBean.get(position).getId()) {
                    case 347:
                        expanded = isExpandDefaultSystem;
                        break;
                    case 348:
                        expanded = isExpandContracts;
                        break;
                    case 349:
                        expanded = isExpandGroupSiteLeaderCSEAdmin;
                        break;
                    case 350:
                        expanded = isExpandPurchasing;
                        break;
                    case 351:
                        expanded = isExpandDefaultBySystemPurchasingInfo;
                        break;
                    case 352:
                        expanded = isExpandOther;
                        break;
                }
                handleExpandChanged(viewHolder, expanded);
                break;
            case 5:
                // Type-5 reset for recycled holders: the value line is shown but not focusable,
                // the divider, initial value, switch and group title are hidden, the arrow is
                // shown, the error is cleared and opacity is full.
                viewHolder.text_input_layout.setVisibility(View.VISIBLE);
                viewHolder.infomation_name_single.setVisibility(View.VISIBLE);
                viewHolder.infomation_name_single.setFocusable(false);
                viewHolder.line.setVisibility(View.GONE);
                viewHolder.initival_value.setVisibility(View.GONE);
                viewHolder.group_arrow.setVisibility(View.VISIBLE);
                viewHolder.group_switch.setVisibility(View.GONE);
                viewHolder.group_name.setVisibility(View.GONE);
                viewHolder.text_input_layout.setError(null);
                viewHolder.itemView.setAlpha(1);
                // Clears the selected value of this field.
                viewHolder.group_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing sets ARCMainActivity.isEdit, nulls the stored field for this
                        // row's id and rebinds all rows. item is the row captured at this bind; a
                        // later rebind of the holder installs a new listener with its new item.
                        ARCMainActivity.isEdit = true;
                        switch (item.getId()) {
                            case 307:
                                details.setIncludedService(null);
                                break;
                            case 308:
                                details.getEquipmentDetails().setStartUpDate(null);
                                break;
                            case 312:
                                details.getEquipmentDetails().setCoverageStartDate(null);
                                break;
                            case 313:
                                details.getEquipmentDetails().setCoverageEndDate(null);
                                break;
                            case 321:
                                details.setApprovedOnDate(null);
                                break;
                            case 324:
                                details.getEquipmentDetails().setTpvContractStartDate(null);
                                break;
                            case 325:
                                details.getEquipmentDetails().setTpvContractEndDate(null);
                                break;
                            case 327:
                                details.setPeCoverage(null);
                                break;
                            case 328:
                                details.setNeedAdjustContractPrice(null);
                                break;
                            case 331:
                                details.getEquipmentDetails().setCoverageAfterWarranty(null);
                                break;
                            case 332:
                                details.getEquipmentDetails().setScheduledActivity(null);
                                break;
                            case 333:
                                details.getEquipmentDetails().setStandardEnhancedPM(null);
                                break;
                            case 334:
                                details.getEquipmentDetails().setLampsIncluded(null);
                                break;
                            case 335:
                                details.getEquipmentDetails().setUseAlternativeParts(null);
                                break;
                            case 336:
                                details.getEquipmentDetails().setEngineerLocation(null);
                                break;
                            case 339:
                                details.getEquipmentDetails().setFrontLine(null);
                                break;
                            case 346:
                                details.getEquipmentDetails().setPassThrough(null);
                                break;
                            case 353:
                                details.getEquipmentDetails().setTpvCoverageType(null);
                                break;
                            case 357:
                                details.getEquipmentDetails().setTpvCoverageElements(null);
                                break;
                            case 358:
                                details.getEquipmentDetails().setTpvTravelIncluded(null);
                                break;
                            case 359:
                                details.getEquipmentDetails().setTpvPMIncluded(null);
                                break;
                            case 360:
                                details.getEquipmentDetails().setTpvUpgradeIncluded(null);
                                break;
                            case 365:
                                details.getEquipmentDetails().setTpvCurrency(null);
                                break;
                            case 367:
                                details.getEquipmentDetails().setTpvCostingPeriod(null);
                                break;
                            case 368:
                                details.getEquipmentDetails().setTpvPrevCoverageStart(null);
                                break;
                            case 369:
                                details.getEquipmentDetails().setTpvPrevCoverageEnd(null);
                                break;
                        }
                        // Rebinding every row is what swaps the delete button back to the arrow,
                        // through the null branch of this row's case.
                        notifyDataSetChanged();
                    }
                });
                // Each id sets its own hint and value. Ids 312 and 313 are also locked for any
                // request type other than 1.
                switch (item.getId()) {
                    case 307:
                        viewHolder.text_input_layout.setHint(item.getTitle());
                        Integer includedService = details.getIncludedService();
                        if (includedService != null) {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            // Looks the stored integer up in ARCMainFragment.mServiceRequired by
                            // getOptionId(). There is no break, so the description of the last
                            // matching option is the one left shown.
                            for (OptionItemData optionItemData : ARCMainFragment.mServiceRequired) {
                                if (optionItemData.getOptionId() == includedService) {
                                    viewHolder.infomation_name_single.setText(optionItemData.getDescription());
                                }
                            }
                        } else {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        }
                        break;
                    case 308:

                        // Id 308 stores the start-up date as a number that new Date(long) accepts,
                        // and shows it as month/year.
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.text_input_layout.setHint(item.getTitle());
                        if (details.getEquipmentDetails().getStartUpDate() == null) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            Date date = new Date(details.getEquipmentDetails().getStartUpDate());
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            // Evaluated left to right, so getMonth() + 1 is integer addition
                            // before the strings are joined. getMonth() is zero-based and
                            // getYear() counts from 1900, which gives a month from 1 to 12 and the
                            // full year.
                            viewHolder.infomation_name_single.setText(date.getMonth() + 1 + "/" + (date.getYear() + 1900));
                        }
                        // The old start-up date gets the same month/year format after the
                        // R.string.initial prefix.
                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getStartUpDate() != null) {
                            Date date = new Date(ARCMainFragment.equipmentDataOld.getStartUpDate());
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            viewHolder.initival_value.setText(activity.getString(R.string.initial) + (date.getMonth() + 1) + "/" + (date.getYear() + 1900));
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        break;
                    case 312:
                        viewHolder.setVisibility(isExpandContracts, viewHolder.itemView);
                        viewHolder.text_input_layout.setHint(item.getTitle());
                        // Ids 312 and 313 read the ISO date from equipmentDataOld when the request
                        // type is 2, and from the current details otherwise.
                        String coverageStartDate = null;
                        if (details.getRequestType() == 2) {
                            if (ARCMainFragment.equipmentDataOld != null) {
                                coverageStartDate = ARCMainFragment.equipmentDataOld.getCoverageStartDate();
                            }
                        } else {
                            coverageStartDate = details.getEquipmentDetails().getCoverageStartDate();
                        }
                        if (coverageStartDate == null) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            Date date = Utils.ISOStringToDate(coverageStartDate);
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText(Utils.date2Str(date));
                        }
                        // Request type 1 keeps the row editable. Every other type falls through,
                        // which dims the row and hides both the arrow and the delete button, so
                        // neither can be used.
                        if (details.getRequestType() == 1) {
                            break;
                        }
                        viewHolder.itemView.setAlpha(0.45f);
                        viewHolder.initival_value.setVisibility(View.INVISIBLE);
                        viewHolder.group_delete.setVisibility(View.GONE);
                        viewHolder.group_arrow.setVisibility(View.GONE);
                        break;
                    case 313:
                        viewHolder.setVisibility(isExpandContracts, viewHolder.itemView);
                        viewHolder.text_input_layout.setHint(item.getTitle());
                        String coverageEndDate = null;
                        if (details.getRequestType() == 2) {
                            if (ARCMainFragment.equipmentDataOld != null) {
                                coverageEndDate = ARCMainFragment.equipmentDataOld.getCoverageEndDate();
                            }
                        } else {
                            coverageEndDate = details.getEquipmentDetails().getCoverageEndDate();
                        }
                        if (coverageEndDate == null) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            Date date = Utils.ISOStringToDate(coverageEndDate);
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText(Utils.date2Str(date));
                        }
                        if (details.getRequestType() == 1) {
                            break;
                        }
                        viewHolder.itemView.setAlpha(0.45f);
                        viewHolder.initival_value.setVisibility(View.INVISIBLE);
                        viewHolder.group_delete.setVisibility(View.GONE);
                        viewHolder.group_arrow.setVisibility(View.GONE);
                        break;
                    case 321:
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.text_input_layout.setHint(item.getTitle());
                        // Id 321 shows details.getApprovedOnDate() with no initial-value line;
                        // initival_value stays GONE from the type-5 reset.
                        if (details.getApprovedOnDate() == null) {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        } else {
                            Date date = Utils.ISOStringToDate(details.getApprovedOnDate());
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            viewHolder.infomation_name_single.setText(Utils.date2Str(date));
                        }
                        break;
                    case 324:
                        generateDateItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, item.getTitle(),
                                details.getEquipmentDetails().getTpvContractStartDate(), ARCMainFragment.equipmentDataOld == null
                                        ? null : ARCMainFragment.equipmentDataOld.getTpvContractStartDate());
                        break;
                    case 325:
                        generateDateItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, item.getTitle(),
                                details.getEquipmentDetails().getTpvContractEndDate(), ARCMainFragment.equipmentDataOld == null
                                        ? null : ARCMainFragment.equipmentDataOld.getTpvContractEndDate());
                        break;
                    case 328:
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.text_input_layout.setHint(item.getTitle());
                        // Id 328 looks the stored integer up in ARCMainFragment.booleanOption; as
                        // in 307, the last matching option is the one left shown.
                        Integer adjustPrice = details.getNeedAdjustContractPrice();
                        if (adjustPrice != null) {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            for (OptionItemData optionItemData : ARCMainFragment.booleanOption) {
                                if (optionItemData.getOptionId() == adjustPrice) {
                                    viewHolder.infomation_name_single.setText(optionItemData.getDescription());
                                }
                            }
                        } else {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        }
                        break;
                    case 329:
                        viewHolder.setVisibility(isExpandOther, viewHolder.itemView);
                        viewHolder.text_input_layout.setHint(item.getTitle());
                        // Id 329 is a switch row. The value line shows R.string.lock_warning, and
                        // the switch mirrors details.isLocked().
                        String text = activity.getString(R.string.lock_warning);
                        viewHolder.infomation_name_single.setText(text);
                        viewHolder.group_name.setVisibility(View.GONE);
                        viewHolder.group_arrow.setVisibility(View.GONE);
                        viewHolder.group_delete.setVisibility(View.GONE);
                        viewHolder.group_switch.setVisibility(View.VISIBLE);
                        viewHolder.group_switch.setChecked(details.isLocked());
                        // A click flips the locked flag in details instead of reading the switch's
                        // checked state, marks the form edited and rebinds, so the switch ends up
                        // matching details.
                        viewHolder.group_switch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ARCMainActivity.isEdit = true;
                                details.setLocked(!details.isLocked());
                                notifyDataSetChanged();
                            }
                        });
                        break;
                    case 331:
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.text_input_layout.setHint(item.getTitle());
                        // Id 331 matches getOptionId() in ARCMainFragment.coverageRequestedOptions
                        // and stops at the first match. The old value is resolved the same way for
                        // the initial-value line.
                        Integer id = details.getEquipmentDetails().getCoverageAfterWarranty();
                        if (id != null) {
                            viewHolder.group_arrow.setVisibility(View.GONE);
                            viewHolder.group_delete.setVisibility(View.VISIBLE);
                            for (OptionItemData optionItemData : ARCMainFragment.coverageRequestedOptions) {
                                if (optionItemData.getOptionId() == id) {
                                    viewHolder.infomation_name_single.setText(optionItemData.getDescription());
                                    break;
                                }
                            }
                        } else {
                            viewHolder.group_arrow.setVisibility(View.VISIBLE);
                            viewHolder.group_delete.setVisibility(View.GONE);
                            viewHolder.infomation_name_single.setText("");
                        }
                        if (details.isShowInitialValue() && ARCMainFragment.equipmentDataOld.getCoverageAfterWarranty() != null) {
                            viewHolder.initival_value.setVisibility(View.VISIBLE);
                            id = ARCMainFragment.equipmentDataOld.getCoverageAfterWarranty();
                            for (OptionItemData optionItemData : ARCMainFragment.coverageRequestedOptions) {
                                if (optionItemData.getOptionId() == id) {
                                    viewHolder.initival_value.setText(activity.getString(R.string.initial) + optionItemData.getDescription());
                                    break;
                                }
                            }
                        } else {
                            viewHolder.initival_value.setVisibility(View.GONE);
                        }
                        ARCMainFragment.setPKIMandatory(activity, viewHolder, "");
                        break;
                    case 332:
                        // Ids 332–336, 339, 346 and 358–360 pass non-string values as strings,
                        // testing for null first because toString on null would throw. Ids 353,
                        // 357, 365 and 367 already pass strings.
                        generateSelectItem(viewHolder, isExpandGroupSiteLeaderCSEAdmin, item.getTitle(),
                                details.getEquipmentDetails().getScheduledActivity() == null ? null : details.getEquipmentDetails().getScheduledActivity().toString(),
                                ARCMainFragment.equipmentDataOld == null || ARCMainFragment.equipmentDataOld.getScheduledActivity() == null ? null : ARCMainFragment.equipmentDataOld.getScheduledActivity().toString(),
                                ARCMainFragment.booleanOption);
                        break;
                    case 333:
                        generateSelectItem(viewHolder, isExpandGroupSiteLeaderCSEAdmin, item.getTitle(),
                                details.getEquipmentDetails().getStandardEnhancedPM() == null ? null : details.getEquipmentDetails().getStandardEnhancedPM().toString(),
                                ARCMainFragment.equipmentDataOld == null || ARCMainFragment.equipmentDataOld.getStandardEnhancedPM() == null ? null : ARCMainFragment.equipmentDataOld.getStandardEnhancedPM().toString(), ARCMainFragment.standardEnhancedPM);
                        break;
                    case 334:
                        generateSelectItem(viewHolder, isExpandGroupSiteLeaderCSEAdmin, item.getTitle(),
                                details.getEquipmentDetails().getLampsIncluded() == null ? null : details.getEquipmentDetails().getLampsIncluded().toString(),
                                ARCMainFragment.equipmentDataOld == null || ARCMainFragment.equipmentDataOld.getLampsIncluded() == null ? null : ARCMainFragment.equipmentDataOld.getLampsIncluded().toString(), ARCMainFragment.booleanOption);
                        break;
                    case 335:
                        generateSelectItem(viewHolder, isExpandGroupSiteLeaderCSEAdmin, item.getTitle(),
                                details.getEquipmentDetails().getUseAlternativeParts() == null ? null : details.getEquipmentDetails().getUseAlternativeParts().toString(),
                                ARCMainFragment.equipmentDataOld == null || ARCMainFragment.equipmentDataOld.getUseAlternativeParts() == null ? null : ARCMainFragment.equipmentDataOld.getUseAlternativeParts().toString(), ARCMainFragment.booleanOption);
                        break;
                    case 336:
                        generateSelectItem(viewHolder, isExpandGroupSiteLeaderCSEAdmin, item.getTitle(),
                                details.getEquipmentDetails().getEngineerLocation() == null ? null : details.getEquipmentDetails().getEngineerLocation().toString(),
                                ARCMainFragment.equipmentDataOld == null || ARCMainFragment.equipmentDataOld.getEngineerLocation() == null ? null : ARCMainFragment.equipmentDataOld.getEngineerLocation().toString(), ARCMainFragment.engineerLocation);
                        break;
                    case 339:
                        generateSelectItem(viewHolder, isExpandGroupSiteLeaderCSEAdmin, item.getTitle(),
                                details.getEquipmentDetails().getFrontLine() == null ? null : details.getEquipmentDetails().getFrontLine().toString(),
                                ARCMainFragment.equipmentDataOld == null || ARCMainFragment.equipmentDataOld.getFrontLine() == null ? null : ARCMainFragment.equipmentDataOld.getFrontLine().toString(), ARCMainFragment.booleanOption);
                        break;
                    case 342:

                        // Id 342 hides the text layout and shows the title with a red mandatory
                        // suffix, plus a switch bound to isBillable().
                        viewHolder.setVisibility(isExpandGroupSiteLeaderCSEAdmin, viewHolder.itemView);
                        viewHolder.line.setVisibility(View.VISIBLE);
                        viewHolder.text_input_layout.setVisibility(View.GONE);
                        viewHolder.group_name.setVisibility(View.VISIBLE);
                        // The suffix is R.string.pki_mandatory formatted with an empty string,
                        // placed directly after the title.
                        SpannableString newName = new SpannableString(item.getTitle() + String.format(activity.getString(R.string.pki_mandatory), ""));
                        // The red span runs from the title's length to the end, so only the suffix
                        // is coloured. Example: a 7-character title with a 4-character suffix is
                        // red at indices 7 to 10.
                        newName.setSpan(new ForegroundColorSpan(Color.RED), item.getTitle().length(), newName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        viewHolder.group_name.setText(newName);
                        viewHolder.group_arrow.setVisibility(View.GONE);
                        viewHolder.group_delete.setVisibility(View.GONE);
                        viewHolder.group_switch.setVisibility(View.VISIBLE);
                        viewHolder.infomation_name_single.setVisibility(View.GONE);

                        viewHolder.group_switch.setChecked(details.getEquipmentDetails().isBillable());
                        // As with the lock switch, a click flips the stored flag and rebinds
                        // instead of reading the switch's checked state.
                        viewHolder.group_switch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ARCMainActivity.isEdit = true;
                                details.getEquipmentDetails().setBillable(!details.getEquipmentDetails().isBillable());
                                notifyDataSetChanged();
                            }
                        });
                        break;
                    case 346:
                        generateSelectItem(viewHolder, isExpandGroupSiteLeaderCSEAdmin, item.getTitle(),
                                details.getEquipmentDetails().getPassThrough() == null ? null : details.getEquipmentDetails().getPassThrough().toString(),
                                ARCMainFragment.equipmentDataOld == null || ARCMainFragment.equipmentDataOld.getPassThrough() == null ? null : ARCMainFragment.equipmentDataOld.getPassThrough().toString(), ARCMainFragment.booleanOption);
                        ARCMainFragment.setPKIMandatory(activity, viewHolder, "");
                        break;
                    case 353:
                        // Ids 353, 357, 365 and 367 each look up their labels in their own
                        // ARCMainFragment list: coverageType, coverageElement, currencies and
                        // costingPeriod.
                        generateSelectItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, item.getTitle(),
                                details.getEquipmentDetails().getTpvCoverageType(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvCoverageType(), ARCMainFragment.coverageType);
                        break;
                    case 357:
                        generateSelectItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, item.getTitle(),
                                details.getEquipmentDetails().getTpvCoverageElements(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvCoverageElements(), ARCMainFragment.coverageElement);
                        break;
                    case 358:
                        generateSelectItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, item.getTitle(),
                                details.getEquipmentDetails().getTpvTravelIncluded() == null ? null : details.getEquipmentDetails().getTpvTravelIncluded().toString(),
                                ARCMainFragment.equipmentDataOld == null || ARCMainFragment.equipmentDataOld.getTpvTravelIncluded() == null ? null : ARCMainFragment.equipmentDataOld.getTpvTravelIncluded().toString(), ARCMainFragment.booleanOption);
                        break;
                    case 359:

                        generateSelectItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, item.getTitle(),
                                details.getEquipmentDetails().getTpvPMIncluded() == null ? null : details.getEquipmentDetails().getTpvPMIncluded().toString(),
                                ARCMainFragment.equipmentDataOld == null || ARCMainFragment.equipmentDataOld.getTpvPMIncluded() == null ? null : ARCMainFragment.equipmentDataOld.getTpvPMIncluded().toString(), ARCMainFragment.booleanOption);
                        break;
                    case 360:
                        generateSelectItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, item.getTitle(),
                                details.getEquipmentDetails().getTpvUpgradeIncluded() == null ? null : details.getEquipmentDetails().getTpvUpgradeIncluded().toString(),
                                ARCMainFragment.equipmentDataOld == null || ARCMainFragment.equipmentDataOld.getTpvUpgradeIncluded() == null ? null : ARCMainFragment.equipmentDataOld.getTpvUpgradeIncluded().toString(), ARCMainFragment.booleanOption);
                        break;
                    case 365:
                        generateSelectItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, item.getTitle(),
                                details.getEquipmentDetails().getTpvCurrency(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvCurrency(), ARCMainFragment.currencies);
                        break;
                    case 367:
                        generateSelectItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, item.getTitle(),
                                details.getEquipmentDetails().getTpvCostingPeriod(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvCostingPeriod(), ARCMainFragment.costingPeriod);
                        break;
                    case 368:
                        // Ids 368 and 369 are ISO date rows built like 324 and 325.
                        generateDateItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, item.getTitle(),
                                details.getEquipmentDetails().getTpvPrevCoverageStart(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvPrevCoverageStart());
                        break;
                    case 369:
                        generateDateItem(viewHolder, isExpandDefaultBySystemPurchasingInfo, item.getTitle(),
                                details.getEquipmentDetails().getTpvPrevCoverageEnd(),
                                ARCMainFragment.equipmentDataOld == null ? null : ARCMainFragment.equipmentDataOld.getTpvPrevCoverageEnd());
                        break;
                }
                break;
        }
        // This read-only pass runs after all per-type code. It dims the row, hides the initial
        // value, delete button, error area and camera button, disables the inputs and the switch,
        // and clears the holder's click listener fields. The null checks let it run on holders of
        // any of the four layouts.
        if (readOnly) {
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
            viewHolder.mListener = null;

            viewHolder.mLongClickListener = null;
        }

    }

    /**
     * Six section flags, all starting expanded. In declaration order they are toggled by header
     * ids 347 to 352, and the rows of each section read them on every bind. They are plain fields,
     * so a new adapter starts fully expanded again.
     */
    private boolean isExpandDefaultSystem = true;
    private boolean isExpandContracts = true;
    private boolean isExpandGroupSiteLeaderCSEAdmin = true;
    private boolean isExpandPurchasing = true;
    private boolean isExpandDefaultBySystemPurchasingInfo = true;
    private boolean isExpandOther = true;

    /**
     * Returns the label of one option for a stored value, trying three matches in order. An
     * OptionItem's code gives its display name, a CurrencyItem's key gives its value, and then any
     * option's getOptionId() as a string gives its description. An OptionItem whose code differs
     * still goes through the id check. detailValue must be non-null, and generateSelectItem calls
     * this only with non-empty values.
     */
    private String getDisplayValueFromOptionItem(String detailValue, OptionItemData optionItemData) {
        if (optionItemData instanceof OptionItem) {
            OptionItem item = (OptionItem) optionItemData;
            if (detailValue.equals(item.getCode())) {
                return item.getDisplayName();
            }
        }
        if (optionItemData instanceof CurrencyItem) {
            CurrencyItem item = (CurrencyItem) optionItemData;
            if (detailValue.equals(item.getKey())) {
                return item.getValue();
            }
        }
        if (detailValue.equals(String.valueOf(optionItemData.getOptionId()))) {
            return optionItemData.getDescription();
        }

        // An empty result means no match, which generateSelectItem treats as a signal to keep
        // looking.
        return "";
    }

    /**
     * Inflates one of four layouts per view type. Types 1 and 3 hold editable text and each gets
     * its own PEOnlyTextWatcher; types 4 and 5 get none. The click listeners current at this
     * moment are handed to each holder as it is created.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arc_list_item_normal, parent, false);
                ViewHolder holder = new ViewHolder(view, mItemClickListener, mItemLongClickListener, new PEOnlyTextWatcher());
                return holder;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arc_list_item_single, parent, false);
                holder = new ViewHolder(view, mItemClickListener, mItemLongClickListener);
                return holder;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arc_list_item_group, parent, false);
                holder = new ViewHolder(view, mItemClickListener, mItemLongClickListener);
                return holder;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.arc_list_item_bigtext, parent, false);
                holder = new ViewHolder(view, mItemClickListener, mItemLongClickListener, new PEOnlyTextWatcher());
                return holder;
        }
        // Not reached with this adapter's getItemViewType, which returns only 1, 3, 4 or 5.
        return null;
    }

    /**
     * An expanded header gets the up arrow and the section background; a collapsed one gets the
     * down arrow and white.
     */
    private void handleExpandChanged(ViewHolder holder, boolean isExpand) {
        if (isExpand) {
            holder.group_arrow.setImageResource(R.drawable.section_icon_dropup);
            holder.itemView.setBackgroundResource(R.color.section_bg);
        } else {
            holder.group_arrow.setImageResource(R.drawable.section_icon_dropdown);
            holder.itemView.setBackgroundResource(R.color.white);
        }
    }

    /**
     * Set while binding id 326 and read by the watcher's case 326. It points at the layout of the
     * most recently bound 326 row and stays null until one is bound.
     */
    private TextInputLayout AssignedPEAdminTextEmail;

    /**
     * Writes typed text back into details for one row. Each type-1 or type-3 holder owns one
     * instance, which updatePosition retargets on every bind, so id, et and position always
     * describe the row the holder currently shows.
     */
    public class PEOnlyTextWatcher implements TextWatcher {
        /**
         * The field being edited; numeric ids use it to rewrite the text and move the cursor. It
         * is set only through updatePosition, so it is null before the first bind.
         */
        private ClearEditText et;
        private int id;
        private int position;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Dispatches on the bound id. Cases that break reach the final ARCMainActivity.isEdit =
         * true, and cases that return skip it, so unchanged values and some cleared values do not
         * mark the form as edited. Decimal ids detach this watcher while decimalFormat rewrites
         * the field, so that setText does not call back into this method.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Because of the trim, leading and trailing spaces are not stored, and a change that
            // only adds spaces compares equal and returns early.
            String newValue = s.toString().trim();
            switch (id) {
                // Id 306 stores the equipment id. An empty result returns before the edit flag is
                // set, so clearing the field updates details without marking an edit.
                case 306:
                    if (newValue.equals(details.getEquipmentDetails().getmEquipmentId())) {
                        return;
                    }
                    details.getEquipmentDetails().setEquipmentId(newValue);
                    if (details.getEquipmentDetails().getmEquipmentId() == null
                            || TextUtils.isEmpty(details.getEquipmentDetails().getmEquipmentId())) {
                        return;
                    }
                    break;
                case 309:
                    if (newValue.equals(details.getEquipmentDetails().getmPurchaseOrderNumber())) {
                        return;
                    }
                    details.getEquipmentDetails().setmPurchaseOrderNumber(newValue);
                    if (details.getEquipmentDetails().getmPurchaseOrderNumber() == null
                            || TextUtils.isEmpty(details.getEquipmentDetails().getmPurchaseOrderNumber())) {
                        return;
                    }
                    break;
                case 310:

                    // The contract number is parsed as a long, which cannot overflow because the
                    // field's 10-character filter allows at most 9999999999.
                    if (!StrUtil.isEmpty(newValue)) {
                        long value = Long.parseLong(newValue);
                        // The value must stay below Integer.MAX_VALUE (2147483647) even though a
                        // Long is stored. For example, "3000000000" fails this test, and the field
                        // is reset to the stored number with the cursor at its end.
                        if (value < Integer.MAX_VALUE) {
                            String value2 = String.valueOf(details.getEquipmentDetails().getmContractNumber());
                            if (newValue.equals(value2)) {
                                return;
                            }
                            details.getEquipmentDetails().setmContractNumber(Long.parseLong(newValue));
                            if (details.getEquipmentDetails().getmContractNumber() == null
                                    || TextUtils.isEmpty(String.valueOf(details.getEquipmentDetails().getmContractNumber()))) {
                                return;
                            }
                        } else {
                            et.removeTextChangedListener(this);
                            et.setText(String.valueOf(details.getEquipmentDetails().getmContractNumber()));
                            et.setSelection(String.valueOf(details.getEquipmentDetails().getmContractNumber()).length());
                            details.getEquipmentDetails().setmContractNumber(details.getEquipmentDetails().getmContractNumber());
                            et.addTextChangedListener(this);
                            return;
                        }

                    } else {
                        // Empty text clears the stored number and resets the field to "" while the
                        // watcher is detached, then returns without marking an edit.
                        et.removeTextChangedListener(this);
                        et.setText("");
                        et.setSelection(0);
                        details.getEquipmentDetails().setmContractNumber(null);
                        et.addTextChangedListener(this);
                        return;
                    }

                    break;
                // The contract line is compared as a string with the stored Integer, then parsed
                // with Integer.parseInt, or set to null when empty. The 6-digit filter keeps the
                // parse in range, and a null result returns before the edit flag is set.
                case 311:
                    String value2 = String.valueOf(details.getEquipmentDetails().getmContractLine());
                    if (newValue.equals(value2)) {
                        return;
                    }
                    details.getEquipmentDetails().setmContractLine(TextUtils.isEmpty(newValue)
                            ? null : Integer.parseInt(newValue));
                    if (details.getEquipmentDetails().getmContractLine() == null
                            || TextUtils.isEmpty(String.valueOf(details.getEquipmentDetails().getmContractLine()))) {
                        return;
                    }
                    break;
                // The decimal ids share one pattern: detach the watcher, run decimalFormat with
                // the id's maximum and the stored value as fallback, store the result and mark an
                // edit only when the Double changed, then reattach. Maximums are 1e9 for 314, 316,
                // 317 and 338, 100 for 315 and 366, 999999999999.99 for 340 and 341, 1e8 for 364
                // and 1e7 for 374.
                case 314:
                    if (!StrUtil.isEmpty(newValue)) {
                        et.removeTextChangedListener(this);
                        // start and count are passed so that decimalFormat can place the cursor
                        // just after the typed characters.
                        Double value = decimalFormat(et, start, count, 1000000000.0, newValue, details.getCostForProposedMaintanence());
                        if (!value.equals(details.getCostForProposedMaintanence())) {
                            details.setCostForProposedMaintanence(value);
                            ARCMainActivity.isEdit = true;
                        }
                        et.addTextChangedListener(this);
                        return;
                    } else {
                        // Empty text stores null directly and returns, leaving the edit flag as it
                        // was.
                        details.setCostForProposedMaintanence(null);
                        return;
                    }
                case 315:
                    if (!StrUtil.isEmpty(newValue)) {
                        et.removeTextChangedListener(this);
                        Double value = decimalFormat(et, start, count, 100d, newValue, details.getDiscount());
                        if (!value.equals(details.getDiscount())) {
                            details.setDiscount(value);
                            ARCMainActivity.isEdit = true;
                        }
                        et.addTextChangedListener(this);
                        return;
                    } else {
                        details.setDiscount(null);
                        return;
                    }
                case 316:
                    if (!StrUtil.isEmpty(newValue)) {
                        et.removeTextChangedListener(this);
                        Double value = decimalFormat(et, start, count, 1000000000d, newValue, details.getEquipmentDetails().getAnnualPrice());
                        if (!value.equals(details.getEquipmentDetails().getAnnualPrice())) {
                            details.getEquipmentDetails().setAnnualPrice(value);
                            ARCMainActivity.isEdit = true;
                        }
                        et.addTextChangedListener(this);
                        return;
                    } else {
                        details.getEquipmentDetails().setAnnualPrice(null);
                        return;
                    }
                case 317:
                    if (!StrUtil.isEmpty(newValue)) {
                        et.removeTextChangedListener(this);
                        Double value = decimalFormat(et, start, count, 1000000000d, newValue, details.getContractPriceAdjustment());
                        if (!value.equals(details.getContractPriceAdjustment())) {
                            details.setContractPriceAdjustment(value);
                            ARCMainActivity.isEdit = true;
                        }
                        et.addTextChangedListener(this);
                        return;
                    } else {
                        details.setContractPriceAdjustment(null);
                        return;
                    }
                // Text ids 309, 318, 319, 320, 322, 323, 330, 343–345, 354–356, 361–363 and
                // 370–373 store the trimmed text when it differs and then break, which sets the
                // edit flag. An equal value returns early.
                case 318:
                    if (newValue.equals(details.getOriginalPO())) {
                        return;
                    }
                    details.setOriginalPO(newValue);
                    break;
                case 319:
                    if (newValue.equals(details.getQuoteNoOfAdjustment())) {
                        return;
                    }
                    details.setQuoteNoOfAdjustment(newValue);
                    break;
                case 320:
                    if (newValue.equals(details.getApprovedByCustomer())) {
                        return;
                    }
                    details.setApprovedByCustomer(newValue);
                    break;
                case 322:
                    if (!newValue.equals(details.getEquipmentDetails().getmServiceEngineer())) {
                        details.getEquipmentDetails().setmServiceEngineer(newValue);
                    } else {
                        return;
                    }
                    break;
                case 323:
                    if (newValue.equals(details.getServiceProvider())) {
                        return;
                    }
                    details.setServiceProvider(newValue);
                    break;
                // Id 326 stores the assigned admin and marks the edit itself, then returns in
                // every case. If the row is flagged with an email error and the new text passes
                // Utils.isEmail, the flag is cleared. The badge count at PEFragmentPosition then
                // drops by one (2 becomes 1), the tab badges are redrawn and the error is removed
                // from the stored layout.
                case 326:
                    if (!newValue.equals(details.getAssignedPEAdmin())) {
                        details.setAssignedPEAdmin(newValue);
                        ARCMainActivity.isEdit = true;
                    }
                    if (mItemBean.get(position).isErrorEmail()){
                        if (Utils.isEmail(newValue)){
                            mItemBean.get(position).setErrorEmail(false);
                            ARCMainFragment.mBadgeCountList.set(ARCMainFragment.PEFragmentPosition, ARCMainFragment.mBadgeCountList.get(ARCMainFragment.PEFragmentPosition)-1);
                            ARCMainFragment.arcMainFragment.setUpTabBadge();
                            AssignedPEAdminTextEmail.setError(null);
                        }
                    }
                    return;
                case 330:
                    if (newValue.equals(details.getComment())) {
                        return;
                    }
                    details.setComment(newValue);
                    break;
                case 338:
                    if (StrUtil.isEmpty(newValue)) {
                        details.getEquipmentDetails().setPTFee(null);
                        return;
                    } else {
                        et.removeTextChangedListener(this);
                        Double value = decimalFormat(et, start, count, 1000000000.0, newValue, details.getEquipmentDetails().getPTFee());
                        if (!value.equals(details.getEquipmentDetails().getPTFee())) {
                            details.getEquipmentDetails().setPTFee(value);
                            ARCMainActivity.isEdit = true;
                        }
                        et.addTextChangedListener(this);
                        return;
                    }
                case 340:
                    if (StrUtil.isEmpty(newValue)) {
                        details.setCreditValueReceivedFromVendor(null);
                        return;
                    } else {
                        et.removeTextChangedListener(this);
                        Double value = decimalFormat(et, start, count, 999999999999.99, newValue, details.getCreditValueReceivedFromVendor());
                        if (!value.equals(details.getCreditValueReceivedFromVendor())) {
                            details.setCreditValueReceivedFromVendor(value);
                            ARCMainActivity.isEdit = true;
                        }
                        et.addTextChangedListener(this);
                        return;
                    }
                case 341:
                    if (StrUtil.isEmpty(newValue)) {
                        details.setCreditValueProvidedToTheCustomer(null);
                        return;
                    } else {
                        et.removeTextChangedListener(this);
                        Double value = decimalFormat(et, start, count, 999999999999.99, newValue, details.getCreditValueProvidedToTheCustomer());
                        if (!value.equals(details.getCreditValueProvidedToTheCustomer())) {
                            details.setCreditValueProvidedToTheCustomer(value);
                            ARCMainActivity.isEdit = true;
                        }
                        et.addTextChangedListener(this);
                        return;
                    }
                case 343:
                    if (!newValue.equals(details.getEquipmentDetails().getOSGeneral1())) {
                        details.getEquipmentDetails().setOSGeneral1(newValue);
                    } else {
                        return;
                    }
                    break;
                case 344:
                    if (!newValue.equals(details.getEquipmentDetails().getOSGeneral2())) {
                        details.getEquipmentDetails().setOSGeneral2(newValue);
                    } else {
                        return;
                    }
                    break;
                case 345:
                    if (!newValue.equals(details.getEquipmentDetails().getOSGeneral3())) {
                        details.getEquipmentDetails().setOSGeneral3(newValue);
                    } else {
                        return;
                    }
                    break;
                case 354:
                    if (!newValue.equals(details.getEquipmentDetails().getTpvCoverageNo())) {
                        details.getEquipmentDetails().setTpvCoverageNo(newValue);
                    } else {
                        return;
                    }
                    break;
                case 355:
                    if (!newValue.equals(details.getEquipmentDetails().getTpvPurchaseOrderNo())) {
                        details.getEquipmentDetails().setTpvPurchaseOrderNo(newValue);
                    } else {
                        return;
                    }
                    break;
                case 356:
                    if (!newValue.equals(details.getEquipmentDetails().getTpvPrevPurchaseOrderNo())) {
                        details.getEquipmentDetails().setTpvPrevPurchaseOrderNo(newValue);
                    } else {
                        return;
                    }
                    break;
                case 361:
                    if (!newValue.equals(details.getEquipmentDetails().getTpvCoverageDesc1())) {
                        details.getEquipmentDetails().setTpvCoverageDesc1(newValue);
                    } else {
                        return;
                    }
                    break;
                case 362:
                    if (!newValue.equals(details.getEquipmentDetails().getTpvCoverageDesc2())) {
                        details.getEquipmentDetails().setTpvCoverageDesc2(newValue);
                    } else {
                        return;
                    }
                    break;
                case 363:
                    if (!newValue.equals(details.getEquipmentDetails().getTpvCoverageDesc3())) {
                        details.getEquipmentDetails().setTpvCoverageDesc3(newValue);
                    } else {
                        return;
                    }
                    break;
                case 364:
                    if (StrUtil.isEmpty(newValue)) {
                        details.getEquipmentDetails().setTpvCoverageCost(null);
                        return;
                    } else {
                        et.removeTextChangedListener(this);
                        Double value = decimalFormat(et, start, count, 100000000d, newValue, details.getEquipmentDetails().getTpvCoverageCost());
                        if (!value.equals(details.getEquipmentDetails().getTpvCoverageCost())) {
                            details.getEquipmentDetails().setTpvCoverageCost(value);
                            ARCMainActivity.isEdit = true;
                        }
                        et.addTextChangedListener(this);
                        return;
                    }
                case 366:
                    if (StrUtil.isEmpty(newValue)) {
                        details.getEquipmentDetails().setTpvDiscount(null);
                        return;
                    } else {
                        et.removeTextChangedListener(this);
                        Double value = decimalFormat(et, start, count, 100d, newValue, details.getEquipmentDetails().getTpvDiscount());
                        if (!value.equals(details.getEquipmentDetails().getTpvDiscount())) {
                            details.getEquipmentDetails().setTpvDiscount(value);
                            ARCMainActivity.isEdit = true;
                        }
                        et.addTextChangedListener(this);
                        return;
                    }
                case 370:
                    if (!newValue.equals(details.getEquipmentDetails().getTpvVendorName())) {
                        details.getEquipmentDetails().setTpvVendorName(newValue);
                    } else {
                        return;
                    }
                    break;
                case 371:
                    if (!newValue.equals(details.getEquipmentDetails().getTpvVendorContractName())) {
                        details.getEquipmentDetails().setTpvVendorContractName(newValue);
                    } else {
                        return;
                    }
                    break;
                case 372:
                    if (!newValue.equals(details.getEquipmentDetails().getTpvVendorTelephone())) {
                        details.getEquipmentDetails().setTpvVendorTelephone(newValue);
                    } else {
                        return;
                    }
                    break;
                case 373:
                    if (!newValue.equals(details.getEquipmentDetails().getTpvVendorEmail())) {
                        details.getEquipmentDetails().setTpvVendorEmail(newValue);
                    } else {
                        return;
                    }
                    break;
                case 374:
                    if (StrUtil.isEmpty(newValue)) {
                        details.getEquipmentDetails().setTpvOriginalCost(null);
                        return;
                    } else {
                        et.removeTextChangedListener(this);
                        Double value = decimalFormat(et, start, count, 10000000d, newValue, details.getEquipmentDetails().getTpvOriginalCost());
                        if (!value.equals(details.getEquipmentDetails().getTpvOriginalCost())) {
                            details.getEquipmentDetails().setTpvOriginalCost(value);
                            ARCMainActivity.isEdit = true;
                        }
                        et.addTextChangedListener(this);
                        return;
                    }
                default:
                    return;
            }
            // Reached only through the break paths: the text cases above, plus 306, 309, 310 and
            // 311 once a non-empty value has been stored.
            ARCMainActivity.isEdit = true;

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        /**
         * Called from onBindViewHolder before the row's text is set, so any callback from that
         * setText already sees the new id. id, et and position are replaced together.
         */
        public void updatePosition(int id, ClearEditText et, int position) {
            this.id = id;
            this.et = et;
            this.position = position;
        }
    }

    /**
     * A holder receives the listener value when onCreateViewHolder creates it, so set listeners
     * before the RecyclerView creates holders; existing holders keep the value they were given.
     */
    public void setOnItemClickListener(RecyclerViewItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Same timing rule as setOnItemClickListener: only holders created after this call receive the
     * new long-click listener.
     */
    public void setOnItemLongClickListener(RecyclerViewItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }


}
