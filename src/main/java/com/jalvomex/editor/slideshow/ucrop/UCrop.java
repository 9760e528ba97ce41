package com.jalvomex.editor.slideshow.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Starts the image crop screen ({@link UCropActivity}) for a source image and an output file and
 * reads its result: RESULT_OK with the output Uri, or {@link #RESULT_ERROR} with the error.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.jalvomex.editor.slideshow.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.jalvomex.editor.slideshow.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.jalvomex.editor.slideshow.ucrop.Error";
    static final String EXTRA_FORMAT = "com.jalvomex.editor.slideshow.ucrop.CompressionFormat";
    static final String EXTRA_QUALITY = "com.jalvomex.editor.slideshow.ucrop.CompressionQuality";

    /** How the cropped image is written. */
    public static class Options {
        private Bitmap.CompressFormat compressionFormat = Bitmap.CompressFormat.JPEG;
        private int compressionQuality = 90;

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            compressionFormat = format;
        }

        public void setCompressionQuality(int quality) {
            compressionQuality = quality;
        }
    }

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        intent.putExtra(EXTRA_FORMAT, options.compressionFormat.name());
        intent.putExtra(EXTRA_QUALITY, options.compressionQuality);
        return this;
    }

    /** Opens the crop screen; the result comes back to the activity under {@link #REQUEST_CROP}. */
    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result == null ? null : (Uri) result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return result == null ? null : (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
