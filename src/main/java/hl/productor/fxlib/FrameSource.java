package hl.productor.fxlib;

/**
 * Source of frames that FxRenderer can hold; nothing is asked of it yet.
 */
public interface FrameSource {
}
