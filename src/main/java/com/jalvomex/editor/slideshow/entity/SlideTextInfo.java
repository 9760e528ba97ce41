package com.jalvomex.editor.slideshow.entity;

import java.io.Serializable;

/**
 * A theme's title or ending text: its kind (3 the head, 4 the tail LED text), the text, its
 * colour, the style material (u3dEffectPath), the picture drawn of it (textPath) and that
 * picture's width-to-height ratio.
 */
public class SlideTextInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int type;
    public String textTitle;
    public int textColor;
    public String u3dEffectPath;
    public String textPath;
    public float textWhRatio;
}
