/*
 * Shows short tooltip popups whose text is HTML from a string resource, next to an anchor view.
 * Each show method checks that the anchor is visible and laid out, then estimates the popup size.
 * The width is the measured text width capped at pop_tip_max_width. The height is the estimated
 * line count times the font line height. Both get padding scaled by density/1.5. showCenter places
 * the popup at absolute screen coordinates from calculateLocation, showDropDown places it below
 * the anchor and showBottom above it. Ten milliseconds later each compares the TextView's real
 * line count with the estimate and, if they differ, replaces the window with one sized to the real
 * count.
 */
package com.jalvomex.editor.slideshow.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;

/**
 * 漂浮
 *
 */
public class PopupWindowHelper {

    /**
     * 文本居中
     *
     * @param context
     * @param textId
     */
    @SuppressLint("NewApi")
    public static void showCenter(Context context, View anchor, int textId, int xoff, int yoff, final int imgIndex) {
        // The context must be an Activity, because it is cast without a check.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        showCenter(context, anchor, textId, xoff, yoff, imgIndex, null);
    }

    @SuppressLint("NewApi")
    public static void showCenter(Context context, View anchor, int textId, int xoff, int yoff, final int imgIndex, PopupWindow.OnDismissListener listener) {
        // A hidden or not-yet-measured anchor makes the call return without showing anything, so
        // the dismiss listener is never called.
        if (anchor == null || anchor.getVisibility() != View.VISIBLE
                || anchor.getWidth() == 0 || anchor.getHeight() == 0) {
            return;
        }
        // Padding constants are scaled by density/1.5. For example, at density 3.0 the popup gets
        // 20*3/1.5 = 40 px of extra width and 35*3/1.5 = 70 px of extra height.
        final float density = anchor.getResources().getDisplayMetrics().density;

        final View contentView = LayoutInflater.from(context).inflate(
                R.layout.popup_tips_center, null);
        final TextView textView = (TextView) contentView
                .findViewById(R.id.textView_poptipscenter);
        int padding = anchor.getResources().getDimensionPixelSize(R.dimen.pop_tips_lay_padding);
        // Only imgIndex 1 changes the background; any other value keeps the layout's default.
        if (imgIndex == 1) {
            textView.setBackgroundResource(R.drawable.pop_up_center);
        }

        Spanned spanned = getHtmlText(context, textId);
        // A null result means the string lookup or HTML parse threw, and nothing is shown.
        if (spanned == null) {
            return;
        }
        textView.setText(spanned);

        final int lines = calcLineCount(spanned.toString(), textView);
        final int textW = calcTextWidth(spanned.toString(), textView);
        final float lineH = getTextLineHeight(spanned.toString(), textView);
        final int textH = calcTextHeight(lines, lineH, 0);

        final int popupWidth = textW + (int) (20 * density / 1.5f);
        final int popupHeight = textH + (int) (35 * density / 1.5f);

        try {
            final PopupWindow popupWindow = createPopup(contentView,
                    popupWidth, popupHeight, listener);

            // imgIndex also picks the placement in calculateLocation: 0 above, 1 below, 2 left, 3
            // right. Any other value puts the popup at screen origin (0, 0).
            final int[] loc = calculateLocation(anchor, imgIndex, popupWidth, popupHeight, xoff, yoff);
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0], loc[1]);

            Logger.logDebug("PopupWindowHelper", "pop高宽：" + "textHeight" + textH + " popW:" + popupWidth + " popH:" + popupHeight + " lines:" + lines + "--" + loc[0] + "---" + loc[1]);

            // By the time this delayed check runs, the TextView has had a chance to wrap the text
            // itself. Its wrapping can give a different line count from the simple width division.
            anchor.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        int newLines = textView.getLineCount();
                        Logger.logInfo("PopupWindowHelper", "new lines:" + newLines);
                        if (lines != newLines) {
                            // Dismissing comes first so contentView leaves the old window before a
                            // new PopupWindow takes it. The caller's listener moves to the
                            // replacement, so it fires only when the replacement is dismissed.
                            popupWindow.setOnDismissListener(null);
                            popupWindow.dismiss();
                            // Only the height changes, since textW is reused. The location is
                            // computed again because placements above the anchor depend on the
                            // height.
                            final int newLineH = calcTextHeight(newLines, lineH, 0);
                            final int newPopupW = textW + (int) (20 * density / 1.5f);
                            final int newPopupH = newLineH + (int) (35 * density / 1.5f);
                            int[] newLoc = calculateLocation(anchor, imgIndex, newPopupW, newPopupH, xoff, yoff);
                            final PopupWindow newPopupWindow = createPopup(contentView,
                                    newPopupW, newPopupH, listener);
                            newPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, newLoc[0], newLoc[1]);

                            Logger.logInfo("PopupWindowHelper", "new runs" + newPopupW + "   " + newPopupH + "   " + newLoc[0] + "   " + newLoc[1]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 文本居右
     *
     * @param context
     * @param textId
     */
    public static void showRight(Context context, View anchor, int textId, int xoff, int yoff, final int imgIndex) {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        // Delegates with no dismiss listener, so callers of showRight cannot learn when the popup
        // closes.
        showDropDown(context, anchor, textId, xoff, yoff, imgIndex, null);

    }

    /**
     * 文本居右
     *
     * @param context
     * @param textId
     */
    @SuppressLint("NewApi")
    public static void showDropDown(Context context, View anchor,
                                    int textId, int xoff, int yoff, final int imgIndex, PopupWindow.OnDismissListener listener) {
        if (anchor == null || anchor.getVisibility() != View.VISIBLE
                || anchor.getWidth() == 0 || anchor.getHeight() == 0) {
            return;
        }

        float density = anchor.getResources().getDisplayMetrics().density;

        final View contentView = LayoutInflater.from(context).inflate(R.layout.popup_tips_center, null);
        final TextView textView = (TextView) contentView.findViewById(R.id.textView_poptipscenter);
        // The right-side background is the default. imgIndex 2 switches to the left one, and 3
        // sets the right one again.
        textView.setBackgroundResource(R.drawable.pop_up_right);
        int padding = anchor.getResources().getDimensionPixelSize(R.dimen.pop_tips_lay_padding);

        if (imgIndex == 2) {
            textView.setBackgroundResource(R.drawable.pop_up_left);
        } else if (imgIndex == 3) {
            textView.setBackgroundResource(R.drawable.pop_up_right);
        }
        final Spanned spanned = getHtmlText(context, textId);
        if (spanned == null) {
            return;
        }
        textView.setText(spanned);
        final int lines = calcLineCount(spanned.toString(), textView);
        final int textW = calcTextWidth(spanned.toString(), textView);

        final float lineH = getTextLineHeight(spanned.toString(), textView);
        final int textH = calcTextHeight(lines, lineH, 0);
        int popupWidth = textW + (int) (20 * density / 1.5f);
        int popupHeight = textH + (int) (35 * density / 1.5f);

        final PopupWindow popupWindow = createPopup(contentView, popupWidth, popupHeight, listener);
        System.out.println(">>>>>>>>>>>>" + popupWidth + "====" + popupHeight + "---" + lineH + "===" + textH);

        // The horizontal offset lines up a point 32*density/1.5 px from the popup's right edge
        // with the anchor's center. For example, at density 1.5 with popupWidth 200 and anchor
        // width 60, center = 200-32-30 = 138. The popup's left edge is then 138 px left of the
        // anchor, so the point at 168 px sits at the anchor's 30 px midpoint.
        int center = (int) (popupWidth - 32 * (density) / 1.5f - anchor.getWidth() / 2);
        if (imgIndex == 2) {
            // With imgIndex 2 the point is measured from the popup's left edge instead. With the
            // same numbers, center = 32-30 = 2.
            center = (int) (32 * (density) / 1.5f - anchor.getWidth() / 2);

        }
        popupWindow.showAsDropDown(anchor, -center + xoff, yoff);

        anchor.postDelayed(new Runnable() {

            @Override
            public void run() {
                int newLines = textView.getLineCount();
                if (lines != newLines) {
                    popupWindow.setOnDismissListener(null);
                    popupWindow.dismiss();
                    final int newLineH = calcTextHeight(newLines, lineH, 0);
                    final int newPopupW = textW + (int) (20 * density / 1.5f);
                    final int newPopupH = newLineH + (int) (35 * density / 1.5f);
                    PopupWindow newPopupWindow = createPopup(contentView,
                            newPopupW, newPopupH, listener);
                    // popupWidth still equals newPopupW here, because the width does not depend on
                    // the line count.
                    int center = imgIndex == 2 ? (int) (32 * (density) / 1.5f - anchor.getWidth() / 2)
                            : (int) (popupWidth - 32 * (density) / 1.5f - anchor.getWidth() / 2);
                    newPopupWindow.showAsDropDown(anchor, -center + xoff, yoff);
                }
                Logger.logInfo("PopupWindowHelper", "new lines:" + newLines);
            }
        }, 10);
    }

    /**
     * 显示在控件上方
     *
     * @param context
     * @param textId
     */
    public static void showBottom(Context context, View anchor, int textId, int xoff, int yoff, final int imgIndex, PopupWindow.OnDismissListener listener) {
        if (anchor == null || anchor.getVisibility() != View.VISIBLE
                || anchor.getWidth() == 0 || anchor.getHeight() == 0) {
            return;
        }
        float density = anchor.getResources().getDisplayMetrics().density;

        final View contentView = LayoutInflater.from(context).inflate(R.layout.popup_tips_center, null);

        final TextView textView = (TextView) contentView.findViewById(R.id.textView_poptipscenter);
        // Despite the method name, the popup is drawn above the anchor, and the default background
        // is pop_bottom_left.
        textView.setBackgroundResource(R.drawable.pop_bottom_left);
        int padding = anchor.getResources().getDimensionPixelSize(R.dimen.pop_tips_lay_padding);

        if (imgIndex == 2) {
            textView.setBackgroundResource(R.drawable.pop_bottom_left);
        } else if (imgIndex == 3) {
            textView.setBackgroundResource(R.drawable.pop_bottom_right);
        }
        final Spanned spanned = getHtmlText(context, textId);
        if (spanned == null) {
            return;
        }
        textView.setText(spanned);

        final int lines = calcLineCount(spanned.toString(), textView);
        final int textW = calcTextWidth(spanned.toString(), textView);
        final float lineH = getTextLineHeight(spanned.toString(), textView);
        final int textH = calcTextHeight(lines, lineH, 0);
        int popupWidth = textW + (int) (20 * density / 1.5f);
        int popupHeight = textH + (int) (35 * density / 1.5f);
        final PopupWindow popupWindow = createPopup(contentView, popupWidth, popupHeight, listener);
        int center = (int) (popupWidth - 32 * (density) / 1.5f - anchor.getWidth() / 2);
        if (imgIndex == 2) {
            // For imgIndex 2 the anchor width is not subtracted. The popup's left edge sits
            // 32*density/1.5 px left of the anchor's left edge, 32 px at density 1.5.
            center = (int) (32 * (density) / 1.5f);

        }
        // showAsDropDown places the popup under the anchor; the vertical offset subtracts the
        // anchor height and the popup height to lift it above. For example, with an anchor 50 px
        // tall and a popup 80 px tall, the offset is -130 + yoff.
        popupWindow.showAsDropDown(anchor, -center + xoff, -anchor.getHeight() - popupHeight + yoff);

        anchor.postDelayed(new Runnable() {

            @Override
            public void run() {
                int newLines = textView.getLineCount();
                if (lines != newLines) {
                    popupWindow.setOnDismissListener(null);
                    popupWindow.dismiss();
                    final int newLineH = calcTextHeight(newLines, lineH, 0);
                    final int newPopupW = textW + (int) (20 * density / 1.5f);
                    final int newPopupH = newLineH + (int) (35 * density / 1.5f);
                    PopupWindow newPopupWindow = createPopup(contentView,
                            newPopupW, newPopupH, listener);
                    int center = imgIndex == 2 ? (int) (32 * (density) / 1.5f)
                            : (int) (popupWidth - 32 * (density) / 1.5f - anchor.getWidth() / 2);
                    // The lift uses newPopupH so the resized popup still ends right above the
                    // anchor.
                    newPopupWindow.showAsDropDown(anchor, -center + xoff, -anchor.getHeight() - newPopupH + yoff);
                }

                Logger.logInfo("PopupWindowHelper", "new lines:" + newLines);
            }
        }, 10);
    }

    /**
     * create popup window
     *
     * @param contentView
     * @param width
     * @param height
     * @param listener
     * @return
     */
    private static PopupWindow createPopup(View contentView, int width,
                                           int height, PopupWindow.OnDismissListener listener) {
        // The window is focusable and outside-touchable with a transparent background, so a touch
        // outside closes it. setTouchable(false) keeps the popup itself from taking touches.
        PopupWindow popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setAnimationStyle(R.style.popup_animation);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.update();
        // The listener may be null; a replacement window takes over the listener of the one it replaces.
        popupWindow.setOnDismissListener(listener);
        return popupWindow;
    }

    /**
     * Returns screen coordinates for showAtLocation with NO_GRAVITY. They start from the anchor's
     * top-left corner on screen, not from its parent.
     */
    private static int[] calculateLocation(View anchor, int type, int popupWidth, int popupHeight, int xoff, int yoff) {
        int[] loc = new int[2];
        int x = 0;
        int y = 0;
        int anchorHeight = anchor.getHeight();
        //得到anchor宽
        int anchorWidth = anchor.getWidth();

        int[] position = new int[2];
        anchor.getLocationOnScreen(position);

        //得到anchor在屏幕中的坐标（左上角）
        int anchorLoc_X = position[0];
        int anchorLoc_Y = position[1];
        switch (type) {
            case 0:
                // 居上
                x = anchorLoc_X - (popupWidth / 2 - anchorWidth / 2) + xoff;
                // Centered horizontally over the anchor. For example, with the anchor at x 100,
                // width 60 and popupWidth 200, x = 100 - (100 - 30) = 30, before xoff.
                y = anchorLoc_Y - popupHeight + yoff;
                break;
            case 1:
                //居下
                x = anchorLoc_X - (popupWidth / 2 - anchorWidth / 2) + xoff;
                y = anchorLoc_Y + anchorHeight + yoff;
                break;
            case 2:
                // 居左
                x = (anchorLoc_X - popupWidth - xoff) < 0 ? 0
                        : (anchorLoc_X - popupWidth - xoff);
                // In the left and right cases yoff is subtracted, so a positive yoff moves the
                // popup up.
                y = anchorLoc_Y - yoff;
                break;
            case 3:
                // 居右
                x = anchorLoc_X + anchorWidth + xoff;
                y = anchorLoc_Y - yoff;
                break;
            default:
                break;
        }
        loc[0] = x;
        loc[1] = y;
        return loc;
    }

    /**
     * 得到Html中的文本
     *
     * @param context
     * @param resId
     * @return
     */
    private static Spanned getHtmlText(Context context, int resId) {
        Spanned spanned = null;
        try {
            // Any exception, such as an unknown resource id, is printed and turns into a null
            // return.
            spanned = Html.fromHtml(context.getResources().getString(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spanned;
    }

    /**
     * 获取文字的行数
     *
     * @return
     */
    private static int calcLineCount(String text, TextView textView) {
        int maxTextW = textView.getResources().getDimensionPixelSize(R.dimen.pop_tip_max_width);
        int measureTextW = (int) textView.getPaint().measureText(text);
        // Measures the text as a single line and divides by the maximum width. For example, 500 px
        // over a 200 px maximum gives ceil(2.5) = 3 lines, and empty text gives 0.
        int lines = (int) Math.ceil(measureTextW / (float) maxTextW);
        return lines;
    }

    /**
     * 获取文本实际宽度
     *
     * @param text
     * @param textView
     * @return
     */
    private static int calcTextWidth(String text, TextView textView) {
        int resultW;
        int maxTextW = textView.getResources().getDimensionPixelSize(R.dimen.pop_tip_max_width);
        int measureTextW = (int) textView.getPaint().measureText(text);

        // Text at least as wide as the maximum width wraps, so the popup takes exactly that width.
        if (measureTextW >= maxTextW) {
            resultW = maxTextW;
        } else {
            resultW = measureTextW;
        }
        return resultW;
    }

    private static int calcTextHeight(int newLines, float lineH, float lineSpacing) {
        // Callers always pass 0 spacing, so this is ceil(lines * lineH). For example, 3 lines at
        // 19 px give 57 px.
        return (int) Math.ceil(newLines * lineH + lineSpacing * (newLines - 1));
    }

    /**
     * 获取一行文字的高度
     *
     * @param text
     * @param textView
     * @return
     */
    private static float getTextLineHeight(String text, TextView textView) {
        TextPaint textPaint = textView.getPaint();
        // This sets the text size on the TextView's own paint, so later layout of that view uses
        // this size. The line count and width above were measured before it was applied.
        textPaint.setTextSize(textView.getResources().getDimensionPixelSize(R.dimen.pop_tips_text_size));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full glyph height, rounded up to
        // whole pixels.
        float h = fm.descent - fm.ascent;
        h = (float) Math.ceil(h);
        return h;
    }
}
