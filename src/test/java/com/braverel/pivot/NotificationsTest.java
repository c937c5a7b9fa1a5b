/*
 * Robolectric tests that drive the app's notification features against the fake server that
 * AppTestBase provides as server.store(). They cover the Home badge, the three-tab dashboard,
 * reading, deleting and toggling read state, equipment history, push token registration, push
 * receipt, parsing and click routing, push settings and feedback. Each test logs in through the
 * inherited loginAs, moves between screens with next(...) and idle(), and checks both the views
 * and the JSON the fake server stored. Helpers lay lists out at a fixed 480-pixel width so their
 * rows exist. Where no public trigger exists, they reach private listeners and fields by
 * reflection.
 */
package com.braverel.pivot;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.model.EquipmentSummary;
import com.braverel.pivot.data.model.ServiceCallStatusChangedNotification;
import com.braverel.pivot.push.PushNotificationInterfaceAdapter;
import com.braverel.pivot.push.PushNotificationReceiver;
import com.braverel.pivot.push.gcm.OSGcmListenerService;
import com.braverel.pivot.push.gcm.RegistrationIntentService;
import com.braverel.pivot.push.model.*;
import com.braverel.pivot.ui.Splash;
import com.braverel.pivot.ui.arc.common.BadgeView;
import com.braverel.pivot.ui.details.NotificationHistoryListActivity;
import com.braverel.pivot.ui.details.ServiceCallDetails;
import com.braverel.pivot.ui.details.TagDetailsActivity;
import com.braverel.pivot.ui.details.TagDetailsFragment;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.home.HomePage;
import com.braverel.pivot.ui.notification.NotificationActivity;
import com.braverel.pivot.ui.notification.NotificationDetailActivity;
import com.braverel.pivot.ui.notification.NotificationDetails;
import com.braverel.pivot.ui.notification.NotificationListFragment;
import com.braverel.pivot.ui.settings.AppSettings;
import com.braverel.pivot.ui.settings.FeedbackActivity;
import com.braverel.pivot.ui.settings.PushNotificationSettingsActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTestBase {

    /**
     * Depth-first, pre-order search that checks v itself before its children and returns the first
     * view that is an instance of cls. It returns null when nothing in the subtree matches.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Measures and lays out v at exactly 480 by height pixels. ListView and RecyclerView create
     * child rows only once they have a size, so getChildAt(...) finds nothing until this has run.
     */
    private static void layOut(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    /**
     * Reads the BadgeView under the static HomePage.notificationLayout, which holds Home's unread
     * count, for example "4" right after login with the seeded data.
     */
    private static String badge() {
        return find(HomePage.notificationLayout, BadgeView.class).getText().toString();
    }

    /**
     * Returns "" when the tab's badge view is not VISIBLE, so a hidden badge never equals a count
     * such as "1".
     */
    private static String tabBadge(NotificationActivity a, int tab) {
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        TextView count = tabs.getTabAt(tab).getCustomView().findViewById(R.id.tab_badge_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /**
     * Takes the tab's NotificationListFragment from the pager's FragmentPagerAdapter and lays its
     * list out 2000 pixels tall, so every row of the small seeded lists gets created.
     */
    private static ListView tabList(NotificationActivity a, int tab) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        NotificationListFragment f = (NotificationListFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        ListView list = f.getView().findViewById(R.id.followed_list_view);
        layOut(list, 2000);
        return list;
    }

    /**
     * Clicks Home's notification badge and returns the NotificationActivity that click started.
     * The idle() call lets the dashboard's queries finish before any tab is read.
     */
    private NotificationActivity openDashboard(HomeActivity home) {
        HomePage.notificationLayout.performClick();
        NotificationActivity a = next(home, NotificationActivity.class);
        idle();
        return a;
    }

    /** Home's badge opens the three-tab dashboard with unread badges; pull to refresh reloads. */
    @Test
    public void dashboardShowsTabsAndBadges() {
        // With the seeded data, Home counts 4 unread: 2 on tab 0 and 1 each on tabs 1 and 2, while
        // every tab lists 2 rows.
        HomeActivity home = loginAs("alice", "Pivot#2024");
        assertEquals("4", badge());
        NotificationActivity a = openDashboard(home);
        assertEquals("2", tabBadge(a, 0));
        assertEquals("1", tabBadge(a, 1));
        assertEquals("1", tabBadge(a, 2));
        assertEquals(2, tabList(a, 0).getAdapter().getCount());
        assertEquals(2, tabList(a, 1).getAdapter().getCount());
        assertEquals(2, tabList(a, 2).getAdapter().getCount());
        assertEquals(View.GONE, tabList(a, 0).getEmptyView().getVisibility());
        // Marks N-6 read directly in the server's stored JSON. Only a fresh query sees this, so
        // the refresh must bring tab 0's badge from 2 down to 1.
        readFlag("N-6").addProperty("readStatus", true);
        // The shown-dialog count is taken before the refresh. It is unchanged afterwards, so the
        // refresh opened no dialog of its own.
        int dialogs = ShadowDialog.getShownDialogs().size();
        pullToRefresh(a);
        assertEquals("1", tabBadge(a, 0));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** A row opens the details, marks it read, shows history and the equipment; Home's badge drops. */
    @Test
    public void readingNotificationMarksItRead() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        NotificationActivity a = openDashboard(home);
        ListView list = tabList(a, 0);
        // The first row of tab 0 is N-1, which the details screen reports as read to the server.
        list.performItemClick(list.getChildAt(0), 0, 0);
        NotificationDetailActivity d = next(a, NotificationDetailActivity.class);
        idle();
        assertTrue(readFlag("N-1").get("readStatus").getAsBoolean());
        assertEquals(View.VISIBLE, d.findViewById(R.id.notification_detail_history_layout).getVisibility());
        assertTrue(((TextView) d.findViewById(R.id.notification_detail_history_count)).getText().toString().endsWith("(1)"));
        Fragment details = d.getSupportFragmentManager().findFragmentById(R.id.notification_detail_container);
        assertTrue(details.getChildFragmentManager().findFragmentById(R.id.notification_detail_extra_details_container) instanceof TagDetailsFragment);
        // Pausing and resuming Home through a fresh Instrumentation runs its resume path, which
        // recounts unread items. The badge drops from 4 to 3 because N-1 is now read.
        Instrumentation host = new Instrumentation();
        host.callActivityOnPause(home);
        host.callActivityOnResume(home);
        idle();
        assertEquals("3", badge());

        // a service call's notification: its details come with the call, and the loading dialog closes
        list = tabList(a, 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        d = next(a, NotificationDetailActivity.class);
        idle();
        assertTrue(readFlag("N-3").get("readStatus").getAsBoolean());
        details = d.getSupportFragmentManager().findFragmentById(R.id.notification_detail_container);
        assertTrue(details.getChildFragmentManager().findFragmentById(R.id.notification_detail_extra_details_container) instanceof ServiceCallDetails);
        // The latest dialog shown belongs to the service-call load, so it no longer showing means
        // that load has completed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Long-click, choose delete or toggle read, confirm; the next query shows the change. */
    @Test
    public void longClickDeletesOrTogglesRead() {
        // Option 1 of the long-click menu toggles read state and option 0 deletes. The first
        // toggle marks N-1 read (badge 2 to 1), the second makes it unread again (1 to 2). The
        // delete then removes N-1 from the store, leaving one row and a badge of 1.
        NotificationActivity a = openDashboard(loginAs("alice", "Pivot#2024"));
        longClickAndConfirm(a, 0, 1);
        assertTrue(readFlag("N-1").get("readStatus").getAsBoolean());
        assertEquals("1", tabBadge(a, 0));
        longClickAndConfirm(a, 0, 1);
        assertEquals("2", tabBadge(a, 0));
        longClickAndConfirm(a, 0, 0);
        assertEquals(null, readFlag("N-1"));
        assertEquals(1, tabList(a, 0).getAdapter().getCount());
        assertEquals("1", tabBadge(a, 0));
    }

    /** A followed equipment's details, Notifications, a group: its whole history; pulling up loads no more. */
    @Test
    public void historyOfFollowedEquipment() {
        // Sets the overlay help history with false, as ReservationTest's login() does, before Home
        // opens.
        com.braverel.pivot.ui.OverlayHelpHelper.resetOverlayHelpHistory(false);
        // Adds three copies of the first stored notification, with ids H-0 to H-2 and times 10, 11
        // and 12 days ago (86400000 ms per day). Together with the original, the history should
        // then hold 4 entries.
        for (int i = 0; i < 3; i++) {
            JsonObject n = server.store().arr("notifications").get(0).getAsJsonObject().deepCopy();
            n.addProperty("notificationId", "H-" + i);
            n.addProperty("notificationTime", System.currentTimeMillis() - (i + 10) * 86400000L);
            server.store().arr("notifications").add(n);
        }
        HomeActivity home = loginAs("alice", "Pivot#2024");
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Instrument");
        idle();
        // Calls the favourites list's click listener directly with a null view for the row whose
        // equipment id is E1001.
        ListView favourites = home.findViewById(R.id.listview_favourites);
        for (int i = 0; i < favourites.getAdapter().getCount(); i++) {
            if ("E1001".equals(((EquipmentSummary) favourites.getAdapter().getItem(i)).getEquipmentId())) {
                favourites.getOnItemClickListener().onItemClick(favourites, null, i, i);
            }
        }
        idle();
        TagDetailsActivity details = next(home, TagDetailsActivity.class);
        idle();
        // The Notifications button opens a dialog listing notification groups, and item 0 opens
        // the history of the first one.
        details.findViewById(R.id.tag_details_notifications).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        NotificationHistoryListActivity h = next(details, NotificationHistoryListActivity.class);
        idle();
        ListView list = h.findViewById(R.id.notification_history_list_view);
        assertEquals(4, list.getAdapter().getCount());
        View pull = h.findViewById(R.id.notification_history_list_load_more_view);
        // Drags the load-more view from y 400 up to y 50, a pull-up. No footer remains afterwards,
        // since all 4 entries are already loaded.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 50, 0));
        idle();
        assertEquals(0, list.getFooterViewsCount());
        // Empties the cached latest list of E1001's first group in TagManager. Reopening the
        // history still gives 4 rows, so the history list is filled from the server rather than
        // from that cache.
        TagManager.getInstance().getFollowedDataByTagNumber("E1001").getNotificationGroups().get(0).getLatestNotificationList().clear();
        details.findViewById(R.id.tag_details_notifications).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        h = next(details, NotificationHistoryListActivity.class);
        idle();
        assertEquals("no latest cached: the history still comes", 4,
                ((ListView) h.findViewById(R.id.notification_history_list_view)).getAdapter().getCount());
    }

    /** After login the Firebase token is registered; logging out removes it. */
    @Test
    public void pushTokenRegisteredAtLoginRemovedAtLogout() throws Exception {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        // The token must be in Firebase's store before RegistrationIntentService runs, since that
        // service reads it from there.
        fcmTokenFromFirebaseServers("fcm-tok-1");
        // Robolectric records a started service without running it, so the test builds
        // RegistrationIntentService from the recorded intent and starts it by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, start).create().startCommand(0, 1);
        // Idles every looper except the main one, then the main one, so work the service posted on
        // its worker thread runs to completion.
        for (Looper l : ShadowLooper.getAllLoopers()) if (l != Looper.getMainLooper()) shadowOf(l).idle();
        idle();
        JsonObject alice = server.store().arr("users").get(0).getAsJsonObject();
        // The fake server keeps a JSON array of device tokens for the user. Its first entry must
        // carry platform 3 and the token "fcm-tok-1".
        assertTrue(alice.get("_deviceTokens").toString().startsWith("[{\"platform\":3,\"deviceToken\":\"fcm-tok-1\""));
        home.findViewById(R.id.textview_logout).performClick();
        idle();
        // The negative button of the logout dialog is the one that confirms logging out here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, alice.getAsJsonArray("_deviceTokens").size());
    }

    /** Puts the token Firebase's servers would have handed out into the Firebase SDK's own token store. */
    private static void fcmTokenFromFirebaseServers(String token) throws Exception {
        // Calling getInstance() first makes FirebaseInstanceId set up its static fields, so the
        // reflective reads below find them filled. For each static field of FirebaseInstanceId,
        // the loop scans the field types of its class and writes the token entry into any
        // SharedPreferences found there. The entry is JSON holding the token, appVersion "1" and
        // the current time, and commit() stores it before the method returns.
        FirebaseInstanceId.getInstance();
        for (Field store : FirebaseInstanceId.class.getDeclaredFields()) {
            for (Field prefs : store.getType().getDeclaredFields()) {
                if (Modifier.isStatic(store.getModifiers()) && prefs.getType() == SharedPreferences.class) {
                    store.setAccessible(true);
                    prefs.setAccessible(true);
                    ((SharedPreferences) prefs.get(store.get(null))).edit().putString("|T|104729000001|*", "{\"token\":\"" + token
                            + "\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
                }
            }
        }
    }

    /**
     * Builds a fresh OSGcmListenerService and hands it a RemoteMessage whose "message" data field
     * is the JSON payload. The idle() call runs any work it posted, such as showing a
     * notification.
     */
    private static void push(String json) {
        OSGcmListenerService service = Robolectric.buildService(OSGcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("pivot@fcm").addData("message", json).build());
        idle();
    }

    /**
     * Every notification the shadow NotificationManager has recorded since the test began.
     */
    private static List<Notification> shown() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * Type 1, a location change for E1001. Its pLName and cLName ("Lab 1" and "Lab 2") should
     * appear in the text "Location changed from Lab 1 to Lab 2".
     */
    private static final String LOCATION_PUSH = "{\"type\":1,\"userId\":1,\"eId\":\"E1001\",\"eName\":\"PV-1001\",\"nId\":\"N-9\",\"nTime\":1700000000000,\"pLName\":\"Lab 1\",\"cLName\":\"Lab 2\"}";
    /**
     * Type 3, a service call status change. The display names Scheduled and In progress reach the
     * notification text, and orderNumber 4100002 becomes the service call order id.
     */
    private static final String STATUS_PUSH = "{\"type\":3,\"userId\":1,\"eId\":\"E1001\",\"eName\":\"PV-1001\",\"nId\":\"N-3\",\"nTime\":1700000000000,"
            + "\"jType\":\"Repair\",\"orderNumber\":\"4100002\",\"cStatus\":\"2\",\"pStatus\":\"1\",\"pStatusDisplayName\":\"Scheduled\",\"cStatusDisplayName\":\"In progress\"}";

    /** Pushes of types 1-3 become system notifications on "onesource"; chat in front, reservation, conversation and unknown types show nothing. */
    @Test
    public void pushReceiptShowsNotification() {
        // Seven pushes of types 1 to 6 plus the unknown type 42 are sent, and exactly 3
        // notifications may result, one each for types 1, 2 and 3.
        loginAs("alice", "Pivot#2024");
        push(LOCATION_PUSH);
        push("{\"type\":2,\"userId\":1,\"eId\":\"E1001\",\"eName\":\"PV-1001\",\"nId\":\"N-8\",\"nTime\":1700000000000,\"pDate\":\"2030-01-01T00:00:00\",\"cDate\":\"2030-02-01T00:00:00\"}");
        push(STATUS_PUSH);
        push("{\"type\":4,\"userId\":1,\"cId\":7,\"mContent\":\"Hi\",\"mId\":\"m1\",\"sName\":\"Desk\"}");
        push("{\"type\":5,\"userId\":1,\"eId\":\"E1001\",\"reservationId\":4001,\"sDate\":1700000000000,\"eDate\":1700003600000,\"Operation\":1}");
        push("{\"type\":6,\"userId\":1,\"cId\":7,\"cStatus\":2,\"pStatus\":1}");
        push("{\"type\":42,\"userId\":1}");
        List<Notification> shown = shown();
        assertEquals(3, shown.size());
        StringBuilder texts = new StringBuilder();
        for (Notification n : shown) {
            assertEquals("onesource", n.getChannelId());
            // Each text is followed by '|', so checking for a phrase ending in '|' proves the text
            // ends there.
            texts.append(n.extras.getString(Notification.EXTRA_TEXT)).append('|');
        }
        assertTrue(texts.toString(), texts.toString().contains("Location changed from Lab 1 to Lab 2|"));
        assertTrue(texts.toString(), texts.toString().contains("PM date changed to "));
        assertTrue(texts.toString(), texts.toString().contains("Service call status changed from Scheduled to In progress|"));
    }

    /** The push payload's type picks the model class; an unknown type gives null. */
    @Test
    public void pushTypeParsing() {
        // Gson decodes the IPushNotification interface through PushNotificationInterfaceAdapter.
        // The index into expected is the type number: 0 and 7 have no model class and decode to
        // null, and 1 to 6 map to the six classes in order.
        Gson gson = new GsonBuilder().registerTypeAdapter(IPushNotification.class, new PushNotificationInterfaceAdapter()).create();
        Class<?>[] expected = {null, OSLocationChangePushNotification.class, OSPMDateChangePushNotification.class,
                OSServiceCallStatusChangePushNotification.class, OSChatMessageReceivePushNotification.class,
                OSReservationPushNotification.class, OSConversationStatusChangePushNotification.class, null};
        for (int type = 0; type < expected.length; type++) {
            IPushNotification n = gson.fromJson("{\"type\":" + type + ",\"eId\":\"E1\"}", IPushNotification.class);
            assertEquals(expected[type], n == null ? null : n.getClass());
        }
        OSServiceCallStatusChangePushNotification status = (OSServiceCallStatusChangePushNotification) gson.fromJson(STATUS_PUSH, IPushNotification.class);
        assertEquals("4100002", ((ServiceCallStatusChangedNotification) status.convertToOSPNotification()).getServiceCallOrderId());
    }

    /** A click on a push goes through PushNotificationReceiver to the notification's screen, or to Splash when the app is not running. */
    @Test
    public void pushClickOpensTargetScreen() throws Exception {
        loginAs("alice", "Pivot#2024");
        push(STATUS_PUSH);
        // Takes the Intent saved in the shown notification's content PendingIntent and delivers it
        // to PushNotificationReceiver directly, without sending the PendingIntent.
        Intent click = shadowOf(shown().get(0).contentIntent).getSavedIntent();
        Application app = RuntimeEnvironment.getApplication();
        new PushNotificationReceiver().onReceive(app, click);
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), target.getComponent().getClassName());
        NotificationDetailActivity d = Robolectric.buildActivity(NotificationDetailActivity.class, target).setup().get();
        idle();
        Fragment details = d.getSupportFragmentManager().findFragmentById(R.id.notification_detail_container);
        assertTrue(details.getChildFragmentManager().findFragmentById(R.id.notification_detail_extra_details_container) instanceof ServiceCallDetails);
        assertTrue(readFlag("N-3").get("readStatus").getAsBoolean());

        // Clears MyApplication's static mIsAppLaunched by reflection so the receiver takes its
        // not-running path. The finally block sets it back to true even if onReceive throws.
        Field launched = MyApplication.class.getDeclaredField("mIsAppLaunched");
        launched.setAccessible(true);
        launched.set(null, false);
        try {
            new PushNotificationReceiver().onReceive(app, click);
        } finally {
            launched.set(null, true);
        }
        // On this path the receiver starts Splash instead, with the target screen's class name in
        // an extra.
        target = shadowOf(app).getNextStartedActivity();
        assertEquals(Splash.class.getName(), target.getComponent().getClassName());
        assertEquals(NotificationDetailActivity.class.getName(), target.getStringExtra(NotificationDetails.CLASS_NAME_INTENT_KEY));
        Splash splash = Robolectric.buildActivity(Splash.class, target).setup().get();
        // Advancing the clock 3000 ms lets Splash move on to Home. Home then starts
        // NotificationDetailActivity, the screen named in that extra.
        advance(3000);
        HomeActivity home = next(splash, HomeActivity.class);
        assertEquals(NotificationDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Lays the drawer's RecyclerView out 3000 pixels tall so all rows exist. It then clicks every
     * row whose first TextView reads exactly row; it does not stop at the first match.
     */
    private static void drawer(HomeActivity home, String row) {
        RecyclerView rv = home.findViewById(R.id.setting_list_drawer);
        layOut(rv, 3000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView text = find(rv.getChildAt(i), TextView.class);
            if (text != null && text.getText().toString().equals(row)) rv.getChildAt(i).performClick();
        }
    }

    /** Settings, push notifications: a switch changed is saved for its own row when the screen closes. */
    @Test
    public void pushSettingsSaved() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        drawer(home, "Settings");
        AppSettings settings = next(home, AppSettings.class);
        settings.findViewById(R.id.linear_layout_push_notification_settings).performClick();
        // Builds the push settings screen from the intent AppSettings started and runs it through
        // setup().
        ActivityController<PushNotificationSettingsActivity> c = Robolectric.buildActivity(PushNotificationSettingsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        idle();
        ListView list = c.get().findViewById(R.id.app_settings_push_notification_listView);
        // At 150 pixels tall only a few rows fit, so the list is scrolled by 40 pixels at a time
        // until row 3 is visible. Fewer than 5 children proves the rows really were recycled. The
        // child index is the adapter position minus the first visible position.
        layOut(list, 150);
        while (list.getLastVisiblePosition() < 3) list.scrollListBy(40);
        assertTrue(list.getChildCount() < 5);
        CheckBox chat = list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(R.id.widget_item_view_check);
        assertFalse(chat.isChecked());
        chat.performClick();
        // Settings are saved as the screen closes, so the test presses back and then runs pause,
        // stop and destroy before reading the store.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        idle();
        JsonArray saved = server.store().arr("users").get(0).getAsJsonObject().getAsJsonObject("profile").getAsJsonArray("pushNotificationSettingItems");
        // Row 3 started unchecked and was switched on, so afterwards all five saved items are
        // enabled.
        boolean[] expected = {true, true, true, true, true};
        for (int i = 0; i < 5; i++) assertEquals(expected[i], saved.get(i).getAsJsonObject().get("enable").getAsBoolean());
    }

    /** Drawer, Feedback: submitting nothing is refused; a filled form is stored and the screen closes. */
    @Test
    public void feedbackSubmitted() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        drawer(home, "Feedback");
        FeedbackActivity f = next(home, FeedbackActivity.class);
        idle();
        // An empty submission must raise a dialog whose message mentions "required" and store
        // nothing.
        f.findViewById(R.id.feedback_submit_button).performClick();
        idle();
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("required"));
        assertEquals(0, server.store().arr("feedback").size());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        choose((Spinner) f.findViewById(R.id.feedback_use_frequency), 1);
        choose((Spinner) f.findViewById(R.id.feedback_topic), 0);
        LinearLayout ratings = f.findViewById(R.id.feedback_rating_items_container);
        assertTrue(ratings.getChildCount() > 0);
        for (int i = 0; i < ratings.getChildCount(); i++) {
            choose((Spinner) ratings.getChildAt(i).findViewById(R.id.feedback_ratings_qustion_item_option), 0);
        }
        ((EditText) f.findViewById(R.id.feedback_comment)).setText("Works well");
        ((Switch) f.findViewById(R.id.feedback_contact_email_confirm_switcher)).setChecked(true);
        f.findViewById(R.id.feedback_submit_button).performClick();
        idle();
        JsonObject sent = server.store().arr("feedback").get(0).getAsJsonObject();
        assertEquals("Works well", sent.get("comments").getAsString());
        // With the contact switch on, the user's account email is sent as contactEmail.
        assertEquals("alice@northwind.example", sent.get("contactEmail").getAsString());
        assertEquals(ratings.getChildCount(), sent.getAsJsonObject("questionAnswers").size());
        // Configuration form "2" in the store defines the options. The frequencyId and topicId
        // sent must be the optionId found at the chosen positions, 1 and 0.
        JsonObject form = server.store().root.getAsJsonObject("configuration").getAsJsonObject("2");
        assertEquals(form.getAsJsonArray("visitFrequencyOptions").get(1).getAsJsonObject().get("optionId"), sent.get("frequencyId"));
        assertEquals(form.getAsJsonArray("topicOptions").get(0).getAsJsonObject().get("optionId"), sent.get("topicId"));
        // The positive button of the dialog shown after a successful submit finishes
        // FeedbackActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(f.isFinishing());
    }

    /**
     * The spinner must be laid out before setSelection. The second layout applies the pending
     * selection, and idle() then delivers the posted selection callback.
     */
    private static void choose(Spinner spinner, int position) {
        layOut(spinner, 100);
        spinner.setSelection(position, false);
        layOut(spinner, 100);
        idle();
    }

    /**
     * Long-clicks the first row of the tab through its listener, picks option from the menu
     * dialog, and confirms with the follow-up dialog's negative button.
     */
    private void longClickAndConfirm(NotificationActivity a, int tab, int option) {
        ListView list = tabList(a, tab);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /**
     * Returns the stored JsonObject itself, so changing it changes server state, as
     * dashboardShowsTabsAndBadges does. It returns null when no notification has that id.
     */
    private JsonObject readFlag(String id) {
        for (JsonElement n : server.store().arr("notifications")) {
            if (id.equals(n.getAsJsonObject().get("notificationId").getAsString())) return n.getAsJsonObject();
        }
        return null;
    }

    /**
     * Invokes SwipeRefreshLayout's private mListener directly rather than simulating a drag. A
     * reflection failure becomes an AssertionError so the test fails plainly.
     */
    private static void pullToRefresh(NotificationActivity a) {
        try {
            Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.followed_refresh_layout))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }
}
