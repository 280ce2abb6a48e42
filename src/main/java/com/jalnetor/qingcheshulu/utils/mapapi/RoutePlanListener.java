/*
 * Route-planning callback for the Baidu navigation SDK: success needs no action here, and failure
 * shows a short toast on the given activity. The node and activity list are only stored, in
 * protected fields that subclasses can read.
 */
package com.jalnetor.qingcheshulu.utils.mapapi;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;

import java.util.List;

/**
 * 导航算路回调
 */
public class RoutePlanListener implements BaiduNaviManager.RoutePlanListener {
    protected Activity activity;
    protected BNRoutePlanNode node;
    protected List<Activity> activityList;

    public RoutePlanListener(Activity activity, BNRoutePlanNode node, List<Activity> activityList) {
        this.activity = activity;
        this.node = node;
        this.activityList = activityList;
    }

    @Override
    public void onJumpToNavigator() {
        // 导航界面由导航SDK自己打开
    }

    @Override
    public void onRoutePlanFailed() {
        Toast.makeText(activity, "算路失败", Toast.LENGTH_SHORT).show();
    }
}
