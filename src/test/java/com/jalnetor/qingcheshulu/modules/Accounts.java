package com.jalnetor.qingcheshulu.modules;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.Constants;
import com.jalnetor.qingcheshulu.R;
import com.jalnetor.qingcheshulu.TestServer;
import com.jalnetor.qingcheshulu.modules.register.LoginActivity;
import com.jalnetor.qingcheshulu.utils.FileUtil;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.BackendStandIn;

/** What the account tests share: a tap that opens a screen, a fresh app state, and a user logged in through the login screen. */
public class Accounts {

    public static Intent tap(Activity activity, int id) {
        TestServer.tap(activity.findViewById(id));
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Starts the stand-in and clears what a new process would not have: the logged-in user, the LoginProperty
     * singleton (it keeps the last test's context) and the app folder (computed from the last test's storage).
     */
    public static BackendStandIn fresh() {
        BackendStandIn server = TestServer.server();
        BaseApp.loginUser = null;
        Constants.SDPATH = FileUtil.getSDcardPath() + Constants.APP_ROOT_PATH_NAME;
        try {
            Field config = Class.forName("com.jalnetor.qingcheshulu.modules.register.LoginProperty").getDeclaredField("appConfig");
            config.setAccessible(true);
            config.set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** Logs in on the login screen with phone permission granted; returns the closed login screen. */
    public static Activity logIn(String phone, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_number, phone);
        type(login, R.id.et_password, password);
        TestServer.tap(login.findViewById(R.id.btn_submit));
        TestServer.waitFor(() -> login.isFinishing());
        return login;
    }

    /** A new user, logged in. */
    public static String loggedIn() throws Exception {
        String phone = TestServer.registered("secret1");
        logIn(phone, "secret1");
        return phone;
    }
}
