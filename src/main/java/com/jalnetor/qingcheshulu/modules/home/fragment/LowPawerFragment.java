/*
 * Shows the shared travel car status layout with tv_line hidden and both the power and range icons
 * set to their insufficient images.
 */
package com.jalnetor.qingcheshulu.modules.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseFragmentV4;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * des：低电量
 */
@ContentView(R.layout.fragment_travel_car_stutas)
public class LowPawerFragment  extends BaseFragmentV4{
    @ViewInject(R.id.tv_line)
    private TextView    tv_line;

    @ViewInject(R.id.image_view_life)
    private ImageView   image_view_life;
    @ViewInject(R.id.image_view_power)
    private ImageView   image_view_power;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only this fragment hides tv_line. The other fragments shown using this layout leave it
        // untouched.
        tv_line.setVisibility(View.GONE);
        image_view_power.setImageResource(R.drawable.ic_car_travel_power_insufficient);
        image_view_life.setImageResource(R.drawable.ic_car_travel_life_insufficient);
    }
}
