package com.jalnetor.qingcheshulu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jalnetor.qingcheshulu.beans.User;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import standin.BackendStandIn;

/**
 * Starts the backend stand-in once, on the port the build gives RequestPath; waits on the main looper; taps as a
 * user does; and calls the stand-in as another device would, to register and log in users.
 */
public final class TestServer {
    private static BackendStandIn server;

    public static synchronized BackendStandIn server() {
        if (server == null) {
            try {
                server = BackendStandIn.start(Integer.parseInt(System.getProperty("serverPort")), 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * Runs the main looper until the condition holds (replies arrive on it from other threads). The time limit only
     * ends a wait that would fail anyway; it is long, as a slow or loaded machine can take seconds for a reply.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; latest toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A user's tap: xUtils drops a click within 300 ms (wall clock) of the last one, and a user's taps are slower. */
    public static void tap(View view) {
        try {
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** Posts a body to the stand-in (a JSON call under /services, or a form); auth is "userId@sign" or null. */
    public static String send(String path, String auth, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().httpPort() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** A JSON call to /services + path, signed when a user is given. */
    public static JSONObject post(String path, User u, String body) throws Exception {
        return new JSONObject(send("/services" + path, u == null ? null : u.userId + "@" + u.sign, "application/json",
                body.getBytes(StandardCharsets.UTF_8)));
    }

    private static int nextPhone = (int) (System.nanoTime() % 10000000);

    /** A number nobody has registered yet. */
    public static synchronized String newPhone() {
        return String.format("139%08d", nextPhone++);
    }

    /** A new number registered as the register screens do it: a code, verified, then the password. */
    public static String registered(String password) throws Exception {
        String phone = newPhone();
        post("/user/1.0/getRegisterKeyCode", null, "{\"mobilePhone\":\"" + phone + "\",\"adminFlag\":0}");
        post("/user/1.0/verifyPCode", null, "{\"mobilePhone\":\"" + phone + "\",\"code\":\"" + server().smsCode(phone) + "\",\"adminFlag\":0}");
        post("/qcslUser/1.0/registUserInfo", null, "{\"mobilePhone\":\"" + phone + "\",\"password\":\"" + password + "\",\"adminFlag\":0}");
        return phone;
    }

    /**
     * A new user (password pw123456), logged in over the stand-in's API as the login screen does it; verified ("1") or not
     * ("-1"); with or without a paid deposit. Callers make it BaseApp.loginUser where the app should be logged in.
     */
    public static User user(boolean verified, boolean deposit) throws Exception {
        final String phone = registered("pw123456");
        JSONObject d = post("/qcslUser/1.0/logInApp", null, "{\"loginAccount\":\"" + phone + "\",\"password\":\"pw123456\"}").getJSONObject("data");
        User u = new User();
        u.userId = d.getInt("userId");
        u.sign = d.getString("sign");
        u.nickName = d.getString("nickName");
        u.memberLevel = d.getString("memberLevel");
        u.loginAccount = phone;
        u.devicetoken = "device-1";
        u.authStatus = "-1";
        GlobleVar.hostIp = d.getString("hostIp");
        GlobleVar.hostPort = d.getInt("hostPort");
        if (verified) {
            verify(u, "11010519491231002X");
            waitFor(() -> "1".equals(server().user(phone).get("authStatus")));
            u.authStatus = "1";
        }
        if (deposit) {
            JSONObject pay = post("/wallet/prePay", u, "{\"userId\":" + u.userId + ",\"fee\":99,\"optType\":2,\"payType\":2}");
            server().markPaid(pay.getJSONObject("data").getInt("capitalRecordId"));
            u.deposit = 1;
        }
        return u;
    }

    /** Sends the verification form (name, ID number, both photos); the stand-in decides it shortly after. */
    public static void verify(User u, String idCard) throws Exception {
        String b = "----fixture", form = "";
        String[][] fields = {{"userId", "" + u.userId}, {"userAccount", u.loginAccount}, {"name", "张三"}, {"idCard", idCard}, {"issueDate", "2015-01-01"}};
        for (String[] f : fields) {
            form += "--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n";
        }
        for (String f : new String[] {"cardPic", "driverPic"}) {
            form += "--" + b + "\r\nContent-Disposition: form-data; name=\"" + f + "\"; filename=\"" + f + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEG\r\n";
        }
        send("/userAuthen/web/authen.do", null, "multipart/form-data; boundary=" + b, (form + "--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
