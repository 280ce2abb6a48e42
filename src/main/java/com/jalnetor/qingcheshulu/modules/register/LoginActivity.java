/*
 * Signs a user in with a phone number and password. The submit button checks both fields, makes
 * sure the phone-state and storage permissions are granted, then posts the credentials with the
 * device id to the login endpoint. The request is sent either straight from the click handler or
 * from the permission listener once a grant arrives. On a success status, the response's user data
 * is merged into the local User row, and host address and port are copied into globals and
 * persisted through LoginProperty. Login is then announced by broadcast and by an EventBus event
 * as the screen closes. The title-bar right button and the forgot-password link both hand over to
 * RegisterActivity in the matching mode and close this screen.
 */
package com.jalnetor.qingcheshulu.modules.register;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.GlobleVar;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.User;
import com.jalnetor.qingcheshulu.event.LoginEvent;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.http.BaseRequestXutils;
import com.jalnetor.qingcheshulu.utils.http.JsonParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.http.XutilsRequestCallBack;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    @ViewInject(R.id.et_number)
    private EditText et_number;

    @ViewInject(R.id.et_password)
    private EditText et_password;

    @ViewInject(R.id.tv_forget_password)
    private TextView tv_forget_password;

    @ViewInject(R.id.layout_show_password)
    private LinearLayout layout_show_password;

    @ViewInject(R.id.layout_show_password_iv)
    private ImageView layout_show_password_iv;

    /**
     * Filled from intent extras in onCreate and overwritten with the field text on each submit;
     * sendLoginRequest reads these fields, not the views, so they must be set before it runs.
     */
    private String loginAccount;
    private String password;
    /**
     * Set from TelephonyManager inside sendLoginRequest and read again in the response callback to
     * store on the User.
     */
    private String devicetoken;
    /**
     * Request code shared by the permission request and the settings dialog; onSucceed compares
     * against it, so both must use this same value.
     */
    private int read_phone_state_code = 100;

    /**
     * Starts false, so the password begins masked; toggled by the show-password row.
     */
    private boolean isPasswordShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCommonTitle(getResources().getString(R.string.login));

        // Both extras are optional; a caller may pass them to prefill the form, and a missing
        // extra leaves the field as laid out.
        loginAccount = getIntent().getStringExtra("loginAccount");
        password = getIntent().getStringExtra("password");
        if(loginAccount!=null){
            et_number.setText(loginAccount);
        }
        if(password!=null){
            et_password.setText(password);
        }

        // Applies the initial masked state and matching eye icon, since isPasswordShown starts
        // false.
        showPasswordClear();

        btn_submit.setText(R.string.login);

    }

    @Override
    protected boolean showRightButton() {
        return true;
    }

    @Override
    protected int getRightButtonText() {
        return R.string.register;
    }

    @Override
    protected void clickRightButton() {
        super.clickRightButton();

        // Switches to the registration flow in register mode and finishes this screen, removing it
        // from the back stack.
        Intent regIntent = new Intent(LoginActivity.this,RegisterActivity.class);
        regIntent.putExtra("page_type", RegisterActivity.TYPE_REGISTER);
        startActivity(regIntent);
        finish();
    }

    /**
     * Receives the result of the permission request made on submit; a grant continues the login
     * that was waiting on it.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
            if (requestCode == read_phone_state_code) {
                // Resumes the login with loginAccount and password already captured from the
                // fields in onClickBtn.
                sendLoginRequest();
            }
        }

        // When the denial is not permanent nothing happens here, and the user has to tap submit
        // again to be asked once more.
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (AndPermission.hasAlwaysDeniedPermission(LoginActivity.this, deniedPermissions)) {
                // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否去设置中授权。
                AndPermission.defaultSettingDialog(LoginActivity.this, read_phone_state_code)
                        .show();
            }
        }
    };

    @Event(value = {R.id.layout_show_password,R.id.tv_forget_password,R.id.btn_submit})
    private void onClickBtn(View view){
        int id = view.getId();
        switch (id) {
            case R.id.layout_show_password:
                // Flip first, then redraw, so showPasswordClear sees the new state.
                isPasswordShown = !isPasswordShown;
                showPasswordClear();
                break;
            case R.id.tv_forget_password:
                Intent regIntent = new Intent(LoginActivity.this,RegisterActivity.class);
                regIntent.putExtra("page_type", RegisterActivity.TYPE_FORGET_PASSWORD);
                startActivity(regIntent);

                finish();

                break;
            case R.id.btn_submit:
                loginAccount = et_number.getText().toString();
                // An empty phone field stops here with a prompt, before any permission check or
                // request.
                if(loginAccount==null||loginAccount.length()==0){
                    showToast("请输入手机号码");
                    return;
                }

                password = et_password.getText().toString();
                if(password==null||password.length()==0){
                    showToast("请输入密码");
                    return;
                }

                // 申请权限。
                if (!AndPermission.hasPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE)
                        || !AndPermission.hasPermission(LoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)){
                    // If either permission is missing, both are requested together; the login then
                    // continues only from listener.onSucceed, not from this branch.
                    AndPermission.with(LoginActivity.this)
                            .requestCode(read_phone_state_code)
                            .permission(Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            .callback(listener)
                            .send();
                }else {
                    // Both permissions are already granted, so the device id can be read at once.
                    sendLoginRequest();
                }

                break;
        }
    }

    /**
     * 请求登录
     */
    private void sendLoginRequest() {
        // 获取DeviceId
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Reading the device id needs READ_PHONE_STATE, which is why both call paths first pass
        // the permission check.
        devicetoken = tm.getDeviceId();

        JsonParams requestParams = new JsonParams();
        requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.logInApp));
        JSONObject p = new JSONObject();
        try {
            p.put("loginAccount", loginAccount);
            p.put("password", password);
            p.put("deviceToken", devicetoken);
            // loginType and adminFlag come from string resources, so they are fixed per build.
            p.put("loginType", getString(R.string.loginType));
            p.put("adminFlag", getString(R.string.admin_flag));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestParams.setBodyContent(p.toString());

        BaseRequestXutils.request(HttpMethod.POST, requestParams, this, true, true, "登录中", new XutilsRequestCallBack<String>() {

            @Override
            public void onSuccess(String result) {

                // A null body and an unparsable body both end in the same connection-failure
                // toast.
                if(result==null){
                    showToast("服务器连接失败");
                    return;
                }

                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(json!=null){
                    try {
                        // getString throws if status or msg is absent; the JSONException catch
                        // below then only prints the trace and no toast is shown.
                        String status = json.getString("status");
                        String _msg = json.getString("msg");
                        if(Constants.RESPOND_STATUS_200.equals(status)) {

                            // 解析data
                            JSONObject jsonData = json.getJSONObject("data");

                            // optInt yields 0 when userId is missing, and that 0 is then used for
                            // the database lookup.
                            int userId = jsonData.optInt("userId");

                            // 查询数据库
                            User user = BaseApp.getDbManager().selector(User.class).where("userId","=",userId).findFirst();

                            if (user == null) {
                                user = new User();
                            }

                            user.loginAccount = loginAccount;
                            user.userId = userId;
                            // optString returns an empty string for missing keys, so absent fields
                            // replace stored values with empty text rather than keeping the old
                            // ones.
                            user.nickName = jsonData.optString("nickName");
                            user.memberLevel = jsonData.optString("memberLevel");
                            user.sign = jsonData.optString("sign");
                            user.authStatus = jsonData.optString("authStatus");
                            user.totalIntegral = jsonData.optString("totalIntegral");
                            user.devicetoken = devicetoken;
                            // 更新或者插入数据库
                            GlobleVar.hostIp = jsonData.optString("hostIp");
                            GlobleVar.hostPort = jsonData.optInt("hostPort");
                            BaseApp.loginUser = user;
                            BaseApp.getDbManager().saveOrUpdate(user);

                            LoginProperty.getAppConfig(LoginActivity.this).saveHostIp(GlobleVar.hostIp);
                            // The port is stored as text, e.g. 8080 becomes "8080", and
                            // LoginProperty.getHostPort parses it back.
                            LoginProperty.getAppConfig(LoginActivity.this).saveHostPort(GlobleVar.hostPort+"");
                            // The loginAccount key receives the numeric userId as text, e.g.
                            // userId 42 is saved as "42", not the typed phone number.
                            LoginProperty.getAppConfig(LoginActivity.this).saveLoginAccount(user.userId+"");


                            // finish only schedules closing, so the broadcast, event and toast
                            // below still run.
                            LoginActivity.this.finish();
                            // 发送登录成功的广播
                            Intent intentSend = new Intent(
                                    Constants.ACTION_USER_LOGIN);
                            sendBroadcast(intentSend);
                            // Subscribers on EventBus receive a LoginEvent carrying 1 in addition
                            // to the broadcast.
                            EventBus.getDefault().post(new LoginEvent(1));

                            showToast("登陆成功");
                        }else{
                            // A non-success status shows the server's own msg text.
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
        });
    }

    /**
     * HideReturnsTransformationMethod shows the typed characters while
     * PasswordTransformationMethod masks them; the eye icon is switched in the same branch so it
     * always matches the field.
     */
    private void showPasswordClear() {
        if (isPasswordShown) {
            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            layout_show_password_iv.setImageResource(R.mipmap.login_btn_see_h);
        } else {
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            layout_show_password_iv.setImageResource(R.mipmap.login_btn_see_o);
        }
    }
}
