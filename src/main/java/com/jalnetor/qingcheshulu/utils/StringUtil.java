/*
 * Two string checks: whether text is non-null with something left after trim, and how many
 * non-overlapping regex matches a string holds, e.g. "aa" in "aaaa" counts 2.
 */
package com.jalnetor.qingcheshulu.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * 统计 regex 在 str 中匹配的次数
     */
    public static int countMatches(String regex, String str) {
        Matcher matcher = Pattern.compile(regex).matcher(str);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }
}
