/*
 * Handles the result of an icon image load, then starts a second load through
 * MaterialDialogImageLoader. Failure, completion and cancellation each log a line and call
 * loader.loadImage with the URL stored at construction. The second load therefore follows the icon
 * load whatever its result; the start callback only logs.
 */
package com.jalvomex.editor.slideshow.ads;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalvomex.editor.slideshow.tool.Logger;

class MaterialDialogIconListener implements ImageLoadingListener {

    final MaterialDialogImageLoader loader;
    /**
     * URL passed to the loader once the icon load ends; the imageUri given to the callbacks is not
     * used.
     */
    final String imageUrl;

    MaterialDialogIconListener(MaterialDialogImageLoader temp,
                               String materialIconUrl) {
        this.loader = temp;
        this.imageUrl = materialIconUrl;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        Logger.logInfo("video_show_ad_log", "baidu素材激励广告icon预加载开始");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
                                FailReason reason) {
        Logger.logInfo("video_show_ad_log", "baidu素材激励广告icon预加载结束");
        final String photoUrl = imageUrl;
        // A failed icon load still starts the second load, so that load does not depend on the
        // icon succeeding.
        loader.loadImage(photoUrl);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
        Logger.logInfo("video_show_ad_log", "baidu素材激励广告icon预加载成功");
        final String photoUrl = imageUrl;
        loader.loadImage(photoUrl);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        Logger.logInfo("video_show_ad_log", "baidu素材激励广告icon预加载取消");
        final String photoUrl = imageUrl;
        loader.loadImage(photoUrl);
    }

}
