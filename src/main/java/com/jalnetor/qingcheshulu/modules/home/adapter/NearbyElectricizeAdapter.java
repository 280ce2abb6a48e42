/*
 * Lists points of interest from a Baidu map search, each row showing name, address and a distance
 * from the current position kept in GlobleVar. The adapter holds the caller's list itself, not a
 * copy, so setDatas and both addInfos overloads edit that shared list in place and then ask the
 * view to redraw.
 */
package com.jalnetor.qingcheshulu.modules.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.jalnetor.qingcheshulu.GlobleVar;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.home.callback.BasePoisearchBack;

import java.util.ArrayList;
import java.util.List;

public class NearbyElectricizeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    List<PoiInfo> data = new ArrayList<PoiInfo>();


    public NearbyElectricizeAdapter(Context context, List<PoiInfo> data) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // No copy is made: edits here change the caller's list, and the caller's edits show here
        // after the next redraw.
        this.data = data;
    }

    public List<PoiInfo> getData() {
        return data;
    }

    public void setDatas(List<PoiInfo> datas) {
        data.clear();
        data.addAll(datas);
        notifyDataSetChanged();
    }
    /**
     * Despite its name this replaces every entry, so afterwards the list holds exactly the one
     * given item.
     */
    public void addInfos(PoiInfo info) {
        data.clear();
        data.add(info);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current entries without removing any.
     */
    public void addInfos(List<PoiInfo> datas) {
        data.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public PoiInfo getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ElecHandler cityHandler;
        if (convertView == null) {
            cityHandler = new ElecHandler();
            convertView = inflater.inflate(R.layout.item_nearby_electricize, null);
            cityHandler.layout_bottom_content = (RelativeLayout) convertView.findViewById(R.id.layout_bottom_content);
            cityHandler.tv_elec_address = (TextView) convertView.findViewById(R.id.tv_elec_address);
            cityHandler.tv_elec_name = (TextView) convertView.findViewById(R.id.tv_elec_name);
            cityHandler.tv_elec_kolometer = (TextView) convertView.findViewById(R.id.tv_elec_kolometer);
            cityHandler.layout_goto_navi = (LinearLayout) convertView.findViewById(R.id.layout_goto_navi);
            convertView.setTag(cityHandler);
        } else {
            cityHandler = (ElecHandler) convertView.getTag();
        }

        PoiInfo info = data.get(position);

        cityHandler.layout_bottom_content.setVisibility(View.VISIBLE);
        cityHandler.tv_elec_name.setText(info.name);
        cityHandler.tv_elec_address.setText(info.address);
        // Kept when the point has no location or the distance helper returns null.
        String distance = "未知";
        // The helper is called twice with the stored current latitude and longitude, once to test
        // for null and once to keep its text.
        if(info.location!=null&&BasePoisearchBack.getTwoPointDistance(GlobleVar.latitude,GlobleVar.longitude,info.location.latitude,info.location.longitude)!=null){
            distance = BasePoisearchBack.getTwoPointDistance(GlobleVar.latitude,GlobleVar.longitude,info.location.latitude,info.location.longitude);
        }
        cityHandler.tv_elec_kolometer.setText(distance);

        return convertView;
    }

    /**
     * Caches the row's child views, found once at inflation and stored in the view tag, so later
     * binds skip findViewById.
     */
    class ElecHandler {

        public RelativeLayout layout_bottom_content;
        public TextView tv_elec_address;
        public TextView tv_elec_name;
        public TextView tv_elec_kolometer;
        public LinearLayout layout_goto_navi;

    }
}
