/*
 * Stand-in for the xinmei365 font SDK's font states.
 */
package com.xinmei365.fontsdk.bean;

public enum FontStatus {
    ONLINE, WAIT, PREPARE, PROCESS, PAUSE, FAILED, LOCAL
}
