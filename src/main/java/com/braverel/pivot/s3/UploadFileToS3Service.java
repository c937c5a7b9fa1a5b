/*
 * Uploads one or more local files to the S3 bucket through TransferUtility, naming each object
 * after the MD5 of the bytes sent. Images can be recompressed into a temporary JPEG first, and
 * that copy is deleted once its transfer ends. upload() starts up to getParallelSize() transfers
 * on a single-thread executor, and each transfer that ends through finishUploadFile starts the
 * next file from the shared index. All counters and result lists are changed under the service's
 * monitor. Listeners get progress and per-file events, plus one onFinish call once all files have
 * finished or a cancel has drained the running transfers.
 */
package com.braverel.pivot.s3;

import android.graphics.Bitmap;
import android.net.Uri;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.PicturesUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.ui.common.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传文件到亚马逊S3
 */
public class UploadFileToS3Service extends S3Service {
    /**
     * The caller's list itself when the list constructor is used, so getUploadFiles returns that
     * same object.
     */
    private List<String> mUploadFiles;
    /**
     * Index of the next file nextFile hands out; it moves only forward.
     */
    private int mCurrentUploadIndex;
    private List<FileUploadListener> mFileUploadListeners;
    private List<String> mUploadedFileResourceKeys;
    private List<String> mFailedFiles;
    /**
     * Counts transfers that completed or failed, not canceled ones; reaching mUploadFiles.size()
     * triggers onFinish.
     */
    private int mFinishedCount;
    private boolean compressImage = true;

    /**
     * A single thread, so the initial batch and each refill run one at a time, never alongside
     * each other.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Used with this constructor, compressImage keeps its default of true.
     */
    public UploadFileToS3Service(String uploadFile, String prefix, TransferUtility transferUtility,
            FileUploadListener fileUploadListener) {
        super(prefix, transferUtility);
        mUploadFiles = new ArrayList<>();
        mUploadFiles.add(uploadFile);
        init(fileUploadListener);
    }
    
    public UploadFileToS3Service(List<String> uploadFiles,
            String prefix,
            TransferUtility transferUtility,
            FileUploadListener fileUploadListener,
            boolean compressImage) {
        super(prefix, transferUtility);
        mUploadFiles = uploadFiles;
        init(fileUploadListener);
        this.compressImage = compressImage;
    }
    

    /**
     * Throws IllegalStateException when no bitmap can be loaded; uploadFile catches it as a
     * RuntimeException and records the file as failed.
     */
    public static File compressImage(File imageFile) {
        if (imageFile == null) {
            return null;
        }
        Uri imageUri = Uri.fromFile(imageFile);
        Bitmap bitmap = PicturesUtil.loadCompressedPicture(MyApplication.getContext(),
                imageUri,
                1280,
                true
        );
        if (bitmap == null) {
            throw new IllegalStateException("Can't get image from URI:" + imageUri.toString());
        }
        return writeCompressedImageToTempFile(bitmap);
    }

    /**
     * Single bookkeeping point for the end of every transfer. It is synchronized so that counters,
     * result lists and the refill of a free slot are not interleaved between callbacks of parallel
     * transfers. isNoMoreUpload is true only for CANCELED.
     */
    private synchronized void finishUploadFile(String filePath,
            String key,
            int observerId,
            boolean isNoMoreUpload,
            boolean isSuccessful,
            Exception ex) {

        removeInProgressObserverId(observerId);
        removeTransferObserver(observerId);

        // Cancel path: the file counts as failed, but onFinish waits until no other transfer is
        // still running.
        if (isNoMoreUpload) { // 没有更多的文件需要上传
            mFailedFiles.add(filePath);
            if (!hasInProgressTask()) {
                if (mCurrentUploadIndex < mUploadFiles.size()) {
                    // Files never handed out are also reported as failed. For example, with 5
                    // files, an index of 3 and a cancel, files 3 and 4 are added.
                    mFailedFiles.addAll(mUploadFiles.subList(mCurrentUploadIndex,
                            mUploadFiles.size()));
                }

                if (mFileUploadListeners != null) {
                    for (FileUploadListener listener : mFileUploadListeners) {
                        listener.onFinish(mUploadedFileResourceKeys, mFailedFiles);
                    }
                }
            }
        } else {
            mFinishedCount++;
            if (!isSuccessful) {
                mFailedFiles.add(filePath);
                OSLog.i("The file " + filePath + " is not uploaded.", ex);
            } else {
                mUploadedFileResourceKeys.add(key);
            }

            // This is the last file, so each listener gets its per-file event and then onFinish,
            // in that order.
            if (mFinishedCount == mUploadFiles.size()) {
                if (mFileUploadListeners != null) {
                    for (FileUploadListener listener : mFileUploadListeners) {
                        listener.onFinishUploadFile(filePath, isSuccessful, ex);
                        listener.onFinish(mUploadedFileResourceKeys, mFailedFiles);
                    }
                }
            } else {
                if (mFileUploadListeners != null) {
                    for (FileUploadListener listener : mFileUploadListeners) {
                        listener.onFinishUploadFile(filePath, isSuccessful, ex);
                    }
                }
                // The next file is started on the executor rather than in this callback, and under
                // the service's lock, so that taking the index and starting the transfer form one
                // step.
                executorService.submit(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (UploadFileToS3Service.this) {
                            String file = nextFile();
                            uploadFile(file);
                        }

                    }
                });
            }
        }
    }

    /**
     * Returns null if the path is not a regular file or reading fails. The name is the digest
     * written as a positive hex number, so leading zero digits are dropped and it can be shorter
     * than 32 characters.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 makes the digest bytes read as a non-negative number, so the name carries no
        // minus sign.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16) + ".jpeg";
    }

    /**
     * Same as getFileMD5, but ends the name with ".mp4".
     */
    public static String getFileMD5ByVideo(File file) {
        if (!file.isFile()) {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16) + ".mp4";
    }

    /**
     * Files with identical content get the same key, so uploading them again targets the same
     * object.
     */
    private String getKeyOfFile(File file){
        if(Utils.isMediaP4Document(Uri.fromFile(file))){
            return getFileMD5ByVideo(file);
        }else {
            return getFileMD5(file);
        }
    }
    /**
     * A null listener is ignored, leaving the listener list empty.
     */
    private void init(FileUploadListener fileUploadListener) {
        mCurrentUploadIndex = 0;
        mFailedFiles = new ArrayList<>();
        mFileUploadListeners = new ArrayList<>();
        mUploadedFileResourceKeys = new ArrayList<>();
        mFinishedCount = 0;
        if (fileUploadListener != null) {
            mFileUploadListeners.add(fileUploadListener);
        }

    }

    /**
     * Returns null once every file has been handed out.
     */
    private synchronized String nextFile() {
        String fileName = null;
        if (mCurrentUploadIndex < mUploadFiles.size()) {
            fileName = mUploadFiles.get(mCurrentUploadIndex);
            mCurrentUploadIndex++;
        }

        return fileName;
    }

    /**
     * Returns false without starting anything when the path is empty or the service is canceled or
     * paused. upload() uses that false to stop its loop.
     */
    private synchronized boolean uploadFile(String filePath) {
        boolean success = false;
        if (!StrUtil.isEmpty(filePath) && !isCanceled() && !isPaused()) {
            success = true;
            OSTransferListener transferListener = new OSTransferListener(filePath);
            File temporaryFile = new File(filePath);
            if(PicturesUtil.isImage(temporaryFile)) {
                if(compressImage){
                    try {
                        temporaryFile = compressImage(temporaryFile);
                    } catch (RuntimeException e) {
                        // A compression failure is recorded as a finished, failed file with
                        // observer id -1. The method still returns true, so upload() counts it as
                        // a started task.
                        finishUploadFile(filePath, null, -1, false, false, e);
                        return success;
                    }
                }

                // Only images register a temp file, so a non-image original is never deleted by
                // the listener.
                transferListener.setTempFile(temporaryFile);
            }
            // The key is computed from the file actually sent, which is the compressed copy when
            // compression ran.
            transferListener.setUploadFileKey(getKeyOfFile(temporaryFile));
            TransferObserver observer = mTransferUtility.upload(getBucketName(),
                    transferListener.getUploadFileKey(),
                    temporaryFile, new ObjectMetadata(), null, transferListener);
            // Tracking the id lets finishUploadFile remove it later and lets hasInProgressTask see
            // running transfers.
            addInProgressObserveId(observer.getId());
            addTransferObserver(observer);
        }
        return success;
    }

    public static File writeCompressedImageToTempFile(Bitmap bitmap) {
        File result = null;
        FileOutputStream stream = null;
        try {
            File temporaryDir = ChooseFile.getTemporaryDirectory(MyApplication.getContext());
            // The file takes its name from the current time, ending in ".png", although the bytes
            // written are JPEG.
            result = new File(temporaryDir.getPath(), System.currentTimeMillis() + ".png");
            result.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The whole image is encoded in memory at quality 50 before any byte is written to
            // disk.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            byte[] bitmapdata = bos.toByteArray();
            stream = new FileOutputStream(result);
            stream.write(bitmapdata);
        } catch (IOException e) {
            // After the error is logged the File is still returned. The result is null only when
            // the failure came before the File was created.
            OSLog.i("Write compress image to file error", e);
        } finally {
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (Exception e) {
                    OSLog.i("error occurred when close stream.", e);
                }
            }
        }

        return result;
    }

    /**
     * 增加文件上传监听
     */
    public synchronized void addUploadFileListener(FileUploadListener listener) {
        if (listener != null) {
            // Once every file has finished, a late listener is answered at once with the final
            // lists instead of being stored. An empty file list takes this branch straight away.
            if (mFinishedCount == mUploadFiles.size()) {
                listener.onFinish(mUploadedFileResourceKeys, mFailedFiles);
            } else {
                mFileUploadListeners.add(listener);
            }
        }
    }

    /**
     * 返回正在上传的文件
     */
    public String getCurrentUploadingFile() {
        if (mUploadFiles == null || mUploadFiles.isEmpty()) {
            return null;
        }

        // Points at the file handed out most recently. For example, with 3 files an index of 0 or
        // 1 gives file 0, an index of 2 gives file 1, and an index of 3 gives the last file.
        return mCurrentUploadIndex >= mUploadFiles.size()? mUploadFiles
                .get(mUploadFiles.size() - 1) : mUploadFiles.get(Math.max(mCurrentUploadIndex - 1, 0));
    }

    public List<FileUploadListener> getFileUploadListeners() {
        return mFileUploadListeners;
    }

    public List<String> getUploadFiles() {
        return mUploadFiles;
    }

    /**
     * 移除文件上传监听
     */
    public synchronized void removeUploadFileListener(FileUploadListener listener) {
        if (listener != null) {
            mFileUploadListeners.remove(listener);
        }
    }

    /**
     * 上传文件
     */
    public void upload() {
        // Returns at once. The work runs on the executor thread, and later files are started by
        // finishUploadFile as transfers end.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                int taskAmount = 0;
                boolean success = true;
                // Stops at the parallel limit or at the first uploadFile that starts nothing, such
                // as when the files run out or the service is canceled.
                while (taskAmount < getParallelSize() && success) {
                    synchronized (UploadFileToS3Service.this) {
                        String filePath = nextFile();
                        success = uploadFile(filePath);
                        if(success){
                            taskAmount ++;
                        }

                    }
                }
            }
        });
    }

    /**
     * One instance per file, carrying that file's original path, its optional temp copy and its S3
     * key into the transfer callbacks.
     */
    private class OSTransferListener implements TransferListener {
        private String mFilePath;
        private File mTempFile;
        private String mUploadKey;

        OSTransferListener(String filePath) {
            mFilePath = filePath;
        }

        private void deleteTemporaryFile() {
            if (mTempFile != null) {
                mTempFile.delete();
            }
        }

        public String getUploadFileKey() {
            return mUploadKey;
        }

        @Override
        public void onError(int id, Exception ex) {
            // Bookkeeping runs before the temp file is deleted, and this path counts toward
            // mFinishedCount just as a completion does.
            finishUploadFile(mFilePath, mUploadKey,  id, false, false, ex);
            deleteTemporaryFile();
            OSLog.i("Error occurred when upload image:" + mFilePath, ex);
        }

        @Override
        public void onProgressChanged(int i, long bytesCurrent, long bytesTotal) {
            if (mFileUploadListeners != null) {
                for (FileUploadListener listener : mFileUploadListeners) {
                    listener.onProgressChanged(mFilePath, bytesCurrent, bytesTotal);
                }
            }
            OSLog.d("Upload progress changed " + bytesCurrent + "/" + bytesTotal);
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            switch (state) {
                // IN_PROGRESS can be reported more than once for a transfer, and each report calls
                // onStartUploadFile again.
                case IN_PROGRESS:
                    if (mFileUploadListeners != null) {
                        for (FileUploadListener listener : mFileUploadListeners) {
                            listener.onStartUploadFile(mFilePath);
                        }
                    }
                    break;
                case COMPLETED:
                    finishUploadFile(mFilePath, mUploadKey,  id, false, true, null);
                    deleteTemporaryFile();
                    break;
                case CANCELED:
                    // Only CANCELED passes isNoMoreUpload as true, so no replacement transfer is
                    // started.
                    finishUploadFile(mFilePath, mUploadKey,  id, true, false, null);
                    deleteTemporaryFile();
                    break;
                // PENDING_CANCEL is ignored here; the bookkeeping waits for the CANCELED state
                // that follows.
                case PENDING_CANCEL:
                default:
                    break;
            }
            OSLog.d("Upload state change to " + state.toString());
        }

        public void setTempFile(File tempFile) {
            mTempFile = tempFile;
        }

        /**
         * Must be set before mTransferUtility.upload, which reads the key through
         * getUploadFileKey.
         */
        public void setUploadFileKey(String fileKey) {
            mUploadKey = fileKey;
        }
    }
}
