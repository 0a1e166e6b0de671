/*
 * Builds POST requests that send their form parameters in the body, leaving the URL unchanged.
 */
package com.sf.sdk.http2;

import java.util.Map;

public class PostRequest extends HttpRequest {

	public PostRequest(String url, Map data) {
		super(url, data);
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected String buildUrl() {
		return this.url;
	}
}
