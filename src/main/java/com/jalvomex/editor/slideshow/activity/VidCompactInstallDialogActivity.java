/*
 * A dialog-styled activity offering to install, update or launch the separate compressor app for a
 * file this app cannot handle. onCreate reads the input path and entry type from the intent, pins
 * the window near the top and labels the button from the app's installed state. A click either
 * launches the compressor with the same two extras or opens its install page. When the
 * compressor's result arrives as a new intent, handleConvertResult passes the output path back to
 * the caller for entry type 10 and closes.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.entity.ThirdPartCompressHelper;

public class VidCompactInstallDialogActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private TextView installButton;

    private String inputFilesPath;// 待转换的输入文件路径
    private int fromType; // 不同的入口进来

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vidcompact_install);

        Intent intent = getIntent();
        inputFilesPath = intent.getStringExtra("com.jalvomex.editor.videocompress.param.input_files_path");
        // The entry type defaults to 10 when absent, the same value handleConvertResult checks
        // before passing a result back.
        fromType = intent.getIntExtra("com.jalvomex.editor.videocompress.param.from_type",10);
        
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 这句就是设置dialog显示的位置，Gravity.TOP 居顶部显示
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // verticalMargin is a fraction of the screen height, so 0.15 places the top-anchored
        // window about 15% down.
        params.verticalMargin = 0.15f;// 设置Dialog距离顶部的距离

        context = VidCompactInstallDialogActivity.this;
        getWindow().setAttributes(params);
        setupInstallButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first, because handleConvertResult reads getIntent and would
        // otherwise see the launching intent.
        setIntent(intent);
        super.onNewIntent(intent);
        handleConvertResult();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupInstallButton() {
        installButton = (TextView) findViewById(R.id.tv_install_ok);

        // The label covers three states: update when installed but outdated, convert when current,
        // install when absent.
        boolean isCompressAppInstalled = ThirdPartCompressHelper.isCompressAppInstalled(context);
        if (isCompressAppInstalled) {
            boolean isCompressAppOutdated = ThirdPartCompressHelper.isCompressAppOutdated(context);
            if (isCompressAppOutdated) {
                installButton.setText(R.string.material_updtae_state);
            } else {
                installButton.setText("convert");
            }
        } else {
            installButton.setText("install");
        }

        installButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
        case R.id.tv_install_ok:

            // Only installation is checked here, so an installed app is launched whatever the
            // label says. A null launch intent leaves the dialog open.
            boolean isCompressAppInstalled = ThirdPartCompressHelper.isCompressAppInstalled(context);
            if (isCompressAppInstalled) {
                MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_OPEN_VIA_EDIT_CHOOSE");
                intent = getPackageManager().getLaunchIntentForPackage("com.jalvomex.editor.videocompress");
                if (intent != null) {
                    intent.putExtra("com.jalvomex.editor.videocompress.param.input_files_path", inputFilesPath);
                    intent.putExtra("com.jalvomex.editor.videocompress.param.from_type", fromType);
                    startActivity(intent);
                    finish();
                }
            } else {
                MobclickAgent.onEvent(context, "NOT_SUPPORTED_FORMAT_INSTALL_VIA_EDIT_CHOOSE");
                VideoEditorApplication.getInstance().openUrl(context, "https://app.example/install");
            }
            break;
        default:
            break;
        }

    }

    protected boolean handleConvertResult() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null && action.equals("com.jalvomex.editor.slideshow.param.action.THIRD_PART_CONVERT_RESULT")) {
            String resultPath = intent.getStringExtra("com.jalvomex.editor.slideshow.param.reback_output_file_path");
            // This entry type comes from the returned intent and defaults to 0, so a result
            // without it is not passed back.
            int fromType = intent.getIntExtra("com.jalvomex.editor.slideshow.param.reback_from_type", 0);
            Intent intent1 = new Intent();
            if (fromType == 10) {
                intent1.putExtra("com.jalvomex.editor.slideshow.param.reback_output_file_path", resultPath);
                setResult(RESULT_OK, intent1);
            }
            // The activity finishes on any matching result action, with RESULT_OK set only for
            // entry type 10; the method returns false in every case.
            finish();
        }
        return false;
    }
}
