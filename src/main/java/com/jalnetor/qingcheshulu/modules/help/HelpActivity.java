/*
 * Shows the help menu, where three rows share one click handler with identical behaviour. A tap
 * opens LoginActivity when no account is logged in. Otherwise it opens TripsActivity with the
 * WHERE_ARE_YOU_FROM extra set to 1.
 */
package com.jalnetor.qingcheshulu.modules.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.register.LoginActivity;
import com.jalnetor.qingcheshulu.modules.trips.activity.TripsActivity;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_help)
public class HelpActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.help));
    }

    /**
     * All three ids fall through to the same branch, so TripsActivity cannot tell which row was
     * tapped.
     */
    @Event({R.id.distance_cost_rl, R.id.car_repair_rl,
            R.id.something_lost_rl
    })
    private void clickButtonInfo(View view) {
        switch (view.getId()) {
            case R.id.distance_cost_rl:
            case R.id.car_repair_rl:
            case R.id.something_lost_rl:
                    // A null user, a null account or an empty account string all count as logged
                    // out; the short-circuit order keeps loginAccount from being read on a null
                    // user.
                    if (BaseApp.loginUser == null || BaseApp.loginUser.loginAccount == null || "".equals(BaseApp.loginUser.loginAccount)) {
                        Intent intent = new Intent(HelpActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                            Intent intent = new Intent(HelpActivity.this, TripsActivity.class);
                            // The extra is read by TripsActivity; this screen always sends the
                            // same value.
                            intent.putExtra(TripsActivity.WHERE_ARE_YOU_FROM,1);
                            startActivity(intent);
                    }
                break;
                default:
                    break;
        }

    }
}
