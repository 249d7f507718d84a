/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), not served by any registry:
 * the members shared by every request builder.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected final Request.Builder request = new Request.Builder();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    /** A null value adds no header (the app passes a null token before login). */
    @SuppressWarnings("unchecked")
    public T addHeader(String key, String value) {
        if (value != null) {
            request.addHeader(key, value);
        }
        return (T) this;
    }

    public abstract RequestCall build();
}
