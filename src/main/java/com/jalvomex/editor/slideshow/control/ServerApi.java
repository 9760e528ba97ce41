/*
 * Wraps the ads and zone server calls used by the editor. The two advert methods build a query URL
 * on a new thread, add the access token when one is set, GET it with HttpURLConnection and turn
 * the JSON reply into HomeAdvViewBean objects through parseAdverts and readStream. The report and
 * zone methods instead call HttpRequests synchronously on the caller's thread and pass the decoded
 * body text to the callback. fetchUrl and fetchUrlWithCallback GET any given URL on a new thread
 * and return its body as a string.
 */
package com.jalvomex.editor.slideshow.control;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.bean.HomeAdvViewBean;
import com.jalvomex.editor.slideshow.http.HttpRequests;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.UrlUtil;
import com.jalvomex.editor.slideshow.util.AnalyticsHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

public class ServerApi {
    /**
     * Connect timeout in milliseconds applied to each HttpURLConnection opened here; it bounds the
     * connect phase.
     */
    private static int connectTimeout = 10000;
    static String text = "";
    static ServerApi instance = new ServerApi();

    /**
     * Returns at once and reports from the background thread. A 200 reply passes a List of
     * HomeAdvViewBean, possibly empty, to onSuccess; any other status calls onFailed with a fixed
     * message, and any exception calls it with the exception message.
     */
    public static void getHomeTopAdvert(final int page, final int item, final AppStartConfigLoader.ResultCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                String path = ConfigServer.getAdsUrl() + "homeTopAdvert";
                try {
                    String wipeoffAd = "0";
                    // wipeoffAd tells the server whether ads were removed: 1 when adsRemoved is
                    // set, otherwise 0.
                    if(VideoEditorApplication.adsRemoved){
                        wipeoffAd = "1";
                    }
                    // screenResolution joins width and height with an asterisk, for example
                    // 1080*1920.
                    path = path + "&page=" + page + "&item=" + item + "&osType=1" + "&lang=" + VideoEditorApplication.language
                            + "&versionCode=" + VideoEditorApplication.versionCode + "&versionName=" + UrlUtil.doubleUrlEncode(VideoEditorApplication.versionName)
                            + "&pkgname=" + VideoEditorApplication.packageName + "&screenResolution=" + VideoEditorApplication.screenWidth
                            + "*" + VideoEditorApplication.screenHeight + "&wipeoffAd=" + wipeoffAd;
                } catch (Exception e) {
                    // If building the query throws, the base path with the action alone is still
                    // requested.
                    e.printStackTrace();
                }

                String token = path;
                // The token is appended only when non-empty and is URL-encoded, so a token
                // containing a space or & cannot break the query string.
                if(ConfigServer.token!=null && ConfigServer.token.length()>0){
                    token = path + "&access_token=" + URLEncoder.encode(ConfigServer.token);
                }
                path = token;

                HttpURLConnection conn = null;
                try {
                    URL url = new URL(path);

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(connectTimeout);
                    conn.setRequestMethod("GET");

                    // getResponseCode performs the request; timeouts, unreachable hosts and a
                    // malformed URL throw and reach the catch below.
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        List<HomeAdvViewBean> list = parseAdverts(is);
                        callback.onSuccess(list);
                    } else {
                        callback.onFailed("网络请求失败");
                    }
                } catch (Exception e) {
                    callback.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Same flow, parameters and callback rules as getHomeTopAdvert, but asks for the
     * materialTopAdvert action.
     */
    public static void getMaterialTopAdvert(final int page, final int item, final AppStartConfigLoader.ResultCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                String path = ConfigServer.getAdsUrl() + "materialTopAdvert";
                try {
                    String wipeoffAd = "0";
                    if(VideoEditorApplication.adsRemoved){
                        wipeoffAd = "1";
                    }
                    path = path + "&page=" + page + "&item=" + item + "&osType=1" + "&lang=" + VideoEditorApplication.language
                            + "&versionCode=" + VideoEditorApplication.versionCode + "&versionName=" + UrlUtil.doubleUrlEncode(VideoEditorApplication.versionName)
                            + "&pkgname=" + VideoEditorApplication.packageName + "&screenResolution=" + VideoEditorApplication.screenWidth
                            + "*" + VideoEditorApplication.screenHeight + "&wipeoffAd=" + wipeoffAd;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String token = path;
                if(ConfigServer.token!=null && ConfigServer.token.length()>0){
                    token = path + "&access_token=" + URLEncoder.encode(ConfigServer.token);
                }
                path = token;

                HttpURLConnection conn = null;
                try {
                    URL url = new URL(path);

                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(connectTimeout);
                    conn.setRequestMethod("GET");

                    int code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        List<HomeAdvViewBean> list = parseAdverts(is);
                        callback.onSuccess(list);
                    } else {
                        callback.onFailed("网络请求失败");
                    }
                } catch (Exception e) {
                    callback.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Reads the whole body, then requires ret 1 to fill the list; any other ret yields an empty
     * list rather than an error. Each advert must carry id, name, type, advert_activity,
     * advert_url and pic_url, otherwise getInt or getString throws and the whole parse fails, so
     * the caller reports onFailed instead of a partial list.
     */
    private static List<HomeAdvViewBean> parseAdverts(InputStream is) throws Exception {
        List<HomeAdvViewBean> list = new ArrayList<>();

        String json = readStream(is);
        JSONObject jsonObject = new JSONObject(json);
        int ret = jsonObject.getInt("ret");

        if (ret == 1) {
            JSONArray adverArrayJson = jsonObject.getJSONArray("advertlist");
            for (int index = 0; index < adverArrayJson.length(); index++) {
                HomeAdvViewBean adver = new HomeAdvViewBean();
                JSONObject advertJson = adverArrayJson.getJSONObject(index);
                adver.id = advertJson.getInt("id");
                adver.name = advertJson.getString("name");
                adver.type = advertJson.getInt("type");
                adver.advert_activity = advertJson.getString("advert_activity");
                adver.advert_url = advertJson.getString("advert_url");
                adver.pic_url = advertJson.getString("pic_url");
                list.add(adver);
            }
        }

        return list;
    }

    /**
     * Decodes the stream as UTF-8 line by line and appends a newline after every line, so a body
     * of a\r\nb becomes a\nb\n. Returns null when the stream is null or reading fails, because
     * text is assigned only after the loop completes.
     */
    private static String readStream(InputStream is) {
        String text = null;
        if (is != null) {
            try {
                StringBuilder b = new StringBuilder();
                BufferedReader buffer = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String s = "";
                while ((s = buffer.readLine()) != null) {
                    b.append(s).append("\n");
                }
                text = b.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return text;
    }

    /**
     * Runs on the caller's thread and blocks until HttpRequests.get returns. Any readable body
     * counts as success and is passed unparsed; the server's own result code is not inspected
     * here.
     */
    public static void reportDevice(String json,final AppStartConfigLoader.ResultCallback callback){
        String path = ConfigServer.getAdsUrl() + "reportDevice";
        String token = path;
        if(ConfigServer.token!=null && ConfigServer.token.length()>0) {
            token = path + "&access_token=" + URLEncoder.encode(ConfigServer.token);
        }
        path = token;

        Logger.logInfo("cxs", "path="+path);
        InputStream is = HttpRequests.get(path,json);
        String text = readStream(is);
        if(text != null) {
            callback.onSuccess(text);
        }else{
            callback.onFailed("Http request fail");
        }
    }

    /**
     * Runs synchronously on the caller's thread and passes a Boolean to onSuccess. For type 2 it
     * reads is_lite_unlocker, for any other type is_unlocker, and only the value 1 gives true.
     */
    public static void queryUnlockerTime(String json,int type,final AppStartConfigLoader.ResultCallback callback){
        try {
            String urlStr = ConfigServer.getAdsUrl()+"queryUnlockerTime"+"&unlockerType="+type;
            Logger.logInfo("xxw", "reqUnlockerTime url="+urlStr);
            InputStream is = HttpRequests.get(urlStr,json);
            String text = readStream(is);
            if(text != null) {
                JSONObject jsonObject = new JSONObject(text);
                boolean isUnlocker = false;
                if(type==2){
                    if(jsonObject.getInt("is_lite_unlocker")==1){
                        isUnlocker = true;
                    }else{
                        isUnlocker = false;
                    }
                }else {
                    if (jsonObject.getInt("is_unlocker") == 1) {
                        isUnlocker = true;
                    } else {
                        isUnlocker = false;
                    }
                }
                callback.onSuccess(isUnlocker);
                // Returning here keeps the onFailed call below from also firing after a success.
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached when the body is null or parsing fails, including a reply that lacks the
        // expected key.
        callback.onFailed("Http request fail");
    }

    /**
     * Maps downType to a report endpoint: 1 sticker, 4 sound, 5 and 6 theme, 7 music, 8 subtitle,
     * 10 fx; types not listed leave the path empty. Themes and music also log an analytics event
     * carrying the name. Runs on the caller's thread, and any non-null body counts as success.
     */
    public static void reportDownloadSuccess(int downType,String name,String json,final AppStartConfigLoader.ResultCallback callback){
        String path = "";
        switch (downType){
            case 1:
                path = ConfigServer.getAdsUrl() + "downMaterialSuccess&downType=sticker";
                break;
            case 5:
            case 6:
                path = ConfigServer.getZoneUrl(true) + "/themeClient/downloadSuccess.htm";
                JSONObject jsonmsg = new JSONObject();
                try {
                    jsonmsg.put("主题",name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsHelper.logEventWithParams("下载主题", jsonmsg);
                break;
            case 4:
                path = ConfigServer.getZoneUrl(true) + "/soundClient/downloadSuccess.htm";
                break;
            case 7:
                path = ConfigServer.getZoneUrl(true) + "/musicClient/downloadSuccess.htm";
                JSONObject musicJson = new JSONObject();
                try {
                    musicJson.put("音乐名称",name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalyticsHelper.logEventWithParams("点击下载音乐", musicJson);
                break;
            case 10:
                path = ConfigServer.getZoneUrl(true) + "/fxClient/downloadSuccess.htm";
                break;
            case 8:
                path = ConfigServer.getZoneUrl(true) + "/subtitleClient/downloadSuccess.htm";
                break;
            default:
                break;
        }
        Logger.logInfo("cxs", "path="+path);
        InputStream is = null;
        // stickers are reported through the ads server, everything else is posted to the zone server
        if(downType == 1)
            is = HttpRequests.get(path,json);
        else
            is = HttpRequests.post(path,json);
        String text = readStream(is);
        if(text != null) {
            callback.onSuccess(text);
        }else{
            callback.onFailed("Http request fail");
        }
    }

    /**
     * POSTs the JSON to the theme material report endpoint on the caller's thread; any readable
     * body counts as success.
     */
    public static void reportMaterialDownload(String json,final AppStartConfigLoader.ResultCallback callback){
        String path = ConfigServer.getZoneUrl(true) + "/themeClient/downMaterialReport.htm";
        InputStream is = HttpRequests.post(path,json);
        String text = readStream(is);
        if(text != null) {
            callback.onSuccess(text);
        }else{
            callback.onFailed("Http request fail");
        }
    }

    /**
     * Blocking POST of param to the given zone server action path; returns the body text, or null
     * when no stream came back or reading failed.
     */
    public static String postZoneRequest(String action,String param){
        String path = ConfigServer.getZoneUrl(true) + action;
        Logger.logInfo("cxs", "path="+path);
        InputStream is = HttpRequests.post(path,param);
        String text = readStream(is);
        return text;
    }

    /**
     * Starts no thread: it blocks the caller just like postZoneRequest and only adds the callback,
     * with any non-null body treated as success.
     */
    public static void postZoneRequestAsync(String action,String param, final AppStartConfigLoader.ResultCallback callback){
        String path = ConfigServer.getZoneUrl(true) + action;
        Logger.logInfo("cxs", "path="+path);
        InputStream is = HttpRequests.post(path,param);
        String text = readStream(is);
        if(text != null) {
            callback.onSuccess(text);
        }else{
            callback.onFailed("Http request fail");
        }
    }

    /**
     * Background GET of any URL; on 200 the body string goes to onSuccess and can be null if
     * reading fails. A non-200 status calls onFailed with a fixed message, and an exception passes
     * its own message, which may be null.
     */
    public static void fetchUrl(final String url, final AppStartConfigLoader.ResultCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                Logger.logDebug("MaterialGiphyFragment", "URL==" + url);
                HttpURLConnection conn = null;
                try {
                    URL urlbt = new URL(url);

                    conn = (HttpURLConnection) urlbt.openConnection();
                    conn.setConnectTimeout(connectTimeout);
                    conn.setRequestMethod("GET");

                    int code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        String json = readStream(is);
                        callback.onSuccess(json);
                    } else {
                        callback.onFailed("网络请求失败");
                    }
                } catch (Exception e) {
                    callback.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Behaves exactly like fetchUrl, with the same connection settings, logging and callback
     * rules.
     */
    public static void fetchUrlWithCallback(final String url, final AppStartConfigLoader.ResultCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                Logger.logDebug("MaterialGiphyFragment", "URL==" + url);
                HttpURLConnection conn = null;
                try {
                    URL urlbt = new URL(url);

                    conn = (HttpURLConnection) urlbt.openConnection();
                    conn.setConnectTimeout(connectTimeout);
                    conn.setRequestMethod("GET");

                    int code = conn.getResponseCode();
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        String json = readStream(is);
                        callback.onSuccess(json);
                    } else {
                        callback.onFailed("网络请求失败");
                    }
                } catch (Exception e) {
                    callback.onFailed(e.getMessage());
                }
            }
        }).start();
    }
}
