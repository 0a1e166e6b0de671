/*
 * Form-urlencoded request body; the same charset, UTF-8 by default, both encodes the parameters
 * and writes the bytes.
 */
package com.sf.sdk.http;

import com.sf.sdk.util.FormEncoder;

import java.util.Map;

public class FormBody extends AbstractBody {

    public FormBody(Map params) {
        this(params, "UTF-8");
    }

    public FormBody(Map params, String charset) {
        super(FormEncoder.encode(params, charset), "application/x-www-form-urlencoded", charset);
    }
}
