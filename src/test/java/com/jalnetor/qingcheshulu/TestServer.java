package com.jalnetor.qingcheshulu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;

/**
 * Starts the backend stand-in once, on the port the build gives RequestPath; waits on the main looper; taps as a
 * user does; and calls the stand-in as another device would.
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

    /** Runs the main looper until the condition holds (replies arrive on it from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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

    /** A JSON call to /services + path, unsigned. */
    public static String post(String path, String json) throws Exception {
        return send("/services" + path, null, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static int nextPhone = (int) (System.nanoTime() % 10000000);

    /** A number nobody has registered yet. */
    public static synchronized String newPhone() {
        return String.format("139%08d", nextPhone++);
    }

    /** A new number registered as the register screens do it: a code, verified, then the password. */
    public static String registered(String password) throws Exception {
        String phone = newPhone();
        post("/user/1.0/getRegisterKeyCode", "{\"mobilePhone\":\"" + phone + "\",\"adminFlag\":0}");
        post("/user/1.0/verifyPCode", "{\"mobilePhone\":\"" + phone + "\",\"code\":\"" + server().smsCode(phone) + "\",\"adminFlag\":0}");
        post("/qcslUser/1.0/registUserInfo", "{\"mobilePhone\":\"" + phone + "\",\"password\":\"" + password + "\",\"adminFlag\":0}");
        return phone;
    }
}
