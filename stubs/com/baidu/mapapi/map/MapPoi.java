/*
 * Stand-in for the Baidu map SDK's MapPoi (a tapped map label); the blank stand-in map has none.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {
    String name;
    LatLng position;

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }
}
