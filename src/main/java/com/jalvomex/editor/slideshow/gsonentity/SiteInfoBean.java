/*
 * Carries one material download from queueing to its kept record. MaterialDownloader keys it in
 * the application's task list and puts it into the Intent for FileDownloaderService as a
 * Serializable extra. The transient listener, notification and siteFileFecth are dropped when it
 * is serialized, so a copy that is read back has them null. Progress comes from downloadLength
 * measured against fileSize. getMaterialDir and getMusicPath build the unpack folder from
 * sFilePath and sFileName, and getMusicPath falls back to musicID.
 */
package com.jalvomex.editor.slideshow.gsonentity;

import com.jalvomex.editor.slideshow.materialdownload.MaterialDownloadListener;
import com.jalvomex.editor.slideshow.materialdownload.SiteFileFetcher;

import java.io.File;
import java.io.Serializable;

/**
 * A material download and, once done, its record: where it comes from (zipUrl) and goes
 * (sFilePath/sFileName, unpacked to sFilePath/sFileName + "material"), the material's store
 * data, its size, how much is loaded and its state (1 loading, 2 paused, 3 done, 4 update,
 * 6 failed). materialCategory 1 marks a Giphy GIF, keyed by materialGiphyId.
 */
public class SiteInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int materialCategory;
    /**
     * String fields start as "" instead of null, so beans made with the no-argument constructor
     * never build paths containing "null" in getMaterialDir or getMusicPath.
     */
    public String materialGiphyId = "";
    public String zipUrl = "";
    public String sFilePath = "";
    public String sFileName = "";
    /** 0 external storage, 1 the app's own files. */
    public int place;
    public int nSplitter = 1;
    public String materialName = "";
    public String materialIcon = "";
    public String materialID = "";
    /**
     * Also names the fallback unpack folder that getMusicPath checks, sFilePath/<musicID>material.
     */
    public int musicID;
    public int materialType;
    public int materialOldVerCode;
    public int materialVerCode;
    public double materialPrice;
    public String materialPaper = "";
    public String materialDetail = "";
    public String materialPubTime = "";
    public int materialIsNew;
    public String materialPic = "";
    public int materialSort;
    public String itemList = "";
    /**
     * Both sizes are in the same unit; only their ratio matters to getProgress.
     */
    public int fileSize;
    public int downloadLength;
    public int state;
    public int downloadstateHeader;
    public int isFirstUrl = 1;
    public String logId = "";
    public String musicTagName = "";
    public String musicCategoryName = "";
    /** "supdate" for the download of a newer version of a material already there. */
    public String updateType = "";
    public int flagProcess;
    /**
     * Not serialized, so these are null on any bean that has been through serialization and must
     * be set again before callbacks can reach anyone.
     */
    public transient MaterialDownloadListener listener;
    public transient MaterialDownloadListener notification;
    public transient SiteFileFetcher siteFileFecth;

    public SiteInfoBean() {
    }

    public SiteInfoBean(int materialCategory, String materialGiphyId, String zipUrl, String sFilePath,
                        String sFileName, int place, String materialName, String materialIcon, String materialID,
                        int musicID, int materialType, int materialOldVerCode, int materialVerCode,
                        double materialPrice, String materialPaper, String materialDetail, String materialPubTime,
                        int materialIsNew, String materialPic, int materialSort, String itemList, int fileSize,
                        int state, String musicTagName, String musicCategoryName, int nSplitter,
                        MaterialDownloadListener listener, MaterialDownloadListener notification, SiteFileFetcher siteFileFecth) {
        // Same as the full constructor with updateType "", the value for an ordinary, non-update
        // download.
        this(materialCategory, materialGiphyId, zipUrl, sFilePath, sFileName, place, materialName, materialIcon,
                materialID, musicID, materialType, materialOldVerCode, materialVerCode, materialPrice, materialPaper,
                materialDetail, materialPubTime, materialIsNew, materialPic, materialSort, itemList, fileSize, state,
                musicTagName, musicCategoryName, nSplitter, listener, notification, siteFileFecth, "");
    }

    public SiteInfoBean(int materialCategory, String materialGiphyId, String zipUrl, String sFilePath,
                        String sFileName, int place, String materialName, String materialIcon, String materialID,
                        int musicID, int materialType, int materialOldVerCode, int materialVerCode,
                        double materialPrice, String materialPaper, String materialDetail, String materialPubTime,
                        int materialIsNew, String materialPic, int materialSort, String itemList, int fileSize,
                        int state, String musicTagName, String musicCategoryName, int nSplitter,
                        MaterialDownloadListener listener, MaterialDownloadListener notification, SiteFileFetcher siteFileFecth,
                        String updateType) {
        // Copies every argument as given with no checks, so null strings passed in replace the ""
        // defaults.
        this.materialCategory = materialCategory;
        this.materialGiphyId = materialGiphyId;
        this.zipUrl = zipUrl;
        this.sFilePath = sFilePath;
        this.sFileName = sFileName;
        this.place = place;
        this.materialName = materialName;
        this.materialIcon = materialIcon;
        this.materialID = materialID;
        this.musicID = musicID;
        this.materialType = materialType;
        this.materialOldVerCode = materialOldVerCode;
        this.materialVerCode = materialVerCode;
        this.materialPrice = materialPrice;
        this.materialPaper = materialPaper;
        this.materialDetail = materialDetail;
        this.materialPubTime = materialPubTime;
        this.materialIsNew = materialIsNew;
        this.materialPic = materialPic;
        this.materialSort = materialSort;
        this.itemList = itemList;
        this.fileSize = fileSize;
        this.state = state;
        this.musicTagName = musicTagName;
        this.musicCategoryName = musicCategoryName;
        this.nSplitter = nSplitter;
        this.listener = listener;
        this.notification = notification;
        this.siteFileFecth = siteFileFecth;
        this.updateType = updateType;
    }

    /** Loaded part in tenths of a percent (0-1000). */
    public int getProgress() {
        // Also covers an unknown or empty size, which would otherwise divide by zero.
        if (fileSize <= 0) {
            return 0;
        }
        // The multiplication is done in long because int overflows once downloadLength passes
        // 2,147,483. For example, 3,000,000 of 6,000,000 gives 3,000,000,000 / 6,000,000 = 500.
        return (int) (downloadLength * 1000L / fileSize);
    }

    /** Loaded part in percent (0-100). */
    public int getProgressText() {
        // Integer division truncates, so 999 tenths show as 99 and only 1000 shows as 100.
        return getProgress() / 10;
    }

    public void setFlagProcess(int flagProcess) {
        this.flagProcess = flagProcess;
    }

    /** The folder a downloaded material was unpacked to. */
    public String getMaterialDir() {
        // For example, sFilePath "/a" and sFileName "x" give "/a/xmaterial/". The trailing
        // separator lets callers append a file name directly.
        return sFilePath + File.separator + sFileName + "material" + File.separator;
    }

    /**
     * The track of a downloaded music material: the first audio file where it was unpacked (or
     * the music file kept under the music download folder), "" when there is none.
     */
    public String getMusicPath() {
        File dir = new File(sFilePath + File.separator + sFileName + "material");
        if (!dir.isDirectory()) {
            // The name-based folder is missing, so the musicID folder is tried instead. For
            // example, musicID 42 gives sFilePath/42material.
            dir = new File(sFilePath + File.separator + musicID + "material");
        }
        // Reuses Material's own audio lookup by giving a temporary Material the chosen folder as
        // its save path.
        Material material = new Material();
        material.setSave_path(dir.getPath());
        // The fallback folder may not exist either. In that case nothing is looked up and "" is
        // returned.
        return dir.isDirectory() ? material.getMusicPath() : "";
    }
}
