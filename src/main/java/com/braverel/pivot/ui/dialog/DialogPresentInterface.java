/*
 * Declares the dialog requests a screen can serve, by resource id or by string, together with the
 * callback types those dialogs report through. BaseDialog implements it by forwarding each call to
 * its activity. A request made inside a dialog therefore travels up to the activity that draws it.
 */
package com.braverel.pivot.ui.dialog;

import android.content.DialogInterface;

import com.braverel.pivot.data.model.OptionItemData;

import java.util.ArrayList;

/**
 * Something that can present the app's common dialogs (activities, fragments, dialogs). Resource
 * ids of 0 or -1 mean "none".
 */
public interface DialogPresentInterface {

    void dismissDialog();

    void showAlertDialog(int titleResId, int msgResId);

    void showAlertDialog(int titleResId, int msgResId, DialogButtonClickListener callBack);

    void showAlertDialog(int titleResId, int msgResId, Object... params);

    void showAlertDialog(String title, String message);

    void showAlertDialog(String title, String message, DialogButtonClickListener callBack);

    void showListSelectDialog(int titleRes, ArrayList<OptionItemData> items, DialogItemSelectListener callBack);

    void showListSelectDialog(String title, ArrayList<OptionItemData> items, DialogItemSelectListener callBack);

    /** Two buttons: the left one is labelled negative, the right one positive. */
    void showNormalDialog(int titleResId, int msgResId, int negative, int positive, DialogButtonClickListener callBack);

    void showNormalDialog(int titleResId, int msgResId, DialogButtonClickListener callBack);

    void showNormalDialog(String title, String message, int negative, int positive, DialogButtonClickListener callBack);

    void showProgressDialog(int msgResId);

    void showProgressDialog(String message);

    interface DialogButtonClickListener {
        /**
         * object carries data specific to the dialog. The date picker passes null here on cancel.
         */
        void onClickLeftButton(DialogInterface dialog, Object object);

        /**
         * The date picker passes the picked time here, in milliseconds, as a Long.
         */
        void onClickRightButton(DialogInterface dialog, Object object);

        /** The single button of an alert. */
        void onClickConfirmButton(DialogInterface dialog, Object object);
    }

    interface DialogItemSelectListener {
        /**
         * item is the chosen entry and which is its row index. The list dialog passes an
         * OptionItemData.
         */
        void onSelectItem(DialogInterface dialog, Object item, int which);
    }

    interface DialogDismissListener {
        /**
         * BaseDialog calls this from onDismiss, after the framework's own dismissal.
         */
        void onDialogDismiss(DialogInterface dialog);
    }
}
