/*
 * Shows the cost breakdown of one trip. The trip arrives in the intent as a serialized Route under
 * "short_route", and its id is posted to the detail endpoint with the logged-in user's id and
 * sign. A successful reply whose id matches fills the Route's cost fields and four text views,
 * each shown with a yuan suffix.
 */
package com.jalnetor.qingcheshulu.modules.trips.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Route;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.http.BaseRequestXutils;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.http.XutilsRequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_trip_money_detail)
public class TripMoneyDetailActivity extends BaseActivity {

    @ViewInject(R.id.consuming_tv)
    private TextView consuming_tv;
    @ViewInject(R.id.coupons_pay_money_tv)
    private TextView coupons_pay_money_tv;

    @ViewInject(R.id.tv_apliypay_money)
    private TextView tv_apliypay_money;
    @ViewInject(R.id.time_pay_money_tv)
    private TextView time_pay_money_tv;


    /**
     * Set in onCreate from the intent and dereferenced at once, so the extra must be present; the
     * reply's values are written back into this object.
     */
    private Route routeShort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.title_activity_trip_money_detail));
        routeShort = (Route) getIntent().getSerializableExtra("short_route");
        getRouteInfo(routeShort.id);
    }

    @Event(value = {R.id.common_back})
    private void viewOnClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }


    //************************ 获取详情 ************************//
    private void getRouteInfo(int routeId) {
        // JsonSignParams is built from loginUser's userId and sign, so a logged-in user must
        // exist; BaseRequestXutils receives this activity and the waiting text shown with the
        // request.
        final JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
        requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.seeDetail));
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("id", routeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestParams.setBodyContent(bodyJson.toString());

        BaseRequestXutils.request(HttpMethod.POST, requestParams, this, true, true, "请稍后...", new XutilsRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                } else {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json != null) {
                        try {
                            String status = json.getString("status");
                            String _msg = json.getString("msg");
                            if (Constants.RESPOND_STATUS_200.equals(status)) {//获取数据

                                JSONObject jsonData = json.getJSONObject("data");
                                // optInt gives 0 when id is missing, so a reply without an id is
                                // ignored unless the route's own id is 0; a reply for a different
                                // route leaves the views unchanged.
                                int id = jsonData.optInt("id");
                                if (id == routeShort.id) {//如果ID取到
                                    // Each getter throws when its key is missing; fields assigned
                                    // before that key stay in routeShort, but no view is updated,
                                    // because all setText calls come after the reads.
                                    routeShort.zfbCount = jsonData.getString("zfbCount");
                                    routeShort.consuming = jsonData.getString("consuming");
                                    routeShort.dateCount = jsonData.getString("dateCount");
                                    routeShort.fee = jsonData.getDouble("fee");
                                    routeShort.coupon = jsonData.getString("coupon");
                                    // fee is a double, so 12.5 shows as "12.5元" and 12 as "12.0元";
                                    // the other three values are shown as the server sent them.
                                    tv_apliypay_money.setText(routeShort.fee + "元");
                                    consuming_tv.setText("时长费（" + routeShort.consuming + "）");
                                    time_pay_money_tv.setText(routeShort.dateCount + "元");
                                    coupons_pay_money_tv.setText(routeShort.coupon + "元");
                                }

                            } else {
                                // A non-200 status shows the server's msg text in a long toast.
                                Toast.makeText(x.app(), _msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

}
