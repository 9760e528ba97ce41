package com.jalvomex.editor.slideshow.ads;

/**
 * One entry of a placement's channel list from the shuffle config: the network name (FACEBOOK,
 * BAIDU, BATMOBI, APPSNT, ...), its ad unit id and, for incentive lists, the incentive flag.
 */
public class AdItem {
    private String name;
    private String ad_id;
    private int is_incentive;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public int getIs_incentive() {
        return is_incentive;
    }

    public void setIs_incentive(int is_incentive) {
        this.is_incentive = is_incentive;
    }
}
