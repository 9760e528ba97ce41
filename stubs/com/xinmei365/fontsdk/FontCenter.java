/*
 * Stand-in for the xinmei365 font SDK's FontCenter: lists the font files (.ttf, .otf, .ttc) found
 * in the folders it is given and loads them. Its online font store can't be had: the lists by tag,
 * the previews and the downloads come from the local store server (stubs/materialserver), found by
 * the videoeditor.server.url setting; a downloaded font is saved in the folder given last.
 */
package com.xinmei365.fontsdk;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.bean.FontStatus;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;
import com.xinmei365.fontsdk.callback.IHttpCallBack;
import com.xinmei365.fontsdk.download.DownloadInfo;
import com.xinmei365.fontsdk.download.DownloadListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class FontCenter {
    private static FontCenter instance;
    private final Set<String> fontFolders = new LinkedHashSet<>();
    private String downloadFolder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Download states of the online fonts by id, their listeners, and their previews' files. */
    private final Map<String, FontStatus> states = new HashMap<>();
    private final Map<String, Set<DownloadListener>> listeners = new HashMap<>();
    private final Map<String, File> previews = new HashMap<>();

    public static synchronized FontCenter getInstance() {
        if (instance == null) {
            instance = new FontCenter();
        }
        return instance;
    }

    public void onUse() {
    }

    /** Adds a folder whose font files the local list holds; downloads go to the folder given last. */
    public synchronized void addFontFolder(String folder) {
        if (folder != null) {
            fontFolders.add(folder);
            downloadFolder = folder;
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

    /** Loads an online font's preview from the store's server (once) on a worker thread. */
    public void getPreviewTypeface(final Font font, final FontTypefaceCallBack callBack) {
        if (font.isLocalFont()) {
            font.getPreviewTypeface(callBack);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Typeface typeface = null;
                try {
                    File preview;
                    synchronized (previews) {
                        preview = previews.get(font.getFontIdNo());
                        if (preview == null) {
                            preview = File.createTempFile("fontpreview", ".ttf");
                            preview.deleteOnExit();
                            fetch(font, preview, false);
                            previews.put(font.getFontIdNo(), preview);
                        }
                    }
                    typeface = Typeface.createFromFile(preview);
                } catch (IOException | RuntimeException e) {
                    typeface = null;
                }
                final Typeface loaded = typeface;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            callBack.onSuccess(font.getFontIdNo(), loaded);
                        } else {
                            callBack.onFailure(new FailureInfo(2, "no preview of " + font.getFontName()));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the store's server (the videoeditor.server.url setting, this machine by default) for a
     * page of the fonts of the tags, on a worker thread; hands the fonts to the callback on the main
     * thread. They are saved, when downloaded, in the folder given last.
     */
    public void getFontListByTag(final String[] tags, final int page, final int pageSize, final IHttpCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    String folder;
                    synchronized (FontCenter.this) {
                        folder = downloadFolder;
                    }
                    if (folder == null) {
                        throw new IOException("no font folder added");
                    }
                    String query = "tags=" + URLEncoder.encode(TextUtils.join(",", tags), "UTF-8")
                            + "&page=" + page + "&pageSize=" + pageSize;
                    HttpURLConnection connection = open(new URL(serverUrl() + "/fontsdk/getFontListByTag?" + query), 0);
                    JSONArray list;
                    try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
                        list = new JSONObject(body.useDelimiter("\\A").next()).getJSONArray("fontlist");
                    }
                    ArrayList<Font> fonts = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject f = list.getJSONObject(i);
                        String url = f.getString("font_url");
                        fonts.add(new Font(f.getString("font_id"), f.getString("font_name"), url,
                                new File(folder, f.getString("font_name") + url.substring(url.lastIndexOf('.')))));
                    }
                    result = fonts;
                } catch (IOException | JSONException e) {
                    result = e;
                }
                final Object answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer instanceof Exception) {
                            callBack.onErr(-1, String.valueOf(answer));
                        } else {
                            callBack.onSuccess(answer);
                        }
                    }
                });
            }
        }).start();
    }

    private static String serverUrl() {
        String url = System.getProperty("videoeditor.server.url", "http://127.0.0.1:8088");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Downloads the font's file on a worker thread into the folder of its list (a paused download
     * goes on where it stopped); the font's listeners hear prepared, processing with the percent,
     * then successed (or failed, or paused) on the main thread.
     */
    public void downloadFont(final Font font, final DownloadListener listener) {
        addDownloadFontListener(font, listener);
        final String id = font.getFontIdNo();
        synchronized (this) {
            FontStatus state = getDownloadState(id);
            if (state == FontStatus.PREPARE || state == FontStatus.PROCESS || font.isLocalFont()) {
                return;
            }
            tell(font, FontStatus.PREPARE, 0);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(font.getFontLocalPath() + ".part");
                try {
                    if (!fetch(font, part, true)) {
                        return; // paused
                    }
                    if (!part.renameTo(new File(font.getFontLocalPath()))) {
                        throw new IOException("cannot save " + font.getFontLocalPath());
                    }
                    tell(font, FontStatus.LOCAL, 100);
                } catch (IOException | RuntimeException e) {
                    tell(font, FontStatus.FAILED, 0);
                }
            }
        }).start();
    }

    /**
     * Writes the font's file to the target. A download resumes a partial file, tells its percent
     * and stops when paused (false).
     */
    private boolean fetch(Font font, File target, boolean download) throws IOException {
        long done = download ? target.length() : 0;
        HttpURLConnection connection = open(new URL(font.getDownloadUrl()), done);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            done = 0;
        }
        long total = done + connection.getContentLength();
        int percent = -1;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target, done > 0)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                if (download && getDownloadState(font.getFontIdNo()) == FontStatus.PAUSE) {
                    return false;
                } else if (download && done * 100 / total != percent) {
                    percent = (int) (done * 100 / total);
                    tell(font, FontStatus.PROCESS, percent);
                }
            }
        }
        return true;
    }

    private static HttpURLConnection open(URL url, long from) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (from > 0) {
            connection.setRequestProperty("Range", "bytes=" + from + "-");
        }
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException(url + ": " + connection.getResponseCode());
        }
        return connection;
    }

    /** Records the font's download state and tells its listeners on the main thread. */
    private void tell(final Font font, final FontStatus state, final int percent) {
        final String id = font.getFontIdNo();
        synchronized (this) {
            if (state == FontStatus.PROCESS && getDownloadState(id) == FontStatus.PAUSE) {
                return;
            } else if (state == FontStatus.LOCAL) {
                states.remove(id);
            } else {
                states.put(id, state);
            }
            // posted under the lock, so the listeners hear the states in the order they were set
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadInfo info = new DownloadInfo(id, percent);
                    List<DownloadListener> told;
                    synchronized (FontCenter.this) {
                        told = new ArrayList<>(listeners(id));
                    }
                    for (DownloadListener listener : told) {
                        if (state == FontStatus.PREPARE) {
                            listener.prepared(info);
                        } else if (state == FontStatus.PROCESS) {
                            listener.processing(info);
                        } else if (state == FontStatus.PAUSE) {
                            listener.paused(info);
                        } else if (state == FontStatus.FAILED) {
                            listener.failed(info, -1);
                        } else {
                            listener.successed(info);
                        }
                    }
                }
            });
        }
    }

    /** The state of a font's download: ONLINE when none was started. */
    public synchronized FontStatus getDownloadState(String fontIdNo) {
        FontStatus state = states.get(fontIdNo);
        return state == null ? FontStatus.ONLINE : state;
    }

    /** Pauses the font's running download; its listeners hear paused. */
    public synchronized void pauseDownloadFont(Font font) {
        FontStatus state = getDownloadState(font.getFontIdNo());
        if (state == FontStatus.PREPARE || state == FontStatus.PROCESS) {
            tell(font, FontStatus.PAUSE, 0);
        }
    }

    public synchronized void addDownloadFontListener(Font font, DownloadListener listener) {
        listeners(font.getFontIdNo()).add(listener);
    }

    public synchronized void removeDownloadFontListener(Font font, DownloadListener listener) {
        listeners(font.getFontIdNo()).remove(listener);
    }

    private Set<DownloadListener> listeners(String fontIdNo) {
        Set<DownloadListener> set = listeners.get(fontIdNo);
        if (set == null) {
            set = new LinkedHashSet<>();
            listeners.put(fontIdNo, set);
        }
        return set;
    }
}
