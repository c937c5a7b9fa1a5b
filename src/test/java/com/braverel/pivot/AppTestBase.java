package com.braverel.pivot;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.MyApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import pivot.server.PivotServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server started in-process on a free loopback
 * port; the app is pointed at it by its own setting, hosts.xml in its cache folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PivotServer server;

    @Before
    public void startServer() throws Exception {
        if (Boolean.getBoolean("applog")) org.robolectric.shadows.ShadowLog.stream = System.out;
        // each test is a new install in new folders; FileProvider keeps the roots of the first it saw
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        server = PivotServer.start(0);
        pointAppAt(server.baseUrl());
        // AsyncTasks run inline; their results are posted to the main looper (see idle()).
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The stand-in server's record of the equipment with the given id, or null. */
    JsonObject equipment(String id) {
        for (JsonElement e : server.store().arr("equipments")) {
            if (id.equals(e.getAsJsonObject().get("equipment_Id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static void pointAppAt(String baseUrl) throws IOException {
        File hosts = new File(ChooseFile.getCacheDirectory(MyApplication.getContext()), "hosts.xml");
        try (FileWriter w = new FileWriter(hosts)) {
            w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ips current_ip=\"9\">\n"
                    + "\t<ip id=\"9\" des=\"local\">" + baseUrl + "</ip>\n</ips>\n");
        }
        // hosts.xml is read when Config.WebService is first loaded; a class loaded by an earlier
        // test is pointed at this test's server the way the diagnose screen does it.
        Config.WebService.setHost(baseUrl);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, as the host would. */
    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** From the launcher: Splash, then LogIn; the person allows storage (LogIn asks for it). */
    protected static com.braverel.pivot.ui.LogIn launchToLogIn() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.braverel.pivot.ui.Splash splash = Robolectric.buildActivity(com.braverel.pivot.ui.Splash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        advance(2000);
        return next(splash, com.braverel.pivot.ui.LogIn.class);
    }

    /** Types the user name and password on LogIn and presses login. */
    protected static void typeLogin(com.braverel.pivot.ui.LogIn login, String user, String password) {
        ((android.widget.EditText) login.findViewById(R.id.edit_user_name)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        idle();
    }

    /** From the app's start to the home screen, logged in as a seeded user (stubs/server/data/seed.json). */
    protected static com.braverel.pivot.ui.home.HomeActivity loginAs(String user, String password) {
        com.braverel.pivot.ui.LogIn login = launchToLogIn();
        typeLogin(login, user, password);
        com.braverel.pivot.ui.home.HomeActivity home = next(login, com.braverel.pivot.ui.home.HomeActivity.class);
        idle();
        return home;
    }

    /** Starts the activity that the given one asked for, as the host would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
