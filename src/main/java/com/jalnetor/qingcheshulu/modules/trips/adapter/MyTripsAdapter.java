/*
 * Binds a list of short trip records to list rows, showing start time, plate number, fee, distance
 * and time taken. New rows are inflated once and their five text views cached in a tag-stored
 * holder, which recycled rows reuse. The list is held by reference, so changes by the owner show
 * only after notifyDataSetChanged.
 */
package com.jalnetor.qingcheshulu.modules.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Route;

import java.util.List;

public class MyTripsAdapter extends BaseAdapter {

	private final List<Route> shortRouteList;
	private Context mContext;

	public MyTripsAdapter(Context context,
			List<Route> shortRouteList) {
		this.mContext = context;
		this.shortRouteList = shortRouteList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is drawn and getItem is never reached.
		return shortRouteList == null ? 0 : shortRouteList.size();
	}

	@Override
	public Route getItem(int position) {
		return shortRouteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0; listeners must identify a trip by its position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row pays for inflation and view lookups; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_trips, null);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time_tv);
			viewHolder.carNumber = (TextView) convertView.findViewById(R.id.car_number_tv);
			viewHolder.cost = (TextView) convertView.findViewById(R.id.car_money_tv);
			viewHolder.distanceAndTime = (TextView) convertView.findViewById(R.id.distance_tv);
			viewHolder.consuming_tv = (TextView) convertView.findViewById(R.id.consuming_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Route route = getItem(position);
		viewHolder.time.setText(route.beginDate);
		viewHolder.carNumber.setText(route.plateNo);
		// Fee and distance get unit text around them, so a fee of 12 shows as "12元" and a distance
		// of 8 as "行驶8公里".
		viewHolder.cost.setText(route.fee+"元");
		viewHolder.distanceAndTime.setText("行驶"+route.distance+"公里");
		// The time taken is appended as it comes, with no unit added here.
		viewHolder.consuming_tv.setText("耗时"+route.consuming);

		return convertView;
	}

	static class ViewHolder {
		TextView time;
		TextView carNumber;
		TextView cost;
		TextView distanceAndTime;
		TextView consuming_tv;
	}
}
