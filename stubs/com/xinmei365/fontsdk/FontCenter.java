/*
 * Stand-in for the xinmei365 font SDK's FontCenter: lists the font files (.ttf, .otf, .ttc) found
 * in the folders it is given and loads them. Its online font store can't be reached here, so
 * server lists and downloads report failure.
 */
package com.xinmei365.fontsdk;

import android.os.Handler;
import android.os.Looper;

import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.xinmei365.fontsdk.callback.IHttpCallBack;
import com.xinmei365.fontsdk.download.DownloadInfo;
import com.xinmei365.fontsdk.download.DownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FontCenter {
    private static FontCenter instance;
    private final Set<String> fontFolders = new LinkedHashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FontCenter getInstance() {
        if (instance == null) {
            instance = new FontCenter();
        }
        return instance;
    }

    public void onUse() {
    }

    /** Adds a folder whose font files the local list holds. */
    public synchronized void addFontFolder(String folder) {
        if (folder != null) {
            fontFolders.add(folder);
        }
    }

    /** Lists the fonts of the folders now, sorted by file name within each folder. */
    public synchronized List<Font> scanLocalFonts() {
        List<Font> fonts = new ArrayList<>();
        for (String folder : fontFolders) {
            File[] files = new File(folder).listFiles();
            if (files == null) {
                continue;
            }
            java.util.Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                if (file.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf") || name.endsWith(".ttc"))) {
                    fonts.add(new Font(file));
                }
            }
        }
        return fonts;
    }

    /** Scans the folders on a worker thread and hands the list to the callback on the main thread. */
    public void getLocalFontList(final FontScanCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Font> fonts = scanLocalFonts();
                if (callBack != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(fonts);
                        }
                    });
                }
            }
        }).start();
    }

    public void getPreviewTypeface(Font font, FontTypefaceCallBack callBack) {
        if (font.isLocalFont()) {
            font.getPreviewTypeface(callBack);
        } else {
            callBack.onFailure(new FailureInfo(2, "font store not reachable"));
        }
    }

    public void getFontListByTag(String[] tags, int page, int pageSize, final IHttpCallBack callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onErr(-1, "font store not reachable");
            }
        });
    }

    public void downloadFont(final Font font, final DownloadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.failed(new DownloadInfo(font.getFontIdNo(), 0), -1);
            }
        });
    }

    public void pauseDownloadFont(Font font) {
    }

    public void addDownloadFontListener(Font font, DownloadListener listener) {
    }

    public void removeDownloadFontListener(Font font, DownloadListener listener) {
    }
}
