/*
 * Runs the reservation popup for one car. It fills a pre-booking panel and a booked panel, and
 * sends POST requests to reserve, cancel, obtain or seek the car, and to fetch car or route
 * details. init must run before any click, countdown or broadcast, because it looks up the views,
 * registers the obtain-car receiver and attaches the shared click listener. The fields route and
 * car are shared state that init, the request callbacks and the receiver all rewrite. The
 * countdown end, cancel success and several callbacks cast context to MainActivity, so the context
 * passed in must be that activity.
 */
package com.jalnetor.qingcheshulu.modules.home.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.GlobleVar;
import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Car;
import com.jalnetor.qingcheshulu.beans.Route;
import com.jalnetor.qingcheshulu.modules.home.activity.CarApplyActivity;
import com.jalnetor.qingcheshulu.modules.personalinfo.CertificateEditActivity;
import com.jalnetor.qingcheshulu.modules.register.LoginActivity;
import com.jalnetor.qingcheshulu.modules.register.LoginProperty;
import com.jalnetor.qingcheshulu.modules.wallet.activity.Deposit;
import com.jalnetor.qingcheshulu.utils.DateUtil;
import com.jalnetor.qingcheshulu.utils.FormatUtil;
import com.jalnetor.qingcheshulu.utils.http.BaseRequestXutils;
import com.jalnetor.qingcheshulu.utils.http.JsonParams;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.http.XutilsRequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.x;

/**
 * Acts as the countdown's end listener, so when the reservation hold runs out the popup falls back
 * to the pre-booking panel.
 */
public class BookedManageView implements CountdownView.OnCountdownEndListener{
	private View bookedRootView;	
	/**
	 * bookedLL shows car details before a reservation and bookedFinishLL shows them after one. The
	 * state changes in this class usually flip the two together, showing one and hiding the other.
	 */
	LinearLayout bookedFinishLL,bookedLL;	
	/**
	 * Starts as the car chosen by the caller; getCarInfo replaces it with a new Car built from the
	 * server data.
	 */
	private Car car;
	/**
	 * Stays null until a reservation or trip is known. It is set by init, by a successful booked
	 * or userCar response, or by the obtain-car broadcast.
	 */
	Route route;
	CountdownView timeTV;
	/**
	 * Hold length in seconds. The value 10 is used only until booked() overwrites it with the
	 * server's timeTemplate, and the countdown is started with timeTemplate*1000 milliseconds.
	 */
	int timeTemplate = 10;
	private CountDownTimer mTimeCount;
	private Context context;
	/**
	 * Stays null until registerReceivers runs; that null check is what keeps registration to a
	 * single time.
	 */
	private NotificationReceiver notificationReceiver;
	private TextView car_plate_no_tv,car_battery_tv,car_endurance_tv,car_distance_tv,car_unit_price_tv;
	private TextView car_plate_no_booked_finish_tv,car_battery_booked_finish_tv,car_distance_booked_finish_tv;
	
	
	/**
	 * Only stores its arguments. No view is touched until init is called.
	 */
	public BookedManageView(Context context,View bookedRootView,Car car){
		this.context = context;
		this.bookedRootView = bookedRootView;
		this.car = car;		
	}
	
	/**
	 * Chooses the starting panel from route. With no route it shows the passed car's details;
	 * otherwise it restores state from the server according to route.state.
	 */
	public void init(Route route){		
		this.route = route;		
		// Runs before the view lookups. Repeated init calls do not register the receiver again,
		// because the field is checked first.
		registerReceivers();
		bookedLL = (LinearLayout) bookedRootView.findViewById(R.id.pop_booked_layout);
		bookedFinishLL = (LinearLayout) bookedRootView.findViewById(R.id.pop_booked_finish_layout);
		car_plate_no_tv = (TextView) bookedRootView.findViewById(R.id.car_plate_no_tv);
		car_battery_tv = (TextView) bookedRootView.findViewById(R.id.car_battery_tv);
		car_endurance_tv = (TextView) bookedRootView.findViewById(R.id.car_endurance_tv);
		car_distance_tv = (TextView) bookedRootView.findViewById(R.id.car_distance_tv);
		car_unit_price_tv = (TextView) bookedRootView.findViewById(R.id.car_unit_price_tv);
		car_plate_no_booked_finish_tv = (TextView) bookedRootView.findViewById(R.id.car_plate_no_booked_finish_tv);		
		car_battery_booked_finish_tv = (TextView) bookedRootView.findViewById(R.id.car_battery_booked_finish_tv);
		car_distance_booked_finish_tv = (TextView) bookedRootView.findViewById(R.id.car_distance_booked_finish_tv);			
		LinearLayout booked = (LinearLayout) bookedRootView.findViewById(R.id.pop_booked_booked);
		LinearLayout useCar = (LinearLayout) bookedRootView.findViewById(R.id.pop_booked_use_car);
		RelativeLayout search_car = (RelativeLayout)bookedRootView.findViewById(R.id.search_car);
        TextView cancel_booked = (TextView) bookedRootView.findViewById(R.id.cancel_booked);        
        timeTV = (CountdownView) bookedRootView.findViewById(R.id.car_reserve_time);      
        timeTV.setOnCountdownEndListener(this);
        TextView use_car_booked_finish = (TextView) bookedRootView.findViewById(R.id.use_car_booked_finish);
        if(route == null){
        	bookedLL.setVisibility(View.VISIBLE);    
        	LatLng ll1 = new LatLng(GlobleVar.latitude, GlobleVar.longitude);
    		LatLng ll2 = new LatLng(car.lat, car.lng);
    		// DistanceUtil returns meters, so dividing by 1000 gives kilometers: 2350 m becomes
    		// 2.35 before FormatUtil.df formats it.
    		double distance = DistanceUtil.getDistance(ll1, ll2)/1000;         	
        	car_plate_no_tv.setText(car.plateNo);
    		car_battery_tv.setText("电量"+car.battery+"%");
    		car_endurance_tv.setText("可续航"+car.endurance+"km");
    		car_distance_tv.setText(FormatUtil.df.format(distance));
    		car_unit_price_tv.setText(car.feeByMinute+"");
        }else{
        	// States 1 and 2 need the car's details to redraw, since init only received the route.
        	// The car lookup itself decides which panel or view to show.
        	if(route.state == 1 || route.state == 2){
        		if(route.state == 1 && route.carState == 1){
        			// resume the remaining reservation countdown
        			long allTime = DateUtil.stringToLong(route.reserveTime, "yyyy-MM-dd HH:mm:ss");
        			long nowTime = System.currentTimeMillis();
        			// reserveTime is parsed to epoch milliseconds and timeTemplate is in seconds.
        			// For a reservation at 10:00:00 with timeTemplate 900, opened at 10:05:00, the
        			// countdown gets 900000 - 300000 = 600000 ms, which is 10 minutes. If the hold
        			// has already passed, no countdown starts and onEnd is never called.
        			if(nowTime < allTime+route.timeTemplate*1000){
        				timeTV.start(allTime+route.timeTemplate*1000-nowTime);
        			}
        		}        		    		
        		getCarInfo(route.carId);
        	}
        	// For a route in state 3, the route details are fetched and handed to CarApplyActivity
        	// instead of restoring a panel.
        	if(route.state == 3){
        		getRouteInfo(route.id);
        	}        	
        }        
		// One listener serves all five buttons and tells them apart by view id.
		search_car.setOnClickListener(onClickListenernew);
		booked.setOnClickListener(onClickListenernew);
		useCar.setOnClickListener(onClickListenernew);
		cancel_booked.setOnClickListener(onClickListenernew);
		use_car_booked_finish.setOnClickListener(onClickListenernew);
	}
	
	/**
	 * Shows the pre-booking panel again. The route field and any running countdown are left as
	 * they are.
	 */
	public void userLogout(){
		bookedLL.setVisibility(View.VISIBLE);
        bookedFinishLL.setVisibility(View.GONE);
	}
	
	private void registerReceivers() {
	    if (notificationReceiver == null) {
	    	notificationReceiver = new NotificationReceiver();
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(Constants.ACTION_SHOW_OBTAIN_CAR);
	        context.registerReceiver(notificationReceiver, filter); 
	    }
	}
	
	/**
	 * Does something only if a receiver was created. The field keeps its reference after
	 * unregistering.
	 */
	public void unregisterReceivers() {
		if(notificationReceiver != null){
			context.unregisterReceiver(notificationReceiver);  
		}
	}
	
	/**
	 * 预约	 
	 */
	public void booked(){
		// Reads BaseApp.loginUser directly, so a user must be logged in. The click handler checks
		// login, auth and deposit before calling this.
		JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId,BaseApp.loginUser.sign);
		requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.reserve));		
		JSONObject p = new JSONObject();
		try {
			p.put("carId", car.id);	
			p.put("userId", BaseApp.loginUser.userId);
			p.put("source", context.getString(R.string.android));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		requestParams.setBodyContent(p.toString());
		// Shows the loading text "请稍后..." while the request runs; the boolean flags belong to
		// BaseRequestXutils.
		BaseRequestXutils.request(HttpMethod.POST, requestParams,context, true, true,"请稍后...",new XutilsRequestCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				// A null body is handled the same way as a failed connection.
				if(result == null){
					Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
					return;
				}
				JSONObject json = null;
				try {
					json = new JSONObject(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(json != null){
					try {
						String status = json.getString("status");
						String _msg = json.getString("msg");
						// On status 200 a fresh Route holds the new reservation id from "data",
						// and the panels swap. MainActivity is told which car was reserved before
						// the hold countdown starts.
						if(Constants.RESPOND_STATUS_200.equalsIgnoreCase(status)){									
							route = new Route();
							route.id = json.optInt("data");
							// optInt returns 0 when the key is missing, which would start a
							// countdown of 0 ms.
							timeTemplate = json.optInt("timeTemplate");
							bookedLL.setVisibility(View.GONE);
					        bookedFinishLL.setVisibility(View.VISIBLE);
					        ((MainActivity)context).appointmentSuccess(car);
					        // For example, timeTemplate 900 starts a 900000 ms countdown, which is
					        // 15 minutes.
					        timeTV.start(timeTemplate*1000);
						}else{
							// For any other status, the server's msg text is shown.
							Toast.makeText(x.app(), _msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	
	/**
	 * 取消预约	 
	 */
	public void cancelBooked(){
		// Reads route.id, so a reservation must already exist; booked() or init sets route first.
		JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId,BaseApp.loginUser.sign);
		requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.cancelReserve));		
		JSONObject p = new JSONObject();
		try {
			p.put("id", route.id);					
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		requestParams.setBodyContent(p.toString());
		BaseRequestXutils.request(HttpMethod.POST, requestParams,context, true, true,"请稍后...",new XutilsRequestCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				if(result == null){
					Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
					return;
				}										
				JSONObject json = null;
				try {
					json = new JSONObject(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(json != null){
					try {
						String status = json.getString("status");
						String _msg = json.getString("msg");
						// On success it returns to the pre-booking panel and stops the countdown,
						// so the timer no longer runs. MainActivity then drops the appointment.
						if(Constants.RESPOND_STATUS_200.equalsIgnoreCase(status)){									
							bookedLL.setVisibility(View.VISIBLE);
							bookedFinishLL.setVisibility(View.GONE);
							timeTV.stop();
							((MainActivity)context).cancelAppointment();
						}else{
							Toast.makeText(x.app(), _msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * 用车	 
	 */
	private void userCar(){
		// Sends route.id only when a route exists. This lets a car be obtained either straight
		// from the pre-booking panel or after a reservation.
		JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId,BaseApp.loginUser.sign);
		requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.obtainCar));		
		JSONObject p = new JSONObject();
		try {
			if(route != null){
				p.put("id", route.id);	
			}						
			p.put("carId", car.id);	
			p.put("userId", BaseApp.loginUser.userId);
			p.put("source", context.getString(R.string.android));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		requestParams.setBodyContent(p.toString());
		BaseRequestXutils.request(HttpMethod.POST, requestParams,context, true, false,"请稍后...",new XutilsRequestCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				if(result == null){
					Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
					return;
				}										
				JSONObject json = null;
				try {
					json = new JSONObject(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(json != null){
					try {
						String status = json.getString("status");
						String _msg = json.getString("msg");
						// Success only records the route id returned in "data". The switch to the
						// travel view happens when the ACTION_SHOW_OBTAIN_CAR broadcast reaches
						// NotificationReceiver.
						if(Constants.RESPOND_STATUS_200.equalsIgnoreCase(status)){
							// Creates a Route when none exists, so the receiver later finds the id
							// instead of building one from the broadcast.
							if(BookedManageView.this.route == null){
								BookedManageView.this.route = new Route();
							}							
							BookedManageView.this.route.id = json.optInt("data");														
						}else{
							Toast.makeText(x.app(), _msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	
	/**
	 * 根据carId获取车辆信息	 
	 */
	private void getCarInfo(int carId){
		// Unlike the other requests, this one uses unsigned JsonParams and calls x.http() directly
		// with its own callback, so no BaseRequestXutils dialog is shown.
		JsonParams requestParams = new JsonParams();
		requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.getCarInfo));		
		JSONObject p = new JSONObject();
		try {			
			p.put("id", carId);										
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		requestParams.setBodyContent(p.toString());
		x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>(){
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onSuccess(String result) {
				if(result == null){
					Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
					return;
				}										
				JSONObject json = null;
				try {
					json = new JSONObject(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(json != null){
					try {
						String status = json.getString("status");
						String _msg = json.getString("msg");
						if(Constants.RESPOND_STATUS_200.equalsIgnoreCase(status)){		
							JSONObject jsonData = json.getJSONObject("data");	
							double lat = jsonData.optDouble("lat");
							double lng = jsonData.optDouble("lng");
							// Replaces the whole car object, so later userCar and searchCar calls
							// send the id fetched here.
							car  = new Car();
				    		car.lat = lat;
				    		car.lng = lng;
				    		car.id = jsonData.optInt("id");
				    		car.battery = jsonData.optInt("battery");
				    		car.endurance = jsonData.optInt("endurance");
				    		car.communityName = jsonData.optString("communityName");
				    		car.plateNo = jsonData.optString("plateNo");
				    		car.feeByMinute = jsonData.optDouble("feeByMinute");
				    		car.communityName = jsonData.optString("communityName");				    		
				            // Only init calls this, and only with a non-null route, which is why
				            // route can be read here. State 1 shows the booked panel with
				            // distance; if carState is also 2, the travel view opens too. State 2
				            // goes straight to the travel view.
				            if(route.state == 1){
					            LatLng ll1 = new LatLng(GlobleVar.latitude, GlobleVar.longitude);
					    		LatLng ll2 = new LatLng(car.lat, car.lng);
					    		// Converts meters to kilometers the same way as in init.
					    		double distance = DistanceUtil.getDistance(ll1, ll2)/1000; 
					    		bookedLL.setVisibility(View.GONE);
						        bookedFinishLL.setVisibility(View.VISIBLE);
						        car_plate_no_booked_finish_tv.setText(car.plateNo);
			            		car_battery_booked_finish_tv.setText("电量"+car.battery+"%");
			            		car_distance_booked_finish_tv.setText(FormatUtil.df.format(distance));			            		
								if(route.carState == 2){
									((MainActivity)context).displayTravelCarView(route,car);
								}
				            }else if(route.state == 2){
				            	((MainActivity)context).displayTravelCarView(route,car);
				            }
						}else{
							Toast.makeText(x.app(), _msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * 订单	 
	 */
	private void getRouteInfo(int routeId){
		// On success the route is shown in CarApplyActivity and MainActivity drops the
		// appointment.
		JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId,BaseApp.loginUser.sign);
		requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.routeDetail));		
		JSONObject p = new JSONObject();
		try {
			p.put("id", routeId);								
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		requestParams.setBodyContent(p.toString());
		x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if(result == null){
					Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
					return;
				}										
				JSONObject json = null;
				try {
					json = new JSONObject(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(json != null){
					try {
						String status = json.getString("status");
						String _msg = json.getString("msg");
						if(Constants.RESPOND_STATUS_200.equalsIgnoreCase(status)){
							Intent intentSend = new Intent();
							intentSend.setClass(context, CarApplyActivity.class);
							// Passes the whole raw response string, not just its data object, for
							// CarApplyActivity to parse.
							intentSend.putExtra(Constants.NOTIFICATION_MESSAGE, result);
							context.startActivity(intentSend);
							((MainActivity)context).cancelAppointment();
						}else{
							Toast.makeText(x.app(), _msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
				}
				
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinished() {
			}	
		});
	}
	
	
	/**
	 * 寻车	 
	 */
	private void searchCar(){
		// Includes route.id when a route exists, so the request is tied to the current reservation
		// or trip.
		JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId,BaseApp.loginUser.sign);
		requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.seekCar));		
		JSONObject p = new JSONObject();
		try {
			if(route != null){
				p.put("id", route.id);	
			}
			p.put("carId", car.id);	
			p.put("userId", BaseApp.loginUser.userId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		requestParams.setBodyContent(p.toString());
		// Only failures are reported; a status-200 reply does nothing visible.
		x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if(result == null){
					// Every failure path in this method shows "寻车失败" instead of the connection
					// message the other requests use.
					Toast.makeText(x.app(), "寻车失败", Toast.LENGTH_LONG).show();
					return;
				}										
				JSONObject json = null;
				try {
					json = new JSONObject(result);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(json != null){
					try {
						String status = json.getString("status");
						String _msg = json.getString("msg");
						if(!Constants.RESPOND_STATUS_200.equalsIgnoreCase(status)){
							Toast.makeText(x.app(), _msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Toast.makeText(x.app(), "寻车失败", Toast.LENGTH_LONG).show();
				}				
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(x.app(), "寻车失败", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onFinished() {
			}			
		});
	}
	
	/************************************ 通知 *************************************************/
	private class NotificationReceiver extends BroadcastReceiver{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// Reads the response status and route id carried by the broadcast; the id defaults to
	    	// -1 when the extra is missing.
	    	String action = intent.getAction();				
    		String state = intent.getStringExtra(Constants.NOTIFICATION_MESSAGE_RESPOND_STATUS);    		    		
	    	int id = intent.getIntExtra(Constants.NOTIFICATION_MESSAGE, -1);	    	
	    	// Acts only on obtain-car broadcasts whose status equals RESPOND_STATUS_200.
	    	if (action.equals(Constants.ACTION_SHOW_OBTAIN_CAR) && state.equals(Constants.RESPOND_STATUS_200)) {	    		
	    		// When userCar's callback has not yet stored a route, the id from the broadcast is
	    		// used. A negative id shows a failure toast and returns before the dialog is
	    		// dismissed.
	    		if(route == null){
	    			if(id < 0){
	    				Toast.makeText(x.app(), "用车失败", Toast.LENGTH_LONG).show();	
	    				return;
	    			}
	    			route = new Route();
	    			route.id = id;
	    		}		    				    		
	    		// Stops the reservation countdown, so it cannot revert the panel through onEnd
	    		// after the trip has begun.
	    		timeTV.stop();
	    		((MainActivity)context).displayTravelCarView(route,car);		    		
	    		// Closes the BaseRequestXutils request dialog once the car has been obtained.
	    		BaseRequestXutils.dismissDialog();		    	
	    	}
	    }
	}
	
	/**
	 * 车辆预约倒计时结束
	 */
	@Override
	public void onEnd(CountdownView cv) {
		// A timeout only changes the UI and tells MainActivity; no cancel request is sent to the
		// server.
		bookedLL.setVisibility(View.VISIBLE);
		bookedFinishLL.setVisibility(View.GONE);
		((MainActivity)context).cancelAppointment();
	}
	
	/***********************************view Click ******************/
	
	View.OnClickListener onClickListenernew = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// The reserve button passes through checks in order: login, device token, auth status,
			// then deposit. booked() is reached only when every check passes.
			if(v.getId() == R.id.pop_booked_booked){
				if(BaseApp.loginUser == null){
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}else{
					// A logged-in user with a null devicetoken is signed out. The in-memory user
					// and the saved account are cleared, ACTION_USER_LOGOUT is broadcast, and the
					// login screen opens.
					if(BaseApp.loginUser.devicetoken == null){
						BaseApp.loginUser = null;
						LoginProperty.getAppConfig(context).removeLoginAccount(); //删除loginuser
						Intent intentSend = new Intent(Constants.ACTION_USER_LOGOUT);                            
	    				context.sendBroadcast(intentSend);						
						Toast.makeText(x.app(), "您的账号已在其他设备使用，请重新登录", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(context,LoginActivity.class);
						context.startActivity(intent);
						return;
					}
					// authStatus "2" or "-1" opens certificate editing and "0" shows a waiting
					// message. Any other value moves on to the deposit check: for example,
					// authStatus "1" with deposit 0 opens Deposit, and with deposit 1 it reserves.
					if(BaseApp.loginUser.authStatus.equalsIgnoreCase("2") || BaseApp.loginUser.authStatus.equalsIgnoreCase("-1")){
						context.startActivity(new Intent(context,CertificateEditActivity.class));
					}else if(BaseApp.loginUser.authStatus.equalsIgnoreCase("0")){
						Toast.makeText(x.app(), "请耐心等待认证审核", Toast.LENGTH_LONG).show();
					}else{
						if(BaseApp.loginUser.deposit != 1){
							context.startActivity(new Intent(context,Deposit.class));
						}else{
							booked();						
						}
					}
				}
			}else if(v.getId() == R.id.pop_booked_use_car){
				// The use-car button on the pre-booking panel applies the same chain of checks
				// before userCar().
				if(BaseApp.loginUser == null){
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}else{
					if(BaseApp.loginUser.devicetoken == null){
						BaseApp.loginUser = null;
						LoginProperty.getAppConfig(context).removeLoginAccount(); //删除loginuser
						Intent intentSend = new Intent(Constants.ACTION_USER_LOGOUT);                            
	    				context.sendBroadcast(intentSend);						
						Toast.makeText(x.app(), "您的账号已在其他设备使用，请重新登录", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(context,LoginActivity.class);
						context.startActivity(intent);
						return;
					}
					if(BaseApp.loginUser.authStatus.equalsIgnoreCase("2") || BaseApp.loginUser.authStatus.equalsIgnoreCase("-1")){
						context.startActivity(new Intent(context,CertificateEditActivity.class));
					}else if(BaseApp.loginUser.authStatus.equalsIgnoreCase("0")){
						Toast.makeText(x.app(), "请耐心等待认证审核", Toast.LENGTH_LONG).show();
					}else{
						if(BaseApp.loginUser.deposit != 1){
							context.startActivity(new Intent(context,Deposit.class));
						}else{
							userCar();
						}
					}
				}								
			}else if(v.getId() == R.id.search_car){
				// Seeking the car has no login check here; searchCar reads BaseApp.loginUser
				// directly.
				searchCar();
			}else if(v.getId() == R.id.cancel_booked){
		        cancelBooked();	        
			}else if(v.getId() == R.id.use_car_booked_finish){			
				// The booked panel's use-car button calls userCar() without the login, auth and
				// deposit checks the other use-car button applies.
				userCar();
			}
		}
	};
}
