/*
 * Launch screen that decides where the app goes next by combining a fixed 2000 ms timer with an
 * optional background login. onCreate sets bits in mStatusFlag and may send an authentication
 * request. The delayed runnable and onFinishLogin each add their own bits and call finishSplash,
 * which navigates only once the combined bits allow it. When the launching intent carries a
 * CrashLog, the screen instead offers to send a crash report, and any outcome of that request ends
 * the process.
 */
package com.braverel.pivot.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.CrashLog;
import com.braverel.pivot.data.parser.Authenticate;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.SendCrashReport;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.fingerprint.FingerprintActivity;
import com.braverel.pivot.ui.home.HomeActivity;

public class Splash extends BaseLoginActivity {
    private static final int SPLASH_TIME_OUT = 2000; // milliseconds

    public static final String INTENT_KEY_CAUGHT_EXCEPTOPN = "com.braverel.pivot.ui.Splash:CAUGHT_EXCEPTOPN";

    private static final int TIMER_FINISH_FLAG = 1;
    private static final int AUTO_LOGIN_FLAG = 1 << 1;
    private static final int FINGERPRINT_LOGIN = 1 << 2;
    private static final int LOGIN_FINISH_FLAG = 1 << 3;
    private static final int LOGIN_SUCCESSFULLY_FLAG = 1 << 4;
    /**
     * FINGERPRINT_LOGIN is left out of the mask: 1|2|8|16 = 27, so all four of timer, auto-login,
     * login-finished and login-success must be set together.
     */
    private static final int STATUS_MASK = TIMER_FINISH_FLAG | AUTO_LOGIN_FLAG | LOGIN_FINISH_FLAG | LOGIN_SUCCESSFULLY_FLAG;

    private int mStatusFlag = 0;// 0 means not ready, 1 means finish timer, 2 mean can auto login
    private String mUserName;
    private final Handler mSplashHandler = new Handler();

    /**
     * Only ever adds bits. It is synchronized on the activity like finishSplash, so a timer tick
     * and a login callback cannot interleave their updates.
     */
    private synchronized void changeStatus(int status){
        mStatusFlag = mStatusFlag | status;
    }

    private boolean isFinishTimer() {
        return (mStatusFlag & TIMER_FINISH_FLAG) != 0;
    }

    private boolean isFinishLogin() {
        return (mStatusFlag & LOGIN_FINISH_FLAG) != 0;
    }

    private boolean isAutoLogin() {
        return (mStatusFlag & AUTO_LOGIN_FLAG) != 0;
    }

    private boolean isFingerprintLogin(){
        return (mStatusFlag & FINGERPRINT_LOGIN) != 0;
    }

    @Override
    protected boolean logFlurryEvent() {
        return true;
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?,?> task) {
        if (task instanceof  SendCrashReport) {
            System.exit(1);
            return;
        }
        super.networkOffline(task);
        // Treats an offline network as a finished login, using the inherited mHasExtraMessage and
        // mIsLoginSuccess values.
        onFinishLogin(mHasExtraMessage, mIsLoginSuccess);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, with the status bits starting from zero.
        hasLogo = false;
        mStatusFlag = 0;
        MyApplication.appIsLaunched();

        super.onCreate(savedInstanceState);

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activiy_splash_land);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activiy_splash);
        }

        // A CrashLog extra short-circuits the normal flow. The return below skips the login checks
        // and the timer, so this screen never navigates by itself.
        CrashLog log = (CrashLog)getIntent().getSerializableExtra(INTENT_KEY_CAUGHT_EXCEPTOPN);
        if (log != null) {
            showNormalDialog(R.string.alertbox_title_sorry, R.string.app_crash_without_expect_alertbox_message, R.string.btn_send_text, R.string.btn_quit_text, new DialogPresentInterface.DialogButtonClickListener() {
                @Override
                public void onClickLeftButton(DialogInterface dialog, Object data) {
                    // Send
                    SendCrashReport sendCrashReport = new SendCrashReport(MyApplication.getContext(), log);
                    sendCrashReport.setHttpRequestListener(Splash.this);
                    // Splash.this is the listener, so success, error and offline results for this
                    // task reach the overrides below, each of which exits the process.
                    sendCrashReport.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    finish();
                }

                @Override
                public void onClickRightButton(DialogInterface dialog, Object data) {
                    // Quit
                    System.exit(1);
                }

                @Override
                public void onClickConfirmButton(DialogInterface dialog, Object data) {

                }
            });
            return;
        }

        SharedPreferences sharedPref = Config.getSharedPref(this);

        boolean isFirstRun = sharedPref.getBoolean("is_first_run", true);

        // Fingerprint login needs API 23 or newer, the "app_touch_in" preference, and a saved user
        // name that is not blank after trimming.
        boolean touchIn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sharedPref.getBoolean("app_touch_in", false);
        boolean forceLogin = sharedPref.getBoolean("app_force_login", false);
        mUserName = sharedPref.getString("user_name", "");
        boolean hasSavedUser = !StrUtil.isEmpty(mUserName.trim());
        if (touchIn && hasSavedUser){
            mStatusFlag |= FINGERPRINT_LOGIN;
        }

        // First run always goes to the login screen. The defaults are stored with commit(), which
        // writes synchronously, so "is_first_run" is false before the screen moves on.
        if (isFirstRun) {
            mStatusFlag &= ~AUTO_LOGIN_FLAG; // Force login

            SharedPreferences.Editor spe = Config.getSharedPrefEditor(this);
            spe.putBoolean("is_first_run", false).putBoolean("app_force_login", false).putInt("num_MRUs", 10).commit();
        } else if (!forceLogin) { // Auto login
            // Fingerprint login sets the auto-login bit but sends no request. finishSplash opens
            // the fingerprint screen as soon as the timer fires.
            if (isFingerprintLogin()){
                 mStatusFlag |= AUTO_LOGIN_FLAG; // Try auto login
            }else if (hasSavedUser) {
                mStatusFlag |= AUTO_LOGIN_FLAG; // Try auto login

                String password = sharedPref.getString("password", "");
                UserManager.getInstance().sendAuthenticateRequestWithEncryptPwd(this, this, mUserName, password);
            }else {
                mStatusFlag &= ~AUTO_LOGIN_FLAG; // Force login
            }
        } else {
            mStatusFlag &= ~AUTO_LOGIN_FLAG; // Force login
        }

        // Logs the masked bit: 2 when auto login will be tried, 0 when login is forced.
        OSLog.i("Force Login " + (mStatusFlag & AUTO_LOGIN_FLAG));
        // For a forced-login start, this timer call is what opens LogIn.
        mSplashHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                changeStatus(TIMER_FINISH_FLAG);
                finishSplash();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timer so finishSplash cannot run after the activity is destroyed.
        mSplashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onFinishLogin(boolean isHandled, boolean isSuccess) {
        // A failure sets only LOGIN_FINISH_FLAG, while a success also sets
        // LOGIN_SUCCESSFULLY_FLAG. When isHandled is true the bits are still recorded, but
        // finishSplash is not called here.
        changeStatus(isSuccess? (LOGIN_FINISH_FLAG| LOGIN_SUCCESSFULLY_FLAG):(LOGIN_FINISH_FLAG));
        if (!isHandled) {
            finishSplash();
        }
    }

    /**
     * Trace for a saved user without fingerprint: the bits are 2 after onCreate. If the timer
     * fires first, 3 is not 27 and login is unfinished, so nothing happens. A later success makes
     * 27 and opens HomeActivity, while a failure makes 11 and opens LogIn.
     */
    private synchronized void finishSplash() {
        if (isAutoLogin()) {
            if (isFingerprintLogin()){
                gotoNextScreen(FingerprintActivity.class);
            }else if ((mStatusFlag & STATUS_MASK) == STATUS_MASK) {// If timeout and has logged in user, go to home screen directly.
                gotoNextScreen(HomeActivity.class);
            } else if (isFinishTimer() && isFinishLogin()){
                // If timeout but there's no logged in user, show login screen.
                // If finish login but no login user, show login screen.
                gotoNextScreen(LogIn.class);
            }
        } else {
            gotoNextScreen(LogIn.class);
        }
    }

    private void gotoNextScreen(Class<?> cls) {
        Intent i = new Intent(Splash.this, cls);

        if (getIntent() != null && getIntent().getExtras() != null) {
            // Every extra of the launching intent is copied to the next screen.
            i.putExtras(getIntent().getExtras());
        }

        startActivity(i);

        // close this activity
        finish();
    }

    @Override
    protected void onRequestError(BaseHttpRequestTask<?, ?> task, int errorCode, String message) {
        if (task instanceof  SendCrashReport) {
            System.exit(1);
            return;
        }
        // An Authenticate error finishes the login; a failed sync request goes through
        // requestError, which marks its sync as finished, so the splash does not wait forever.
        mIsLoginSuccess = false;
        if (task instanceof Authenticate) {
            onFinishLogin(false, false);
        } else {
            requestError(task, errorCode, message);
        }
    }

    @Override
    protected void onRequestSuccess(BaseHttpRequestTask<?, ?> task, ResponseData result) {
        // A crash report response of any kind ends the process, and every other response goes to
        // the base class.
        if (task instanceof SendCrashReport) {
            System.exit(1);
            return;
        }
        super.onRequestSuccess(task, result);
    }

}
