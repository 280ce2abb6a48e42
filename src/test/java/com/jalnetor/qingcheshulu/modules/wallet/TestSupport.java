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

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Test support: a new user registered and logged in at the backend stand-in, plain calls to it, and a user's taps and pulls. */
public final class TestSupport {
    /** Registers and logs in a new user over the backend's API; it becomes BaseApp.loginUser, as after the login screen. */
    public static User login() throws Exception {
        String phone = TestServer.registered("pw123456");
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
        String head = "--" + b + "\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n" + u.userId + "\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"sign\"\r\n\r\n" + u.sign + "\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n";
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        form.write(head.getBytes(StandardCharsets.UTF_8));
        form.write(png);
        form.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        TestServer.send("/qcslUser/web/uploadProtrait.do", null, "multipart/form-data; boundary=" + b, form.toByteArray());
    }

    public static JSONObject post(User u, String path, Object... kv) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            body.put((String) kv[i], kv[i + 1]);
        }
        JSONObject reply = new JSONObject(TestServer.send("/services" + path, u == null ? null : u.userId + "@" + u.sign,
                "application/json", body.toString().getBytes(StandardCharsets.UTF_8)));
        assertEquals(path + ": " + reply, "200", reply.getString("status"));
        return reply;
    }

    /** A user's tap on the view with this id. */
    public static void click(Activity a, int id) throws InterruptedException {
        TestServer.tap(a.findViewById(id));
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
