/*
 * Manages a long-term rental booking panel for one community, swapping a booking layout and a
 * booked-summary layout inside a supplied root view. init must run first: it finds the views,
 * fills the layout that matches the route, wires the clicks and registers a receiver. A successful
 * cancel request, or a car-obtained broadcast for the same route id, restores the booking layout.
 * Either one also has MainActivity cancel the appointment and unregisters the receiver.
 */
package com.jalnetor.qingcheshulu.modules.home.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.GlobleVar;
import com.jalnetor.qingcheshulu.MainActivity;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Community;
import com.jalnetor.qingcheshulu.beans.RouteLong;
import com.jalnetor.qingcheshulu.modules.home.activity.LongRentEnterActivity;
import com.jalnetor.qingcheshulu.modules.personalinfo.CertificateEditActivity;
import com.jalnetor.qingcheshulu.modules.register.LoginActivity;
import com.jalnetor.qingcheshulu.modules.register.LoginProperty;
import com.jalnetor.qingcheshulu.modules.wallet.activity.Deposit;
import com.jalnetor.qingcheshulu.utils.FormatUtil;
import com.jalnetor.qingcheshulu.utils.http.BaseRequestXutils;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.http.XutilsRequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.x;

public class LongBookedManageView {

	/**
	 * Cast to Activity and to MainActivity below, so it must be a MainActivity.
	 */
	private Context context;
	private View bookedRootView;

	LinearLayout bookedLL, bookedFinishLL;
	private TextView community_name_tv, distance_tv,community_name_booked_finish_tv;
	private TextView take_car_time_tv, rent_car_length_tv;
	NotificationReceiver notificationReceiver;
	private final Community community;
	/**
	 * Null until something is booked; disPlayFinish creates one so its id can be matched and
	 * cancelled.
	 */
	private RouteLong routeLong;

	View.OnClickListener onClickListenernew = new View.OnClickListener() {
		public void onClick(View view) {
			// The first failing check wins: no user opens login, a missing device token forces a
			// logout, authStatus "2" or "-1" opens certification, and "0" shows a wait toast. A
			// deposit other than 1 opens the deposit screen; otherwise the rental entry screen
			// opens.
			if (view.getId() == R.id.long_booked_booked) {
				if (BaseApp.loginUser == null) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else if (BaseApp.loginUser.devicetoken == null) {
					BaseApp.loginUser = null;
					LoginProperty.getAppConfig(context).removeLoginAccount();
					Intent intentSend = new Intent(
							Constants.ACTION_USER_LOGOUT);
					context.sendBroadcast(intentSend);
					Toast.makeText(x.app(), "您的账号已在其他设备使用，请重新登录",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else if (BaseApp.loginUser.authStatus
						.equalsIgnoreCase("2")
						|| BaseApp.loginUser.authStatus
								.equalsIgnoreCase("-1")) {
					// authStatus must be non-null here, as equalsIgnoreCase is called on it.
					context.startActivity(new Intent(context,
							CertificateEditActivity.class));
				} else if (BaseApp.loginUser.authStatus
						.equalsIgnoreCase("0")) {
					Toast.makeText(x.app(), "请耐心等待认证审核",
							Toast.LENGTH_LONG).show();
				} else {
					if (BaseApp.loginUser.deposit != 1) {
						context.startActivity(new Intent(context,
								Deposit.class));
					} else {
						Intent intent = new Intent(context,
								LongRentEnterActivity.class);
						// The result returns to the host under
						// MainActivity.LONG_RENT_BOOKED_ENTER.
						intent.putExtra("community", community);
						((Activity)context).startActivityForResult(intent, MainActivity.LONG_RENT_BOOKED_ENTER);
					}
				}

			} else if (view.getId() == R.id.long_cancel_booked) {
				cancelBooked();
			}
		}
	};

	public LongBookedManageView(Context context, View bookedRootView,
			final Community community) {
		this.context = context;
		this.bookedRootView = bookedRootView;
		this.community = community;
	}

	
	/**
	 * Fills the view fields that userLogout, disPlayFinish and cancelBooked rely on.
	 */
	public void init(RouteLong routeLong) {
		this.routeLong = routeLong;
		
		bookedLL = (LinearLayout) bookedRootView
				.findViewById(R.id.long_booked_layout);
        bookedFinishLL = (LinearLayout) bookedRootView
				.findViewById(R.id.long_booked_finish_layout);
		

		community_name_tv = (TextView) bookedRootView
				.findViewById(R.id.community_name_tv);
		distance_tv = (TextView) bookedRootView
				.findViewById(R.id.distance_tv);
		community_name_booked_finish_tv = (TextView) bookedRootView
				.findViewById(R.id.community_name_booked_finish_tv);
		take_car_time_tv = (TextView) bookedRootView
				.findViewById(R.id.take_car_time_tv);
		rent_car_length_tv = (TextView) bookedRootView
				.findViewById(R.id.rent_car_length_tv);

		// Without a route, the booking layout shows the community and its distance from the last
		// known user position.
		if (routeLong == null) {
			bookedLL.setVisibility(View.VISIBLE);
			community_name_tv.setText(community.name);
			LatLng userPosition = new LatLng(GlobleVar.latitude, GlobleVar.longitude);
			LatLng communityPosition = community.getPosition();
			// DistanceUtil returns metres, so 2350 m becomes 2.35 km before FormatUtil.df formats
			// it.
			double distance = DistanceUtil.getDistance(userPosition, communityPosition) / 1000;
			distance_tv.setText(FormatUtil.df.format(distance));
		} else {
			// routeLong is already set, so disPlayFinish reuses it; a rentLength of 6 shows as
			// 6个月.
			disPlayFinish(routeLong.id);
			community_name_booked_finish_tv.setText(routeLong.cyName);
			take_car_time_tv.setText(routeLong.beginDate);
			rent_car_length_tv.setText(routeLong.rentLength + "个月");
		}



		LinearLayout booked = (LinearLayout) bookedRootView.findViewById(R.id.long_booked_booked);
		TextView cancel_booked = (TextView) bookedRootView.findViewById(R.id.long_cancel_booked);

		booked.setOnClickListener(onClickListenernew);
		cancel_booked.setOnClickListener(onClickListenernew);


	    // Does nothing if disPlayFinish already registered, since the field is checked first.
	    registerReceivers();
	}

	/**
	 * Leaves routeLong and the receiver in place.
	 */
	public void userLogout(){
		bookedLL.setVisibility(View.VISIBLE);
        bookedFinishLL.setVisibility(View.GONE);
	}

	private class NotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// -1 when the extra is absent.
			final int routeId = intent.getIntExtra(Constants.NOTIFICATION_MESSAGE, -1);
			if (action.equals(Constants.ACTION_SHOW_CAR_OBTAIN)) {
				// Other route ids are ignored; unregistering inside onReceive is permitted.
				if (routeLong != null && routeLong.id == routeId) {
					bookedLL.setVisibility(View.VISIBLE);
					bookedFinishLL.setVisibility(View.GONE);
					((MainActivity) context).cancelAppointment();
					unregisterReceivers();
				}
			}

		}
	}

	/**
	 * Keeps at most one receiver per object; on API 33+ RECEIVER_NOT_EXPORTED keeps out broadcasts
	 * from other apps.
	 */
	private void registerReceivers() {
		if (notificationReceiver == null) {
			notificationReceiver = new NotificationReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Constants.ACTION_SHOW_CAR_OBTAIN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(notificationReceiver, filter);
			}
		}
	}

	public void unregisterReceivers() {
		// Nulling the field avoids a second unregister, which Android rejects, and allows
		// registering again.
		if (notificationReceiver != null) {
			context.unregisterReceiver(notificationReceiver);
			notificationReceiver = null;
		}
	}
    /**
     * Creates an empty RouteLong if needed so broadcasts and cancelBooked have an id to match.
     */
    public void disPlayFinish(int routeLongId){
		bookedLL.setVisibility(View.GONE);
		bookedFinishLL.setVisibility(View.VISIBLE);
		if (routeLong == null) {
			routeLong = new RouteLong();
		}
		routeLong.id = routeLongId;
		registerReceivers();

	}


	/**
	 * Needs a signed-in user and a non-null routeLong; the body is just the id, e.g. {"id":42}.
	 */
	public void cancelBooked() {
		JsonSignParams requestParams = new JsonSignParams(
				BaseApp.loginUser.userId, BaseApp.loginUser.sign);
		requestParams
				.setUri(RequestPath
						.getRequestPostPath(RequestPath.cancelReserveCar));
		JSONObject p = new JSONObject();
		try {
			p.put("id", routeLong.id);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		requestParams.setBodyContent(p.toString());
		BaseRequestXutils.request(HttpMethod.POST, requestParams, context,
				true, true, "请稍后...", new XutilsRequestCallBack<String>() {

					@Override
					public void onSuccess(String result) {
						// Null results and unparsable JSON both show a connection-failure toast.
						if (result == null) {
							Toast.makeText(x.app(), "服务器连接失败",
									Toast.LENGTH_LONG).show();
						} else {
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
									// Non-200 statuses show the server's msg; a missing status or
									// msg is only logged.
									if (Constants.RESPOND_STATUS_200.equals(status)) {
										bookedLL.setVisibility(View.VISIBLE);
										bookedFinishLL.setVisibility(View.GONE);
										((MainActivity) context).cancelAppointment();
										unregisterReceivers();
									} else {
										Toast.makeText(x.app(), _msg,
												Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(x.app(), "服务器连接失败",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});

	}

}
