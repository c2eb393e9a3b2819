/*
 * Splits the query part of a URL into a key-value map, optionally URL-decoding each key and value.
 */
package com.telvolio.webapp.utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class URLStringUtils {

    /**
     * 解析url中的请求参数
     *
     * @param decode 是否对键和值做URL解码(url已整体解码时为false)
     * @return 参数表，url没有请求参数时为null
     */
    public static Map<String, String> paramToMap(String url, boolean decode) {
        int index = url.indexOf('?');
        if (index < 0) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        // Everything after the first '?' is split on '&'. For "a?x=1&&y" the empty piece is
        // skipped and y maps to "".
        for (String pair : url.substring(index + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits, so "k=b=c" gives key k and value "b=c"; a repeated key
            // keeps its last value.
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode ? decode(key) : key, decode ? decode(value) : value);
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // 已解码过或含有不合法的%序列时保持原样
            return s;
        }
    }
}
