/*
 * Shared payment flow for wallet screens: asks the server for a prepaid order, then hands it to
 * the WeChat or Alipay SDK. Results come back by two paths. An Alipay result is posted from a
 * worker thread to mHandler, and a WeChat result arrives as a WeixinPayEvent through EventBus.
 * That event reaches this activity only between register in onCreate and unregister in onDestroy.
 * capitalRecordId and rechargeMoney are set during the prepay step and read later, when either
 * path opens RechargeResult.
 */
package com.jalnetor.qingcheshulu.modules.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.beans.WeixinPay;
import com.jalnetor.qingcheshulu.event.WeixinPayEvent;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.alipay.AliPayResult;
import com.jalnetor.qingcheshulu.utils.http.BaseRequestXutils;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.http.XutilsRequestCallBack;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.x;

/**
 * Base for wallet payment screens. Subclasses set payType and RECHARGE_TYPE, then call
 * sendRequestPay. A successful payment opens RechargeResult with the record id, recharge type and amount.
 */
public class CommonPayActivity extends BaseActivity {
    /**
     * Stored in payType and sent to the server as payType; sendRequestPay tests for 1, the same
     * value as WXPAY_TYPE.
     */
    public static final int WXPAY_TYPE = 1;
    public static final int ALIPAY_TYPE = 2;

    /**
     * Values for RECHARGE_TYPE, passed on to RechargeResult as CHARGE_TYPE.
     */
    public static final int AMOUNT_RECHARGE = 1;
    public static final int DESPOSIT_RECHARGE = 2;

    //business param
    protected Activity mContext;
    protected WeixinPay mWeixinPay;
    protected int payType = 1;
    /**
     * Stays 0 until a prepay response arrives; it is then filled from that response for either
     * SDK.
     */
    private long capitalRecordId = 0l;

    /**
     * Parsed from the amount string in sendRequestPay before the request is sent.
     */
    protected double rechargeMoney = 0.0;
    protected int RECHARGE_TYPE = 1;

    //微信生成的api端
    private IWXAPI api;

    // 支付宝
    private static final int SDK_PAY_FLAG = 1;

    // 判断手机微信是否支持微信支付
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * This Handler has no explicit Looper, so it binds to the thread that builds the activity and
     * runs handleMessage there instead of on the Alipay worker thread.
     */
    protected Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map that payV2 returned on the worker thread.
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Intent intent = new Intent(mContext,RechargeResult.class);
                        intent.putExtra("CHARGE_ID",capitalRecordId);
                        intent.putExtra("CHARGE_TYPE",RECHARGE_TYPE);
                        intent.putExtra("CHARGE_MONEY",rechargeMoney);
                        startActivity(intent);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        showToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be paired with the unregister in onDestroy, or EventBus keeps a reference to this
        // finished activity.
        EventBus.getDefault().register(this);
        mContext = this;
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    /**
     * ThreadMode.MAIN lets startActivity run on the UI thread; an event with isSuccess false does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WeixinPayEvent event) {
        if(event.isSuccess){
            Intent intent = new Intent(mContext,RechargeResult.class);
            intent.putExtra("CHARGE_ID",capitalRecordId);
            intent.putExtra("CHARGE_TYPE",RECHARGE_TYPE);
            intent.putExtra("CHARGE_MONEY",rechargeMoney);
            startActivity(intent);
        }
    }

    /**
     * Shows a toast naming WeChat when payType is 1 and Alipay for any other value, then passes
     * the current payType on.
     */
    protected void sendRequestPay(final String money,int optType) {
        String msg = "";
        if(payType == 1){
            msg = "微信充值"+money+"钱";
        }else{
            msg = "支付宝充值"+money+"钱";
        }
        showToast(msg);
        sendRequestPay(money,optType, payType);
    }


    private void sendRequestPay(final String money,int optType,final int mPayType) {
        // A money string that is not numeric throws NumberFormatException here, before any
        // request; the server gets the original string as fee.
        rechargeMoney = Double.parseDouble(money);

        JsonSignParams wxPayParams = new JsonSignParams(BaseApp.loginUser.userId,BaseApp.loginUser.sign);
        wxPayParams.setUri(RequestPath.getRequestPostPath(RequestPath.prePay));
        JSONObject p = new JSONObject();
        try {
            p.put("userId",BaseApp.loginUser.userId);
            p.put("fee",money);
            p.put("optType",optType);
            p.put("payType",mPayType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        wxPayParams.setBodyContent(p.toString());
        BaseRequestXutils.request(HttpMethod.POST, wxPayParams, this, true, true, "", new XutilsRequestCallBack<String>() {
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
                            String _msg = json.getString("msg");
                            // When mPayType is 1, the data object is mapped by Gson onto
                            // WeixinPay; otherwise only orderStr and capitalRecordId are read. A
                            // non-200 reply shows the server's msg.
                            if ("200".equals(status)) {
                                JSONObject jsonObject = json.getJSONObject("data");
                                if(mPayType==1){
                                    Gson mGson = new Gson();
                                    mWeixinPay = mGson.fromJson(jsonObject.toString(),WeixinPay.class);
                                    capitalRecordId = mWeixinPay.capitalRecordId;
                                    sendWeixinPay(mWeixinPay);
                                }else{
                                    String orderStr = jsonObject.optString("orderStr");
                                    capitalRecordId = jsonObject.optLong("capitalRecordId");
                                    sendAliPay(orderStr);
                                }
                            }else{
                                showToast(""+ _msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Compares the installed WeChat API level with TIMELINE_SUPPORTED_VERSION; it shows the level
     * in hex in a toast every time and returns true only when it is at least that value.
     */
    protected boolean vailWeixin() {
        boolean isVailWeixin = true;
        int wxSdkVersion = api.getWXAppSupportAPI();
        if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
            Toast.makeText(this, "wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\ntimeline supported", Toast.LENGTH_LONG).show();
            isVailWeixin = true;
        } else {
            Toast.makeText(this, "wxSdkVersion = " + Integer.toHexString(wxSdkVersion) + "\ntimeline not supported", Toast.LENGTH_LONG).show();
            isVailWeixin = false;
        }
        return isVailWeixin;
    }

    /**
     * Needs WeChat installed and vailWeixin true; every PayReq field except appId and extData
     * comes from the server's prepay response, and the outcome returns later as a WeixinPayEvent.
     */
    protected void sendWeixinPay(WeixinPay weixinPay) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else if (vailWeixin()) {
            PayReq req = new PayReq();
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = weixinPay.partnerId;
            req.prepayId = weixinPay.prepayId;
            req.nonceStr = weixinPay.nonceStr;
            req.timeStamp = weixinPay.timeStamp;
            req.packageValue = weixinPay.packageValue;
            req.sign = weixinPay.sign;
            req.extData = "app data"; // optional
            api.sendReq(req);
        }
    }

    //支付宝准备
    protected void sendAliPay(final String orderInfo){
        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);

        // payV2 blocks until the Alipay screen finishes, so it runs on a new thread, and its
        // result map is sent to mHandler with SDK_PAY_FLAG.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mContext);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops WeChat result events from reaching this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
