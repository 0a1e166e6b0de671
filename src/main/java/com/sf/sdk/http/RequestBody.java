/*
 * Request body contract: MIME type, text content, and writing to a stream.
 */
package com.sf.sdk.http;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBody {

    String getMimeType();

    void writeTo(OutputStream output) throws IOException;

    String getContent();
}
