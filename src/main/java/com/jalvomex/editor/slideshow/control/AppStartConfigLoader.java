/*
 * Requests the app start configuration from the ads server on a new background thread and hands
 * the raw response body to a ResultCallback. The query carries the OS type, the app language, the
 * channel read from the UMENG_CHANNEL manifest meta-data (with GOOGLEPLAY as the fallback) and the
 * package name. Both callback methods run on that background thread, so callers that touch the UI
 * must switch threads themselves.
 */
package com.jalvomex.editor.slideshow.control;

import android.content.Context;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FileUtil;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

public class AppStartConfigLoader {
    static int bufferSize = 2048;
    static int readCount = 0;
    static byte[] buffer = new byte[bufferSize];
    static int readResult = -1;
    /**
     * Connection timeout in milliseconds given to each new HttpClient; it is read when a request
     * starts, so a change affects only later requests.
     */
    public static int timeoutMillis = 5000;


    /**
     * Returns at once. Success needs HTTP 200, a non-null entity and a JSON body whose ret is 1,
     * and then the unparsed body string goes to onSuccess; a non-200 status or null entity ends
     * the thread without calling either method.
     */
    public static void fetchAppStartConfig(final Context context,final ResultCallback callback){
        new Thread(new Runnable() {
            public void run() {
                ByteArrayOutputStream out = null;
                out = new ByteArrayOutputStream();
                String packageName = VideoEditorApplication.packageName;
                String channel = FileUtil.getMetaData(context, "UMENG_CHANNEL", "GOOGLEPLAY");
                String urlStr = ConfigServer.getAdsUrl()
                        + "getAppStartCfg&osTpye=" + "1"
                        + "&lang=" + VideoEditorApplication.language
                        + "&channelNo=";
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    httpclient.getParams().setParameter("http.connection.timeout", timeoutMillis);
                    HttpResponse response = httpclient.execute(new HttpGet(urlStr + channel +"&packageName=" +packageName));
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
                    // Timeouts, unreachable hosts and a body that is not JSON or lacks ret all end
                    // here with onFailed.
                    Logger.logInfo("cxs", "e" + e.getMessage());
                    callback.onFailed("连接服务器失败......");
                }finally{
                    if(out != null){
                        try{
                            out.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * onSuccess receives a String, a List or a Boolean depending on which method in this package
     * calls it.
     */
    public abstract interface ResultCallback
    {
        public abstract void onSuccess(Object paramObject);

        public abstract void onFailed(String paramString);
    }
}
