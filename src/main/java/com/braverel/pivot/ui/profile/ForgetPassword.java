/*
 * Runs the forgotten-password screen: the user types an email address, which is trimmed and
 * checked, and a SubmitEmailForPassword task then posts it in the background with this activity as
 * its listener. The HttpRequestActivity callbacks drive the rest of the screen. When a request
 * starts, a progress dialog appears and Submit is disabled. An offline or error result enables
 * Submit again, and success shows a dialog whose confirm button closes the screen. The success
 * field carries the request outcome over to that later dialog click.
 */
package com.braverel.pivot.ui.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.SubmitEmailForPassword;
import com.braverel.pivot.ui.HttpRequestActivity;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

public class ForgetPassword extends HttpRequestActivity implements View.OnClickListener, DialogPresentInterface.DialogButtonClickListener
{
    private EditText txEmail;
    private Button btSubmit, btCancel;
    private Context mContext;
    /**
     * Set only by requestSuccess. It is read when the alert's confirm button is pressed, to choose
     * between closing the screen and allowing another submit.
     */
    private boolean success = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        hasLogo = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        mContext = this;
        txEmail = (EditText)findViewById(R.id.fp_email_address);
        btSubmit = (Button)findViewById(R.id.fp_bt_submit);
        btCancel = (Button)findViewById(R.id.fp_bt_cancel);

        btSubmit.setOnClickListener(this);
        btCancel.setOnClickListener(this);

        txEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String edittext = editable.toString();
                edittext = edittext.trim();
                if (edittext.isEmpty()){
                    btSubmit.setEnabled(false);
                } else {
                    btSubmit.setEnabled(true);
                }

            }
        });

        setTitle(R.string.title_forgot_password);
    }

    @Override
    protected boolean logFlurryEvent()
    {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means this screen shows no options menu.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.fp_bt_cancel:
                finish();
                break;

            case R.id.fp_bt_submit:
                String email = this.txEmail.getText().toString().trim();
                // The trimmed text is checked and sent, so leading or trailing spaces do not
                // make a non-blank entry fail the email check.
                if(StrUtil.isEmpty(email) || !StrUtil.isEmail(email))
                {
                    showAlertDialog(R.string.alertbox_title_error, R.string.forget_password_email_input_error_prompt);
                }
                else
                {
                    SubmitEmailForPassword task = new SubmitEmailForPassword(mContext, email);
                    task.setHttpRequestListener(this);
                    // Runs on the shared thread pool, so the request can run alongside other
                    // AsyncTasks instead of queueing behind them on the serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;

        }
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> task) {
        btSubmit.setEnabled(true);
        super.networkOffline(task);
    }
    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> task) {
        showProgressDialog(R.string.forget_password_email_submit_progress);
        // Disabled while the request runs so a second tap cannot start a duplicate submission; the
        // offline, error and confirm paths enable it again.
        btSubmit.setEnabled(false);
    }

    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> task, int resultCode, String errorMsg) {
        btSubmit.setEnabled(true);
        super.requestError(task, resultCode, errorMsg);
    }

    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> task, Object result)
    {
        super.requestSuccess(task, result);
        // Set before the dialog is shown so that the confirm click, which arrives later through
        // onClickConfirmButton, finishes the activity.
        success = true;
        showAlertDialog(mContext.getString(R.string.title_forgot_password), mContext.getString(R.string.forget_password_email_submit_success),this);
    }

    @Override
    public void onClickConfirmButton(DialogInterface dialog, Object tag) {
        // When success is false the screen stays open and Submit is enabled for another try.
        if (success){
            finish();
        } else {
            btSubmit.setEnabled(true);
        }
    }

    @Override
    public void onClickLeftButton(DialogInterface dialog, Object tag) {

    }

    @Override
    public void onClickRightButton(DialogInterface dialog, Object tag) {

    }
}
