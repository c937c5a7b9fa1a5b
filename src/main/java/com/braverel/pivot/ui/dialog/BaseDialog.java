/*
 * Gives the app's DialogFragments the DialogPresentInterface calls by passing each request to the
 * hosting activity, and reports dismissal to an optional listener. Every show method looks up the
 * activity at call time through getPresenter. A dialog that is not attached, or whose activity
 * does not implement the interface, drops the request without any message. Subclasses set
 * mBtnClickListener themselves, as the pickers' newInstance factories do, and call it from their
 * own button handlers. dismissDialog closes this fragment without a state check.
 */
package com.braverel.pivot.ui.dialog;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import com.braverel.pivot.data.model.OptionItemData;

import java.util.ArrayList;

/**
 * Base of the app's dialogs. Dialogs it is asked to present are forwarded to the hosting activity
 * when that activity presents dialogs; otherwise they are not shown.
 */
public class BaseDialog extends DialogFragment implements DialogPresentInterface {

    /**
     * Button callback shared with subclasses. It is a plain field and is not put in the arguments
     * bundle, so after the system re-creates the fragment it is null until set again. Subclasses
     * check it for null before each call.
     */
    protected DialogButtonClickListener mBtnClickListener;
    /**
     * Optional. It is set through setDialogDismissListener and called after the framework's own
     * dismiss handling.
     */
    private DialogDismissListener mDismissListener;

    public void setDialogDismissListener(DialogDismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Super runs first, so the fragment's own dismissal work is done before the listener is
        // told.
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDialogDismiss(dialog);
        }
    }

    private DialogPresentInterface getPresenter() {
        // getActivity() is null before attach and after detach, and instanceof is false for null.
        // In those cases this returns null and the show methods below do nothing.
        return getActivity() instanceof DialogPresentInterface ? (DialogPresentInterface) getActivity() : null;
    }

    @Override
    public void dismissDialog() {
        // Allowing state loss lets this run after the activity has saved its state, where
        // dismiss() would throw. The dismissal may then be forgotten if the activity is restored.
        dismissAllowingStateLoss();
    }

    @Override
    public void showAlertDialog(int titleResId, int msgResId) {
        // Each getPresenter call reads the current activity again. A null result drops the request
        // without notice; the same pattern repeats in every show method below.
        if (getPresenter() != null) getPresenter().showAlertDialog(titleResId, msgResId);
    }

    @Override
    public void showAlertDialog(int titleResId, int msgResId, DialogButtonClickListener callBack) {
        if (getPresenter() != null) getPresenter().showAlertDialog(titleResId, msgResId, callBack);
    }

    @Override
    public void showAlertDialog(int titleResId, int msgResId, Object... params) {
        if (getPresenter() != null) getPresenter().showAlertDialog(titleResId, msgResId, params);
    }

    @Override
    public void showAlertDialog(String title, String message) {
        if (getPresenter() != null) getPresenter().showAlertDialog(title, message);
    }

    @Override
    public void showAlertDialog(String title, String message, DialogButtonClickListener callBack) {
        if (getPresenter() != null) getPresenter().showAlertDialog(title, message, callBack);
    }

    @Override
    public void showListSelectDialog(int titleRes, ArrayList<OptionItemData> items, DialogItemSelectListener callBack) {
        if (getPresenter() != null) getPresenter().showListSelectDialog(titleRes, items, callBack);
    }

    @Override
    public void showListSelectDialog(String title, ArrayList<OptionItemData> items, DialogItemSelectListener callBack) {
        if (getPresenter() != null) getPresenter().showListSelectDialog(title, items, callBack);
    }

    @Override
    public void showNormalDialog(int titleResId, int msgResId, int negative, int positive, DialogButtonClickListener callBack) {
        if (getPresenter() != null) getPresenter().showNormalDialog(titleResId, msgResId, negative, positive, callBack);
    }

    @Override
    public void showNormalDialog(int titleResId, int msgResId, DialogButtonClickListener callBack) {
        if (getPresenter() != null) getPresenter().showNormalDialog(titleResId, msgResId, callBack);
    }

    @Override
    public void showNormalDialog(String title, String message, int negative, int positive, DialogButtonClickListener callBack) {
        if (getPresenter() != null) getPresenter().showNormalDialog(title, message, negative, positive, callBack);
    }

    @Override
    public void showProgressDialog(int msgResId) {
        if (getPresenter() != null) getPresenter().showProgressDialog(msgResId);
    }

    @Override
    public void showProgressDialog(String message) {
        if (getPresenter() != null) getPresenter().showProgressDialog(message);
    }
}
