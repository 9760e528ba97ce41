/*
 * Builds one GL texture and a full-viewport quad when constructed; draw binds the slot's texture
 * and sends the quad as a four-vertex triangle strip, with the vertex and texture-coordinate
 * arrays switched on only for that call.
 */
package render.gl;

import javax.microedition.khronos.opengles.GL10;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Textures of the title renderer, made in the GL context it is created in. draw(slot) covers the
 * viewport with the slot's texture; the DEFAULT slot is a transparent texel, so the frame stays as
 * cleared.
 */
public class TextureHelper {
    private final GL10 gl;
    /**
     * One texture name per slot; draw indexes this array, so a slot must lie in 0..length-1, which
     * here is only GlConstants.DEFAULT.
     */
    private final int[] textures = new int[1];
    private final FloatBuffer vertices;
    private final FloatBuffer texcoords;

    public TextureHelper(GL10 gl) {
        this.gl = gl;
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[GlConstants.DEFAULT]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        ByteBuffer texel = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder());
        // A 1x1 RGBA image read from the four zero bytes of a freshly allocated direct buffer, so
        // linear filtering returns that one texel everywhere.
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 1, 1, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, texel);
        // Corners in the order bottom-left, bottom-right, top-left, top-right, which a triangle
        // strip turns into two triangles covering -1..1 in x and y.
        vertices = buffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
        // t runs from 1 at the bottom to 0 at the top, so the image's first row lands at the top
        // of the quad.
        texcoords = buffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end; rewinding to 0 makes the GL pointer read from the
        // first value.
        b.put(values).position(0);
        return b;
    }

    public void draw(int slot) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[slot]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        // The client states are switched off again so later draw calls that don't set these arrays
        // are not fed these pointers.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
