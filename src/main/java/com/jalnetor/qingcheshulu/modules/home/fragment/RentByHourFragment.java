/*
 * Collects the pickup place, the destination and the rental length for an hourly rental. When the
 * activity is created, it reverse-geocodes the current coordinates with the Baidu GeoCoder and
 * shows the nearest point of interest as the pickup label. Tapping the pickup or destination row
 * opens SearchAddrActivity through the host activity, which receives the result, and the public
 * setters let the host write the chosen addresses back. Tapping the time row opens a ListDialog of
 * 1 to 12 hours; the choice is shown and stored in MainActivity.rentHourCount, and getStopAdd
 * reports whether a real destination has been set.
 */
package com.jalnetor.qingcheshulu.modules.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.GlobleVar;
import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.home.activity.SearchAddrActivity;
import com.jalnetor.qingcheshulu.uibase.BaseFragmentV4;
import com.jalnetor.qingcheshulu.utils.view.ListDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <p>包路径 com.jalnetor.qingcheshulu.modules.home.fragment</p>
 * <p>类描述: 计时租赁选择租车时间</p>
 */
@ContentView(R.layout.fragment_home_rent_by_hour)
public class RentByHourFragment extends BaseFragmentV4 {

    @ViewInject(R.id.rent_by_hour_select_start_stop_addr_ll)
    private LinearLayout selectStartStopAddrLL;

    @ViewInject(R.id.rent_by_hour_select_start_time)
    private RelativeLayout rent_by_hour_select_start_time;

    /**
     * tv_address and startAddr are bound to the same view id, so setStartAddr and the geocoding
     * callback both write to one label.
     */
    @ViewInject(R.id.fragment_home_rent_by_hour_start)
    private TextView tv_address;

    @ViewInject(R.id.fragment_home_rent_by_hour_start)
    private TextView startAddr;

    @ViewInject(R.id.tv_detail_address)
    private TextView tv_detail_address;

    @ViewInject(R.id.tv_start_time)
    private TextView tv_start_time;

    @ViewInject(R.id.tv_start_loacation)
    private LinearLayout tv_start_loacation;

    @ViewInject(R.id.rent_by_hour_input_addr)
    private LinearLayout tv_end_loacation;

    @ViewInject(R.id.home_location_close)
    private ImageView home_location_close;

    private MainActivity activity;
    private ListDialog listDialog;

    @Event({R.id.tv_start_loacation, R.id.rent_by_hour_input_addr, R.id.home_location_close, R.id.rent_by_hour_select_start_time})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_start_loacation:
                //点车辆在位置处
                Intent locationIntent = new Intent(getActivity(), SearchAddrActivity.class);
                // Starting from getActivity() sends the result, with request code 2 for the pickup
                // or 3 for the destination, to the host activity's onActivityResult rather than to
                // this fragment.
                getActivity().startActivityForResult(locationIntent, 2);
                break;
            case R.id.rent_by_hour_input_addr:
                //点输入目的地处
                Intent inputIntent = new Intent(getActivity(), SearchAddrActivity.class);
                getActivity().startActivityForResult(inputIntent, 3);
                break;
            case R.id.home_location_close:
                // This placeholder must stay identical to the text getStopAdd checks, or a cleared
                // destination would count as set.
                tv_detail_address.setText("请输入目的地");
                home_location_close.setVisibility(View.GONE);
                break;
            case R.id.rent_by_hour_select_start_time:
                onClickSelectDate(view);
                break;
            default:
                break;
        }
    }



    // 租车时间栏的显示与隐藏
    public void setVisibleSelectTime(int visibility) {
        // The null check covers calls that arrive before the views are injected.
        if (rent_by_hour_select_start_time != null) {
            rent_by_hour_select_start_time.setVisibility(visibility);
        }
    }

    // 预约接车位置的设置
    public void setStartAddr(String str) {
        tv_address.setText(str);
    }

    // 设置目的地地址
    public void setStopAddr(String str) {
        tv_detail_address.setText(str);
    }

    /**
     * Returns false when the destination label is blank or still shows the placeholder, and true
     * for any other text.
     */
    public boolean getStopAdd() {
        String str = tv_detail_address.getText().toString().trim();

        if (str.equals("") || str.equals("请输入目的地")) {
            return false;
        }

        return true;
    }

    // 显示清除目的地按钮
    public void setLocationView() {
        home_location_close.setVisibility(View.VISIBLE);
    }

    /*onClickSelectDate用来实现的功能是点击选择开始时间*/
    public void onClickSelectDate(View v) {

        List<String> data = new ArrayList<>();
        String[] selectTime = {"1小时", "2小时", "3小时", "4小时", "5小时", "6小时", "7小时", "8小时", "9小时", "10小时", "11小时", "12小时"};
        // All 12 labels are copied; list position 0 is 1 hour, so rentHourCount is position + 1,
        // and picking the fifth row (position 4) stores 5.
        for (int i = 0; i <= 11; i++) {
            data.add(selectTime[i]);
        }

        // The dialog is created once and reused, but its data and listener are replaced each time
        // it opens.
        if (listDialog == null) {
            listDialog = new ListDialog(getActivity());
        }

        listDialog.setData(data);
        listDialog.setDialogItemClickListener(new ListDialog.DialogItemClickListener() {
            @Override
            public void OnItemClick(int position, String str) {
                tv_start_time.setText(str);

                // The host is looked up lazily and cast, so it must be MainActivity.
                if (activity == null)
                    activity = (MainActivity) getActivity();
                activity.rentHourCount = position + 1;
            }
        });
        listDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMyCurateLocation();
    }

    /**
     * <p>方法说明: 获取当前用户所在位置</p>
     */
    private void getMyCurateLocation() {
        //这里获取当前经纬度
        double lat;  //纬度
        double lng; //经度
        // The application's current location is preferred, and the GlobleVar coordinates are the
        // fallback.
        if (BaseApp.getInstance().mCurrentLocation != null) {
            lat = BaseApp.getInstance().mCurrentLocation.getLatitude();
            lng = BaseApp.getInstance().mCurrentLocation.getLongitude();
        } else {
            lat = GlobleVar.latitude;
            lng = GlobleVar.longitude;
        }
        // Geocoding is skipped when either coordinate is exactly 0, which leaves the pickup label
        // unchanged.
        if (lat != 0 && lng != 0) {
            //1.创建GeoCoder 实例
            final GeoCoder coder = GeoCoder.newInstance();

            //2.核心代码实现反向地理编码
            ReverseGeoCodeOption option = new ReverseGeoCodeOption();
            option.location(new LatLng(lat, lng));
            coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                    // The coder is destroyed on its first reply, so each call of this method
                    // creates a fresh GeoCoder for a single request.
                    coder.destroy();
                    // A null result or an empty POI list returns without touching the label;
                    // otherwise the name of the first POI is shown.
                    if (reverseGeoCodeResult == null || reverseGeoCodeResult.getPoiList() == null || reverseGeoCodeResult.getPoiList().size() <= 0) {
                        return;
                    }
                    PoiInfo poiInfo = reverseGeoCodeResult.getPoiList().get(0);
                    startAddr.setText(poiInfo.name);
                    if (activity == null)
                        activity = (MainActivity) getActivity();
                    if (activity != null) {
                    }
                }
            });
            // The request is asynchronous, so the label changes only when the listener above
            // fires.
            coder.reverseGeoCode(option);
        }
    }
}
