/*
 * Pages through a list of cars, one inflated card per car showing its plate number, and hands the
 * booking and scan taps for that car to the fragment's listener. Pages are created on demand and
 * removed again by destroyItem. The list object is shared with the caller, who changes it and then
 * notifies the adapter.
 */
package com.jalnetor.qingcheshulu.modules.home.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Car;
import com.jalnetor.qingcheshulu.modules.home.fragment.CarListFragment;

import java.util.List;

/**
 * 横向翻页的车辆信息，预约和扫码的点击交给 fragment 的监听
 */
public class CarInfoAdapter extends PagerAdapter {
    private CarListFragment.CarListFragmentClickListener listener;
    private Context mContext;
    private List<Car> listCar;

    public CarInfoAdapter(CarListFragment.CarListFragmentClickListener listener, Context mContext, List<Car> list) {
        this.listener = listener;
        this.mContext = mContext;
        this.listCar = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager can be set up before the cars arrive.
        return listCar == null ? 0 : listCar.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Car car = listCar.get(position);
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_viewpager_car_info, container, false);
        ((TextView) view.findViewById(R.id.item_viewpager_plate_no)).setText(car.plateNo);
        view.findViewById(R.id.item_home_viewpager_car_info_appointment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.appointmentClick(car);
            }
        });
        view.findViewById(R.id.item_home_viewpager_car_info_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.scanClick(car);
            }
        });
        // The view is added to the container and returned as its own key, which is why
        // isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // changed or reordered cars do not leave stale cards on screen.
        return POSITION_NONE;
    }
}
