package render.gl;

/**
 * Texture slots of the title renderer's TextureHelper.
 */
public class GlConstants {
    /** The plain (empty) frame drawn when there is no title. */
    public static final int DEFAULT = 0;
}
