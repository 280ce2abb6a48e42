/*
 * Backs the record list with its own row list. It inflates item_illegalrecord, caches the
 * looked-up views in a ViewHolder stored as the view's tag, and forwards taps on each row's
 * trip-detail view to the listener given at construction. The row count comes from mList, which
 * setDatas refills.
 */
package com.jalnetor.qingcheshulu.modules.illegalrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.Trip;

import java.util.ArrayList;
import java.util.List;

/**
 * 违章记录
 */
public class IllegalRecordAdapter extends BaseAdapter {

    private Context mContext;

    private List<Trip> mList;

    private TripDetailClickListener mclick;

    /**
     * mList starts empty, so getCount is 0 until setDatas is called; the listener is shared by
     * every row.
     */
    public IllegalRecordAdapter(Context context,TripDetailClickListener tripDetailClickListener) {
        mList = new ArrayList<>();
        mContext = context;
        mclick = tripDetailClickListener;
    }

    /**
     * Replaces the rows with the given list (the caller passes all its rows). A null or empty
     * list leaves no rows and still triggers a redraw.
     */
    public void setDatas(List<Trip> list) {
        // Clear-then-addAll copies the caller's elements, so later changes to the caller's list do
        // not reach the rows until the next setDatas.
        mList.clear();
        if (null != list && list.size() > 0) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder = null;
        // A view is inflated only when none is recycled; a recycled view brings its holder back
        // through its tag.
        if(convertView==null){
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_illegalrecord, null);
            viewholder.time =(TextView)convertView.findViewById(R.id.illegal_time_tv);
            viewholder.carNumber =(TextView)convertView.findViewById(R.id.car_number_tv);
            viewholder.flag =(TextView)convertView.findViewById(R.id.illegal_flag_tv);
            viewholder.illegalContent =(TextView)convertView.findViewById(R.id.illegal_content_tv);
            viewholder.illegalMoney =(TextView)convertView.findViewById(R.id.illegal_money_tv);
            viewholder.illegalScore =(TextView)convertView.findViewById(R.id.illegal_score_tv);
            viewholder.address =(TextView)convertView.findViewById(R.id.illegal_address_tv);
            viewholder.tripDetail =(TextView)convertView.findViewById(R.id.trip_detail_tv);
            convertView.setTag(viewholder);
        }else{
            viewholder = (ViewHolder)convertView.getTag();
        }
        // The click listener is set on every bind, so a recycled row never keeps an older one;
        // every row calls the same tripDetailClick with no position.
        viewholder.tripDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mclick.tripDetailClick();
            }
        });
        return convertView;
    }

    /**
     * Implemented by the hosting activity to learn that a row's detail view was tapped.
     */
    public static interface TripDetailClickListener {
        void tripDetailClick();
    }


    /**
     * Holds the row's views so findViewById runs once per inflated view, not on every bind.
     */
    static class ViewHolder{
        TextView time;
        TextView carNumber;
        TextView flag; //标记
        TextView illegalContent;
        TextView illegalMoney;
        TextView illegalScore;
        TextView address;
        TextView tripDetail;
    }
}
