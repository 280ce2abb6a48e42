/*
 * Drives the home-screen map. It loads community points from the server into a marker-clustering
 * manager and tracks the device location. It then switches between three views: all communities,
 * the cars of one community, or a single car or community with a driving route to it. The caller
 * constructs it and then calls init(), which creates the route search and starts the community
 * request; clustering and the map listeners are wired only when that request succeeds. Location
 * fixes feed GlobleVar and startPoiInfo, while car and community selections set stopPoiInfo, and
 * tapping the info window hands these two points to the navigation SDK. Server calls post JSON,
 * expect a body with status, msg and data, and report back through MapViewCallBack and the
 * MainActivity flag isBookedFinish.
 */
package com.jalnetor.qingcheshulu.modules.home.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.GlobleVar;
import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.BaseClusterItem;
import com.jalnetor.qingcheshulu.beans.Car;
import com.jalnetor.qingcheshulu.beans.Community;
import com.jalnetor.qingcheshulu.beans.Route;
import com.jalnetor.qingcheshulu.modules.home.callback.MapViewCallBack;
import com.jalnetor.qingcheshulu.utils.DialogUtil;
import com.jalnetor.qingcheshulu.utils.http.BaseRequestXutils;
import com.jalnetor.qingcheshulu.utils.http.JsonParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.http.XutilsRequestCallBack;
import com.jalnetor.qingcheshulu.utils.mapapi.DrivingRouteOverlay;
import com.jalnetor.qingcheshulu.utils.mapapi.MapUtil;
import com.jalnetor.qingcheshulu.utils.mapapi.MyDrivingRouteOverlay;
import com.jalnetor.qingcheshulu.utils.mapapi.RoutePlanListener;
import com.jalnetor.qingcheshulu.utils.mapapi.clusterutil.clustering.Cluster;
import com.jalnetor.qingcheshulu.utils.mapapi.clusterutil.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.x;

/**
 * InitMapView
 * 初始化地图和定位
 */
public class InitMapView implements OnGetRoutePlanResultListener{
	private final String TAG = "InitMapView";
	Context context;
	/**
	 * Zoom level used for the first view, for the first location fix and when getCarInfo is asked
	 * to move the map.
	 */
	public static final float DEFAULT_ZOOM = 6f;
	BaiduMap mBaiduMap;
	MapViewCallBack mapViewCallBack;
	LocationClient mLocClient;
	public MyLocationListenner myListener;
	/**
	 * True until the first location fix arrives. That fix centers the map and clears the flag, so
	 * later fixes (one every 5 seconds) don't move the camera again.
	 */
	boolean isFirstLoc;
	private boolean isClickButton = false;
	private InfoWindow mInfoWindow;
	View convertView;
	View carView;
	TextView car_location_community_name_tv;
	private ClusterManager<BaseClusterItem> mClusterManager;
	/**
	 * Chooses what tapping a community does: true loads that community's cars, false takes the
	 * long-rent path in onClusterItemClick.
	 */
	public boolean isCurrentRentByHour = true;
	LayoutInflater mLayoutInflater;
	/**
	 * Car markers currently drawn, kept so clearCars can remove exactly these without clearing
	 * communities or routes.
	 */
	List<Marker> carMarkerList = new ArrayList<Marker>();
	List<Car> carList = new ArrayList<Car>();
	/**
	 * Items fed to the cluster manager; filled by getAllCommunity and emptied by each clear
	 * method.
	 */
	List<BaseClusterItem> communityList = new ArrayList<BaseClusterItem>();
	/**
	 * Set by clearMap(Route) and read in getCarInfo only when a booking is finished; null before
	 * clearMap(Route) runs.
	 */
	Route route;
	RoutePlanSearch mSearch = null;
	/**
	 * Navigation start, refreshed on every location fix with the fix position and street.
	 */
	private PoiInfo startPoiInfo;
	/**
	 * Navigation end, overwritten by whichever car or community was selected last.
	 */
	public PoiInfo stopPoiInfo ;
	Dialog dialog = null;
	/**
	 * Only stores references; no view, search or request is set up until init().
	 */
	public InitMapView(Context context, BaiduMap mBaiduMap,MapViewCallBack mapViewCallBack) {
		isFirstLoc = true;
		myListener = new MyLocationListenner();
		this.mBaiduMap = mBaiduMap;
		this.mapViewCallBack = mapViewCallBack;
		this.context = context;
	}
	/**
	 * Must run before any clear or car method, since it creates mSearch and the inflated views
	 * they use. The community request it starts finishes asynchronously, and only then are the
	 * cluster manager and map listeners created.
	 */
	public void init(){
		mLayoutInflater = LayoutInflater.from(context);
		// Inflated once and reused: its text view is updated and the whole view is turned into a
		// bitmap each time an info window is shown.
		convertView = mLayoutInflater.inflate(R.layout.ll_home_center_car_info, null);
		car_location_community_name_tv = (TextView) convertView.findViewById(R.id.car_location_community_name_tv);
		// Likewise inflated once and turned into a bitmap as the icon of every car marker.
		carView = mLayoutInflater.inflate(R.layout.ll_home_car_ic, null);
		// 初始化路线查询
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		getAllCommunity();
	}
	/**
	 * 初始化点聚合
	 */
	private void initMarkerCluster() {
		// Rebuilt on every successful community load, replacing the previous manager; items are
		// added before it is registered as the map's status and marker listener.
		mClusterManager = new ClusterManager<BaseClusterItem>(context, mBaiduMap);
		addMarkers();
		// 设置地图监听，当地图状态发生改变时，进行点聚合运算
		mBaiduMap.setOnMapStatusChangeListener(mClusterManager);
		mBaiduMap.setOnMarkerClickListener(mClusterManager);
		mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<BaseClusterItem>() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean onClusterClick(Cluster<BaseClusterItem> cluster) {
				// The zoom is truncated to a whole level before the lookup, e.g. 6.7 becomes 6.0,
				// so it can match an entry of MapUtil.zoomInts exactly.
				float currentZoom = (int) mBaiduMap.getMapStatus().zoom;
				int currentZoomInt = (int) currentZoom;
				int currentZoomIndex = 0;
				int needZoomIndex = 0;
				// If the truncated level is not in zoomInts, currentZoomIndex stays 0 and the
				// search below starts from the second entry.
				for (int i = 0; i < MapUtil.zoomInts.length; i++) {
					if(MapUtil.zoomInts[i] == currentZoomInt){
						currentZoomIndex = i;
						break;
					}
				}
				Set<? extends  Cluster<BaseClusterItem>> currentCount = mClusterManager.
						getAlgorithm().getClusters(currentZoom);
				//找到聚合点数目增加的缩放等级
				for (int i = currentZoomIndex + 1; i < MapUtil.zoomInts.length; i++) {
					Set<? extends  Cluster<Community>> count = mClusterManager.
							getAlgorithm().getClusters(MapUtil.zoomInts[i]);
					if(count.size() > currentCount.size()){
						needZoomIndex = i;
						break;
					}
				}
				// The zoom is set at once; moveMyLocationOverlay then animates the center to the
				// tapped cluster.
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
						.zoom(MapUtil.zoomInts[needZoomIndex]).build()));

				moveMyLocationOverlay(cluster.getPosition().latitude,cluster.getPosition().longitude);
				return false;
			}
		});
		mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<BaseClusterItem>() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onClusterItemClick(BaseClusterItem community) {
				// Hourly mode fetches the community's cars whatever isBookedFinish is; in
				// long-rent mode nothing happens once a booking is finished.
				if(isCurrentRentByHour){
					getCommunityAllCar((Community)community);
				}else if(!((MainActivity)context).isBookedFinish){
					// 长租
					mapViewCallBack.onClusterLongRentItemClick((Community)community);
					LatLng ll = community.mPosition;

					// The shared stopPoiInfo is reused, so the info window's navigation always
					// targets the latest selection.
					if(stopPoiInfo  == null){
						stopPoiInfo = new PoiInfo();
					}
					stopPoiInfo.location = ll;
					stopPoiInfo.name = ((Community)community).name;
					car_location_community_name_tv.setText(((Community)community).name);
					// 在该位置创建InfoWindow
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(convertView), ll, -47,listener);
					// 显示InfoWindow
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				return true;
			}
		});
            //设置地图可以显示我的位置
            mBaiduMap.setMyLocationEnabled(true);
			// Map taps are only forwarded to the callback; POI taps return false.
			mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					mapViewCallBack.OnMapClickListener();
				}
				@Override
				public boolean onMapPoiClick(MapPoi mapPoi) {
					return false;
				}
			});
			//地图初始化的时候（还未移动缩放），设置地图的放大等级
			MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
					new MapStatus.Builder().zoom(InitMapView.DEFAULT_ZOOM).build());
			// Applied immediately, without animation, before any location fix has arrived.
			mBaiduMap.setMapStatus(update);
	}
	/**
	 * 初始化定位
	 */
	public void initLocClient() {
		// 定位初始化
		mLocClient = new LocationClient(context);
		// The shared myListener receives each fix; see MyLocationListenner for what it updates.
		mLocClient.registerLocationListener(myListener);
		// 设置定位的相关配置
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setIsNeedAddress(true);
		option.setOpenGps(true);// 打开gps
		// bd09ll coordinates match the LatLng values used on this map and the BD09LL type given to
		// the navigation nodes.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 5000 ms, i.e. every 5 seconds, each one reaching onReceiveLocation.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);// 有地址信息
		mLocClient.setLocOption(option);

		// stopLocClient relies on this method having run, because mLocClient is null before.
		mLocClient.start();

	}
	/**
	 * 关闭定位
	 */
	public void stopLocClient(){
		mLocClient.stop();
		Log.d(TAG, "关闭定位");
	}
	/**
	 * 移动我的定位图标
	 */
	public void moveMyLocationOverlay(double lat,double lng) {
			// Only the camera goes to (lat, lng); the location dot is redrawn at the last fix
			// stored in GlobleVar, with accuracy 0 and the fixed direction 100.
			LatLng ll = new LatLng(lat, lng);
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(ll);

			mBaiduMap.animateMapStatus(u);
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(0)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(GlobleVar.latitude)
					.longitude(GlobleVar.longitude).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
	}
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes are dropped when there is no location or no map.
			if (location == null || mBaiduMap == null)
				return;
			if(location != null){
				BaseApp.getInstance().setNewLocation(location);
			}

			// The accuracy circle uses the fix radius; the direction is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			// These globals are the start point of every driving search and the dot position in
			// moveMyLocationOverlay, so they must hold the most recent fix.
			GlobleVar.currentCity = location.getCity();
			GlobleVar.latitude = location.getLatitude();
			GlobleVar.longitude = location.getLongitude();
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			if(startPoiInfo  == null){
				startPoiInfo = new PoiInfo();
			}
			startPoiInfo.location = ll;
			startPoiInfo.name = location.getStreet();
			// Only the first fix recenters the map at DEFAULT_ZOOM; later fixes update the dot and
			// the globals without moving the camera.
			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(InitMapView.DEFAULT_ZOOM);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}
		}
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
	}


	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
	}


	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
	}
	/**
	 * 清除地图数据
	 */
	public void clearMap(Route route){
		//清除当前显示item---点---小车
		communityList.clear();
		// mClusterManager exists only after a successful community load, so this method must not
		// run before then.
		mClusterManager.clearItems();
		mBaiduMap.clear();
		// 路线总是有起点  终点的先切换小车的位置，然后换算起点到小车的路线
		this.route = route;
		getCarInfo(route.carId,false);
	}
	/**
	 * Shows one car: clears the communities, marks the car, opens the navigation info window at it
	 * and, once a location fix has arrived, searches a time-first driving route from the last fix
	 * to the car.
	 */
	public void clearMap(Car car){
		//清除当前显示item---点---小车
		communityList.clear();
		mClusterManager.clearItems();
		mBaiduMap.clear();
		LatLng ll = new LatLng(car.lat, car.lng);
		//切换终点小车的位置
		if(stopPoiInfo == null){
			stopPoiInfo = new PoiInfo();
		}
		stopPoiInfo.location = ll;
		stopPoiInfo.name = car.communityName;
		// 构建Marker图标
		BitmapDescriptor bd = BitmapDescriptorFactory.fromView(carView);
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions ooA = new MarkerOptions().position(ll).icon(bd)
				.zIndex(9).draggable(false);
		// 在地图上添加Marker，并显示
		Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
		mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(convertView), ll, -47,listener);
		mBaiduMap.showInfoWindow(mInfoWindow);
		// startPoiInfo is non-null only after the first fix, so before that no route is searched.
		if (startPoiInfo != null) {
			List<PlanNode> nodeList = new ArrayList<PlanNode>();
			PlanNode stNode = PlanNode.withLocation(new LatLng(GlobleVar.latitude,GlobleVar.longitude));
			PlanNode enNode = PlanNode.withLocation(ll);
			mSearch.drivingSearch(new DrivingRoutePlanOption()
					.from(stNode)
					.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST)
					.passBy(nodeList).to(enNode));
		}
	}
	/**
	 * Long-rent counterpart of clearMap(Car): it marks the community with its own icon and
	 * searches a route without waiting for a location fix, so the start is whatever GlobleVar
	 * holds at that moment.
	 */
	public void clearLongRentBookedMap(Community community){
		//清除当前显示item---点---小车
		communityList.clear();
		mClusterManager.clearItems();
		mBaiduMap.clear();
		LatLng ll = community.mPosition;
		//切换终点的位置
		if(stopPoiInfo == null){
			stopPoiInfo = new PoiInfo();
		}
		stopPoiInfo.location = ll;
		stopPoiInfo.name = community.name;
		BitmapDescriptor bd = community.getBitmapDescriptor();
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions ooA = new MarkerOptions().position(ll).icon(bd)
				.zIndex(9).draggable(false);
		// 在地图上添加Marker，并显示
		Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
		mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(convertView), ll, -47,listener);
		mBaiduMap.showInfoWindow(mInfoWindow);
			List<PlanNode> nodeList = new ArrayList<PlanNode>();
			PlanNode stNode = PlanNode.withLocation(new LatLng(GlobleVar.latitude,GlobleVar.longitude));
			PlanNode enNode = PlanNode.withLocation(ll);
			mSearch.drivingSearch(new DrivingRoutePlanOption()
					.from(stNode)
					.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST)
					.passBy(nodeList).to(enNode));
	}
	/**
	 * 驾车路线结果：在地图上绘制第一条路线
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Any result other than NO_ERROR ends here with a toast, so the drawing below only sees
		// successful results, and it draws only the first route line.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR&& result.getRouteLines().size() >= 1) {
			// 直接显示
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap,context);
            // The route overlay's marker listener is added beside the cluster manager's and the
            // car-marker listener set earlier.
            mBaiduMap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			// Fits the camera to the drawn route, overriding any earlier centering.
			overlay.zoomToSpan();

		}
	}
	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
	}


	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
	}

    /**
     * 添加点集合
     */
    public void addMarkers() {
        // Feeds the current communityList to the manager.
        mClusterManager.addItems(communityList);
    }
	/**
	 * 显示车辆标记
	 */
	public void initOverlay() {
		// Clearing first removes the old markers and the car click listener, so neither is doubled
		// when a community is tapped again.
		clearCars();
		for (Car car : carList) {
			// 定义Maker坐标点
			LatLng llA = new LatLng(car.lat, car.lng);
			// 构建Marker图标
			BitmapDescriptor bd = BitmapDescriptorFactory.fromView(carView);
			// 构建MarkerOption，用于在地图上添加Marker
			MarkerOptions ooA = new MarkerOptions().position(llA).icon(bd)
					.zIndex(9).draggable(false);
			// 在地图上添加Marker，并显示
			Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
			// The Car rides in the marker's extras under "car"; onMarkerClickListener uses it to
			// tell car markers from other markers.
			Bundle bundle = new Bundle();
			bundle.putSerializable("car", car);
			marker.setExtraInfo(bundle);
			carMarkerList.add(marker);
		}
		// This adds the car listener beside the cluster manager's, so taps on community markers still
		// reach it while cars are shown.
		mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
		// Closes any open info window so the new set of cars shows without a stale selection.
		mBaiduMap.hideInfoWindow();
	}
	BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Markers without extras, such as cluster or route markers, are ignored. A car tap
			// fetches details only while no booking is finished, and every tap is consumed by
			// returning true.
			if(marker.getExtraInfo() != null){
				if(!((MainActivity)context).isBookedFinish){
					Car car = (Car)marker.getExtraInfo().get("car");
					getCarInfo(car.id,false);
				}
			}
			return true;
		}
	};
	/**
	 * Starts turn-by-turn navigation from startPoiInfo to stopPoiInfo. Both points must be set and
	 * the navigation library loaded and initialised; otherwise a toast explains why nothing
	 * happens.
	 */
	InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick() {
			// 导航
			if(startPoiInfo == null || stopPoiInfo == null){
				Toast.makeText(context, "请输入起始位置!", Toast.LENGTH_SHORT).show();
			}else{
				if (!BaiduNaviManager.isNaviSoLoadSuccess()) {
					Toast.makeText(context, "导航的.so库还未初始化!", Toast.LENGTH_SHORT).show();
					return ;
				}
				if (!BaiduNaviManager.isNaviInited()) {
					Toast.makeText(context, "导航还未初始化!", Toast.LENGTH_SHORT).show();
					return ;
				}
				// The loading dialog is kept in a field so routeplanToNavi's listener can close it
				// after navigation opens.
				dialog = DialogUtil.createLoadingDialog(context, "线路规划中，请稍后");
				dialog.show();
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				// BNRoutePlanNode takes longitude before latitude.
				BNRoutePlanNode stNode = new BNRoutePlanNode(startPoiInfo.location.longitude,
						startPoiInfo.location.latitude,
						startPoiInfo.name, null, BNRoutePlanNode.CoordinateType.BD09LL);
				BNRoutePlanNode enNode = new BNRoutePlanNode(stopPoiInfo.location.longitude,
						stopPoiInfo.location.latitude,
						stopPoiInfo.name, null, BNRoutePlanNode.CoordinateType.BD09LL);
				list.add(stNode);
				list.add(enNode);
				routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL,list);

			}

		}
	};
	/**
	 * Removes only the tracked car markers and the car tap listener; communities and routes stay
	 * on the map.
	 */
	public void clearCars(){
		for (Marker marker : carMarkerList) {
			marker.remove();
		}
		carMarkerList.clear();
		mBaiduMap.removeMarkerClickListener(onMarkerClickListener);
	}
	private void routeplanToNavi(BNRoutePlanNode.CoordinateType coType, List<BNRoutePlanNode> list) {
		if (list == null) {
			return ;
		}
		// Navigation needs at least a start and an end, so a list with fewer than two nodes does
		// nothing.
		if (list.size() > 1) {
			BaiduNaviManager.getInstance().launchNavigator((MainActivity)context,
					list,
					1,
					true,
					new RoutePlanListener((MainActivity)context,list.get(0), BaseApp.activityList){
				@Override
				public void onJumpToNavigator() {
					super.onJumpToNavigator();
					// The dialog is dismissed 500 ms after the jump to navigation.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					}, 500);

				}
			});
		}
	}
	/**
	 * Posts with no body parameters. refreshCommunityOver runs after success, a non-200 status, a
	 * body that is not JSON or a network error, but not after a null body or a missing key.
	 */
	public void getAllCommunity(){
		JsonParams requestParams = new JsonParams();
		requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.getAllCommunity));
		x.http().request(HttpMethod.POST, requestParams,
                new Callback.CommonCallback<String>() {

                    @SuppressWarnings("unused")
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
                                    // On status 200 the list is rebuilt from data; any other
                                    // status shows the server's msg.
                                    if (Constants.RESPOND_STATUS_200.equals(status)) {
										communityList.clear();
                                        JSONArray jsonData = json.getJSONArray("data");
                                        for (int i = 0; i < jsonData.length(); i++) {
                                            JSONObject jObject = jsonData.getJSONObject(i);
                                            // optDouble yields NaN for a missing coordinate, while
                                            // optInt gives 0 and optString an empty string for
                                            // other missing fields.
                                            double lat = jObject.optDouble("lat");
                                            double lng = jObject.optDouble("lng");
											LatLng ll = new LatLng(lat,lng);
                                            Community community = new Community(ll);
											community.id = jObject.optInt("id");
											community.name = jObject.optString("name");
											community.carNum = jObject.optInt("carNum");
											community.feeByMonth = jObject.optInt("feeByMonth");
											community.deposit = jObject.optInt("deposit");
											communityList.add(community);
                                        }
										// Clears every overlay, cars and routes included, before
										// the cluster manager is recreated over the new list.
										mBaiduMap.clear();
										initMarkerCluster();
										mapViewCallBack.refreshCommunityOver();
                                    } else {
                                        Toast.makeText(x.app(), _msg, Toast.LENGTH_LONG).show();
										mapViewCallBack.refreshCommunityOver();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                                mapViewCallBack.refreshCommunityOver();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                        mapViewCallBack.refreshCommunityOver();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
	}
	/**
	 * 获取社区所有租车
	 */
	public void getCommunityAllCar(Community community){
		// Posts {"communityId": id}. On status 200 carList is replaced and redrawn by initOverlay;
		// otherwise the server message is shown and the old car markers stay.
		JsonParams requestParams = new JsonParams();
		requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.getAllByCommunity));
		JSONObject p = new JSONObject();
		try {
			p.put("communityId", community.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestParams.setBodyContent(p.toString());
		BaseRequestXutils.request(HttpMethod.POST, requestParams,
				context, true, true, "请稍后...",
				new XutilsRequestCallBack<String>(){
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
									if (Constants.RESPOND_STATUS_200.equals(status)) {
										carList.clear();
										JSONArray jsonData = json.getJSONArray("data");
										for (int i = 0; i < jsonData.length(); i++) {
											JSONObject jObject = jsonData.getJSONObject(i);
											double lat = jObject.optDouble("lat");
											double lng = jObject.optDouble("lng");
											Car car = new Car();
											car.lat = lat;
											car.lng = lng;
											car.id = jObject.optInt("id");
											carList.add(car);
										}
										initOverlay();
									} else {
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
	/**
	 * 获取车的详细信息
	 */
	public void getCarInfo(int carId,boolean isMove){
        // Posts {"id": carId} and rebuilds a Car from data. On status 200 it updates the
        // info-window label and tells the callback unless a booking is finished. It then makes the
        // car the navigation end and shows the info window there.
        JsonParams requestParams = new JsonParams();
        requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.getCarInfo));
		JSONObject p = new JSONObject();
		try {
			p.put("id", carId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        requestParams.setBodyContent(p.toString());
BaseRequestXutils.request(HttpMethod.POST, requestParams, context,
		true, true, "请稍后..."
		, new XutilsRequestCallBack<String>(){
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
					if (Constants.RESPOND_STATUS_200.equals(status)) {
						JSONObject jsonData = json.getJSONObject("data");
						double lat = jsonData.optDouble("lat");
						double lng = jsonData.optDouble("lng");
						Car car = new Car();
						car.lat = lat;
						car.lng = lng;
						car.id = jsonData.optInt("id");
						car.battery = jsonData.optInt("battery");
						car.endurance = jsonData.optInt("endurance");
						car.communityName = jsonData.optString("communityName");
						car.plateNo = jsonData.optString("plateNo");
						car.feeByMinute = jsonData.optDouble("feeByMinute");
						car.communityName = jsonData.optString("communityName");
						car_location_community_name_tv.setText(car.communityName);
						if(!((MainActivity)context).isBookedFinish){
							mapViewCallBack.OnCarClickListener(car);
						}
						LatLng ll = new LatLng(car.lat, car.lng);
						//切换终点小车的位置
						if(stopPoiInfo == null){
							stopPoiInfo = new PoiInfo();
						}
						stopPoiInfo.location = ll;
						stopPoiInfo.name = car.communityName;
						// 在该位置创建InfoWindow
						mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(convertView), ll, -47,listener);
						// 显示InfoWindow
						mBaiduMap.showInfoWindow(mInfoWindow);
						// With isMove the zoom is reset to DEFAULT_ZOOM at once, and the camera
						// then animates to the car.
						if(isMove){
							MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
									new MapStatus.Builder().zoom(InitMapView.DEFAULT_ZOOM).build());
							mBaiduMap.setMapStatus(update);
							moveMyLocationOverlay(lat,lng);
						}
						// Only when a booking is finished and route.state and route.carState are
						// both 1 are the car marker and a route from the last fix added; route is
						// read only after the isBookedFinish check passes.
						if(((MainActivity)context).isBookedFinish&&route.state == 1 && route.carState == 1){
							// 在地图上添加Marker，并显示
							// 构建Marker图标
							BitmapDescriptor bd = BitmapDescriptorFactory.fromView(carView);
							// 构建MarkerOption，用于在地图上添加Marker
							MarkerOptions ooA = new MarkerOptions().position(ll).icon(bd)
									.zIndex(9).draggable(false);
							Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
							if (startPoiInfo != null) {
								List<PlanNode> nodeList = new ArrayList<PlanNode>();
								PlanNode stNode = PlanNode.withLocation(new LatLng(GlobleVar.latitude,GlobleVar.longitude));
								PlanNode enNode = PlanNode.withLocation(ll);
								mSearch.drivingSearch(new DrivingRoutePlanOption()
										.from(stNode)
										.policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST)
										.passBy(nodeList).to(enNode));
							}
						}
					} else {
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
