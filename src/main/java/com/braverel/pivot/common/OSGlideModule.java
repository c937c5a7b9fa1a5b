package com.braverel.pivot.common;

import android.content.Context;

import com.braverel.pivot.s3.S3FileIdentifier;
import com.braverel.pivot.s3.S3ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.File;
import java.io.InputStream;

/**
 * Glide setup (declared in the manifest): the disk cache lives in the app's cache directory, and
 * S3FileIdentifier models are loaded through S3ImageLoader.
 */
public class OSGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new DiskCacheFactory(context));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(S3FileIdentifier.class, InputStream.class, new S3ImageLoader.Factory());
    }

    public static class DiskCacheFactory extends DiskLruCacheFactory {
        private static File sCacheDir;

        public DiskCacheFactory(Context context) {
            super(getCacheDir(context).getAbsolutePath(), DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE);
        }

        private static File getCacheDir(Context context) {
            if (sCacheDir == null) {
                sCacheDir = new File(ChooseFile.getCacheDirectory(context), "image_cache");
            }
            return sCacheDir;
        }

        /**
         * @return the bytes the image disk cache takes now
         */
        public static long getCacheSize() {
            long size = 0;
            File[] files = getCacheDir(MyApplication.getContext()).listFiles();
            if (files != null) {
                for (File file : files) {
                    size += file.length();
                }
            }
            return size;
        }
    }
}
