/*
 * Lets Glide load images stored in S3 by turning an S3FileIdentifier into a stream over a locally
 * downloaded copy. The factory owns a model cache and an in-flight fetcher cache, both shared by
 * every loader it builds. getResourceFetcher canonicalizes the identifier and reuses a registered
 * fetcher or makes a new one. A fetcher's loadData either waits for another fetcher already
 * downloading the same object, or registers itself, starts the download through S3Manager and
 * blocks until its transfer listener reports an end; it then opens the cache file.
 */
package com.braverel.pivot.s3;

import android.content.Context;
import android.util.LruCache;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.braverel.pivot.common.ChooseFile;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.log.OSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class S3ImageLoader implements ModelLoader<S3FileIdentifier, InputStream> {

    private LruCache<S3FileIdentifier, S3ImageFileFetcher> mDownloadingCache;
    private ModelCache<S3FileIdentifier, S3FileIdentifier> modelCache;

    public S3ImageLoader(ModelCache<S3FileIdentifier, S3FileIdentifier> modelCache,
            LruCache<S3FileIdentifier, S3ImageFileFetcher> downloadingCache) {
        mDownloadingCache = downloadingCache;
        this.modelCache = modelCache;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(S3FileIdentifier model, int width, int height) {
        S3FileIdentifier fileIdentifier = model;

        if (modelCache != null) {
            // Sizes are passed as 0, so the canonical instance depends on the identifier alone:
            // the first identifier stored for an object is returned for each later equal one.
            fileIdentifier = modelCache.get(model, 0, 0);
            if (fileIdentifier == null) {
                fileIdentifier = model;
                modelCache.put(model, 0, 0, fileIdentifier);
            }
        }
        // A fetcher still registered for this object is returned as is, instead of a second one
        // being built.
        S3ImageFileFetcher fileFetcher = mDownloadingCache.get(fileIdentifier);
        if (fileFetcher != null) {
            return fileFetcher;
        }
        fileFetcher = new S3ImageFileFetcher(fileIdentifier, mDownloadingCache);
        return fileFetcher;
    }

    private static class S3ImageFileFetcher implements DataFetcher<InputStream> {

        private LruCache<S3FileIdentifier, S3ImageFileFetcher> mDownloadingCache;
        private S3FileIdentifier mFileIdentifier;

        private Object mLock = new Object();
        private volatile boolean mIsFinished = false;
        private File mCacheFile;

        private DownloadFileService mDownloadFileService;

        S3ImageFileFetcher(S3FileIdentifier fileIdentifier, LruCache<S3FileIdentifier, S3ImageFileFetcher> downloadingCache) {
            mDownloadingCache = downloadingCache;
            mFileIdentifier = fileIdentifier;
            genCacheFile();
        }

        private void genCacheFile() {
            if (mFileIdentifier == null) {
                return;
            }

            // Bucket and key are joined with no separator, so bucket "img" and key "a/1.png" give
            // <cache dir>/web_image_cache/imga/1.png; getId uses the same joined string.
            mCacheFile = new File(ChooseFile.getCacheDirectory(MyApplication.getContext()).getAbsolutePath()
                    + "/web_image_cache/" + mFileIdentifier.getBucketName() + mFileIdentifier.getResourceKey());
        }

        private void notifyFinishDownLoad() {
            synchronized (mLock) {
                // Marks the download as ended and wakes this fetcher's own loadData as well as any
                // other fetchers waiting on this lock.
                mIsFinished = true;
                mLock.notifyAll();
            }
        }

        private TransferListener mDownloadListener = new TransferListener() {
            @Override
            public void onError(int id, Exception e) {
                notifyFinishDownLoad();
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onStateChanged(int id, TransferState newState) {
                OSLog.e("change to state:" + newState.toString());
                // Each terminal state releases the waiters, and loadData then opens the cache
                // file; if no file was written, FileInputStream throws FileNotFoundException.
                switch (newState) {
                case CANCELED:
                case FAILED:
                case COMPLETED:
                    notifyFinishDownLoad();
                    break;
                // Waiting for network keeps the wait going until the transfer resumes or ends.
                case WAITING_FOR_NETWORK:
                default:
                    break;
                }
            }
        };

        @Override
        public void cancel() {
            mIsFinished = true;
            mDownloadingCache.remove(mFileIdentifier);
            if (mDownloadFileService != null) {
                mDownloadFileService.cancel();
            }
        }

        @Override
        public void cleanup() {
            mDownloadingCache.remove(mFileIdentifier);
            mIsFinished = true;
        }

        @Override
        public String getId() {
            return mFileIdentifier.getBucketName() + mFileIdentifier.getResourceKey();
        }

        @Override
        public InputStream loadData(Priority priority) throws FileNotFoundException, InterruptedException {
            synchronized (mLock) {

                S3ImageFileFetcher downloading = mDownloadingCache.get(mFileIdentifier);
                if (downloading != null) {
                    // The other fetcher has an equal identifier and so the same cache path.
                    // Waiting on its lock until it finishes lets this fetcher read the file that
                    // fetcher downloaded instead of downloading again.
                    synchronized (downloading.mLock) {
                        if (!downloading.mIsFinished) {// if download is finished, just use it.
                            downloading.mLock.wait();
                        }
                    }
                    return new FileInputStream(mCacheFile);
                }

                mDownloadingCache.put(mFileIdentifier, this);

                // The download starts while mLock is held, so the listener's notify cannot arrive
                // before wait() below releases the lock.
                mDownloadFileService = S3Manager.getInstance().downloadFile(mFileIdentifier, mCacheFile, mDownloadListener);

                mLock.wait();
                // Unregistering once done means a later load for this object starts a fresh
                // download.
                mDownloadingCache.remove(mFileIdentifier);
                return new FileInputStream(mCacheFile);
            }
        }
    }

    public static class Factory implements ModelLoaderFactory<S3FileIdentifier, InputStream> {
        private final ModelCache<S3FileIdentifier, S3FileIdentifier> modelCache = new ModelCache<S3FileIdentifier, S3FileIdentifier>(
                500);
        /**
         * At most 16 fetchers stay registered. LruCache evicts the least recently used beyond
         * that, and an evicted download can no longer be found for sharing.
         */
        private LruCache<S3FileIdentifier, S3ImageLoader.S3ImageFileFetcher> mDownloadingCache = new LruCache<S3FileIdentifier, S3ImageFileFetcher>(
                16);

        @Override
        public ModelLoader<S3FileIdentifier, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new S3ImageLoader(modelCache, mDownloadingCache);
        }

        @Override
        public void teardown() {

        }
    }
}
