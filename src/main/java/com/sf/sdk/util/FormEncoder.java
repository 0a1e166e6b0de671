package com.sf.sdk.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * application/x-www-form-urlencoded text ("a=1&amp;b=x%20y"), and reading a response body.
 */
public class FormEncoder {

    /**
     * Encodes the params in map order; null keys and values are left out, other values are
     * written with String.valueOf. A null charset means UTF-8. null params give "".
     */
    public static String encode(Map params, String charset) {
        if (params == null) {
            return "";
        }
        String cs = charset == null ? "UTF-8" : charset;
        StringBuilder sb = new StringBuilder();
        for (Object entry : params.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            if (e.getKey() == null || e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(ConfigCodec.encode(String.valueOf(e.getKey()), cs));
            sb.append('=');
            sb.append(ConfigCodec.encode(String.valueOf(e.getValue()), cs));
        }
        return sb.toString();
    }

    /**
     * Decodes UTF-8 form text back into a map, in text order. A pair without "=" gets the value
     * "".
     */
    public static Map<String, String> toMap(String content) {
        Map<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(content)) {
            return map;
        }
        for (String pair : content.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it. A null stream (such as an absent
     * error stream) gives null.
     */
    public static String read(InputStream input) throws IOException {
        if (input == null) {
            return null;
        }
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toString("UTF-8");
        } finally {
            input.close();
        }
    }
}
