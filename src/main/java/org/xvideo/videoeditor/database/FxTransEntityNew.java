package org.xvideo.videoeditor.database;

import java.io.Serializable;

/**
 * The transition that leads out of a clip: the theme transition id (0 none), or with effectMode 1
 * a downloaded transition at effectPath; duration is in seconds.
 */
public class FxTransEntityNew implements Serializable {
    private static final long serialVersionUID = 1L;

    public int index = -1;
    public int transId = 0;
    public int effectMode = 0;
    public String effectPath;
    public float duration = 1.0f;
}
