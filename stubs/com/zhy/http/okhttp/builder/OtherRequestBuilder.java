/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), not served by any registry:
 * requests of another method (the app uses DELETE), with an optional text body.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;
    private String content;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body = content == null || content.isEmpty() ? null
                : RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
        return new RequestCall(request.url(url).method(method, body).build());
    }
}
