/*
 * Holds the constants and shared static state of the community client: server addresses,
 * String.format URL templates, platform names and request-signing settings. The server-based URLs
 * are read from ConfigServer once, when the class initializes. getSignUrl appends a sign parameter
 * computed from the request values and a key built from the signing constants. The video-URL check
 * thread picks its branch from the platform names here and reports with the two Instagram tags.
 * The non-final static fields are process-wide state that any caller can read or change.
 */
package com.jalvomex.editor.VsCommunity.Api;

import security.crypto.des.util.KeyUtil;
import security.digest.util.md5.Md5Util;

import java.util.Map;
import java.util.Set;

import org.xvideo.videoeditor.database.ConfigServer;

public class VSCommunityConfig {
    public static final String CURRENT_VERSION = "1.0.1";
    public static final String VSC_TAGS = "videoshowapp";
    public static final String Defult_title = "#videoshowapp,uploaded by %s";
    public static final String Defult_description = "#videoshowapp,uploaded by %s";
    public static final String Defult_cateoryName = "videoshowapp";
    /**
     * CURRENT_PUBLIC_KEY, CURRENT_ENCRYPTION_MODE and DEFAULT_CHARSET are the three inputs
     * getSignUrl passes to KeyUtil.buildKey, and the charset also goes to Md5Util.encode.
     */
    public static final String CURRENT_PUBLIC_KEY = "YOUR_SIGN_KEY";
    public static final int CURRENT_ENCRYPTION_MODE = 3;
    public static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * The check thread reads a reply only when its status is HTTP_OK, and it uses TIME_OUT (30 *
     * 1000 = 30000 ms) as its connect timeout.
     */
    public static final int HTTP_OK = 200;
    public static final int TIME_OUT = 1000 * 30;
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final boolean isDebug = true;
    public static final int LoopCount = 6;
    public static final int LoopTime = 15 * 1000;
    public static final int SOURCEFROMTYPE_YOUTUBE = 3;

    /**
     * Base address for every action: the community zone of the configured server, read when the
     * class initializes.
     */
    public static String SERVE_URL = ConfigServer.getVSZoneUrl();

    /**
     * Plain concatenation with no separator, so the action ID must carry its own leading slash:
     * "/user/login.htm" gives SERVE_URL + "/user/login.htm". Reassigning SERVE_URL changes this
     * result but not the templates below, which keep the value ConfigServer returned at class
     * initialization.
     */
    public static String getserveurlByActionID(String ActionID) {

        return SERVE_URL + ActionID;
    }

    /**
     * photo_URL uses the upload zone and takes a %s value, while the two video templates need an
     * integer for %d, since String.format throws IllegalFormatConversionException for a string
     * there.
     */
    public static final String photo_URL = ConfigServer.getVSUploadZoneUrl() + "/user/%s/uploadIcon.htm";
    public static final String VIDEOTHUMBNAIL_URL = ConfigServer.getVSZoneUrl() + "/video/%d/uploadThumbnail.htm";
    public static final String video_URL = ConfigServer.getVSZoneUrl() + "/video/%d/uploadVideo.htm";

    /**
     * The check thread compares its platform with these using equals, and any other string makes
     * that thread do nothing.
     */
    public static final String Bind_platform_facebook = "facebook";
    public static final String Bind_platform_instagram = "instagram";
    public static String Instagram_client_downLoadUrl = "https://play.google.com/store/apps/details?id=com.instagram.android";
    public static String youtube_client_downLoadUrl = "https://play.google.com/store/apps/details?id=com.google.android.youtube";
    public static String Facebook_client_downLoadUrl = "https://play.google.com/store/apps/details?id=com.facebook.katana";
    public static String Facebook_client_pakeName = "com.facebook.katana";
    public static String Instagram_client_pakeName = "com.instagram.android";
    public static String YoutoBe_client_pakeName = "com.google.android.youtube";


    public static final String GET_FACEBOOK_picture = "https://graph.facebook.com/%s/picture";
    /**
     * Arguments fill the placeholders in order, so this template takes an integer limit first and
     * then the token.
     */
    public static final String Loop_facebook_url = "https://graph.facebook.com/v2.2/me/videos/uploaded?limit=%d&access_token=%s";

    public static final String Get_facebook_pageToken = "https://graph.facebook.com/v2.2/%s/accounts?access_token=%s";
    public static final String Get_facebook_basic = "https://graph.facebook.com/v2.2/me?access_token=%s";
    public static final String Defult_facebook_token = "YOUR_FACEBOOK_ACCESS_TOKEN";
    public static final String FacebookAppId = "YOUR_FACEBOOK_APP_ID";
    public static final String FacebookAppSecret = "YOUR_FACEBOOK_APP_SECRET";

    public static final String Loop_instagram_url = "https://api.instagram.com/v1/users/%s/media/recent?access_token=%s&min_id=%s";
    public static final String Check_VideoPlayURL_FaceBook = "https://graph.facebook.com/v2.2/%s?access_token=%s";
    public static final String Check_VideiPlayURL_Instagram = "https://api.instagram.com/v1/media/%s?access_token=%s";
    /**
     * The check thread passes the OK tag when the Instagram stream opens, and the error tag when
     * opening throws FileNotFoundException.
     */
    public static String CheckInstagramVideoPlayUrlErrorTag = "video is delete";
    public static String CheckInstagramVideoPlayUrlOKTag = "video is Ok";

    public static final String Share_TO_Facebook = "facebook";
    public static final String Share_TO_Instagram = "instagram";

    public static final String BOUND_USER_INFO_URL = ConfigServer.getVSZoneUrl() + "/user/boundUserInfo?";

    public static final String JavaSrciptFix = "VideoShowByAndroid";
    public static String[] JavaScriptMethodNameArray = {"like", "share", "badReview", "comment", "focus"};
    /**
     * Static, so shared by every caller; -1 and "" are only the starting values.
     */
    public static boolean hasUploadTask = false;
    public static boolean isFormUserpage = false;
    public static boolean isFormVideolist = false;
    public static boolean isFollowingsOrFollowers = true;
    public static LoginType currentLoginType = LoginType.noNore;
    public static int tagId = -1;
    public static int videodetilsID = -1;
    public static String videoListTitle = "";

    /**
     * The web view templates end with requestId=%s&sign=%s, so the caller supplies the sign itself
     * instead of going through getSignUrl.
     */
    public static final String Loading_webView_url_VideoList = ConfigServer.getVSZoneUrl() + "/video/toMobileVideoList?tagId=%d&requestId=%s&sign=%s";
    public static final String Loading_webView_url_videoDetail = ConfigServer.getVSZoneUrl() + "/video/toMobileVideoDetail?videoId=%d&requestId=%s&sign=%s";

    public static final String Loading_webView_url_videoOperation = ConfigServer.getVSZoneUrl() + "/user/toMobileFocus?loginId=%s&userId=%d&requestId=%s&sign=%s";
    public static final String Loading_webView_url_MobileFans = ConfigServer.getVSZoneUrl() + "/user/toMobileFans?loginId=%s&userId=%d&requestId=%s&sign=%s";

    /**
     * Ends with "?", like BOUND_USER_INFO_URL, so getSignUrl adds no second "?" and writes its
     * pairs straight after it.
     */
    public static final String Loading_webView_url_SystemMessage = ConfigServer.getVSZoneUrl() + "/message/toMobileMessageList?";
    public static final String Loading_webView_url_SystemMessageDetail = ConfigServer.getVSZoneUrl() + "/message/toMobileMessageDetail?loginId=%s&userId=%d&sysMessageId=%d&requestId=%s&sign=%s";
    public static final String Loading_webView_url_FindFriend = ConfigServer.getVSZoneUrl() + "/friend/toMobileFriendList?loginId=%s&userId=%d&requestId=%s&sign=%s";

    public static final String Loading_webView_url_SearchFriend = ConfigServer.getVSZoneUrl() + "/friend/toSearchFriend?loginId=%s&userId=%d&friendUsername=%s&requestId=%s&sign=%s";
    public static final String Loading_webView_url_Connect_FB_friend = ConfigServer.getVSZoneUrl() + "/friend/toMobileFriendList?loginId=%s&userId=%d&default_tab=%s&access_token=%s&requestId=%s&sign=%s";
    public static final String Loading_webView_url_Connect_Instagram = ConfigServer.getVSZoneUrl() + "/instagram/connect?requestId=%s&sign=%s";


    public static int MessageId = -1;

    public static LoadingType currentWebViewLoadingType;

    public enum LoadingType {
        LoadingType_MyAttention, LoadingType_MYFains, LoadingType_VideoList, LoadingType_videoDetails,
        LoadingType_SystemMessageList, LoadingType_SystemMessagDetails, LoadingType_FindFriend,
        LoadingType_facebookFriend, LoadingType_Instagram, LoadingType_AppStore,LoadingType_doSearchFriend
    }

    public enum LoginType {
        noNore, webLoging
    }


    public static final String KEY_VIDEO_PLAY_URL = "video_show_video_url";

    /**
     * Appends each param as key=value& and then sign=, where sign is Md5Util.encode over all the
     * values, joined in map iteration order, followed by the built key. For "/x" and an ordered
     * map {a=1, b=2} the result is "/x?a=1&b=2&sign=" + encode("12" + key). An empty map gives
     * "/x?sign=" + encode(key). Because only values are signed and in iteration order, the same
     * params in another order give a different sign.
     */
    public static String getSignUrl(String listURL, Map<String, Object> params) {
        StringBuffer valBuffer = new StringBuffer();
        StringBuffer urlBuffer = new StringBuffer(listURL);
        if (listURL.indexOf("?") == -1) {
            urlBuffer.append("?");
        }
        Set<Map.Entry<String, Object>> paramsSet = params.entrySet();
        for (Map.Entry<String, Object> entry : paramsSet) {
            urlBuffer.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            valBuffer.append(entry.getValue());
        }
        String key = KeyUtil.buildKey(
                VSCommunityConfig.CURRENT_PUBLIC_KEY,
                VSCommunityConfig.CURRENT_ENCRYPTION_MODE,
                VSCommunityConfig.DEFAULT_CHARSET);
        String sign = Md5Util.encode(valBuffer.append(key).toString(), VSCommunityConfig.DEFAULT_CHARSET);
        urlBuffer.append("sign=").append(sign);
        return urlBuffer.toString();
    }
}
