/*
 * Builds GET requests whose form parameters travel in the URL query string instead of the body.
 */
package com.sf.sdk.http2;

import android.text.TextUtils;

import java.util.Map;

public class GetRequest extends HttpRequest {

	public GetRequest(String url, Map params) {
		super(url, params);
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected String buildUrl() {
		String url = this.url;
		String content = body.getContent();
		if (!TextUtils.isEmpty(content)) {
			if (url.contains("?")) {
				if (!url.endsWith("&")) {
					url += '&';
				}
				url += content;
			} else {
				url += ('?' + content);
			}
		}
		return url;
	}
}
