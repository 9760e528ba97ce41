/*
 * Shows the splash layout only on screens at least 720 wide, starts a background font scan, and
 * then routes the launch. If the activity was brought to the front of an existing task, it
 * finishes at once. With write-storage permission it first tries handlePushIntent, which turns
 * push extras into an intent for a named activity, a URL view or MainActivity; otherwise it opens
 * MainActivity after a delay. Without permission it asks for write and read together, and
 * onRequestPermissionsResult repeats the same routing, giving a pending
 * EditorActivity.launchIntent priority. The static flags isPickMode and firstLaunch outlive single
 * instances within the process.
 */
package com.jalvomex.editor.slideshow.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.norverex.app.SplashAppView;
import com.norverex.app.ViewHelper;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.PermissionUtil;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontScanCallBack;

public class SplashActivity extends BaseActivity {
    /**
     * Set when the launch action is ACTION_PICK and never cleared in this class, so it stays true
     * for later launches in the same process.
     */
    public static boolean isPickMode = false;
    /**
     * Cleared the first time MainActivity is scheduled. In pick mode, only that first launch opens
     * MainActivity, and later pick launches simply finish.
     */
    private static boolean firstLaunch = true;
    private Context activityContext;
    /**
     * Null when the screen is narrower than 720 or the lookup failed; the pause and resume helpers
     * check for null and swallow errors from the view.
     */
    private SplashAppView splashAppView;

    @Override
    public void onPause() {
        super.onPause();
        splashAppViewOnPause();
    }

    private void splashAppViewOnPause() {
        try {
            if (splashAppView != null) {
                splashAppView.onViewPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void splashAppViewOnResume() {
        try {
            if (splashAppView != null) {
                splashAppView.onViewResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As final fields with constant initialisers these count as constant variables, which is what
     * allows `case codeOne` in the switch of onRequestPermissionsResult.
     */
    public final int codeOne = 1;
    public final int codeTwo = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Launched again while the task is already running: close the splash
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            activityContext = this;

            int screenWidth = VideoEditorApplication.getScreenWidth(this, true);

            // A width of 1080 sets the splash layout and looks up the view; a width of 480 sets no
            // layout, and splashAppView stays null.
            if (screenWidth >= 720) {
                setContentView(R.layout.activity_splash);
                initSplashAppView();
            }
            FontCenter.getInstance().onUse();
            // The font scan runs on its own thread so onCreate is not blocked; any exception is
            // printed and the scan is dropped.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        VideoEditorApplication.scanFonts((FontScanCallBack) null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();

            //第三方应用使用
            if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
                isPickMode = true;
            }
            // The result of this check is discarded; only the write check below decides the route.
            PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (!handlePushIntent()) {
                    // If not in pick mode, MainActivity always opens; in pick mode it opens only
                    // on the first launch, and later launches finish here.
                    if (!isPickMode || firstLaunch) {
                        firstLaunch = false;
                        // The Handler is created on the main thread, so the runnable runs there
                        // after 1500 ms, starts MainActivity with a fade transition, and then
                        // closes the splash.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ActivityLauncher.start(SplashActivity.this, MainActivity.class);
                                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                                finish();
                            }
                        }, 1500);
                    } else {
                        finish();
                    }
                }

            } else {
                // 申请写的权限（会同时申请读的权限）
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, codeOne);

            }
        }

    }

    /**
     * Resolves the view id by its resource name at runtime; a failed lookup or cast is printed and
     * leaves splashAppView null.
     */
    private void initSplashAppView() {
        try {
            splashAppView = (SplashAppView) findViewById(ViewHelper.getId(this, "app_spl_view"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        splashAppViewOnResume();

    }

    /**
     * Returns false when there are no extras or the extras lack the "google.sent_time" key,
     * leaving routing to the caller. Otherwise it starts one target, finishes and returns true,
     * even when an exception caught below stopped it before any start. The boxed Boolean is
     * unboxed at each call site.
     */
    private Boolean handlePushIntent() {
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (!bundle.containsKey("google.sent_time")) {
                return false;
            }

            // Default target; the "material" branch fills outputBundle for it, and the "*Type"
            // variants replace it with a dedicated activity.
            Intent customIntent = new Intent(activityContext, MaterialCategoryActivity.class);
            Bundle outputBundle = new Bundle();

            try {

                if (bundle.containsKey("customType")) {
                    if (bundle.getString("customType").equalsIgnoreCase("activity")) {
                        String activity_string = bundle.getString("activity");
                        // Names starting with "com." are loaded as full class names, and any other
                        // name is prefixed with this package. A missing class throws
                        // ClassNotFoundException, which the outer catch absorbs, so nothing
                        // starts.
                        if (activity_string.startsWith("com.")) {
                            customIntent = new Intent(activityContext, Class.forName(activity_string));
                        } else {
                            customIntent = new Intent(activityContext, Class.forName("com.jalvomex.editor.slideshow.activity." + activity_string));
                        }
                        customIntent.putExtra("uCustomType", 3);
                        customIntent.putExtra("pushType", "firebase");

                        // URL precedence is url_<language>, then url_<country>, then url_en, then
                        // plain url; with language "de" and country "AT", no url_de but a url_AT
                        // present, url_AT is chosen.
                        if (bundle != null && bundle.get("url") != null) {

                            String language = DeviceInfo.getLanguage();
                            String country = DeviceInfo.getCountry();
                            String url = bundle.getString("url");
                            if ((bundle.getString("url_" + language) != null)) {
                                url = bundle.getString("url_" + language);
                            } else if (bundle.getString("url_" + country) != null) {
                                url = bundle.getString("url_" + country);
                            } else if (bundle.getString("url_en") != null) {
                                url = bundle.getString("url_en");
                            }
                            customIntent.putExtra("url", url);
                        }
                    } else if (bundle.getString("customType").equalsIgnoreCase("material") && bundle.containsKey("materialType")) {
                        // Maps materialType to categoryIndex: theme 0, music 1, fx 2, text or
                        // textStyle 3, gif 4, unmatched 5, audio or sound 6, font 7. The
                        // audioType, soundType, musicType and fxType variants parse typeId with
                        // Integer.parseInt, and a non-numeric value is caught without starting
                        // anything.
                        if (bundle.getString("materialType").equalsIgnoreCase("theme")) {
                            outputBundle.putInt("categoryIndex", 0);
                            outputBundle.putString("categoryTitle", getString(R.string.material_category_theme));
                        } else if (bundle.getString("materialType").equalsIgnoreCase("audio") || bundle.getString("materialType").equalsIgnoreCase("sound")) {
                            outputBundle.putInt("categoryIndex", 6);
                            outputBundle.putString("categoryTitle", getString(R.string.material_category_audio));
                        } else if (bundle.getString("materialType").equalsIgnoreCase("audioType") || bundle.getString("materialType").equalsIgnoreCase("soundType")) {
                            customIntent = new Intent(activityContext, MaterialSoundsActivity.class);
                            outputBundle.putBoolean("pushOpen", true);
                            outputBundle.putInt("category_type", Integer.parseInt(bundle.getString("typeId")));
                            outputBundle.putString("categoryTitle", bundle.getString("typeTitle"));
                        } else if (bundle.getString("materialType").equalsIgnoreCase("font")) {
                            outputBundle.putInt("categoryIndex", 7);
                            outputBundle.putString("categoryTitle", getString(R.string.material_category_font));
                        } else if (bundle.getString("materialType").equalsIgnoreCase("textStyle") || bundle.getString("materialType").equalsIgnoreCase("text")) {
                            outputBundle.putInt("categoryIndex", 3);
                            outputBundle.putString("categoryTitle", getString(R.string.config_text_toolbox_effect));
                        } else if (bundle.getString("materialType").equalsIgnoreCase("music")) {
                            outputBundle.putInt("categoryIndex", 1);
                            outputBundle.putString("categoryTitle", getString(R.string.toolbox_music));
                        } else if (bundle.getString("materialType").equalsIgnoreCase("musicType")) {
                            customIntent = new Intent(activityContext, MaterialMusicActivity.class);
                            outputBundle.putBoolean("pushOpen", true);
                            outputBundle.putInt("category_type", Integer.parseInt(bundle.getString("typeId")));
                            outputBundle.putString("categoryTitle", bundle.getString("typeTitle"));
                        } else if (bundle.getString("materialType").equalsIgnoreCase("fx")) {
                            outputBundle.putInt("categoryIndex", 2);
                            outputBundle.putString("categoryTitle", getString(R.string.editor_fx));
                        } else if (bundle.getString("materialType").equalsIgnoreCase("fxType")) {
                            customIntent = new Intent(activityContext, MaterialFxActivity.class);
                            outputBundle.putBoolean("pushOpen", true);
                            outputBundle.putInt("category_type", Integer.parseInt(bundle.getString("typeId")));
                            outputBundle.putString("categoryTitle", bundle.getString("typeTitle"));
                        } else if (bundle.getString("materialType").equalsIgnoreCase("gif")) {
                            outputBundle.putInt("categoryIndex", 4);
                            outputBundle.putString("categoryTitle", getString(R.string.config_text_toolbox_gip));
                        } else {
                            outputBundle.putInt("categoryIndex", 5);
                            outputBundle.putString("categoryTitle", getString(R.string.material_category_sticker));
                        }

                    }
                    // For the activity branch outputBundle is empty; uCustomType stays 3 there,
                    // and defaults to 1 for material targets or for an unmatched customType, which
                    // still opens MaterialCategoryActivity.
                    customIntent.putExtras(outputBundle);
                    customIntent.putExtra("uCustomType", customIntent.getIntExtra("uCustomType", 1));
                    customIntent.putExtra("pushType", "firebase");
                    customIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(customIntent);
                } else if (bundle.containsKey("url")) {
                    // With no customType but a "url" key, the URL is opened through ACTION_VIEW,
                    // so any installed handler for it may receive it.
                    String url = bundle.getString("url");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                } else {
                    customIntent = new Intent(activityContext, MainActivity.class);
                    // mainType "feature" gives REQUEST_CODE 1, "liteUpgrade" gives 2, and any
                    // other value gives 0; without mainType no REQUEST_CODE is added.
                    if (bundle != null && bundle.containsKey("mainType") && bundle.getString("mainType") != null) {
                        try {
                            if (bundle.getString("mainType").equalsIgnoreCase("feature")) {
                                customIntent.putExtra("REQUEST_CODE", 1);
                            } else if (bundle.getString("mainType").equalsIgnoreCase("liteUpgrade")) {
                                customIntent.putExtra("REQUEST_CODE", 2);
                            } else {
                                customIntent.putExtra("REQUEST_CODE", 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    customIntent.putExtra("uCustomType", 0);
                    customIntent.putExtra("pushType", "firebase");
                    customIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(customIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The splash finishes on every path that reaches here, including those where a caught
            // exception stopped the start.
            finish();
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.logInfo(null, "onRequestPermissionsResult requestCode:" + requestCode + " permissions:" + Logger.joinObjects(permissions) + " grantResults:" + Logger.joinInts(grantResults));
        switch (requestCode) {
            case codeOne:
                // 如果请求被取消，则结果数组为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A pending editor intent takes priority; it is cleared after starting so a
                    // later grant cannot launch it again.
                    if (EditorActivity.launchIntent != null) {
                        startActivity(EditorActivity.launchIntent);
                        EditorActivity.launchIntent = null;
                        finish();
                        return;
                    }
                    if (!handlePushIntent()) {
                        if (!isPickMode || firstLaunch) {
                            firstLaunch = false;
                            // The delay here is 100 ms rather than 1500 ms, since the permission
                            // dialog has already held the splash on screen.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ActivityLauncher.start(SplashActivity.this, MainActivity.class);
                                    overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                                    finish();
                                }
                            }, 100);
                        } else {
                            finish();
                        }
                    }
                } else {
                    // On refusal the splash closes without opening MainActivity.
                    EdToastUtil.showToast(R.string.user_refuse_permission_write_storage_tip);
                    finish();
                }
            // The codeOne case has no break and falls into default, which only breaks.
            default:
                break;
        }
    }
}
