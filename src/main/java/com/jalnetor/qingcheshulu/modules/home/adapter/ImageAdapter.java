/*
 * Shows a row for each local image file path, with an optional delete button, on behalf of one
 * item in an outer list whose position is fixed at construction. The constructor copies the given
 * paths, so later changes to the caller's list do not show here. getView reuses child views cached
 * in the row's tag, decodes each path from disk through getLoacalBitmap, and wires the delete
 * button to report the outer position and the row position through DeleteOnClick.
 */
package com.jalnetor.qingcheshulu.modules.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.utils.ScreenUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

public class ImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    List<String> data = new ArrayList<String>();
    /**
     * Index of the owning outer item, passed back as the first argument of every delete callback.
     */
    private int mPosition;
    /**
     * Null makes rows read-only, since getView then hides the delete button.
     */
    DeleteOnClick mDeleteOnClick;
    ImageOptions imageOptions;

    public ImageAdapter(Context mContext, List<String> list, int mposition, DeleteOnClick mDeleteOnClick) {
        inflater = LayoutInflater.from(mContext);
        this.context = mContext;
        mPosition = mposition;

        this.mDeleteOnClick = mDeleteOnClick;
        data.addAll(list);

        imageOptions = new ImageOptions.Builder()
                .setSize(ScreenUtil.dip2px(mContext, 120), ScreenUtil.dip2px(mContext, 120))
                .setRadius(ScreenUtil.dip2px(mContext, 5))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public String getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHodler mViewHodler;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_imageview, null);
            mViewHodler = new ViewHodler();
            mViewHodler.imageView = (ImageView) convertView.findViewById(R.id.comment_image);
            mViewHodler.imgDelete = (ImageView) convertView.findViewById(R.id.imag_delete);
            convertView.setTag(mViewHodler);

        } else {
            mViewHodler = (ViewHodler) convertView.getTag();
        }

        // An empty or null path shows the launcher drawable instead of opening a file.
        if (TextUtils.isEmpty(data.get(position))) {
            mViewHodler.imageView.setImageResource(R.drawable.ic_launcher);
        } else {
            // A missing or undecodable file gives null, and the view is then left with no image.
            Bitmap bitmap = getLoacalBitmap(data.get(position));
            mViewHodler.imageView.setImageBitmap(bitmap);
        }

        // Set on every bind because a recycled row keeps the state its previous item left.
        mViewHodler.imgDelete.setVisibility(mDeleteOnClick == null ? View.GONE : View.VISIBLE);
        // The captured position is this row's, so with outer position 2, tapping the button on row
        // 1 calls onClickDelete(2, 1).
        mViewHodler.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDeleteOnClick.onClickDelete(mPosition, position);
            }
        });
        return convertView;
    }

    private class ViewHodler {
        public ImageView imageView;
        public ImageView imgDelete;
    }

    /**
     * 加载本地图片
     */
    public static Bitmap getLoacalBitmap(String url) {
        // Opens the path as a plain file and decodes it in one pass; the finally block closes the
        // stream whatever decoding did, and a missing file is only logged before null is returned.
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bitmap;
    }
    public interface DeleteOnClick {
        void onClickDelete(int position,int childPosition);
    }
}
