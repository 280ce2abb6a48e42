/*
 * Route overlay for the home map that supplies green start and red end icons, which makes the base
 * overlay draw both markers.
 */
package com.jalnetor.qingcheshulu.utils.mapapi;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.jalnetor.qingcheshulu.R;

/**
 * 首页的驾车路线：绿色起点，红色终点
 */
public class MyDrivingRouteOverlay extends DrivingRouteOverlay {
    public MyDrivingRouteOverlay(BaiduMap baiduMap, Context context) {
        super(baiduMap);
    }

    @Override
    public BitmapDescriptor getStartMarker() {
        // A new descriptor is made on each call; addToMap calls each getter twice, once to test
        // for null and once for the icon.
        return BitmapDescriptorFactory.fromResource(R.drawable.ic_home_location_green);
    }

    @Override
    public BitmapDescriptor getTerminalMarker() {
        return BitmapDescriptorFactory.fromResource(R.drawable.ic_home_location_red);
    }
}
