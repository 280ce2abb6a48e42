/*
 * Binds a list of long-term rental records to list rows, one row per record, showing the creation
 * date, community name, rent length in months and start date. The list is held by reference, so
 * rows reflect changes the owner makes to it once notifyDataSetChanged is called. getView reuses
 * rows by caching their text views in a holder stored as the row's tag.
 */
package com.jalnetor.qingcheshulu.modules.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.RouteLong;

import java.util.List;

public class LongTripsAdapter extends BaseAdapter {

    /**
     * Kept as the caller's own list instance, so additions and removals made elsewhere become
     * visible after the adapter is notified.
     */
    private final List<RouteLong> longRouteList;
    private Context mContext;

    public LongTripsAdapter(Context context,
                            List<RouteLong> longRouteList) {
        this.mContext = context;
        this.longRouteList = longRouteList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never asks for an item from it.
        return longRouteList == null ? 0 : longRouteList.size();
    }

    @Override
    public RouteLong getItem(int position) {
        return longRouteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the id handed to item listeners carries nothing; callers must
        // work from the position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is available for reuse: a new one is inflated, its views
        // are looked up once and kept in the tag, and a recycled row takes that holder back
        // instead of searching again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_long_trips, null);
            viewHolder.create_time_tv = (TextView) convertView.findViewById(R.id.create_time_tv);
            viewHolder.community_name_tv = (TextView) convertView.findViewById(R.id.community_name_tv);
            viewHolder.rentLength_tv = (TextView) convertView.findViewById(R.id.rentLength_tv);
            viewHolder.take_car_time_tv = (TextView) convertView.findViewById(R.id.take_car_time_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RouteLong routeLong = getItem(position);
        viewHolder.create_time_tv.setText(routeLong.createDate);
        viewHolder.community_name_tv.setText(routeLong.cyName);
        // The month count gets a unit suffix, so a rentLength of 6 is shown as "6个月".
        viewHolder.rentLength_tv.setText(routeLong.rentLength+"个月");
        viewHolder.take_car_time_tv.setText(routeLong.beginDate);

        return convertView;
    }

    static class ViewHolder {
        TextView create_time_tv;
        TextView community_name_tv;
        TextView rentLength_tv;
        TextView take_car_time_tv;
    }
}
