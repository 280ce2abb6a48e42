/*
 * Builds a list of vehicle-condition entries, each holding a selected tag, text and photo paths.
 * CarCommentAdapter renders mListData and changes it by position through the
 * CommentDataChageOnclick callbacks. The footer appends blank entries. Photos go through camera
 * and storage permission checks before MyCameraActiity opens, and the returned path joins the
 * entry at photoEntryPosition. With type 0, submit validates every entry, stores the list through
 * PreferHelper under "key_comment_first" and returns result 4. Any other type returns result 5
 * without validating or saving.
 */
package com.jalnetor.qingcheshulu.modules.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.CarComment;
import com.jalnetor.qingcheshulu.beans.Comment;
import com.jalnetor.qingcheshulu.modules.home.adapter.CarCommentAdapter;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.PreferHelper;
import com.jalnetor.qingcheshulu.utils.camera.MyCameraActiity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_car_comment)
public class CarCommentActivity extends BaseActivity implements CarCommentAdapter.CommentDataChageOnclick {
    /**
     * Intent extra key for the mode; a missing extra gives 0.
     */
    public static final String INP_CAR_COMMENT_TYPE = "CAR_COMMENT_TYPE";
    public static final String KIND = "comment";
    /**
     * Request code for MyCameraActiity, used both by takePhoto and after the storage grant.
     */
    public static final int TAKE_PHOTO_CODE = 17;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE2 = 2;


    @ViewInject(R.id.common_title_back_imv)
    protected ImageView mback;
    @ViewInject(R.id.lv_comment)
    private ListView lv_comment;

    private CarCommentAdapter commentAdapter;

    @ViewInject(R.id.submit_btn_comment)
    private Button submit_btn_comment;

    private int comment_type = 0;

    /**
     * Starts with one blank entry; deleteItemOnClick refuses index 0, so deletions never empty the
     * list.
     */
    private List<CarComment> mListData = new ArrayList<>();

    /**
     * Remembered across permission dialogs and the camera round trip so that onActivityResult adds
     * the photo to the right entry.
     */
    private int photoEntryPosition = 0;
    private Bitmap mbitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData();
        setCommonTitle(getString(R.string.title_activity_car_comment));
        initAdapter();
    }

    private void initIntentData() {
        comment_type = getIntent().getIntExtra(INP_CAR_COMMENT_TYPE, 0);
    }


    private void initAdapter() {
        commentAdapter = new CarCommentAdapter(this, this);
        lv_comment.setAdapter(commentAdapter);
        addFooterView();
        // Seeds the first blank entry so the list is never shown empty.
        mListData.add(new CarComment());
        commentAdapter.setGroup(mListData);
    }

    private void addFooterView() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.car_comment_footer, null);
        LinearLayout mAddLl = (LinearLayout) footerView.findViewById(R.id.ll_add_item);
        mAddLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same list object is handed to the adapter again after each append.
                mListData.add(new CarComment());
                commentAdapter.setGroup(mListData);
            }
        });
        lv_comment.addFooterView(footerView);
    }

    @Event({R.id.submit_btn_comment
    })
    private void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.submit_btn_comment:
                if (comment_type == 0) { //提交车子情况
                    submitData(comment_type);
                } else {
                    Intent intent = new Intent();
                    setResult(5, intent);
                    finish();
                }
                break;
            default:
                break;
        }

    }

    private void submitData(int comment_type) {
        // Checks stop at the first invalid entry. The message counts from 1, so a missing tag at
        // index 1 reads "请选择第2个的车子情况". Photos are not required.
        for (int i = 0; i < mListData.size(); i++) {
            CarComment mCarComment = mListData.get(i);
            // Type 0 maps to 1 and any other value to 2. It is set before validation, so entries
            // checked before a failure keep the new type.
            mCarComment.setType(comment_type == 0 ? 1 : 2);
            // A negative value means no tag is selected; tagOnClick stores -1 on deselect.
            if (mCarComment.getTagSlect() < 0) {
                Toast.makeText(this, "请选择第" + (i + 1) + "个的车子情况", Toast.LENGTH_LONG).show();
                return;
            }

            // Both a null and an empty text fail this check.
            if (TextUtils.isEmpty(mCarComment.getComment())) {
                Toast.makeText(this, "请输入车子情况内容", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // The entries are copied into a new Comment and stored in preferences under the key for
        // this mode.
        Comment mComment = new Comment();
        if (comment_type == 0) {
            mComment.getFirstComment().addAll(mListData);
            PreferHelper.getInstance().putBean("key_comment_first", mComment);
        } else {
            mComment.getLatsComment().addAll(mListData);
            PreferHelper.getInstance().putBean("key_comment_last", mComment);
        }

        Intent intent = new Intent();
        // Result code 4 marks a saved first comment to the caller; the other mode returns 5.
        setResult(4, intent);
        finish();

    }

    @Override
    public void deleteItemOnClick(int position) {
        // Index 0 is protected. Removing by int index shifts later entries down by one, so the
        // adapter is rebound to renumber them.
        if (position == 0)
            Toast.makeText(this, "第一个不能删除", Toast.LENGTH_SHORT).show();
        else {
            mListData.remove(position);
            commentAdapter.setGroup(mListData);
        }
    }

    @Override
    public void deleteImageOnClick(int position, int imgPosition) {
        // Removes the photo path at imgPosition from that entry's list only.
        mListData.get(position).getListUrl().remove(imgPosition);
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void photoOnClick(int position) {
        photoEntryPosition = position;
        // Permissions are checked in a fixed order. Camera is requested with code 1 and storage
        // with code 2; only when both are granted does the camera screen open.
        if (ContextCompat.checkSelfPermission(CarCommentActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(CarCommentActivity.this, new String[]{android.Manifest.permission.CAMERA}, 1);
        } else if (ContextCompat.checkSelfPermission(CarCommentActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(CarCommentActivity.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        } else {
            takePhoto(CarCommentActivity.this, TAKE_PHOTO_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1://相机权限
                // grantResults can be empty when the request is interrupted, hence the length
                // check. The tap is taken again, so storage is asked next when it is missing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Rerunning the tap after a camera grant asks for storage next when it is
                    // missing.
                    photoOnClick(photoEntryPosition);
                } else {
                    //你未授权，将拍照不了
                    Toast.makeText(this, "你未授权，将拍照不了", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2://读写权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 进入camera  页面
                    Intent intent = new Intent(CarCommentActivity.this, MyCameraActiity.class);
                    // Opens the same camera screen as takePhoto with the same request code; camera
                    // permission was already granted to reach this request.
                    startActivityForResult(intent, TAKE_PHOTO_CODE);
                } else {
                    //你未授权，将提交不了图片
                    Toast.makeText(this, "你未授权，将提交不了图片", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * The cast requires an Activity context; this class always passes itself.
     */
    public void takePhoto(Context context, int requestCode) {
        Intent intent = new Intent(CarCommentActivity.this, MyCameraActiity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    @Override
    public void tagOnClick(int position, int tagIndex, boolean isSelelct) {
        // Only one tag per entry is kept: selecting stores its index, and deselecting stores -1,
        // which submitData rejects.
        if (isSelelct)
            mListData.get(position).setTagSlect(tagIndex);
        else mListData.get(position).setTagSlect(-1);
    }


    @Override
    public void editChageOnClick(String data, int position) {
        // Called on each text change, so the entry always holds the latest text.
        mListData.get(position).setComment(data);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == TAKE_PHOTO_CODE)) {
            // MyCameraActiity returns the file path under "uri"; a missing or empty path is
            // ignored.
            String filePath = data.getStringExtra("uri");
            // 把拍照得到的图片路径加入当前条目
            if (!TextUtils.isEmpty(filePath)) {
                mListData.get(photoEntryPosition).getListUrl().add(filePath);
                commentAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
