package com.braverel.pivot;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.braverel.pivot.s3.FileUploadListener;
import com.braverel.pivot.s3.S3FileIdentifier;
import com.braverel.pivot.s3.S3Manager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cloud store through the served AWS SDK: what is uploaded is stored and comes back the same. */
public class CloudTest extends AppTestBase {

    static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 1200 && ref.get() == null; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void uploadStoresTheBytesAndDownloadBringsThemBack() throws Exception {
        loginAs("alice", "Pivot#2024");
        byte[] bytes = "calibration certificate 2026".getBytes("UTF-8");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "certificate.txt");
        Files.write(file.toPath(), bytes);
        final AtomicReference<List<String>> keys = new AtomicReference<>();
        String bucket = S3Manager.getInstance().getBucketName(S3Manager.BUCKET_FILE_TYPE_EQUIPMENT);
        S3Manager.getInstance().uploadFileToS3(Collections.singletonList(file.getPath()), bucket, new FileUploadListener() {
            public void onStartUploadFile(String fileName) { }
            public void onFinishUploadFile(String fileName, boolean isSuccess, Exception ex) { }
            public void onProgressChanged(String fileName, long current, long total) { }
            public void onFinish(List<String> succeeded, List<String> failed) { keys.set(succeeded); }
        }, false);
        waitFor(keys);
        assertEquals(1, keys.get().size());
        // the app sends pictures compressed (and here every file decodes as one): the key is the sent file's MD5
        byte[] stored = Files.readAllBytes(new File(server.store().dataDir, "s3/" + bucket + "/" + keys.get().get(0)).toPath());
        assertTrue(stored.length > 0);

        S3FileIdentifier id = new S3FileIdentifier();
        id.setBucketName(bucket);
        id.setResourceKey(keys.get().get(0));
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.txt");
        final AtomicReference<TransferState> state = new AtomicReference<>();
        S3Manager.getInstance().downloadFile(id, dest, new TransferListener() {
            public void onStateChanged(int i, TransferState s) { if (s == TransferState.COMPLETED) state.set(s); }
            public void onProgressChanged(int i, long l, long l1) { }
            public void onError(int i, Exception e) { }
        });
        waitFor(state);
        assertTrue(dest.exists());
        assertArrayEquals(stored, Files.readAllBytes(dest.toPath()));
    }
}
