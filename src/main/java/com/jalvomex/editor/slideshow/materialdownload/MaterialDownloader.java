package com.jalvomex.editor.slideshow.materialdownload;

import android.content.Context;
import android.content.Intent;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;

/**
 * Queues material downloads on FileDownloaderService, which runs each one through a SiteFileFetcher.
 * Tasks are kept in the application's task list under the material id (the Giphy id for GIFs).
 */
public class MaterialDownloader {

    /**
     * Adds a new download task and starts it. Returns {key, code}: code "0" when the task was queued,
     * "1" when the same material is already queued or downloading.
     */
    public static String[] addDownloadTask(SiteInfoBean bean, Context context) {
        String key = bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId;
        SiteInfoBean running = VideoEditorApplication.getInstance().getTaskList().get(key);
        if (running != null && running.siteFileFecth != null && (running.state == -1 || running.state == 0)) {
            return new String[]{key, "1"};
        }
        VideoEditorApplication.getInstance().getTaskList().put(key, bean);
        resumeDownloadTask(bean, context);
        return new String[]{key, "0"};
    }

    /**
     * Starts a task again (after a failure or a pause): the fetcher goes on from the bytes already in
     * the file.
     */
    public static void resumeDownloadTask(SiteInfoBean bean, Context context) {
        Intent intent = new Intent(context, FileDownloaderService.class);
        intent.putExtra("download_bean", bean);
        context.startService(intent);
    }
}
