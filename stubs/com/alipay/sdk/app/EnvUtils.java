/*
 * Stand-in for the Alipay SDK's EnvUtils: choosing the environment changes nothing here.
 */
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    public static void setEnv(EnvEnum e) {
    }
}
