package com.jalvomex.editor.slideshow.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.List;

/** The camera screen's helpers: which cameras there are, opening one, and picking sizes. */
@SuppressWarnings("deprecation")
public class CameraUtil {

    private static final String TAG = "CameraUtil";

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** The id of the first back camera, else 0. */
    public static int findBackCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    /** The camera, or null when it can't be opened. */
    public static Camera openCamera(int id) {
        try {
            return Camera.open(id);
        } catch (RuntimeException e) {
            Logger.logError(TAG, "openCamera " + id + ": " + e);
            return null;
        }
    }

    /** Takes the camera back from the recorder. */
    public static void lockCamera(Camera camera) {
        try {
            camera.lock();
        } catch (RuntimeException e) {
            Logger.logError(TAG, "lockCamera: " + e);
        }
    }

    /** Lends the camera to the recorder. */
    public static void unlockCamera(Camera camera) {
        try {
            camera.unlock();
        } catch (RuntimeException e) {
            Logger.logError(TAG, "unlockCamera: " + e);
        }
    }

    /**
     * The size whose ratio is nearest to width:height, among those nearest to it in height; null
     * for no sizes.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty() || height == 0) {
            return null;
        }
        double target = (double) width / height;
        Camera.Size best = null;
        double bestRatio = Double.MAX_VALUE;
        int bestHeight = Integer.MAX_VALUE;
        for (Camera.Size s : sizes) {
            double ratioDiff = Math.abs((double) s.width / s.height - target);
            int heightDiff = Math.abs(s.height - height);
            if (ratioDiff < bestRatio - 0.01 || (Math.abs(ratioDiff - bestRatio) <= 0.01 && heightDiff < bestHeight)) {
                best = s;
                bestRatio = ratioDiff;
                bestHeight = heightDiff;
            }
        }
        return best;
    }

    /** The picture size picked the same way as the preview size (short and long side). */
    public static Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, int shortSide, int longSide) {
        return getOptimalPreviewSize(sizes, longSide, shortSide);
    }

    public static void logCameraSizes(List<Camera.Size> sizes, String name) {
        StringBuilder sb = new StringBuilder(name).append(':');
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                sb.append(' ').append(s.width).append('x').append(s.height);
            }
        }
        Logger.logDebug(TAG, sb.toString());
    }

    public static void logIntegers(List<Integer> values, String name) {
        Logger.logDebug(TAG, name + ": " + values);
    }

    public static void logStrings(List<String> values, String name) {
        Logger.logDebug(TAG, name + ": " + values);
    }
}
