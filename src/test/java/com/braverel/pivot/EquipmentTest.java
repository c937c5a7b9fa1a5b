/*
 * Drives the equipment screens in Robolectric against the test server, and asserts both on what
 * the UI shows and on the JSON records left in the server's store. The helpers reach each screen
 * the way a user would: search, tap a result, tap a details row. They also stand in for the host
 * where Robolectric does not act. nextForResult builds the activity a screen asked for,
 * returnResult hands its result back, answerTextEdit replies for the text editor without building
 * it, and chooser waits for a share intent. Most tests log in through login, which marks first-run
 * help as seen; only the help test calls loginAs directly, so that the overlays appear.
 */
package com.braverel.pivot;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.braverel.pivot.data.model.EquipmentSummary;
import com.braverel.pivot.data.model.TagDetailsItemsCreator.TagDetailsItem;
import com.braverel.pivot.ui.OverlayHelpHelper;
import com.braverel.pivot.ui.common.ListSelectActivity;
import com.braverel.pivot.ui.common.PhotoPicker.PhotoPickerActivity;
import com.braverel.pivot.ui.common.SingleTextEditActivity;
import com.braverel.pivot.ui.details.EHSDetailsEditActivity;
import com.braverel.pivot.ui.details.FullScreenImageActivity;
import com.braverel.pivot.ui.details.InstrumentImageGallery;
import com.braverel.pivot.ui.details.ServiceCallsActivity;
import com.braverel.pivot.ui.details.SystemViewActivity;
import com.braverel.pivot.ui.details.TagDetailsActivity;
import com.braverel.pivot.ui.details.TagDetailsFragment;
import com.braverel.pivot.ui.home.Home;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.home.SearchFragment;
import com.braverel.pivot.ui.settings.AppSettings;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import edu.sfsu.cs.orange.ocr.CaptureActivityOCR;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Equipment search and scan, details, favourites and followed, pictures, documents, EHS, systems, first-run help. */
public class EquipmentTest extends AppTestBase {

    static final String ALICE = "alice", ALICE_PW = "Pivot#2024";

    /** Logged in with the first-run help already seen. */
    static HomeActivity login(String user, String password) {
        // The help history is cleared with false before logging in, so no overlay sits over the
        // views the tests tap. firstRunHelpShownOnceAndReArmedFromSettings skips this step so that
        // it can see the overlays.
        OverlayHelpHelper.resetOverlayHelpHistory(false);
        return loginAs(user, password);
    }

    static Home homeTabs(HomeActivity home) {
        return (Home) home.getSupportFragmentManager().findFragmentByTag("Home");
    }

    /** Instrument tab, then the toolbar search (the home tab hides it). */
    static SearchFragment openSearch(HomeActivity home) {
        // Tab index 1 is the instrument tab. invalidateOptionsMenu then rebuilds the toolbar so
        // the search item exists; otherwise performIdentifierAction returns false.
        homeTabs(home).mTabHost.setCurrentTab(1);
        idle();
        home.invalidateOptionsMenu();
        idle();
        assertTrue(shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.search_item, 0));
        idle();
        return (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("SearchFragment");
    }

    static void query(String text) {
        // Passing true submits the query as the search key would, so the results refresh rather
        // than only the text changing.
        HomeActivity.mSearchView.setQuery(text, true);
        idle();
    }

    /** Taps the category label, then the item of its popup. */
    static void chooseCategory(int itemId) {
        ((ViewGroup) HomeActivity.mSearchView.getChildAt(0)).getChildAt(0).performClick();
        // The category popup is not part of the activity's view tree, so it is taken as the most
        // recently added window, the last entry of getWindowViews.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        windows.get(windows.size() - 1).findViewById(itemId).performClick();
        idle();
    }

    static ListView results(SearchFragment search) {
        return (ListView) search.getView().findViewById(R.id.listview_recents);
    }

    static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Casts each item to EquipmentSummary, so this only suits the search, favourites and
            // followed lists; any other item throws ClassCastException.
            ids.add(((EquipmentSummary) list.getAdapter().getItem(i)).getEquipmentId());
        }
        return ids;
    }

    static String alertMessage() {
        // Throws NullPointerException when no dialog has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void dialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    static void dialogItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    static <T extends View> T find(View v, Class<T> type, String text) {
        // Depth-first search that returns the first view of the given type whose text equals text,
        // or the first of that type when text is null. A non-null text assumes the type is a
        // TextView, so the cast fails for other types.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static List<String> texts(View v, List<String> texts) {
        // Only the view's own visibility is checked, and recursion continues regardless. A visible
        // child of a hidden parent is therefore still collected, as are TextView subclasses such
        // as buttons and check boxes.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), texts);
        }
        return texts;
    }

    static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with getView(i, null, list) instead of reading attached
            // children, so rows that are not on screen are covered too.
            texts(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    JsonObject record(String array, String key, String value) {
        for (JsonElement e : server.store().arr(array)) {
            // Linear scan that returns the first object whose field, read as a string, equals
            // value, or null when none matches. A record lacking the field throws
            // NullPointerException.
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    String aliceData(String key) {
        // Returns the field as JSON text, so callers test the serialized form, e.g. a favourites
        // array containing {"equipmentId":"E1003","nickName":"UV detector"}.
        return record("users", "userName", ALICE).get(key).toString();
    }

    /** Searches the tag and opens its details from the result list. */
    static TagDetailsActivity openDetails(HomeActivity home, String tag) {
        SearchFragment search = openSearch(home);
        query(tag);
        // Always opens result 0, so the tag must sort first among its matches.
        shadowOf(results(search)).performItemClick(0);
        idle();
        TagDetailsActivity details = next(home, TagDetailsActivity.class);
        idle();
        return details;
    }

    static String tagOf(TagDetailsActivity details) {
        idle();
        String text = ((TextView) details.findViewById(R.id.tag_details_tag_number)).getText().toString();
        // Keeps the text after the first colon, trimmed: "Tag: PV-10003" gives "PV-10003". With no
        // colon, indexOf returns -1 and the whole text is returned, trimmed.
        return text.substring(text.indexOf(':') + 1).trim();
    }

    static void clickRow(Activity details, int rowId) {
        ListView list = (ListView) details.findViewById(R.id.tag_details_list_view);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows are matched by their TagDetailsItem id rather than by position, so rows that
            // shift with the record's data still resolve. Other kinds of items are skipped.
            if (item instanceof TagDetailsItem && ((TagDetailsItem) item).getId() == rowId) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + rowId);
    }

    static String started(Activity from) {
        // Consumes the next started intent and returns its class name relative to the app package,
        // e.g. ".ui.details.SystemViewActivity". Throws NullPointerException when nothing was
        // started.
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
    }

    /** Starts the screen the given one asked for with a request code, as the host would. */
    static <T extends Activity> T nextForResult(Activity from, Class<T> expected, Intent[] started) {
        // Robolectric records startActivityForResult without launching anything, so the activity
        // is built here from the recorded intent. That intent goes out through started[0] so a
        // later returnResult can match the request.
        IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), r.intent.getComponent().getClassName());
        started[0] = r.intent;
        T activity = Robolectric.buildActivity(expected, r.intent).setup().get();
        idle();
        return activity;
    }

    /** The finished screen's result goes back to the one that started it. */
    static void returnResult(Activity from, Intent started, Activity finished) {
        // The screen must already have called finish(). receiveResult pairs the result with the
        // request through the original intent, so the intent captured by nextForResult has to be
        // passed back unchanged.
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Answers the text editor the screen opened. */
    static void answerTextEdit(Activity from, String text) {
        IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(SingleTextEditActivity.class.getName(), r.intent.getComponent().getClassName());
        // Replies RESULT_OK with the text under the editor's result key, so the caller's
        // onActivityResult sees it as a typed edit.
        shadowOf(from).receiveResult(r.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.braverel.pivot.ui.details:SINGLE_TEXT_EDIT_RESULT_KEY", text));
        idle();
    }

    /** The share chooser, started from a worker thread. */
    static Intent chooser(Activity from) throws InterruptedException {
        Intent chooser = null;
        // Polls up to 100 × 50 ms = 5 s. On timeout chooser stays null and the next line throws
        // NullPointerException. The share intent itself is read from the chooser's EXTRA_INTENT.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            idle();
            chooser = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void searchLooksInTheChosenFieldFromEachInput() {
        SearchFragment search = openSearch(login(ALICE, ALICE_PW));
        // Before any query the list already holds three records. The lowercase query then finds
        // E1005, whose tag is PV-10005, so the match ignores case.
        assertEquals(asList("E1001", "E1004", "E1009"), ids(results(search)));
        query("pv-10005");
        assertEquals(asList("E1005"), ids(results(search)));

        chooseCategory(R.id.search_tag_category_item_sn);
        TextView field = (TextView) HomeActivity.mSearchView.findViewById(R.id.search_src_text);
        field.setText("KS-XB220");
        // The editor's search action is a second way to submit, besides setQuery, and it must give
        // the same result for the chosen serial-number field.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(asList("E1007"), ids(results(search)));
        chooseCategory(R.id.search_tag_category_item_assetid);
        query("NW-C-0204");
        assertEquals(asList("E1012"), ids(results(search)));
        chooseCategory(R.id.search_tag_category_item_systemid);
        query("SYS-GCMS-02");
        // A system id can match several records; here two share SYS-GCMS-02, and they are listed
        // in id order.
        assertEquals(asList("E1005", "E1006"), ids(results(search)));
        chooseCategory(R.id.search_tag_category_item_rfid);
        query("E28011700000020A1B2C3D11");
        assertEquals(asList("E1011"), ids(results(search)));
    }

    @Test
    public void abcKeyboardSearchAndNoMatchShowsTheEmptyView() {
        HomeActivity home = login(ALICE, ALICE_PW);
        SearchFragment search = openSearch(home);
        TextView field = (TextView) HomeActivity.mSearchView.findViewById(R.id.search_src_text);
        field.requestFocus();
        // The touch listener is called directly with ACTION_UP, which is what shows the in-layout
        // KeyboardView found below.
        shadowOf(field).getOnTouchListener().onTouch(field, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        KeyboardView keyboard = find(home.findViewById(android.R.id.content), KeyboardView.class, null);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // getOnKeyboardActionListener is protected in KeyboardView, hence the reflective call.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        for (char c : "ZZ-404".toCharArray()) {
            keys.onKey(c, null);
        }
        // Each character is sent as its own key code, then KEYCODE_DONE submits the text that was
        // built up.
        keys.onKey(Keyboard.KEYCODE_DONE, null);
        idle();
        assertEquals("ZZ-404", field.getText().toString());
        assertEquals(0, results(search).getAdapter().getCount());
        // With no match, the empty view and both buttons for a new service call and new equipment
        // are all shown.
        for (int id : new int[] {R.id.tag_search_empty_view, R.id.tag_search_new_service_button, R.id.tag_search_add_equipment}) {
            assertEquals(View.VISIBLE, search.getView().findViewById(id).getVisibility());
        }
    }

    @Test
    public void resultOpensDetailsAndUnknownTagIsReported() {
        HomeActivity home = login(ALICE, ALICE_PW);
        assertEquals("PV-10003", tagOf(openDetails(home, "PV-10003")));
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("SearchFragment");
        query("PV-10004");
        // The record is removed after it was listed, so the list still shows it but the tap's
        // lookup finds nothing. The not-found alert then names the record's description.
        server.store().arr("equipments").remove(equipment("E1004"));
        shadowOf(results(search)).performItemClick(0);
        idle();
        assertEquals(home.getString(R.string.get_service_call_async_task_could_not_find_tag_text, "Big centrifuge"), alertMessage());
    }

    @Test
    public void scanSwitchesToOcrAndTheNextGetTagCarriesTheGpsPlace() {
        HomeActivity home = login(ALICE, ALICE_PW);
        // Location permission and an enabled GPS provider are set up first, so the fix simulated
        // later reaches the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SearchFragment search = openSearch(home);
        ViewGroup plate = (ViewGroup) HomeActivity.mSearchView.getChildAt(0);
        // The last child of the search plate is the scan button; its first effect is a camera
        // permission request.
        plate.getChildAt(plate.getChildCount() - 1).performClick();
        idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests, so the grant is delivered to the
        // activity by hand.
        home.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        paris.setAccuracy(12);
        // The fix arrives before the scanner returns, so the lookup that follows has a place to
        // carry.
        shadowOf(lm).simulateLocation(paris);
        idle();

        Intent[] scan = new Intent[1];
        CaptureActivity scanner = nextForResult(home, CaptureActivity.class, scan);
        // Tapping OCR finishes the barcode scanner; its result makes the home screen start the OCR
        // reader next.
        find(scanner.getWindow().getDecorView(), TextView.class, "OCR").performClick();
        returnResult(home, scan[0], scanner);
        CaptureActivityOCR reader = nextForResult(home, CaptureActivityOCR.class, scan);
        // Spaces are placed around the tag; the single match E1001 shows that the read text is
        // trimmed before the search.
        find(reader.getWindow().getDecorView(), TextView.class, "").setText(" PV-10001 ");
        find(reader.getWindow().getDecorView(), TextView.class, "Read").performClick();
        returnResult(home, scan[0], reader);
        assertEquals(asList("E1001"), ids(results(search)));

        shadowOf(results(search)).performItemClick(0);
        idle();
        TagDetailsActivity details = next(home, TagDetailsActivity.class);
        idle();
        // Opening details once a GPS fix is known brings up the location-changed alert.
        assertEquals(details.getString(R.string.tag_details_location_changed_message), alertMessage());
    }

    @Test
    public void detailsSaveFavouriteNicknameFollowAndComment() {
        TagDetailsActivity details = openDetails(login(ALICE, ALICE_PW), "PV-10003");
        CheckBox favorite = (CheckBox) details.findViewById(R.id.tag_details_favorite);
        // Checking favourite first asks for a nickname. Only the answer saves the favourite, with
        // that nickname, to the user's record.
        favorite.performClick();
        answerTextEdit(details, "UV detector");
        assertTrue(aliceData("favorites").contains("{\"equipmentId\":\"E1003\",\"nickName\":\"UV detector\"}"));
        assertTrue(favorite.isChecked());
        assertEquals("UV detector", ((TextView) details.findViewById(R.id.tag_details_nick_name)).getText().toString());
        // Tapping the shown nickname edits it in place, replacing nickName on the same favourite
        // entry.
        details.findViewById(R.id.tag_details_nick_name).performClick();
        answerTextEdit(details, "UV-3");
        assertTrue(aliceData("favorites").contains("{\"equipmentId\":\"E1003\",\"nickName\":\"UV-3\"}"));

        CheckBox follow = (CheckBox) details.findViewById(R.id.tag_details_follow);
        follow.performClick();
        idle();
        assertTrue(aliceData("followed").contains("E1003") && follow.isChecked());
        follow.performClick();
        idle();
        // The second tap undoes the first: the id leaves the followed list and the box clears.
        assertFalse(aliceData("followed").contains("E1003") || follow.isChecked());

        clickRow(details, TagDetailsItem.COMMENTS);
        answerTextEdit(details, "Lamp replaced in May");
        // The comments row saves the answer onto the equipment record itself, not onto the user.
        assertEquals("Lamp replaced in May", equipment("E1003").get("comments").getAsString());
    }

    @Test
    public void detailsShareAndOpenTheOtherScreens() throws Exception {
        TagDetailsActivity details = openDetails(login(ALICE, ALICE_PW), "PV-10001");
        assertTrue(shadowOf(details).getOptionsMenu().performIdentifierAction(R.id.tag_details_action_share, 0));
        String html = chooser(details).getStringExtra("android.intent.extra.HTML_TEXT");
        // The shared HTML carries the end user's phone under its localized label.
        assertTrue(html, html.contains(details.getString(R.string.layout_details_coverage_end_user_phone_text) + ": +1 617 555 0110"));

        // started() consumes each intent, so every check below sees only the intent its own tap
        // caused.
        clickRow(details, TagDetailsItem.SYSTEM_ID);
        assertEquals(".ui.details.SystemViewActivity", started(details));
        clickRow(details, TagDetailsItem.EHS);
        assertEquals(".ui.details.ServiceCallsActivity", started(details));
        details.findViewById(R.id.tag_details_notifications).performClick();
        idle();
        // Item 0 of the notifications dialog opens the history list.
        dialogItem(0);
        assertEquals(".ui.details.NotificationHistoryListActivity", started(details));
        // Scheduled service, service history and reservations all open ServiceCallsActivity, as
        // the EHS row does.
        for (int v : new int[] {R.id.tag_details_scheduled_service, R.id.tag_details_service_history, R.id.tag_details_reservations}) {
            details.findViewById(v).performClick();
            assertEquals(".ui.details.ServiceCallsActivity", started(details));
        }
        int[] menus = {R.id.tag_details_action_new_service_call, R.id.tag_details_action_change_request, R.id.tag_details_action_remove_request};
        String[] targets = {"NewRequestActivity", "ServiceCallsActivity", "DeleteEquipmentActivity"};
        for (int i = 0; i < menus.length; i++) {
            assertTrue(shadowOf(details).getOptionsMenu().performIdentifierAction(menus[i], 0));
            assertEquals(".ui.details." + targets[i], started(details));
        }
    }

    static ListView instrumentList(HomeActivity home, int page, int listId) {
        homeTabs(home).mTabHost.setCurrentTab(1);
        idle();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(page);
        idle();
        return (ListView) home.findViewById(listId);
    }

    @Test
    public void favouritesSortedRefreshedOpenedAndDeleted() {
        HomeActivity home = login(ALICE, ALICE_PW);
        ListView list = instrumentList(home, 0, R.id.listview_favourites);
        // The three stored favourites come back in the order E1007, E1004, E1001.
        assertEquals(asList("E1007", "E1004", "E1001"), ids(list));

        JsonObject fav = new JsonObject();
        fav.addProperty("equipmentId", "E1010");
        fav.addProperty("nickName", "Autoclave");
        record("users", "userName", ALICE).getAsJsonArray("favorites").add(fav);
        // SwipeRefreshLayout keeps its listener in the private mListener field. It is read and
        // called directly, as a pull gesture would call it.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(home.findViewById(R.id.favorite_refresh_layout), "mListener");
        pull.onRefresh();
        idle();
        list = (ListView) home.findViewById(R.id.listview_favourites);
        // The added E1010 appears only after the refresh and takes first place.
        assertEquals(asList("E1010", "E1007", "E1004", "E1001"), ids(list));

        // Position 3 is E1001 in the refreshed order, hence PV-10001.
        shadowOf(list).performItemClick(3);
        idle();
        assertEquals("PV-10001", tagOf(next(home, TagDetailsActivity.class)));

        // Position 1 is E1007. In this confirmation the negative button performs the delete, which
        // the store, the list and the toast all reflect.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        idle();
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(aliceData("favorites").contains("E1007"));
        assertEquals(asList("E1010", "E1004", "E1001"), ids((ListView) home.findViewById(R.id.listview_favourites)));
        assertEquals(home.getString(R.string.favorite_list_delete_success_toast_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followedListedOpenedAndUnfollowed() {
        HomeActivity home = login(ALICE, ALICE_PW);
        ListView list = instrumentList(home, 1, R.id.followed_list_view);
        List<String> followed = ids(list);
        // The followed order is not fixed, so positions are found with indexOf instead of being
        // hard-coded.
        assertEquals(3, followed.size());
        assertTrue(followed.containsAll(asList("E1001", "E1002", "E1005")));
        shadowOf(list).performItemClick(followed.indexOf("E1005"));
        idle();
        assertEquals("PV-10005", tagOf(next(home, TagDetailsActivity.class)));

        list.getOnItemLongClickListener().onItemLongClick(list, null, followed.indexOf("E1002"), 0);
        idle();
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(aliceData("followed").contains("E1002"));
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(ids(list).contains("E1002"));
    }

    static File picture(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // Fills the whole 64×48 image with one colour through Graphics; this is the same picture
        // CloudTest.picture builds pixel by pixel.
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, 64, 48);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    JsonArray images(String equipmentId) {
        JsonObject data = equipment(equipmentId).getAsJsonObject("instrumentImageData");
        // Returns an empty array when the record has no image data yet, so polling the size before
        // the first upload works. Data without an images member gives null.
        return data == null ? new JsonArray() : data.getAsJsonArray("images");
    }

    @Test
    public void picturesUploadedThenDefaultSetAndOneDeletedInTheGallery() throws Exception {
        TagDetailsActivity details = openDetails(login(ALICE, ALICE_PW), "PV-10002");
        details.findViewById(R.id.tag_details_add_picture).performClick();
        IntentForResult picker = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>(asList(picture("front.png", 0x3366cc).getPath(), picture("back.png", 0xcc6633).getPath()));
        // The picker's result hands back both file paths. The uploads then run in the background,
        // so the store is polled below for up to 300 × 50 ms = 15 s.
        shadowOf(details).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickerActivity.PHOTO_PICKER_RESULT_KEY, paths));
        for (int i = 0; i < 300 && images("E1002").size() < 2; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(2, images("E1002").size());

        details.findViewById(R.id.tag_details_picture).performClick();
        Activity gallery = next(details, InstrumentImageGallery.class);
        idle();
        ((ViewPager) gallery.findViewById(R.id.gallery_image_view_pager)).setCurrentItem(1);
        // The pager is on page 1, so the second image becomes defaultImage.
        gallery.findViewById(R.id.gallery_image_view_set_default).performClick();
        idle();
        assertEquals(images("E1002").get(1), equipment("E1002").getAsJsonObject("instrumentImageData").get("defaultImage"));
        assertEquals(gallery.getString(R.string.details_instrument_image_set_default_successful), ShadowToast.getTextOfLatestToast());

        JsonElement kept = images("E1002").get(0);
        // The pager is still on page 1, so the delete removes the second image and leaves the
        // first image untouched.
        gallery.findViewById(R.id.gallery_image_view_set_delete).performClick();
        idle();
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, images("E1002").size());
        assertEquals(kept, images("E1002").get(0));
        assertEquals(gallery.getString(R.string.details_instrument_image_not_delete_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOnePictureOfTheWebServiceOpensFullScreen() {
        TagDetailsActivity details = openDetails(login(ALICE, ALICE_PW), "PV-10004");
        details.findViewById(R.id.tag_details_picture).performClick();
        Activity full = next(details, FullScreenImageActivity.class);
        // The full-screen URL is the server base plus the pictures path named by equipment id,
        // E1004.jpg.
        assertEquals(server.baseUrl() + "/PivotWebService/files/pictures/E1004.jpg", full.getIntent().getStringExtra(FullScreenImageActivity.KEY_BITMAP));
        full.findViewById(R.id.full_screen_image_close_icon).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void documentsListedOpenedAndDeleted() {
        TagDetailsActivity details = openDetails(login(ALICE, ALICE_PW), "PV-10001");
        TextView documents = (TextView) details.findViewById(R.id.tag_details_documents);
        // The label is formatted with the document count, 2 for E1001.
        assertEquals(details.getString(R.string.tag_details_documents_text, 2), documents.getText().toString());
        documents.performClick();
        idle();
        // Item 0 followed by the negative button opens the document in PDFViewActivity, passing a
        // local file path that must be non-empty.
        dialogItem(0);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        Intent viewer = shadowOf(details).getNextStartedActivity();
        assertEquals(".ui.details.PDFViewActivity", viewer.getComponent().getShortClassName());
        assertTrue(new File(viewer.getStringExtra("WEB_VIEW_INTENT_KEY_URL")).length() > 0);

        documents.performClick();
        idle();
        // Item 1 followed by the positive button deletes it. Only document 901 is left, and the
        // label is reformatted with 1.
        dialogItem(1);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        JsonArray left = equipment("E1001").getAsJsonArray("documents");
        assertEquals(1, left.size());
        assertEquals(901, left.get(0).getAsJsonObject().get("documentId").getAsInt());
        assertEquals(details.getString(R.string.tag_details_documents_text, 1), documents.getText().toString());
    }

    static Activity ehsViewer(HomeActivity home) {
        TagDetailsActivity details = openDetails(home, "PV-10001");
        clickRow(details, TagDetailsItem.EHS);
        Activity viewer = next(details, ServiceCallsActivity.class);
        idle();
        // The viewer is only returned once the EHS list shows a person's name, i.e. once the
        // record has loaded.
        assertTrue(texts((ListView) viewer.findViewById(R.id.ehs_details_list_view)).contains("Alice Morgan"));
        return viewer;
    }

    @Test
    public void ehsAdminEditsAndTheViewerShowsTheSavedRecord() {
        Activity viewer = ehsViewer(login(ALICE, ALICE_PW));
        assertTrue(shadowOf(viewer).getOptionsMenu().performIdentifierAction(R.id.action_edit, 0));
        Intent[] started = new Intent[1];
        Activity editor = nextForResult(viewer, EHSDetailsEditActivity.class, started);
        RecyclerView rows = (RecyclerView) editor.findViewById(R.id.ehs_details_edit_list_view);
        // RecyclerView creates view holders only during layout, so it is measured and laid out at
        // 480×2000 by hand before the holders are looked up.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        Intent[] picking = new Intent[1];
        Activity picker = nextForResult(editor, ListSelectActivity.class, picking);
        ListView options = (ListView) picker.findViewById(R.id.list_select_list);
        // texts collects every visible text of each row, so the last entry belongs to the last
        // row, the one clicked next.
        String picked = texts(options).get(texts(options).size() - 1);
        shadowOf(options).performItemClick(options.getAdapter().getCount() - 1);
        idle();
        returnResult(editor, picking[0], picker);

        // a multi-select list offers its first real option (its N/A stays out) beside the one the record holds
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        picker = nextForResult(editor, ListSelectActivity.class, picking);
        options = (ListView) picker.findViewById(R.id.list_select_list);
        assertEquals("Flammable", texts(options).get(0));
        shadowOf(options).performItemClick(0);
        // onBackPressed finishes the multi-select picker, which returnResult requires.
        picker.onBackPressed();
        idle();
        returnResult(editor, picking[0], picker);

        // Done is delivered as a menu selection through a RoboMenuItem, and the confirmation that
        // follows is accepted with the positive button.
        editor.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_list_edit_done));
        idle();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        returnResult(viewer, started[0], editor);
        // The machine guarding id has changed from 1 to the last option chosen, and the chemical
        // hazards now hold two ids: the one already held plus the one added.
        assertTrue(equipment("E1001").getAsJsonObject("_ehs").get("machineGuardingId").getAsInt() != 1);
        assertEquals("[1,2]", equipment("E1001").getAsJsonObject("_ehs").get("chemicalHazardIds").toString());
        assertTrue(texts((ListView) viewer.findViewById(R.id.ehs_details_list_view)).contains(picked));
    }

    @Test
    public void ehsEditIsOnlyForAnEhsAdmin() {
        Activity viewer = ehsViewer(login("carol", "Desk#2024"));
        android.view.MenuItem edit = shadowOf(viewer).getOptionsMenu().findItem(R.id.action_edit);
        // For another user the edit action is either absent or hidden, and either case passes.
        assertTrue(edit == null || !edit.isVisible());
    }

    @Test
    public void systemViewPagesRenameShareAndOpenAComponent() throws Exception {
        TagDetailsActivity details = openDetails(login(ALICE, ALICE_PW), "PV-10002");
        clickRow(details, TagDetailsItem.SYSTEM_ID);
        Activity system = next(details, SystemViewActivity.class);
        idle();
        ListView list = (ListView) system.findViewById(R.id.system_view_content_list);
        // The system of PV-10002 lists three components, one of them PV-10003.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(texts(list).toString().contains("PV-10003"));

        system.findViewById(R.id.system_view_all_servicecalls_btn).performClick();
        idle();
        // The service-calls button swaps the same list's contents, so the same list is checked
        // again.
        assertTrue(list.getAdapter().getCount() > 0);
        shadowOf(system).getOptionsMenu().performIdentifierAction(R.id.upcoming_history_share, 0);
        assertTrue(chooser(system).getStringExtra(Intent.EXTRA_SUBJECT).contains("SYS-HPLC-01"));

        system.findViewById(R.id.system_header).performClick();
        answerTextEdit(system, "LC bench");
        // Renaming from the system header saves systemNickName on E1003 as well; the details
        // screen that opened the system view shows the new name too.
        assertEquals("LC bench", equipment("E1003").get("systemNickName").getAsString());
        assertEquals("LC bench", ((TextView) system.findViewById(R.id.system_head_nickname)).getText().toString());
        assertTrue(texts((ListView) details.findViewById(R.id.tag_details_list_view)).toString().contains("LC bench"));

        system.findViewById(R.id.system_view_all_components_btn).performClick();
        idle();
        // After switching back to components, position 2 opens as a component (KEY_IS_COMPONENT)
        // with tag PV-10003.
        shadowOf(list).performItemClick(2);
        idle();
        TagDetailsActivity component = next(system, TagDetailsActivity.class);
        assertTrue(component.getIntent().getBooleanExtra(TagDetailsFragment.KEY_IS_COMPONENT, false));
        assertEquals("PV-10003", tagOf(component));
    }

    /** Taps each help overlay as it shows, as a person would; returns how many there were. */
    static int tapThroughHelp(Activity activity) {
        // Each round first calls advance(400), collects every ShowcaseView, keeps the last one in
        // tree order that is showing, and dismisses it with ACTION_DOWN at (5,5). The count is the
        // number dismissed, e.g. 5 overlays end in round 5 with none found. The loop is capped at
        // 10 rounds.
        int shown = 0;
        for (ShowcaseView sv; shown < 10; shown++) {
            advance(400);
            List<View> all = new ArrayList<>();
            collectShowcases(activity.getWindow().getDecorView(), all);
            sv = null;
            for (View v : all) {
                sv = ((ShowcaseView) v).isShowing() ? (ShowcaseView) v : sv;
            }
            if (sv == null) {
                break;
            }
            sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        }
        return shown;
    }

    static void collectShowcases(View v, List<View> found) {
        // Keeps descending into a ShowcaseView's children, so nested showcases are found too.
        if (v instanceof ShowcaseView) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collectShowcases(((ViewGroup) v).getChildAt(i), found);
        }
    }

    @Test
    public void firstRunHelpShownOnceAndReArmedFromSettings() {
        HomeActivity home = loginAs(ALICE, ALICE_PW);
        // The home tab shows five overlays, and the instrument tab then shows one more.
        assertEquals(5, tapThroughHelp(home));
        homeTabs(home).mTabHost.setCurrentTab(1);
        idle();
        assertEquals(1, tapThroughHelp(home));
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A freshly built HomeActivity shows none on either tab, so the shown state outlives the
        // activity.
        assertEquals(0, tapThroughHelp(again));
        homeTabs(again).mTabHost.setCurrentTab(1);
        idle();
        assertEquals(0, tapThroughHelp(again));

        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT, false);
        idle();
        ((RecyclerView) home.findViewById(R.id.setting_list_drawer)).findViewHolderForAdapterPosition(3).itemView.performClick();
        // The drawer item at position 3 opens the settings screen.
        Activity settings = next(home, AppSettings.class);
        // The home screen is paused and resumed by hand around the settings tap, and onPostResume
        // is called reflectively because it is protected. This lets home react to the re-armed
        // help as it would on returning.
        new Instrumentation().callActivityOnPause(home);
        settings.findViewById(R.id.show_overlay_help_item).performClick();
        idle();
        new Instrumentation().callActivityOnResume(home);
        ReflectionHelpers.callInstanceMethod(home, "onPostResume");
        drawer.closeDrawer(Gravity.LEFT, false);
        idle();
        assertEquals(5, tapThroughHelp(home));
        homeTabs(home).mTabHost.setCurrentTab(1);
        idle();
        assertEquals(1, tapThroughHelp(home));
        // The flag checked is stored in ShowcaseView's showcase_internal preferences after the
        // second round of overlays.
        assertTrue(home.getSharedPreferences("showcase_internal", 0).getBoolean("hasShot6", false));
    }
}
