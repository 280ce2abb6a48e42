/*
 * Callbacks a map view uses to report car taps, blank-map taps, a finished community refresh and
 * long-rent cluster taps.
 */
package com.jalnetor.qingcheshulu.modules.home.callback;

import com.jalnetor.qingcheshulu.beans.Car;
import com.jalnetor.qingcheshulu.beans.Community;

/**
 *  地图View的回调
 */
public interface MapViewCallBack {
    void OnCarClickListener(Car car);

    void OnMapClickListener();

    void refreshCommunityOver();

    void onClusterLongRentItemClick(Community community);
}
