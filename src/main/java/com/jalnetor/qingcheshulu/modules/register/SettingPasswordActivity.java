/*
 * Lets the user choose a password twice, either to finish registering or to reset a forgotten one,
 * and posts it to the server. onCreate reads the phone number, verification code and page type
 * from the starting Intent and puts both fields into masked mode. The click handler either toggles
 * a field's visibility or calls updatePdw. updatePdw checks that both entries are filled and
 * equal, then builds a JSON body whose endpoint and keys depend on page_type. On a status-200
 * reply it opens LoginActivity with the account and new password and closes this page.
 */
package com.jalnetor.qingcheshulu.modules.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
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

@ContentView(R.layout.activity_setting_password)
public class SettingPasswordActivity extends BaseActivity {
    @ViewInject(R.id.et_first_password)
    private EditText et_first_password;
    @ViewInject(R.id.et_second_password)
    private EditText et_second_password;
    @ViewInject(R.id.layout_show_first_password)
    private LinearLayout layout_show_first_password;
    @ViewInject(R.id.layout_show_password_iv_1)
    private ImageView layout_show_password_iv_1;
    @ViewInject(R.id.layout_show_password_iv_2)
    private ImageView layout_show_password_iv_2;
    @ViewInject(R.id.layout_show_second_password)
    private LinearLayout layout_show_second_password;
    @ViewInject(R.id.btn_setting_pwd_submit)
    private Button btn_setting_pwd_submit;

    /**
     * Each eye toggle has its own flag, so the two fields can be shown or masked independently;
     * both start masked.
     */
    private boolean isPasswordShown = false;
    private boolean isSecondPasswordShown = false;

    /**
     * Both come from the previous step's Intent; code is sent only in password-reset mode.
     */
    String mobilePhone,code;

    private int page_type=1; //1:第一次注册（默认）  2:找回密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getResources().getString(R.string.set_code));
        mobilePhone = getIntent().getStringExtra("mobilePhone");
        code =  getIntent().getStringExtra("code");

        // The extra defaults to 1, and an explicit 0 is ignored, so page_type keeps its default;
        // for example an extra of 2 sets page_type to 2, while a missing or zero extra leaves 1.
        if(getIntent().getIntExtra("page_type", 1)!=0){
            page_type =  getIntent().getIntExtra("page_type", 1);
        }

        // Applies the initial false flags so both fields open masked and show the matching icon.
        showPasswordClear();
        showSecondPasswordClear();
    }

    @Event(value = {R.id.layout_show_first_password, R.id.layout_show_second_password, R.id.btn_setting_pwd_submit}, type = View.OnClickListener.class)
    private void onClickBtn(View view) {
        switch (view.getId()) {
            case R.id.layout_show_first_password:
                // The flag is flipped first and then reapplied, so each tap alternates between
                // shown and masked.
                isPasswordShown = !isPasswordShown;
                showPasswordClear();
                break;
            case R.id.layout_show_second_password:
                isSecondPasswordShown = !isSecondPasswordShown;
                showSecondPasswordClear();
                break;

            case R.id.btn_setting_pwd_submit:
                updatePdw();
                break;
        }
    }

    public void updatePdw(){
        final String newPasswordEdit = et_first_password.getText().toString();
        final String repeatPasswordEdit = et_second_password.getText().toString();

        // An empty entry in either field stops here with a prompt to enter the password twice, and
        // a mismatch is reported in the inner else; neither case sends a request.
        if(newPasswordEdit!=null &&repeatPasswordEdit!=null && !newPasswordEdit.equals("")&&!repeatPasswordEdit.equals("")){
            if(newPasswordEdit.equals(repeatPasswordEdit)){

                JsonParams requestParams = new JsonParams();
                // In reset mode the request goes to modifyPassword; any other page type registers
                // a new user through registUserInfo.
                if(page_type==RegisterActivity.TYPE_FORGET_PASSWORD){
                    requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.modifyPassword));
                }else{
                    requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.registUserInfo));
                }

                JSONObject jsonObject = new JSONObject();
                try{
                    jsonObject.put("mobilePhone", mobilePhone);
                    // The two endpoints expect different keys: reset sends newPassword plus the
                    // verification code, and registration sends password plus regSource; both send
                    // mobilePhone and adminFlag.
                    if(page_type==RegisterActivity.TYPE_FORGET_PASSWORD){
                        jsonObject.put("newPassword", newPasswordEdit);
                    }else{
                        jsonObject.put("password", newPasswordEdit);
                    }

                    jsonObject.put("adminFlag",getString(R.string.admin_flag));

                    if(page_type==RegisterActivity.TYPE_FORGET_PASSWORD){
                        jsonObject.put("code", code);
                    }else{
                        jsonObject.put("regSource", getString(R.string.regSource));
                    }

                } catch(JSONException e){
                    // A failed put is only logged, and the body built so far is still sent.
                    e.printStackTrace();
                }

                requestParams.setBodyContent(jsonObject.toString());

                x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (result == null) {
                            showToast("服务器连接失败");
                        } else {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(result);
                            } catch(JSONException e){
                                e.printStackTrace();
                            }
                            // A null result and a reply that is not valid JSON both end in the
                            // connection-failure toast.
                            if (json != null) {
                                try {
                                    // getString throws when status or msg is absent, so such a
                                    // reply shows no server message.
                                    String status = json.getString("status");
                                    String _msg = json.getString("msg");
                                    if (Constants.RESPOND_STATUS_200.equals(status)) {
                                        showToast(_msg);

                                        // The phone number and new password reach the login page
                                        // as the loginAccount and password extras, and finish then
                                        // closes this page.
                                        Intent i = new Intent(SettingPasswordActivity.this,LoginActivity.class);
                                        i.putExtra("loginAccount",mobilePhone);

                                        i.putExtra("password",newPasswordEdit);
                                        startActivity(i);

                                        finish();

                                    } else {
                                        showToast(_msg);
                                    }
                                } catch(JSONException e){
                                    e.printStackTrace();
                                }

                            } else {
                                showToast("服务器连接失败");
                            }
                        }
                        Toast.makeText(x.app(), result, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network and server errors all produce the same failure toast;
                        // cancellation and completion need no handling here.
                        showToast("服务器连接失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }else{
                Toast.makeText(SettingPasswordActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(SettingPasswordActivity.this, "要输入两次哦", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示或隐藏密码
     */
    private void showPasswordClear() {
        // HideReturnsTransformationMethod shows the text as typed and PasswordTransformationMethod
        // masks it; the icon switches between the two see images to match.
        if (isPasswordShown) {
            et_first_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            layout_show_password_iv_1.setImageResource(R.mipmap.login_btn_see_h);
        } else {
            et_first_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            layout_show_password_iv_1.setImageResource(R.mipmap.login_btn_see_o);
        }
    }

    /**
     * Works like showPasswordClear, but for the repeat field, driven by isSecondPasswordShown and
     * the second icon.
     */
    private void showSecondPasswordClear() {
        if (isSecondPasswordShown) {
            et_second_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            layout_show_password_iv_2.setImageResource(R.mipmap.login_btn_see_h);
        } else {
            et_second_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            layout_show_password_iv_2.setImageResource(R.mipmap.login_btn_see_o);
        }
    }
}
