/*
 * Stand-in for the xinmei365 font SDK's font: a font file on the device (its path is its id, its
 * file name without extension its name), loaded with Typeface.createFromFile.
 */
package com.xinmei365.fontsdk.bean;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;

import java.io.File;

public class Font {
    private final File file;

    public Font(File file) {
        this.file = file;
    }

    public String getFontIdNo() {
        return file.getAbsolutePath();
    }

    public String getFontName() {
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
        return isLocalFont() ? FontStatus.LOCAL : FontStatus.ONLINE;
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
