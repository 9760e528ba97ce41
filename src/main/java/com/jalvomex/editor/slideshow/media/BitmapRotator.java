package com.jalvomex.editor.slideshow.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

/**
 * Turns bitmaps by a clip's rotation and reads the size, rotation and length of image and video
 * files; also the blur and colour change of a preview's background.
 */
public class BitmapRotator {

    /** The bitmap turned clockwise by degrees (0 gives it back); the source is recycled if asked. */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap, boolean recycle) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (recycle && out != bitmap) {
            bitmap.recycle();
        }
        return out;
    }

    /** Shows the image view's picture turned by degrees. */
    public static void applyRotation(int degrees, ImageView view) {
        view.setRotation(degrees);
    }

    /** The clockwise rotation an image's EXIF data asks for, 0 when it has none. */
    public static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** {width, height} of an image file, {0, 0} when it can't be read. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /** {width, height, rotation} of an image file. */
    public static int[] getImageInfo(String path) {
        int[] size = getImageSize(path);
        return new int[]{size[0], size[1], readRotation(path)};
    }

    private static String videoMeta(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // released
            }
        }
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** {width, height} of a video file, {0, 0} when it can't be read. */
    public static int[] getVideoWidthHeight(String path) {
        return new int[]{toInt(videoMeta(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                toInt(videoMeta(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))};
    }

    /** The length of a video or audio file in milliseconds, 0 when it can't be read. */
    public static int getDuration(String path) {
        return toInt(videoMeta(path, MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    /** A box blur of the given radius. */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius, boolean recycle) {
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    int yy = y + dy;
                    if (yy < 0 || yy >= h) {
                        continue;
                    }
                    for (int dx = -radius; dx <= radius; dx++) {
                        int xx = x + dx;
                        if (xx < 0 || xx >= w) {
                            continue;
                        }
                        int c = src[yy * w + xx];
                        a += c >>> 24;
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                        n++;
                    }
                }
                dst[y * w + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        Bitmap out = Bitmap.createBitmap(dst, w, h, Bitmap.Config.ARGB_8888);
        if (recycle) {
            bitmap.recycle();
        }
        return out;
    }

    /**
     * Changes saturation (1 keeps it), contrast (1 keeps it), brightness (1 keeps it) and hue
     * (degrees).
     */
    public static Bitmap adjustBitmap(Bitmap bitmap, float saturation, float contrast, float brightness,
                                      float hue, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        ColorMatrix scale = new ColorMatrix();
        float s = contrast * brightness;
        scale.setScale(s, s, s, 1);
        matrix.postConcat(scale);
        if (hue != 0) {
            ColorMatrix rotate = new ColorMatrix();
            rotate.setRotate(0, hue);
            matrix.postConcat(rotate);
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        if (recycle) {
            bitmap.recycle();
        }
        return out;
    }
}
