/*
 * Stand-in for the Baidu navigation SDK's BNaviSettingManager (not served by any registry): its
 * settings only affect the navigator, which never runs here, so they change nothing.
 */
package com.baidu.navisdk.adapter;

public class BNaviSettingManager {
    public static void setShowTotalRoadConditionBar(int mode) {
    }

    public static void setVoiceMode(int mode) {
    }

    public static void setRealRoadCondition(int mode) {
    }
}
