/*
 * Asks the material server for the current material version in two ways, both reporting through
 * AppStartConfigLoader.ResultCallback. fetchMaterialVersion builds a GET URL and runs it with
 * Apache HttpClient on a new thread, while requestMaterialVersion fills a MaterialVerRequestParam
 * and hands it to the shared VSCommunityRequest instance, which answers through a VSApiInterFace
 * listener. Both return without calling the callback when the context is null or no network is
 * available.
 */
package com.jalvomex.editor.slideshow.control;

import android.content.Context;

import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.VsCommunity.Api.VSCommunityRequest;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.bean.MaterialVerRequestParam;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.UrlUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

public class MaterialVersionChecker {
    /**
     * Connection timeout in milliseconds for the HttpClient in fetchMaterialVersion.
     */
    public static int timeoutMillis = 5000;
    public static int errorCount = 0;
    public static int successCount = 0;
    public static int progressValue = 0;
    public static int lastCode = 0;
    public static int pendingCount = 0;
    public static int maxRetries = 0;
    public static int flags = 0;

    /**
     * Requests materialType 1 with the language, package name and the version name passed through
     * UrlUtil.doubleUrlEncode. Only a 200 response with a non-null entity reaches the JSON check;
     * ret equal to 1 passes the raw body string to onSuccess, any other ret calls onFailed, and a
     * non-200 status or null entity calls neither.
     */
    public static void fetchMaterialVersion(final Context context, final AppStartConfigLoader.ResultCallback callback) {
        if (context == null || !NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    String urlStr = ConfigServer.getMaterialUrl(true)
                            + "getMaterialVer&lang=" + VideoEditorApplication.language
                            + "&osTpye=1&materialType=1&pkgName="
                            + VideoEditorApplication.packageName + "&versionName="
                            + UrlUtil.doubleUrlEncode(VideoEditorApplication.versionName);
                    HttpClient httpclient = new DefaultHttpClient();
                    httpclient.getParams().setParameter("http.connection.timeout", MaterialVersionChecker.timeoutMillis);
                    HttpResponse response = httpclient.execute(new HttpGet(urlStr));
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            String content = EntityUtils.toString(entity);
                            JSONObject json = new JSONObject(content);
                            if (json.getInt("ret") == 1) {
                                callback.onSuccess(content);
                            } else {
                                callback.onFailed("获取失败,没有更新......");
                            }
                        }
                    }
                } catch (Exception e) {
                    // Network errors, malformed JSON or a missing ret key end here with onFailed,
                    // still on the background thread.
                    Logger.logInfo("cxs", "e" + e.getMessage());
                    callback.onFailed("连接服务器失败......");
                }
            }
        }).start();
    }

    /**
     * Starts the request on the calling thread; which thread runs the listener is up to
     * VSCommunityRequest. This path asks for materialType 0 and also sends the version code, with
     * startId 0.
     */
    public static void requestMaterialVersion(Context context,final AppStartConfigLoader.ResultCallback callback){
        if(context == null || !NetworkUtil.isNetworkAvailable(context)){
            return;
        }

        try {
            MaterialVerRequestParam param = new MaterialVerRequestParam();
            param.setStartId(0);
            param.setActionId("/materialClient/getMaterialVer.htm");
            param.setLang(VideoEditorApplication.language);
            param.setMaterialType("0");
            param.setOsType("1");
            param.setPkgName(VideoEditorApplication.packageName);
            param.setVersionCode(""+VideoEditorApplication.versionCode);
            param.setVersionName(VideoEditorApplication.versionName);

            VSCommunityRequest quest = VSCommunityRequest.getInstance();
            // The listener succeeds only when the reply is for the same action id and retID is 1,
            // and then passes the message text to onSuccess; any other reply calls onFailed.
            quest.putParam(param,context,new VSApiInterFace(){
                @Override
                public void VideoShowActionApiCallBake(String actiontid, int retID, String msg) {
                    Logger.logDebug("MaterialUpdateControl", String.format("actionID = %d and msg = %s", retID, msg));
                    if(actiontid.equals("/materialClient/getMaterialVer.htm") && retID==1){
                        callback.onSuccess(msg);
                    }else{
                        callback.onFailed("获取更新失败");
                    }
                }
            });
            // putParam has already received the parameters and the listener; sendRequest names the
            // same action id that the listener checks for.
            quest.sendRequest("/materialClient/getMaterialVer.htm");
        }catch (Exception e){
            e.printStackTrace();
            callback.onFailed("获取更新失败");
        }
    }
}
