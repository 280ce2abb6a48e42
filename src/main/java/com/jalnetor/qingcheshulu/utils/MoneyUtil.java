/*
 * Formats an amount with exactly two decimals: 5 gives "5.00" and 0.5 gives "0.50".
 */
package com.jalnetor.qingcheshulu.utils;

import java.text.DecimalFormat;

public class MoneyUtil {

    /** 保留两位小数 */
    public static String MoneyFomatWithTwoPoint(double money) {
        return new DecimalFormat("0.00").format(money);
    }
}
