package hl.productor.fxlib;

import java.util.ArrayList;

/**
 * Registry of GL objects created off the GL thread. processPending runs on the GL thread (each new
 * surface and each frame) and makes the resources of every registered object that has none yet.
 */
public class GLResourceManager {
    private static final ArrayList<GlProgram> objects = new ArrayList<GlProgram>();

    public static void register(GlProgram object) {
        synchronized (objects) {
            if (!objects.contains(object)) {
                objects.add(object);
            }
        }
    }

    public static void processPending() {
        ArrayList<GlProgram> copy;
        synchronized (objects) {
            copy = new ArrayList<GlProgram>(objects);
        }
        for (GlProgram object : copy) {
            if (!object.isResourceReady()) {
                object.loadGlResources();
            }
        }
    }

    /** Forgets every object; their GL names die with the context being released. */
    public static void releaseAll() {
        synchronized (objects) {
            objects.clear();
        }
    }
}
