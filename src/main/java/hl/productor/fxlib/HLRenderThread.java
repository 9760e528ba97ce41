/*
 * Drives a native graphics device from its own thread. The static block loads MobileFXV2, and run
 * creates the device in the format chosen by BlendFilter.pixelFormat. It then loops through the
 * view's FxRenderer until renderLoopActive goes false, and frees the device at the end. Each pass
 * either idles or draws one frame: in Output mode the frame goes into the view's ByteBuffer
 * without pacing, otherwise to the surface at the view's FPS. setSurface, stopOffline and quit
 * steer the loop through volatile flags, and the static surfaceChanged and lastSurface are shared
 * by every instance.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;
import android.view.Surface;

import com.jalvomex.editor.slideshow.tool.Logger;

import java.nio.ByteBuffer;

public class HLRenderThread implements Runnable {
    String logTag = "HLRenderThread";
    GraphicsView view = null;
    volatile Surface surface = null;
    /**
     * Last size passed to renderer.onSurfaceChanged. Comparing against it makes that callback fire
     * only when the target size changes, and resetting it to 0 forces the next drawn frame to fire
     * it again.
     */
    int viewWidth = 1;
    int viewHeight = 1;
    static int idleSleepMs = 20;

    volatile boolean renderPending = false;
    volatile boolean renderLoopActive = true;
    volatile boolean debugEnabled = false;
    /**
     * Raised by stopOffline and quit. The loop lowers it in its idle branch and after
     * freeGraphics, and that is the acknowledgment those methods wait for.
     */
    volatile boolean exiting = false;
    /**
     * Cleared at the top of each loop pass and set after a frame is drawn; stopOffline polls it to
     * know that a frame has completed.
     */
    volatile boolean frameReady = false;
    /**
     * Set whenever run returns, early or normally; the wait loops in stopOffline and quit stop
     * spinning once it is set.
     */
    volatile boolean threadEnded = false;
    /**
     * Static, so setSurface on any instance or markSurfaceChanged flags the change for every
     * render loop.
     */
    static boolean surfaceChanged = false;
    /**
     * Surface the native device was last switched to. run resets it to null, so the first flagged
     * surface always goes through changeSurface.
     */
    static Surface lastSurface = null;

    public static native int detectGraphicsPerformance();

    public native void beginOutput();

    public native void changeSurface(Surface s);

    public native int createGraphicsRGB565();//RGB565

    public native int createGraphicsRGBA8888();//RGBA8888

    public native void endOutput();

    public native void freeGraphics();

    public native void makeCurrent();

    public static native int queryValue(int siQueryFlag_);

    public native void resize(int width, int height);

    public native void setMode(int mode);

    public native void setOutputBuffer(ByteBuffer buf);

    public native void swapBuffers();

    static {
        Logger.logInfo("HLRenderThread", "Load OpenGLES2 lib");
        System.loadLibrary("MobileFXV2");
    }

    public HLRenderThread(GraphicsView view) {
        super();
        this.view = view;
    }

    public void setView(GraphicsView view) {
        Logger.logInfo(logTag, "setView = " + view);
        this.view = view;
    }

    private void resetSizes() {
        viewWidth = 0;
        viewHeight = 0;
    }

    /**
     * Blocks the caller until the loop parks in its idle branch. That branch is what clears
     * exiting, so unless run has ended, this returns only after the loop has seen surface == null.
     */
    public void stopOffline() {
        // wait for the render loop to finish a frame
        while (true) {
            // Also stops waiting when run has ended or the view is gone or already rendering,
            // because the loop then never sets frameReady.
            if (frameReady || threadEnded || view == null || view.isRendering()) {
                break;
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Clearing surface and raising exiting together send the loop into its idle branch, which
        // clears exiting again. Each spin calls setMode(999) and clears surface again until that
        // happens or run has ended.
        surface = null;
        exiting = true;
        Logger.logInfo(logTag, "Beging offline.");
        while (exiting && !threadEnded) {
            setMode(999);
            surface = null;
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Zeroing the sizes makes the next drawn frame call onSurfaceChanged again.
        resetSizes();
        Logger.logInfo(logTag, "offline quit.");
    }

    /**
     * Lowering renderLoopActive ends the loop after its current pass. The wait ends when exiting
     * is cleared or threadEnded is set, and an idle pass can clear exiting before freeGraphics has
     * run.
     */
    public void quit() {
        exiting = true;
        renderLoopActive = false;
        Logger.logInfo(logTag, "Beging quit.");
        while (exiting && !threadEnded) {
            setMode(999);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Logger.logInfo(logTag, "End quit.");
    }

    //--------------------------------------------------
    public void setSurface(Surface s) {
        // Stores the surface and flags a change. The loop calls changeSurface only when the
        // surface differs from lastSurface, and a null surface just sends the loop idle.
        surface = s;
        surfaceChanged = true;
    }

    public static void clearLastSurface() {
        HLRenderThread.lastSurface = null;
    }

    public static void markSurfaceChanged() {
        surfaceChanged = true;
    }

    @Override
    public void run() {
        Logger.logInfo(logTag, "start render---------------------------------------");
        threadEnded = false;
        if (view == null) {
            Logger.logError(logTag, "view is null!!!");
            threadEnded = true;
            return;
        }
        if (surface == null) {
            Logger.logError(logTag, "surface is null!!!");
            threadEnded = true;
            return;
        }

        // Each early return sets threadEnded first, so callers waiting in stopOffline or quit stop
        // spinning.
        FxRenderer renderer = ((FxRenderer) view.getRenderer());
        if (renderer == null) {
            Logger.logError(logTag, "renderer of view is null!!!");
            threadEnded = true;
            return;
        }

        int ret = 0;
        // Values 1 and 2 select the native device format, and a nonzero result from either creator
        // aborts run.
        switch (BlendFilter.pixelFormat) {
            case 1: //RGB565
                ret = createGraphicsRGB565();
                break;
            case 2: //RGBA8888
                ret = createGraphicsRGBA8888();
                break;
        }
        if (ret != 0) {
            Logger.logError(logTag, "to create graphics device is failed!");
            threadEnded = true;
            return;
        }

        lastSurface = null;
        renderer.onSurfaceCreated(null, null);
        viewWidth = 0;
        viewHeight = 0;
        // sameSize counts the clear-and-swap passes at the start of an Output session, up to four
        // for values 0 to 3. resized records that resize has been issued once in that session.
        // Both are reset on any non-Output frame.
        int sameSize = 0;
        int resized = 0;
        while (renderLoopActive) {
            frameReady = false;
            // While there is no surface or view, or the view renders on its own, the loop only idles.
            // Sizes return to 0 so that onSurfaceChanged fires again on the next real frame.
            if (surface == null || view == null || view.isRendering()) {
                try {
                    Thread.sleep(idleSleepMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                exiting = false;
                resetSizes();
                continue;
            }
            // On a new surface the renderer is fetched again from the view and its
            // onSurfaceCreated is called again before drawing.
            if (surfaceChanged && surface != null && surface != lastSurface) {
                Logger.logInfo(logTag, "change surface begin");
                changeSurface(surface);
                lastSurface = surface;
                renderer = (FxRenderer) view.getRenderer();
                renderer.onSurfaceCreated(null, null);
                surfaceChanged = false;
                Logger.logInfo(logTag, "create new surface!");
            }

            boolean outRendering = (renderer.getRenderMode() == RenderMode.Output);
            if (outRendering && sameSize <= 3) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                swapBuffers();
                sameSize++;
            }
            if (outRendering) {
                ByteBuffer outOpenGLBuffer = view.getBuffer();
                setOutputBuffer(outOpenGLBuffer);
                setMode(1);
                int dstWidth = renderer.getOutWidth();
                int dstHeight = renderer.getOutHeight();
                Logger.logInfo(logTag, "resize:" + dstWidth + "x" + dstHeight);
                // resize runs once per Output session and only when both output dimensions are
                // nonzero; a 0 size is retried on later passes.
                if (resized == 0 && dstWidth != 0 && dstHeight != 0) {
                    resize(dstWidth, dstHeight);
                    resized = 1;
                }
            } else {
                // isToBack selects setMode(1) on the on-screen path too; otherwise mode 0 is used.
                if (view.isToBack()) {
                    setMode(1);
                } else {
                    setMode(0);
                }
                sameSize = 0;
                resized = 0;
            }

            // The frame budget in ms is 1000 / fps: 25 fps gives 40 ms, and if drawing took 12 ms
            // the loop sleeps 28 ms. The result is clamped to 1..500, so an fps of 0 gives an
            // infinite budget that casts to Long.MAX_VALUE and still sleeps only 500 ms.
            long millis = 1000;
            float fps = view.getFPS();
            long delta = (long) ((float) millis / fps);
            long start = System.currentTimeMillis();
            makeCurrent();
            if (outRendering) {
                beginOutput();
            }
            // Output mode sizes the renderer by its output dimensions and screen mode by the
            // view's, so switching modes with different sizes triggers onSurfaceChanged.
            if (outRendering) {
                int width = renderer.getOutWidth();
                int height = renderer.getOutHeight();
                if (width != viewWidth || height != viewHeight) {
                    viewWidth = width;
                    viewHeight = height;
                    renderer.onSurfaceChanged(null, viewWidth, viewHeight);
                }
            } else {
                int width = view.getWidth();
                int height = view.getHeight();
                if (width != viewWidth || height != viewHeight) {
                    viewWidth = width;
                    viewHeight = height;
                    renderer.onSurfaceChanged(null, viewWidth, viewHeight);
                }
            }
            renderer.onDrawFrame(null);
            if (outRendering) {
                Logger.logInfo(logTag, ".");
                endOutput();
            }
            if (!outRendering) {
                swapBuffers();
                long end = System.currentTimeMillis();
                delta -= (end - start);
                Logger.logInfo(logTag, "delta is caculated to be " + delta);
                delta = Math.max(delta, 1);
                delta = Math.min(delta, 500);
            }
            frameReady = true;
            // Output frames are neither swapped nor paced, so in Output mode the loop runs as fast
            // as frames render.
            if (!outRendering) {
                try {
                    Thread.sleep(delta);
                    Logger.logInfo(logTag, "delta:" + delta);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.logInfo(logTag, "run");
        }
        // Reached only after renderLoopActive goes false; clearing exiting after freeGraphics
        // releases a waiting quit.
        freeGraphics();
        exiting = false;
        threadEnded = true;
    }
}
