/*
 * Shows and edits the logged-in user's profile. On creation it fetches the profile from the server
 * into BaseApp.loginUser and the local database, and each onResume and each successful fetch
 * copies loginUser's fields into the text views and binds the head image URL. Row clicks open
 * bottom popups that dim the window: a two-item sex wheel, a year/month/day birthday wheel whose
 * day range onChanged rebuilds, and a choice between the gallery and MyCameraActiity for a new
 * head image. Picked images return through onActivityResult, are compressed to a file under
 * Constants.SDPATH and uploaded by upLoadHeadImage, which then removes that URL from the image
 * caches and binds it again.
 */
package com.jalnetor.qingcheshulu.modules.personalinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.ImageUtil;
import com.jalnetor.qingcheshulu.utils.camera.MyCameraActiity;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.view.HeadCircleImageView;
import com.jalnetor.qingcheshulu.utils.widget.ArrayWheelAdapter;
import com.jalnetor.qingcheshulu.utils.widget.NumericWheelAdapter;
import com.jalnetor.qingcheshulu.utils.widget.OnWheelChangedListener;
import com.jalnetor.qingcheshulu.utils.widget.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.cache.DiskCacheFile;
import org.xutils.cache.LruDiskCache;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_edit_personal_info)
public class EditPersonalInfoActivity extends BaseActivity implements OnWheelChangedListener {
    private static final String IMAGE_FILE_NAME = "head_image.jpg";
    private static final int PHOTO_REQUEST_CUT = 0;
    private static final int CODE_GALLERY_REQUEST = 160;
    private static final int CODE_RESULT_REQUEST = 162;
    private static int output_X = 600;
    private static int output_Y = 600;

    @ViewInject(R.id.people_info_im)
    private HeadCircleImageView headImage;

    @ViewInject(R.id.people_account_tv)
    private TextView account;

    @ViewInject(R.id.people_nick_name_tv)
    private TextView people_nick_name_tv;

    @ViewInject(R.id.people_sex_tv)
    private TextView sex;

    @ViewInject(R.id.people_birthday_tv)
    private TextView people_birthday_tv;

    @ViewInject(R.id.people_address_tv)
    private TextView people_address_tv;

    @ViewInject(R.id.common_cancel_tv)
    private TextView cancel;

    @ViewInject(R.id.common_title_title)
    private TextView title;

    @ViewInject(R.id.tv_reg_right)
    private TextView complete;


    @ViewInject(R.id.people_edit_info_layout)
    private LinearLayout popupLayout;

    /**
     * 所需要的调用系统相机或者相册的请求码
     */
    private final int PICTURES = 1;
    /**
     * CAMERA is the request code for MyCameraActiity. PICTURES above and ITEM_FROM_PICTURE below
     * are both 1. A gallery pick started with ITEM_FROM_PICTURE is handled in onActivityResult's
     * PICTURES case, so the two values must stay equal.
     */
    private final int CAMERA = 2;
    // 调用手机相册的请求码
    public final int ITEM_FROM_PICTURE = 1;

    /**
     * cropRawPhoto sets this to the file the crop activity writes, and the CODE_RESULT_REQUEST
     * case reads it back. It stays null until cropRawPhoto has run in this instance.
     */
    Uri uritempFile;
    /**
     * Built once in onCreate with action Constants.ACTION_SET_HEAD_IMAGE. It is sent when the
     * complete button is pressed and after a cropped image is saved.
     */
    Intent broadIntent;

    /**
     * Kept in a field so upLoadHeadImage's callbacks, which run after the method returns, can
     * dismiss it. Each upload replaces it with a new dialog.
     */
    public ProgressDialog mProgress;
    /********************************************
     * ///定义wheel需要参数的
     ********************************************/
    //定义wheel
    WheelView yearView, monthView, dayView;
    /**
     * These wheel fields are reassigned to the views of whichever popup was opened last. Each
     * popup inflates a fresh layout and looks them up again.
     */
    WheelView sexView;

    /**
     * 年、月、日滑轮的适配器
     */
    NumericWheelAdapter monthAdapter;
    NumericWheelAdapter yearAdapter;
    NumericWheelAdapter dayAdapter;

    /**
     * //定义日期
     */
    Date date;

    /**
     * 定义字符串数组用来储存 -- 男 -- 女
     */
    ArrayWheelAdapter sexAdapter;

    /**
     * Formats the chosen birthday for display; for example, 5 March 2000 becomes 2000-03-05.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * broadIntent is built before any click can send it. The profile fetch is asynchronous, so
     * onResume first shows the locally held loginUser, and the response later refreshes the views
     * through initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(getText(R.string.personal_info));
        broadIntent = new Intent();
        broadIntent.setAction(Constants.ACTION_SET_HEAD_IMAGE);
        getPersonInfoFromService();
    }

    @Override
    protected void onResume() {
        // Runs on first show and whenever the activity comes back from another screen, such as the
        // nickname editor, the gallery or the camera. Each time, it re-reads BaseApp.loginUser.
        super.onResume();
        initData();
    }

    /**
     * Copies the in-memory BaseApp.loginUser into the views. A null field leaves that view's
     * current text untouched. After a server fetch, missing fields hold empty strings rather than
     * null, so those fields do clear their views.
     */
    public void initData() {

        if (BaseApp.loginUser != null) {
            // The head image URL is a GET to getUsersFileById with the user's id and fileType 4.
            // upLoadHeadImage builds the same URL so it can evict exactly this cache entry.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", BaseApp.loginUser.userId);
            map.put("fileType", 4);
            String url = RequestPath.getRequestGetPath(RequestPath.getUsersFileById, map);

            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.mipmap.ic_user_default)
                    .setFailureDrawableId(R.mipmap.ic_user_default)
                    .build();
            // While the image loads, and if loading fails, the view shows ic_user_default.
            x.image().bind(headImage, url, imageOptions);
        }

        if (BaseApp.loginUser != null && BaseApp.loginUser.loginAccount != null)
            account.setText(BaseApp.loginUser.loginAccount);
        if (BaseApp.loginUser != null && BaseApp.loginUser.nickName != null)
            people_nick_name_tv.setText(BaseApp.loginUser.nickName);
        if (BaseApp.loginUser != null && BaseApp.loginUser.sex != null)
            sex.setText(BaseApp.loginUser.sex);
        if (BaseApp.loginUser != null && BaseApp.loginUser.birthday != null)
            people_birthday_tv.setText(BaseApp.loginUser.birthday);
        if (BaseApp.loginUser != null && BaseApp.loginUser.address != null)
            people_address_tv.setText(BaseApp.loginUser.address);
    }

    /**
     * Posts a JSON body holding only userId, using the signed params built from userId and sign.
     * Reads wait at most 5000 ms. Nothing happens when no user is logged in.
     */
    public void getPersonInfoFromService(){
        if (BaseApp.loginUser !=null){
            JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId,BaseApp.loginUser.sign);
            requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.getUserInfo));
            requestParams.setReadTimeout(5000);
            JSONObject p = new JSONObject();
            try {
                p.put("userId",BaseApp.loginUser.userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParams.setBodyContent(p.toString());

            x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // A null body is handled like a connection error.
                    if (result == null){
                        showToast("服务器连接失败");
                        return;
                    }
                    // A body that is not valid JSON leaves json null and ends in the same toast as
                    // a network error.
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (json!=null){
                        try {
                            // getString and getJSONObject throw when status, msg or data is
                            // missing. The exception is caught below and only printed, so such a
                            // reply updates nothing and shows no toast; this includes a non-200
                            // reply that has no data object.
                            String status = json.getString("status");
                            String _msg = json.getString("msg");
                            JSONObject jsonData = json.getJSONObject("data");
                            if (Constants.RESPOND_STATUS_200.equals(status)){
                                // optString returns an empty string for a missing key, so absent
                                // fields overwrite loginUser with empty strings, not null.
                                BaseApp.loginUser.loginAccount = jsonData.optString("loginAccount");
                                BaseApp.loginUser.nickName = jsonData.optString("nickName");
                                BaseApp.loginUser.memberLevel = jsonData.optString("memberLevel");
                                BaseApp.loginUser.authStatus = jsonData.optString("authStatus");
                                BaseApp.loginUser.birthday = jsonData.optString("birthday");
                                BaseApp.loginUser.sex = jsonData.optString("sex");
                                BaseApp.loginUser.address = jsonData.optString("address");
                                BaseApp.loginUser.realName = jsonData.optString("realName");
                                BaseApp.loginUser.totalIntegral = jsonData.optString("totalIntegral");
                                // The profile is stored before the views refresh. If saveOrUpdate
                                // throws DbException, the in-memory loginUser is already updated,
                                // but initData is skipped until the next onResume.
                                BaseApp.getDbManager().saveOrUpdate(BaseApp.loginUser);
                                initData();
                            }else{
                                showToast(_msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showToast("服务器连接失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    showToast("服务器连接失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * xUtils routes clicks from every listed view here. Complete sends the ACTION_SET_HEAD_IMAGE
     * broadcast and then finishes, while cancel only finishes. The address row is listed, but it
     * reaches default and does nothing.
     */
    @Event(value = {R.id.tv_reg_right, R.id.common_cancel_tv, R.id.people_head_rl,R.id.people_nick_name_rl,
            R.id.people_sex_rl, R.id.people_birthday_rl, R.id.people_address_rl})
    private void clickButtonInfo(View view) {
        switch (view.getId()) {
            case R.id.tv_reg_right:
                sendBroadcast(broadIntent);
                finish();
                break;
            case R.id.common_cancel_tv:
                finish();
                break;
            case R.id.people_head_rl:
                onClickHead(view);
                break;
            case R.id.people_nick_name_rl:
                Intent intent = new Intent(this,EditPersonalNickNameActivity.class);
                startActivity(intent);
                break;
            case R.id.people_sex_rl:
                onClickSex(view);
                break;
            case R.id.people_birthday_rl:
                onClickBirthday(view);
                break;
            default:
                break;
        }
    }

    /**
     * 点击头像 -动画效果
     *
     * @param v
     */
    public void onClickHead(View v) {
        // Hides any open keyboard before the bottom popup appears.
        hiddenSoftInput();
        View layout = LayoutInflater.from(this).inflate(R.layout.popup_set_headimage_way, null);
        // A new popup and layout are built on every click; nothing is reused between opens.
        final PopupWindow popuwindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popuwindow.setContentView(layout);

        popuwindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // While the popup is up, the activity window is dimmed to 70% opacity. The dismiss
        // listener below restores full opacity. Cancel and both choice buttons call dismiss, so
        // the window is undimmed after any of them.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        // 点击外部或者任意位置即可消失
        popuwindow.setOutsideTouchable(true);
        popuwindow.setFocusable(true);
        // 设置动画
        popuwindow.setAnimationStyle(R.style.AnimBottom);
        // Shown at the bottom edge of popupLayout's window, with no offset.
        popuwindow.showAtLocation(popupLayout, Gravity.BOTTOM, 0, 0);
        // 控件
        TextView fromPic = (TextView) layout.findViewById(R.id.tv_protrait_pic);
        TextView fromCamera = (TextView) layout.findViewById(R.id.tv_protrait_camera);
        TextView cancle = (TextView) layout.findViewById(R.id.tv_cancel);

        // 消息消失
        popuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        // 取消
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popuwindow.dismiss();
            }
        });

        fromPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFromPic = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The popup is dismissed after the picker starts. The chosen image's URI comes
                // back in onActivityResult.
                startActivityForResult(intentFromPic, ITEM_FROM_PICTURE);
                popuwindow.dismiss();
            }
        });

        fromCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditPersonalInfoActivity.this, MyCameraActiity.class);
                // The CAMERA case of onActivityResult reads a file path from this activity's "uri"
                // string extra.
                startActivityForResult(intent, CAMERA);
                popuwindow.dismiss();
            }
        });
    }


    /**
     * 点击性别 -动画效果
     *
     * @param v
     */
    public void onClickSex(View v) {
        // Builds the sex popup the same way as the head-image popup: dimmed window, outside touch,
        // bottom animation.
        hiddenSoftInput();
        View layout = LayoutInflater.from(this).inflate(R.layout.popup_wheel_sex, null);
        final PopupWindow popuwindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popuwindow.setContentView(layout);

        popuwindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        popuwindow.setOutsideTouchable(true);
        popuwindow.setFocusable(true);

        popuwindow.setAnimationStyle(R.style.AnimBottom);
        popuwindow.showAtLocation(popupLayout, Gravity.BOTTOM, 0, 0);

        // The wheel must be found and given its adapter before done can read sexView and
        // sexAdapter. Each open resets it to the first item; it does not start at the current
        // text.
        findSexWheelViews(layout);
        setSexWheelData();

        TextView done = (TextView) layout.findViewById(R.id.done);
        TextView cancle = (TextView) layout.findViewById(R.id.cancle);
        popuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the displayed text changes here; neither loginUser nor the server is
                // updated.
                int pCurrent = sexView.getCurrentItem();
                String sex = sexAdapter.getItem(pCurrent);
                EditPersonalInfoActivity.this.sex.setText(sex);
                popuwindow.dismiss();
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popuwindow.dismiss();
            }
        });

    }

    /**
     * 点击生日 -动画效果
     *
     * @param v
     */
    public void onClickBirthday(View v) {
        hiddenSoftInput();
        View layout = LayoutInflater.from(this).inflate(R.layout.popup_wheel_birthday, null);
        final PopupWindow popuwindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popuwindow.setContentView(layout);
        popuwindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        popuwindow.setOutsideTouchable(true);
        popuwindow.setFocusable(true);

        popuwindow.setAnimationStyle(R.style.AnimBottom);
        popuwindow.showAtLocation(popupLayout, Gravity.BOTTOM, 0, 0);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        // Views are found, then adapters are set, then listeners are added. Because the listeners
        // come last, the initial setCurrentItem calls in setBirthdayWheelData cannot reach
        // onChanged and reset the day.
        findBirthdayWheelViews(layout);
        setBirthdayWheelData();
        setBirthdayWheelListener();


        TextView done = (TextView) layout.findViewById(R.id.done);
        TextView cancle = (TextView) layout.findViewById(R.id.cancle);
        popuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each wheel index maps back through its adapter to the number shown. For example,
                // index 100 of the year wheel is the current year, and index 2 of the month wheel
                // is 3.
                int pCurrent = yearView.getCurrentItem();
                int year = Integer.valueOf(yearAdapter.getItem(pCurrent));

                int month = Integer.valueOf(monthAdapter.getItem(monthView.getCurrentItem()));

                int day = Integer.valueOf(dayAdapter.getItem(dayView.getCurrentItem()));

                Calendar birthday = Calendar.getInstance();
                // Calendar months are zero-based, hence month - 1. The time of day stays at the
                // instant getInstance was called. That instant is earlier than currentTime below,
                // so picking today passes the future check.
                birthday.set(year, month - 1, day);
                // date is stored even when the check below rejects the choice.
                date = birthday.getTime();

                Calendar currentTime = Calendar.getInstance();

                // A future date shows a toast and keeps the popup open. Otherwise the text becomes
                // the yyyy-MM-dd form and the popup closes. Only the displayed text changes.
                if (birthday.getTimeInMillis() > currentTime.getTimeInMillis()) {
                    Toast.makeText(EditPersonalInfoActivity.this, "请不要在未来出生哟~", Toast.LENGTH_SHORT).show();
                } else {
                    people_birthday_tv.setText(format.format(date));
                    popuwindow.dismiss();
                }


            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popuwindow.dismiss();
            }
        });
    }

    /**
     * Uses the focused view's window token. With nothing focused, it does nothing.
     */
    public void hiddenSoftInput() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
        View view = getCurrentFocus();
        if (view != null) {
            manager.hideSoftInputFromWindow(view
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /********************************************
     * //sex滑轮功能是
     ********************************************/
    /**
     * 实例化sex的滑轮
     *
     * @param picker
     */
    private void findSexWheelViews(View picker) {
        sexView = (WheelView) picker.findViewById(R.id.id_sex);
    }

    /**
     * 使字符串数组适配滑轮
     */
    private void setSexWheelData() {
        // The wheel always opens at index 0, the first entry, whatever the sex text currently
        // shows.
        sexAdapter = new ArrayWheelAdapter<String>(new String[]{"男", "女"}, 2);
        sexView.setAdapter(sexAdapter);
        sexView.setCurrentItem(0);
    }

    /********************************************
     * //birthday滑轮功能是
     ********************************************/
    /**
     * 设置wheel的年， 月， 日的setAdapter
     */
    private void setBirthdayWheelData() {
        // The year wheel runs from the current year minus 100 up to the current year: 101 entries.
        // Index 100 therefore selects the current year; in year Y the wheel holds Y-100 through Y.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        yearAdapter = new NumericWheelAdapter(currentYear - 100, currentYear);
        yearView.setAdapter(yearAdapter);
        yearView.setVisibleItems(7);
        yearView.setCurrentItem(100);

        // Calendar.MONTH is zero-based, which matches that month's index in the 1..12 adapter. For
        // example, March is 2: the third item, showing 3.
        int currentMonth = calendar.get(Calendar.MONTH);
        monthAdapter = new NumericWheelAdapter(1, 12);
        monthView.setAdapter(monthAdapter);
        monthView.setVisibleItems(7);
        monthView.setCurrentItem(currentMonth);

        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The day range is computed from the one-based month. For example, February in a year
        // divisible by 4 gives 1..29. Today's day is then selected by its zero-based index.
        dayAdapter = new NumericWheelAdapter(1, getDays(currentMonth + 1, currentYear));
        dayView.setAdapter(dayAdapter);
        dayView.setVisibleItems(7);
        dayView.setCurrentItem(currentDay - 1);
    }

    /**
     * 实例化wheel的年， 月， 日
     *
     * @param picker
     */
    private void findBirthdayWheelViews(View picker) {
        yearView = (WheelView) picker.findViewById(R.id.id_year);
        monthView = (WheelView) picker.findViewById(R.id.id_month);
        dayView = (WheelView) picker.findViewById(R.id.id_day);
    }

    /**
     * 设置wheel的监听器
     */
    private void setBirthdayWheelListener() {
        // The activity itself is the listener, and onChanged reacts only to the year and month
        // wheels.
        yearView.addChangingListener(this);
        monthView.addChangingListener(this);
        dayView.addChangingListener(this);
    }

    /**
     * Rebuilds the day wheel for the selected month and year and resets it to day 1; moving to
     * month 4, for example, gives 1..30. The previous day choice is dropped even when it would
     * still fit.
     */
    private void updateDay() {
        int pCurrent = yearView.getCurrentItem();
        String year = yearAdapter.getItem(pCurrent);
        int monthIndex = monthView.getCurrentItem();
        String month = monthAdapter.getItem(monthIndex);
        dayAdapter = new NumericWheelAdapter(1, getDays(Integer.valueOf(month), Integer.valueOf(year)));
        dayView.setAdapter(dayAdapter);
        dayView.setVisibleItems(7);
        dayView.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Both year and month can change the length of the month, the year through February, so
        // either one rebuilds the days. Changes on the day wheel are ignored.
        if (wheel == yearView) {
            updateDay();
        } else if (wheel == monthView) {
            updateDay();
        }
    }

    /**
     * 判断大小月，或者闰年
     *
     * @param month
     * @param year
     * @return
     */
    public static int getDays(int month, int year) {
        // For months below 8, odd months have 31 days and even months 30, except February: 29 when
        // year % 4 == 0, otherwise 28. From 8 on, even months have 31 and odd months 30. Traces:
        // (2, 8) gives 29, (2, 9) gives 28, (4, 9) gives 30, (8, 9) gives 31 and (11, 9) gives 30.
        // A month outside 1..12 still falls into one of these branches.
        int days = 0;
        if (month < 8) {
            if (month % 2 == 0)
                if (month == 2)
                    if (year % 4 == 0) days = 29;
                    else days = 28;
                else days = 30;
            else days = 31;
        } else {
            if (month % 2 == 0) days = 31;
            else days = 30;
        }
        return days;
    }

    /**
     * 选择图片之后的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Each case decides what to do from the returned intent or the file it reads; resultCode
        // is only passed on to super.
        switch (requestCode) {
            case PICTURES:
                if (intent != null) {
                    Uri selectImg = intent.getData();
                    if (selectImg != null) {
                        // The DATA column gives a filesystem path that ImageUtil.getBitmap can
                        // read.
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(selectImg, filePathColumns, null, null, null);
                        // A provider with no file path for the image (no row, no DATA column or no
                        // value) gives the image as a stream.
                        int columnIndex = c != null && c.moveToFirst() ? c.getColumnIndex(filePathColumns[0]) : -1;
                        String imagePath = columnIndex >= 0 ? c.getString(columnIndex) : null;
                        if (c != null) {
                            c.close();
                        }
                        // With a path, ImageUtil decodes the file. Without one, the content stream
                        // is decoded instead. An IOException there breaks out of the switch, so
                        // nothing is uploaded.
                        Bitmap bitmap = imagePath != null ? ImageUtil.getBitmap(imagePath) : null;
                        if (imagePath == null) {
                            try {
                                InputStream in = getContentResolver().openInputStream(selectImg);
                                bitmap = BitmapFactory.decodeStream(in);
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                break;
                            }
                        }

                        // The path compressImage returns, under Constants.SDPATH/headimage/, is
                        // the file that gets uploaded.
                        String pathStr = ImageUtil.compressImage(bitmap, Constants.SDPATH + "/headimage/");

                        upLoadHeadImage(pathStr);
                    }
                }
                break;
            case CAMERA:
                // The camera screen returns a file path in the "uri" extra, not a content URI.
                // From there the photo takes the same compress-and-upload route as a gallery pick.
                if (intent != null && intent.getStringExtra("uri") != null) {
                    String filePath = intent.getStringExtra("uri");
                    Bitmap bitmapCompress = ImageUtil.getBitmap(filePath);
                    String pathCompress = ImageUtil.compressImage(bitmapCompress, Constants.SDPATH + "/headimage/");
                    upLoadHeadImage(pathCompress);

                }
                break;
            // Reads the crop output at uritempFile, then shows and saves it through
            // setImageToBitmapHeadView. If the file is missing or cannot be read, the exception is
            // printed and the step is skipped.
            case CODE_RESULT_REQUEST:
                try {
                    Bitmap photos = BitmapFactory.decodeStream(getContentResolver()
                            .openInputStream(uritempFile));
                    if (photos != null) {
                        setImageToBitmapHeadView(photos);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;
            default:
                break;
        }
        // super runs for every request code, after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Sends userId, sign and the image file as multipart form fields, with a 5000 ms read timeout.
     * BaseApp.loginUser must be non-null when this is called.
     */
    private void upLoadHeadImage(String imagePath) {
        RequestParams params = new RequestParams(RequestPath.getFormUploadPath(RequestPath.uploadProtrait));
        params.setReadTimeout(5000);
        params.setMultipart(true);
        params.addBodyParameter("userId", "" + BaseApp.loginUser.userId);
        params.addBodyParameter("sign", BaseApp.loginUser.sign);
        params.addBodyParameter("file", new File(imagePath));
        // A progress dialog covers the screen until one of the callbacks dismisses it.
        mProgress = ProgressDialog.show(this, null, "正在上传头像...");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The raw response body is shown as a toast.
                Toast.makeText(x.app(), result, Toast.LENGTH_LONG).show();
                // The new image has the old one's URL, so the cached copies go first, with the one
                // shown (binding the same URL would cache it again).
                x.image().clearMemCache();
                headImage.setImageResource(R.mipmap.ic_user_default);
                if (BaseApp.loginUser != null) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", BaseApp.loginUser.userId);
                    map.put("fileType", 4);
                    String url = RequestPath.getRequestGetPath(RequestPath.getUsersFileById, map);
                    // Only this URL's file leaves xUtils's image disk cache ("xUtils_img", keyed by the
                    // request's text). Clearing the whole cache deletes its folder, after which xUtils
                    // 3.8.5 can write no download.
                    try {
                        DiskCacheFile cached = LruDiskCache.getDiskCache("xUtils_img").getDiskCacheFile(new RequestParams(url).toString());
                        if (cached != null) {
                            cached.delete();
                            cached.close();
                        }
                    } catch (InterruptedException | IOException e) {
                        e.printStackTrace();
                    }

                    ImageOptions imageOptions = new ImageOptions.Builder()
                            .setLoadingDrawableId(R.mipmap.ic_user_default)
                            .setFailureDrawableId(R.mipmap.ic_user_default)
                            .build();
                    // Binding the same URL again now finds neither cached copy, so the image is
                    // downloaded afresh.
                    x.image().bind(headImage, url, imageOptions);
                }
                mProgress.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Toast.makeText(x.app(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                x.image().clearCacheFiles();
                x.image().clearMemCache();
                mProgress.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                mProgress.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished also dismisses, so the dialog closes after success, error or cancel
                // alike.
                mProgress.dismiss();
            }
        });
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 256×256 and saved as JPEG to
     * small.jpg at the external storage root. uritempFile keeps that location for the
     * CODE_RESULT_REQUEST case.
     */
    public void cropRawPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param data
     */
    private void setImageToHeadView(Intent data) {
        // Takes a bitmap returned inline in the "data" extra, shows it, and writes it as
        // quality-100 JPEG to Constants.SDPATH/headimage/pic/head.jpg, creating the folder first.
        // Every save overwrites that same file. Unlike setImageToBitmapHeadView, it sends no
        // broadcast.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // 设置图片
            headImage.setImageBitmap(photo);
            File file = new File(Constants.SDPATH + "/headimage/pic");
            if (!file.exists()) {
                file.mkdirs();
            }

            // 以JPG格式保存
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The JPEG is built in memory first and then written in one call. The finally block
            // closes the stream even when the write fails.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(new File(Constants.SDPATH + "/headimage/pic/head.jpg"));
                fos.write(baos.toByteArray());
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same display-and-save steps as setImageToHeadView, but for an already decoded bitmap. It
     * then sends the ACTION_SET_HEAD_IMAGE broadcast to its receivers.
     */
    private void setImageToBitmapHeadView(Bitmap photo) {
        headImage.setImageBitmap(photo);
        File file = new File(Constants.SDPATH + "/headimage/pic");
        if (!file.exists()) {
            file.mkdirs();
        }

        // 以JPG格式保存
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(Constants.SDPATH + "/headimage/pic/head.jpg"));
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 发广播，给其他界面传递消息
        sendBroadcast(broadIntent);
    }

}
