/*
 * Keeps the signed-in user's session in static fields shared across the process, with most values
 * also written to VsCommunityKeySharedPreferences under fixed keys so they survive a restart. Each
 * persisted setter writes the field and then the stored entry. The matching getter returns the
 * field unless it is empty, meaning null or "" for strings and 0 for ints, and in that case
 * reloads it from the store. Tokens, the Instagram values, the Facebook flag and userInfo live in
 * memory only and go back to their defaults on each process start. setmApplicationContext has to
 * run before any persisted getter or setter, since every store call passes that context.
 */
package com.jalvomex.editor.VsCommunity.Api;

import android.content.Context;
import android.text.TextUtils;

import com.jalvomex.editor.VsCommunity.entity.UserpageResonseParam;

public class VscUserinfoSession {
    /**
     * Process-wide context handed to every store read and write; it stays null until
     * setmApplicationContext is called.
     */
    private static Context mApplicationContext;

    // region Android类型的用户Session管理--包括登陆方式VsCommunityKey_LoginType
    private static String userNickName;//用户昵称
    private static String userIcon;//用户头像
    private static String facebook_app_access_token;
    private static String facebook_user_id;
    private static String facebook_user_account;
    private static String facebook_user_name;
    /**
     * Login type; 0 means not yet loaded from the store.
     */
    private static int VsCommunityKey_LoginType;
    private static int userID;
    // endregion Android类型的用户Session管理--包括登陆方式VsCommunityKey_LoginType
    private static boolean isFaceboookUser = true;//是否是facebook用户，默认是

    // region Google用户Session管理
    private static String google_id_token;
    private static String google_user_id;
    private static String google_user_account;
    private static String google_user_name;
    private static String google_channel_id;
    // endregion Google用户Session管理

    // region Instagram用户Session管理
    private static String Instagram_accesstoken;
    private static String Instagram_userId;
    private static String Instagram_UserName;
    // endregion Instagram用户Session管理

    /**
     * 当前登录Id
     */
    private static String LoginRequestId = "";
    /**
     * 用户信息
     */
    private static UserpageResonseParam userInfo;
    /**
     * Kept only in memory. clearCurrentUserSession sets it to "" rather than null, so after logout
     * the getter returns an empty string, while before any login it returns null.
     */
    private static String facebook_access_token;

    private static int unReadMessageCount;
    private static String UserFocusList;

    public static Context getmApplicationContext() {
        return mApplicationContext;
    }

    public static void setmApplicationContext(Context mApplicationContext) {
        VscUserinfoSession.mApplicationContext = mApplicationContext;
    }

    // region 获取登陆类型
    public static int getVSC_LoginType() {
        // Reads the store only while the cached value is 0. For example, after setVSC_LoginType(2)
        // later calls return 2 without a store read, but if the store also holds 0 then every call
        // reads it again.
        if (VsCommunityKey_LoginType == 0) {
            VsCommunityKey_LoginType = VsCommunityKeySharedPreferences.getInt(getmApplicationContext(), "xvideoshoweditor_logintype");
        }
        return VsCommunityKey_LoginType;
    }

    public static void setVSC_LoginType(int vscLoginType) {
        VsCommunityKey_LoginType = vscLoginType;
        // The stored entry is written after the field, so a later process reads back the same
        // value through getVSC_LoginType.
        VsCommunityKeySharedPreferences.put(getmApplicationContext(), "xvideoshoweditor_logintype", vscLoginType);
    }

    // endregion 获取登陆类型

    // region 获取用户Id
    public static int getUserID() {
        // Zero counts as not loaded. After clearCurrentUserSession sets 0, the next call reads the
        // stored id again, which it has set to 0 as well.
        if (userID == 0) {
            userID = VsCommunityKeySharedPreferences.getInt(getmApplicationContext(), "xvideoshoweditor_UserId");
        }
        return userID;
    }

    public static void setUserID(int id) {
        userID = id;
        VsCommunityKeySharedPreferences.put(getmApplicationContext(), "xvideoshoweditor_UserId", id);
    }
    // endregion 获取用户Id

    // region 获取用户昵称
    public static String getUserNickName() {
        // TextUtils.isEmpty is true for null and "", so a nickname set to "" is not cached and
        // each call reads the stored entry again.
        if (TextUtils.isEmpty(userNickName)) {
            userNickName = VsCommunityKeySharedPreferences.get(getmApplicationContext(), "xvideoshoweditor_usernickname");
        }
        return userNickName;
    }

    public static void setUserNickName(String userNickName_) {
        userNickName = userNickName_;
        VsCommunityKeySharedPreferences.put(getmApplicationContext(), "xvideoshoweditor_usernickname", userNickName_);
    }

    /**
     * Writes under the key xvideoshoweditor_userIconName, the same key getUserIcon reloads from
     * when its field is empty.
     */
    public static void setUserIcon(String headUrl) {
        userIcon = headUrl;
        VsCommunityKeySharedPreferences.put(getmApplicationContext(), "xvideoshoweditor_userIconName", headUrl);
    }

    public static String getUserIcon() {
        if (TextUtils.isEmpty(userIcon)) {
            userIcon = VsCommunityKeySharedPreferences.get(getmApplicationContext(), "xvideoshoweditor_userIconName");
        }
        return userIcon;
    }


    // endregion 获取用户昵称

    // region Facebook用户Session管理
    public static String getFacebook_app_access_token() {
        // Unlike the Facebook id, account and name, this token is not written to the store, so it
        // is null after a restart until it is set again.
        return facebook_app_access_token;
    }

    public static void setFacebook_app_access_token(String token) {
        facebook_app_access_token = token;
    }

    public static String getFacebook_user_id() {
        if (TextUtils.isEmpty(facebook_user_id)) {
            facebook_user_id = VsCommunityKeySharedPreferences.get(getmApplicationContext(), "xvideoshoweditor_facebookuserid");
        }
        return facebook_user_id;
    }

    /**
     * clearCurrentUserSession calls this with "", which empties both the field and the stored id,
     * so getFacebook_user_id then finds both empty.
     */
    public static void setFacebook_user_id(String id) {
        facebook_user_id = id;
        VsCommunityKeySharedPreferences.put(getmApplicationContext(), "xvideoshoweditor_facebookuserid", id);
    }

    public static String getFacebook_user_account() {
        if (TextUtils.isEmpty(facebook_user_account)) {
            facebook_user_account = VsCommunityKeySharedPreferences.get(getmApplicationContext(), "xvideoshoweditor_facebookaccountname");
        }
        return facebook_user_account;
    }

    public static void setFacebook_user_account(String account) {
        facebook_user_account = account;
        VsCommunityKeySharedPreferences.put(getmApplicationContext(), "xvideoshoweditor_facebookaccountname", account);
    }

    public static String getFacebook_user_name() {
        if (TextUtils.isEmpty(facebook_user_name)) {
            facebook_user_name = VsCommunityKeySharedPreferences.get(getmApplicationContext(), "xvideoshoweditor_facebookdisplayname");
        }
        return facebook_user_name;
    }

    public static void setFacebook_user_name(String name) {
        facebook_user_name = name;
        VsCommunityKeySharedPreferences.put(getmApplicationContext(), "xvideoshoweditor_facebookdisplayname", name);
    }
    // endregion Facebook用户Session管理

    // region Google用户Session管理
    public static String getGoogle_id_token() {
        // Memory only, like the Facebook tokens; the Google id, account, name and channel id below
        // are persisted instead.
        return google_id_token;
    }

    public static void setGoogle_id_token(String token) {
        google_id_token = token;
    }

    public static String getGoogle_user_id() {
        if (TextUtils.isEmpty(google_user_id)) {
            google_user_id = VsCommunityKeySharedPreferences.get(getmApplicationContext(), "xvideoshoweditor_googleuserid");
        }
        return google_user_id;
    }

    public static void setGoogle_user_id(String id) {
        google_user_id = id;
        VsCommunityKeySharedPreferences.put(getmApplicationContext(), "xvideoshoweditor_googleuserid", id);
    }

    public static String getGoogle_user_account() {
        if (TextUtils.isEmpty(google_user_account)) {
            google_user_account = VsCommunityKeySharedPreferences.get(getmApplicationContext(), "xvideoshoweditor_googleaccountname");
        }
        return google_user_account;
    }

    public static void setGoogle_user_account(String account) {
        google_user_account = account;
        VsCommunityKeySharedPreferences.put(getmApplicationContext(), "xvideoshoweditor_googleaccountname", account);
    }

    public static String getGoogle_user_name() {
        if (TextUtils.isEmpty(google_user_name)) {
            google_user_name = VsCommunityKeySharedPreferences.get(getmApplicationContext(), "xvideoshoweditor_googledisplayname");
        }
        return google_user_name;
    }

    public static void setGoogle_user_name(String name) {
        google_user_name = name;
        VsCommunityKeySharedPreferences.put(getmApplicationContext(), "xvideoshoweditor_googledisplayname", name);
    }

    public static String getGoogle_channel_id() {
        if (TextUtils.isEmpty(google_channel_id)) {
            google_channel_id = VsCommunityKeySharedPreferences.get(getmApplicationContext(), "xvideoshoweditor_googlechannelid");
        }
        return google_channel_id;
    }

    public static void setGoogle_channel_id(String id) {
        google_channel_id = id;
        VsCommunityKeySharedPreferences.put(getmApplicationContext(), "xvideoshoweditor_googlechannelid", id);
    }
    // endregion Google用户Session管理

    // region Instagram用户Session管理
    public static String getInstagram_accesstoken() {
        // All three Instagram values are memory only and are read back exactly as set, null until
        // their setter runs.
        return Instagram_accesstoken;
    }

    public static void setInstagram_accesstoken(String token) {
        Instagram_accesstoken = token;
    }

    public static String getInstagram_userId() {
        return Instagram_userId;
    }

    public static void setInstagram_userId(String id) {
        Instagram_userId = id;
    }

    public static String getInstagram_UserName() {
        return Instagram_UserName;
    }

    public static void setInstagram_UserName(String name) {
        Instagram_UserName = name;
    }
    // endregion Instagram用户Session管理

    public static String getLoginRequestId() {
        // The field wins when it holds text. Otherwise the stored entry is returned without being
        // copied into the field, so every call reads the store until setLoginRequestId is given a
        // non-empty id.
        if (LoginRequestId != null && !LoginRequestId.equals("")) {
            return LoginRequestId;
        } else {
            return VsCommunityKeySharedPreferences.get(getmApplicationContext(), "xvideoshoweditor_LoginID");
        }
    }

    public static void setLoginRequestId(String requestId) {
        // A null id is treated like "" by getLoginRequestId, which then falls back to the stored
        // entry.
        LoginRequestId = requestId;
        VsCommunityKeySharedPreferences.put(getmApplicationContext(), "xvideoshoweditor_LoginID", requestId);
    }

    public static UserpageResonseParam getUserInfo() {
        // Memory only and null until setUserInfo; clearCurrentUserSession leaves it in place.
        return userInfo;
    }

    public static void setUserInfo(UserpageResonseParam user) {
        userInfo = user;
    }

    public static String getFacebook_access_token() {
        return facebook_access_token;
    }

    public static void setFacebook_access_token(String token) {
        facebook_access_token = token;
    }

    public static boolean isFaceboookUser() {
        return isFaceboookUser;
    }

    public static void setFaceboookUser(boolean flag) {
        isFaceboookUser = flag;
    }

    /**
     * Resets these four fields and the stored user id, Facebook user id and login id entries. The
     * nickname, icon, Google and login type fields and their entries are left as they are.
     */
    public static void clearCurrentUserSession()//退出登陆
    {
        setUserID(0);
        // Assigned directly instead of through setFacebook_access_token; the token has no stored
        // entry to clear.
        facebook_access_token = "";
        setFacebook_user_id("");
        // Empties the stored login id too, so getLoginRequestId returns the now-empty stored entry
        // rather than an older id.
        setLoginRequestId("");
    }
}
