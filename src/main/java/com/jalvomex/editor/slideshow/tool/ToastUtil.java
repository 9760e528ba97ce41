/*
 * Shows two kinds of custom toast that share one static Toast: an icon-plus-text toast and a
 * share-success card. iconView being non-null marks the current toast as the icon layout. Each
 * method rebuilds the toast when the current layout is the wrong kind, so alternating calls
 * rebuild each time. Durations are mapped like EdToastUtil's, but anything above 3500 ms is simply
 * capped at long with no re-showing.
 */
package com.jalvomex.editor.slideshow.tool;

import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtil {
    public static String message = null;
    private static int counter = 0;
    private static int gapTime = 0;
    private static final byte[] lock = new byte[0];
    private static Toast toast;
    private static TextView textView;
    private static ImageView iconView;
    private static Timer timer = null;
    private static TimerTask timerTask = null;

    /**
     * i is the icon drawable resource and i2 the text string resource. i3 is the gravity (or -1),
     * and i4 is the duration.
     */
    public static void showIconToast(int i, int i2, int i3, int i4) {
        // The toast and its view are built on the first call, or after showShareSuccessToast replaced
        // them. Later calls reuse that toast and its view and update the icon.
        if (toast == null || iconView == null) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(R.layout.layout_toast_style, null);
            textView = (TextView) linearLayout.findViewById(R.id.tv_toast_content);
            ImageView imageView = new ImageView(VideoEditorApplication.getInstance());
            imageView.setImageResource(i);
            // Inserted at index 0 so the icon sits before the text in the layout.
            linearLayout.addView(imageView, 0);
            iconView = imageView;
            toast = new Toast(VideoEditorApplication.getInstance());
            toast.setView(linearLayout);
        }
        // Applied again so that reused toasts also switch to the requested icon.
        iconView.setImageResource(i);
        if (i3 != -1) {
            toast.setGravity(i3, 0, 0);
        }
        textView.setText(VideoEditorApplication.getInstance().getResources().getString(i2));
        // Values 0 and 1 pass through as Toast constants. For example, 1800 maps to short, while
        // 3000 and 5000 both map to long.
        if (1 == i4 || i4 == 0) {
            toast.setDuration(i4);
        } else if (i4 <= 2000) {
            toast.setDuration(0);
        } else if (i4 <= 3500) {
            toast.setDuration(1);
        } else {
            toast.setDuration(1);
        }
        displayToast();
    }

    /**
     * A non-null iconView means the shared toast holds the icon layout, so the card replaces it.
     * Clearing iconView forces the next showIconToast to rebuild its own layout.
     */
    public static void showShareSuccessToast(int i, int i2) {
        if (toast == null || iconView != null) {
            iconView = null;
            CardView cardView = (CardView) LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(R.layout.layout_custom_facebook_share_success_toast_style, null);
            toast = new Toast(VideoEditorApplication.getInstance());
            toast.setView(cardView);
        }
        // Gravity is applied with zero offsets, and -1 keeps the current gravity.
        if (i != -1) {
            toast.setGravity(i, 0, 0);
        }
        if (1 == i2 || i2 == 0) {
            toast.setDuration(i2);
        } else if (i2 <= 2000) {
            toast.setDuration(0);
        } else if (i2 <= 3500) {
            toast.setDuration(1);
        } else {
            toast.setDuration(1);
        }
        displayToast();
    }

    /**
     * Exceptions from show() are printed and swallowed.
     */
    private static void displayToast() {
        if (toast != null) {
            try {
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
