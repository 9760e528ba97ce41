/*
 * Holds one promoted app entry and builds lists of them from a JSON response. parseApps reads the
 * array under "app_list", or under "myApps" only when "app_list" is absent. It copies each entry's
 * description, icon, name, download URL, id and sequence number from the JSON into a new object.
 * It fills the remaining fields with fixed defaults. When no usable array is found, or anything
 * fails, it returns null rather than an empty list.
 */
package com.jalvomex.editor.slideshow.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdAppInfo {

    private int id;

    private String appName;
    private String appdis;
    private String appIconPath;

    private String downUrl;
    private String pkgName;

    /**
     * String response id; parseApps sets it to an empty string, never null.
     */
    private String reponseId;
    /**
     * Numeric response id; parseApps sets it to 0.
     */
    private long reponseId_MobVista;
    /**
     * Neither this field nor click_glispa is set by parseApps, so parsed entries leave both null.
     */
    private String impression_glispa;
    private String click_glispa;
    private int   seq_no;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * parseApps sets this to "system" for every parsed entry.
     */
    private String channel;

    public Object getAdObject() {
        return AdObject;
    }

    public void setAdObject(Object adObject) {
        AdObject = adObject;
    }

    /**
     * Untyped holder for an attached ad object; parseApps sets it to null.
     */
    private Object AdObject;
    public String getAppIconPath() {
        return appIconPath;
    }

    public void setAppIconPath(String appIconPath) {
        this.appIconPath = appIconPath;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppdis() {
        return appdis;
    }

    public void setAppdis(String appdis) {
        this.appdis = appdis;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getReponseId() {
        return reponseId;
    }

    public void setReponseId(String reponseId) {
        this.reponseId = reponseId;
    }

    public long getReponseId_MobVista() {
        return reponseId_MobVista;
    }

    public void setReponseId_MobVista(long reponseId_MobVista) {
        this.reponseId_MobVista = reponseId_MobVista;
    }

    public String getImpression_glispa() {
        return impression_glispa;
    }

    public void setImpression_glispa(String impression_glispa) {
        this.impression_glispa = impression_glispa;
    }

    public String getClick_glispa() {
        return click_glispa;
    }

    public void setClick_glispa(String click_glispa) {
        this.click_glispa = click_glispa;
    }

    /**
     * Returns null, not an empty list, in three cases: neither key exists, the array is empty
     * (e.g. {"myApps":[]} gives len 0), or any exception occurs. Each element must carry des,
     * icon_name, app_name, download_url, id and seq_no. A missing key makes getString or getInt
     * throw, which discards every entry parsed so far.
     */
    public static ArrayList<AdAppInfo> parseApps(String jsonStr) {
        ArrayList<AdAppInfo> list = null;
        try {
            JSONObject jobj = new JSONObject(jsonStr);
            JSONArray jsonAppArr = null;
            // "app_list" wins when both keys are present; "myApps" is then ignored.
            if(jobj.has("app_list")){
                jsonAppArr = jobj.getJSONArray("app_list");
            }else if(jobj.has("myApps")){
                jsonAppArr = jobj.getJSONArray("myApps");
            }
            if (jsonAppArr != null) {
                int len = jsonAppArr.length();
                if (len > 0) {
                    // the result is only published once every entry parsed
                    ArrayList<AdAppInfo> apps = new ArrayList<AdAppInfo>();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObj = jsonAppArr.getJSONObject(i);
                        AdAppInfo adMyApp = new AdAppInfo();
                        adMyApp.setAppdis(jsonObj.getString("des"));
                        adMyApp.setAppIconPath(jsonObj.getString("icon_name"));
                        adMyApp.setAppName(jsonObj.getString("app_name"));
                        // Package name and response ids are not in this JSON, so they get fixed
                        // empty or zero values.
                        adMyApp.setPkgName("");
                        adMyApp.setReponseId("");
                        adMyApp.setReponseId_MobVista(0);
                        adMyApp.setAdObject(null);
                        adMyApp.setDownUrl(jsonObj.getString("download_url"));
                        adMyApp.setId(jsonObj.getInt("id"));
                        adMyApp.setSeq_no(jsonObj.getInt("seq_no"));
                        adMyApp.setChannel("system");
                        apps.add(adMyApp);
                    }
                    list = apps;
                }
            }


        } catch (Exception e) {
            // Every exception is caught here, so callers only see a null result and never a thrown
            // error.
            e.printStackTrace();
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSeq_no() {
        return seq_no;
    }

    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }
}
