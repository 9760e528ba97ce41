/*
 * Fills a GifInfo with frames decoded from a raw resource or a file, acting as the listener of a
 * GifDecoder. Each load stops any previous decoder before starting a new one on the given stream.
 * The decoder reports back through onParseResult, which appends frames, sums their delays and
 * marks the sticker ended when decoding finishes or fails. The sticker's frame list is cleared
 * only in the constructor, so a second load into the same loader adds to the frames already
 * collected.
 */
package com.jalvomex.editor.slideshow.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalvomex.editor.slideshow.gifdecoder.GifDecoder;
import com.jalvomex.editor.slideshow.gifdecoder.GifFrame;
import com.jalvomex.editor.slideshow.gifdecoder.GifParseListener;
import com.jalvomex.editor.slideshow.gif.GifInfo;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.io.FileInputStream;
import java.io.InputStream;

public class GifStickerLoader implements GifParseListener {

    GifInfo sticker;
    private Context context;
    private GifDecoder decoder = null;

    public GifStickerLoader(Context context, GifInfo sticker) {
        this.context = context;
        this.sticker = sticker;
        this.sticker.frames.clear();
    }

    public void stopDecoder() {
        if (decoder != null) {
            decoder.stop();
            decoder = null;
        }
    }

    private void decodeStream(InputStream in) {
        stopDecoder();
        decoder = new GifDecoder(in, this);
        decoder.start();
    }

    public void loadGifFromResource(int imageRes) {
        if (context != null) {
            Logger.logInfo(null, "GifStickerUtil setGifImage resId:" + imageRes);
            InputStream in = context.getResources().openRawResource(imageRes);
            decodeStream(in);
        }
    }

    public void loadGifFromPath(String path) {
        if (context != null) {
            try {
                InputStream in = new FileInputStream(path);
                decodeStream(in);
            } catch (Exception e) {
                // A path that cannot be opened is only printed; no decoder is started and the
                // sticker is left as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onParseResult(boolean parseStatus, int frameIndex) {
        Logger.logInfo(null, "GifStickerUtil.parseOk parseStatus:" + parseStatus + " frameIndex:" + frameIndex);
        if (parseStatus) {
            if (decoder != null) {
                int frameCount = decoder.getFrameCount();
                Logger.logInfo(null, "GifStickerUtil.parseOk frameCount:" + frameCount);
                if (sticker != null && frameCount > 0) {
                    // -1 marks the end of decoding: the total frame count is stored in loopCount
                    // and the sticker is flagged valid and ended.
                    if (frameIndex == -1) {
                        sticker.valid = parseStatus;
                        sticker.ended = true;
                        sticker.loopCount = frameCount;
                    } else {
                        // Other indexes are 1-based, so frame n is fetched at n - 1.
                        GifFrame frame = decoder.getFrame(frameIndex - 1);
                        if (frame != null) {
                            if (frame.bitmap != null) {
                                int w = frame.bitmap.getWidth();
                                // Odd-width frames are scaled one pixel narrower, e.g. 101x80
                                // becomes 100x80, and the source bitmap is recycled and replaced
                                // in the frame.
                                if (w % 2 != 0) {
                                    int h = frame.bitmap.getHeight();
                                    Bitmap bp2 = Bitmap.createScaledBitmap(frame.bitmap, w - 1, h, false);
                                    if (!frame.bitmap.isRecycled()) {
                                        frame.bitmap.recycle();
                                    }
                                    frame.bitmap = bp2;
                                    if (bp2 != null) {
                                        Logger.logInfo(null, "GifStickerUtil.parseOk w:" + w + " h:" + h + " w2:" + bp2.getWidth() + " h2:" + bp2.getHeight());
                                    }
                                }
                            }
                            sticker.frames.add(frame);
                            // frameCount accumulates the frame delays rather than counting frames.
                            sticker.frameCount += decoder.getDelay(frameIndex - 1);

                        }
                    }
                }
            }
        } else {
            // A failed parse ends the sticker as invalid and stops the decoder.
            sticker.valid = parseStatus;
            sticker.ended = true;
            stopDecoder();
        }
    }
}
