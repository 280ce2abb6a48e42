/*
 * Shows address search results from a map search as rows of name and detail address, where the
 * showLocalData flag fixed at construction switches to a compact name-only style. The list passed
 * in is kept without copying, so setDatas and the addInfos overloads edit the caller's list in
 * place before each redraw.
 */
package com.jalnetor.qingcheshulu.modules.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.jalnetor.qingcheshulu.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAddrAdapter extends BaseAdapter {

    private boolean showLocalData;
    private LayoutInflater inflater;
    private Context context;

    List<PoiInfo> data = new ArrayList<PoiInfo>();


    /**
     * No copy is made, so this adapter and the caller share one list.
     */
    public SearchAddrAdapter(Context context, List<PoiInfo> data, boolean showLocalData) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
        this.showLocalData = showLocalData;
    }

    public List<PoiInfo> getData() {
        return data;
    }

    public void setDatas(List<PoiInfo> datas) {
        data.clear();
        data.addAll(datas);
        notifyDataSetChanged();
    }

    public void addInfos(List<PoiInfo> datas) {
        data.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Drops the last entry and puts the given one at the top, so the count stays the same; for [A,
     * B, C] adding D gives [D, A, B]. The list must hold at least one item, since remove(size - 1)
     * on an empty list throws IndexOutOfBoundsException.
     */
    public void addInfos(PoiInfo info) {
        data.remove(data.size()-1);
        data.add(0,info);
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
        CityHandler cityHandler;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_search_addr, null);
            cityHandler = new CityHandler();
            cityHandler.view_line = convertView.findViewById(R.id.view_line);
            cityHandler.item_search_addr_name = (TextView) convertView.findViewById(R.id.item_search_addr_name);
            cityHandler.tv_detail_addr = (TextView) convertView.findViewById(R.id.tv_detail_addr);
            convertView.setTag(cityHandler);
        } else {
            cityHandler = (CityHandler) convertView.getTag();
        }

        PoiInfo info = data.get(position);
        // Visibility is set in both branches so a recycled row never keeps the other mode's state;
        // the detail text is still filled in even when hidden.
        if(showLocalData){
            cityHandler.view_line.setVisibility(View.GONE);
            cityHandler.tv_detail_addr.setVisibility(View.GONE);
        }else {
            cityHandler.view_line.setVisibility(View.VISIBLE);
            cityHandler.tv_detail_addr.setVisibility(View.VISIBLE);
        }
        cityHandler.item_search_addr_name.setText(info.name);
        cityHandler.tv_detail_addr.setText(info.address);

        return convertView;
    }

    private class CityHandler {
        public View view_line;
        public TextView item_search_addr_name;
        public TextView tv_detail_addr;
    }
}
