/*
 * Answers the launcher's create-shortcut request and then closes at once. When the incoming action
 * is CREATE_SHORTCUT, it returns an OK result that carries the app name, an icon chosen by build
 * flavour and a launch intent for SplashActivity. Any other action returns CANCELED. Each path
 * logs one analytics event before the activity exits.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;

/**
 * 创建快捷方式
 */
public class CreateShortcutActivity extends BaseActivity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set before handleShortcutRequest runs, because that method uses it for the
        // icon resource and for analytics.
        context = this;
        handleShortcutRequest();
    }

    /**
     * 系统发过来的创建快捷方式请求
     */
    public void handleShortcutRequest() {
        String action = getIntent().getAction();
        if ("android.intent.action.CREATE_SHORTCUT".equals(action)) {
            Intent intent = new Intent();
            intent.putExtra("duplicate", false); // 必须有这个屬性
            String app_name = getString(R.string.app_name);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, app_name); // 此处应该显示的名字

            // This is the default icon. It is replaced only when the build is not the default one
            // and the labs, pro or lite check matches, tested in that order. A non-default build
            // that matches none of them keeps this icon.
            int iconId = R.mipmap.ic_launcher;
            if (!VideoEditorApplication.isDefaultBuild()) {
                if (VideoEditorApplication.isLabsBuild())
                    iconId = R.mipmap.ic_launcher_beta;
                else if (VideoEditorApplication.isProBuild())
                    iconId = R.mipmap.ic_launcher_pro;
                else if (VideoEditorApplication.isLiteBuild())
                    iconId = R.mipmap.ic_launcher_lite;
            }

            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this.context, iconId));
            // The shortcut starts SplashActivity through a MAIN/LAUNCHER intent, the same form a
            // home-screen launcher icon uses.
            Intent i = new Intent(getApplicationContext(), SplashActivity.class); // 对应执行的内容
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);

            setResult(RESULT_OK, intent);
            MobclickAgent.onEvent(context, "CREATE_SHORTCUT_ACTIVITY_ADD");
        } else {
            setResult(RESULT_CANCELED);
            MobclickAgent.onEvent(context, "CREATE_SHORTCUT_ACTIVITY_CANCEL");
        }

        // This runs on both branches, so the activity never stays on screen after it has answered.
        VideoEditorApplication.exitActivity(this);
    }

    @Override
    public void onBackPressed() {
        VideoEditorApplication.exitActivity(this);
    }
}
