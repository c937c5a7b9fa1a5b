/*
 * Lets the user choose who gets a notification email about a request, then sends it. onCreate
 * reads the request type, request id and three names from the intent. It disables the box of each
 * party whose name is empty and wires the send button. A send folds the checked boxes into a bit
 * mask and runs PushNotifyEmail with this activity as listener. On success, onRequestSuccess shows
 * a toast and closes the screen.
 */
package com.braverel.pivot.ui.arc;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.PushNotifyEmail;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.ui.HttpRequestActivity;

public class NotifyUserActivity extends HttpRequestActivity {
    public static String KEY_REQUEST_TYPE = "KEY_REQUEST_TYPE";
    public static String KEY_REQUEST_ID = "KEY_REQUEST_ID";
    public static String KEY_END_USER_NAME = "KEY_END_USER_NAME";
    public static String KEY_LAB_MANAGER_NAME = "KEY_LAB_MANAGER_NAME";
    /**
     * The key's text differs from the constant's name, so callers have to use the constant rather
     * than a literal.
     */
    public static String KEY_ASSIGNED_USER_NAME = "KEY_USER_NAME";

    /**
     * 0 when the intent carries no KEY_REQUEST_TYPE; passed unchanged to PushNotifyEmail.
     */
    private int requestType;
    /**
     * Null when the intent carries no KEY_REQUEST_ID; passed unchanged to PushNotifyEmail.
     */
    private String requestId;

    private CheckBox notifyAssignUser;
    private CheckBox notifyRequestor;
    private CheckBox notifyEndUser;
    private CheckBox notifyLabManager;
    private TextView notifyUserName;
    private TextView notifyEndUserName;
    private TextView notifyLabManagerName;
    private TextView sendEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_user);
        setTitle(R.string.notify_user);
        requestType = getIntent().getIntExtra(KEY_REQUEST_TYPE, 0);
        requestId = getIntent().getStringExtra(KEY_REQUEST_ID);
        String assignedUserName = getIntent().getStringExtra(KEY_ASSIGNED_USER_NAME);
        String endUserName = getIntent().getStringExtra(KEY_END_USER_NAME);
        String labManagerName = getIntent().getStringExtra(KEY_LAB_MANAGER_NAME);


        notifyAssignUser = (CheckBox) findViewById(R.id.notify_assign_user);
        notifyRequestor = (CheckBox) findViewById(R.id.notify_requestor);
        notifyEndUser = (CheckBox) findViewById(R.id.notify_end_user);
        notifyLabManager = (CheckBox) findViewById(R.id.notify_lab_manager);

        notifyUserName = (TextView) findViewById(R.id.notify_assign_user_name);
        notifyEndUserName = (TextView) findViewById(R.id.notify_end_user_name);
        notifyLabManagerName = (TextView) findViewById(R.id.notify_lab_manager_name);
        sendEmail = (TextView)findViewById(R.id.notify_send_email);

        // A disabled box cannot be ticked by the user, so that party can't be picked. The
        // requestor box is never disabled here, because no requestor name is read.
        if(StrUtil.isEmpty(assignedUserName)) {
            notifyAssignUser.setEnabled(false);
        }
        if(StrUtil.isEmpty(endUserName)) {
            notifyEndUser.setEnabled(false);
        }
        if(StrUtil.isEmpty(labManagerName)) {
            notifyLabManager.setEnabled(false);
        }
        // Names are shown through strNotNull whether or not the matching box was disabled.
        notifyUserName.setText(StrUtil.strNotNull(assignedUserName));
        notifyEndUserName.setText(StrUtil.strNotNull(endUserName));
        notifyLabManagerName.setText(StrUtil.strNotNull(labManagerName));
        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no box checked, the click does nothing: no request and no message.
                if(notifyAssignUser.isChecked() || notifyRequestor.isChecked() || notifyEndUser.isChecked() || notifyLabManager.isChecked()) {
                    // bit flags: 1 assigned user, 2 requestor, 4 end user, 8 lab manager
                    int notifyUser = 0;
                    // Example: assigned user and lab manager checked give 1 + 8 = 9; all four give
                    // 15.
                    if(notifyAssignUser.isChecked()) {
                        notifyUser += 1;
                    }
                    if(notifyRequestor.isChecked()) {
                        notifyUser += 2;
                    }
                    if(notifyEndUser.isChecked()) {
                        notifyUser += 4;
                    }
                    if(notifyLabManager.isChecked()) {
                        notifyUser += 8;
                    }
                    showProgressDialog(R.string.spotfire_wait);
                    PushNotifyEmail pushNotifyEmail = new PushNotifyEmail(NotifyUserActivity.this, requestId, requestType, notifyUser);
                    // With the activity as listener, a successful send arrives in onRequestSuccess
                    // below, and other outcomes go to the base class's callbacks.
                    pushNotifyEmail.setHttpRequestListener(NotifyUserActivity.this);
                    pushNotifyEmail.execute();
                }
            }
        });
    }

    @Override
    protected void onRequestSuccess(BaseHttpRequestTask<?, ?> task, ResponseData responseData) {
        // Base handling runs first, then the toast, then finish, so the screen closes only after a
        // successful send.
        super.onRequestSuccess(task, responseData);
        showToast(R.string.send_successful);
        finish();
    }
}
