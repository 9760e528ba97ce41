/*
 * Checks permissions and app ops for the running app, and opens its system details page.
 * isOverlayPermitted uses a reflection-based app-op check from API 19 on, and a check of the
 * declared SYSTEM_ALERT_WINDOW permission below that. hasPermission wraps the support library
 * check and logs every result.
 */
package com.jalvomex.editor.slideshow.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.jalvomex.editor.slideshow.tool.Logger;

import java.lang.reflect.InvocationTargetException;

/***
 * Permission authority and operation tool set
 *
 */
public class PermissionUtil {
    public static String TAG = "PermissionUtil";

    /***
     * Check whether the App has the window permission
     */
    public static boolean isOverlayPermitted(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                // Op code 24 goes unchanged to checkAppOp. Any reflection or invocation failure
                // counts as not permitted.
                return checkAppOp(context, 24);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            //4.4以下版本检查 SYSTEM_ALERT_WINDOW 权限
            String piname = context.getPackageName();
            return context.getPackageManager()
                    .checkPermission("android.permission.SYSTEM_ALERT_WINDOW", piname)
                    == PackageManager.PERMISSION_GRANTED;

        }
    }

    /***
     * Check an app op through AppOpsManager.checkOp via reflection
     *
     * @return true when the op is allowed for this app
     */
    public static boolean checkAppOp(Context context, int op) throws IllegalAccessException,
            IllegalArgumentException, InvocationTargetException,
            NoSuchMethodException, ClassNotFoundException {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        @SuppressWarnings("unchecked")
        Class managerClazz = manager.getClass();
        // checkOp(int, int, String) is found by reflection and called with Binder.getCallingUid()
        // and this app's package name. Only MODE_ALLOWED counts, so ignored, errored or default
        // modes all give false.
        java.lang.reflect.Method method = managerClazz.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
        int mode = (Integer) method.invoke(manager, new Object[]{op, Binder.getCallingUid(), context.getApplicationContext().getPackageName()});
        return AppOpsManager.MODE_ALLOWED == mode;
    }

    /***
     * 打开应用应用详情页面
     */
    public static void openAppSettings(Context context, String packageName) {

        // From API 9 the public application-details settings action with a package URI is used.
        // Older levels open the settings app's details activity directly, with an extra key that
        // depends on the level.
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 9) {
            // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else {
            // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String APP_PKG_NAME = apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName";
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            // 辅助参数，告诉ApplicationPkgName，表示打开的是哪个应用的详情界面
            intent.putExtra(APP_PKG_NAME, packageName);
        }
        context.startActivity(intent);

    }

    /**
     * Whether the given permission is granted
     */
    public static boolean hasPermission(Context context, String permission) {
        int permissionState = ContextCompat.checkSelfPermission(context, permission);
        boolean hasPermission = permissionState == PackageManager.PERMISSION_GRANTED;
        // Each check is logged with the permission name and the result.
        Logger.logInfo(TAG, "permission:" + permission + " grant:" + hasPermission);
        return hasPermission;
    }

}
