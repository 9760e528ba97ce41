/*
 * Off-screen render target: a framebuffer whose colour attachment is a texture, plus the size
 * logic that picks the texture's dimensions. setSize or setSizeFast choose textureWidth and
 * textureHeight for a requested drawing size, store the ratio drawn/texture, and set sizeChanged.
 * applyViewport sets the GL viewport and GLEnvState's scale, then bindAndAllocate binds the
 * framebuffer and reallocates texture storage if the size changed. recreateBuffers creates the GL
 * objects, isReady reports whether they exist, and unbind returns drawing to the default
 * framebuffer.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.jalvomex.editor.slideshow.tool.Logger;

public class RenderTarget implements GlProgram
{

	/**
	 * textureWidth/Height are the allocated texture size; width and height are the area actually
	 * drawn, which may be smaller or larger.
	 */
	int textureWidth = 0;
	int textureHeight = 0;
	int width = 0;
	int height = 0;
	/**
	 * The GL ids stay -1 until createFramebuffer runs; isReady depends on this.
	 */
	int framebufferId = -1;
	int renderbufferId = -1;
	int textureId = -1;
	/**
	 * Ratio of drawn size to texture size, handed to GLEnvState.scaleX/scaleY by applyViewport
	 * when adjustScale is true.
	 */
	float widthScale = 1.0f;
	float heightScale = 1.0f;

	// 绑定前读取的viewport
	int[] saveViewPort = new int[4];

	BlendFilter texture = null;
	/**
	 * Set whenever the size changes and cleared once bindAndAllocate has reallocated the texture
	 * storage.
	 */
	boolean sizeChanged = false;
	int cntFrame = 0;

	/**
	 * Starts with a 128x128 texture size and a drawn size of 0x0, so the first setSize with a
	 * nonzero size always takes effect. No GL objects are made here; recreateBuffers does that.
	 */
	public RenderTarget()
	{
		this.textureWidth=128;
		this.textureHeight=128;

		GLResourceManager.register(this);
	}

	public int getTextureWidth()
	{ return  textureWidth; }
	public int getTextureHeight()
	{ return  textureHeight; }

	public void setSize(int newWidth,int newHeight)
	{
		// A call with the current drawn size does nothing and leaves sizeChanged as it was.
		if (this.width != newWidth || this.height != newHeight)
		{
			if(FxConfig.showFps)
			{
				this.width = newWidth;
				this.height = newHeight;
				Logger.logInfo("RenderTarget","resize:"+this.width+"x"+this.height);
				widthScale = 1.0f;
				heightScale = 1.0f;
				// 取最接近目标尺寸的2的幂
				int framebufferWidth = 1;
				float minDis = 10000;

				// Doubles while the power is still below the target by less than the best distance
				// so far, and stops at the first power that is not closer. For newWidth 720: 512
				// is 208 away and 1024 is 304 away, so the loop exits holding 1024, and the
				// halving below gives 512.
				while (framebufferWidth - newWidth < minDis)
				{
					minDis = Math.abs(framebufferWidth - newWidth);
					framebufferWidth = framebufferWidth * 2;
				}

				// Undoes the final doubling, which always overshoots by one step.
				framebufferWidth /= 2;

				int framebufferHeight = 1;
				minDis = 10000;
				while (framebufferHeight - newHeight < minDis)
				{
					minDis = Math.abs(framebufferHeight - newHeight);
					framebufferHeight = framebufferHeight * 2;
				}

				framebufferHeight /= 2;


				// Requested sizes above 256 never get a texture below 512. For example, height 300
				// rounds to 256 and is raised to 512, giving heightScale 300/512 ≈ 0.59.
				if(newHeight>256
						&&framebufferHeight<512){
					framebufferHeight = 512;
				}

				if(newWidth>256
						&&framebufferWidth<512){
					framebufferWidth = 512;
				}

				this.textureWidth = framebufferWidth;
				this.textureHeight = framebufferHeight;
                Logger.logInfo("JNIMsg", "setSize2  adjust resize: frame_height = " + textureHeight + "frame_width =" + textureWidth);

				// This scale can exceed 1 when rounding went down. For example, width 720 with a
				// 512-pixel texture gives about 1.41.
				widthScale = (float) this.width / this.textureWidth;
				heightScale = (float) this.height / this.textureHeight;
				sizeChanged = true;
			}
			else
			{
				this.width = newWidth;
				this.height = newHeight;
				// Here the texture matches the drawn size exactly, so both scales come out 1 and
				// the texture may be non-power-of-two.
				this.textureWidth = newWidth;
				this.textureHeight = newHeight;

                Logger.logInfo("JNIMsg", "setSize2  adjust resize: frame_height = " + textureHeight + "frame_width =" + textureWidth);

				widthScale = (float) this.width / this.textureWidth;
				heightScale = (float) this.height / this.textureHeight;

				sizeChanged = true;
			}
		}
	}

	/**
	 * Always rounds up to the smallest power of two that is at least the size. For example, 720
	 * becomes 1024 with scale 0.703, and a size of 0 gives 1. This does not depend on
	 * FxConfig.showFps.
	 */
	public void setSizeFast(int newWidth,int newHeight)
	{
		if (this.width != newWidth || this.height != newHeight)
		{
			this.width = newWidth;
			this.height = newHeight;

			textureWidth=1;
			while(textureWidth < newWidth)
			{
				textureWidth *= 2;
			}

			textureHeight = 1;
			while(textureHeight < newHeight)
			{
				textureHeight *= 2;
			}
			sizeChanged = true;

			widthScale = (float) this.width / this.textureWidth;
			heightScale = (float) this.height / this.textureHeight;

		}
	}

	public int getTextureId()
	{ return  textureId; }

	/**
	 * The wrapper is built once, from the texture id and size at the first call; later resizes or
	 * recreated ids are not carried into it.
	 */
	public BlendFilter getTexture()
	{
		if(texture==null)
		{
			texture = new BlendFilter();
			texture.attachTexture(textureId,textureWidth,textureHeight);
		}
		return  texture;
	}

	public void applyViewport(boolean adjustScale)
	{
		// With adjustScale only the drawn area of the texture is targeted and the size ratio is
		// published; without it the whole texture is targeted at scale 1. In both cases GLEnvState
		// is refreshed from the viewport actually in effect.
		if (adjustScale)
		{
			GLES20.glViewport(0, 0, width, height);
			GLEnvState.readViewportSize();
			GLEnvState.scaleX = widthScale;
			GLEnvState.scaleY = heightScale;
		}
		else
		{
			GLES20.glViewport(0, 0, textureWidth, textureHeight);
			GLEnvState.readViewportSize();
			GLEnvState.scaleX = 1.0f;
			GLEnvState.scaleY = 1.0f;
		}

		bindAndAllocate(this.textureId);
	}

	/**
	 * Binding the framebuffer makes later draws land in the attached texture; storage is
	 * reallocated only after a size change.
	 */
	public void bindAndAllocate(int tid)
	{
		// 保存当前的viewport
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, saveViewPort, 0);
		// 为了渲染到当前的FBO
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tid);

		// Passing null data allocates storage of the new size with undefined contents, so anything
		// drawn before the resize is lost.
		if(sizeChanged)
		{
			// Normal mode uses BlendFilter's shared format and type; forced-software mode always
			// uses RGB with unsigned bytes.
			if(!FxConfig.forceSoftware)
			{
				GLES20.glTexImage2D(
						GLES20.GL_TEXTURE_2D,
						0,
						BlendFilter.textureFormat,
						this.textureWidth,
						this.textureHeight,
						0,BlendFilter.textureFormat,
						BlendFilter.textureType,
						null);
			}
			else
			{
				GLES20.glTexImage2D(
						GLES20.GL_TEXTURE_2D,
						0,
						GLES20.GL_RGB,
						this.textureWidth,
						this.textureHeight,
						0,
						GLES20.GL_RGB,
						GLES20.GL_UNSIGNED_BYTE,
						null);
			}

			sizeChanged=false;
		}
	}

	public void unbind()
	{
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	/**
	 * Creates a framebuffer, a renderbuffer and a texture, and attaches the texture as colour
	 * attachment 0; it leaves the framebuffer bound.
	 */
	protected void createFramebuffer(int tw,int th)
	{
		int buff[] = new int[1];
		buff[0] = -1;
		GLES20.glGenFramebuffers(1, buff, 0);
		framebufferId = buff[0];

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);

		buff[0] = -1;
		GLES20.glGenRenderbuffers(1, buff, 0);
		renderbufferId = buff[0];

		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferId);

		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferId);

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		textureId = textures[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,GLES20.GL_RGB, tw, th, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);

		// Linear filtering without mipmaps together with CLAMP_TO_EDGE wrapping keeps
		// non-power-of-two textures complete in OpenGL ES 2.0, which the exact-size branch of
		// setSize can produce.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);

		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
	}

	@Override
	public void recreateBuffers()
	{
		// Uses the current texture size and stores fresh ids each time, replacing the previous
		// ones in the fields; it then unbinds so the default framebuffer is current again.
		createFramebuffer(this.textureWidth, this.textureHeight);
		unbind();
	}

	@Override
	public boolean isReady()
	{
		// True only after createFramebuffer has stored nonnegative ids.
		return (textureId >= 0 && framebufferId>=0);
	}

}
