/*
 * Drives an in-trip car panel inside a supplied root view, showing plate, battery and range, with
 * a door lock/unlock toggle and a return-car button. init finds the views, sets the panel from the
 * route's state and registers a receiver for five push actions. The lock, unlock and return
 * requests act only on failure. On success the screen changes later through broadcasts: they flip
 * the door label and isCarLocked, refresh trip figures and the car position, show the stop
 * controls, or open the settlement screen. route and car are shared with the receiver, which
 * overwrites route.id and the coordinates that retCar sends.
 */
package com.jalnetor.qingcheshulu.modules.home.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Car;
import com.jalnetor.qingcheshulu.beans.Route;
import com.jalnetor.qingcheshulu.modules.home.activity.CarApplyActivity;
import com.jalnetor.qingcheshulu.utils.http.BaseRequestXutils;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.http.XutilsRequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.x;

public class TravelCarManageView {

    private Context context;
    private View travelCarRootView;
    /**
     * Visible only while the trip is stopped; a running broadcast hides it and a stop broadcast
     * for the same route shows it again.
     */
    LinearLayout  carDealLL;
    private TextView open_or_close_car,car_plate_no_tv;
    private TextView travel_car_battery_tv ,travel_car_endurance_tv;
    private TextView travel_car_distance_tv, travel_car_consuming_tv, travel_car_fee_tv;
    private Button over_tarvel_bt;

    /**
     * Chooses the next door request: true sends unlock, false sends lock. Set from route.doorState
     * in init and from lock/unlock broadcasts, never from an HTTP reply.
     */
    private boolean isCarLocked = false;
    /**
     * Final references whose fields still change: the receiver writes route.id, car.lat and
     * car.lng.
     */
    private final Route route;
    private final Car car;

    NotificationReceiver notificationReceiver;

    /**
     * Dispatches by view id; taps on any other view sharing this listener do nothing.
     */
    View.OnClickListener onClickListenernew = new View.OnClickListener() {
        public void onClick(View view) {
            if (view.getId() == R.id.over_tarvel_bt) {
                retCar();
            }else if (view.getId() == R.id.open_or_close_car) {
                unlockOrLock();
            }
        }
    };

    public TravelCarManageView(Context context, View travelCarRootView, Route route,Car car) {
        this.context = context;
        this.travelCarRootView = travelCarRootView;
        this.route = route;
        this.car = car;
    }

    /**
     * Must run before any request or broadcast, since it fills the view fields they use; car must
     * already carry plateNo, battery and endurance.
     */
    public void init() {
        travel_car_battery_tv = (TextView) travelCarRootView.findViewById(R.id.travel_car_battery_tv);
        travel_car_endurance_tv = (TextView) travelCarRootView.findViewById(R.id.travel_car_endurance_tv);
        travel_car_distance_tv = (TextView)travelCarRootView.findViewById(R.id.travel_car_distance_tv);
        travel_car_consuming_tv = (TextView)travelCarRootView.findViewById(R.id.travel_car_consuming_tv);
        travel_car_fee_tv = (TextView)travelCarRootView.findViewById(R.id.travel_car_fee_tv);
        car_plate_no_tv = (TextView)travelCarRootView.findViewById(R.id.car_plate_no_tv);
        
        car_plate_no_tv.setText(car.plateNo);
        // For example, battery 80 and endurance 120 show as 电量80% and 可续航120km.
        travel_car_battery_tv.setText("电量"+ car.battery + "%");
        travel_car_endurance_tv.setText("可续航" + car.endurance + "km");

        over_tarvel_bt = (Button) travelCarRootView.findViewById(R.id.over_tarvel_bt);
        over_tarvel_bt.setOnClickListener(onClickListenernew);


        LinearLayout fragment_open_or_lock_car = (LinearLayout) travelCarRootView.findViewById(R.id.fragment_open_or_lock_car);
        carDealLL = (LinearLayout) travelCarRootView.findViewById(R.id.travel_car_deal_ll);
        open_or_close_car = (TextView)travelCarRootView.findViewById(R.id.open_or_close_car);
        
        open_or_close_car.setOnClickListener(onClickListenernew);
        fragment_open_or_lock_car.setOnClickListener(onClickListenernew);
        
        // While travelling, the deal panel follows carStopState, and the door label names what a
        // tap will do: locked doors show 立即用车 and send unlock, unlocked doors show 车门锁定 and send
        // lock.
        if (route.state == Route.ROUTE_STATE_TRAVEL) {
        	if (route.carStopState == Route.CAR_STOP_STATE_STOP) {
        		carDealLL.setVisibility(View.VISIBLE);
			}else {
				carDealLL.setVisibility(View.GONE);
			}
        	
        	if (route.doorState == Route.DOOR_STATE_LOCK) {//锁定
        		isCarLocked = true;
				open_or_close_car.setText("立即用车");
			}
        	// Any other doorState leaves isCarLocked false and keeps the layout's own label.
        	if (route.doorState == Route.DOOR_STATE_NO_LOCK) {
        		isCarLocked = false;
				open_or_close_car.setText("车门锁定");
			}
		}
        


        // A route that is only booked hides the deal panel; states matched by neither check keep
        // the layout's visibility.
        if (route.state == Route.ROUTE_STATE_BOOKED && route.carState == Route.CAR_STATE_BOOKED) {
			carDealLL.setVisibility(View.GONE);
		}

        registerReceivers();
    }
   

    /**
     * Registers at most one receiver while the field is set; from API 33 the flagged overload with
     * RECEIVER_NOT_EXPORTED limits delivery to this app's broadcasts.
     */
    private void registerReceivers() {
        if (notificationReceiver == null) {
            notificationReceiver = new NotificationReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.ACTION_SHOW_CAR_RUNNING);
            filter.addAction(Constants.ACTION_SHOW_CAR_STOP);
            filter.addAction(Constants.ACTION_SHOW_SETTLEMENT_LOCK);
            filter.addAction(Constants.ACTION_SHOW_UNLOCK_CAR);
            filter.addAction(Constants.ACTION_SHOW_LOCK_CAR);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(notificationReceiver, filter);
            }
        }
    }

    public void unregisterReceivers() {
        // Unregisters only when a receiver was created.
        if (notificationReceiver != null) {
            context.unregisterReceiver(notificationReceiver);
        }
    }
   

    /**开启锁定**/
    public void unlockOrLock() {
        // Sends unlock when isCarLocked is true and lock otherwise, with the route id, user id and
        // car id in the body.
        JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
        if (isCarLocked) {
            requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.unlock));
        }else {
            requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.lock));
        }
        JSONObject p = new JSONObject();
        try {
            p.put("id", route.id);
            p.put("userId",BaseApp.loginUser.userId);
            p.put("carId", car.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestParams.setBodyContent(p.toString());
        BaseRequestXutils.request(HttpMethod.POST,requestParams,context,true,false, "请稍后...", new XutilsRequestCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                }else {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (json != null) {
                        try {
                            String status = json.getString("status");
                            String _msg = json.getString("msg");
                            // Status 200 does nothing here: the label, isCarLocked and
                            // dismissDialog wait for the matching lock or unlock broadcast. Other
                            // statuses show msg and close the dialog.
                            if (Constants.RESPOND_STATUS_200.equals(status)) {
                            }else {
                                Toast.makeText(x.app(), _msg, Toast.LENGTH_LONG).show();
                                BaseRequestXutils.dismissDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }



    /**还车**/
    public void retCar() {
        // Posts the route, user and car ids plus the car's last coordinates, which running
        // broadcasts keep current; without such a broadcast they are the values the Car arrived
        // with.
        JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
        requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.retCar));
        JSONObject p = new JSONObject();
        try {
            p.put("id", route.id);
            p.put("userId",BaseApp.loginUser.userId);
            p.put("carId", car.id);
            p.put("lat", car.lat);
            p.put("lng", car.lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestParams.setBodyContent(p.toString());
        BaseRequestXutils.request(HttpMethod.POST,requestParams,context,true,false, "请稍后...", new XutilsRequestCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                if (result == null) {
                    // A null result is reported as a failed return and closes the dialog.
                    Toast.makeText(x.app(), "还车失败", Toast.LENGTH_LONG).show();
                    BaseRequestXutils.dismissDialog();
                }else {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (json != null) {
                        try {
                            String status = json.getString("status");
                            String _msg = json.getString("msg");
                            // Success is left to the settlement broadcast, which closes the dialog
                            // and opens CarApplyActivity; other statuses show msg.
                            if (Constants.RESPOND_STATUS_200.equals(status)) {

                            }else {
                                Toast.makeText(x.app(), _msg, Toast.LENGTH_LONG).show();
                                BaseRequestXutils.dismissDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                        BaseRequestXutils.dismissDialog();
                    }
                }
            }
        });
    }

    private class NotificationReceiver extends BroadcastReceiver {

        // 接收推送的信息，并且解析信息
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read for every action but used only by the running and settlement actions, where the
            // extra is a JSON string. The other three put an int route id under the same key, so
            // getStringExtra yields null for them.
            String message = intent.getStringExtra(Constants.NOTIFICATION_MESSAGE);

            // Parses data, taking route.id from the push (0 if absent, via optInt) and storing
            // lat/lng on car for retCar. A missing battery, endurance, distance, consuming, fee,
            // lat or lng throws and skips the rest, though route.id has already been overwritten
            // by then.
            if (action.equals(Constants.ACTION_SHOW_CAR_RUNNING)) {
                JSONObject json;
                try {
                    json = new JSONObject(message);
                    JSONObject jsonData = json.getJSONObject("data");
                    route.id = jsonData.optInt("id");
                    String battery = jsonData.getString("battery");
                    String endurance = jsonData.getString("endurance");
                    String distance = jsonData.getString("distance");
                    String consuming = jsonData.getString("consuming");
                    String fee = jsonData.getString("fee");
                    double lat = jsonData.getDouble("lat");
                    double lng = jsonData.getDouble("lng");
                    car.lat = lat;
                    car.lng = lng;
                    // For example, a distance of "3.2" shows as 已行驶3.2公里; fee is shown unchanged.
                    travel_car_battery_tv.setText("电量" + battery + "%");
                    travel_car_endurance_tv.setText("可续航" + endurance + "km");
                    travel_car_distance_tv.setText("已行驶" + distance + "公里");
                    travel_car_consuming_tv.setText("耗时" + consuming);
                    travel_car_fee_tv.setText(fee);

                    // A running car hides the deal panel.
                    if (carDealLL.getVisibility() == View.VISIBLE){
                        carDealLL.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            if (action.equals(Constants.ACTION_SHOW_CAR_STOP)) {
            	
            	// Only a stop for this route shows the deal panel; -1 stands for a missing id.
            	int id = intent.getIntExtra(Constants.NOTIFICATION_MESSAGE, -1);
            	if (route.id == id) {
            		if (carDealLL.getVisibility() == View.GONE) {
             		   carDealLL.setVisibility(View.VISIBLE);
             	   }
				}
                
            }
            // Settlement is handled without an id check: the dialog closes, MainActivity cancels
            // the appointment and CarApplyActivity opens with the raw JSON message.
            if (action.equals(Constants.ACTION_SHOW_SETTLEMENT_LOCK)) {
                BaseRequestXutils.dismissDialog();
                ((MainActivity)context).cancelAppointment();
                Intent intentActivity = new Intent();
                intentActivity.setClass(context, CarApplyActivity.class);
                intentActivity.putExtra(Constants.NOTIFICATION_MESSAGE, message);
                context.startActivity(intentActivity);
            }

            if (action.equals(Constants.ACTION_SHOW_UNLOCK_CAR)) {
              int id = intent.getIntExtra(Constants.NOTIFICATION_MESSAGE, -1);
              // An unlock for this route sets the label to 车门锁定 and isCarLocked to false, so the
              // next tap sends lock.
              if (route.id == id) {
            	  open_or_close_car.setText("车门锁定");
            	  isCarLocked = false;
            	  BaseRequestXutils.dismissDialog();
			}
            	
            }
            
            if (action.equals(Constants.ACTION_SHOW_LOCK_CAR)) {
            	int id = intent.getIntExtra(Constants.NOTIFICATION_MESSAGE, -1);
                // A lock does the reverse: label 立即用车, isCarLocked true, so the next tap sends
                // unlock.
                if (route.id == id) {
              	  open_or_close_car.setText("立即用车");
              	  isCarLocked = true;
              	  BaseRequestXutils.dismissDialog();
  			}
            	
            }

        }
    }



}
