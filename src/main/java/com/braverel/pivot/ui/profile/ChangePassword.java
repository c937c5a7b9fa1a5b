/*
 * Lets a signed-in user change their password and, when the caller asks, log in again with the new
 * one. onCreate reads the email and two flags from the intent, and falls back to the stored user
 * name when no email was given. Submit checks the fields in a fixed order and sends
 * SubmitChangePassword only when every check passes. The shared request callbacks below tell that
 * task apart from the Authenticate request that may follow it. A collapsible WebView shows the
 * password policy, and the isPolicyShown flag tracks whether it is open.
 */
package com.braverel.pivot.ui.profile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.parser.Authenticate;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.SubmitChangePassword;
import com.braverel.pivot.ui.BaseLoginActivity;
import com.braverel.pivot.ui.widgets.ClearableEditText;

public class ChangePassword extends BaseLoginActivity implements View.OnClickListener {

    /**
     * These are the intent extra keys that the caller sets: the email to change the password for,
     * whether the home action should log out, and whether to log in automatically after a
     * successful change.
     */
    public final static String CURRENT_USER_EMAIL_KEY = "com.braverel.pivot.ui.settings.ChangePassword.CURRENT_USER_EMAIL";
    public final static String NEED_BACK_2_LOGIN = "com.braverel.pivot.ui.settings.ChangePassword.NEED_BACK_2_LOGIN";
    public final static String NEED_DO_LOGIN = "com.braverel.pivot.ui.settings.ChangePassword.NEED_DO_LOGIN";

    //---------Fields--------------------------------------------------------
    private boolean isPolicyShown = false;
    /**
     * When true, a successful change is followed by an Authenticate request with the new password
     * instead of closing the screen.
     */
    private boolean mNeedDoLogin = false;
    /**
     * When true, the home action closes the screen and forces a logout instead of using the base
     * behaviour.
     */
    private boolean mNeedBack2Login = false;
    private String mUserEmail;
    // views
    private LinearLayout contentParent;
    private TextView policyTitle;
    private WebView policyLayout;
    private ClearableEditText mOldPwdInputView;
    private ClearableEditText mNewPwdInputView;
    private ClearableEditText mNewPwConfirmInputView;
    private Button btSubmit;
    private Button btCancel;

    //---------Overriding methods------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu navigation_drawer_menu) {
        return false;
    } //end onCreateOptionsMenu()

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the layout to display when this Activity is invoked.
        setContentView(R.layout.change_password);
        // set title text
        setTitle(R.string.change_password_title);
        //initialize current user email
        mUserEmail = this.getIntent().getStringExtra(CURRENT_USER_EMAIL_KEY);
        mNeedBack2Login = this.getIntent().getBooleanExtra(NEED_BACK_2_LOGIN, false);
        mNeedDoLogin = this.getIntent().getBooleanExtra(NEED_DO_LOGIN, false);
        if (StrUtil.isEmpty(mUserEmail)) {
            // The stored user name is used as the email. If it is also missing, the email stays
            // empty and is sent that way.
            mUserEmail = Config.getSharedPref(this).getString("user_name",
                            StrUtil.EMPTYSTRING);
        }
        //init view
        initView();
    } //end onCreate()


    @Override
    protected boolean logFlurryEvent() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == policyTitle) {
            if (!isPolicyShown) {
                // Hide the keyboard before showing the policy.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mNewPwdInputView.getWindowToken(), 0);
                showPolicy();
            } else {
                hidePolicy();
            }
        } else if (v == contentParent) {
            // Tapping the surrounding content collapses the policy and clears the flag, so the
            // next tap on the title opens it again.
            policyLayout.setVisibility(View.GONE);
            isPolicyShown = false;
        } else if (v == btCancel) {
            finish();
        } else if (v == btSubmit) {
            // Zero means no error was found. Any other value is the string resource shown in the
            // error alert after the chain below.
            int errorContentId = 0;
            final String newPwd = mNewPwdInputView.getText().toString();
            String confirmPwd = mNewPwConfirmInputView.getText().toString();
            String oldPwd = mOldPwdInputView.getText().toString();
            // An empty old password is reported alone and stops here, before the new password is
            // checked.
            if (StrUtil.isEmpty(oldPwd)) {
                errorContentId = R.string.change_password_error_old_pwd_is_empty;
                showAlertDialog(R.string.alertbox_title_error, errorContentId);
                return ;
            }
            // The checks run in this order: confirm empty, mismatch, fewer than 6 characters, then
            // StrUtil.isValidPassword. For example, "abc12" typed twice passes the match check but
            // fails the length check because it has only 5 characters. The new field itself needs
            // no empty check, because submit stays disabled while it is blank after trimming.
            if (StrUtil.isEmpty(confirmPwd)) {
                errorContentId = R.string.change_password_error_confirm_is_empty;
            } else if (!newPwd.equals(confirmPwd)) {
                errorContentId = R.string.change_password_error_not_match;
            } else if (newPwd.length() < 6) {
                errorContentId = R.string.change_password_error_less_six_letter;
            } else if (StrUtil.isValidPassword(newPwd)) {
                //send submit change password request.
                SubmitChangePassword task = new SubmitChangePassword(MyApplication.getContext(),
                        mUserEmail, oldPwd, newPwd);
                task.setHttpRequestListener(this);
                try {
                    // Any exception thrown while starting the task is only printed, so no alert or
                    // progress dialog appears for it.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                errorContentId = R.string.change_password_error_invalid;
            }
            if (errorContentId != 0) {
                showAlertDialog(R.string.alertbox_title_error, errorContentId);
            }
        }
    }

    @Override
    protected void onFinishLogin(boolean sucess, boolean haveDefaultTag) {
        // This navigates only when login did not succeed and a default tag exists. Every other
        // combination does nothing here.
        if (!sucess && haveDefaultTag) {
            gotoHomeScreen();
        }
    }

    @Override
    protected void onHomeActionClicked() {
        if (mNeedBack2Login) {
            // The screen is finished first, then the session is ended through UserManager.
            this.finish();
            // finish this page, then log out.
            UserManager.getInstance().forceLogout();
        } else {
            super.onHomeActionClicked();
        }
    }

    @Override
    protected void onRequestError(BaseHttpRequestTask<?, ?> request, int errorCode, String error) {
        // 1002: the old password is not correct
        if (errorCode == 1002) {
            showAlertDialog(R.string.alertbox_title_error, R.string.change_password_invalid_old_password);
        } else {
            // Any error code other than 1002 goes to the base error handling.
            super.onRequestError(request, errorCode, error);
        }
    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> taskEvent) {
        // The change request shows its own progress text and skips the base handler. An
        // Authenticate request shows its own text and then also goes to the base handler. Every
        // other request goes only to the base handler.
        if (taskEvent instanceof SubmitChangePassword) {
            showProgressDialog(R.string.change_password_submit_submitting_request);
        } else {
            if (taskEvent instanceof Authenticate) {
                showProgressDialog(R.string.authenticate_async_task_dialog_text);
            }
            super.requestStarted(taskEvent);
        }
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> request, Object data) {
        if (request instanceof SubmitChangePassword) {
            dismissDialog();
            showToast(R.string.change_password_submit_success);
            if (mNeedDoLogin) {
                // The confirm field is read here, which holds the same text as the new password
                // because submit requires the two to match.
                try {
                    String email = mUserEmail;
                    String newPwd = mNewPwConfirmInputView.getText().toString();
                    UserManager.getInstance().sendAuthenticateRequest(this, this, email, newPwd);
                    // Returning keeps the screen open, so the Authenticate result comes back
                    // through these same callbacks and the base handler.
                    return;
                } catch (Exception e) {
                    OSLog.i("Change password", "Can't auto login after change password. More info:", e);
                    e.printStackTrace();
                    //logout
                    UserManager.getInstance().forceLogout();
                }
            }
            finish();
        } else {
            // Every result except the change request, including Authenticate, is left to the base
            // class.
            super.requestSuccess(request, data);
        }
    }

    //---------Private methods/Instance methods---------------------------
    private void initView() {
        contentParent = (LinearLayout) findViewById(R.id.change_password_context_parent);
        policyLayout = (WebView) findViewById(R.id.change_password_policy_layout);
        policyTitle = (TextView) findViewById(R.id.change_password_policy_title);
        mOldPwdInputView = (ClearableEditText) findViewById(R.id.change_password_old_password);
        mNewPwdInputView = (ClearableEditText) findViewById(R.id.change_password_new_password);
        mNewPwConfirmInputView = (ClearableEditText) findViewById(R.id.change_password_confirm_password);
        //submit && cancel button
        btSubmit = (Button) findViewById(R.id.change_password_btn_submit);
        btCancel = (Button) findViewById(R.id.change_password_btn_cancel);
        //load html string from string resource file
        String policyContent = getString(R.string.change_password_security_policy_content);
        //set background transparent
        policyLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        //use UTF-8 as default text encoding
        policyLayout.getSettings().setDefaultTextEncodingName("UTF-8");
        //setting html content
        policyLayout.loadDataWithBaseURL(null, policyContent, "text/html", "UTF-8", null);
        //disable submit button as default.
        btSubmit.setEnabled(false);
        //add listener
        policyTitle.setOnClickListener(this);
        contentParent.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        //set listener to turn on/off submit button
        mNewPwdInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the new password field controls the button. The old and confirm fields are
                // checked when submit is pressed.
                if (!s.toString().trim().isEmpty()) {
                    btSubmit.setEnabled(true);
                } else {
                    btSubmit.setEnabled(false);
                }
            }
        });
    }

    //---------Misc methods------------------------------------------------
    private void showPolicy() {
        // The arrow turns to point up while the policy is open and down in hidePolicy, so the
        // title shows which way the next tap will go.
        policyTitle.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.arrow_up, 0, 0, 0);
        policyLayout.setVisibility(View.VISIBLE);
        isPolicyShown = true;
    }

    private void hidePolicy() {
        policyTitle.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.arrow_down, 0, 0, 0);
        policyLayout.setVisibility(View.GONE);
        isPolicyShown = false;
    }
} //end ChangePassword
