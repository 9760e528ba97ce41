/*
 * Builds two tip dialogs with DialogUtils.showTipDialog. The first sends the user to the pro
 * purchase page, with a tracking tag chosen from the caller's type. The second opens an app store
 * page so the user can update the app. Each confirm click logs an analytics event before leaving
 * the app. After creation, the confirm button is relabelled and the cancel button is recoloured.
 */
package com.jalvomex.editor.slideshow.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;

/**
 * Holds only static methods and keeps no state between calls.
 */
public class UpgradeDialogs {

    /**
     * 弹出pro购买提示对话框
     */
    public static Dialog showProDialog(final Context context, final int type) {
        // The dialog is returned so the caller can keep a reference to it or adjust it.
        String message = context.getString(R.string.buy_pro_tip_content_new);
        Dialog dialog = DialogUtils.showTipDialog(context, context.getString(R.string.setting_pay),
                message, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This tag is kept for any type not listed below. Types 5 and 6 share the
                        // theme tag, and -1000001 is the only case that logs a different event
                        // name.
                        String addtion = "utm_source%3D20other_xx";
                        switch (type) {
                            case -1000001:
                                addtion = "utm_source%3D20fx_pro";
                                MobclickAgent.onEvent(context, "FXACTIVITY_CLICK_PRO_BUY_NUM_LIMIT_20");
                                break;
                            case 1:
                                addtion = "utm_source%3Dmaterial_sticker";
                                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                                break;
                            case 4:
                                addtion = "utm_source%3Dmaterial_sound";
                                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                                break;
                            case 5:
                            case 6:
                                addtion = "utm_source%3Dmaterial_theme";
                                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                                break;
                            case 7:
                                addtion = "utm_source%3Dmaterial_music";
                                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                                break;
                            case 8:
                                addtion = "utm_source%3Dmaterial_text";
                                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                                break;
                            case 10:
                                addtion = "utm_source%3Dmaterial_fx";
                                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                                break;
                            default:
                                MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                                break;
                        }
                        // The tag chosen above is passed on with the purchase request.
                        VideoEditorApplication.openPurchasePage(context,
                                addtion);
                    }
                });
        // The button ids must exist in the layout that showTipDialog inflates.
        Button btnok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btnok.setText(R.string.setting_purchase);
        Button btncancel = (Button) dialog
                .findViewById(R.id.bt_dialog_cancel);
        btncancel.setTextColor(context.getResources().getColor(
                R.color.bt_dialog_cancel_color));
        return dialog;
    }

    /**
     * 提示需要更新app
     */
    public static void showUpdateDialog(final Context context) {
        // Unlike showProDialog, the dialog is not returned.
        Dialog dialog = DialogUtils.showTipDialog(context,
                context.getString(R.string.material_updtae_state),
                context.getString(R.string.app_update_to_use_the_theme),
                true, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context,"MATERIALACTIVITY_CLICK_UPDATE_APP");
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        if (VideoEditorApplication.appLanguage.equals("zh-CN")) {
                            intent.setData(Uri.parse("market://details?id="
                                    + VideoEditorApplication
                                    .getInstance().getApplicationContext().getPackageName()));
                        } else if (VideoEditorApplication
                                .isGooglePlayInstalled()) {
                            // 去google play
                            intent.setClassName("com.android.vending",
                                    "com.android.vending.AssetBrowserActivity");
                            intent.setData(Uri
                                    .parse(VideoEditorApplication.googlePlayUrl));
                        } else {
                            // 去googleplay
                            intent.setData(Uri.parse("market://details?id="
                                    + VideoEditorApplication
                                    .getInstance().getApplicationContext().getPackageName()));
                        }
                        // If no installed app can handle the Intent, only its data is replaced
                        // with googlePlayUrl; any class name set above stays.
                        if (intent.resolveActivity(context.getPackageManager()) == null) {
                            intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                        }
                        context.startActivity(intent);
                    }
                });
        Button btnok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        btnok.setText(R.string.material_updtae_state);

        Button btncancel = (Button) dialog
                .findViewById(R.id.bt_dialog_cancel);
        btncancel.setTextColor(context.getResources().getColor(
                R.color.bt_dialog_cancel_color));
    }
}
