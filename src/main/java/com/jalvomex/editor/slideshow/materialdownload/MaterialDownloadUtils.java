/*
 * Static helpers for material downloads: they turn each material's stored site-info state into a
 * display state in the application's shared material state map, and they check network
 * availability, free internal and external storage, file existence and running processes.
 * updateMaterialStates loads siteInfoMap from the database the first time it runs with an empty
 * task list. It then reads entries through getSiteInfo, keyed by the material id as a decimal
 * string, and writes results into VideoEditorApplication's material state map. The shared state is
 * that singleton's two maps plus the static initState and cachedFileSize.
 */
package com.jalvomex.editor.slideshow.materialdownload;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MaterialDownloadUtils {
    public static int[] progressCodes = null;
    /**
     * Holds the value from the last successful readFileSize read; that method returns it even when
     * the read throws.
     */
    private static int cachedFileSize;

    public MaterialDownloadUtils() {
    }

    private static AlertDialog loadingDialog = null;
    private static boolean dialogShown = false;

    /**
     * Maps each material's bean.state to a map value: 2→2, 6→5, 1→5, 4→4, 0 or -1→1, and any other
     * state→1. State 3 becomes 4 when a newer server version exists, otherwise 3. A material with
     * no site info gets no entry written.
     */
    public static void updateMaterialStates(Context context, List<Material> materials) {

        Logger.logInfo("ServiceUtils", "VideoEditorApplication.getInstance().taskList.size()" + VideoEditorApplication.getInstance().getTaskList().size());
        // initState goes from 0 to -1 here and nothing in this class resets it, so the database
        // load happens at most once per process.
        if (VideoEditorApplication.getInstance().getTaskList().size() == 0 && initState == 0) {
            initState = -1;
            VideoEditorApplication.getInstance().siteInfoMap = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.getSiteInfoMap();
        }
        if (materials != null && materials.size() > 0) {
            Map<String, Integer> materialMap = VideoEditorApplication.getInstance().getMaterialStateMap();
            for (Material item : materials) {
                // A material already marked 1 keeps that value and is not re-evaluated.
                if (materialMap.containsKey(item.getId() + "")) {
                    //map中状态为1的素材直接跳过
                    if (materialMap.get(item.getId() + "") == 1) {
                        continue;
                    }
                }
                // Null when siteInfoMap has not been loaded or holds no entry for this id.
                SiteInfoBean bean = getSiteInfo(item.getId());
                if (bean != null) {
                    Logger.logInfo("ServiceUtils", "bean.materialVerCode" + bean.materialVerCode);
                    Logger.logInfo("ServiceUtils", "item.getVer_code()" + item.getVer_code());
                    Logger.logInfo("ServiceUtils", "bean.state" + bean.state);
                }
                Logger.logInfo("ServiceUtils", "bean为空");
                if (bean != null && bean.state == 2) {
                    materialMap.put(item.getId() + "", 2);
                    continue;
                } else if (bean != null && bean.state == 3) {
                    //本地版本号低于服务端版本号时记为4，并重新放入bean
                    if (0 != bean.materialVerCode && bean.materialVerCode < item.getVer_code()) {
                        materialMap.put(item.getId() + "", 4);
                        VideoEditorApplication.getInstance().siteInfoMap.remove(item.getId() + "");
                        VideoEditorApplication.getInstance().siteInfoMap.put(item.getId() + "", bean);
                    } else {
                        materialMap.put(item.getId() + "", 3);
                    }
                } else if (bean != null && bean.state == 6) {
                    Logger.logInfo("ServiceUtils", "bean.state == 6,materialMap.put(item.getId(), 5)");
                    materialMap.put(item.getId() + "", 5);
                } else if (bean != null && bean.state == 1) {
                    materialMap.put(item.getId() + "", 5);
                    continue;
                } else if (bean != null && bean.state == 4) {
                    materialMap.put(item.getId() + "", 4);
                } else if (bean != null && (bean.state == 0 || bean.state == -1)) {
                    materialMap.put(item.getId() + "", 1);
                } else if (bean != null) {
                    materialMap.put(item.getId() + "", 1);
                    continue;
                }

                Logger.logInfo("ServiceUtils", "Material_name=" + item.getMaterial_name() + "  materialID=" + item.getId() + "   下载materialID=" + materialMap.get(item.getId() + ""));
                if (bean != null) {
                    Logger.logInfo("ServiceUtils", "  bean.state" + bean.state);
                }

            }
        }

    }

    /**
     * Returns true only for an active, available network that is connected. A mobile network whose
     * subtype is "UNKNOWN" counts as unavailable.
     */
    public static synchronized boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netinfo = null;

        if (cm != null) {
            netinfo = cm.getActiveNetworkInfo();
        }
        if (netinfo != null && netinfo.isAvailable()) {

            // 移动网络且子类型未知时视为不可用
            if (netinfo.getTypeName().equals("mobile")
                    && netinfo.getSubtypeName().equals("UNKNOWN")) {
                return false;
            } else {
                return NetworkInfo.State.CONNECTED.compareTo(netinfo
                        .getState()) == 0 || netinfo.isConnected();

            }
        }
        return false;
    }

    /**
     * getBlockSize returns an int, but it is stored in a long, so the product is computed in long.
     * For example, 4096 × 1,000,000 = 4,096,000,000, which is beyond the int range.
     */
    public static long getInternalAvailableBytes() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = fs.getBlockSize();
        long availableBlocks = fs.getAvailableBlocks();
        long size = blockSize * availableBlocks;
        return size;
    }

    /**
     * When external storage is not mounted, both helpers return -1, so the product is 1.
     */
    public static long getExternalAvailableBytes() {
        long size = getExternalAvailableBlocks() * getExternalBlockSize();
        return size;
    }

    /**
     * Returns -1 unless external storage is mounted.
     */
    public static long getExternalAvailableBlocks() {
        long blocks = -1;
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            File sdcardDir = android.os.Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            blocks = sf.getAvailableBlocks();
        }
        return blocks;
    }

    public static long getExternalBlockSize() {
        long blockSize = -1;
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            File sdcardDir = android.os.Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            blockSize = sf.getBlockSize();
        }
        return blockSize;
    }

    //初始化判断是否第一次进来
    private static int initState = 0;

    /**
     * Converts the int id to its decimal string because siteInfoMap is keyed by strings.
     */
    public static synchronized SiteInfoBean getSiteInfo(int materialid) {

        if (VideoEditorApplication.getInstance().siteInfoMap != null) {
            return VideoEditorApplication.getInstance().siteInfoMap.get(materialid + "");
        } else {
            return null;
        }
    }

    /**
     * Reads a 4-byte big-endian int from the "<url>.size" side file; an empty file yields 0.
     */
    public static int readFileSize(String url) {
        DataInputStream dis;
        try {
            File f = new File(url + ".size");
            dis = new DataInputStream(new FileInputStream(f));
            if (dis.available() == 0 || dis == null) {
                cachedFileSize = 0;
            } else {
                cachedFileSize = dis.readInt();
                dis.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // If opening or reading failed, this is the value left by the previous call.
        return cachedFileSize;
    }

    public static boolean fileExists(String path) {
        File f = new File(path);
        if (f.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs an exact match on the process name and scans the whole list even after a match.
     */
    public static boolean isProcessRunning(Context context, String proessName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo info : lists){
            if(info.processName.equals(proessName)){
                isRunning = true;
            }
        }
        return isRunning;
    }
}
