/*
 * Lists nearby charging stations from a paged nearby POI search on a Baidu map, lets the user pick
 * one from the map or a bottom list, and starts Baidu navigation to it. onCreate resolves a
 * navigation start point, and the first onStart sets up the map and requests page 0. Each page
 * arrives in poiResult, which adds it to mapInfos and redraws every marker; failed steps the page
 * counter back. showSingleItem selects one of three list modes: hidden, all loaded stations
 * (toggled by clickUpBtn), or the single station whose marker was tapped. lvInfos holds the rows
 * for the current mode.
 */
package com.jalnetor.qingcheshulu.modules.home.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.GlobleVar;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.home.adapter.NearbyElectricizeAdapter;
import com.jalnetor.qingcheshulu.modules.home.callback.BasePoisearchBack;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.mapapi.RoutePlanListener;
import com.jalnetor.qingcheshulu.utils.view.XListView;
import com.jalnetor.qingcheshulu.utils.zxing.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 附近充电站
 *
 */
@ContentView(R.layout.activity_nearby_electricize)
public class NearbyElectricizeActivity extends BaseActivity implements PoisearchListener, XListView.IXListViewListener {
    /**
     * Values for showSingleItem: 0 hides the list, 1 shows every loaded station at half the screen
     * height, and 2 shows one tapped station at a fixed height.
     */
    private static final int TYPE_NO_SCROLLVIEW = 0;
    private static final int TYPE_SHOW_LIST = 1;
    private static final int TYPE_SHOW_SINGLE = 2;
    @ViewInject(R.id.poi_mapview)
    private MapView poi_mapview;
    @ViewInject(R.id.lv_elec_infos)
    private XListView lv_elec_infos;
    @ViewInject(R.id.layout_elec_all)
    private RelativeLayout layout_elec_all;

    private BaiduMap mBaiduMap;
    /**
     * Set while a page request is in flight so repeated load-more events send only one request;
     * poiResult and failed clear it.
     */
    private boolean isOnLoading;
    /**
     * Makes sure map setup and the first search run only on the first onStart, not each time the
     * activity returns to the foreground.
     */
    private boolean isFirst;
    private PoiInfo clickInfo;
    /**
     * Every station loaded so far, across all pages; addInfosOverlay redraws the markers from this
     * whole list.
     */
    private List<PoiInfo> mapInfos = new ArrayList<PoiInfo>();
    /**
     * Rows the list shows: empty when hidden, the loaded stations in list mode, one entry in
     * single mode.
     */
    private List<PoiInfo> lvInfos = new ArrayList<PoiInfo>();
    private NearbyElectricizeAdapter mAdapter;
    /**
     * Overwritten for each marker drawn in addInfosOverlay.
     */
    private BitmapDescriptor mIconMaker;
    private BasePoisearchBack poiBack;
    /**
     * Zero-based index of the last page requested; allPageNum is the total page count from the
     * latest result.
     */
    private int mCurrentPage;
    private int allPageNum;
    /**
     * Start point for navigation: the user's fix at first, replaced by the reverse geocode's
     * nearest place when that lookup succeeds.
     */
    private double mLat;
    private double mLng;
    /**
     * Label of the start node; it stays null if getCurateLocation found no usable fix.
     */
    private String mLocationName;

    private int showSingleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle("附近充电桩");
        // The activity itself is passed to the search helper as its PoisearchListener.
        poiBack = new BasePoisearchBack(this);
        isFirst = true;
        getCurateLocation();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirst) {
            isFirst = false;
            initMap();
            // The map is centred on the global coordinates, not on the reverse-geocoded start
            // point in mLat/mLng.
            LatLng ll = new LatLng(GlobleVar.latitude, GlobleVar.longitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
            // mCurrentPage is still 0 here, so this asks for the first page.
            poiBack.getPoiNearby("充电站", mCurrentPage);
        }
    }

    @Override
    protected void onDestroy() {
        // The search is torn down before the map view it reports to.
        poiBack.destroyPoiSearch();
        poi_mapview.onDestroy();
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        // Finds the MapView's built-in ZoomControls child and hides it.
        int childCount = poi_mapview.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
            View child = poi_mapview.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        if (zoom != null)
            zoom.setVisibility(View.GONE);

        // Only load-more is used, and setXlistViewScrollAble turns it on only in list mode.
        lv_elec_infos.setPullRefreshEnable(false);
        lv_elec_infos.setXListViewListener(this);
        showSingleItem = TYPE_NO_SCROLLVIEW;
        lv_elec_infos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Offset by one because position 0 of the list is a header row; tapping the first
                // station gives position 1, which is lvInfos index 0.
                PoiInfo info = lvInfos.get(position - 1);
                if (info != null) {
                    LatLng point = new LatLng(info.location.latitude, info.location.longitude);
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                    mBaiduMap.setMapStatus(u);
                    List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();

                    // The node constructor takes longitude before latitude. Without a fix, mLat
                    // and mLng are still 0 and the name is null.
                    BNRoutePlanNode stNode = new BNRoutePlanNode(mLng, mLat, mLocationName, null, BNRoutePlanNode.CoordinateType.BD09LL);
                    BNRoutePlanNode enNode = new BNRoutePlanNode(info.location.longitude, info.location.latitude, info.name, null, BNRoutePlanNode.CoordinateType.BD09LL);
                    list.add(stNode);
                    list.add(enNode);
                    routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL, list);
                    Toast.makeText(NearbyElectricizeActivity.this, info.name + "", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NearbyElectricizeActivity.this, "该位置信息不详", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Prefers the app's current location and falls back to the global coordinates. A usable fix
     * becomes the start point at once, and an asynchronous reverse geocode may later replace it
     * with the nearest named place.
     */
    private void getCurateLocation() {
        double lat = 0;
        double lng = 0;
        if (BaseApp.getInstance().mCurrentLocation != null) {
            lat = BaseApp.getInstance().mCurrentLocation.getLatitude();
            lng = BaseApp.getInstance().mCurrentLocation.getLongitude();
        } else {
            lat = GlobleVar.latitude;
            lng = GlobleVar.longitude;
        }

        // If either coordinate is exactly 0, no start point is set.
        if (lat != 0 && lng != 0) {
            mLat = lat;
            mLng = lng;
            mLocationName = "当前位置";
            final GeoCoder coder = GeoCoder.newInstance();
            ReverseGeoCodeOption option = new ReverseGeoCodeOption();
            option.location(new LatLng(lat, lng));
            coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    // The coder is destroyed inside its own callback, once its single answer has
                    // arrived.
                    coder.destroy();
                    // 反查失败或附近无 POI 时保留原值
                    if (result == null || result.getPoiList() == null || result.getPoiList().isEmpty()) {
                        return;
                    }
                    // The first POI of the reverse geocode replaces the raw fix as the navigation
                    // start.
                    mLat = result.getPoiList().get(0).location.latitude;
                    mLng = result.getPoiList().get(0).location.longitude;
                    mLocationName = result.getPoiList().get(0).name;
                }
            });
            // Asynchronous; until the answer arrives, a tapped row navigates from the raw fix
            // named "当前位置".
            coder.reverseGeoCode(option);
        }

    }

    private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType, List<BNRoutePlanNode> list) {
        // 发起算路操作
        if (list != null && list.size() > 1) {
            // The first node, the start point, is handed to RoutePlanListener together with the
            // app's activity list.
            BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new RoutePlanListener(this, list.get(0), BaseApp.activityList));
        }
    }

    /**
     * Toggles the list between hidden and all loaded stations. From single mode it goes to hidden,
     * so a tapped marker followed by this button closes the list.
     */
    public void clickUpBtn(View view) {
        if (showSingleItem == TYPE_NO_SCROLLVIEW) {
            showSingleItem = TYPE_SHOW_LIST;
            // lvInfos is always empty in hidden mode, so after this it holds exactly the stations
            // in mapInfos.
            lvInfos.addAll(mapInfos);
            updateAdapter();
        } else {
            lvInfos.clear();
            showSingleItem = TYPE_NO_SCROLLVIEW;
            updateAdapter();
        }
    }

    private void initMap() {
        mBaiduMap = poi_mapview.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置普通地图
        mBaiduMap.setMyLocationEnabled(true);
        LatLng cenpt = new LatLng(GlobleVar.latitude, GlobleVar.longitude);
        // Zoom level 14, centred on the global coordinates.
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(14f).build();
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(msu);
        initMarkerClickEvent();
    }

    @Override
    public void poiResult(PoiResult poiResult) {
        // Cleared first so that the next load-more can send a request even if this result is null.
        isOnLoading = false;
        lv_elec_infos.stopLoadMore();
        if (poiResult != null) {
            // Refreshed on every result; onLoadMore and setXlistViewScrollAble compare
            // mCurrentPage against it.
            allPageNum = poiResult.getTotalPageNum();
            if (poiResult.getAllPoi() != null) {
                mapInfos.addAll(poiResult.getAllPoi());
                // Once the adapter exists, each new page goes through addInfos; before that,
                // updateAdapter creates the adapter over lvInfos.
                if (mAdapter != null) {
                    mAdapter.addInfos(poiResult.getAllPoi());
                } else {
                    updateAdapter();
                }
                // addInfosOverlay clears the whole map, so it gets every station loaded so far,
                // not just the new page.
                addInfosOverlay(mapInfos);
            }
        }
    }

    @Override
    public void poiDetailResult(PoiDetailResult result) {
    }

    @Override
    public void failed() {
        // A failed load-more page is asked for again on the next scroll.
        if (isOnLoading) {
            isOnLoading = false;
            // isOnLoading is set only by onLoadMore, so a failed first page leaves mCurrentPage at
            // 0, while a failed page 2 falls back to 1 and is asked for again.
            mCurrentPage--;
        }
        lv_elec_infos.stopLoadMore();
        Toast.makeText(NearbyElectricizeActivity.this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
    }

    /**
     * 添加自身位置图标
     */
    private void addMyLocationOverlay(double lat, double lng) {
        OverlayOptions mOverlayOptions = null;
        BitmapDescriptor mMaker = null;
        LatLng mLL = new LatLng(lat, lng);
        // Renders the inflated marker layout, with the green drawable, to a bitmap to use as the
        // marker icon.
        mMaker = BitmapDescriptorFactory.fromBitmap(BitmapUtil.getViewBitmap(LayoutInflater.from(this).inflate(R.layout.view_navi_map_location, null, false), R.drawable.ic_home_location_green));
        mOverlayOptions = new MarkerOptions().position(mLL).icon(mMaker).zIndex(5);
        mBaiduMap.addOverlay(mOverlayOptions);
    }

    public void addInfosOverlay(List<PoiInfo> infos) {
        // Clearing also removes the own-location marker, so it is redrawn first, at the global
        // coordinates.
        mBaiduMap.clear();
        addMyLocationOverlay(GlobleVar.latitude, GlobleVar.longitude);
        for (PoiInfo info : infos) {
            OverlayOptions overlayOptions = null;
            Marker marker = null;
            LatLng latLng = new LatLng(info.location.latitude, info.location.longitude);
            // 通过getViewBitmap 将view转换成bitmap
            mIconMaker = BitmapDescriptorFactory.fromBitmap(BitmapUtil.getViewBitmap(LayoutInflater.from(this).inflate(R.layout.view_navi_map_location, null, false), R.drawable.ic_home_location_red));
            overlayOptions = new MarkerOptions().position(latLng).icon(mIconMaker).zIndex(5);
            marker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
            Bundle bundle = new Bundle();
            // Stored under "info" so that onMarkerClick can read the station back from the marker.
            bundle.putParcelable("info", info);
            marker.setExtraInfo(bundle);
        }
    }

    private void initMarkerClickEvent() {
        // Tapping a station marker centres the map on it and switches the list to single mode
        // showing only that station.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // The own-location marker carries no extra info.
                PoiInfo info = marker.getExtraInfo() == null ? null : marker.getExtraInfo().<PoiInfo>getParcelable("info");
                if (info != null) {
                    LatLng point = new LatLng(info.location.latitude, info.location.longitude);
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                    mBaiduMap.setMapStatus(u);
                    showSingleItem = TYPE_SHOW_SINGLE;
                    lvInfos.clear();
                    lvInfos.add(info);
                    updateAdapter();
                }
                // Returning true consumes every marker tap, including taps on the own-location
                // marker.
                return true;
            }
        });
    }

    /**
     * Applies visibility, size and load-more for the current mode, then refreshes the adapter or
     * creates it the first time.
     */
    private void updateAdapter() {
        setXlistViewScrollAble();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new NearbyElectricizeAdapter(this, lvInfos);
            lv_elec_infos.setAdapter(mAdapter);
        }
    }

    private void setXlistViewScrollAble() {
        // Load-more is offered only in list mode while pages may remain. With 3 pages and
        // mCurrentPage 2 it is still enabled, but onLoadMore then only stops loading.
        if (mCurrentPage < allPageNum && showSingleItem == TYPE_SHOW_LIST) {
            lv_elec_infos.setPullLoadEnable(true);
        } else {
            lv_elec_infos.setPullLoadEnable(false);
        }

        // 获取Xlistview base Layout 并修改 height参数
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        ViewGroup.LayoutParams params = lv_elec_infos.getLayoutParams();
        if (showSingleItem == TYPE_SHOW_LIST) {
            lv_elec_infos.setVisibility(View.VISIBLE);
            // In list mode the list is half the screen height and the full screen width.
            params.height = wm.getDefaultDisplay().getHeight() / 2;
            params.width = wm.getDefaultDisplay().getWidth();
            lv_elec_infos.setLayoutParams(params);
        } else if (showSingleItem == TYPE_SHOW_SINGLE) {
            lv_elec_infos.setVisibility(View.VISIBLE);
            // In single mode the height comes from a dimension resource, sized for one row.
            params.height = (int) getResources().getDimension(R.dimen.px_186);
            params.width = wm.getDefaultDisplay().getWidth();
            lv_elec_infos.setLayoutParams(params);
        } else {
            lv_elec_infos.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void doSomethingOnclick() {
    }

    @Override
    public void doSomethingOnTopItemScroll() {
    }

    @Override
    public void doSomethingOnLastItemScroll() {
    }

    @Override
    public void onLoadMore() {
        // Ignores load-more events while a page request is in flight.
        if (!isOnLoading) {
            // Page indexes start at 0, so with allPageNum 3 the requests go up to page 2: at
            // mCurrentPage 1 this asks for 2, and at 2 it stops.
            if (mCurrentPage < allPageNum - 1) {
                isOnLoading = true;
                mCurrentPage++;
                poiBack.getPoiNearby("充电站", mCurrentPage);
            } else {
                // No pages remain, so only the loading footer is reset.
                lv_elec_infos.stopLoadMore();
            }
        }
    }
}
