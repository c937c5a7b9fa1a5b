/*
 * Shows a borderless loading dialog built from the dialog_alert layout, which holds a GIF view.
 * newInstance stores the message under the title argument key. onCreateDialog uses that message
 * only to pick the loading image: when it equals the compressing string resource, the GIF view
 * gets the compressing background. The finished dialog ignores back presses and outside taps, so
 * the caller has to dismiss it.
 */
package com.braverel.pivot.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.braverel.pivot.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * The layout is inflated with a null parent, because a dialog's content view has no parent at
 * inflation time.
 */
@SuppressLint("InflateParams")
public class CommonProcessDialog extends BaseDialog {

    /**
     * dialog can be cancelled by touching outside or not
     */
    private boolean mIsCancelable;

    /**
     * Create dialog instance
     *
     * @param msg message
     * @return process dialog
     */
    public static CommonProcessDialog newInstance(String msg) {
        // Delegates with true as the cancelable flag.
        return newInstance(msg, true);
    }

    /**
     * Create dialog instance
     *
     * @param msg          message
     * @param isCancelable is dialog cancelable or not
     * @return process dialog
     */
    public static CommonProcessDialog newInstance(String msg, boolean isCancelable) {
        CommonProcessDialog processDialog = new CommonProcessDialog();
        processDialog.mIsCancelable = isCancelable;

        Bundle args = new Bundle();
        args.putString("com.braverel.pivot.ui.dialog.ARGS_KEY_TITLE", msg);
        processDialog.setArguments(args);

        return processDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retrieve arguments
        String msg = getArguments().getString("com.braverel.pivot.ui.dialog.ARGS_KEY_TITLE");

        // A plain Dialog with the transparent theme is used rather than AlertDialog, so all
        // visible content comes from the inflated layout.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme_tranparent);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.dialog_alert, null);
        GifImageView imgLoading = (GifImageView) contentView.findViewById(R.id.image_view_loading);
        // The null check covers a missing argument. Any message other than the compressing string
        // keeps the layout's own image.
        if (msg != null && msg.equals(getString(R.string.compressing))) {
            imgLoading.setBackgroundResource(R.drawable.compressing_progress);
        }
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(mIsCancelable);
        // Back presses and outside taps are both turned off, so the dialog stays until code
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
