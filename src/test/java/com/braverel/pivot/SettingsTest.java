/*
 * Robolectric tests that start from login, open settings-related screens from the home drawer and
 * check stored preferences, toasts, loaded URLs, started intents and reader state. The small
 * static helpers turn UI actions into single calls: row forces a RecyclerView layout so a drawer
 * row exists, drawer taps it and returns the activity it started, and await polls a condition
 * while letting the main looper run. Base-class helpers such as loginAs, next, idle and advance
 * drive the app, and server serves its pages. Tests share SharedPreferences, static fields and
 * logging switches, so tests that change locale, logging or the reader put them back in finally
 * blocks or clear them first.
 */
package com.braverel.pivot;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.Config;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.ui.LogIn;
import com.braverel.pivot.ui.Splash;
import com.braverel.pivot.ui.appDiagnose.AppDiagnoseActivity;
import com.braverel.pivot.ui.appDiagnose.LoadSpotFireActivity;
import com.braverel.pivot.ui.common.ListSelectEditableActivity;
import com.braverel.pivot.ui.common.RFID.FindATagActivity;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.settings.About;
import com.braverel.pivot.ui.settings.AppSettings;
import com.braverel.pivot.ui.settings.GDPRActivity;
import com.braverel.pivot.ui.settings.LegalInfo;
import com.braverel.pivot.ui.settings.More;
import com.braverel.pivot.ui.settings.RFID;
import com.braverel.pivot.ui.settings.SpotFireActivity;
import com.braverel.pivot.ui.settings.WebviewMore;
import com.uk.tsl.rfid.DeviceListActivity;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and their pages, each driven from the app's start against the stand-in server. */
public class SettingsTest extends AppTestBase {

    /**
     * RecyclerView only creates view holders during layout, so the list is scrolled, measured and
     * laid out at a fixed 480 by 1600 size first; otherwise findViewHolderForAdapterPosition
     * returns null and the call throws a NullPointerException.
     */
    private static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Taps drawer row pos, runs the posted work, then returns the activity that home started, cast
     * to cls. Positions used below: 1 RFID, 2 SpotFire, 3 app settings, 4 FAQ, 5 or 6 image cache
     * (depending on the user), 7 About, 8 More.
     */
    private static <T extends Activity> T drawer(HomeActivity home, int pos, Class<T> cls) {
        row((RecyclerView) home.findViewById(R.id.setting_list_drawer), pos).performClick();
        idle();
        return next(home, cls);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * The toggle is marked pressed only for the duration of the click, so a listener that checks
     * isPressed treats it as a tap rather than a programmatic change; idle then lets that
     * listener's posted work run.
     */
    private static void pressToggle(ToggleButton t) {
        t.setPressed(true);
        t.performClick();
        t.setPressed(false);
        idle();
    }

    /**
     * performItemClick needs a row view, so one is built from the adapter with no recycled view;
     * the position also serves as the row id.
     */
    private static void tapRow(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }

    /**
     * Sends the cookie header only when one is given and fails the test unless the response is
     * 200. The \A delimiter makes Scanner return the whole body as one token; an empty body would
     * throw NoSuchElementException.
     */
    private static String fetch(String url, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The WebView a screen set as its whole content. */
    private static ShadowWebView web(Activity a) {
        // Assumes the first child of the content root is a WebView; any other view there makes the
        // cast fail.
        return shadowOf((WebView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
    }

    /**
     * Switches the Home fragment to tab 1, then rebuilds the options menu so the search item
     * belongs to that tab before the action runs; the order matters because the menu is rebuilt
     * only after the tab change.
     */
    private static void openSearch(HomeActivity home) {
        ((com.braverel.pivot.ui.home.Home) home.getSupportFragmentManager().findFragmentByTag("Home")).mTabHost.setCurrentTab(1);
        idle();
        home.invalidateOptionsMenu();
        idle();
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.search_item, 0);
        idle();
    }

    /** Lets the app's worker threads finish what the condition waits for. */
    private static void await(java.util.function.BooleanSupplier done) {
        // Polls up to 250 times, 20 ms apart, for about five seconds in all, running the main
        // looper each time so results posted by worker threads get applied. On timeout it returns
        // quietly, so each caller asserts the condition again afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            idle();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * App settings sit at drawer row 3.
     */
    private static AppSettings settings(HomeActivity home) {
        return drawer(home, 3, AppSettings.class);
    }

    @Test
    public void forceLoginTurnsTouchInOffAndSplashThenAsksForLogin() {
        Application app = app();
        // Fingerprint hardware is reported, one fingerprint is enrolled and the keyguard is
        // secure, so the touch-in option can be on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        org.robolectric.shadows.ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        HomeActivity home = loginAs("alice", "Pivot#2024");
        // Touch-in is enabled after login but before settings opens, so its toggle starts checked.
        Config.getSharedPrefEditor(app).putBoolean("app_touch_in", true).commit();

        AppSettings settings = settings(home);
        ToggleButton force = settings.findViewById(R.id.toggle_force_login);
        ToggleButton touch = settings.findViewById(R.id.toggle_fingerprint_touch_in);
        assertTrue(touch.isChecked());
        // Turning force-login on must switch touch-in off, both on screen and in the stored
        // preferences.
        pressToggle(force);
        assertFalse(touch.isChecked());
        assertTrue(Config.getSharedPref(app).getBoolean("app_force_login", false));
        assertFalse(Config.getSharedPref(app).getBoolean("app_touch_in", true));
        // Reopening settings shows that the force-login choice was saved.
        assertTrue(((ToggleButton) settings(home).findViewById(R.id.toggle_force_login)).isChecked());

        // A fresh launch from the main intent waits 2000 ms on the splash screen, and with
        // force-login on it must go to the login screen.
        Splash splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        advance(2000);
        next(splash, LogIn.class);
    }

    @Test
    public void autoSyncDecidesWhenDataIsFetchedAgain() {
        Application app = app();
        HomeActivity home = loginAs("alice", "Pivot#2024");
        // Right after login the favourites are not stale, and the flag to fetch the recents list
        // is still set.
        assertFalse(Config.isNeedUpdate("favorite_last_updated_"));
        assertTrue(Config.isFetchUserRecentsListSharedPref(app));

        AppSettings settings = settings(home);
        ToggleButton sync = settings.findViewById(R.id.toggle_auto_sync);
        pressToggle(sync);
        assertTrue(Config.getSharedPref(app).getBoolean("app_auto_sync", false));
        assertFalse(Config.isNeedUpdate("favorite_last_updated_"));
        // The flag is cleared by background work, so the test waits for it.
        await(() -> !Config.isFetchUserRecentsListSharedPref(app));
        assertFalse(Config.isFetchUserRecentsListSharedPref(app));
        // The timestamp is kept per user id. Moving it back 15 minutes plus 1 ms makes it stale;
        // for example a saved value of 1,000,000 becomes 99,999, and the test expects isNeedUpdate
        // to report true once the gap passes 15 minutes.
        String key = "favorite_last_updated_" + UserManager.getInstance().getUserId();
        long saved = Config.getSharedPref(app).getLong(key, 0);
        Config.getSharedPrefEditor(app).putLong(key, saved - 15 * 60 * 1000 - 1).commit();
        assertTrue(Config.isNeedUpdate("favorite_last_updated_"));

        // Turning auto-sync off makes favourites never stale and sets the recents fetch flag
        // again.
        pressToggle(sync);
        assertFalse(Config.isNeedUpdate("favorite_last_updated_"));
        assertTrue(Config.isFetchUserRecentsListSharedPref(app));
    }

    @Test
    public void overlayHelpAgainAndImageCacheClear() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        // Clearing the help history first means the later check sees only what the settings row
        // wrote.
        com.braverel.pivot.ui.OverlayHelpHelper.resetOverlayHelpHistory(false);
        AppSettings settings = settings(home);
        click(settings, R.id.show_overlay_help_item);
        assertEquals(settings.getString(R.string.layout_app_settings_show_overlay_help_tips), ShadowToast.getTextOfLatestToast());
        // Every entry in the showcase_internal store must be false after the help is asked for
        // again.
        for (Object shot : app().getSharedPreferences("showcase_internal", Context.MODE_PRIVATE).getAll().values()) {
            assertEquals(false, shot);
        }

        // For this user, row 6 clears the image cache and starts no activity; the confirmation
        // toast comes from background work, so the test waits for it.
        row((RecyclerView) home.findViewById(R.id.setting_list_drawer), 6).performClick();
        await(() -> home.getString(R.string.clear_image_cache_finished_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(home.getString(R.string.clear_image_cache_finished_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageCacheRowWithoutTheRfidRowShowsItsSizeBeforeAndAfterClearing() throws Exception {
        HomeActivity home = loginAs("bob", "Harbor#2024");
        // A 2048-byte file in the image cache keeps the reported size above 0 KB.
        File images = new File(ChooseFile.getCacheDirectory(home), "image_cache");
        images.mkdirs();
        java.nio.file.Files.write(new File(images, "cached.0").toPath(), new byte[2048]);
        ((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.LEFT, false);
        // Idle lets the drawer finish opening before its rows are read.
        idle();
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.setting_list_drawer);
        // The expected label is built with the app's own size helpers. For this user row 5 is the
        // cache row.
        String size = ChooseFile.calcCacheSizeString(com.braverel.pivot.common.OSGlideModule.DiskCacheFactory.getCacheSize());
        assertNotEquals("0 KB", size);
        assertEquals("Clear Image Cache (" + size + ")", ((TextView) row(rv, 5).findViewById(R.id.drawer_setting_item)).getText().toString());
        row(rv, 5).performClick();
        await(() -> home.getString(R.string.clear_image_cache_finished_msg).equals(ShadowToast.getTextOfLatestToast()));
        // After the clear finishes, the same row must show 0 KB.
        assertEquals("Clear Image Cache (0 KB)", ((TextView) row(rv, 5).findViewById(R.id.drawer_setting_item)).getText().toString());
    }

    @Test
    public void languageChoiceRestartsIntoSettingsInThatLanguage() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        AppSettings settings = settings(home);
        click(settings, R.id.change_language_item);
        ListView languages = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Five languages are offered, and item 4 reads as the SC label followed by its language
        // name.
        assertEquals(5, languages.getAdapter().getCount());
        assertEquals(settings.getString(R.string.SC) + settings.getString(R.string.SC_language), languages.getAdapter().getItem(4).toString());
        // Item 2 is the choice that the following assertions expect to be French.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        try {
            // Choosing a language restarts into HomeActivity, which then reopens settings, and
            // both use the French locale.
            HomeActivity restarted = next(settings, HomeActivity.class);
            assertEquals(Locale.FRENCH.getLanguage(), restarted.getResources().getConfiguration().locale.getLanguage());
            AppSettings again = next(restarted, AppSettings.class);
            assertEquals(Locale.FRENCH.getLanguage(), again.getResources().getConfiguration().locale.getLanguage());
            assertEquals(again.getString(R.string.language) + " (" + again.getString(R.string.fr) + ")",
                    ((TextView) again.findViewById(R.id.change_language_item)).getText().toString());
            // No further activity is started, so the restart does not repeat.
            assertNull(shadowOf(again).getNextStartedActivity());
        } finally {
            // The stored locale key and the default locale are reset so later tests in the same
            // process do not run in French.
            MyApplication.getDefaultPreferences().edit().putString("LOCALE_KEY", "").commit();
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void aboutShowsVersionLicenceAndPrivacyPolicy() throws Exception {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        // About sits at drawer row 7 and must show the version name from Config.
        About about = drawer(home, 7, About.class);
        assertEquals(Config.getAppVersionName(), ((TextView) about.findViewById(R.id.textview_app_version)).getText().toString());
        click(about, R.id.textview_license_agreement);
        LegalInfo legal = next(about, LegalInfo.class);
        // The licence agreement is loaded from an app asset, and that asset must exist and contain
        // "Licen".
        String asset = shadowOf((WebView) legal.findViewById(R.id.webview_eula)).getLastLoadedUrl();
        assertEquals("file:///android_asset/license_agreement.htm", asset);
        try (InputStream in = app().getAssets().open("license_agreement.htm")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Licen"));
        }
        click(about, R.id.textview_gdpr);
        GDPRActivity gdpr = next(about, GDPRActivity.class);
        String url = web(gdpr).getLastLoadedUrl();
        // The privacy policy is loaded from the server path, and fetching it must return a page
        // containing "Privacy".
        assertEquals(server.baseUrl() + "/policies/app-privacy-policy.html", url);
        assertTrue(fetch(url, null).contains("Privacy"));
    }

    @Test
    public void faqPagesFromLoginAndDrawer() throws Exception {
        LogIn login = launchToLogIn();
        // The FAQ link on the login screen opens the setup FAQ page, titled with the login FAQ
        // text.
        click(login, R.id.textview_faqs);
        WebviewMore setup = next(login, WebviewMore.class);
        assertEquals(login.getString(R.string.login_faq_text), setup.getTitle().toString());
        assertTrue(fetch(web(setup).getLastLoadedUrl(), null).contains("FAQ"));
        assertEquals(server.baseUrl() + "/resources/html/mobile/faqandroidsetup.html", web(setup).getLastLoadedUrl());

        typeLogin(login, "alice", "Pivot#2024");
        HomeActivity home = next(login, HomeActivity.class);
        idle();
        // After login, drawer row 4 opens the general FAQ page instead.
        WebviewMore faq = drawer(home, 4, WebviewMore.class);
        assertEquals(home.getString(R.string.title_faq), faq.getTitle().toString());
        assertEquals(server.baseUrl() + "/resources/html/mobile/faqandroid.html", web(faq).getLastLoadedUrl());
        assertTrue(fetch(web(faq).getLastLoadedUrl(), null).contains("FAQ"));
    }

    @Test
    public void moreAppsOpenTheStoreOrTheirPage() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        // More sits at drawer row 8 and lists five apps.
        More more = drawer(home, 8, More.class);
        ListView list = more.findViewById(R.id.listview_more);
        assertEquals(5, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(more.getString(R.string.title_download), ((TextView) first.findViewById(R.id.textview_download)).getText().toString());
        // Row 0's button is labelled for download and starts a store URI; each
        // getNextStartedActivity call takes the next started intent in order.
        first.findViewById(R.id.textview_download).performClick();
        assertEquals("market://details?id=com.viacord.src", shadowOf(more).getNextStartedActivity().getDataString());
        View third = list.getAdapter().getView(2, null, list);
        assertEquals(more.getString(R.string.title_learn_more), ((TextView) third.findViewById(R.id.textview_download)).getText().toString());
        // Row 2's button is labelled learn more and opens the URL at index 2 of the app's URL
        // array.
        third.findViewById(R.id.textview_download).performClick();
        assertEquals(more.getResources().getStringArray(R.array.more_appstore_url_array)[2], shadowOf(more).getNextStartedActivity().getDataString());
    }

    @Test
    public void spotFireReportsSwitchAndOpenFullScreenWithTheSignInCookie() throws Exception {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        SpotFireActivity spot = drawer(home, 2, SpotFireActivity.class);
        idle();
        WebView view = spot.findViewById(R.id.spotfire_webview);
        // The first report is loaded as data with a /spotfire/ base URL, not as a plain URL.
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(view).getLastLoadDataWithBaseURL();
        assertTrue(shown.data.contains("Equipment by site"));
        assertEquals(server.baseUrl() + "/spotfire/", shown.baseUrl);

        spot.invalidateOptionsMenu();
        idle();
        // The menu action shows the report list of three entries; tapping entry 1 loads that
        // report and hides the list again.
        shadowOf(spot).getOptionsMenu().performIdentifierAction(R.id.action_spotfire_menu, 0);
        ListView reports = spot.findViewById(R.id.spotfire_listview);
        assertEquals(View.VISIBLE, reports.getVisibility());
        assertEquals(3, reports.getAdapter().getCount());
        tapRow(reports, 1);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Service calls by status"));
        assertEquals(View.GONE, reports.getVisibility());

        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        click(spot, R.id.spotfire_full_screen_mode);
        LoadSpotFireActivity full = next(spot, LoadSpotFireActivity.class);
        idle();
        String url = web(full).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/spotfire/reports/service-calls-by-status", url);
        // The full-screen page must carry a sign-in cookie in CookieManager, and fetching the URL
        // with that cookie must return the report rather than the sign-in page.
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie.startsWith("PivotSSO="));
        String page = fetch(url, cookie);
        assertTrue(page, page.contains("Service calls by status") && !page.contains("Please sign in"));
    }

    private AppDiagnoseActivity diagnose(AppSettings settings) {
        // Four taps on the auto-sync comment text start nothing; the fifth opens the diagnose
        // screen. Checking for no activity after four pins the count at exactly five.
        for (int i = 0; i < 4; i++) click(settings, R.id.layout_app_settings_auto_sync_text_comments);
        assertNull(shadowOf(settings).getNextStartedActivity());
        click(settings, R.id.layout_app_settings_auto_sync_text_comments);
        return next(settings, AppDiagnoseActivity.class);
    }

    @Test
    public void diagnoseLogsReleasesImageMemoryAndOpensSpotFire() throws Exception {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        AppSettings settings = settings(home);
        AppDiagnoseActivity diag = diagnose(settings);
        ListView commands = diag.findViewById(R.id.app_diagnose_command_listView);
        // The log file is deleted first, so its contents can only come from this test.
        File log = new File(ChooseFile.getCacheDirectory(app()), "pivot_log.txt");
        log.delete();
        try {
            // Command 1 turns on logging to file and shows a toast; command 0 turns on console
            // logging.
            tapRow(commands, 1);
            assertEquals("Log into file.", ShadowToast.getTextOfLatestToast());
            tapRow(commands, 0);
            // Old console entries are cleared, so only the toggle's own entry can match below.
            ShadowLog.clear();
            // Switching auto-sync on must write "AutoSync : true" both to the file and to the
            // console under the Pivot tag.
            pressToggle((ToggleButton) settings.findViewById(R.id.toggle_auto_sync));
            assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("AutoSync : true"));
            boolean console = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pivot")) console |= item.msg.equals("AutoSync : true");
            assertTrue(console);
        } finally {
            // File logging is switched off and the console level mask is reset to info, warn,
            // error and assert, so later tests do not inherit the diagnose settings.
            OSLog.enableLog2File(0);
            OSLog.enableLog2Console(OSLog.LEVEL_INFO | OSLog.LEVEL_WARN | OSLog.LEVEL_ERROR | OSLog.LEVEL_ASSERT);
        }

        // Glide keeps its memory cache in a private field, so reflection is used to put a 100-byte
        // entry there; command 3 must then empty the cache.
        java.lang.reflect.Field f = com.bumptech.glide.Glide.class.getDeclaredField("memoryCache");
        f.setAccessible(true);
        com.bumptech.glide.load.engine.cache.MemoryCache memory = (com.bumptech.glide.load.engine.cache.MemoryCache) f.get(com.bumptech.glide.Glide.get(diag));
        memory.put(new com.bumptech.glide.signature.StringSignature("picture"), new com.bumptech.glide.load.resource.bytes.BytesResource(new byte[100]));
        assertTrue(memory.getCurrentSize() > 0);
        tapRow(commands, 3);
        assertEquals(0, memory.getCurrentSize());

        // Command 5 starts full-screen SpotFire with the stored SSO cookie and a URL as extras;
        // building that activity from the same intent must load exactly that URL.
        tapRow(commands, 5);
        Intent full = shadowOf(diag).getNextStartedActivity();
        assertEquals(Config.getSharedPref(app()).getString("sync_sso_cookie", null), full.getStringExtra("sync_sso_cookie"));
        LoadSpotFireActivity spot = Robolectric.buildActivity(LoadSpotFireActivity.class, full).setup().get();
        idle();
        assertNotNull(web(spot).getLastLoadedUrl());
        assertEquals(full.getStringExtra("sync_sso_URL"), web(spot).getLastLoadedUrl());
    }

    @Test
    public void diagnoseHostChangeLogsOutAndSendsRequestsToTheNewHost() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        AppDiagnoseActivity diag = diagnose(settings(home));
        // Command 2 starts a host picker for a result, and its last entry is the current server's
        // base URL.
        tapRow((ListView) diag.findViewById(R.id.app_diagnose_command_listView), 2);
        Intent pick = shadowOf(diag).getNextStartedActivityForResult().intent;
        ListSelectEditableActivity hosts = Robolectric.buildActivity(ListSelectEditableActivity.class, pick).setup().get();
        ListView list = hosts.findViewById(R.id.list_select_editable_list);
        assertEquals(server.baseUrl(), ((com.braverel.pivot.ui.common.ListSelectFragment.SelectedItem) list.getAdapter().getItem(list.getAdapter().getCount() - 1))._displayName);
        // A second server is started on port 0, so it gets any free port, and it is stopped in the
        // finally block.
        pivot.server.PivotServer other = pivot.server.PivotServer.start(0);
        try {
            ((android.widget.EditText) hosts.findViewById(R.id.list_select_editable_input)).setText(other.baseUrl());
            shadowOf(hosts).clickMenuItem(R.id.action_list_edit_done);
            idle();
            // The picker's result is handed back to the diagnose screen by hand, because each
            // activity is built on its own; the positive button then confirms the change.
            shadowOf(diag).receiveResult(pick, Activity.RESULT_OK, shadowOf(hosts).getResultIntent());
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The REST host becomes the new base URL plus /PivotWebService/api, and the app is
            // sent back to login.
            assertEquals(other.baseUrl() + "/PivotWebService/api", Config.WebService.getRestfulHost());
            LogIn login = next(diag, LogIn.class);
            typeLogin(login, "alice", "Pivot#2024");
            next(login, HomeActivity.class);
            // Logging in again must record _lastLogin on the new server's copy of the user,
            // showing that requests now go there.
            assertTrue(user(other, "alice").has("_lastLogin"));
        } finally {
            other.stop();
        }
    }

    /**
     * Scans the store's users array for a matching userName and returns null if none matches;
     * every entry must have a string userName.
     */
    private static com.google.gson.JsonObject user(pivot.server.PivotServer s, String name) {
        for (com.google.gson.JsonElement e : s.store().arr("users")) {
            if (name.equals(e.getAsJsonObject().get("userName").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Bluetooth address of the only paired reader; tests compare it with the stored
     * RFID_DEVICE_ADDRESS.
     */
    private static final String READER = "00:11:22:AA:BB:CC";

    /**
     * The reader commander held by the application object.
     */
    private static AsciiCommander reader() {
        return ((MyApplication) app()).getCommander();
    }

    /** Bluetooth on, the reader paired. */
    private static void pairReader() {
        com.braverel.pivot.ui.common.Utils.RFIDDialog = null; // process-wide: an earlier test's prompt and reader
        MyApplication.commander = null;
        // Bluetooth is turned on with exactly one bonded device at READER, so the device list
        // shows it as its first row.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(READER)));
    }


    /** Drawer, RFID; the connect prompt, the device list, the reader picked. */
    private static RFID connectReader(HomeActivity home) throws Exception {
        // Opening the RFID page shows the connect prompt kept in Utils.RFIDDialog; its positive
        // button starts the device list for a result.
        RFID rfid = drawer(home, 1, RFID.class);
        ((android.support.v7.app.AlertDialog) com.braverel.pivot.ui.common.Utils.RFIDDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(rfid).getNextStartedActivityForResult();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        // The device list has no id here, so it is found by position: the third child of the
        // content root's first child. A change to that layout order breaks this lookup.
        ListView devices = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        tapRow(devices, 0);
        // The list's result code and intent are passed back to the RFID page, which then connects;
        // the test waits for the connected label.
        shadowOf(rfid).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        await(() -> rfid.getString(R.string.connected).equals(((TextView) rfid.findViewById(R.id.textview_connect_rfid)).getText().toString()));
        return rfid;
    }

    @Test
    public void rfidReaderConnectsWithItsPowerAndDisconnects() throws Exception {
        pairReader();
        HomeActivity home = loginAs("alice", "Pivot#2024");
        RFID rfid = connectReader(home);
        assertEquals(rfid.getString(R.string.connected), ((TextView) rfid.findViewById(R.id.textview_connect_rfid)).getText().toString());
        assertEquals(reader().getConnectedDeviceName(), ((TextView) rfid.findViewById(R.id.textview_tap_to_connect)).getText().toString());
        assertEquals(READER, MyApplication.getDefaultPreferences().getString("RFID_DEVICE_ADDRESS", ""));
        // The default power saved on connect must equal the reader's maximum carrier power, and
        // the inventory command must carry it; for a maximum of 29 the command line would contain
        // "-o 29".
        int power = reader().getDeviceProperties().getMaximumCarrierPower();
        assertEquals(power, MyApplication.getDefaultPreferences().getInt("default_rfid_power", 0));
        assertTrue(rfid.getmModel().getCommand().getCommandLine().contains("-o " + power));

        // After a disconnect both labels reset and the connect prompt is shown again.
        reader().disconnect();
        idle();
        assertEquals(rfid.getString(R.string.disconnect), ((TextView) rfid.findViewById(R.id.textview_connect_rfid)).getText().toString());
        assertEquals(rfid.getString(R.string.tagtoconnect), ((TextView) rfid.findViewById(R.id.textview_tap_to_connect)).getText().toString());
        assertTrue(com.braverel.pivot.ui.common.Utils.RFIDDialog.isShowing());
    }

    @Test
    public void readerTriggerFillsTheHomeSearchWithTheEpc() throws Exception {
        pairReader();
        // With the reader's address already stored, login connects on its own, so the test only
        // waits.
        MyApplication.getDefaultPreferences().edit().putString("RFID_DEVICE_ADDRESS", READER).commit();
        HomeActivity home = loginAs("alice", "Pivot#2024");
        await(() -> reader().isConnected());
        openSearch(home);
        // A tag read that ends in A1B2 fills the search with "A1B2"; the second, longer read
        // leaves the query unchanged.
        reader().receiveLines("EP: 000000000000000000A1B2", "RI: -60", "OK:");
        idle();
        assertEquals("A1B2", HomeActivity.mSearchView.getQuery().toString());
        reader().receiveLines("EP: 0000000000000000000000000000000000000099", "RI: -60", "OK:");
        idle();
        assertEquals("A1B2", HomeActivity.mSearchView.getQuery().toString());
    }

    /**
     * Advances the clock 400 ms so scheduled updates run, then reads the private mPercent of the
     * signal bar by reflection.
     */
    private static float bar(FindATagActivity find) throws Exception {
        advance(400);
        java.lang.reflect.Field f = com.braverel.pivot.ui.common.RFID.verticalpercentView.VerticalPercentView.class.getDeclaredField("mPercent");
        f.setAccessible(true);
        return f.getFloat(find.findViewById(R.id.verticalView));
    }

    @Test
    public void findATagShowsTheMatchingTagsSignalAndResets() throws Exception {
        pairReader();
        HomeActivity home = loginAs("alice", "Pivot#2024");
        RFID rfid = connectReader(home);
        click(rfid, R.id.textview_find_a_tag);
        FindATagActivity find = next(rfid, FindATagActivity.class);
        ((android.widget.EditText) find.findViewById(R.id.edit_rfidtag)).setText("A1B2");
        // Each audio write counts as a tone; the listener is registered globally, so it is removed
        // in finally.
        final int[] tone = {0};
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> tone[0]++;
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            // A tag that does not match the entered text leaves the bar at 0 and plays no tone.
            reader().receiveLines("EP: 0000C3D4", "RI: -40", "OK:");
            idle();
            assertEquals(0f, bar(find), 0.001f);
            assertEquals(0, tone[0]);
            reader().receiveLines("EP: 0000A1B2", "RI: -55", "OK:");
            idle();
            assertEquals(find.getString(R.string.scanning), ((TextView) find.findViewById(R.id.pullingText)).getText().toString());
            // The matching tag at -55 fills the bar to 0.7 and starts the tone. The waits here are
            // real time rather than clock advances: the tone is counted after 100 ms, and after a
            // further 600 ms the bar is back at 0 with the pull-trigger text.
            assertEquals(0.7f, bar(find), 0.001f);
            Thread.sleep(100);
            assertTrue(tone[0] > 0);
            Thread.sleep(600);
            idle();
            assertEquals(0f, bar(find), 0.001f);
            assertEquals(find.getString(R.string.pull_trigger), ((TextView) find.findViewById(R.id.pullingText)).getText().toString());
            // a weak tag's four-character reading leaves the bar empty
            reader().receiveLines("EP: 0000A1B2", "RI: -105", "OK:");
            idle();
            // At -105 the matching tag still shows the scanning text but leaves the bar at 0.
            assertEquals(find.getString(R.string.scanning), ((TextView) find.findViewById(R.id.pullingText)).getText().toString());
            assertEquals(0f, bar(find), 0.001f);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }
}
