package com.braverel.pivot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.braverel.pivot.ui.LogIn;
import com.braverel.pivot.ui.profile.ForgetPassword;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs of issue 4, each driven from the app's start against the stand-in server. */
public class AccountTest extends AppTestBase {

    private static String alertText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    @Test
    public void forgotPassword() {
        LogIn login = launchToLogIn();
        login.findViewById(R.id.textview_forget_password).performClick();
        ForgetPassword fp = next(login, ForgetPassword.class);
        EditText email = fp.findViewById(R.id.fp_email_address);
        assertFalse(fp.findViewById(R.id.fp_bt_submit).isEnabled());
        email.setText("   ");
        assertFalse(fp.findViewById(R.id.fp_bt_submit).isEnabled());
        email.setText("not-an-address");
        fp.findViewById(R.id.fp_bt_submit).performClick();
        idle();
        assertEquals(fp.getString(R.string.forget_password_email_input_error_prompt), alertText());
        press(DialogInterface.BUTTON_POSITIVE);
        email.setText("nobody@nowhere.example");
        fp.findViewById(R.id.fp_bt_submit).performClick();
        idle();
        assertEquals(fp.getString(R.string.forget_password_email_not_exist), alertText());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, server.store().arr("mails").size());
        email.setText("alice@northwind.example");
        fp.findViewById(R.id.fp_bt_submit).performClick();
        idle();
        assertEquals(fp.getString(R.string.forget_password_email_submit_success), alertText());
        assertEquals(1, server.store().arr("mails").size());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(fp.isFinishing());
    }
}
