/*
 * A request bean that adds language, version, package, OS, material type, screen resolution and a
 * start id to BaseRequestParam; it only stores the values callers set and returns them unchanged.
 */
package com.jalvomex.editor.slideshow.bean;

import com.jalvomex.editor.VsCommunity.entity.BaseRequestParam;

public class ThemeRequestParam extends BaseRequestParam {
    private String lang;
    /**
     * Version code is a String here, unlike the int appVerCode in ShuffleAdsRequestParam, so
     * callers convert it themselves.
     */
    private String versionCode;
    private String versionName;
    private String pkgName;
    private String osType;
    private String materialType;
    private String screenResolution;
    /**
     * An int that reads 0 until setStartId is called; every other field reads null until set.
     */
    private int startId;

    public int getStartId() {
        return startId;
    }

    public void setStartId(int startId) {
        this.startId = startId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }
}
