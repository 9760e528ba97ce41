/*
 * Base request object whose action id, external value, request id, parameter type and app version
 * are carried by every subclass, such as UserPageRequestParam, along with that subclass's own
 * fields. All fields have plain getters and setters with no checks. Strings are null and
 * param_type is 0 until set, except appVersion, which the field initializer fills at construction.
 */
package com.jalvomex.editor.VsCommunity.entity;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.util.DeviceInfo;

/**
 * 基础请求参数对象，其他请求参数继承于该对象
 */
public class BaseRequestParam {

    private String actionId;
    private String external;
    private String requestId;
    private int param_type;
    /**
     * Filled from DeviceInfo.getAppVersion(VideoEditorApplication.getInstance()) each time an instance is constructed, so
     * every subclass gets it. setAppVersion replaces it for a single request.
     */
    private String appVersion = DeviceInfo.getAppVersion(VideoEditorApplication.getInstance());

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Overrides the value read at construction, for this instance only.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getExternal() {
        return external;
    }

    public void setExternal(String external) {
        this.external = external;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getParam_type() {
        return param_type;
    }

    public void setParam_type(int param_type) {
        this.param_type = param_type;
    }
}
