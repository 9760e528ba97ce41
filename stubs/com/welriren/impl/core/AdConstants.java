/*
 * Stand-in for the BatMobi SDK's constants (bundled renamed as com.welriren): the default app key
 * is hidden in the SDK and not known here.
 */
package com.welriren.impl.core;

public class AdConstants {
    public static final String DEFAULT_APP_KEY = "";
}
