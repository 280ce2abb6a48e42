/*
 * Shows the travel car status layout, which CarUnluckFragment and LowPawerFragment also use, with
 * both the power and range icons set to their insufficient images.
 */
package com.jalnetor.qingcheshulu.modules.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseFragmentV4;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_travel_car_stutas)
public class CarOpenOrCloseFragement extends BaseFragmentV4 {

    MainActivity activity;

    @ViewInject(R.id.image_view_life)
    private ImageView   image_view_life;
    @ViewInject(R.id.image_view_power)
    private ImageView   image_view_power;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException unless the host is MainActivity.
        activity = (MainActivity) getActivity();
        image_view_power.setImageResource(R.drawable.ic_car_travel_power_insufficient);
        image_view_life.setImageResource(R.drawable.ic_car_travel_life_insufficient);
    }
}
