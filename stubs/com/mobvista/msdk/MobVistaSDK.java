/*
 * Stand-in for the Mobvista SDK object: ads are not rebuilt here, so preloading fetches nothing.
 */
package com.mobvista.msdk;

import java.util.Map;

public class MobVistaSDK {
    public void preload(Map<String, Object> properties) {
    }
}
