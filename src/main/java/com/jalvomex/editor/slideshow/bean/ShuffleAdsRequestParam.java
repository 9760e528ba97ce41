/*
 * A request bean that adds app-version, first-launch, shuffle and per-screen ad channel fields to
 * the shared BaseRequestParam. It holds no logic: callers fill it through the setters and read it
 * back through the getters. Every field keeps its Java default (0 for the int fields, null for the
 * strings) until it is set. Nothing here validates or links the fields, and the setters can be
 * called in any order.
 */
package com.jalvomex.editor.slideshow.bean;

import com.jalvomex.editor.VsCommunity.entity.BaseRequestParam;

public class ShuffleAdsRequestParam extends BaseRequestParam {
    /**
     * Compile-time constant, so calling classes inline the value 1 and must be recompiled if it
     * changes.
     */
    public static final int GET_NEW_REQUEST_DATA = 1;

    /**
     * Version number kept as an int, while ThemeRequestParam keeps its version code as a String.
     */
    private int appVerCode;
    private String appVerName;
    /**
     * The is* fields are plain ints, not booleans, so any int value is accepted; each reads 0
     * until set.
     */
    private int isFirstOpenApp;
    private int isNeedZonecode;
    private int isNotShuffle;
    /**
     * Reached through getMaterialSuportedChannels and setMaterialSuportedChannels, whose spelling
     * differs from the field name, so search for both spellings when renaming.
     */
    private String materialSupportedChannels;
    private String mystudioSupportedChannels;
    private String umengChannel;
    private String pkgName;
    private String materialincentiveSupportedChannels;
    private String materiallistSupportedChannels;
    private String module;
    private String incentiveSupportedChannels;
    /**
     * The field and its accessors share the spelling 'Suported', as do shareSuportedChannels and
     * chargLockSuportAdChannels; a rename must change the field, getter and setter together.
     */
    private String exitappSuportedChannels;
    private String stickerSelectSupportedChannels;
    private String shareSuportedChannels;
    private String chargLockSuportAdChannels;


    public String getStickerSelectSupportedChannels() {
        return stickerSelectSupportedChannels;
    }

    public void setStickerSelectSupportedChannels(String stickerSelectSupportedChannels) {
        this.stickerSelectSupportedChannels = stickerSelectSupportedChannels;
    }

    public String getExitappSuportedChannels() {
        return exitappSuportedChannels;
    }

    public void setExitappSuportedChannels(String exitappSuportedChannels) {
        this.exitappSuportedChannels = exitappSuportedChannels;
    }

    public String getShareSuportedChannels() {
        return shareSuportedChannels;
    }

    public void setShareSuportedChannels(String shareSuportedChannels) {
        this.shareSuportedChannels = shareSuportedChannels;
    }

    public int getIsNeedZonecode() {
        return isNeedZonecode;
    }

    public void setIsNeedZonecode(int isNeedZonecode) {
        this.isNeedZonecode = isNeedZonecode;
    }

    public int getAppVerCode() {
        return appVerCode;
    }

    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public String getAppVerName() {
        return appVerName;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public int getIsFirstOpenApp() {
        return isFirstOpenApp;
    }

    public void setIsFirstOpenApp(int isFirstOpenApp) {
        this.isFirstOpenApp = isFirstOpenApp;
    }

    public int getIsNotShuffle() {
        return isNotShuffle;
    }

    public void setIsNotShuffle(int isNotShuffle) {
        this.isNotShuffle = isNotShuffle;
    }

    public String getMaterialSuportedChannels() {
        return materialSupportedChannels;
    }

    public void setMaterialSuportedChannels(String materialSuportedChannels) {
        this.materialSupportedChannels = materialSuportedChannels;
    }

    public String getUmengChannel() {
        return umengChannel;
    }

    public void setUmengChannel(String umengChannel) {
        this.umengChannel = umengChannel;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getIncentiveSupportedChannels() {
        return incentiveSupportedChannels;
    }

    public void setIncentiveSupportedChannels(String incentiveSupportedChannels) {
        this.incentiveSupportedChannels = incentiveSupportedChannels;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getMateriallistSupportedChannels() {
        return materiallistSupportedChannels;
    }

    public void setMateriallistSupportedChannels(String materiallistSupportedChannels) {
        this.materiallistSupportedChannels = materiallistSupportedChannels;
    }

    public String getMaterialincentiveSupportedChannels() {
        return materialincentiveSupportedChannels;
    }

    public void setMaterialincentiveSupportedChannels(String materialincentiveSupportedChannels) {
        this.materialincentiveSupportedChannels = materialincentiveSupportedChannels;
    }

    public String getMystudioSupportedChannels() {
        return mystudioSupportedChannels;
    }

    public void setMystudioSupportedChannels(String mystudioSupportedChannels) {
        this.mystudioSupportedChannels = mystudioSupportedChannels;
    }

    public String getChargLockSuportAdChannels() {
        return chargLockSuportAdChannels;
    }

    public void setChargLockSuportAdChannels(String chargLockSuportAdChannels) {
        this.chargLockSuportAdChannels = chargLockSuportAdChannels;
    }
}
