/*
 * Runs the app's start through Robolectric: Splash, built from a launch intent, must hand over to
 * LogIn with the intent's extras intact, and LogIn, given a user name but no password, must show
 * the empty-password message in an alert dialog and start no further activity.
 */
package com.braverel.pivot;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.braverel.pivot.ui.LogIn;
import com.braverel.pivot.ui.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The launcher Splash reaches LogIn; LogIn's empty-field checks. */
public class StartTest extends AppTestBase {

    /**
     * Shared start for both tests: setup() takes Splash through create, start and resume, then
     * advance(2000) runs before next(splash, LogIn.class) yields the LogIn screen.
     */
    private LogIn launchToLogIn(Intent launch) {
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        advance(2000);
        return next(splash, LogIn.class);
    }

    @Test
    public void firstRunReachesLogInAndPassesExtras() {
        // The from_push value 42 is checked on LogIn's own intent, so Splash must pass the launch
        // extras on.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("from_push", "42");
        LogIn login = launchToLogIn(launch);
        assertNotNull(login.findViewById(R.id.edit_user_name));
        assertNotNull(login.findViewById(R.id.edit_password));
        assertNotNull(login.findViewById(R.id.button_login));
        assertEquals("42", login.getIntent().getStringExtra("from_push"));
    }

    @Test
    public void emptyFieldsShowTheCodesMessageAndSendNothing() {
        // Only the user name gets text, so the empty password is what must stop the click.
        LogIn login = launchToLogIn(new Intent(Intent.ACTION_MAIN));
        ((EditText) login.findViewById(R.id.edit_user_name)).setText("alice");
        ((Button) login.findViewById(R.id.button_login)).performClick();
        // Runs pending main-thread work so that the dialog the click shows exists before
        // getLatestAlertDialog reads it.
        idle();
        ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(login.getString(R.string.login_empty_password_text), dialog.getMessage().toString());
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }
}
