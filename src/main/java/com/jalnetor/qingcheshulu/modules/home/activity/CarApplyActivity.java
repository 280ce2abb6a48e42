/*
 * Turns a notification about a finished trip into a payment request. onCreate parses the
 * "NOTIFICATION_MESSAGE" extra into a Route and a list of trajectory points. initMapView then puts
 * start and end markers on the Baidu map, and the text views show date, plate, distance, duration
 * and fee. Choosing a coupon goes through MyCouponsActivity and onActivityResult, which change
 * only the displayed amounts. Confirming calls updateReserve, which posts the trip update and, on
 * status "200", opens ApplySuccessActivity and closes this screen. The MapView lifecycle is
 * forwarded from onResume, onPause and onDestroy.
 */
package com.jalnetor.qingcheshulu.modules.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.BaseClusterItem;
import com.jalnetor.qingcheshulu.beans.Coupons;
import com.jalnetor.qingcheshulu.beans.Route;
import com.jalnetor.qingcheshulu.modules.wallet.activity.MyCouponsActivity;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.mapapi.clusterutil.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_pay_money)
public class CarApplyActivity extends BaseActivity {


    /**
     * Request code 101 matches the MyCouponsActivity result in onActivityResult.
     */
    private int couponse_code = 101;

    @ViewInject(R.id.distance_tv)
    private TextView distance_tv;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.car_number_tv)
    private TextView car_number_tv;
    @ViewInject(R.id.apply_fee_tv)
    private TextView apply_fee_tv;
    @ViewInject(R.id.consuming_tv)
    private TextView consuming_tv;

    @ViewInject(R.id.apply_length_tv)
    private TextView apply_length_tv;
    @ViewInject(R.id.coupons_fee_tv)
    private TextView coupons_fee_tv;


    /**
     * Stays null when there is no message extra or when parsing fails before the Route is built;
     * onCreate and onClick check for null before using it.
     */
    private Route route;
    private Coupons coupons;
    private String message;

    private BaiduMap mBaidumap;
    @ViewInject(R.id.trip_map_all_view)
    private MapView trip_map_all_view;

    private View carStart;
    private View carStop;
    private ClusterManager<BaseClusterItem> mClusterManager;
    /**
     * Trajectory points in message order; the first becomes the start marker and the last the stop
     * marker.
     */
    private List<LatLng> listPoint = new ArrayList<LatLng>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.title_activity_pay_money));
        // The message must be a JSON object holding a "data" object with the trip fields read
        // below.
        this.message = getIntent().getStringExtra("NOTIFICATION_MESSAGE");
        JSONObject jsonData = null;
        try {
            if (message!= null){
                jsonData = new JSONObject(message).getJSONObject("data");
                // The Route exists before the required getString and getDouble reads. If a key is
                // missing, the JSONException is caught with the route only partly filled but
                // non-null, so the views and payment button still act on it.
                route = new Route();
                route.id = jsonData.optInt("id");
                route.distance = jsonData.getString("distance");
                route.plateNo = jsonData.getString("plateNo");
                route.consuming  = jsonData.getString("consuming");
                route.beginDate  = jsonData.getString("beginDate");
                route.fee  = jsonData.getDouble("fee");
                route.trajectory  = jsonData.getString("trajectory");
                // The same key is read twice: first as text kept on the route, then as an array.
                // It must hold a real JSON array for getJSONArray to succeed.
                JSONArray jsonArray = jsonData.getJSONArray("trajectory");
                for (int i = 0;i<jsonArray.length();i++){
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    // optDouble gives NaN for a missing coordinate, and such a point is still
                    // added. For example, [{"lat":30.1,"lng":120.2},{"lat":30.3,"lng":120.4}]
                    // yields start (30.1,120.2) and stop (30.3,120.4).
                    double lat = jObject.optDouble("lat");
                    double lng = jObject.optDouble("lng");
                    LatLng ll = new LatLng(lat,lng);
                    listPoint.add(ll);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when parsing failed; listPoint is then empty, so the map is set up without
        // markers and without recentring.
        initMapView();
        if (route != null){
            time_tv.setText(route.beginDate);
            car_number_tv.setText(route.plateNo);
            distance_tv.setText("行驶路程"+route.distance+"公里");
            consuming_tv.setText("耗时"+route.consuming);
            apply_fee_tv.setText(route.fee+"元");
            apply_length_tv.setText(route.fee+"元");
        }

    }


    private void initMapView(){
        //************* 百度地图 ***********************
        mBaidumap = trip_map_all_view.getMap();

        trip_map_all_view.showZoomControls(false);
        // 实例化一个地图标注物的管理容器
        mClusterManager = new ClusterManager<BaseClusterItem>(this, mBaidumap);

        // Inflated without a parent so that BitmapDescriptorFactory.fromView can render them as
        // icons: the green layout marks the start and the red layout marks the stop.
        carStart = LayoutInflater.from(this).inflate(R.layout.map_drawable_view_green, null);
        carStop = LayoutInflater.from(this).inflate(R.layout.map_drawable_view_red, null);

        LatLng llStart;
        LatLng llStop;
        if (listPoint.size() > 0) {
            // With one point, start and stop share a position, so both markers are drawn on top of
            // each other.
            if (listPoint.size() == 1){//经纬度都相同
                llStart = new LatLng(listPoint.get(0).latitude, listPoint.get(0).longitude);
                llStop = new LatLng(listPoint.get(0).latitude, listPoint.get(0).longitude);
            }else {
                llStart = new LatLng(listPoint.get(0).latitude, listPoint.get(0).longitude);
                llStop = new LatLng(listPoint.get(listPoint.size()-1).latitude, listPoint.get(listPoint.size()-1).longitude);
            }
            // 构建Marker图标  构建MarkerOption，用于在地图上添加Marker
            BitmapDescriptor bd = BitmapDescriptorFactory.fromView(carStart);
            // Both markers use zIndex 9; the stop marker is added second.
            MarkerOptions ooA = new MarkerOptions().position(llStart).icon(bd) .zIndex(9) .draggable(false);
            mBaidumap.addOverlay(ooA);

            // 构建Marker图标  构建MarkerOption，用于在地图上添加Marker
            BitmapDescriptor bdstop = BitmapDescriptorFactory.fromView(carStop);
            MarkerOptions ooStop = new MarkerOptions().position(llStop).icon(bdstop) .zIndex(9) .draggable(false);
            mBaidumap.addOverlay(ooStop);

            // The camera centres on the start point, not on the whole route.
            moveMyLocationOverlay(llStart.latitude,llStart.longitude);
        }
    }


    /**
     * 移动地图中心点
     *
     * @param latitude
     * @param longitude
     */
    private void moveMyLocationOverlay(double latitude, double longitude){

        // Animates the map centre to the point, then sets the location data there with accuracy 0
        // and a fixed direction of 100.
        LatLng ll = new LatLng(latitude, longitude);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaidumap.animateMapStatus(u);

        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(0)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(latitude)
                .longitude(longitude).build();
        // 设置定位数据
        mBaidumap.setMyLocationData(locData);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The MapView has to follow the activity lifecycle, so onResume, onPause and onDestroy are
        // forwarded to it.
        trip_map_all_view.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        trip_map_all_view.onPause();
    }

    @Override
    protected void onDestroy() {
        // The MapView is destroyed before the activity's own teardown runs.
        trip_map_all_view.onDestroy();
        super.onDestroy();
    }

    @Event({R.id.select_coupons_rl, R.id.fragment_confirm_apply
    })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_coupons_rl:
                Intent intent = new Intent(CarApplyActivity.this,MyCouponsActivity.class);
                // The chosen coupon comes back through onActivityResult under couponse_code.
                startActivityForResult(intent,couponse_code);
                break;
                case R.id.fragment_confirm_apply:
                    // Without a parsed route, the confirm tap is ignored.
                    if (route != null) updateReserve(); // 申请付款
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled coupon picker leaves any earlier coupon and the amounts unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == couponse_code) {
            /*取到优惠券金*/
                coupons = (Coupons) data.getSerializableExtra("coupons");
                if (coupons != null && route!= null){
                    // Same clamping as the success screen: fee 20.0 with denomination 8 shows
                    // "12.00元", and fee 5 with denomination 8 shows "0元". apply_length_tv keeps
                    // the full fee.
                    if (route.fee <= coupons.denomination){
                        apply_fee_tv.setText("0元");
                    }else {
                        apply_fee_tv.setText(String.format(Locale.US, "%.2f元", route.fee - coupons.denomination));
                    }
                    coupons_fee_tv.setText(-coupons.denomination+"元");

                }
            }
        }
    }

    /**
     * Sends the trip update, using route.fee as actualFee. The coupon is passed on only to
     * ApplySuccessActivity.
     */
    public void updateReserve() {
        // Reads BaseApp.loginUser directly, so a logged-in user must exist before this is called.
        JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
        requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.updateReserve));
        JSONObject p = new JSONObject();
        try {
            p.put("id", route.id);
            p.put("state", 4);//state用户申请支付
            p.put("actualFee", route.fee);//实际（支付）费用
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is the JSON text of p.
        requestParams.setBodyContent(p.toString());

        // The request is asynchronous; the outcome reaches the user only through the callback
        // below.
        x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String string) {
                // A null or unparseable body shows "支付失败". Status "200" moves on to the success
                // screen, and any other status shows the server's msg. A missing status or msg key
                // throws a JSONException, which is printed, and no toast appears.
                if(string != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(string);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (json != null) {
                        try {
                            String status = json.getString("status");
                            String _msg = json.getString("msg");
                            if ("200".equals(status)) {
                                // route and coupons go on as Serializable extras; coupons may be
                                // null, and ApplySuccessActivity checks for that.
                                Intent mIntent = new Intent(CarApplyActivity.this,ApplySuccessActivity.class);
                                mIntent.putExtra("route",route);
                                mIntent.putExtra("coupons",coupons);
                                startActivity(mIntent);
                                // Finishing means Back from the success screen does not return to
                                // this payment screen.
                                finish();
                            } else {
                                // The application context keeps the toast independent of this
                                // activity's state.
                                Toast.makeText(x.app(), _msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(x.app(), "支付失败", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(x.app(), "支付失败", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network or server errors all show the same failure toast.
                Toast.makeText(x.app(), "支付失败", Toast.LENGTH_LONG).show();
            }

            // Cancellation and completion need no handling here.
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
