/*
 * Sets up the Universal Image Loader singleton and builds display options for requests.
 * initImageLoader must run before the loader is used; buildDisplayOptions can be called at any
 * time.
 */
package com.jalvomex.editor.slideshow.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class ImageLoaderHelper {


    public static void initImageLoader(Context context, String cacheFileDir) {
        // The cache directory is named by cacheFileDir, under the app's own cache location from
        // StorageUtils.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, cacheFileDir);
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPoolSize(4);
        builder.threadPriority(4);
        try {
            // LRU disk cache capped at 5 * 1024 * 1024 = 5,242,880 bytes, with MD5 hashes of the
            // image URIs as file names.
            builder.diskCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 5 * 1024 * 1024L));
        } catch (IOException e) {
            e.printStackTrace();
            // fall back to an in-memory cache when the disk cache cannot be opened
            builder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        }
        // LIFO makes the most recently queued request load first.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Connect timeout 10,000 ms and read timeout 60,000 ms.
        builder.imageDownloader(new BaseImageDownloader(context, 10 * 1000, 60 * 1000));
        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }

    public static DisplayImageOptions buildDisplayOptions(int loadingResId, boolean cacheOnMem, boolean cacheOnDisk, boolean cone) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // A non-zero loadingResId is shown while loading, for an empty URI and on failure; 0 means
        // no placeholder. Both branches decode to RGB_565, two bytes per pixel, scaled exactly,
        // and cone sets whether EXIF data is considered.
        if (loadingResId != 0)
            return builder.showImageOnLoading(loadingResId).showImageForEmptyUri(loadingResId).showImageOnFail(loadingResId).cacheInMemory(cacheOnMem).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(cacheOnDisk).considerExifParams(cone).build();
        else
            return builder.cacheInMemory(cacheOnMem).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(cacheOnDisk).considerExifParams(cone).build();
    }
}
