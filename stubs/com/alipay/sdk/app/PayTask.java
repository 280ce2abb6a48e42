/*
 * Stand-in for the Alipay SDK's PayTask: billing stays in force, so payV2 answers unpaid
 * (resultStatus "6001", user cancelled) unless test code set another status: the field is
 * package-private, and only AlipayAnswer (src/test, same package) sets it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = testResultStatus != null ? testResultStatus : "6001";
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "6001".equals(status) ? "用户中途取消" : "支付未完成");
        result.put("result", "");
        return result;
    }
}
