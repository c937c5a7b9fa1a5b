/*
 * Drives ARC requests end to end: the app runs under Robolectric against the in-process server,
 * and the tests check the records that the server stores. Helpers reach each screen the way the
 * host would: `next`, `arcNext` and `pickFor` take the intent the app started, build that
 * activity, and for pickers hand the result back with `receiveResult`. Form rows are found by
 * their ItemBean id, then laid out so that a view holder exists. Each ARC screen built by
 * `arcNext` is kept in `opened` and torn down after the test, or earlier through `gone`. Tests
 * change the server's records directly before the app reads them.
 */
package com.braverel.pivot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braverel.pivot.ui.arc.ARCLogActivity;
import com.braverel.pivot.ui.arc.ARCMainActivity;
import com.braverel.pivot.ui.arc.ARCMainFragment;
import com.braverel.pivot.ui.arc.NotifyUserActivity;
import com.braverel.pivot.ui.arc.SystemComponentsActivity;
import com.braverel.pivot.ui.arc.common.ItemBean;
import com.braverel.pivot.ui.arc.viewExisting.ExistingListActivity;
import com.braverel.pivot.ui.arc.viewExisting.ViewExistingActivity;
import com.braverel.pivot.ui.common.ListSelectEditableActivity;
import com.braverel.pivot.ui.details.ManufacturersSelectorActivity;
import com.braverel.pivot.ui.home.EquipmentSearchActivity;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.home.MyADCRequestActivity;
import com.braverel.pivot.ui.home.SearchFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Equipment registration, change and removal requests (ARC), from the home screen. */
public class ArcTest extends AppTestBase {


    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 s in all, and idles the main looper each
     * round so that results posted from other threads reach the UI. It is used where a result does
     * not arrive within a single `idle()`.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Holds the controllers of the ARC screens built by `arcNext`, so that each one can be taken
     * through pause, stop and destroy.
     */
    private final List<org.robolectric.android.controller.ActivityController<ARCMainActivity>> opened = new ArrayList<>();

    /** The request screens are closed after each test, as the user would leave them. */
    @org.junit.After
    public void closeRequestScreens() {
        // Screens are torn down newest first, the order in which a back stack unwinds.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    /** A request screen that finished is destroyed, as the host does once it is gone. */
    private void gone(ARCMainActivity arc) {
        // The screen must already be finishing; its controller is destroyed here and removed, so
        // the @After method does not destroy it a second time.
        assertTrue(arc.isFinishing());
        for (int i = 0; i < opened.size(); i++) {
            if (opened.get(i).get() == arc) {
                opened.remove(i).pause().stop().destroy();
            }
        }
    }

    /** Starts the ARC screen the given one asked for; its extras cross a parcel, as between processes. */
    private ARCMainActivity arcNext(Activity from) {
        // The intent is written to a Parcel and read back, with the position rewound to 0 before
        // reading. Any extra that cannot survive a parcel fails here, as it would between
        // processes.
        Intent asked = shadowOf(from).getNextStartedActivity();
        assertEquals(ARCMainActivity.class.getName(), asked.getComponent().getClassName());
        android.os.Parcel p = android.os.Parcel.obtain();
        asked.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        opened.add(Robolectric.buildActivity(ARCMainActivity.class, intent).setup());
        // 100 ms lets work the new screen posted during setup run before the test touches it.
        advance(100);
        return opened.get(opened.size() - 1).get();
    }

    /** Builds the action bar's menu as the window does and tells whether it offers "done". */
    private static boolean doneShown(Activity arc) {
        // `onCreatePanelMenu` and then `onPreparePanel` are called in the order the window uses,
        // so visibility set while preparing the menu is applied. The result is false when the item
        // is missing or hidden.
        android.view.Menu menu = new android.support.v7.view.menu.MenuBuilder(arc);
        arc.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        arc.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        android.view.MenuItem done = menu.findItem(R.id.action_list_edit_done);
        return done != null && done.isVisible();
    }

    private static MyADCRequestActivity myRequests(HomeActivity home, int tileId) {
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("HomePage");
        idle();
        home.findViewById(tileId).performClick();
        idle();
        return next(home, MyADCRequestActivity.class);
    }

    /** "+" in My ARC requests and a row of its popup: 0 add, 1 remove, 2 change. */
    private static void plus(MyADCRequestActivity my, int row) {
        shadowOf(my).clickMenuItem(R.id.action_add);
        idle();
        // The popup is a private field, read by reflection, and its rows are clicked by index.
        android.support.v7.widget.ListPopupWindow popup = ReflectionHelpers.getField(my, "mPopupWindow");
        popup.performItemClick(row);
        idle();
    }

    private static View myTab(MyADCRequestActivity my, int tab) {
        // Returns the view of the fragment that the pager's adapter gives for `tab`. From the
        // tiles, tab 0 holds add requests, tab 1 change requests and tab 2 remove requests.
        ViewPager pager = my.findViewById(R.id.view_pager);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private static ListView myList(MyADCRequestActivity my, int tab) {
        return myTab(my, tab).findViewById(R.id.my_adc_request_list);
    }

    /** Searches in the equipment search screen and picks the first result. */
    private static void searchAndPick(EquipmentSearchActivity s, int category, String key) {
        // The search screen's first fragment is the SearchFragment. Callers pass category 1 with a
        // tag value such as PV-10008.
        SearchFragment f = (SearchFragment) s.getSupportFragmentManager().getFragments().get(0);
        f.searchTag(category, key, false, null);
        idle();
        ((ListView) f.getView().findViewById(R.id.listview_recents)).performItemClick(null, 0, 0);
        idle();
    }

    private ARCMainActivity arcFromSearch(MyADCRequestActivity my, String tag) {
        EquipmentSearchActivity s = next(my, EquipmentSearchActivity.class);
        searchAndPick(s, 1, tag);
        return arcNext(s);
    }

    /** The home screen's search, expanded from its action bar item, with a search run. */
    private static SearchFragment homeSearch(HomeActivity home, int category, String key) {
        // Expanding the action item adds the SearchFragment under the tag "SearchFragment", which
        // is looked up once the looper has idled.
        shadowOf(home).getOptionsMenu().findItem(R.id.search_item).expandActionView();
        idle();
        SearchFragment f = (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("SearchFragment");
        f.searchTag(category, key, false, null);
        idle();
        return f;
    }

    /** An equipment's details, found through the home search. */
    private static Activity equipmentDetails(HomeActivity home, String tag) {
        SearchFragment f = homeSearch(home, 1, tag);
        ((ListView) f.getView().findViewById(R.id.listview_recents)).performItemClick(null, 0, 0);
        idle();
        return next(home, com.braverel.pivot.ui.details.TagDetailsActivity.class);
    }

    private static RecyclerView.ViewHolder row(Fragment tab, int id) {
        RecyclerView rv = tab.getView().findViewById(R.id.recycleview);
        // Rows are found by ItemBean id and not by position, through the adapter's private list.
        // From the values asserted below, id 4 holds the serial, 24 the building and 26 the room.
        List<ItemBean> items = ReflectionHelpers.getField(rv.getAdapter(), "mItemBean");
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                // Scrolling and then an exact 480x800 measure and layout make the RecyclerView
                // bind a holder at position i. Without the layout pass,
                // `findViewHolderForAdapterPosition` has nothing to return for a row that was
                // never laid out.
                rv.scrollToPosition(i);
                rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 480, 800);
                return rv.findViewHolderForAdapterPosition(i);
            }
        }
        // No item carries this id in the form shown.
        throw new AssertionError("no row " + id);
    }

    private static void type(Fragment tab, int id, String text) {
        ((EditText) row(tab, id).itemView.findViewById(R.id.infomation_name)).setText(text);
    }

    /** Runs the picker the row asked for, as the host would, and hands its result back. */
    private static <T extends Activity> T pickFor(Activity arc, Class<T> picker, java.util.function.Consumer<T> choose) {
        // The picker is built from the very intent the form started, then `choose` acts in it. Its
        // result code and data are fed back through `receiveResult`, which reaches the form's
        // onActivityResult as the host would deliver it.
        ShadowActivity.IntentForResult r = shadowOf(arc).getNextStartedActivityForResult();
        assertEquals(picker.getName(), r.intent.getComponent().getClassName());
        T p = Robolectric.buildActivity(picker, r.intent).setup().get();
        idle();
        choose.accept(p);
        idle();
        shadowOf(arc).receiveResult(r.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        idle();
        return p;
    }

    /** A list row that opens the editable list picker, where the text is typed and done pressed. */
    private static void typeInPicker(Activity arc, Fragment tab, int id, String text) {
        // Clicking the row starts the editable list picker for result, and `pickFor` then types
        // the text and presses done there.
        row(tab, id).itemView.performClick();
        idle();
        pickFor(arc, ListSelectEditableActivity.class, p -> {
            ((EditText) p.findViewById(R.id.list_select_editable_input)).setText(text);
            shadowOf(p).clickMenuItem(R.id.action_list_edit_done);
        });
    }

    private static void done(Activity arc) {
        shadowOf(arc).clickMenuItem(R.id.action_list_edit_done);
        idle();
    }

    private static String dialogText() {
        // Returns null until any alert dialog has been created. It reads the latest dialog, so
        // callers compare its text just after the action that should show it.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static void press(int button) {
        // This clicks a button on the latest alert dialog. Which button sends depends on the
        // dialog: the delete confirmations below send on BUTTON_NEGATIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static String tabBadge(ARCMainActivity arc, int tab) {
        // Returns the badge text, or "" when the badge is hidden. The tests read it as the number
        // of rows still to fill: "6" on an empty add form, "" once all are filled.
        android.support.design.widget.TabLayout tabs = arc.findViewById(R.id.tab_layout);
        TextView badge = tabs.getTabAt(tab).getCustomView().findViewById(R.id.tab_badge_count);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private JsonArray requests() {
        // The server's in-memory list of requests, so entries changed here are what the app loads
        // next.
        return server.store().arr("arcRequests");
    }

    private JsonObject lastRequest() {
        return requests().get(requests().size() - 1).getAsJsonObject();
    }

    private JsonObject request(String id) {
        // A linear search by requestId that returns null when no request matches.
        for (int i = 0; i < requests().size(); i++) {
            if (requests().get(i).getAsJsonObject().get("requestId").getAsString().equals(id)) {
                return requests().get(i).getAsJsonObject();
            }
        }
        return null;
    }

    private ARCMainActivity openRow(Activity list, ListView rows, int position) {
        // Position and id are both passed as `position`, and the row is clicked without a view.
        rows.performItemClick(null, position, position);
        idle();
        return arcNext(list);
    }


    /** The home tile counts and opens its tab; 10 rows a page, the next on scrolling to the end. */
    @Test
    public void myRequestsTilesTabsAndPages() {
        // Eleven copies of the first seeded request are added, each with its own id. With the
        // original that makes the 12 the add tile shows, and the list loads them as a page of 10,
        // then 2 more.
        for (int i = 0; i < 11; i++) {
            JsonObject r = requests().get(0).getAsJsonObject().deepCopy();
            r.addProperty("requestId", "PAGE-" + i);
            requests().add(r);
        }
        HomeActivity home = loginAs("alice", "Pivot#2024");
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("HomePage");
        idle();
        assertEquals("12 " + home.getString(R.string.requests), ((TextView) home.findViewById(R.id.add_request_num)).getText().toString());
        MyADCRequestActivity my = myRequests(home, R.id.home_remove_layout);
        // The remove tile opens the pager on page 2, the remove tab.
        assertEquals(2, ((ViewPager) my.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(1, myList(my, 2).getAdapter().getCount());
        ListView adds = myList(my, 0);
        assertEquals(10, adds.getAdapter().getCount());
        // Selecting row 9 and laying the list out 4000 px tall puts the last row on screen. The
        // list's private scroll listener is then told the scroll is idle, which loads the next
        // page.
        adds.setSelection(9);
        adds.layout(0, 0, 480, 4000);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(adds, "mOnScrollListener");
        scroll.onScrollStateChanged(adds, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
        assertEquals(12, adds.getAdapter().getCount());
    }

    /** Mandatory check with tab badges, pickers, scan, photo upload, type 1 sent, "add next" resets. */
    @Test
    public void newAddRequestChecksUploadsSubmitsAndAddsNext() throws Exception {
        MyADCRequestActivity my = myRequests(loginAs("alice", "Pivot#2024"), R.id.home_add_layout);
        plus(my, 0);
        ARCMainActivity arc = arcNext(my);
        // The fragment of the ARC screen built last is read from a static field.
        ARCMainFragment main = ARCMainFragment.arcMainFragment;
        // This account gets no dialog on opening a new add; compare the renewal-window test at the
        // end.
        assertNull(dialogText());
        assertEquals(5, ((ViewPager) arc.findViewById(R.id.view_pager)).getAdapter().getCount());
        int before = requests().size();

        // Done on an empty form shows the mandatory toast, puts 6 unfilled rows on the first tab's
        // badge and sends nothing.
        done(arc);
        assertEquals(arc.getString(R.string.error_mandatory), ShadowToast.getTextOfLatestToast());
        assertEquals("6", tabBadge(arc, 0));
        assertEquals(before, requests().size());

        Fragment reg = main.mRegistrationFragment;
        // Camera permission is granted first, so tapping the scan icon on row 1 starts the scan
        // for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        row(reg, 1).itemView.findViewById(R.id.carema_layout).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(arc).getNextStartedActivityForResult();
        // The scan comes back as the SCAN_RESULT extra, which later appears in the sent request as
        // PKI_Tag.
        shadowOf(arc).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "PV-NEW-77"));
        idle();
        // Row 30 opens a dialog, and its positive button accepts it.
        row(reg, 30).itemView.performClick();
        idle();
        press(AlertDialog.BUTTON_POSITIVE);
        type(reg, 4, "SN-NEW-1");
        row(reg, 5).itemView.performClick();
        idle();
        // The first manufacturer in the picker is chosen; it comes back as the MFG value checked
        // below.
        pickFor(arc, ManufacturersSelectorActivity.class,
                p -> ((ListView) p.findViewById(R.id.list_select_editable_list)).performItemClick(null, 0, 0));
        row(reg, 6).itemView.performClick();
        idle();
        pickFor(arc, ListSelectEditableActivity.class,
                p -> ((ListView) p.findViewById(R.id.list_select_editable_list)).performItemClick(null, 0, 0));
        // Rows 13, 24 and 26 are filled through the editable picker. Row 24 is the building, sent
        // as "B7".
        typeInPicker(arc, reg, 13, "CC-9");
        typeInPicker(arc, reg, 24, "B7");
        typeInPicker(arc, reg, 26, "701");
        // The first tab's badge disappears once every mandatory row has a value.
        assertEquals("", tabBadge(arc, 0));
        // This is page 1 of the form's pager.
        Fragment more = ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) arc.findViewById(R.id.view_pager)).getAdapter()).getItem(1);
        row(more, 102).itemView.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        row(more, 105).itemView.performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();

        // A 64x48 JPEG is written on the JVM side with ImageIO into the app's cache, giving the
        // upload a real file to send.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unit.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        GridView grid = main.mOtherFragment.getView().findViewById(R.id.layout_arc_attach_grid);
        // The attachment grid's first cell is built straight from its adapter, and clicking its
        // image starts the photo picker for result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_arc_attach_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(arc).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // The picker's result is the list of chosen paths under its result key.
        shadowOf(arc).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("com.braverel.pivot.ui.common.PhotoPicker.PHOTO_PICKER_RESULT_KEY", paths));
        idle();
        main.mOtherFragment.getView().findViewById(R.id.arc_other_moveEntireSystem).performClick();

        done(arc);
        // The upload and send finish off the main looper, so the test waits for one new record and
        // then for the verify dialog.
        await(() -> requests().size() == before + 1);
        await(() -> dialogText() != null && dialogText().equals(arc.getString(R.string.details_change_equipment_details_wait_for_verify)));
        JsonObject sent = lastRequest();
        // Request type 1 is an add; the remove test expects type 3 and the change tests type 2.
        assertEquals(1, sent.get("requestType").getAsInt());
        JsonObject equipment = sent.getAsJsonObject("equipmentDetails");
        assertEquals("SN-NEW-1", equipment.get("serial").getAsString());
        assertEquals("PV-NEW-77", equipment.get("PKI_Tag").getAsString());
        assertTrue(equipment.has("addedToOSDate") && equipment.has("constructDate") && equipment.has("criticality"));
        assertEquals("B7", equipment.get("building").getAsString());
        assertEquals("Acme Instruments", equipment.get("MFG").getAsString());
        assertEquals(1, sent.getAsJsonArray("files").size());
        // Each entry in "files" is a JSON string, parsed here for the bucket and the key.
        JsonObject file = new com.google.gson.JsonParser().parse(sent.getAsJsonArray("files").get(0).getAsString()).getAsJsonObject();
        // The server writes uploaded files to dataDir/s3/<bucket>/<key>.
        assertTrue(new File(server.store().dataDir, "s3/" + file.get("bucketName").getAsString() + "/" + file.get("resourceKey").getAsString()).isFile());

        // The positive button starts the next add: the screen stays open, the serial (row 4) is
        // cleared and the building (row 24) is kept.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(arc.isFinishing());
        assertTrue(((EditText) row(reg, 4).itemView.findViewById(R.id.infomation_name)).getText().toString().isEmpty());
        assertEquals("B7", ((TextView) row(reg, 24).itemView.findViewById(R.id.infomation_name_single)).getText().toString());
    }

    /** "add equipment" on an empty search opens the add form with the searched serial. */
    @Test
    public void addEquipmentFromAnEmptySearchPrefillsTheSearchedField() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        // A search in category 2 that finds nothing shows the add-equipment button.
        homeSearch(home, 2, "ZZ-404").getView().findViewById(R.id.tag_search_add_equipment).performClick();
        idle();
        ARCMainActivity arc = arcNext(home);
        // The searched serial arrives in row 4 of the new form.
        EditText serial = row(ARCMainFragment.arcMainFragment.mRegistrationFragment, 4).itemView.findViewById(R.id.infomation_name);
        assertEquals("ZZ-404", serial.getText().toString());
    }

    /** "+" change shows the old values as "Initial:" and sends type 2. */
    @Test
    public void newChangeRequestShowsInitialValuesAndSendsType2() {
        // The server record is changed before login, so the form loads the system id.
        equipment("E1008").addProperty("system_id", "SYS-INC-04");
        MyADCRequestActivity my = myRequests(loginAs("alice", "Pivot#2024"), R.id.home_change_layout);
        plus(my, 2);
        ARCMainActivity arc = arcFromSearch(my, "PV-10008");
        Fragment reg = ARCMainFragment.arcMainFragment.mRegistrationFragment;
        Fragment more = ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) arc.findViewById(R.id.view_pager)).getAdapter()).getItem(1);
        // Binding the system row is enough; it must not mark the form as edited.
        row(more, 101);
        assertFalse("showing a system without a nickname is no edit", ARCMainActivity.isEdit);
        // The comment is typed and then cleared, so it is sent as an empty string and not left
        // out.
        type(more, 108, "Door seal worn");
        type(more, 108, "");
        typeInPicker(arc, reg, 26, "R999");
        TextView initial = row(reg, 26).itemView.findViewById(R.id.initival_value);
        assertEquals(View.VISIBLE, initial.getVisibility());
        // Row 26, the room, shows its earlier value under the new one.
        assertTrue(initial.getText().toString().endsWith("312"));
        // The change is sent and its dialog shown without waiting, unlike the add that uploads a
        // photo.
        done(arc);
        assertEquals(arc.getString(R.string.details_change_equipment_details_wait_for_verify), dialogText());
        JsonObject sent = lastRequest();
        assertEquals(2, sent.get("requestType").getAsInt());
        assertEquals("R999", sent.getAsJsonObject("equipmentDetails").get("room").getAsString());
        assertEquals("", sent.getAsJsonObject("equipmentDetails").get("comments").getAsString());
        assertEquals("E1008", sent.getAsJsonObject("equipmentDetails").get("equipment_Id").getAsString());
    }

    /** The change request from equipment details is sent. */
    @Test
    public void changeRequestFromEquipmentDetails() {
        Activity details = equipmentDetails(loginAs("alice", "Pivot#2024"), "PV-10009");
        shadowOf(details).clickMenuItem(R.id.tag_details_action_change_request);
        idle();
        // The details menu's change request opens ServiceCallsActivity, where done sends one
        // request.
        Activity edit = next(details, com.braverel.pivot.ui.details.ServiceCallsActivity.class);
        int before = requests().size();
        EditText comment = edit.findViewById(R.id.tag_detail_edit_comment_text);
        comment.setText("Moved to the cold room");
        done(edit);
        assertEquals(before + 1, requests().size());
        JsonObject sent = lastRequest();
        assertEquals(2, sent.get("requestType").getAsInt());
        assertEquals("E1009", sent.getAsJsonObject("equipmentDetails").get("equipment_Id").getAsString());
        assertEquals(edit.getString(R.string.details_change_equipment_details_wait_for_verify), dialogText());
    }

    /** "+" remove with replaced-by and system components; the confirm sends type 3. */
    @Test
    public void newRemoveRequestWithComponentsSendsType3() {
        MyADCRequestActivity my = myRequests(loginAs("alice", "Pivot#2024"), R.id.home_remove_layout);
        plus(my, 1);
        ARCMainActivity arc = arcFromSearch(my, "PV-10002");
        // Row 31 opens a list, and its item 1 is sent as replacedBy 2.
        row(ARCMainFragment.arcMainFragment.mRegistrationFragment, 31).itemView.performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        row(ARCMainFragment.arcMainFragment.mRegistrationFragment, 34).itemView.performClick();
        idle();
        // The components picker lists 3 components. Selecting all and going back returns them, and
        // all 3 are sent in equipmentIds.
        pickFor(arc, SystemComponentsActivity.class, p -> {
            assertEquals(3, ((ListView) p.findViewById(R.id.system_components_list)).getAdapter().getCount());
            p.findViewById(R.id.system_components_select_all).performClick();
            p.onBackPressed();
        });
        int before = requests().size();
        done(arc);
        assertEquals(arc.getString(R.string.layout_delete_confirm_message), dialogText());
        // On this confirmation BUTTON_NEGATIVE is the button that sends the request, after which
        // the success prompt replaces it.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(arc.getString(R.string.layout_delete_success_prompt), dialogText());
        assertEquals(before + 1, requests().size());
        JsonObject sent = lastRequest();
        assertEquals(3, sent.get("requestType").getAsInt());
        assertEquals("E1002", sent.get("equipmentId").getAsString());
        assertEquals(3, sent.getAsJsonArray("equipmentIds").size());
        assertEquals(2, sent.get("replacedBy").getAsInt());
        // Pressing positive on the success prompt closes the screen.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(arc.isFinishing());
    }

    /** The remove request from equipment details is sent on confirm. */
    @Test
    public void removeRequestFromEquipmentDetails() {
        Activity details = equipmentDetails(loginAs("alice", "Pivot#2024"), "PV-10004");
        shadowOf(details).clickMenuItem(R.id.tag_details_action_remove_request);
        idle();
        Activity delete = next(details, com.braverel.pivot.ui.details.DeleteEquipmentActivity.class);
        int before = requests().size();
        done(delete);
        assertEquals(delete.getString(R.string.layout_delete_confirm_message), dialogText());
        // As in the remove flow above, the negative button sends the request.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(delete.getString(R.string.layout_delete_success_prompt), dialogText());
        assertEquals(before + 1, requests().size());
        JsonObject sent = lastRequest();
        assertEquals(3, sent.get("requestType").getAsInt());
        assertEquals("E1004", sent.getAsJsonArray("equipmentIds").get(0).getAsString());
    }

    /** The creator edits a saved request and resubmits it (the status tab first wants its To group). */
    @Test
    public void savedRequestOpensEditableForItsCreatorAndResubmits() {
        MyADCRequestActivity my = myRequests(loginAs("alice", "Pivot#2024"), R.id.home_change_layout);
        // The first row of the change tab is a saved request that this user created.
        ARCMainActivity arc = openRow(my, myList(my, 1), 0);
        ARCMainFragment main = ARCMainFragment.arcMainFragment;
        // The status fragment is present and done is shown, so the request opens editable.
        assertNotNull(main.mModifyFragment);
        assertTrue(doneShown(arc));
        EditText notes = main.mOtherFragment.getView().findViewById(R.id.infomation_name);
        notes.setText("Please hurry");
        // The first done is refused: the badge on tab 5, the status tab, shows 1 until a To group
        // is chosen.
        done(arc);
        assertEquals("1", tabBadge(arc, 5));
        main.mModifyFragment.getView().findViewById(R.id.arc_modify_select_groupto).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        done(arc);
        assertEquals(arc.getString(R.string.details_change_equipment_details_wait_for_verify), dialogText());
        // The server updates the record in place, found by its id, and the notes field is stored
        // as contractNote.
        JsonObject stored = request("A1B2C3D4-2222-4A5B-9C8D-000000000002");
        assertEquals("Please hurry", stored.getAsJsonObject("equipmentDetails").get("contractNote").getAsString());
    }

    /** Edit rights: read only for others, editable for the lab manager of a request assigned to the customer. */
    @Test
    public void othersSeeARequestReadOnlyUnlessLabManagerOfAnAssignedOne() {
        MyADCRequestActivity my = myRequests(loginAs("carol", "Desk#2024"), R.id.home_change_layout);
        plus(my, 2);
        ARCMainActivity arc = arcFromSearch(my, "PV-10007");
        shadowOf(arc).clickMenuItem(R.id.action_view_existing);
        idle();
        ViewExistingActivity existing = next(arc, ViewExistingActivity.class);
        // Opening view-existing finishes the ARC screen, so it is torn down here.
        gone(arc);
        existing.findViewById(R.id.view_existing_change_request).performClick();
        idle();
        ExistingListActivity list = next(existing, ExistingListActivity.class);
        ListView rows = list.findViewById(R.id.view_existing_list);
        assertEquals(1, rows.getAdapter().getCount());
        ARCMainActivity view = openRow(list, rows, 0);
        // No status fragment and no done mean read only.
        assertNull(ARCMainFragment.arcMainFragment.mModifyFragment);
        assertFalse(doneShown(view));

        // The stored request is changed to this internalStatus, assignToCustomerType 2 and a
        // labManagerEmail. The row is reopened from the same list, and this time the test expects
        // done to be shown.
        JsonObject r = request("A1B2C3D4-2222-4A5B-9C8D-000000000002");
        r.addProperty("internalStatus", "3AA67B71-A4F3-4944-A8D9-267BB92563FD");
        r.addProperty("assignToCustomerType", 2);
        r.getAsJsonObject("equipmentDetails").addProperty("labManagerEmail", "carol@northwind.example");
        ARCMainActivity asLabManager = openRow(list, rows, 0);
        assertTrue(doneShown(asLabManager));
    }

    /** Status log, notify user, status, CC group, To note and assign to customer (which sets the customer status). */
    @Test
    public void superAdminModifiesStatusLogsAndNotifies() {
        MyADCRequestActivity my = myRequests(loginAs("alice", "Pivot#2024"), R.id.home_add_layout);
        ARCMainActivity arc = openRow(my, myList(my, 0), 0);
        ARCMainFragment main = ARCMainFragment.arcMainFragment;
        View status = main.mModifyFragment.getView();
        // The seeded request starts "In review" with the To group "Equipment admins".
        assertEquals("In review", ((TextView) status.findViewById(R.id.arc_modify_status)).getText().toString());
        assertEquals("Equipment admins", ((TextView) status.findViewById(R.id.arc_modify_groupto)).getText().toString());

        status.findViewById(R.id.arc_modify_status_log).performClick();
        // The log screen is built straight from the intent the click started.
        ARCLogActivity log = Robolectric.buildActivity(ARCLogActivity.class, shadowOf(arc).getNextStartedActivity()).setup().get();
        // The seeded request has 2 status-log entries.
        assertEquals(2, ((ListView) log.findViewById(R.id.activity_log_list_view)).getAdapter().getCount());

        status.findViewById(R.id.arc_modify_notify_user).performClick();
        NotifyUserActivity notify = Robolectric.buildActivity(NotifyUserActivity.class, shadowOf(arc).getNextStartedActivity()).setup().get();
        ((CheckBox) notify.findViewById(R.id.notify_assign_user)).setChecked(true);
        ((CheckBox) notify.findViewById(R.id.notify_requestor)).setChecked(true);
        notify.findViewById(R.id.notify_send_email).performClick();
        idle();
        assertEquals(notify.getString(R.string.send_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(notify.isFinishing());
        JsonArray to = server.store().arr("mails").get(0).getAsJsonObject().getAsJsonArray("to");
        // The one mail sent goes to 3 addresses.
        assertEquals(3, to.size());

        status.findViewById(R.id.arc_modify_select_status).performClick();
        idle();
        // Status item 3 reads "Completed". After the save the stored status is "Assigned to
        // customer" instead, because assign-to-customer is checked afterwards.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        assertEquals("Completed", ((TextView) status.findViewById(R.id.arc_modify_status)).getText().toString());
        status.findViewById(R.id.arc_modify_select_groupcc).performClick();
        idle();
        // CC item 1 becomes the first CCList address in the stored change.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        EditText toNote = status.findViewById(R.id.arc_modify_to_note);
        // Clearing the note and appending to it in two pieces must leave exactly "check it", and
        // ticking assign-to-customer must leave it unchanged.
        toNote.setText("");
        toNote.append("check ");
        toNote.append("it");
        assertEquals("check it", toNote.getText().toString());
        ((CheckBox) status.findViewById(R.id.arc_modify_assign_customer_requestor)).performClick();
        ((EditText) status.findViewById(R.id.arc_modify_assign_customer_comment)).setText("Over to you");
        assertEquals("check it", toNote.getText().toString());
        done(arc);
        assertEquals(arc.getString(R.string.details_change_equipment_details_wait_for_verify), dialogText());
        JsonObject stored = request("A1B2C3D4-1111-4A5B-9C8D-000000000001");
        assertEquals("Assigned to customer", stored.get("internalStatusName").getAsString());
        assertEquals(1, stored.get("assignToCustomerType").getAsInt());
        // Saving adds one entry to the seeded status log, making 3.
        assertEquals(3, stored.getAsJsonArray("_statusLog").size());
        JsonObject change = stored.getAsJsonObject("statusChangeItem");
        assertEquals("check it", change.get("toNote").getAsString());
        assertEquals("Over to you", stored.get("comment").getAsString());
        assertEquals("alice@northwind.example", change.getAsJsonArray("toList").get(0).getAsString());
        assertEquals("planning@northwind.example", change.getAsJsonArray("CCList").get(0).getAsString());
    }

    /** The external and internal note logs. */
    @Test
    public void noteLogsOpenWithTheirEntries() {
        MyADCRequestActivity my = myRequests(loginAs("alice", "Pivot#2024"), R.id.home_add_layout);
        ARCMainActivity arc = openRow(my, myList(my, 0), 0);
        ARCMainFragment main = ARCMainFragment.arcMainFragment;
        main.mOtherFragment.getView().findViewById(R.id.log).performClick();
        ARCLogActivity external = Robolectric.buildActivity(ARCLogActivity.class, shadowOf(arc).getNextStartedActivity()).setup().get();
        ListView rows = external.findViewById(R.id.activity_log_list_view);
        assertEquals(1, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("New system for the impurity lab.", ((TextView) first.findViewById(R.id.item_log_name)).getText().toString());
        // The internal note log is opened from row 330 on the PE-only page.
        row(main.mPEOnlyFragment, 330).itemView.findViewById(R.id.log).performClick();
        ARCLogActivity internal = Robolectric.buildActivity(ARCLogActivity.class, shadowOf(arc).getNextStartedActivity()).setup().get();
        rows = internal.findViewById(R.id.activity_log_list_view);
        assertEquals("Budget approved.", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_log_name)).getText().toString());
    }

    /** Existing remove requests of a tag; add requests found by a scan switched to OCR. */
    @Test
    public void existingRequestsOfATagAndByScan() {
        MyADCRequestActivity my = myRequests(loginAs("alice", "Pivot#2024"), R.id.home_remove_layout);
        plus(my, 1);
        ARCMainActivity arc = arcFromSearch(my, "PV-10010");
        shadowOf(arc).clickMenuItem(R.id.action_view_existing);
        idle();
        ViewExistingActivity existing = next(arc, ViewExistingActivity.class);
        gone(arc);
        existing.findViewById(R.id.view_existing_remove_request).performClick();
        idle();
        ExistingListActivity removes = next(existing, ExistingListActivity.class);
        // Tag PV-10010 has 1 existing remove request.
        assertEquals(1, ((ListView) removes.findViewById(R.id.view_existing_list)).getAdapter().getCount());

        existing.findViewById(R.id.view_existing_add_request).performClick();
        idle();
        ExistingListActivity adds = next(existing, ExistingListActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        adds.findViewById(R.id.view_existing_list_camera).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(adds).getNextStartedActivityForResult();
        // Result code 100 with switch_to=OCR makes the list screen start the OCR capture for
        // result; the text it returns is used as the search tag.
        shadowOf(adds).receiveResult(scan.intent, 100, new Intent().putExtra("switch_to", "OCR"));
        ShadowActivity.IntentForResult ocr = shadowOf(adds).getNextStartedActivityForResult();
        assertEquals(edu.sfsu.cs.orange.ocr.CaptureActivityOCR.class.getName(), ocr.intent.getComponent().getClassName());
        shadowOf(adds).receiveResult(ocr.intent, Activity.RESULT_OK, new Intent().putExtra("OCR_RESULT", "PV-10020"));
        idle();
        ListView rows = adds.findViewById(R.id.view_existing_list);
        assertEquals(1, rows.getAdapter().getCount());
        ARCMainActivity view = openRow(adds, rows, 0);
        // The existing add request found by the scan shows the scanned tag in row 1.
        assertEquals("PV-10020", ((EditText) row(ARCMainFragment.arcMainFragment.mRegistrationFragment, 1).itemView
                .findViewById(R.id.infomation_name)).getText().toString());
    }

    /** The empty list; the open renewal window blocks new requests with its message. */
    @Test
    public void contractRenewalWindowBlocksNewRequestsAndEmptyListSaysNoResult() {
        MyADCRequestActivity my = myRequests(loginAs("bob", "Harbor#2024"), R.id.home_add_layout);
        // This account has no add requests, so the add tab shows its no-result view.
        assertEquals(View.VISIBLE, myTab(my, 0).findViewById(R.id.my_adc_request_no_result).getVisibility());
        plus(my, 0);
        ARCMainActivity arc = arcNext(my);
        // Inside the renewal window the message appears as the new form opens, and again on done,
        // and nothing is sent.
        assertEquals(arc.getString(R.string.contract_renewal_tip), dialogText());
        int before = requests().size();
        done(arc);
        assertEquals(arc.getString(R.string.contract_renewal_tip), dialogText());
        assertEquals(before, requests().size());
    }
}
