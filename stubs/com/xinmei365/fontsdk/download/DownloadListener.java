/*
 * Stand-in for the xinmei365 font SDK's download listener.
 */
package com.xinmei365.fontsdk.download;

public interface DownloadListener {
    void canceled(DownloadInfo downloadInfo);

    void failed(DownloadInfo downloadInfo, int failStatus);

    void paused(DownloadInfo downloadInfo);

    void prepared(DownloadInfo downloadInfo);

    void processing(DownloadInfo downloadInfo);

    void successed(DownloadInfo downloadInfo);

    void waited(DownloadInfo downloadInfo);
}
