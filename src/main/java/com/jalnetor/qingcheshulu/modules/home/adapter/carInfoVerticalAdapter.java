/*
 * Lists cars as rows showing the plate number and either two action buttons or a status label,
 * depending on each car's current state. Taps are forwarded rather than handled: each button
 * carries its Car in its view tag, and its click listener reads that tag and hands the car to the
 * CarListFragment listener given at construction. The list is held by reference, not copied.
 */
package com.jalnetor.qingcheshulu.modules.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Car;
import com.jalnetor.qingcheshulu.modules.home.fragment.CarListFragment;

import java.util.List;

public class carInfoVerticalAdapter extends BaseAdapter {

    private Context mContext;

    CarListFragment.CarListFragmentClickListener carListFragmentClickListener;

    private List<Car> listCar;

    public carInfoVerticalAdapter(Context mContext, CarListFragment.CarListFragmentClickListener carListFragmentClickListener, List<Car> list) {
        this.mContext = mContext;
        this.carListFragmentClickListener = carListFragmentClickListener;
        this.listCar = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return listCar == null ? 0 : listCar.size();
    }

    @Override
    public Car getItem(int position) {
        return listCar.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler mHodler;
        if (convertView == null) {
            mHodler = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_viewpager_car_info, null);
            mHodler.item_viewpager_plate_no = (TextView) convertView.findViewById(R.id.item_viewpager_plate_no);
            mHodler.appointment = (ImageView) convertView.findViewById(R.id.item_home_viewpager_car_info_appointment);
            mHodler.scan = (ImageView) convertView.findViewById(R.id.item_home_viewpager_car_info_scan);
            mHodler.carStatus = (TextView) convertView.findViewById(R.id.item_home_viewpager_car_info_status);
            convertView.setTag(mHodler);
        } else {
            mHodler = (ViewHodler) convertView.getTag();
        }
        Car car = getItem(position);
        mHodler.item_viewpager_plate_no.setText(car.plateNo);
        // A state of exactly 303 hides both buttons and shows the fixed status text; any other
        // value shows the buttons and hides the label.
        if (car.currentState == 303) {
            mHodler.appointment.setVisibility(View.GONE);
            mHodler.scan.setVisibility(View.GONE);
            mHodler.carStatus.setVisibility(View.VISIBLE);
            mHodler.carStatus.setText("已预约");
        } else {
            mHodler.appointment.setVisibility(View.VISIBLE);
            mHodler.scan.setVisibility(View.VISIBLE);
            mHodler.carStatus.setVisibility(View.GONE);
        }
        //预约
        mHodler.appointment.setTag(car);
        // The tag set just above is read at click time, so appointmentClick receives whichever car
        // was last bound to this view.
        mHodler.appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Car car1 = (Car) v.getTag();
                carListFragmentClickListener.appointmentClick(car1);
            }
        });
        //扫码
        mHodler.scan.setTag(car);
        // Same pattern for the scan button, delivering the car to scanClick.
        mHodler.scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Car car1 = (Car) v.getTag();
                carListFragmentClickListener.scanClick(car1);
            }
        });

        return convertView;
    }

    /**
     * Cached in each row's tag so the four child views are looked up only once per inflated row.
     */
    static class ViewHodler {
        TextView item_viewpager_plate_no;
        ImageView appointment;
        ImageView scan;
        TextView carStatus;
    }
}
