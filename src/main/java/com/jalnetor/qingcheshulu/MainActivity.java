/*
 * Runs the app's home screen: a map of cars and communities with one bottom panel that switches
 * between a rent-way selector, a booking panel for a single car, a long-rent panel and an in-trip
 * panel. InitMapView draws the map and reports taps back through MapViewCallBack, and those
 * callbacks decide which panel is shown. Two shared flags, isRentWayDisplay and isBookedFinish,
 * record whether the selector is showing and whether a booking exists, so a bare map tap knows
 * whether to restore the selector. Broadcasts trigger server queries for open orders, reset the
 * screen on logout and start or stop the push service. Location and camera permissions are checked
 * before location tracking starts or the scanner opens.
 */
package com.jalnetor.qingcheshulu;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.jalnetor.qingcheshulu.beans.Car;
import com.jalnetor.qingcheshulu.beans.Community;
import com.jalnetor.qingcheshulu.beans.Route;
import com.jalnetor.qingcheshulu.beans.RouteLong;
import com.jalnetor.qingcheshulu.modules.home.activity.NearbyElectricizeActivity;
import com.jalnetor.qingcheshulu.modules.home.activity.SearchGuideDestinationActivity;
import com.jalnetor.qingcheshulu.modules.home.callback.MapViewCallBack;
import com.jalnetor.qingcheshulu.modules.home.fragment.LowPawerFragment;
import com.jalnetor.qingcheshulu.modules.home.fragment.ScanCodeReturnCarfragment;
import com.jalnetor.qingcheshulu.modules.home.popwindow.ProblemsAndHelpPopwindow;
import com.jalnetor.qingcheshulu.modules.home.view.BookedManageView;
import com.jalnetor.qingcheshulu.modules.home.view.InitMapView;
import com.jalnetor.qingcheshulu.modules.home.view.LongBookedManageView;
import com.jalnetor.qingcheshulu.modules.home.view.TravelCarManageView;
import com.jalnetor.qingcheshulu.modules.register.LoginActivity;
import com.jalnetor.qingcheshulu.service.NettyPushService;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.zxing.core.CaptureActivity;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.x;

/**
 * InitMapView is built with this activity as its callback, so car taps, community taps, bare map
 * taps and the end of a community refresh all land in the overridden MapViewCallBack methods
 * below.
 */
public class MainActivity extends AppCompatActivity implements MapViewCallBack {
    // 扫码取车返回码
    public static final int SCAN_CODE_TAKE_CAR = 1;
    // 驾驶过程中规划导航返回码(开始规划)
    public static final int ROUTE_PLANNING_START = 2;
    // 驾驶过程中规划导航返回码(结束规划)
    public static final int ROUTE_PLANNING_STOP = 3;
    // 扫码还车返回码
    public static final int SCAN_CODE_RETURN_CAR = 5;
    // 长租预定结束成功返回码
    public static final int LONG_RENT_BOOKED_ENTER = 6;
    /**
     * These LinearLayouts are the containers handed to the panel views, while the FrameLayouts on
     * the next line wrap them and are the parts that get shown or hidden with the slide
     * animations.
     */
    LinearLayout longBookedRootLL, bookedRootLL, travelCarRootLL;
    FrameLayout longTopLayout, popTopLayout, travelCarTopLayout;
    TextureMapView mMapView;
    BaiduMap mBaiduMap;
    /**
     * Owns the map overlays and the location client; this activity also reads and writes its
     * isCurrentRentByHour and stopPoiInfo fields directly.
     */
    InitMapView initMapView;
    BookedManageView bookedManageView;
    LongBookedManageView longBookedManageView;
    TravelCarManageView travelCarManageView;
    private Context context;
    private RelativeLayout slidingItem;//标题栏的左上方logo
    private ImageView slidingItemImv;//侧边栏图标
    private ImageView slidingItemBack;
    private TextView rentByDayTextView;//日租选择
    private TextView rentByHourTextView;//时租选择
    private ImageView titleChargeSearch;//充电站查找
    private ImageView moveToMapCenterLocation;//移动到地图中心
    private RelativeLayout refresh_rl;
    private ImageView refresh_iv;
    private ImageView home_problems_and_help_rl;
    private ProblemsAndHelpPopwindow problemsAndHelpPopwindow;
    private ImageView navi_iv;
    private TextView titleTextView;//主标题
    private ImageView titleLogo;//左侧logo
    private RelativeLayout titleLayout;
    private ImageView locationClose;//定位关闭模式
    private DrawerLayout drawer;//侧边栏布局文件
    private LowPawerFragment lowPawerFragment;
    private String sendFlag;
    /**
     * Each code is used twice: as the AndPermission request code, and as the switch in
     * initPermission and perssionlistener that picks what to do once the permission is held.
     */
    private int LOCATIONCODE = 101;//定位权限申请
    private int CAPTURECODE = 102;//扫码权限申请
    LinearLayout selcetRentWayLL;//地图下方的选择时租还是长租布局文件
    public int rentDayCount = 2;
    public int rentHourCount = 0;
    /**
     * A value of -1 marks a coordinate that has not been set yet; the click handler tests for it
     * before copying the current location in.
     */
    private double startLatitude = -1;
    private double startLongitude = -1;
    private double stopLatitude = -1;
    private double stopLongitude = -1;
    private String stopAddrName;
    /**
     * Posts the delayed update check on the main thread, so the dialog it may open is built on the
     * UI thread.
     */
    private Handler versionHandler = new Handler();
    NotificationReceiver notificationReceiver;// 广播接收者
    /**
     * True while the rent-way selector is the visible bottom panel; car and community taps clear
     * it, and OnMapClickListener sets it again.
     */
    public boolean isRentWayDisplay = true;//用户是否显示租车方式布局
    /**
     * Set once the user holds a booking or open order, so that a bare map tap leaves the booking
     * panel in place instead of bringing back the selector.
     */
    public boolean isBookedFinish = false;//用户是否预约完成
    private MenuFragment menuFragment;
    private LinearLayout scan_code_take_car_btn;

    /**
     * Registers the receiver first, binds every view, sets up the map, then requests location
     * access; the drawer menu, the delayed update check and the push service follow in that order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApp.activityList.add(this);// 添加到activity堆栈
        setContentView(R.layout.activity_main);
        context = this;
        // Paired with unregisterReceivers in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceivers();//注册广播接收者
        titleLayout = (RelativeLayout) findViewById(R.id.activity_main_content_title_layout);
        popTopLayout = (FrameLayout) findViewById(R.id.pop_booked_layout);
        bookedRootLL = (LinearLayout) findViewById(R.id.booked_root_ll);// 注册父布局文件

        longTopLayout = (FrameLayout) findViewById(R.id.long_booked_layout);
        longBookedRootLL = (LinearLayout) findViewById(R.id.long_booked_root_ll);// 注册父布局文件

        travelCarTopLayout = (FrameLayout) findViewById(R.id.travel_car_status_layout);
        travelCarRootLL = (LinearLayout) findViewById(R.id.fragment_travel_car_states);// 注册父布局文件

        // 扫码取车按钮
        scan_code_take_car_btn = (LinearLayout) findViewById(R.id.scan_code_take_car_btn);
        // Every clickable view on this screen shares onClickListenernew, which tells them apart by
        // view id.
        scan_code_take_car_btn.setOnClickListener(onClickListenernew);// 设置扫码取车监听器

        slidingItem = (RelativeLayout) findViewById(R.id.sliding_item);//用户头像
        slidingItem.setOnClickListener(onClickListenernew);
        slidingItemImv = (ImageView) findViewById(R.id.sliding_item_item);//用户头像
        slidingItemBack = (ImageView) findViewById(R.id.sliding_item_back);//用户头像

        rentByDayTextView = (TextView) findViewById(R.id.home_rent_by_day_select);//日租选择
        rentByDayTextView.setOnClickListener(onClickListenernew);
        rentByHourTextView = (TextView) findViewById(R.id.home_rent_by_hour_select);//时租选择
        rentByHourTextView.setOnClickListener(onClickListenernew);

        titleChargeSearch = (ImageView) findViewById(R.id.main_activity_title_charge_search);//充电站查找
        titleChargeSearch.setOnClickListener(onClickListenernew);

        moveToMapCenterLocation = (ImageView) findViewById(R.id.map_center_move_to_location_iv);//移动到地图中心
        moveToMapCenterLocation.setOnClickListener(onClickListenernew);

        refresh_iv = (ImageView) findViewById(R.id.refresh_iv);
        refresh_rl = (RelativeLayout) findViewById(R.id.refresh_rl);
        refresh_rl.setOnClickListener(onClickListenernew);

        home_problems_and_help_rl = (ImageView) findViewById(R.id.home_problems_and_help_rl);
        home_problems_and_help_rl.setOnClickListener(onClickListenernew);
        navi_iv = (ImageView) findViewById(R.id.navi_iv);
        navi_iv.setOnClickListener(onClickListenernew);


        titleTextView = (TextView) findViewById(R.id.main_activity_title);
        titleLogo = (ImageView) findViewById(R.id.main_activity_title_logo);

        selcetRentWayLL = (LinearLayout) findViewById(R.id.select_rent_way_ll);
        locationClose = (ImageView) findViewById(R.id.home_location_close);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mMapView = (TextureMapView) findViewById(R.id.bmapView);
        // 不显示地图默认缩放工具
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // The activity is passed both as context and as the MapViewCallBack that receives tap
        // events.
        initMapView = new InitMapView(this, mBaiduMap, this);
        //初始化地图
        initMapView.init();
        //申请定位权限，初始化定位端
        initPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATIONCODE);
        // 得到Fragment的实例
        if (savedInstanceState != null) {
            // Reuses a menu fragment stored in the saved state under the key "MenuFragment", so a
            // restored activity doesn't stack a second instance.
            menuFragment = (MenuFragment) getSupportFragmentManager().getFragment(savedInstanceState, "MenuFragment");
        }
        if (menuFragment == null) {
            menuFragment = new MenuFragment();
        }
        // Replace rather than add, so the drawer's frame holds exactly one menu fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_drawer_frame_layout, menuFragment).commit();
        //检查版本更新
        versionHandler.postDelayed(new Runnable() {
            public void run() {
                checkVersionUpdate();
            }
        }, 500);
        //注册推送服务
        if (BaseApp.loginUser != null && GlobleVar.hostIp != null && GlobleVar.hostPort > 0) {
            Intent serviceIntent = new Intent(this, NettyPushService.class);
            startService(serviceIntent);
        }

    }

    /**
     * 初始化动态权限。
     *
     * @param permission
     * @param code
     */
    private void initPermission(String permission, int code) {
        // 先判断是否有权限。
        if (AndPermission.hasPermission(this, permission)) {
            // 有权限，直接do anything.
            if (code == LOCATIONCODE) {
                initMapView.initLocClient();
            } else if (code == CAPTURECODE) {
                Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                // The scanner returns through onActivityResult with SCAN_CODE_TAKE_CAR as the
                // request code.
                startActivityForResult(intent, SCAN_CODE_TAKE_CAR);
            }
        } else {
            // 申请权限。
            AndPermission.with(this).requestCode(code).permission(permission).callback(perssionlistener).send();
        }
    }

    /**
     * ******** 地图生命周期管理 ************
     */
    @Override
    protected void onDestroy() {
        // Tears down in order: the map view, this activity's receiver, the receivers of whichever
        // panel views were ever created (each may be null), then the location client.
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        unregisterReceivers();//注销广播接收者
        if (bookedManageView != null) {
            bookedManageView.unregisterReceivers();//注销广播接收者
        }
        if (travelCarManageView != null) {
            travelCarManageView.unregisterReceivers();
        }
        if (longBookedManageView != null) {
            longBookedManageView.unregisterReceivers();
        }
        if (initMapView != null) {
            initMapView.stopLocClient();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the map view, which the map SDK needs so it can pause
        // and resume its rendering along with the screen.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * *** 地图生命周期管理结束 *****
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on requestCode alone; resultCode is not consulted, and a null data intent is
        // treated as nothing returned.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCAN_CODE_TAKE_CAR:
                if (data != null) {
                    //获取扫码结果
                    int carId = data.getIntExtra("SCANID", 2);
                    initMapView.getCarInfo(carId, true);
                }
                break;
            case SCAN_CODE_RETURN_CAR:
                // Returning from the return-car scan swaps the bottom frame to
                // ScanCodeReturnCarfragment whether or not data came back.
                getSupportFragmentManager().beginTransaction().replace(R.id.home_bottom_frame_layout, new ScanCodeReturnCarfragment()).commit();
                break;
            case LONG_RENT_BOOKED_ENTER:
                if (data != null) {
                    // A missing "route_long_id" comes through as -1 and is still passed on to
                    // disPlayFinish.
                    int routeId = data.getIntExtra("route_long_id", -1);
                    longBookedManageView.disPlayFinish(routeId);

                    Community selectCommunity = data.getParcelableExtra("selectCommunity");
                    if (selectCommunity != null) {
                        // Only when the chosen community came back does the map get cleared down
                        // to the long-rent booking.
                        initMapView.clearLongRentBookedMap(selectCommunity);
                    }
                    // 更新预定是否完成标记
                    isBookedFinish = true;
                    refresh_rl.setVisibility(View.GONE);
                    navi_iv.setVisibility(View.VISIBLE);

                }
                break;
        }

    }

    /**
     * 预约成功后，更新预定标记并清除地图中除预定车外的所有点
     */
    public void appointmentSuccess(Car car) {
        // 更新预定是否完成标记
        isBookedFinish = true;
        refresh_rl.setVisibility(View.GONE);
        navi_iv.setVisibility(View.VISIBLE);
        //清除地图中除预定车外的所有点
        initMapView.clearMap(car);
    }

    /**
     * 取消预约
     */
    public void cancelAppointment() {
        // 当所有预定完成后，点击取消预定，清楚覆盖物，并恢复选择租赁方式的布局
        if (longTopLayout.getVisibility() == View.VISIBLE) {//包含长租预定的
            longTopLayout.setVisibility(View.GONE);
            longTopLayout.setAnimation(moveToViewBottom());
        }
        if (popTopLayout.getVisibility() == View.VISIBLE) {
            popTopLayout.setVisibility(View.GONE);
            popTopLayout.setAnimation(moveToViewBottom());
        }
        if (travelCarTopLayout.getVisibility() == View.VISIBLE) {
            travelCarTopLayout.setVisibility(View.GONE);
            travelCarTopLayout.setAnimation(moveToViewBottom());
        }
        selcetRentWayLL.setVisibility(View.VISIBLE);
        selcetRentWayLL.setAnimation(moveToViewLocation());
        // 重置预定是否完成标记
        refresh_rl.setVisibility(View.VISIBLE);
        navi_iv.setVisibility(View.GONE);
        isBookedFinish = false;
        isRentWayDisplay = true;

        // The info window is hidden before clear, so no bubble stays over a map that no longer has
        // its marker.
        mBaiduMap.hideInfoWindow();
        mBaiduMap.clear();

        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.home_refresh_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // The rotation keeps going until InitMapView calls refreshCommunityOver once
        // getAllCommunity has finished.
        refresh_iv.startAnimation(operatingAnim);

        initMapView.getAllCommunity();
    }

    /**
     * Switches from the booking panel to the in-trip panel for the given route and car; the
     * previous travel view's receivers are unregistered first, so only one instance listens.
     */
    public void displayTravelCarView(Route route, Car car) {
        if (travelCarManageView != null) {
            travelCarManageView.unregisterReceivers();
        }
        travelCarManageView = new TravelCarManageView(this, travelCarRootLL, route, car);
        travelCarManageView.init();
        popTopLayout.setVisibility(View.GONE);
        popTopLayout.setAnimation(moveToViewBottom());
        travelCarTopLayout.setVisibility(View.VISIBLE);
        travelCarTopLayout.setAnimation(moveToViewLocation());
        // Removes every overlay from the map while a trip is shown.
        mBaiduMap.clear();
    }

    /**
     * 申请成功或者失败的回调。
     */
    private PermissionListener perssionlistener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            if (requestCode == LOCATIONCODE) {
                // 申请定位成功。
                initMapView.initLocClient();
            } else if (requestCode == CAPTURECODE) {
                Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                startActivityForResult(intent, SCAN_CODE_TAKE_CAR);
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(MainActivity.this, requestCode).show();
            }
        }
    };

    /**
     * 检查版本更新
     */
    private void checkVersionUpdate() {
        // Registers with PgyUpdateManager; when a newer build exists, a dialog shows its release
        // note and can start the download, and when none exists nothing happens.
        PgyUpdateManager.register(MainActivity.this,
                new UpdateManagerListener() {
                    @Override
                    public void onUpdateAvailable(final String result) {
                        // 将新版本信息封装到AppBean中
                        final AppBean appBean = getAppBeanFromString(result);
                        String message = "";
                        if (appBean != null && appBean.getReleaseNote() != null) {
                            message = appBean.getReleaseNote();
                        }
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("更新")
                                .setMessage(message)
                                .setPositiveButton(
                                        "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Starts the download from the URL carried in the
                                                // parsed AppBean.
                                                startDownloadTask(MainActivity.this, appBean.getDownloadURL());
                                            }
                                        })
                                .setNegativeButton(
                                        "暂不更新",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 暂不更新
                                                dialog.dismiss();
                                            }
                                        }).show();

                    }

                    @Override
                    public void onNoUpdateAvailable() {
                    }
                });
    }

    /**
     * 查询未完成的订单
     */
    public void getIncompleteOrder() {
        if (BaseApp.loginUser != null) {
            final JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
            requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.incompleteOrder));
            JSONObject p = new JSONObject();
            try {
                p.put("userId", BaseApp.loginUser.userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParams.setBodyContent(p.toString());
            x.http().request(HttpMethod.POST, requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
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
                                // getString throws when "status" or "msg" is missing; that
                                // exception and a missing "data" are caught below and only logged,
                                // so the user sees no toast.
                                String status = json.getString("status");
                                String _msg = json.getString("msg");
                                if (Constants.RESPOND_STATUS_200.equals(status)) {
                                    JSONObject jsonData = json.getJSONObject("data");
                                    Route route = new Route();
                                    // optInt yields 0 for any missing key, so an absent field
                                    // reads as 0 rather than failing.
                                    route.id = jsonData.optInt("routeId");
                                    route.carId = jsonData.optInt("carId");
                                    route.state = jsonData.optInt("state");//行程状态
                                    route.doorState = jsonData.optInt("doorState");//车门状态
                                    route.reserveTime = jsonData.optString("reserveTime");
                                    route.carState = jsonData.optInt("carState");
                                    route.carStopState = jsonData.optInt("carStopState");
                                    route.timeTemplate = jsonData.optInt("timeTemplate");
                                    selcetRentWayLL.setVisibility(View.GONE);
                                    selcetRentWayLL.setAnimation(moveToViewBottom());
                                    popTopLayout.setVisibility(View.VISIBLE);
                                    popTopLayout.setAnimation(moveToViewLocation());
                                    // The old booking view stops listening before it is replaced,
                                    // so no stale panel keeps reacting to broadcasts.
                                    if (bookedManageView != null) {
                                        bookedManageView.unregisterReceivers();
                                    }
                                    // No car is passed; the panel is built from the fetched Route
                                    // handed to init.
                                    bookedManageView = new BookedManageView(MainActivity.this, bookedRootLL, null);
                                    bookedManageView.init(route);
                                    // 更新预定是否完成标记
                                    isBookedFinish = true;
                                    navi_iv.setVisibility(View.VISIBLE);
                                    // Only a route with state 1 and carState 1 clears the map down
                                    // to that route; in any other state the markers stay.
                                    if (route.state == 1 && route.carState == 1) {
                                        initMapView.clearMap(route);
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

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * 查询是否有长租预约，有则获取信息并显示长租布局
     */
    public void getLongAppointment() {
        if (BaseApp.loginUser != null) {
            final JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
            requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.longAppointment));
            JSONObject p = new JSONObject();
            try {
                p.put("userId", BaseApp.loginUser.userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParams.setBodyContent(p.toString());
            x.http().request(HttpMethod.POST, requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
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
                                    RouteLong route = new RouteLong();
                                    route.id = jsonData.optInt("id");
                                    route.rentLength = jsonData.optInt("rentLength");
                                    route.createDate = jsonData.optString("createDate");
                                    route.beginDate = jsonData.optString("beginDate");
                                    route.cyName = jsonData.optString("cyName");
                                    selcetRentWayLL.setVisibility(View.GONE);
                                    selcetRentWayLL.setAnimation(moveToViewBottom());
                                    longTopLayout.setVisibility(View.VISIBLE);
                                    longTopLayout.setAnimation(moveToViewLocation());
                                    if (longBookedManageView != null) {
                                        longBookedManageView.unregisterReceivers();
                                    }
                                    // Here the community is null and the fetched RouteLong goes to
                                    // init, the reverse of onClusterLongRentItemClick, which
                                    // passes a community and a null route.
                                    longBookedManageView = new LongBookedManageView(MainActivity.this, longBookedRootLL, null);
                                    longBookedManageView.init(route);
                                    // 更新预定是否完成标记
                                    isBookedFinish = true;
                                    navi_iv.setVisibility(View.VISIBLE);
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

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * 设置监听器。
     */
    View.OnClickListener onClickListenernew = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.sliding_item) {
                drawer.openDrawer(Gravity.START);
            } else if (v.getId() == R.id.home_rent_by_day_select) {
                // Switching to daily rent clears the car markers, zooms the map out to level 6,
                // swaps the two tabs' colours and backgrounds, and tells InitMapView the mode is
                // no longer hourly.
                isRentWayDisplay = true;
                initMapView.clearCars();//先清除所有车辆
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(6).build()));
                rentByHourTextView.setTextColor(context.getResources().getColor(R.color.grey));
                rentByHourTextView.setBackgroundResource(R.drawable.selector_rent_way_not);
                rentByDayTextView.setTextColor(context.getResources().getColor(R.color.white));
                rentByDayTextView.setBackgroundResource(R.drawable.selector_rent_way);
                initMapView.isCurrentRentByHour = false;
            } else if (v.getId() == R.id.home_rent_by_hour_select) {
                // Same as the daily branch with the highlighted tab swapped and
                // isCurrentRentByHour set to true.
                isRentWayDisplay = true;
                initMapView.clearCars();//先清除所有车辆
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(6).build()));
                rentByHourTextView.setTextColor(context.getResources().getColor(R.color.white));
                rentByHourTextView.setBackgroundResource(R.drawable.selector_rent_way);
                rentByDayTextView.setTextColor(context.getResources().getColor(R.color.grey));
                rentByDayTextView.setBackgroundResource(R.drawable.selector_rent_way_not);
                initMapView.isCurrentRentByHour = true;
            } else if (v.getId() == R.id.activity_main_select_location_ok_ll) {
                // When the start coordinates still hold the -1 sentinel, the current location from
                // GlobleVar is copied into them.
                if (startLatitude == -1 || stopLongitude == -1) {
                    startLatitude = GlobleVar.latitude;
                    startLongitude = GlobleVar.longitude;
                }
            } else if (v.getId() == R.id.navi_iv) {
                /**********获取目的地************/
                Intent intent = new Intent(MainActivity.this, SearchGuideDestinationActivity.class);
                // Passes the destination InitMapView holds so the search screen can open with it.
                intent.putExtra("dest_poi_info", initMapView.stopPoiInfo);
                MainActivity.this.startActivity(intent);
                /**********获取目的地************/
            } else if (v.getId() == R.id.main_activity_title_charge_search) {
                startActivity(new Intent(MainActivity.this, NearbyElectricizeActivity.class));
            } else if (v.getId() == R.id.map_center_move_to_location_iv) {
                // A latitude or longitude of zero or below is treated as no fix, and the map is
                // not moved.
                if (GlobleVar.longitude > 0 && GlobleVar.latitude > 0) {
                    initMapView.moveMyLocationOverlay(GlobleVar.latitude, GlobleVar.longitude);
                }
            } else if (v.getId() == R.id.dialog_appointment_ok_ll) {

            } else if (v.getId() == R.id.home_problems_and_help_rl) {
                // A new popup is built on every tap and anchored to the drawer layout.
                problemsAndHelpPopwindow = new ProblemsAndHelpPopwindow(MainActivity.this, drawer);
                problemsAndHelpPopwindow.init();
            } else if (v.getId() == R.id.refresh_rl) {
                Animation operatingAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.home_refresh_rotate);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                refresh_iv.startAnimation(operatingAnim);
                // Spins the refresh icon and reloads communities; refreshCommunityOver stops the
                // spin when loading is done.
                initMapView.getAllCommunity();
            } else if (v.getId() == R.id.scan_code_take_car_btn) {
                //检测用户是否已登陆
                if (BaseApp.loginUser != null && BaseApp.loginUser.loginAccount != null && !"".equals(BaseApp.loginUser.loginAccount)) {
                    //申请相机权限后扫码
                    initPermission(Manifest.permission.CAMERA, CAPTURECODE);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * 隐藏布局动画
     *
     * @return
     */
    public static TranslateAnimation moveToViewBottom() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    /**
     * 显示布局动画
     *
     * @return
     */
    public static TranslateAnimation moveToViewLocation() {
        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        mShowAction.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        return mShowAction;
    }

    /**
     * 注册广播接收者
     */
    private void registerReceivers() {

        if (notificationReceiver == null) {

            notificationReceiver = new NotificationReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.ACTION_SHOW_ORDER_REMINDER);
            filter.addAction(Constants.ACTION_USER_LOGOUT);
            filter.addAction(Constants.ACTION_USER_LOGIN);
            filter.addAction(Constants.ACTION_USER_CANCEL_APP);

            registerReceiver(notificationReceiver, filter);

        }
    }

    /**
     * 注销广播接收者
     */
    private void unregisterReceivers() {

        // Skipped when no receiver was ever created, since unregistering one that was never
        // registered throws.
        if (notificationReceiver != null) {
            unregisterReceiver(notificationReceiver);
        }
    }

    @Override
    public void onClusterLongRentItemClick(Community community) {

        selcetRentWayLL.setVisibility(View.GONE);
        selcetRentWayLL.setAnimation(moveToViewBottom());
        longTopLayout.setVisibility(View.VISIBLE);
        longTopLayout.setAnimation(moveToViewLocation());

        if (longBookedManageView != null) {
            longBookedManageView.unregisterReceivers();
        }
        longBookedManageView = new LongBookedManageView(MainActivity.this, longBookedRootLL, community);
        longBookedManageView.init(null);

        isRentWayDisplay = false;
    }

    @Override
    public void OnMapClickListener() {

        // 当没有布局显示时，表明没有可点击的车辆，此时不进行移动操作
        if (!isRentWayDisplay) {
            if (!isBookedFinish) {
                selcetRentWayLL.setVisibility(View.VISIBLE);
                selcetRentWayLL.setAnimation(moveToViewLocation());
                if (initMapView.isCurrentRentByHour) {
                    popTopLayout.setVisibility(View.GONE);
                    popTopLayout.setAnimation(moveToViewBottom());
                } else {
                    longTopLayout.setVisibility(View.GONE);
                    longTopLayout.setAnimation(moveToViewBottom());
                }
            }
            isRentWayDisplay = true;
            mBaiduMap.hideInfoWindow();
        }
    }

    @Override
    public void OnCarClickListener(Car car) {
        isRentWayDisplay = false;
        selcetRentWayLL.setVisibility(View.GONE);
        selcetRentWayLL.setAnimation(moveToViewBottom());
        popTopLayout.setVisibility(View.VISIBLE);
        popTopLayout.setAnimation(moveToViewLocation());

        if (bookedManageView != null) {
            bookedManageView.unregisterReceivers();
        }
        bookedManageView = new BookedManageView(this, bookedRootLL, car);
        bookedManageView.init(null);
    }

    /**
     * 刷新完成
     */
    @Override
    public void refreshCommunityOver() {
        refresh_iv.clearAnimation();
    }

    /**
     * 广播接收者
     */
    private class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Reminders are handled only while the selector is visible, meaning no panel is open.
            // The int extra selects the order type: 1 fetches the hourly order, 2 the long-rent
            // booking, and a missing value reads as -1, which only hides the refresh button.
            if (action.equals(Constants.ACTION_SHOW_ORDER_REMINDER) && selcetRentWayLL.getVisibility() == View.VISIBLE) {
                intent.getStringExtra(Constants.NOTIFICATION_MESSAGE);
                int orderType = intent.getIntExtra(Constants.NOTIFICATION_MESSAGE, -1);
                refresh_rl.setVisibility(View.GONE);
                if (orderType == 1) { //获取时租订单信息
                    getIncompleteOrder();
                } else if (orderType == 2) { //获取长租订单信息
                    getLongAppointment();
                }
            }
            // Logout and app-cancel share one path: reset the screen, let both booking views drop
            // their user state, stop the push service and clear the menu's head image.
            if (action.equals(Constants.ACTION_USER_LOGOUT)
                    || action.equals(Constants.ACTION_USER_CANCEL_APP)) {
                //恢复为租车页面
                cancelAppointment();
                if (bookedManageView != null) {
                    bookedManageView.userLogout();
                }
                if (longBookedManageView != null) {
                    longBookedManageView.userLogout();
                }
                //注销推送服务
                Intent serviceIntent = new Intent(MainActivity.this, NettyPushService.class);
                stopService(serviceIntent);
                menuFragment.clearHeadImage();
            }
            // A fresh login starts the push service here without the host and port check that
            // onCreate makes.
            if (action.equals(Constants.ACTION_USER_LOGIN)) {
                //注册推送服务
                Intent serviceIntent = new Intent(MainActivity.this, NettyPushService.class);
                startService(serviceIntent);
            }
        }
    }

}
