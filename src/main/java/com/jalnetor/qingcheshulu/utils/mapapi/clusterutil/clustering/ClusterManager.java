/*
 * Keeps clustered markers in step with the map zoom. Items go into DistanceAlgorithm, cluster()
 * asks it for groups at the current zoom and draws one marker per group, and a map from marker to
 * cluster routes clicks back. The caller must register this object as the map's status-change and
 * marker-click listener, since nothing here does it. Single-item clusters use the item's own icon;
 * larger ones show a drawn count label.
 */
package com.jalnetor.qingcheshulu.utils.mapapi.clusterutil.clustering;

import android.content.Context;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 点聚合管理：按地图缩放等级把点分组画在地图上，并分发聚合点和单个点的点击
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener,
        BaiduMap.OnMarkerClickListener {
    private final Context context;
    private final BaiduMap map;
    private final DistanceAlgorithm<T> algorithm = new DistanceAlgorithm<T>();
    /**
     * Holds only markers drawn by the last cluster() call; removeMarkers empties it before each
     * redraw.
     */
    private final Map<Marker, Cluster<T>> markers = new HashMap<Marker, Cluster<T>>();
    /**
     * Zoom the shown markers were built for; -1 until the first cluster(), so any real zoom
     * differs.
     */
    private float shownZoom = -1;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public ClusterManager(Context context, BaiduMap map) {
        this.context = context;
        this.map = map;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> l) {
        clusterClickListener = l;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> l) {
        itemClickListener = l;
    }

    @SuppressWarnings("rawtypes")
    public DistanceAlgorithm getAlgorithm() {
        return algorithm;
    }

    public void addItems(Collection<T> items) {
        algorithm.addItems(items);
        // Redraws at once, so new items appear without waiting for a zoom change.
        cluster();
    }

    public void clearItems() {
        algorithm.clearItems();
        removeMarkers();
    }

    /**
     * 按当前缩放等级重新画聚合点
     */
    public void cluster() {
        removeMarkers();
        // Recorded before drawing so onMapStatusChangeFinish skips redraws for pans that keep the
        // zoom.
        shownZoom = map.getMapStatus().zoom;
        for (Cluster<T> c : algorithm.getClusters(shownZoom)) {
            BitmapDescriptor icon;
            if (c.getSize() == 1) {
                icon = c.getItems().get(0).getBitmapDescriptor();
            } else {
                TextView tv = new TextView(context);
                tv.setText(c.getSize() + "个社区");
                tv.setBackgroundColor(0xff2d9cdb);
                tv.setTextColor(0xffffffff);
                tv.setPadding(12, 8, 12, 8);
                // The TextView is turned into a bitmap here, so later changes to it do not reach
                // the marker.
                icon = BitmapDescriptorFactory.fromView(tv);
            }
            markers.put((Marker) map.addOverlay(new MarkerOptions().position(c.getPosition()).icon(icon)), c);
        }
    }

    private void removeMarkers() {
        for (Marker m : markers.keySet()) {
            m.remove();
        }
        markers.clear();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // Panning alone keeps the clusters; only a changed zoom rebuilds them.
        if (status.zoom != shownZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> c = markers.get(marker);
        if (c == null) {
            // Markers not drawn here return false, leaving the click unconsumed.
            return false;
        }
        if (c.getSize() == 1) {
            // A one-item cluster counts as a tap on that item; with no listener set the click is
            // not consumed.
            return itemClickListener != null && itemClickListener.onClusterItemClick(c.getItems().get(0));
        }
        return clusterClickListener != null && clusterClickListener.onClusterClick(c);
    }
}
