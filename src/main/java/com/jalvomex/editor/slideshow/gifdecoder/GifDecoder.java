/*
 * Decoding runs on the thread that start() creates. There, run() calls decode(), which reads the
 * header and global colour table and then walks the blocks until the trailer. readExtension()
 * stores delay, disposal and transparency in fields, and the next readImage() uses them and then
 * resets them. readImage() decodes the pixels with decodeLzw(), paints them onto the shared screen
 * canvas, snapshots it as a frame, tells the listener, and applies the frame's disposal for the
 * next image. Other threads read frames through the synchronized getters while decoding goes on,
 * and stop() sets a flag that decode and the listener calls check.
 */
package com.jalvomex.editor.slideshow.gifdecoder;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF (87a/89a) on its own thread: colour tables, LZW image data, interlacing,
 * transparency and each frame's disposal, giving every frame as a full-size bitmap with its
 * delay. The listener hears of each frame as it is ready and of the end.
 */
public class GifDecoder implements Runnable {

    /**
     * LZW codes grow to 12 bits at most, so the dictionary arrays hold 4096 entries.
     */
    private static final int MAX_CODE_BITS = 12;
    /** Browsers show delays under 20 ms as 100 ms; a delay of 0 means "as fast as sensible". */
    private static final int DEFAULT_DELAY = 100;

    private final InputStream in;
    private final GifParseListener listener;
    private final List<GifFrame> frames = new ArrayList<GifFrame>();
    /**
     * Volatile because stop() runs on a caller's thread while the decoding thread reads the flag.
     */
    private volatile boolean stopped;
    private Thread thread;

    private int width;
    private int height;
    private int[] globalTable;
    private int backgroundIndex;
    /**
     * The canvas of width * height ARGB pixels; it persists between images, so each image paints
     * only its own rectangle over what earlier frames left.
     */
    private int[] screen;
    // graphic control of the next image
    private int delay;
    /**
     * -1 means no transparent index; readImage resets it so one graphic control block affects only
     * the next image.
     */
    private int transparentIndex = -1;
    private int disposal;

    public GifDecoder(InputStream in, GifParseListener listener) {
        this.in = in instanceof BufferedInputStream ? in : new BufferedInputStream(in);
        this.listener = listener;
    }

    public void start() {
        thread = new Thread(this, "GifDecoder");
        thread.start();
    }

    /** Stops decoding; frames decoded so far stay. */
    public void stop() {
        // Only sets the flag: the decode loop sees it between blocks, and run then sends no final
        // result.
        stopped = true;
    }

    /**
     * Synchronized with the add in readImage, so the view can read frames while decoding
     * continues.
     */
    public synchronized int getFrameCount() {
        return frames.size();
    }

    public synchronized GifFrame getFrame(int index) {
        return index >= 0 && index < frames.size() ? frames.get(index) : null;
    }

    /** The frame's delay in milliseconds, 0 for no such frame. */
    public synchronized int getDelay(int index) {
        GifFrame frame = getFrame(index);
        return frame == null ? 0 : frame.delay;
    }

    @Override
    public void run() {
        boolean ok;
        try {
            // Any exception, such as the IOException from a truncated stream, counts as failure
            // even if some frames were decoded.
            ok = decode();
        } catch (Exception e) {
            ok = false;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // closed
            }
        }
        if (stopped) {
            return;
        }
        // Success needs at least one frame; a stream with only a header and trailer reports
        // (false, 0).
        if (ok && getFrameCount() > 0) {
            listener.onParseResult(true, -1);
        } else {
            listener.onParseResult(false, 0);
        }
    }

    private boolean decode() throws IOException {
        StringBuilder sig = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sig.append((char) read());
        }
        // Only the first three signature bytes are checked, so the version part is not looked at.
        if (!sig.toString().startsWith("GIF")) {
            return false;
        }
        width = readShort();
        height = readShort();
        int packed = read();
        backgroundIndex = read();
        read(); // pixel aspect
        // Bit 7 flags a global table and the low three bits give its size as 2 << n entries, e.g.
        // n = 7 gives 256.
        if ((packed & 0x80) != 0) {
            globalTable = readColorTable(2 << (packed & 7));
        }
        if (width <= 0 || height <= 0) {
            return false;
        }
        // One int per screen pixel, e.g. 320 x 240 gives 76800.
        screen = new int[width * height];
        // Dispatches on the GIF block introducer: 0x2C image, 0x21 extension, 0x3B trailer; any
        // other byte ends decoding, successfully only if a frame was already made.
        while (!stopped) {
            int code = read();
            if (code == 0x2C) {
                if (!readImage()) {
                    return false;
                }
            } else if (code == 0x21) {
                readExtension();
            } else if (code == 0x3B) {
                return true;
            } else {
                return getFrameCount() > 0;
            }
        }
        return true;
    }

    private void readExtension() throws IOException {
        int label = read();
        // 0xF9 is the graphic control extension; all other extensions are skipped whole.
        if (label == 0xF9) {
            read(); // block size, 4
            int packed = read();
            // Disposal is in bits 2 to 4 of the packed byte.
            disposal = (packed >> 2) & 7;
            // The delay is in hundredths of a second: 5 gives 50 ms, while 1 gives 10 ms, which
            // becomes 100.
            int d = readShort() * 10;
            delay = d < 20 ? DEFAULT_DELAY : d;
            int t = read();
            // Bit 0 says whether the transparent index byte is valid.
            transparentIndex = (packed & 1) != 0 ? t : -1;
            read(); // terminator
        } else {
            skipBlocks();
        }
    }

    private boolean readImage() throws IOException {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = read();
        boolean interlaced = (packed & 0x40) != 0;
        // A local table applies to this image only; with neither a local nor a global table,
        // decoding fails.
        int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
        if (table == null) {
            return false;
        }
        byte[] pixels = decodeLzw(iw * ih);
        if (pixels == null) {
            return false;
        }
        // Disposal 3 restores the canvas as it was before this image, so it is copied before
        // drawing.
        int[] before = disposal == 3 ? screen.clone() : null;
        for (int row = 0; row < ih; row++) {
            // Stored row n of an interlaced image lands on line interlacedRow(n, ih).
            int line = interlaced ? interlacedRow(row, ih) : row;
            int y = iy + line;
            // Rows and columns outside the screen are clipped.
            if (y >= height) {
                continue;
            }
            for (int col = 0; col < iw; col++) {
                int x = ix + col;
                if (x >= width) {
                    continue;
                }
                int index = pixels[row * iw + col] & 0xFF;
                // Transparent pixels and indices past the table leave the canvas pixel from
                // earlier frames showing.
                if (index == transparentIndex || index >= table.length) {
                    continue;
                }
                screen[y * width + x] = table[index];
            }
        }
        // The frame's bitmap is the whole screen, not just this image's rectangle.
        Bitmap bitmap = Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888);
        int index;
        synchronized (this) {
            // Delay is 0 when no graphic control block came before the image, giving 100 ms.
            frames.add(new GifFrame(bitmap, delay == 0 ? DEFAULT_DELAY : delay));
            // The size after the add makes the index 1-based: the first frame reports 1.
            index = frames.size();
        }
        if (!stopped) {
            listener.onParseResult(true, index);
        }
        // disposal of this frame before the next one is drawn
        if (disposal == 2) {
            int bg = (transparentIndex >= 0 || globalTable == null || backgroundIndex >= globalTable.length)
                    ? 0 : globalTable[backgroundIndex];
            for (int y = iy; y < Math.min(iy + ih, height); y++) {
                for (int x = ix; x < Math.min(ix + iw, width); x++) {
                    screen[y * width + x] = bg;
                }
            }
        } else if (disposal == 3 && before != null) {
            screen = before;
        }
        transparentIndex = -1;
        disposal = 0;
        delay = 0;
        return true;
    }

    /** The line of the image that the n-th stored row of an interlaced image holds. */
    static int interlacedRow(int n, int h) {
        // Traced for h = 10: pass 1 holds (10 + 7) / 8 = 2 rows (0, 8), pass 2 holds 1 (4), pass 3
        // holds 2 (2, 6), and stored rows 5 to 9 map to 1, 3, 5, 7, 9.
        int pass1 = (h + 7) / 8;
        if (n < pass1) {
            return n * 8;
        }
        n -= pass1;
        int pass2 = (h + 3) / 8;
        if (n < pass2) {
            return n * 8 + 4;
        }
        n -= pass2;
        int pass3 = (h + 1) / 4;
        if (n < pass3) {
            return n * 4 + 2;
        }
        n -= pass3;
        return n * 2 + 1;
    }

    /** The colour indices of one image, LZW-decoded from its data sub-blocks. */
    private byte[] decodeLzw(int count) throws IOException {
        int minCodeSize = read();
        // Capping at 11 keeps the starting code size within MAX_CODE_BITS.
        if (minCodeSize < 1 || minCodeSize > 11) {
            return null;
        }
        // All sub-blocks are joined first, so a code can span a block boundary.
        byte[] data = readBlocks();
        byte[] out = new byte[count];
        // For minCodeSize 8: clear is 256, end is 257, the first new code is 258, and codes start
        // 9 bits wide.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        short[] prefix = new short[1 << MAX_CODE_BITS];
        byte[] suffix = new byte[1 << MAX_CODE_BITS];
        byte[] stack = new byte[(1 << MAX_CODE_BITS) + 1];
        // Root codes stand for themselves; a prefix of -1 ends a chain.
        for (int i = 0; i < clear; i++) {
            prefix[i] = -1;
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int next = end + 1;
        int old = -1;
        int first = 0;
        int bits = 0;
        int acc = 0;
        int pos = 0;
        int outPos = 0;
        while (outPos < count) {
            while (bits < codeSize) {
                if (pos >= data.length) {
                    return out; // data ends early: the rest stays index 0
                }
                // Bits are packed least significant first: each new byte goes above the bits
                // already held.
                acc |= (data[pos++] & 0xFF) << bits;
                bits += 8;
            }
            int code = acc & ((1 << codeSize) - 1);
            acc >>>= codeSize;
            bits -= codeSize;
            // Clear resets the dictionary and the code width, and the next code is handled as a
            // first code.
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = end + 1;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            // A first code is emitted directly and must be a root.
            if (old == -1) {
                if (code >= clear) {
                    return null;
                }
                out[outPos++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            int in = code;
            int top = 0;
            // A code equal to next is the case where the string is the previous string plus its
            // own first character, so first is pushed and old is expanded.
            if (code >= next) {
                if (code > next) {
                    return null;
                }
                stack[top++] = (byte) first;
                code = old;
            }
            // Walks the prefix chain, pushing suffixes in reverse order; the stack holds the
            // longest chain plus the extra character.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;
            // Once 4096 entries exist, no more are added and the width stays at 12 until a clear.
            if (next < (1 << MAX_CODE_BITS)) {
                prefix[next] = (short) old;
                suffix[next] = (byte) first;
                next++;
                // The width grows when next reaches 2^codeSize, e.g. 9 bits become 10 when next
                // reaches 512.
                if (next == (1 << codeSize) && codeSize < MAX_CODE_BITS) {
                    codeSize++;
                }
            }
            old = in;
            // Pops the string in order; characters past count are dropped.
            while (top > 0 && outPos < count) {
                out[outPos++] = stack[--top];
            }
        }
        return out;
    }

    private int[] readColorTable(int n) throws IOException {
        int[] table = new int[n];
        for (int i = 0; i < n; i++) {
            int r = read(), g = read(), b = read();
            // Packs each RGB triple as opaque ARGB.
            table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return table;
    }

    private byte[] readBlocks() throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int size;
        // Each sub-block is a size byte followed by that many bytes, and size 0 ends the chain.
        while ((size = read()) > 0) {
            byte[] block = new byte[size];
            int got = 0;
            while (got < size) {
                // A single read may return fewer bytes than asked for, so it loops.
                int n = in.read(block, got, size - got);
                if (n < 0) {
                    throw new IOException("GIF ends inside a block");
                }
                got += n;
            }
            out.write(block);
        }
        return out.toByteArray();
    }

    private void skipBlocks() throws IOException {
        readBlocks();
    }

    private int read() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("GIF ends early");
        }
        return b;
    }

    private int readShort() throws IOException {
        // Little-endian 16-bit value.
        return read() | (read() << 8);
    }
}
