package com.jalvomex.editor.slideshow.activity;

/**
 * The GIF trim screen that ConfigTextActivity names as the target of the result it hands back
 * (setResult with an Intent for this class). Nothing starts it, so it holds no members.
 */
public class GifTrimActivity extends BaseActivity {
}
