/*
 * Robolectric tests that drive the app from login through the home dashboard against a test server
 * whose data store the tests edit in place, so a change made mid-test alters the server's next
 * answer. The helpers find a seeded user, fetch dashboard JSON from the server directly to use as
 * expected values, read texts and badges out of views, launch the splash screen and check the
 * intent that logout produces. Failure cases change a user's stored password after login, so the
 * next authenticated request the app makes is refused. Flow control relies on the inherited
 * loginAs, next, idle and advance.
 */
package com.braverel.pivot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braverel.pivot.common.Config;
import com.braverel.pivot.data.encryption.DESKeyEncrypt;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetNotificationHistory;
import com.braverel.pivot.ui.LogIn;
import com.braverel.pivot.ui.Splash;
import com.braverel.pivot.ui.arc.common.BadgeView;
import com.braverel.pivot.ui.home.Home;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.home.HomePage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login to the home dashboard, auto-login at start, logout and session errors, and the home screen's sync. */
public class HomeLoginTest extends AppTestBase {
    /**
     * Both flags must be set; logoutIntent masks the intent's flags with this, so any extra flags
     * do not fail the check.
     */
    private static final int NEW_CLEAR_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /**
     * Searches the users array in order by userName and returns the live object, so addProperty on
     * it changes what the server checks later; a missing name fails the test with an
     * AssertionError.
     */
    private JsonObject user(String name) {
        for (JsonElement u : server.store().arr("users")) {
            if (name.equals(u.getAsJsonObject().get("userName").getAsString())) return u.getAsJsonObject();
        }
        throw new AssertionError(name);
    }

    /**
     * The header value is "Basic " plus URL-safe Base64 of "user:" followed by the DES-encrypted
     * password; the response body is parsed as one JSON object.
     */
    private JsonObject serverGet(String path, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/PivotWebService/api/" + path).openConnection();
        String auth = user + ":" + DESKeyEncrypt.encrypt(password);
        c.setRequestProperty("Authorization", "Basic " + Base64.getUrlEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Reads dash[group].TypedItems[type].TotalCount as a string; a missing level throws instead of
     * returning a default.
     */
    private static String total(JsonObject dash, String group, String type) {
        return dash.getAsJsonObject(group).getAsJsonObject("TypedItems").getAsJsonObject(type).get("TotalCount").getAsString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first BadgeView in child order, or null; the loop
     * condition re-checks instanceof, so a leaf view skips the loop.
     */
    private static BadgeView badge(View v) {
        if (v instanceof BadgeView) return (BadgeView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            BadgeView b = badge(((ViewGroup) v).getChildAt(i));
            if (b != null) return b;
        }
        return null;
    }

    private static Splash launch() {
        Splash splash = Robolectric.buildActivity(Splash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Moves the scheduler 2000 ms forward so work the splash screen posts with a delay up to
        // then has run before callers check the next activity.
        advance(2000);
        return splash;
    }

    private static String latestMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Null only when no alert has been shown; String.valueOf turns a null message into the
        // text "null".
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    private static Intent logoutIntent() {
        // getNextStartedActivity consumes the intent, so this must be called once per expected
        // logout.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LogIn.class.getName(), i.getComponent().getClassName());
        assertEquals(NEW_CLEAR_TASK, i.getFlags() & NEW_CLEAR_TASK);
        // An empty saved user name shows the stored user was cleared, not just left in place.
        assertEquals("", Config.getSharedPref(RuntimeEnvironment.getApplication()).getString("user_name", null));
        return i;
    }

    @Test
    public void typedLoginOpensTheDashboardOnceWithTheServersData() throws Exception {
        // The seeded reservation runs from one hour before now to one hour after, so it counts as
        // current and must appear on the home card.
        long now = System.currentTimeMillis();
        JsonObject mine = new JsonObject();
        mine.addProperty("reservationId", "9001");
        mine.addProperty("equipmentId", "E1001");
        mine.addProperty("userId", 1);
        mine.addProperty("start", now - 3600000);
        mine.addProperty("end", now + 3600000);
        mine.addProperty("reservationType", 0);
        mine.addProperty("_customerId", 101);
        server.store().arr("reservations").add(mine);

        HomeActivity home = loginAs("alice", "Pivot#2024");
        // Login must land on the dashboard without starting any further activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(user("alice").getAsJsonArray("favorites").size(), TagManager.getInstance().getFavouritesTags().size());
        View page = home.getSupportFragmentManager().findFragmentByTag("HomePage").getView();
        assertEquals("Alice Morgan", text(page, R.id.profile_name));
        assertEquals("alice@northwind.example", text(page, R.id.profile_email));
        JsonObject dash = serverGet("users/1/dashboard", "alice", "Pivot#2024");
        // Each request counter is shown as the server's count, a space, then the localized label.
        String requests = " " + home.getString(R.string.requests);
        assertEquals(total(dash, "arcRequest", "ADD") + requests, text(page, R.id.add_request_num));
        assertEquals(total(dash, "arcRequest", "CHANGE") + requests, text(page, R.id.change_request_num));
        assertEquals(total(dash, "arcRequest", "DELETE") + requests, text(page, R.id.remove_request_num));
        assertEquals(total(dash, "serviceCall", "UPCOMING"), text(page, R.id.service_num));
        int unread = dash.getAsJsonObject("notifications").get("unReadNumber").getAsInt();
        assertEquals(HomePage.formatBadgeNumber(unread), String.valueOf(badge(HomePage.notificationLayout).getText()));
        // Uses the default locale's month name, so it matches whatever locale the test runs in.
        assertEquals(new SimpleDateFormat("MMMM , yyyy").format(new Date()), text(page, R.id.reservation_date));
        ListAdapter card = ((ListView) page.findViewById(R.id.home_my_reservation_list)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < card.getCount(); i++) ids.add(((Reservation) card.getItem(i)).getID());
        // The card may hold other reservations but never more than six.
        assertTrue(ids.contains("9001") && ids.size() <= 6);

        // Every request tells the server the device's current offset from UTC, in hours.
        TimeZone saved = TimeZone.getDefault();
        // Picks a zone that is in daylight saving today: Berlin during its summer, otherwise
        // Sydney, whose summer is the opposite half of the year. That way the expected offset
        // includes the extra hour, e.g. Berlin in summer gives 7200000 ms, which is 2 hours.
        TimeZone summer = TimeZone.getTimeZone(TimeZone.getTimeZone("Europe/Berlin").inDaylightTime(new Date()) ? "Europe/Berlin" : "Australia/Sydney");
        StringBuilder query = new StringBuilder();
        try {
            TimeZone.setDefault(summer);
            // appendCommonQueryString is called by reflection and looked up on
            // BaseHttpRequestTask, where it is declared, rather than on the subclass.
            ReflectionHelpers.callInstanceMethod(BaseHttpRequestTask.class, new GetNotificationHistory(home, "E1001", 1),
                    "appendCommonQueryString", ReflectionHelpers.ClassParameter.from(StringBuilder.class, query));
        } finally {
            // Restoring in finally keeps the changed zone from leaking into later tests even if
            // the call throws.
            TimeZone.setDefault(saved);
        }
        // The trailing "&" makes the match exact, so an expected "TimeZoneDiff=2&" does not pass
        // on "TimeZoneDiff=20&".
        assertTrue(query.toString(), query.toString().contains("TimeZoneDiff=" + summer.getOffset(System.currentTimeMillis()) / 3600000 + "&"));
    }

    @Test
    public void savedUserLogsInAtStartOrFallsBackToLogIn() {
        loginAs("alice", "Pivot#2024");
        // The earlier login saved the user, so a fresh start goes straight to the dashboard.
        next(launch(), HomeActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With the stored password changed, the saved credentials are refused at the next start
        // and the app falls back to LogIn.
        user("alice").addProperty("password", "Changed#2024");
        next(launch(), LogIn.class);
    }

    @Test
    public void logoutFromTheDrawerClearsTheUserAndShowsLogIn() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        home.findViewById(R.id.textview_logout).performClick();
        idle();
        // In this confirmation dialog, the logout action sits on the negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
        logoutIntent();
    }

    @Test
    public void sessionErrorOnALaterRequestLogsOut() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        // The password change makes the sync's next request fail authentication while the session
        // is already running.
        user("alice").addProperty("password", "Changed#2024");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Home.ACTION_DO_SYNCHRONIZATION));
        idle();
        assertEquals(home.getString(R.string.http_error_authenticate_failed_at_running_time), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        logoutIntent();
    }

    @Test
    public void chatHubRefusingTheCredentialsLogsOut() throws InterruptedException {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        // Waits up to 100 × 50 ms, five seconds, for the chat connection, which comes up off the
        // main thread.
        for (int i = 0; i < 100 && !ChatEndpoint.getInstance().isConnected(); i++) Thread.sleep(50);
        user("alice").addProperty("password", "Changed#2024");
        ChatManager.getInstance().getConversationsFromServer();
        String text = home.getString(R.string.chat_authenticate_error);
        // Same five-second limit, draining the main looper each round so a dialog posted from the
        // chat thread actually appears.
        for (int i = 0; i < 100 && !text.equals(latestMessage()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(text, latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        logoutIntent();
    }

    @Test
    public void syncBroadcastRefreshesWithItsProgressDialog() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        int before = TagManager.getInstance().getFavouritesTags().size();
        JsonObject fav = new JsonObject();
        fav.addProperty("equipmentId", "E1002");
        fav.addProperty("nickName", "Spare HPLC");
        user("alice").getAsJsonArray("favorites").add(fav);
        // Kept so the check below can tell the sync's dialog apart from the one login left behind.
        Dialog loginProgress = ShadowDialog.getLatestDialog();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Home.ACTION_DO_SYNCHRONIZATION));
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The sync must show its own dialog with the loading image, dismissed again once the
        // refresh ends.
        assertTrue(progress != loginProgress && progress.findViewById(R.id.image_view_loading) != null);
        assertFalse(progress.isShowing());
        // The favourite added to the server store after login shows the sync reloaded the data.
        assertEquals(before + 1, TagManager.getInstance().getFavouritesTags().size());
    }
}
