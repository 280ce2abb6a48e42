/*
 * Stand-in for the Baidu map SDK's SDKInitializer (the SDK is not served by any registry):
 * it only keeps the application context.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }
}
