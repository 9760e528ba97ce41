/*
 * Stand-in for the BatMobi SDK's ad cache (bundled renamed as com.welriren): it holds nothing.
 */
package com.welriren.impl.fetch;

public class AdCacheManager {
    public static void clear() {
    }
}
