/*
 * Starts an image load through the application's Universal Image Loader instance for the material
 * dialog ad and logs each stage of it. MaterialDialogIconListener calls it as the second step
 * after the icon load. The bitmap only reaches onLoadingComplete and is not stored anywhere.
 */
package com.jalvomex.editor.slideshow.ads;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.Logger;

class MaterialDialogImageLoader {

    final BaiDuAdMaterialDialog owner;

    MaterialDialogImageLoader(BaiDuAdMaterialDialog baidu) {
        super();
        this.owner = baidu;
    }

    final void loadImage(String imageUrl) {
        // The cast selects the loadImage overload that takes DisplayImageOptions, because a bare
        // null would also match the overload that takes an ImageSize. Passing null options leaves
        // the loader's configured defaults in effect.
        VideoEditorApplication.getImageLoader().loadImage(imageUrl, (DisplayImageOptions) null, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logInfo("video_show_ad_log", "baidu素材激励广告大图预加载开始");
            }

            // Failure only logs, and nothing here retries the load.
            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason reason) {
                Logger.logInfo("video_show_ad_log", "baidu素材激励广告大图预加载失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                Logger.logInfo("video_show_ad_log", "baidu素材激励广告大图预加载成功");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logInfo("video_show_ad_log", "baidu素材激励广告大图预加载取消");
            }
        });
    }

}
