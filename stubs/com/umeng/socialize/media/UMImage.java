/*
 * Stand-in for the Umeng share SDK's image: the bitmap is written to a PNG file in the app's
 * cache folder, which ShareAction hands on.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class UMImage {
    private File file;

    public UMImage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File out = new File(context.getCacheDir(), "umshare_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                file = out;
            }
        } catch (Exception e) {
            file = null;
        }
    }

    public File getFile() {
        return file;
    }
}
