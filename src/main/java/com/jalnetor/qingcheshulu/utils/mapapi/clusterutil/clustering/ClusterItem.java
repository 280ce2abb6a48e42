/*
 * A point the clusterer can place: its position, and the icon used when it stands alone in a
 * cluster.
 */
package com.jalnetor.qingcheshulu.utils.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * 可聚合的地图点
 */
public interface ClusterItem {
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();
}
