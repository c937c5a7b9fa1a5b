/*
 * Sends a request on the users resource with the email as the resource id and password as the
 * sub-resource. No HTTP method or body is overridden here, so both come from BaseHttpRequestTask.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import java.util.Map;

public class SubmitEmailForPassword extends BaseHttpRequestTask<Void, Void>{

    private String mEmail;

    public SubmitEmailForPassword(Context context, final String email) {
        super(context);
        mEmail = email;
    }

    /**
     * Empty override, so no authentication entries are put into the map.
     */
    @Override
    protected void appendAuthenticateInfo(Map<String, String> paramMap) {
    }

    @Override
    protected String getResourceType() {
        return "users";
    }

    @Override
    protected String getResourceTypeId() {
        return mEmail;
    }

    @Override
    protected String getSubResourceType() {
        return "password";
    }
}
