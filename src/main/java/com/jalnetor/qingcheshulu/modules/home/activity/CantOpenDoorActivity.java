/*
 * Shows a static help layout titled from the cant_open_door string resource. Taps on the
 * distance_cost_rl row are routed to clickButtonInfo, whose matching case ends without further
 * action.
 */
package com.jalnetor.qingcheshulu.modules.home.activity;

import android.os.Bundle;
import android.view.View;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_cant_open_door)
public class CantOpenDoorActivity extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.cant_open_door));
    }

    @Event({R.id.distance_cost_rl
    })
    private void clickButtonInfo(View view) {
        switch (view.getId()) {
            case R.id.distance_cost_rl:
                break;
        }
    }

}
