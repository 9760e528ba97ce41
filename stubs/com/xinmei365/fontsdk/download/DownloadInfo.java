/*
 * Stand-in for the xinmei365 font SDK's download progress.
 */
package com.xinmei365.fontsdk.download;

public class DownloadInfo {
    private final String fontIdNo;
    private final int percent;

    public DownloadInfo(String fontIdNo, int percent) {
        this.fontIdNo = fontIdNo;
        this.percent = percent;
    }

    public String getFontIdNo() {
        return fontIdNo;
    }

    public int getPercent() {
        return percent;
    }
}
