/*
 * Opened from a file-scan notification: it logs the click, then either asks once whether to turn
 * on file-scan notifications or goes straight to EditorActivity with the notification's images.
 * The answer is stored in AppPrefs: 0 means not yet asked and shows the dialog, accepting stores 1
 * and opens the editor, and declining stores 2 and exits the app. Any nonzero value, 2 included,
 * skips the dialog the next time and opens the editor.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.util.DialogUtils;

public class FileScanNotificationOpenActivity extends BaseActivity {

    private Context context;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        MobclickAgent.onEvent(context, "NEWPUSH_LOCAL_MSG_CLICK");
        MobclickAgent.onEvent(context, "FILE_SCAN_CLICK_NOTIFICATION");
        // Only the never-asked value 0 shows the prompt.
        if (AppPrefs.getFileScanNotificationOpen(context) == 0) {
            // 提示开启
            showScanDialog();
        }else{
            startEditor();
        }
    }

    private void startEditor() {
        Intent i = new Intent(context, EditorActivity.class);
        // The momentImages extra is forwarded unchanged in a fresh bundle, and the launch is
        // marked with fileScanOpenType 1 and the NEW_TASK flag; finish then removes this screen.
        i.putExtra("fileScanOpenType", 1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("momentImages", getIntent().getSerializableExtra("momentImages"));
        i.putExtras(bundle);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    public void showScanDialog() {
        MobclickAgent.onEvent(context, "FILE_SCAN_CLICK_NOTIFICATION_DIALOG");
        String ok = getString(R.string.file_scan_notification_dialog_ok);
        String cancel = getString(R.string.file_scan_notification_dialog_cancel);
        Dialog dialog = DialogUtils.showTipDialog(this,
                getString(R.string.file_scan_notification_dialog_title),
                getString(R.string.file_scan_notification_dialog_content_1) + "\n" + getString(R.string.file_scan_notification_dialog_content_2)
                        + "\n" + getString(R.string.file_scan_notification_dialog_content_tip), true, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPrefs.setFileScanNotificationOpen(context, 1);
                        MobclickAgent.onEvent(context, "FILE_SCAN_CLICK_NOTIFICATION_DIALOG_OK");
                        startEditor();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPrefs.setFileScanNotificationOpen(context, 2);
                        MobclickAgent.onEvent(context, "FILE_SCAN_CLICK_NOTIFICATION_DIALOG_CANCEL");
                        VideoEditorApplication.exitApp(activity);
                    }
                }, null, true);
        // The dialog cannot be cancelled, so the user has to press one of the two buttons.
        dialog.setCancelable(false);
        Button btnOk = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        // Button texts are set after the dialog is built, replacing the labels DialogUtils gave
        // them.
        btnOk.setText(ok);
        Button btnCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        btnCancel.setText(cancel);
    }

    @Override
    public void onBackPressed() {
        // Back exits the whole app instead of only closing this screen.
        VideoEditorApplication.exitApp(activity);
    }
}
