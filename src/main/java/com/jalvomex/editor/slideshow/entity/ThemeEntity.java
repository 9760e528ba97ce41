package com.jalvomex.editor.slideshow.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The theme a project uses: its id (0 none, 1 the plain fade), the folder of its files
 * (u3dThemePath, ending with a separator), its background colour and its music (musicConfig, a
 * JSON object with the track's "path" under that folder). u3dThemeEffectArr holds its title (type 3)
 * and ending (type 4) texts; clipStartFlag and clipEndFlag tell whether the title and the ending
 * play as clips of their own at the start and the end of the project.
 */
public class ThemeEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int fxThemeId;
    public String u3dThemePath;
    public int backgroundColor;
    public String musicConfig;
    public ArrayList<SlideTextInfo> u3dThemeEffectArr = new ArrayList<SlideTextInfo>();
    public boolean clipStartFlag;
    public boolean clipEndFlag;
}
