/*
 * Walks through the settings screen rows with Robolectric and checks which activity each row
 * starts, with and without a logged-in user. It also checks what the account-safety, legal and
 * about screens show once opened.
 */
package com.jalnetor.qingcheshulu.modules.setting;

import static org.junit.Assert.assertEquals;
import static com.jalnetor.qingcheshulu.modules.Accounts.tap;
import static com.jalnetor.qingcheshulu.modules.Accounts.text;

import android.app.Activity;
import android.content.Intent;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.beans.User;
import com.jalnetor.qingcheshulu.modules.register.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Before
    public void setUp() {
        // `loginUser` is static and shared across tests, so it is cleared to start every test
        // logged out.
        BaseApp.loginUser = null;
    }

    @Test
    public void settingRowsOpenTheirScreens() {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", text(setting, R.id.common_title_title));
        // 未登录时账户与安全转到登录
        assertEquals(LoginActivity.class.getName(), tap(setting, R.id.account_safe_rl).getComponent().getClassName());

        // A user with only `loginAccount` set is enough for the account-safety row to open its
        // screen instead of the login screen.
        User user = new User();
        user.loginAccount = "13812345678";
        BaseApp.loginUser = user;
        Intent safe = tap(setting, R.id.account_safe_rl);
        assertEquals(AccountSafeActivity.class.getName(), safe.getComponent().getClassName());
        Activity account = Robolectric.buildActivity(AccountSafeActivity.class, safe).setup().get();
        // The phone number is masked to its first three and last four digits: "13812345678"
        // becomes "138****5678".
        assertEquals("138****5678", text(account, R.id.mobilePhone));
        assertEquals(UpdatePwdActivity.class.getName(), tap(account, R.id.account_pwd_rl).getComponent().getClassName());
        assertEquals(LogoutAccountActivity.class.getName(), tap(account, R.id.logout_account_rl).getComponent().getClassName());

        Intent legal = tap(setting, R.id.legal_rl);
        Activity legalScreen = Robolectric.buildActivity(LegalActivity.class, legal).setup().get();
        // The contract row shows a toast instead of opening a screen.
        tap(legalScreen, R.id.tax_pact_rl);
        assertEquals("租车合同问题", ShadowToast.getTextOfLatestToast());

        Intent about = tap(setting, R.id.about_rl);
        Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("1.0", text(aboutScreen, R.id.version_app_tv));
    }
}
