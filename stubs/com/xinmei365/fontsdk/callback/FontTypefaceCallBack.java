/*
 * Stand-in for the xinmei365 font SDK's typeface callback: onSuccess gets the font's id and typeface.
 */
package com.xinmei365.fontsdk.callback;

import android.graphics.Typeface;

import com.xinmei365.fontsdk.bean.FailureInfo;

public interface FontTypefaceCallBack {
    void onSuccess(String fontIdNo, Typeface typeface);

    void onFailure(FailureInfo failureInfo);
}
