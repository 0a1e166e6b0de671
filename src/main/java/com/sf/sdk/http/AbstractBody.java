/*
 * Holds a text request body and writes it as bytes in its chosen charset, with a MIME type that
 * names that charset.
 */
package com.sf.sdk.http;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class AbstractBody implements RequestBody {

    private String content;
    private Charset charset;
    private String mimeType;

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        // Encodes the content on each call and flushes, but leaves the stream open for the caller.
        output.write(content.getBytes(charset));
        output.flush();
    }

    public AbstractBody(String content, String mimeType, String charset) {

        if (content == null) {
            throw new IllegalArgumentException("content may not be null");
        }
        this.content = content;
        // A null charset means UTF-8 and a null type means text/plain, giving "text/plain;
        // charset=UTF-8"; an unknown charset name makes Charset.forName throw here.
        this.charset = Charset.forName(charset == null ? "UTF-8" : charset);
        this.mimeType = (mimeType == null ? "text/plain" : mimeType) + "; charset=" + this.charset.name();
    }

    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public String toString() {
        return content;
    }
}
