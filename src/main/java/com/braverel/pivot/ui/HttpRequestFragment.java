/*
 * Dispatches HTTP task callbacks for fragments into the requestStarted, success and error hooks,
 * using the same rules as the activity listener for Integer codes, ResponseData results and
 * failures. It drops results when the fragment is detached, has no activity, or the task was
 * canceled. Strings are read through getContext(). Going offline shows an error alert rather than
 * a toast. Both onRequestError and requestError dismiss the dialog themselves, so it is closed on
 * every error path, including when a subclass calls these hooks directly.
 */
package com.braverel.pivot.ui;

import android.content.DialogInterface;

import com.braverel.pivot.CommonHttpErrorHandler;
import com.braverel.pivot.R;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.connection.HttpStatusCode;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.response.ResponseData;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;

public abstract class HttpRequestFragment extends BaseFragment implements BaseHttpRequestTask.HttpRequestListener{

    @Override
    public void networkOffline(BaseHttpRequestTask<?,?> task) {
        dismissDialog();

        // Any progress dialog is dismissed first, so the offline alert is not stacked on top of
        // it.
        showAlertDialog(R.string.alertbox_title_error, R.string.dialog_no_network_text);
    }

    @Override
    public void onRequestEnd(BaseHttpRequestTask<?,?> task, boolean isSuccess, String errorMsg, Object result) {
        // getActivity() is checked as well as isDetached(), because the getContext().getString
        // calls below need the fragment to be attached to a host.
        if(isDetached() || getActivity() == null || task.isCanceled()){
            OSLog.i("The fragment is detached so ignore the result of request--"+ task.getClass().getSimpleName());
            return;
        }

        int defaultErrorId = R.string.http_request_unknown_error;
        if(isSuccess){  //request success
            if(result instanceof Integer){
                int errorCode = (int)result;
                // Non-zero Integer results are error codes; 0 is passed unchanged to
                // requestSuccess as the result.
                if(errorCode != 0){
                    dismissDialog();

                    int resId = HttpStatusCode.getErrorDescriptionResId(errorCode);
                    // A resource id of -1 means there is no local text for the code, so the
                    // generic unknown-error string is shown.
                    onRequestError(task, errorCode, getContext().getString(resId!= - 1 ? resId: defaultErrorId));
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
                    // server's text, else from the generic unknown-error string.
                    int resId = HttpStatusCode.getErrorDescriptionResId(responseData.getErrorCode());
                    if(resId !=  -1)
                        errorMessage = getContext().getString(resId);
                    else
                        errorMessage = responseData.getErrorMessage();
                    if(StrUtil.isEmpty(errorMessage))
                        errorMessage = getContext().getString(R.string.http_request_unknown_error);
                    onRequestError(task, responseData.getErrorCode(), errorMessage);
                }
            }else
                requestSuccess(task, result);
        }else{  //request failed
            dismissDialog();

            String errorMessage = errorMsg;
            if(StrUtil.isEmpty(errorMessage))
                errorMessage = getContext().getString(R.string.http_request_unknown_error);
            // A transport failure has no server code, so -1 is passed along with the task's
            // message or the generic text.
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
        dismissDialog();
        // Codes 1002, 1010 and 1020 go to the shared CommonHttpErrorHandler; every other code
        // reaches requestError, which a subclass can override.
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
        // requestSuccess runs before the info message is shown, so an override of it should call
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
        dismissDialog();

        // A non-empty message gets an alert whose confirm button dismisses the dialog. An empty
        // message falls back to a plain alert with the generic text and no listener.
        if(!StrUtil.isEmpty(errorMsg))
            showAlertDialog(getContext().getString(R.string.alertbox_title_warning), errorMsg,
                    new DialogPresentInterface.DialogButtonClickListener() {
                        @Override
                        public void onClickLeftButton(DialogInterface dialogInterface, Object data) {

                        }

                        @Override
                        public void onClickConfirmButton(DialogInterface dialogInterface, Object data) {
                            // The qualified this makes the call reach the fragment's dismissDialog
                            // from inside the anonymous listener.
                            HttpRequestFragment.this.dismissDialog();
                        }

                        @Override
                        public void onClickRightButton(DialogInterface dialogInterface, Object data) {

                        }
                    });
        else
            showAlertDialog(getContext().getString(R.string.alertbox_title_warning), getContext().getString(R.string.http_request_unknown_error));
    }
}
