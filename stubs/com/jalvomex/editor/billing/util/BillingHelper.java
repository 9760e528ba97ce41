/*
 * Stand-in for the app's Google Play billing wrapper: no store is reached here, so the user has
 * bought nothing. A purchase is only recorded by a test's own call to setPurchasedSku.
 */
package com.jalvomex.editor.billing.util;

import android.content.Context;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {
    private static BillingHelper instance;
    private final Set<String> purchased = new HashSet<>();

    public static synchronized BillingHelper getInstance() {
        if (instance == null) {
            instance = new BillingHelper();
        }
        return instance;
    }

    public static boolean isAvailable() {
        return true;
    }

    /** Returns sku when it has been bought, otherwise "". */
    public String getPurchasedSku(Context context, String sku) {
        return purchased.contains(sku) ? sku : "";
    }

    /** Asks the store for the purchases, then sends the handler a message with the given what. */
    public void queryPurchases(Context context, Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /** For tests only: records sku as bought. */
    public void setPurchasedSku(String sku) {
        purchased.add(sku);
    }

    public void release() {
    }
}
