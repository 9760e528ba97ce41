/*
 * Android service that runs one material download for each start intent. onStart reads a
 * SiteInfoBean from the "download_bean" extra, makes itself the bean's notification target and
 * wraps the bean in a SiteFileFetcher. Unless the fetcher reports completed, it queues the fetcher
 * on a one-thread executor, so downloads run one after another in arrival order. It then records
 * the bean in the application's task map and downloading-id list, and in the material database
 * when materialCategory is 0. Category 0 beans are keyed by materialID, all others by
 * materialGiphyId. onError2 reports failures as a toast through the handler, and onFinish lowers
 * the static activeCount.
 */
package com.jalvomex.editor.slideshow.materialdownload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloaderService extends Service implements MaterialDownloadListener {
    private ExecutorService executor;
    /**
     * Static, so shared by every instance; in this class it starts at -1 and is only lowered, in
     * onFinish. cancelled, set elsewhere, stops onError2 from reporting.
     */
    public static int activeCount =-1;
    public static boolean cancelled = false;
    public FileDownloaderService() {
        super();
        // A single worker thread: fetchers queue and run one at a time.
        executor = Executors.newFixedThreadPool(1);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }
    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent skips all work and only reaches super.onStart.
        if (intent != null) {
            final SiteInfoBean bean = (SiteInfoBean) intent
                    .getSerializableExtra("download_bean");
            // The log line dereferences bean, so the intent must carry the extra or this throws.
            Logger.logInfo("FileDownloaderService", "bean"+bean.state+(bean.materialCategory==0?bean.materialID:bean.materialGiphyId)
                    +bean.materialIcon+bean.materialName+bean.downloadLength +"  "
                    +bean.downloadstateHeader + "  " +bean.fileSize + "  "
                    +bean.nSplitter + "  " +bean.place + "  " +bean.sFileName + "  "
                    +bean.sFilePath);
            bean.notification = this;
            bean.state = -1;
            // The application's listener replaces the bean's only when one is set; otherwise the
            // bean keeps its own.
            if (VideoEditorApplication.getInstance().downloadListener != null) {
                bean.listener = VideoEditorApplication.getInstance().downloadListener;
            }
            SiteFileFetcher siteFileFetcher = new SiteFileFetcher(bean);
            boolean mMaterialdownloaded = siteFileFetcher.completed;
            // A fetcher that reports completed when built ends onStart here, before super.onStart,
            // with nothing queued or recorded.
            if (mMaterialdownloaded) {
                return;
            }
            // Stored on the bean so MaterialDownloader2.pauseDownload can cancel this fetcher.
            bean.siteFileFecth = siteFileFetcher;
            executor.execute(siteFileFetcher);
            MobclickAgent.onEvent(this, "MATERIAL_DOWNLOAD_START");
            // Only category 0 beans are written to the database; others are tracked in memory
            // only.
            if(bean.materialCategory == 0){
                VideoEditorApplication.getInstance().getMaterialDownloader().database
                        .insertSiteInfo(bean);
            }
                VideoEditorApplication.getInstance().getTaskList().put(
                        (bean.materialCategory==0 ? bean.materialID : bean.materialGiphyId),bean);
                // The contains check keeps the id list free of duplicates when one material is
                // started twice, while the task map put just replaces the older bean.
                if(!VideoEditorApplication.getInstance().getDownloadingIdList().contains(
                        (bean.materialCategory==0 ? bean.materialID : bean.materialGiphyId))) {
                    VideoEditorApplication.getInstance().getDownloadingIdList().add(
                            (bean.materialCategory==0 ? bean.materialID : bean.materialGiphyId));
                }
            }
        super.onStart(intent, startId);

    }

    @Override
    public void onStart2(Object o) {

    }

    @Override
    public synchronized void onError2(final Exception e, final String msg, final Object
            param) {
        // The report runs on a new thread that sets the bean's state to 6 and sends code 3 to the
        // handler unless cancelled is set.
        new Thread(new Runnable() {

            @Override
            public void run() {
            	if(!cancelled){//已取消下载时不再提示错误
	                SiteInfoBean bean = ((SiteInfoBean) param);
	                bean.state = 6;
	                Message msg1 = new Message();
	                msg1.what = 3;
	                msg1.getData().putString("materialName", bean.materialName);
	                // For category 0 materialID must be a numeric string, since Integer.parseInt
	                // throws otherwise; other categories send 0.
	                msg1.getData().putInt("materialID", bean.materialCategory==0?Integer.parseInt(bean.materialID):0);
	                msg1.getData().putString("msg", msg);
	                handler.sendMessage(msg1);
            	}
            }
        }).start();
    }

    @Override
    public void onFinish(Object o) {
        Logger.logInfo("FileDownloaderService", "updateFinish");
        // Each finished download lowers activeCount by one; nothing in this class raises it.
        activeCount--;
    }


    /**
     * The no-argument Handler binds to the looper of the thread creating the service, so toasts
     * are shown there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    String materialName = msg.getData().getString("materialName");
                    String msgString = msg.getData().getString("msg");
                    // A null or empty message shows no toast; the name and message are joined with
                    // no separator, so name "Rain" and message " failed" show "Rain failed".
                    if(msgString != null && !msgString.equals("")){
                        EdToastUtil.showToast( materialName + msgString, -1, 0);
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };
}
