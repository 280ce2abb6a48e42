/*
 * Stand-in for the Baidu map SDK's Marker: an icon at a point, shown as a child view of the map view.
 */
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    ImageView view;

    public LatLng getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "Marker{" + position + ", zIndex " + zIndex + ", extraInfo " + extraInfo + "}";
    }
}
