/*
 * Decodes the whole input image and builds a layout in code, with the crop view above a Crop
 * button; the button crops the chosen rectangle and writes it to the output Uri. The caller gets
 * RESULT_OK with the output Uri, or RESULT_ERROR with the Throwable through finishWithError when
 * reading, decoding, cropping or writing fails. CropView keeps the frame in image pixels, so the
 * result does not depend on screen size; cropAndFinish reads it through getCropRect.
 */
package com.jalvomex.editor.slideshow.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvomex.editor.slideshow.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen that {@link UCrop} opens: the image with a frame whose corners the user drags;
 * "Crop" writes the framed part to the output Uri in the asked format and quality.
 */
public class UCropActivity extends Activity {

    private Bitmap source;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        // The try block closes the stream; any failure to open or read ends the screen with that
        // error.
        try (InputStream in = getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        // decodeStream gives null when the data is not an image it can read, so that case is
        // turned into an error as well.
        if (source == null) {
            finishWithError(new IllegalArgumentException("Cannot read the image " + input));
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropView(this, source);
        // Height 0 with weight 1 lets the crop view take all the space the button leaves.
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText(R.string.ucrop_crop);
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });
        root.addView(crop);
        setContentView(root);
    }

    void cropAndFinish() {
        Intent data = getIntent();
        Uri output = data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        String format = data.getStringExtra(UCrop.EXTRA_FORMAT);
        // 90 and JPEG are used when no Options were given, the same defaults Options has.
        int quality = data.getIntExtra(UCrop.EXTRA_QUALITY, 90);
        Rect r = cropView.getCropRect();
        // File Uris are written straight to their path; any other scheme goes through the content
        // resolver.
        try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                : getContentResolver().openOutputStream(output)) {
            Bitmap cropped = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
            // The format travels as the enum name that UCrop.Options stores, so valueOf turns it
            // back into the enum.
            cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), quality, out);
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        // The output Uri is sent back so that UCrop.getOutput can read it from the result.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    private void finishWithError(Throwable error) {
        // A Throwable is Serializable, which is how UCrop.getError reads it back.
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }

    /** Shows the image fitted in the view with a crop frame; a corner follows the finger. */
    static class CropView extends View {
        private final Bitmap bitmap;
        /** Crop frame in image pixels. */
        private final RectF crop;
        /**
         * Where the fitted image lies in view pixels. It is set only in onDraw, so it stays empty
         * until the first draw.
         */
        private final RectF shown = new RectF();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Index of the dragged corner: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1
         * none.
         */
        private int corner = -1;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            // The frame starts as the whole image.
            crop = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.WHITE);
        }

        Rect getCropRect() {
            Rect r = new Rect();
            crop.round(r);
            // Rounding can reach past the image, so the rectangle is clipped to it before
            // createBitmap uses it.
            r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return r;
        }

        private float scale() {
            // Equal to the fit factor of the last draw, since shown was built from it.
            return shown.width() / bitmap.getWidth();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Example: a 1000x800 view and a 2000x1000 image give s = min(0.5, 0.8) = 0.5, so the
            // picture is 1000x500 and placed from y 150.
            float s = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            float w = bitmap.getWidth() * s, h = bitmap.getHeight() * s;
            shown.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            canvas.drawBitmap(bitmap, null, shown, null);
            canvas.drawRect(shown.left + crop.left * s, shown.top + crop.top * s,
                    shown.left + crop.right * s, shown.top + crop.bottom * s, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Before the first draw the scale is zero, so touches are taken and ignored.
            if (shown.isEmpty()) {
                return true;
            }
            // This is the touch point in image pixels: with s 0.5 and shown.left 0, view x 300 is
            // image x 600.
            float x = (event.getX() - shown.left) / scale();
            float y = (event.getY() - shown.top) / scale();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
                corner = -1;
                // The grab radius is 48 view pixels turned into image pixels (96 at scale 0.5);
                // the nearest corner inside it wins.
                float best = 48 / scale();
                for (int i = 0; i < 4; i++) {
                    float d = (float) Math.hypot(corners[i][0] - x, corners[i][1] - y);
                    if (d < best) {
                        best = d;
                        corner = i;
                    }
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && corner >= 0) {
                // Each moved edge is kept inside the image and at least 16 image pixels from the
                // opposite edge, so the frame never flips or collapses.
                float min = 16;
                x = Math.max(0, Math.min(bitmap.getWidth(), x));
                y = Math.max(0, Math.min(bitmap.getHeight(), y));
                if (corner == 0 || corner == 3) crop.left = Math.min(x, crop.right - min);
                if (corner == 1 || corner == 2) crop.right = Math.max(x, crop.left + min);
                if (corner == 0 || corner == 1) crop.top = Math.min(y, crop.bottom - min);
                if (corner == 2 || corner == 3) crop.bottom = Math.max(y, crop.top + min);
                invalidate();
            }
            // Always consuming the event keeps the gesture coming to this view, so later moves
            // arrive.
            return true;
        }
    }
}
