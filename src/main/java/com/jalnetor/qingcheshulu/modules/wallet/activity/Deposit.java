/*
 * Deposit payment screen built on the shared flow in CommonPayActivity. The user picks WeChat or
 * Alipay, and the check marks follow payType. Submitting always requests the amount "2000" with
 * optType 2.
 */
package com.jalnetor.qingcheshulu.modules.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnetor.qingcheshulu.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_deposit)
public class Deposit extends CommonPayActivity {

    @ViewInject(R.id.desposit_weixin_img)
    private ImageView weixinImg;
    @ViewInject(R.id.desposit_zhifubao_img)
    private ImageView payImg;

    @ViewInject(R.id.deposit_weixin)
    private RelativeLayout recharge_by_weixin;
    @ViewInject(R.id.deposit_zhifubao)
    private RelativeLayout recharge_by_zhifubao;

    @ViewInject(R.id.submit_btn_desposit)
    private Button sureBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.deposit));
        // payType starts at 1 (WXPAY_TYPE), so the WeChat mark is selected to match before any
        // tap.
        weixinImg.setSelected(true);
    }

    @Event({R.id.deposit_weixin,R.id.deposit_zhifubao,R.id.submit_btn_desposit})
    private void viewOnclick(View view){
        switch (view.getId()) {
            case R.id.deposit_weixin:
                // Tapping the method that is already chosen changes nothing.
                if(payType != WXPAY_TYPE) {
                    payType = WXPAY_TYPE;
                    showRechargeType(payType);
                }
                break;
            case R.id.deposit_zhifubao:
                if(payType != ALIPAY_TYPE) {
                    payType = ALIPAY_TYPE;
                    showRechargeType(payType);
                }
                break;
            case R.id.submit_btn_desposit:
                // Set before the request so the result screen receives DESPOSIT_RECHARGE as
                // CHARGE_TYPE.
                RECHARGE_TYPE = DESPOSIT_RECHARGE;
                sendRequestPay("2000",2);
                break;
            default:
                break;
        }
    }

    /**
     * Exactly one of the two marks is selected for either value of type.
     */
    private void showRechargeType(int type) {
        weixinImg.setSelected(type == WXPAY_TYPE);
        payImg.setSelected(type == ALIPAY_TYPE);
    }

}
