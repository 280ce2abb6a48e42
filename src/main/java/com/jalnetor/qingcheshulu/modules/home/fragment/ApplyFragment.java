/*
 * Shows the confirm-application screen and opens ApplySuccessActivity when its confirm area is
 * tapped. xUtils binds the click handler through the @Event annotation.
 */
package com.jalnetor.qingcheshulu.modules.home.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.home.activity.ApplySuccessActivity;
import com.jalnetor.qingcheshulu.uibase.BaseFragmentV4;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 预约车的相关信息
 */
@ContentView(R.layout.fragment_pay_money)
public class ApplyFragment extends BaseFragmentV4 {
    @ViewInject(R.id.fragment_confirm_apply)
    private LinearLayout   fragment_confirm_apply;

    /**
     * 确认
     */
    @Event(value = { R.id.fragment_confirm_apply })
    private void onClick(View v){
        // Only the confirm view is registered in @Event, so no other id reaches this switch. The
        // new activity starts on top while this fragment stays where it is.
        switch (v.getId()){
            case R.id.fragment_confirm_apply:
                //申请的页面
                Intent mIntent = new Intent(getActivity(), ApplySuccessActivity.class);
                startActivity(mIntent);
                break;
        }
    }
}
