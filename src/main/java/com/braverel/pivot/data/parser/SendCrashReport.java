/*
 * POSTs a CrashLog, naming the logs resource and the crashReport sub-resource. The log is given to
 * the constructor and returned as the body.
 */
package com.braverel.pivot.data.parser;

import android.content.Context;

import com.braverel.pivot.data.model.CrashLog;

public class SendCrashReport extends BaseHttpRequestTask<CrashLog, Void> {
    private CrashLog mLog;
    public SendCrashReport(Context context, final CrashLog log) {
        super(context);
        mLog = log;
    }

    @Override
    protected String getResourceType() {
        return "logs";
    }

    @Override
    protected String getSubResourceType() {
        return "crashReport";
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected Object getRequestBody(CrashLog... params) {
        // The varargs params are ignored, so the constructor's log is the body, or null if null
        // was passed.
        return this.mLog;
    }
}
