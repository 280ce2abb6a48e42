/*
 * Shows the wallet balance and deposit status from the server and sends the user on to the
 * recharge, withdrawal, deposit, coupon and transaction screens. loadWallet posts the user id,
 * writes the balance and deposit text from the reply, then updates and saves
 * BaseApp.loginUser.deposit; the deposit button later reads that flag to pick its target screen.
 * The activity registers with EventBus in onCreate and unregisters in onDestroy, so while it
 * exists a WalletEvent, like the one RechargeResult posts after a non-deposit recharge, reloads
 * the wallet.
 */
package com.jalnetor.qingcheshulu.modules.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.event.WalletEvent;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;
import com.jalnetor.qingcheshulu.utils.MoneyUtil;
import com.jalnetor.qingcheshulu.utils.http.BaseRequestXutils;
import com.jalnetor.qingcheshulu.utils.http.JsonSignParams;
import com.jalnetor.qingcheshulu.utils.http.RequestPath;
import com.jalnetor.qingcheshulu.utils.http.XutilsRequestCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.http.HttpMethod;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_wallet)
public class WalletActivity extends BaseActivity {

	@ViewInject(R.id.wallet_money_tv)
	private TextView wallet_money_tv;

	@ViewInject(R.id.deposit_amount_tv)
	private TextView deposit_amount_tv;

	@ViewInject(R.id.title_include_rl)
	private RelativeLayout title_include_rl;

	@ViewInject(R.id.common_title_back_imv)
	private ImageView common_title_back_imv;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// The shared title bar is restyled with a transparent background, a white title and a
		// wallet-specific back arrow.
		title_include_rl.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
		common_title_back_imv.setImageResource(R.drawable.back_wallet);
		setCommonTitleColor(ContextCompat.getColor(this, R.color.white));
		setCommonTitle(getString(R.string.my_wallet));
		// onResume also calls loadWallet, so opening the screen sends two requests.
		loadWallet();
	}

	private void loadWallet() {
		JsonSignParams walletParams = new JsonSignParams(BaseApp.loginUser.userId, BaseApp.loginUser.sign);
		String uri = RequestPath.getRequestPostPath(RequestPath.myWallet);
		walletParams.setUri(uri);
		JSONObject aliObject = new JSONObject();
		try {
			aliObject.put("userId", BaseApp.loginUser.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		walletParams.setBodyContent(aliObject.toString());
		BaseRequestXutils.request(HttpMethod.POST, walletParams, this, false, false, "",
				new XutilsRequestCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						if (null == result) {
							Toast.makeText(x.app(), "服务器连接失败", Toast.LENGTH_LONG).show();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (null != jsonObject) {
									String status = jsonObject.getString("status");
									String msg = jsonObject.getString("msg");
									if ("200".equals(status)) {
										JSONObject jsonObject2 = jsonObject.getJSONObject("data");
										// optDouble returns NaN when a field is missing, and a
										// missing deposit then fails the > 0 test and shows as
										// unpaid.
										double remainingSum = jsonObject2.optDouble("remainingSum");
										double deposit = jsonObject2.optDouble("deposit");
										// The balance goes through MoneyUtil, while the deposit is
										// shown as the raw double followed by 元, e.g. 2000.0元.
										wallet_money_tv.setText(MoneyUtil.MoneyFomatWithTwoPoint(remainingSum));

										// A positive deposit sets the local flag to 1, while zero
										// or NaN sets it to 0. The flag is then saved to the local
										// database for later reads.
										if (deposit > 0) {
											BaseApp.loginUser.deposit = 1;
											deposit_amount_tv.setText(deposit + "元");
										} else {
											BaseApp.loginUser.deposit = 0;
											deposit_amount_tv.setText("未交押金");
										}

										if (BaseApp.loginUser != null) {
											try {
												BaseApp.getDbManager().saveOrUpdate(BaseApp.loginUser);
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed or incomplete reply shows 0.0 as the balance instead
								// of leaving the old text.
								wallet_money_tv.setText("0.0");
							}
						}
					}
				});
	}

	/**
	 * MAIN delivery runs the reload on the UI thread, whichever thread posted the event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(WalletEvent event) {
		loadWallet();
	}

	@Event(value = { R.id.my_wallet_to_recharge, R.id.my_wallet_to_withdrawals, R.id.my_wallet_to_deposit,
			R.id.my_coupons_rl, R.id.transaction_details_tv })
	private void clickButtonInfo(View v) {
		switch (v.getId()) {
			case R.id.my_wallet_to_recharge:// 充值
				startActivity(new Intent(this, RechargeActivity.class));
				break;
			case R.id.my_wallet_to_withdrawals:// 提现
				startActivity(new Intent(this, WithdrawalsActivity.class));
				break;
			case R.id.my_wallet_to_deposit:// 押金
				// The cached flag picks the target: 1 opens DepositBackActivity and any other
				// value opens Deposit. The flag holds whatever the last loadWallet reply or
				// deposit recharge left there.
				if (BaseApp.loginUser.deposit == 1) {
					startActivity(new Intent(this, DepositBackActivity.class));
				} else {
					startActivity(new Intent(this, Deposit.class));
				}
				break;
			case R.id.my_coupons_rl:// 我的优惠券
				startActivity(new Intent(this, MyCouponsActivity.class));
				break;
			case R.id.transaction_details_tv:// 交易明细
				startActivity(new Intent(this, TransactionDetailsActivity.class));
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen and uses only the cached flag, showing a fixed
		// 2000.0. The server amount from loadWallet, asked for here, replaces it once that response
		// arrives.
		if (BaseApp.loginUser.deposit == 1) {
			deposit_amount_tv.setText("2000.0元");
		} else {
			deposit_amount_tv.setText("未交押金");
		}
		loadWallet();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so that EventBus stops delivering WalletEvent
		// to this activity once it is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
