/*
 * Stand-in for the Baidu search SDK's RoutePlanSearch (not served by any registry): a driving
 * search answers one line through start, pass-by points and end; the result reaches the listener
 * later on the main thread.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        List<PlanNode> nodes = new ArrayList<>();
        nodes.add(option.from);
        if (option.passBy != null) {
            nodes.addAll(option.passBy);
        }
        nodes.add(option.to);
        List<LatLng> points = new ArrayList<>();
        for (PlanNode n : nodes) {
            if (n == null || n.location == null) {
                points = null;
                break;
            }
            points.add(n.location);
        }
        DrivingRouteLine line = null;
        if (points != null) {
            line = new DrivingRouteLine(Collections.singletonList(new DrivingStep(points)), new RouteNode(points.get(0)),
                    new RouteNode(points.get(points.size() - 1)));
        }
        final DrivingRouteResult result = new DrivingRouteResult(line);
        handler.post(() -> {
            if (listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
