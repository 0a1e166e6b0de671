package com.sf.sdk.request.http;

import com.sf.sdk.request.ApiRequest;

/**
 * The name UserApi uses for ApiRequest.Builder.
 */
public class ApiRequestBuilder extends ApiRequest.Builder {

    public ApiRequestBuilder(String url) {
        super(url);
    }
}
