/*
 * A SurfaceView that gives its Surface to a single render thread held in static fields, so the
 * thread outlives any one view. The first surfaceCreated starts the thread with this view and its
 * surface. Later creations reuse the running thread and just point it at the new surface and view.
 * release() takes the thread offline and frees GL resources, while stopRenderThread() ends it and
 * clears the statics so the next surfaceCreated starts a new thread.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvomex.editor.slideshow.tool.Logger;

import java.nio.ByteBuffer;

public class GraphicsView extends SurfaceView implements SurfaceHolder.Callback2 {
	String tag = "HLGraphicsView";
	/**
	 * Null until the first surfaceCreated, and again after stopRenderThread.
	 */
	static Thread renderThread = null;
	static HLRenderThread renderRunnable = null;
	GLSurfaceView.Renderer renderer = null;
	Surface surface = null;
	boolean paused = false;
	boolean toBack = false;
	float fps = 120;
	ByteBuffer buffer = null;

	public GraphicsView(Context context) {
		super(context);

		Logger.logInfo(tag, "onCreate");
		getHolder().addCallback(this);
	}

	public void release() {
		if (renderRunnable != null) {
			Logger.logInfo(tag, "render_runable offline");
			renderRunnable.stopOffline();
		}
		
		GLResourceManager.releaseAll();
		Logger.logInfo(tag, "Graphic View release");
	}

	/**
	 * Quits the thread and nulls both statics; it does nothing when no thread exists.
	 */
	public static void stopRenderThread() {
		if (renderRunnable != null) {
			Logger.logInfo("HLGraphicView", "render_runable.exitAndWait");
			renderRunnable.quit();
			renderRunnable = null;
			renderThread = null;
		}
	}

	public void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	public GLSurfaceView.Renderer getRenderer() {
		return this.renderer;
	}

	public Surface getSurface() {
		return surface;
	}

	public void setToBack(boolean bkExporting) {
		this.toBack = bkExporting;
	}

	public boolean isToBack() {
		return this.toBack;
	}

	public void pauseRendering() {
		this.paused = true;
	}

	public void resumeRendering() {
		this.paused = false;
	}

	public boolean isRendering() {
		return this.paused;
	}

	public float getFPS() {
		return fps;
	}

	public void setFPS(float fps) {
		this.fps = fps;
	}

	public void setBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public ByteBuffer getBuffer() {
		return this.buffer;
	}

	/* Surface view interface */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.logInfo(tag, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.logInfo(tag, "surfaceCreated");
		surface = holder.getSurface();
		if (renderThread == null) {
			renderRunnable = new HLRenderThread(this);
			renderThread = new Thread(renderRunnable);
			// Priority 2 is below Thread.NORM_PRIORITY (5).
			renderThread.setPriority(2);
			// The surface is handed over before start, so the thread has it from its first run.
			renderRunnable.setSurface(surface);
			Logger.logInfo(tag, "render_runable.setSurface");
			renderThread.start();
			Logger.logInfo(tag, "created render thread.");
		} else {
			if (renderRunnable != null) {
				renderRunnable.setSurface(surface);
				Logger.logInfo(tag, "render_runable.setSurface");
				renderRunnable.setView(this);
				Logger.logInfo(tag, "render_runable.setView");
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) {
	}

	/**
	 * Integer division by 8: a queried value of 32 gives 4, and 24 gives 3.
	 */
	public int getPixelSize() {
		return HLRenderThread.queryValue(3) / 8;
	}
}
