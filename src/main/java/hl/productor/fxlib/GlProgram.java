package hl.productor.fxlib;

/**
 * An object holding GL resources that can only be made on the GL thread. GLResourceManager keeps the
 * registered ones and, on the GL thread, calls loadGlResources on each that is not isResourceReady.
 * Shaders implement this as ensureLinked/isLinked, render targets as recreateBuffers/isReady.
 */
public interface GlProgram {
    default void ensureLinked() {
    }

    default boolean isLinked() {
        return true;
    }

    default void recreateBuffers() {
    }

    default boolean isReady() {
        return true;
    }

    default void loadGlResources() {
        ensureLinked();
        recreateBuffers();
    }

    default boolean isResourceReady() {
        return isLinked() && isReady();
    }

    default void requestStop() {
    }

    default boolean isStopRequested() {
        return false;
    }
}
