/*
 * Stand-in for the Baidu location SDK's LocationClient (not served by any registry): the device is
 * at the position of the system properties location.lat / location.lng (read at start; without
 * them there is no fix). Fixes reach the listeners on the main thread, one per scan span.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        stop();
        String lat = System.getProperty("location.lat"), lng = System.getProperty("location.lng");
        if (lat == null || lng == null) {
            return;
        }
        LatLng here = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        List<StubPlaces.Place> near = StubPlaces.near(here, 0);
        StubPlaces.Place p = option.needAddress && !near.isEmpty() ? near.get(0) : null;
        final BDLocation fix = new BDLocation(here.latitude, here.longitude, 10f,
                p == null ? null : p.city, p == null ? null : p.street, p == null ? null : p.streetNumber);
        final int span = option.scanSpan;
        handler.post(new Runnable() {
            public void run() {
                if (span >= 1000) {
                    handler.postDelayed(this, span);
                }
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
