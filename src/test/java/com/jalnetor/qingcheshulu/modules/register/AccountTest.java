/*
 * Drives the account screens through Robolectric against a test backend: register, set a password,
 * log in, recover a forgotten password, log out, get forced out by a second login, cancel the
 * account and change the password. Most tests build one activity, act on it, and build the next
 * activity from the intent it started, so the tests follow the app's own navigation. Each test
 * then checks toasts, started intents, the backend's stored user, the local database and config,
 * and the broadcasts sent. `setUp` replaces `server` before every test. `passCode` does the
 * verification-code step for both the register and forgotten-password flows.
 */
package com.jalnetor.qingcheshulu.modules.register;

import static com.jalnetor.qingcheshulu.modules.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.TestServer;
import com.jalnetor.qingcheshulu.beans.User;
import com.jalnetor.qingcheshulu.event.LoginEvent;
import com.jalnetor.qingcheshulu.modules.personalinfo.AuthResultActivity;
import com.jalnetor.qingcheshulu.modules.personalinfo.PersonalInfoActivity;
import com.jalnetor.qingcheshulu.modules.setting.LogoutAccountActivity;
import com.jalnetor.qingcheshulu.modules.setting.UpdatePwdActivity;

import com.yanzhenjie.permission.PermissionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The tests read SMS codes and stored user records from this object. It is reassigned in
     * `setUp`, so no test reads one left over from an earlier test.
     */
    private BackendStandIn server;
    private Application app;

    @Before
    public void setUp() {
        server = fresh();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns true if any broadcast recorded for the application so far has this action. The check
     * ignores the order of broadcasts and their extras, and returns false when nothing was sent.
     */
    private boolean broadcast(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return true;
        }
        return false;
    }

    /**
     * Polls until the latest toast shows exactly this text. It is used after taps whose toast
     * comes only after a backend reply, where a direct assert could run too early.
     */
    private static void waitToast(String text) {
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Gets a code on the register screen (page_type 1 or 2) and passes it; returns the password screen's intent. */
    private Intent passCode(Activity reg, String phone) {
        type(reg, R.id.et_reg_number, phone);
        tap(reg, R.id.tv_please_write);
        // The send button turning disabled shows the code request went out. Its label then starts
        // with the sent-countdown text checked on the next line.
        TestServer.waitFor(() -> !reg.findViewById(R.id.tv_please_write).isEnabled());
        assertTrue(text(reg, R.id.tv_please_write).startsWith("验证码已发送("));
        String code = server.smsCode(phone);
        // Builds a wrong code by changing only the first digit: '1' becomes '2' and any other
        // digit becomes '1'. For example, "1234" becomes "2234" and "5678" becomes "1678". The
        // wrong code always has the same length as the real one but never matches it.
        type(reg, R.id.et_reg_code, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        tap(reg, R.id.btn_reg_next);
        // The wrong code must be rejected before the real code is typed into the same field, so
        // one call checks both outcomes.
        waitToast("验证码错误");
        type(reg, R.id.et_reg_code, code);
        tap(reg, R.id.btn_reg_next);
        // `peek` waits without consuming the intent. `getNextStartedActivity` then takes it off
        // the queue and returns it.
        TestServer.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        return shadowOf(reg).getNextStartedActivity();
    }

    /**
     * Records the `loginState` of each `LoginEvent` posted on the default EventBus while this
     * instance is registered, in arrival order.
     */
    public static class Events {
        List<Integer> states = new ArrayList<>();

        @Subscribe
        public void onEvent(LoginEvent e) {
            states.add(e.loginState);
        }
    }

    @Test
    public void registerSetPasswordAndLogIn() throws Exception {
        String phone = TestServer.newPhone();
        // Page type `TYPE_REGISTER` opens the screen in sign-up mode. The forgotten-password test
        // uses the other mode.
        Activity reg = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("page_type", RegisterActivity.TYPE_REGISTER)).setup().get();
        assertEquals(R.id.check_read, 2131493173);
        Intent next = passCode(reg, phone);
        assertEquals(SettingPasswordActivity.class.getName(), next.getComponent().getClassName());

        Activity pwd = Robolectric.buildActivity(SettingPasswordActivity.class, next).setup().get();
        // Submitting with both fields empty gives the enter-twice toast. Two different values then
        // give the mismatch toast, and only matching values reach the backend.
        tap(pwd, R.id.btn_setting_pwd_submit);
        assertEquals("要输入两次哦", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.et_first_password, "secret1");
        type(pwd, R.id.et_second_password, "secret2");
        tap(pwd, R.id.btn_setting_pwd_submit);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.et_second_password, "secret1");
        tap(pwd, R.id.btn_setting_pwd_submit);
        TestServer.waitFor(() -> shadowOf(pwd).peekNextStartedActivity() != null);
        Intent toLogin = shadowOf(pwd).getNextStartedActivity();
        // The backend now holds a user stored under this phone.
        assertEquals(phone, server.user(phone).get("phone"));

        // Both permissions are granted beforehand, so tapping login sends the request directly.
        // `loginChecksFieldsPermissionAndPassword` covers the prompt that appears without them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertEquals(phone, text(login, R.id.et_number));
        Events events = new Events();
        // The subscriber is registered only around the tap. The finally block removes it even if
        // the wait fails, so it does not stay on the shared default bus into later tests.
        EventBus.getDefault().register(events);
        try {
            tap(login, R.id.btn_submit);
            // The login screen finishing marks that the login reply has been handled.
            TestServer.waitFor(login::isFinishing);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        int userId = (Integer) server.user(phone).get("userId");
        assertEquals(userId, BaseApp.loginUser.userId);
        assertEquals(server.user(phone).get("sign"), BaseApp.loginUser.sign);
        User saved = BaseApp.getDbManager().selector(User.class).where("userId", "=", userId).findFirst();
        assertEquals(phone, saved.loginAccount);
        // The config's login account holds the user id as a string, not the phone number that was
        // typed.
        assertEquals(String.valueOf(userId), LoginProperty.getAppConfig(app).getLoginAccount());
        assertEquals(server.pushPort(), LoginProperty.getAppConfig(app).getHostPort());
        assertTrue(broadcast(Constants.ACTION_USER_LOGIN));
        // The first login event must report state 1.
        assertEquals(1, (int) events.states.get(0));
    }

    @Test
    public void forgottenPassword() throws Exception {
        String phone = TestServer.registered("oldpass");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // `tap` returns the intent that the tap started, and it carries the forgotten-password
        // page type.
        Intent forget = tap(login, R.id.tv_forget_password);
        assertEquals(RegisterActivity.TYPE_FORGET_PASSWORD, forget.getIntExtra("page_type", 0));
        Activity reg = Robolectric.buildActivity(RegisterActivity.class, forget).setup().get();
        // In forgotten-password mode the agreement detail is hidden.
        assertEquals(View.GONE, reg.findViewById(R.id.tv_agree_detail).getVisibility());
        Intent next = passCode(reg, phone);
        Activity pwd = Robolectric.buildActivity(SettingPasswordActivity.class, next).setup().get();
        type(pwd, R.id.et_first_password, "newpass");
        type(pwd, R.id.et_second_password, "newpass");
        tap(pwd, R.id.btn_setting_pwd_submit);
        TestServer.waitFor(() -> shadowOf(pwd).peekNextStartedActivity() != null);
        Intent toLogin = shadowOf(pwd).getNextStartedActivity();
        // The new password travels to the login screen as the "password" extra.
        assertEquals("newpass", toLogin.getStringExtra("password"));
        // A raw login with the old password must now return status "400".
        assertEquals("400", TestServer.post("/qcslUser/1.0/logInApp", null, "{\"loginAccount\":\"" + phone + "\",\"password\":\"oldpass\"}").getString("status"));
        logIn(phone, "newpass");
        assertEquals(phone, BaseApp.loginUser.loginAccount);
    }

    /**
     * Checks that fields are validated in order (phone first, then password) before permissions
     * are asked for and the wrong password is reported.
     */
    @Test
    public void loginChecksFieldsPermissionAndPassword() throws Exception {
        String phone = TestServer.registered("secret1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.btn_submit);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_number, phone);
        tap(login, R.id.btn_submit);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "wrong");
        // without the phone and storage permissions they are asked for first
        Intent ask = tap(login, R.id.btn_submit);
        // the library's screen first checks for a rationale, then opens itself again to ask
        Robolectric.buildActivity(PermissionActivity.class, ask).setup();
        Activity prompt = Robolectric.buildActivity(PermissionActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        // Both permissions are requested together, phone state first, then storage.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        // the user allows both; the login request goes out
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Grants both permissions and delivers the result to the prompt by hand, which lets the
        // login request go out.
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A wrong password only shows a toast. No user is set and the login screen stays open.
        waitToast("账号或密码错误");
        assertNull(BaseApp.loginUser);
        assertFalse(login.isFinishing());
    }

    @Test
    public void logOut() throws Exception {
        String phone = loggedIn();
        Activity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        tap(info, R.id.logout_btn);
        TestServer.waitFor(info::isFinishing);
        assertNull(BaseApp.loginUser);
        assertNull(LoginProperty.getAppConfig(app).getLoginAccount());
        // Logging out clears the backend's stored sign for this user but keeps the user record,
        // unlike `cancelAccount`.
        assertNull(server.user(phone).get("sign"));
        assertTrue(broadcast(Constants.ACTION_USER_LOGOUT));
        assertEquals("成功退出登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedInElsewhereForcesRelogin() throws Exception {
        String phone = loggedIn();
        // A second login for the same account, sent straight to the backend, makes the app's
        // session out of date.
        TestServer.post("/qcslUser/1.0/logInApp", null, "{\"loginAccount\":\"" + phone + "\",\"password\":\"secret1\"}");
        Activity auth = Robolectric.buildActivity(AuthResultActivity.class).setup().get();
        // After `AuthResultActivity` opens, the app must drop its user, clear the saved account,
        // start the login screen and send the logout broadcast.
        TestServer.waitFor(() -> BaseApp.loginUser == null);
        assertNull(LoginProperty.getAppConfig(app).getLoginAccount());
        assertEquals(LoginActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertEquals("您的账号已在其他设备使用，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(broadcast(Constants.ACTION_USER_LOGOUT));
    }

    @Test
    public void cancelAccount() throws Exception {
        String phone = loggedIn();
        Activity cancel = Robolectric.buildActivity(LogoutAccountActivity.class).setup().get();
        assertEquals("将" + phone + "所绑定的账号注销", text(cancel, R.id.tv_account_content));
        tap(cancel, R.id.submit_btn_logout);
        TestServer.waitFor(cancel::isFinishing);
        assertNull(BaseApp.loginUser);
        assertNull(LoginProperty.getAppConfig(app).getLoginAccount());
        // Cancelling removes the user record from the backend entirely.
        assertNull(server.user(phone));
        assertTrue(broadcast(Constants.ACTION_USER_CANCEL_APP));
    }

    @Test
    public void updatePassword() throws Exception {
        String phone = loggedIn();
        Activity up = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        // The screen's phone label ends with the logged-in user's number.
        assertTrue(text(up, R.id.enter_mobil_phone).endsWith(phone));
        tap(up, R.id.submit_btn_code_pwd);
        // Submitting before getting a code gives the get-code toast.
        assertEquals("请获取验证码并填写验证码", ShadowToast.getTextOfLatestToast());
        tap(up, R.id.tv_btn_code);
        TestServer.waitFor(() -> !up.findViewById(R.id.tv_btn_code).isEnabled());
        String code = server.smsCode(phone);
        // Uses the same one-digit change as `passCode` to produce a code that must be rejected.
        type(up, R.id.edt_code_msg, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        tap(up, R.id.submit_btn_code_pwd);
        waitToast("验证码错误");
        type(up, R.id.edt_code_msg, code);
        tap(up, R.id.submit_btn_code_pwd);
        // The new-password section appears only after the real code is accepted.
        TestServer.waitFor(() -> up.findViewById(R.id.set_pwd_ll).getVisibility() == View.VISIBLE);
        // Five characters fail the 6-16 length rule before anything is sent.
        type(up, R.id.edt_pwd, "12345");
        tap(up, R.id.submit_btn_code_pwd);
        assertEquals("请确认密码在6-16位英文字母、数字和符号", ShadowToast.getTextOfLatestToast());
        // Six spaces pass the length check but are rejected as empty. The progress view must stay
        // hidden afterwards.
        type(up, R.id.edt_pwd, "      ");
        tap(up, R.id.submit_btn_code_pwd);
        waitToast("请输入新密码");
        assertEquals(View.GONE, up.findViewById(R.id.rl_progress).getVisibility());
        type(up, R.id.edt_pwd, "changed1");
        tap(up, R.id.submit_btn_code_pwd);
        TestServer.waitFor(up::isFinishing);
        // A raw login with the changed password now returns status "200".
        assertEquals("200", TestServer.post("/qcslUser/1.0/logInApp", null, "{\"loginAccount\":\"" + phone + "\",\"password\":\"changed1\"}").getString("status"));
    }
}
