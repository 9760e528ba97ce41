/*
 * Keeps process-wide GL and EGL state in static fields: the viewport size, the scale factors used
 * while drawing into a framebuffer, the pixel format and the saved EGL display, surfaces and
 * context. readViewportSize copies the live GL viewport into viewportWidth and viewportHeight, and
 * RenderTarget.applyViewport calls it right after setting scaleX and scaleY. saveEglState records
 * the binding current on the calling thread, and restoreEglState makes that recorded binding
 * current again.
 */
package hl.productor.fxlib;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

import java.nio.IntBuffer;

/**
 * 保存GL的一些参数，目前包括：
 * <ul>
 * <li>viewport一些参数</li>
 * <li>当前的EGL状态</li>
 * </ul>
 */
public class GLEnvState {
	public static String TAG = "GLENV";
	public static int bufferOffsetX = 0;
	public static int bufferOffsetY = 0;
	public static int bufferCount =0;
	public static int bufferMode = 0;
	/**GL环境当前viewport大小*/
	public static int viewportWidth=1;
	public static int viewportHeight=1;
	/**
	 * 当进行fbo渲染时，用来比例适应渲染尺寸
	 * */
	public static float scaleX = 1.0f;
	public static float scaleY = 1.0f;
	public static int pixelFormat = GLES20.GL_RGBA;
	public static int pixelType = GLES20.GL_UNSIGNED_BYTE;
	public static String lastRenderName=null;
	public static String lastShaderName=null;
	public static int textureUnit=1;
	public static EGLDisplay eglDisplay=null;
	public static EGLSurface eglDrawSurface=null;
	public static EGLSurface eglReadSurface=null;
	public static EGLContext eglContext=null;

	public static void reset() {
	}
	public static void readViewportSize()
	{
		// GL_VIEWPORT returns four ints in the order x, y, width, height, so entries 2 and 3 hold
		// the size; the buffer has room for more than those four.
		IntBuffer vp = IntBuffer.allocate(16);
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, vp);
		viewportWidth = vp.get(2);
		viewportHeight = vp.get(3);
	}

	public static void saveEglState()
	{
		// Below SDK 18 nothing is captured, so the EGL fields keep whatever they held before (null
		// if never saved).
		if (DeviceInfo.getSdkVersion() >= 18) {
			eglDisplay = EGL14.eglGetCurrentDisplay();
			eglDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
			eglReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
			eglContext = EGL14.eglGetCurrentContext();
		}
	}

	public static void restoreEglState()
	{
		if (DeviceInfo.getSdkVersion() >= 18) {
			boolean status = EGL14.eglMakeCurrent(
					eglDisplay,
					eglDrawSurface,
					eglReadSurface,
					eglContext);
			// A failed eglMakeCurrent is only logged; the method still returns normally and the
			// saved fields are left unchanged.
			if (status == false) {
				Logger.logError(
						null,
						"OpenGLEnvVariables.restoreRenderState eglMakeCurrent failed");
			}
		}
	}
}
