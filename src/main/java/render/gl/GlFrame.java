package render.gl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Frame bracket of the fixed-function (GL10) title renderer: begin clears, prepare sets the state for
 * textured 2D drawing, end flushes.
 */
public class GlFrame {
    public static void begin(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    public static void prepare(GL10 gl) {
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static void end(GL10 gl) {
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glFlush();
    }
}
