package com.jalnetor.qingcheshulu.modules.wallet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.jalnetor.qingcheshulu.BaseApp;
import com.jalnetor.qingcheshulu.TestServer;
import com.jalnetor.qingcheshulu.beans.User;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;

/** Test support: a new user registered and logged in at the backend stand-in, plain calls to it, and a user's taps and pulls. */
public final class TestSupport {
    private static int next = (int) (System.nanoTime() % 1000000);

    /** Registers and logs in a new user over the backend's API; it becomes BaseApp.loginUser, as after the login screen. */
    public static User login() throws Exception {
        String phone = String.format("139%08d", next++);
        post(null, "/user/1.0/getRegisterKeyCode", "mobilePhone", phone, "adminFlag", 0);
        post(null, "/user/1.0/verifyPCode", "mobilePhone", phone, "code", TestServer.server().smsCode(phone), "adminFlag", 0);
        post(null, "/qcslUser/1.0/registUserInfo", "mobilePhone", phone, "password", "pw123456", "adminFlag", 0);
        JSONObject d = post(null, "/qcslUser/1.0/logInApp", "loginAccount", phone, "password", "pw123456").getJSONObject("data");
        User u = new User();
        u.userId = d.getInt("userId");
        u.sign = d.getString("sign");
        u.nickName = d.getString("nickName");
        u.memberLevel = d.getString("memberLevel");
        u.loginAccount = phone;
        BaseApp.loginUser = u;
        return u;
    }

    /** A paid balance recharge: prePay, then the payment provider's notice (test code only). */
    public static void topUp(User u, double fee) throws Exception {
        JSONObject d = post(u, "/wallet/prePay", "userId", u.userId, "fee", fee, "optType", 1, "payType", 2).getJSONObject("data");
        TestServer.server().markPaid(d.getInt("capitalRecordId"));
    }

    /** An hourly trip driven and paid; returns its id. */
    public static int paidTrip(User u, int carId) throws Exception {
        int id = post(u, "/route/1.0/obtainCar", "carId", carId, "userId", u.userId, "source", 1).getInt("data");
        post(u, "/route/1.0/retCar", "id", id, "userId", u.userId, "carId", carId);
        post(u, "/route/1.0/updateReserve", "id", id, "state", 4, "actualFee", 0);
        return id;
    }

    /** The avatar upload the personal info screen makes (multipart userId, sign, file). */
    public static void uploadAvatar(User u, byte[] png) throws Exception {
        String b = "----mw" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.server().httpPort() + "/qcslUser/web/uploadProtrait.do").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            String head = "--" + b + "\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n" + u.userId + "\r\n--" + b
                    + "\r\nContent-Disposition: form-data; name=\"sign\"\r\n\r\n" + u.sign + "\r\n--" + b
                    + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(png);
            out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    public static JSONObject post(User u, String path, Object... kv) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            body.put((String) kv[i], kv[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.server().httpPort() + "/services" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (u != null) {
            c.setRequestProperty("Authorization", u.userId + "@" + u.sign);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        assertEquals(path + ": " + reply, "200", reply.getString("status"));
        return reply;
    }

    /** A tap, after the 300 ms in which xUtils drops a repeated click. */
    public static void click(Activity a, int id) throws InterruptedException {
        Thread.sleep(310);
        a.findViewById(id).performClick();
    }

    public static void pull(ListView list, float dy) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 100 + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 100 + dy, 0));
    }

    /** Taps the list's "load more" footer. */
    public static void loadMore(ListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        View footer = ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
    }
}
