package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

/**
 * A GL texture that a clip, a render target or a filter draws from. Uploads (bitmaps, decoded frame
 * buffers) and copies from another texture (renderTexture, e.g. a video SurfaceTexture) land in it; the
 * rotation and the background texture are kept for whoever draws it. Texture work must run on the GL
 * thread: an upload returns false until a texture could be made.
 */
public class BlendFilter {
    /** Surface pixel format: 1 = RGB565, 2 = RGBA8888. */
    public static int pixelFormat = 2;
    /** Format and type of the textures that render targets allocate. */
    public static int textureFormat = GLES20.GL_RGBA;
    public static int textureType = GLES20.GL_UNSIGNED_BYTE;

    int textureId = -1;
    int width = 0;
    int height = 0;
    float rotation = 0f;
    boolean ownsTexture = true;
    BlendFilter background = null;

    /** Matrix applied to the texture coordinates of a copied source (SurfaceTexture.getTransformMatrix). */
    public float[] videoMatrix = new float[16];

    private int copyFramebuffer = -1;
    private ShaderProgram copyShader = null;
    private Quad copyQuad = null;

    public BlendFilter() {
    }

    /** Wraps an existing texture, e.g. an external OES texture of a SurfaceTexture. */
    public BlendFilter(int textureId) {
        attachTexture(textureId, 0, 0);
    }

    public void attachTexture(int id, int w, int h) {
        textureId = id;
        width = w;
        height = h;
        ownsTexture = false;
    }

    public int getTextureId() {
        return textureId;
    }

    public boolean isValid() {
        if (textureId < 0) {
            createTexture();
        }
        return textureId > 0;
    }

    private void createTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        if (ids[0] <= 0) {
            return;
        }
        textureId = ids[0];
        ownsTexture = true;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** Uploads the bitmap; recycle drops it afterwards. True when the texture holds it. */
    public boolean updateFromBitmap(Bitmap bitmap, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled() || !isValid()) {
            return false;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        if (recycle) {
            bitmap.recycle();
        }
        return true;
    }

    /** Uploads the x, y, w, h part of the bitmap (a crop of the clip). */
    public boolean updateFromSubBitmap(Bitmap bitmap, int x, int y, int w, int h) {
        if (bitmap == null || bitmap.isRecycled() || w <= 0 || h <= 0) {
            return false;
        }
        x = Math.max(0, Math.min(x, bitmap.getWidth() - 1));
        y = Math.max(0, Math.min(y, bitmap.getHeight() - 1));
        w = Math.min(w, bitmap.getWidth() - x);
        h = Math.min(h, bitmap.getHeight() - y);
        Bitmap part = Bitmap.createBitmap(bitmap, x, y, w, h);
        return updateFromBitmap(part, part != bitmap);
    }

    /** Uploads a decoded frame: RGB24 when GLEnvState.textureUnit is 1, RGB565 otherwise. */
    public boolean updateFromBuffer(int w, int h, ByteBuffer buffer) {
        if (buffer == null || !isValid()) {
            return false;
        }
        boolean rgb24 = GLEnvState.textureUnit == 1;
        buffer.position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w, h, 0, GLES20.GL_RGB,
                rgb24 ? GLES20.GL_UNSIGNED_BYTE : GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
        width = w;
        height = h;
        return true;
    }

    /** Uploads the x, y, cw, ch part of a w x h decoded frame. */
    public boolean updateFromSubBuffer(ByteBuffer buffer, int w, int h, int x, int y, int cw, int ch) {
        if (buffer == null || cw <= 0 || ch <= 0) {
            return false;
        }
        int bpp = GLEnvState.textureUnit == 1 ? 3 : 2;
        ByteBuffer part = ByteBuffer.allocateDirect(cw * ch * bpp);
        byte[] row = new byte[cw * bpp];
        for (int r = 0; r < ch && y + r < h; r++) {
            buffer.position(((y + r) * w + x) * bpp);
            buffer.get(row);
            part.put(row);
        }
        buffer.position(0);
        part.position(0);
        return updateFromBuffer(cw, ch, part);
    }

    /**
     * Draws source (an external OES texture, e.g. a decoder's SurfaceTexture) into this texture at
     * w x h, its texture coordinates transformed by matrix.
     */
    public void renderTexture(BlendFilter source, float[] matrix, int w, int h) {
        renderSubTexture(source, matrix, w, h, 0, 0, w, h);
    }

    /** Like renderTexture, keeping only the x, y, cw, ch part of the w x h source. */
    public void renderSubTexture(BlendFilter source, float[] matrix, int w, int h, int x, int y, int cw, int ch) {
        if (source == null || cw <= 0 || ch <= 0 || !isValid()) {
            return;
        }
        if (width != cw || height != ch) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, cw, ch, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            width = cw;
            height = ch;
        }
        if (copyFramebuffer < 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            copyFramebuffer = ids[0];
            copyShader = new ShaderProgram("uniform mat4 texture_matrix;\nuniform vec4 crop;\nvoid main(){\n"
                    + "gl_Position=vec4(hlv_position.xyz,1);\nhlf_texcoord=(texture_matrix*vec4(crop.xy+hlv_texcoord*crop.zw,0,1)).xy;\n}\n",
                    "");
            copyShader.setFragmentSource("#version 100\n#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n"
                    + "varying vec2 hlf_texcoord;\nuniform samplerExternalOES sTexture1;\nvoid main(){\ngl_FragColor=texture2D(sTexture1,hlf_texcoord);\n}\n");
            copyQuad = new Quad(2f, 2f);
        }
        copyShader.ensureLinked();
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, copyFramebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glViewport(0, 0, cw, ch);
        copyShader.applyUniforms();
        copyShader.setUniformMatrix4("texture_matrix", matrix);
        copyShader.setUniform1f("rotate", rotation);
        int loc = GLES20.glGetUniformLocation(copyShader.programId, "crop");
        if (loc >= 0) {
            GLES20.glUniform4f(loc, (float) x / w, (float) y / h, (float) cw / w, (float) ch / h);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, source.getTextureId());
        copyQuad.draw();
        copyShader.unbind();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    /** Rotation in degrees that the clip is shown with. */
    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public float getRotation() {
        return rotation;
    }

    /** Texture shown behind the clip (the blurred fill of an image that doesn't cover the frame). */
    public void setBackground(BlendFilter background) {
        this.background = background;
    }

    /** Drops the content, so the next frame is uploaded anew. */
    public void resetTexture() {
        width = 0;
        height = 0;
    }

    public void release() {
        if (ownsTexture && textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        if (copyFramebuffer > 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{copyFramebuffer}, 0);
            copyFramebuffer = -1;
        }
        textureId = -1;
        resetTexture();
    }
}
