/*
 * Drives the service-call screens end to end under Robolectric. It logs in, walks from the home
 * tabs to an equipment's scheduled or history calls or to the user's own service orders, pages and
 * refreshes those lists, and opens a call's details and its PDF report. It also files new requests
 * with picked and recorded media. Test data lives in the base class's server store: addCall
 * appends to it, and the assertions read it back after submits. Each navigation helper taps a
 * view, idles the main looper, then takes the activity that the previous screen started.
 */
package com.braverel.pivot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braverel.pivot.data.model.EquipmentSummary;
import com.braverel.pivot.data.model.ServiceCallData;
import com.braverel.pivot.ui.OverlayHelpHelper;
import com.braverel.pivot.ui.common.MediaPicker.PickerActivity;
import com.braverel.pivot.ui.details.NewRequestActivity;
import com.braverel.pivot.ui.details.PDFViewActivity;
import com.braverel.pivot.ui.details.ServiceCallDetailsActivity;
import com.braverel.pivot.ui.details.ServiceCallsActivity;
import com.braverel.pivot.ui.details.TagDetailsActivity;
import com.braverel.pivot.ui.home.EquipmentSearchActivity;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.home.MyServiceOrderActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sh.shvideolibrary.RecordVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Service calls: an equipment's lists, my service orders, details, the PDF report, new requests. */
public class ServiceCallsTest extends AppTestBase {

    /**
     * Raw bytes written to disk as the picked picture in the media test, decoded once when the
     * class loads.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8DA8B+MgBgAHfAD/dPQfSYAAAAASUVORK5CYII=");

    /** The device's media store, as the picker reads it: file paths with their media type. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so it is shared by every test in the same JVM; the test that uses it clears it
         * first. Each row holds a file path, then a media type.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, selection and sort order and returns every row under the caller's
         * projection. MatrixCursor.addRow requires each row to match the column count, so the
         * projection must have exactly two columns: path, then media type.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The device's GIF decoder (a native library) turns down a picture that is not a GIF. */
    @Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
    public static class NoGifDecoder {
        /**
         * When a test lists this class in its Config shadows, Robolectric runs this in place of
         * the library's static setResource. isInAndroidSdk is false because the class comes from a
         * library, not the SDK.
         */
        @Implementation
        protected static boolean setResource(ImageView view, boolean source, int resId) {
            // The real method body never runs, so none of its native code is reached.
            return false;
        }
    }

    /**
     * Resets the overlay-help history before every login, so help state from an earlier test does
     * not carry into this one's screens.
     */
    private static HomeActivity login() {
        OverlayHelpHelper.resetOverlayHelpHistory(false);
        return loginAs("alice", "Pivot#2024");
    }

    /** A call on the equipment of alice's customer, starting the given days from now. */
    private JsonObject addCall(String id, String equipmentId, int status, int days) {
        // now is read once, so startDate and _created share one clock reading.
        long now = System.currentTimeMillis();
        JsonObject sc = new JsonObject();
        sc.addProperty("serviceOrderId", id);
        sc.addProperty("equipmentId", equipmentId);
        sc.addProperty("onesourceTag", "PV-10001");
        sc.addProperty("jobType", "Repair");
        // Only status code 3 is labelled Closed; 0 and every other code show Open. The tests treat
        // 3 as history and 0 as scheduled.
        sc.addProperty("callStatus", status == 3 ? "Closed" : "Open");
        sc.addProperty("callStatusCode", status);
        // Day offsets become milliseconds in long arithmetic: days = 20 gives now + 1,728,000,000.
        // The L suffix matters, because 30 days is 2,592,000,000 ms, past the int maximum.
        sc.addProperty("startDate", now + days * 86400000L);
        sc.addProperty("serviceCallPDFFile", true);
        sc.addProperty("_customerId", 101);
        sc.addProperty("_userId", 1);
        sc.addProperty("_created", now);
        server.store().arr("serviceCalls").add(sc);
        return sc;
    }

    /** Instrument tab, a favourite's details, then its scheduled or history calls. */
    private static ServiceCallsActivity openCalls(HomeActivity home, String equipmentId, int listViewId) {
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Instrument");
        // The tab switch and the favourites list's layout take effect only after the looper runs,
        // and rows must be laid out before they can be clicked.
        idle();
        ListView favs = home.findViewById(R.id.listview_favourites);
        int position = 0;
        while (!equipmentId.equals(((EquipmentSummary) favs.getAdapter().getItem(position)).getEquipmentId())) position++;
        // getChildAt uses the adapter position as a child index. That holds only while the row is
        // on screen and the list starts at its first row.
        favs.performItemClick(favs.getChildAt(position), position, position);
        idle();
        TagDetailsActivity details = next(home, TagDetailsActivity.class);
        idle();
        // listViewId picks which list to open: the scheduled calls or the history.
        details.findViewById(listViewId).performClick();
        ServiceCallsActivity calls = next(details, ServiceCallsActivity.class);
        idle();
        return calls;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listview_upcoming_current_device);
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items of any other type are skipped, so the sizes the tests check count only call
            // rows.
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ServiceCallData) ids.add(((ServiceCallData) item).getServiceOrderId());
        }
        return ids;
    }

    private static ServiceCallDetailsActivity openRow(Activity calls, int position) {
        // Carries the same child-index assumption as openCalls: the row at position must be on
        // screen.
        list(calls).performItemClick(list(calls).getChildAt(position), position, position);
        idle();
        ServiceCallDetailsActivity details = next(calls, ServiceCallDetailsActivity.class);
        idle();
        return details;
    }

    private static String item(Activity a, int id) {
        // The outer id names a compound row; its value sits in the nested widget_item_view_content
        // text.
        return ((TextView) a.findViewById(id).findViewById(R.id.widget_item_view_content)).getText().toString();
    }

    /** Taps the report label and returns the file PDFViewActivity shows. */
    private static File openPdf(ServiceCallDetailsActivity details) {
        details.findViewById(R.id.textview_fsr_label).performClick();
        idle();
        PDFViewActivity pdf = next(details, PDFViewActivity.class);
        // The viewer must still be running when its file path is read.
        assertFalse(pdf.isFinishing());
        // The URL extra holds a local file path, which the tests compare by File equality.
        return new File(pdf.getIntent().getStringExtra(PDFViewActivity.WEB_VIEW_INTENT_KEY_URL));
    }

    /** A finger pulling the list up past its last row. */
    private static void pullUp(View layout) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. The finger
        // goes down at y 400, moves to 250 at 10 ms and lifts at 100 at 20 ms: 300 pixels upward
        // in all.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 250, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100, 0));
        // Lets the load-more work and its adapter update finish before the caller reads the list.
        idle();
    }

    /** The end of a pull-down: the layout tells its refresh listener. */
    private static void pullDown(View layout) {
        // Reads the private listener by reflection and fires it, skipping the drag gesture. This
        // depends on the layout keeping its listener in a field named mListener.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        listener.onRefresh();
        idle();
    }

    private static Intent awaitChooser(Activity a) throws InterruptedException {
        Intent chooser = null;
        // Polls up to 100 times with 50 ms sleeps, about five seconds, because the chooser can
        // start only after work that a single idle does not finish. If none arrives, chooser stays
        // null and the next line throws, failing the test.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            idle();
            chooser = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and that inner intent is what is
        // returned.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void equipmentScheduledCallsPageByPullUpAndRefresh() {
        // Twelve scheduled calls, 4200000 to 4200011, on E1001, starting 20 to 31 days out, so
        // they sort after the store's existing open calls.
        for (int i = 0; i < 12; i++) addCall(String.valueOf(4200000 + i), "E1001", 0, 20 + i);
        ServiceCallsActivity calls = openCalls(login(), "E1001", R.id.tag_details_scheduled_service);
        ListView list = list(calls);
        // The first page holds ten calls: the two existing scheduled calls 4100002 and 4100001,
        // then the eight earliest new ones.
        assertEquals(Arrays.asList("4100002", "4100001", "4200000", "4200001", "4200002", "4200003", "4200004",
                "4200005", "4200006", "4200007"), ids(list));
        // Pull-up loads more only when the list already shows its last row.
        list.setSelection(list.getCount() - 1);
        idle();
        pullUp(calls.findViewById(R.id.load_refresh_layout));
        // The second page brings the last four new calls, so 10 + 4 = 14, ending in 4200011. Fewer
        // than a page came back, so the no-more-items toast follows.
        assertEquals(14, ids(list).size());
        assertEquals("4200011", ids(list).get(13));
        assertEquals(calls.getString(R.string.load_more_toast_no_more_items), ShadowToast.getTextOfLatestToast());

        // Sets code 3 on every stored call, so a refresh must drop them all from the scheduled
        // list.
        for (JsonElement sc : server.store().arr("serviceCalls")) sc.getAsJsonObject().addProperty("callStatusCode", 3);
        pullDown(calls.findViewById(R.id.load_refresh_layout));
        assertEquals(0, list.getAdapter().getCount());
        // With no rows to show, the empty-list text becomes visible.
        assertEquals(View.VISIBLE, calls.findViewById(R.id.upcoming_textview_no_item).getVisibility());
    }

    @Test
    public void myServiceOrdersPageWithinTheirSessionUntilRefreshed() throws Exception {
        // Eight calls, 4200000 to 4200007, on E1003, starting 20 to 27 days out.
        for (int i = 0; i < 8; i++) addCall(String.valueOf(4200000 + i), "E1003", 0, 20 + i);
        HomeActivity home = login();
        home.getSupportFragmentManager().findFragmentByTag("HomePage").getView().findViewById(R.id.service_num).performClick();
        MyServiceOrderActivity orders = next(home, MyServiceOrderActivity.class);
        idle();
        ListView list = list(orders);
        // The first five rows are the existing orders, then the first new call; the first page
        // holds ten in all.
        assertEquals(Arrays.asList("4100002", "4100006", "4100001", "4100005", "4200000"), ids(list).subList(0, 5));
        assertEquals(10, ids(list).size());

        // Sleeping 5 ms makes the next call's _created time strictly later than that of every call
        // already loaded.
        Thread.sleep(5);
        // Added after the first page loaded and starting today, so ordered by start date it would
        // lead the list.
        addCall("4300000", "E1003", 0, 0);
        list.setSelection(list.getCount() - 1);
        idle();
        pullUp(orders.findViewById(R.id.load_refresh_layout));
        // The second page continues the first session: it ends with the last two new calls and
        // leaves out 4300000, so 10 + 2 = 12.
        assertEquals(Arrays.asList("4200006", "4200007"), ids(list).subList(10, 12));
        assertEquals(12, ids(list).size());

        pullDown(orders.findViewById(R.id.load_refresh_layout));
        // A refresh starts a new session from page one, where the late call now comes first and
        // the list is back to ten rows.
        assertEquals("4300000", ids(list).get(0));
        assertEquals(10, ids(list).size());
    }

    @Test
    public void callDetailsShowFieldsStatusAndAttachments() {
        ServiceCallsActivity calls = openCalls(login(), "E1001", R.id.tag_details_service_history);
        // E1001's history holds only the two closed calls already in the store.
        assertEquals(Arrays.asList("4100003", "4100004"), ids(list(calls)));
        ServiceCallDetailsActivity details = openRow(calls, 0);
        assertEquals("Repair", ((TextView) details.findViewById(R.id.text_view_service_type)).getText().toString());
        assertEquals("4100003", ((TextView) details.findViewById(R.id.text_view_service_order_no)).getText().toString());
        assertEquals("PV-10001", item(details, R.id.service_call_tag_number));
        assertEquals("Closed", item(details, R.id.service_call_status_item));
        assertEquals("Lee Park", item(details, R.id.service_call_cse_item));
        assertEquals("Replaced the purge valve seal and tested for leaks.", item(details, R.id.service_call_solution));
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_pdf_download).getVisibility());

        ViewGroup attachments = details.findViewById(R.id.layout_attach_file_list);
        // One row is added per attached document, and this call has exactly one.
        assertEquals(1, attachments.getChildCount());
        assertEquals("Service report 4100003.pdf",
                ((TextView) attachments.getChildAt(0).findViewById(R.id.item_attach_file_title)).getText().toString());
        // Tapping the attachment opens the same PDF viewer as the report label, with a path that
        // ends in the attachment's name.
        attachments.getChildAt(0).performClick();
        idle();
        PDFViewActivity pdf = next(details, PDFViewActivity.class);
        assertTrue(pdf.getIntent().getStringExtra(PDFViewActivity.WEB_VIEW_INTENT_KEY_URL).endsWith("Service report 4100003.pdf"));
    }

    @Test
    public void reportIsSharedWithThePdfThroughTheFileProviderAndShown() throws Exception {
        ServiceCallDetailsActivity details = openRow(openCalls(login(), "E1001", R.id.tag_details_service_history), 0);
        // clickMenuItem runs the activity's options-item handler directly, with no menu shown.
        shadowOf(details).clickMenuItem(R.id.upcoming_history_share);
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The share action first shows a dialog; this test takes its negative button, and the send
        // intent follows.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent send = awaitChooser(details);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The report goes out as a content URI under the app's FileProvider authority, not as a
        // file URI.
        assertEquals("content", stream.getScheme());
        assertEquals("com.braverel.pivot.provider", stream.getAuthority());

        File report = openPdf(details);
        // The shared URI and the shown file point to the same report file.
        assertEquals(report.getName(), stream.getLastPathSegment());
        // ISO-8859-1 maps every byte to one char, so binary PDF bytes read without decode errors
        // and both the header and the text can be found.
        assertTrue(new String(Files.readAllBytes(report.toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertTrue(new String(Files.readAllBytes(report.toPath()), "ISO-8859-1").contains("Service order 4100003"));
    }

    @Test
    public void cachedReportIsFoundByItsWholeOrderNumber() {
        // A closed call dated yesterday, whose number is 4100003 followed by one more digit.
        // Sorted by date, it leads E1001's history.
        addCall("41000031", "E1001", 3, -1);
        HomeActivity home = login();
        ServiceCallsActivity calls = openCalls(home, "E1001", R.id.tag_details_service_history);
        assertEquals("41000031", ids(list(calls)).get(0));
        // Opening this report first leaves a cached file whose name begins with the shorter
        // number's digits.
        File longer = openPdf(openRow(calls, 0));
        ServiceCallDetailsActivity details = openRow(calls, 1);
        File report = openPdf(details);
        // The lookup for 4100003 must not take the 41000031 file. The dash after the number keeps
        // "pivot-so-4100003-" from matching "pivot-so-41000031-".
        assertNotEquals(longer, report);
        assertTrue(report.getName().startsWith("pivot-so-4100003-"));
        // Opening again, from the same details and from a fresh details screen, must return the
        // cached file.
        assertEquals(report, openPdf(details));
        assertEquals(report, openPdf(openRow(calls, 1)));
    }

    @Test
    @Config(shadows = NoGifDecoder.class)
    public void newRequestWithPickedAndRecordedMediaIsStoredAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so permission checks in the capture flow pass without a prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        File picture = new File(app.getFilesDir(), "leak.png"), video = new File(app.getFilesDir(), "noise.mp4");
        Files.write(picture.toPath(), PNG);
        Files.write(video.toPath(), "video".getBytes());
        Gallery.ROWS.clear();
        // Media type 1 is an image and 3 a video, the MediaStore.Files media-type codes.
        Gallery.ROWS.add(new Object[]{picture.getPath(), 1});
        Gallery.ROWS.add(new Object[]{video.getPath(), 3});
        // Registers Gallery under the media store authority, so queries on MediaStore URIs reach
        // its rows.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity for ACTION_VIDEO_CAPTURE, so a capture intent resolves to
        // something.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);

        HomeActivity home = login();
        home.getSupportFragmentManager().findFragmentByTag("HomePage").getView().findViewById(R.id.add_service_call).performClick();
        NewRequestActivity request = next(home, NewRequestActivity.class);
        idle();
        // Robolectric records started activities but does not launch them. Each for-result screen
        // is therefore built by hand from the recorded intent, and its result is fed back with
        // receiveResult.
        request.findViewById(R.id.relative_layout_outer).performClick();
        IntentForResult asked = shadowOf(request).getNextStartedActivityForResult();
        EquipmentSearchActivity selector = Robolectric.buildActivity(EquipmentSearchActivity.class, asked.intent).setup().get();
        idle();
        ListView recents = selector.findViewById(R.id.listview_recents);
        // The second recent entry is E1004, the equipment the request is filed for.
        assertEquals("E1004", ((EquipmentSummary) recents.getAdapter().getItem(1)).getEquipmentId());
        recents.performItemClick(recents.getChildAt(1), 1, 1);
        idle();
        // The selector's result code and intent become the request's result input. Spinner
        // position 0 is the issue type later stored as Repair.
        shadowOf(request).receiveResult(asked.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        ((Spinner) request.findViewById(R.id.spinner_issue_type)).setSelection(0);
        idle();
        ((EditText) request.findViewById(R.id.edit_text_description)).setText("Leak at the rotor seal");

        request.findViewById(R.id.imagebutton_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_add_pic).performClick();
        asked = shadowOf(request).getNextStartedActivityForResult();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, asked.intent).setup().get();
        idle();
        // The picker's first content view holds its grid at child 1 and the control that returns
        // the selection at child 2. Grid positions 0 and 1 are the picture and the video, in
        // Gallery's row order.
        ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((GridView) pickerRoot.getChildAt(1)).performItemClick(null, 0, 0);
        ((GridView) pickerRoot.getChildAt(1)).performItemClick(null, 1, 1);
        pickerRoot.getChildAt(2).performClick();
        shadowOf(request).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ViewGroup thumbs = (ViewGroup) ((ViewGroup) request.findViewById(R.id.twoway_list)).getChildAt(0);
        // Thumbnails appear after background loading, so this polls for up to about five seconds
        // until both show.
        for (int i = 0; i < 100 && thumbs.getChildCount() < 2; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(2, thumbs.getChildCount());

        request.findViewById(R.id.imagebutton_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_record).performClick();
        asked = shadowOf(request).getNextStartedActivityForResult();
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class, asked.intent).setup().get();
        // The recorder in turn starts a capture intent for result; its EXTRA_OUTPUT URI names the
        // output file.
        IntentForResult capture = shadowOf(recorder).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The bytes go into the recorder's external cache dir under the URI's last segment, so the
        // recorder finds content there after RESULT_OK.
        Files.write(new File(recorder.getExternalCacheDir(), output.getLastPathSegment()).toPath(), "recorded".getBytes());
        shadowOf(recorder).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        shadowOf(request).receiveResult(asked.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        idle();
        assertEquals(3, thumbs.getChildCount());

        request.findViewById(R.id.button_submit).performClick();
        idle();
        JsonObject stored = null;
        // The loop keeps the last element, which is the call the submit just appended.
        for (JsonElement sc : server.store().arr("serviceCalls")) stored = sc.getAsJsonObject();
        String number = stored.get("serviceOrderId").getAsString();
        // The confirmation dialog's message ends with the new order number.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(number));
        assertEquals("E1004", stored.get("equipmentId").getAsString());
        assertEquals("Repair", stored.get("jobType").getAsString());
        assertEquals("Leak at the rotor seal", stored.get("problemDesc").getAsString());
        // Two picked items and one recording make three documents, in the order they were added.
        assertEquals(3, stored.getAsJsonArray("documents").size());
        assertEquals("leak.png", stored.getAsJsonArray("documents").get(0).getAsJsonObject().get("documentName").getAsString());
        // The recording's size is its 8 written bytes.
        assertEquals("recorded".length(), stored.getAsJsonArray("documents").get(2).getAsJsonObject().get("documentSize").getAsInt());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's positive button closes the request screen.
        assertTrue(request.isFinishing());

        home.getSupportFragmentManager().findFragmentByTag("HomePage").getView().findViewById(R.id.service_num).performClick();
        MyServiceOrderActivity orders = next(home, MyServiceOrderActivity.class);
        idle();
        // The new call leads both the user's orders and E1004's scheduled calls.
        assertEquals(number, ids(list(orders)).get(0));
        assertEquals(number, ids(list(openCalls(home, "E1004", R.id.tag_details_scheduled_service))).get(0));
    }

    @Test
    public void newRequestNeedsAnIssueTypeAndADescription() {
        HomeActivity home = login();
        home.getSupportFragmentManager().findFragmentByTag("HomePage").getView().findViewById(R.id.add_service_call).performClick();
        NewRequestActivity request = next(home, NewRequestActivity.class);
        idle();
        // Submit starts disabled until an issue type is chosen.
        assertFalse(request.findViewById(R.id.button_submit).isEnabled());
        // Counted before submitting, to prove that nothing gets stored.
        int calls = server.store().arr("serviceCalls").size();
        ((Spinner) request.findViewById(R.id.spinner_issue_type)).setSelection(2);
        idle();
        // An issue type is picked but the description is empty, so submit shows an error dialog
        // instead of storing.
        request.findViewById(R.id.button_submit).performClick();
        idle();
        assertEquals("A description of the problem is required",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(calls, server.store().arr("serviceCalls").size());
        assertFalse(request.isFinishing());
        // Nothing is stored, the screen stays open, and submit stays enabled for another try.
        assertTrue(request.findViewById(R.id.button_submit).isEnabled());
    }
}
