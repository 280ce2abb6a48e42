/*
 * Runs the phone-code step shared by registration and password reset. The page_type extra picks
 * the mode, which sets the title, decides whether the agreement link is shown and required, and
 * chooses which pair of endpoints is called. Tapping the code prompt posts the phone number to
 * request an SMS code and starts the countdown on that view only when the server reports success.
 * The next button posts the phone number and typed code for verification; on success it forwards
 * mode, phone and code to SettingPasswordActivity and closes this screen.
 */
package com.jalnetor.qingcheshulu.modules.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.setting.LegalActivity;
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

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    /**
     * Values passed in the page_type extra by LoginActivity and forwarded unchanged to
     * SettingPasswordActivity.
     */
    public static final int TYPE_REGISTER = 1;//注册
    public static final int TYPE_FORGET_PASSWORD = 2;//忘记密码

    @ViewInject(R.id.et_reg_number)
    private EditText et_reg_number;

    @ViewInject(R.id.et_reg_code)
    private EditText et_reg_code;

    @ViewInject(R.id.check_read)
    private CheckBox check_read;

    @ViewInject(R.id.tv_has_send)
    private TextView tv_has_send;

    @ViewInject(R.id.tv_please_write)
    private TextView tv_please_write;

    @ViewInject(R.id.tv_has_send_time)
    private TextView tv_has_send_time;

    @ViewInject(R.id.btn_reg_next)
    private Button btn_reg_next;

    @ViewInject(R.id.tv_agree_detail)
    private TextView tv_agree_detail;

    /**
     * Bound to the code-request view; started only after the server confirms the SMS was sent.
     */
    private TimeCount mTimeCount;

    /**
     * Read from the phone field on each tap, so the request and the forwarded extra use the number
     * shown at that moment.
     */
    String mobilePhone;
    String code;
    /**
     * Defaults to register mode when no extra is given.
     */
    private int page_type=TYPE_REGISTER;

    /**
     * Shown while the SMS code request is in flight and dismissed from its callbacks.
     */
    public ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An extra of 0 is ignored and the default stays: no extra gives 1, an extra of 2 gives
        // forget-password mode, and an extra of 0 keeps 1.
        if(getIntent().getIntExtra("page_type", TYPE_REGISTER)!=0){
            page_type = getIntent().getIntExtra("page_type", TYPE_REGISTER);
        }

        // Password reset has no agreement, so the link is hidden and the checkbox rule in
        // btn_reg_next does not apply.
        if(page_type==TYPE_FORGET_PASSWORD){
            tv_agree_detail.setVisibility(View.GONE);
            setCommonTitle(getResources().getString(R.string.change_code));
        }else{
            setCommonTitle(getResources().getString(R.string.register));
            tv_agree_detail.setVisibility(View.VISIBLE);
        }

        mTimeCount = new TimeCount(tv_please_write, R.string.has_send_certify_code);
    }

    @Event(value = {R.id.tv_please_write,R.id.btn_reg_next,R.id.tv_agree_detail,2131493173})
    private void onClickBtn(View view){
        int id = view.getId();
        switch (id) {
            case R.id.tv_please_write:

                mobilePhone = et_reg_number.getText().toString();

                JsonParams requestParams = new JsonParams();

                // The mode selects the code endpoint; the request body is the same in both modes.
                if(page_type==TYPE_FORGET_PASSWORD){
                    // 忘记密码获取验证码
                    requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.getForgetKeyCode));
                }else{
                    // 注册获取验证码
                    requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.getRegisterKeyCode));
                }

                JSONObject p = new JSONObject();
                try {
                    // key carries the app_key string resource; adminFlag uses the same resource
                    // the login request sends.
                    p.put("key", getString(R.string.app_key));
                    p.put("mobilePhone", mobilePhone);
                    p.put("adminFlag", getString(R.string.admin_flag));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                requestParams.setBodyContent(p.toString());

                // The dialog is created before the request starts, so every callback below can
                // dismiss it.
                mProgress = ProgressDialog.show(RegisterActivity.this, null, "短信发送中...");

                x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        if(result==null){
                            showToast("服务器连接失败");
                        }else{
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(json!=null){
                                try {
                                    String status = json.getString("status");
                                    String _msg = json.getString("msg");
                                    // Only a success status starts the countdown; any other status
                                    // shows the server's msg and leaves the prompt as it was.
                                    if(Constants.RESPOND_STATUS_200.equals(status)) {
                                        mTimeCount.start();
                                    }else{
                                        showToast(_msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                    showToast("服务器连接失败");
                            }
                        }
                        mProgress.dismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        showToast("服务器连接失败");
                        mProgress.dismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        mProgress.dismiss();
                    }

                    // onFinished follows success, error and cancellation, so the dialog closes
                    // whichever path ran; the earlier dismiss calls only close it sooner.
                    @Override
                    public void onFinished() {
                        mProgress.dismiss();
                    }
                });

                break;

            case R.id.tv_agree_detail:
                startActivity(new Intent(this, LegalActivity.class));
                break;

            case R.id.btn_reg_next:
                // The agreement checkbox is required only in register mode.
                if(page_type==TYPE_REGISTER && !check_read.isChecked()){
                    showToast("请先阅读并同意用户协议");
                    return;
                }
                mobilePhone = et_reg_number.getText().toString();
                // Captured as a final local so the callback forwards exactly the code that was
                // sent for verification.
                final String code = et_reg_code.getText().toString();

                JsonParams verifyRequestParams = new JsonParams();

                if(page_type==TYPE_FORGET_PASSWORD){
                    // 忘记密码验证验证码
                    verifyRequestParams.setUri(RequestPath.getRequestPostPath(RequestPath.verifyModifyPwdCode));
                }else{
                    // 注册验证验证码
                    verifyRequestParams.setUri(RequestPath.getRequestPostPath(RequestPath.verifyPCode));
                }

                JSONObject verifyJson = new JSONObject();
                try {
                    verifyJson.put("mobilePhone", mobilePhone);
                    verifyJson.put("code", code);
                    verifyJson.put("adminFlag", getString(R.string.admin_flag));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                verifyRequestParams.setBodyContent(verifyJson.toString());

                x.http().request(HttpMethod.POST, verifyRequestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        if(result==null){
                            showToast("服务器连接失败");
                        }else{
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(json!=null){
                                try {
                                    String status = json.getString("status");
                                    String _msg = json.getString("msg");
                                    // The mode is passed on so the password screen knows whether
                                    // it is registering or resetting, together with the phone
                                    // number and code it needs.
                                    if(Constants.RESPOND_STATUS_200.equals(status)) {
                                        Intent intent = new Intent(RegisterActivity.this, SettingPasswordActivity.class);
                                        if (page_type == TYPE_FORGET_PASSWORD) {
                                            intent.putExtra("page_type", TYPE_FORGET_PASSWORD);
                                        } else {
                                            intent.putExtra("page_type", TYPE_REGISTER);
                                        }
                                        intent.putExtra("mobilePhone", mobilePhone);
                                        intent.putExtra("code", code);
                                        startActivity(intent);

                                        // Finishing here means going back from the password screen
                                        // does not return to the code step.
                                        finish();
                                    }else{
                                        // 验证码错误
                                        showToast(_msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                showToast("服务器连接失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // This call shows no progress dialog, so besides the success navigation,
                        // only an error produces visible feedback; cancellation and finish do
                        // nothing.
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
        }
    }

}
