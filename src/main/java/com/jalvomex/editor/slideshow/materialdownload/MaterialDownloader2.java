/*
 * Wraps the material database. refreshMaterials reloads every stored material into the
 * application's allMaterials list. pauseDownload marks a bean state 1, cancels its running fetcher
 * if it has one, then saves the bean.
 */
package com.jalvomex.editor.slideshow.materialdownload;

import android.content.Context;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.database.MaterialDatabase;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;

public class MaterialDownloader2 {
    private final int threadCount = 1;
    public MaterialDatabase database;

    public MaterialDownloader2(Context ctx) {
        database = new MaterialDatabase(ctx);
    }

    public void refreshMaterials() {
        VideoEditorApplication.getInstance().allMaterials = database.queryAllMaterials();
    }

    public void pauseDownload(SiteInfoBean bean) {
        // A null bean is ignored; the fetcher is cancelled before the database write, so the saved
        // state is 1.
        if (null != bean) {
            bean.state = 1;
            if (bean.siteFileFecth != null) {
                bean.siteFileFecth.cancel();
            }
            database.updateSiteInfo(bean);
        }
    }
}
