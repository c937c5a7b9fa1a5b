/*
 * Shows a dialog that cannot be cancelled with Back, listens to the fingerprint reader between
 * onResume and onPause, and hands one boolean result to its listener. setup must be called before
 * show, because the reader, the crypto object and the listener are plain fields. Each resume
 * starts a new authenticate call with a fresh CancellationSignal, and each pause cancels it, so
 * the reader is held only while the dialog is in front. Success, a reader error and both buttons
 * all end in finish, whose mReported flag lets the listener hear only once.
 */
package com.braverel.pivot.ui.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverel.pivot.R;

/**
 * Dialog that listens to the fingerprint reader while it is shown and reports the result once.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticationDialogFragment extends DialogFragment {
    /**
     * An error message stays on screen this long before the dialog closes with false.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    /**
     * A short pause so the success icon is seen before the dialog closes with true.
     */
    private static final long SUCCESS_DELAY_MILLIS = 500;

    public interface OnFingerprintFinishListener {
        void onFinishAuthentic(boolean authenticResult);
    }

    private FingerprintManager mFingerprintManager;
    private FingerprintManager.CryptoObject mCryptoObject;
    private OnFingerprintFinishListener mListener;
    private boolean mHidePasswordButton;
    private CancellationSignal mCancellationSignal;
    /**
     * Set by the first finish call, so later calls do nothing. One example is a delayed error
     * close after a button press.
     */
    private boolean mReported;
    private ImageView mIcon;
    private TextView mStatus;

    /**
     * OSFingerprintHelper calls this before show. A null listener here lets onAttach take the
     * activity instead.
     */
    void setup(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject,
               OnFingerprintFinishListener listener, boolean hidePasswordButton) {
        mFingerprintManager = manager;
        mCryptoObject = cryptoObject;
        mListener = listener;
        mHidePasswordButton = hidePasswordButton;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is filled only when setup gave none, so an explicit listener wins over the
        // hosting activity.
        if (mListener == null && context instanceof OnFingerprintFinishListener) {
            mListener = (OnFingerprintFinishListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a result arriving while detached is dropped. Because the instance is
        // retained, onAttach then takes the new activity as listener after a configuration change.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the manager, the crypto object and mReported across
        // configuration changes, because none of them are in a bundle.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme);
        // Back and outside taps cannot close the dialog. The user leaves only through the buttons
        // or a reader result, and each of these reports through finish.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.fingerprint_dialog_title);
        View v = inflater.inflate(R.layout.fingerprint_dialog, container, false);
        mIcon = (ImageView) v.findViewById(R.id.fingerprint_icon);
        mStatus = (TextView) v.findViewById(R.id.fingerprint_status);
        Button cancel = (Button) v.findViewById(R.id.fingerprint_cancel_button);
        Button password = (Button) v.findViewById(R.id.fingerprint_password_button);
        password.setVisibility(mHidePasswordButton ? View.GONE : View.VISIBLE);
        // Cancel and the password button share one handler that reports false, so the result does
        // not say which button was pressed.
        View.OnClickListener giveUp = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(false);
            }
        };
        cancel.setOnClickListener(giveUp);
        password.setOnClickListener(giveUp);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFingerprintManager == null) {
            // Re-created by the system without its setup: nothing to listen with.
            dismissAllowingStateLoss();
            return;
        }
        mCancellationSignal = new CancellationSignal();
        // Flags 0 and a null Handler deliver callbacks on the main thread, where the views can be
        // updated.
        mFingerprintManager.authenticate(mCryptoObject, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // An error caused by the cancel in onPause arrives after the signal is cancelled
                // or cleared. It is ignored, so pausing never closes the dialog with false.
                if (mCancellationSignal == null || mCancellationSignal.isCanceled()) return;
                showStatus(errString, false);
                // After 1600 ms the dialog closes with false. The platform stops listening after
                // an error, so no further callback arrives.
                mStatus.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish(false);
                    }
                }, ERROR_TIMEOUT_MILLIS);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // Help and failed-match messages only update the status, and the reader keeps
                // listening for another try.
                showStatus(helpString, false);
            }

            @Override
            public void onAuthenticationFailed() {
                showStatus(getString(R.string.fingerprint_not_recognized), false);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                showStatus(getString(R.string.fingerprint_success), true);
                // finish runs 500 ms later. Whichever comes first, this or a button press, decides
                // the single reported result.
                mStatus.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish(true);
                    }
                }, SUCCESS_DELAY_MILLIS);
            }
        }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCancellationSignal != null) {
            // Stops the reader when the dialog leaves the front. Nulling the field is what the
            // error callback checks.
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    private void showStatus(CharSequence text, boolean success) {
        mStatus.setText(text);
        mIcon.setImageResource(success ? R.drawable.ic_fingerprint_success : R.drawable.ic_fingerprint_error);
    }

    private void finish(boolean result) {
        if (mReported) return;
        mReported = true;
        // Dismissal allows state loss because the delayed callbacks may fire after the activity
        // has saved its state.
        dismissAllowingStateLoss();
        if (mListener != null) mListener.onFinishAuthentic(result);
    }
}
