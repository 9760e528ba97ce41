package com.jalvomex.editor.slideshow.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.b.a.b.e_2;

import java.io.File;
import java.io.IOException;

public class ImageLoaderHelper {


    public static void initImageLoader(Context context, String cacheFileDir) {
        File cacheDir = com.b.a.c.e.a(context, cacheFileDir);
        e_2.a_2 builder = new e_2.a_2(context);
        // The same value, 4, is passed to both setters.
        builder.b(4);
        builder.a(4);
        try {
            // 5 * 1024 * 1024L = 5,242,880. If this throws IOException, the 2 * 1024 * 1024 =
            // 2,097,152 alternative is used instead.
            builder.a(new com.b.a.a.a.a.a.b_2(cacheDir, new com.b.a.a.a.b.c_2(), 5 * 1024 * 1024L));
        } catch (IOException e) {
            e.printStackTrace();
            // fall back to an in-memory cache when the disk cache cannot be opened
            builder.a(new com.b.a.a.b.a.b_2(2 * 1024 * 1024));
        }
        builder.a(com.b.a.b.a.g.LIFO);
        // 10 * 1000 = 10,000 and 60 * 1000 = 60,000.
        builder.a(new com.b.a.b.d.a_2(context, 10 * 1000, 60 * 1000));
        e_2 config = builder.a();
        com.b.a.b.d_2.a().a(config);
    }

    public static com.b.a.b.c_2 buildDisplayOptions(int loadingResId, boolean cacheOnMem, boolean cacheOnDisk, boolean cone) {
        com.b.a.b.c_2.a_2 builder = new com.b.a.b.c_2.a_2();
        // A loadingResId of 0 skips the three resource setters. Otherwise the same resource is
        // given to all three.
        if (loadingResId != 0)
            return builder.a(loadingResId).b(loadingResId).c(loadingResId).a(cacheOnMem).a(com.b.a.b.a.d_2.EXACTLY).a(Bitmap.Config.RGB_565).c(cacheOnDisk).b(cone).a();
        else
            return builder.a(cacheOnMem).a(com.b.a.b.a.d_2.EXACTLY).a(Bitmap.Config.RGB_565).c(cacheOnDisk).b(cone).a();
    }
}
