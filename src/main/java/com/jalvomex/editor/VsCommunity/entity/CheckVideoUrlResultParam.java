/*
 * Plain holder for the result of checking a video's play address: origin id, source, whether the
 * video should be deleted and its latest play URL, each with a getter and setter and no logic.
 */
package com.jalvomex.editor.VsCommunity.entity;

/**
 * 检查视频适用参数地址返回参数
 */
public class CheckVideoUrlResultParam {
    private String originId;
    private String SourceFrom;
    /**
     * Defaults to false; its accessors are isNeedDelete and setNeedDelete.
     */
    private boolean isNeedDelete;
    private String latestPlayUrl;

    public String getLatestPlayUrl() {
        return latestPlayUrl;
    }

    public void setLatestPlayUrl(String latestPlayUrl) {
        this.latestPlayUrl = latestPlayUrl;
    }

    public String getOriginId() {
        return originId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public String getSourceFrom() {
        return SourceFrom;
    }

    public void setSourceFrom(String sourceFrom) {
        SourceFrom = sourceFrom;
    }

    public boolean isNeedDelete() {
        return isNeedDelete;
    }

    public void setNeedDelete(boolean needDelete) {
        isNeedDelete = needDelete;
    }
}
