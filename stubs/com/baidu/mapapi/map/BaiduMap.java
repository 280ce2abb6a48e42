/*
 * Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, overlays, info window, location
 * data and listeners. Markers and the info window are ImageView children of the map view (tag = the
 * Marker / InfoWindow), placed by a linear projection around the status target; clicking one reaches
 * the listeners set here.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private InfoWindow infoWindow;
    private ImageView infoView;
    private MyLocationData locationData;
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<OnMarkerClickListener>();
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    /**
     * The map type is ignored in this stub; the Baidu SDK switches the base map between types such
     * as normal and satellite.
     */
    public void setMapType(int mapType) {
    }

    /**
     * Ignored here, so location data is just stored; in the Baidu SDK the location layer shows
     * only once this is enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    // Each listener set stays until it is removed; a tap goes to them in turn.
    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        if (!markerClickListeners.contains(l)) {
            markerClickListeners.add(l);
        }
    }

    public void removeMarkerClickListener(OnMarkerClickListener l) {
        markerClickListeners.remove(l);
    }

    public void setOnMapClickListener(OnMapClickListener l) {
        mapClickListener = l;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
        statusChangeListener = l;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    // The move is seen (status and listener calls) once the main looper runs the posted step.
    public void animateMapStatus(final MapStatusUpdate update) {
        // The move happens in one step, with the start, change and finish callbacks in a row,
        // whereas the Baidu SDK animates the map over time.
        main.post(new Runnable() {
            public void run() {
                changeStatus(update);
            }
        });
    }

    private void changeStatus(MapStatusUpdate update) {
        MapStatus next = update.apply(status, width(), height());
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
        }
        status = next;
        relayout();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.build();
        o.map = this;
        overlays.add(o);
        if (o instanceof Marker) {
            final Marker m = (Marker) o;
            m.view = newChild(m.icon, m);
            m.view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    for (OnMarkerClickListener l : new ArrayList<OnMarkerClickListener>(markerClickListeners)) {
                        l.onMarkerClick(m);
                    }
                }
            });
            int index = 0;
            for (Overlay other : overlays) {
                if (other instanceof Marker && other != m && other.zIndex <= m.zIndex) {
                    index++;
                }
            }
            view.addView(m.view, index);
            place(m.view, m.position, 0);
        }
        return o;
    }

    void removeOverlay(Overlay o) {
        overlays.remove(o);
        o.map = null;
        if (o instanceof Marker && ((Marker) o).view != null) {
            view.removeView(((Marker) o).view);
            ((Marker) o).view = null;
        }
    }

    // Removes every overlay and the info window.
    public void clear() {
        for (Overlay o : new ArrayList<Overlay>(overlays)) {
            removeOverlay(o);
        }
        hideInfoWindow();
    }

    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> list = new ArrayList<Marker>();
        for (Overlay o : overlays) {
            if (o instanceof Marker && bounds.contains(((Marker) o).position)) {
                list.add((Marker) o);
            }
        }
        return list;
    }

    public void showInfoWindow(final InfoWindow w) {
        hideInfoWindow();
        infoWindow = w;
        infoView = newChild(w.bitmap, w);
        infoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (w.listener != null) {
                    w.listener.onInfoWindowClick();
                }
            }
        });
        view.addView(infoView);
        place(infoView, w.position, w.yOffset);
    }

    public void hideInfoWindow() {
        if (infoView != null) {
            view.removeView(infoView);
        }
        infoView = null;
        infoWindow = null;
    }

    private ImageView newChild(BitmapDescriptor icon, Object tag) {
        ImageView iv = new ImageView(view.getContext());
        iv.setImageBitmap(icon == null ? null : icon.bitmap);
        iv.setTag(tag);
        iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return iv;
    }

    // Anchors the view's bottom centre at the point (plus yOffset pixels).
    private void place(ImageView v, LatLng p, int yOffset) {
        android.graphics.drawable.Drawable d = v.getDrawable();
        int w = d == null ? 0 : d.getIntrinsicWidth(), h = d == null ? 0 : d.getIntrinsicHeight();
        double ppd = pixelsPerDegree(status.zoom);
        v.setTranslationX((float) (width() / 2.0 + (p.longitude - status.target.longitude) * ppd) - w / 2f);
        v.setTranslationY((float) (height() / 2.0 - (p.latitude - status.target.latitude) * ppd) - h + yOffset);
    }

    void relayout() {
        for (Overlay o : overlays) {
            if (o instanceof Marker && ((Marker) o).view != null) {
                place(((Marker) o).view, ((Marker) o).position, 0);
            }
        }
        if (infoView != null) {
            place(infoView, infoWindow.position, infoWindow.yOffset);
        }
    }

    void tap(float x, float y) {
        if (mapClickListener != null) {
            double ppd = pixelsPerDegree(status.zoom);
            mapClickListener.onMapClick(new LatLng(status.target.latitude - (y - height() / 2.0) / ppd,
                    status.target.longitude + (x - width() / 2.0) / ppd));
        }
    }

    int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    static float clampZoom(float zoom) {
        return Math.max(3f, Math.min(21f, zoom));
    }
}
