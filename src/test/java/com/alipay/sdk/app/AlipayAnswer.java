package com.alipay.sdk.app;

/** Test code's switch of the Alipay stand-in: the resultStatus its payV2 answers (e.g. "9000" paid); null is unpaid. */
public final class AlipayAnswer {
    public static void set(String status) {
        PayTask.testResultStatus = status;
    }
}
