package com.jalvomex.editor.VsCommunity.entity;

import com.google.gson.Gson;

/**
 * One community request as it goes out: the action (the server path), the request object that
 * is sent as JSON, its param type and the HTTP method (0 is POST).
 */
public class VsCommunityRequestParam {
    private String actionID;
    private BaseRequestParam data;
    private int param_type;
    private int httpMothod = 0;

    public String getActionID() {
        return actionID;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    public void setData(BaseRequestParam data) {
        this.data = data;
    }

    public void setParam_type(int param_type) {
        this.param_type = param_type;
    }

    public int getHttpMothod() {
        return httpMothod;
    }

    /** The request object as JSON. */
    public String getDataToString() {
        return new Gson().toJson(data);
    }
}
