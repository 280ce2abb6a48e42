/*
 * One shared formatter giving one decimal place, e.g. 12 prints as "12.0".
 */
package com.jalnetor.qingcheshulu.utils;

import java.text.DecimalFormat;

public class FormatUtil {

    // 保留一位小数
    public static final DecimalFormat df = new DecimalFormat("######0.0");
}
