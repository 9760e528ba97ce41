/*
 * Builds animated GIFs in memory with javax.imageio, feeds each one to GifDecoder as an
 * InputStream, and waits on Recorder's latch for the end of parsing. The latch opens when the
 * listener reports frame index -1 or a false status. The tests then check the frame count, the
 * delays in milliseconds, pixel colours, the mapping of interlaced rows, and how a non-GIF input
 * and a truncated file end.
 */
package com.jalvomex.editor.slideshow.gifdecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {

    /** An animated GIF of solid frames in the given RGB colours, each shown for delayCs[i] / 100 s. */
    static byte[] gif(int w, int h, int[] rgb, int[] delayCs, boolean interlaced) throws Exception {
        // The JDK includes a GIF writer. Writing a sequence is what lets several frames go into
        // one file.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < rgb.length; i++) {
                // TYPE_INT_RGB has no alpha, so the decoded pixels are expected to be fully
                // opaque.
                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        // the top-left quarter keeps black, so each frame has two colours
                        image.setRGB(x, y, x < w / 2 && y < h / 2 ? 0 : rgb[i]);
                    }
                }
                // Starts from the writer's default metadata for this image and edits it as a
                // native tree.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                // delayTime is in hundredths of a second. Transparency is off, so every pixel
                // keeps the frame's own colour.
                IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
                gce.setAttribute("disposalMethod", "none");
                gce.setAttribute("userInputFlag", "FALSE");
                gce.setAttribute("transparentColorFlag", "FALSE");
                gce.setAttribute("delayTime", String.valueOf(delayCs[i]));
                gce.setAttribute("transparentColorIndex", "0");
                root.appendChild(gce);
                IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
                // The interlace flag goes on the existing ImageDescriptor node, which decides the
                // order in which the rows are stored.
                descriptor.setAttribute("interlaceFlag", interlaced ? "TRUE" : "FALSE");
                // setFromTree merges the edited tree back into the metadata written with the
                // frame.
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, meta), null);
            }
            writer.endWriteSequence();
        }
        // The image stream was closed by the try block, so the bytes here are complete.
        return bytes.toByteArray();
    }

    private static class Recorder implements GifParseListener {
        final List<Integer> events = new ArrayList<Integer>();
        final CountDownLatch done = new CountDownLatch(1);
        boolean ok = true;

        /**
         * Synchronized because the decoder reports from its own thread after start, while the test
         * reads the fields after await.
         */
        @Override
        public synchronized void onParseResult(boolean parseStatus, int frameIndex) {
            // Once any call reports false, ok stays false.
            ok &= parseStatus;
            events.add(frameIndex);
            // Counts down on the first failure or at the end marker. Later calls are still
            // recorded, but the latch is already open.
            if (!parseStatus || frameIndex == -1) {
                done.countDown();
            }
        }
    }

    @Test
    public void givesEachFrameOfAGifFileWithItsDelay() throws Exception {
        // A 40×30 file of three frames with delays of 20, 50 and 1 hundredths of a second.
        byte[] data = gif(40, 30, new int[]{0xFF0000, 0x00FF00, 0x0000FF}, new int[]{20, 50, 1}, false);
        Recorder recorder = new Recorder();
        GifDecoder decoder = new GifDecoder(new ByteArrayInputStream(data), recorder);
        decoder.start();
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));

        assertTrue(recorder.ok);
        // Each frame is reported by its 1-based count as it is parsed, then -1 marks the end.
        assertEquals("[1, 2, 3, -1]", recorder.events.toString());
        assertEquals(3, decoder.getFrameCount());
        // 20 hundredths become 200 ms and 50 become 500 ms. The third delay, 1, would be 10 ms,
        // which falls under the floor checked below.
        assertEquals(200, decoder.getDelay(0));
        assertEquals(500, decoder.getDelay(1));
        assertEquals("a delay under 20 ms plays at 100 ms", 100, decoder.getDelay(2));
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        for (int i = 0; i < 3; i++) {
            GifFrame frame = decoder.getFrame(i);
            assertEquals(40, frame.bitmap.getWidth());
            assertEquals(30, frame.bitmap.getHeight());
            // (5,5) lies in the black quarter, where x < 20 and y < 15. (30,20) lies outside it
            // and has the frame's colour.
            assertEquals(0xFF000000, frame.bitmap.getPixel(5, 5));
            assertEquals(colours[i], frame.bitmap.getPixel(30, 20));
        }
    }

    @Test
    public void readsInterlacedRowsInTheirPlace() throws Exception {
        // A 16×16 white frame whose black quarter covers x < 8 and y < 8, so column 2 is black in
        // rows 0–7 only.
        byte[] data = gif(16, 16, new int[]{0xFFFFFF}, new int[]{10}, true);
        Recorder recorder = new Recorder();
        GifDecoder decoder = new GifDecoder(new ByteArrayInputStream(data), recorder);
        decoder.start();
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        for (int y = 0; y < 16; y++) {
            int expected = y < 8 ? 0xFF000000 : 0xFFFFFFFF;
            assertEquals("row " + y, expected, decoder.getFrame(0).bitmap.getPixel(2, y));
        }
        // rows of the four passes: 0,8 | 4,12 | 2,6,10,14 | odd rows
        int[] order = {0, 8, 4, 12, 2, 6, 10, 14, 1, 3, 5, 7, 9, 11, 13, 15};
        for (int n = 0; n < 16; n++) {
            // interlacedRow(n, 16) gives the image row of the n-th stored row. For example, n = 2
            // gives row 4, the first row of the second pass.
            assertEquals(order[n], GifDecoder.interlacedRow(n, 16));
        }
    }

    @Test
    public void reportsDataThatIsNoGif() throws Exception {
        Recorder recorder = new Recorder();
        // The bytes do not start with a GIF header, so the decoder should report failure and keep
        // no frames.
        GifDecoder decoder = new GifDecoder(new ByteArrayInputStream("PNG not a gif".getBytes("UTF-8")), recorder);
        decoder.start();
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertFalse(recorder.ok);
        assertEquals(0, decoder.getFrameCount());
    }

    @Test
    public void aCutFileKeepsTheFramesBeforeTheCut() throws Exception {
        byte[] data = gif(20, 20, new int[]{0xFF0000, 0x00FF00}, new int[]{10, 10}, false);
        // Dropping the last 30 bytes removes the trailer and the end of the second frame's data,
        // so only the first frame is complete.
        byte[] cut = java.util.Arrays.copyOf(data, data.length - 30);
        Recorder recorder = new Recorder();
        GifDecoder decoder = new GifDecoder(new ByteArrayInputStream(cut), recorder);
        decoder.start();
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertFalse(recorder.ok);
        assertEquals(1, decoder.getFrameCount());
    }
}
