/*
 * Shows the outcome of a recharge by asking the server about the charge whose id arrives in the
 * Intent, then updating the screen and local state from the answer. onCreate reads the type, id
 * and amount extras, hides ll_recharge and posts the id. The response callback stores the server's
 * result code and calls showView, which picks between a success text with a deposit update or
 * event broadcast, and a failure toast that closes the screen.
 */
package com.jalnetor.qingcheshulu.modules.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.event.WalletEvent;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.http.BaseRequestXutils;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.http.XutilsRequestCallBack;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.pay_result)
public class RechargeResult extends BaseActivity {
	/**
	 * Extra keys set by the launching screen. A type of 2 takes the deposit branch in showView.
	 */
	public static final String INP_CHARGE_TYPE = "CHARGE_TYPE";
	public static final String INP_CHARGE_ID = "CHARGE_ID";
	public static final String INP_CHARGE_MONEY = "CHARGE_MONEY";

	@ViewInject(R.id.recharge_money_tv)
	private TextView moneyTv;
	@ViewInject(R.id.ll_recharge)
	private LinearLayout ll_recharge;
	@ViewInject(R.id.btn_go_car)
	private Button btn_go_car;

	/**
	 * Holds the server's result code. The initial 1 is never acted on by itself, because showView
	 * only runs after a 200 reply has overwritten it.
	 */
	private int rechargeResult = 1;
	private double rechargeMoney = 0;
	private int rechargeType = 1;
	private long chargeId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCommonTitle("充值结果");
		if (getIntent() != null) {
			// If the extras are missing, the type, the id and the amount fall back to 0.
			rechargeType = getIntent().getIntExtra(INP_CHARGE_TYPE, 0);
			chargeId = getIntent().getLongExtra(INP_CHARGE_ID, 0 );
			rechargeMoney = getIntent().getDoubleExtra(INP_CHARGE_MONEY, 0);
		}

		ll_recharge.setVisibility(View.GONE);
		this.signRecharge(chargeId);

	}

	private void signRecharge(long chargeId) {
		// The signed parameters read BaseApp.loginUser, so a user must be logged in before this
		// screen opens.
		JsonSignParams aliPayParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
		String uri = RequestPath.getRequestPostPath(RequestPath.getRechargeResult);
		aliPayParams.setUri(uri);
		JSONObject aliObject = new JSONObject();
		try {
			// The body is only the id, for example {"id":0} when no id extra was passed.
			aliObject.put("id", chargeId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		aliPayParams.setBodyContent(aliObject.toString());
		BaseRequestXutils.request(HttpMethod.POST, aliPayParams, this, true, true, "",
				new XutilsRequestCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						if (null == result) {
							Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (null != jsonObject) {
									// getString throws when status is missing, which lands in the
									// catch and leaves the screen unchanged. Any status other than
									// "200" is also ignored.
									String status = jsonObject.getString("status");
									if ("200".equals(status)) {
										// optInt gives 0 when data is absent or not a number, so
										// such a reply takes the failure branch of showView.
										rechargeResult = jsonObject.optInt("data");
										showView();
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
	 * A result of 1 means success. Type 2 sets the local deposit flag and saves the user, and
	 * other types post WalletEvent so an open wallet reloads. A result of -1 shows the same text
	 * with no side effects. Any other value toasts a failure and closes.
	 */
	private void showView() {
		if (rechargeResult == 1) {
			// %f prints six decimals, so an amount of 10 shows as 10.000000.
			moneyTv.setText(String.format("本次充值%f元已到账",rechargeMoney));


			if (rechargeType == 2) {
				if (BaseApp.loginUser != null) {
					try {
						BaseApp.loginUser.deposit=1;
						BaseApp.getDbManager().saveOrUpdate(BaseApp.loginUser);

					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			} else {
				EventBus.getDefault().post(new WalletEvent());
			}
		} else if (rechargeResult == -1) {
			moneyTv.setText(String.format("本次充值%f元已到账",rechargeMoney));

		} else {
			showToast("充值失败");
			finish();
		}
	}
}
