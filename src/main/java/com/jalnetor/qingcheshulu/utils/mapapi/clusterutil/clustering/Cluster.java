/*
 * Group of items shown as one map marker; DistanceAlgorithm fills items directly through package
 * access.
 */
package com.jalnetor.qingcheshulu.utils.mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个聚合点：位置取第一个点的位置
 */
public class Cluster<T extends ClusterItem> {
    final List<T> items = new ArrayList<T>();

    public LatLng getPosition() {
        // Throws on an empty cluster, but DistanceAlgorithm always puts at least its seed item in.
        return items.get(0).getPosition();
    }

    public List<T> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }
}
