/*
 * Holds a user's profile page as returned by the server and builds it from a JSON string through
 * getUserPage. getUserPage reads each scalar key in turn with the JSONObject getters that throw on
 * a missing key. It fills the inherited actionId, retMsg and retCode along with the profile
 * fields, and it reads isFocus only when flag is false. The nested VideoItem class describes one
 * video entry. getUserPage attaches an empty list of them and reads no videos from the JSON.
 */
package com.jalvomex.editor.VsCommunity.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息相关
 */
public class UserpageResonseParam extends BaseResonseParam {

    private int visitCount; // 用户访问人数
    private String email;
    private String brief; // 用户签名
    private String iconName;// 用户头像
    /**
     * Kept as a String and read with getString, while the other counts are ints read with getInt.
     */
    private String fansCount;// 用户粉丝数量
    private int focusCount; // 用户关注
    /**
     * Stays false when getUserPage runs with flag true, since isFocus is then not read.
     */
    private boolean isFocus; // 是否关注用户
    private int gender; //性别
    private String nickname; //昵称
    private String userFormName;//登录来源
    /**
     * Not filled by getUserPage, so it stays null on a parsed page.
     */
    private String myVideos;
    /**
     * Null on a fresh instance; getUserPage replaces it with an empty list only if every key
     * before that step was read.
     */
    private List<VideoItem> userVideos; // 视频列表

    public String getUserFormName() {
        return userFormName;
    }

    public void setUserFormName(String userFormName) {
        this.userFormName = userFormName;
    }

    public String getNickName() {
        return nickname;
    }

    public void setNickName(String nickName) {
        this.nickname = nickName;
    }

    public int getFocusCount() {
        return focusCount;
    }

    public void setFocusCount(int focusCount) {
        this.focusCount = focusCount;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public List<VideoItem> getUserVideos() {
        return userVideos;
    }

    public void setUserVideos(List<VideoItem> userVideos) {
        this.userVideos = userVideos;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getFansCount() {
        return fansCount;
    }

    public void setFansCount(String fansCount) {
        this.fansCount = fansCount;
    }

    public String getMyVideos() {
        return myVideos;
    }

    public void setMyVideos(String myVideos) {
        this.myVideos = myVideos;
    }

    /**
     * Any missing key or wrongly typed value throws JSONException, which is caught and printed,
     * and the partly filled object is returned instead of null. Fields read before the failing key
     * keep their values and the rest stay at their defaults. For example, JSON lacking "nickname"
     * yields email through focusCount set, with nickname, userFormName and userVideos left null.
     */
    public static UserpageResonseParam getUserPage(String data, boolean flag) {
        UserpageResonseParam userPage = new UserpageResonseParam();
        List<VideoItem> vlist = new ArrayList<VideoItem>();
        try {
            // Malformed text throws here, so nothing is set and the returned object holds only
            // defaults.
            JSONObject jsonObject = new JSONObject(data);
            userPage.setEmail(jsonObject.getString("email"));
            userPage.setBrief(jsonObject.getString("brief"));
            userPage.setFansCount(jsonObject.getString("fansCount"));
            userPage.setGender(jsonObject.getInt("gender"));
            userPage.setIconName(jsonObject.getString("iconName"));
            userPage.setActionId(jsonObject.getString("actionId"));
            userPage.setRetMsg(jsonObject.getString("retMsg"));
            userPage.setRetCode(jsonObject.getString("retCode"));
            userPage.setVisitCount(jsonObject.getInt("visitCount"));
            userPage.setFansCount(jsonObject.getString("fansCount"));
            userPage.setFocusCount(jsonObject.getInt("focusCount"));
            userPage.setNickName(jsonObject.getString("nickname"));
            userPage.setUserFormName(jsonObject.getString("userFormName"));
            // With flag true the key is not required. With flag false, a missing isFocus throws
            // after all other profile fields are set, leaving only isFocus at false and userVideos
            // null.
            if (!flag) {
                userPage.setFocus(jsonObject.getBoolean("isFocus"));
            }

            // Runs only when every read above succeeded, so an empty list marks a fully parsed
            // page and null marks a failed one.
            userPage.setUserVideos(vlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userPage;
    }


    /**
     * Plain holder for one video entry: counts, status, play URL, creation time, id, source and
     * the uploader's nickname and icon path. getUserPage creates none of these.
     */
    public static class VideoItem {
        private String nickname;
        private String userIconPath;
        private String thumbnail; // 视频缩略图
        private int commentCount;
        private int likeCount;
        private int playCount;
        private int shareCount; // 视频分享次数
        private int status;// 视频状态
        private String videoPlayUrl;
        private String videoCreateTime;
        private int videoId;
        private String source_from;

        public String getVideoPlayUrl() {
            return videoPlayUrl;
        }

        public void setVideoPlayUrl(String videoPlayUrl) {
            this.videoPlayUrl = videoPlayUrl;
        }

        public String getVideoCreateTime() {
            return videoCreateTime;
        }

        public void setVideoCreateTime(String videoCreateTime) {
            this.videoCreateTime = videoCreateTime;
        }

        public String getNickName() {
            return nickname;
        }

        public void setNickName(String nickName) {
            this.nickname = nickName;
        }

        public String getUserIconPath() {
            return userIconPath;
        }

        public void setUserIconPath(String userIconPath) {
            this.userIconPath = userIconPath;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getPlayCount() {
            return playCount;
        }

        public void setPlayCount(int playCount) {
            this.playCount = playCount;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public int getShareCount() {
            return shareCount;
        }

        public void setShareCount(int shareCount) {
            this.shareCount = shareCount;
        }

        public int getVideoId() {
            return videoId;
        }

        public void setVideoId(int videoId) {
            this.videoId = videoId;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getSource_from() {
            return source_from;
        }

        public void setSource_from(String source_from) {
            this.source_from = source_from;
        }
    }
}
