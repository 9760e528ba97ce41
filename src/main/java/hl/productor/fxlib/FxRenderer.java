/*
 * Drives the GL frame loop, either drawing a scaled-down preview to the view or drawing full-size
 * export frames. Each onDrawFrame advances a clock by the wall time since the last frame, sizes
 * the viewport and the timeline for the current mode, and lets the optional RenderHook bracket the
 * frame. The timeline then draws into its offscreen target, and renderFrame samples that texture
 * through ShaderProgram onto a full-screen quad. The static mode, aspect and sync fields are
 * shared by every instance. onSurfaceCreated must run before drawing, since it creates the shader
 * and applies GPU-specific FxConfig settings.
 */
package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.EditorActivity;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import hl.productor.player.VideoPlayer;
import hl.productor.texture.FxTexture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FxRenderer implements GLSurfaceView.Renderer {
	/**
	 * Recomputed each frame: view width over height in Preview, output width over height in Output
	 * (in shouldRotateOutput), and 1 when the view height is 0.
	 */
	public static float aspectRatio = 1.0f;
	public static RenderMode renderMode = RenderMode.Preview;
	public static Boolean rotateOutput = false;
	/**
	 * Cleared on every Preview frame and set once an Output frame has sized the viewport to the
	 * export size; isOutputMode needs both this and the Output mode.
	 */
	public static Boolean outputSynced = false;

	public static boolean backgroundExporting = false;
	public final String tag = "FxRender";
	/**
	 * Playback clock in seconds; it moves only while not paused, by at most 0.16 per frame.
	 */
	float time = 0;
	boolean paused = true;
	/**
	 * -1 means no frame has been drawn yet; onDrawFrame then starts the clock at the current time,
	 * so the first delta is 0.
	 */
	long lastFrameTime = -1;
	FrameSource frameSource = null;
	VideoTrack timeline = null;
	/**
	 * Divisor for the preview render size, refreshed each Preview frame; integer division, so 2 on
	 * a 1080x1920 view gives 540x960.
	 */
	int previewScale = 1;
	Bitmap frameBitmap = null;
	int viewWidth = 0, viewHeight = 0, outWidth = 0, outHeight = 0;
	boolean ready = false;
	/**
	 * Read once at construction; when true it skips the extra clear after an Output frame.
	 */
	boolean fastPath = FxConfig.hasWatermark;

	// shader sources
	String vertexSource = 
			"uniform float scale_width;" + 
					"uniform float scale_height;" +
					"void main()" +"{\n" +
					"vec4 pos=vec4(hlv_position.xyz,1);\n" +
					"pos.z*=0.001;\n"+
					"gl_Position=pos;\n" +
					"float uvx=hlv_texcoord.x*scale_width;" + 
					"float uvy=hlv_texcoord.y*scale_height;" +
					"hlf_texcoord=vec2(uvx,uvy);\n" +
					"}\n";

	/**
	 * Built fresh in onSurfaceCreated so it belongs to the current GL context; renderFrame relies
	 * on it being set.
	 */
	ShaderProgram shader = null;

	Quad preview_quad = new Quad(2.0f, 2.0f);
	/**
	 * Both quads span clip space (2x2); output_quad draws hardware export frames, and preview_quad
	 * draws preview and software export frames.
	 */
	Quad output_quad = new Quad(2.0f, 2.0f, true);

	RenderHook render_process = null;
	/**
	 * Offscreen target that is resized and bound for background export, then unbound after each
	 * exported frame.
	 */
	RenderTarget exporter = new RenderTarget();

	public FxRenderer() {
	}

	public void setTime(float time) {
		this.time = time;
	}

	public float getTime() {
		return this.time;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		// Resetting the frame time keeps the paused interval out of the next delta.
		lastFrameTime = System.currentTimeMillis();
		paused = false;
	}

	public void reset() {
		pause();
		time = 0;
	}

	public boolean isRunning() {
		return !paused;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public void setTimeline(VideoTrack timeline) {
		this.timeline = timeline;
	}

	/**
	 * The new size takes effect on the next Output frame, which sets both the viewport and the
	 * timeline to outWidth x outHeight.
	 */
	public void setOutputSize(int width, int height) {
		outWidth = width;
		outHeight = height;
		if (this.timeline != null) {

			timeline.setViewSize(viewWidth, viewHeight);
		}
	}

	public int getOutWidth() {
		return this.outWidth;
	}

	public int getOutHeight() {
		return this.outHeight;
	}

	public RenderMode getRenderMode() {
		return FxRenderer.renderMode;
	}

	/**
	 * Logs its result on every call.
	 */
	public static boolean isOutputMode() {
		boolean renderModeIsOuputOrNot = false;

		if (FxRenderer.renderMode == RenderMode.Output && FxRenderer.outputSynced) {

			renderModeIsOuputOrNot = true;
			Logger.logInfo("", "renderModeIsOuputOrNot = true");
		} else {
			renderModeIsOuputOrNot = false;
			Logger.logInfo("", "renderModeIsOuputOrNot = false");
		}
		return renderModeIsOuputOrNot;
	}

	public static void setRenderMode(RenderMode mode) {
		FxRenderer.renderMode = mode;
	}

	/**
	 * Runs on the GL thread for each new context. It resets GLEnvState, tunes FxConfig for
	 * particular GPU and device strings, probes the decoder pixel format, then builds the shader
	 * and sets GL state.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		if (render_process != null) {

			render_process.onSurfaceCreated();
		}

		GLEnvState.reset();
		GLEnvState.lastRenderName = GLES20.glGetString(GLES20.GL_RENDERER);
		GLEnvState.lastShaderName = GLES20.glGetString(GLES20.GL_VENDOR);

		// Either query can return null; then no GPU-specific settings are applied and only an
		// error is logged.
		if (GLEnvState.lastRenderName != null && GLEnvState.lastShaderName != null) {

			// Texture pooling is on only for one exact device model with a matching renderer and
			// vendor, and is turned off for every other device.
			if (DeviceInfo.getDeviceModel().trim().equalsIgnoreCase("XIAOMIMT6582") 
					&& (GLEnvState.lastRenderName.trim().equalsIgnoreCase("Mali-400 MP")) 
					&& (GLEnvState.lastShaderName.trim().equalsIgnoreCase("ARM")) ) {
				FxConfig.useTexturePool = true;
			} else {

				FxConfig.useTexturePool = false;
			}

			Logger.logInfo(tag, "GL_RENDERER = " + GLEnvState.lastRenderName);
			Logger.logInfo(tag, "GL_VENDOR = " + GLEnvState.lastShaderName);

			// For this chip, preview quality and thumbnail heights are lowered, and the timeline
			// and title animation are switched off.
			if (GLEnvState.lastShaderName.equalsIgnoreCase("Broadcom") && GLEnvState.lastRenderName.equalsIgnoreCase("VideoCore IV HW")) {

				FxConfig.previewQuality = 1;
				Logger.logInfo(tag, "Broadcom Chip, set FxConfig.DEFAULT_PREVIEW_SCALE_VIDEO to 1");
				
				FxConfig.thumbHeight = 480;
				FxConfig.thumbHeightSmall = 480;
				Logger.logInfo(tag, "Broadcom Chip, set FxConfig.NOSQUARE_MIN_OUTPUT_VIDEO_WIDTH_OR_HEIGHT to 480");

				FxConfig.enableTimeline = false;
				FxConfig.animateTitles = false;

			} else if (GLEnvState.lastShaderName.equalsIgnoreCase("Imagination Technologies") && GLEnvState.lastRenderName.equalsIgnoreCase("PowerVR SGX 531")) {

				// Caps the preview at 640x640 and turns on the fps display for this GPU.
				FxConfig.previewWidth = 640;
				FxConfig.previewHeight = 640;
				Logger.logInfo(tag,"Max output video size decrease to " + FxConfig.previewWidth + "x" + FxConfig.previewHeight);
				FxConfig.showFps = true;

			}

			if (GLEnvState.lastRenderName.equalsIgnoreCase("Adreno (TM) 203")) {

				Logger.logInfo(tag, "Adreno (TM) 203 do not support advance profile encoding");
				
				FxConfig.isTrial = false;
				FxConfig.currentStep = 0;
				 
			}
			
			
			if (GLEnvState.lastRenderName.equalsIgnoreCase("Adreno (TM) 420")||GLEnvState.lastRenderName.equalsIgnoreCase("Mali-T760") ) {

				Logger.logInfo(tag, "Qualicomm 805  Adreno (TM) 420 and  Mali-T760 can not support UHD decoding and HD encoding");
				FxConfig.snapToGrid = false;
			}
			 
			
		} else {

			Logger.logError(tag, " get gpuRenderer and gpuVendor info error ");
		}

		// The device-model overrides run even when the GL strings were unavailable; each listed
		// model clears forceSoftware, and the last one also clears isExporting.
		String DeviceModel = DeviceInfo.getDeviceModel();

		if (DeviceModel.equalsIgnoreCase("Huaweihi6620oem")) {
			FxConfig.forceSoftware = false;
		} else if (DeviceModel.equalsIgnoreCase("Xiaomileadcoreinnopower")) {
			FxConfig.forceSoftware = false;
		}
		else if (DeviceInfo.containsModel("yunos")) {
			FxConfig.forceSoftware = false;
			FxConfig.isExporting=false;
		}

		// The probe result is cached in preferences, where -1 means none is stored: the first run
		// executes the NativeFilter check and saves its result to GLEnvState.textureUnit and the
		// prefs, and later surfaces reuse the saved value.
		if (!FxConfig.needsRedraw) {

			/* use decoder RGB24 or RGB565 */
			NativeFilter.prepare();

			int videoDecRgb24Check = AppPrefs.getVideoDecRgb24OrRgb565Check(VideoEditorApplication.getInstance(), -1);
			if (videoDecRgb24Check == -1) {
				
				NativeFilter filter = new NativeFilter();
				filter.runCheck();
				GLEnvState.textureUnit = filter.getResult();
				AppPrefs.setVideoDecRgb24OrRgb565Check(VideoEditorApplication.getInstance(), GLEnvState.textureUnit);

			} else {

				GLEnvState.textureUnit = videoDecRgb24Check;
			}
		}

		// The constructor registers the shader with GLResourceManager before processPending runs.
		shader = new ShaderProgram();
		GLES20.glClearColor(NativeFilter.clearRed, NativeFilter.clearGreen, NativeFilter.clearBlue, 1f);
		// Depth testing is off, so layers stack purely by draw order.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLResourceManager.processPending();
		
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Only Preview tracks the view size; in Output the viewport follows outWidth/outHeight in
		// onDrawFrame.
		if (renderMode == RenderMode.Preview) {
			viewWidth = width;
			viewHeight = height;
			
			GLES20.glViewport(0, 0, viewWidth, viewHeight);
			GLEnvState.readViewportSize();
			if (this.timeline != null) {

				timeline.setViewSize(viewWidth, viewHeight);
			}
		}
	}

	/**
	 * Rotates only landscape output that is wider than the screen, and only when software export
	 * is off. Example: 1920x1080 on a 1080-wide screen gives a ratio of 1.78, so it rotates;
	 * 1080x1920 never does.
	 */
	private boolean shouldRotateOutput () {

		aspectRatio = (float) outWidth / (float) outHeight;
		Logger.logInfo("JNIMsg","screenWidth = " + EditorActivity.screenWidth + "outWidth = " + outWidth + "outHeight = " + outHeight);
		return aspectRatio > 1.0F && outWidth > EditorActivity.screenWidth && !FxConfig.forceSoftware;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// FxTexture cleanup runs first on every frame, before any drawing.
		FxTexture.deleteAllTextures();

		// In software export the EGL state is saved here and restored at the end of a drawn frame,
		// unless VideoPlayer asks to skip the switch.
		if ((renderMode == RenderMode.Output) && FxConfig.forceSoftware && !VideoPlayer.skipEglStateSwitch) {
			GLEnvState.saveEglState();
		}

		GLResourceManager.processPending();

		if (renderMode == RenderMode.Output) {

			rotateOutput = shouldRotateOutput();
			Logger.logInfo("", "outputRotateOrNot = " + rotateOutput);
		}

		if (this.lastFrameTime == -1) {
			this.lastFrameTime = System.currentTimeMillis();
		}

		// Delta in seconds, capped at 0.16, so a 2-second stall advances the clock only 0.16
		// instead of jumping ahead.
		float dt0 = (System.currentTimeMillis() - lastFrameTime) / 1000.0f;

		// avoid dt which is too large
		if (dt0 > 0.16f) {

			dt0 = 0.16f;
		}

		if (!paused) {

			this.time += dt0;
		}

		lastFrameTime = System.currentTimeMillis();
		long t0 = System.currentTimeMillis();

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// The preview renders into a viewport reduced by previewScale; renderFrame later stretches
		// that result over the full view.
		if (renderMode == RenderMode.Preview) {

			outputSynced = false;
			previewScale = FxConfig.getDefaultTrackCount();

			if (viewHeight == 0) {
				aspectRatio = 1f;
			} else {

				aspectRatio = viewWidth / (float) viewHeight;
			}

			// timeline may not be set yet before the first Preview frame.
			if (timeline != null) {
				timeline.setViewSize(viewWidth / previewScale, viewHeight / previewScale);
			}
			GLES20.glViewport(0, 0, viewWidth / previewScale, viewHeight / previewScale);
			GLEnvState.readViewportSize();
		}

		// Output sizes the timeline and viewport to the export size and marks the state synced, so
		// isOutputMode is true from this frame on.
		if (renderMode == RenderMode.Output) {

			if (timeline != null) {
				timeline.setViewSize(outWidth, outHeight);
			}
			GLES20.glViewport(0, 0, outWidth, outHeight);
			GLEnvState.readViewportSize(); 
			outputSynced = true;
			Logger.logInfo("FxRender", "FxRender.onDrawFrame before beginRender glViewport outWidth =" + outWidth + " outHeight = " + outHeight);
		}

		Logger.logInfo("FxRender", "FxRender.onDrawFrame render_process is " + render_process);

		// The hook gets the clock before drawing; endRender is called only when a timeline frame
		// was actually drawn.
		if (render_process != null) {

			render_process.beginRender(this.time);
		}


		Logger.logInfo("FxRender", "FxRender.onDrawFrame BeginRender finished~");

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		if (renderMode == RenderMode.Output && !outputSynced) {

			Logger.logInfo("FxRender", "wait output state to be synced" + "current_time =" + time);
		} else {

			if (timeline != null) {

				// Draws only while the clock lies in [minTime, maxTime); outside that range
				// nothing is composited.
				if (timeline.minTime <= this.time && timeline.maxTime > this.time) {

					timeline.drawFrame(this.time);

					if (renderMode == RenderMode.Output) {

						Logger.logInfo(null, "FxRender.bkExporting:" + backgroundExporting);

						// Rotation swaps the dimensions: a 1920x1080 export draws into a 1080x1920
						// viewport, and the shader's rotate uniform turns the image.
						if (rotateOutput) {

							// Background hardware export binds the offscreen exporter at the
							// target size before the viewport is set.
							if (backgroundExporting && !FxConfig.forceSoftware) {
								exporter.setSizeFast(outHeight, outWidth);
								exporter.applyViewport(false);
							}

							GLES20.glViewport(0, 0, outHeight, outWidth);
							Logger.logInfo("FxRender", "ondrawFrame after beginRender glViewport " + "outWidth =" + outHeight + "outHeight = " + outWidth);

						} else {

							if (backgroundExporting && !FxConfig.forceSoftware) {
								exporter.setSizeFast(outWidth, outHeight);
								exporter.applyViewport(false);

							}

							GLES20.glViewport(0, 0, outWidth, outHeight);
							Logger.logInfo("FxRender", "ondrawFrame after beginRender glViewport " + "outWidth =" + outWidth + "outHeight = " + outHeight);
						}

						GLEnvState.readViewportSize();

					} else {

						GLES20.glViewport(0, 0, viewWidth, viewHeight);
						GLEnvState.readViewportSize();
					}

					// glFinish blocks until the timeline's GL commands complete; export frames
					// skip this wait.
					if (renderMode != RenderMode.Output) {
						GLES20.glFinish();
					}

					renderFrame();

					if (render_process != null) {

						render_process.endRender(this.time);
					}

					// Unbinding returns drawing to the default framebuffer after the exported
					// frame.
					if (renderMode == RenderMode.Output && backgroundExporting) {

						exporter.unbind();
					}
				}

				// Restores the unswapped output viewport after a rotated frame, even when nothing
				// was drawn.
				if (renderMode == RenderMode.Output && rotateOutput) {

					GLES20.glViewport(0, 0, outWidth, outHeight);
					GLEnvState.readViewportSize();
				}
			}

			if (!FxConfig.needsRedraw && !FxConfig.forceSoftware && !fastPath && renderMode == RenderMode.Output) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			}

			// Frames slower than 50 ms are logged with their duration.
			long dt1 = (System.currentTimeMillis() - t0);
			if (dt1 > 50) {
				Logger.logInfo("FxRender", String.format("FxRender dt=%d", dt1));

			}

			if ((renderMode == RenderMode.Output) && FxConfig.forceSoftware && !VideoPlayer.skipEglStateSwitch) {
				GLEnvState.restoreEglState();
			}
		}

	}

	/**
	 * Composites the timeline's output texture on unit 0 onto a full quad; it needs
	 * onSurfaceCreated to have run and a timeline to be set. rotate is set on every call and is 90
	 * only for rotated Output.
	 */
	public void renderFrame() {

		shader.applyUniforms();
		shader.bindTextureId(0, this.timeline.getOutputTarget().getTextureId());

		if (renderMode == RenderMode.Output) {

			Logger.logInfo("", "renderFramePanel outputRotateOrNot = " + rotateOutput);

			if (rotateOutput) {
				Logger.logInfo("", "shader set rotate 90");
				shader.setUniform1f("rotate", 90);

			} else {
				shader.setUniform1f("rotate", 0);
			}

			// Software export uses the preview quad; hardware export uses the output quad.
			if (FxConfig.forceSoftware) {
				this.preview_quad.draw();
			} else {
				this.output_quad.draw();
			}
		} else {
			shader.setUniform1f("rotate", 0);
			this.preview_quad.draw();
		}

		shader.unbind();
	}

	public void setRenderHook(RenderHook hook) {
		this.render_process = hook;
	}
}
