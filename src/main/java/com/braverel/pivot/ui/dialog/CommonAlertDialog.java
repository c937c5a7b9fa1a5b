/*
 * Shows a single-button alert that the user can only close with its OK button. newInstance puts
 * the title and message into the fragment arguments and keeps the listener on the instance.
 * onCreateDialog later reads those arguments back under the same keys and builds an AlertDialog
 * from them. The OK button dismisses the dialog and then reports a confirm click.
 */
package com.braverel.pivot.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.braverel.pivot.R;

public class CommonAlertDialog extends BaseDialog {

    /**
     * Create new instance alert dialog
     *
     * @param title             title of dialog
     * @param msg               message display
     * @param btnClickListener  click listener
     * @return  alert dialog
     */
    public static CommonAlertDialog newInstance(String title, String msg,
            DialogPresentInterface.DialogButtonClickListener btnClickListener) {
        CommonAlertDialog alertDialog = new CommonAlertDialog();
        alertDialog.mBtnClickListener = btnClickListener;

        // Title and message travel in the argument Bundle, while the listener is assigned directly
        // to the instance.
        Bundle args = new Bundle();
        args.putString("com.braverel.pivot.ui.dialog.ARGS_KEY_TITLE", title);
        args.putString("com.braverel.pivot.ui.dialog.ARGS_KEY_MESSAGE", msg);
        alertDialog.setArguments(args);

        return alertDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retrieve arguments
        String title = getArguments().getString("com.braverel.pivot.ui.dialog.ARGS_KEY_TITLE");
        String msg = getArguments().getString("com.braverel.pivot.ui.dialog.ARGS_KEY_MESSAGE");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        // setCancelable(false) ignores the back button and setCanceledOnTouchOutside(false) below
        // ignores outside taps, so OK is the only way out.
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getActivity().getString(R.string.btn_ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        // The dialog is dismissed before the listener runs. The listener receives
                        // null as its second argument, and with no listener the click only closes
                        // the dialog.
                        dialog.dismiss();
                        if (mBtnClickListener != null) {
                            mBtnClickListener.onClickConfirmButton(dialog, null);
                        }
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
