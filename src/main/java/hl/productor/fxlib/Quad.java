package hl.productor.fxlib;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A rectangle of width x height centred on the origin, drawn as a triangle strip with the attribute
 * locations that ShaderProgram binds (1 = hlv_position, 2 = hlv_texcoord). Quad(2, 2) covers the whole
 * viewport. flipY turns the texture upside down, as read-back output needs.
 */
public class Quad {
    private final FloatBuffer positions;
    private final FloatBuffer texcoords;

    public Quad(float width, float height) {
        this(width, height, false);
    }

    public Quad(float width, float height, boolean flipY) {
        float x = width / 2f;
        float y = height / 2f;
        positions = toBuffer(new float[]{-x, -y, 0f, x, -y, 0f, -x, y, 0f, x, y, 0f});
        float bottom = flipY ? 1f : 0f;
        float top = flipY ? 0f : 1f;
        texcoords = toBuffer(new float[]{0f, bottom, 1f, bottom, 0f, top, 1f, top});
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void draw() {
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(2);
        GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, texcoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(1);
        GLES20.glDisableVertexAttribArray(2);
    }
}
