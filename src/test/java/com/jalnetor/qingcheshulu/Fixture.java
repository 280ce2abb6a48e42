package com.jalnetor.qingcheshulu;

import com.jalnetor.qingcheshulu.beans.User;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Prepares accounts on the backend stand-in through its HTTP API, as the register, verification and wallet screens would. */
final class Fixture {
    /** A new user, logged in; verified ("1") or not ("-1"); with or without a paid deposit. */
    static User user(boolean verified, boolean deposit) throws Exception {
        String phone = TestServer.registered("pw123456");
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
        TestServer.send("/userAuthen/web/authen.do", null, "multipart/form-data; boundary=" + b, (form + "--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON call to /services + path, signed when a user is given. */
    static JSONObject post(String path, User u, String body) throws Exception {
        return new JSONObject(TestServer.send("/services" + path, u == null ? null : u.userId + "@" + u.sign, "application/json", body.getBytes(StandardCharsets.UTF_8)));
    }

}
