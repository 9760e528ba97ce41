/*
 * Checks on its own thread whether a video play URL still answers, and reports the outcome to an
 * OnCheckURLListener. For Facebook it sends a GET and, on HTTP 200 only, hands the raw body to the
 * listener. For Instagram it only opens and closes a stream, then passes the OK or error tag from
 * VSCommunityConfig. Any other platform, a non-200 reply or any other exception gives no callback,
 * and the listener runs on this worker thread.
 */
package com.jalvomex.editor.VsCommunity.Api;

import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.UniqueIdUtil;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VsCommunityCheckVideoPlayUrl extends Thread {

    private String Url;
    private String platfrom;

    public interface OnCheckURLListener {
        void CheckCallBake(String Tag);
    }

    private OnCheckURLListener mCheckURLListener;

    public VsCommunityCheckVideoPlayUrl(String Url, String platfrom,OnCheckURLListener _mOnCheckURLListener) {
        this.Url = Url;
        this.platfrom = platfrom;
        this.mCheckURLListener=_mOnCheckURLListener;
    }

    @Override
    public void run() {
        super.run();
        try {
            Logger.logDebug("VsCommunityCheckVideoPlayUrl ============>", String.format("URL=%s;platfrom=%s", Url, platfrom));
            if (platfrom.equals(VSCommunityConfig.Bind_platform_facebook)) {
                URL mUrl = new URL(Url);
                HttpURLConnection mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
                mHttpURLConnection.setConnectTimeout((int) VSCommunityConfig.TIME_OUT);
                mHttpURLConnection.setRequestMethod(VSCommunityConfig.METHOD_GET);
                mHttpURLConnection.setDoInput(true);
                mHttpURLConnection.connect();
                int responseCode = mHttpURLConnection.getResponseCode();
                Logger.logDebug("VsCommunityCheckVideoPlayUrl ============>responseCode", String.valueOf(responseCode));
                if (responseCode == VSCommunityConfig.HTTP_OK) {
                    InputStream inputStream = mHttpURLConnection.getInputStream();
                    String result = UniqueIdUtil.readStreamToString(inputStream);
                    // The body is passed unparsed, so the listener must interpret it itself.
                    mCheckURLListener.CheckCallBake(result);
                }
            } else if (platfrom.equals(VSCommunityConfig.Bind_platform_instagram)) {
                BufferedInputStream bufferedInputStream;
                try {
                    URL videoPlayUrl = new URL(Url);
                    // Only reachability matters here: the stream is closed at once without being
                    // read. A failure other than FileNotFoundException falls to the outer catch,
                    // with no callback.
                    bufferedInputStream = new BufferedInputStream(videoPlayUrl.openStream());
                    bufferedInputStream.close();
                    mCheckURLListener.CheckCallBake(VSCommunityConfig.CheckInstagramVideoPlayUrlOKTag);
                } catch (FileNotFoundException e) {
                    mCheckURLListener.CheckCallBake(VSCommunityConfig.CheckInstagramVideoPlayUrlErrorTag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
