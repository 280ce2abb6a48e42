/*
 * Read-only version of the car comment rows, built from a Comment whose first and last comment
 * lists are joined into one list in the constructor. getView reuses the editable row layout but
 * hides the photo, divider, delete and tag editor views, shows the selected tag as text and
 * disables the comment field. A section title appears on the first row of each of the two parts.
 * Each row's images go into a nested ListView whose height is fitted to its content.
 */
package com.jalnetor.qingcheshulu.modules.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.CarComment;
import com.jalnetor.qingcheshulu.beans.Comment;
import com.jalnetor.qingcheshulu.utils.tagview.Tag;
import com.jalnetor.qingcheshulu.utils.tagview.TagView;

import java.util.ArrayList;
import java.util.List;

public class CarCommentShowAdapter extends BaseAdapter {

    private List<CarComment> tagData = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private Comment mComment;


    public CarCommentShowAdapter(Context context, Comment comment){
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mComment = comment;
        // First comments come before last ones, so positions below getFirstComment().size() belong
        // to the first section and the rest to the second.
        tagData.addAll(comment.getFirstComment());
        tagData.addAll(comment.getLatsComment());
    }

    @Override
    public int getCount() {
        return tagData.size();
    }
    @Override
    public CarComment getItem(int position) {
        return tagData.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder ;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.car_comment_head, null);
            holder.tv_pre_title = (TextView) convertView.findViewById(R.id.tv_pre_title);
            holder.car_comment_delete_tv = (ImageView) convertView.findViewById(R.id.car_comment_delete_tv);
            holder.car_list_comment_tag_tv = (TagView) convertView.findViewById(R.id.car_list_comment_tag_tv);
            holder.car_comment_tag_tv = (TextView) convertView.findViewById(R.id.car_comment_tag_tv);
            holder.car_commnet_content_edt = (EditText) convertView.findViewById(R.id.car_commnet_content_edt);
            holder.car_comment_photo_tv = (TextView) convertView.findViewById(R.id.car_comment_photo_tv);
            holder.divide_line = convertView.findViewById(R.id.divide_line);
            holder.car_ll_pre = (ListView) convertView.findViewById(R.id.car_ll_pre);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // These views are set on every bind, so each row, new or recycled, comes out in the same
        // read-only form.
        holder.car_comment_photo_tv.setVisibility(View.GONE);
        holder.divide_line.setVisibility(View.GONE);
        holder.car_comment_delete_tv.setVisibility(View.GONE);
        CarComment mCarComment = tagData.get(position);
        holder.car_list_comment_tag_tv.setVisibility(View.GONE);
        holder.car_comment_tag_tv.setVisibility(View.VISIBLE);
        // Shows only the text of the tag at index getTagSlect() in the row's tag list.
        holder.car_comment_tag_tv.setText(mCarComment.getmListTag().get(mCarComment.getTagSlect()).text);
        holder.car_commnet_content_edt.setEnabled(false);
        holder.car_commnet_content_edt.setText(tagData.get(position).getComment());

        // With 2 first and 3 last comments, titles show at position 0 (first-section string) and
        // position 2 (last-section string). If the first list is empty, both tests match position
        // 0 and the ternary picks the last-section title.
        if(position == 0 || position == mComment.getFirstComment().size()){
            holder.tv_pre_title.setVisibility(View.VISIBLE);
            holder.tv_pre_title.setText(position < mComment.getFirstComment().size() ?mContext.getString(R.string.activity_car_comment_pre_str):mContext.getString(R.string.activity_car_comment_last_str));
        }else{
            holder.tv_pre_title.setVisibility(View.GONE);
        }
        initSwipListView(holder.car_ll_pre,position);
        return convertView;
    }

    class ViewHolder{
        ImageView car_comment_delete_tv;
        TagView car_list_comment_tag_tv;
        TextView car_comment_tag_tv;
        EditText car_commnet_content_edt;
        TextView car_comment_photo_tv;
        View divide_line;
        ListView car_ll_pre;
        TextView tv_pre_title;
    }

    private void initSwipListView(ListView swipListView,final int position) {
        //初始化ListView
        final ImageAdapter mImageAdapter = new ImageAdapter(mContext, getItem(position).getListUrl(),position,null);
        swipListView.setAdapter(mImageAdapter);
        setInsertLvHeight(swipListView, mImageAdapter);
    }

    /**
     * Same height fitting as the editable adapter: total of the measured row heights plus dividers
     * between rows, or 0 for no images.
     */
    private void setInsertLvHeight(ListView mlistview, ImageAdapter mAdapter){
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
        /* listAdapter.getCount()返回数据项的数目 */
            View listItem = mAdapter.getView(i, null, mlistview);
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = mlistview.getLayoutParams();
        params.height = totalHeight + (mlistview.getDividerHeight() * Math.max(mAdapter.getCount() - 1, 0));
        mlistview.setLayoutParams(params);

    }

}
