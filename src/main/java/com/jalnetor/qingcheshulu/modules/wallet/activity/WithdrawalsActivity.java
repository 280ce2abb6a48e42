/*
 * Shows the withdrawal layout with its title set, and this class wires up no input handling or
 * requests.
 */
package com.jalnetor.qingcheshulu.modules.wallet.activity;

import android.os.Bundle;

import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_withdrawals)
public class WithdrawalsActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCommonTitle(getString(R.string.withdrawals));

	}
}
