package com.sf.sdk.util;

import android.util.Base64;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Text codecs: URL-encoding for values put into a URL or form, and the reversible text form
 * in which LoginStore keeps its JSON values (Base64 of the UTF-8 bytes, no line breaks).
 */
public class ConfigCodec {

    /**
     * URL-encodes the text in the named charset (application/x-www-form-urlencoded rules).
     */
    public static String encode(String text, String charset) {
        return URLEncoder.encode(text, Charset.forName(charset));
    }

    /**
     * Base64 of the UTF-8 bytes; decode gives the text back.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Reverses encode(String). Throws IllegalArgumentException for text that is not Base64.
     */
    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
