package hl.productor.fxlib;

/**
 * Called by FxRenderer around each frame: the export path reads back the drawn frame in endRender.
 */
public interface RenderHook {
    void onSurfaceCreated();

    void beginRender(float time);

    void endRender(float time);
}
