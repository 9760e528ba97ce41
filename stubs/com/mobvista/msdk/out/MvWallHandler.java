/*
 * Stand-in for the Mobvista app-wall handler: the wall has no ads to show here, so loading and
 * opening it do nothing.
 */
package com.mobvista.msdk.out;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class MvWallHandler {

    public MvWallHandler(Map<String, Object> properties, Context context) {
    }

    public MvWallHandler(Map<String, Object> properties, Context context, ViewGroup entryView) {
    }

    public static Map<String, Object> getWallProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setHandlerCustomerLayout(View view) {
    }

    public void load() {
    }

    public void startWall() {
    }
}
