/*
 * Robolectric tests for the LogIn screen: the remembered user names kept in preferences as one
 * '&'-joined string, login going on after the storage permission prompt, and server errors shown
 * as alerts. An expired or forced password leads to ChangePassword once OK is pressed. Launching
 * and typing use the inherited launchToLogIn and typeLogin.
 */
package com.braverel.pivot;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.braverel.pivot.common.Config;
import com.braverel.pivot.ui.LogIn;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.profile.ChangePassword;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** LogIn's remembered users and the login's error rules: bad password, unknown user, expired or forced password. */
public class LoginTest extends AppTestBase {
    private static final String EMAIL_KEY = "com.braverel.pivot.ui.settings.ChangePassword.CURRENT_USER_EMAIL";

    private static String latestMessage() {
        // Expects an alert to have been shown; with none, this throws instead of returning null.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void loginRemembersAtMostThreeUsersAndARowDeletesOne() {
        // Three names are pre-stored, joined by '&', so the list is full before the login adds one
        // more.
        Config.getSharedPrefEditor(org.robolectric.RuntimeEnvironment.getApplication())
                .putString("login_user_name", "x@one.example&y@two.example&z@three.example").commit();
        loginAs("alice", "Pivot#2024");
        LogIn login = Robolectric.buildActivity(LogIn.class).setup().get();
        AutoCompleteTextView name = login.findViewById(R.id.edit_user_name);
        ListAdapter names = name.getAdapter();
        // The limit is three: the new login goes first and the last stored name is dropped,
        // leaving the new name plus the first two pre-stored ones.
        assertEquals(3, names.getCount());
        assertEquals("alice@northwind.example", names.getItem(0));
        names.getView(0, null, (ViewGroup) name.getParent()).findViewById(R.id.item_login_user_delete).performClick();
        assertEquals(2, names.getCount());
        // Deleting row 0 rewrites the stored string without that name, keeping the order of the
        // rest.
        assertEquals("x@one.example&y@two.example", Config.getSharedPref(login).getString("login_user_name", ""));
    }

    @Test
    public void loginGoesOnAfterTheStoragePromptWithTheTrimmedName() {
        // Starting at Splash routes the login through the storage permission prompt.
        com.braverel.pivot.ui.Splash splash = Robolectric.buildActivity(com.braverel.pivot.ui.Splash.class).setup().get();
        advance(2000);
        LogIn login = next(splash, LogIn.class);
        ((EditText) login.findViewById(R.id.edit_user_name)).setText(" alice ");
        ((EditText) login.findViewById(R.id.edit_password)).setText("Pivot#2024");
        login.findViewById(R.id.button_login).performClick();
        // Request code 1 is answered with a denial; login must still proceed to the dashboard.
        login.onRequestPermissionsResult(1, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        idle();
        next(login, HomeActivity.class);
    }

    @Test
    public void wrongPasswordOrUnknownUserWarnsWithTheCodesTextAndStays() {
        LogIn login = launchToLogIn();
        typeLogin(login, "alice", "Wrong#2024");
        assertEquals(login.getString(R.string.authenticate_async_task_password_error_dialog_text), latestMessage());
        typeLogin(login, "nobody", "Pivot#2024");
        assertEquals(login.getString(R.string.forget_password_email_not_exist), latestMessage());
        // Neither error opens another screen; the user stays on LogIn.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void expiredOrForcedPasswordOpensChangePasswordOnOk() {
        LogIn login = launchToLogIn();
        typeLogin(login, "dave", "Expired#2024");
        assertEquals(login.getString(R.string.http_error_password_expired), latestMessage());
        pressOk();
        // For an expired password, ChangePassword receives the name exactly as typed.
        assertEquals("dave", next(login, ChangePassword.class).getIntent().getStringExtra(EMAIL_KEY));

        login = Robolectric.buildActivity(LogIn.class).setup().get();
        typeLogin(login, "erin", "Welcome#2024");
        assertEquals(login.getString(R.string.login_force_change_password), latestMessage());
        pressOk();
        // For a forced change, the extra holds the account's email address rather than the typed
        // name.
        assertEquals("erin@northwind.example", next(login, ChangePassword.class).getIntent().getStringExtra(EMAIL_KEY));
    }
}
