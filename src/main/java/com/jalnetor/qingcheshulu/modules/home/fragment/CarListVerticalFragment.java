/*
 * Lists cars in a vertical ListView through carInfoVerticalAdapter and sends taps to the host
 * activity through the same CarListFragmentClickListener that CarListFragment uses. The list is
 * filled with five sample cars when the view is created. The back row pops this fragment off the
 * back stack.
 */
package com.jalnetor.qingcheshulu.modules.home.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Car;
import com.jalnetor.qingcheshulu.modules.home.adapter.carInfoVerticalAdapter;
import com.jalnetor.qingcheshulu.uibase.BaseFragmentV4;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 *
 * 显示车详细列表 纵向的
 */
@ContentView(R.layout.fragment_home_bottom_car_list_vertical)
public class CarListVerticalFragment extends BaseFragmentV4{
    @ViewInject(R.id.more_cars_bt_rl)
    private RelativeLayout listBack;

    @ViewInject(R.id.car_vertial_lv)
    private ListView carListView;

    private List<Car> listCar = new ArrayList<>();
    private carInfoVerticalAdapter carVerticalAdapter;
    private CarListFragment.CarListFragmentClickListener fragmentClickListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException unless the host activity implements the listener.
        fragmentClickListener = (CarListFragment.CarListFragmentClickListener) getActivity();

        // Cleared first so that re-creating the view does not append duplicates. Four cars are in
        // state 301 and one is in 303, so the adapter receives both states.
        listCar.clear();
        Car car1 = new Car();
        car1.plateNo = "粤B1111";
        car1.currentState = 301;
        listCar.add(car1);

        Car car2 = new Car();
        car2.plateNo = "粤B2222";
        car2.currentState = 301;
        listCar.add(car2);

        Car car3 = new Car();
        car3.plateNo = "粤B3333";
        car3.currentState = 301;
        listCar.add(car3);

        Car car4 = new Car();
        car4.plateNo = "粤B4444";
        car4.currentState = 301;
        listCar.add(car4);

        Car car5 = new Car();
        car5.plateNo = "粤B5555";
        car5.currentState = 303;
        listCar.add(car5);


        carVerticalAdapter = new carInfoVerticalAdapter(getActivity(), fragmentClickListener, listCar);
        carListView.setAdapter(carVerticalAdapter);

        listBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                // Removes the top entry of this fragment manager's back stack, returning to
                // whatever was shown before the list was added.
                getFragmentManager().popBackStack();
            }
        });
    }
}
