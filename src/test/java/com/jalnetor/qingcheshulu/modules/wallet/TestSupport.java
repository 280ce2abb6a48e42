/*
 * Helpers for the wallet tests. Some act on the backend in TestServer directly as the given user:
 * a recharge marked paid, a trip taken, returned and set paid, and a multipart avatar upload. The
 * others act on a ListView the way a finger would, with a drag or a tap on the footer. Each server
 * call feeds the next one: topUp hands the capitalRecordId from prePay to markPaid, and paidTrip
 * passes obtainCar's id to retCar and updateReserve.
 */
package com.jalnetor.qingcheshulu.modules.wallet;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.jalnetor.qingcheshulu.TestServer;
import com.jalnetor.qingcheshulu.beans.User;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Test support: a user's records made at the backend stand-in (payments, trips, avatar), and a user's pulls on lists. */
public final class TestSupport {
    /** A paid balance recharge: prePay, then the payment provider's notice (test code only). */
    public static void topUp(User u, double fee) throws Exception {
        // The JSON body is built by string concatenation, so fee goes in as Java prints a double;
        // for example, 11 is sent as 11.0.
        JSONObject d = TestServer.post("/wallet/prePay", u, "{\"userId\":" + u.userId + ",\"fee\":" + fee + ",\"optType\":1,\"payType\":2}").getJSONObject("data");
        TestServer.server().markPaid(d.getInt("capitalRecordId"));
    }

    /** An hourly trip driven and paid; returns its id. */
    public static int paidTrip(User u, int carId) throws Exception {
        int id = TestServer.post("/route/1.0/obtainCar", u, "{\"carId\":" + carId + ",\"userId\":" + u.userId + ",\"source\":1}").getInt("data");
        TestServer.post("/route/1.0/retCar", u, "{\"id\":" + id + ",\"userId\":" + u.userId + ",\"carId\":" + carId + "}");
        // The trip counts as paid only if updateReserve answers status "200"; otherwise the
        // assertion fails with the whole reply as its message.
        JSONObject paid = TestServer.post("/route/1.0/updateReserve", u, "{\"id\":" + id + ",\"state\":4,\"actualFee\":0}");
        assertEquals(paid.toString(), "200", paid.getString("status"));
        return id;
    }

    /** The avatar upload the personal info screen makes (multipart userId, sign, file). */
    public static void uploadAvatar(User u, byte[] png) throws Exception {
        // The boundary carries the nanosecond time so it is unlikely to occur inside the PNG
        // bytes. Each part opens with "--" plus the boundary, and the form closes with the
        // boundary followed by "--".
        String b = "----mw" + System.nanoTime();
        String head = "--" + b + "\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n" + u.userId + "\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"sign\"\r\n\r\n" + u.sign + "\r\n--" + b
                + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n";
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        form.write(head.getBytes(StandardCharsets.UTF_8));
        form.write(png);
        form.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // The content type must name the same boundary as the body. The user goes in through the
        // userId and sign form fields, so the second argument is null.
        TestServer.send("/qcslUser/web/uploadProtrait.do", null, "multipart/form-data; boundary=" + b, form.toByteArray());
    }

    /**
     * Drags the list by dy pixels: a down at (50, 100), then ten moves 10 ms apart, each a tenth
     * of dy further, then an up 120 ms after the down. For example, dy 400 gives y values 140,
     * 180, up to 500. A positive dy pulls downward.
     */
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
        // The footer sits at the last adapter position, and its first child is the view that gets
        // clicked. The assertion makes sure it is showing before the click.
        View footer = ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
    }
}
