/*
 * Stand-in for the xinmei365 font SDK's server callback.
 */
package com.xinmei365.fontsdk.callback;

public interface IHttpCallBack {
    void onSuccess(Object result);

    void onErr(int code, String message);
}
