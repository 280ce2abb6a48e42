/*
 * Shows a Baidu map centred on the global position, marks a destination place and starts Baidu
 * turn-by-turn navigation to it. onCreate reads a destination from the intent, sets up the map
 * with initMap and starts a 1000 m nearby search whose first hit poiListener stores in
 * startPoiInfo. Tapping the title opens SearchAddrActivity with request code 3, and
 * onActivityResult swaps the marker, info panel and destPoiInfo for the place chosen there. The go
 * button builds a two-node route from the global coordinates to destPoiInfo and hands it to
 * routeplanToNavi.
 */
package com.jalnetor.qingcheshulu.modules.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.GlobleVar;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.mapapi.RoutePlanListener;
import com.jalnetor.qingcheshulu.utils.zxing.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search_guide_des)
public class SearchGuideDestinationActivity extends BaseActivity {

    @ViewInject(R.id.mapview)
    private MapView mapview;
    @ViewInject(R.id.search_guide_name)
    private TextView searchName;
    @ViewInject(R.id.search_guide_addr)
    private TextView searchAddr;
    @ViewInject(R.id.search_guide_title)
    private TextView title;
    @ViewInject(R.id.info_display_rl)
    private RelativeLayout infoDisplayRL;

    private BaiduMap mBaiduMap;
    private PoiInfo startPoiInfo;
    private PoiInfo destPoiInfo;

    private PoiSearch mPoiSearch;
    /**
     * Receives the nearby search started in onCreate. A missing or empty result shows a toast and
     * returns, unless its error code is not-found or ambiguous-keyword, which have their own toasts.
     */
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {

        public void onGetPoiResult(PoiResult result) {
            // && binds tighter than ||, so a null result fails at once, and the two error-code
            // exclusions only apply when the POI list is null or has zero pages.
            if (result == null || (result.getAllPoi() == null || result.getTotalPageNum() == 0)
                    && result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND && result.error != SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
                Toast.makeText(SearchGuideDestinationActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
                return;
            }

            if (result != null && result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                Toast.makeText(SearchGuideDestinationActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
                return;
            }

            // Reaching here with NO_ERROR means the check above saw a non-null POI list with at
            // least one page, so only the first entry is taken.
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                startPoiInfo = result.getAllPoi().get(0);
            } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
                // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
                String strInfo = "在";
                // For suggested cities X and Y this builds "在X,Y,找到结果", keeping a comma after the
                // last city.
                for (CityInfo cityInfo:result.getSuggestCityList()) {
                    strInfo += cityInfo.city;
                    strInfo += ",";
                }
                strInfo += "找到结果";
                Toast.makeText(SearchGuideDestinationActivity.this, strInfo, Toast.LENGTH_LONG)
                        .show();
            }
        }

        public void onGetPoiDetailResult(PoiDetailResult result) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the intent carries no place; destPoiInfo then stays null until one is chosen
        // through request code 3.
        destPoiInfo = getIntent().getParcelableExtra("dest_poi_info");
        // Must run first: it assigns mBaiduMap, which moveMyLocationOverlay and every overlay call
        // use.
        initMap();
        moveMyLocationOverlay(GlobleVar.latitude, GlobleVar.longitude);
        //进行poi检索
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
        // Default keyword, replaced by street plus street number when the app's last location has
        // a street.
        String keyWord = "大厦";
        if(BaseApp.mCurrentLocation!=null){
            if(BaseApp.mCurrentLocation.getStreet()!=null){
                keyWord = BaseApp.mCurrentLocation.getStreet()+BaseApp.mCurrentLocation.getStreetNumber();
            }
        }
        // Searches page 0 within 1000 m of the global coordinates; the answer arrives
        // asynchronously in poiListener.
        mPoiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(GlobleVar.latitude,GlobleVar.longitude))
                .pageNum(0).radius(1000).keyword(keyWord));//user当前的经纬度
        // With a destination, it gets a marker, the map pans to it and the info panel shows its
        // name and address.
        if (destPoiInfo != null) {
            addMyLocationOverlay(destPoiInfo.location.latitude, destPoiInfo.location.longitude);
            infoDisplayRL.setVisibility(View.VISIBLE);
            title.setText(destPoiInfo.name);
            searchName.setText(destPoiInfo.name);
            searchAddr.setText(destPoiInfo.address);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the search object and the map view before the base class tears down the
        // activity.
        mPoiSearch.destroy();
        mapview.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 3 is the one onClick uses to start SearchAddrActivity.
            case 3:
                if (data != null && data.getParcelableExtra("search_addr") != null) {
                    PoiInfo poiStop = data.getParcelableExtra("search_addr");
                    if(poiStop!=null){
                        // Clearing first removes the previous destination marker, so only one is
                        // on the map.
                        mBaiduMap.clear();
                        addMyLocationOverlay(poiStop.location.latitude, poiStop.location.longitude);
                        infoDisplayRL.setVisibility(View.VISIBLE);
                        title.setText(poiStop.name);
                        searchName.setText(poiStop.name);
                        searchAddr.setText(poiStop.address);
                        destPoiInfo = poiStop;
                    }
                }
                break;
        }
    }


    /**
     * Builds the marker icon from an inflated layout and a red drawable, draws it at zIndex 5 and
     * then pans the map to the same point.
     */
    private void addMyLocationOverlay(double latitude,double longitude) {
        LatLng mLL = new LatLng(latitude, longitude);
        BitmapDescriptor mMaker = BitmapDescriptorFactory.fromBitmap(BitmapUtil.
                getViewBitmap(LayoutInflater.from(this).inflate(R.layout.view_navi_map_location, null, false), R.drawable.ic_home_location_red));
        OverlayOptions mOverlayOptions = new MarkerOptions().position(mLL).icon(mMaker).zIndex(5);
        mBaiduMap.addOverlay(mOverlayOptions);
        moveMyLocationOverlay(latitude, longitude);
    }

    /**
     * The camera animates to the given point, but the location dot always uses the global
     * coordinates with a fixed direction of 100 and accuracy 0. Passing a destination therefore
     * pans there while the dot stays at the user's position.
     */
    private void moveMyLocationOverlay(double latitude,double longitude) {
        LatLng ll = new LatLng(latitude, longitude);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(0)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(GlobleVar.latitude)
                .longitude(GlobleVar.longitude).build();
        mBaiduMap.setMyLocationData(locData);
    }

    @SuppressWarnings("deprecation")
    private void initMap() {
        mBaiduMap = mapview.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        LatLng cenpt = new LatLng(GlobleVar.latitude, GlobleVar.longitude);
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(14).build();
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(msu);
    }

    @Event({R.id.search_guide_title,R.id.search_guide_go_guide})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_guide_title:
                Intent inputIntent = new Intent(SearchGuideDestinationActivity.this, SearchAddrActivity.class);
                startActivityForResult(inputIntent, 3);
                break;
            case R.id.search_guide_go_guide:
                // The native library check comes before the init check; either failure shows a
                // toast and starts no route.
                if (!BaiduNaviManager.isNaviSoLoadSuccess()) {
                    Toast.makeText(this, "导航的.so库还未初始化!", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!BaiduNaviManager.isNaviInited()) {
                    Toast.makeText(this, "导航还未初始化!", Toast.LENGTH_SHORT).show();
                    break;
                }
                //先进行路线规划，然后再导航
                List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
                // BNRoutePlanNode takes longitude before latitude; both nodes use BD09LL, the same
                // type passed to routeplanToNavi.
                BNRoutePlanNode stNode = new BNRoutePlanNode(GlobleVar.longitude, GlobleVar.latitude, "当前位置", null, BNRoutePlanNode.CoordinateType.BD09LL);
                BNRoutePlanNode enNode = new BNRoutePlanNode(destPoiInfo.location.longitude, destPoiInfo.location.latitude, destPoiInfo.name, null, BNRoutePlanNode.CoordinateType.BD09LL);
                list.add(stNode);
                list.add(enNode);
                routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL, list);
                break;
        }
    }

    /**
     * 启动路线规划接口
     */
    private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType,List<BNRoutePlanNode> list) {

        // At least two nodes are needed; list.get(0), the start node, goes to RoutePlanListener
        // along with BaseApp.activityList.
        if (list != null && list.size() > 1) {
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new RoutePlanListener(this, list.get(0), BaseApp.activityList));
        }
    }

}
