/*
 * Account-security page that shows the logged-in account in masked form and opens the
 * password-change or account-cancellation page when its rows are tapped.
 */
package com.jalnetor.qingcheshulu.modules.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_account_safe)
public class AccountSafeActivity extends BaseActivity {
    @ViewInject(R.id.mobilePhone)
    private TextView mobilePhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.title_activity_account_safe));

        // With no logged-in user or no account, the phone view keeps its layout text.
        if (BaseApp.loginUser != null && BaseApp.loginUser.loginAccount != null) {
            String phone = BaseApp.loginUser.loginAccount;
            // Keeps the first three and last four characters around four asterisks, so 12345678901
            // becomes 123****8901.
            phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
            mobilePhone.setText(phone);
        }
    }

    @Event({R.id.account_pwd_rl, R.id.logout_account_rl, R.id.wx_tie_rl})
    private void viewOnClick(View view) {
        // Each row starts its page on top of this one without closing it, so Back returns here.
        switch (view.getId()) {
            case R.id.account_pwd_rl:
                startActivity(new Intent(this, UpdatePwdActivity.class));
                break;
            case R.id.logout_account_rl:
                startActivity(new Intent(this, LogoutAccountActivity.class));
                break;
        }
    }
}
