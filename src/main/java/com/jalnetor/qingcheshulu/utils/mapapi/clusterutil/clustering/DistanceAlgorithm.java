/*
 * Groups items greedily: the first remaining item seeds a cluster and takes every remaining item
 * within a square of span degrees around it, repeating until no item is left.
 */
package com.jalnetor.qingcheshulu.utils.mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 按距离聚合：在某缩放等级下，屏幕上相距不到 RADIUS 像素的点归为一个聚合点
 */
public class DistanceAlgorithm<T extends ClusterItem> {
    static final int RADIUS = 100;
    private final List<T> items = new ArrayList<T>();

    public void addItems(Collection<T> c) {
        items.addAll(c);
    }

    public void clearItems() {
        items.clear();
    }

    public Set<Cluster<T>> getClusters(double zoom) {
        // 与地图相同的投影：每度 256 * 2^zoom / 360 像素
        double span = RADIUS / (256 * Math.pow(2, zoom) / 360);
        Set<Cluster<T>> clusters = new LinkedHashSet<Cluster<T>>();
        List<T> left = new ArrayList<T>(items);
        while (!left.isEmpty()) {
            Cluster<T> cluster = new Cluster<T>();
            LatLng p = left.get(0).getPosition();
            for (int i = 0; i < left.size(); i++) {
                LatLng q = left.get(i).getPosition();
                if (Math.abs(q.latitude - p.latitude) <= span && Math.abs(q.longitude - p.longitude) <= span) {
                    // i-- revisits the index that now holds the next item; the seed itself is
                    // always taken at i = 0, so each pass shrinks left and the loop ends.
                    cluster.items.add(left.remove(i--));
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }
}
