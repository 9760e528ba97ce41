package com.jalvomex.editor.slideshow.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.ResizableDialog;

import java.util.Locale;

/**
 * The app's dialogs: a tip with ok and cancel, an input line, a start/end duration input and a
 * single choice. Each returns the shown dialog, whose views the callers may look up by id
 * (bt_dialog_ok, bt_dialog_cancel, dialog_edit, ...). A tapped ok runs the caller's listener and
 * closes the dialog.
 */
public class DialogUtils {

    /** Set when an ad took the place of a dialog, so the screen shows no second one. */
    public static boolean adShown = false;

    private static Dialog create(Context context, int layout, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutInflater.from(context).inflate(layout, null));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    private static void show(Context context, Dialog dialog) {
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    private static void setText(Dialog dialog, int id, String text) {
        TextView view = (TextView) dialog.findViewById(id);
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
        }
    }

    /** Binds a button: runs the listener (if any), then closes the dialog. */
    private static void bind(final Dialog dialog, int id, final View.OnClickListener listener) {
        dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    // ---- tips ----

    /**
     * A title, a message, ok and cancel. The back key is passed to the key listener first when
     * one is given; cancelable and cancelOutside decide how else the dialog may be left.
     * showCancel false leaves only the ok button when no cancel listener is given.
     */
    public static Dialog showTipDialog(Context context, String title, String message, boolean cancelable,
                                       boolean cancelOutside, View.OnClickListener okListener,
                                       View.OnClickListener cancelListener,
                                       DialogInterface.OnKeyListener keyListener, boolean showCancel) {
        return showTipDialog(context, title, message, null, cancelable, cancelOutside, okListener, cancelListener,
                keyListener, showCancel);
    }

    /** The tip with its own word on the ok button (null keeps "OK"). */
    public static Dialog showTipDialog(Context context, String title, String message, String okText,
                                       boolean cancelable, boolean cancelOutside, View.OnClickListener okListener,
                                       View.OnClickListener cancelListener,
                                       DialogInterface.OnKeyListener keyListener, boolean showCancel) {
        Dialog dialog = create(context, R.layout.dialog_tip, cancelable);
        if (!TextUtils.isEmpty(okText)) {
            ((TextView) dialog.findViewById(R.id.bt_dialog_ok)).setText(okText);
        }
        dialog.setCanceledOnTouchOutside(cancelable && cancelOutside);
        setText(dialog, R.id.tv_dialog_title, title);
        setText(dialog, R.id.tv_dialog_content, message);
        bind(dialog, R.id.bt_dialog_ok, okListener);
        bind(dialog, R.id.bt_dialog_cancel, cancelListener);
        if (cancelListener == null && !showCancel) {
            dialog.findViewById(R.id.bt_dialog_cancel).setVisibility(View.GONE);
        }
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        show(context, dialog);
        return dialog;
    }

    public static Dialog showTipDialog(Context context, String title, String message, boolean cancelable,
                                       boolean cancelOutside, View.OnClickListener okListener,
                                       View.OnClickListener cancelListener) {
        return showTipDialog(context, title, message, cancelable, cancelOutside, okListener,
                cancelListener, null, true);
    }

    public static Dialog showTipDialog(Context context, String title, String message, boolean cancelable,
                                       View.OnClickListener okListener, View.OnClickListener cancelListener) {
        return showTipDialog(context, title, message, cancelable, false, okListener, cancelListener, null, true);
    }

    public static Dialog showTipDialog(Context context, String title, String message, boolean cancelable,
                                       View.OnClickListener okListener) {
        return showTipDialog(context, title, message, cancelable, false, okListener, null, null, true);
    }

    /** A message with no title, ok and cancel. */
    public static Dialog showTipDialog(Context context, String message, boolean cancelable,
                                       View.OnClickListener okListener) {
        return showTipDialog(context, null, message, cancelable, false, okListener, null, null, true);
    }

    public static Dialog showTipDialog(Context context, String message, View.OnClickListener okListener,
                                       View.OnClickListener cancelListener) {
        return showTipDialog(context, null, message, true, false, okListener, cancelListener, null, true);
    }

    /** A message with only an ok button that closes it. */
    public static Dialog showTipDialog(Context context, String message, boolean cancelable) {
        return showTipDialog(context, null, message, cancelable, false, null, null, null, false);
    }

    /** A message that only the key listener can close (the back key goes to it). */
    public static Dialog showTipDialog(Context context, String message, DialogInterface.OnKeyListener keyListener) {
        Dialog dialog = showTipDialog(context, null, message, false, false, null, null, keyListener, false);
        dialog.findViewById(R.id.ll_dialog_buttons).setVisibility(View.GONE);
        return dialog;
    }

    // ---- input ----

    /** An input line under a title, filled with text; ok and cancel run the listeners and close. */
    public static Dialog showInputDialog(Context context, String title, String text,
                                         View.OnClickListener okListener, View.OnClickListener cancelListener) {
        Dialog dialog = create(context, R.layout.dialog_input, true);
        setText(dialog, R.id.tv_dialog_title, title);
        EditText edit = (EditText) dialog.findViewById(R.id.dialog_edit);
        if (text != null) {
            edit.setText(text);
            edit.setSelection(text.length());
        }
        dialog.findViewById(R.id.iv_minus).setVisibility(View.GONE);
        dialog.findViewById(R.id.iv_plus).setVisibility(View.GONE);
        if (okListener != null) {
            bind(dialog, R.id.bt_dialog_ok, okListener);
        }
        bind(dialog, R.id.bt_dialog_cancel, cancelListener);
        show(context, dialog);
        return dialog;
    }

    /** The input dialog without a title: the caller binds ok itself. */
    public static Dialog showInputDialog(Context context, View.OnClickListener okListener,
                                         View.OnClickListener cancelListener) {
        return showInputDialog(context, null, null, okListener, cancelListener);
    }

    /** The duration input: the input line with minus and plus buttons for the caller to bind. */
    public static Dialog createDurationDialog(Context context, View.OnClickListener okListener,
                                              View.OnClickListener cancelListener) {
        Dialog dialog = showInputDialog(context, null, null, okListener, cancelListener);
        dialog.findViewById(R.id.iv_minus).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.iv_plus).setVisibility(View.VISIBLE);
        return dialog;
    }

    // ---- start and end of a span ----

    /**
     * Asks for the start and end of a span in seconds, within min..max milliseconds. On ok the
     * clicked view's tag is int[]{startMs, endMs} and the listener runs. With fixedLength the
     * span keeps the given length: the end follows the start. An end not after the start, or a
     * value out of range, keeps the dialog open.
     */
    public static Dialog showDurationInputDialog(final Context context, final View.OnClickListener okListener,
                                                 View.OnClickListener cancelListener, int current, final int min,
                                                 final int max, int start, int end, final boolean fixedLength,
                                                 final int length, int type) {
        final Dialog dialog = create(context, R.layout.dialog_duration, true);
        setText(dialog, R.id.tv_dialog_title, formatSeconds(min) + " - " + formatSeconds(max));
        final EditText startEdit = (EditText) dialog.findViewById(R.id.et_duration_start);
        final EditText endEdit = (EditText) dialog.findViewById(R.id.et_duration_end);
        startEdit.setText(formatSeconds(start));
        endEdit.setText(formatSeconds(end));
        endEdit.setEnabled(!fixedLength);
        dialog.findViewById(R.id.bt_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] range = parseRange(startEdit.getText().toString(), endEdit.getText().toString(),
                        min, max, fixedLength ? length : -1);
                if (range == null) {
                    return;
                }
                v.setTag(range);
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        bind(dialog, R.id.bt_dialog_cancel, cancelListener);
        show(context, dialog);
        return dialog;
    }

    /** The span dialog over 0..total milliseconds. */
    public static Dialog showDurationInputDialogShort(Context context, View.OnClickListener okListener,
                                                      View.OnClickListener cancelListener, int total, int current,
                                                      int start, int end, int type) {
        return showDurationInputDialog(context, okListener, cancelListener, current, 0, total, start, end,
                false, 0, type);
    }

    /**
     * Reads start and end seconds into milliseconds. With a length of 0 or more the end is the
     * start plus that length. Null when a value is unreadable, out of min..max, or the end is not
     * after the start.
     */
    static int[] parseRange(String startText, String endText, int min, int max, int length) {
        try {
            int start = Math.round(Float.parseFloat(startText.trim()) * 1000);
            int end = length >= 0 ? start + length : Math.round(Float.parseFloat(endText.trim()) * 1000);
            if (start < min || end > max || end <= start) {
                return null;
            }
            return new int[]{start, end};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String formatSeconds(int ms) {
        return String.format(Locale.US, "%.1f", ms / 1000f);
    }

    // ---- choices ----

    /** One choice among up to five items; the listener hears the checked item as R.id.rb_0, rb_1, ... */
    public static Dialog showSingleOptionDialog(Context context, String title, String[] items, int checked,
                                                final RadioGroup.OnCheckedChangeListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RadioGroup group = new RadioGroup(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        group.setPadding(padding, padding, padding, padding);
        group.setBackgroundColor(0xFFFFFFFF);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(0xFF212121);
            group.addView(titleView);
        }
        for (int i = 0; i < items.length && i < OPTION_IDS.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(OPTION_IDS[i]);
            button.setText(items[i]);
            button.setTextColor(0xFF212121);
            group.addView(button);
        }
        if (checked >= 0 && checked < Math.min(items.length, OPTION_IDS.length)) {
            group.check(OPTION_IDS[checked]);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                if (listener != null) {
                    listener.onCheckedChanged(g, checkedId);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(group);
        show(context, dialog);
        return dialog;
    }

    /** The storage is too full: tells how much is needed; ok runs the listener. */
    public static Dialog showSdCardNotEnoughDialog(Context context, String sizeInfo, View.OnClickListener okListener) {
        return showTipDialog(context, null, sizeInfo, true, false, okListener, null, null, true);
    }

    /**
     * The choice of export type: modes holds the 1080p pro, fast and HD entries in that order, an
     * empty entry hiding its row; the listener hears the tapped row (ll_1080HD_mode_pro, ll_fast_mode,
     * ll_HD_mode).
     */
    public static Dialog showShareExportTypeDialog(Context context, String[] modes, View.OnClickListener listener) {
        return showShareExportTypeWithAdDialog(context, modes, listener, null);
    }

    /** The export type choice with one more row (the share to the moments) that runs otherListener. */
    public static Dialog showShareExportTypeWithAdDialog(Context context, String[] modes, View.OnClickListener listener,
                                                         View.OnClickListener otherListener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_share_export_type, null);
        int[] rows = {R.id.ll_1080HD_mode_pro, R.id.ll_fast_mode, R.id.ll_HD_mode};
        for (int i = 0; i < rows.length; i++) {
            View row = content.findViewById(rows[i]);
            row.setVisibility(i < modes.length && !TextUtils.isEmpty(modes[i]) ? View.VISIBLE : View.GONE);
            row.setOnClickListener(listener);
        }
        View other = content.findViewById(R.id.ll_share_weixin_circle);
        other.setVisibility(otherListener != null ? View.VISIBLE : View.GONE);
        other.setOnClickListener(otherListener);
        dialog.setContentView(content);
        show(context, dialog);
        return dialog;
    }

    // ---- app dialogs ----

    /** Asks for a rating of the app: ok runs rateListener, cancel laterListener. */
    public static Dialog showRateDialog(Context context, View.OnClickListener laterListener,
                                        View.OnClickListener rateListener) {
        return showTipDialog(context, context.getString(R.string.helpers_rate_title),
                context.getString(R.string.helpers_rate_message), context.getString(R.string.helpers_rate),
                true, false, rateListener, laterListener, null, true);
    }

    /** The offer to buy the pro version that unlocks a pro material of the given type. */
    public static Dialog showProPurchaseDialog(Context context, int dialogType, int materialType) {
        return UpgradeDialogs.showProDialog(context, materialType);
    }

    /** A titled list of the adapter's rows; a tap on a row runs the listener. */
    public static Dialog showListDialog(Context context, String title, ListAdapter adapter,
                                        AdapterView.OnItemClickListener listener) {
        ResizableDialog dialog = new ResizableDialog(context, 0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_list, null));
        setText(dialog, R.id.tv_dialog_title, title);
        ListView list = (ListView) dialog.findViewById(R.id.lv_dialog_list);
        list.setAdapter(adapter);
        if (listener != null) {
            list.setOnItemClickListener(listener);
        }
        show(context, dialog);
        return dialog;
    }

    /** A picture over a title and a message, with ok. */
    public static Dialog showAboutDialog(Context context, Drawable picture, String title, String message,
                                         View.OnClickListener okListener) {
        Dialog dialog = showTipDialog(context, title, message, true, false, okListener, null, null, false);
        ((TextView) dialog.findViewById(R.id.tv_dialog_title))
                .setCompoundDrawablesWithIntrinsicBounds(null, picture, null, null);
        return dialog;
    }

    /** Offers to install or update a companion app: ok opens its store page, then runs the listener. */
    public static Dialog showGalleryInstallDialog(final Context context, int titleRes, int tipRes, int okRes,
                                                  final String url, final View.OnClickListener okListener) {
        return showTipDialog(context, context.getString(titleRes), context.getString(tipRes),
                context.getString(okRes), true, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.openUrl(context, url);
                        if (okListener != null) {
                            okListener.onClick(v);
                        }
                    }
                }, null, null, true);
    }

    private static final int[] OPTION_IDS = {R.id.rb_0, R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4};

    /**
     * One choice among up to five items, confirmed with ok: ok's view then carries the chosen
     * radio button's id as its tag (decimal text) and the listener runs.
     */
    public static Dialog showSingleOptionConfirmDialog(Context context, String title, String message, String[] items,
                                                       int checked, View.OnClickListener cancelListener,
                                                       final View.OnClickListener okListener, boolean cancelable) {
        final Dialog dialog = showTipDialog(context, title, message, cancelable, false, null, cancelListener, null,
                cancelListener != null);
        final RadioGroup group = new RadioGroup(context);
        for (int i = 0; i < items.length && i < OPTION_IDS.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(OPTION_IDS[i]);
            button.setText(items[i]);
            button.setTextColor(0xFF212121);
            group.addView(button);
        }
        if (checked >= 0 && checked < Math.min(items.length, OPTION_IDS.length)) {
            group.check(OPTION_IDS[checked]);
        }
        ((android.view.ViewGroup) dialog.findViewById(R.id.ll_dialog_buttons).getParent()).addView(group, 2);
        dialog.findViewById(R.id.bt_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(String.valueOf(group.getCheckedRadioButtonId()));
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Edits a theme's title and ending texts and whether each is animated; a null text leaves
     * its row out. On ok, ok's view carries Object[]{title, ending, titleAnimated, endingAnimated}
     * as its tag and the listener runs.
     */
    public static Dialog showThemeTitleEditDialog(Context context, final View.OnClickListener okListener,
                                                  View.OnClickListener cancelListener, String title, String ending,
                                                  boolean titleAnimated, boolean endingAnimated) {
        final Dialog dialog = showTipDialog(context, null, null, true, false, null, cancelListener, null, true);
        android.view.ViewGroup content = (android.view.ViewGroup) dialog.findViewById(R.id.ll_dialog_buttons).getParent();
        final EditText titleEdit = new EditText(context);
        final android.widget.CheckBox titleCheck = new android.widget.CheckBox(context);
        final EditText endingEdit = new EditText(context);
        final android.widget.CheckBox endingCheck = new android.widget.CheckBox(context);
        int at = 2;
        if (title != null) {
            titleEdit.setText(title);
            titleCheck.setChecked(titleAnimated);
            titleCheck.setText(R.string.helpers_animated);
            content.addView(titleEdit, at++);
            content.addView(titleCheck, at++);
        }
        if (ending != null) {
            endingEdit.setText(ending);
            endingCheck.setChecked(endingAnimated);
            endingCheck.setText(R.string.helpers_animated);
            content.addView(endingEdit, at++);
            content.addView(endingCheck, at);
        }
        final boolean hasTitle = title != null;
        final boolean hasEnding = ending != null;
        final boolean oldTitleFlag = titleAnimated;
        final boolean oldEndingFlag = endingAnimated;
        dialog.findViewById(R.id.bt_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setTag(new Object[]{titleEdit.getText().toString(), endingEdit.getText().toString(),
                        hasTitle ? titleCheck.isChecked() : oldTitleFlag,
                        hasEnding ? endingCheck.isChecked() : oldEndingFlag});
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * The daily-login rewards dialog (layout dialog_login_rewards): each text shows in its row, an
     * empty one keeps the layout's word, a null text leaves its row out; the choice for expired
     * rewards shows with keepContent, the "stop reminders" box with closePushMsg. The purchase tip
     * and ok run the listener with their views; cancelling the dialog runs cancelListener.
     */
    public static Dialog showLoginRewardsDialog(Context context, final View.OnClickListener cancelListener,
                                                String title, String keepTitle, String keepContent,
                                                String closeKeep, String popupTip, String purchaseProTip,
                                                String closePushMsg, String okText,
                                                final View.OnClickListener listener) {
        final Dialog dialog = create(context, R.layout.dialog_login_rewards, true);
        showOrHide(dialog, R.id.tv_login_rewards_title, title);
        showOrHide(dialog, R.id.tv_login_rewards_keep_title, keepTitle);
        showOrHide(dialog, R.id.tv_login_rewards_keep_content, keepContent);
        showOrHide(dialog, R.id.tv_login_rewards_close_keep, closeKeep);
        showOrHide(dialog, R.id.tv_login_rewards_popup_tip, popupTip);
        showOrHide(dialog, R.id.tv_login_rewards_purchase_pro_tip, purchaseProTip);
        showOrHide(dialog, R.id.cb_login_rewards_close_push, closePushMsg);
        dialog.findViewById(R.id.rg_login_rewards_expired).setVisibility(keepContent != null ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(okText)) {
            ((TextView) dialog.findViewById(R.id.bt_login_rewards_ok)).setText(okText);
        }
        dialog.findViewById(R.id.tv_login_rewards_purchase_pro_tip).setOnClickListener(listener);
        dialog.findViewById(R.id.bt_login_rewards_ok).setOnClickListener(listener);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (cancelListener != null) {
                    cancelListener.onClick(null);
                }
            }
        });
        show(context, dialog);
        return dialog;
    }

    private static void showOrHide(Dialog dialog, int id, String text) {
        TextView view = (TextView) dialog.findViewById(id);
        if (text == null) {
            view.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    /**
     * The watermark offer: share the app to WeChat Moments (ok runs shareListener) or get the pro
     * version (the pro purchase offer of the given kind).
     */
    public static Dialog showWeixinShareDialog(final Context context, View.OnClickListener shareListener,
                                               final int proType) {
        Dialog dialog = showTipDialog(context, context.getString(R.string.share_to_weixin_circle_title), null,
                context.getString(R.string.helpers_share), true, false, shareListener, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpgradeDialogs.showProDialog(context, proType);
                    }
                }, null, true);
        ((TextView) dialog.findViewById(R.id.bt_dialog_cancel)).setText(R.string.helpers_go_pro);
        return dialog;
    }
}
