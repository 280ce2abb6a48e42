/*
 * Draws a driving route on a Baidu map: the way points of every step become one polyline, and
 * start and end markers are added only when a subclass supplies their icons. All overlays it adds
 * are kept in one list, so removeFromMap, a later addToMap and marker clicks all act on exactly
 * that set. setData must come before addToMap or zoomToSpan, which otherwise do nothing.
 */
package com.jalnetor.qingcheshulu.utils.mapapi;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：路线和起终点标记
 */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
    protected BaiduMap mBaiduMap;
    private DrivingRouteLine mRouteLine;
    /**
     * Everything this overlay has put on the map; emptied on each removal.
     */
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine line) {
        mRouteLine = line;
    }

    /** 起点图标，null 时不画起点 */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** 终点图标，null 时不画终点 */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    public int getLineColor() {
        return 0xff2d9cdb;
    }

    public void addToMap() {
        // Removing first means repeated calls replace the drawing instead of stacking copies.
        removeFromMap();
        if (mRouteLine == null) {
            return;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        for (DrivingStep step : mRouteLine.getAllStep()) {
            points.addAll(step.getWayPoints());
        }
        // A polyline needs at least two points, so a route with one or no way points draws no
        // line.
        if (points.size() > 1) {
            mOverlays.add(mBaiduMap.addOverlay(new PolylineOptions().points(points).color(getLineColor()).width(10)));
        }
        if (getStartMarker() != null) {
            mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(mRouteLine.getStarting().getLocation())
                    .icon(getStartMarker()).zIndex(10)));
        }
        if (getTerminalMarker() != null) {
            mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(mRouteLine.getTerminal().getLocation())
                    .icon(getTerminalMarker()).zIndex(10)));
        }
    }

    public void removeFromMap() {
        for (Overlay o : mOverlays) {
            o.remove();
        }
        mOverlays.clear();
    }

    /** 缩放地图，使路线全部可见 */
    public void zoomToSpan() {
        if (mRouteLine == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Start and end are included as well as the way points, so the markers also fit on screen.
        builder.include(mRouteLine.getStarting().getLocation()).include(mRouteLine.getTerminal().getLocation());
        for (DrivingStep step : mRouteLine.getAllStep()) {
            for (LatLng p : step.getWayPoints()) {
                builder.include(p);
            }
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns true, consuming the click, only for markers this overlay added, and false for
        // any other marker.
        return mOverlays.contains(marker);
    }
}
