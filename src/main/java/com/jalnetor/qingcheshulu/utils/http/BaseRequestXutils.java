/*
 * Sends an HTTP request through xUtils and routes the outcome. It may first show the shared
 * loading dialog. On success it checks the JSON status for a forced re-login before handing the
 * raw response string to the caller's callback. Failures and cancellation only close the dialog,
 * with a toast on failure, and never reach the callback. The static dialog field is shared by
 * every request and by dismissDialog.
 */
package com.jalnetor.qingcheshulu.utils.http;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.modules.register.LoginActivity;
import com.jalnetor.qingcheshulu.modules.register.LoginProperty;
import com.jalnetor.qingcheshulu.utils.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BaseRequestXutils {

    /**
     * One dialog shared by all requests; a new waiting request closes and replaces it, so callbacks
     * and dismissDialog close only the most recent one.
     */
    static Dialog dialog = null;

    public static <T> Callback.Cancelable request(HttpMethod method, RequestParams requestParams, final Context context,
            final boolean isNeedWaitAnim, final boolean isNeedAnimDismiss, String waitTips, final XutilsRequestCallBack xutilsRequestCallBack) {
        if (isNeedWaitAnim) {
            dismissDialog();
            dialog = DialogUtil.createLoadingDialog(context, waitTips);
            dialog.show();
        }
        x.http().request(method, requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // When isNeedAnimDismiss is false the dialog stays up after success and the caller
                // closes it, for example with dismissDialog.
                if (isNeedAnimDismiss && dialog != null) {
                    dialog.dismiss();
                }

                // 110 提示重新登录
                if (result != null) {
                    try {
                        // A response that is not a JSON object or lacks "status" throws here; the
                        // error is printed and the result still goes to the callback.
                        JSONObject json = new JSONObject(result);
                        // On the re-login status the dialog closes regardless of
                        // isNeedAnimDismiss, the stored login is cleared, a logout broadcast is
                        // sent, the login screen opens and the caller's callback is skipped.
                        if (json.getString("status").equals(Constants.RESPOND_STATUS_110)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // 重置用户信息
                            BaseApp.loginUser = null;
                            LoginProperty.getAppConfig(context).removeLoginAccount();
                            // 发送通知至androidPN
                            Intent intentSend = new Intent(Constants.ACTION_USER_LOGOUT);
                            context.sendBroadcast(intentSend);

                            Toast.makeText(x.app(), "您的账号已在其他设备使用，请重新登录", Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(context, LoginActivity.class);
                            // No new-task flag is set, so context should be an Activity for this
                            // start to work.
                            context.startActivity(intent);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                xutilsRequestCallBack.onSuccess(result);
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // HttpException marks a failed server exchange; any other throwable gets the
                // generic data-handling message.
                if (ex instanceof HttpException) {
                    Toast.makeText(x.app(), "连接服务器失败", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(x.app(), "数据处理异常", Toast.LENGTH_LONG).show();
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        return null;
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
