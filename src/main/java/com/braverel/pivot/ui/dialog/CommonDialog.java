/*
 * Shows a two-button confirmation dialog that can be closed only through one of its buttons. The
 * factory methods store the title, message and both button labels in the fragment arguments and
 * keep the click listener on the instance. onCreateDialog reads the four strings back under the
 * same keys. It binds the left label to the negative button and the right label to the positive
 * button, and each button dismisses the dialog before calling its matching listener method.
 */
package com.braverel.pivot.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.braverel.pivot.common.StrUtil;

public class CommonDialog extends BaseDialog {

    /**
     * Create dialog instance
     *
     * @param title            title
     * @param msg              messeage
     * @param btnClickListener button click listener
     * @return common dialog
     */
    public static CommonDialog newInstance(String title, String msg,
            DialogPresentInterface.DialogButtonClickListener btnClickListener) {
        // Delegates with the platform's default cancel and OK labels for the left and right
        // buttons.
        return newInstance(title, msg, btnClickListener,
                Resources.getSystem().getString(android.R.string.cancel),
                Resources.getSystem().getString(android.R.string.ok));
    }

    /**
     * Create dialog instance
     *
     * @param title            tilte
     * @param msg              message
     * @param btnClickListener button click listener
     * @param leftButton       left button of dialog
     * @param rightButton      right button of dialog
     * @return common dialog
     */
    public static CommonDialog newInstance(String title, String msg,
                                           DialogPresentInterface.DialogButtonClickListener btnClickListener,
                                           String leftButton, String rightButton) {
        CommonDialog commonDialog = new CommonDialog();
        commonDialog.mBtnClickListener = btnClickListener;

        // All four values are written, including nulls, so onCreateDialog reads back exactly what
        // the factory received.
        Bundle args = new Bundle();
        args.putString("com.braverel.pivot.ui.dialog.ARGS_KEY_TITLE", title);
        args.putString("com.braverel.pivot.ui.dialog.ARGS_KEY_MESSAGE", msg);
        args.putString("com.braverel.pivot.ui.dialog.ARGS_KEY_LEFT_BUTTON", leftButton);
        args.putString("com.braverel.pivot.ui.dialog.ARGS_KEY_RIGHT_BUTTON", rightButton);
        commonDialog.setArguments(args);

        return commonDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retrieve arguments
        String title = getArguments().getString("com.braverel.pivot.ui.dialog.ARGS_KEY_TITLE");
        String msg = getArguments().getString("com.braverel.pivot.ui.dialog.ARGS_KEY_MESSAGE");
        String leftButton = getArguments().getString("com.braverel.pivot.ui.dialog.ARGS_KEY_LEFT_BUTTON");
        String rightButton = getArguments().getString("com.braverel.pivot.ui.dialog.ARGS_KEY_RIGHT_BUTTON");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // When StrUtil.isEmpty reports the title empty, setTitle is skipped; for example,
        // newInstance("", msg, l) gives a dialog showing only the message.
        if (!StrUtil.isEmpty(title)) {
            builder.setTitle(title);
        }

        // Back presses are ignored here and outside taps via setCanceledOnTouchOutside(false)
        // below, so a button click is the only path that reaches the listener.
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(leftButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        // The dialog is dismissed first, then onClickLeftButton is called with
                        // null as its second argument. Without a listener, the click just closes
                        // the dialog.
                        dialog.dismiss();
                        if (mBtnClickListener != null) {
                            mBtnClickListener.onClickLeftButton(dialog, null);
                        }
                    }
                })
                .setPositiveButton(rightButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        // The right button mirrors the left one but calls onClickRightButton.
                        dialog.dismiss();
                        if (mBtnClickListener != null) {
                            mBtnClickListener.onClickRightButton(dialog, null);
                        }
                    }
                });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
