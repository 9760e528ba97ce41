/*
 * Stand-in for the AppSnt ("arrkii") native SDK's load listener (its obfuscated name kept).
 */
package com.arrkii.nativesdk;

public interface a_2 {
    void onPreLoadFinish(b_2 campaign);

    void onLoadFailed(String errorMessage);
}
