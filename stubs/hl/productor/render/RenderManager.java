/*
 * Stand-in for RenderManager, the bundled renderer's native render context (not rebuilt here): release()
 * ends the shared render thread that the GL views use.
 */
package hl.productor.render;

import hl.productor.fxlib.GraphicsView;

public class RenderManager {
    public static void release() {
        GraphicsView.stopRenderThread();
    }
}
