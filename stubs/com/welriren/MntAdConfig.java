/*
 * Stand-in for the BatMobi SDK's init settings (bundled renamed as com.welriren).
 */
package com.welriren;

public class MntAdConfig {
    private String channel;
    private int adsNum;
    private Integer downloadType;
    private String creatives;

    public String getChannel() {
        return channel;
    }

    public int getAdsNum() {
        return adsNum;
    }

    public Integer getDownloadType() {
        return downloadType;
    }

    public String getCreatives() {
        return creatives;
    }
}
