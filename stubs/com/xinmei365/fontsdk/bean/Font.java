/*
 * Stand-in for the xinmei365 font SDK's font: a font file on the device (its path is its id, its
 * file name without extension its name), loaded with Typeface.createFromFile; or a font of the
 * online store (id, name and file URL from the server's list), saved by FontCenter.downloadFont as
 * that file, which is local from then on.
 */
package com.xinmei365.fontsdk.bean;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;

import java.io.File;

public class Font {
    private final File file;
    private final String fontIdNo;
    private final String fontName;
    private final String url;

    public Font(File file) {
        this(file.getAbsolutePath(), null, null, file);
    }

    /** A font of the online store, downloaded from url into file. */
    public Font(String fontIdNo, String fontName, String url, File file) {
        this.fontIdNo = fontIdNo;
        this.fontName = fontName;
        this.url = url;
        this.file = file;
    }

    public String getFontIdNo() {
        return fontIdNo;
    }

    /** The font file's URL on the store's server; null for a font found on the device. */
    public String getDownloadUrl() {
        return url;
    }

    public String getFontName() {
        if (fontName != null) {
            return fontName;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getFontLocalPath() {
        return file.getAbsolutePath();
    }

    public boolean isLocalFont() {
        return file.isFile();
    }

    public FontStatus getFontState() {
        return isLocalFont() ? FontStatus.LOCAL : FontCenter.getInstance().getDownloadState(fontIdNo);
    }

    public boolean delete() {
        return file.delete();
    }

    public void getTypeface(FontTypefaceCallBack callBack) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromFile(file);
        } catch (RuntimeException e) {
            typeface = null;
        }
        if (typeface != null) {
            callBack.onSuccess(getFontIdNo(), typeface);
        } else {
            callBack.onFailure(new FailureInfo(1, "cannot load " + file));
        }
    }

    public void getPreviewTypeface(FontTypefaceCallBack callBack) {
        getTypeface(callBack);
    }
}
