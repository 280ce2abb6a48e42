/*
 * Residential community shown as a map cluster item, with location, name, address, car count,
 * monthly fee and deposit. It is Parcelable: the Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, after the superclass has handled its own part. Any added field
 * must go into both methods at the same position. getBitmapDescriptor builds the map marker by
 * inflating a layout through the shared inflater in BaseApp and writing the car count into it.
 */
package com.jalnetor.qingcheshulu.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.R;

import org.xutils.db.annotation.Column;

public class Community extends BaseClusterItem {

    @Column(isId = true, name = "localId")
    public int localId;
    @Column(name = "serviceId", property = "UNIQUE")
    public int id;
    public double lat;
    public double lng;
    public String name;
    public String address;
    public int carNum;
    public int feeByMonth;
    public int deposit;

    protected Community(Parcel in) {
        // Superclass state must be read first because writeToParcel writes the superclass fields
        // before these.
        super(in);
        localId = in.readInt();
        id = in.readInt();
        lat = in.readDouble();
        lng = in.readDouble();
        name = in.readString();
        address = in.readString();
        carNum = in.readInt();
        feeByMonth = in.readInt();
        deposit = in.readInt();
    }

    /**
     * Builds a community from a map position only; carNum is set to 0 and the other fields keep
     * their defaults.
     */
    public Community(LatLng latLng) {
        super(latLng);
        carNum = 0;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        // Inflates with a null parent, so the view is never attached to a window and serves only
        // as a source for the bitmap.
        View convertView = BaseApp.mLayoutInflater.inflate(R.layout.ll_home_communitys_ic,
                null);
        TextView carNum_tv = (TextView) convertView.findViewById(R.id
                .ll_home_community_car_num);
        // For example, a carNum of 5 shows as 5车辆.
        carNum_tv.setText(carNum + "车辆");
        // Renders the view into a marker image; each call inflates and builds a new descriptor.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(convertView);
        return bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(localId);
        dest.writeInt(id);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(carNum);
        dest.writeInt(feeByMonth);
        dest.writeInt(deposit);
    }

    /**
     * Parcelable requires this; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Community> CREATOR = new Parcelable.Creator<Community>() {

        @Override
        public Community[] newArray(int size) {
            return new Community[size];
        }

        @Override
        public Community createFromParcel(Parcel parcel) {
            return new Community(parcel);
        }
    };
}
