/*
 * Cancels the logged-in user's account on the server and then clears the local session. onCreate
 * fills in a confirmation text that names the account. The submit tap builds a request signed with
 * the user's id and sign, shows a blocking progress dialog and posts to cancelApp. The callback
 * parses the JSON reply, and only a status-200 reply clears the user, removes the saved login,
 * closes the page and broadcasts ACTION_USER_CANCEL_APP. Every callback path dismisses the dialog.
 */
package com.jalnetor.qingcheshulu.modules.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.register.LoginProperty;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 注销账号页
 */
@ContentView(R.layout.activity_logout_account)
public class LogoutAccountActivity extends BaseActivity {
    @ViewInject(R.id.tv_account_content)
    private TextView tv_account_content;
    /**
     * Kept as a field so the asynchronous callbacks can dismiss the dialog started in the click
     * handler.
     */
    public ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.title_activity_logout_account));
        // Without a logged-in user, the tip text stays as the layout defines it.
        if (BaseApp.loginUser != null) {
            // The account is placed inside a fixed sentence asking to cancel the account bound to
            // it, so account 123 reads 将123所绑定的账号注销.
            String logoutTips = "将" + BaseApp.loginUser.loginAccount + "所绑定的账号注销";
            tv_account_content.setText(logoutTips);
        }
    }

    @Event(R.id.submit_btn_logout)
    private void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.submit_btn_logout:
                // With no logged-in user the tap does nothing: no dialog appears and no request is
                // sent.
                if (BaseApp.loginUser != null) {
                    // The user id and sign go both into the signed request parameters and, below,
                    // into the JSON body.
                    JsonSignParams requestParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
                    requestParams.setUri(RequestPath.getRequestPostPath(RequestPath.cancelApp));

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userId", BaseApp.loginUser.userId);
                        jsonObject.put("sign", BaseApp.loginUser.sign);
                    } catch(JSONException e){
                        e.printStackTrace();
                    }
                    requestParams.setBodyContent(jsonObject.toString());
                    // The dialog is shown just before the request starts, so it covers the whole
                    // round trip until a callback dismisses it.
                    mProgress = ProgressDialog.show(this, null, "正在注销账户...");
                    x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // A null reply and one that cannot be parsed as JSON are both treated
                            // as a connection failure.
                            if (result == null) {
                                showToast("服务器连接失败");
                            } else {
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(result);
                                } catch(JSONException e){
                                    e.printStackTrace();
                                }
                                if (json != null) {
                                    try {
                                        String status = json.getString("status");
                                        // A response without msg throws; even status 200 is then
                                        // ignored.
                                        String _msg = json.getString("msg");
                                        if (Constants.RESPOND_STATUS_200.equals(status)) {
                                            // The session is cleared in order: the in-memory user,
                                            // then the stored account, then this page closes.
                                            // After that, the broadcast tells listeners the
                                            // account was cancelled. Any other status leaves the
                                            // user logged in and shows the server message.
                                            BaseApp.loginUser = null;

                                            LoginProperty.getAppConfig(LogoutAccountActivity.this).removeLoginAccount();

                                            finish();

                                            Intent intentSend = new Intent(Constants.ACTION_USER_CANCEL_APP);
                                            // finish only schedules the close, so this broadcast
                                            // and the toast below still run in this callback.
                                            sendBroadcast(intentSend);

                                            showToast("注销成功");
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
                            // Dismissal here and in onError, onCancelled and onFinished means the
                            // dialog is closed whichever way the request ends.
                            mProgress.dismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Transport and server errors show the generic failure toast and leave
                            // the session untouched.
                            showToast("服务器连接失败");
                            mProgress.dismiss();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            mProgress.dismiss();
                        }

                        @Override
                        public void onFinished() {
                            mProgress.dismiss();
                        }
                    });
                }
                break;
        }
    }
}
