package com.jalnetor.qingcheshulu;

import com.jalnetor.qingcheshulu.beans.User;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/** Prepares accounts on the backend stand-in through its HTTP API, as the register, verification and wallet screens would. */
final class Fixture {
    private static final AtomicInteger next = new AtomicInteger((int) (System.nanoTime() % 10000000));

    /** A new user, logged in; verified ("1") or not ("-1"); with or without a paid deposit. */
    static User user(boolean verified, boolean deposit) throws Exception {
        String phone = String.format("139%08d", next.incrementAndGet() % 100000000);
        post("/user/1.0/getRegisterKeyCode", null, "{\"mobilePhone\":\"" + phone + "\",\"adminFlag\":0}");
        post("/user/1.0/verifyPCode", null, "{\"mobilePhone\":\"" + phone + "\",\"code\":\"" + TestServer.server().smsCode(phone) + "\"}");
        post("/qcslUser/1.0/registUserInfo", null, "{\"mobilePhone\":\"" + phone + "\",\"password\":\"pw123456\"}");
        JSONObject d = post("/qcslUser/1.0/logInApp", null, "{\"loginAccount\":\"" + phone + "\",\"password\":\"pw123456\"}").getJSONObject("data");
        User u = new User();
        u.userId = d.getInt("userId");
        u.sign = d.getString("sign");
        u.loginAccount = phone;
        u.devicetoken = "device-1";
        u.authStatus = "-1";
        GlobleVar.hostIp = d.getString("hostIp");
        GlobleVar.hostPort = d.getInt("hostPort");
        if (verified) {
            verify(u, "11010519491231002X");
            long end = System.currentTimeMillis() + 5000;
            while (!"1".equals(TestServer.server().user(phone).get("authStatus")) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            u.authStatus = "1";
        }
        if (deposit) {
            JSONObject pay = post("/wallet/prePay", u, "{\"userId\":" + u.userId + ",\"fee\":99,\"optType\":2,\"payType\":2}");
            TestServer.server().markPaid(pay.getJSONObject("data").getInt("capitalRecordId"));
            u.deposit = 1;
        }
        return u;
    }

    /** Sends the verification form (name, ID number, both photos); the stand-in decides it shortly after. */
    static void verify(User u, String idCard) throws Exception {
        String b = "----fixture", form = "";
        String[][] fields = {{"userId", "" + u.userId}, {"userAccount", u.loginAccount}, {"name", "张三"}, {"idCard", idCard}, {"issueDate", "2015-01-01"}};
        for (String[] f : fields) {
            form += "--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n";
        }
        for (String f : new String[] {"cardPic", "driverPic"}) {
            form += "--" + b + "\r\nContent-Disposition: form-data; name=\"" + f + "\"; filename=\"" + f + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEG\r\n";
        }
        send("/userAuthen/web/authen.do", null, "multipart/form-data; boundary=" + b, form + "--" + b + "--\r\n");
    }

    /** A JSON call to /services + path, signed when a user is given. */
    static JSONObject post(String path, User u, String body) throws Exception {
        return new JSONObject(send("/services" + path, u == null ? null : u.userId + "@" + u.sign, "application/json", body));
    }

    private static String send(String path, String auth, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestServer.server().httpPort() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
