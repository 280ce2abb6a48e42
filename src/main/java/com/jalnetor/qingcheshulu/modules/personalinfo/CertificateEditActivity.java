/*
 * Collects a real name, ID number, licence issue date and two photos, then uploads them in one
 * multipart POST. Tapping a photo area sets read_code to that photo's type and checks storage
 * permission through AndPermission. It then opens the gallery with read_code as the request code,
 * asking for permission first if needed. onActivityResult turns the picked URI into a file path,
 * or a compressed copy, stores it in shenfenPath or jiashiPath and shows it as that area's
 * background. Submit checks all five inputs. On success it saves the entered data with authStatus
 * "0" into BaseApp.loginUser and moves on to CertificateResultActivity.
 */
package com.jalnetor.qingcheshulu.modules.personalinfo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.DialogUtil;
import com.jalnetor.qingcheshulu.utils.ImageUtil;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_certificate_edit)
public class CertificateEditActivity extends BaseActivity {

    @ViewInject(R.id.edit_name)
    private EditText edit_name;
    @ViewInject(R.id.edit_shenfen_number)
    private EditText edit_shenfen_number;
    @ViewInject(R.id.layout_shenfen_pic)
    private RelativeLayout layout_shenfen_pic;
    @ViewInject(R.id.tv_add_shenfen_pic)
    private TextView tv_add_shenfen_pic;
    @ViewInject(R.id.edit_jiashi_date)
    private EditText edit_jiashi_date;
    @ViewInject(R.id.layout_jiashi_pic)
    private RelativeLayout layout_jiashi_pic;
    @ViewInject(R.id.tv_add_jiashi_pic)
    private TextView tv_add_jiashi_pic;
    @ViewInject(R.id.btn_create_certificate)
    private Button btn_create_certificate;

    /**
     * Loading dialog shown during the upload; each upload callback dismisses it.
     */
    private Dialog dialog;

    /**
     * Gallery request codes; onActivityResult treats TYPE_SHENFEN as the ID photo and any other
     * code as the licence photo.
     */
    public static final int TYPE_SHENFEN = 1;
    public static final int TYPE_JIASHI = 3;
    /**
     * An empty path means no photo has been picked yet; submit refuses until both paths are set.
     */
    private String shenfenPath = "";
    private String jiashiPath = "";

    /**
     * Request code of the permission prompt, checked again in the listener.
     */
    private int read_phone_storage = 200;
    /**
     * Which photo the next pick fills. It is kept in a field because the permission callback runs
     * later and still needs it.
     */
    private int read_code = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getResources().getString(R.string.certificate_title));
    }

    @Event({R.id.layout_shenfen_pic, R.id.layout_jiashi_pic, R.id.btn_create_certificate})
    private void clickButtonEdit(View v) {
        switch (v.getId()) {
            case R.id.layout_shenfen_pic: {
                read_code = TYPE_SHENFEN;
                getPicture();
                break;

            }
            case R.id.layout_jiashi_pic: {
                read_code = TYPE_JIASHI;
                getPicture();
                break;

            }
            case R.id.btn_create_certificate: {
                // Checks run in order: name, ID number, date, ID photo, licence photo. The first
                // empty one shows a toast and stops; text made only of spaces counts as filled.
                String name = edit_name.getText().toString();
                String shenfen_number = edit_shenfen_number.getText().toString();
                String jiashi_date = edit_jiashi_date.getText().toString();
                if (name == null || name.length() == 0) {
                    showToast("请输入真实姓名");
                    return;
                }
                if (shenfen_number == null || shenfen_number.length() == 0) {
                    showToast("请填写真实身份证号");
                    return;
                }
                if (jiashi_date == null || jiashi_date.length() == 0) {
                    showToast("请填写驾驶证签发日期");
                    return;
                }
                if (TextUtils.isEmpty(shenfenPath)) {
                    showToast("请上传身份证拍照");
                    return;
                }
                if (TextUtils.isEmpty(jiashiPath)) {
                    showToast("请上传驾驶证拍照");
                    return;
                }
                postUserData(name, shenfen_number, jiashi_date);
                break;
            }
            default:
                break;
        }
    }

    private void postUserData(String userName, String number, String issueDate) {
        // Kept in a field so the async callbacks can dismiss it.
        dialog = DialogUtil.createLoadingDialog(this, "用户认证中...", true);
        dialog.show();
        RequestParams requestParams = new RequestParams();
        requestParams.setUri(RequestPath.getFormUploadPath(RequestPath.userAuthen_user));
        // Multipart, so the two File parameters are sent as file parts next to the text fields.
        requestParams.setMultipart(true);
        requestParams.addBodyParameter("userId", "" + BaseApp.loginUser.userId);
        requestParams.addBodyParameter("userAccount", BaseApp.loginUser.loginAccount);
        requestParams.addBodyParameter("name", userName);
        requestParams.addBodyParameter("idCard", number);
        requestParams.addBodyParameter("issueDate", issueDate);
        // Paths come from earlier picks; submit has already checked that both are non-empty.
        requestParams.addBodyParameter("cardPic", new File(shenfenPath));
        requestParams.addBodyParameter("driverPic", new File(jiashiPath));
        x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // onFinished runs after success, error or cancel too, so dismiss is called twice;
                // Dialog.dismiss does nothing on a dialog already closed.
                dialog.dismiss();
                if (result == null) {
                    showToast("服务器连接失败");
                } else {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                        String status = json.getString("status");
                        String _msg = json.getString("msg");
                        if (Constants.RESPOND_STATUS_200.equals(status)) {
                            showToast("认证成功");
                            // Reads the fields again instead of the method's parameters; they
                            // still match because the form has not changed since submit.
                            BaseApp.loginUser.realName = edit_name.getText().toString();
                            BaseApp.loginUser.idNumber = edit_shenfen_number.getText().toString();
                            BaseApp.loginUser.driversLicenseSignDate = edit_jiashi_date.getText().toString();
                            // Status "0": AuthResultActivity shows any value other than "1" as a
                            // failed check.
                            BaseApp.loginUser.authStatus = "0";
                            try {
                                BaseApp.getDbManager().saveOrUpdate(BaseApp.loginUser);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            Intent toIntent = new Intent(CertificateEditActivity.this, CertificateResultActivity.class);
                            toIntent.putExtra("fromType", 1);
                            startActivity(toIntent);
                            // Finished so Back from the result screen does not return to the
                            // filled form.
                            finish();
                        } else {
                            showToast(_msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("服务器连接失败");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast("服务器连接失败");
                dialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dialog.dismiss();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (not RESULT_OK, or no data) leaves both photos unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // 获取选中图片的路径
            Uri selectImg = data.getData();
            // Asks the media provider for the image's file path.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectImg, filePathColumn, null,
                    null, null);
            // Only the first row is read. A pick returns a single image. A provider with no file path
            // for it (no row, no DATA column or no value) gives the image as a stream, kept as a file.
            boolean hasRow = cursor != null && cursor.moveToFirst();

            // -1 when there is no row or the DATA column is absent, so no path is read.
            int columnIndex = hasRow ? cursor.getColumnIndex(filePathColumn[0]) : -1;
            String imagePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            if (imagePath == null) {
                try {
                    InputStream in = getContentResolver().openInputStream(selectImg);
                    // Decodes the stream and writes a compressed copy under Constants.SDPATH +
                    // "/certificate/", using the returned path.
                    imagePath = ImageUtil.compressImage(BitmapFactory.decodeStream(in), Constants.SDPATH + "/certificate/");
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The request code passed to startActivityForResult decides which slot gets the image.
            if (requestCode == TYPE_SHENFEN) {
                showImage(layout_shenfen_pic, tv_add_shenfen_pic, imagePath);
                shenfenPath = imagePath;
            } else {
                showImage(layout_jiashi_pic, tv_add_jiashi_pic, imagePath);
                jiashiPath = imagePath;
            }
            // The cursor is closed only after the path has been read from it.
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Hides the "add photo" hint and shows the image as the area's background; setBackground needs
     * API 16, older versions use setBackgroundDrawable.
     */
    private void showImage(RelativeLayout layout, TextView textView, String imgPath) {
        textView.setVisibility(View.GONE);

        Drawable drawable = BitmapDrawable.createFromPath(imgPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            layout.setBackground(drawable);

        } else {
            layout.setBackgroundDrawable(drawable);
        }
    }

    private void getPicture() {
        // If permission is already granted the gallery opens at once; otherwise the listener
        // continues after the prompt.
        if (AndPermission.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startPic(read_code);
        } else {
            AndPermission.with(this)
                    .requestCode(read_phone_storage)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .callback(listener)
                    .send();
        }
    }

    private void startPic(int requestType) {
        // ACTION_PICK on external images; the choice comes back to onActivityResult with
        // requestType as its request code.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestType);
    }

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            // Only the storage request opens the gallery, using the read_code saved before the
            // prompt.
            if (requestCode == read_phone_storage) {
                startPic(read_code);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // A plain denial does nothing; only a permanent denial shows the dialog that leads to
            // system settings.
            if (AndPermission.hasAlwaysDeniedPermission(CertificateEditActivity.this, deniedPermissions)) {
                AndPermission.defaultSettingDialog(CertificateEditActivity.this, read_phone_storage)
                        .show();
            }
        }
    };

}
