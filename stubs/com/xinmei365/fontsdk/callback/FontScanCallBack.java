/*
 * Stand-in for the xinmei365 font SDK's local-scan callback.
 */
package com.xinmei365.fontsdk.callback;

import com.xinmei365.fontsdk.bean.Font;

import java.util.List;

public interface FontScanCallBack {
    void onSuccess(List<Font> fonts);

    void onFailure(String message);
}
