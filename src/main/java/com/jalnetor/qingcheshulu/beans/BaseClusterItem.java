/*
 * Holds the map position of a clusterable point, read by the clustering code through getPosition
 * and carried through a Parcel; concrete subclasses still supply the icon and describeContents.
 */
package com.jalnetor.qingcheshulu.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.jalnetor.qingcheshulu.utils.mapapi.clusterutil.clustering.ClusterItem;

/**
 * 地图上可聚合的点（社区）
 */
public abstract class BaseClusterItem implements ClusterItem, Parcelable {
    public LatLng mPosition;

    public BaseClusterItem(LatLng latLng) {
        mPosition = latLng;
    }

    protected BaseClusterItem(Parcel in) {
        mPosition = in.readParcelable(LatLng.class.getClassLoader());
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses that write more fields must call this first, since the Parcel constructor
        // reads the position before anything else.
        dest.writeParcelable(mPosition, flags);
    }
}
