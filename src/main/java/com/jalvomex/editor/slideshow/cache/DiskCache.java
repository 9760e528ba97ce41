/*
 * Chooses a folder for cached images: "LazyList" on external storage when that is mounted,
 * otherwise the app's cache directory. It creates the folder if needed, and clear deletes the
 * files directly inside it.
 */
package com.jalvomex.editor.slideshow.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskCache {

    private File cacheDir;

    public DiskCache(Context context) {
        // 找一个用来缓存图片的路径
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
        else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

 
    public void clear() {
        File[] files = cacheDir.listFiles();
        // listFiles returns null when the directory cannot be listed, and then nothing is deleted.
        if (files == null)
            return;
        for (File f : files)
            f.delete();
    }

}
