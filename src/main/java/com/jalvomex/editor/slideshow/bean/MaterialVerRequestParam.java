package com.jalvomex.editor.slideshow.bean;

/**
 * Request parameters of the material version check: the same fields as a theme list request.
 */
public class MaterialVerRequestParam extends ThemeRequestParam {
}
