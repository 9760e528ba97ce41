/*
 * Stand-in for the BatMobi native SDK's error (bundled renamed as com.welriren).
 */
package com.welriren;

public class AdError {
    private final String msg;

    public AdError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
