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

    public void setPosition(LatLng position) {
        this.position = position;
        if (map != null) {
            map.relayout();
        }
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (view != null) {
            view.setImageBitmap(icon == null ? null : icon.bitmap);
            map.relayout();
        }
    }

    @Override
    public String toString() {
        return "Marker{" + position + ", zIndex " + zIndex + ", extraInfo " + extraInfo + "}";
    }
}
