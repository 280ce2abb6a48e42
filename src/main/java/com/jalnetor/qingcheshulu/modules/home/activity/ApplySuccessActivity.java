/*
 * Shows the payment summary after a charge request succeeds. It reads a Route and an optional
 * Coupons object from the intent extras "route" and "coupons", then fills the due amount, total,
 * discount and start-time views. The finish button closes the screen.
 */
package com.jalnetor.qingcheshulu.modules.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Coupons;
import com.jalnetor.qingcheshulu.beans.Route;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;

import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_apply_successed)
public class ApplySuccessActivity extends BaseActivity {
    private Route route;
    private Coupons coupons;

    @ViewInject(R.id.coupons_fee_tv)
    private TextView coupons_fee_tv;
    @ViewInject(R.id.fee_tv)
    private TextView fee_tv;
    @ViewInject(R.id.total_fee_tv)
    private TextView total_fee_tv;
    @ViewInject(R.id.route_begin_time)
    private TextView route_begin_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle("付款详情");
        // Either extra may be missing, and getSerializableExtra then gives null; the null checks
        // below leave the matching views at their layout defaults.
        route = (Route) getIntent().getSerializableExtra("route");
        coupons = (Coupons) getIntent().getSerializableExtra("coupons");
        if (route != null){
            // Plain concatenation uses Java's default double text, e.g. 12.5 becomes "12.5元",
            // unlike the two-decimal text of the discounted branch.
            fee_tv.setText(route.fee+"元");
            total_fee_tv.setText(route.fee+"元");
            route_begin_time.setText(route.beginDate);
        }
        // A coupon overrides the due amount. For example, fee 12.5 with denomination 5 shows
        // "7.50元", while fee 3 with denomination 5 is clamped to "0元" so the amount is never
        // negative. The total keeps the full fee.
        if (coupons != null && route!= null){
            if (route.fee <= coupons.denomination){
                fee_tv.setText("0元");
            }else {
                fee_tv.setText(String.format(Locale.US, "%.2f元", route.fee - coupons.denomination));
            }
            total_fee_tv.setText(route.fee+"元");
            // The discount row shows the negated denomination, so a coupon of 5 appears with a
            // leading minus sign.
            coupons_fee_tv.setText(-coupons.denomination+"元");
            route_begin_time.setText(route.beginDate);
        }
    }

    @Event({R.id.fragment_confirm_finish})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_confirm_finish:
                this.finish();
                break;
        }
    }
}
