/*
 * Turns error codes reported by HTTP request tasks into alert dialogs on the current foreground
 * activity. When the user presses the confirm button, it runs a recovery step. Codes 401 and 1002
 * force a logout, code 1010 opens the change-password screen, and code 1020 returns to the home
 * screen and reloads the current customer. Any other code is ignored. Every path reads the
 * foreground activity from UIHandler when the error is handled, so an activity must be in the
 * foreground at that moment. The left and right dialog buttons do nothing, and only confirm
 * triggers a follow-up action.
 */
package com.braverel.pivot;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.UIHandler;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetCurrentCustomer;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.profile.ChangePassword;

public class CommonHttpErrorHandler {

    /**
     * The private constructor blocks instantiation, because every member is static.
     */
    private CommonHttpErrorHandler() {}
    
    /**
     * Shows the server's message in an error alert. On confirm it brings the home screen forward
     * if needed and then starts a fresh fetch of the current customer.
     */
    private static void customerChanged(final BaseHttpRequestTask<?,?> requestTask, final String message) {
        
        // Captured as final so the anonymous listener can use the same activity when confirm is
        // pressed later.
        final BaseActivity activity = UIHandler.getInstance().getForegroundActivity();
        
        activity.showAlertDialog(activity.getString(R.string.alertbox_title_error), message, new DialogPresentInterface.DialogButtonClickListener() {

            @Override
            public void onClickLeftButton(DialogInterface dialog, Object object) {                
            }

            @Override
            public void onClickRightButton(DialogInterface dialog, Object object) {              
            }

            @Override
            public void onClickConfirmButton(DialogInterface dialog, Object object) {
                UIHandler uiHandler = UIHandler.getInstance();
                if (!uiHandler.isHomeActivity(activity)) {
                    Intent startUIIntent = new Intent(activity, HomeActivity.class);
                    // CLEAR_TOP finishes any activities stacked above an existing HomeActivity
                    // instead of pushing a second copy.
                    startUIIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(startUIIntent);                   
                }
                
                // get new customer
                GetCurrentCustomer task = new GetCurrentCustomer(MyApplication.getContext());
                // The thread-pool executor lets this fetch run alongside other AsyncTasks instead
                // of waiting in the default serial queue, and the empty array means no parameters
                // are passed.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[] {});
            } 
            
        });       
    }
    
    /**
     * The intent is built from the application context but started from the foreground activity,
     * so it needs no NEW_TASK flag. The extra keys are literal strings that must match the keys
     * ChangePassword reads. The request task's user name fills the email field.
     */
    private static void gotoChangePasswordScreen(final BaseHttpRequestTask<?,?> requestTask) {
        
        Intent intent = new Intent(MyApplication.getContext(), ChangePassword.class);   
        intent.putExtra("com.braverel.pivot.ui.settings.ChangePassword.CURRENT_USER_EMAIL", requestTask.getUserName());
        intent.putExtra("com.braverel.pivot.ui.settings.ChangePassword.NEED_BACK_2_LOGIN", true);
        
        UIHandler uiHandler = UIHandler.getInstance();
        BaseActivity activity = uiHandler.getForegroundActivity();
        activity.startActivity(intent);
    }
    
    /**
     * Dispatches on the error code. For example, 1002 goes to passwordInvalidate, 1010 to
     * passwordExpired, and 500 hits default and does nothing, so the caller must handle such codes
     * itself.
     */
    public static void handleCommonErrors(final BaseHttpRequestTask<?,?> requestTask, int errCode, final String message) {
        
        switch (errCode) {
        
        case 401:
        case 1002:
            passwordInvalidate(errCode, message);
            break;
            
        case 1010:
            passwordExpired(requestTask, message);
            break;
            
        case 1020:
            customerChanged(requestTask, message);
            break;
            
        default:
            break;
        }
       
    }
    
    /**
     * Shows the server's message, and only after the user confirms does it open the
     * change-password screen for the same user.
     */
    private static void passwordExpired(final BaseHttpRequestTask<?,?> requestTask, final String message) {
        
        final BaseActivity activity = UIHandler.getInstance().getForegroundActivity();
         
         // show alert
         activity.showAlertDialog(activity.getString(R.string.alertbox_title_error), message, new DialogPresentInterface.DialogButtonClickListener() {

                @Override
                public void onClickLeftButton(DialogInterface dialog, Object object) {                
                }

                @Override
                public void onClickRightButton(DialogInterface dialog, Object object) {              
                }

                @Override
                public void onClickConfirmButton(DialogInterface dialog, Object object) {
                   // goto do change password once the alert dialog is pressed
                    gotoChangePasswordScreen(requestTask);
                }

                
         });
    }
    
    /**
     * Ignores the server message and picks a fixed string resource: code 401 gives the chat
     * authentication text and every other code (1002 here) gives the runtime authentication
     * failure text.
     */
    private static void passwordInvalidate(int errCode, final String message) {
        
        final BaseActivity activity = UIHandler.getInstance().getForegroundActivity();
      
        // show alert
        int errorMessageId = errCode == 401 ? R.string.chat_authenticate_error
                                   : R.string.http_error_authenticate_failed_at_running_time;
        
        activity.showAlertDialog(activity.getString(R.string.alertbox_title_error), activity.getString(errorMessageId),  new DialogPresentInterface.DialogButtonClickListener() {

             @Override
             public void onClickLeftButton(DialogInterface dialog, Object object) {                
             }

             @Override
             public void onClickRightButton(DialogInterface dialog, Object object) {             
             }

             @Override
             public void onClickConfirmButton(DialogInterface dialog, Object object) {
                 // force logout when password is invalidate
                 UserManager.getInstance().forceLogout();                    
             }
             
        });      
    }
    
    /**
     * Shows an info-titled alert with no button listener, so pressing a button triggers no
     * follow-up action.
     */
    public static void showExtroInfoMessage(String message) {
        BaseActivity activity = UIHandler.getInstance().getForegroundActivity();
        activity.showAlertDialog(activity.getString(R.string.alertbox_title_info), message);
    }
}
