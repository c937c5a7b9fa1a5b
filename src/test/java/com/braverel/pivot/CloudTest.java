/*
 * Exercises the app's S3 transfer code and document opening against the test server, whose store
 * keeps S3 objects and documents as plain files under its data directory, so a test can seed an
 * object or read back exactly what arrived. Uploads go through S3Manager with a FileUploadListener
 * and downloads through a TransferListener. Their callbacks can fire off the main thread, so each
 * test parks the final result in an AtomicReference and polls it with waitFor. Object names are
 * checked by recomputing the MD5-based key from the stored bytes. The screen tests reach an
 * equipment's details through openDetails, then either wait for Glide to draw a thumbnail or
 * follow the documents dialog to the intent handed to a viewer.
 */
package com.braverel.pivot;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.DocumentManager;
import com.braverel.pivot.s3.FileUploadListener;
import com.braverel.pivot.s3.S3FileIdentifier;
import com.braverel.pivot.s3.S3Manager;
import com.braverel.pivot.s3.UploadFileToS3Service;
import com.braverel.pivot.ui.OverlayHelpHelper;
import com.braverel.pivot.ui.details.TagDetailsActivity;
import com.braverel.pivot.ui.home.Home;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.home.SearchFragment;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud store through the served AWS SDK: uploads, downloads, S3 pictures in Glide, documents opened. */
public class CloudTest extends AppTestBase {

    /**
     * Polls up to 1200 times at 50 ms, about 60 seconds, and calls idle() each round. On timeout
     * it returns quietly, so the caller's next get() yields null and the following assertion fails
     * instead.
     */
    static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 1200 && ref.get() == null; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The key the app gives what it sends: the MD5 of the bytes (leading zeros dropped). */
    static String key(byte[] bytes) throws Exception {
        // The signum 1 makes BigInteger read the 16-byte digest as non-negative, and toString(16)
        // writes no leading zero digits. For example, a digest whose first byte is 0x0a gives 31
        // hex characters rather than 32.
        return new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)).toString(16) + ".jpeg";
    }

    /**
     * Reads the object straight from the server's store, laid out as s3/<bucket>/<key> under its
     * data directory. A missing object throws NoSuchFileException.
     */
    byte[] stored(String bucket, String key) throws Exception {
        return Files.readAllBytes(new File(server.store().dataDir, "s3/" + bucket + "/" + key).toPath());
    }

    /**
     * Every pixel gets the same rgb, so pictures made with different colours have different bytes.
     * Reusing a name overwrites the earlier file in the cache directory.
     */
    static File picture(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Logged in (first-run help seen), the tag searched on the instrument tab and its details opened. */
    static TagDetailsActivity openDetails(String tag) {
        OverlayHelpHelper.resetOverlayHelpHistory(false);
        HomeActivity home = loginAs("alice", "Pivot#2024");
        ((Home) home.getSupportFragmentManager().findFragmentByTag("Home")).mTabHost.setCurrentTab(1);
        idle();
        // The menu is rebuilt after switching to tab 1 so that it reflects that tab, where the
        // search item is offered. performIdentifierAction returns false when the item is absent,
        // which fails the assertion.
        home.invalidateOptionsMenu();
        idle();
        assertTrue(shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.search_item, 0));
        idle();
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("SearchFragment");
        // The true argument submits the query. The result at position 0 is then opened, so the
        // searched tag must come first among the matches.
        HomeActivity.mSearchView.setQuery(tag, true);
        idle();
        shadowOf((android.widget.ListView) search.getView().findViewById(R.id.listview_recents)).performItemClick(0);
        idle();
        TagDetailsActivity details = next(home, TagDetailsActivity.class);
        idle();
        return details;
    }

    @Test
    public void uploadStoresTheBytesAndDownloadBringsThemBack() throws Exception {
        loginAs("alice", "Pivot#2024");
        byte[] bytes = "calibration certificate 2026".getBytes("UTF-8");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "certificate.txt");
        Files.write(file.toPath(), bytes);
        final AtomicReference<List<String>> keys = new AtomicReference<>();
        // The bucket name is taken from S3Manager rather than written out, so stored() reads the
        // same folder the upload wrote to.
        String bucket = S3Manager.getInstance().getBucketName(S3Manager.BUCKET_FILE_TYPE_EQUIPMENT);
        S3Manager.getInstance().uploadFileToS3(Collections.singletonList(file.getPath()), bucket, new FileUploadListener() {
            public void onStartUploadFile(String fileName) { }
            public void onFinishUploadFile(String fileName, boolean isSuccess, Exception ex) { }
            public void onProgressChanged(String fileName, long current, long total) { }
            // Only the success list from onFinish is kept. Setting it is what ends waitFor, and a
            // failed upload simply leaves it empty.
            public void onFinish(List<String> succeeded, List<String> failed) { keys.set(succeeded); }
        }, false);
        waitFor(keys);
        assertEquals(1, keys.get().size());
        // the app sends pictures compressed (and here every file decodes as one): the key is the sent file's MD5
        byte[] stored = stored(bucket, keys.get().get(0));
        assertEquals(keys.get().get(0), key(stored));

        S3FileIdentifier id = new S3FileIdentifier();
        id.setBucketName(bucket);
        id.setResourceKey(keys.get().get(0));
        final AtomicReference<TransferState> state = new AtomicReference<>();
        S3Manager.getInstance().downloadFile(id, null, new TransferListener() {
            // Only COMPLETED is stored, so earlier states do not end waitFor early. Errors are
            // ignored, so a failed download shows up as a timeout followed by a missing file.
            public void onStateChanged(int i, TransferState s) { if (s == TransferState.COMPLETED) state.set(s); }
            public void onProgressChanged(int i, long l, long l1) { }
            public void onError(int i, Exception e) { }
        });
        waitFor(state);
        // The local copy is named bucket + "_" + key in the download cache, e.g. key k.jpeg in
        // bucket b becomes b_k.jpeg.
        File dest = new File(ChooseFile.getDownloadCacheDirectory(RuntimeEnvironment.getApplication()), bucket + "_" + id.getResourceKey());
        // The download is compared with the stored object, not with the original text bytes,
        // because what reached the store is the file the app actually sent.
        assertArrayEquals(stored, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void severalPicturesUploadInParallelEachReportedWithItsKey() throws Exception {
        loginAs("alice", "Pivot#2024");
        List<String> paths = new ArrayList<>();
        // Three different colours give three different pictures, so three distinct keys are
        // expected.
        for (int rgb : new int[] {0xcc3333, 0x33cc33, 0x3333cc}) {
            paths.add(picture("p" + rgb + ".png", rgb).getPath());
        }
        // Concurrent collections are used because the per-file callbacks can come from upload
        // threads while the main thread reads them.
        final Set<String> started = ConcurrentHashMap.newKeySet(), finished = ConcurrentHashMap.newKeySet();
        final Map<String, Long> progress = new ConcurrentHashMap<>();
        final AtomicReference<List<String>> keys = new AtomicReference<>(), failed = new AtomicReference<>();
        String bucket = S3Manager.getInstance().getBucketName(S3Manager.BUCKET_FILE_TYPE_CHAT);
        UploadFileToS3Service service = S3Manager.getInstance().uploadFileToS3(paths, bucket, new FileUploadListener() {
            public void onStartUploadFile(String fileName) { started.add(fileName); }
            public void onFinishUploadFile(String fileName, boolean isSuccess, Exception ex) { if (isSuccess) finished.add(fileName); }
            public void onProgressChanged(String fileName, long current, long total) { progress.put(fileName, current); }
            public void onFinish(List<String> succeeded, List<String> failedFiles) { failed.set(failedFiles); keys.set(succeeded); }
        });
        // all are sent at once: the last is under way before the main thread has seen any end
        for (int i = 0; i < 200 && !paths.get(2).equals(service.getCurrentUploadingFile()); i++) {
            Thread.sleep(50);
        }
        // The polling loop above never calls idle(), so the current file can only advance off the
        // main thread. The assertion shows the third path was reached within 200 × 50 ms = 10 s.
        assertEquals(paths.get(2), service.getCurrentUploadingFile());
        waitFor(keys);
        assertEquals(new HashSet<>(paths), started);
        assertEquals(new HashSet<>(paths), finished);
        assertEquals(new HashSet<>(paths), progress.keySet());
        assertTrue(failed.get().isEmpty());
        // A set of size 3 rules out two uploads having ended under the same key.
        assertEquals(3, new HashSet<>(keys.get()).size());
        for (String key : keys.get()) {
            assertEquals(key, key(stored(bucket, key)));
        }
        for (String path : paths) {
            // No key equals the MD5 of a source PNG, which shows that each picture's bytes were
            // converted before sending.
            assertFalse(keys.get().contains(key(Files.readAllBytes(new File(path).toPath()))));
        }
    }

    @Test
    public void s3ThumbnailIsShownInTheEquipmentDetails() throws Exception {
        byte[] thumb = Files.readAllBytes(picture("thumb.png", 0x2266aa).toPath());
        // Only the thumbnail object is written. The full image key front.jpeg is referenced below
        // but never stored, so the bytes compared at the end can only be the thumbnail's.
        File object = new File(server.store().dataDir, "s3/pivot-equipment/thumb_front.jpeg");
        object.getParentFile().mkdirs();
        Files.write(object.toPath(), thumb);
        JsonObject image = new JsonParser().parse("{\"imageIdentifier\":{\"bucketName\":\"pivot-equipment\",\"resourceKey\":\"front.jpeg\"},"
                + "\"thumbnailIdentifier\":{\"bucketName\":\"pivot-equipment\",\"resourceKey\":\"thumb_front.jpeg\"}}").getAsJsonObject();
        JsonObject data = new JsonObject();
        data.add("images", new com.google.gson.JsonArray());
        data.getAsJsonArray("images").add(image);
        data.add("defaultImage", image);
        // The image data is attached to E1003 before the details screen opens, so its first load
        // already carries it.
        equipment("E1003").add("instrumentImageData", data);

        TagDetailsActivity details = openDetails("PV-10003");
        ImageView picture = (ImageView) details.findViewById(R.id.tag_details_picture);
        // getCurrent() is checked so that a container drawable is looked through to the one it
        // currently shows. Up to 600 × 50 ms = 30 s is allowed for Glide to fetch and decode.
        for (int i = 0; i < 600 && !(picture.getDrawable().getCurrent() instanceof GlideBitmapDrawable); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(picture.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        // The cache name joins bucket and key with no separator: pivot-equipment and
        // thumb_front.jpeg give pivot-equipmentthumb_front.jpeg under web_image_cache.
        File cached = new File(ChooseFile.getCacheDirectory(details), "web_image_cache/pivot-equipmentthumb_front.jpeg");
        assertArrayEquals(thumb, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void documentIsDownloadedAndHandedToTheViewerTheHostOffers() throws Exception {
        byte[] sheet = "PK calibration sheet".getBytes("UTF-8");
        // Documents are stored under documents/<documentId>, here 950, which matches the
        // documentId in the record added below.
        File stored = new File(server.store().dataDir, "documents/950");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), sheet);
        // documentSize 20 equals the byte length of the seeded text: "PK", a space, "calibration",
        // a space and "sheet" make 2+1+11+1+5 = 20.
        equipment("E1001").getAsJsonArray("documents").add(new JsonParser().parse("{\"documentId\":950,\"recordId\":\"E1001\","
                + "\"recordSourceName\":\"Equipment\",\"customerId\":101,\"userId\":1,\"documentName\":\"Calibration.xlsx\","
                + "\"uploadDate\":0,\"documentSize\":20}"));
        ComponentName sheets = new ComponentName("org.example.sheets", "org.example.sheets.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType(DocumentManager.FILE_MIME_TYPE_XLSX);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sheets);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sheets, filter);

        TagDetailsActivity details = openDetails("PV-10001");
        details.findViewById(R.id.tag_details_documents).performClick();
        idle();
        // E1001 already lists two documents (see EquipmentTest.documentsListedOpenedAndDeleted),
        // so the appended one is item 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        // In this dialog the negative button opens the document; the positive button deletes it,
        // as EquipmentTest shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent viewer = shadowOf(details).getNextStartedActivity();
        assertNotNull(viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(DocumentManager.FILE_MIME_TYPE_XLSX, viewer.getType());
        // The data is a content URI under the app's provider authority, not a file path, while its
        // path still ends with the cached file's name.
        assertEquals("com.braverel.pivot.provider", viewer.getData().getAuthority());
        // The local copy takes the prefix pivot-so- before the document name.
        File opened = new File(ChooseFile.getDownloadCacheDirectory(details), "pivot-so-Calibration.xlsx");
        assertTrue(viewer.getData().getPath().endsWith(opened.getName()));
        assertArrayEquals(sheet, Files.readAllBytes(opened.toPath()));
    }
}
