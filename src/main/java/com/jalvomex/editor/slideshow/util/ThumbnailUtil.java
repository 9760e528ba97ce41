package com.jalvomex.editor.slideshow.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

/** Small pictures of images and of video frames, scaled to fit a width and height. */
public class ThumbnailUtil {

    /** The first frame of a video, scaled to the size; null when it can't be read. */
    public static Bitmap createVideoThumbnail(String path, int width, int height) {
        return getVideoThumbnail(path, 0, width, height);
    }

    /** The frame at timeMs of a video, scaled to the size; null when it can't be read. */
    public static Bitmap getVideoThumbnail(String path, int timeMs, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            retriever.setDataSource(path);
            frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            frame = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // released
            }
        }
        if (frame == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * An image decoded at a sample size that fits the size; crop cuts it to exactly width x
     * height, otherwise it keeps its aspect within the size.
     */
    public static Bitmap getImageThumbnail(String path, int width, int height, boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0 || width <= 0 || height <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        if (crop) {
            return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap out = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (out != bitmap) {
            bitmap.recycle();
        }
        return out;
    }
}
