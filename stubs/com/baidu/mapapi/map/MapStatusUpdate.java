/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre, zoom or visible bounds.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    MapStatus apply(MapStatus cur, int w, int h) {
        if (bounds != null) {
            double dLat = bounds.northeast.latitude - bounds.southwest.latitude;
            double dLng = bounds.northeast.longitude - bounds.southwest.longitude;
            double ppd = Math.min(w / Math.max(dLng, 1e-9), h / Math.max(dLat, 1e-9));
            return new MapStatus(bounds.getCenter(), BaiduMap.clampZoom((float) (Math.log(ppd * 360 / 256) / Math.log(2))));
        }
        return new MapStatus(target != null ? target : cur.target, Float.isNaN(zoom) ? cur.zoom : BaiduMap.clampZoom(zoom));
    }
}
