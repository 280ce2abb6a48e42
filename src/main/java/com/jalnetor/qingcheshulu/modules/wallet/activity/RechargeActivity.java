/*
 * Lets the user type an amount, pick one of two payment channels and submit a recharge through the
 * payment flow inherited from CommonPayActivity. Tapping a channel row updates payType and the
 * selected state of the two tick images, so only the chosen one is marked. Submit first checks the
 * amount with vailMoney, and only then sets RECHARGE_TYPE and calls sendRequestPay with the raw
 * amount text.
 */
package com.jalnetor.qingcheshulu.modules.wallet.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnetor.qingcheshulu.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recharge)
public class RechargeActivity extends CommonPayActivity {

	@ViewInject(R.id.recharge_by_weixin)
	private RelativeLayout recharge_by_weixin;

	@ViewInject(R.id.recharge_by_zhifubao)
	private RelativeLayout recharge_by_zhifubao;

	@ViewInject(R.id.weixin_select_img)
	private ImageView weixinImg;
	@ViewInject(R.id.zhifubao_select_img)
	private ImageView payImg;

	@ViewInject(R.id.content_edt)
	private EditText moneyEdt;

	@ViewInject(R.id.submit_btn_recharge)
	private Button sureBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCommonTitle(getString(R.string.recharge));

		// Only the first channel's image is marked at start. After that, showRechargeType keeps
		// both images in step with payType.
		weixinImg.setSelected(true);
	}

	@Event(value = { R.id.recharge_by_weixin,
			R.id.submit_btn_recharge, R.id.recharge_by_zhifubao })
	private void viewOnclick(View view) {
		switch (view.getId()) {
			case R.id.submit_btn_recharge:
				if (vailMoney()) {
					// RECHARGE_TYPE is set before the call so that the inherited request sees
					// AMOUNT_RECHARGE.
					RECHARGE_TYPE = AMOUNT_RECHARGE;
					sendRequestPay(moneyEdt.getText().toString(),1);
				}
				break;
			case R.id.recharge_by_weixin:
				// Tapping the channel that is already chosen does nothing. A switch writes payType
				// first, so the images then show the new value.
				if (payType != 1){
					payType = 1;
					showRechargeType(payType);
				}
				break;
			case R.id.recharge_by_zhifubao:
				if (payType != 2){
					payType = 2;
					showRechargeType(payType);
				}
			default:
				break;
		}
	}

	/**
	 * Type 1 marks the first image and type 2 the second, while any other value clears both.
	 */
	private void showRechargeType(int type) {
		weixinImg.setSelected(type == 1);
		payImg.setSelected(type == 2);
	}

	/**
	 * Returns true only when the amount may be sent. Empty text or text that is no number (e.g. a
	 * lone ".") shows a prompt, and anything under 10 (e.g. 9.99) is refused, while 10 passes.
	 */
	private boolean vailMoney() {
		boolean flag = false;
		if (TextUtils.isEmpty(moneyEdt.getText().toString())) {
			showToast("请填写充值金额");
		} else if (!moneyEdt.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")) {
			showToast("请填写正确的充值金额");
		} else if (Double.parseDouble(moneyEdt.getText().toString()) < 10) {
			showToast("充值金额最少10");
		} else {
			flag = true;
		}
		return flag;
	}
}
