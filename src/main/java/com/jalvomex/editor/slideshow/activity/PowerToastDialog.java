/*
 * A resizable dialog showing the power toast layout, with window flags that let it appear over the
 * lock screen and dismiss a non-secure keyguard.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.view.WindowManager;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.ResizableDialog;

public class PowerToastDialog extends ResizableDialog{
	private Context context;

	public PowerToastDialog(final Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.power_toast_activity);
		this.context = context;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

}
