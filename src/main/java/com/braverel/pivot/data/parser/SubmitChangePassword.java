/*
 * Changes the current user's password. Both passwords are encrypted with DESKeyEncrypt in the
 * constructor. The request authenticates with the email and the encrypted old password, and a PUT
 * to the user's password path carries the encrypted new password as its body. On errorCode 0 the
 * stored login info is replaced with the email and the encrypted new password.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.encryption.DESKeyEncrypt;
import com.braverel.pivot.data.parser.response.ResponseData;

import java.util.Map;

public class SubmitChangePassword extends BaseHttpRequestTask<String, Void>{

    private String mNewPwd;
    private String mOldPwd;
    private String mEmail;

    public SubmitChangePassword(Context context, final String email, final String oldPwd, final String newPwd) {
        super(context);
        mEmail = email;
        // If the first encrypt call throws, both fields stay null. If only the second throws,
        // mOldPwd is set and mNewPwd stays null. Either way the exception is only logged and
        // printed.
        try {
            mOldPwd = DESKeyEncrypt.encrypt(oldPwd);
            mNewPwd = DESKeyEncrypt.encrypt(newPwd);
        } catch (Exception e) {
            OSLog.i("Can't encrypt password!");
            e.printStackTrace();
        }
    }

    @Override
    protected void appendAuthenticateInfo(Map<String, String> paramMap) {
        // The Authorization entry is built by getBase64Auth from the email and the encrypted old
        // password.
        paramMap.put("Authorization", getBase64Auth(mEmail, mOldPwd));
    }

    @Override
    protected String getResourceType() {
        return "users";
    }

    @Override
    protected String getResourceTypeId() {
        return UserManager.getInstance().getUserIdAsString();
    }

    @Override
    protected String getSubResourceType() {
        return "password";
    }

    @Override
    protected String getHttpMethod() {
        return "PUT";
    }

    @Override
    protected Object getRequestBody(String... params) {
        // The varargs params are ignored, and the body is the encrypted new password.
        return mNewPwd;
    }

    @Override
    protected boolean requestSuccess(Object jsonObj) {
        // A null response returns before the cast.
        if (jsonObj == null) {
            return false;
        }
        ResponseData response = (ResponseData) jsonObj;
        if (response.getErrorCode() == 0) {
            // Stores the encrypted form, the same value that was sent as the body.
            UserManager.getInstance().storeLoginInfo(mEmail, mNewPwd);
        }
        // Returns false on every path.
        return false;
    }
}
