package com.jalvomex.editor.slideshow.tool;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one cell of the share grid dialog. */
public class GridItemHolder {
    public ImageView iconView;
    public TextView nameView;
    public final Dialog dialog;

    public GridItemHolder(Dialog dialog) {
        this.dialog = dialog;
    }
}
