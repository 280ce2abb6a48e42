/*
 * Stand-in for the Baidu navigation SDK's BaiduNaviManager (not served by any registry). The engine
 * needs a key that a licence server checks; none can be made, so the key check always refuses:
 * init fails and route planning for the navigator fails.
 */
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {
    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface TTSPlayStateListener {
        void playEnd();

        void playStart();
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    /** The engine's libraries are present; only its key check fails. */
    public static boolean isNaviSoLoadSuccess() {
        return true;
    }

    public static boolean isNaviInited() {
        return false;
    }

    public void init(Activity activity, String sdcardPath, String appFolderName, final NaviInitListener listener,
            String ttsKey, Handler ttsHandler, TTSPlayStateListener ttsListener) {
        listener.initStart();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAuthResult(1, "key check failed: no licence key for the navigation engine");
            listener.initFailed();
        });
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean realGps,
            final RoutePlanListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onRoutePlanFailed);
        return false;
    }
}
