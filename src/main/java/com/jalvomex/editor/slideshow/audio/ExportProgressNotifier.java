package com.jalvomex.editor.slideshow.audio;

import android.content.Context;

import com.jalvomex.editor.slideshow.bean.ExportNotifyBean;
import com.jalvomex.editor.slideshow.control.ExportNotifier;

/**
 * The export's progress notification: the first show posts it (ExportNotifier), each later one moves
 * its bar to bean.progress, and show(null, true) removes it.
 */
public class ExportProgressNotifier {
    /** Id of the export notification. */
    static final int NOTIFY_ID = 1001;
    private final Context context;
    private boolean shown = false;

    public ExportProgressNotifier(Context context) {
        this.context = context;
    }

    public void show(ExportNotifyBean bean, boolean cancel) {
        if (cancel || bean == null) {
            if (shown) {
                ExportNotifier.cancelNotification(NOTIFY_ID);
                shown = false;
            }
            return;
        }
        if (!shown) {
            ExportNotifier.showNotification(bean.title, NOTIFY_ID, context);
            shown = true;
        }
        ExportNotifier.updateNotification(bean.title, NOTIFY_ID, bean.progress);
    }
}
