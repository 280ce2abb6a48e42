/*
 * Shows the estimated cost screen. When a positive day count has been set, the notice shows it as
 * days and hours. Tapping the estimate row opens a full-height dialog that closes when its content
 * container is tapped.
 */
package com.jalnetor.qingcheshulu.modules.home.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseFragmentV4;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *  预估费用的界面
 */
@ContentView(R.layout.fragment_estimate_cost)
public class EstimateCostFragment extends BaseFragmentV4 {
    @ViewInject(R.id.cost_notice)
    private TextView    costNotice;
    Dialog dialog;

    /**
     * -1 means no count was set. setCostNotice must be called before the view is created, because
     * onViewCreated reads this value once and later calls do not change the text.
     */
    public int  rentDayCount = -1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(rentDayCount > 0){
            // Each day counts as 24 hours, so 3 gives 预约3天，共72小时.
            costNotice.setText("预约" + rentDayCount + "天，共" + rentDayCount*24 + "小时");
        }

    }

    @Event(value = { R.id.rl_estimate })
    private void clickListener(View v){
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_appointment_ok, null);
        LinearLayout ll = (LinearLayout) layout.findViewById(R.id.dialog_appointment_ok_ll);
        TextView tv_line = (TextView) layout.findViewById(R.id.tv_line);

        tv_line.setVisibility(View.GONE);
        ll.setOnClickListener(onClickListenernew);
        dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
        dialog.setContentView(layout);
        // Touches outside the dialog do not close it. The container's click listener is what
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    View.OnClickListener onClickListenernew = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.dialog_appointment_ok_ll:
                    dialog.dismiss();
                    MainActivity activity = (MainActivity) getActivity();
                    break;
            }
        }
    };

    public void setCostNotice(int rentDayCount){
        this.rentDayCount = rentDayCount;
    }
}
