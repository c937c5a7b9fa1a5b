/*
 * Caches the child views of one RecyclerView row and forwards taps and long presses, on the row
 * and on its single-line editor when present, to listener callbacks with the row position. The
 * three constructors share the same view lookups and click wiring and differ only in the text
 * watcher: one attaches a PEOnlyTextWatcher and also binds log, one attaches a
 * RegistrationTextWatcher, and one attaches none. findViewById returns null for ids the inflated
 * layout lacks, so those fields stay null and callers must check them. setVisibility shows or
 * collapses a row-level view by changing both its visibility and its layout size.
 */
package com.braverel.pivot.ui.arc.common;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.ui.arc.adapter.PEOnlyRecyclerViewAdapter;
import com.braverel.pivot.ui.arc.adapter.RegistrationRecyclerViewAdapter;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemClickListener;
import com.braverel.pivot.ui.arc.listener.RecyclerViewItemLongClickListener;

/**
 * Description: View保存.
 */
public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    // 实例化控件
    public TextView group_name;
    public TextView initival_value;
    public ClearEditText infomation_name;  // 标注
    public ClearEditText infomation_name_single;
    public TextView error_layout;
    /**
     * Bound only by the PEOnlyTextWatcher constructor; it stays null after the other two.
     */
    public TextView log;
    public TextInputLayout text_input_layout;
    public ImageView carema_layout; // 拍照键
    public ImageView group_arrow;   // 下拉箭头
    public ImageView group_delete;  // group 的删除键
    public Switch group_switch;
    public TextView line;           // 各group间的分割线
    public RadioButton   check_button;
    public TextView isMandatory;
    /**
     * Either listener may be null, in which case the matching handler does nothing.
     */
    public RecyclerViewItemClickListener mListener;
    public RecyclerViewItemLongClickListener mLongClickListener;
    /**
     * Each watcher constructor sets only its own field of these two, and the three-argument
     * constructor leaves both null.
     */
    public RegistrationRecyclerViewAdapter.RegistrationTextWatcher mRegistrationTextWatcher;
    public PEOnlyRecyclerViewAdapter.PEOnlyTextWatcher mPEOnlyTextWatcher;

    /**
     * PEOnly variant. The layout must contain R.id.infomation_name, because the watcher is added
     * to it without a null check; if the view is missing, a NullPointerException is thrown here.
     */
    public ViewHolder(View itemView, RecyclerViewItemClickListener listener, RecyclerViewItemLongClickListener longClickListener, PEOnlyRecyclerViewAdapter.PEOnlyTextWatcher mTextChanged) {

        super(itemView);
        infomation_name =  itemView.findViewById(R.id.infomation_name);
        group_name = itemView.findViewById(R.id.group_name);
        text_input_layout = itemView.findViewById(R.id.text_input_layout);
        carema_layout = itemView.findViewById(R.id.carema_layout);
        group_arrow = itemView.findViewById(R.id.group_arrow);
        group_delete = itemView.findViewById(R.id.group_delete);
        group_switch = itemView.findViewById(R.id.group_switch);
        isMandatory = itemView.findViewById(R.id.isMandatory);
        line = itemView.findViewById(R.id.line);
        check_button = itemView.findViewById(R.id.check_button);
        // edit
        infomation_name_single = itemView.findViewById(R.id.infomation_name_single);
        error_layout = itemView.findViewById(R.id.error_layout);
        initival_value = itemView.findViewById(R.id.initival_value);
        log = itemView.findViewById(R.id.log);

        // 表明外部定义了 点击函数
        this.mListener = listener;
        // 长按函数
        this.mLongClickListener = longClickListener;
        // 注册 click 函数
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // EditText响应（系统自带响应 不是 键值对）
        if (null != infomation_name_single) {
            // The editor gets its own listeners because an EditText takes taps itself and they
            // would not reach the row's listener. The View passed on lets the listener tell editor
            // taps from row taps.
            infomation_name_single.setOnClickListener(this);
            infomation_name_single.setOnLongClickListener(this);
        }
        this.mPEOnlyTextWatcher = mTextChanged;
        // The watcher stays attached for the holder's lifetime. It therefore also fires for any
        // text the adapter sets into this field when the row is rebound.
        infomation_name.addTextChangedListener(mPEOnlyTextWatcher);
    }

    /**
     * No-watcher variant. infomation_name may be absent from this layout, since nothing is
     * attached to it.
     */
    public ViewHolder(View itemView, RecyclerViewItemClickListener listener, RecyclerViewItemLongClickListener longClickListener) {

        super(itemView);
        infomation_name =  itemView.findViewById(R.id.infomation_name);
        group_name = itemView.findViewById(R.id.group_name);
        text_input_layout = itemView.findViewById(R.id.text_input_layout);
        carema_layout = itemView.findViewById(R.id.carema_layout);
        group_arrow = itemView.findViewById(R.id.group_arrow);
        group_delete = itemView.findViewById(R.id.group_delete);
        group_switch = itemView.findViewById(R.id.group_switch);
        isMandatory = itemView.findViewById(R.id.isMandatory);
        line = itemView.findViewById(R.id.line);
        check_button = itemView.findViewById(R.id.check_button);
        // edit
        infomation_name_single = itemView.findViewById(R.id.infomation_name_single);
        error_layout = itemView.findViewById(R.id.error_layout);
        initival_value = itemView.findViewById(R.id.initival_value);

        // 表明外部定义了 点击函数
        this.mListener = listener;
        // 长按函数
        this.mLongClickListener = longClickListener;
        // 注册 click 函数
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // EditText响应（系统自带响应 不是 键值对）
        if (null != infomation_name_single) {
            infomation_name_single.setOnClickListener(this);
            infomation_name_single.setOnLongClickListener(this);
        }
    }

    /**
     * Registration variant. Like the PEOnly one, it needs R.id.infomation_name in the layout, but
     * it does not bind log.
     */
    public ViewHolder(View itemView, RecyclerViewItemClickListener listener, RecyclerViewItemLongClickListener longClickListener, RegistrationRecyclerViewAdapter.RegistrationTextWatcher mTextChanged) {

        super(itemView);
        infomation_name =  itemView.findViewById(R.id.infomation_name);
        group_name = itemView.findViewById(R.id.group_name);
        text_input_layout = itemView.findViewById(R.id.text_input_layout);
        carema_layout = itemView.findViewById(R.id.carema_layout);
        group_arrow = itemView.findViewById(R.id.group_arrow);
        group_delete = itemView.findViewById(R.id.group_delete);
        group_switch = itemView.findViewById(R.id.group_switch);
        isMandatory = itemView.findViewById(R.id.isMandatory);
        line = itemView.findViewById(R.id.line);
        check_button = itemView.findViewById(R.id.check_button);
        // edit
        infomation_name_single = itemView.findViewById(R.id.infomation_name_single);
        error_layout = itemView.findViewById(R.id.error_layout);
        initival_value = itemView.findViewById(R.id.initival_value);

        // 表明外部定义了 点击函数
        this.mListener = listener;
        // 长按函数
        this.mLongClickListener = longClickListener;
        // 注册 click 函数
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // EditText响应（系统自带响应 不是 键值对）
        if (null != infomation_name_single) {
            infomation_name_single.setOnClickListener(this);
            infomation_name_single.setOnLongClickListener(this);
        }
        this.mRegistrationTextWatcher = mTextChanged;
        infomation_name.addTextChangedListener(mRegistrationTextWatcher);
    }

    /**
     * Passes getPosition() as of the tap, so the reported position follows the holder when it is
     * rebound to another row.
     */
    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onItemClick(view, getPosition());
        }
    }

    /**
     * Returns true even with no listener, so the long press is always consumed. The view's own
     * long-press handling, such as text selection in the editor, then does not run.
     */
    @Override
    public boolean onLongClick(View v) {
        if (mLongClickListener != null) {
            mLongClickListener.onItemLongClick(v, getPosition());
        }
        return true;
    }

    /**
     * 控制 view的显示或者隐藏
     * */
    public void setVisibility(boolean isVisibility, View view) {
        // The cast requires view to be a direct RecyclerView child, normally itemView; params from
        // any other parent throw ClassCastException. A view with no params fails with a
        // NullPointerException on the next line.
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (isVisibility) {
            // Showing always restores WRAP_CONTENT height and MATCH_PARENT width, replacing any
            // fixed size the layout gave the view.
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;      // !important
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setVisibility(View.VISIBLE);

        } else {
            // Hiding pairs GONE with a 0×0 size, and only a later call with true restores both.
            view.setVisibility(View.GONE);
            param.height = 0;
            param.width = 0;
        }
        // Setting the params again applies the new size and requests a fresh layout.
        view.setLayoutParams(param);
    }
}
