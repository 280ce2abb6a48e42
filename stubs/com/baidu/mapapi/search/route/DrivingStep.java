/*
 * Stand-in for the Baidu search SDK's DrivingStep (not served by any registry): one leg of a
 * driving route as a polyline.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class DrivingStep {
    private final List<LatLng> wayPoints;

    DrivingStep(List<LatLng> wayPoints) {
        this.wayPoints = wayPoints;
    }

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }
}
