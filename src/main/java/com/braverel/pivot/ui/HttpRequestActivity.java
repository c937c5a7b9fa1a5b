/*
 * Turns HTTP task callbacks into success and error hooks for subclasses. onRequestEnd drops
 * results once the activity is finishing or the task is canceled. It then sorts a successful
 * result by type (Integer code, ResponseData, or anything else) and maps non-zero codes to text
 * through HttpStatusCode before calling onRequestError. onRequestError sends three specific codes
 * to CommonHttpErrorHandler and the rest to requestError, which shows a warning alert.
 * onRequestStart is final, so subclasses hook the start of a request through requestStarted.
 */
package com.braverel.pivot.ui;

import com.braverel.pivot.CommonHttpErrorHandler;
import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.connection.HttpStatusCode;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.response.ResponseData;

public abstract class HttpRequestActivity extends BaseActivity implements BaseHttpRequestTask.HttpRequestListener{

    @Override
    public void networkOffline(BaseHttpRequestTask<?,?> task) {
        dismissDialog();

        showToast(R.string.dialog_no_network_text);
    }

    @Override
    public void onRequestEnd(BaseHttpRequestTask<?,?> task, boolean isSuccess, String errorMsg, Object result) {
        // Late results are dropped here, so no hook runs and no dialog is touched on a closing
        // screen.
        if(isFinishing() || task.isCanceled()){
            OSLog.i("The activity is finished ignore the result of request--"+ task.getClass().getSimpleName());
            return;
        }

        int defaultErrorId = R.string.http_request_unknown_error;
        if(isSuccess){  //request success
            // A bare Integer result is a code: 0 goes to requestSuccess with the Integer as the
            // result, and any other value is treated as an error.
            if(result instanceof Integer){
                int errorCode = (int)result;
                if(errorCode != 0){
                    dismissDialog();

                    int resId = HttpStatusCode.getErrorDescriptionResId(errorCode);
                    // A resource id of -1 means there is no local text for the code, so the
                    // generic unknown-error string is used instead.
                    onRequestError(task, errorCode, getString(resId!= - 1 ? resId: defaultErrorId));
                }else{
                    requestSuccess(task, result);
                }
            }else if(result instanceof ResponseData){
                ResponseData responseData = (ResponseData)result;
                if(responseData.getErrorCode() == 0){
                    onRequestSuccess(task, responseData);
                }else{
                    dismissDialog();

                    String errorMessage;
                    // The message comes from the local resource for the code, else from the
                    // server's message, else from the generic text when both are empty.
                    int resId = HttpStatusCode.getErrorDescriptionResId(responseData.getErrorCode());
                    if(resId !=  -1)
                        errorMessage = getString(resId);
                    else
                        errorMessage = responseData.getErrorMessage();
                    if(StrUtil.isEmpty(errorMessage))
                        errorMessage = getString(R.string.http_request_unknown_error );
                    onRequestError(task, responseData.getErrorCode(), errorMessage);
                }
            }else
                requestSuccess(task, result);
        }else{  //request failed
            // Failed requests pass code -1 with the task's message, or with the generic text when
            // that message is empty.
            dismissDialog();

            String errorMessage = errorMsg;
            if(StrUtil.isEmpty(errorMessage))
                errorMessage = getString(defaultErrorId);
            onRequestError(task, -1, errorMessage);
        }
    }

    /**
     * Perform common error handling here
     *
     * @see CommonHttpErrorHandler#handleCommonErrors(BaseHttpRequestTask, int, String)
     *
     * @param task  The request task
     * @param errorCode The error code
     * @param errorMessage  The error message
     */
    protected void onRequestError(BaseHttpRequestTask<?, ?> task, int errorCode, String errorMessage){
        // This method does not dismiss the dialog itself; each path in onRequestEnd has already
        // done so before calling it.
        if(errorCode == 1002 ||
                errorCode == 1010 ||
                errorCode == 1020){

            CommonHttpErrorHandler.handleCommonErrors(task, errorCode, errorMessage);
        }else{

            requestError(task, errorCode, errorMessage);
        }

    }

    @Override
    public final void onRequestStart(BaseHttpRequestTask<?,?> requestTask) {
        requestStarted(requestTask);
    }

    @SuppressWarnings("unused")
    protected void requestStarted(BaseHttpRequestTask<?, ?> requestTask) {
    }

    protected void onRequestSuccess(BaseHttpRequestTask<?, ?> requestTask, ResponseData data){
        // requestSuccess runs before the info message is shown, so an override of it must call
        // super to keep the dialog dismissal.
        requestSuccess(requestTask, data);

        //handle common success logic, like show message
        if(data != null && !StrUtil.isEmpty(data.getInfoMessage()))
            CommonHttpErrorHandler.showExtroInfoMessage(data.getInfoMessage());
    }

    protected void requestSuccess(BaseHttpRequestTask<?,?> requestTask, Object result) {
        dismissDialog();
    }

    protected void requestError(BaseHttpRequestTask<?,?> requestTask, int errorCode, String errorMsg) {
        // An empty message is replaced with the generic text so that the alert never has a blank
        // body.
        if(!StrUtil.isEmpty(errorMsg))
            showAlertDialog(getString(R.string.alertbox_title_warning), errorMsg);
        else
            showAlertDialog(getString(R.string.alertbox_title_warning), getString(R.string.http_request_unknown_error));
    }
}
