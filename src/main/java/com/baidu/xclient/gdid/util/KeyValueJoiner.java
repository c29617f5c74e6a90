/*
 * Builds an underscore-separated key*value record of the fields whose value is empty or one of two
 * marker ids, and returns an empty string in their place. Example: with an empty sb,
 * resolveValue("a", "-1000", sb) leaves sb as "a*-1000" and returns "".
 */
package com.baidu.xclient.gdid.util;

import android.text.TextUtils;

public class KeyValueJoiner {
    public static String resolveValue(String key, String value, StringBuilder sb) {
        if (isSpecialId(value) || TextUtils.isEmpty(value)) {
            appendPair(sb, key, value);
            value = "";
        }
        return value;
    }

    public static boolean isSpecialId(String str) {
        return "-1000".equals(str) || "-1001".equals(str);
    }

    public static void appendPair(StringBuilder str, String key, String value) {
        if (str.length() != 0) {
            str.append("_");
        }
        str.append(key);
        str.append("*");
        str.append(value);
    }
}
