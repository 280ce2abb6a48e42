/*
 * Shows the car status panel and hides the tv_line view each time the activity is created. Taps on
 * the fragment_travel_car_states area are received, but nothing is done for them.
 */
package com.jalnetor.qingcheshulu.modules.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseFragmentV4;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_travel_car_stutas)
public class TravelCarStatusFragment extends BaseFragmentV4 {

    private CarOpenOrCloseFragement carOpenOrCloseFragement;

    @ViewInject(R.id.tv_line)
    private TextView tv_line;

    @ViewInject(R.id.fragment_travel_car_states)
    private LinearLayout fragment_travel_car_states;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
            this.tv_line.setVisibility(View.GONE);
     }

    @Event({R.id.fragment_travel_car_states})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.fragment_travel_car_states:
                break;
            default:
                break;

        }
    }
}
