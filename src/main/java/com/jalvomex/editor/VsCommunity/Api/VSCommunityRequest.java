/*
 * Sends a community API request on a background thread and routes its JSON reply to the callback
 * registered for that action ID. A caller takes the instance from getInstance and calls putParam,
 * which stamps a fresh request ID, stores the wrapped params in RequestParamTable and calls
 * initParam to register the callback and build the thread. The caller then calls sendRequest to
 * start that thread. The tables, context and thread are all static and are keyed or replaced by
 * action ID, so each action keeps only its latest params and callback. Replies are matched by the
 * actionId field the server returns.
 */
package com.jalvomex.editor.VsCommunity.Api;

import android.content.Context;

import com.jalvomex.editor.VsCommunity.entity.BaseRequestParam;
import com.jalvomex.editor.VsCommunity.entity.VsCommunityRequestParam;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.UniqueIdUtil;
import com.jalvomex.editor.slideshow.tool.LoadingDialog2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VSCommunityRequest {

    /**
     * Replaced on each putParam call and read by sendRequest for the network check.
     */
    public static Context mContext;
    protected static final String TAG = "VSCommunityRequest";

    /**
     * Holds only the thread built by the most recent initParam; a thread built earlier and not yet
     * started is dropped.
     */
    private static VsCommunityHttpRequestThread mCommunityHttpRequestThread;
    private static VSApiInterFace _ApiInterFaceCallBack;
    /**
     * Holds one callback per action ID, so registering the same action again means a reply to the
     * earlier request reaches the newer callback.
     */
    public static HashMap<String, VSApiInterFace> callbackTable = new HashMap<String, VSApiInterFace>();
    public static HashMap<String, VsCommunityRequestParam> RequestParamTable = new HashMap<String, VsCommunityRequestParam>();
    private static VSCommunityRequest _CommunityRequest;

    public final static int show_pd = 1000;
    public final static int cancel_pd = 1001;

    private static LoadingDialog2 progressDialog;

    /**
     * Records the request under its action ID and prepares its thread; nothing is sent until
     * sendRequest is called.
     */
    public void putParam(BaseRequestParam mRequestParam, Context _context,
                         VSApiInterFace callBackAPI) {
        if (mRequestParam == null) {
            try {
                throw new NullPointerException(
                        "VSCommunityRequest request param is null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mContext = _context;

        Logger.logDebug("LoadingDialog call ","show()"+mRequestParam.getActionId());
        // Set on the param before it is wrapped, so the wrapped data carries this fresh ID.
        String requestID = UniqueIdUtil.generateUniqueId();
        mRequestParam.setRequestId(requestID);
        VsCommunityRequestParam mVideoShowCommunityNetWorkRequestParam = new VsCommunityRequestParam();
        mVideoShowCommunityNetWorkRequestParam.setActionID(mRequestParam
                .getActionId());
        mVideoShowCommunityNetWorkRequestParam.setData(mRequestParam);
        mVideoShowCommunityNetWorkRequestParam.setParam_type(mRequestParam
                .getParam_type());
        // For login and register, the request ID is saved both in shared preferences under
        // "xvideoshoweditor_LoginID" and in VscUserinfoSession.
        if (mVideoShowCommunityNetWorkRequestParam.getActionID().equals(
                "/user/login.htm")
                || mVideoShowCommunityNetWorkRequestParam.getActionID()
                .equals("/user/register.htm")) {
            VsCommunityKeySharedPreferences.put(_context, "xvideoshoweditor_LoginID", mRequestParam.getRequestId());
            VscUserinfoSession.setLoginRequestId(mRequestParam.getRequestId());
        }

        // Keeps a single entry per action ID, with the latest param replacing any earlier one.
        if (RequestParamTable.get(mVideoShowCommunityNetWorkRequestParam
                .getActionID()) != null) {
            RequestParamTable.remove(mVideoShowCommunityNetWorkRequestParam
                    .getActionID());
        }
        RequestParamTable.put(mVideoShowCommunityNetWorkRequestParam
                .getActionID(), mVideoShowCommunityNetWorkRequestParam);
        // initParam looks the param up by action ID, so the put above must come first.
        initParam(mVideoShowCommunityNetWorkRequestParam.getActionID(),
                callBackAPI);


    }

    /**
     * Same flow as the other overload, except that the VSCommunityUI is handed to the thread and
     * the login request ID goes only to the session.
     */
    public void putParam(BaseRequestParam mRequestParam, Context _context,
                         VSCommunityUI _CommunityUI, VSApiInterFace callBackAPI) {
        mContext = _context;
        String requestID = UniqueIdUtil.generateUniqueId();
        mRequestParam.setRequestId(requestID);
        VsCommunityRequestParam mVideoShowCommunityNetWorkRequestParam = new VsCommunityRequestParam();
        mVideoShowCommunityNetWorkRequestParam.setActionID(mRequestParam
                .getActionId());
        mVideoShowCommunityNetWorkRequestParam.setData(mRequestParam);
        mVideoShowCommunityNetWorkRequestParam.setParam_type(mRequestParam
                .getParam_type());
        if (mVideoShowCommunityNetWorkRequestParam.getActionID().equals(
                "/user/login.htm")
                || mVideoShowCommunityNetWorkRequestParam.getActionID()
                .equals("/user/register.htm"))
            VscUserinfoSession.setLoginRequestId(mRequestParam.getRequestId());

        if (RequestParamTable.get(mVideoShowCommunityNetWorkRequestParam
                .getActionID()) != null) {
            RequestParamTable.remove(mVideoShowCommunityNetWorkRequestParam
                    .getActionID());
        }
        RequestParamTable.put(mVideoShowCommunityNetWorkRequestParam
                .getActionID(), mVideoShowCommunityNetWorkRequestParam);
        initParam(mVideoShowCommunityNetWorkRequestParam.getActionID(),
                _CommunityUI, callBackAPI);
    }

    private static void addcallbackTable(String actionID, VSApiInterFace callBackAPI) {
        if (callbackTable.get(actionID) != null)
            callbackTable.remove(actionID);
        callbackTable.put(actionID, callBackAPI);
    }

    /**
     * Creates the instance on the first call; it has no fields of its own, as all state is static.
     */
    public static VSCommunityRequest getInstance() {
        if (_CommunityRequest == null) {
            _CommunityRequest = new VSCommunityRequest();
        }
        return _CommunityRequest;
    }

    public static void initParam(final String actionID, VSApiInterFace callBackAPI) {
        addcallbackTable(actionID, callBackAPI);
        mCommunityHttpRequestThread = new VsCommunityHttpRequestThread(RequestParamTable.get(actionID), new VSAsyncRequestEntity.ResponseListener() {

            @Override
            public void ResponseCallBack(String response) {
                try {
                    Logger.logDebug(TAG, "ResponseCallBack为" + response);
                    // A null or empty reply cannot be parsed, so the callback for the sent
                    // actionID is called with action "", retCode 0 and response "" instead.
                    if (response == null || response.length() == 0) {
                        _ApiInterFaceCallBack = callbackTable.get(actionID);
                        _ApiInterFaceCallBack.VideoShowActionApiCallBake("", 0, "");
                        return;
                    }
                    JSONObject json = new JSONObject(response);
                    String mActionId = json.getString("actionId");
                    // retCode is read as a string and converted, so a reply of
                    // {"actionId":"/user/login.htm","retCode":"1"} yields 1.
                    int retCode = Integer.valueOf(json.getString("retCode"));

                    // Routing uses the reply's actionId rather than the ID that was sent, so that
                    // field must match a key in callbackTable.
                    doCallBack(mActionId, retCode, response);

                } catch (JSONException e) {
                    // Malformed JSON, or a reply missing actionId or retCode, lands here and no
                    // callback is called.
                    e.printStackTrace();
                }

            }
        });
    }

    public static void initParam(final String actionID, VSCommunityUI mCommunityUI, VSApiInterFace callBackAPI) {
        addcallbackTable(actionID, callBackAPI);
        mCommunityHttpRequestThread = new VsCommunityHttpRequestThread(RequestParamTable.get(actionID), mCommunityUI, new VSAsyncRequestEntity.ResponseListener() {

            @Override
            public void ResponseCallBack(String response) {
                try {
                    if (response == null || response.length() == 0) {
                        _ApiInterFaceCallBack = callbackTable.get(actionID);
                        _ApiInterFaceCallBack.VideoShowActionApiCallBake("", 0, "");
                        return;
                    }
                    JSONObject json = new JSONObject(response);
                    String mActionId = json.getString("actionId");
                    int retCode = Integer.valueOf(json.getString("retCode"));
                    doCallBack(mActionId, retCode, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Starts the thread built by the last putParam only when NetworkUtil reports a network;
     * otherwise nothing is sent and no callback fires.
     */
    public void sendRequest(String url) {

        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mCommunityHttpRequestThread.start();
        }

    }

    /**
     * With an empty table or no callback for the reply's action ID, the reply is dropped without
     * notice.
     */
    private static void doCallBack(String actionId, int retCode, String response) {
        int callBackLength = callbackTable.size();
        if (callBackLength == 0)
            return;

        _ApiInterFaceCallBack = callbackTable.get(actionId);

        if (_ApiInterFaceCallBack != null) {
            _ApiInterFaceCallBack.VideoShowActionApiCallBake(actionId, retCode, response);
        }
    }
}
