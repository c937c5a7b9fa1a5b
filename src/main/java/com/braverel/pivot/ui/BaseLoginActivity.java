/*
 * Drives the login flow. An Authenticate success either shows a server info message, forces a
 * password change, or finishes the login straight away. Four sync requests (favorites, followed,
 * reservations, fields) are tracked as bits in mSyncFinishFlag. requestStarted clears a request's
 * bit, and a success, error or offline callback sets it again. When the last bit is set,
 * finishLogin runs once and the dialog is dismissed. Any sync error or offline result marks the
 * login as unsuccessful. These flags are what the subclass's onFinishLogin receives.
 */
package com.braverel.pivot.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.UserData;
import com.braverel.pivot.data.parser.Authenticate;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetFields;
import com.braverel.pivot.data.parser.GetFollowedWithNotification;
import com.braverel.pivot.data.parser.GetReservationsOfMy;
import com.braverel.pivot.data.parser.GetUserFavorites;
import com.braverel.pivot.data.parser.response.AuthenticateResponse;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.profile.ChangePassword;

public abstract class BaseLoginActivity extends HttpRequestActivity {
    private static final String ARG_HAS_EXTRA_MESSAGE = "com.braverel.pivot.ui.Login:mHasExtraMessage";
    private static final String ARG_IS_LOGIN_SUCCESS = "com.braverel.pivot.ui.Login:mIsLoginSuccess";
    private static final short FLAG_FAVORITES_SYNC_FINISHED = 0x01;
    private static final short FLAG_FOLLOWED_SYNC_FINISHED = 0x02;
    private static final short FLAG_RESERVATION_SYNC_FINISHED = 0x04;
    private static final short FLAG_CONFIG_SYNC_FINISHED = 0x08;
    /**
     * All four sync bits together; a value equal to this means nothing is pending.
     */
    private static final short FLAG_SYNC_FINISHED_MASK = 0x0F;
    private short mSyncFinishFlag;
    protected boolean mHasExtraMessage;
    protected boolean mIsLoginSuccess = true;


    private boolean isSyncFinished() {
        // XOR with the mask gives 0 only when all four bits are set: 0x0B ^ 0x0F = 0x04 still has
        // the reservations sync pending, while 0x0F ^ 0x0F = 0.
        return (mSyncFinishFlag ^ FLAG_SYNC_FINISHED_MASK) == 0;
    }

    /**
     * Synchronized with syncStarted so concurrent callbacks do not lose bit updates to the shared
     * flag.
     */
    private synchronized void syncFinished(short flag) {
        boolean wasFinished = isSyncFinished();
        mSyncFinishFlag |= flag;
        if (!wasFinished && isSyncFinished()) {
            // Runs only when the last pending bit gets set; a sync ending later finds none pending.
            finishLogin(mHasExtraMessage, mIsLoginSuccess);
            dismissDialog();
        }
    }

    private synchronized void syncStarted(short flag) {
        // XOR flips the bit, which clears it when it was set, as it is after onCreate or a
        // finished sync.
        mSyncFinishFlag ^= flag;
    }

    protected void finishLogin(boolean hasExtraMessage, boolean isLoginSuccess) {
        onFinishLogin(hasExtraMessage, isLoginSuccess);
    }

    /**
     * Sends the user to the change-password screen with flags asking it to log in and return to
     * login, and closes this activity.
     */
    protected void gotoChangePasswordScreen(String email) {
        Intent intent = new Intent(this, ChangePassword.class);
        intent.putExtra("com.braverel.pivot.ui.settings.ChangePassword.NEED_BACK_2_LOGIN", true);
        intent.putExtra("com.braverel.pivot.ui.settings.ChangePassword.CURRENT_USER_EMAIL", email);
        intent.putExtra("com.braverel.pivot.ui.settings.ChangePassword.NEED_DO_LOGIN", true);
        startActivity(intent);
        finish();
    }

    protected void gotoHomeScreen() {
        Intent intent = new Intent(this, HomeActivity.class);
        if (getIntent() != null && getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
        // Starts home in a new task and clears the current one, so back does not return to the
        // login screen; the incoming extras are passed through.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {
        super.networkOffline(task);
        // Set before the task check, so an Authenticate request going offline also marks the login
        // as failed, although only sync tasks set a bit.
        mIsLoginSuccess = false;
        short flag = 0;
        if (task instanceof GetUserFavorites) {
            flag = FLAG_FAVORITES_SYNC_FINISHED;
        } else if (task instanceof GetFollowedWithNotification) {
            flag = FLAG_FOLLOWED_SYNC_FINISHED;
        } else if (task instanceof GetReservationsOfMy) {
            flag = FLAG_RESERVATION_SYNC_FINISHED;
        } else if (task instanceof GetFields) {
            flag = FLAG_CONFIG_SYNC_FINISHED;
        } else {
            return;
        }
        syncFinished(flag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with every bit set, meaning no sync is pending; this flag is not saved across
        // recreation.
        mSyncFinishFlag = FLAG_SYNC_FINISHED_MASK;
        if (savedInstanceState != null) {
            mHasExtraMessage = savedInstanceState.getBoolean(ARG_HAS_EXTRA_MESSAGE, false);
            mIsLoginSuccess = savedInstanceState.getBoolean(ARG_IS_LOGIN_SUCCESS, true);
        }
    }

    protected abstract void onFinishLogin(boolean hasExtraMessage, boolean isLoginSuccess);

    @Override
    protected void onRequestSuccess(BaseHttpRequestTask<?, ?> task, ResponseData responseData) {
        short flag = 0;

        if (task instanceof Authenticate) {
            // A non-empty info message is shown first; login finishes on confirm only if the syncs
            // are already done, otherwise syncFinished will finish it later with mHasExtraMessage
            // still true.
            if (!StrUtil.isEmpty(responseData.getInfoMessage())) {
                mHasExtraMessage = true;
                showAlertDialog(getString(R.string.alertbox_title_info), responseData.getInfoMessage(), new DialogPresentInterface.DialogButtonClickListener() {
                    @Override
                    public void onClickLeftButton(DialogInterface dialog, Object extra) {

                    }

                    @Override
                    public void onClickRightButton(DialogInterface dialog, Object extra) {

                    }

                    @Override
                    public void onClickConfirmButton(DialogInterface dialog, Object extra) {
                        mHasExtraMessage = false;
                        if (isSyncFinished()) finishLogin(mHasExtraMessage, mIsLoginSuccess);
                    }
                });
            } else {
                // Assumes an Authenticate response is an AuthenticateResponse carrying user data.
                final UserData data = ((AuthenticateResponse) responseData).getUserData();
                // A forced password change blocks the normal finish; confirming the warning leaves
                // for the change-password screen instead.
                if (data.isPwordForceChange()) {
                    showAlertDialog(getString(R.string.alertbox_title_warning), getString(R.string.login_force_change_password), new DialogPresentInterface.DialogButtonClickListener() {
                        @Override
                        public void onClickLeftButton(DialogInterface dialog, Object extra) {

                        }

                        @Override
                        public void onClickRightButton(DialogInterface dialog, Object extra) {

                        }

                        @Override
                        public void onClickConfirmButton(DialogInterface dialog, Object extra) {
                            gotoChangePasswordScreen(data.getUserEmail());
                        }
                    });
                } else {
                    finishLogin(mHasExtraMessage, mIsLoginSuccess);
                }
            }
            return;

        } else if (task instanceof GetUserFavorites) {
            flag = FLAG_FAVORITES_SYNC_FINISHED;
        } else if (task instanceof GetFollowedWithNotification) {
            flag = FLAG_FOLLOWED_SYNC_FINISHED;
        } else if (task instanceof GetReservationsOfMy) {
            flag = FLAG_RESERVATION_SYNC_FINISHED;
        } else if (task instanceof GetFields) {
            flag = FLAG_CONFIG_SYNC_FINISHED;
        } else {
            // Requests that are neither authentication nor sync go to the parent handler.
            super.onRequestSuccess(task, responseData);
            return;
        }
        syncFinished(flag);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(ARG_HAS_EXTRA_MESSAGE, mHasExtraMessage);
        outState.putBoolean(ARG_IS_LOGIN_SUCCESS, mIsLoginSuccess);
    }

    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> task, int errCode, String errMsg) {
        super.requestError(task, errCode, errMsg);
        // A failed sync still sets its bit below, so the login can finish, but it is reported as
        // unsuccessful.
        mIsLoginSuccess = false;
        short flag = 0;
        if (task instanceof GetUserFavorites) {
            flag = FLAG_FAVORITES_SYNC_FINISHED;
        } else if (task instanceof GetFollowedWithNotification) {
            flag = FLAG_FOLLOWED_SYNC_FINISHED;
        } else if (task instanceof GetReservationsOfMy) {
            flag = FLAG_RESERVATION_SYNC_FINISHED;
        } else if (task instanceof GetFields) {
            flag = FLAG_CONFIG_SYNC_FINISHED;
        } else {
            return;
        }

        syncFinished(flag);
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
        short flag = 0;
        // Each sync task clears its bit when it starts, and its completion sets it again.
        if (task instanceof GetUserFavorites) {
            flag = FLAG_FAVORITES_SYNC_FINISHED;
            syncStarted(flag);
        } else if (task instanceof GetFollowedWithNotification) {
            flag = FLAG_FOLLOWED_SYNC_FINISHED;
            syncStarted(flag);
        } else if (task instanceof GetReservationsOfMy) {
            flag = FLAG_RESERVATION_SYNC_FINISHED;
            syncStarted(flag);
        } else if (task instanceof GetFields) {
            flag = FLAG_CONFIG_SYNC_FINISHED;
            syncStarted(flag);
        } else if (task instanceof Authenticate) {
            // Each new authentication attempt resets the success flag, which later sync errors may
            // clear again.
            mIsLoginSuccess = true;
        }
    }
}
