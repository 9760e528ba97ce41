/*
 * Collects the server request paths that the community and material features refer to as action
 * IDs. They are grouped by area: video lists and playback, user accounts and follows, uploads,
 * downloadable fx, music, sound, theme and subtitle material with their success counters, app-wall
 * and shuffle promotion, and click statistics. Most values are relative paths beginning with "/".
 * Some end in "?", so any text appended to them forms a query string. The Facebook token address
 * is a full HTTPS URL, folded into one constant at compile time from concatenated literals.
 * Several names share one path, so a value comparison cannot tell them apart. The single method is
 * a callback that reports an action, an error code and a message.
 */
package com.jalvomex.editor.VsCommunity.Api;

/**
 * 服务器通讯定义各个ID号
 *
 */
public interface VSApiInterFace {

    /**
     * The public final static modifiers are implied for any interface field, so every constant
     * here behaves the same whether or not they are written out.
     */
    public final static String Api_prefix = "";

    //请求获取最新版本的投稿列表信息
    public final static String ACTION_ID_GET_VS_CONTEST_LIST      = "/featrue/getHomepageData.htm";

    // 获取视频信息
    public final static String ACTION_ID_GET_VIDEO_INFO           = "/contest/getVideoInfo.htm";

    // 获取当前主题、音乐最新版本信息
    public final static String ACTION_ID_GET_MATERIAL_UPDATE_INFO = "/materialClient/getMaterialVer.htm";

    // 获取不同类型视频信息
    public final static String ACTION_ID_GET_CATEGORY_VIDEO_HOTLIST       = "/video/getCategoryVideoHotList.htm";
    /**
     * The hot, recent and recommended category lists differ only in the last segment under
     * /video/. Category metadata on the next line sits under /contest/ instead.
     */
    public final static String ACTION_ID_GET_CATEGORY_VIDEO_RECENTLIST    = "/video/getCategoryVideoRecentList.htm";
    public final static String ACTION_ID_GET_CATEGORY_VIDEO_RECOMMENDLIST = "/video/getCategoryVideoRecommendList.htm";
    public final static String ACTION_ID_GET_CATEGORY_INFO                = "/contest/getCategoryInfo.htm";

    //视频播放前参数
    public final static String ACTION_ID_VIDEO_PLAY    = "/video/videoOperation.htm";

    // 举报
    public final static String ACTION_ID_VIDEO_REPORT  = "/video/badReview.htm";

    // 取消关注会员
    public final static String ACTION_ID_USER_CANCEL_FOCUS  = "/user/cancelFocus.htm";

    // 关注会员
    public final static String ACTION_ID_USER_ADD_FOCUS     = "/user/focus.htm";

    // 获取会员信息
    public final static String ACTION_ID_SELECT_USER_INFO_PAGE    = "/user/visitUserPage.htm";

    // 获取会员分享作品列表
    public final static String ACTION_ID_USER_SHARE_VIDEO_LIST     = "/video/getUserShareVideoList.htm";

    // 获取会员喜爱的作品列表
    public final static String ACTION_ID_GET_USER_LIKE_VIDEO_LIST  = "/video/getUserLikeVideoList.htm";

    // 获取会员关注列表
    public final static String ACTION_ID_GET_USER_FOCUS_LIST  = "/user/getFocus.htm";

    // 获取会员粉丝列表
    public final static String ACTION_ID_GET_USER_FANS_LIST  = "/user/getFans.htm";

    /**
     * Shared videos have two distinct paths: this one under /user/ and
     * ACTION_ID_USER_SHARE_VIDEO_LIST under /video/. The strings differ, so the two names reach
     * different endpoints.
     */
    public final static String ACTION_ID_GET_USER_SHAREVIDEO_LIST = "/user/getShareVideos.htm";

    // 更新会员信息
    public final static String ACTION_ID_USER_INFO_PAGE_UPLOADING    = "/user/updateUser.htm";
    /**
     * Avatar upload path. Unlike the other user paths, it carries a fixed numeric segment between
     * /user/ and the endpoint name.
     */
    public final static String ACTION_ID_USER_INFO_PAGE_UPLOADING_HEARD =  "/user/156/uploadIcon.htm";

    // 登录账号
    public final static String ACTION_ID_LOGIN   = "/user/login.htm";

    // 加入会员
    public final static String ACTION_ID_REGISTER = "/user/register.htm";

    // 登出
    public final static String ACTION_ID_LOGOUT  = "/user/logout.htm";

    // 忘记密码
    public final static String ACTION_ID_FIND_PASSWORD   = "/user/forgetPswd.htm";

    //分享视频时提交信息的action
    public final static String ACTION_ID_SHARE_RESULT_UPLOADING = "/video/addVideo.htm";

    // 修改个人密码
    public final static String ACTION_ID_MODIFY_PASSWORD     = "/user/updatePassword.htm";
    /**
     * Holds the same string as ACTION_ID_MODIFY_PASSWORD, so both names reach one endpoint. An
     * action compared against either one matches both.
     */
    public final static String ACTION_ID_UPDATE_PASSWORD     = "/user/updatePassword.htm";

    // 加入黑名单
    public final static String ACTION_ID_PUT_INTO_BACK   = "/user/putIntoBlack.htm";

    /**
     * Pairs with the generateStartOriginVideoId path on the next constant. The two differ only in
     * the get and generate prefix under /user/.
     */
    public final static String ACTION_ID_Get_OriginVideoId = "/user/getStartOriginVideoId.htm";

    public final static String ACTION_ID_Set_OriginVideoId = "/user/generateStartOriginVideoId.htm";


    // 获取视频上传临时id
    public final static String ACTION_ID_GET_UPLOAD_VIDEO_ID   = "/video/preAddVideo.htm";

    // 视频上传完成
    public final static String ACTION_ID_END_UPLOAD_VIDEO   = "/video/afterAddVideo.htm";

    // 此视频没上传完成让服务器将此视频从数据库删除
    public final static String ACTION_ID_REPORT_VIDEO_CHECK_FAILURE = "/video/reportVideoCheckFailure.htm";

    // 上传停留时间 (视频上传完成)
    public final static String ACTION_ID_REPORT_VIDEO_VISITTIME = "/video/reportVideoVisitTime.htm";

    // 获取值为fxUpdated的数据
    public final static String ACTION_ID_GET_FX_CATEGORY_LIST = "/fxClient/getFxTypeList.htm?";

    // 获取值为fxUpdated的数据
    public final static String ACTION_ID_GET_FX_LIST = "/fxClient/getFxs.htm?";

    // 获取值为musicUpdated的数据
    public final static String ACTION_ID_GET_MUSIC_CATEGORY_LIST = "/musicClient/getMusicTypeList.htm?";

    // 获取值为musicUpdated的数据
    public final static String ACTION_ID_GET_MUSIC_LIST = "/musicClient/getMusics.htm?";

    // 获取音乐标签列表
    public final static String ACTION_ID_GET_MUSIC_TAG_LIST = "/musicClient/getMusicTagList.htm?";

    // 按标签获取音乐
    public final static String ACTION_ID_GET_MUSICS_BY_TAG = "/musicClient/getMusicsByTag.htm?";

    // 获取值为soundUpdated的数据
    public final static String ACTION_ID_GET_SOUND_CATEGORY_LIST = "/soundClient/getSoundTypeList.htm?";

    // 获取值为soundUpdated的数据
    public final static String ACTION_ID_GET_SOUND_LIST = "/soundClient/getSounds.htm?";

    // 获取主题包资源
    public final static String ACTION_ID_GET_THEME_LIST = "/themeClient/getThemes.htm";

    // 获取文字样式资源
    public final static String ACTION_ID_GET_TEXT_STYLE_LIST = "/subtitleClient/getSubtitles.htm";

    // 获取下载Fx资源
    public final static String ACTION_ID_GET_FX_ZIP = "/fxClient/downloadMaterial.htm?";

    // 获取下载Music资源
    public final static String ACTION_ID_GET_MUSIC_ZIP = "/musicClient/downloadMaterial.htm?";

    // 获取下载Sound资源
    public final static String ACTION_ID_GET_SOUND_ZIP = "/soundClient/downloadMaterial.htm?";

    // 获取下载Theme资源
    public final static String ACTION_ID_GET_THEME_ZIP = "/themeClient/downloadMaterial.htm?";

    // 获取下载TextStyle资源
    public final static String ACTION_ID_GET_TEXT_STYLE_ZIP = "/subtitleClient/downloadMaterial.htm?";

    // 获取下载Fx下载成功数
    public final static String ACTION_ID_GET_FX_DOWN_SUC_REPORT = "/fxClient/downloadSuccess.htm";

    // 获取下载Music下载成功数
    public final static String ACTION_ID_GET_MUSIC_DOWN_SUC_REPORT = "/musicClient/downloadSuccess.htm";

    // 获取下载Theme下载成功数
    public final static String ACTION_ID_GET_THEME_DOWN_SUC_REPORT = "/themeClient/downloadSuccess.htm";

    // 获取下载TextStyle下载成功数
    public final static String ACTION_ID_GET_TEXT_STYLE_DOWN_SUC_REPORT = "/subtitleClient/downloadSuccess.htm";

    // 绑定用户信息
    public final static String ACTION_ID_bindUser = "/user/bindUser.htm";

    // 分享时候获取绑定用户信息
    public final static String ACTION_ID_BOUND_USER_INFO = "/user/boundUserInfo.htm";

    // 服务器分享成功或失败操作统计
    public final static String ACTION_ID_SHARE = "/video/videoOperation.htm";

    // 邀请朋友，用于服务器统计
    public final static String ACTION_ID_INVITE_FRIEND = "/message/inviteFriend.htm";

    // 贴纸下载成功数统计
    public final static String ACTION_ID_GET_STICKER_SUC_REPORT = "downMaterialSuccess&downType=sticker";

    /**
     * Generic downMaterialReport path placed under /themeClient/. It is separate from the per-type
     * downloadSuccess counters declared above.
     */
    public final static String ACTION_ID_DOWN_MATERIAL_REPORT = "/themeClient/downMaterialReport.htm";
    // App跳转接口信息
    public final static String ACTION_ID_GET_APPS_INFO = "/appClient/getApps.htm";

    /**
     * App wall data sits under /appClient/, next to getApps above and the clickApp and
     * clickAppWall counters below.
     */
    public final static String ACTION_ID_GET_APP_WALL_TPYE = "/appClient/getAppWallData.htm";

    /**
     * Sound success counter, declared apart from the other downloadSuccess paths. It still follows
     * the same /<type>Client/downloadSuccess.htm pattern.
     */
    public final static String ACTION_ID_GET_AUDIO_DOWN_SUC_REPORT = "/soundClient/downloadSuccess.htm";

    //获取自动切换主题和贴纸
    public final static String ACTION_ID_GET_SHUFFLE_TYPE = "/shuffleClient/getShuffleInfo.htm";
    //点击切换图标
    public final static String ACTION_ID_ONCLICK_SHUFFLE_ICON = "/shuffleClient/clickShuffle.htm";
    //获取云推广版本号
    public final static String ACTION_ID_GET_SHUFFLE_TYPE_MY_SELF = "/shuffleClient/getAppInfo.htm";
    //获取开启锁屏状态
    public final static String ACTION_ID_POWER_CONT_STATUS = "/content/locker/video.htm";


    //获取facebook accessToken的接口
    public final static String ACTION_ID_GET_FACEEBOOK_ACESS_TOKEN = "https://graph.facebook.com/v2.2/oauth/access_token" +
                                                                      "?client_id=" +
                                                                      "YOUR_FACEBOOK_APP_ID" +
                                                                      "&client_secret=" +
                                                                      "YOUR_FACEBOOK_APP_SECRET" +
                                                                      "&grant_type=client_credentials";

    //获取主题点赞接口
    public final static String ACTION_ID_GET_THEME_RATING_REPORT = "/themeClient/themeRatingReport.htm";
    //主题界面上面的banner图的点击统计
    public final static String ACTION_ID_ONCLICK_BANNER = "/bannerClient/clickBanner.htm";
    //点击app弹出框的图片统计
    public final static String ACTION_ID_ONCLICK_APP = "/appClient/clickApp.htm";
    //点击app图标统计
    public final static String ACTION_ID_ONCLICK_APPWALL = "/appClient/clickAppWall.htm";
    //获取所有分类
    public final static String ACTION_ID_AllCATEGORIES = "/video/getAllCategories";


    /**
     * This constant and the next hold the same /user/openMessage.htm path. Opening a message and
     * fetching the message list therefore hit one endpoint and cannot be told apart by value.
     */
    public final static String ACTION_ID_OPEN_USER_MESSAGE = "/user/openMessage.htm";
    public final static String ACTION_ID_GET_USER_MESSAGE_LIST = "/user/openMessage.htm";


    /**
     * Callback every implementer must provide. It receives an action string to compare against the
     * constants above, an integer error code and a message. Implementing the interface also brings
     * all these constants into scope without qualification.
     */
    public void VideoShowActionApiCallBake(String Action,
                                           int ErrorCode,
                                           String Message);

}
