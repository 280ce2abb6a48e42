/*
 * Deposit refund screen: the submit button sends a refund request for the signed-in user. On
 * status 200, it sets the in-memory user's deposit to 0, saves that user through the database
 * manager, shows a toast and closes. A null reply shows a connection toast; any other status or a
 * parse error leaves the screen open without a message.
 */
package com.jalnetor.qingcheshulu.modules.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.R;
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
import org.xutils.x;

@ContentView(R.layout.activity_deposit_back)
public class DepositBackActivity extends BaseActivity {

    @ViewInject(R.id.deposit_back_money)
    private TextView deposit_back_money;
    @ViewInject(R.id.submit_btn_desposit_back)
    private Button submit_btn_desposit_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.title_activity_deposit_back));
    }

    @Event(R.id.submit_btn_desposit_back)
    private void viewOnclick(View view){
        if(view.getId()==R.id.submit_btn_desposit_back){
            // The argument is 0; the request body below also sends id 0 as a literal.
            postDeposit(0l);
        }
    }

    private void postDeposit(long id) {
        JsonSignParams mJsonSignParams = new JsonSignParams(BaseApp.loginUser.userId,BaseApp.loginUser.sign);
        // xUtils read timeout in milliseconds, so the wait is 5 seconds.
        mJsonSignParams.setReadTimeout(5000);
        mJsonSignParams.setUri(RequestPath.getRequestPostPath(RequestPath.refundDeposit));
        JSONObject json = new JSONObject();
        try {
            json.put("userId", BaseApp.loginUser.userId);
            json.put("id", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mJsonSignParams.setBodyContent(json.toString());
        BaseRequestXutils.request(HttpMethod.POST, mJsonSignParams, this, true, true, "请稍后...", new XutilsRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if(result==null)
                    Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
                else{
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        if (json != null) {
                            String status = json.getString("status");
                            if ("200".equals(status)) {
                                // The cached deposit is cleared only after the server confirms the
                                // refund.
                                BaseApp.loginUser.deposit = 0;
                                try {
                                    // A DbException is only logged; the in-memory deposit stays 0
                                    // and the screen still closes.
                                    BaseApp.getDbManager().saveOrUpdate(BaseApp.loginUser);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                String msg = json.optString("data");
                                showToast("退款成功");
                                // Closing the screen here returns the user to the previous screen
                                // after the toast.
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
