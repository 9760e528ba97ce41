package hl.productor.fxlib;

/**
 * Preview draws to the view at view size; Output draws each frame at the export size for the encoder.
 */
public enum RenderMode {
    Preview, Output
}
