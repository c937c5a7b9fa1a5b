/*
 * Keeps references to a service call row's views and helps format its text for display. The
 * constructor stores the context and row view, then looks up four TextViews from that view. The
 * list position is tracked separately through setPosition and getPosition.
 */
package com.braverel.pivot.data.model;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverel.pivot.R;

import java.io.File;

public class ServiceCallItemHolder implements View.OnClickListener {
    ServiceCallData mServiceCallData;
    int mPosition;
    int mType;
    Context mContext;
    View parent;
    TextView txtServiceType;
    TextView txtSO;
    TextView txtServiceTime;
    TextView txtServiceState;
    RelativeLayout layoutSolution;
    RelativeLayout layoutDescription;
    RelativeLayout layoutPDFdownload;

    AnimationDrawable dialogAnimation;
    ImageView imgLoading;

    File pdfFile = null;
    boolean openPdf = false;
    boolean toExpand = true;
    boolean checkState = false;

    public ServiceCallItemHolder(Context context, View view) {
        mContext = context;
        parent = view;
        initView(view);
    }

    private void initView(final View view) {
        txtServiceType = (TextView) view.findViewById(R.id.service_call_name);
        txtSO = (TextView) view.findViewById(R.id.service_call_oder_number);
        txtServiceTime = (TextView) view.findViewById(R.id.service_call_time);
        txtServiceState = (TextView) view.findViewById(R.id.service_call_state);
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setItemValues(ServiceCallData data, int pos, boolean expanded) {
    }

    // Strips trailing "<BR>" tags from the end of the text
    public String removeBreakFromLastLines(String ret) {
        // Null and empty input are returned unchanged.
        if (ret == null || ret.isEmpty()) {
            return ret;
        }
        int index = ret.lastIndexOf("<BR>");
        int length = ret.length();
        // A tag counts only when it ends the string exactly (length - index == 4), and trimming
        // after each cut also removes whitespace between stacked tags. For example, "Fix pump<BR>
        // <BR>" becomes "Fix pump<BR>" and then "Fix pump". Matching is case-sensitive. Text that
        // is only "<BR>" has index 0 and is kept, and whitespace after the last tag stops the loop
        // before it starts.
        while (index > 0 && length - index == 4) {
            ret = ret.substring(0, index).trim();
            index = ret.lastIndexOf("<BR>");
            length = ret.length();
        }
        return ret;
    }

    @Override
    public void onClick(View v) {

    }
}
