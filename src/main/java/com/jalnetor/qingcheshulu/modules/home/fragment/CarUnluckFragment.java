/*
 * Shows the shared travel car status layout with the open/lock panel visible and both status icons
 * set to their insufficient images. Tapping the open-car view stores the host as MainActivity.
 * showDialog builds a full-height dialog offering a chauffeur return. Confirming opens
 * CarCommentActivity for a result with request code 5, which onActivityResult matches.
 */
package com.jalnetor.qingcheshulu.modules.home.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.home.activity.CarCommentActivity;
import com.jalnetor.qingcheshulu.uibase.BaseFragmentV4;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 点击车锁
 */
@ContentView(R.layout.fragment_travel_car_stutas)
public class CarUnluckFragment extends BaseFragmentV4{
    MainActivity activity;

    @ViewInject(R.id.tv_open_car)
    private LinearLayout    tv_open_car;

    Dialog dialog;

    @ViewInject(R.id.image_view_life)
    private ImageView  image_view_life;
    @ViewInject(R.id.image_view_power)
    private ImageView  image_view_power;
    @ViewInject(R.id.fragment_open_or_lock_car)
    private LinearLayout fragment_open_or_lock_car;

    @Override

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The open/lock panel is made visible here. The same layout is also used by other
        // fragments.
        fragment_open_or_lock_car.setVisibility(View.VISIBLE);
        image_view_power.setImageResource(R.drawable.ic_car_travel_power_insufficient);
        image_view_life.setImageResource(R.drawable.ic_car_travel_life_insufficient);
    }

    @Event(value = { R.id.tv_open_car })
    private void onClick(View v){
        switch (v.getId()){
            case R.id.tv_open_car:
                // The cast throws ClassCastException unless the host is MainActivity.
                activity = (MainActivity) getActivity();
                break;
        }
    }

    /**
     * A listener with an empty body, set on the dialog's container so that taps on it are taken
     * without effect.
     */
    View.OnClickListener onClickListenernew = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private void showDialog(){
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_appointment_ok, null);
        final LinearLayout ll = (LinearLayout) layout.findViewById(R.id.dialog_appointment_ok_ll);
        RelativeLayout dialog_button = (RelativeLayout) layout.findViewById(R.id.dialog_button);
        TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
        TextView tv_dialog_content = (TextView) layout.findViewById(R.id.tv_dialog_content);
        TextView dialog_cancle = (TextView) layout.findViewById(R.id.dialog_cancle);
        TextView dialog_confirm = (TextView) layout.findViewById(R.id.dialog_confirm);

        // Shows the button row and hides the title, so the dialog holds only the message with
        // cancel and confirm.
        dialog_button.setVisibility(View.VISIBLE);
        dialog_title.setVisibility(View.GONE);
        tv_dialog_content.setText("呼叫代驾，让代驾公司将车辆驶回小区，预计回程费用28.5元");

        dialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Passes CAR_COMMENT_TYPE 1 and request code 5, which must match the case in
        // onActivityResult. The dialog is dismissed after the activity has been started.
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CarCommentActivity.class);
                intent.putExtra("CAR_COMMENT_TYPE", 1);
                startActivityForResult(intent, 5);
                dialog.dismiss();
            }
        });

        ll.setOnClickListener(onClickListenernew);
        // The dialog is assigned before show, so the button listeners above, which read this field
        // only when tapped, find the new dialog.
        dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        dialog.setContentView(layout);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 5, which the confirm button sends. The result code and data
        // are not inspected.
        switch (requestCode){
            case 5:
                activity = (MainActivity) getActivity();
                break;
        }
    }
}
