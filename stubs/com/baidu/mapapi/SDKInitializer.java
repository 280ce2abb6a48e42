/*
 * Stand-in for the Baidu map SDK's SDKInitializer (the SDK is not served by any registry):
 * the stand-in map needs no initializing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context c) {
    }
}
