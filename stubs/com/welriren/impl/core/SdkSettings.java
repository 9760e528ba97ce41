/*
 * Stand-in for the BatMobi SDK's cached settings (bundled renamed as com.welriren): nothing cached.
 */
package com.welriren.impl.core;

public class SdkSettings {
    public static void reload() {
    }
}
