/*
 * A Dialog that sets its window width every time content is set: the screen width minus twice the
 * dialog margin resource, halved on tablets. adjustDialogWidthWithMargin takes the margin in dp
 * instead, and lets the caller choose whether halving applies.
 */
package com.jalvomex.editor.slideshow.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

public class ResizableDialog extends Dialog {
    public ResizableDialog(Context context, int i) {
        super(context, i);
    }

    @Override
    public void setContentView(int i) {
        // Each setContentView overload re-applies the width, however the content is supplied.
        super.setContentView(i);
        adjustDialogWidth(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        adjustDialogWidth(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        adjustDialogWidth(this);
    }

    /**
     * Always passes true, so tablets always get the halved width through this path.
     */
    public void adjustDialogWidth(Dialog dialog) {
        adjustDialogWidthForTablet(dialog, true);
    }

    public void adjustDialogWidthForTablet(Dialog dialog, boolean z) {
        Context context = dialog.getContext();
        // For example, a 1080 px screen with a 24 px margin gives 1080 - 48 = 1032 px. On a tablet
        // that becomes 516 px.
        int i = context.getResources().getDisplayMetrics().widthPixels - (context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_size) * 2);
        // Halve the width on tablets
        if (DeviceInfo.isTablet(context) && z) {
            i /= 2;
        }
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = i;
        dialog.getWindow().setAttributes(attributes);
    }

    public void adjustDialogWidthWithMargin(Dialog dialog, boolean z, int i) {
        Context context = dialog.getContext();
        // The margin is in dp: 16 dp at density 3 is 48 px, so a 1080 px screen gives 1080 - 96 =
        // 984 px, or 492 on a tablet with z true.
        int i2 = context.getResources().getDisplayMetrics().widthPixels - (DensityUtil.dpToPx(context, i) * 2);
        if (DeviceInfo.isTablet(context) && z) {
            i2 /= 2;
        }
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = i2;
        dialog.getWindow().setAttributes(attributes);
    }
}
