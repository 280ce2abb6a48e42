/*
 * Shows the result of the user's identity check. On create it posts the logged-in user's id to
 * getUserAuthInfo, or closes at once if nobody is logged in. The reply's "data" object is parsed
 * with Gson into AuthUserBean. An authStatus of "1" gives the success image, the real name and a
 * masked ID number; any other value gives the fail image, the remarks and a link to the edit
 * screen. The fetched status, name and ID number are also written into BaseApp.loginUser and saved
 * to the local database.
 */
package com.jalnetor.qingcheshulu.modules.personalinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.AuthUserBean;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.http.BaseRequestXutils;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.http.XutilsRequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 认证结果页面
 */
@ContentView(R.layout.activity_auth_user)
public class AuthResultActivity extends BaseActivity {

    public static final String INP_AUTHSTAUTAS = "AUTHSTAUTAS";
    @ViewInject(R.id.auth_data_tv)
    private TextView authDataTv;
    @ViewInject(R.id.auth_name_tv)
    private TextView authNameTv;
    @ViewInject(R.id.auth_num_tv)
    private TextView authNumTv;
    @ViewInject(R.id.auth_user_img)
    private ImageView authImg;

    @ViewInject(R.id.drivers_license_tv)
    private TextView drivers_license_tv;

    @ViewInject(R.id.check_detail_ll)
    private LinearLayout check_detail_ll;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle("用户认证");
        loadAuthReason();
    }

    /**
     * Bound by xUtils to taps on auth_num_tv; it only shows a toast.
     */
    @Event(R.id.auth_num_tv)
    private void viewOnclick(View view) {
        if (view.getId() == R.id.auth_num_tv) {
            showToast("查看详情");
        }
    }

    private void loadAuthReason() {
        // With no logged-in user the screen closes and no request is sent.
        if (BaseApp.loginUser == null) {
            finish();
        } else {
            JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
            // Read timeout of 5 seconds (5 * 1000 ms).
            requestParams.setReadTimeout(5 * 1000);
            requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.getUserAuthInfo));
            JSONObject json = new JSONObject();
            try {
                json.put("userId", BaseApp.loginUser.userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParams.setBodyContent(json.toString());
            BaseRequestXutils.request(HttpMethod.POST, requestParams, this, true, true, "请稍后...", new XutilsRequestCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    // A null result is treated as a failed connection.
                    if (result == null) {
                        showToast("服务器连接失败");
                    } else {
                        try {
                            JSONObject json = new JSONObject(result);
                            String status = json.getString("status");
                            String _msg = json.getString("msg");
                            if (Constants.RESPOND_STATUS_200.equals(status)) {
                                // "data" must be a JSON object; its text is parsed again by Gson
                                // in initViewData.
                                JSONObject jsonData = json.getJSONObject("data");
                                initViewData(jsonData.toString());
                            } else {
                                showToast(_msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("服务器连接失败");
                        }
                    }
                }
            });
        }
    }

    /**
     * Only authStatus "1" counts as success; every other value is shown as failure.
     */
    private void initViewData(String result) {
        Gson mGson = new Gson();
        AuthUserBean mAuthUserBean = mGson.fromJson(result, AuthUserBean.class);

        authImg.setImageResource(mAuthUserBean.authStatus.equals("1") ? R.drawable.auth_success : R.drawable.auth_fail);
        authDataTv.setText(mAuthUserBean.authStatus.equals("1") ? "认证成功" : "认证失败");
        // On success this line shows the real name; on failure it shows the server's remarks.
        authNameTv.setText(mAuthUserBean.authStatus.equals("1") ? mAuthUserBean.realName : mAuthUserBean.authRemarks);
        // Updates the shared logged-in user so other screens see the fetched status, then saves
        // it; a database error is only logged.
        BaseApp.loginUser.authStatus = mAuthUserBean.authStatus;
        BaseApp.loginUser.realName = mAuthUserBean.realName;
        BaseApp.loginUser.idNumber = mAuthUserBean.idCard;
        try {
            BaseApp.getDbManager().saveOrUpdate(BaseApp.loginUser);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Success shows the masked ID number in two views and hides the resubmit link; failure
        // does the reverse.
        if(mAuthUserBean.authStatus.equals("1")){
            drivers_license_tv.setVisibility(View.VISIBLE);
            drivers_license_tv.setText(subIdCard(mAuthUserBean.idCard));
            authNumTv.setVisibility(View.VISIBLE);
            authNumTv.setText(subIdCard(mAuthUserBean.idCard));
            check_detail_ll.setVisibility(View.GONE);
        }else{
            drivers_license_tv.setVisibility(View.GONE);
            authNumTv.setVisibility(View.GONE);
            check_detail_ll.setVisibility(View.VISIBLE);
        }
    }

    @Event(R.id.check_detail_ll)
    private void clickButtonEdit(View v) {
        switch (v.getId()) {
            case R.id.check_detail_ll:
                // Opens the edit form; this screen is not finished, so Back returns here.
                startActivity(new Intent(AuthResultActivity.this, CertificateEditActivity.class));
                break;
            default:
                break;
        }
    }

    // 只显示证件号的前三位和后三位
    private String subIdCard(String idCard) {
        // Input that is empty or shorter than 4 chars gives "". The middle is always 12 stars
        // whatever the length, e.g. "ABCDEFGHIJ" becomes "ABC************HIJ", and "ABCD" becomes
        // "ABC************BCD", where the two parts overlap.
        String card="";
        if(!TextUtils.isEmpty(idCard)&&idCard.length()>3){
            card = idCard.substring(0, 3)+"************"+idCard.substring(idCard.length()-3, idCard.length());
        }
        return card;
    }
}
