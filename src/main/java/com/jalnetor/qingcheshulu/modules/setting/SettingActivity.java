/*
 * Settings menu that opens the account-security, legal and about pages from three rows, sending
 * the user to login first when no account is signed in.
 */
package com.jalnetor.qingcheshulu.modules.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.modules.register.LoginActivity;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCommonTitle(getString(R.string.setting));
    }

    @Event({R.id.account_safe_rl, R.id.legal_rl, R.id.about_rl})
    private void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.account_safe_rl:
                // Account security needs a logged-in user with a non-empty loginAccount; a null
                // user, a null account or an empty string all go to LoginActivity instead.
                if (BaseApp.loginUser != null && BaseApp.loginUser.loginAccount != null && !"".equals(BaseApp.loginUser.loginAccount)) {
                    startActivity(new Intent(SettingActivity.this, AccountSafeActivity.class));
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.legal_rl:
                // The legal and about pages need no login and open directly.
                startActivity(new Intent(this, LegalActivity.class));
                break;
            case R.id.about_rl:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }
}
