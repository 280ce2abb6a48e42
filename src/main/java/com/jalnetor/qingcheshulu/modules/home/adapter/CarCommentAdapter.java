/*
 * Editable list of car comment entries, each row holding tags, a comment field, a photo button, a
 * delete button and a nested ListView of images. setGroup copies the beans into tagData, and
 * getView binds each row and its listeners again on every call. Apart from tag selection flags,
 * which are flipped on the beans directly, no edit is applied here. Text changes, tag clicks,
 * photo and delete taps, and image deletes from ImageAdapter via onClickDelete all go out through
 * CommentDataChageOnclick with the row position, plus the tag or image position where relevant.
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
import com.jalnetor.qingcheshulu.utils.tagview.OnTagClickListener;
import com.jalnetor.qingcheshulu.utils.tagview.Tag;
import com.jalnetor.qingcheshulu.utils.tagview.TagView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CarCommentAdapter extends BaseAdapter implements ImageAdapter.DeleteOnClick{

    private List<CarComment> tagData = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private CommentDataChageOnclick mCommentDataChageOnclick;

    public interface CommentDataChageOnclick{
        void editChageOnClick(String str,int position);
        void tagOnClick(int posstion,int qstion,boolean click);
        void photoOnClick(int posstion);
        void deleteItemOnClick(int posstion);
        void deleteImageOnClick(int posstion,int qstion);
    }
    public CarCommentAdapter(Context context,CommentDataChageOnclick mCommentDataChageOnclick){
        this.mCommentDataChageOnclick = mCommentDataChageOnclick;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }
    /**
     * A null or empty list leaves the current rows in place, so this cannot empty the adapter, but
     * it still refreshes the list.
     */
    public void setGroup(List<CarComment> answers){
        if (answers != null && answers.size() > 0) {
            tagData.clear();
            this.tagData.addAll(answers);
        }
        notifyDataSetChanged();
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
            convertView = mLayoutInflater.inflate(R.layout.car_comment_head, null);;
            holder.car_comment_delete_tv = (ImageView) convertView.findViewById(R.id.car_comment_delete_tv);
            holder.car_list_comment_tag_tv = (TagView) convertView.findViewById(R.id.car_list_comment_tag_tv);
            holder.car_commnet_content_edt = (EditText) convertView.findViewById(R.id.car_commnet_content_edt);
            holder.car_comment_photo_tv = (TextView) convertView.findViewById(R.id.car_comment_photo_tv);
            holder.car_ll_pre = (ListView) convertView.findViewById(R.id.car_ll_pre);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // A row without tags gets one placeholder tag with empty text, replacing a recycled row's
        // tags and tag listener.
        if(tagData.get(position).getmListTag().isEmpty() || tagData.get(position).getmListTag().size() == 0){
            holder.car_list_comment_tag_tv.setTags(Collections.singletonList(new Tag("")));
            holder.car_list_comment_tag_tv.setOnTagClickListener(null);
        }else{
            // A lone tag is forced selected on the bean itself, so it always shows and its click
            // cannot clear it.
            if(tagData.get(position).getmListTag().size() == 1){
                tagData.get(position).getmListTag().get(0).selected = true;
            }
            // Only selected tags are shown; with none selected the full list is shown. Example:
            // tags A, B, C with B selected shows only B; tapping B clears it and the refresh shows
            // all three.
            List<Tag> mData = new ArrayList<>();
            mData.clear();
            for (Tag tag:tagData.get(position).getmListTag()){
                if(tag.selected){
                    mData.add(tag);
                }
            }
            if(mData.size()>0){
                holder.car_list_comment_tag_tv.setTags(mData);
            }else{
                holder.car_list_comment_tag_tv.setTags(tagData.get(position).getmListTag());
            }
            // Toggles the flag on the bean and refreshes, so the row switches between the full and
            // the selected-only view. A lone tag stays selected, as the binding above keeps it. The
            // new state is then reported.
            holder.car_list_comment_tag_tv.setOnTagClickListener(new OnTagClickListener() {
                @Override
                public void onTagClick(Tag tag, int qstion,String praise) {
                    if(tag.selected && tagData.get(position).getmListTag().size() > 1){
                        tag.selected = false;
                    }else{
                        tag.selected = true;
                    }
                    notifyDataSetChanged();
                    mCommentDataChageOnclick.tagOnClick(position,qstion,tag.selected);
                }
            });
        }

        // Listeners are set again on every bind because rows are recycled, and each click
        // listener captures the current position.
        holder.car_comment_delete_tv.setOnClickListener(new ViewOnClick(position));
        holder.car_comment_photo_tv.setOnClickListener(new ViewOnClick(position));
        final EditText dataEdt = holder.car_commnet_content_edt;
        final CarComment entry = tagData.get(position);
        dataEdt.setText(entry.getComment());
        // Text is reported only when the field loses focus, not on every keystroke, at the
        // entry's position then; an entry deleted meanwhile is skipped.
        holder.car_commnet_content_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && tagData.indexOf(entry) >= 0){
                    mCommentDataChageOnclick.editChageOnClick(dataEdt.getText().toString(),tagData.indexOf(entry));
                }
            }
        });


        // A new ImageAdapter is built on every bind, carrying the row position and this adapter as
        // its delete callback.
        initSwipListView(holder.car_ll_pre,position);
        return convertView;
    }

    class ViewHolder{
        ImageView car_comment_delete_tv;
        TagView car_list_comment_tag_tv;
        EditText car_commnet_content_edt;
        TextView car_comment_photo_tv;
        ListView car_ll_pre;
    }

    /**
     * One class serves both buttons and chooses the callback by the id of the view that was
     * clicked.
     */
    class ViewOnClick implements View.OnClickListener{
        private int posstion;
        public ViewOnClick(int posstion){
            this.posstion = posstion;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.car_comment_delete_tv:
                    mCommentDataChageOnclick.deleteItemOnClick(posstion);
                    break;
                case R.id.car_comment_photo_tv:
                    mCommentDataChageOnclick.photoOnClick(posstion);
                    break;
            }
        }
    }

    private void initSwipListView(ListView swipListView,final int position) {
        //初始化ListView
        final ImageAdapter mImageAdapter = new ImageAdapter(mContext, getItem(position).getListUrl(),position,this);
        swipListView.setAdapter(mImageAdapter);
        setInsertLvHeight(swipListView, mImageAdapter);
    }

    @Override
    public void onClickDelete(int posstion, int childPosition) {
        mCommentDataChageOnclick.deleteImageOnClick(posstion, childPosition);
    }

    /**
     * Sums the measured height of every image row plus a divider between each pair and sets that
     * as the ListView's height, so the whole nested list is laid out inside the outer row.
     * Example: 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px; no rows give 0.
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
