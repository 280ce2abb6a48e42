/*
 * Shows the scan-to-take-car panel with two actions: the scan button opens CaptureActivity under
 * request code 1, and the cancel button asks the host MainActivity to cancel the appointment. A
 * scan result only refreshes the cached activity reference; resultCode and data are not read.
 */
package com.jalnetor.qingcheshulu.modules.home.fragment;

import android.content.Intent;
import android.view.View;

import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseFragmentV4;
import com.jalnetor.qingcheshulu.utils.zxing.core.CaptureActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.fragment_scan_code_take_car)
public class ScanCodeTakeCarFragment extends BaseFragmentV4 {

    MainActivity activity;

    @Event(value = {R.id.fragment_scan_code_take_car_btn,R.id.fragment_scan_code_take_car_cancel})
    private void clickListener(View view){
        if(view.getId() == R.id.fragment_scan_code_take_car_btn){
            Intent intent = new Intent(this.getActivity(), CaptureActivity.class);
            startActivityForResult(intent, 1);
        }else if(view.getId() == R.id.fragment_scan_code_take_car_cancel){
            // The cast requires the host to be MainActivity.
            activity = (MainActivity) getActivity();
            activity.cancelAppointment();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1 :
                activity = (MainActivity) getActivity();
                break;
            default:
                break;
        }
    }
}
