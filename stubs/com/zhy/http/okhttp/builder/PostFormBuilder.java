/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), not served by any registry:
 * POST of a url-encoded form.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    // Values kept as Object: callers hand in raw Maps.
    private final Map<String, Object> params = new LinkedHashMap<>();

    public PostFormBuilder params(Map<String, String> params) {
        if (params != null) {
            // Calls add to the map and ignore null here, unlike okhttputils, where params(Map)
            // replaces the whole map.
            this.params.putAll(params);
        }
        return this;
    }

    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            form.add(param.getKey(), String.valueOf(param.getValue()));
        }
        return new RequestCall(request.url(url).post(form.build()).build());
    }
}
