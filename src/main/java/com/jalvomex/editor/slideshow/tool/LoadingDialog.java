/*
 * Builds a centered progress dialog with the progress-wheel layout and no background dimming.
 * showLoading creates and configures a new dialog but does not show it, so the caller must call
 * show().
 */
package com.jalvomex.editor.slideshow.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.jalvomex.editor.slideshow.R;

public class LoadingDialog extends Dialog {
    private static LoadingDialog instance = null;
    private Context context = null;

    public LoadingDialog(Context context, int i) {
        super(context, i);
    }

    public static LoadingDialog showLoading(Context context) {
        // Each call creates a new dialog and overwrites the static reference to the previous one.
        instance = new LoadingDialog(context, R.style.CustomProgressDialog);
        instance.setContentView(R.layout.view_custom_progress_wheel);
        WindowManager.LayoutParams attributes = instance.getWindow().getAttributes();
        attributes.dimAmount = 0.0f;
        // 17 is Gravity.CENTER. Flag 2 is FLAG_DIM_BEHIND, and combined with a dimAmount of 0 it
        // leaves the content behind undarkened.
        attributes.gravity = 17;
        instance.getWindow().setAttributes(attributes);
        instance.getWindow().addFlags(2);
        return instance;
    }
}
