/*
 * setGifImage builds a decoder whose onParseResult calls come from its thread and are posted to
 * the main thread. There they are dropped if that decoder is no longer current. Once the decoder
 * reports the end, playback runs by nextFrame reposting itself with each frame's delay. release()
 * and detaching from the window cancel the loop.
 */
package com.jalvomex.editor.slideshow.gifdecoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Shows an animated GIF: frames are decoded in the background and played in a loop at their
 * delays. The image type decides what shows while decoding: WAIT_FINISH nothing until all frames
 * are there, SYNC_DECODER each frame as it comes, COVER the first frame until all are there.
 */
public class GifView extends ImageView implements GifParseListener {

    public enum GifImageType {
        WAIT_FINISH, SYNC_DECODER, COVER
    }

    /**
     * Bound to the main looper, because the listener runs on the decoding thread and image changes
     * must happen on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GifDecoder decoder;
    private GifImageType imageType = GifImageType.SYNC_DECODER;
    private int showWidth = -1;
    private int showHeight = -1;
    private boolean finished;
    private int current;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            GifDecoder d = decoder;
            if (d == null || d.getFrameCount() == 0) {
                return;
            }
            // Wraps around, e.g. with 3 frames it shows 0, 1, 2, 0, and so on.
            current = (current + 1) % d.getFrameCount();
            GifFrame frame = d.getFrame(current);
            show(frame);
            handler.postDelayed(this, frame.delay);
        }
    };

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageType(GifImageType type) {
        // Ignored while a decoder is set, so the type cannot change during decoding.
        if (decoder == null) {
            imageType = type;
        }
    }

    /** The size the frames are shown at, in pixels. */
    public void setShowDimension(int width, int height) {
        if (width > 0 && height > 0) {
            showWidth = width;
            showHeight = height;
        }
    }

    public void setGifImage(InputStream in) {
        // Cancels the previous decoder and its loop before the new one starts.
        release();
        finished = false;
        current = 0;
        decoder = new GifDecoder(in, this);
        decoder.start();
    }

    /** Stops decoding and playing. */
    public void release() {
        handler.removeCallbacks(nextFrame);
        if (decoder != null) {
            decoder.stop();
            // With decoder cleared, late callbacks from the old decoder fail the d != decoder
            // check.
            decoder = null;
        }
    }

    private void show(GifFrame frame) {
        if (frame == null || frame.bitmap == null) {
            return;
        }
        Bitmap bitmap = frame.bitmap;
        if (showWidth > 0) {
            // Scales to a new bitmap each time a frame is shown.
            bitmap = Bitmap.createScaledBitmap(bitmap, showWidth, showHeight, true);
        }
        setImageBitmap(bitmap);
    }

    @Override
    public void onParseResult(final boolean ok, final int frameIndex) {
        // Captured on the calling thread and compared on the main thread to the decoder that is
        // current then.
        final GifDecoder d = decoder;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (d == null || d != decoder || !ok) {
                    return;
                }
                // -1 means all frames are ready: more than one frame starts the loop, while a
                // single frame stays still.
                if (frameIndex == -1) {
                    finished = true;
                    if (d.getFrameCount() > 1) {
                        current = 0;
                        show(d.getFrame(0));
                        handler.postDelayed(nextFrame, d.getDelay(0));
                    } else {
                        show(d.getFrame(0));
                    }
                } else if (!finished) {
                    if (imageType == GifImageType.SYNC_DECODER
                            || (imageType == GifImageType.COVER && frameIndex == 1)) {
                        // frameIndex is 1-based, so the frame at frameIndex - 1 is shown;
                        // WAIT_FINISH shows nothing here.
                        show(d.getFrame(frameIndex - 1));
                    }
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop but not the decoder.
        handler.removeCallbacks(nextFrame);
    }
}
