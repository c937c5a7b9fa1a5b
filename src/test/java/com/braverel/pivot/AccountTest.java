/*
 * Drives account flows through Robolectric. Each test starts at the log-in screen or logs in, then
 * acts on real views, answers dialogs, and checks both what the screens show and what the server's
 * JSON store holds. Private helpers wrap the repeated steps: clicking and then calling idle(),
 * reading and answering the latest alert, laying views out at a fixed size so list rows exist, and
 * finding a user record in the store. Tests that change process-wide state (a security provider,
 * the security manager) install it before the flow and remove it in a finally block. The nested
 * provider supplies a keystore and AES key generation under the platform keystore's name, so the
 * fingerprint flow can make and load keys.
 */
package com.braverel.pivot;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.security.keystore.KeyGenParameterSpec;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braverel.pivot.common.Config;
import com.braverel.pivot.database.table.CustomerTable;
import com.braverel.pivot.database.table.UserTable;
import com.braverel.pivot.ui.LogIn;
import com.braverel.pivot.ui.Splash;
import com.braverel.pivot.ui.common.ListSelectActivity;
import com.braverel.pivot.ui.common.PhotoPicker.PhotoPickerActivity;
import com.braverel.pivot.ui.common.SingleTextEditActivity;
import com.braverel.pivot.ui.details.FullScreenImageActivity;
import com.braverel.pivot.ui.fingerprint.FingerprintActivity;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.profile.ChangePassword;
import com.braverel.pivot.ui.profile.CustomerSelectActivity;
import com.braverel.pivot.ui.profile.ForgetPassword;
import com.braverel.pivot.ui.profile.ProfileActivity;
import com.braverel.pivot.ui.profile.UserProfileEditActivity;
import com.braverel.pivot.ui.settings.AppSettings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs, each driven from the app's start against the stand-in server. */
public class AccountTest extends AppTestBase {

    /**
     * Returns the message text of the most recently shown alert dialog, which the flows compare
     * against string resources rather than literal text.
     */
    private static String alertText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Clicks a button of the latest alert, chosen by a DialogInterface constant such as
     * BUTTON_POSITIVE, then calls idle() before anything is checked.
     */
    private static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /**
     * Clicks a view found by id in the activity. If the id is not in its layout, findViewById
     * gives null and the click throws.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Measures and lays the view out at exactly 480 by 1600 pixels, because list views only create
     * their child rows during layout. The tests call this before searching or clicking rows.
     */
    private static <V extends View> V laidOut(V v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
        return v;
    }

    /**
     * Scrolls first so the position falls inside the laid-out window.
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and reading
     * itemView would then throw.
     */
    private static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        return laidOut(rv).findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the string. Partial matches do not
     * count.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Opens a screen from the home drawer list by row position (0 is the profile and 3 is settings
     * in these tests) and returns what next() yields for the class.
     */
    private static <T extends Activity> T drawer(HomeActivity home, int pos, Class<T> cls) {
        row((RecyclerView) home.findViewById(R.id.setting_list_drawer), pos).performClick();
        return next(home, cls);
    }

    /** A person's press: AppSettings saves only pressed toggles. */
    private static void pressToggle(ToggleButton t) {
        t.setPressed(true);
        t.performClick();
        t.setPressed(false);
        idle();
    }

    /**
     * Finds a user in the server store's users array by exact userName, or returns null when no
     * name matches. The tests edit the returned object (isActive, customerId) and the server's
     * answers then follow those edits.
     */
    private JsonObject user(String name) {
        for (JsonElement e : server.store().arr("users")) {
            if (name.equals(e.getAsJsonObject().get("userName").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private static void typePasswords(ChangePassword cp, String old, String pw, String confirm) {
        ((EditText) cp.findViewById(R.id.change_password_old_password)).setText(old);
        ((EditText) cp.findViewById(R.id.change_password_new_password)).setText(pw);
        ((EditText) cp.findViewById(R.id.change_password_confirm_password)).setText(confirm);
        // Each call overwrites all three fields before submitting, so one screen serves every case
        // in turn.
        click(cp, R.id.change_password_btn_submit);
    }

    /** The image a view was last asked to show (Glide keeps its request in the view's tag). */
    private static Object glideModel(View v) throws Exception {
        // Reads Glide's private field named model by reflection. This throws if the view has no
        // tag or the tag's class declares no such field.
        java.lang.reflect.Field model = v.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(v.getTag());
    }

    /** A picture as the host's camera or gallery leaves it. */
    private static File picture(File file) throws Exception {
        // Creates any missing parent folders, then writes a blank 64 by 48 RGB image as JPEG,
        // replacing whatever the file held.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void forgotPassword() {
        LogIn login = launchToLogIn();
        click(login, R.id.textview_forget_password);
        ForgetPassword fp = next(login, ForgetPassword.class);
        EditText email = fp.findViewById(R.id.fp_email_address);
        // Submit stays disabled both for an empty field and for one holding only spaces.
        assertFalse(fp.findViewById(R.id.fp_bt_submit).isEnabled());
        email.setText("   ");
        assertFalse(fp.findViewById(R.id.fp_bt_submit).isEnabled());
        // A malformed address enables the button but is rejected on submit with the input-error
        // alert.
        email.setText("not-an-address");
        click(fp, R.id.fp_bt_submit);
        assertEquals(fp.getString(R.string.forget_password_email_input_error_prompt), alertText());
        press(DialogInterface.BUTTON_POSITIVE);
        email.setText("nobody@nowhere.example");
        click(fp, R.id.fp_bt_submit);
        // An unknown address gets the not-exist alert and must queue no mail on the server.
        assertEquals(fp.getString(R.string.forget_password_email_not_exist), alertText());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, server.store().arr("mails").size());
        email.setText("alice@northwind.example");
        click(fp, R.id.fp_bt_submit);
        assertEquals(fp.getString(R.string.forget_password_email_submit_success), alertText());
        // A registered address queues exactly one mail, and dismissing the success alert closes
        // the screen.
        assertEquals(1, server.store().arr("mails").size());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(fp.isFinishing());
    }

    @Test
    public void changePasswordFromProfileChecksAndLogsInWithTheNewOne() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        ProfileActivity profile = drawer(home, 0, ProfileActivity.class);
        // Item 2 of the profile list is the change-password row.
        shadowOf((ListView) profile.findViewById(R.id.profile_items_list)).performItemClick(2);
        ChangePassword cp = next(profile, ChangePassword.class);
        assertFalse(cp.findViewById(R.id.change_password_btn_submit).isEnabled());
        // Each row of bad pairs with the message at the same index in texts: empty old password,
        // empty confirmation, a mismatch, a three-character password, and then seven lowercase
        // letters with no digit or symbol.
        String[][] bad = {{"", "abc123", "abc123"}, {"Pivot#2024", "abc123", ""}, {"Pivot#2024", "abc123", "abc124"},
                {"Pivot#2024", "ab1", "ab1"}, {"Pivot#2024", "abcdefg", "abcdefg"}};
        int[] texts = {R.string.change_password_error_old_pwd_is_empty, R.string.change_password_error_confirm_is_empty,
                R.string.change_password_error_not_match, R.string.change_password_error_less_six_letter,
                R.string.change_password_error_invalid};
        for (int i = 0; i < bad.length; i++) {
            typePasswords(cp, bad[i][0], bad[i][1], bad[i][2]);
            assertEquals(cp.getString(texts[i]), alertText());
            press(DialogInterface.BUTTON_POSITIVE);
        }
        // This input passes the local checks, but the old password is wrong, so the server's
        // rejection is shown and the screen stays open.
        typePasswords(cp, "Wrong#2024", "Newer#2025", "Newer#2025");
        assertEquals(cp.getString(R.string.change_password_invalid_old_password), alertText());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(cp.isFinishing());
        typePasswords(cp, "Pivot#2024", "Newer#2025", "Newer#2025");
        assertEquals(cp.getString(R.string.change_password_submit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(cp.isFinishing());

        // Logs out, answering the logout dialog with its negative button. It then checks that the
        // old password now fails and the new one reaches home.
        click(home, R.id.textview_logout);
        press(DialogInterface.BUTTON_NEGATIVE);
        LogIn login = launchToLogIn();
        typeLogin(login, "alice", "Pivot#2024");
        assertEquals(login.getString(R.string.authenticate_async_task_password_error_dialog_text), alertText());
        press(DialogInterface.BUTTON_POSITIVE);
        typeLogin(login, "alice", "Newer#2025");
        next(login, HomeActivity.class);
    }

    /** Expired (1010) or forced: LogIn's alert, OK opens ChangePassword, which logs in with the new password. */
    private void changeAtLogin(String name, String password, int alert) {
        LogIn login = launchToLogIn();
        typeLogin(login, name, password);
        assertEquals(login.getString(alert), alertText());
        press(DialogInterface.BUTTON_POSITIVE);
        ChangePassword cp = next(login, ChangePassword.class);
        // The password just used to log in is typed as the old password.
        typePasswords(cp, password, "Fresh#2025", "Fresh#2025");
        next(cp, HomeActivity.class);
        assertEquals(name, UserManager.getInstance().getLoginUser().getUserName());
        // The server store's force-change flag must be cleared once the change goes through.
        assertFalse(user(name).get("pwordForceChange").getAsBoolean());
    }

    @Test
    public void expiredPasswordIsChangedAtLogin() {
        // A user whose password has expired gets the expired-password alert first.
        changeAtLogin("dave", "Expired#2024", R.string.http_error_password_expired);
    }

    @Test
    public void forcedPasswordChangeAtLogin() {
        // A user flagged for a forced change gets the force-change alert instead.
        changeAtLogin("erin", "Welcome#2024", R.string.login_force_change_password);
    }

    /** The host's key store, which Robolectric lacks: keys made by its AES generator, kept by alias. */
    public static class HostKeyStore extends java.security.Provider {
        /**
         * A static map shared by Gen and Store, so a key generated under an alias is what later
         * loads from any Store instance return.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        public HostKeyStore() {
            // Registers under the platform keystore's provider name, mapping keystore type
            // AndroidKeyStore to Store and AES key generation to Gen. The JCA looks these classes
            // up by name and builds them reflectively, which is why they are public static with
            // no-argument constructors.
            super("AndroidKeyStore", "1.0", "host key store");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Gen.class.getName());
        }

        public static class Gen extends javax.crypto.KeyGeneratorSpi {
            String alias;
            protected void engineInit(SecureRandom r) { }
            /**
             * Only this init records an alias. The spec must be a KeyGenParameterSpec or the cast
             * throws, and the other inits leave alias unset.
             */
            protected void engineInit(AlgorithmParameterSpec s, SecureRandom r) { alias = ((KeyGenParameterSpec) s).getKeystoreAlias(); }
            protected void engineInit(int size, SecureRandom r) { }
            protected SecretKey engineGenerateKey() {
                // Makes a random 128-bit AES key and files it under the alias from init, replacing
                // any earlier key with that alias.
                byte[] k = new byte[16];
                new SecureRandom().nextBytes(k);
                SecretKey key = new SecretKeySpec(k, "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        public static class Store extends KeyStoreSpi {
            /**
             * The password is ignored, and an unknown alias gives null.
             */
            public Key engineGetKey(String a, char[] p) { return KEYS.get(a); }
            /**
             * Certificates are not kept: every certificate query returns null or false, and
             * certificate writes do nothing.
             */
            public Certificate[] engineGetCertificateChain(String a) { return null; }
            public Certificate engineGetCertificate(String a) { return null; }
            public Date engineGetCreationDate(String a) { return null; }
            public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { KEYS.put(a, k); }
            public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { }
            public void engineSetCertificateEntry(String a, Certificate c) { }
            public void engineDeleteEntry(String a) { KEYS.remove(a); }
            public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            public boolean engineContainsAlias(String a) { return KEYS.containsKey(a); }
            public int engineSize() { return KEYS.size(); }
            /**
             * Every stored alias holds a key, so this gives the same answer as
             * engineContainsAlias.
             */
            public boolean engineIsKeyEntry(String a) { return KEYS.containsKey(a); }
            public boolean engineIsCertificateEntry(String a) { return false; }
            public String engineGetCertificateAlias(Certificate c) { return null; }
            /**
             * Nothing is persisted, so loading and storing do nothing and the map is the whole
             * store.
             */
            public void engineStore(java.io.OutputStream o, char[] p) { }
            public void engineLoad(java.io.InputStream i, char[] p) { }
        }
    }

    @Test
    public void fingerprintTouchInLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // Security.addProvider appends the provider to the end of the list and does nothing if a
        // provider of that name is already installed.
        Security.addProvider(new HostKeyStore());
        // Sets up the device conditions for the fingerprint flow: the feature flag, a detected
        // sensor with one enrolled print, and a secure lock screen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);

        try {
            touchIn(app, sensor);
        } finally {
            // Removes the provider by name even when an assertion fails, so later tests run
            // without it.
            Security.removeProvider("AndroidKeyStore");
        }
    }

    private void touchIn(Application app, ShadowFingerprintManager sensor) {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        AppSettings settings = drawer(home, 3, AppSettings.class);
        ToggleButton force = settings.findViewById(R.id.toggle_force_login);
        ToggleButton touch = settings.findViewById(R.id.toggle_fingerprint_touch_in);
        // Force-login is turned on first so the test can see it switched off once fingerprint
        // log-in is enabled.
        pressToggle(force);
        pressToggle(touch);
        // A failed read followed by cancelling the fingerprint dialog must leave the fingerprint
        // toggle off and its preference false, while force-login stays saved.
        sensor.authenticationFails();
        idle();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.fingerprint_cancel_button).performClick();
        idle();
        assertFalse(touch.isChecked());
        assertFalse(Config.getSharedPref(app).getBoolean("app_touch_in", false));
        assertTrue(Config.getSharedPref(app).getBoolean("app_force_login", false));
        pressToggle(touch);
        // After advance(600), a successful read turns fingerprint log-in on and force-login off,
        // both on screen and in the shared preferences.
        sensor.authenticationSucceeds();
        advance(600);
        assertTrue(touch.isChecked());
        assertFalse(force.isChecked());
        assertTrue(Config.getSharedPref(app).getBoolean("app_touch_in", false));
        assertFalse(Config.getSharedPref(app).getBoolean("app_force_login", false));

        // A fresh launch from the main intent: after advance(2000), the splash hands over to the
        // fingerprint screen rather than to log-in.
        Splash splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        advance(2000);
        FingerprintActivity fa = next(splash, FingerprintActivity.class);
        // A failed read starts no activity, and only the following success goes on to home.
        sensor.authenticationFails();
        idle();
        assertNull(shadowOf(fa).getNextStartedActivity());
        sensor.authenticationSucceeds();
        advance(600);
        next(fa, HomeActivity.class);

        splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        advance(2000);
        fa = next(splash, FingerprintActivity.class);
        // On a second launch, choosing the password option leads to LogIn instead.
        click(fa, R.id.fingerprint_use_password);
        next(fa, LogIn.class);
    }

    @Test
    public void profileViewShowsUserCompanyAndPasswordRows() {
        // Logs in as a second user, whose profile rows are checked by their displayed text.
        HomeActivity home = loginAs("bob", "Harbor#2024");
        ProfileActivity profile = drawer(home, 0, ProfileActivity.class);
        ListView list = profile.findViewById(R.id.profile_items_list);
        laidOut(list);
        assertTrue(shows(list, "Bob Chen"));
        assertTrue(shows(list, "Harbor Biotech"));
        assertTrue(shows(list, profile.getString(R.string.change_password_title)));
        assertTrue(list.findViewById(R.id.user_profile_user_portrait) instanceof com.braverel.pivot.ui.widgets.CircleImageView);
        // Row 1 starts nothing for this user, whereas in the company-switch test the same row
        // opens the customer picker.
        shadowOf(list).performItemClick(1);
        assertNull(shadowOf(profile).getNextStartedActivity());
        shadowOf(list).performItemClick(2);
        next(profile, ChangePassword.class);
    }

    @Test
    public void profileEditSendsEachChangeAndRevertsOnError() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        ProfileActivity profile = drawer(home, 0, ProfileActivity.class);
        ListView list = profile.findViewById(R.id.profile_items_list);
        // Takes row 0's view straight from the adapter and clicks it to open the edit screen.
        list.getAdapter().getView(0, null, list).performClick();
        UserProfileEditActivity edit = next(profile, UserProfileEditActivity.class);
        idle();
        RecyclerView rows = edit.findViewById(R.id.user_profile_edit_list);

        // Edit row 1 opens a single-text editor. The test builds that activity from the request
        // intent and hands its result back itself.
        row(rows, 1).performClick();
        Intent request = shadowOf(edit).getNextStartedActivity();
        SingleTextEditActivity text = Robolectric.buildActivity(SingleTextEditActivity.class, request).setup().get();
        EditText input = text.findViewById(R.id.single_text_edit_input);
        assertEquals("EMP-0101", input.getText().toString());
        // The 25-character entry is cut to 20 by the field: 9 characters of prefix plus the
        // letters A to K. The trimmed value must reach the server, the row and the local user
        // table.
        input.setText("EMP-0202-ABCDEFGHIJKLMNOP");
        assertEquals(20, input.getText().length());
        shadowOf(text).clickMenuItem(R.id.action_list_edit_done);
        shadowOf(edit).receiveResult(request, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        idle();
        assertEquals("EMP-0202-ABCDEFGHIJK", user("alice").getAsJsonObject("profile").get("employeeId").getAsString());
        assertEquals(edit.getString(R.string.user_profile_change_success_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(row(rows, 1), "EMP-0202-ABCDEFGHIJK"));
        assertEquals("EMP-0202-ABCDEFGHIJK", UserTable.getInstance().getLastUser().getUserProfile().getEmployeeId());

        row(rows, 3).performClick();
        request = shadowOf(edit).getNextStartedActivity();
        ListSelectActivity pick = Robolectric.buildActivity(ListSelectActivity.class, request).setup().get();
        ListView options = pick.findViewById(R.id.list_select_list);
        // Row 3 opens a list of three locations, and picking index 1 must store location id 12 on
        // the server and show that place in the row.
        assertEquals(3, options.getAdapter().getCount());
        shadowOf(options).performItemClick(1);
        shadowOf(edit).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        idle();
        assertEquals(12, user("alice").getAsJsonObject("profile").get("locationId").getAsInt());
        assertTrue(shows(row(rows, 3), "Cambridge Pilot Plant"));

        // Marks the user inactive on the server, then returns a department directly under the
        // editor's result key. The server's rejection shows the inactive alert, and both the row
        // and the user manager keep the previous department.
        user("alice").addProperty("isActive", false);
        row(rows, 2).performClick();
        request = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("com.braverel.pivot.ui.details:SINGLE_TEXT_EDIT_RESULT_KEY", "Sales"));
        idle();
        assertEquals(edit.getString(R.string.authenticate_async_task_user_inactive_dialog_text), alertText());
        assertTrue(shows(row(rows, 2), "Analytical Chemistry"));
        assertEquals("Analytical Chemistry", UserManager.getInstance().getUserProfile().getDepartment());
    }

    @Test
    public void avatarFromGalleryAndCameraIsUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = loginAs("alice", "Pivot#2024");
        ProfileActivity profile = drawer(home, 0, ProfileActivity.class);
        ListView list = profile.findViewById(R.id.profile_items_list);
        list.getAdapter().getView(0, null, list).performClick();
        UserProfileEditActivity edit = next(profile, UserProfileEditActivity.class);
        idle();
        RecyclerView rows = edit.findViewById(R.id.user_profile_edit_list);

        // Row 0 offers gallery or camera. Item 0 opens PhotoPickerActivity, and its result, a list
        // of file paths, is handed back.
        row(rows, 0).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture(new File(app.getCacheDir(), "picked.jpg")).getPath());
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickerActivity.PHOTO_PICKER_RESULT_KEY, picked));
        idle();
        assertEquals(edit.getString(R.string.profile_upload_user_profile_avatar_successful), ShadowToast.getTextOfLatestToast());
        String thumb = UserManager.getInstance().getUserAvatarThumbnilUrl();
        // A successful upload gives a thumbnail URL under the server's avatars folder with a name
        // starting "1-", and the server's profile record ends with the same path.
        assertTrue(thumb.startsWith(server.baseUrl() + "/PivotWebService/files/avatars/1-"));
        assertTrue(user("alice").getAsJsonObject("profile").get("avatarThumbnailUrl").getAsString().endsWith(thumb.substring(server.baseUrl().length())));

        // Both the profile portrait and the drawer's first row must have asked Glide for the new
        // thumbnail.
        assertEquals(thumb, glideModel(profile.findViewById(R.id.user_profile_user_portrait)));
        assertEquals(thumb, glideModel(row((RecyclerView) home.findViewById(R.id.setting_list_drawer), 0).findViewById(R.id.profile_circle_view)));
        // Tapping the photo opens the full-screen viewer with the local picked file rather than
        // the URL.
        row(rows, 0).findViewById(R.id.user_profile_photo_view).performClick();
        Intent full = shadowOf(edit).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getStringExtra("bitmap").endsWith("picked.jpg"));

        // Grants camera permission before choosing item 1, the camera.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        row(rows, 0).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its picture into the file that the provider's uri names
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("com.braverel.pivot.provider", output.getAuthority());
        // The app has already created the output file in its external pictures folder. The test
        // takes the first file listed there, checks that the uri names it, and writes a picture
        // into it before returning RESULT_OK with no data intent.
        File shot = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0];
        assertEquals(shot.getName(), output.getLastPathSegment());
        picture(shot);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        // The camera upload must yield a thumbnail URL different from the gallery one.
        assertNotEquals(thumb, UserManager.getInstance().getUserAvatarThumbnilUrl());
        thumb = UserManager.getInstance().getUserAvatarThumbnilUrl();

        // With the user inactive, a gallery upload shows the failure toast and the stored
        // thumbnail stays as it was.
        user("alice").addProperty("isActive", false);
        row(rows, 0).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickerActivity.PHOTO_PICKER_RESULT_KEY, picked));
        idle();
        assertEquals(edit.getString(R.string.profile_upload_user_profile_avatar_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(thumb, UserManager.getInstance().getUserAvatarThumbnilUrl());
    }

    @Test
    public void companySwitchBySuperAdmin() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        ProfileActivity profile = drawer(home, 0, ProfileActivity.class);
        ListView list = profile.findViewById(R.id.profile_items_list);
        // For this user, row 1 opens the customer picker, which the test builds from the request
        // by hand.
        shadowOf(list).performItemClick(1);
        Intent request = shadowOf(profile).getNextStartedActivity();
        CustomerSelectActivity select = Robolectric.buildActivity(CustomerSelectActivity.class, request).setup().get();
        idle();
        ListView customers = select.findViewById(R.id.customer_select_list);
        assertEquals(2, customers.getAdapter().getCount());
        ((EditText) select.findViewById(R.id.customer_select_filter_input_view)).setText("HARB");
        assertEquals(1, customers.getAdapter().getCount());
        shadowOf(customers).performItemClick(0);
        idle();
        // Clicking the customer raises a confirmation, answered with its negative button. The
        // server and the user manager must then both hold customer 102, and the picker must
        // finish.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(102, user("alice").get("customerId").getAsInt());
        assertEquals(102, UserManager.getInstance().getCustomerId());
        assertTrue(select.isFinishing());
        // The picker's result is passed back so the profile list redraws with the new company
        // name.
        shadowOf(profile).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        laidOut(list);
        assertTrue(shows(list, "Harbor Biotech"));
    }

    @Test
    public void customerChangedElsewhereGoesHomeWithTheCurrentCustomer() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        ProfileActivity profile = drawer(home, 0, ProfileActivity.class);
        // Changes the user's customer on the server, without the app's knowledge, before the
        // picker opens.
        user("alice").addProperty("customerId", 102);
        shadowOf((ListView) profile.findViewById(R.id.profile_items_list)).performItemClick(1);
        CustomerSelectActivity select = next(profile, CustomerSelectActivity.class);
        idle();
        // The picker reports that the current customer changed. OK sends the app home, with the
        // user manager and the local customer table updated to the server's customer.
        assertEquals(select.getString(R.string.http_error_current_customer_changed), alertText());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent toHome = shadowOf(select).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertEquals(102, UserManager.getInstance().getCustomerId());
        assertEquals("Harbor Biotech", UserManager.getInstance().getCustomerName());
        assertEquals("Harbor Biotech", CustomerTable.getInstance().getCustomerById(102).getCustomer().getCustomerName());
    }

    @Test
    public void crashRestartsThroughSplashAndSendsTheReport() throws Exception {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        ProfileActivity profile = drawer(home, 0, ProfileActivity.class);
        // Allows every permission but turns System.exit into a SecurityException, so an exit after
        // the crash report cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) { }

            @Override
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // Throws an uncaught exception on a separate thread. join waits for that thread to end
            // before the test looks for Splash being started from the profile screen.
            Thread screen = new Thread(() -> { throw new IllegalStateException("boom in profile"); });
            screen.start();
            screen.join();
            Splash splash = next(profile, Splash.class);
            idle();
            assertEquals(splash.getString(R.string.app_crash_without_expect_alertbox_message), alertText());
            try {
                // The negative button sends the report, and an exit attempt turned into an
                // exception by the security manager is caught here.
                press(DialogInterface.BUTTON_NEGATIVE);
            } catch (SecurityException exitAfterSending) {
                // the app may quit once the report is sent
            }
        } finally {
            // Removes the security manager even on failure, so later tests can exit normally.
            System.setSecurityManager(null);
        }
        // Exactly one crash report must reach the server, carrying the thrown message.
        assertEquals(1, server.store().arr("crashReports").size());
        assertTrue(server.store().arr("crashReports").get(0).getAsJsonObject().get("message").getAsString().contains("boom in profile"));
    }
}
