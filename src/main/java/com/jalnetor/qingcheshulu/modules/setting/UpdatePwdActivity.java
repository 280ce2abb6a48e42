/*
 * Lets the logged-in user set a new password in two steps on one screen: first prove ownership of
 * the account's phone number with an SMS code, then send the new password. The code button asks
 * the server to send a code, and the countdown starts only when the server accepts. While the code
 * section is visible, the submit button verifies the typed code. On success it swaps that section
 * for the password section, so the same button then submits the new password. The verified code is
 * kept in a field and sent again with the password, and each reply's "status" value decides the
 * next step.
 */
package com.jalnetor.qingcheshulu.modules.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.TimeCount;
import com.jalnetor.qingcheshulu.utils.http.JsonParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_update_pwd)
public class UpdatePwdActivity extends BaseActivity {

    @ViewInject(R.id.set_pwd_ll)
    private LinearLayout set_pwd_ll;
    @ViewInject(R.id.edt_pwd)
    private EditText edt_pwd;
    @ViewInject(R.id.ll_show_pwd)
    private LinearLayout ll_show_pwd;
    /**
     * Starts false, so the password field begins masked; each tap on ll_show_pwd flips it, and
     * showPasswordClear applies the new value.
     */
    private boolean isPasswordShown = false;
    @ViewInject(R.id.rl_progress)
    private RelativeLayout rl_progress;
    @ViewInject(R.id.submit_btn_code_pwd)
    private Button submit_btn_code_pwd;

    @ViewInject(R.id.send_msg_ll)
    private LinearLayout send_msg_ll;
    @ViewInject(R.id.edt_code_msg)
    private EditText edt_code_msg;

    @ViewInject(R.id.enter_mobil_phone)
    private TextView enter_mobil_phone;
    @ViewInject(R.id.tv_btn_code)
    private TextView tv_btn_code;
    private TimeCount mTimeCount;
    /**
     * Written on every submit in the verification step, before the empty check. Only a verified
     * attempt reaches the password step, and the code section is hidden from then on, so this
     * holds the verified code when the password is sent.
     */
    String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.title_activity_update_pwd));
        // Built once here and started only after the server accepts a code request.
        mTimeCount = new TimeCount(tv_btn_code, R.string.has_send_certify_code);
        // loginUser is read directly, so a logged-in user must exist when this screen opens; the
        // same loginAccount is the mobilePhone in all three requests.
        String enterPhone="设置密码要先认证您的手机号"+BaseApp.loginUser.loginAccount;
        enter_mobil_phone.setText(enterPhone);
    }

    /**
     * One handler for the three clickable views; what the submit button does depends on which
     * section is currently visible.
     */
    @Event(value = {R.id.ll_show_pwd, R.id.submit_btn_code_pwd,R.id.tv_btn_code})
    private void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_btn_code:
                JsonParams requestParams0 = new JsonParams();
                requestParams0.setUri(RequestPath.getRequestPostPath(RequestPath.getForgetKeyCode));
                JSONObject bodyJson0 = new JSONObject();
                try {
                    // put only throws for values JSON rejects, so the catch just logs and the body
                    // is sent as built.
                    bodyJson0.put("key",getString(R.string.app_key));
                    bodyJson0.put("mobilePhone", BaseApp.loginUser.loginAccount);
                    bodyJson0.put("adminFlag", getString(R.string.admin_flag));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestParams0.setBodyContent(bodyJson0.toString());

                x.http().request(HttpMethod.POST, requestParams0, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // A null body, a body that is not JSON and a transport error all end in
                        // the same connection-failure toast.
                        if (result == null) {
                            showToast("服务器连接失败");
                        } else {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (json != null) {
                                try {
                                    // getString throws when status or msg is absent; that is only
                                    // logged, so in that case the user sees no message and no
                                    // countdown.
                                    String status = json.getString("status");
                                    String _msg = json.getString("msg");
                                    // Any status other than "200" shows the server message and
                                    // leaves the button usable, so the user can ask again.
                                    if (Constants.RESPOND_STATUS_200.equals(status)) {
                                        mTimeCount.start();
                                    } else {
                                        showToast(_msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showToast("服务器连接失败");
                            }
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
                break;
            case R.id.ll_show_pwd:
                // Flips the flag, so false becomes true and the next call to showPasswordClear
                // shows the text unmasked.
                isPasswordShown = isPasswordShown ? false : true;
                showPasswordClear();
                break;
            case R.id.submit_btn_code_pwd:
                //认证手机号为true,设置密码为false
                if (send_msg_ll.getVisibility()==View.VISIBLE){
                    // An empty field stops here with a toast and sends nothing.
                    String code1 = edt_code_msg.getText().toString();
                    code=code1;
                    if (TextUtils.isEmpty(code1)) {
                        showToast("请获取验证码并填写验证码");
                        return;
                    } else {
                        JsonParams requestParams = new JsonParams();
                        requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.verifyModifyPwdCode));
                        JSONObject bodyJson = new JSONObject();
                        try {
                            bodyJson.put("mobilePhone", BaseApp.loginUser.loginAccount);
                            bodyJson.put("code", code1);
                            bodyJson.put("adminFlag", getString(R.string.admin_flag));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        requestParams.setBodyContent(bodyJson.toString());

                        x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                if (result == null) {
                                    showToast("服务器连接失败");
                                } else {
                                    JSONObject json = null;
                                    try {
                                        json = new JSONObject(result);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (json != null) {
                                        try {
                                            String status = json.getString("status");
                                            String _msg = json.getString("msg");
                                            // Success moves to the password step: the code section
                                            // is hidden, the password section shown and the button
                                            // relabelled, so the next tap takes the else branch
                                            // below.
                                            if (Constants.RESPOND_STATUS_200.equals(status)) {
                                                rl_progress.setVisibility(View.VISIBLE);
                                                send_msg_ll.setVisibility(View.GONE);
                                                set_pwd_ll.setVisibility(View.VISIBLE);
                                                submit_btn_code_pwd.setText(getString(R.string.common_sure));
                                                //进行下一步操作
                                                rl_progress.setVisibility(View.GONE);
                                            }else{
                                                // On a non-200 status the code section stays
                                                // visible, so the user can correct the code and
                                                // submit again.
                                                showToast(_msg);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        showToast("服务器连接失败");
                                    }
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
                }else {

                    // Local checks run in order: empty first, then length; either failure returns
                    // before any request is built.
                    if (TextUtils.isEmpty(edt_pwd.getText().toString())) {
                        showToast("请填写密码");
                        return;
                    }
                    //密码要按新规则来制定
                    if (edt_pwd.getText().toString().length() < 6 || edt_pwd.getText().toString().length() > 16) {
                        // Only the length is tested, 6 to 16 characters inclusive, so a
                        // 5-character entry stops here and a 16-character one goes on.
                        showToast("请确认密码在6-16位英文字母、数字和符号");
                        return;
                    }
                    // 进行密码设置接口
                    JsonParams jsonParams = new JsonParams();
                    jsonParams.setUri(RequestPath.getRequestPostPath(RequestPath.modifyPassword));
                    JSONObject bodyJson = new JSONObject();
                    try {
                        bodyJson.put("mobilePhone", BaseApp.loginUser.loginAccount);
                        bodyJson.put("newPassword", edt_pwd.getText().toString());
                        bodyJson.put("adminFlag", getString(R.string.admin_flag));
                        // The code from the verification step travels with the new password, so
                        // the server receives both together.
                        bodyJson.put("code", code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    jsonParams.setBodyContent(bodyJson.toString());

                    x.http().request(HttpMethod.POST, jsonParams, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (result == null) {
                                showToast("服务器连接失败");
                            } else {
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (json != null) {
                                    try {
                                        String status = json.getString("status");
                                        String _msg = json.getString("msg");
                                        // On success the activity finishes, closing this screen;
                                        // on any other status it stays open with the server's
                                        // message.
                                        if (Constants.RESPOND_STATUS_200.equals(status)) {
                                            showToast("密码设置成功");
                                            UpdatePwdActivity.this.finish();
                                        }else{
                                            showToast(_msg);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showToast("服务器连接失败");
                                }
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
                            // xUtils calls this after success, error or cancel alike, so the
                            // overlay shown after dispatch is hidden in every outcome.
                            rl_progress.setVisibility(View.GONE);
                        }
                    });

                    // The request is asynchronous, so this runs before any response arrives;
                    // onFinished hides it again.
                    rl_progress.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Applies isPasswordShown: HideReturnsTransformationMethod shows the text as typed,
     * PasswordTransformationMethod masks each character; only the display changes, not the text
     * itself.
     */
    private void showPasswordClear() {
        if (isPasswordShown) {
            edt_pwd.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            edt_pwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
    }
}
