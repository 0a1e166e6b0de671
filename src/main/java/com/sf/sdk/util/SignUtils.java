package com.sf.sdk.util;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The sign of an API request, which the server computes again from the parameters it gets.
 */
public class SignUtils {

    /**
     * Signs request parameters with the app key.
     * <p>
     * Rule: leave out the "sign" parameter itself and every parameter whose value is null or
     * empty; sort the rest by name (String order); join them as "name=value" with "&amp;", values
     * as they are (not URL-encoded); append the app key directly to that text; the sign is the
     * MD5 of the result's UTF-8 bytes as 32 lower-case hex digits (HashUtil.hash).
     * <p>
     * Example: {appID=7, timestamp=1700000000, name=a} with key "k" signs
     * "appID=7&amp;name=a&amp;timestamp=1700000000k".
     *
     * @return first: the sign; second: the joined parameter text it was made from, without the
     * key (so that reporting it does not give the key away)
     */
    public static Pair<String, String> sign(Map params, String appKey) {
        List<String> names = new ArrayList<>();
        for (Object name : params.keySet()) {
            Object value = params.get(name);
            if (name == null || "sign".equals(name) || value == null || String.valueOf(value).isEmpty()) {
                continue;
            }
            names.add(String.valueOf(name));
        }
        Collections.sort(names);
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(name).append('=').append(params.get(name));
        }
        String signString = sb.toString();
        String sign = HashUtil.hash(signString + (appKey == null ? "" : appKey));
        return new Pair<>(sign, signString);
    }
}
