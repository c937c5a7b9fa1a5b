/*
 * Runs the fingerprint login screen. On first creation it starts the fingerprint dialog, or goes
 * straight to the password login screen when the reader cannot be used or the platform is older
 * than Android M. A recognised finger makes onFinishAuthentic run the unlocked cipher and send the
 * stored credentials through UserManager. The result returns through onFinishLogin, which opens
 * the home screen only for a success with no extra message. mFingerprintHelper stays null below
 * Android M; onFinishAuthentic uses it unchecked because a true result comes only from a dialog
 * the helper set up.
 */
package com.braverel.pivot.ui.fingerprint;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.ui.BaseLoginActivity;
import com.braverel.pivot.ui.LogIn;

/**
 * Touch-in login: after a recognised finger the saved user name and encrypted password are sent,
 * as the splash screen does for a plain auto login; the password button leads to the login screen.
 */
public class FingerprintActivity extends BaseLoginActivity implements View.OnClickListener,
        FingerprintAuthenticationDialogFragment.OnFingerprintFinishListener {

    private OSFingerprintHelper mFingerprintHelper;
    private View mBtnFingerprint;
    private View mBtnPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasLogo = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);

        ((TextView) findViewById(R.id.fingerprint_user_name)).setText(Config.getSharedPref(this).getString("user_name", ""));
        mBtnFingerprint = findViewById(R.id.fingerprint_login_button);
        mBtnPassword = findViewById(R.id.fingerprint_use_password);
        mBtnFingerprint.setOnClickListener(this);
        mBtnPassword.setOnClickListener(this);

        // The platform fingerprint API exists only from Android M, so older devices keep a null
        // helper and reach the password screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerprintHelper = new OSFingerprintHelper(this);
            mFingerprintHelper.setOSPFingerprintHelper(this);
        }
        // This runs only on a fresh start. After a re-creation the fragment manager restores a
        // dialog already shown, and the user can start again with the fingerprint button.
        if (savedInstanceState == null) {
            startFingerprint();
        }
    }

    private void startFingerprint() {
        // fingerprintUserful is computed once, in the helper's constructor. A finger enrolled
        // while this screen is open is not seen until the activity is created again.
        if (mFingerprintHelper != null && mFingerprintHelper.fingerprintUserful) {
            mFingerprintHelper.startFingerprintDialog(this);
        } else {
            // Below Android M no toast is shown, and the user simply lands on the password screen.
            if (mFingerprintHelper != null) mFingerprintHelper.fingerprintErrorToast();
            gotoLoginScreen();
        }
    }

    private void gotoLoginScreen() {
        Intent intent = new Intent(this, LogIn.class);
        // The launching intent's extras are copied so the login screen receives whatever this
        // screen was started with.
        if (getIntent() != null && getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        // finish() takes this screen off the back stack, so Back from the login screen does not
        // return here.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnFingerprint) {
            startFingerprint();
        } else if (v == mBtnPassword) {
            gotoLoginScreen();
        }
    }

    @Override
    public void onFinishAuthentic(boolean authenticResult) {
        // A false result comes from cancel, the password button, an unrecoverable reader error, or
        // a cipher setup that the helper could not complete.
        if (!authenticResult) {
            // Left open so the user can try again or choose the password.
            return;
        }
        // Runs the unlocked cipher once. The request below is sent whatever this returns.
        mFingerprintHelper.tryEncrypt();
        String userName = Config.getSharedPref(this).getString("user_name", "");
        // The stored password is passed unchanged to the method that takes an already encrypted
        // password.
        String password = Config.getSharedPref(this).getString("password", "");
        UserManager.getInstance().sendAuthenticateRequestWithEncryptPwd(this, this, userName, password);
    }

    @Override
    protected void onFinishLogin(boolean hasExtraMessage, boolean isLoginSuccess) {
        // In every other case the user stays on this screen.
        if (!hasExtraMessage && isLoginSuccess) {
            gotoHomeScreen();
        }
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> requestTask) {
        super.requestStarted(requestTask);
        showProgressDialog(R.string.authenticate_async_task_dialog_text);
    }

    @Override
    protected boolean logFlurryEvent() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items and does not call super.
        return true;
    }
}
