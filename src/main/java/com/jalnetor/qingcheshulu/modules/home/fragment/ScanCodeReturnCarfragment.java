/*
 * Shows the scan-to-return-car panel, using the same layout as TravelCarStatusFragment. When the
 * activity is created, it makes the scan button visible and sets the power and life icons to their
 * insufficient images. Tapping the button opens CaptureActivity with the int extra "extra" set to
 * 1 under request code 5, and a successful scan then opens CarApplyActivity.
 */
package com.jalnetor.qingcheshulu.modules.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.home.activity.CarApplyActivity;
import com.jalnetor.qingcheshulu.uibase.BaseFragmentV4;
import com.jalnetor.qingcheshulu.utils.zxing.core.CaptureActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_travel_car_stutas)
public class ScanCodeReturnCarfragment extends BaseFragmentV4{
    MainActivity activity;

    @ViewInject(R.id.image_view_power)
    private ImageView image_view_power;

    @ViewInject(R.id.fragment_scan_code_take_car_btn)
    private LinearLayout fragment_scan_code_take_car_btn;

    @ViewInject(R.id.image_view_life)
    private ImageView image_view_life;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The button is forced visible and both icons are set to the insufficient images every
        // time, without reading any car data.
        fragment_scan_code_take_car_btn.setVisibility(View.VISIBLE);
        image_view_power.setImageResource(R.drawable.ic_car_travel_power_insufficient);
        image_view_life.setImageResource(R.drawable.ic_car_travel_life_insufficient);
    }

    @Event({R.id.fragment_scan_code_take_car_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_scan_code_take_car_btn:
                Intent mIntent = new Intent(getActivity(), CaptureActivity.class);
                mIntent.setClass(getActivity(), CaptureActivity.class);
                mIntent.putExtra("extra", 1);
                // Calling the fragment's own startActivityForResult routes the result back to this
                // fragment's onActivityResult with request code 5.
                startActivityForResult(mIntent, 5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scanned code (RESULT_OK) from request 5 opens CarApplyActivity; data is not read.
        switch (requestCode) {
            case 5 :
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(getActivity(),CarApplyActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
