package com.braverel.pivot.ui.dialog;

import android.support.v4.app.DialogFragment;

import com.braverel.pivot.data.model.OptionItemData;

import java.util.ArrayList;

/**
 * Creates the app's common dialogs.
 */
public class DialogBuilder {

    private DialogBuilder() {}

    /** A one-button alert; the button reports onClickConfirmButton. */
    public static DialogFragment buildAlertDialog(String title, String msg,
            DialogPresentInterface.DialogButtonClickListener listener) {
        return CommonAlertDialog.newInstance(title, msg, listener);
    }

    public static BaseDialog buildProgressDialog(String msg) {
        return CommonProcessDialog.newInstance(msg);
    }

    /** Two buttons: left (negative) and right (positive). */
    public static DialogFragment buildDialog(String title, String msg, String leftButton, String rightButton,
            DialogPresentInterface.DialogButtonClickListener listener) {
        return CommonDialog.newInstance(title, msg, listener, leftButton, rightButton);
    }

    public static DialogFragment buildListSelectDialog(String title, ArrayList<OptionItemData> items,
            DialogPresentInterface.DialogItemSelectListener listener) {
        return CommonListSelectDialog.newInstance(title, items, listener);
    }

    /**
     * @param mode 0 date only, 2 date and time
     * @param time the time shown first, in milliseconds
     * @param listener onClickRightButton receives the picked time as a Long
     */
    public static BaseDialog buildDateTimePickDialog(int mode, long time,
            DialogPresentInterface.DialogButtonClickListener listener) {
        return CommonDateTimePickDialog.newInstance(mode, time, listener);
    }
}
